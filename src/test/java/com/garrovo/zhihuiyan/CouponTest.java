/*
 * Covers the lucky draw reached from the home grid, the coupon list under the Mine tab and
 * TGMResultActivity. logIn writes only a uid into the "user" preferences, so no login screen is
 * involved, and propaganda opens PropagandaActivity from grid item 3. The draw test reads the
 * GetSweepstake that the app put in its intent and compares the prize screen with it. The list
 * test walks the adapter for three known GM codes and opens the expired one.
 */
package com.garrovo.zhihuiyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrovo.zhihuiyan.entity.GetSweepstake;
import com.garrovo.zhihuiyan.ui.activity.CashCouponActivity;
import com.garrovo.zhihuiyan.ui.activity.LoginActivity;
import com.garrovo.zhihuiyan.ui.activity.MainActivity;
import com.garrovo.zhihuiyan.ui.activity.PropagandaActivity;
import com.garrovo.zhihuiyan.ui.activity.TGMResultActivity;

import org.junit.Test;

/** The lucky draw, the coupon list and the prize screen with its GM code image. */
public class CouponTest extends AppTestBase {

    private void logIn(String uid) {
        // commit writes at once, so the uid is in place before the next activity reads it.
        app.getSharedPreferences("user", 0).edit().putString("uid", uid).commit();
    }

    private PropagandaActivity propaganda() {
        MainActivity main = startMain();
        GridView grid = main.findViewById(R.id.home_grid);
        // getChildAt counts laid-out children, so index 3 is the fourth item only while the grid
        // shows its first items.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        return next(main, PropagandaActivity.class);
    }

    private static String text(TGMResultActivity prize, int id) {
        return ((TextView) prize.findViewById(id)).getText().toString();
    }

    /** Waits for the GM code image and checks it is a plausible symbol picture. */
    private static void assertCodeImage(TGMResultActivity prize) {
        ImageView image = prize.findViewById(R.id.img_canvas);
        // The code image is set later, so the test waits until a BitmapDrawable is present.
        idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Square and from 100 up to 1999 pixels wide: 400x400 passes, while 400x380 or 50x50
        // fails.
        assertTrue(bmp.getWidth() >= 100 && bmp.getWidth() < 2000 && bmp.getWidth() == bmp.getHeight());
    }

    @Test
    public void drawOpensPrizeScreenWithCodeImage() {
        logIn("1002");
        PropagandaActivity page = propaganda();
        page.findViewById(R.id.btn_draw).performClick();
        // peek leaves the intent queued so that next below can still consume it.
        idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        GetSweepstake won = (GetSweepstake) shadowOf(page).peekNextStartedActivity().getSerializableExtra("GetSweepstake");
        TGMResultActivity prize = next(page, TGMResultActivity.class);
        // The code extra must be the same GM value the draw returned.
        assertEquals(won.getData().getGM(), prize.getIntent().getStringExtra("code"));
        assertTrue(won.getData().getGM().startsWith("GM"));
        assertEquals(won.getData().getTrophyName(), text(prize, R.id.tv_trophy_name));
        String event = text(prize, R.id.tv_event_ame);
        // The expected address depends on which event the draw returned.
        assertEquals(event.equals("新春扫码抽奖") ? "市中心兑奖点(杭州人民路88号)城西兑奖点(杭州文一西路100号)"
                : "超市服务台(南京解放路12号)", text(prize, R.id.tv_address));
        assertEquals("未兑奖", text(prize, R.id.tv_winner_is_scaned));
        assertCodeImage(prize);
    }

    @Test
    public void drawNeedsLoginAndShowsServerError() {
        // No logIn here, and the toast and the LoginActivity launch are checked without any
        // idling.
        PropagandaActivity page = propaganda();
        page.findViewById(R.id.btn_draw).performClick();
        assertEquals("你需要先登录才能执行该操作", toast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // A uid the server doesn't know: the draw shows the server's error toast and opens no
        // screen.
        logIn("999999");
        page.findViewById(R.id.btn_draw).performClick();
        idleUntil(() -> "用户不存在，请重新登录".equals(toast()));
        // The LoginActivity intent was consumed above, so null means the second draw started
        // nothing.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void couponListShowsStatesAndOpensPrize() {
        logIn("1001");
        MainActivity main = startMain();
        main.findViewById(R.id.tab4).performClick();
        idleFor(2);
        main.findViewById(R.id.coupon_layout).performClick();
        CashCouponActivity coupons = next(main, CashCouponActivity.class);
        ListView list = coupons.findViewById(android.R.id.list);
        // Waits for at least three data rows, not counting header and footer views.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() >= 3);
        // Each GM code paired with the status text its row must show.
        String[][] want = {{"GM20240001", "未兑换"}, {"GM20240002", "已兑换"}, {"GM20230003", "已过期"}};
        int checked = 0;
        // Positions start after the headers; items that are not a DataBean, including null, are
        // skipped.
        for (int pos = list.getHeaderViewsCount(); pos < list.getAdapter().getCount(); pos++) {
            Object item = list.getAdapter().getItem(pos);
            if (!(item instanceof GetSweepstake.DataBean)) {
                continue;
            }
            GetSweepstake.DataBean bean = (GetSweepstake.DataBean) item;
            for (String[] w : want) {
                if (w[0].equals(bean.getGM())) {
                    // A new row is built with a null convertView, so the check doesn't depend on
                    // which rows are on screen.
                    View row = list.getAdapter().getView(pos, null, list);
                    assertTrue(shows(row, bean.getEventName()) && shows(row, bean.getTrophyName())
                            && shows(row, bean.getMaketName()));
                    assertTrue(w[1], shows(row, w[1]));
                    checked++;
                    if (w[0].equals("GM20230003")) {
                        // Only the expired coupon is opened, to check that it still leads to a
                        // prize screen with all its details.
                        list.performItemClick(row, pos, pos);
                        TGMResultActivity prize = next(coupons, TGMResultActivity.class);
                        assertEquals("GM20230003", prize.getIntent().getStringExtra("code"));
                        assertEquals("已过期", text(prize, R.id.tv_winner_is_scaned));
                        assertEquals("二等奖：大米五斤", text(prize, R.id.tv_trophy_name));
                        assertEquals("2023-03-31", text(prize, R.id.tv_time));
                        assertEquals("凭兑奖码到兑奖点领取", text(prize, R.id.tv_notice));
                        assertEquals("每人每天限领一次", text(prize, R.id.tv_remark));
                        assertEquals("智慧眼生鲜超市", text(prize, R.id.tv_maket_name));
                        assertCodeImage(prize);
                    }
                }
            }
        }
        // Exactly three: each wanted code must be matched once, so a missing or repeated code
        // fails.
        assertEquals(3, checked);
    }
}
