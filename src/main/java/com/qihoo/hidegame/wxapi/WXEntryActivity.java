/*
 * Receives the results that the WeChat SDK delivers back to the app and forwards them to the Unity
 * object GameMain. Login results arrive as an authorization code or an error name, and share
 * results as success, cancel or failure. onCreate builds the IWXAPI and hands the launching intent
 * to handleIntent, and onNewIntent does the same for later intents. handleIntent calls onResp on
 * this activity, which translates the error code through one of the two callback fields and then
 * finishes the activity.
 */
package com.qihoo.hidegame.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.unitylogin.Constants;
import com.qihoo.unitylogin.UnityLoginCallback;
import com.qihoo.unityshare.UnityShareCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    
    /**
     * These values are compared with BaseResp.getType to tell a login response from a share
     * response. A response of any other type sends nothing, but still finishes the activity.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;   
    private static final int RETURN_MSG_TYPE_SHARE = 2; 
	
	private IWXAPI api;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The false argument turns off signature checking in createWXAPI.
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);

        // An exception from handleIntent is printed and not rethrown. finish is reached only
        // through onResp.
        try
        {
            api.handleIntent(getIntent(), this);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest intent before that intent is handled;
        // unlike in onCreate, an exception here is not caught.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) 
	{

	}
	
    @Override
    public void onResp(BaseResp resp)
    {
    	if(resp.getType() == RETURN_MSG_TYPE_LOGIN ) {
    		switch (resp.errCode)
            {
        		case BaseResp.ErrCode.ERR_AUTH_DENIED:
        		    callback.authFailed("ERR_AUTH_DENIED");
        			break;
        		case BaseResp.ErrCode.ERR_UNSUPPORT:
        		    callback.authFailed("ERR_UNSUPPORT");
        			break;
        		case BaseResp.ErrCode.ERR_USER_CANCEL:
        		    callback.authFailed("ERR_USER_CANCEL");
                    break;
        		case BaseResp.ErrCode.ERR_OK:
        		    // On success the response is a SendAuth.Resp, and its code is passed to Unity
        		    // as it is.
        		    String code = ((SendAuth.Resp) resp).code;
                    callback.authSuccess(code);
                    break;
        		default:
        		    // Any other code, such as a sent failure, is reported as ERR_UNKNOWN.
        		    callback.authFailed("ERR_UNKNOWN");
                    break;
            }
    	} else if(resp.getType() == RETURN_MSG_TYPE_SHARE ) {
    		switch (resp.errCode)
        	{
        		case BaseResp.ErrCode.ERR_OK:
                        shareCallback.weChatShareSuccess("");
        			break;
        		// Unsupported, denied and cancelled shares are all reported as a cancel with the
        		// same text. Other codes are reported as a failure.
        		case BaseResp.ErrCode.ERR_UNSUPPORT:
        		case BaseResp.ErrCode.ERR_AUTH_DENIED:
        		case BaseResp.ErrCode.ERR_USER_CANCEL:
        			shareCallback.weChatShareCancel("ERR_USER_CANCEL");
        			break;
        		case BaseResp.ErrCode.ERR_SENT_FAILED:
        			shareCallback.weChatShareFail("ERR_SENT_FAILED");
        			break;
        		default:
        			shareCallback.weChatShareFail("ERR_UNKNOWN");
        			break;
        	}
    	}
        // Every response ends here, whether or not its type matched, so this activity closes and
        // control returns to the game.
        finish();
    }
    
    private UnityShareCallback shareCallback = new UnityShareCallback(){

		@Override
		public void weChatShareOpenUrl(String content) {
			
		}

		@Override
		public void weChatShareSuccess(String json) {
			UnityPlayer.UnitySendMessage("GameMain","WeChatShareSuccess",json);
		}

		@Override
		public void weChatShareCancel(String content) {
			UnityPlayer.UnitySendMessage("GameMain","WeChatShareCancel",content);
		}

        @Override
        public void weChatShareFail(String content) {
            UnityPlayer.UnitySendMessage("GameMain","WeChatShareFail",content);
        }
    	
    };
    
    /**
     * Every login failure (denied, unsupported, cancelled or unknown) is sent as WeChatLoginCancel
     * together with the error name.
     */
    private UnityLoginCallback callback = new UnityLoginCallback(){

        @Override
        public void authSuccess(String code)
        {
            UnityPlayer.UnitySendMessage("GameMain","WeChatLoginCallBack",code);
        }

        @Override
        public void authFailed(String content)
        {
            UnityPlayer.UnitySendMessage("GameMain","WeChatLoginCancel",content);
        }

        @Override
        public void noInstallWechat()
        {
            
        }

    };
}
