/*
 * Shows one day of heart-rate history from a band. It asks the connected device for stored days,
 * writes each received sample packet through HeartRateDao, then rebuilds a 144-point chart and a
 * list of measurement blocks from the database. A broadcast receiver drives the sync through
 * shared fields (sendDay, heartDate, heartTimebucket, dayCount, isLast, count), which a day header
 * and a block header must set before data packets arrive. initAdapter reloads both views and is
 * called at start when a device address is stored, when the day arrows or the date dialog change
 * the day, and after the last packet of the final synced day.
 */
package com.zallelin.nologin.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.HeartHistoryActivity;
import com.zallelin.nologin.HeartRangeActivity;
import com.zallelin.nologin.HomeActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.adapter.HeartHistoryAdapter;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.db.HeartRateDao;
import com.zallelin.nologin.entity.HeartData;
import com.zallelin.nologin.entity.HeartHistory;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.Utils;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Runs as an Activity (it extends BaseActivity) and is itself the click listener for the day
 * arrows, the detail icon and the date dialog buttons, and the title's right-button listener.
 */
public class HeartFragment extends BaseActivity implements View.OnClickListener, MyTitleView.TitleRightOnclikListener {


    private MyTitleView titleView;
    private ListView heart_history_listView;
    /**
     * One int per ten-second slot of a day (24 * 60 * 6 = 8640), where 0 means no reading; a
     * two-minute packet fills 12 consecutive slots.
     */
    private int[] dayHearts = new int[24 * 60 * 6];
    /**
     * Chart points: the 144 ten-minute averages initAdapter builds from dayHearts.
     */
    private ArrayList<Integer> hearts = new ArrayList<Integer>();
    /**
     * Day index asked of the device; it starts at 1 and counts down, so days 1 and then 0 are
     * requested and the sync ends once it drops below 0.
     */
    private int sendDay;
    private SharePrefenceUtils spUtil;
    private String deviceAddress;
    /**
     * Set by a block header when that block is the day's last and has packets; count then holds
     * its packet count.
     */
    private boolean isLast;
    public int count;
    /**
     * Block number that the day header marks as the day's last block.
     */
    public int dayCount;
    private HeartRateDao heartRateDao;
    private ArrayList<HeartData> heartDatas;
    /**
     * Date and start time of the block now arriving, shared between block headers and data
     * packets; checkDate rewrites them and the data branch restores them.
     */
    private String heartDate;
    private String heartTimebucket;
    private LineChartView lineChartView;
    private LineChartData data;
    private HeartHistoryAdapter adapter;
    private String spName = "zallelin_userinfo";
    /**
     * Preference key of the device address; with no stored address initData does nothing.
     */
    private String DEVICE_MAC = "address";
    private BroastRecevice receiver;
    private Viewport viewport;
    private HashMap<String, ArrayList<HeartData>> heartmap;
    private Dialog dateDialog;
    private Button bt_cancle;
    private Button bt_confim;
    private DatePicker datePicker;
    /**
     * Codes passed to changeDate.
     */
    private final int NextDay = 0;
    private final int YesterDay = 1;
    private ImageView iv_pro;
    private String nowDay;
    private TextView tv_date;
    /**
     * Six thresholds computed in initData as percentages of max. They go to the chart line
     * together with the six bitmaps in heartBitmaps.
     */
    private float[] range = new float[6];

    private SharePrefenceUtils sharePrefenceUtils;

    private String SPNAME = "zallelin_userinfo";
    private String JINGTAI = "JINGTAI";
    private String MAX = "MAX";
    private String RANZHI = "RANZHI";
    private String YOUYANG = "YOUYANG";
    private String WENDING = "WENDING";
    private String WUYANG = "WUYANG";
    private String JILIE = "JILIE";

