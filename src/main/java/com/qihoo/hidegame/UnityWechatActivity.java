/*
 * Extends the game's Unity activity so that, when it is launched or relaunched with a data URI,
 * the query parameters of that URI are gathered into a JSON object and sent to the Unity object
 * GameMain as WeChatOpenUrlCallBack. Both onCreate and onNewIntent pass their intent through
 * checkUri. Before that, onCreate hands the application context to BasicConfig.
 */
package com.qihoo.hidegame;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.example.hidecat.unitysdk;
import com.qihoo.unitylogin.BasicConfig;
import com.qihoo.unityshare.UnityShareCallback;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class UnityWechatActivity extends unitysdk {

    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            checkUri(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);
        BasicConfig.getInstance().setContext(getApplicationContext());
        checkUri(getIntent());
    }
    
    /**
     * Only a URI with at least one query parameter produces a callback. For a repeated name,
     * getQueryParameter keeps the first value, so ?a=1&a=2&b=3 gives {"a":"1","b":"3"}.
     */
    private void checkUri(Intent intent) {
    	Log.d("Morgan", "checkUri");
        Uri uri = intent.getData();
        if (uri != null) {
            Set<String> names = uri.getQueryParameterNames();
            if (names.size() > 0) {
                Map<String, String> valueMap = new HashMap<String, String>();
                Iterator<String> nsIter = names.iterator();
                while(nsIter.hasNext()) {
                    String name = nsIter.next();
                    String value = uri.getQueryParameter(name);
                    valueMap.put(name, value);
                }
                JSONObject shareData = new JSONObject(valueMap);
                if (shareCallback != null) {
                    shareCallback.weChatShareOpenUrl(shareData.toString());
                }
            }
            // The data is cleared even when the URI has no parameters, so a later check of this
            // same intent object finds no URI and sends nothing again.
            intent.setData(null);
        }
    }
    
    /**
     * Of the callback methods, only the open-URL event is forwarded from this activity; the other
     * outcomes do nothing here.
     */
    private UnityShareCallback shareCallback = new UnityShareCallback() {

        @Override
        public void weChatShareOpenUrl(String json) {
        	Log.d("Morgan", "wechatShareOpen Url json="+json);
            UnityPlayer.UnitySendMessage("GameMain", "WeChatOpenUrlCallBack", json);
        }

		@Override
		public void weChatShareSuccess(String failedJson) {
			
		}

		@Override
		public void weChatShareCancel(String content) {
			
		}

		@Override
		public void weChatShareFail(String content) {
			
		}
    };
}
