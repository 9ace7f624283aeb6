/*
 * Stand-in for SMSSDK (MobTech), written for this project: the country picker. It shows the
 * SMSSDK country table in a single-choice dialog (the country set with setCountryId checked) and
 * hands the pick to the FakeActivity's onResult as {"id": country id}. Closing the dialog without
 * a pick reports nothing.
 */
package cn.smssdk.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.mob.tools.FakeActivity;

import java.util.HashMap;

import cn.smssdk.SMSSDK;

public class CountryPage {

    private String countryId;

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void showForResult(Context context, Intent intent, final FakeActivity resultReceiver) {
        final String[] ids = SMSSDK.getCountryIds();
        String[] labels = new String[ids.length];
        int checked = -1;
        for (int i = 0; i < ids.length; i++) {
            String[] country = SMSSDK.getCountry(ids[i]);
            labels[i] = country[0] + " +" + country[1];
            if (ids[i].equals(countryId)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("id", ids[which]);
                        resultReceiver.onResult(data);
                    }
                })
                .show();
    }
}
