package io.torlatia.effectiveone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import localhost.drive.LocalDriveServer;
import localhost.quotes.LocalQuoteServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The README's start command: builds the Application and the launcher activity from the manifest
 * under Robolectric, prints the first screen's visible texts and saves a screenshot. The local
 * stand-ins for the cloud drive and the quote service start first, and the app is pointed at them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @BeforeClass
    public static void startServers() throws IOException {
        System.out.println("Drive stand-in: " + LocalDriveServer.start() + " (files in " + LocalDriveServer.folder() + ")");
        System.out.println("Quote service stand-in: " + LocalQuoteServer.start());
    }

    @AfterClass
    public static void stopServers() {
        LocalDriveServer.stop();
        LocalQuoteServer.stop();
    }

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        String name = found.get(0).activityInfo.name;
        Class<? extends Activity> type;
        try {
            type = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("Launcher activity " + name + " is not in the build yet: only the Application started.");
            return;
        }
        // A normal start: the onboarding marker says the guide was done (set -Deffectiveone.firstRun=true
        // to start as a first run, which goes to the onboarding screen).
        if (!Boolean.getBoolean("effectiveone.firstRun")) {
            RuntimeEnvironment.getApplication().getSharedPreferences("App_First_Time_Pref", Context.MODE_PRIVATE)
                    .edit().putInt("app_first_time", 4040799).commit();
            // An installed app's first run seeded its database during the guide: wait for the seeded
            // time blocks to sit in the default template.
            for (int i = 0; i < 300 && !seeded(); i++) {
                Thread.sleep(50);
            }
        }
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // Background loads (the day plan, the roles, the quote) deliver on the main looper.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2160);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2160, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static boolean seeded() {
        try (android.database.Cursor c = io.torlatia.effectiveone.repository.DatabaseManager
                .getDatabase(RuntimeEnvironment.getApplication(), false, null, null, null).getOpenHelper()
                .getReadableDatabase().query("SELECT COUNT(*) FROM TIMEBLOCK_CONFIG_DATA WHERE TEMPLATE_ID > 0")) {
            return c.moveToFirst() && c.getInt(0) > 0;
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
