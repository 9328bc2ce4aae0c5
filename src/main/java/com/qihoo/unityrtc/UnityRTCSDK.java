/*
 * Runs one-time process setup for the RTC and login code. It stores the application as the shared
 * context, turns off two library loggers, starts file logging, installs a crash handler and
 * reports app start to Stats. An eager singleton plus the hasInited flag make init do its work
 * only once.
 */
package com.qihoo.unityrtc;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.qihoo.livecloud.tools.DeviceIDUtils;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.unitylogin.BasicConfig;

import org.xutils.x;

import java.io.File;

import logger.DefaultUEH;
import logger.LibConifg;
import logger.UEHConfig;
import logger.XLog;

public class UnityRTCSDK {
    private static UnityRTCSDK instance = new UnityRTCSDK();

    private UnityRTCSDK(){}

    public static UnityRTCSDK getInstance(){
        return instance;
    }

    /**
     * Set before the setup work starts, so a repeat call only prints and returns.
     */
    private boolean hasInited;

    public void init(Application application){
        System.out.println("=====initSDK");
        if(!hasInited){
            hasInited = true;

            // Stored first so that later code reading BasicConfig, such as UnityLoginImp's
            // constructor, finds the context.
            BasicConfig.getInstance().setContext(application);
            //端的代码日志输出开关
            x.Ext.setDebug(false);
            //livecloud 日志输出开关
            Logger.disable();
            initLog();

            initUEH(application);
            Stats.notifyAppStart("huajiao", "v2.0", Build.VERSION.RELEASE, DeviceIDUtils.getIMEI2(application), "http://sdk.live.example/");
            XLog.debug("Avery", "======initSDK");
        }
    }

    private void initLog() {
        XLog.LogOptions LogOpts = new XLog.LogOptions();
        LogOpts.logFileName = "unity_rtc_logs.txt";
        LogOpts.logLevel = 2;
        LogOpts.honorVerbose = false;
        String logdirpath = LibConifg.getLogDefaultDir() + File.separator + "logs";
        XLog.initialize(logdirpath, LogOpts);
    }

    private void initUEH(Context context) {
        // The previous default handler is handed to DefaultUEH, which then becomes the
        // process-wide handler.
        Thread.UncaughtExceptionHandler uehOld = Thread.getDefaultUncaughtExceptionHandler();
        DefaultUEH defaultUEH = new DefaultUEH(uehOld, context,UEHConfig.getInstance());
        Thread.setDefaultUncaughtExceptionHandler(defaultUEH);
    }
}
