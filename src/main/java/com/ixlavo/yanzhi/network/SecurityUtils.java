/*
 * desDecrypt returns null whatever data and key it is given, so every caller must cope with a null
 * result.
 */
package com.ixlavo.yanzhi.network;

/**
 * Stand-in for the app's decoder of its hidden server address. The key is not part of this code,
 * so nothing is decoded here: desDecrypt always gives null, and NetWorkService then takes the
 * address from the system property "yanzhi.server".
 */
public class SecurityUtils {
    public static String desDecrypt(String data, String key) {
        return null;
    }
}
