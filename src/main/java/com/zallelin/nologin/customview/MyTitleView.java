/*
 * Builds a title bar from attributes: a left button whose text, if given, replaces its icon; a
 * right button that stays invisible without text; the title text and color; a background drawable
 * or color; a status-bar spacer; and the logo visibility. onClick routes every click. The left
 * button finishes the hosting Activity unless a listener is set, and the right button only
 * notifies its listener. The head area and image open UserIconActivity, and the login and sign
 * buttons launch the login and register screens. showLoginStatus swaps the login and sign buttons
 * for the stored user name.
 */
package com.zallelin.nologin.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelin.nologin.LoginActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.RegisterActivity;
import com.zallelin.nologin.UserIconActivity;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;

/**
 * Title bar inflated from R.layout.titleview. Attributes are read from the MyTitleView styleable.
 */
public class MyTitleView extends LinearLayout implements View.OnClickListener {
	private Button bt_left;
	private Button bt_right;
	private String sLeft;
	private String sRight;
	private String sTitle;
	private Context context;
	private TextView tvtitle;
	private TitleLeftOnclikListener leftOnclikListener;
	private TitleRightOnclikListener rightOnclikListener;
	private RelativeLayout layout;
	private ImageView imageView;
	private TextView tv_name;
	private LinearLayout ll_signandlogin,ll_toHeadIcon;
	private boolean isShow;
	private boolean showLogo;
	private float textSize;
	private Button bt_logout;
	private int textColor;
	private int backgroundColor;
	private android.graphics.drawable.Drawable mdrawable;
	private LinearLayout ll_head;
	private Drawable drawable;
	
	private String spName="zallelin_userinfo";
	private String loginType="login_type";
	/**
	 * Preference key of the stored user name read by showLoginStatus.
	 */
	private String spUserName="userinfo_name";
	private SharePrefenceUtils spUtils;
	private int righttextColor;

	/**
	 * true hides the right button with GONE, so its space collapses; false shows it again.
	 */
	public void highRight(boolean b){
		if(b){
			bt_right.setVisibility(View.GONE);
		}else {
			bt_right.setVisibility(View.VISIBLE);
		}
	}
	
