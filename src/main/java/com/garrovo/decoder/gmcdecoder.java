/*
 * Wraps a native decoder that reads a frame buffer of the given width and height, optionally
 * limited to a rectangle, and writes its output into a caller-owned dec_buf.
 * gmcGetServerResultString later reads a dec_buf back out as UTF-8 text.
 */
package com.garrovo.decoder;

import android.content.Context;
import android.graphics.Rect;

import java.io.UnsupportedEncodingException;

public class gmcdecoder {
    public static native int init(Context context);
    public static native int gmcYUV420Decode(byte[] yuvdata, int width, int height, int left, int top, int right, int bottom, byte[] dec_buf);

    /**
     * Unpacks the Rect edges into the native overload, so decodeRect must not be null.
     */
    public static int gmcYUV420Decode(byte[] yuvdata, int width, int height, Rect decodeRect, byte[] dec_buf) {
        return gmcYUV420Decode(yuvdata, width, height, decodeRect.left, decodeRect.top, decodeRect.right, decodeRect.bottom, dec_buf);
    }

    public static native int gmcGetServerResult(byte[] dec_buf, byte[] data);

    /**
     * Returns "" unless the native call reports a positive length; otherwise the first len bytes
     * of an 8192-byte scratch array become the string.
     */
    public static String gmcGetServerResultString(byte[] dec_buf) {
        final int BUF_SIZE = 8192;
        byte[] data = new byte[BUF_SIZE];
        int len = gmcGetServerResult(dec_buf, data);
        String serverResult = "";
        if (len > 0) {
            try {
                serverResult = new String(data, 0, len, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return serverResult;
    }

    static {
        System.loadLibrary("gmc_decoder");
    }
};
