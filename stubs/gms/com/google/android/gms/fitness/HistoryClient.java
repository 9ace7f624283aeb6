/*
 * Stand-in for Google Fit (play-services-fitness), written for this project: there is no Fit
 * service here; the history store. Inserted data sets
 * are kept in Fitness.insertedDataSets(); inserting fails without a signed-in account.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HistoryClient {

    private final GoogleSignInAccount account;

    HistoryClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> insertData(DataSet dataSet) {
        if (account == null) {
            return Tasks.forException(new ApiException("not signed in"));
        }
        Fitness.INSERTED_DATA_SETS.add(dataSet);
        return Tasks.forResult(null);
    }
}
