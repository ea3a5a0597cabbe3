/*
 * Loads the native "security" library when the class is initialised and exposes two native calls.
 * getKeySecret hashes the bytes returned by testGetPakageName with SHA-1 and returns the digest
 * Base64-encoded.
 */
package com.ralrodor.apps.disease.dictionary.util;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JNIUtil {
    static {
        System.loadLibrary("security");
    }
    public static native String testCurrentTime();
    public static native byte[] testGetPakageName(Context c);
    public static String getKeySecret(Context mContext) {
        byte[] temp = testGetPakageName(mContext);
        String str = "";
        try {
            MessageDigest localMessageDigest = MessageDigest.getInstance("SHA");
            localMessageDigest.update(temp);
            // Base64.DEFAULT inserts line breaks, so the result ends with a newline; if SHA is
            // unavailable the empty string is returned.
            str = Base64.encodeToString(localMessageDigest.digest(), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }
}
