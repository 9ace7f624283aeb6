/*
 * Stand-in for Google Sign-In (play-services-auth), written for this project: there is no Google
 * account service here; the sign-in screen asks for an e-mail address and that becomes the
 * signed-in account. A signed-in account.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
