package com.zallelin.nologin.ppg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.ppg.adapter.ExampleAdapter;
import com.zallelin.nologin.ppg.javabeans.PPGData;
import com.zallelin.nologin.ppg.utils.DBHelper;

import java.util.Calendar;
import java.util.List;

/**
 * Lists the PPG records of the day given in the "date" extra (a Calendar). Picking one finishes
 * with RESULT_OK and the record's id in the "id" extra.
 */
public class RecordPickerActivity extends BaseActivity {

	private List<PPGData> records;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_picker);
		Calendar date = (Calendar) getIntent().getSerializableExtra("date");
		records = DBHelper.getDbHelper(this).getPPGDataOnSpecificDay(date);
		ListView listView = (ListView) findViewById(R.id.recordPicker_lv);
		listView.setAdapter(new ExampleAdapter(this, R.layout.lv_recordpicker_item, records));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("id", records.get(position).getId());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
