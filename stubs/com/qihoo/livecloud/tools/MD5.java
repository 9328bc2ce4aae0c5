/*
 * Stand-in for the live-video SDK's MD5 tool (the SDK is on no registry): the lower-case hex MD5
 * of a string's UTF-8 bytes.
 */
package com.qihoo.livecloud.tools;

import java.security.MessageDigest;

public class MD5 {

    public static String encryptMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
