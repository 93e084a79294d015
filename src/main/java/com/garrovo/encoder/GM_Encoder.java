/*
 * Wraps a native encoder that turns bytes into image data and a Bitmap. Each instance keeps a
 * 4096-byte state buffer, m_enc, which create() allocates. Every other public method passes that
 * buffer to native code without checking it, so create must run before any setter or encode call.
 * encode chains the steps: encode the text bytes, ask for the image size, fetch that many bytes,
 * and decode them with BitmapFactory. Most of the native entry points declared below have no
 * public wrapper.
 */
package com.garrovo.encoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GM_Encoder {
    static {
        // Runs once, when the class is initialised. If the library cannot be loaded, the class
        // fails to initialise and none of the native methods can be used.
        System.loadLibrary("GM_EncoderJNI");
    }

    /**
     * Opaque state shared with native code. It is null until create() runs, and every wrapper
     * passes it as the first argument.
     */
    private byte[] m_enc;

    /**
     * Each call replaces m_enc with a new buffer, so earlier state is no longer reachable from
     * this object. Returns the native status unchanged.
     */
    public int create() {
        m_enc = new byte[4096];
        return create_jni(m_enc);
    }

    public void destroy() {
        // Passes the current buffer; m_enc itself is left in place.
        destroy_jni(m_enc);
    }

    public int set_min_ecl(int ecl_value) {
        return set_min_ecl_jni(m_enc, ecl_value);
    }

    public int set_encode_ver(int ver_value) {
        return set_encode_ver_jni(m_enc, ver_value);
    }

    public int set_module_size(int module_size) {
        return set_module_size_jni(m_enc, module_size);
    }

    public int set_qz_size(int qz_size) {
        return set_qz_size_jni(m_enc, qz_size);
    }

    /**
     * data_size is forwarded as given; encode passes the full array length, for example 2 for the
     * text "AB".
     */
    public int encode_data(byte[] data, int data_size) {
        return encode_data_jni(m_enc, data, data_size);
    }

    /**
     * Call this before get_bmp_data to learn how large an array to allocate.
     */
    public int get_bmp_data_size() {
        return get_bmp_data_size_jni(m_enc);
    }

    /**
     * bmp_data should be at least get_bmp_data_size() bytes, as encode allocates it.
     */
    public int get_bmp_data(byte[] bmp_data) {
        return get_bmp_data_jni(m_enc, bmp_data);
    }

    /**
     * Returns null if encode_data is negative, if the size is zero or less, if get_bmp_data is
     * negative, or if BitmapFactory cannot decode the bytes. The text is converted with the
     * platform default charset.
     */
    public Bitmap encode(String text) {
        Bitmap bmp = null;
        byte[] data = text.getBytes();
        int ret = encode_data(data, data.length);
        if (ret >= 0) {
            int bmp_size = get_bmp_data_size();
            if (bmp_size > 0) {
                byte[] bmp_data = new byte[bmp_size];
                ret = get_bmp_data(bmp_data);
                if (ret >= 0) {
                    // The whole fetched array, offset 0 for bmp_size bytes, is handed to
                    // BitmapFactory, so the native bytes must be in an image format it accepts.
                    bmp = BitmapFactory.decodeByteArray(bmp_data, 0, bmp_size);
                }
            }
        }
        return bmp;
    }

    // Native get/set interfaces
    private native int create_jni(byte[] lpGMDeviceOptimizeEnc);
    /**
     * Each native method takes the state buffer first; only some are reached through public
     * wrappers above.
     */
    private native void destroy_jni(byte[] lpGMDeviceOptimizeEnc);
    private native int encode_data_jni(byte[] lpGMDeviceOptimizeEnc, byte[] lpData, int nLen);
    private native int encode_file_jni(byte[] lpGMDeviceOptimizeEnc, byte[] lpFile);
    private native int save_bmp_jni(byte[] lpGMDeviceOptimizeEnc, byte[] lpBmpPath);
    private native int get_bmp_data_size_jni(byte[] lpGMDeviceOptimizeEnc);
    private native int get_bmp_data_jni(byte[] lpGMDeviceOptimizeEnc, byte[] lpBmpData);
    private native int get_image_width_jni(byte[] lpGMDeviceOptimizeEnc, int force_owner, int ver_value);
    private native int get_image_height_jni(byte[] lpGMDeviceOptimizeEnc, int force_owner, int ver_value);
    private native int set_qz_size_jni(byte[] lpGMDeviceOptimizeEnc, int nQzSize);
    private native int set_qz_left_jni(byte[] lpGMDeviceOptimizeEnc, int nQzSize);
    private native int set_qz_right_jni(byte[] lpGMDeviceOptimizeEnc, int nQzSize);
    private native int set_qz_top_jni(byte[] lpGMDeviceOptimizeEnc, int nQzSize);
    private native int set_qz_bottom_jni(byte[] lpGMDeviceOptimizeEnc, int nQzSize);

    private native int set_dark_color_jni(byte[] lpGMDeviceOptimizeEnc, int dword_value);
    private native int get_dark_color_jni(byte[] lpGMDeviceOptimizeEnc);
    private native int set_light_color_jni(byte[] lpGMDeviceOptimizeEnc, int dword_value);
    private native int get_light_color_jni(byte[] lpGMDeviceOptimizeEnc);
    private native int set_dpi_jni(byte[] lpGMDeviceOptimizeEnc, int dword_value);
    private native int get_dpi_jni(byte[] lpGMDeviceOptimizeEnc);
    private native int set_module_width_jni(byte[] lpGMDeviceOptimizeEnc, int nModuleWidth);
    private native int set_module_height_jni(byte[] lpGMDeviceOptimizeEnc, int nModuleHeight);
    private native int set_module_size_jni(byte[] lpGMDeviceOptimizeEnc, int nModuleSize);

    private native int set_min_ecl_jni(byte[] lpGMDeviceOptimizeEnc, int nQrcodeMinECL);
    private native int get_min_ecl_jni(byte[] lpGMDeviceOptimizeEnc);
    private native int get_actual_ecl_jni(byte[] lpGMDeviceOptimizeEnc);
    private native int set_encode_ver_jni(byte[] lpGMDeviceOptimizeEnc, int nQrcodeVer);
    private native int get_encode_ver_jni(byte[] lpGMDeviceOptimizeEnc);
    private native int get_actual_ver_jni(byte[] lpGMDeviceOptimizeEnc);
    private native int set_dark_bit_jni(byte[] lpGMDeviceOptimizeEnc, int nDarkBit);
    private native int get_dark_bit_jni(byte[] lpGMDeviceOptimizeEnc);
}
