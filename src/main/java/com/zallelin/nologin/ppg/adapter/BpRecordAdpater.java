/*
 * Binds each HrAndBp record to one row of the blood pressure history list. getView inflates a row
 * or reuses one, ViewHolder keeps the row's text views in the row's tag, and renderData fills in
 * the time, heart rate and pressure. The device type from Common.userInfo decides which columns
 * appear and where they sit. For types "1770" and "b005" the pressure columns are hidden when the
 * holder is built, and renderData shifts the remaining columns by fractions of the screen width.
 */
package com.zallelin.nologin.ppg.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.ppg.javabeans.HrAndBp;
import com.zallelin.nologin.utils.ScreenUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Description: adpater for list view of blood pressure history
 */

public class BpRecordAdpater extends ArrayAdapter<HrAndBp> {
    public BpRecordAdpater(@NonNull Context context, int resource, @NonNull List objects) {
        super(context, resource, objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled convertView is given. The ViewHolder constructor
        // stores itself as the view's tag, which is why the reuse branch can read it back with
        // getTag.
        View view = null;
        if(convertView==null){
            view = LayoutInflater.from(getContext()).inflate(R.layout.lv_bp_item,parent,false);
            ViewHolder vh = new ViewHolder(view);
            renderData(vh,position);
        }else{
            view = convertView;
            ViewHolder vh = (ViewHolder)view.getTag();
            renderData(vh,position);
        }
        return view;
    }

    /**
     * the dynamic data binding
     * @param vh
     * @param position
     */
    private void renderData(ViewHolder vh, int position) {
        HrAndBp data = super.getItem(position);
        // Hour and minute come from the record's Calendar and are zero padded, so 9 h 5 min shows
        // as "09:05".
        vh.tv_time.setText(concateZero(data.getTime().get(Calendar.HOUR_OF_DAY))+":"+concateZero(data.getTime().get(Calendar.MINUTE)));
        vh.tv_hrValue.setText(concateZero(data.getHr()));
        // Pressure is shown as high over low without padding; for example, 120 and 80 give
        // "120/80".
        vh.tv_bpValue.setText(data.getBp_high()+"/"+data.getBp_low());

        // Margins are fractions of the full screen width, not of the list. On a 1080 pixel wide
        // screen, the "1751" branch places heart rate 432 pixels and pressure 702 pixels from the
        // left.
        if(Common.userInfo.getDeviceType().equals("1770")) {
            RelativeLayout.LayoutParams params_hrValue = (RelativeLayout.LayoutParams) vh.tv_hrValue.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vh.tv_bpValue.getLayoutParams();
            params_hrValue.setMarginStart((int) (ScreenUtils.getScreenWidth(getContext()) * 0.7));
        }else if (Common.userInfo.getDeviceType().equals("1751")){
            RelativeLayout.LayoutParams params_hrValue = (RelativeLayout.LayoutParams) vh.tv_hrValue.getLayoutParams();
            RelativeLayout.LayoutParams params_bpValue = (RelativeLayout.LayoutParams)vh.tv_bpValue.getLayoutParams();
            params_hrValue.leftMargin = (int)(ScreenUtils.getScreenWidth(getContext())*0.4);
            params_bpValue.leftMargin = (int)(ScreenUtils.getScreenWidth(getContext())*0.65);
            vh.tv_hrValue.setLayoutParams(params_hrValue);
            vh.tv_bpValue.setLayoutParams(params_bpValue);
        }else if(Common.userInfo.getDeviceType().equals("b005")){
            RelativeLayout.LayoutParams params_hrValue = (RelativeLayout.LayoutParams) vh.tv_hrValue.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vh.tv_bpValue.getLayoutParams();
            params_hrValue.leftMargin = (int)(ScreenUtils.getScreenWidth(getContext())*0.7);
            vh.tv_hrValue.setLayoutParams(params_hrValue);
        }


    }

    /**
     * Adds a leading zero to values below 10, so 7 becomes "07" while 12 stays "12".
     */
    private String concateZero(int value){
        return value<10?"0"+value:""+value;
    }

    /**
     * Holds the row's four text views so that getView does not look them up again each time a row
     * is reused.
     */
    class ViewHolder{
        TextView tv_time;
        TextView tv_hrValue;
        TextView tv_bpValue;
        TextView tv_bpUnit;
        ViewHolder(View v){
            tv_time = (TextView)v.findViewById(R.id.lv_bp_tv_time);
            tv_hrValue = (TextView)v.findViewById(R.id.lv_bp_tv_hrValue);
            tv_bpValue = (TextView)v.findViewById(R.id.lv_bp_tv_bpValue);
            tv_bpUnit = (TextView)v.findViewById(R.id.lv_bp_tv_bpUnit);

            v.setTag(this);

            // Visibility is set only once, when the row is first inflated. Reused rows keep that
            // setting, and every row reads the device type from the same shared Common.userInfo.
            if(Common.userInfo.getDeviceType().equals("1770")||Common.userInfo.getDeviceType().equals("b005")){
                tv_bpValue.setVisibility(View.GONE);
                tv_bpUnit.setVisibility(View.GONE);
            }
        }
    }
}
