/*
 * Lists five alarm clocks stored in the local database and keeps them in step with a device that
 * reports over a BLE data broadcast. On creation it registers the receiver and asks the device for
 * clock 0. Each reply whose first byte is 36 is parsed into a Clock and shown in the list, and
 * that reply triggers the request for the next id until ids 0 to 4 are read. Tapping a row opens
 * ClockSettingActivity for a result; on return the edited clock is reloaded from the database and
 * may be sent to the device. Closing the screen writes the list rows back to the database.
 */
package com.zallelin.nologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallelin.nologin.adapter.ClockAdapter;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.db.WeekDao;
import com.zallelin.nologin.entity.Clock;
import com.zallelin.nologin.fragment.Frangmentb018;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.SendData;

import java.util.ArrayList;

public class ClockActivity extends BaseActivity {

    private MyTitleView titleView;
    private ListView listView;
    private ClockAdapter clockAdapter;
    private MyRecevier receiver;
    private ArrayList<Clock> datas;
    private WeekDao weekDao;
    private Clock sendclock;
    /**
     * Row index of the clock sent for editing; on return it picks the same clock out of the
     * reloaded list.
     */
    private int sendPostion;
    /**
     * Id of the clock whose reply is awaited; starts at 0, advances after each parsed reply and
     * wraps to 0 after id 4.
     */
    private int clockId;
    private String weeks[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        weekDao = new WeekDao(this);
        // The receiver is registered before initData sends the first request, so the device's
        // reply can be caught.
        registerFilter();
        initView();
        initData();
    }

    private void initData() {
        getClock(clockId);
    }

    private void initView() {
        titleView = (MyTitleView) findViewById(R.id.myTitleView_clock);
        listView = (ListView) findViewById(R.id.listView_clock);
        datas = weekDao.findAllClocks();
        clockAdapter = new ClockAdapter(this, datas);
        listView.setAdapter(clockAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ClockActivity.this, ClockSettingActivity.class);
                sendclock = clockAdapter.getItem(position);
                sendPostion = position;
                Bundle bundle = new Bundle();
                bundle.putSerializable("clock", sendclock);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The setting screen has already saved the clock through WeekDao and returns no data,
            // so the list is reloaded from the database.
            datas = weekDao.findAllClocks();
            Clock newclock = datas.get(sendPostion);
            clockAdapter.updateClock(datas);
            if (!newclock.getDay().equals(sendclock.getTime()) || !newclock.getDay().equals(sendclock.getDay())) {
                if(HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {
                        // For an enabled clock, a fresh read starting at the current clockId is
                        // scheduled 500 ms after the send below, so the list can then show what
                        // the device holds.
                        if (newclock.getFlag() == 1) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    initData();
                                }
                            }, 500);

                        }
                        HomeActivity.mDevice.sendData(SendData.clockData(newclock,true));
                }
            }
        }
    }

    private void registerFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
        receiver = new MyRecevier();
        registerReceiver(receiver, filter);
    }

    class MyRecevier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
                byte value[] = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
                // Only frames whose first byte is 36 are handled as clock replies; any other frame
                // is ignored here.
                if (value[0] == 36) {
                    resloveValue(value);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Parses one clock reply: byte 2 zero means off, otherwise on; bytes 3 and 4 become the hour
     * and minute text through ResolveData.ByteToHexString; bytes 5 to 11 hold one flag per
     * weekday. Weekday indexes whose flag is 1 are joined as digits, so flags 1,0,1,0,0,0,0 give
     * "02".
     */
    public void resloveValue(byte[] value) {
        Clock clock = new Clock();
            clock.setId(clockId);
        int status;
        if (value[2] == 0) {
            status = 0;
        } else {
            status = 1;
        }
        String hour = ResolveData.ByteToHexString(value[3]);
        String min = ResolveData.ByteToHexString(value[4]);
        String time = hour + ":" + min;
        clock.setFlag(status);
        clock.setTime(time);
        String day = "";
        for (int i = 0; i < 7; i++) {
            if (value[5 + i] == 1) {
                day += i;
            }
        }
        // An unset clock from the device gets a default time for every day
        if(time.equals("07:00") && TextUtils.isEmpty(day)){
            // Ids 0 to 4 each get their own default time with all seven days; any other id keeps
            // 07:00 and an empty day string.
            switch (clockId) {
                case 0:
                    day="0123456";
                    clock.setTime("08:30");
                    break;
                case 1:
                    day="0123456";
                    clock.setTime("13:00");
                    break;
                case 2:
                    day="0123456";
                    clock.setTime("15:00");
                    break;
                case 3:
                    day="0123456";
                    clock.setTime("21:00");
                    break;
                case 4:
                    day="0123456";
                    clock.setTime("23:00");
                    break;
                default:
                    break;
            }
        }
        clock.setDay(day);
        // The id is advanced after being stored in the clock, so the adapter receives the clock
        // under the id that was requested.
        clockId++;
        clockAdapter.update(clock);

        // After id 4 the request chain stops and clockId returns to 0, ready for the next full
        // read.
        if (clockId >= 5) {
            clockId = 0;
        } else {
            getClock(clockId);
        }

    }

    public void getClock(int clock) {
        // Request frame: byte 0 is 36, byte 1 the clock id, bytes 2 to 14 stay zero, and byte 15
        // is the byte sum of bytes 0 and 1; for example, id 3 gives 39.
        byte data[] = new byte[16];
        data[0] = 36;
        data[1] = (byte) clock;
        data[15] = (byte) (data[0] + data[1]);
        // The Frangmentb018 link is tried first, and HomeActivity's only when that is null; if
        // both are null nothing is sent and no reply arrives.
        if(Frangmentb018.mDevice != null){
            Frangmentb018.mDevice.sendData(data);
        }else if(HomeActivity.mDevice != null){
            HomeActivity.mDevice.sendData(data);
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Writes back five rows by position, so the adapter is expected to hold at least five
        // clocks.
        for (int i = 0; i < 5; i++) {
            weekDao.updateClock(clockAdapter.getItem(i));
        }
    }
}
