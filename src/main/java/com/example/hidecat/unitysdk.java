/*
 * Runs the game's Unity activity and ties the SDK to it: onCreate initialises MatrixSdk with a
 * callback, and each later lifecycle event, activity result and new intent is passed on to the
 * matching MatrixSdk method after the superclass has handled it. onDestroy is the exception and
 * reverses that order. The SDK's requests to the game travel back as UnitySendMessage calls into
 * Unity.
 */
package com.example.hidecat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.matrix.MatrixSdk;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's Unity activity: it starts the SDK and hands it its lifecycle.
 */
public class unitysdk extends UnityPlayerActivity {

    /**
     * What the SDK asks of the game (e.g. 258, switch account) goes to Unity's GameMain as the
     * function code.
     */
    private final CPCallBackMgr.MatrixCallBack matrixCallBack = new CPCallBackMgr.MatrixCallBack() {
        @Override
        public void execute(Context context, int functionCode, Intent data) {
            // Only the code reaches Unity, as decimal text. The Intent data is dropped, so
            // GameMain's MatrixCallBack method must act on the number alone.
            UnityPlayer.UnitySendMessage("GameMain", "MatrixCallBack", String.valueOf(functionCode));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback field is already set here, because field initialisers run before onCreate.
        MatrixSdk.init(this, matrixCallBack);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MatrixSdk.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MatrixSdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MatrixSdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MatrixSdk.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MatrixSdk.onRestart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MatrixSdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MatrixSdk.onNewIntent(this, intent);
    }

    @Override
    protected void onDestroy() {
        // The SDK is destroyed before super.onDestroy, so it can still release what it holds while
        // the activity is not yet torn down.
        MatrixSdk.destroy(this);
        super.onDestroy();
    }
}
