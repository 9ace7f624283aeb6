/*
 * Fills the record picker list with one row per PPGData item, showing its time of day and heart
 * rate. getView inflates a row only when no recycled view is given. The ViewHolder saved in the
 * row's tag lets later calls reuse the text views already looked up, and renderData then writes
 * the values.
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
import com.zallelin.nologin.ppg.javabeans.PPGData;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.utils.ScreenUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Description: the ListView adapter for displaying the record picker list
 */

public class ExampleAdapter extends ArrayAdapter<PPGData>{
    public ExampleAdapter(@NonNull Context context, int resource, @NonNull List<PPGData> objects) {
        super(context, resource, objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if(convertView==null){
            view = LayoutInflater.from(getContext()).inflate(R.layout.lv_recordpicker_item,parent,false);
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
    private void renderData(ViewHolder vh,int position) {
        PPGData data = getItem(position);
        // Heart rate is shown as a plain number without padding.
        vh.tv_hr.setText(data.getHr()+"");

        Calendar c = data.getTime();
        // Hour and minute are each passed through Util.concateZero and joined with a colon.
        vh.tv_time.setText(Util.concateZero(c.get(Calendar.HOUR_OF_DAY))+":"+Util.concateZero(c.get(Calendar.MINUTE)));

        // The margin is written into the row's existing layout params object in place. It is 55
        // percent of the screen width, for example 594 pixels on a 1080 pixel wide screen.
        RelativeLayout.LayoutParams params_hrValue = (RelativeLayout.LayoutParams) vh.tv_hr.getLayoutParams();
        params_hrValue.setMarginStart((int)(ScreenUtils.getScreenWidth(getContext())*0.55));
    }

    /**
     * Being a static nested class, it holds no reference to the adapter. It stores itself as the
     * row's tag so getView can find it again.
     */
    public static class ViewHolder{
        TextView tv_time;
        TextView tv_hr;

        ViewHolder(View v){
            tv_time = (TextView)v.findViewById(R.id.lv_recordPicker_tv_time);
            tv_hr = (TextView)v.findViewById(R.id.lv_recordPicker_tv_hrValue);

            v.setTag(this);
        }

    }
}
