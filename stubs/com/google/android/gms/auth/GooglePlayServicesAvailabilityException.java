// Stand-in for Google Play services' GooglePlayServicesAvailabilityException
// (play-services-auth-base), local stand-in: Play services missing or out of date. The local
// GoogleAuthUtil never raises it; GoogleAccountCredential names it.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
