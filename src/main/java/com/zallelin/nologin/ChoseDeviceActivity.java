/*
 * Runs the screen where the user finds, connects and binds a Bluetooth LE bracelet. The connect
 * button first checks location permission, then that Bluetooth is on, then offers an already
 * bonded, connected device in a dialog. Without one it starts a scan, and the first advertisement
 * opens DeviceManagerActivity to pick a device. The picked device comes back through
 * onActivityResult and is connected through the shared HomeActivity.mDevice, guarded by a
 * 20-second watchdog posted on mHandler. The services-discovered broadcast cancels that watchdog,
 * shows the bound device and sends the time to it. Rebinding wipes the stored data, and the
 * title's right button posts the user profile and closes the screen.
 */
package com.zallelin.nologin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.adapter.ScanDeviceAdapter;
import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.dialogs.DeviceNotFoundDialog;
import com.zallelin.nologin.dialogs.DeviceNotScannedDialog;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.fragment.Frangmentj087;
import com.zallelin.nologin.ppg.databeans.HttpDataReturn;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.ppg.utils.HttpJsonUtils2;
import com.zallelin.nologin.utils.AppManager;
import com.zallelin.nologin.utils.BTUtils;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.DialogUtil;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as the click listener for its own buttons and takes the title view's right-button
 * callback through rightOnclick.
 */
public class ChoseDeviceActivity extends BaseActivity implements View.OnClickListener, MyTitleView.TitleRightOnclikListener {
    /**
     * Passed by the disconnect button to changBindOrShowDevice, which copies it into deviceType
     * only when no device is bound and Bluetooth is already on.
     */
    private int DEVICE_B018 = 5;
    private int NEEDUPDATE = 15;
    private int UPDATEPRED = 14;
    private int TIMEOUT = 13;
    private int UPDATE_FAILED = 12;
    protected int SendDfu = 11;
    private int NOTNEEDUPDATE = 10;
    /**
     * Request code for DeviceManagerActivity, which the scan callback starts; onActivityResult
     * connects on RESULT_OK and resets the screen on RESULT_CANCELED.
     */
    private static final int REQ_SCAN_LIST = 2730;
    /**
     * Request code for the system enable-Bluetooth prompt. It is never assigned in this class, so
     * it keeps int's default of 0, and onActivityResult compares against that value.
     */
    private int REQUEST_ENABLE_BT;
    Button btn_connect, btn_next;
    Button btn_disconnect;
    private Dialog dialog;

    Dialog dialog_not_found;
    Dialog dialog_not_scanned;
    /**
     * Main-thread handler that carries the scan watchdog, the connect watchdog and the delayed
     * time send; onDestroy clears all of its callbacks before nulling it.
     */
    Handler mHandler = new Handler();

    /**
     * Read from the "isShow" extra; when it is false, rightOnclick opens MainFragmentActivity
     * before this screen finishes.
     */
    private boolean isShow;

    private BluetoothAdapter mBluetoothAdapter;
    private int deviceType;
    private TextView tv1;
    private ImageView iv_scanning;

    private ListView listView;
    private ScanDeviceAdapter deviceAdapter;
    /**
     * Backing list of deviceAdapter; startScan(true) clears the adapter each time a scan begins.
     */
    private ArrayList<BluetoothDevice> devices;
    private boolean isNeedDfu;
    private SharePrefenceUtils spUtils;

    /**
     * MAC of the bound device as cached from preferences, where empty or null means nothing is
     * bound. Several methods re-read it because the preference can change while the screen is
     * open.
     */
    private String bondAddress;
    private DbDao dbDao;
    private SportDetailDao detailDao;
    protected String downUrl;
    private String mFilePath;
    public String version;
    private ProgressDialog downDialog;
    private String type;
    private Dialog bondDialog;
    private boolean isStart;
    private TextView tv_rpogress;
    private SportData totalData;
    private int sendDay;
    public String sendType;
    private ArrayList<byte[]> datas = new ArrayList<>();
    boolean pairReturn = true;

    private Timer timer;
    private TimerTask task;

    private ProgressDialog mProgressDialog;
    private TipsDialog otaDialog;
    private TipsDialog sycDialog;
    RelativeLayout rl_deviceInfo;
    ImageView iv_device;
    ImageView iv_rssiIcon;
    TextView tv_deviceMac, tv_deviceName, tv_rssi;

