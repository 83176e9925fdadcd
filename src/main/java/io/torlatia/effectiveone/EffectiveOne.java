package io.torlatia.effectiveone;

import android.app.Application;
import android.content.Context;

public class EffectiveOne extends Application {
    public static EffectiveOne instance;

    public static EffectiveOne getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
