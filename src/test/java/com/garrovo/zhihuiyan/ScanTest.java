/*
 * Tests scanning from MainActivity's scan button into CaptureActivity, whose camera is
 * Robolectric's shadow camera. openCapture builds the capture screen and fires its surface
 * callbacks by hand. frame writes a text straight into the luma bytes of an NV21 frame, and
 * deliverUntil keeps feeding that frame through the preview callback until a condition holds. scan
 * takes the intent the decoded reply started and returns the capture screen to scanning, and
 * scanToResult then builds the result screen from that intent.
 */
package com.garrovo.zhihuiyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrovo.android.AppString;
import com.garrovo.android.CaptureActivity;
import com.garrovo.android.ResultBean;
import com.garrovo.zhihuiyan.db.DbHelper;
import com.garrovo.zhihuiyan.ui.activity.MainActivity;
import com.garrovo.zhihuiyan.ui.activity.ResultActivity;
import com.j256.ormlite.dao.Dao;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Scanning from MainActivity's scan button; frames go to Robolectric's camera. */
public class ScanTest extends AppTestBase {
    /**
     * Kept as a field so scan can pause and resume the same controller between scans, and
     * deliverUntil can reach its camera.
     */
    private ActivityController<CaptureActivity> capture;

    /** Main screen, scan button, capture screen with its surface created. */
    private CaptureActivity openCapture() {
        MainActivity main = startMain();
        main.findViewById(R.id.btn_scan).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        SurfaceView preview = capture.get().findViewById(R.id.preview_view);
        // The fake holder never creates a surface by itself, so each registered callback is told
        // directly.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        return capture.get();
    }

