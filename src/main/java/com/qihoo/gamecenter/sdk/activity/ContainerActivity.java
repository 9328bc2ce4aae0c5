package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.CallbackPool;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.social.plugin.FunctionDispatcher;

/**
 * Hosts the SDK's pages: the intent's "function_code" is run through FunctionDispatcher, and its
 * result goes to the callback registered under "callback_id"; then the page finishes. A login
 * result (257) fills LoginInfo first.
 */
public class ContainerActivity extends Activity {

    public static final int FUNCTION_LOGIN = 257;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int functionCode = getIntent().getIntExtra("function_code", 0);
        final IDispatcherCallback callback = CallbackPool.take(getIntent().getLongExtra("callback_id", 0));
        new FunctionDispatcher().dispatch(this, functionCode, getIntent(), new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                if (functionCode == FUNCTION_LOGIN) {
                    LoginInfo.onLoginResult(data);
                }
                if (callback != null) {
                    callback.onFinished(data);
                }
                finish();
            }
        });
    }
}
