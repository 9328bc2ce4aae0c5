package com.qihoo.gamecenter.sdk.support.quit.view;

/**
 * The quit dialog's view settings.
 */
public class QuitView {

    /** Whether the SDK's quit dialog is offered. */
    public static boolean isQuitEnable = true;
}
