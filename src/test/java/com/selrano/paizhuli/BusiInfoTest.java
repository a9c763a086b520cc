/*
 * Robolectric tests that walk the business list and the two kinds of business detail screen
 * against an in-process server, using its store as shared fixture data. startServer keeps the
 * store once for the class. inChangsha runs before each test: it logs the user out and selects
 * area "0731", so a test that adds its own area must reload the areas before switching to it. Each
 * step builds the next activity from the intent the previous screen started, then polls with
 * Screens.idleUntil until server results render. shown flattens visible text so asserts can use
 * contains, and row finds the row that holds a given text.
 */
package com.selrano.paizhuli;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selrano.paizhuli.activity.BusiInfoActivity;
import com.selrano.paizhuli.activity.BusiListActivity;
import com.selrano.paizhuli.activity.BusiNaviLocationActivity;
import com.selrano.paizhuli.activity.CyBusiInfoActivity;
import com.selrano.paizhuli.activity.ImageViewerActivity;
import com.selrano.paizhuli.activity.MainActivity;
import com.selrano.paizhuli.activity.PlayVideoActivity;
import com.selrano.paizhuli.activity.ShowWebActivity;
import com.selrano.paizhuli.adapter.ScrollViewPagerAdapter;
import com.selrano.paizhuli.fragment.BusiInfoDishesFragment;
import com.selrano.paizhuli.fragment.BusiIntroduceFragment;
import com.selrano.paizhuli.fragment.CyBusiInfoAppraiseFragment;
import com.selrano.paizhuli.fragment.CyBusiInfoPosterFragment;
import com.selrano.paizhuli.global.AreaMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.model.FrtGoodsInfo;
import com.selrano.paizhuli.server.StandInServer;
import com.selrano.paizhuli.server.Store;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static com.selrano.paizhuli.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bars and restaurants — the city's list, a bar's and a restaurant's detail tabs, the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp") // tall enough to show every row
public class BusiInfoTest {

    /**
     * Static and shared by every test in the class. Nothing here removes inserted rows, so later
     * tests use their own area codes and shop names.
     */
    private static Store db;
    private Application app;

    @BeforeClass
    public static void startServer() {
        // Only the store is kept. Tests write fixture rows straight into it instead of going
        // through the app.
        db = StandInServer.start().store;
    }

