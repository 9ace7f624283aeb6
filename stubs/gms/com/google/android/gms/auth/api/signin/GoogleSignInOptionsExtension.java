/*
 * Stand-in for Google Sign-In (play-services-auth), written for this project: there is no Google
 * account service here; the sign-in screen asks for an e-mail address and that becomes the
 * signed-in account. Extra access an app asks for
 * (FitnessOptions is one).
 */
package com.google.android.gms.auth.api.signin;

public interface GoogleSignInOptionsExtension {
}
