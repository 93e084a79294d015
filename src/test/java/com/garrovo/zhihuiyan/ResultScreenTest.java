/*
 * Tests the product result screen, reached by clicking tiles in the ranking lists on
 * MainActivity's third tab, with replies coming from the base class's server. The helpers chain
 * together: ranking picks a page's list, tile waits until that list's adapter builds a row showing
 * the title, and open clicks the tile and waits for the started ResultActivity to finish loading.
 * count reads the number a tile displays, so a test can compare it before and after rating. Tests
 * that rate first store a uid in the "user" preferences, and the last test checks the server's
 * request log.
 */
package com.garrovo.zhihuiyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrovo.zhihuiyan.ui.activity.LoginActivity;
import com.garrovo.zhihuiyan.ui.activity.MainActivity;
import com.garrovo.zhihuiyan.ui.activity.ResultActivity;
import com.garrovo.zhihuiyan.widget.PagerSlidingTabStrip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The product result screen reached from a ranking tile, its trace tabs and the rating. */
public class ResultScreenTest extends AppTestBase {

    /** The ranking list of page (0 liked, 1 boring) on MainActivity's tab 3. */
    private static ListView ranking(MainActivity main, int page) {
        // The tab is clicked before rank_pager is looked up so the ranking page is on screen; the
        // page index is used directly as the pager's child index.
        main.findViewById(R.id.tab3).performClick();
        ViewPager pager = main.findViewById(R.id.rank_pager);
        return pager.getChildAt(page).findViewById(android.R.id.list);
    }

    /** The tile (rl1 or rl2) showing title, built by the ranking's own adapter. */
    private static View tile(ListView list, String title) {
        // A one-element array lets the lambda store the match, since a lambda may only capture
        // effectively final locals; idleUntil keeps polling until a loaded row shows the title.
        View[] found = new View[1];
        idleUntil(() -> (found[0] = findTile(list, title)) != null);
        return found[0];
    }

