/*
 * Shows a day-grouped list of GPS tracks: the incoming track list is copied into the list the
 * adapter displays, and a header row is inserted before the first track of each new day. The
 * header rows are clones of that day's first track, and their positions are recorded in
 * dateIndexPositions. getItemViewType reads that map, so getView and renderData can pick the date
 * layout or the track layout for each row. Each holder stores itself as its view's tag, and
 * renderData reads the holder back from that tag. Calling notifyDataSetChanged rebuilds the
 * headers from the source list.
 */
package com.zallelin.nologin.gpstrack.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.service.MyApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GPSHistoryAdapter extends ArrayAdapter<GPSTrack>{

    public static final int DATA_TYPE_NORMAL = 0;
    public static final int DATA_TYPE_INDEX = 1;

    /**
     * Static, so every instance of this adapter shares and rebuilds this one list; it is the list
     * handed to ArrayAdapter, so getCount and getItem read it.
     */
    static List<GPSTrack> data = new ArrayList<>();
    /**
     * Source list without headers; it is kept by reference, so a change to it shows up at the next
     * notifyDataSetChanged.
     */
    List<GPSTrack> objects = null;
    //index-dateIndex hashmap
    Map<Integer, String> dateIndexPositions = new HashMap<>();

    public GPSHistoryAdapter(Context context, int resource, List<GPSTrack> objects) {
        // The superclass gets the decorated list, not the given list, so positions count header
        // rows too.
        super(context, resource,data);
        this.objects= objects;
        decorateData();
    }

    //insert a date index entry before the first track of each day
    private void decorateData() {
        // Both collections are rebuilt from scratch, so calling this again never duplicates
        // headers.
        dateIndexPositions.clear();
        data.clear();
        data.addAll(objects);
        for(int i=0;i<objects.size();i++) {
            if (i==0){
                try {
                    data.add(0, (GPSTrack) objects.get(i).clone());
                    dateIndexPositions.put(0, "abc");
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }else if(objects.get(i - 1).getTime().get(Calendar.DAY_OF_MONTH) != objects.get(i).getTime().get(Calendar.DAY_OF_MONTH)){
                try {
                    // Each header inserted so far shifts later tracks down by one, so a track's
                    // position is its source index plus the current header count. Example: days
                    // [1,1,2] give [H,a,b,H,c], with the second header at 1+2=3.
                    data.add(dateIndexPositions.size()+i, (GPSTrack) objects.get(i).clone());
                    // size() is read before put adds the key, so this is the same position used
                    // for the insert above.
                    dateIndexPositions.put(dateIndexPositions.size()+i,"abc");
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Headers must be recomputed before the superclass notifies the list, or view types would
        // not match the new data.
        decorateData();
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the ListView recycle header views and track views separately, so a
        // convertView always fits its row's layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return dateIndexPositions.containsKey(position)?DATA_TYPE_INDEX:DATA_TYPE_NORMAL;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            if (getItemViewType(position)==DATA_TYPE_INDEX){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.lv_gps_dateindex,null );
                // The holder constructor sets the view's tag, which renderData needs, so it must
                // run before renderData.
                DateIndexViewHolder vh = new DateIndexViewHolder(convertView);
                renderData(convertView,position);
            }else{
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.lv_gps_gpstrack,null );

                GpsTrackViewHolder vh = new GpsTrackViewHolder(convertView);
                renderData(convertView,position);
            }
        }else{
            renderData(convertView,position);
        }
        return convertView;
    }

    private void renderData(View v, int position){

        //deal with a index of date
        if(getItemViewType(position)==DATA_TYPE_INDEX ){
            DateIndexViewHolder vh = (DateIndexViewHolder)v.getTag();
            GPSTrack track = super.getItem(position);
            // Language 1 puts a suffix after the day number; any other value gives the "Day N"
            // form.
            if (MyApplication.mLanguageUtils.getLanguage() == 1){
                vh.tv_date.setText(track.getTime().get(Calendar.DAY_OF_MONTH) + "日");
            }else{
                vh.tv_date.setText("Day "+ track.getTime().get(Calendar.DAY_OF_MONTH));

            }
        }else {
            //deal with a certain track

            GpsTrackViewHolder vh = (GpsTrackViewHolder) v.getTag();
            GPSTrack track = super.getItem(position);

            String timeStr = Util.concateZero(track.getTime().get(Calendar.HOUR_OF_DAY)) + ":" + Util.concateZero(track.getTime().get(Calendar.MINUTE));
            vh.tv_time.setText(timeStr);

            // Duration is split into hours, minutes and seconds, e.g. 3725 gives 1, 2 and 5, each
            // passed through Util.concateZero.
            String durationStr = Util.concateZero(track.getDuration() / 3600) + ":" + Util.concateZero(track.getDuration() / 60 % 60) + ":" + Util.concateZero(track.getDuration() % 60);
            vh.tv_duration.setText(durationStr);

            // The stored distance is divided by 100, so 1234 is shown as 12.34, followed by the
            // gps_str9 unit string.
            vh.tv_distance.setText(String.format("%.2f", track.getDistance() / 100.0f) + " " + getContext().getResources().getString(R.string.gps_str9));
        }
    }

    class DateIndexViewHolder{
        TextView tv_date;
        public DateIndexViewHolder(View v){
            tv_date = (TextView)v.findViewById(R.id.lv_gps_dateindex_tv_date);
            v.setTag(this);
        }
    }

    class GpsTrackViewHolder{
        TextView tv_time;
        TextView tv_duration;
        TextView tv_distance;
        public GpsTrackViewHolder(View v){
            tv_time = (TextView)v.findViewById(R.id.lv_gps_gpsTrack_tv_time);
            tv_time.setTypeface(Common.typeface_number);
            tv_duration = (TextView)v.findViewById(R.id.lv_gps_gpsTrack_tv_duration);
            tv_duration.setTypeface(Common.typeface_number);
            tv_distance = (TextView)v.findViewById(R.id.lv_gps_gpsTrack_tv_distance);
            tv_distance.setTypeface(Common.typeface_number);
            v.setTag(this);
        }
    }
}
