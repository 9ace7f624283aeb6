/*
 * Stand-in for Google Sign-In (play-services-auth), written for this project: there is no Google
 * account service here; the sign-in screen asks for an e-mail address and that becomes the
 * signed-in account. What the sign-in asks for; the
 * stand-in always gives the e-mail address.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
