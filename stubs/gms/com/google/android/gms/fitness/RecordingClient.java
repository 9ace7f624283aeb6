/*
 * Stand-in for Google Fit (play-services-fitness), written for this project: there is no Fit
 * service here; recording subscriptions. A
 * subscription succeeds for a signed-in account and fails without one.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class RecordingClient {

    private final GoogleSignInAccount account;

    RecordingClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> subscribe(DataType dataType) {
        if (account == null) {
            return Tasks.forException(new ApiException("not signed in"));
        }
        return Tasks.forResult(null);
    }
}
