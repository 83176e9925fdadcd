// Stand-in for Google Sign-In: a local stand-in that signs in the local account named by the
// system property effectiveone.signin.account; with no such setting nobody can sign in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Signs in the account whose e-mail the system property {@value #ACCOUNT_PROPERTY} names. The
 * signed-in account is kept in the app's own SharedPreferences, so it outlives the process as a
 * real sign-in does, until {@link GoogleSignInClient#signOut()}.
 */
public final class GoogleSignIn {
    /** System property naming the e-mail of the local account that sign-in picks. */
    public static final String ACCOUNT_PROPERTY = "effectiveone.signin.account";

    private static final String PREFERENCES = "effectiveone.signin";
    private static final String KEY_EMAIL = "signed_in_email";

    /** The application whose client started the last sign-in; where its result is kept. */
    private static Context signInContext;

    private GoogleSignIn() {
    }

    @Nullable
    public static GoogleSignInAccount getLastSignedInAccount(@NonNull Context context) {
        String email = preferences(context).getString(KEY_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    @NonNull
    public static GoogleSignInClient getClient(@NonNull Activity activity, @NonNull GoogleSignInOptions options) {
        signInContext = activity.getApplicationContext();
        return new GoogleSignInClient(signInContext);
    }

    /**
     * Handles the result of the sign-in intent: succeeds with the account the setting names and
     * keeps it as signed in, or fails with an ApiException when nothing is set.
     */
    @NonNull
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(@Nullable Intent data) {
        String email = System.getProperty(ACCOUNT_PROPERTY, "").trim();
        if (email.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED,
                    "No local account to sign in: the system property " + ACCOUNT_PROPERTY + " is not set.")));
        }
        if (signInContext == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR,
                    "No sign-in was started: get a GoogleSignInClient first.")));
        }
        preferences(signInContext).edit().putString(KEY_EMAIL, email).apply();
        return Tasks.forResult(new GoogleSignInAccount(email));
    }

    /** The local account holds every scope, so any signed-in account has them. */
    public static boolean hasPermissions(@Nullable GoogleSignInAccount account, @NonNull Scope... scopes) {
        return account != null;
    }

    /** Nothing to ask: the local account already holds every scope. */
    public static void requestPermissions(@NonNull Activity activity, int requestCode,
                                          @Nullable GoogleSignInAccount account, @NonNull Scope... scopes) {
    }

    static void signOut(Context context) {
        preferences(context).edit().remove(KEY_EMAIL).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
