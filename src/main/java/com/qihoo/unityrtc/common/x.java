package com.qihoo.unityrtc.common;

/**
 * Switches for the bridge's own code.
 */
public class x {

    public static class Ext {

        private static boolean debug;

        /**
         * Turns the debug output of the bridge's own code on or off.
         */
        public static void setDebug(boolean debug) {
            Ext.debug = debug;
        }
    }
}
