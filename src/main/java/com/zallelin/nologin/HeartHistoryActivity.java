package com.zallelin.nologin;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelin.nologin.entity.HeartData;
import com.zallelin.nologin.utils.DateUtil;

import java.util.ArrayList;

/**
 * Detail of one heart-rate time slot chosen in HeartFragment, which passes the slot's HeartData
 * list as "heart" in the "data" bundle. Each HeartData holds 12 readings, one per 10 seconds,
 * starting rateIndex * 12 readings after its time; a row shows that start and the average of the
 * non-zero readings.
 */
public class HeartHistoryActivity extends BaseActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart_history);
		Bundle bundle = getIntent().getBundleExtra("data");
		ArrayList<HeartData> heartDatas = (ArrayList<HeartData>) bundle.getSerializable("heart");
		ArrayList<String> rows = new ArrayList<>();
		for (HeartData data : heartDatas) {
			int start = DateUtil.get10Scount(data.getTime()) + Integer.valueOf(data.getRateIndex()) * 12;
			int sum = 0;
			int count = 0;
			for (int rate : data.getHeartRate()) {
				if (rate != 0) {
					sum += rate;
					count++;
				}
			}
			if (count != 0) {
				rows.add(getString(R.string.heartHistory_row, DateUtil.getCountTime(start), sum / count));
			}
		}
		if (!heartDatas.isEmpty()) {
			((TextView) findViewById(R.id.heartHistory_tv_date)).setText(heartDatas.get(0).getDate());
		}
		ListView listView = (ListView) findViewById(R.id.heartHistory_lv);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
