/*
 * Stand-in for Google Fit (play-services-fitness), written for this project: there is no Fit
 * service here; the entry point. Data sets given to
 * HistoryClient.insertData are kept for the life of the process (insertedDataSets()).
 */
package com.google.android.gms.fitness;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataSet;

import java.util.ArrayList;
import java.util.List;

public final class Fitness {

    static final List<DataSet> INSERTED_DATA_SETS = new ArrayList<DataSet>();

    private Fitness() {
    }

    public static RecordingClient getRecordingClient(Activity activity, GoogleSignInAccount account) {
        return new RecordingClient(account);
    }

    public static HistoryClient getHistoryClient(Activity activity, GoogleSignInAccount account) {
        return new HistoryClient(account);
    }

    /** The data sets inserted so far (stand-in accessor). */
    public static List<DataSet> insertedDataSets() {
        return INSERTED_DATA_SETS;
    }
}
