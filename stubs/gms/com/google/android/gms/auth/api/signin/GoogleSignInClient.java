/*
 * Stand-in for Google Sign-In (play-services-auth), written for this project: there is no Google
 * account service here; the sign-in screen asks for an e-mail address and that becomes the
 * signed-in account. Gives the intent of the sign-in
 * screen.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInActivity;

public class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class);
    }
}
