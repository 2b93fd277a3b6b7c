/*
 * Holds the running Application in a static field from onCreate on, so with() gives a Context
 * anywhere; before onCreate it returns null.
 */
package com.zallevo.android;

import android.app.Application;
import android.content.Context;

public class ZalleVoApplication extends Application {

    private static ZalleVoApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /**
     * The running application's Context.
     */
    public static Context with() {
        return sInstance;
    }
}
