/*
 * Hashes text with MD5 over its default-charset bytes and returns the digest as lowercase hex.
 */
package com.qihoo.gamecenter.sdk.common.k;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A text's MD5 hash, as 32 hex digits.
 */
public class Md5Util {

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            // The signum 1 reads the digest as positive, and the 032 width restores the leading
            // zeros that BigInteger drops.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
