/*
 * Routes numeric commands sent by a loaded APK plugin to host-side SDK features: login state and
 * session fields, login, logout and account switching, web pages, payments through two payment
 * libraries, real-name checks, message pausing and callback lookups. doPluggingCommand is the
 * single entry point; it matches commandType against fixed codes, casts the untyped data to
 * whatever each branch expects, and returns a value only for query commands, otherwise null.
 * Asynchronous results such as login and payment outcomes reach the current plugin through
 * ApkPluggingManager under their own codes (8, 12, 13), not through the return value. Most
 * branches use the Activity held since construction as their Context.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.alipay.sdk.app.PayTask;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.sdk.main.FenteNix;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackPool;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.UserSession;
import com.qihoo.gamecenter.sdk.common.util.Logger2;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.ChannelUtil;
import com.qihoo.gamecenter.sdk.hook.HookLog;
import com.qihoo.gamecenter.sdk.login.plugin.PluginLoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.realname.RealNameRecord;
import com.qihoo.gamecenter.sdk.login.plugin.util.RealNameStateStore;
import com.qihoo.gamecenter.sdk.pay.cache.BankCardCache;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.social.plugin.launcher.SocialLauncher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.urls.SupportUrls;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingCommandCallback;
import com.qihoo360.mobilesafe.clearsdkwrapper.ProcessClearWrapper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluggingHostProxy implements
        PluggingCommandCallback {

    private static final String TAG = "PluggingHostProxy";

    /**
     * Activity given at construction; it is the Context for preferences, managers and intents and
     * the source that starts ContainerActivity screens.
     */
    private Activity mActivity = null;

    public PluggingHostProxy(Activity activity) {
        super();
        mActivity = activity;
    }

    /**
     * Receives FenteNix payment results started by startIappayPay, packs the three values under
     * the keys resultCode, signvalue and resultInfo, and forwards them to the current plugin as
     * command 12. If a put fails, the exception is only printed and the plugin may get a partial
     * object.
     */
    IPayResultCallback mIPayResultCallback = new IPayResultCallback() {

        @Override
        public void onPayResult(int resultCode, String signvalue, String resultInfo) {
            Logger2.debug(TAG, "requestCode:" + resultCode + ",signvalue:" + signvalue + ",resultInfo:" + resultInfo);

            JSONObject data = new JSONObject();
            try {
                data.put("resultCode", resultCode);
                data.put("signvalue", signvalue);
                data.put("resultInfo", resultInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(12, data);
        }
    };

    /**
     * The pluing and main_plugin_version arguments are not read. Any exception in a branch is
     * caught and logged, including a ClassCastException from data of the wrong type. Because every
     * assignment to ret comes last in its branch, a failed command usually returns null.
     */
    @Override
    public Object doPluggingCommand(Integer pluing, Integer main_plugin_version, Integer commandType, Object data) {
        Object ret = null;
        Logger2.debug(TAG, "[doPluggingCommand] command=" + commandType);
        try {
            // commandType is an Integer compared with int literals, so it is unboxed; a null
            // commandType throws NullPointerException inside the try and the method returns null.
            if (commandType == 20004) {
                ret = isLogined();
            } else if (commandType == 20005) {
                startLogin(mActivity);
            } else if (commandType == 20007) {
                openWebView(mActivity, (String) data);
            } else if (commandType == 20006) {
                startIappayPay(data);
            } else if (commandType == 20008) {
                startAlipay(data);
            } else if (commandType == 20002) {
                ret = ChannelUtil.getPayNotifyUrl();
            } else if (commandType == 20021) {
                ret = ChannelUtil.getPayCallbackUrl();
            } else if (commandType == 20016) {
                Logger2.debug(TAG, "执行游戏加速");
                // For command 20016, data must be the Activity to boot the process cleaner with,
                // not mActivity.
                ProcessClearWrapper pwrapper = new ProcessClearWrapper((Activity)data);
                pwrapper.boot();
            } else if (commandType == 20014) {
                Logger2.debug(TAG, "打开全屏的webview");
                openFullScreenWebview((String)data);
            } else if (commandType == 20015) {
                Logger2.debug(TAG, "打开 活动弹板 的webview");
                openFloatBoardWebview();
            } else if (commandType == 20017) {
                ret = getUserQid();
            } else if (commandType == 20003) {
                ret = getUserQt();
            } else if (commandType == 20019) {
                ret = getUserAccount();
            } else if (commandType == 20018) {
                ret = getUserAccessToken();
            } else if (commandType == 20020) {
                Logger2.debug(TAG, "执行切换账号:" + (String)data);
                dologinSwitchAccounts();

            } else if (commandType == 20022) {
                ret = getBBSUrl();
            } else if (commandType == 20023) {
                ret = getKefuUrl();
            } else if (commandType == 20024) {
                Logger2.debug(TAG, "修改自动登录配置文件" + (String) data);
                // Command 20024 stores the plugin's string under try_auto_login in the
                // autologin_config preferences. Command 20025 reads it back and yields "1" when
                // nothing was stored.
                PrefUtil.putString(mActivity, "try_auto_login", (String) data, "autologin_config");
            } else if (commandType == 20025) {
                Logger2.debug(TAG, "获取自动登录配置文件");
                String autoLoginConfig = PrefUtil.getString(mActivity, "try_auto_login", "1", "autologin_config");
                ret = autoLoginConfig;
                Logger2.debug(TAG, "获取自动登录配置文件: " + autoLoginConfig);
            } else if (commandType == 20026) {
                ret = UserSession.getThirdPartyAccount();
            } else if (commandType == 20027) {
                ret = UserSession.getThirdPartyAccessToken();
            } else if (commandType == 20028) {
                logoutFromCommand((Context) data);
            } else if (commandType == 20029) {
                // A null or empty toast text is ignored. The toast appears on the plugin manager's
                // work activity rather than on mActivity.
                String toast = (String) data;
                if (toast != null && toast.length() > 0) {
                    ToastUtil.show(ApkPluggingManager.getInstance().getWorkActivity(), toast, Gravity.BOTTOM);
                }
            } else if (commandType == 20030) {
                // Commands 20030 and 20031 resume and pause system messages respectively.
                SystemMessageManager.getInstance(mActivity).setPaused(false);
            } else if (commandType == 20031) {
                SystemMessageManager.getInstance(mActivity).setPaused(true);
            } else if (commandType == 20033) {
                ret = findCpCallback(data);
            } else if (commandType == 20034) {
                returnCpExcuteCallback(data);
            } else if (commandType == 20035) {
                doPayCallback(data);
            } else if (commandType == 20038) {
                HookLog.log("jw", "unbind bank refresh");
                // After a card is unbound, the cache is emptied and flagged so bank cards are
                // loaded again on next use.
                BankCardCache.clear();
                BankCardCache.setNeedRefresh(true);
            } else if (commandType == 20037) {//打开实名制
                // Command 20037 expects an Integer and acts only while logged in. A non-zero code
                // runs the anti-addiction query and, depending on its result, the real-name
                // screen; a code of 0 launches SocialLauncher instead. When not logged in nothing
                // happens and no reply is sent.
                if (data instanceof Integer) {//不用判断内容，取出来就好
                    int smrzCode = (int)(data);
                    Logger2.debug(TAG, "实名制开始，登录信息 accessToken ==>" + getUserAccessToken() + ",qihooId==>" + getUserQid());
                    if (isLogined()){
                        if (smrzCode != 0){
                            startRealNameTest(getUserAccessToken(), getUserQid(), smrzCode);
                        }else {
                            SocialLauncher.launch(mActivity);
                        }
                    }
                }else {
                    Logger2.debug(TAG, "打开实名制时传递参数有误==" + (data == null ? null : data.toString()));
                }
            }

        } catch (Exception e) {
            Logger2.debug(TAG, "[doPluggingCommand] command=" + commandType + "，发生异常：" + e.toString());
        }
        return ret;
    }

    /**
     * 处理支付回调，将支付结果发送给宿主处理
     */
    public void doPayCallback(Object data){
        // data must be an Intent. A callback is registered in CallbackPool and its id is stored as
        // callback_id, so the ContainerActivity screen can finish it. The result string is then
        // added as main_plugin_wallet_pay_result and the same intent is sent to the host handler
        // with arguments 1, 31 and 50005. The intent's component is always replaced with
        // ContainerActivity.
        if (data!=null) {
            final Intent intent = (Intent) data;
            intent.putExtra("callback_id", CallbackPool.put(new IDispatcherCallback() {
                @Override
                public void onFinished(String s) {
                    HookLog.log("jw", "data:" + s);
                    intent.putExtra("main_plugin_wallet_pay_result", s);
                    ApkPluggingManager.getInstance().sendCommandToHostHandler(1, 31, 50005, intent);
                }
            }));
            intent.setClassName(mActivity, ContainerActivity.class.getName());
            mActivity.startActivity(intent);
        }
    }

    /**
     * 执行插件发起的cp回调
     */
    public void returnCpExcuteCallback(Object data){
        if (data!=null) {
            Logger2.debug("haimayun", "接收到来自插件的请求，需要调用CP的回调");
            // Expects a list whose element 0 is the String result and element 1 is the
            // IDispatcherCallback to run. Lists with fewer than two elements are ignored, as are
            // any extra elements.
            ArrayList<Object> msg = (ArrayList<Object>)data;
            if (msg != null && msg.size() >= 2) {
                String value = (String) msg.get(0);
                IDispatcherCallback callback = (IDispatcherCallback) msg.get(1);
                if (callback != null) {
                    callback.onFinished(value);
                }
            }
        }
    }

    /**
     * 判断Matrix是否找到对应的CP回调
     */
    public Boolean findCpCallback(Object data){
        // data must be an Integer callback id. The result is true only when CallbackRegistry holds
        // a callback under that id; null data gives false.
        Boolean ret = false;
        if (data != null) {
            int callbackId = (Integer)data;
            if (CallbackRegistry.getInstance().getCallback(callbackId) != null) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Builds a logout intent carrying the fixed insdk_version "544" and dispatches it with no
     * callback, so the plugin gets no completion notice. A null context is ignored.
     */
    private void logoutFromCommand(Context activity) {
        if (activity != null){
            Logger2.debug("logout_from_apk", "母体开始处理退出登录：logoutFromCommand");
            Intent intent = new Intent();
            intent.putExtra("function_code", PluginLoginDispatcher.FUNCTION_LOGOUT);
            intent.putExtra("insdk_version", String.valueOf(544));
            new PluginLoginDispatcher().dispatch(activity, PluginLoginDispatcher.FUNCTION_LOGOUT, intent, null);
        }
    }

    private String getBBSUrl() {
        return SupportUrls.getBbsUrl(mActivity);
    }

    private String getKefuUrl() {
        return SupportUrls.getKefuUrl(mActivity);
    }

    /**
     * These getters delegate to UserSession, while isLogined checks LoginInfo, so the two sources
     * are consulted separately.
     */
    private String getUserQt() {
        return UserSession.getQt();
    }

    private String getUserQid() {
        return UserSession.getQid();
    }

    private String getUserAccessToken() {
        return UserSession.getAccessToken();
    }

    private String getUserAccount() {
        return UserSession.getAccount();
    }

    /**
     * 0x801 is 2049, the same function code openWebView uses. This path starts ContainerActivity
     * directly, without a completion callback or page_from. A null or empty url is passed as an
     * empty page_url, and screen_orientation is true only in landscape.
     */
    private void openFullScreenWebview(final String url) {
        Intent intent = new Intent();
        if(!(mActivity instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("function_code", 0x801);
        intent.putExtra("is_in_sdk_call", true);
        boolean isLand = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        intent.putExtra("screen_orientation", isLand);
        String fullurl;
        if (TextUtils.isEmpty(url)) {
            fullurl = "";
        } else {
            fullurl = url;
        }
        intent.putExtra("page_url", fullurl);
        intent.setClassName(mActivity, ContainerActivity.class.getName());
        mActivity.startActivity(intent);
    }

    /**
     * Asks the registered matrix callback to run action 0x0102. Nothing happens when mActivity is
     * null or no callback is registered.
     */
    public void dologinSwitchAccounts() {
        if (mActivity != null){
            CPCallBackMgr.MatrixCallBack matrixCallBack = CPCallBackMgr.getMatrixCallBack();
            if (matrixCallBack != null) {
                matrixCallBack.execute(mActivity, 0x0102, null);
            }
        }
    }

    /**
     * Runs the anti-addiction query, then decides whether to open the real-name screen. Only
     * status 0 in the first ret entry marks the user as needing verification. With that status,
     * smrzCode 1 opens the screen only if qid has no local verified record, while 2 or 3 always
     * opens it. From doPluggingCommand it is only called with a non-zero code. Example: a reply of
     * error_code 0 and ret [{status:0}] with smrzCode 1 and no record opens the screen; status 2
     * opens nothing.
     */
    private void startRealNameTest(String accesstoken, final String qid , final int smrzCode) {
        Logger2.debug(TAG, "开始实名验证======");
        doSdkAntiAddictionQuery(accesstoken, qid, new IDispatcherCallback() {
            @Override
            public void onFinished(String s) {
                Logger2.debug(TAG, "是否实名验证data数据：" + s);
                AtomicBoolean isNeedRealName = new AtomicBoolean(false);
                Logger2.debug(TAG, "是否实名验证isNeedRealName start==："+isNeedRealName.get());
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // optInt yields 0 when error_code is absent, so a reply without it is
                        // treated as a success. A missing content or ret throws JSONException,
                        // which the catch below logs, and no screen is opened.
                        int error_code = jsonObject.optInt("error_code");
                        if (error_code == 0) {
                            JSONObject content = jsonObject.getJSONObject("content");
                            if (content != null) {
                                JSONArray ret = content.getJSONArray("ret");
                                if (ret != null && ret.length() > 0) {
                                    // A missing status also reads as 0 and therefore counts as
                                    // needing verification.
                                    int status = ret.getJSONObject(0).optInt("status");
                                    // Saved for every status value before the switch, including
                                    // values the switch does not handle.
                                    RealNameRecord.saveStatus(mActivity,status,qid);//保存认证情况
                                    switch (status) {
                                        case 0:
                                            isNeedRealName.set(true);
                                            Logger2.debug(TAG, "无此用户数据");
                                            break;
                                        case 1:
                                            Logger2.debug(TAG, "未成年");
                                            break;
                                        case 2:
                                            Logger2.debug(TAG, "已成年");
                                            break;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger2.debug(TAG, "异常==" + e.toString());
                    }
                }
                Logger2.debug(TAG, "是否实名验证isNeedRealName：end==" + isNeedRealName.get());
                if (isNeedRealName.get()) {
                    if (smrzCode == 0){ //不验证
                        Logger2.debug(TAG, "不认证==");
                    }else if (smrzCode == 1){ //首次只认证一次
                        Logger2.debug(TAG, "首次认证==");
                        StringBuilder localTagBuilder = new StringBuilder();
                        localTagBuilder.append(RealNameRecord.getRecord(mActivity));
                        Logger2.debug(TAG, "取本地存储的登录tag== ："+ localTagBuilder);
                        if (!RealNameRecord.isVerified(mActivity,qid)){//本地不存在认证记录的时候才触发认证
                            doSdkRealNameRegister(qid,mActivity,smrzCode);
                        }
                    }else if (smrzCode == 2 || smrzCode == 3){//每次登录认证和不可直接跳过
                        Logger2.debug(TAG, "每次登录认证和不可直接跳过");
                        doSdkRealNameRegister(qid,mActivity,smrzCode);
                    }
                } else {
                    Logger2.debug(TAG, "不需要实名验证== end");
                }
            }
        });
    }

    /**
     * Sends function 2052 with the token and user id through MatrixSdk.executeFunction; the
     * callback receives the raw JSON reply that startRealNameTest parses.
     */
    protected void doSdkAntiAddictionQuery(String accesstoken, String qihooid, IDispatcherCallback callback) {
        Intent intent = getAntAddictionIntent(accesstoken, qihooid);
        MatrixSdk.executeFunction(mActivity, intent, callback);
    }


    private Intent getAntAddictionIntent(String accesstoken, String qihooid) {
        Bundle para = new Bundle();
        para.putString("access_token", accesstoken);
        para.putString("qihoo_user_id", qihooid);
        para.putInt("function_code", 2052);
        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtras(para);
        return intent;
    }

    /**
     * Saves real-name state 2 with the code before launching. The completion callback marks qid as
     * verified and resets the state to 0 whatever result string arrives, so a later smrzCode 1
     * check skips the screen.
     */
    protected void doSdkRealNameRegister(final String qid,final Context mContext,final int smrzCode) {
        RealNameStateStore.save(mContext, 2, "" + smrzCode);
        Intent intent = getRealNameRegisterIntent(mContext,qid,smrzCode);
        MatrixSdk.invokeActivity(mActivity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {

                RealNameRecord.setVerified(mActivity,true,qid);//保存实名认证记录到本地
                RealNameStateStore.update(mContext, 0);
                Logger2.debug(TAG, "存储展示，结果如下："+ RealNameRecord.getRecord(mActivity));
                Logger2.debug(TAG, "实名认证结果：" + data);
            }
        });
    }

    /**
     * Function 260 intent; the code travels under the key smrzCode_, with an empty background
     * picture, style 0 and a landscape flag taken from mContext.
     */
    private Intent getRealNameRegisterIntent(Context mContext,String qid,int smrzCode) {
        Bundle para = new Bundle();
        int screenOrientation = mContext.getResources().getConfiguration().orientation;
        para.putBoolean("screen_orientation", screenOrientation == Configuration.ORIENTATION_LANDSCAPE);
        para.putString("qihoo_user_id", qid);
        para.putString("ui_background_pictrue", "");
        para.putInt("function_code", 260);
        para.putInt("smrzCode_",smrzCode);
        para.putInt("smrzCode_style", 0);

        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtras(para);
        return intent;
    }

    /**
     * Shows the bulletin board registered under the tag fuchuang.
     */
    private void openFloatBoardWebview() {
        // 活动弹板
        BulletinManager.getInstance().show(mActivity, "fuchuang");
    }

    /**
     * Reads LoginInfo rather than UserSession.
     */
    protected boolean isLogined() {
        //账号、token、用户id均不为空时视为已登录
        String account = com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo.getAccount();
        String token = com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo.getAccessToken();
        String id = com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo.getQid();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token) || TextUtils.isEmpty(id)) {
            return false;
        }
        return true;
    }

    /**
     * Launches the login screen for the plugin. Whether or not login succeeds, the callback sends
     * command 8 with the current LoginInfo account, which may be empty, so the plugin must check
     * it. A null context sends nothing.
     */
    protected void startLogin(Context context) {
        if (context != null) {
            Logger2.debug(TAG, "startLogin");
            IDispatcherCallback callback = new IDispatcherCallback() {
                @Override
                public void onFinished(String data) {
                    if (isLogined()) {
                        Logger2.debug(TAG, "login ok");
                    } else {
                        Logger2.debug(TAG, "login failed");
                    }
                    ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(8, com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo.getAccount());
                }
            };
            Intent in = new Intent();
            in.putExtra("function_code", ContainerActivity.FUNCTION_LOGIN);
            in.putExtra("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            in.putExtra("is_in_sdk_call", true);
            MatrixSdk.invokeActivity(context, in, callback);
        }
    }

    /**
     * A null context or empty url is ignored without a reply. The page is tagged with page_from
     * wukong and opened without a callback.
     */
    protected void openWebView(final Context context, String weburl) {
        if (context != null && !TextUtils.isEmpty(weburl)) {
            Intent intent = new Intent();
            intent.putExtra("function_code", 2049);
            intent.putExtra("is_in_sdk_call", true);
            intent.putExtra("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            intent.putExtra("page_url", weburl);
            intent.putExtra("page_from", "wukong");
            MatrixSdk.invokeActivity(context, intent, null);
        }
    }

    /**
     * data must be a JSONObject holding params (String) and paytype (int). If params is missing,
     * paytype is never read and the defaults "" and 0 are still passed to FenteNix. The outcome
     * arrives through mIPayResultCallback as command 12.
     */
    protected void startIappayPay(Object param) {
        if (mActivity != null){
            JSONObject data = (JSONObject)param;
            String resp = "";
            int pmethod = 0;
            try {
                resp = data.getString("params");
                pmethod = data.getInt("paytype");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FenteNix.startPay(mActivity, resp, mIPayResultCallback, pmethod);
        }
    }

    /**
     * PayTask.pay blocks until payment ends, so it runs on a new thread. The result string is
     * forwarded as command 13 from that background thread, not from the main thread. A null
     * payInfo or activity sends nothing.
     */
    private void startAlipay(Object data) {
        if (mActivity != null && data != null) {
            final String payInfo = (String)data;
            Thread thread = new Thread() {
                public void run() {
                    PayTask alipay = new PayTask(mActivity);
                    String result = alipay.pay(payInfo, true);
                    Logger2.debug(TAG, "alipay_result:" + result);
                    ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(13, result);
                }
            };
            thread.start();
        }
    }



}
