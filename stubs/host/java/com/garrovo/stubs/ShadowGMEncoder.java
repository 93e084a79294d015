// Stand-in for the native Grid Matrix encoder (library GM_EncoderJNI) behind
// com.garrovo.encoder.GM_Encoder. encode_data_jni reads its data as UTF-8 text and builds a
// Grid Matrix symbol of it with okapibarcode's GridMatrix (the chosen version and error
// correction level as its preferences), draws it black on white into a BufferedImage with the
// module size in pixels and a quiet zone of qz_size modules on each side, and keeps the PNG bytes
// of it, which get_bmp_data_jni hands out for BitmapFactory. The state belongs to the m_enc array
// the wrapper passes; destroy_jni frees it. 0 means success, -1 failure.
package com.garrovo.stubs;

import com.garrovo.encoder.GM_Encoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import uk.org.okapibarcode.backend.GridMatrix;
import uk.org.okapibarcode.graphics.Color;
import uk.org.okapibarcode.output.Java2DRenderer;

@Implements(GM_Encoder.class)
public class ShadowGMEncoder {

    private static final int ERROR = -1;

    /**
     * Settings and the last image of one encoder. Version 0 lets the encoder pick the smallest.
     */
    private static final class State {
        int version = 0;
        int minEcl = 0;
        int moduleSize = 4;
        int quietZone = 2;
        byte[] png;
    }

    private static final Map<byte[], State> STATES = new IdentityHashMap<>();

    private static State state(byte[] enc) {
        synchronized (STATES) {
            return enc == null ? null : STATES.get(enc);
        }
    }

    @Implementation
    protected int create_jni(byte[] enc) {
        if (enc == null) {
            return ERROR;
        }
        synchronized (STATES) {
            STATES.put(enc, new State());
        }
        return 0;
    }

    @Implementation
    protected void destroy_jni(byte[] enc) {
        if (enc == null) {
            return;
        }
        synchronized (STATES) {
            STATES.remove(enc);
        }
    }

    /**
     * Grid Matrix has error correction levels 1 to 5.
     */
    @Implementation
    protected int set_min_ecl_jni(byte[] enc, int ecl) {
        State s = state(enc);
        if (s == null || ecl < 1 || ecl > 5) {
            return ERROR;
        }
        s.minEcl = ecl;
        return 0;
    }

    /**
     * Grid Matrix has versions 1 to 13; 0 means the smallest that fits.
     */
    @Implementation
    protected int set_encode_ver_jni(byte[] enc, int version) {
        State s = state(enc);
        if (s == null || version < 0 || version > 13) {
            return ERROR;
        }
        s.version = version;
        return 0;
    }

    /**
     * Pixels per module.
     */
    @Implementation
    protected int set_module_size_jni(byte[] enc, int moduleSize) {
        State s = state(enc);
        if (s == null || moduleSize < 1) {
            return ERROR;
        }
        s.moduleSize = moduleSize;
        return 0;
    }

    /**
     * Quiet zone on each side, in modules.
     */
    @Implementation
    protected int set_qz_size_jni(byte[] enc, int qzSize) {
        State s = state(enc);
        if (s == null || qzSize < 0) {
            return ERROR;
        }
        s.quietZone = qzSize;
        return 0;
    }

    @Implementation
    protected int encode_data_jni(byte[] enc, byte[] data, int len) {
        State s = state(enc);
        if (s == null || data == null || len <= 0 || len > data.length) {
            return ERROR;
        }
        s.png = null;
        try {
            GridMatrix symbol = new GridMatrix();
            if (s.version > 0) {
                symbol.setPreferredVersion(s.version);
            }
            if (s.minEcl > 0) {
                symbol.setPreferredEccLevel(s.minEcl);
            }
            symbol.setModuleWidth(1);
            symbol.setQuietZoneHorizontal(0);
            symbol.setQuietZoneVertical(0);
            symbol.setContent(new String(data, 0, len, StandardCharsets.UTF_8));

            int module = s.moduleSize;
            int margin = s.quietZone * module;
            int width = symbol.getWidth() * module + 2 * margin;
            int height = symbol.getHeight() * module + 2 * margin;
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            try {
                g.setColor(java.awt.Color.WHITE);
                g.fillRect(0, 0, width, height);
                g.translate(margin, margin);
                new Java2DRenderer(g, module, Color.WHITE, Color.BLACK).render(symbol);
            } finally {
                g.dispose();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(image, "png", out)) {
                return ERROR;
            }
            s.png = out.toByteArray();
            return 0;
        } catch (RuntimeException | IOException e) {
            return ERROR;
        }
    }

    /**
     * Size of the PNG of the last encode, 0 when there is none.
     */
    @Implementation
    protected int get_bmp_data_size_jni(byte[] enc) {
        State s = state(enc);
        if (s == null) {
            return ERROR;
        }
        return s.png == null ? 0 : s.png.length;
    }

    /**
     * Copies the PNG into bmpData and returns its size.
     */
    @Implementation
    protected int get_bmp_data_jni(byte[] enc, byte[] bmpData) {
        State s = state(enc);
        if (s == null || s.png == null || bmpData == null || bmpData.length < s.png.length) {
            return ERROR;
        }
        System.arraycopy(s.png, 0, bmpData, 0, s.png.length);
        return s.png.length;
    }
}
