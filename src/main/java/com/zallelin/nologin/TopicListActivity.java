/*
 * Lets the user tick feedback topics from three string-array groups, each under a title row that
 * can't be checked. The ticked set is passed back to the caller through the static
 * Common.topicList. On start, ticks are restored by matching ids against Common.topicList. On
 * every finish, including the title's back button, the adapter's checked items overwrite it and
 * RESULT_OK is set.
 */
package com.zallelin.nologin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallelin.nologin.adapter.TopicAdapter;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.javabeans.TopicItem;

import java.util.ArrayList;
import java.util.List;

public class TopicListActivity extends Activity implements AdapterView.OnItemClickListener {
    ListView lv;
    MyTitleView titleView;
    List<TopicItem> list;
    TopicAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);

        lv = (ListView) findViewById(R.id.topicList_lv);
        lv.setOnItemClickListener(this);

        titleView = (MyTitleView) findViewById(R.id.myTitleView_jrlp);
        titleView.setLeftListener(new MyTitleView.TitleLeftOnclikListener() {
            @Override
            public void leftOnclick() {
                finish();
            }
        });

        list = new ArrayList<>();
        TopicItem item;
        String[] items;
        //group item, id=0
        item = new TopicItem(getResources().getString(R.string.feedback_title1), false, 0, true, 0, 0);
        list.add(item);

        items = getResources().getStringArray(R.array.feedback_topics1);
        for (int i = 1; i <= items.length; i++) {
            // Topic rows get running numbers 1 to n here, 101 onward in the second group and 300
            // for the third; restoring matches on id, so the first array must hold fewer than 101
            // entries to keep ids distinct.
            item = new TopicItem(items[i - 1], false, i, false, R.array.feedback_topics1, i - 1);
            list.add(item);
        }

        item = new TopicItem(getResources().getString(R.string.feedback_title2), false, 0, true, 0, 0);
        list.add(item);
        items = getResources().getStringArray(R.array.feedback_topics2);
        for (int i = 1; i <= items.length; i++) {
            item = new TopicItem(items[i - 1], false, 100 + i, false, R.array.feedback_topics2, i - 1);
            list.add(item);
        }

        item = new TopicItem(getResources().getString(R.string.feedback_title3), false, 0, true, 0, 0);
        list.add(item);
        items = getResources().getStringArray(R.array.feedback_topics3);
        // Only the first entry of the third array is listed.
        item = new TopicItem(items[0], false, 300, false, R.array.feedback_topics3, 0);
        list.add(item);

        adapter = new TopicAdapter(this, list);

        // A stored item whose id is not in the rebuilt list is simply not ticked here.
        if (Common.topicList != null) {
            for (int i = 0; i < Common.topicList.size(); i++) {
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).id == Common.topicList.get(i).id)
                        list.get(j).isChecked = true;
                }
            }
        }
        lv.setAdapter(adapter);
    }

    @Override
    public void finish() {
        // Runs on every path that calls finish, so leaving the screen always writes back the
        // current ticks.
        Common.topicList = adapter.getAllCheckedItem();

        setResult(RESULT_OK);

        super.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // view type 1 is a group header and cannot be checked
        if (adapter.getItemViewType(position) != 1) {
            // The position indexes list directly, so the list order must match the adapter's rows.
            list.get(position).isChecked = !list.get(position).isChecked;
            adapter.notifyDataSetChanged();
        }
    }
}
