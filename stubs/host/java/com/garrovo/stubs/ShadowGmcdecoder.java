// Stand-in for the native colour (YUV420) code reader (library gmc_decoder) behind
// com.garrovo.decoder.gmcdecoder. It reads only coloured frames (some NV21 chroma byte not 128);
// the payload is the luminance bytes inside the scan rect (row stride = width), row by row, as
// UTF-8 up to the first 0 byte (see FramePayload). That text stands for the code service's
// reply, so a coloured frame carries a {"content": ...} JSON; gmcGetServerResult hands it back.
package com.garrovo.stubs;

import com.garrovo.decoder.gmcdecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(gmcdecoder.class)
public class ShadowGmcdecoder {

    /**
     * Returns the payload's UTF-8 length with the text in dec_buf (then a 0 byte), or 0 when the
     * frame is grayscale or carries no payload.
     */
    @Implementation
    protected static int gmcYUV420Decode(byte[] yuvdata, int width, int height, int left, int top, int right, int bottom, byte[] dec_buf) {
        return FramePayload.decode(yuvdata, width, height, left, top, right, bottom, dec_buf, false);
    }

    @Implementation
    protected static int gmcGetServerResult(byte[] dec_buf, byte[] data) {
        return FramePayload.copyResult(dec_buf, data);
    }
}
