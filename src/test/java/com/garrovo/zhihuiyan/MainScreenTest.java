/*
 * Drives the launcher screen from AppTestBase's startMain. It checks that the home grid holds five
 * entries and that the header text is shown. It then clicks the last three tabs in order and
 * checks that each one moves the pager, marks its tab selected and shows its page's title.
 */
package com.garrovo.zhihuiyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.garrovo.zhihuiyan.ui.activity.MainActivity;

import org.junit.Test;

/** The launcher: header, four tabs, the home grid, and each tab's page. */
public class MainScreenTest extends AppTestBase {

    @Test
    public void startsWithHomeGridAndSwitchesTabs() {
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.view_pager);
        GridView grid = main.findViewById(R.id.home_grid);
        assertEquals(5, grid.getAdapter().getCount());
        for (String entry : new String[]{"生鲜电商", "拍沃购", "标识管理", "宣传优惠", "通通保"}) {
            assertTrue(entry, shows(grid, entry));
        }
        assertTrue(shows(main.getWindow().getDecorView(), "智慧眼"));
        // without a network fix a screen's location falls back to 0,0
        assertEquals("0,0", main.getLocation());
        int[] tabs = {R.id.tab2, R.id.tab3, R.id.tab4};
        String[] titles = {"资讯", "排行榜", "我的"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idleFor(2);
            // Tab i of the array maps to pager item i + 1 because item 0 is the home page shown at
            // start; for example, tab3 at i = 1 must bring up item 2, "排行榜".
            assertEquals(i + 1, pager.getCurrentItem());
            assertTrue(main.findViewById(tabs[i]).isSelected());
            assertTrue(titles[i], shows(pager.getChildAt(i + 1), titles[i]));
        }
    }
}
