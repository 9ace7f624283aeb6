/*
 * Runs one measurement session with a Bluetooth device that streams heart-signal samples by
 * broadcast. It plots the samples, writes them to files, and ends by returning a PPGData record as
 * the activity result, stored in the database when judged valid. For device types "1770" and
 * "1751", onCreate sends a 0x52 start frame, the receiver answers a chain of 0x52 and 0x53
 * replies, and the 0x33 sample frames then stream in until both progress bytes reach -120. For any
 * other type, raw 14-byte frames are saved and decoded through EcgNative, and a 120-second
 * countdown ends the session with EcgNative.HRV_des. The file writers opened in onCreate, the
 * progress fields and the one-shot flags are shared by the receiver, the handler callbacks and
 * onDestroy.
 */
package com.zallelin.nologin.ppg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bltech.mobile.utils.EcgNative;
import com.zallelin.nologin.HomeActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.ppg.customview.B005Chart;
import com.zallelin.nologin.ppg.customview.J1770Chart;
import com.zallelin.nologin.ppg.customview.MeasurementProgressView;
import com.zallelin.nologin.ppg.customview.MySurfaceView;
import com.zallelin.nologin.ppg.customview.SurfaceViewJ1770Chart;
import com.zallelin.nologin.ppg.javabeans.PPGData;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.ppg.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimerTask;

/**
 * The activity is also the click listener, but only the close icon is registered. The receiver is
 * registered without a handler, so its callbacks and the handler's posts both run on the main
 * thread and share these fields without locking.
 */
public class MeasurementActivity extends Activity implements View.OnClickListener {

    MySurfaceView mySurfaceView;
    SurfaceViewJ1770Chart surfaceViewJ1770Chart;
    IntentFilter filter = new IntentFilter();
    /**
     * Flipped on the first 0x52 reply, so the 0x53 start frame is sent only once per session.
     */
    boolean enableResult52 = true;
    boolean enableResult53 = true;
    /**
     * Created with the activity on the main thread, so posted tasks run there; onDestroy clears
     * every pending task on it.
     */
    Handler handle = new Handler();
    /**
     * Cleared on the first 14-byte frame, so the countdown is started only once.
     */
    boolean isFirstTimeReceiveData = true;
    int seconds;//记录测量的时间
    /**
     * Filled by HRV_des. Index 0 is read as HRV and index 5 as fatigue.
     */
    int[] b005_result = new int[6];
    int[] b005_levelResult = new int[12];

