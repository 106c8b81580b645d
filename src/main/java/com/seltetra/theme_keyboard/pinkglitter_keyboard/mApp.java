/*
 * Holds the running Application in a static field, which onCreate sets; getInstance returns null
 * before then.
 */
package com.seltetra.theme_keyboard.pinkglitter_keyboard;

import android.app.Application;

public class mApp extends Application {
    private static mApp instance;

    public static mApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
