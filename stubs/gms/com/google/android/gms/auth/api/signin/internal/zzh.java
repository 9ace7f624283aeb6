/*
 * Stand-in for Google Sign-In (play-services-auth 16), written for this project: the internal
 * helper the app calls to read a sign-in result (same outcome as
 * GoogleSignIn.getSignedInAccountFromIntent).
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.Task;

public class zzh {

    public static GoogleSignInResult getSignInResultFromIntent(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        return new GoogleSignInResult(task.isSuccessful() ? task.getResult() : null);
    }
}