    static {
        // Catching Throwable means a missing library is only printed, and the class still loads.
        try {
            System.loadLibrary("native-lib");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one batch from EcgProcessData. It is sized DEAULT_ALGO_SIZE + 1 (501), and the first
     * 500 entries are read.
     */
    public short[] tempBuf;
    /**
     * Passed to EcgProcessData as its second buffer and not read here.
     */
    public short[] hearrate;

    /**
     * Text file of processed samples, one value per line, written through fos1.
     */
    private File fs_history;// 目标原始文件
    /**
     * Binary stream of the undecoded 14-byte frames written into b005_file_raw, which HRV_des
     * reads later.
     */
    private FileOutputStream fos_raw;// 目标原始文件输出流


    ImageView iv_instruction;
    ImageView iv_close;
    LinearLayout ll;
    LinearLayout ll_b005;
    LinearLayout ll_measurement;


    MeasurementProgressView mMeasurementProgressView;
    B005Chart mB005Chart;
    J1770Chart mJ1770Chart;

    /**
     * The last progress byte of the 0x52 stream. The value -120 marks that stream as done, and
     * from then on it is no longer updated.
     */
    private int hrvProgess;
    /**
     * Same as hrvProgess, for the 0x53 stream.
     */
    private int vaProgress;
    private int hrValue;
    private int hrvValue;
    private int vaValue;
    private int fatigueValue;
    private int bounce;
    private int maxHeight;

    /**
     * Number of samples EcgProcessData produces in one batch.
     */
    private final int DEAULT_ALGO_SIZE = 500;
    private File b005_file_raw;
    private PrintWriter fos1;
    private PrintWriter pw_upload;
    /**
     * Interval widths joined by commas, for example "800,812,795", saved into the record.
     */
    private StringBuffer hr_intervalWidth = new StringBuffer(150);
    /**
     * Flipped once, so the 0x33 start frame is sent only on the first qualifying 0x53 reply.
     */
    boolean isCloseResult = true;
    /**
     * Discard counts in samples. The index grows by 9 per frame, so for "1770" 112 frames (1008
     * samples) are dropped before the index reaches 1008 ≥ 1000. For "1751" 167 frames (1503
     * samples) are dropped.
     */
    int omited1770DataCount = 1000;
    int omited1751DataCount = 1500;
    int currentOmitedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before initializeVariables. That method can show a toast and call
        // finish when file creation fails.
        setContentView(R.layout.activity_measurement);
        getViews();
        initializeVariables();
        adjustLayoutParams();
        // The filter is filled before onStart registers the receiver with it.
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("onDescriptorWrite");
        // With no connected device, nothing is sent and neither intro panel is shown.
        if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {
            if (Common.userInfo.getDeviceType().equals("1770") || Common.userInfo.getDeviceType().equals("1751")) {
                ll.setVisibility(View.VISIBLE);
                surfaceViewJ1770Chart.setVisibility(View.VISIBLE);
                byte[] b = new byte[16];
                b[0] = 0x52;
                b[1] = 0x01;
                // The checksum is taken while b[15] is still 0, so it is the byte sum of the rest:
                // 0x52 + 0x01 = 0x53.
                b[15] = crc(b);
                HomeActivity.mDevice.sendData(b);
                // The intro panel is swapped for the progress panel after a fixed 3 seconds,
                // whether or not data has arrived.
                handle.postDelayed(new TimerTask() {
                    @Override
                    public void run() {
                        ll.setVisibility(View.GONE);
                        ll_measurement.setVisibility(View.VISIBLE);
                    }
                }, 3000);
            } else {
                ll_b005.setVisibility(View.VISIBLE);
                mB005Chart.setVisibility(View.VISIBLE);
                byte[] b = new byte[16];
                b[0] = (byte) 0x99;
                // Only byte 0 is set, so the checksum equals it (0x99). The receiver switches
                // panels on the first 14-byte frame.
                b[15] = crc(b);
                HomeActivity.mDevice.sendData(b);
            }
        }
    }

    /**
     * Ticks once a second by re-posting itself, so stopping means not re-posting. The first tick
     * runs 1 second after the call.
     */
    private void countdown() {
        //来自b005
        ll_b005.setVisibility(View.GONE);
        ll_measurement.setVisibility(View.VISIBLE);
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                seconds++;
                // Float math with an int cast: 1 second gives 0.83, shown as 0, and 60 seconds
                // gives 50.
                int percent = (int) ((seconds / 120f) * 100);

                // At 120 seconds no further tick is posted, so this branch runs once.
                if (seconds == 120) {
                    percent = 100;
                    mMeasurementProgressView.setProgress(percent);
                    try {
                        // The raw stream is closed before HRV_des reads the same file by path.
                        fos_raw.flush();
                        fos_raw.close();
                        EcgNative.HRV_des(b005_file_raw.getPath(), b005_result, b005_levelResult);
                        int int_hrv = b005_result[0];
                        fos1.flush();
                        fos1.close();
                        PPGData data = new PPGData();
                        data.setHrv(int_hrv);
                        data.setFatigue(b005_result[5]);
                        data.setTime(Calendar.getInstance());
                        data.setHr(hrValue);
                        data.setFile(fs_history.getAbsolutePath());
                        data.setDeviceType("B005");
                        // Stored before finish(), and the same object goes back in the result
                        // intent.
                        DBHelper.getDbHelper(MeasurementActivity.this).addPPGData(data);
                        Intent ret_intent = new Intent();
                        ret_intent.putExtra("data", data);
                        setResult(RESULT_OK, ret_intent);
                        finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    mMeasurementProgressView.setProgress(percent);
                    handle.postDelayed(this, 1000);
                }

                mMeasurementProgressView.postInvalidate();
            }
        }, 1000);
    }

    private int randomInt() {
        // Seeded from the clock, so two calls in the same millisecond return the same value. The
        // value may be negative.
        Random r = new Random(System.currentTimeMillis());
        return r.nextInt();
    }

    /**
     * Byte addition wraps modulo 256, for example 0xF0 + 0x20 = 0x10. The last byte is included,
     * so callers compute it while that byte is still 0.
     */
    private byte crc(byte[] b) {
        byte ret = 0;
        for (byte b1 : b) {
            ret += b1;
        }
        return ret;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop. Frames that arrive while the activity is stopped are not seen, and
        // the skip counters and progress fields keep their values.
        this.registerReceiver(UARTStatusChangeReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.unregisterReceiver(UARTStatusChangeReceiver);
    }

    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The branches compare the action independently, so each broadcast matches at most one
            // of them.
            String action = intent.getAction();
            if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED")) {
            }
            if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        DateFormat.getTimeInstance().format(new Date());
                        Toast.makeText(MeasurementActivity.this, "蓝牙已经断开", Toast.LENGTH_SHORT).show();

                    }
                });
            }
            if (action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
                final byte[] txValue = intent
                        .getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
                // Empty or missing payloads are dropped before any indexing.
                if (txValue == null || txValue.length == 0) {
                    return;
                }
                // The device type is read again for each frame, so every later branch depends on
                // Common.userInfo at that moment.
                if (Common.userInfo.getDeviceType().equals("1770") || Common.userInfo.getDeviceType().equals("1751")) {

                    if (txValue[0] == (byte) 0x33 && Common.userInfo.getDeviceType().equals("1770")) {
                        // Sample frames must have at least 19 bytes, so indices 1 to 18 hold nine
                        // 16-bit samples.
                        if (txValue.length != 16 && txValue.length >= 19) {
                            if (currentOmitedIndex < omited1770DataCount) {//丢弃开头的数据
                                currentOmitedIndex = currentOmitedIndex + 9;
                            } else {
                                pw_upload.println(Util.Show20Hexes(txValue));
                                pw_upload.flush();
                                // Little-endian: the low byte comes first. The bytes 0x34, 0x12
                                // give 0x1234 = 4660, and values of 0x8000 or more turn negative
                                // in the short cast.
                                short va1 = (short) ((txValue[1] & 0xff) + (((txValue[2] << 8) & 0xff00)));
                                short va2 = (short) ((txValue[3] & 0xff) + (((txValue[4] << 8) & 0xff00)));
                                short va3 = (short) ((txValue[5] & 0xff) + (((txValue[6] << 8) & 0xff00)));
                                short va4 = (short) ((txValue[7] & 0xff) + (((txValue[8] << 8) & 0xff00)));
                                short va5 = (short) ((txValue[9] & 0xff) + (((txValue[10] << 8) & 0xff00)));
                                short va6 = (short) ((txValue[11] & 0xff) + (((txValue[12] << 8) & 0xff00)));
                                short va7 = (short) ((txValue[13] & 0xff) + (((txValue[14] << 8) & 0xff00)));
                                short va8 = (short) ((txValue[15] & 0xff) + (((txValue[16] << 8) & 0xff00)));
                                short va9 = (short) ((txValue[17] & 0xff) + (((txValue[18] << 8) & 0xff00)));

                                // The samples are appended to the list returned by getOuter_list,
                                // in arrival order.
                                surfaceViewJ1770Chart.getOuter_list().add(va1);
                                surfaceViewJ1770Chart.getOuter_list().add(va2);
                                surfaceViewJ1770Chart.getOuter_list().add(va3);
                                surfaceViewJ1770Chart.getOuter_list().add(va4);
                                surfaceViewJ1770Chart.getOuter_list().add(va5);
                                surfaceViewJ1770Chart.getOuter_list().add(va6);
                                surfaceViewJ1770Chart.getOuter_list().add(va7);
                                surfaceViewJ1770Chart.getOuter_list().add(va8);
                                surfaceViewJ1770Chart.getOuter_list().add(va9);
                                // Nine lines per frame in the history file, flushed so the file is
                                // complete at any point.
                                fos1.println(va1);
                                fos1.println(va2);
                                fos1.println(va3);
                                fos1.println(va4);
                                fos1.println(va5);
                                fos1.println(va6);
                                fos1.println(va7);
                                fos1.println(va8);
                                fos1.println(va9);
                                fos1.flush();
                            }
                        }
                    } else if (txValue[0] == (byte) 0x33 && Common.userInfo.getDeviceType().equals("1751")) {
                        if (txValue.length != 16 && txValue.length >= 19) {
                            if (currentOmitedIndex < omited1751DataCount) {
                                currentOmitedIndex = currentOmitedIndex + 9;
                            } else {
                                pw_upload.println(Util.Show20Hexes(txValue));
                                pw_upload.flush();
                                // "1751" uses the opposite byte order: the high byte comes first.
                                // The bytes 0x12, 0x34 give 0x1234.
                                short va1 = (short) ((txValue[2] & 0xff) + (((txValue[1] << 8) & 0xff00)));
                                short va2 = (short) ((txValue[4] & 0xff) + (((txValue[3] << 8) & 0xff00)));
                                short va3 = (short) ((txValue[6] & 0xff) + (((txValue[5] << 8) & 0xff00)));
                                short va4 = (short) ((txValue[8] & 0xff) + (((txValue[7] << 8) & 0xff00)));
                                short va5 = (short) ((txValue[10] & 0xff) + (((txValue[9] << 8) & 0xff00)));
                                short va6 = (short) ((txValue[12] & 0xff) + (((txValue[11] << 8) & 0xff00)));
                                short va7 = (short) ((txValue[14] & 0xff) + (((txValue[13] << 8) & 0xff00)));
                                short va8 = (short) ((txValue[16] & 0xff) + (((txValue[15] << 8) & 0xff00)));
                                short va9 = (short) ((txValue[18] & 0xff) + (((txValue[17] << 8) & 0xff00)));
                                surfaceViewJ1770Chart.getOuter_list().add(va1);
                                surfaceViewJ1770Chart.getOuter_list().add(va2);
                                surfaceViewJ1770Chart.getOuter_list().add(va3);
                                surfaceViewJ1770Chart.getOuter_list().add(va4);
                                surfaceViewJ1770Chart.getOuter_list().add(va5);
                                surfaceViewJ1770Chart.getOuter_list().add(va6);
                                surfaceViewJ1770Chart.getOuter_list().add(va7);
                                surfaceViewJ1770Chart.getOuter_list().add(va8);
                                surfaceViewJ1770Chart.getOuter_list().add(va9);
                                fos1.println(va1);
                                fos1.println(va2);
                                fos1.println(va3);
                                fos1.println(va4);
                                fos1.println(va5);
                                fos1.println(va6);
                                fos1.println(va7);
                                fos1.println(va8);
                                fos1.println(va9);
                                fos1.flush();
                            }
                        }
                    } else if (txValue[0] == (byte) 0x52 && txValue.length >= 11) {
                        pw_upload.println(Util.Show20Hexes(txValue));
                        pw_upload.flush();
                        // This is the second step of the handshake: the first 0x52 reply triggers
                        // the 0x53 start frame.
                        if (enableResult52) {
                            enableResult52 = !enableResult52;
                            byte[] va_byte = new byte[16];
                            va_byte[0] = 0x53;
                            va_byte[1] = 1;//启动
                            va_byte[15] = crc(va_byte);
                            HomeActivity.mDevice.sendData(va_byte);
                        }

                        // Once this stream reached -120, later 0x52 frames are only logged.
                        if (hrvProgess != -120) {
                            // Read as a signed byte, so 0x88 arrives as -120.
                            hrvProgess = (int) txValue[1];
                            if (hrvProgess == -120) {//等于-120表示阶段性完成
                                // On completion, bytes 2 and 3 hold HRV in big-endian order, and
                                // byte 10 holds fatigue.
                                hrvValue = (txValue[3] & 0xff) + (((txValue[2] << 8) & 0xff00));
                                fatigueValue = (txValue[10] & 0xff);
                                _1770finished();
                            } else {
                                hrValue = txValue[4] & 0xff;
                                //HR [4]:当前心率值
                                //间期数值 [2]:间期数值高8位 [3]:间期数值低8位
                                int hr_width = ((txValue[2] << 8) & 0xff00) + (txValue[3] & 0xff);
                                // Skips the leading comma for the first entry.
                                if (hr_intervalWidth.length() == 0) {
                                    hr_intervalWidth.append(hr_width + "");
                                } else {
                                    hr_intervalWidth.append(',').append(hr_width + "");
                                }
                            }
                            runOnUiThread(new TimerTask() {
                                @Override
                                public void run() {
                                    mMeasurementProgressView.setHrValue(hrValue);
                                    // Progress shows the slower of the two streams. Both start at
                                    // 0.
                                    mMeasurementProgressView.setProgress(Math.min(vaProgress, hrvProgess));
                                    mMeasurementProgressView.postInvalidate();
                                }
                            });
                        }
                    } else if (txValue[0] == (byte) 0x53 && txValue.length >= 16) {
                        pw_upload.println(Util.Show20Hexes(txValue));
                        pw_upload.flush();
                        // Third step: a 0x53 reply with byte 1 equal to 0 and byte 15 equal to
                        // 0x53 triggers the 0x33 start, and sample frames follow. Later 0x53
                        // frames go to the progress branch.
                        if (txValue[1] == 0x00 && txValue[15] == (byte) 0x53 && isCloseResult) {
                            byte[] ppg_byte = new byte[16];
                            ppg_byte[0] = 0x33;
                            ppg_byte[1] = 1;//启动
                            ppg_byte[15] = crc(ppg_byte);
                            HomeActivity.mDevice.sendData(ppg_byte);
                            isCloseResult = !isCloseResult;
                        } else if (vaProgress != -120) {
                            vaProgress = txValue[1];
                            // On completion, byte 7 holds VA, byte 2 bounce, and bytes 5 and 6 the
                            // big-endian wave height.
                            if (txValue[1] == -120) {
                                vaValue = txValue[7] & 0xff;
                                bounce = txValue[2] & 0xff;
                                maxHeight = (txValue[5] << 8 & 0xff00) + (txValue[6] & 0xff);
                                // Called from both completion branches. Only the second one to
                                // arrive passes the check in _1770finished.
                                _1770finished();
                            }
                        }
                    }
                } else {
                    // For the other device type, 14-byte frames carry samples. The 0x94 frames
                    // carry heart rate.
                    if (txValue.length == 14) {
                        if (isFirstTimeReceiveData) {
                            isFirstTimeReceiveData = !isFirstTimeReceiveData;
                            ll_b005.setVisibility(View.GONE);
                            ll_measurement.setVisibility(View.VISIBLE);
                            // The panels were already switched on the line above. countdown also
                            // switches them.
                            countdown();
                        }
                        try {
                            // The raw bytes are written before the in-place decode below, so the
                            // file holds undecoded frames for HRV_des.
                            fos_raw.write(txValue, 0, txValue.length);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        for (int i = 0; i < txValue.length; i++) {
                            // Decoding overwrites txValue. The UI task below reads this decoded
                            // array.
                            txValue[i] = EcgNative.decode_raw(txValue[i]);

                        }

                        runOnUiThread(new Runnable() {
                            short ecgVal = 0;

                            @Override
                            public void run() {

                                for (int i = 0; i < txValue.length; i++) {
                                    ecgVal = (short) ((txValue[i] & 0xff));
                                    // Shifted left by 3, which multiplies by 8: 0xFF gives 2040.
                                    ecgVal <<= 3;
                                    // A return of 0 is only logged, and the sample is still
                                    // followed by a processing call.
                                    if (EcgNative.EcgInserData(ecgVal) == 0) {
                                        Log.d("", "time 异常");
                                    }
                                    // A return of 1 means tempBuf holds a full batch. Each value
                                    // is divided by 64 in integer math, which truncates toward
                                    // zero: 130 gives 2 and -130 gives -2.
                                    if (EcgNative.EcgProcessData(tempBuf, hearrate) == 1) {
                                        for (int j = 0; j < DEAULT_ALGO_SIZE; j++) {

                                            fos1.println(tempBuf[j] / 64);
                                            mB005Chart.getList().add((short) (tempBuf[j] / 64));
                                            // A redraw is requested after each of the 500 samples
                                            // in the batch.
                                            refreshChart();

                                        }
                                        fos1.flush();
                                    }
                                }
                            }
                        });
                    } else if (txValue[0] == (byte) 0x94 && txValue.length >= 2) {
                        Log.e("abc", Util.Show20Hexes(txValue));
                        hrValue = (txValue[1] & 0xff);
                        mMeasurementProgressView.setHrValue(hrValue);
                        mMeasurementProgressView.postInvalidate();
                    }
                }
            }
        }
    };

    private void adjustLayoutParams() {
        // Dimming at 0.8 and the full display size are written into the window's attribute object.
        // The dim-behind flag is added after them.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        lp.width = getWindowManager().getDefaultDisplay().getWidth();
        lp.height = getWindowManager().getDefaultDisplay().getHeight();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void getViews() {
        mMeasurementProgressView = (MeasurementProgressView) findViewById(R.id.measurement_v_progressView);
        iv_instruction = (ImageView) findViewById(R.id.measurement_iv);
        ll = (LinearLayout) findViewById(R.id.measurement_ll);
        ll_b005 = (LinearLayout) findViewById(R.id.measurement_ll_b005);
        ll_measurement = (LinearLayout) findViewById(R.id.measurement_ll3);
        iv_close = (ImageView) findViewById(R.id.measurement_iv_close);
        // The listener is set here, so onClick only compares against iv_close.
        iv_close.setOnClickListener(this);
        mB005Chart = (B005Chart) findViewById(R.id.measurement_v_b005);
        mJ1770Chart = (J1770Chart) findViewById(R.id.measurement_v_J1770);
        mySurfaceView = (MySurfaceView) findViewById(R.id.measurement_surfaceView);
        surfaceViewJ1770Chart = (SurfaceViewJ1770Chart) findViewById(R.id.measurement_SurV_1770chart);
    }

    private void initializeVariables() {
        // Buffers and files are created before any frame can arrive, since the receiver writes to
        // them without null checks.
        tempBuf = new short[DEAULT_ALGO_SIZE + 1];
        hearrate = new short[2];
        createEcgFile();
    }

    /**
     * Hex log of every handled 0x33, 0x52 and 0x53 frame, saved into the record's upload path.
     */
    private File file_upload;
    /**
     * Acts only when both streams report -120. An HRV of 0 shows a failure toast and skips the
     * database, but the record is still returned with RESULT_OK.
     */
    private void _1770finished() {
        if (hrvProgess == -120 && vaProgress == -120) {//finished
            // The history file is flushed but stays open until onDestroy closes it.
            fos1.flush();
            PPGData ppgData = new PPGData();
            ppgData.setFile(fs_history.getAbsolutePath());
            ppgData.setVa(vaValue);
            ppgData.setHr(hrValue);
            ppgData.setHrv(hrvValue);
            ppgData.setFatigue(fatigueValue);
            ppgData.setDeviceType(Common.userInfo.getDeviceType());
            ppgData.setTime(Calendar.getInstance());
            ppgData.setBounce(bounce);
            ppgData.setWaveHeight(maxHeight);
            ppgData.setUpload_file(file_upload.getAbsolutePath());
            ppgData.setHr_width(hr_intervalWidth.toString());
            if (ppgData.getHrv() == 0) {//测量失败,不添加数据库
                Toast.makeText(this, R.string.measurement_failed, Toast.LENGTH_LONG).show();
            } else {
                DBHelper.getDbHelper(this).addPPGData(ppgData);
            }
            Intent ret_intent = new Intent();
            ret_intent.putExtra("data", ppgData);
            setResult(RESULT_OK, ret_intent);
            finish();
        }
    }

    private String getSDPath() {
        // A relative path, resolved by java.io.File against the process working directory. The
        // mkdirs result is not checked.
        String path = "sdcard/com.zallelin.1638nologin/ecg/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.toString();
    }

    public String getformatTime() {
        // Milliseconds since the epoch as a name stem. Each call reads the clock again, so the
        // three file names may differ.
        return System.currentTimeMillis() + "";

    }

    /**
     * 用于文件初始化
     */
    private void createEcgFile() {
        // Creates the history file, the raw file and the upload log, then opens a writer on each.
        // Any failure shows a toast and finishes, which leaves some of these fields null.
        try {
            fs_history = new File(getSDPath(), getformatTime() + ".ecg");
            String path = fs_history.getPath();
            boolean newFile = false;
            if (!fs_history.exists()) {
                newFile = fs_history.createNewFile();
            }
            Log.e("abc", newFile + "");

            b005_file_raw = new File(getSDPath(), "B005_raw_" + getformatTime() + ".ecg");
            file_upload = new File(getSDPath(),"upload_raw_" + getformatTime() + ".ecg");
            if (!b005_file_raw.exists()) {
                b005_file_raw.createNewFile();
            }
            // A PrintWriter on a File creates or truncates it, so the upload log needs no
            // createNewFile.
            pw_upload = new PrintWriter(file_upload);
            fos1 = new PrintWriter(fs_history);//创建文件输出流

            fos_raw = new FileOutputStream(b005_file_raw);
            if (Common.userInfo.getDeviceType().toLowerCase().equals("b005")) {
                b005_file_raw = new File(getSDPath(), "B005_raw_" + getformatTime() + ".ecg");
                fos_raw = new FileOutputStream(b005_file_raw);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, R.string.measurement_failed, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void refreshChart() {
        // postInvalidate is safe from any thread and only queues a redraw.
        mB005Chart.postInvalidate();
    }


    @Override
    public void finish() {
        // Passing none for both animations suppresses the close transition.
        super.finish();
        overridePendingTransition(R.anim.none,R.anim.none);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_close) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending countdown tick, so HRV_des cannot run after destruction.
        handle.removeCallbacksAndMessages(null);
        if (HomeActivity.mDevice != null) {
            if (Common.userInfo.getDeviceType().equals("1770") || Common.userInfo.getDeviceType().equals("1751")) {
                // Stop frames carry only the code byte. Byte 15 repeats it, which matches what crc
                // would give for such a frame.
                byte[] b = new byte[16];
                b[0] = 0x33;
                b[15] = 0x33;
                HomeActivity.mDevice.sendData(b);

                byte[] b2 = new byte[16];
                b2[0] = 0x52;
                b2[15] = 0x52;
                HomeActivity.mDevice.sendData(b2);

                byte[] b3 = new byte[16];
                b3[0] = 0x53;
                b3[15] = 0x53;
                HomeActivity.mDevice.sendData(b3);
            } else {
                byte[] b = new byte[16];
                // The same pattern with 0x98 for the other device type.
                b[0] = (byte) 0x98;
                b[15] = (byte) 0x98;

                HomeActivity.mDevice.sendData(b);
            }
        }
        // The files are closed in a fixed order, and the first exception skips the rest. Closing a
        // stream the countdown already closed has no effect.
        try {
            fos1.close();
            fos_raw.close();
            pw_upload.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