    TextView tv_prompt1, tv_prompt2;

    /**
     * True from startScan(true) until the first scan result, the scan watchdog or
     * startScan(false); the scan callback relies on it so that only one result opens the device
     * list.
     */
    private boolean isScanning;
    /**
     * Built in onCreate and replaced by startConntDialog on each connection attempt; the connect
     * watchdog and the receiver dismiss whichever instance is current.
     */
    private ProgressDialog progressDialog;

    BluetoothDevice pairedDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.choice_device_pro);
        // 检查设备是否支持BLE
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // With no adapter the screen closes before the receiver is registered; onDestroy tests the
        // same field for null to decide whether to unregister.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, getResources().getString(R.string.ble_not_supported), Toast.LENGTH_SHORT).show();
            finish();
            Log.e("asdasd", "asdasd");
            return;
        }
        // Created here so that the watchdog and the receiver have a dialog to dismiss even if
        // startConntDialog has not run yet.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.connectting));
        progressDialog.setCancelable(false);
        registerFilter();
        // Stays true while this screen is open; both finish and onDestroy set it back to false, so
        // either way of leaving clears it.
        Tools.isChoice = true;
        detailDao = new SportDetailDao(this);
        dbDao = DbDao.getDBdao(getApplicationContext());
        initView();
    }


    /**
     * Registers the anonymous receiver field for DFU progress, DFU error and BLE service actions,
     * though its onReceive acts only on the services-discovered action.
     */
    private void registerFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
        filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("onDescriptorWrite");
        registerReceiver(receiver, filter);
        LocalBroadcastManager.getInstance(this);
    }


    private void initView() {
        btn_connect = (Button) findViewById(R.id.chosenDevice_btn_connect);
        btn_connect.setOnClickListener(this);
        tv1 = (TextView) findViewById(R.id.chosenDevice_tv1);
        tv_prompt1 = (TextView) findViewById(R.id.chosenDevice_tv_prompt1);
        tv_prompt2 = (TextView) findViewById(R.id.chosenDevice_tv_prompt2);
        iv_scanning = (ImageView) findViewById(R.id.chosenDevice_iv_scanning);
        spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
        isShow = getIntent().getBooleanExtra("isShow", false);
        // A stored type of 20 is rewritten to 1 in both the field and preferences, so every later
        // read sees 1.
        deviceType = spUtils.getSpInteger(SharePrefenceUtils.DEVICE_TYPE);
        if (deviceType == 20) {
            deviceType = 1;
            spUtils.setSpInteger(SharePrefenceUtils.DEVICE_TYPE, 1);
        }
        bondAddress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
        devices = new ArrayList<>();
        deviceAdapter = new ScanDeviceAdapter(this, devices);
        showBindDevice();
        final MyTitleView titleView = (MyTitleView) findViewById(R.id.myTitleView_device_pro);
        titleView.setRightListener(this);
        // The title's right item starts hidden; the left item is hidden too when
        // MainFragmentActivity is not on the stack.
        titleView.setRightVisible(View.GONE);
        if (!AppManager.getInstance().isSpecificActivityInStack(MainFragmentActivity.class))
            titleView.setLeftVisible(View.GONE);
        // A non-empty "next" extra highlights the title's right item.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("next")))
            titleView.highRight(true);

        // Runs after bondAddress is read above, because getViews uses it to decide whether to show
        // the bound device at start.
        getViews();

    }

    private void showBindDevice() {
        changeDisplayButton();
    }

    private void changeDisplayButton() {
        bondAddress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
        Drawable drawable = null;
        if (bondAddress == null) {
            getString(R.string.Device_add);
            drawable = getResources().getDrawable(R.drawable.icon_add_device);
        } else {
            drawable = getResources().getDrawable(R.drawable.care_add_b018);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    }

    private void showUnBindDevice() {
        changeDisplayButton();
    }

    /**
     * Opens the system prompt; onActivityResult starts a scan when the user accepts.
     */
    private void enableBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    /**
     * Looks among bonded devices for ones whose name contains "bitmore" in any case and that
     * BTUtils reports as connected; a device with no name is passed over. The last match wins.
     * pairedDevice is not cleared first, so a device found on an earlier call still counts.
     */
    private void getPairedInfo() {
        BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getDefaultAdapter().getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (final BluetoothDevice d : pairedDevices) {
                String deviceName = d.getName();
                if (deviceName != null && deviceName.toLowerCase().contains("bitmore")) {
                    final boolean isConnected = BTUtils.isBluetoothConnected(d, this.getApplicationContext());
                    if (isConnected) {
                        pairedDevice = d;
                    }
                }
            }
        }


        // The first runnable connects to the found device, arms the 20-second connect watchdog and
        // saves its MAC as the bound address; the second runnable scans instead.
        if (pairedDevice != null) {
            DialogUtil.showModalDialog(ChoseDeviceActivity.this, R.string.strings115, R.string.strings84,
                    R.string.strings98, R.string.strings99, new Runnable() {

                        @Override
                        public void run() {
                            startConnect(pairedDevice);
                            mHandler.postDelayed(runnable_connectWatchDog, 20000);
                            spUtils.setSpString(SharePrefenceUtils.DEVICE_MAC, pairedDevice.getAddress());
                            bondAddress = pairedDevice.getAddress();
                        }
                    }, new Runnable() {

                        @Override
                        public void run() {
                            displayScanningList();
                        }
                    });

        }
        // With no connected bonded device it goes straight to scanning, so only one of the two
        // paths runs on each call.
        if (pairedDevice == null) displayScanningList();

    }

    /**
     * Starts the LE scan, which also arms its 20-second watchdog, and switches the screen to the
     * animated scanning state.
     */
    private void displayScanningList() {
        startScan(true);
        displayScanningInfo(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_SCAN_LIST && resultCode == Activity.RESULT_OK) {
            // Reads the device from the "device" extra, then arms the same 20-second connect
            // watchdog that the paired-device path uses.
            BluetoothDevice device = data.getParcelableExtra("device");
            startConnect(device);
            mHandler.postDelayed(runnable_connectWatchDog, 20000);
            // Re-read from preferences rather than taken from the returned device.
            bondAddress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
        } else if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            startScan(true);
            displayScanningInfo(true);
        } else if (requestCode == REQ_SCAN_LIST && resultCode == Activity.RESULT_CANCELED) {
            displayScanningInfo(false);
        }
    }


    @Override
    public void onClick(View v) {
        // Re-read at every click so each branch sees the binding as it stands now, for example
        // after the rebind dialog has cleared it.
        bondAddress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
        switch (v.getId()) {
            // Outside the main flow (MainFragmentActivity not on the stack) it moves on to
            // SetUserInfoActivity; inside it, it just closes the top activity.
            case R.id.chosenDevice_btn_next:
                if (!AppManager.getInstance().isSpecificActivityInStack(MainFragmentActivity.class)) {
                    Intent intent = new Intent(getApplicationContext(), SetUserInfoActivity.class);
                    startActivity(intent);
                } else {
                    AppManager.getInstance().killTopActivity();
                }
                break;
            case R.id.chosenDevice_btn_disconnect:
                changBindOrShowDevice(DEVICE_B018);
                break;

            case R.id.chosenDevice_btn_connect:
                // Coarse location must be granted before BLE scans return results on Android 6 and
                // later. The request uses code 1, and onRequestPermissionsResult replays this
                // click when the permission is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                } else {
                    // Once permission is held, Bluetooth must be on before the bonded-device check
                    // in getPairedInfo runs.
                    if (!mBluetoothAdapter.isEnabled()) {
                        enableBluetooth();
                    } else {
                        getPairedInfo();
                    }
                }
                break;

            case R.id.button_add_device:
                if (!mBluetoothAdapter.isEnabled())
                    enableBluetooth();
                break;

            // Acts as a toggle: it stops a running scan and otherwise starts a new one with a
            // fresh watchdog.
            case R.id.button_scandevice_cancel:
                if (isScanning)
                    startScan(false);
                else
                    startScan(true);
                break;

            case R.id.button_enable_confim:
                mBluetoothAdapter.enable();
                dialog.dismiss();
                break;
            case R.id.button_enable_cancel:
                Toast.makeText(this, getResources().getString(R.string.Bluetooth_is_not_open), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                break;


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Looks only at the first permission and result. On a grant it re-runs the connect click,
        // so the flow goes on to the Bluetooth check; a denial does nothing.
        if (permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            onClick(btn_connect);
    }


    /**
     * Information dialog with a single OK button whose handler only lets the dialog close.
     */
    protected void showNotNeedUptate() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.Firmware_version_is_thelastest)).setTitle
                (getResources().getString(R.string.Firmware_Update)).setCancelable(true).setPositiveButton
                (android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();

    }


    /**
     * Counts whole days from the last saved date for bondAddress to now and clamps the result to
     * the range 0 to 29. With no saved dates it returns 29, and when the date cannot be parsed it
     * returns 0.
     */
    private int getSendDate() {
        ArrayList<String> saveTime = dbDao.getSaveDate(bondAddress);
        int sendDay;
        if (saveTime.size() == 0) {
            sendDay = 29;
        } else {
            // The two-digit year pattern parses the date as local midnight. For example, 3.5 days
            // later the gap is 302400000 ms, and dividing by 86400000 and dropping the fraction
            // gives 3; a gap of 45 days is cut to 29, and a date in the future gives 0.
            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
            String todayTime = saveTime.get(saveTime.size() - 1);
            try {
                long today = sdf.parse(todayTime).getTime();
                long now = System.currentTimeMillis();
                long temp = (now - today) / 86400000L;
                if (temp > 29) {
                    temp = 29;
                } else if (temp < 0) {
                    temp = 0;
                }
                sendDay = (int) temp;
            } catch (Exception e) {
                sendDay = 0;
            }
        }
        return sendDay;
    }

    /**
     * When a device is already bound, the user must confirm rebinding first; otherwise it asks for
     * Bluetooth, or, with Bluetooth on, just records the chosen type.
     */
    private void changBindOrShowDevice(final int choseType) {
        if (!TextUtils.isEmpty(bondAddress)) {//之前绑定过设备，要更换显示其他设备
            showChangeBondDialog();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                enableBluetooth();
            } else {
                deviceType = choseType;
            }
        }
    }

    /**
     * Confirming removes everything tied to the old device. That covers both DAOs' rows for
     * bondAddress, the saved MAC, last day and name, the shared device connections, and the GPS,
     * heart-rate, blood-pressure and PPG tables. The screen then returns to its connect state.
     */
    private void showChangeBondDialog() {
        new AlertDialog.Builder(ChoseDeviceActivity.this).setMessage(getResources().getString(R.string.Whether_to_replace_the_binding_of_bracelets)).setTitle(getResources().getString(R.string.Switch_binding_bracelet)).setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(true).setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showUnBindDevice();
                // These deletes run while bondAddress still holds the old MAC; the field itself is
                // not cleared here, but onClick re-reads the now-null preference.
                dbDao.deleteData(bondAddress);
                detailDao.deleteData(bondAddress);
                spUtils.setSpString(SharePrefenceUtils.DEVICE_MAC, null);
                spUtils.setSpString(SharePrefenceUtils.LAST_DAY, null);
                spUtils.setSpString(SharePrefenceUtils.DEVICE_NAME, null);
                if (HomeActivity.mDevice != null) {
                    HomeActivity.mDevice.disconnectedDevice();
                    HomeActivity.mDevice = null;
                }
                // Hides the device panel and shows the scanning image and the connect button
                // again.
                displayDeviceInfo(false);
                displayConnectInfo(true);
                showUnBindDevice();

                DBHelper helper = DBHelper.getDbHelper(ChoseDeviceActivity.this.getApplicationContext());
                helper.deleteGpsTracks();
                helper.deleteGpsTrackDetails();
                helper.deleteHrAndBp();
                helper.deletePPGDatas();

                if (Frangmentj087.mDevice != null) {
                    Frangmentj087.mDevice.exitAll();
                    Frangmentj087.mDevice = null;
                }
            }

        }).setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {

            }
        }).create().show();
    }


    /**
     * Starting arms the 20-second watchdog, clears the adapter and starts the legacy LE scan;
     * stopping cancels the watchdog and the scan. Each call with true posts one more watchdog.
     */
    private void startScan(boolean enable) {
        if (enable) {
            mHandler.postDelayed(runnable_scanningWatchDog, 20000l);
            deviceAdapter.clear();
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            isScanning = true;

        } else {
            mHandler.removeCallbacks(runnable_scanningWatchDog);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            isScanning = false;

        }
    }

    /**
     * Fires when 20 seconds pass with no scan result. It stops the scan and shows the not-scanned
     * dialog, whose refresh, skip and close actions are the runnables below; any exception from
     * show() is ignored.
     */
    Runnable runnable_scanningWatchDog = new Runnable() {
        @Override
        public void run() {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            isScanning = false;

            dialog_not_scanned = new DeviceNotScannedDialog(ChoseDeviceActivity.this, runnable_refresh, runnable_skip, runnable_close);
            try {
                dialog_not_scanned.show();
            } catch (Exception e) {
            }
        }
    };
    /**
     * Set when the connect watchdog fires, so that a services-discovered broadcast arriving later
     * disconnects instead of showing success; runnable_close resets it.
     */
    boolean isUnconnectedShowed = false;
    /**
     * Fires 20 seconds after a connect starts unless the receiver removes it first. It disconnects
     * the shared device, dismisses the progress dialog and shows the not-found dialog.
     */
    Runnable runnable_connectWatchDog = new Runnable() {
        @Override
        public void run() {
            if (HomeActivity.mDevice != null) {
                HomeActivity.mDevice.disconnectedDevice();
            }
            isUnconnectedShowed = true;
            progressDialog.dismiss();
            dialog_not_found = new DeviceNotFoundDialog(ChoseDeviceActivity.this, runnable_close);
            try {
                dialog_not_found.show();
            } catch (Exception e) {
            }

        }
    };

    /**
     * Returns the screen to its idle state with the connect button, clears the late-connection
     * flag and dismisses whichever failure dialog is showing.
     */
    Runnable runnable_close = new Runnable() {
        @Override
        public void run() {
            displayScanningInfo(false);
            displayConnectInfo(true);
            isUnconnectedShowed = false;
            if (dialog_not_found != null) {
                dialog_not_found.dismiss();
                dialog_not_found = null;
            }

            if (dialog_not_scanned != null) {
                dialog_not_scanned.dismiss();
                dialog_not_scanned = null;
            }

        }
    };

    /**
     * In the first-run flow it moves on to SetUserInfoActivity; otherwise it only hides the
     * scanning prompts.
     */
    Runnable runnable_skip = new Runnable() {
        @Override
        public void run() {
            dialog_not_scanned.dismiss();
            dialog_not_scanned = null;


            if (!AppManager.getInstance().isSpecificActivityInStack(MainFragmentActivity.class)) {
                Intent intent = new Intent(getApplicationContext(), SetUserInfoActivity.class);
                startActivity(intent);
            } else displayScanningInfo(false);

        }
    };

    /**
     * Closes the not-scanned dialog and starts a new scan with a new watchdog.
     */
    Runnable runnable_refresh = new Runnable() {
        @Override
        public void run() {
            dialog_not_scanned.dismiss();
            dialog_not_found = null;
            startScan(true);
        }
    };

    /**
     * Any advertisement, from any device, ends this screen's scan and hands the choice over to
     * DeviceManagerActivity.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             byte[] scanRecord) {
            // Scan results arrive off the main thread, so the work is moved to the UI thread.
            // Several results can queue before the scan stops; the isScanning check lets the first
            // one open the list and makes the rest do nothing.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (isScanning) {
                        isScanning = false;
                        startScan(false);
                        mHandler.removeCallbacks(runnable_scanningWatchDog);
                        Intent intent = new Intent(getApplicationContext(), DeviceManagerActivity.class);
                        startActivityForResult(intent, REQ_SCAN_LIST);
                    }

                }
            });
        }
    };

    /**
     * On services discovered it cancels the connect watchdog and dismisses the progress dialog. If
     * the watchdog has already reported failure, it disconnects; otherwise it shows the bound
     * device and, 500 ms later, sends the time command through the shared device.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED".equals(intent.getAction())) {
                mHandler.removeCallbacks(runnable_connectWatchDog);
                progressDialog.dismiss();
                if (isUnconnectedShowed) {
                    HomeActivity.mDevice.disconnectedDevice();
                } else {
                    displayScanningInfo(false);
                    displayConnectInfo(false);
                    displayDeviceInfo(true);
                    // Common.isFirstTimeConnect is set to true on every successful connection made
                    // from this screen.
                    Common.isFirstTimeConnect = true;
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            HomeActivity.mDevice.sendData(SendData.sendTime());
                        }
                    }, 500);
                }

            } else if ("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED".equals(intent.getAction())) {


            }
        }

    };


    @Override
    public void finish() {
        super.finish();
        Tools.isChoice = false;
    }

    /**
     * Unregisters the receiver registered in registerFilter (without an adapter onCreate returned
     * before it). It also stops a running scan and drops every pending watchdog and delayed send
     * before the handler is nulled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothAdapter != null) {
            unregisterReceiver(receiver);
        }
        if (isScanning) {
            startScan(false);
        }
        Tools.isChoice = false;
        LocalBroadcastManager.getInstance(ChoseDeviceActivity.this);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    /**
     * Shows the non-cancelable progress dialog, then creates the shared BraceletDevice for this
     * MAC on first use or asks the existing one to connect to it. This screen learns of success
     * only through the services-discovered broadcast, and of failure only through the watchdog.
     */
    protected void startConnect(BluetoothDevice device) {
        startConntDialog();
        if (HomeActivity.mDevice == null) {
            HomeActivity.mDevice = new BraceletDevice(this.getApplicationContext(), device.getAddress());
        } else {
            HomeActivity.mDevice.connected(device.getAddress());
        }
    }

    /**
     * Each attempt replaces the field with a new dialog that cannot be cancelled, so the user
     * waits for success or for the 20-second watchdog.
     */
    private void startConntDialog() {
        progressDialog = new ProgressDialog(ChoseDeviceActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.connectting));
        progressDialog.show();
    }


    @Override
    public void rightOnclick() {
        // When isShow is false it opens the main screen first; every path through this method ends
        // in finish.
        if (!isShow) {
            Intent intent = new Intent(this, MainFragmentActivity.class);
            startActivity(intent);
        }

        // 上传资料
        SharePrefenceUtils spUtils = new SharePrefenceUtils(getApplicationContext(), SharePrefenceUtils.SP_NAME);
        String mac = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
        boolean gender = spUtils.getSpBoolean(SharePrefenceUtils.SP_GENDER);
        String ageS = spUtils.getSpString(SharePrefenceUtils.SP_AGE);
        String height = spUtils.getSpString(SharePrefenceUtils.SP_HEIGHT);

        // Without a bound MAC, an age or a height, nothing is posted and the screen simply closes.
        if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(ageS) || TextUtils.isEmpty(height)) {
            finish();
            return;
        }
        // Drops the last two characters of the stored height and weight, so "170cm" becomes "170";
        // a missing weight stays empty and nothing is posted.
        height = height.substring(0, height.length() - 2);
        String weight = spUtils.getSpString(SharePrefenceUtils.SP_WEIGHT);
        weight = weight == null || weight.length() < 2 ? "" : weight.substring(0, weight.length() - 2);

        // Uses only the part of the stored birth date before the first "-", so "1990-05-01" passes
        // "1990" to DateUtil.getBetweenYear.
        int age = DateUtil.getBetweenYear(ageS.split("-")[0]);
        String url = "https://api.device-cloud.example/heartbeatcollect/user/save";
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // The height and age checks here repeat the earlier guard, so in practice the stored
        // weight decides whether the post is sent.
        if (!TextUtils.isEmpty(weight) && !TextUtils.isEmpty(height) && !TextUtils.isEmpty(ageS)) {
            list.add(new BasicNameValuePair("age", age + ""));
            list.add(new BasicNameValuePair("gender", gender ? "male" : "female"));
            list.add(new BasicNameValuePair("stature", height + ""));
            list.add(new BasicNameValuePair("weight", weight + ""));
            // The device ID joins the user's device type and the bound MAC with an underscore.
            list.add(new BasicNameValuePair("deviceID", Common.userInfo.getDeviceType() + "_" + mac));
            // The post waits for its reply, so it runs on a thread of its own and the screen
            // closes at once.
            new Thread() {
                public void run() {
                    HttpJsonUtils2.doPostFormEncoded_Sync(url, list, HttpDataReturn.class);
                }
            }.start();
        }
        finish();
    }


    /**
     * Looks up the device panel and the disconnect and next buttons. When a device is already
     * bound, the screen starts with that device shown and the connect controls hidden.
     */
    private void getViews() {
        rl_deviceInfo = (RelativeLayout) findViewById(R.id.chosenDevice_rl_deviceInfo);
        iv_device = (ImageView) findViewById(R.id.chosenDevice_iv_device);
        iv_rssiIcon = (ImageView) findViewById(R.id.chosenDevice_iv_rssiIcon);

        tv_deviceMac = (TextView) findViewById(R.id.chosenDevice_tv_deviceMac);
        tv_deviceName = (TextView) findViewById(R.id.chosenDevice_tv_deviceName);
        tv_rssi = (TextView) findViewById(R.id.chosenDevice_tv_rssi);

        btn_disconnect = (Button) findViewById(R.id.chosenDevice_btn_disconnect);
        btn_disconnect.setOnClickListener(this);

        btn_next = (Button) findViewById(R.id.chosenDevice_btn_next);
        btn_next.setOnClickListener(this);


        if (!TextUtils.isEmpty(bondAddress)) {
            displayDeviceInfo(true);
            displayConnectInfo(false);
        }


    }

    /**
     * Showing does nothing when bondAddress is empty; hiding removes the device panel and the next
     * button.
     */
    private void displayDeviceInfo(boolean display) {
        if (display) {
            if (!TextUtils.isEmpty(bondAddress)) {
                tv_deviceMac.setText(bondAddress);
                tv_deviceName.setText(spUtils.getSpString(SharePrefenceUtils.DEVICE_NAME));
                rl_deviceInfo.setVisibility(View.VISIBLE);
                btn_next.setVisibility(View.VISIBLE);
                iv_scanning.setVisibility(View.INVISIBLE);
                btn_connect.setVisibility(View.INVISIBLE);

                // The status text depends only on whether the shared device object exists, not on
                // a live connection.
                if (HomeActivity.mDevice != null) {
                    tv_rssi.setText(R.string.chosenDevice_str2);

                } else {
                    tv_rssi.setText(R.string.chosenDevice_str3);
                }

                // Chooses the image from the user's device type in lower case. "1668" and
                // "1668-05" share one image, and a type not listed leaves the current image
                // unchanged.
                switch (Common.userInfo.getDeviceType().toLowerCase()) {


                    case "1751":
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1751));
                        break;
                    case "1770":
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1770));
                        break;

                    case "b005":
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_b005));
                        break;
                    case "1668":
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1668_05));
                        break;
                    case "1668-05":
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1668_05));
                        break;
                    case "1668-06":
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1668_06));
                        break;
                    case "1632":
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1632));
                        break;
                    case "1755":
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1755));
                        break;
                    case "1790":
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1790));
                        break;
                }

            }
        } else {
            rl_deviceInfo.setVisibility(View.GONE);
            btn_next.setVisibility(View.GONE);
        }
    }

    /**
     * Showing reveals the prompts, starts the frame animation and hides the connect button; the
     * cast requires that drawable to be an AnimationDrawable. Hiding puts back the static image
     * and the connect button.
     */
    private void displayScanningInfo(boolean display) {
        if (display) {
            tv_prompt1.setVisibility(View.VISIBLE);
            tv_prompt2.setVisibility(View.VISIBLE);
            tv1.setVisibility(View.VISIBLE);
            iv_scanning.setImageDrawable(getResources().getDrawable(R.drawable.animation_sacnning_device));
            AnimationDrawable anim_drawable = (AnimationDrawable) iv_scanning.getDrawable();
            anim_drawable.start();
            btn_connect.setVisibility(View.GONE);

        } else {
            tv_prompt1.setVisibility(View.GONE);
            tv_prompt2.setVisibility(View.GONE);
            tv1.setVisibility(View.GONE);
            iv_scanning.setImageDrawable(getResources().getDrawable(R.mipmap.pic_scanning0));
            iv_scanning.setVisibility(View.VISIBLE);
            btn_connect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the scanning image and the connect button together: hidden after a successful
     * connection, shown again after a rebind or a close.
     */
    private void displayConnectInfo(boolean display) {
        if (display) {
            iv_scanning.setVisibility(View.VISIBLE);
            btn_connect.setVisibility(View.VISIBLE);
        } else {
            iv_scanning.setVisibility(View.GONE);
            btn_connect.setVisibility(View.GONE);
        }
    }

    class MyRecevier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
                byte[] data = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
            } else if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED")) {

            } else if (action.equals("onDescriptorWrite")) {

            } else if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED")) {

            }

        }

    }


}
