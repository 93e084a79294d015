package com.garrovo;

import com.facebook.soloader.SoLoader;

/**
 * Host part, not the app's: Robolectric runs this instead of BaseApplication. Fresco's SoLoader
 * finds no native library directory here unless it is put in test mode first.
 */
public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
