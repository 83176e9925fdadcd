package io.torlatia.effectiveone;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.maltaisn.icondialog.pack.IconPack;
import com.maltaisn.icondialog.pack.IconPackLoader;

import java.util.Collections;
import java.util.Locale;

import app.theme.ThemeSettings;
import io.torlatia.effectiveone.activities.EmptyPurchasesUpdatedListener;

public class EffectiveOne extends Application {
    public static EffectiveOne instance;
    /**
     * The default preferences: theme code, NIGHT_MODE flag, LANGUAGE.
     */
    public SharedPreferences preferences;
    /**
     * The icon pack of the role icon dialog (res/xml/role_icons.xml, loaded at start); icon values
     * that are numbers are ids in it.
     */
    public IconPack iconPack;

    public static EffectiveOne getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /** The same application context, under the name part of the code uses. */
    public static Context getContext() {
        return getAppContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        ThemeSettings.mode = preferences.getInt(ThemeSettings.THEME_MODE, -1);
        applyLocale(this);
        IconPackLoader loader = new IconPackLoader(this);
        iconPack = loader.load(R.xml.role_icons, 0, Collections.emptyList(), null);
        iconPack.loadDrawables(loader.getDrawableLoader());
        // Refreshes the cached PLUS_SUBSCRIBED flag from the store's subscriptions at every start.
        BillingClient billingClient = BillingClient.newBuilder(this).enablePendingPurchases()
                .setListener(new EmptyPurchasesUpdatedListener()).build();
        billingClient.startConnection(new SubscriptionStateListener(billingClient));
    }

    /**
     * Theme codes 1 dark, 2 white, 3 system default (any other code counts as white). The screens
     * apply the stored theme when they are next created.
     */
    public void setAppTheme(int themeCode) {
        if (themeCode != 1 && themeCode != 3) {
            themeCode = 2;
        }
        ThemeSettings.mode = themeCode;
        preferences.edit().putInt(ThemeSettings.THEME_MODE, themeCode)
                .putBoolean("NIGHT_MODE", themeCode == 1).apply();
    }

    /**
     * Gives the context's resources the app language stored under LANGUAGE; without one the
     * context keeps the device language. Returns the context.
     */
    public Context applyLocale(Context context) {
        String language = preferences == null ? null : preferences.getString("LANGUAGE", null);
        if (context == null || language == null || language.isEmpty()) {
            return context;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context;
    }
}
