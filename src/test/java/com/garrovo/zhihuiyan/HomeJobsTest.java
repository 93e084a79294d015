/*
 * Exercises the home screen's features from MainActivity: the update offer and scan button, the
 * startup permission request, the grid entries and the news and ranking tabs. List tests count
 * data rows without headers and footers, build rows through the adapter and check Fresco pictures
 * by the path in the controller text. Paging is driven either by an upward drag on RefreshLayout
 * or by calling onLoad and onRefresh directly. loadMoreAfterAFailure points API_URL at a path the
 * server doesn't serve for one call, to show that a failed page is asked for again.
 */
package com.garrovo.zhihuiyan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrovo.SystemSettings;
import com.garrovo.android.CaptureActivity;
import com.garrovo.stubs.StandInServer;
import com.garrovo.zhihuiyan.entity.MannersItem;
import com.garrovo.zhihuiyan.ui.activity.FreshActivity;
import com.garrovo.zhihuiyan.ui.activity.FreshDetailsActivity;
import com.garrovo.zhihuiyan.ui.activity.IdentificationActivity;
import com.garrovo.zhihuiyan.ui.activity.MainActivity;
import com.garrovo.zhihuiyan.ui.activity.NullActivity;
import com.garrovo.zhihuiyan.ui.activity.PropagandaActivity;
import com.garrovo.zhihuiyan.ui.activity.ResultActivity;
import com.garrovo.zhihuiyan.ui.activity.WebviewActivity;
import com.garrovo.zhihuiyan.ui.fragment.HomeTab2Fragment;
import com.garrovo.zhihuiyan.ui.fragment.HomeTab3Fragment;
import com.garrovo.zhihuiyan.ui.fragment.LikeFragment;
import com.garrovo.zhihuiyan.util.Constant;
import com.garrovo.zhihuiyan.widget.RefreshLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's jobs, each started from MainActivity. */
public class HomeJobsTest extends AppTestBase {

