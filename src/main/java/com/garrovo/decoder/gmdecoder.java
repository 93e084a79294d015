/*
 * Wraps a native decoder that takes an image buffer with its width and height, either whole or
 * limited to a rectangle, and writes its output into a caller-owned dec_buf.
 * gmGetServerResultString later turns a dec_buf into UTF-8 text.
 */
package com.garrovo.decoder;

import android.content.Context;
import android.graphics.Rect;

import java.io.UnsupportedEncodingException;

public class gmdecoder {
    public static native int init(Context context);
    /**
     * Overload for the whole image, with no rectangle.
     */
    public static native int gmGrayImgDecode(byte[] imgdata, int width, int height, byte[] dec_buf);
    public static native int gmGrayImgDecode(byte[] imgdata, int width, int height, int left, int top, int right, int bottom, byte[] dec_buf);

    /**
     * Unpacks the Rect edges into the native overload, so decodeRect must not be null.
     */
    public static int gmGrayImgDecode(byte[] imgdata, int width, int height, Rect decodeRect, byte[] dec_buf) {
        return gmGrayImgDecode(imgdata, width, height, decodeRect.left, decodeRect.top, decodeRect.right, decodeRect.bottom, dec_buf);
    }

    public static native int gmGetServerResult(byte[] dec_buf, byte[] data);

    /**
     * Gives "" when the native length is zero or negative; otherwise the first len bytes of an
     * 8192-byte scratch array are decoded.
     */
    public static String gmGetServerResultString(byte[] dec_buf) {
        final int BUF_SIZE = 8192;
        byte[] data = new byte[BUF_SIZE];
        int len = gmGetServerResult(dec_buf, data);
        String serverResult = "";
        if (len > 0) {
            try {
                // UTF-8 is always available on Java, so the catch below is not expected to fire;
                // the result would then stay "".
                serverResult = new String(data, 0, len, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return serverResult;
    }

    static {
        System.loadLibrary("gm_decoder");
    }
};
