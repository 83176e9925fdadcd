// Stand-in for Google Sign-In (local stand-in): sign-in options. The local account always has
// its e-mail, so the options change nothing.
package com.google.android.gms.auth.api.signin;

import androidx.annotation.NonNull;

public final class GoogleSignInOptions {
    @NonNull
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {
        public Builder(@NonNull GoogleSignInOptions options) {
        }

        @NonNull
        public Builder requestEmail() {
            return this;
        }

        @NonNull
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
