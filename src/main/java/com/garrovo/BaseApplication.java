package com.garrovo;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The application object. getInstance() is null until onCreate has run.
 */
public class BaseApplication extends Application {

    private static BaseApplication mInstance;

    public static BaseApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // SimpleDraweeView needs Fresco initialised before any view is inflated.
        Fresco.initialize(this);
    }
}