    private static View findTile(ListView list, String title) {
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            // Each row is built fresh from the adapter with no convert view, so rows that are off
            // screen are searched too and the list needs no layout.
            View v = list.getAdapter().getView(row, null, list);
            if (v.findViewById(R.id.rl1) == null) {
                continue; // the list's footer
            }
            if (shows(v.findViewById(R.id.rl1), title)) {
                return v.findViewById(R.id.rl1);
            }
            // Each row carries two tiles: the right one's text is searched under ll2, but rl2 is
            // returned because callers click it and read its count.
            if (shows(v.findViewById(R.id.ll2), title)) {
                return v.findViewById(R.id.rl2);
            }
        }
        return null;
    }

    /** The count a tile shows (agreeTimes on the liked page, boringTimes on the boring page). */
    private static int count(View tile) {
        // The tile's id picks the count view: rl1 reads grid_fabulous and any other id reads
        // grid_fabulous1; parseInt throws, failing the test, if the text is not a plain integer.
        TextView t = tile.findViewById(tile.getId() == R.id.rl1 ? R.id.grid_fabulous : R.id.grid_fabulous1);
        return Integer.parseInt(t.getText().toString());
    }

    private ResultActivity open(MainActivity main, String title) {
        tile(ranking(main, 0), title).performClick();
        ResultActivity result = next(main, ResultActivity.class);
        // The load counts as done when the message panel is hidden, or when the text panel is
        // visible with some text; this covers the text, link and HTML cases alike.
        idleUntil(() -> result.findViewById(R.id.resultinfo_message_show).getVisibility() == View.GONE
                || result.findViewById(R.id.resultinfo_text_context).getVisibility() == View.VISIBLE
                        && ((TextView) result.findViewById(R.id.resultinfo_text_context)).length() > 0);
        return result;
    }

    private void logIn() {
        // commit writes synchronously, so screens started afterwards see the uid; 1001 is the uid
        // the log lines checked at the end expect.
        app.getSharedPreferences("user", 0).edit().putString("uid", "1001").commit();
    }

    @Test
    public void rankingTileShowsTextWebOrHtmlPanel() {
        MainActivity main = startMain();
        ResultActivity text = open(main, "绿色鸡蛋");
        assertTrue(shows(text.findViewById(R.id.resultinfo_message_show), "绿色鸡蛋：产品信息正常，可放心食用。"));
        assertEquals(View.GONE, text.findViewById(R.id.resultinfo_web_context).getVisibility());

        // Three products lead to three panels: plain text in the message view, a link loaded as a
        // page under the server's api url, and markup handed to loadDataWithBaseURL.
        ResultActivity link = open(main, "进口牛奶");
        WebView web = link.findViewById(R.id.resultinfo_web_context);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(server.apiUrl() + "pages/product_102.html", shadowOf(web).getLastLoadedUrl());

        ResultActivity code = open(main, "手工挂面");
        web = code.findViewById(R.id.resultinfo_web_context);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>手工挂面</h2>"));

        // a product that can't be fetched stops the loader and says why
        Intent gone = new Intent(app, ResultActivity.class).putExtra("isscancode", false).putExtra("data_id", "none");
        // Built directly with an id the server has no product for, bypassing the ranking list.
        ResultActivity failed = Robolectric.buildActivity(ResultActivity.class, gone).setup().get();
        idleUntil(() -> "商品不存在: none".equals(toast()));
        assertEquals(View.GONE, failed.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void traceTabsFetchFromSoapService() {
        MainActivity main = startMain();
        ResultActivity result = open(main, "有机大米");
        View trace = result.findViewById(R.id.resultinfo_resultrace_show);
        assertEquals(View.VISIBLE, trace.getVisibility());
        PagerSlidingTabStrip strip = result.findViewById(R.id.title_indicator);
        // The strip's first child holds one view per tab; three are expected, the first titled
        // from a string resource and the second with fixed text.
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals(result.getString(0x7f07002d), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("检测报告", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(shows(trace, "有机大米，产地黑龙江五常，2024年秋季收获。"));
        // Clicking the third tab starts another fetch, and the wait ends only when the trace shows
        // both the origin line and the report line.
        tabs.getChildAt(2).performClick();
        idleUntil(() -> shows(trace, "产地：黑龙江省五常市，种植基地编号 WC-012。")
                && shows(trace, "有机大米检测报告：农药残留未检出，重金属符合国家标准。"));
    }

    @Test
    public void traceTabWithoutDataReturnsToMain() {
        MainActivity main = startMain();
        // This product's third trace tab has no data, so the screen finishes and starts
        // MainActivity.
        ResultActivity result = open(main, "富硒茶叶");
        PagerSlidingTabStrip strip = result.findViewById(R.id.title_indicator);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(2).performClick();
        idleUntil(result::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        // the same reply after the screen has been left changes nothing
        tile(ranking(main, 0), "富硒茶叶").performClick();
        // The second visit is built from the intent the tile click queued, so its controller can
        // take it through pause, stop and destroy by hand.
        ActivityController<ResultActivity> again = Robolectric.buildActivity(ResultActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        idleUntil(() -> again.get().findViewById(R.id.resultinfo_resultrace_show).getVisibility() == View.VISIBLE);
        // The log size is taken before the click so the test can wait for that request to reach
        // the server after the screen is destroyed; idleFor(5) then gives the reply time to
        // arrive, and it must start no activity.
        int sent = server.log().size();
        ((ViewGroup) ((PagerSlidingTabStrip) again.get().findViewById(R.id.title_indicator)).getChildAt(0))
                .getChildAt(2).performClick();
        again.pause().stop().destroy();
        idleUntil(() -> server.log().size() > sent);
        idleFor(5);
        assertNull(shadowOf(again.get()).getNextStartedActivity());
    }

    @Test
    public void ratingNeedsLogin() {
        MainActivity main = startMain();
        ResultActivity result = open(main, "绿色鸡蛋");
        // With no stored uid, each of the three buttons shows the login toast and starts
        // LoginActivity; getNextStartedActivity removes the intent, so each pass checks its own.
        for (int id : new int[]{R.id.message_bottom_good, R.id.message_bottom_common, R.id.message_bottom_bad}) {
            result.findViewById(id).performClick();
            assertEquals("你需要先登录才能执行该操作", toast());
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void ratingByUnknownUserLogsOutToLogin() {
        // The server does not know this uid, so rating clears the stored uid to an empty string
        // and sends the user to login.
        app.getSharedPreferences("user", 0).edit().putString("uid", "999999").commit();
        MainActivity main = startMain();
        ResultActivity result = open(main, "绿色鸡蛋");
        result.findViewById(R.id.message_bottom_good).performClick();
        idleUntil(result::isFinishing);
        assertEquals("", app.getSharedPreferences("user", 0).getString("uid", null));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void satisfiedRatingReloadsLikedRanking() {
        logIn();
        MainActivity main = startMain();
        // The liked count is read before rating; the wait then rebuilds the tile until its count
        // is exactly one higher.
        int before = count(tile(ranking(main, 0), "冷鲜猪肉"));
        ResultActivity result = open(main, "冷鲜猪肉");
        result.findViewById(R.id.message_bottom_good).performClick();
        idleUntil(() -> count(tile(ranking(main, 0), "冷鲜猪肉")) == before + 1);
    }

    @Test
    public void commentsSendBoringOrReportAndReloadBoringRanking() {
        logIn();
        MainActivity main = startMain();
        int before = count(tile(ranking(main, 1), "东北小米"));
        ResultActivity result = open(main, "东北小米");
        int[] buttons = {R.id.message_bottom_common, R.id.message_bottom_bad};
        for (int i = 0; i < buttons.length; i++) {
            // The common and bad buttons each open a comment dialog; i selects the flow tag at
            // index 3 + i and its expected text.
            result.findViewById(buttons[i]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            EditText text = dialog.findViewById(R.id.bananer_content);
            // Committing while the box is empty is refused with a toast and leaves the dialog
            // open.
            dialog.findViewById(R.id.pop_message_commit).performClick();
            assertEquals("写点评论吧", toast());
            assertTrue(dialog.isShowing());
            ViewGroup flow = dialog.findViewById(R.id.flowLayout);
            // The flow layout holds seven tags, and clicking one copies its text into the box.
            assertEquals(7, flow.getChildCount());
            flow.getChildAt(3 + i).performClick();
            assertEquals(i == 0 ? "口感差" : "有农残", text.getText().toString());
            dialog.findViewById(R.id.pop_message_commit).performClick();
            assertFalse(dialog.isShowing());
            // Each accepted comment adds one to the boring count: starting from 4, the count
            // becomes 5 after the first pass and 6 after the second.
            final int want = before + i + 1;
            idleUntil(() -> count(tile(ranking(main, 1), "东北小米")) == want);
            Dialog thanks = ShadowDialog.getLatestDialog();
            assertTrue(shows(thanks.getWindow().getDecorView(), "感谢您提的宝贵意见"));
        }
        String log = String.join("\n", server.log());
        // The server log must hold one record per comment, with statuses 2 and 3 for uid 1001 and
        // product 111.
        assertTrue(log.contains("rating by 1001 for 111: status 2"));
        assertTrue(log.contains("rating by 1001 for 111: status 3"));
    }
}
