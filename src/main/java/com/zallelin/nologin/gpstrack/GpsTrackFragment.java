/*
 * Shows a title bar and a two-tab switch that swaps between two child fragments, the start page
 * and the track history, by hiding one and showing the other. onCreateView reads the Bluetooth
 * adapter and a private preferences store, wires the views, hides the history child and binds
 * StepService. Once that binding connects, the step callback is registered with the service. The
 * title bar's right icon follows whether the shared HomeActivity.mDevice exists, and connect
 * attempts show a progress dialog that a delayed task hides 25 seconds later. sHA1 formats the
 * app's signing-certificate SHA-1 digest as colon-separated hex.
 */
package com.zallelin.nologin.gpstrack;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.HomeActivity;
import com.zallelin.nologin.MainFragmentActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.gpstrack.stepcount.StepService;
import com.zallelin.nologin.gpstrack.stepcount.UpdateUiCallBack;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimerTask;

public class GpsTrackFragment extends Fragment implements MyTitleView.TitleLeftOnclikListener,
		MyTitleView.TitleRightOnclikListener, View.OnClickListener {
	/**
	 * Assigned in getViews; onStart reads it, so it relies on onCreateView having run before
	 * onStart.
	 */
	MyTitleView titleView = null;

	TextView switchView_tv_left;
	TextView switchView_tv_right;
	/**
	 * Both child fragments are looked up by id in the child fragment manager after inflation, so
	 * they must be declared in fragment_gps_track.
	 */
	Fragment fragment_startPage;
	Fragment fragment_trackHistory;
	LinearLayout ll_bg;
	BluetoothAdapter mBluetoothAdapter;
	private SharedPreferences mySharedPreferences;
	private AlertDialog dialog;
	/**
	 * One instance, created in onCreateView; the connect paths show it, watchDog_runnable hides it
	 * and onDestroy dismisses it.
	 */
	private ProgressDialog progressDialog;
	// bind service
	StepService mService = null;

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {

		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast throws ClassCastException unless StepService's onBind returns a StepBinder.
			StepService.StepBinder binder = (StepService.StepBinder) service;
			mService = binder.getService();
			// Updates only start to flow once the binding has completed, so nothing arrives before
			// then.
			mService.registerCallback(step_callback);
		}
	};
    /**
     * Digests the first signing certificate with SHA-1 and returns it as uppercase hex pairs
     * joined by colons, for example bytes 0x0A and 0xFF give "0A:FF". Returns null if the package
     * lookup or the algorithm lookup fails.
     */
    public static String sHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                // Masking with 0xFF drops the sign extension, so byte -1 becomes 255 and prints
                // "FF" rather than "FFFFFFFF".
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                // Pads single-digit values, so 0x0A gives "A", which becomes "0A" and keeps every
                // byte two characters wide.
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Removes the trailing colon; a 20-byte SHA-1 digest yields 59 characters.
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
	// stepUpdate UI
	UpdateUiCallBack step_callback = new UpdateUiCallBack() {

		public void updateUi() {
			mySharedPreferences.getString("steps", "0");

		}
	};
	/**
	 * Created with the looper of the thread that constructs the fragment; watchDog_runnable is
	 * posted to it.
	 */
	Handler handler = new Handler();

	/**
	 * Routes both title buttons and both tabs to this fragment. It must run before hideFragment,
	 * which needs the child fragment references it fills in.
	 */
	private void getViews(View view) {
		titleView = (MyTitleView) view.findViewById(R.id.myTitleView_home);
		titleView.setLeftListener(this);
		titleView.setRightListener(this);
		Drawable drawable = this.getResources().getDrawable(
				R.drawable.title_left);
		titleView.setTitleLeftDrawable(drawable);// 左侧按钮image
		Drawable drawable_right = this.getResources().getDrawable(
				R.drawable.home_bluetooth);
		titleView.setTitleRightDrawable(drawable_right);// 右侧按钮image
		switchView_tv_left = (TextView) view
				.findViewById(R.id.gpsTrack_switchView_tv_left);
		switchView_tv_left.setOnClickListener(this);
		switchView_tv_right = (TextView) view
				.findViewById(R.id.gpsTrack_switchView_tv_right);
		switchView_tv_right.setOnClickListener(this);
		ll_bg = (LinearLayout) view.findViewById(R.id.gpsTrack_ll_bg);
		fragment_startPage = this.getChildFragmentManager().findFragmentById(
				R.id.gps_frag_startpage);
		fragment_trackHistory = this.getChildFragmentManager()
				.findFragmentById(R.id.gps_frag_gpsTrackHistory);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("cccsadsd",sHA1(this.getContext()));
		View v = inflater.inflate(R.layout.fragment_gps_track, container, false);
		BluetoothManager mBluetoothManager = (BluetoothManager) getActivity()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		mySharedPreferences = getActivity().getSharedPreferences(
				"relevant_data", Context.MODE_PRIVATE);
		progressDialog = new ProgressDialog(getActivity());
		getViews(v);
		// After inflation both child fragments are visible, so hiding the history leaves only the
		// start page, which matches the left tab.
		hideFragment(fragment_trackHistory);
		bindStepService();
		return v;
	}

	private void bindStepService() {
		// BIND_AUTO_CREATE creates the service if it is not already running; mService is set later
		// in mConnection.
		getActivity().bindService(new Intent(getActivity(), StepService.class),
				mConnection, Context.BIND_AUTO_CREATE);

	}

	@Override
	public void leftOnclick() {
		// Looks the menu up in the host activity's view tree, not in this fragment's view.
		SlidingMenu slidingMenu = (SlidingMenu) getActivity().findViewById(
				R.id.slidingmenu);
		slidingMenu.toggle();
	}

	@Override
	public void rightOnclick() {
		// Acts only when no device object exists; if one exists, connected or not, the tap does
		// nothing. The cast requires the host to be a MainFragmentActivity.
		if (HomeActivity.mDevice == null) {
			((MainFragmentActivity)this.getActivity()).outsideConnectBLE();
		}
	}

	/**
	 * Builds the dialog once and reuses it on later calls. setCancelable(false) means only the two
	 * buttons close it.
	 */
	private void enableBluetooth() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.turn_bluetooth_title))
					.setMessage(getString(R.string.turn_bluetooth_txt))
					.setPositiveButton(android.R.string.ok,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mBluetoothAdapter.enable();
									try {
										// Blocks the calling thread for one second between
										// enabling the adapter and connecting; any exception from
										// the sleep is swallowed.
										Thread.sleep(1000);
									} catch (Exception ex) {
									}
									// With no stored address nothing is connected. Otherwise it
									// either reconnects the existing device or creates a new one,
									// and both paths arm the watchdog.
									if (HomeActivity.deviceAddress != null) {
										if (HomeActivity.mDevice != null) {
											if (!HomeActivity.mDevice
													.isConnected()) {
												progressDialog.show();
												HomeActivity.mDevice
														.connected(HomeActivity.deviceAddress);
												startConntDialog();
											}
										} else {
											progressDialog.show();
											HomeActivity.mDevice = new BraceletDevice(
													getActivity()
															.getApplicationContext(),
													HomeActivity.deviceAddress);
											startConntDialog();
										}
									}

								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Toast.makeText(
											getActivity(),
											getString(R.string.Bluetooth_is_not_open),
											Toast.LENGTH_SHORT).show();
								}
							}).create();
			dialog.setCancelable(false);
		}
		dialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the dialog window so it is not left attached after the fragment is destroyed.
		progressDialog.dismiss();
	}

	/**
	 * Works as a toggle: a connected device is disconnected with no dialog, an existing
	 * disconnected device reconnects to deviceAddress, and with no device a new BraceletDevice is
	 * created for that address.
	 */
	private void enableConnect() {
		if (HomeActivity.mDevice != null) {
			if (HomeActivity.mDevice.isConnected()) {
				HomeActivity.mDevice.disconnectedDevice();
			} else {
				progressDialog.show();
				HomeActivity.mDevice.connected(HomeActivity.deviceAddress);
				startConntDialog();
			}
		} else {
			progressDialog.show();
			HomeActivity.mDevice = new BraceletDevice(getActivity()
					.getApplicationContext(), HomeActivity.deviceAddress);
			startConntDialog();
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
			}
		}
	};

	private void startConntDialog() {
		// 1000 * 25 gives 25000 ms. Each call posts another copy and none are removed, so every
		// pending copy hides the dialog in turn.
		handler.postDelayed(watchDog_runnable, 1000 * 25);
	}

	/**
	 * Only its Runnable side is used: the Handler runs it, not a Timer.
	 */
	Runnable watchDog_runnable = new TimerTask() {

		@Override
		public void run() {
			// hide keeps the dialog object, so later show calls reuse it; only onDestroy dismisses
			// it.
			progressDialog.hide();
		}
	};

	/**
	 * Hides only the given fragment, in its own transaction.
	 */
	private void hideFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getChildFragmentManager()
				.beginTransaction();
		fragmentTransaction.hide(fragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onStart() {

		super.onStart();
		// The icon reflects whether a device object exists, not whether it is connected, and it is
		// chosen again on every start.
		if (HomeActivity.mDevice != null) {
			Drawable drawable_right = this.getResources().getDrawable(
					R.drawable.home_bluetooth_connected);
			titleView.setTitleRightDrawable(drawable_right);
		}
		else {
			Drawable drawable_right = this.getResources().getDrawable(
					R.drawable.home_bluetooth);
			titleView.setTitleRightDrawable(drawable_right);
		}
	}
	@Override
	public void onClick(View v) {
		// Views are matched by identity. Each branch restyles both tabs as a pair, then hides the
		// other child and shows the chosen one in two separate transactions.
		if (v == switchView_tv_left) {
			switchView_tv_left.setTextColor(getResources().getColor(
					R.color.textColor_main));
			switchView_tv_left.setBackground(getResources().getDrawable(
					R.drawable.shape_switchview_selected_left));
			switchView_tv_right
					.setTextColor(getResources().getColor(R.color.white));
			switchView_tv_right
					.setBackground(getResources()
							.getDrawable(R.drawable.shape_switchview_unselected_right));
			hideFragment(fragment_trackHistory);
			FragmentTransaction fragmentTransaction = getChildFragmentManager()
					.beginTransaction();
			fragmentTransaction.show(fragment_startPage);
			fragmentTransaction.commit();
		} else if (v == switchView_tv_right) {
			switchView_tv_right.setTextColor(getResources().getColor(
					R.color.textColor_main));
			switchView_tv_right.setBackground(getResources().getDrawable(
					R.drawable.shape_switchview_selected_right));
			switchView_tv_left
					.setTextColor(getResources().getColor(R.color.white));
			switchView_tv_left
					.setBackground(getResources().getDrawable(
							R.drawable.shape_switchview_unselected_left));
			hideFragment(fragment_startPage);
			FragmentTransaction fragmentTransaction = getChildFragmentManager()
					.beginTransaction();
			fragmentTransaction.show(fragment_trackHistory);
			fragmentTransaction.commit();
		}

	}
}
