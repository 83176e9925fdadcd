/*
 * Robolectric tests of the membership screen, opened from the dashboard's membership row or from
 * the paid-feature popup that AppUtils shows. They run with and without a test purchase set on
 * BillingClient. The plan on offer is read from subscribeButton's TYPE tag and the subscribed
 * state from plusCircles' SUBSCRIBED tag. clearPurchases resets the purchases after each test.
 */
package io.torlatia.effectiveone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.bootstrap.AppUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import io.torlatia.effectiveone.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Parked until MembershipActivity and DashboardActivity are in the build (both wait for AppUtils).
 * Job 24: the membership screen, its plans, a purchase attempt, the promo codes and the gates' popup.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipActivityTest {

    @After
    public void clearPurchases() {
        BillingClient.setTestPurchases(null);
    }

    /**
     * Builds the screen from the intent and idles the main looper so work posted during startup is
     * done before any assertion.
     */
    private static MembershipActivity open(Intent intent) {
        MembershipActivity activity = Robolectric.buildActivity(MembershipActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void dashboardEntryShowsTheBasicPlanAndAPurchaseEndsUnpaid() {
        Context app = RuntimeEnvironment.getApplication();
        // Written with commit so the value is stored before the dashboard is built.
        app.getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE).edit().putInt("app_first_time", 4040799).commit();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.membershipLayout.performClick();
        // The membership screen is built from the intent the dashboard started, so its extras are
        // the dashboard's.
        MembershipActivity activity = open(shadowOf(dashboard).getNextStartedActivity());
        assertEquals("BASIC", activity.subscribeButton.getTag(R.id.TYPE));
        assertEquals(View.VISIBLE, activity.basicAnimation.getVisibility());

        activity.plusCircles.performClick();
        assertEquals(View.VISIBLE, activity.subscribeButton.getVisibility());
        // With no purchases set, a purchase attempt ends in the not-ready toast and leaves
        // SUBSCRIBED unset.
        activity.subscribeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.billing_client_not_ready_error_msg), ShadowToast.getTextOfLatestToast());
        assertNull(activity.plusCircles.getTag(R.id.SUBSCRIBED));

        // Premium is not sold; promo codes ended with their date window.
        activity.premiumCircles.performClick();
        activity.promoCodesLayout.performClick();
        assertEquals(activity.getString(R.string.no_free_subscription_codes_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gatePopupOpensThePlusPlanAndAPaidUserSeesThePaidPlan() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Shows the paid-feature popup for the copy-task feature, with false as its last argument.
        AppUtils.showSubscriptionPopup(host.getString(R.string.copy_task_text), host, false);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The positive button must open the membership screen with the PLUS plan chosen.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MembershipActivity activity = open(shadowOf(host).getNextStartedActivity());
        assertEquals("PLUS", activity.subscribeButton.getTag(R.id.TYPE));
        assertNull(activity.plusCircles.getTag(R.id.SUBSCRIBED));

        // One active monthly purchase (purchaseState 0) makes the user a paid plus member for the
        // next screen.
        BillingClient.setTestPurchases(Arrays.asList(new Purchase(
                "{\"productId\":\"plus_monthly\",\"purchaseState\":0,\"autoRenewing\":true,\"purchaseToken\":\"t\"}", "s")));
        // A new screen is opened so the purchase is read at startup.
        activity = open(new Intent(RuntimeEnvironment.getApplication(), MembershipActivity.class));
        assertEquals("YES", activity.plusCircles.getTag(R.id.SUBSCRIBED));
        assertEquals(activity.getString(R.string.subscribed_btn_text), activity.subscribeButton.getText().toString());
        // Promo codes are hidden for a paid user, and a further purchase attempt only shows the
        // already-subscribed toast.
        assertEquals(View.GONE, activity.promoCodesLayout.getVisibility());
        activity.subscribeButton.performClick();
        assertEquals(activity.getString(R.string.already_subscribed), ShadowToast.getTextOfLatestToast());
    }
}
