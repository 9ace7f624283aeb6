/*
 * Shows five banner images and lets the user page through them by hand, with no autoplay. Once the
 * user swipes onward from the last image, it opens either the main fragment screen or the login
 * screen, depending on the build's app_type. The scroll callback records the page at rest and
 * starts the next screen at most once. Selecting page index 2 clears that guard again.
 */
package com.zallelin.nologin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.zallelin.nologin.adapter.MyImageLoad;
import com.zallelin.nologin.utils.AppManager;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class BannerActivity extends Activity implements ViewPager.OnPageChangeListener {

    Banner banner;
    /**
     * Guard against the repeated scroll callbacks of one swipe starting the next screen more than
     * once.
     */
    boolean isStartActivity=false;
    // The banner page last at rest; a swipe starts from it
    int restPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);

        AppManager.getInstance().addActivity(this);

        banner = (Banner) findViewById(R.id.banner_banner);
        banner.setImageLoader(new MyImageLoad());
        List<Integer> ids = new ArrayList<>();
        banner.stopAutoPlay();
        ids.add(R.drawable.banner1);
        ids.add(R.drawable.banner2);
        ids.add(R.drawable.banner3);
        ids.add(R.drawable.banner4);
        ids.add(R.drawable.banner5);
        banner.setImages(ids);
        banner.setDelayTime(3*1000);
        banner.start();
        banner.setOnPageChangeListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // An offset of zero means the pager has settled exactly on position, so that is the page
        // the following swipe starts from.
        if(positionOffset==0){
            restPosition=position;
        }
        // Swiping past the last banner page opens the next screen once; a backward swipe from the
        // first page also shows the last page (the loop's copy) but starts at rest on the first
        if(position==4&&positionOffset>0&&restPosition==4&&!isStartActivity){
            isStartActivity=true;
            if(BuildConfig.app_type.equals("heart")){
                Intent intent=new Intent(getApplicationContext(),MainFragmentActivity.class);
                startActivity(intent);
            }else{
                Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
                startActivity(intent);
            }

        }

    }

    @Override
    public void onPageSelected(int position) {
        // Selecting page index 2 clears the guard, so a later swipe past the last page can start
        // the next screen again.
        if(position==2){
            isStartActivity=false;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