	@SuppressLint("Recycle")
	public MyTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.MyTitleView);
		// -0x1 is the int -1, which as a color is opaque white; init later treats -1 in
		// righttextColor as "not set".
		textColor = a.getColor(R.styleable.MyTitleView_mtv_textColor,-0x1);
		righttextColor = a.getColor(R.styleable.MyTitleView_mtv_righttextColor,-0x1);
		// 0x000000 has zero alpha, so the default background is fully transparent.
		backgroundColor = a.getColor(R.styleable.MyTitleView_mtv_backgroundColor, 0x000000);
		mdrawable = a.getDrawable(R.styleable.MyTitleView_mtv_mdrawable);
		sLeft = a.getString(R.styleable.MyTitleView_mtv_leftText);
		sRight = a.getString(R.styleable.MyTitleView_mtv_rightText);
		sTitle = a.getString(R.styleable.MyTitleView_mtv_titleText);
		isShow = a.getBoolean(R.styleable.MyTitleView_mtv_isShow, false);
		showLogo = a.getBoolean(R.styleable.MyTitleView_mtv_showLogo, false);
		// init only checks whether this is nonzero, which switches the right button to a fixed
		// 13sp; the value itself is never applied.
		textSize = a.getDimensionPixelSize(R.styleable.MyTitleView_mtv_textSize, 0);
		init(context);
	}
	private void init(Context context) {

		spUtils=new SharePrefenceUtils(context, SharePrefenceUtils.SP_NAME);

		// Inflating with this as root puts the layout's children inside this view, so the later
		// findViewById lookups find them.
		LayoutInflater.from(context).inflate(R.layout.titleview, this);
		// On KitKat and later the spacer matches the status bar height; INVISIBLE still keeps that
		// height, so the bar's layout doesn't shift.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			int height=ScreenUtils.getStatusHeight(context);
			TextView status_view=(TextView) findViewById(R.id.status_view);
			status_view.setHeight(height);
			if(isShow!=false){
				status_view.setVisibility(View.VISIBLE);
			}else{
				status_view.setVisibility(View.INVISIBLE);
			}
		}
		 ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);
		 iv_logo.setVisibility(showLogo==true?View.VISIBLE:View.INVISIBLE);
		imageView = (ImageView) findViewById(R.id.imageView_titleView);
		imageView.setOnClickListener(this);
		bt_left = (Button) findViewById(R.id.bt_titleview_left);
		
		if(sLeft != null){
			// Clears any icon from the layout so the text alone shows.
			bt_left.setCompoundDrawables(null, null, null, null);
			bt_left.setText(sLeft);
		}
		bt_left.setOnClickListener(this);
		bt_right = (Button) findViewById(R.id.bt_titleview_right);

		if(sRight == null)
		{
			bt_right.setVisibility(View.INVISIBLE);
		}else {
			bt_right.setVisibility(View.VISIBLE);
			bt_right.setText(sRight);
			if(textSize!=0){
				bt_right.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
			}
			// An unset or explicitly white right text color falls back to the title text color.
			bt_right.setTextColor(righttextColor==-1?textColor:righttextColor);
		}
		bt_right.setOnClickListener(this);
		tvtitle = (TextView) findViewById(R.id.tv_titleview);
		tvtitle.setText(sTitle);
		layout = (RelativeLayout) findViewById(R.id.ll_titleview);
		if(mdrawable!=null){
			layout.setBackground(mdrawable);
		}else{
			layout.setBackgroundColor(backgroundColor);
		}
		tvtitle.setTextColor(textColor);

		// Two specific language values reduce the title to a fixed 13sp or 14sp; any other value
		// keeps the layout's size.
		if(MyApplication.mLanguageUtils.getLanguage()== 7){
			tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);

		}else if(MyApplication.mLanguageUtils.getLanguage()== 3){
			tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

		}
		ll_head=(LinearLayout) findViewById(R.id.ll_headView);
		ll_toHeadIcon=(LinearLayout) findViewById(R.id.ll_title_toheadicon);
		 ll_toHeadIcon.setOnClickListener(this);
		ll_signandlogin=(LinearLayout) findViewById(R.id.ll_loginandsign);
		tv_name=(TextView) findViewById(R.id.tv_title_name);

		findViewById(R.id.bt_title_login).setOnClickListener(this);
		findViewById(R.id.bt_title_sign).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_titleview_left:
			// Needs the view to have been created with an Activity context, or the cast fails.
			if (leftOnclikListener == null) {
				((Activity) context).finish();
			} else {
				leftOnclikListener.leftOnclick();
			}
			break;
		case R.id.bt_titleview_right:

            if(rightOnclikListener!=null){
                rightOnclikListener.rightOnclick();
            }
			break;
			// With no break, this case falls through to the next one, so both views open
			// UserIconActivity.
			case R.id.ll_title_toheadicon:

			case R.id.imageView_titleView:

				openUserIcon();
				break;

		case R.id.bt_title_login:
			Intent login=new Intent(context,LoginActivity.class);
			context.startActivity(login);

			break;
		case R.id.bt_title_sign:

			Intent signUp=new Intent(context,RegisterActivity.class);
			context.startActivity(signUp);

			break;
		}
	}

	private void openUserIcon() {
		Intent intent=new Intent(context,UserIconActivity.class);
		context.startActivity(intent);
	}



	public interface TitleLeftOnclikListener {
		void leftOnclick();

	}

	public interface TitleRightOnclikListener {
		void rightOnclick();

	}

	public void setLeftListener(TitleLeftOnclikListener l) {
		leftOnclikListener = l;

	}

	public void setRightListener(TitleRightOnclikListener l) {
		rightOnclikListener = l;

	}

	public void setRightText(String text) {
		bt_right.setText(text);
	}
	public void setbackground(int backgroundId){
		layout.setBackgroundResource(backgroundId);
	}
	public void setHeadView(MyCicleView cicleView){
		imageView.setImageDrawable(cicleView);
	}
	public void setHeadViewVisable(){
		ll_head.setVisibility(View.VISIBLE);
	}
	public void setTitleLeftDrawable(Drawable drawable) {
		// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
		// minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		bt_left.setCompoundDrawables(drawable, null, null, null);
	}
	public void setTitleRightDrawable(Drawable drawable) {
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		bt_right.setCompoundDrawables(null, null, drawable, null);
		// Clears the text so only the icon shows.
		bt_right.setText("");
	}
	public void showLoginStatus(int loginType) {
		String name=spUtils.getSpString(spUserName);
		// A null or empty stored name falls back to a fixed display name.
		if(TextUtils.isEmpty(name)){
			name="Heart Beat";
		}
		tv_name.setText(name);
		tv_name.setVisibility(View.VISIBLE);
		// GONE removes the login and sign buttons from the layout entirely.
		ll_signandlogin.setVisibility(View.GONE);
		ll_toHeadIcon.setOnClickListener(this);
		ll_toHeadIcon.setBackgroundResource(R.drawable.title_right_tag);
	}
	
	public void setLeftVisible(int visable){
		bt_left.setVisibility(visable);
	}
	public void setRightVisible(int visable){
		bt_right.setVisibility(visable);
	}

}
