package app.ads;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentStatus;

/**
 * Consent update answer for the settings screen; the status is read again when the form is built.
 */
public final class ConsentInfoUpdateListener2 implements ConsentInfoUpdateListener {
    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
    }

    @Override
    public void onFailedToUpdateConsentInfo(String reason) {
    }
}
