/*
 * Checks that ad rows appear in the dashboard's day list for an unpaid user installed 28 days ago,
 * and that none remain once the store reports a renewing plus_monthly subscription. The setup
 * marks onboarding as done, backdates the install time and waits for the seeded time blocks. The
 * test then counts SectionItem rows before and after the Application refreshes the cached
 * subscription status.
 */
package io.torlatia.effectiveone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.actions.list.BaseActionAdapter;
import app.actions.rows.SectionItem;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.ads.consent.ConsentForm;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.repository.DatabaseManager;

import localhost.quotes.LocalQuoteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

/** Job 41 (gate G12): ad rows in the day list for an unpaid user past three weeks, none once paid. */
@RunWith(RobolectricTestRunner.class)
public class DayListAdsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void installedFourWeeksAgo() throws Exception {
        // The dashboard loads a quote, so the local quote server runs for each test and is stopped
        // after it.
        LocalQuoteServer.start();
        // The first-run marker makes the launch open the dashboard instead of onboarding.
        app.getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE).edit().putInt("app_first_time", 4040799).commit();
        // The install time is moved back 28 days, past the 21 days of three weeks.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - Duration.ofDays(28).toMillis();
        // The first run's seeding has put the time blocks in the default template before the dashboard opens.
        SupportSQLiteDatabase db = DatabaseManager.getDatabase(app, false, null, null, null).getOpenHelper().getReadableDatabase();
        // Up to 300 rounds of 50 ms; if seeding never happens the loop just ends and the later
        // assertions fail.
        for (int i = 0; i < 300 && seededBlocks(db) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    public static int seededBlocks(SupportSQLiteDatabase db) {
        // Counts the seeded rows with getCount on the result rather than with COUNT(*).
        try (Cursor c = db.query("SELECT TIMEBLOCK_ID FROM TIMEBLOCK_CONFIG_DATA WHERE TEMPLATE_ID > 0")) {
            return c.getCount();
        }
    }

    @After
    public void clearStore() {
        LocalQuoteServer.stop();
        // The update, consent and billing test hooks are static, so each is cleared so it does not
        // leak into the next test.
        AppUpdateManagerFactory.setTestAppUpdateInfo(null);
        ConsentForm.setTestChoice(null, false);
        BillingClient.setTestPurchases(null);
    }

    static DashboardActivity dashboard() throws InterruptedException {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // About one second of looper time, so start-up posts and background loads have a chance to
        // deliver.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return activity;
    }

    /** The day list's ad slots, once its time blocks have loaded. */
    private static long adRows(DashboardActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.dashboard_recycler_view);
        BaseActionAdapter<?, ?, ?> adapter = (BaseActionAdapter<?, ?, ?>) list.getAdapter();
        for (int i = 0; i < 100 && adapter.groups.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Fails when the blocks never load, so a later count of 0 cannot come from an empty list.
        assertFalse(adapter.groups.isEmpty());
        // The ad slots are the SectionItem entries in the adapter's flat row list.
        return adapter.flatItems.stream().filter(row -> row instanceof SectionItem).count();
    }

    private String plusSubscribed() {
        // A null default tells an unwritten status apart from a stored one.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("PLUS_SUBSCRIBED", null);
    }

    @Test
    public void unpaidUserSeesAdRowsInTheDayListUntilPaid() throws Exception {
        // The app's start refreshed the cached subscription status from the store: unpaid.
        DashboardActivity activity = dashboard();
        // The first dashboard start has already stored the refreshed status.
        assertEquals("ILLA", plusSubscribed());
        org.junit.Assert.assertTrue(adRows(activity) > 0);

        // A monthly plan bought: the next start stores it and the day list has no ad rows.
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase(
                "{\"productId\":\"plus_monthly\",\"purchaseState\":0,\"autoRenewing\":true,\"purchaseToken\":\"t\"}", "s")));
        ((EffectiveOne) app).onCreate();
        // Delivers the billing callback that stores the new status.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HOUDU", plusSubscribed());
        // A new dashboard is built so the day list is laid out from the newly stored status.
        assertEquals(0, adRows(dashboard()));
    }
}
