/*
 * Edits the user's display name and head picture. Tapping the picture opens a dialog for gallery
 * or camera, but only once storage permission is held and the login type isn't 2. Each picked
 * image is cropped through ImageUtils to tempUri, and the crop result reloads the picture via
 * setHead. The name is saved to shared preferences when the activity finishes, including from the
 * title's right button.
 */
package com.zallelin.nologin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zallelin.nologin.customview.MyCicleView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;

public class UserIconActivity extends BaseActivity implements View.OnClickListener, MyTitleView.TitleRightOnclikListener {
    private ImageView iv_head;
    private Uri caremaUri;
    private EditText ed;
    private Bitmap bm;
    private MyCicleView cicleView;
    private TipsDialog headDialog;
    private String spUserName = "userinfo_name";
    private String spName = "zallelin_userinfo";
    private SharePrefenceUtils spUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usericon);
        // Restores the uri saved in onSaveInstanceState, so a camera result that arrives after
        // recreation can still be cropped.
        if (savedInstanceState != null)
            caremaUri = savedInstanceState.getParcelable("caremaUri");

        spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
        initView();
    }

    private void initView() {
        String name = spUtils.getSpString(spUserName);
        // The default is only shown, but finish stores whatever non-empty text the field then
        // holds.
        if (TextUtils.isEmpty(name))
            name = "Heart Beat";
        ed = (EditText) findViewById(R.id.editText_userinfo_name);
        ed.setText(name);

        iv_head = (ImageView) findViewById(R.id.imageView_userinfo_head);
        iv_head.setOnClickListener(this);
        MyTitleView titleView=(MyTitleView) findViewById(R.id.myTitleView_setusericon);
        titleView.setRightListener(this);
        setHead();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_dialog_1:
                ImageUtils.openLocalImage(this);
                // The dialog is dismissed after the picker starts, and only while the activity is
                // still alive.
                if (!isDestroyed())
                    headDialog.dismiss();
                break;
            case R.id.button_dialog_2:
                // Kept in a field, and in the saved state (the activity may be recreated while the
                // camera is in front), because the camera result (5001) needs this uri for cropping.
                caremaUri = ImageUtils.createImagePathUri(this);
                ImageUtils.openCameraImage(this, caremaUri);
                if (!isDestroyed())
                    headDialog.dismiss();
                break;
            case R.id.button_dialog_3:
                if (!isDestroyed())
                    headDialog.dismiss();
                break;

            case R.id.imageView_userinfo_head:
                // On API 23 and above without the permission, this tap only requests it; the
                // dialog opens on a later tap once it is granted.
                if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    // For login type 2 the dialog never opens, so the picture can't be changed.
                    if (spUtils.getSpInteger("login_type") != 2)
                        showIconDialog();
                }
                break;

            default:
                break;
        }
    }

    private void showIconDialog() {
        // The dialog is built once and reused; its three buttons route back to onClick.
        if (headDialog == null) {
            headDialog = TipsDialog.creatTipsDialog(this, R.layout.dialog_headicon);
            headDialog.findViewById(R.id.button_dialog_1).setOnClickListener(this);
            headDialog.findViewById(R.id.button_dialog_2).setOnClickListener(this);
            headDialog.findViewById(R.id.button_dialog_3).setOnClickListener(this);
        }
        headDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("caremaUri", caremaUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as a cancelled pick or crop, leaves the picture unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //调取照相裁剪
                case 5001:
                    // The crop size is twice the view's pixel size, e.g. 120 by 120 becomes 240 by
                    // 240. The camera case crops caremaUri and the gallery case crops the uri
                    // returned in data.
                    ImageUtils.cropImage(this, iv_head.getWidth() * 2, iv_head.getHeight() * 2, caremaUri, ImageUtils.tempUri);
                    break;
                //调到本地裁剪
                case 5002:
                    ImageUtils.cropImage(this, iv_head.getWidth() * 2, iv_head.getHeight() * 2, data.getData(), ImageUtils.tempUri);
                    break;
                case 5003:
                    //剪裁均调到这里来以显示图片
                    setHead();
                    break;
            }
        }
    }

    private void setHead() {
        // Falls back to the bundled head drawable when no saved head bitmap is found, then wraps
        // the bitmap in MyCicleView as the view's drawable.
        bm = ImageUtils.findHeadBitmap(getApplicationContext());
        if (bm == null)
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.zallelin_head);

        cicleView = new MyCicleView(bm);
        iv_head.setImageDrawable(cicleView);
    }

    @Override
    public void finish() {
        super.finish();
        // An empty field keeps the previously stored name; the save runs after super.finish() on
        // every finish call.
        if (!TextUtils.isEmpty(ed.getText().toString())) {
            spUtils.setSpString(spUserName, ed.getText().toString());
        }
    }

    @Override
    public void rightOnclick() {
        this.finish();
    }

}
