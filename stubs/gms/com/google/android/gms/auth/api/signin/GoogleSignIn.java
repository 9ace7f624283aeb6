/*
 * Stand-in for Google Sign-In (play-services-auth), written for this project: there is no Google
 * account service here; the sign-in screen asks for an e-mail address and that becomes the
 * signed-in account. The sign-in entry points. The
 * result intent of the sign-in screen holds the e-mail in SignInActivity.EXTRA_EMAIL; a result
 * intent without one signs in the local test account LOCAL_TEST_EMAIL, and no intent (the screen
 * was cancelled) is a failure. The last signed-in account is kept for the life of the process.
 * Signing in grants every extension (e.g. FitnessOptions) at once.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.internal.SignInActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    public static final String LOCAL_TEST_EMAIL = "test.user@localhost";

    private static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException("sign-in cancelled"));
        }
        String email = data.getStringExtra(SignInActivity.EXTRA_EMAIL);
        lastSignedInAccount = new GoogleSignInAccount(TextUtils.isEmpty(email) ? LOCAL_TEST_EMAIL : email);
        return Tasks.forResult(lastSignedInAccount);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        return account != null;
    }

    /** Nothing to ask: the stand-in grants every extension at sign-in (see hasPermissions). */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
            GoogleSignInOptionsExtension extension) {
    }
}
