package com.garrovo.zhihuiyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

import com.garrovo.android.CaptureActivity;
import com.garrovo.zhihuiyan.ui.activity.MainActivity;
import com.garrovo.zhihuiyan.ui.activity.ResultActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Issue 8: scanning from MainActivity's scan button; frames go to Robolectric's camera. */
public class ScanTest extends AppTestBase {
    private ActivityController<CaptureActivity> capture;

    /** Main screen, scan button, capture screen with its surface created. */
    private CaptureActivity openCapture() {
        MainActivity main = startMain();
        main.findViewById(R.id.btn_scan).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        SurfaceView preview = capture.get().findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        return capture.get();
    }

    /** A 640x480 NV21 frame whose scan rect (170,90)-(470,390) carries text; chroma 128 = grayscale. */
    private static byte[] frame(String text, boolean gray) {
        byte[] f = new byte[640 * 480 * 3 / 2];
        Arrays.fill(f, 640 * 480, f.length, (byte) (gray ? 128 : 90));
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < t.length; i++) {
            f[(90 + i / 300) * 640 + 170 + i % 300] = t[i];
        }
        return f;
    }

    private static String reply(String action, String type, String content) {
        return "{\"state\":\"0\",\"result\":{\"action\":\"" + action + "\",\"resulttype\":\"" + type
                + "\",\"content\":\"" + content + "\",\"GoodsID\":\"g1\",\"GoodsName\":\"n\"},\"productId\":\"p1\"}";
    }

    /** Delivers a frame and brings up the result screen it leads to; then back to scanning. */
    private ResultActivity scanToResult(String text, boolean gray, int id) {
        CaptureActivity cap = capture.get();
        shadowOf(cap.getCameraManager().camera).invokePreviewCallback(frame(text, gray));
        idleUntil(() -> shadowOf(cap).peekNextStartedActivity() != null);
        ResultActivity result = next(cap, ResultActivity.class);
        assertEquals(id, result.getIntent().getIntExtra("id", 0));
        capture.pause().resume();
        return result;
    }

    @Test
    public void scanRoutesGrayAndColouredCodesToResultScreens() {
        openCapture();
        ResultActivity text = scanToResult(reply("normal", "Text", "hello"), true, 1);
        assertTrue(shows(text.findViewById(R.id.resultinfo_text_context), "hello"));
        assertEquals("p1", text.getIntent().getStringExtra("productId"));
        ResultActivity link = scanToResult(reply("normal", "Link", "http://a.example/l"), true, 2);
        assertEquals("http://a.example/l",
                shadowOf((WebView) link.findViewById(R.id.resultinfo_web_context)).getLastLoadedUrl());
        ResultActivity trace = scanToResult(reply("traceinfo", "Text", "t"), true, 3);
        assertEquals(View.VISIBLE, trace.findViewById(R.id.resultinfo_resultrace_show).getVisibility());
        assertEquals("p1", trace.getIntent().getStringExtra("productId"));
        ResultActivity url = scanToResult("{\"content\":\"http://b.example/u\"}", false, 2);
        assertEquals("http://b.example/u",
                shadowOf((WebView) url.findViewById(R.id.resultinfo_web_context)).getLastLoadedUrl());
    }
}