    @Test
    public void newerVersionIsOfferedAndScanOpensCapture() {
        MainActivity main = startMain();
        // The update check answers some time after startup, so the test waits for the dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(1);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The positive button fires a VIEW intent for the apk address on the server.
        assertEquals(server.apiUrl() + "download/zhihuiyan-2.0.0.apk", view.getDataString());

        main.findViewById(R.id.btn_scan).performClick();
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionsAreAskedAndOnceGrantedSetupRuns() throws Exception {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
        // Undoes AppTestBase's grant, so MainActivity has to ask.
        shadowOf(app).denyPermissions(perms);
        // SystemSettings keeps a static shareInstance. Clearing it by reflection makes the
        // equipment id unset again even if an earlier test filled it.
        Field instance = SystemSettings.class.getDeclaredField("shareInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainActivity main = startMain();
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(perms, request.requestedPermissions);
        // Without the permissions, no equipment id has been read yet.
        assertNull(equipmentId());
        // a denial with "don't ask again" is not asked again at once
        main.onRequestPermissionsResult(request.requestCode, perms, new int[]{-1, -1});
        // assertSame proves that the last request is still the same object, so no new request was
        // made.
        assertSame(request, shadowOf(main).getLastRequestedPermission());

        shadowOf(app).grantPermissions(perms);
        // A result of 0 for both means granted, and the app goes on to read the equipment id.
        main.onRequestPermissionsResult(request.requestCode, perms, new int[]{0, 0});
        assertNotNull(equipmentId());
    }

    @Test
    public void freshShopsLoadPageByPageAndOpenAShop() throws Exception {
        // 25 shops: two full pages of 10 and a last one of 5, two shops a row
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The seed is read into memory and padded there, so the shared server's file stays
        // unchanged.
        JsonArray shops = seed.getAsJsonArray("freshShops");
        // Copies of the first shop, with new ids and names, fill the list up to 25. Numbering
        // starts at shops.size()+1, so each name matches its position and 店25 comes last.
        for (int i = shops.size() + 1; i <= 25; i++) {
            JsonObject shop = shops.get(0).getAsJsonObject().deepCopy();
            shop.addProperty("id", "extra" + i);
            shop.addProperty("appName", "店" + i);
            shops.add(shop);
        }
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        // A second server only for this test, stopped in finally; only API_URL is pointed at it,
        // and the next test's setup points it back.
        StandInServer many = StandInServer.start(file);
        Constant.API_URL = many.apiUrl();
        try {
            MainActivity main = startMain();
            grid(main, 0);
            FreshActivity fresh = next(main, FreshActivity.class);
            RefreshLayout layout = fresh.findViewById(R.id.swipe_tab1);
            ListView list = layout.getListView();
            // The first page of 10 shops makes 5 rows of two.
            idleUntil(() -> rows(list) == 5);
            View row = row(list, 0);
            assertEquals("品味购", text(row, R.id.name));
            assertEquals("鲜果汇", text(row, R.id.name1));
            // rl2 is the right-hand shop of the row, so it shows the second shop's picture.
            assertPicture(row.findViewById(R.id.rl2), "images/shop_fs02.png");

            pullUp(layout);
            // Two pages give 20 shops in 10 rows. The third page of 5 makes 13 rows, and the last
            // row holds 店25 alone on the left.
            idleUntil(() -> rows(list) == 10);
            pullUp(layout);
            idleUntil(() -> rows(list) == 13);
            assertEquals("店25", text(row(list, 12), R.id.name));
            // A pull after all 25 shops have loaded must send no request.
            int sent = many.log().size();
            pullUp(layout);
            idleFor(4);
            assertEquals(sent, many.log().size());
            ((SwipeRefreshLayout.OnRefreshListener) fresh).onRefresh();
            // A refresh loads from the first page again, back to 5 rows.
            idleUntil(() -> rows(list) == 5);

            row(list, 0).findViewById(R.id.rl2).performClick();
            Intent open = shadowOf(fresh).getNextStartedActivity();
            assertEquals(FreshDetailsActivity.class.getName(), open.getComponent().getClassName());
            // Clicking rl2 opens the right-hand shop, whose appid and title go in the extras.
            assertEquals("fs02", open.getStringExtra("appid"));
            assertEquals("鲜果汇", open.getStringExtra("title"));
        } finally {
            many.stop();
        }
    }

    @Test
    public void shopDetailsShowImagesTextAndLinkOrTheFailure() {
        MainActivity main = startMain();
        grid(main, 1);
        FreshDetailsActivity details = next(main, FreshDetailsActivity.class);
        LinearLayout images = details.findViewById(R.id.imagLayout);
        // The images are added only after the details reply arrives.
        idleUntil(() -> images.getChildCount() > 0);
        // Looking the text up from the decor view searches the whole window, not just the content
        // view.
        assertEquals("拍沃购", text(details.getWindow().getDecorView(), R.id.title));
        assertEquals(2, images.getChildCount());
        assertPicture(images.getChildAt(1), "images/shop_pwg_2.png");
        assertEquals("品味购：新鲜直达，产地直供，扫码可溯源。", text(details.getWindow().getDecorView(), R.id.fresh_content));
        details.findViewById(R.id.fresh_link).performClick();
        Intent link = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.apiUrl() + "pages/shop_pwg.html", link.getDataString());

        // An appid the server has no shop for: the screen shows the server's error text as a
        // toast.
        Intent none = new Intent(app, FreshDetailsActivity.class).putExtra("appid", "none").putExtra("title", "x");
        Robolectric.buildActivity(FreshDetailsActivity.class, none).setup();
        idleUntil(() -> "店铺不存在: none".equals(toast()));
    }

    @Test
    public void marksListOpensTheMarkPage() {
        MainActivity main = startMain();
        grid(main, 2);
        IdentificationActivity marks = next(main, IdentificationActivity.class);
        ListView list = ((RefreshLayout) marks.findViewById(R.id.listview)).getListView();
        // One mark per row here, so 10 marks give 10 rows, unlike the two-a-row lists.
        idleUntil(() -> rows(list) == 10);
        View row = row(list, 0);
        assertEquals("绿色食品标志", text(row, R.id.title));
        assertPicture(row.findViewById(R.id.rl1), "images/mark_201.png");

        // The position includes the header count, while the id argument is the data index.
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        WebviewActivity web = next(marks, WebviewActivity.class);
        WebView page = web.findViewById(R.id.webview);
        // The mark page opens in WebviewActivity; Robolectric's WebView only records the URL it
        // was given.
        assertEquals(server.apiUrl() + "pages/mark_201.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void titleOnlyScreensAndPropagandaTabs() {
        MainActivity main = startMain();
        grid(main, 4);
        // NullActivity serves both the grid entry and the points entry, and only the title it
        // shows differs.
        NullActivity ttb = next(main, NullActivity.class);
        assertEquals("通通保", text(ttb.getWindow().getDecorView(), R.id.title_text));
        main.findViewById(R.id.tab4).performClick();
        main.findViewById(R.id.integral_layout).performClick();
        NullActivity points = next(main, NullActivity.class);
        assertEquals("积分", text(points.getWindow().getDecorView(), R.id.title_text));

        grid(main, 3);
        PropagandaActivity offers = next(main, PropagandaActivity.class);
        ViewPager pager = offers.findViewById(R.id.view_pager);
        View left = offers.findViewById(R.id.tv_left);
        View right = offers.findViewById(R.id.tv_right);
        // Clicking a label turns the pager, and setting the pager moves the selection; both
        // directions are checked.
        right.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(right.isSelected() && !left.isSelected());
        pager.setCurrentItem(0);
        assertTrue(left.isSelected() && !right.isSelected());
    }

    @Test
    public void newsLoadPageByPageAndOpenAnArticle() {
        MainActivity main = startMain();
        main.findViewById(R.id.tab2).performClick();
        // fragment finds the tab's fragment so its refresh and load callbacks can be called
        // directly.
        Fragment tab = fragment(main.getSupportFragmentManager().getFragments(), HomeTab2Fragment.class);
        ListView list = ((RefreshLayout) main.findViewById(R.id.tab2_refresh)).getListView();
        idleUntil(() -> rows(list) == 10);
        View row = row(list, 0);
        assertEquals("春季蔬菜安全选购指南", text(row, R.id.title));
        // The summary starts with two tab characters, which stay in the shown text.
        assertEquals("\t\t资讯摘要 1：春季蔬菜安全选购指南。", text(row, R.id.info_content));
        assertPicture(row.findViewById(R.id.info_image), "images/info_01.png");

        // a failed load-more asks for the same page the next time
        loadMoreAfterAFailure(tab);
        // The retry brings the page that failed: 10 + 2 = 12 rows, so that page held 2 items.
        idleUntil(() -> rows(list) == 12);
        ((SwipeRefreshLayout.OnRefreshListener) tab).onRefresh();
        // A refresh goes back to the first 10 items only.
        idleUntil(() -> rows(list) == 10);

        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        WebviewActivity web = next(main, WebviewActivity.class);
        assertEquals(server.apiUrl() + "pages/info_01.html",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void rankingsShowLikedAndBoringAndOpenAProduct() {
        MainActivity main = startMain();
        main.findViewById(R.id.tab3).performClick();
        Fragment tab = fragment(main.getSupportFragmentManager().getFragments(), HomeTab3Fragment.class);
        ViewPager pager = main.findViewById(R.id.rank_pager);
        View liked = main.findViewById(R.id.rank_satisfied);
        View boring = main.findViewById(R.id.rank_complaint);
        boring.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(boring.isSelected() && !liked.isSelected());
        pager.setCurrentItem(0);
        assertTrue(liked.isSelected() && !boring.isSelected());

        ListView[] lists = new ListView[2];
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            // The fragment created with arguments is the second ranking page; the one without is
            // the first.
            boolean second = f.getArguments() != null;
            lists[second ? 1 : 0] = ((RefreshLayout) f.getView().findViewById(R.id.like_refresh_swipe)).getListView();
        }
        idleUntil(() -> rows(lists[0]) > 0 && rows(lists[1]) > 0);
        for (int page = 0; page < 2; page++) {
            View row = row(lists[page], 0);
            MannersItem first = item(lists[page], 0);
            MannersItem second = item(lists[page], 1);
            // Page 0 is ranked by agree counts and page 1 by boring counts, so the first item's
            // count must be at least the second's.
            int count = page == 0 ? first.getAgreeTimes() : first.getBoringTimes();
            assertTrue(count >= (page == 0 ? second.getAgreeTimes() : second.getBoringTimes()));
            assertEquals(first.getTitle(), text(row, R.id.grid_title));
            assertEquals(String.valueOf(count), text(row, R.id.grid_fabulous));
            // Hots must equal the RatingBar value exactly, with no tolerance.
            assertEquals(first.getHots(), ((RatingBar) row.findViewById(R.id.grid_rating)).getRating(), 0);
            // Each row holds two items; the second one's title is in grid_title1.
            assertEquals(second.getTitle(), text(row, R.id.grid_title1));
            // The server base is cut off the picture URL, because assertPicture looks for a path
            // inside the controller text.
            assertPicture(row.findViewById(R.id.grid_head), first.getBackkPic().substring(server.apiUrl().length()));
        }

        // a failed load-more asks for the same page the next time: 12 items, two a row
        Fragment ranking = tab.getChildFragmentManager().getFragments().get(0);
        loadMoreAfterAFailure(ranking);
        // 12 items at two a row make 6 rows once the retried page has arrived.
        idleUntil(() -> rows(lists[ranking.getArguments() == null ? 0 : 1]) == 6);

        MannersItem top = item(lists[0], 0);
        row(lists[0], 0).findViewById(R.id.rl1).performClick();
        // Peeked so that next can still build ResultActivity from the same intent.
        Intent open = shadowOf(main).peekNextStartedActivity();
        // With a default of true, the check passes only if the extra is present and false.
        assertFalse(open.getBooleanExtra("isscancode", true));
        assertEquals(top.getId(), open.getStringExtra("data_id"));
        // The log size before opening, so only the requests made after this point are searched.
        int before = server.log().size();
        next(main, ResultActivity.class);
        idleUntil(() -> server.log().subList(before, server.log().size()).contains("GET products [id] -> 200 获取成功"));
    }

    private void grid(MainActivity main, int position) {
        GridView grid = main.findViewById(R.id.home_grid);
        // As in CouponTest, getChildAt counts laid-out children, so position equals child index
        // only while the grid shows its first items.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** One load-more against a path the server doesn't serve, then one against the server. */
    private static void loadMoreAfterAFailure(Fragment list) {
        // A base path the server doesn't serve makes the load fail with a toast; the toast is
        // reset first so the wait sees this new one.
        Constant.API_URL = server.apiUrl() + "gone/";
        ShadowToast.reset();
        ((RefreshLayout.OnLoadListener) list).onLoad();
        idleUntil(() -> toast() != null);
        // Put back before the second onLoad, which must ask for the same page again.
        Constant.API_URL = server.apiUrl();
        ((RefreshLayout.OnLoadListener) list).onLoad();
    }

    /** A finger drawn up the list once it is scrolled to its end. */
    private static void pullUp(RefreshLayout layout) {
        ListView list = layout.getListView();
        // The list is moved to its last item first, so the drag happens at the list's end.
        list.setSelection(list.getCount() - 1);
        idleFor(2);
        long t = SystemClock.uptimeMillis();
        // Down at y=400, moved to 300, then up: a 100-pixel upward drag, with all three events
        // stamped at the same time.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 300, 0));
    }

    private static int rows(ListView list) {
        // Data rows only: for example, a count of 12 with one footer and no header gives 11.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int i) {
        // A new row from the adapter for data index i, offset past the headers.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static MannersItem item(ListView list, int i) {
        // Unwraps the HeaderViewListAdapter, so i indexes the data directly with no header offset.
        return (MannersItem) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertPicture(View view, String path) {
        String controller = String.valueOf(((SimpleDraweeView) view).getController());
        assertTrue(controller, controller.contains(path));
    }

    private static Fragment fragment(List<Fragment> fragments, Class<?> cls) {
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        // Fails the test when the list holds no fragment of that class.
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static Object equipmentId() throws Exception {
        // Reads the private equipment id from the SystemSettings instance by reflection; null
        // means it hasn't been read yet.
        Field id = SystemSettings.class.getDeclaredField("m_equipmentId");
        id.setAccessible(true);
        return id.get(SystemSettings.getInstance());
    }
}