    /**
     * Percentages of max read from preferences; 0 means unset and is replaced by a default.
     */
    private int jingtai;
    private int max;
    private int ranzhi;
    private int youyang;
    private int wending;
    private int wuyang;
    private int jilie;
    /**
     * Six point icons decoded in initView, handed to the chart line together with range.
     */
    private ArrayList<Bitmap> heartBitmaps;
    private HeartHistory heartHistory;
    private ProgressDialog sycHeartProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_heart);
        sendDay = 1;
        sycHeartProgressDialog = new ProgressDialog(this);
        sycHeartProgressDialog.setTitle(getResources().getString(R.string.Syc_Heart_Rate));
        isLast = false;
        heartRateDao = new HeartRateDao(this);
        spUtil = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
        deviceAddress = spUtil.getSpString(DEVICE_MAC);
        // These three calls keep this order: initView creates the adapter and chart that
        // initData's initAdapter fills, and the receiver is registered before initView sends the
        // first sync request.
        registerFilter();
        initView();
        initData();
    }

    private void initData() {
        // Same day format as nowDay, used as the DAO lookup key.
        String time = DateUtil.getformatDay(new Date());
        if (deviceAddress != null) {
            sharePrefenceUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
            jingtai = sharePrefenceUtils.getSpInteger(JINGTAI);
            // A 0 read from preferences becomes the default, so a stored 0 can never take effect.
            if (jingtai == 0) {
                jingtai = 70;
            }

            max = sharePrefenceUtils.getSpInteger(MAX);
            if (max == 0) {
                max = 180;
            }
            ranzhi = sharePrefenceUtils.getSpInteger(RANZHI);
            if (ranzhi == 0) {
                ranzhi = 50;
            }
            youyang = sharePrefenceUtils.getSpInteger(YOUYANG);
            if (youyang == 0) {
                youyang = 60;
            }

            wending = sharePrefenceUtils.getSpInteger(WENDING);
            if (wending == 0) {
                wending = 70;
            }

            wuyang = sharePrefenceUtils.getSpInteger(WUYANG);
            if (wuyang == 0) {
                wuyang = 80;
            }

            jilie = sharePrefenceUtils.getSpInteger(JILIE);
            if (jilie == 0) {
                jilie = 90;
            }

            // The product is divided as ints before the float store: 180 * 70 / 100 = 126, while
            // 175 * 55 / 100 = 9625 / 100 = 96, dropping the fraction.
            range[0] = max * jingtai / 100;
            range[1] = max * ranzhi / 100;
            range[2] = max * youyang / 100;
            range[3] = max * wending / 100;
            range[4] = max * wuyang / 100;
            range[5] = max * jilie / 100;
            initAdapter(time);
        }
    }

    /**
     * Reloads chart and list for one day: fresh arrays drop the previous day's samples, each
     * stored packet is copied into its slots, slots are averaged into chart points, and the list
     * gets one sorted entry per block key.
     */
    void initAdapter(String time) {
        hearts = new ArrayList<Integer>();
        dayHearts = new int[24 * 60 * 6];
        adapter.clear();
        // Keys are block start times; each value holds that block's packets.
        heartmap = heartRateDao.findSomeDayHeartData(deviceAddress, time);
        ArrayList<String> datas = new ArrayList<String>();
        int index;
        int start;

        for (Map.Entry<String, ArrayList<HeartData>> map : heartmap.entrySet()) {
            String key = map.getKey();
            // onClick looks up heartmap with adapter.getTime, so that value must be a block key
            // for the details screen to receive data.
            datas.add(time + "n" + key);
            index = DateUtil.get10Scount(key);
            ArrayList<HeartData> value = map.getValue();
            for (HeartData data : value) {
                // With index 360 and rate index 2, start = 360 + 24 = 384 and samples fill slots
                // 384 to 395; start + 11 must stay below 8640.
                start = index + Integer.valueOf(data.getRateIndex()) * 12;
                int[] heartRate = data.getHeartRate();
                for (int i = 0; i < 12; i++) {
                    dayHearts[start + i] = heartRate[i];
                }
            }
        }
        // heartCount counts non-zero samples and heartSum sums them, so a 0 means no reading and is
        // left out of the average. For example, 70 and 80 among 58 zeros give 150 / 2 = 75, and a
        // block with no readings adds 0.
        int heartCount = 0, heartSum = 0;
        // average every 60 samples (10 minutes) into one chart point
        for (int i = 0; i < 8640; i++) {
            // True at i = 60, 120 and so on: the finished block is flushed before sample i joins
            // the next, so point k averages slots 60k to 60k + 59.
            if (!(i == 0 || i % 60 != 0)) {
                if (heartCount != 0) {
                    hearts.add(heartSum / heartCount);
                } else {
                    hearts.add(0);
                }
                heartSum = 0;
                heartCount = 0;
            }
            if (dayHearts[i] != 0) {
                heartCount++;
            }
            heartSum += dayHearts[i];
        }
        // The last block, 23:50 to 24:00, has no sample after it, so it is flushed here.
        hearts.add(heartCount != 0 ? heartSum / heartCount : 0);
        // Also resets the viewport to the first third of the day.
        initLineChartView();
        // Sorted in place, so row order follows this sort, not heartmap's iteration order.
        Tools.HeartListViewSort(datas);
        adapter.updateData(datas);
    }

    private void initView() {

        // Decoded before initLineChartView below, which hands them to the line.
        heartBitmaps = new ArrayList<Bitmap>();
        heartBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.heart_static));
        heartBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.heart_reshen));
        heartBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.heart_ranzhi));
        heartBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.heart_youyang));
        heartBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.heart_wuyang));
        heartBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.heart_jilie));

        titleView = (MyTitleView) findViewById(R.id.myTitleView_heart);
        titleView.setRightListener(this);
        Drawable drawable = getResources().getDrawable(R.drawable.back_white);
        titleView.setTitleLeftDrawable(drawable);

        heart_history_listView = (ListView) findViewById(R.id.listView_heart_history);
        lineChartView = (LineChartView) findViewById(R.id.heart_list_linechartView);
        adapter = new HeartHistoryAdapter(this);
        heart_history_listView.setAdapter(adapter);
        heart_history_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // Dividing the slot index by 60 gives the chart point. The view starts one point
                // earlier so the selected point does not sit on the edge, and keeps its width.
                String time = adapter.getTime(pos);
                int index = DateUtil.get10Scount(time);
                float fIndex = (float) index / 60;
                viewport.left = fIndex - 1;
                // dx is the width set in initLineChartView, so each click also resets any zoom to
                // one third of the day.
                viewport.right = viewport.left + dx;
                lineChartView.setCurrentViewport(viewport, true);
                adapter.selected(pos);
            }
        });

        findViewById(R.id.imageView_heart_detail).setOnClickListener(this);

        // Draws an empty chart: hearts is still the empty list here until initAdapter fills it.
        initLineChartView();

        // Requests day 1 only when a device is connected; replies arrive through the receiver.
        startSycHeartData();

        tv_date = (TextView) findViewById(R.id.textView_home_date);
        // Day the arrows step from; it starts at today.
        nowDay = DateUtil.getformatDay(new Date());
        findViewById(R.id.imageView_home_left).setOnClickListener(this);
        iv_pro = (ImageView) findViewById(R.id.imageView_home_right);
        iv_pro.setOnClickListener(this);

    }

    /**
     * Called again for each day; the dialog is shown once and stays open until sendDay drops below
     * 0, and without a connected device nothing is sent.
     */
    private void startSycHeartData() {
        if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {
            if (!sycHeartProgressDialog.isShowing()) {
                sycHeartProgressDialog.show();
            }
            HomeActivity.mDevice.sendData(SendData.getHeartHistory(sendDay));
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy, so packets are handled only while this
     * screen exists.
     */
    private void registerFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
        receiver = new BroastRecevice();
        registerReceiver(receiver, filter);
    }

    /**
     * Adds count * 2 minutes to heartDate + " " + heartTimebucket. If that lands on the next day
     * (31 December included), both fields are replaced with the shifted date and time, so 23:50:00
     * with count 6 becomes 00:02:00 on the next day. The combined string must match yy-MM-dd
     * HH:mm:ss. On a parse error the fields stay unchanged and false is returned.
     */
    private boolean checkDate(String heartTime, int count) {
        boolean isNext = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(heartDate + " " + heartTimebucket);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int day2 = c.get(Calendar.DAY_OF_YEAR);
            c.add(Calendar.MINUTE, count * 2);
            int day1 = c.get(Calendar.DAY_OF_YEAR);
            if (day1 != day2) {
                isNext = true;
                String time = sdf.format(c.getTime());
                heartDate = time.split(" ")[0];
                heartTimebucket = time.split(" ")[1];
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isNext;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }


    private String getFormatToday() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date());
    }

    @Override
    public void rightOnclick() {
        Intent intent = new Intent(this, HeartRangeActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_datedialog_cancel:
                if (!isDestroyed()) {
                    dateDialog.dismiss();
                }
                break;
            case R.id.button_datedialog_confim:
                if (!isDestroyed()) {
                    dateDialog.dismiss();
                }

                updateButtonText();
                break;

            case R.id.imageView_heart_detail:
                // An empty time opens nothing; the block's packets travel under "heart" inside a
                // bundle stored as "data".
                String time = adapter.getTime(adapter.getSeleted());
                if (!TextUtils.isEmpty(time)) {
                    Intent intent = new Intent(HeartFragment.this, HeartHistoryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("heart", heartmap.get(time));
                    intent.putExtra("data", bundle);
                    startActivity(intent);
                }

                break;
            case R.id.imageView_home_left:
                changeDate(YesterDay);
                break;
            case R.id.imageView_home_right:
                changeDate(NextDay);
                break;
            default:
                break;
        }
    }


    /**
     * next is NextDay or YesterDay; any other value steps back a day.
     */
    private void changeDate(int next) {
        if (next == NextDay) {
            nowDay = DateUtil.getNextDay(nowDay);
        } else {
            nowDay = DateUtil.getYesterday(nowDay);
        }

        // Reload first, then update the label and the forward arrow.
        initAdapter(nowDay);

        checkDate();
    }

    /**
     * Disabling the forward arrow on today keeps the arrows from stepping past today.
     */
    private void checkDate() {
        if (nowDay.equals(DateUtil.getformatDay(new Date()))) {
            tv_date.setText(getString(R.string.home_today));
            iv_pro.setEnabled(false);
        } else {
            iv_pro.setEnabled(true);
            tv_date.setText(nowDay);
        }
    }

    private void updateButtonText() {
        // getMonth is zero-based, hence + 1.
        String year = datePicker.getYear() + "-";
        String month = getDateString(datePicker.getMonth() + 1) + "-";
        String day = getDateString(datePicker.getDayOfMonth());
        String time = year + month + day;
        // substring(2) drops the century digits, turning yyyy-MM-dd into yy-MM-dd, the form
        // checkDate parses heartDate with.
        initAdapter(time.substring(2));

    }

    /**
     * Pads to two digits: 7 gives "07", 12 stays "12".
     */
    private String getDateString(int date) {
        String padded;
        if (date < 10) {
            padded = "0" + date;
        } else {
            padded = String.valueOf(date);
        }
        return padded;
    }

    private void setStartDate() {
        String nowDate = "";
        if (!TextUtils.isEmpty(nowDate)) {
            int year = Integer.valueOf(nowDate.substring(0, 4));
            int month = Integer.valueOf(nowDate.substring(5, 7));
            int day = Integer.valueOf(nowDate.substring(8, 10));

            datePicker.updateDate(year, month - 1, day);
        }
    }

    private void showDateDialog() {
        // Built once and reused; its buttons report to onClick.
        if (dateDialog == null) {
            dateDialog = new Dialog(this);
            dateDialog.setContentView(R.layout.diaolg_date);
            dateDialog.setTitle(getResources().getString(R.string.choice_time));
            bt_cancle = (Button) dateDialog.findViewById(R.id.button_datedialog_cancel);
            bt_confim = (Button) dateDialog.findViewById(R.id.button_datedialog_confim);
            bt_cancle.setOnClickListener(this);
            bt_confim.setOnClickListener(this);

            datePicker = (DatePicker) dateDialog.findViewById(R.id.datePicker1);
        }
        setStartDate();
        dateDialog.show();
    }

    private float dx;

    /**
     * Regenerates data, sets the full range to points 0 to 143 and values 0 to 220, then opens the
     * view on the first third.
     */
    private void initLineChartView() {
        generateData();
        viewport = new Viewport(lineChartView.getMaximumViewport());
        viewport.bottom = 0;
        viewport.top = 220;
        viewport.left = 0;
        viewport.right = 143;
        lineChartView.setZoomType(ZoomType.HORIZONTAL);
        // Automatic fitting is off so the fixed 0 to 220 range stays.
        lineChartView.setViewportCalculationEnabled(false);
        lineChartView.setMaximumViewport(viewport);
        // 143 / 3 ≈ 47.67 points, about eight hours of ten-minute points in view.
        dx = viewport.width() / 3;
        viewport.right = dx;
        lineChartView.setCurrentViewport(viewport, false);
        lineChartView.setHasLableRect();
    }

    private void generateData() {


        List<Line> lines = new ArrayList<Line>();
        List<PointValue> values = new ArrayList<PointValue>();
        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        List<AxisValue> axisValuesY = new ArrayList<AxisValue>();

        // Value-axis labels 30, 60, up to 210.
        for (int i = 1; i < 8; i++) {
            axisValuesY.add(new AxisValue(i * 30).setLabel(("" + i * 30).toCharArray()));
        }

        for (int i = 0; i < 144; i++) {
            // Every sixth ten-minute point starts an hour, labelled 0 to 23.
            if (i % 6 == 0) {
                axisValues.add(new AxisValue(i).setLabel(("" + i / 6).toCharArray()));
            }
        }
        for (int i = 0; i < hearts.size(); i++) {
            values.add(new PointValue(i, hearts.get(i)));
        }

        Line line = new Line(values);
        line.setColor(Utils.COLOR_BLUE);
        // range and heartBitmaps both hold six entries.
        line.setHeartRange(range);
        line.setShape(ValueShape.BITMAP, heartBitmaps);
        // Points only, with no connecting lines.
        line.setHasLines(false);
        line.setStrokeWidth(1);
        lines.add(line);

        data = new LineChartData(lines);

        Axis axisX = new Axis();
        axisX.setHasLeftLines(false);

        Axis axisY = new Axis();
        axisY.setHasLeftLines(false);
        axisY.setValues(axisValuesY);
        axisY.setTextColor(Color.WHITE);
        axisX.setTextColor(Color.WHITE);

        axisX.setValues(axisValues);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        lineChartView.setLineChartData(data);
    }

    /**
     * Reacts only to packets whose first byte is 0x6B; the second byte selects the branch. The
     * order needed is an 0xF0 packet (new heartHistory, heartDate, dayCount), then per block an
     * 0xAA packet (heartTimebucket, isLast, count) followed by its 0xA0 packets; an 0xAA needs
     * heartHistory from an earlier 0xF0.
     */
    class BroastRecevice extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            byte[] value;
            value = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
            if (action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
                if (value == null) {
                    return;
                } else if (value[0] == 0x6B) {
                    if (value[1] == (byte) 0xF0) {
                        heartHistory = new HeartHistory();
                        // Reads bytes 2 to 5, so the packet needs at least 6 bytes.
                        dayCount = ResolveData.getLowValue(value[5]);
                        heartDate = ResolveData.getDate(value[2], value[3], value[4]);
                        heartHistory.setDate(heartDate);
                        heartHistory.setAddress(deviceAddress);

                    } else if (value[1] == (byte) 0xFF) {
                        // Ends this day without blocks: the next lower day is requested, or after
                        // day 0 the dialog closes.
                        sendDay--;
                        if (sendDay < 0) {
                            if (!isDestroyed()) {
                                sycHeartProgressDialog.dismiss();
                            }
                        } else {
                            startSycHeartData();
                        }

                    } else if (value[1] == (byte) 0xAA) {
                        // Reads up to byte 9, so at least 10 bytes: bytes 3 to 5 give the block
                        // start, byte 2 the block number, byte 9 its packet count.
                        heartTimebucket = ResolveData.getHeartTime(value[3], value[4], value[5]);
                        heartHistory.setTimebucket(heartTimebucket);
                        if (ResolveData.getLowValue(value[2]) == dayCount) {
                            // A last block with zero packets ends the day at once, as the branch
                            // above does.
                            if (ResolveData.getLowValue(value[9]) == 0) {
                                sendDay--;
                                if (sendDay < 0) {
                                    if (!isDestroyed()) {
                                        sycHeartProgressDialog.dismiss();
                                    }
                                } else {
                                    startSycHeartData();
                                }
                            } else {
                                isLast = true;
                                count = ResolveData.getLowValue(value[9]);
                            }
                        } else {
                            // An earlier block clears isLast, so only packets of the day's last
                            // block can end the day.
                            isLast = false;
                        }
                    } else if (value[1] == (byte) 0xA0) {
                        HeartData heartData = new HeartData();
                        heartData.setAddress(deviceAddress);
                        // A0 carries its packet number in byte 2 and 12 samples in bytes 3..14, so
                        // it needs at least 15 bytes. Packet n runs from n * 2 to (n + 1) * 2 minutes
                        // into the block; one that ends past midnight is kept under the next day from
                        // its start or 00:00, whichever is later, with rate index 0. The block's date
                        // and time stay for the packets after it.
                        String blockDate = heartDate, blockTime = heartTimebucket;
                        boolean nextDay = checkDate(heartTimebucket, (ResolveData.getLowValue(value[2]) + 1))
                                && !heartTimebucket.equals("00:00:00");
                        heartData.setDate(nextDay ? heartDate : blockDate);
                        heartData.setRateIndex((nextDay ? 0 : ResolveData.getLowValue(value[2])) + "");
                        heartData.setTime(nextDay ? DateUtil.getCountTime(
                                Math.max(0, DateUtil.get10Scount(heartTimebucket) - 12)) : blockTime);
                        heartDate = blockDate;
                        heartTimebucket = blockTime;
                        int[] heartRate = new int[12];
                        for (int i = 0; i < 12; i++) {
                            // One sample per ten-second slot.
                            heartRate[i] = ResolveData.getLowValue(value[i + 3]);
                        }
                        heartData.setHeartRate(heartRate);
                        heartRateDao.insertHeartData(heartData);

                        // The last packet of the last block (number count - 1) finishes the day.
                        // Either the next day is requested, or after the final day the dialog
                        // closes and that day is loaded.
                        if (isLast) {
                            int packets = ResolveData.getLowValue(value[2]) + 1;
                            if (packets == count) {
                                sendDay--;
                                if (sendDay < 0) {
                                    if (!isDestroyed()) {
                                        sycHeartProgressDialog.dismiss();
                                    }
                                    initAdapter(heartDate);
                                } else {
                                    startSycHeartData();
                                }
                            }
                        }

                    }
                }
            }
        }
    }

}
