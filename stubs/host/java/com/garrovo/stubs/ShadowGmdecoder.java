// Stand-in for the native grayscale code reader (library gm_decoder) behind
// com.garrovo.decoder.gmdecoder. It reads only grayscale frames (NV21 chroma bytes all 128); the
// payload is the luminance bytes inside the scan rect (row stride = width), row by row, as UTF-8
// up to the first 0 byte (see FramePayload). That text stands for the code service's reply, so a
// grayscale frame carries a ResponseBean JSON; gmGetServerResult hands it back unchanged.
package com.garrovo.stubs;

import com.garrovo.decoder.gmdecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(gmdecoder.class)
public class ShadowGmdecoder {

    /**
     * Returns the payload's UTF-8 length with the text in dec_buf (then a 0 byte), or 0 when the
     * frame is coloured or carries no payload.
     */
    @Implementation
    protected static int gmGrayImgDecode(byte[] imgdata, int width, int height, int left, int top, int right, int bottom, byte[] dec_buf) {
        return FramePayload.decode(imgdata, width, height, left, top, right, bottom, dec_buf, true);
    }

    @Implementation
    protected static int gmGetServerResult(byte[] dec_buf, byte[] data) {
        return FramePayload.copyResult(dec_buf, data);
    }
}
