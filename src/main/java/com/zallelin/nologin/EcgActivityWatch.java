/*
 * Drives a live ECG recording screen fed by Bluetooth broadcasts. It sends a 16-byte start command
 * to HomeActivity.mDevice, then handles each data broadcast. Raw packets are appended to a
 * millisecond-named .ecg file, decoded by EcgNative and passed to the native algorithm. The
 * algorithm's output samples go into a ring buffer, which refreshUI shifts into a scrolling
 * 12-second display. A nonzero heart rate in a status frame starts a two-minute countdown; when it
 * ends, capture stops and ReportActivity opens with the file path. A second looper thread can
 * append 250-sample A/B buffers to mSavedFileName.
 */
package com.zallelin.nologin;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bltech.mobile.utils.EcgNative;
import com.zallelin.nologin.adapter.EcgAdapter;
import com.zallelin.nologin.customview.EcgGraphicView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.fragment.EcgHomeFrangment;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.ScreenUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class EcgActivityWatch extends BaseActivity implements View.OnClickListener {
	
    private final int fs = 250; //采样频率250HZ
    
	private final float adcMax = 256; 
	
	private final boolean youhong = false;
	
	/**
	 * Number of samples copied out of tempBuf each time EcgProcessData reports a finished block.
	 */
	private final int DEAULT_ALGO_SIZE = 500;
	/**
	 * Public static scale factors that updateGraphic multiplies into every plotted y (amplitude)
	 * and x (time) value.
	 */
	public static float ecg_yscale = 1f;
	public static float ecg_xscale = 1f;
	
	private final short datasPerSec = 250;

	/**
	 * Number of points on screen; at 250 samples per second, 3000 points show 12 seconds.
	 */
	private int displayLength = 3000;
	
	/**
	 * Ring size of ecgBuffer: 3750 samples, or 15 seconds at 250 Hz, which gives the reader some
	 * slack behind the writer.
	 */
	private final int bufferSize = 3750;
	public short mHeartRate;
	 //local display data update
    private EcgGraphicView ecgGraphic;
    /**
     * Scrolling window drawn by updateGraphic; forwardData moves it left by one second per
     * refresh.
     */
    private short displayDataBuff[];
	private int mHeight;
	private Typeface typeFace;
    
    //receive data from master bluetooth device
    public byte dataBuffer[] = new byte[TransferSize];  
     //number of data in byte from master bluetooth device per notification
    private static final int TransferSize = 14;  

    //use for save ecg data
    public short ecgBuffer[];
  	/**
  	 * Output block filled by EcgProcessData; sized one longer than the DEAULT_ALGO_SIZE values
  	 * that are read.
  	 */
  	public short tempBuf[];
  	/**
  	 * Two-element output array passed to EcgProcessData next to tempBuf.
  	 */
  	public short hearrate[];
  	/**
  	 * Default labels; onCreate replaces them with the R.array.ecgproblem resource array.
  	 */
  	String[] Analyzes = new String[] { "心律不齐", "心动过速", "心动过缓", "停搏情况",
  			"漏搏情况", "房性早搏" };
  	/**
  	 * One flag per label in Analyzes; a nonzero entry marks that finding as present in the result
  	 * dialog and the onClick result.
  	 */
  	int analyze[] = new int[Analyzes.length];
  	private ListView lv;
  	private TextView ecg_1;
  	private TextView ecg_2;
  	private TextView ecg_3;
  	private TextView ecg_4;
  	private TextView ecg_5;
  	private TextView ecg_6;
  	private TextView ecg_bpm;
    private PowerManager powerManager;
    /**
     * Full wake lock, acquired in onResume and released in onPause so the screen stays on only
     * while the activity is in front.
     */
    private PowerManager.WakeLock wakeLock;
    
     //用于保存ecg数据
    public short[] savedBufA;
    public short[] savedBufB;
    public LooperThread savedThread;
    /**
     * Length of each A/B save buffer, one second of samples; saveEcgData writes exactly this many
     * values.
     */
    private final int savedBufferLen = 250;
    /**
     * Write index into the ecgBuffer ring, advanced by the receiver and reset to 0 on stop or
     * disconnect.
     */
    public int storedOffset = 0;
    /**
     * Read index into the ecgBuffer ring, advanced by forwardData, reset together with
     * storedOffset.
     */
    public int getOffset = 0;
    /**
     * Gates the messages that ask the looper thread to persist a full A or B buffer.
     */
    public boolean savedData = false;
    public String mSavedFileName = ""; //real saved filename
    public int savedOffsetA = 0;
    public int savedOffsetB = 0;
    /**
     * False while savedBufA is filling and true while savedBufB is filling; it flips when the
     * active buffer reaches savedBufferLen.
     */
    public boolean abFlag = false;
    /**
     * Created on savedThread inside its run method, so it is null until that thread has prepared
     * its looper.
     */
    public Handler mLoopHandler;
    private File file;
    /**
     * Stream to the current .ecg file; it stays null until createEcgFile succeeds, and the
     * receiver checks for that before each write.
     */
    private FileOutputStream fos1;
    public TextView tv;
    private TextView tv_2;
    private TextView tv_3;
    /**
     * Non-null only while a countdown is running; startDownTime uses this to avoid starting a
     * second timer.
     */
    private CountDownTimer downTimer;
    private TextView tv_chronometer;
    private ArrayList<String> ecgs;//用于返回其报告结果 
    private TipsDialog ecg_dialDialog;
    private DbDao ecgDB;
	static {   
	    // Catching Throwable means a failed library load is only logged, so the class still loads
	    // and the error shows up at the first EcgNative call.
	    try {   
	    	System.loadLibrary("native-lib"); 
	    } catch (Exception e) {   
	        Log.e("test", "error");   
	    } catch (Throwable e) {  
	    	Log.e("test", "err");   
	    }
	}
    
	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.btmain);
        // Database access object obtained with the application context.
        ecgDB=DbDao.getDBdao(getApplicationContext());

        ecgGraphic = (EcgGraphicView)findViewById(R.id.ecg_graphic_View1);
        tv=(TextView)findViewById(R.id.text_ecg_val_1);
    	tv_2=(TextView) findViewById(R.id.text_ecg_val_2);
    	tv_3=(TextView) findViewById(R.id.text_ecg_val_3);
    	Analyzes=getResources().getStringArray(R.array.ecgproblem);
    	
    	tv_chronometer = (TextView) findViewById(R.id.chronometer1);
    	
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);   
        // Created here but held only between onResume and onPause.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");  
      
        
        MyTitleView titleView = (MyTitleView) findViewById(R.id.myTitleView_ecg_watch);
		Drawable backDrawable = getResources().getDrawable(R.drawable.back_white);
		titleView.setTitleLeftDrawable(backDrawable);
        mHeight = ScreenUtils.getScreenHeight(this);
		mHeartRate = 0;
		
		typeFace=Typeface.createFromAsset(getAssets(),"fangzheng.ttf");
		
		setTextTypeface(tv);
		setTextTypeface(tv_2);
		setTextTypeface(tv_3);
		
        //init the drawing
        displayDataBuff = new short[displayLength+1];
        
        //init the save ecg data part
        savedBufA = null;
        savedBufB = null;

    	// Ring holds indices 0..bufferSize-1; the extra slot is never written because both offsets
    	// wrap at bufferSize-1.
    	ecgBuffer = new short[bufferSize+1];
    	tempBuf = new short[DEAULT_ALGO_SIZE+1];
    	hearrate =  new short[2];

     	// Starts the save thread early so that mLoopHandler exists before any save message is
     	// needed.
     	savedThread = new LooperThread("SaveHandle");
    	savedThread.start();
    	// Initialises the native ECG state before the receiver starts passing samples to
    	// EcgInserData.
    	EcgNative.EcgIni(50);

    	// Opens the output file off the main thread; packets that arrive before fos1 is set are
    	// not written and trigger the toast in the receiver.
    	new Thread(){
    		public void run() {
    			createEcgFile();
    		};
    	}.start();
    
		// The receiver is registered before the start command is sent, so the first packets from
		// the device are not missed.
		registerFilter();
    	startCapture();
	}
    
    
    private void setTextTypeface(TextView textView) {
		textView.setTypeface(typeFace);	
	}


	/**
	 * Builds the file under getSDPath, named by the current millisecond count, and opens it;
	 * FileOutputStream truncates any existing content. On failure, fos1 keeps its old value.
	 */
	private void createEcgFile() {
		try {
			file = new File(getSDPath(), getformatTime() +  ".ecg");
			if (!file.exists()) {
				file.createNewFile();
			}
			fos1 = new FileOutputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
      
	}
    
    /**
     * Formats the remaining milliseconds as minutes and seconds for the countdown label.
     */
    private String getDownTime(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
		return simpleDateFormat.format(new Date(time));
	}
    /**
     * 开始倒计时
     */
    private void startDownTime() {
    	// A second nonzero heart-rate frame leaves the running timer untouched, so the two minutes
    	// count from the first beat reported.
    	if (downTimer == null) {
    	 // Counts down 120000 ms, ticking once per second to update tv_chronometer.
    	 downTimer = new CountDownTimer(120000, 1000) {
    		
    		@Override
    		public void onTick(long millisUntilFinished) {
    			tv_chronometer.setText(getDownTime(millisUntilFinished));
    		}
    		
    		@Override
    		public void onFinish() {
    			// At the end, tells the device to stop, shows zero and hands the recorded file to
    			// the report screen.
    			stopCapture();
                tv_chronometer.setText("00:00");
    			
    			toReport();
    		}
    	};
    		
    		
    		downTimer.start();
		}
    	
	}
    
    /**
     * Passes the absolute .ecg path as "filepath"; the finish call then runs the override below,
     * which keeps the file because it has data.
     */
    protected void toReport() {
		Intent intent=new Intent(this, ReportActivity.class);
		intent.putExtra("filepath", file.getAbsolutePath());
		startActivity(intent);
		finish();
	}

    //------------------------------- Private Parts ----------------------------------------
    
    
	private void showReslutDialog() {
		String s = "";
		ecgs = new ArrayList<String>();

		// Because method is fixed at 5, the else branch runs, shows the quality toast, and leaves
		// ecgs empty.
		int method = 5;

		if (method == 2) {
			for (int i = 0; i < analyze.length; i++) {
				if (analyze[i] != 0) {
					ecgs.add(Analyzes[i]);
				}
			}
		} else {
			s = "测量数据质量太差，请重新测量";

			Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
		}
		if (s.equals("")) {
		}

		// The dialog and its views are looked up once and reused on later calls; both buttons
		// route to onClick.
		if (ecg_dialDialog == null) {
			ecg_dialDialog = TipsDialog.creatTipsDialog(this,
					R.layout.dialog_ecg);
			lv = (ListView) ecg_dialDialog.findViewById(R.id.listView_ecg);
			ecg_1 = (TextView) ecg_dialDialog.findViewById(R.id.textView_xinlv);
			ecg_2 = (TextView) ecg_dialDialog
					.findViewById(R.id.textView_guosu);
			ecg_3 = (TextView) ecg_dialDialog
					.findViewById(R.id.textView_guohuan);
			ecg_4 = (TextView) ecg_dialDialog
					.findViewById(R.id.textView_tingbo);
			ecg_5 = (TextView) ecg_dialDialog
					.findViewById(R.id.textView_loubo);
			ecg_6 = (TextView) ecg_dialDialog
					.findViewById(R.id.textView_zaobo);
			ecg_bpm = (TextView) ecg_dialDialog
					.findViewById(R.id.textView_ecg_bpm);
			ecg_dialDialog.findViewById(R.id.button_ecg_back)
					.setOnClickListener(this);
			ecg_dialDialog.findViewById(R.id.button_ecg_replay)
					.setOnClickListener(this);
		}
		// Shows the hundreds digit view text followed by "bpm".
		ecg_bpm.setText(tv.getText().toString()+ "bpm");
		// Each of the six analyze flags sets its matching row to 有 when nonzero and to 无 when
		// zero.
		if (analyze[0] != 0) {
			ecg_1.setText("有");
		}else {
			ecg_1.setText("无");
		}
		if (analyze[1] != 0) {
			ecg_2.setText("有");
		}else {
			ecg_2.setText("无");
		}
		if (analyze[2] != 0) {
			ecg_3.setText("有");
		}else {
			ecg_3.setText("无");
		}
		if (analyze[3] != 0) {
			ecg_4.setText("有");
		}else {
			ecg_4.setText("无");
		}
		if (analyze[4] != 0) {
			ecg_5.setText("有");
		}else {
			ecg_5.setText("无");
		}
		if (analyze[5] != 0) {
			ecg_6.setText("有");
		}else {
			ecg_6.setText("无");
		}

		EcgAdapter adapter = new EcgAdapter(this, ecgs);
		lv.setAdapter(adapter);

		ecg_dialDialog.show();
	}

	
	/**
	 * Listens for the BLE service's data, connection and discovery actions plus
	 * "onDescriptorWrite"; onReceive acts on only the data and disconnect actions.
	 */
	private void registerFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("onDescriptorWrite");
		registerReceiver(UARTStatusChangeReceiver, intentFilter);	
	}

    //----------------------------------- message Handlers --------------------------------------
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        // What 1 shifts and redraws the ECG trace; what 2 and what 3 are accepted but do nothing.
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 1:
                    //refresh the local display
                	refreshUI();
                    break;
                    
                case 2:
                	break;
                case 3:
                	break;
            }
        }
    };

    //-------------------------------------- Private functions -----------------------
    private String getSDPath(){ 
		// Creates the ECG directory from ImageUtils.ecgPath on first use and returns it as a
		// string.
		String path = ImageUtils.ecgPath;
		File file = new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
		return file.toString();
	} 
    
    /**
     * Current epoch milliseconds as decimal text, used as the .ecg file name.
     */
    public String getformatTime(){
		return System.currentTimeMillis()+"";
	}
    
    /**
     * Big-endian split: for example 0x1234 becomes {0x12, 0x34}; the unsigned shift and mask keep
     * each byte to 8 bits.
     */
    public static byte[] shortToByteArray(short s) {
    	byte[] targets = new byte[2];
    	for (int i = 0; i < 2; i++) {
    		int offset = (targets.length - 1 - i) * 8;
    		targets[i] = (byte) ((s >>> offset) & 0xff);
    	}
    	return targets;
    }
    /**
     * Splits an int into its low half at index 0 and its high half at index 1; for example
     * 0x00010002 gives {2, 1}.
     */
    public static short[] IntToShort(int i) {
    	short[] shorts = new short[2];
        shorts[0] = (short) (0x0000ffff & i);
        shorts[1] = (short) ((0xffff0000 & i) >> 16);
    	return shorts;
    }
    /**
     * Big-endian join of b[pos] and b[pos+1]; masking with 0xff stops sign extension, so {0x12,
     * 0x34} gives 0x1234.
     */
    public static short byte2Short(byte[] b, int pos) {
        int s;
        s = (b[pos+0] & 0xff) <<8  | b[pos+1] & 0xff;
        return (short)s;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the save looper first, then cancels any running countdown and sends the stop
        // command, so the device stops sending before the buffers are dropped.
        if(savedThread != null){
			savedThread.exit();
			savedThread = null;
		}
		if  (downTimer!=null) {
			downTimer.cancel();
			stopCapture();
		}
        displayDataBuff = null;
       
        ecgBuffer = null;
        tempBuf = null;
        ecgGraphic.x = null;
        ecgGraphic.y = null;
        savedBufB = null;
        savedBufA = null;
        unregisterReceiver(UARTStatusChangeReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the acquire in onResume; the two calls stay paired across pause and resume
        // cycles.
        wakeLock.release();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        wakeLock.acquire(); 
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //------------------------------- Private Parts ----------------------------------------
    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    //------------------------------- Timer & buffer ---------------------------------------
	@Override
	public void onBackPressed() {
		finish();
	}
    
    // maps the display buffer to screen coordinates of the graphic view
    private void updateGraphic() {
       // Amplitude: y = 1920·v·ecg_yscale/2048 dp below a baseline at a quarter of the screen
       // height; for example v = 100 gives 93.75 dp. Time: x = i·160·ecg_xscale/200, so 0.8 px per
       // sample at scale 1.
       for(int i=0;i<displayLength;i++){
        	float ecgy = (float) displayDataBuff[i];
        	ecgy = (1920 * ecgy * ecg_yscale)/2048;
        	ecgGraphic.y[i] = mHeight/4 - ScreenUtils.dip2px(this,ecgy);
        	ecgGraphic.x[i] = i * (32 * 5) * ecg_xscale/200;
        }
    }

	/**
	 * Moves the last 2750 points left by 250 places, then fills the freed last second from
	 * ecgBuffer starting at getOffset.
	 */
	public void forwardData() {
	    for (int i=250; i<displayLength; i++) {
	        displayDataBuff[i-250] = displayDataBuff[i];
	    }
	    // getOffset wraps from bufferSize-1 to 0, matching how storedOffset wraps, so reads follow
	    // the ring in order.
	    for (int i=displayLength-250; i<displayLength; i++) {
	        displayDataBuff[i] = ecgBuffer[getOffset];
	        if(getOffset >= bufferSize-1) {
	        	getOffset = 0;
	        } else {
	        	getOffset++;
	        }
	    }
	}
	
	/**
	 * Each call moves the trace one second forward, recomputes the view coordinates, and asks the
	 * view to redraw from any thread.
	 */
	public void refreshUI() {
		 //forward 转发
        forwardData();

        //update the data
        updateGraphic();

        //invalidate the local display
        ecgGraphic.postInvalidate();
	}
	
	/**
	 * Posts a message with the given what code to mHandler for handling on the main thread.
	 */
	private void sendAmessage(int num){
        Message message = new Message();
        //message的内容
        message.what = num;
        mHandler.sendMessage(message);
    }
    
	/**
	 * Appends the text to mSavedFileName, opening and closing the file on every call.
	 */
	private void writeData(String data) {
		try {
			File dPath = new File(mSavedFileName);
			OutputStream fos = new FileOutputStream(dPath, true);
			DataOutputStream out = new DataOutputStream(fos);

			out.write(data.getBytes());
			out.close();
			fos.close();

			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one short as two big-endian bytes to mSavedFileName, opening and closing the file on
	 * every call.
	 */
	private void writeData(short data) {
		try {
			File dPath = new File(mSavedFileName);
			OutputStream fos = new FileOutputStream(dPath, true);
			DataOutputStream out = new DataOutputStream(fos);
			
			out.writeShort(data);
			out.close();
			fos.close();

			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Synchronized so that two save messages cannot interleave writes. ab selects buffer B (true)
     * or A (false); textMode chooses comma-separated decimal text over raw shorts.
     */
    private synchronized void saveEcgData(boolean ab, boolean textMode) {
    	if(ab) {
    		Log.i("ECG", "save B");
    	} else {
    		Log.i("ECG", "save A");
    	}
    	short dataBuf[] = ab?savedBufB:savedBufA;
    	for(int i = 0; i < savedBufferLen; i ++){
    		short ecgVal = dataBuf[i];
    		if(textMode) {
    			String text = Integer.toString(ecgVal);
    			text = text + ",";
    			writeData(text);
    		} else {
    			writeData(ecgVal);
    		}
    	}
    }

	/**
	 * Does nothing unless a connected device exists.
	 */
	private void startCapture() {
		int i = 0;
		if (HomeActivity.mDevice == null)
			return;
		if (!HomeActivity.mDevice.isConnected())
			return;
		// Start frame: 0x99 at both ends and zeros in between; the last byte equals the sum of the
		// first 15, as in stopCapture.
		byte[] cmd = new byte[16];
		cmd[0] = (byte) 0x99;
		for (i = 1; i < 15; i++) {
			cmd[i] = 0x00;
		}
		Log.i("ECG", "startCapture");
		cmd[15] = (byte) 0x99;
		HomeActivity.mDevice.sendData(cmd);
	}

	/**
	 * Sends the stop frame and then resets both ring offsets and clears the display, so a later
	 * capture starts from an empty trace.
	 */
	private void stopCapture() {
		int i = 0;
		if (HomeActivity.mDevice == null)
			return;
		if (!HomeActivity.mDevice.isConnected())
			return;

		byte cmd[] = new byte[16];
		for (i = 0; i < 16; i++) {
			cmd[i] = 0x00;
		}
		Log.i("ECG", "stopCapture");
		cmd[0] = (byte) 0x98;

		// Checksum byte: the sum of bytes 0..14 wraps to a byte, which here is 0x98 because all
		// other bytes are zero.
		for (i = 0; i < 15; i++) {
			cmd[15] += cmd[i];
		}
		HomeActivity.mDevice.sendData(cmd);
		// 复位偏移值
		storedOffset = 0;
		getOffset = 0;
 
	    // Zeroing the window makes the trace drop to the baseline instead of showing stale
	    // samples.
	    for (int j=0; j<displayLength; j++) {
	        displayDataBuff[j] = 0; //清零
	    }
	}

    //-------------------------------------- Nested Class -----------------------------------------

    // interface to get the ecg raw data and handle it
	private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered without a handler, so it runs on the main thread, and the
			// runOnUiThread calls below run their Runnables immediately.
			String action = intent.getAction();
			if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED")){		
			}
			// On disconnect, drops the timer so a later heart-rate frame can start a new one,
			// resets the ring and display, and closes the file stream.
			if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED")){
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						DateFormat.getTimeInstance().format(new Date());
						Toast.makeText(EcgActivityWatch.this,"蓝牙已经断开", Toast.LENGTH_SHORT).show();
						if (downTimer!=null) {
							//倒计时停止
							downTimer.cancel();
							downTimer=null;
						}
						//数据重置
					    storedOffset = 0;
				        getOffset = 0;
					    for (int f=0; f<displayLength; f++) {
					        displayDataBuff[f] = 0; //清零
					    }
				        // Because of the || test, this branch runs whenever the file exists, so
				        // the delete branch is reached only for a missing file.
				        if(file.exists()||file.length()>0){
				        	savedata_base(file.getPath());
				        	try {
				        		fos1.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
				        	
						}else {
							file.delete();
						}
						
					}
				});
			}

			// Data frames of 14 bytes or fewer are raw ECG; longer frames are handled as status
			// frames.
			if (action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")){
				byte[] txValue = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				if (txValue == null) {
					return;
				}
				// Packets longer than 14 bytes are status frames. Those starting with 0x94 carry
				// the heart rate in the low value of byte 1. The rate is split by digit: one digit
				// goes to tv_3, two to tv_2 and tv_3, three to all three views; unused views are
				// emptied.
				if(txValue.length>14){
					if(txValue[0]==(byte) 0x94){
						String rateText=String.valueOf(ResolveData.getLowValue(txValue[1]));
						// Only a nonzero rate starts the countdown, so measurement time begins
						// once the device reports a beat.
						if(ResolveData.getLowValue(txValue[1])!=0){
							startDownTime();
						}
						// 心率
						if(rateText.length()<=1){
							tv.setText("");
							tv_2.setText("");
							tv_3.setText(rateText);
						}else {
							if (rateText.length()>1&&rateText.length()<=2) {
								tv.setText("");
								tv_2.setText(rateText.substring(0, 1));
								tv_3.setText(rateText.substring(1));
							}else {
								tv.setText(rateText.substring(0,1));
								tv_2.setText(rateText.substring(1,2));
								tv_3.setText(rateText.substring(2));
							}
						}
					}
				}else{
					
					// Writes the undecoded bytes, so the .ecg file holds the packets as received.
					if(fos1!=null){
						try {
							fos1.write(txValue, 0, txValue.length);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else {
						Toast.makeText(getApplicationContext(), "\u4e0d\u80fd\u5199\u6587\ufffd?", Toast.LENGTH_SHORT).show();
					}
					//解码
					for(int i = 0; i<txValue.length; i ++) {
						// Decodes each byte in place through the native routine before the samples
						// are used.
						txValue[i] = EcgNative.decode_raw(txValue[i]);
					}
					// Copies into dataBuffer, which holds TransferSize (14) bytes; this branch
					// only sees packets of that length or shorter.
					for(int i = 0; i<txValue.length; i ++) {
						dataBuffer[i]= txValue[i];
					}
					
					// Runs at once on the main thread, so dataBuffer is consumed before the next
					// broadcast can overwrite it.
					runOnUiThread(new Runnable() {
						short ecgVal = 0;
						
						@Override
						public void run() {
							int offset = 0;
							
							for (int i = 0; i < txValue.length; i++) {
								// Reads the decoded byte as unsigned 0..255 and shifts it left by
								// 3 (times 8), so 200 becomes 1600.
								ecgVal = (short) (dataBuffer[offset++] & 0xff);
								ecgVal <<= 3;

								//ABFlag: false:A buff not finish; true: A buff finish,B buff begin
								if(!abFlag && savedOffsetA < savedBufferLen && null != savedBufA) {
									// Samples go to A or B only while that buffer is non-null and
									// has room; each write advances its own offset.
									savedBufA[savedOffsetA ++] = ecgVal;
								}
								if(abFlag && savedOffsetB < savedBufferLen && null != savedBufB) {
									savedBufB[savedOffsetB ++] = ecgVal;
								}
								// Once A is full, writing switches to B; once B is full, it
								// switches back to A.
								if(savedOffsetA >= savedBufferLen) {
									abFlag = true;
								}
								if(savedOffsetB >= savedBufferLen) {
									abFlag = false;
								}
								
								//save the ecg raw data to file
								if(savedData) {//在开始写数据时发送MSG
									Message m = null;
									// A full B buffer sends message 1, a full A buffer sends
									// message 0, and the matching offset is reset so that buffer
									// can fill again.
									if (savedOffsetB == savedBufferLen ) {
										m = mLoopHandler.obtainMessage();
										m.what = 1;
										savedOffsetB = 0;
									} else if (savedOffsetA == savedBufferLen ){
										m = mLoopHandler.obtainMessage();
										m.what = 0;
										savedOffsetA = 0;
									}
									if(m != null){
										mLoopHandler.sendMessage(m);
									}
								}
								//处理算法
								if (EcgNative.EcgInserData(ecgVal) == 0) {
									Log.d("", "time 异常");
								}
								// The native algorithm takes one sample at a time; ret == 1 means
								// tempBuf holds a new DEAULT_ALGO_SIZE block.
								int ret = EcgNative.EcgProcessData(tempBuf,hearrate);
								if (ret == 1 ) {
									for (int j = 0; j < DEAULT_ALGO_SIZE; j++) {
										// Each output value is divided by 64 before storing; for
										// example 6400 becomes 100, which updateGraphic plots
										// 93.75 dp above the baseline.
										ecgBuffer[storedOffset] = (short) ((tempBuf[j])/64);
										
										if(storedOffset >= bufferSize-1) {
											storedOffset = 0;
										} else {
											storedOffset++;
										}
										// A refresh runs after every 250 samples written, so each
										// 500-sample block moves the trace two seconds and
										// getOffset stays behind storedOffset.
										if(storedOffset % 250 == 0) {
											refreshUI();
										}
									}
								}
								
							}
						}
					});
				}
			}
		}
	};

	private void savedata_base(String savefile_path) {
	}

	@Override
	public void onClick(View v) {
		// Both cases come from the result dialog's buttons.
		switch (v.getId()) {
		case R.id.button_ecg_back:
			if (!isDestroyed()) {
				ecg_dialDialog.dismiss();
			}
			Intent intent = new Intent();
			boolean result = true;
			// result stays true only if every analyze flag is zero; it is returned to the caller
			// as the "ecg" extra.
			for (int i = 0; i < analyze.length; i++) {
				if (analyze[i]!=0) {
					result = false;
				}
			}
			intent.putExtra("ecg", result);
			setResult(RESULT_OK, intent);
			this.finish();
			break;
		case R.id.button_ecg_replay:
			if (!isDestroyed()) {
				ecg_dialDialog.dismiss();
			}
			// Replay opens a new file and clears the timer, so the next nonzero heart rate starts
			// a new two-minute countdown after the start command.
			createEcgFile();
			if (downTimer!=null) {
				downTimer.cancel();
				downTimer=null;
			}
			startCapture();		
			break;

		default:
			break;
		}
	}

	/**
	 * After finishing, deletes the current .ecg file when it is empty, so aborted sessions leave
	 * no zero-length files.
	 */
	public void finish() {
		super.finish();
		if (file!=null&&file.length()==0) {
            file.delete();
		}	
	}
	/**
	 * Background looper thread that owns mLoopHandler: message 0 saves buffer A, message 1 saves
	 * buffer B, and message 3 resends the start command.
	 */
	@SuppressLint("HandlerLeak")
	class LooperThread extends Thread {
		private Looper mLooper;

		public LooperThread(String name) {
			super(name);
		}

		public void run() {
			// Looper.prepare must run before the Handler below is created, because a Handler binds
			// to the looper of the thread that creates it.
			Looper.prepare();
			mLooper = Looper.myLooper();

			mLoopHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						saveEcgData(false, false);
						break;

					case 1:
						saveEcgData(true, false);
						break;

					case 3:
						startCapture();
						break;
					}
				}
			};

			Looper.loop();
		}

		/**
		 * Quits the loop so run returns and the thread ends; calling it again does nothing because
		 * mLooper is then null.
		 */
		public void exit() {
			if (mLooper != null) {
				mLooper.quit();
				mLooper = null;
			}
		}
	}
}
