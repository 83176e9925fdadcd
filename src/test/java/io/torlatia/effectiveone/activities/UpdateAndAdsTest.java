/*
 * Dashboard tests for the in-app update offer and for the ad-consent choice. The @Before method
 * starts the quote server, stores the first-time preference and moves the package's first install
 * time 28 days back. Each test then installs a test answer on AppUpdateManagerFactory or
 * ConsentForm before acting. @After stops the server and clears both hooks.
 */
package io.torlatia.effectiveone.activities;

import static io.torlatia.effectiveone.activities.DayListAdsTest.dashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

import io.torlatia.effectiveone.R;

import localhost.quotes.LocalQuoteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 40 and 41: the in-app update offered from the dashboard's settings button; ad consent. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndAdsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void installedFourWeeksAgo() throws Exception {
        LocalQuoteServer.start();
        app.getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE).edit().putInt("app_first_time", 4040799).commit();
        // 28 days back, which puts the install past the three weeks named in the consent test.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - Duration.ofDays(28).toMillis();
    }

    @After
    public void clearStore() {
        // The update and consent hooks are static, so they are cleared here to keep one test's
        // answer from reaching the next.
        LocalQuoteServer.stop();
        AppUpdateManagerFactory.setTestAppUpdateInfo(null);
        ConsentForm.setTestChoice(null, false);
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly and that is
     * currently shown. A matching but hidden view returns false, so the search moves on to its
     * siblings.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.isShown();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void updateOfferedToTheSettingsCheckEndsInTheRestartSnackbar() throws Exception {
        DashboardActivity activity = dashboard();
        // The store offers a flexible update whose download the flow completes.
        AppUpdateManagerFactory.setTestAppUpdateInfo(new AppUpdateInfo(UpdateAvailability.UPDATE_AVAILABLE, 11, 1, 0));
        // The settings icon starts the update check, which shows its offer as a dialog once the
        // looper runs.
        activity.findViewById(R.id.navigation_menu_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // Accepting the offer runs the flexible update flow; after the looper is idled, the
        // restart snackbar's text must be visible somewhere in the window.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(activity.getWindow().getDecorView(), "An update has just been downloaded."));
    }

    @Test
    public void unpaidUserPastThreeWeeksChoosesNonPersonalisedAds() throws Exception {
        // The consent choice is set before the dashboard starts, so the consent flow run during
        // startup picks it up.
        ConsentForm.setTestChoice(ConsentStatus.NON_PERSONALIZED, false);
        DashboardActivity activity = dashboard();
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
        // The choice is also recorded in the default shared preferences under
        // NON_PERSONALIZED_ADS.
        assertEquals("HOUDU", PreferenceManager.getDefaultSharedPreferences(app).getString("NON_PERSONALIZED_ADS", null));
    }
}
