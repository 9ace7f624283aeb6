/*
 * Array adapter for SOS contacts that fills each row with the contact's name, area code and phone
 * number, reusing rows through a holder stored as the view's tag.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.entity.SOSContacts;

import java.util.List;

public class SOSAdapter extends ArrayAdapter<SOSContacts> {
    class ViewHolder {
        TextView tv_name, tv_areaCode, tv_phone;

        /**
         * The constructor tags the view with the holder itself, so the recycled branch of getView
         * can read it back with getTag.
         */
        ViewHolder(View v) {
            tv_name = (TextView) v.findViewById(R.id.lv_sos_tv_name);
            tv_areaCode = (TextView) v.findViewById(R.id.lv_sos_tv_areaCode);
            tv_phone = (TextView) v.findViewById(R.id.lv_sos_tv_phone);
            v.setTag(this);
        }
    }

    public SOSAdapter(Context context, int resource, List objects) {
        super(context, resource,objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder vh;
        if (convertView == null) {
            // Inflating with the parent but false applies the parent's layout params without
            // attaching the row, which the list attaches itself.
            v = LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.lv_sos,parent,false);
            vh = new ViewHolder(v);
            renderData(vh,position);
        } else {
            v = convertView;
            vh = (ViewHolder) convertView.getTag();
            renderData(vh,position);
        }
        return v;
    }

    private void renderData(ViewHolder vh, int position) {
        // Reads from the list given to the constructor, held by ArrayAdapter.
        SOSContacts data = super.getItem(position);
        vh.tv_name.setText(data.getUname());
        vh.tv_areaCode.setText(data.getAreaCode());
        vh.tv_phone.setText(data.getPhone());
    }
}
