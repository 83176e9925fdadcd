// Stand-in for Google Play services' UserRecoverableAuthException (play-services-auth-base),
// local stand-in: a token failure the user can mend through the intent it carries. The local
// GoogleAuthUtil never raises it; GoogleAccountCredential names it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
