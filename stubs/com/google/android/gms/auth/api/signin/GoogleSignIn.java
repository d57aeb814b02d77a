// Stand-in for Google Sign-In's entry point: nobody is signed in unless a test signs an account in; the sign-in UI is cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The account signed in and cached on this device, or null. */
    static volatile GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    /** Only tests call this (null signs out): the stand-in's sign-in UI never signs anyone in. */
    public static void setSignedInAccount(GoogleSignInAccount account) {
        signedInAccount = account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    /**
     * Reads the result of the sign-in UI. The stand-in's UI always ends with the user cancelling,
     * so the task fails with SIGN_IN_CANCELLED whatever the result's data.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED,
                "The user canceled the sign-in flow.")));
    }
}
