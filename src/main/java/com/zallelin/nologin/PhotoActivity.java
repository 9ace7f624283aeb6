/*
 * Shows a preview image view with start and switch buttons and listens for BLE data broadcasts
 * only while in the foreground, registering the receiver in onResume and removing it in onPause.
 * When the activity is destroyed and HomeActivity.mDevice is set, it sends the device a 16-byte
 * command built the same way as in Photo2Activity.
 */
package com.zallelin.nologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.zallelin.nologin.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class PhotoActivity extends BaseActivity implements View.OnClickListener{

    ImageView iv_start,iv_switch,iv_preview;
    /**
     * Filled once in onCreate and then reused on every onResume registration; onCreate always runs
     * before the first onResume, so the action is present by then.
     */
    IntentFilter filter=new IntentFilter();
    boolean facingDirection=true;

    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
                byte[] value=intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
                // Guards the three index reads on the next line against a missing or short
                // payload.
                if(value==null||value.length<3)
                    return;

                if((value[0]&0xFF)==0xAA&&(value[1]&0xFF)==0xBB&&(value[2]&0xFF)==0xCC){
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        iv_preview=(ImageView)findViewById(R.id.photo_iv_preview);
        iv_start=(ImageView)findViewById(R.id.photo_iv_start);
        iv_start.setOnClickListener(this);
        iv_switch=(ImageView)findViewById(R.id.photo_iv_change);
        iv_switch.setOnClickListener(this);

        // The only action added, so onReceive is handed broadcasts with this action alone.
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // All bytes are zero except bytes 0 and 15, which are 0x90. Nothing is sent when
        // HomeActivity.mDevice is null.
        byte[] command=new byte[16];
        if(HomeActivity.mDevice!=null ){
            command[0]=(byte)0x90;
            command[1]=0;
            command[15]=(byte)0x90;
            HomeActivity.mDevice.sendData(command);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause. Each unregister follows a register, so the
        // receiver is never removed twice or left registered after the activity leaves the
        // foreground.
        registerReceiver(receiver,filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        if(v==iv_start){
        }else if(v==iv_switch){

        }
    }

    private void saveAndDisplay(Bitmap bitmap){
        iv_preview.setImageBitmap(bitmap);
        Uri capture_uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                +"/"+"DCIM"+"/"+"Camera"+File.separator
                +new Random(System.currentTimeMillis()).nextFloat()+".png"));
        try {
            ImageUtils.saveBackgroundImage(PhotoActivity.this, capture_uri.getEncodedPath(), bitmap, 50);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
