// Shared by ShadowGmdecoder and ShadowGmcdecoder, the stand-ins for the two native code readers.
// They decode no real symbol. A frame is NV21: a luminance plane of width*height bytes, then the
// chroma plane (every byte from width*height to the end). The payload is the bytes of the
// luminance plane inside the scan rect (left, top, right, bottom; row stride = width), taken row
// by row, read as UTF-8 text up to the first 0 byte. No payload, or an empty one, means no code.
// A frame whose chroma bytes are all 128 is a grayscale image; any other value makes it coloured.
package com.garrovo.stubs;

import java.nio.charset.StandardCharsets;

final class FramePayload {

    private static final int NEUTRAL_CHROMA = 128;

    private FramePayload() {
    }

    /**
     * True when every byte after the luminance plane is 128 (also when there are none).
     */
    static boolean isGrayscale(byte[] frame, int width, int height) {
        int start = Math.max(0, width * height);
        for (int i = start; i < frame.length; i++) {
            if ((frame[i] & 0xff) != NEUTRAL_CHROMA) {
                return false;
            }
        }
        return true;
    }

    /**
     * The text the frame carries inside the rect, or "" when there is none. The rect is clipped
     * to the luminance plane.
     */
    static String read(byte[] frame, int width, int height, int left, int top, int right, int bottom) {
        if (frame == null || width <= 0 || height <= 0) {
            return "";
        }
        int rows = Math.min(height, frame.length / width);
        int l = Math.max(0, left);
        int t = Math.max(0, top);
        int r = Math.min(width, right);
        int b = Math.min(rows, bottom);
        if (l >= r || t >= b) {
            return "";
        }
        byte[] payload = new byte[(r - l) * (b - t)];
        int n = 0;
        for (int y = t; y < b; y++) {
            int offset = y * width;
            for (int x = l; x < r; x++) {
                byte value = frame[offset + x];
                if (value == 0) {
                    return new String(payload, 0, n, StandardCharsets.UTF_8);
                }
                payload[n++] = value;
            }
        }
        return new String(payload, 0, n, StandardCharsets.UTF_8);
    }

    /**
     * What both decoder stand-ins do: reads the payload of a frame of the wanted kind (grayscale
     * or coloured) into decBuf. Returns its UTF-8 length, or 0 when the frame is of the other kind
     * or carries no payload.
     */
    static int decode(byte[] frame, int width, int height, int left, int top, int right, int bottom,
                      byte[] decBuf, boolean grayscale) {
        if (frame == null || isGrayscale(frame, width, height) != grayscale) {
            return 0;
        }
        String text = read(frame, width, height, left, top, right, bottom);
        if (text.isEmpty()) {
            return 0;
        }
        return put(text, decBuf);
    }

    /**
     * Puts text into buf as UTF-8 followed by a 0 byte. Returns the byte length, or -1 when it
     * does not fit.
     */
    static int put(String text, byte[] buf) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (buf == null || bytes.length + 1 > buf.length) {
            return -1;
        }
        System.arraycopy(bytes, 0, buf, 0, bytes.length);
        buf[bytes.length] = 0;
        return bytes.length;
    }

    /**
     * Copies the 0-terminated text in decBuf into data. Returns its length, 0 when there is none,
     * or -1 when data is too small.
     */
    static int copyResult(byte[] decBuf, byte[] data) {
        if (decBuf == null || data == null) {
            return 0;
        }
        int len = 0;
        while (len < decBuf.length && decBuf[len] != 0) {
            len++;
        }
        if (len > data.length) {
            return -1;
        }
        System.arraycopy(decBuf, 0, data, 0, len);
        return len;
    }
}
