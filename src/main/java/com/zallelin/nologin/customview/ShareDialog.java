/*
 * Shows a full-screen panel of share buttons and sends the share to the matching target. Social
 * buttons go through ShareTools with a fixed title. The last two buttons send the file at shotPath
 * through the system chooser, as a JPEG image or, when the CSV flag is set, with a MIME type read
 * from the file. Every click ends by notifying the finish listener, and ShareTools reports results
 * back through ShareSuccess and ShareFailed.
 */
package com.zallelin.nologin.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.zallelin.nologin.R;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.ShareTools;

import java.io.File;

public class ShareDialog extends Dialog implements android.view.View.OnClickListener, ShareTools.ShareListener {

    private Context context;
    private ShareTools shareTools;
    private String shotPath;
    private shareFinishListener shFinishListener;
    boolean isCsvShare=false;
    /**
     * initView runs before the listener is stored. Nothing in initView calls shFinishListener, so
     * the order is harmless.
     */
    public ShareDialog(Context context, int themeResId,shareFinishListener listener) {
        super(context, themeResId);
        this.context = context;
        initView(context);
        this.shFinishListener=listener;
    }

    private void initView(Context context) {
        shareTools= new ShareTools(context);
        shareTools.setShareListener(this);
        View view = LayoutInflater.from(context).inflate(
                R.layout.activity_share, null);
        view.findViewById(R.id.button_share_cancel).setOnClickListener(this);
        view.findViewById(R.id.button_share_qq).setOnClickListener(this);
        view.findViewById(R.id.button_share_weibo).setOnClickListener(this);
        view.findViewById(R.id.button_share_wechat).setOnClickListener(this);
        view.findViewById(R.id.button_share_wechatcicle).setOnClickListener(this);
        view.findViewById(R.id.button_share_facebook).setOnClickListener(this);
        view.findViewById(R.id.button_share_twitter).setOnClickListener(this);
        view.findViewById(R.id.button_share_whatsApp).setOnClickListener(this);
        view.findViewById(R.id.button_share_Email).setOnClickListener(this);

        setCanceledOnTouchOutside(false);
        setContentView(view);

        // Fills in the screen's width and height on the window's attribute object.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ScreenUtils.getScreenWidth(context);
        layoutParams.height = ScreenUtils.getScreenHeight(context);
    }

    public void setShotPath(String shotPath) {
        this.shotPath = shotPath;
    }

    public void shareFile(File file) {
        Uri imageUri= Uri.fromFile(file); // 获取文件路径
        Log.d("share", "uri:" + imageUri);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND); // 设置分享行为
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri); // 设置分享内容
        shareIntent.setType("image/jpeg");
        // Wraps the send intent in a chooser so the user picks the receiving app.
        shareIntent = Intent.createChooser(shareIntent, "分享到"); // 创建分享的Dialog
        context.startActivity(shareIntent);
    }


    public void shareCSV(File file) {
        Uri csvUri =Uri.fromFile(file);
        Log.d("share", "uri:" + csvUri);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND); // 设置分享行为
        shareIntent.putExtra(Intent.EXTRA_STREAM, csvUri); // 设置分享内容
        // Unlike shareFile, the type comes from the file itself, so a CSV is not labelled as a
        // JPEG.
        shareIntent.setType(getMimeType(file.getAbsolutePath()));
        shareIntent = Intent.createChooser(shareIntent, "分享到"); // 创建分享的Dialog
        context.startActivity(shareIntent);
    }


    public static String getMimeType(String filePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String mime = "*/*";
        if (filePath != null) {
            try {
                mmr.setDataSource(filePath);
                mime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (IllegalStateException e) {
                return mime;
            } catch (IllegalArgumentException e) {
                return mime;
            } catch (RuntimeException e) {
                return mime;
            }
        }
        return mime;
    }

    public void setCsvShare(boolean isCsvShare) {
        this.isCsvShare = isCsvShare;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_share_cancel:
                dismiss();
                break;
            case R.id.button_share_qq:
                shareTools.QzoneShare("HEART RATE",shotPath,0);
                dismiss();
                break;
            case R.id.button_share_weibo:
                shareTools.SinaWeiboShare("HEART RATE");
                dismiss();
                break;
            case R.id.button_share_wechat:
                shareTools.WechartShare("HEART RATE");
                dismiss();
                break;
            case R.id.button_share_wechatcicle:
                shareTools.WechartCicleShare("HEART RATE");
                dismiss();
                break;
            case R.id.button_share_facebook:
                shareTools.FacebookShare();
                dismiss();
                break;
            case R.id.button_share_twitter:
                shareTools.TwitterShare();
                dismiss();
                break;
            // setShotPath must have been called first, because new File(null) throws. These two
            // branches do not dismiss, so the dialog stays open behind the chooser.
            case R.id.button_share_whatsApp:
                File file = new File(shotPath);
                if(isCsvShare){
                    shareCSV(file);
                }else{
                    shareFile(file);
                }
                break;
            case R.id.button_share_Email:
                File emailFile = new File(shotPath);
                if(isCsvShare){
                    shareCSV(emailFile);
                }else{
                    shareFile(emailFile);
                }
                break;
        }

        // Reached after any click, cancel included, so the finish listener cannot tell a share
        // from a cancel. The listener is passed to the constructor and must not be null.
        shFinishListener.shareSuccess();

    }

    @Override
    public void ShareSuccess(String platForm, String access_token) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "share successful", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void ShareFailed() {
        Log.e("ShareFailed","abc");
    }
    public interface shareFinishListener {

        void shareSuccess();

        void shareCancel();
    }
}
