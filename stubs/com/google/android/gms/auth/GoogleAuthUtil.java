// Stand-in for Google Play services' GoogleAuthUtil (play-services-auth-base): a local stand-in
// that hands out an access token for the account signed in through the local Google Sign-In
// stand-in, as GoogleAccountCredential (google-api-client-android) asks for one.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /**
     * A token for accountName and scope ("oauth2:" and the scopes). Only the locally signed-in
     * account gets one; any other account fails as an account that is not on the device does.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || accountName == null || !accountName.equals(account.getEmail())) {
            throw new GoogleAuthException("BadUsername: " + accountName + " is not signed in.");
        }
        return "local." + Integer.toHexString((accountName + " " + scope).hashCode());
    }

    /** Nothing is cached, so there is nothing to clear. */
    public static void clearToken(Context context, String token) {
    }
}
