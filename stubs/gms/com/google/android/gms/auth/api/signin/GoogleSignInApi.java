/*
 * Stand-in for Google Sign-In (play-services-auth), written for this project: there is no Google
 * account service here; the sign-in screen asks for an e-mail address and that becomes the
 * signed-in account. Reads the outcome of the sign-in screen (see Auth.GoogleSignInApi).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {

    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
