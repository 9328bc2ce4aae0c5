package com.qihoo.hidegame;

import android.app.Application;

import com.qihoo.gamecenter.sdk.matrix.MatrixSdk;

/**
 * The game's application: sets up the SDK for the whole process before any activity starts.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MatrixSdk.initInApplication2(this);
    }
}