    /** A 640x480 NV21 frame whose scan rect (170,90)-(470,390) carries text; chroma 128 = grayscale. */
    private static byte[] frame(String text, boolean gray) {
        // NV21 holds width × height luma bytes plus half as many interleaved chroma bytes: 307200
        // + 153600 = 460800.
        byte[] f = new byte[640 * 480 * 3 / 2];
        // Only the chroma half is filled, with 128 for gray frames or 90 for coloured ones; luma
        // stays zero except where text is written.
        Arrays.fill(f, 640 * 480, f.length, (byte) (gray ? 128 : 90));
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < t.length; i++) {
            // Byte i goes to row 90 + i / 300 and column 170 + i % 300, so the text wraps every
            // 300 bytes inside the scan rect; for example, byte 305 lands at row 91, column 175.
            f[(90 + i / 300) * 640 + 170 + i % 300] = t[i];
        }
        return f;
    }

    private static String reply(String action, String type, String content) {
        // Builds a state "0" JSON reply from the given action, result type and content, with fixed
        // goods and product ids; the content is inserted unescaped, so it must not contain quotes.
        return "{\"state\":\"0\",\"result\":{\"action\":\"" + action + "\",\"resulttype\":\"" + type
                + "\",\"content\":\"" + content + "\",\"GoodsID\":\"g1\",\"GoodsName\":\"n\"},\"productId\":\"p1\"}";
    }

    /** Hands f to the camera whenever the capture screen has asked for a frame, until done holds. */
    private void deliverUntil(byte[] f, BooleanSupplier done) {
        idleUntil(() -> {
            if (done.getAsBoolean()) {
                return true;
            }
            // Each poll of idleUntil that finds done false delivers the frame again, so a screen
            // that asks anew after a failed decode is answered.
            shadowOf(capture.get().getCameraManager().camera).invokePreviewCallback(f);
            return false;
        });
    }

    /** Scans until a screen starts and returns its intent; then back to scanning (pause, resume). */
    private Intent scan(String text, boolean gray) {
        CaptureActivity cap = capture.get();
        // peek leaves the intent queued, so the get that follows pause and resume still returns
        // it.
        deliverUntil(frame(text, gray), () -> shadowOf(cap).peekNextStartedActivity() != null);
        capture.pause().resume();
        return shadowOf(cap).getNextStartedActivity();
    }

    /** Scans and brings up the result screen the frame leads to, asserting its page id. */
    private ResultActivity scanToResult(String text, boolean gray, int id) {
        Intent intent = scan(text, gray);
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        // In these tests the id extra picks the panel: 1 for text, 2 for web and 3 for trace; a
        // missing extra reads as 0.
        assertEquals(id, intent.getIntExtra("id", 0));
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void captureScreenHasItsTitleAndDrawsTheFrame() {
        CaptureActivity cap = openCapture();
        assertEquals("扫一扫", ((TextView) cap.findViewById(R.id.title)).getText().toString());
        View finder = cap.findViewById(R.id.viewfinder_view);
        // The width stays zero until layout has run, so the bitmap can only be sized after that.
        idleUntil(() -> finder.getWidth() > 0);
        Bitmap drawn = Bitmap.createBitmap(finder.getWidth(), finder.getHeight(), Bitmap.Config.ARGB_8888);
        finder.draw(new Canvas(drawn));
        // the scan rect (170,90)-(470,390) of the 640x480 preview, stretched over the view
        int left = 170 * finder.getWidth() / 640;
        int middle = 240 * finder.getHeight() / 480;
        assertNotEquals(drawn.getPixel(left - 10, middle), drawn.getPixel(left, middle));
    }

    @Test
    public void scanRoutesGrayAndColouredCodesToResultScreens() {
        openCapture();
        // Gray frames carrying normal replies route by result type, Text to 1 and Link to 2, while
        // traceinfo goes to 3; a coloured frame holding only a content URL goes to the web panel.
        ResultActivity text = scanToResult(reply("normal", "Text", "hello"), true, 1);
        assertTrue(shows(text.findViewById(R.id.resultinfo_text_context), "hello"));
        assertEquals("p1", text.getIntent().getStringExtra("productId"));
        ResultActivity link = scanToResult(reply("normal", "Link", "http://127.0.0.1/l"), true, 2);
        assertEquals("http://127.0.0.1/l",
                shadowOf((WebView) link.findViewById(R.id.resultinfo_web_context)).getLastLoadedUrl());
        // a "www" link gets its scheme
        ResultActivity www = scanToResult(reply("normal", "Link", "www.example.com"), true, 2);
        assertEquals("http://www.example.com",
                shadowOf((WebView) www.findViewById(R.id.resultinfo_web_context)).getLastLoadedUrl());
        ResultActivity trace = scanToResult(reply("traceinfo", "Text", "t"), true, 3);
        assertEquals(View.VISIBLE, trace.findViewById(R.id.resultinfo_resultrace_show).getVisibility());
        assertEquals("p1", trace.getIntent().getStringExtra("productId"));
        ResultActivity url = scanToResult("{\"content\":\"http://127.0.0.1/u\"}", false, 2);
        assertEquals("http://127.0.0.1/u",
                shadowOf((WebView) url.findViewById(R.id.resultinfo_web_context)).getLastLoadedUrl());
    }

    @Test
    public void shoppingReplyIsStoredAndASecondScanUpdatesItsRow() throws Exception {
        openCapture();
        // A fresh DbHelper reads ResultBean's table so its row count can be compared across scans.
        Dao<ResultBean, ?> dao = new DbHelper(app).getDao(ResultBean.class);
        long before = dao.countOf();
        // The first shopping reply adds one row; the second updates that row, so the count stays
        // at before + 1 and the last row holds the new content.
        scanToResult(reply("shopping", "Text", "first"), true, 1);
        assertEquals(before + 1, dao.countOf());
        ResultActivity again = scanToResult(reply("shopping", "Text", "second"), true, 1);
        assertTrue(shows(again.findViewById(R.id.resultinfo_text_context), "second"));
        List<ResultBean> rows = dao.queryForAll();
        assertEquals(before + 1, rows.size());
        assertEquals("second", rows.get(rows.size() - 1).getContent());

        // a reply the table can't take is reported and leaves the database free for the next
        scanToResult(reply("shopping", "Text", "third").replace("\"GoodsID\":\"g1\",", ""), true, 1);
        assertEquals(app.getString(R.string.error_exception), toast());
        scanToResult(reply("shopping", "Text", "fourth"), true, 1);
        rows = dao.queryForAll();
        assertEquals("fourth", rows.get(rows.size() - 1).getContent());
    }

    @Test
    public void failedFramesAskForTheNextAndOtherRepliesRoute() {
        openCapture();
        // a dark frame without a code raises the exposure one step: (6 - -6) / 6 = 2
        deliverUntil(frame("", false),
                () -> capture.get().getCameraManager().camera.getParameters().getExposureCompensation() == 2);
        // Each call re-sends its frame until its toast appears: for state NULL, for an error state
        // whose content is shown, and for the literal reply null.
        deliverUntil(frame("{\"state\":\"NULL\"}", true), () -> "没有查询到数据".equals(toast()));
        deliverUntil(frame("{\"state\":\"ERROR000001\",\"result\":{\"content\":\"e1\"}}", true),
                () -> "e1".equals(toast()));
        deliverUntil(frame("null", true), () -> "暂无结果".equals(toast()));
        // the service-down marker is no content: the next frame is asked for, nothing is shown
        shadowOf(capture.get().getCameraManager().camera)
                .invokePreviewCallback(frame("{\"content\":\"查询服务现在不可用\"}", false));
        // scanToResult's feeding resumes with a bare content reply, which lands in the text panel.
        ResultActivity plain = scanToResult("{\"content\":\"plain\"}", false, 1);
        assertTrue(shows(plain.findViewById(R.id.resultinfo_text_context), "plain"));
        Intent view = scan(reply("normal", "LinkNewWindow", "127.0.0.1/w"), true);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/w", view.getDataString());
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("D1");
        // AppString.CHAR_PHONE in the content is replaced by the device id set just above, D1, and
        // the resulting link is passed in the value extra to the web panel.
        ResultActivity phone = scanToResult(reply("phoneidentifier", "Text", "http://127.0.0.1/?d=" + AppString.CHAR_PHONE), true, 2);
        assertEquals("http://127.0.0.1/?d=D1", phone.getIntent().getStringExtra("value"));
    }
}
