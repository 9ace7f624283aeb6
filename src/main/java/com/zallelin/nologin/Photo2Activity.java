/*
 * Shows a live camera preview and takes pictures either from an on-screen button or from a BLE
 * data broadcast whose payload starts with a three-byte pattern. Each picture is saved as a JPEG
 * under DCIM/Camera. Both triggers share lastCaptureTime, so a capture starts only when more than
 * 3000 ms have passed since the last accepted one. The listener added in onCreate decodes each
 * JPEG, shows the bitmap and hands it to savePicture, which writes the file on an io thread and
 * then asks the media scanner, on the main thread, to index it. The camera follows onResume and
 * onPause, and onDestroy releases it, unregisters the receiver and, when HomeActivity.mDevice is
 * set, sends it a 16-byte command.
 */
package com.zallelin.nologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.zallelin.nologin.utils.ImageUtils;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Random;

public class Photo2Activity extends BaseActivity implements View.OnClickListener {
    /**
     * The camera callbacks read iv_preview. It is assigned in onCreate before onResume starts the
     * camera, so no picture can arrive while it is still null.
     */
    ImageView iv_back,iv_change,iv_start,iv_preview;
    CameraView cameraView=null;
    Bitmap previewBitmap=null;
    CameraListener listener =new CameraListener() {
        @Override
        public void onPictureTaken(byte[] jpeg) {
            super.onPictureTaken(jpeg);

            Uri capture_uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + "DCIM" + "/" + "Camera" + File.separator
                    + new Random(System.currentTimeMillis()).nextFloat() + ".jpg"));

            CameraUtils.decodeBitmap(jpeg, new CameraUtils.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    iv_preview.setImageBitmap(bitmap);
                    if(previewBitmap!=null)
                        previewBitmap.recycle();
                    previewBitmap=bitmap;
                }
            });
            try {
                ImageUtils.saveBackgroundImageJPEGByte(Photo2Activity.this, capture_uri.getEncodedPath(), jpeg, 50);

            } catch (IOException e) {
                e.printStackTrace();
            }
            System.gc();
        }
    };
    /**
     * Shared by the broadcast receiver and onClick, so the 3000 ms gap applies across both
     * triggers. Starting at 0 lets the first trigger through, because the current epoch time is
     * far larger than 3000.
     */
    long lastCaptureTime=0;

    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
                byte[] value=intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
                // Stops the byte checks below from reading past a payload shorter than three
                // bytes.
                if(value==null||value.length<3)
                    return;

                // device shutter button: take a picture, at most once every 3 seconds
                if((value[0]&0xFF)==0xAA&&(value[1]&0xFF)==0xBB&&(value[2]&0xFF)==0xCC) {
                    // Example: an accepted capture at 8000 ms and a new trigger at 10000 ms give
                    // 2000, which is not above 3000. The trigger is dropped and lastCaptureTime
                    // stays at 8000.
                    long currentTimeMillis=System.currentTimeMillis();
                    if(currentTimeMillis-lastCaptureTime>3000) {
                        lastCaptureTime=currentTimeMillis;
                        // The picture arrives later, through the CameraListener added in onCreate,
                        // and not as a return value.
                        cameraView.capturePicture();
                    }
                }
            }
        }
    };
    /**
     * True selects the back camera and false the front one. onClick flips it before applying it,
     * so the first tap on iv_change switches to FRONT.
     */
    boolean faceDirection=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo2);
        // Must be assigned here, because onResume, onPause and onDestroy all call into cameraView
        // unguarded.
        cameraView=(CameraView)findViewById(R.id.camera);
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] jpeg) {
                super.onPictureTaken(jpeg);
                // The same bitmap object is both displayed and passed to savePicture for
                // compression.
                CameraUtils.decodeBitmap(jpeg, new CameraUtils.BitmapCallback() {
                    @Override public void onBitmapReady(Bitmap bitmap) {
                        iv_preview.setImageBitmap(bitmap);
                        savePicture(bitmap);
                    }
                });
            }
        });

        iv_change=(ImageView)findViewById(R.id.photo_iv_change);
        iv_change.setOnClickListener(this);
        iv_start=(ImageView)findViewById(R.id.photo_iv_start);
        iv_start.setOnClickListener(this);
        iv_back=(ImageView)findViewById(R.id.photo_iv_back);
        iv_back.setOnClickListener(this);
        iv_preview=(ImageView)findViewById(R.id.photo_iv_preview);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
        // Registered for the whole time the activity exists; the matching unregisterReceiver call
        // is in onDestroy.
        registerReceiver(receiver,filter);
    }

    /**
     * Writes the bitmap as JPEG at quality 80 on an io scheduler thread, then emits the path and
     * scans it on the main thread, so the caller never blocks on disk I/O.
     */
    private void savePicture(final Bitmap bitmap){
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                String path="";
                try {
                    // The name is the epoch time in milliseconds, e.g. a time of 1234567 gives
                    // 1234567.jpg.
                    String fileName = new Date().getTime() + ".jpg";
                    path= Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "DCIM" + "/" + "Camera" + File.separator +
                            fileName;

                    FileOutputStream fileOutputStream = new FileOutputStream(path);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                    fileOutputStream.close();
                }catch (Exception err){
                    err.printStackTrace();
                }
                // Emits exactly one value and never calls onComplete or onError, so only onNext
                // below ever runs.
                e.onNext(path);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String path) {
                        // Adds the written file to the media store so gallery apps can list it;
                        // observeOn puts this call on the main thread.
                        MediaScannerConnection.scanFile(Photo2Activity.this,
                                new String[]{path}, null, null);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stop in onPause, so the camera runs only while the activity is in the
        // foreground.
        cameraView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera before the receiver is removed and the device command is sent.
        cameraView.destroy();
        unregisterReceiver(receiver);

        // Sixteen bytes, all zero except bytes 0 and 15, which are set to 0x90. It is sent only
        // when a device object exists.
        byte[] command=new byte[16];
        if(HomeActivity.mDevice!=null ){
            command[0]=(byte)0x90;
            command[1]=0;
            command[15]=(byte)0x90;
            HomeActivity.mDevice.sendData(command);
        }
        System.gc();
    }

    @Override
    public void onClick(View v) {
        if(v==iv_change){
            faceDirection=!faceDirection;
            if(faceDirection)
              cameraView.setFacing(Facing.BACK);
            else
                cameraView.setFacing(Facing.FRONT);
        }else if(v==iv_start){
            // The same throttle as the broadcast receiver, so a button tap within 3000 ms of a
            // hardware trigger is ignored.
            long currentTimeMillis=System.currentTimeMillis();
            if(currentTimeMillis-lastCaptureTime>3000) {
                lastCaptureTime=currentTimeMillis;
                cameraView.capturePicture();
            }

        }else if(v==iv_back){
            finish();
        }
    }
}
