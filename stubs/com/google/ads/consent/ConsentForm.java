// Stand-in for the Google ads consent SDK: a local stand-in form that shows nothing. Loading it
// succeeds; showing it reports it opened and then closed with the user's choice, which only a
// test's own call (setTestChoice) makes, else with no choice. A form is shown once per load.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public final class ConsentForm {
    private final Context context;
    private final ConsentFormListener listener;
    private boolean loaded;
    private static ConsentStatus testChoice;
    private static boolean testAdFree;

    private ConsentForm(Context context, ConsentFormListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Reports, on the main thread, that the form has loaded. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            listener.onConsentFormLoaded();
        });
    }

    public void show() {
        if (!loaded) {
            listener.onConsentFormError("Consent form is not ready to be displayed.");
            return;
        }
        loaded = false;
        listener.onConsentFormOpened();
        if (testChoice != null) {
            ConsentInformation.getInstance(context).setConsentStatus(testChoice);
        }
        listener.onConsentFormClosed(ConsentInformation.getInstance(context).getConsentStatus(), testAdFree);
    }

    /** For tests only: the choice the user makes on the next forms shown ({@code null}: none). */
    public static void setTestChoice(ConsentStatus choice, boolean prefersAdFree) {
        testChoice = choice;
        testAdFree = prefersAdFree;
    }

    public static final class Builder {
        private final Context context;
        private ConsentFormListener listener = new ConsentFormListener() {
        };

        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public Builder withAdFreeOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(context, listener);
        }
    }
}
