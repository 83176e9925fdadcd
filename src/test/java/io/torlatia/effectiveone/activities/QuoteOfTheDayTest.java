package io.torlatia.effectiveone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.listeners.ApplicationAlarmReceiver;

import localhost.quotes.LocalQuoteServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Job 37: the daily job fetches a quote from the quote service and the day view's card shows it. */
@RunWith(RobolectricTestRunner.class)
public class QuoteOfTheDayTest {

    @org.junit.Before
    public void freshDatabase() {
        // The app keeps one open database and its settings cache for the process; each test starts
        // on new ones.
        io.torlatia.effectiveone.repository.DatabaseManager.instance = null;
        app.schedule.TimeblockPresenter.settingsByKey.clear();
        app.schedule.TimeblockPresenter.listsByKey.clear();
    }

    @After
    public void stopServer() {
        LocalQuoteServer.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void dailyJob(Context app) {
        new ApplicationAlarmReceiver().onReceive(app, new Intent(app, ApplicationAlarmReceiver.class)
                .setAction("LOAD_DAILY_REMINDER_NOTIFICATION"));
    }

    private static View card(Context app) {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.quote_of_the_day_cardview);
    }

    @Test
    public void dailyJobFetchesTheQuoteAndTheCardHidesForTheDay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE).edit().putInt("app_first_time", 4040799).commit();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        LocalQuoteServer.start();
        // An installed app's first run has seeded the database before the daily job and the dashboard.
        waitFor(() -> {
            try (android.database.Cursor c = io.torlatia.effectiveone.repository.DatabaseManager.getDatabase(app, false, null, null, null)
                    .getOpenHelper().getReadableDatabase().query("SELECT COUNT(*) FROM TIMEBLOCK_CONFIG_DATA")) {
                return c.moveToFirst() && c.getInt(0) > 0;
            }
        });
        dailyJob(app);
        waitFor(() -> prefs.getString("TODAYS_QUOTE", null) != null);
        String quote = prefs.getString("TODAYS_QUOTE", null);
        assertNotNull(quote);

        View card = card(app);
        assertEquals(View.VISIBLE, card.getVisibility());
        String shown = ((TextView) card.findViewById(R.id.quote_text)).getText().toString();
        assertTrue(shown, shown.contains(quote.substring(quote.indexOf("&ldquo;") + 7, quote.indexOf("&rdquo;"))));

        // Hidden for today: a new day view keeps it hidden until the next daily run.
        card.findViewById(R.id.closeBtn).performClick();
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(View.GONE, card(app).getVisibility());

        // With the service stopped, the next daily run keeps the old quote and shows the card again.
        LocalQuoteServer.stop();
        dailyJob(app);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(quote, prefs.getString("TODAYS_QUOTE", null));
        assertEquals(View.VISIBLE, card(app).getVisibility());
    }
}