    @Before
    public void inChangsha() {
        // Setting the user to null makes each test start logged out, whatever an earlier test left
        // behind.
        app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).setUser(null);
        // The areas are loaded from the network before setCurrArea, so the code passed to it can
        // be looked up in data that includes any area a test has just inserted.
        AreaMgr.getInstance().loadDataFromNet(app, true);
        AreaMgr.getInstance().setCurrArea(app, "0731");
    }

    @Test
    public void listsTheCitysShopsAndOpensARestaurantAndABar() throws Exception {
        // Robolectric records started activities instead of launching them, so the btn_more click
        // only leaves an intent. The list screen is then built from that intent by hand.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_more).performClick();
        Intent toList = shadowOf(main).getNextStartedActivity();
        BusiListActivity list = Robolectric.buildActivity(BusiListActivity.class, toList).setup().get();
        RecyclerView shops = list.findViewById(R.id.rv_list);
        // Waits up to 20000 ms for both of this area's shops to appear before any assert runs.
        assertTrue(Screens.idleUntil(() -> shown(shops).contains("湘味小馆") && shown(shops).contains("蓝调酒吧"), 20000));
        assertFalse(shown(shops).contains("海景餐厅")); // 深圳

        // a restaurant: its four tabs, one page each, from GetBusinessInfo and the tabs' own lists
        tap(shops, row(shops, "湘味小馆"));
        // Robolectric hands over the intent the row tap started. Its component decides which
        // detail screen the shop gets, and here it is the one for restaurants.
        Intent toCy = shadowOf(list).getNextStartedActivity();
        assertEquals(CyBusiInfoActivity.class.getName(), toCy.getComponent().getClassName());
        CyBusiInfoActivity cy = Robolectric.buildActivity(CyBusiInfoActivity.class, toCy).setup().get();
        ViewPager pager = cy.findViewById(R.id.tabPagerView);
        // The wait's own result is not asserted. The assert that follows repeats the check and
        // passes shown(pager) as its message, so a timeout prints what the tabs actually showed.
        Screens.idleUntil(() -> shown(pager).contains("鱼头很鲜") && shown(pager).contains("凉拌黄瓜")
                && shown(pager).contains("后厨直播"), 20000);
        assertTrue(shown(pager), shown(pager).contains("鱼头很鲜") && shown(pager).contains("凉拌黄瓜") && shown(pager).contains("后厨直播"));
        assertEquals("湘味小馆", ((TextView) cy.findViewById(R.id.tv_top_title)).getText().toString());
        // All four tab pages are attached to the pager at once, which is why every tab's text can
        // be searched without swiping.
        assertEquals(4, pager.getChildCount());
        assertTrue(shown(pager.getChildAt(0)).contains("地道湘菜，包厢齐全。"));
        assertFalse(shown(pager).contains("百威啤酒")); // the bar's goods stay out
        // The poster list lives in page 1. The pager is moved to that tab before its rows are
        // tapped.
        RecyclerView posters = pager.getChildAt(1).findViewById(R.id.rv_list);
        pager.setCurrentItem(1);
        // Each poster kind opens a different screen: the image poster opens ImageViewerActivity,
        // the web poster opens ShowWebActivity with a webUrl extra, and the video poster opens
        // PlayVideoActivity.
        tap(posters, row(posters, "新菜上市"));
        assertEquals(ImageViewerActivity.class.getName(), shadowOf(cy).getNextStartedActivity().getComponent().getClassName());
        tap(posters, row(posters, "湘菜文化"));
        Intent web = shadowOf(cy).getNextStartedActivity();
        assertEquals(ShowWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/xiangcai.html", web.getStringExtra("webUrl"));
        tap(posters, row(posters, "后厨直播"));
        assertEquals(PlayVideoActivity.class.getName(), shadowOf(cy).getNextStartedActivity().getComponent().getClassName());

        // The map button passes the shop's coordinates as "lat" and "lon" double extras. They are
        // compared within 1e-6, and 0 is used if an extra is missing.
        cy.findViewById(R.id.ibtn_map).performClick();
        Intent map = shadowOf(cy).getNextStartedActivity();
        assertEquals(28.1733, map.getDoubleExtra("lat", 0), 1e-6);
        assertEquals(112.9372, map.getDoubleExtra("lon", 0), 1e-6);
        // The navigation screen takes its title from the same intent, so it must show the shop's
        // name.
        BusiNaviLocationActivity navi = Robolectric.buildActivity(BusiNaviLocationActivity.class, map).setup().get();
        assertEquals("湘味小馆", ((TextView) navi.findViewById(R.id.tv_top_title)).getText().toString());

        // a bar: programmes, comments, and the banner's video
        tap(shops, row(shops, "夜色酒吧"));
        // The list activity is still usable after the restaurant steps. A bar row starts
        // BusiInfoActivity rather than CyBusiInfoActivity.
        Intent toBar = shadowOf(list).getNextStartedActivity();
        assertEquals(BusiInfoActivity.class.getName(), toBar.getComponent().getClassName());
        BusiInfoActivity bar = Robolectric.buildActivity(BusiInfoActivity.class, toBar).setup().get();
        ViewPager barPager = bar.findViewById(R.id.tabPagerView);
        assertTrue(Screens.idleUntil(() -> shown(barPager).contains("22:00-02:00 DJ 之夜") && shown(barPager).contains("气氛很好")
                && shown(barPager).contains("周五乐队之夜"), 20000));
        // The address is checked directly, with no wait, because the wait above already needed the
        // bar's detail data to have arrived.
        assertEquals("长沙市开福区解放西路 12 号", ((TextView) bar.findViewById(R.id.tv_address)).getText().toString());
    }

    /**
     * Shows that the tab adapter finds pages through the fragment manager by tag, not by the
     * fragment objects it was given.
     */
    @Test
    public void pagerFindsEachPageByItsTag() {
        // Opened directly with busiId 3, without going through the list.
        CyBusiInfoActivity cy = Robolectric.buildActivity(CyBusiInfoActivity.class, new Intent().putExtra("busiId", 3)).setup().get();
        ViewPager pager = cy.findViewById(R.id.tabPagerView);
        ScrollViewPagerAdapter shown = (ScrollViewPagerAdapter) pager.getAdapter();
        // a new adapter with new fragments on the same manager gets back the pages already added, one per tab
        ScrollViewPagerAdapter again = new ScrollViewPagerAdapter(cy.getSupportFragmentManager(), cy.getResources(),
                Arrays.asList(new BusiIntroduceFragment(), new CyBusiInfoPosterFragment(), new BusiInfoDishesFragment(), new CyBusiInfoAppraiseFragment()));
        for (int i = 0; i < 4; i++) {
            // assertSame proves instantiateItem returned the fragment already added under that
            // position's tag, not the new fragment handed to this adapter.
            assertSame(shown.getItem(i), again.instantiateItem(pager, i));
        }
        // Completes the update that the instantiateItem calls began on the pager.
        again.finishUpdate(pager);
        // Four distinct tags for four positions, so no two tabs can find each other's page.
        assertEquals(4, new HashSet<>(Arrays.asList(shown.makeFragmentTag(0), shown.makeFragmentTag(1),
                shown.makeFragmentTag(2), shown.makeFragmentTag(3))).size());
    }

    /**
     * Covers paging in the list: 21 shops give one full page, one partial page and then an empty
     * one. It also covers the error dialog for a busiId the server does not know.
     */
    @Test
    public void listLoadsMorePagesUntilTheEndAndAnUnknownShopIsRefused() throws Exception {
        // A new open area with code "0999". The id that insert returns becomes the shops' cityId.
        JSONObject area = new JSONObject();
        area.put("code", "0999");
        area.put("name", "测试城");
        area.put("type", "2");
        area.put("open", true);
        int cityId = db.insert("areas", area).getIntValue("id");
        // Makes 21 bars. %02d pads the number, so i = 7 gives "测试吧07" and i = 21 gives "测试吧21".
        for (int i = 1; i <= 21; i++) {
            JSONObject b = new JSONObject();
            b.put("cityId", cityId);
            b.put("busiType", "1");
            b.put("name", String.format("测试吧%02d", i));
            b.put("address", "测试路 " + i + " 号");
            db.insert("businesses", b);
        }
        // The area list is reloaded so that "0999" exists before it is made current.
        AreaMgr.getInstance().loadDataFromNet(app, true);
        AreaMgr.getInstance().setCurrArea(app, "0999");
        BusiListActivity list = Robolectric.buildActivity(BusiListActivity.class).setup().get();
        RecyclerView shops = list.findViewById(R.id.rv_list);
        // getItemCount also counts the adapter's extra views, so it can exceed 20 while the data
        // still holds only the 20 rows of page 1.
        assertTrue(Screens.idleUntil(() -> shops.getAdapter().getItemCount() > 20, 20000));
        // 20 on page 1; scrolling to the end asks for page 2, then page 3 comes back empty and ends the list
        shops.scrollToPosition(shops.getAdapter().getItemCount() - 1);
        // After the scroll to the end, the data must grow to exactly 21, which is page 2's single
        // row.
        assertTrue(Screens.idleUntil(() -> ((BaseQuickAdapter) shops.getAdapter()).getData().size() == 21, 20000));
        // Three more scrolls to the end. Each is followed by a 1000 ms idle whose condition never
        // holds, which only lets time pass so any further page request can return.
        for (int i = 0; i < 3; i++) {
            shops.scrollToPosition(shops.getAdapter().getItemCount() - 1);
            Screens.idleUntil(() -> false, 1000);
        }
        // Still 21 rows after the empty page, the end-of-list text is shown, and pull-to-refresh
        // is enabled again.
        assertEquals(21, ((BaseQuickAdapter) shops.getAdapter()).getData().size());
        assertTrue(shown(shops).contains("没有更多数据"));
        assertTrue(list.findViewById(R.id.swipeLayout).isEnabled());

        // busiId 999 has no row in the store. The screen shows "商家不存在", and confirming the dialog
        // finishes the activity.
        CyBusiInfoActivity none = Robolectric.buildActivity(CyBusiInfoActivity.class, new Intent().putExtra("busiId", 999)).setup().get();
        assertTrue(Screens.idleUntil(() -> "商家不存在".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()), 20000));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(none.isFinishing());
    }

    /**
     * A shop with busiType "2" is listed, but tapping it only shows a toast and starts no screen.
     */
    @Test
    public void aKtvInTheListIsRefusedWithAToast() throws Exception {
        JSONObject area = new JSONObject();
        area.put("code", "0998");
        area.put("name", "歌城");
        area.put("type", "2");
        area.put("open", true);
        JSONObject b = new JSONObject();
        // The area is inserted inline, and its new id becomes the shop's cityId.
        b.put("cityId", db.insert("areas", area).getIntValue("id"));
        b.put("busiType", "2");
        b.put("name", "测试KTV");
        db.insert("businesses", b);
        AreaMgr.getInstance().loadDataFromNet(app, true);
        AreaMgr.getInstance().setCurrArea(app, "0998");
        BusiListActivity list = Robolectric.buildActivity(BusiListActivity.class).setup().get();
        RecyclerView shops = list.findViewById(R.id.rv_list);
        assertTrue(Screens.idleUntil(() -> shown(shops).contains("测试KTV"), 20000));
        tap(shops, row(shops, "测试KTV"));
        assertEquals("商家信息错误。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /**
     * Runs once for each detail screen. A bar (busiType "1") and a restaurant (busiType "3") are
     * each given an address but no coordinates.
     */
    @Test
    public void theMapOfAShopWithNoPlaceSetOpensNothing() throws Exception {
        for (Class<? extends Activity> page : Arrays.asList(BusiInfoActivity.class, CyBusiInfoActivity.class)) {
            JSONObject b = new JSONObject();
            b.put("busiType", page == BusiInfoActivity.class ? "1" : "3");
            b.put("name", "无坐标商家");
            b.put("address", "测试路 1 号");
            db.insert("businesses", b);
            // The id is read from b itself after insert, so the test relies on the store writing
            // the new id into the object it was given.
            Activity shop = Robolectric.buildActivity(page, new Intent().putExtra("busiId", b.getIntValue("id"))).setup().get();
            // The address appearing shows the detail has loaded, so the map tap below acts on
            // loaded data and not on an empty screen.
            assertTrue(Screens.idleUntil(() -> "测试路 1 号".equals(((TextView) shop.findViewById(R.id.tv_address)).getText().toString()), 20000));
            shop.findViewById(R.id.ibtn_map).performClick();
            assertNull(shadowOf(shop).getNextStartedActivity());
        }
    }

    /**
     * A restaurant with 21 goods, 菜1 to 菜21 at sellPrice 10. The dishes grid must end up holding
     * each of them exactly once.
     */
    @Test
    public void theDishesTabLoadsItsNextPage() throws Exception {
        JSONObject b = new JSONObject();
        b.put("busiType", "3");
        b.put("name", "二十一道菜");
        db.insert("businesses", b);
        for (int i = 1; i <= 21; i++) {
            JSONObject g = new JSONObject();
            g.put("busiId", b.get("id"));
            g.put("name", "菜" + i);
            g.put("sellPrice", 10);
            db.insert("goods", g);
        }
        CyBusiInfoActivity cy = Robolectric.buildActivity(CyBusiInfoActivity.class, new Intent().putExtra("busiId", b.getIntValue("id"))).setup().get();
        ViewPager pager = cy.findViewById(R.id.tabPagerView);
        // The fragment at tab index 2 already has a view because setup attached every page, so its
        // grid can be reached without selecting the tab.
        RecyclerView grid = ((ScrollViewPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.rv_list);
        BaseQuickAdapter adapter = (BaseQuickAdapter) grid.getAdapter();
        // 20 on page 1; the grid's end asks for page 2, which brings the 21st; page 3 is past the last
        assertTrue(Screens.idleUntil(() -> adapter.getData().size() == 21, 20000));
        // Three scrolls to the end with 1000 ms idles between them, to give any extra page request
        // time to return.
        for (int i = 0; i < 3; i++) {
            grid.scrollToPosition(adapter.getItemCount() - 1);
            Screens.idleUntil(() -> false, 1000);
        }
        // 21 distinct names across 21 rows means no page was appended twice.
        HashSet<String> names = new HashSet<>();
        for (Object g : adapter.getData()) {
            names.add(((FrtGoodsInfo) g).getName());
        }
        assertEquals(21, adapter.getData().size());
        assertEquals(21, names.size());
    }

    /**
     * Builds a string of all visible text under v, depth first. A view that is not VISIBLE,
     * whether INVISIBLE or GONE, returns "" before its children are visited. Each TextView's text
     * is wrapped in double quotes, so a row with TextViews "A" and "B" gives "\"A\"\"B\"".
     */
    static String shown(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder s = new StringBuilder(v instanceof TextView ? "\"" + ((TextView) v).getText() + "\"" : "");
        // The instanceof test is part of the loop condition, so a plain View adds nothing beyond
        // its own text.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(shown(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** The list row showing this text. */
    static View row(RecyclerView rv, String text) {
        // Only rows currently attached as children are searched. A row scrolled off screen is not
        // found, which is why the class asks for a tall screen.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (shown(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i);
            }
        }
        // The message includes the whole list's visible text, to show what was there instead.
        throw new AssertionError("no row with " + text + " in " + shown(rv));
    }
}
