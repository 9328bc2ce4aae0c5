/*
 * Static entry point that brings the SDK up in two stages and routes game calls into it.
 * initInApplication2 must run first from the Application: it loads the native bridge and connects
 * stats and push to SdkPushDelegate. init, called later with an Activity, is ignored until that
 * has happened and runs at most once: it prepares the environment and starts the plugin manager,
 * whose load callback (or the failure branch when that start returns false) runs initSdkModules
 * and reports a plugin-init stat event. executeFunction, invokeActivity and the stat methods check
 * matrixInitialized, and destroy clears it and tears the modules down.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.fentenix.sdk.main.FenteNix;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.AppMeta;
import com.qihoo.gamecenter.sdk.common.CallbackPool;
import com.qihoo.gamecenter.sdk.common.HostPluginBizCallback;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ReceiverManager;
import com.qihoo.gamecenter.sdk.common.ResultCodes;
import com.qihoo.gamecenter.sdk.common.config.ConfigPoller;
import com.qihoo.gamecenter.sdk.common.stat.GameEventReporter;
import com.qihoo.gamecenter.sdk.common.stat.StatAgent;
import com.qihoo.gamecenter.sdk.common.stat.StatModule;
import com.qihoo.gamecenter.sdk.common.task.TaskExecutor;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.ConfigUtil;
import com.qihoo.gamecenter.sdk.common.util.DebugUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkGlobals;
import com.qihoo.gamecenter.sdk.core.service.ServiceChecker;
import com.qihoo.gamecenter.sdk.hook.HookManager;
import com.qihoo.gamecenter.sdk.jni.QHSdkJNI;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginConfig;
import com.qihoo.gamecenter.sdk.login.plugin.setting.LoginSettingManager;
import com.qihoo.gamecenter.sdk.common.account.UserSession;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.social.plugin.FunctionDispatcher;
import com.qihoo.gamecenter.sdk.social.plugin.setup.SocialPluginSetup;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinPoller;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionReminder;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.NewBulletinManager;
import com.qihoo.gamecenter.sdk.support.cooperation.CooperationHelper;
import com.qihoo.gamecenter.sdk.support.exitdialog.ExitDialogHelper;
import com.qihoo.gamecenter.sdk.support.exitrecommend.ExitRecommendHelper;
import com.qihoo.gamecenter.sdk.support.extra.ExtraModuleHelper;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPluginHelper;
import com.qihoo.gamecenter.sdk.support.netdiagnose.NetDiagnoseTask;
import com.qihoo.gamecenter.sdk.support.oaid.OaidChecker;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;
import com.qihoo.gamecenter.sdk.support.utils.PluginLog;
import com.qihoo.gamecenter.sdk.suspend.QSuspendAgent;
import com.qihoo.gamecenter.sdk.suspend.window.FloatWindowManager;
import com.qihoo.pushsdk.PushManager;
import com.qihoo.sdkplugging.biz.pluginconf.PluginLoginOffReceiver;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingInfo;
import com.qihoopp.qcoinpay.QcoinUtil;
import com.qihoopp.qcoinpay.common.LoadLib;

import java.util.ArrayList;
import java.util.HashMap;

public class MatrixSdk
{
	/**
	 * Set once by initInApplication2 and never cleared, not even by destroy, so the Application
	 * stage runs once per process while init may run again after a destroy.
	 */
	private static boolean appInitialized = false;
	/**
	 * Raised at the start of init and cleared by destroy; executeFunction, invokeActivity,
	 * statEvent, statGameEvent and destroy all test it.
	 */
	private static boolean matrixInitialized = false;
	private static PluginLoginOffReceiver loginOffReceiver = null;
	public static void initInApplication2(Application app)
	{
		// A null app or a repeated call returns at once; the flag is set before any work, so a
		// nested call made during the work below is skipped too.
		if(app == null || appInitialized)
		{
			return ;
		}
		appInitialized = true;
		// INIT JNI
		QHSdkJNI.initJni();

		StatAgent.init(app);
		PluginLog.log("Matrix", "initInApplication(). before HostPluginBizCallback.initBizCallback().");
		// getInstance returns one shared delegate, so the host-plugin bridge and PushManager
		// report to the same object and its stored application context.
		HostPluginBizCallback.initBizCallback(app.getApplicationContext(), SdkPushDelegate.getInstance(app.getApplicationContext()));
		PluginLog.log("Matrix", "initInApplication(). after HostPluginBizCallback.initBizCallback().");
		PushManager.init(app, SdkPushDelegate.getInstance(app.getApplicationContext()));
		PluginLog.log("Matrix", "initInApplication(). after  PushSdkWorker.initPushWorker().");
	}
	/**
	 * Matrix init
	 * @param activity
	 * @param callback
	 */
	public static void init(final Activity activity, CPCallBackMgr.MatrixCallBack callback)
	{
		// Returns silently with no callback when already initialized or when initInApplication2
		// has not run; in both cases the game's callback is not registered.
		if(matrixInitialized || !appInitialized)
		{
			return;
		}
		LogUtil.debug("Matrix", "init K");
		// Raised before the plugin manager is even started, so the later checks in executeFunction
		// and invokeActivity pass even if initSdkModules has not run yet.
		matrixInitialized = true;

		initHaimaYunPay(activity);

        // 环境公共准备
        setupEnvironment(activity, callback);
		loadCoinLib(activity);

		configureLogin();

		// Shared by the load callback and the failure branch below (final so the anonymous class
		// can write it); each path sets isMainPluginInitSucc, and on failure errMsg falls back to
		// a fixed text when the init error info is empty.
		final HashMap pluginStats = new HashMap();

		// init Plugin
		boolean bRet = ApkPluggingManager.getInstance().initApkPluggingManager(activity,
				new PluggingHostProxy(activity), new ApkPluggingManager.LoadPluggingCallBack()
		{
			@Override
			public void onLoadFinish()
			{
				// Modules are set up only once the plugin load finishes, so they can read plugin
				// state; the login-off receiver is registered and a fixed plugin command is sent
				// before the stat is built.
				initSdkModules(activity, callback);
				registerLoginOffReceiver(activity);
				ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 14, null);

				if(ApkPluggingManager.getInstance().isPluginCanWork())
				{
					pluginStats.put("isMainPluginInitSucc", "true");
				}
				else
				{
					pluginStats.put("isMainPluginInitSucc", "false");
					LogUtil.debug("Matrix", "init errinfo1:" + ApkPluggingManager.getInitErrorInfo());
					pluginStats.put("errMsg", TextUtils.isEmpty(ApkPluggingManager.getInitErrorInfo()) ? "无异常信息1" :  ApkPluggingManager.getInitErrorInfo());
				}
				StatAgent.onEventWithParams(activity, "360sdk_new_main_plugin_init", pluginStats);
			}
		});

		// A false start is recorded as a failed plugin init, but the modules are still initialized
		// here so they come up without plugins; this path registers no login-off receiver.
		if(!bRet)
		{
			initSdkModules(activity, callback);
			pluginStats.put("isMainPluginInitSucc", "false");
			LogUtil.debug("Matrix", "init errinfo1:" + ApkPluggingManager.getInitErrorInfo());
			pluginStats.put("errMsg", TextUtils.isEmpty(ApkPluggingManager.getInitErrorInfo()) ? "无异常信息" :  ApkPluggingManager.getInitErrorInfo());
			StatAgent.onEventWithParams(activity, "360sdk_new_main_plugin_init", pluginStats);
		}
	}

	private static void configureLogin()
	{
		// Login is switched off on every init, with no condition.
		LoginConfig.setEnabled(false);
	}

	private static void initHaimaYunPay(Context context)
	{
		if(context == null){
			return;
		}

		// The config read defaults to true, so the stat event fires unless the stored value is
		// explicitly false.
		if(ConfigUtil.getBoolean("", true))
		{
			StatAgent.onEvent(context, "360sdk_haima_yun_pay");
		}
	}


	/**
	 * Loads the payment library through the application context, then sets its bundled resource
	 * path and turns its debug URL mode off.
	 */
	private static void loadCoinLib(Activity activity)
	{
		// 载入收银台加密主库
		LoadLib.loadlib(activity.getApplicationContext());

		// 配置充值资源文件路径
		QcoinUtil.setResFullPath("360sdk_res/res_544_7.dat");

		// 配置充值是否进入debug模式
		QcoinUtil.setDebugUrl(false);
	}

	private static void registerLoginOffReceiver(Activity activity)
	{
		// Registered against the application context rather than the Activity, so the receiver is
		// not tied to the Activity passed to init.
		loginOffReceiver = new PluginLoginOffReceiver();
		PluginLoginOffReceiver.register(activity.getApplicationContext(), loginOffReceiver);
	}

	/**
	 * 环境公共准备
	 * @param activity
	 * @param callback
	 */
	private static void setupEnvironment(Activity activity,
			CPCallBackMgr.MatrixCallBack callback)
	{
		//设定回调
		CPCallBackMgr.setMatrixCallBack(callback);

		// 在主线程上预先加载 AsyncTask 类
		activity.runOnUiThread(new Runnable(){

			@Override
			public void run()
			{
				// On older Android releases AsyncTask binds its internal handler to the looper of
				// the thread that first loads the class, so loading it here on the UI thread keeps
				// its results on the main thread; a failure is only logged.
				try {
					Class.forName("android.os.AsyncTask");
				} catch (ClassNotFoundException e) {
					DebugUtil.logError("Matrix", e.toString());
				}

			}});

		// DebugUtil is initialized here and again in initSdkModules, and the debug-mode tip is
		// shown right after the game callback is set.
		DebugUtil.init(activity);
		String errorMsg = "您正在使用Debug模式的360SDK.jar包";
		DebugUtil.showDebugTip(activity, errorMsg);

		ServiceChecker.check(activity.getApplicationContext());
		OaidChecker.check(activity.getApplicationContext());

		// The config poller starts last, after the callback, debug state and the service and OAID
		// checks are in place.
		ConfigPoller.getInstance(activity).start();
	}

	// 初始化SDK模块
	private static void initSdkModules(Activity activity, CPCallBackMgr.MatrixCallBack cb)
	{
		DebugUtil.init(activity);
		// activity is dereferenced inside this log call, so a null activity throws here before any
		// module is touched.
		LogUtil.debug("Matrix", "activity == NULL ：", activity == null, "  ,applicationContext == NULL ：", activity.getApplicationContext() == null);

		QSuspendAgent.init(activity);
		FloatWindowManager.getInstance().check();
		// 公告初始化
		BulletinManager.getInstance().init(activity, "初始化");
		BulletinPoller.getInstance().init(activity);
		NewBulletinManager.getInstance().init(activity);

		CompetitionManager.getInstance().init(activity);

		CompetitionReminder.getInstance().init(activity);

		LoginSettingManager.getInstance().init(activity);
		// The setting is copied into SdkGlobals straight after the manager loads it, so other code
		// reads this snapshot instead of querying the manager.
		SdkGlobals.loginSetting = LoginSettingManager.getInstance().getSetting();

		ExitDialogHelper.init(activity);
		ExitRecommendHelper.init(activity);
		// Network diagnosis is handed to the shared task executor instead of running inline in
		// this method.
		TaskExecutor.getInstance().execute(new NetDiagnoseTask());

		GameUnionPluginHelper.init(activity);

		CooperationHelper.init(activity);

		ExtraModuleHelper.init(activity);
		HookManager.init(activity);

		int orientation = activity.getResources().getConfiguration().orientation;
		LogUtil.debug("Matrix", "mOrentation:" + orientation);
		// Landscape maps to 0 and every other orientation value (portrait or undefined) to 1.
		FenteNix.init(activity, orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1, "YOUR_FENTENIX_APP_ID");
		SocialPluginSetup.init(activity);

		Log.i("Matrix", "Matrix init");

		LogUtil.debug("Matrix", "init e");

        // 初始化统计模块
        StatModule.getInstance(activity).start();

        // Set as the last step of module setup, so a setQuitEnabled call made before the plugin
        // load finishes is overwritten here with true.
        QuitView.isQuitEnable = true;
	}

	public static String getChannelName(Context context)
	{
		// Every lookup also sends a stat event that carries the channel name it found.
		String chName = AppInfoUtil.getChannelName(context);
		HashMap paramMap = new HashMap();
		paramMap.put("chname", chName);
		StatAgent.onEventWithParams(context, "360sdk_support_getdianjing_ch", paramMap);
		return chName;
	}

	/**
	 * 执行 intent 中 function_code 对应的功能
	 * @param context
	 * @param intent
	 * @param callback
	 */
	public static void executeFunction(Context context, Intent intent, IDispatcherCallback callback)
	{
		// A null context or intent returns without calling the callback; only the not-initialized
		// case reports back, with NOT_INITIALIZED.
		if(context == null){
			return;
		}

		if(intent == null){
			return;
		}

		if(!matrixInitialized)
		{
			if(null != callback)
			{
				callback.onFinished(ResultCodes.NOT_INITIALIZED);
			}
			return;
		}

		// A missing function_code reads as 0; the SDK version code 544 is added as a string extra,
		// and each call uses a fresh dispatcher.
		int functionCode = intent.getIntExtra("function_code", 0);
		intent.putExtra("insdk_version",
				String.valueOf(544));
		new FunctionDispatcher().dispatch(context, functionCode, intent, callback);
		Log.i("Matrix", "Matrix execute");
	}

	/**
	 * 通过 ContainerActivity 打开对应的界面
	 * @param context
	 * @param intent
	 * @param callback
	 */
	public static void invokeActivity(Context context, final Intent intent, IDispatcherCallback callback)
	{
		if(context == null){
			return;
		}

		if(intent == null){
			return;
		}

		if(!matrixInitialized)
		{
			if(null != callback)
			{
				callback.onFinished(ResultCodes.NOT_INITIALIZED);
			}
			return;
		}

		// setClass replaces any target already on the intent, so it always opens
		// ContainerActivity; the callback stays in CallbackPool and only its numeric id travels in
		// the extras, since a callback object cannot be stored there.
		intent.setClass(context, ContainerActivity.class);
		intent.putExtra("insdk_version", String.valueOf(544));
		long callbackId = CallbackPool.put(callback);
		intent.putExtra("callback_id", callbackId);
		context.startActivity(intent);

		DebugUtil.log("", "Matrix", "matrix invokeActivity, callbackId = " + callbackId + " callback = " + callback);
		Log.i("Matrix", "Matrix invokeActivity");
	}

	public static boolean statEvent(String id, String roleId, String roleName,
			String roleLevel, String zoneId, String zoneName, String balance,
			String vip, String partyName, HashMap extParams)
	{
		// Returns false before init; otherwise it builds a map of the role fields, logs it and
		// returns true.
		if (!matrixInitialized)
		{
			LogUtil.debug("Matrix", "[statEvent] not init");
			return false;
		}
		LogUtil.debug("Matrix", "[statEvent] enter");
		HashMap map = new HashMap();
		map.put("id", id);
		map.put("roleId", roleId);
		map.put("roleName", roleName);
		map.put("roleLevel", roleLevel);
		map.put("zoneId", zoneId);
		map.put("zoneName", zoneName);
		map.put("balance", balance);
		map.put("vip", vip);
		map.put("partyName", partyName);
		// putAll runs after the fixed keys, so an extParams entry named, for example, roleId
		// replaces the roleId argument.
		if (extParams != null)
		{
			map.putAll(extParams);
		}
		LogUtil.debug("Matrix", "[statEvent] map = " + map);
		return true;
	}

	public static boolean statGameEvent(Context context, HashMap map)
	{
		if (!matrixInitialized)
		{
			LogUtil.debug("Matrix", "[statEvent] not init");
			return false;
		}
		// The init check runs first, so both cases return false; on success the caller's own map
		// is changed in place by adding qid.
		if(map == null ||context == null){
			return false;
		}
		LogUtil.debug("Matrix", "[statEvent] enter");
		map.put("qid", UserSession.getQid());
		GameEventReporter.report(context, "game_cp_event_get_user", map);
		return true;
	}

	public static int getVersionCode(Context context)
	{
		return AppMeta.getVersionCode(context);
	}

	public static String getAppKey(Context ctx)
	{
		return AppMeta.getAppKey(ctx);
	}

	public static String getPackageName(Context ctx)
	{
		return AppMeta.getPackageName(ctx);
	}

	public static String getPlatformId(Context ctx)
	{
		return AppMeta.getPlatformId(ctx);
	}

	public static String getSdkVersionName(Context context)
	{
		// Version name and code are constants that ignore the context; 544 is the same value sent
		// as the insdk_version extra.
		return "1.8.0";
	}

	public static int getSdkVersionCode(Context context)
	{
		return 544;
	}

	public static void destroy(Context context)
	{
		// Acts only while initialized, so a second destroy does nothing; the flag drops first, so
		// calls arriving during teardown are refused.
		if (matrixInitialized)
		{
			matrixInitialized = false;

			// The destroyed broadcast is sent before bulletin polling stops and before receivers
			// are unregistered and cleared.
			sendDestroyBroadcast(context);

			BulletinManager.getInstance().destroy();
			BulletinPoller.getInstance().setStopped(true);
			CompetitionManager.getInstance().destroy();

			ReceiverManager.getInstance().unregister();
			ReceiverManager.getInstance().clear();

			// The Wukong uninit command is sent only while that plugin reports working, and before
			// uninitPlugging shuts the plugin system down.
			if(ApkPluggingManager.getInstance().isWukongPluginWork())
			{
				LogUtil.debug("Matrix", "wukong 反初始化");
				ApkPluggingManager.getInstance().doPluggingCommand(2, 31, 70002, null);
			}
			ApkPluggingManager.getInstance().uninitPlugging();

			Log.i("Matrix", "Matrix destroy");

	        // StatModule is stopped last, after the plugin system is uninitialized.
	        StatModule.getInstance(context).stop();
		}
	}

	private static void sendDestroyBroadcast(Context context) {
		Intent intent = new Intent("action_matrix_destroyed");
		context.sendBroadcast(intent);
	}



	// 退出框样式：参数取反后写入 QuitView
	public static void setQuitEnabled(boolean flag){
		QuitView.isQuitEnable = !flag;
	}


	// onStart
	/**
	 * 游戏对应Activity的onStart调用
	 * @param activity
	 */
	public static void onStart(final Activity activity){
		// This hook, like every other lifecycle hook below, only writes a debug line and leaves
		// SDK state untouched.
		DebugUtil.log("", "Matrix", "onStart: run");
	}

	// onResume
	/**
	 * 游戏对应Activity的onResume调用
	 * @param activity
	 */
	public static void onResume(final Activity activity){
		DebugUtil.log("", "Matrix", "onResume: run");
	}

	// onPause
	/**
	 * 游戏对应Activity的onPause调用
	 * @param activity
	 */
	public static void onPause(final Activity activity){
		DebugUtil.log("", "Matrix", "onPause: run");
	}

	// onStop
	/**
	 * 游戏对应Activity的onStop调用
	 * @param activity
	 */
	public static void onStop(final Activity activity){
		DebugUtil.log("", "Matrix", "onStop: run");
	}

	// onRestart
	/**
	 * 游戏对应Activity的onRestart调用
	 * @param activity
	 */
	public static void onRestart(final Activity activity){
		DebugUtil.log("", "Matrix", "onRestart: run");
	}

	// onActivityResult
	/**
	 * 游戏对应Activity的onActivityResult调用
	 * @param activity
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data){
		DebugUtil.log("", "Matrix", "onActivityResult: run");
	}

	// onNewIntent
	/**
	 * 游戏对应Activity的onNewIntent调用
	 * @param activity
	 * @param intent
	 */
	public static void onNewIntent(final Activity activity, Intent intent){
		DebugUtil.log("", "Matrix", "onNewIntent: run");
	}

	public static PluggingInfo getPluginInfo(ArrayList args) 
	{
		// The argument list goes unchanged to the plugin manager, which builds the returned info.
		return ApkPluggingManager.getInstance().getPluginInfomation(args);
	}
}
