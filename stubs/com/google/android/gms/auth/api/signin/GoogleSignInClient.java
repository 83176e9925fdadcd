// Stand-in for Google Sign-In (local stand-in): starts the local sign-in and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {
    /** Action of the sign-in intent. No activity handles it; its result goes to getSignedInAccountFromIntent. */
    static final String ACTION_SIGN_IN = "io.torlatia.effectiveone.stub.LOCAL_SIGN_IN";

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    @NonNull
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Clears the signed-in account. */
    @NonNull
    public Task<Void> signOut() {
        GoogleSignIn.signOut(context);
        return Tasks.forResult(null);
    }
}
