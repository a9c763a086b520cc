/*
 * Drives the home tab, the assistant query, the dynamics feed, an assistant's profile and the
 * AttentionMgr cache through Robolectric against StandInServer, whose Store the tests both seed
 * and inspect. startServer runs once for the class and keeps the Store in a static field.
 * loadCaches runs before each test: it clears the logged-in user, reloads areas and services, and
 * sets city code 0731, so every test starts from the same city. Each test builds activities and
 * polls with Screens.idleUntil until the server's answers are drawn. It then asserts on the text
 * gathered by the shown, find and row helpers and on the intents the screens start.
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
import com.selrano.paizhuli.activity.AssistantInfoActivity;
import com.selrano.paizhuli.activity.ImageViewerActivity;
import com.selrano.paizhuli.activity.LoginActivity;
import com.selrano.paizhuli.activity.MainActivity;
import com.selrano.paizhuli.activity.PlayVideoActivity;
import com.selrano.paizhuli.activity.QueryAssistantActivity;
import com.selrano.paizhuli.activity.SelectService3Activity;
import com.selrano.paizhuli.activity.ShowAssistantListActivity;
import com.selrano.paizhuli.activity.ShowDynamicListActivity;
import com.selrano.paizhuli.global.AreaMgr;
import com.selrano.paizhuli.global.AttentionMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.ServiceMgr;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.server.StandInServer;
import com.selrano.paizhuli.server.Store;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.sharesdk.onekeyshare.OnekeyShare;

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

import java.util.Map;

import static com.selrano.paizhuli.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab (adverts, city, services, assistant list), browsing assistants and dynamics,
 * an assistant's profile with comments and dynamics, follow and unfollow, share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class HomeAssistantTest {

    /**
     * Shared by every test in the class, so rows inserted or changed by one test are still there
     * for the next. For that reason tests log in fresh members, and the list test removes the
     * assistants it adds.
     */
    private static Store db;
    /**
     * Reassigned before each test by loadCaches.
     */
    private Application app;

    @BeforeClass
    public static void startServer() {
        // Only the server's Store is kept; tests seed rows through it and check what the app's
        // requests changed.
        db = StandInServer.start().store;
    }

    /** What the splash does before the home tab: areas and services cached, the city 长沙. */
    @Before
    public void loadCaches() {
        // Robolectric's application for this test. Later lines cast it to MyApplication to clear
        // or set the logged-in user.
        app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).setUser(null);
        // Reloads areas with true, as the splash does. The attention test shows that with false a
        // fresh, non-empty cache is kept without asking the server.
        AreaMgr.getInstance().loadDataFromNet(app, true);
        ServiceMgr.getInstance().loadDataFromNet(app, true);
        // Sets the current city by its code, so the home list, the query screen and the feed all
        // start in the same city.
        AreaMgr.getInstance().setCurrArea(app, "0731");
    }

    @Test
    public void homeShowsAdvertsAndTheCitysAssistantsAndSwitchesCity() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first requests are sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_list);
        // 长沙 has 小雅, 阿杰, 琪琪 (小新 is not certified and is left out)
        assertTrue(Screens.idleUntil(() -> shown(list).contains("琪琪") && shown(list).contains("阿杰") && shown(list).contains("小雅"), 20000));
        assertFalse(shown(list).contains("小新"));
        // The banner title is set only once adverts have arrived from the server.
        assertTrue(Screens.idleUntil(() -> ((TextView) main.findViewById(R.id.tv_banner_title)).getText().length() > 0, 10000));
        // the first advert is a web page, on the server
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0)).getChildAt(0).performClick();
        // The click on the line above reaches the first page through two child steps: the banner's
        // first child, then that child's first child. The started intent must carry the advert's
        // page under the server's base URL as its webUrl extra.
        assertEquals(StandInServer.baseUrl() + "ad/bar.html", shadowOf(main).getNextStartedActivity().getStringExtra("webUrl"));

        // The city panel starts hidden and is toggled by btn_city.
        View panel = main.findViewById(R.id.city_panel);
        assertEquals(View.GONE, panel.getVisibility());
        main.findViewById(R.id.btn_city).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The message argument is the panel's text, so a failure shows what was actually listed.
        assertTrue(shown(panel), shown(panel).contains("长沙") && shown(panel).contains("深圳") && !shown(panel).contains("北京"));
        // Picking a city must close the panel and relabel the city button.
        find(panel, "深圳").performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("深圳", ((TextView) main.findViewById(R.id.btn_city)).getText().toString());
        // The list reloads for the new city: a 深圳 assistant appears and a 长沙 one is gone.
        assertTrue(Screens.idleUntil(() -> shown(list).contains("Lily") && !shown(list).contains("琪琪"), 20000));

        // The talent shortcut opens the query screen with a fixed service id and name instead of a
        // free choice.
        main.findViewById(R.id.btn_talent).performClick();
        Intent query = shadowOf(main).getNextStartedActivity();
        assertEquals(QueryAssistantActivity.class.getName(), query.getComponent().getClassName());
        assertEquals("5", query.getStringExtra("serviceIds"));
        assertEquals("才艺", query.getStringExtra("serviceName"));
    }

    @Test
    public void browsesByChosenServicesAndTheDynamics() throws Exception {
        // With serviceIds empty, 阿杰 is listed. Once two services are chosen further down, he is
        // filtered out.
        Intent in = new Intent(app, QueryAssistantActivity.class).putExtra("serviceIds", "").putExtra("orderBy", "attention_num");
        QueryAssistantActivity query = Robolectric.buildActivity(QueryAssistantActivity.class, in).setup().get();
        RecyclerView rows = query.findViewById(R.id.rv_list);
        assertTrue(Screens.idleUntil(() -> shown(rows).contains("阿杰"), 20000));

        query.findViewById(R.id.btn_select_service).performClick();
        // The picker is built from the intent the query screen started, so it receives the same
        // extras.
        Intent pick = shadowOf(query).getNextStartedActivity();
        SelectService3Activity select = Robolectric.buildActivity(SelectService3Activity.class, pick).setup().get();
        RecyclerView grid = select.findViewById(R.id.rv_list);
        // tap comes from Screens and acts on the grid. The fourth choice is refused with a warning
        // dialog.
        tap(grid, find(grid, "看电影"));
        tap(grid, find(grid, "唱歌"));
        tap(grid, find(grid, "跳舞"));
        tap(grid, find(grid, "聚会"));
        // at most three services
        assertEquals("最多只能选择3项", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        // The refused fourth tap leaves the count at 3.
        assertEquals("已选 3 项", ((TextView) select.findViewById(R.id.tv_num)).getText().toString());
        // Tapping a chosen service again deselects it, dropping the count to 2.
        tap(grid, find(grid, "跳舞"));
        assertEquals("已选 2 项", ((TextView) select.findViewById(R.id.tv_num)).getText().toString());
        select.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent chosen = shadowOf(select).getResultIntent();
        // The two remaining choices come back as a comma-joined id list.
        assertEquals("4,6", chosen.getStringExtra("serviceIds"));

        // The two activities are built separately, so the picker's result is delivered by hand,
        // paired with the request intent the query screen started.
        shadowOf(query).receiveResult(pick, Activity.RESULT_OK, chosen);
        // 琪琪 (看电影, 40 follows) before 小雅 (唱歌, 25); 阿杰 offers neither
        assertTrue(Screens.idleUntil(() -> !shown(rows).contains("阿杰") && shown(rows).contains("小雅"), 20000));
        // indexOf over the joined visible text compares the rows' positions in the list.
        assertTrue(shown(rows).indexOf("琪琪") < shown(rows).indexOf("小雅"));
        query.findViewById(R.id.btn_select_service).performClick(); // the picker shows them as chosen
        // The reopened picker must still count two choices, so the query screen passes its current
        // selection along.
        SelectService3Activity again = Robolectric.buildActivity(SelectService3Activity.class, shadowOf(query).getNextStartedActivity()).setup().get();
        assertEquals("已选 2 项", ((TextView) again.findViewById(R.id.tv_num)).getText().toString());
        // trim drops spacing around the joined service names before the exact match.
        assertEquals("看电影 唱歌", ((TextView) query.findViewById(R.id.tv_selected_service)).getText().toString().trim());

        Intent dyn = new Intent(app, ShowDynamicListActivity.class).putExtra("title", "精选动态").putExtra("type", "new");
        ShowDynamicListActivity dynamics = Robolectric.buildActivity(ShowDynamicListActivity.class, dyn).setup().get();
        RecyclerView feed = dynamics.findViewById(R.id.rv_list);
        assertTrue(Screens.idleUntil(() -> shown(feed).contains("新学的舞蹈"), 20000));
        assertTrue(shown(feed).indexOf("今晚唱了一首新歌") < shown(feed).indexOf("周末去了岳麓山"));
        // The dynamic mentioning 深圳 must not appear in this feed.
        assertFalse(shown(feed).contains("深圳的展会翻译"));
        // row only looks at laid-out children, so the row must already be on screen. It returns
        // null otherwise.
        View video = row(feed, "新学的舞蹈");
        tap(feed, video.findViewById(R.id.ibtn_play));
        Intent play = shadowOf(dynamics).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // The player's path is the dynamic's video under the server's base URL.
        assertEquals(StandInServer.baseUrl() + "dyn/d2.mp4", play.getStringExtra("path"));
        // Builds the player from that intent to check it starts with it without throwing.
        Robolectric.buildActivity(PlayVideoActivity.class, play).setup();
        // Tapping the signature text of a row opens that row's assistant, here id 1.
        tap(feed, row(feed, "周末去了岳麓山").findViewById(R.id.tv_assis_sign));
        Intent profile = shadowOf(dynamics).getNextStartedActivity();
        assertEquals(AssistantInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(1, profile.getIntExtra("assistantId", 0));
    }

    @Test
    public void profileShowsDataCommentsDynamicsAndFollowsUnfollowsAndShares() throws Exception {
        // A fresh member has no follows, so the attention cache loaded next starts empty.
        User user = freshMember();
        AttentionMgr.getInstance().loadDataFromNet(app, user.getToken(), true);
        // The follow count is read from the store rather than fixed, so the checks hold whatever
        // other tests left.
        int follows = db.get("assistants", 1).getIntValue("attentionNum");

        Intent in = new Intent(app, AssistantInfoActivity.class).putExtra("assistantId", 1).putExtra("nickname", "小雅");
        AssistantInfoActivity info = Robolectric.buildActivity(AssistantInfoActivity.class, in).setup().get();
        TextView count = info.findViewById(R.id.tv_focused_number);
        // Waits for both the follow count and the price rendered inside the pager.
        assertTrue(Screens.idleUntil(() -> count.getText().length() > 0 && shown(info.findViewById(R.id.tabPagerView)).contains("¥100.00"), 20000));
        assertEquals("" + follows, count.getText().toString());
        // The appoint button joins the price and the duration, here ¥100.00 per 3 hours.
        assertEquals("约TA  ¥100.00/3小时", ((TextView) info.findViewById(R.id.btn_appoint)).getText().toString());
        ViewPager pager = info.findViewById(R.id.tabPagerView);
        assertTrue(Screens.idleUntil(() -> shown(pager).contains("今晚唱了一首新歌"), 20000));
        // Page index 2 of the tab pager holds the comments.
        pager.setCurrentItem(2);
        assertTrue(Screens.idleUntil(() -> shown(pager).contains("声音好听") && shown(pager).contains("很准时"), 20000));

        // The first click follows: the cache gains assistant 1, and the count, the store's
        // attentionNum and the member's attention rows each go up by one.
        info.findViewById(R.id.rlayout_focused).performClick();
        assertTrue(Screens.idleUntil(() -> AttentionMgr.getInstance().getAttentionById(app, 1) != null, 20000));
        assertEquals("" + (follows + 1), count.getText().toString());
        assertEquals(follows + 1, db.get("assistants", 1).getIntValue("attentionNum"));
        assertEquals(1, db.where("attentions", "memberId", user.getId()).size());
        // Waits up to five seconds for the follow area to be clickable again before the second
        // click, which unfollows.
        Screens.idleUntil(() -> info.findViewById(R.id.rlayout_focused).isClickable(), 5000);
        info.findViewById(R.id.rlayout_focused).performClick();
        // Unfollowing restores the count and removes the member's only attention row.
        assertTrue(Screens.idleUntil(() -> AttentionMgr.getInstance().getAttentionById(app, 1) == null, 20000));
        assertEquals("" + follows, count.getText().toString());
        assertEquals(0, db.where("attentions", "memberId", user.getId()).size());

        // OnekeyShare.SHOWN records the fields of each share shown; the last entry belongs to this
        // click.
        info.findViewById(R.id.ibtn_menu).performClick();
        Map<String, String> shared = OnekeyShare.SHOWN.get(OnekeyShare.SHOWN.size() - 1);
        assertEquals("小雅", shared.get("title"));
        // The URL is checked by prefix and suffix only, so any path between the base URL and the
        // page is accepted.
        assertTrue(shared.get("url"), shared.get("url").startsWith(StandInServer.baseUrl()) && shared.get("url").endsWith("assist.html?auid=1"));

        // The banner's first child is its pager, and clicking the pager's first page opens the
        // image viewer.
        ViewGroup bannerPager = (ViewGroup) ((ViewGroup) info.findViewById(R.id.banner)).getChildAt(0);
        bannerPager.getChildAt(0).performClick();
        Intent viewer = shadowOf(info).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        ImageViewerActivity images = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get();
        // The viewer title ends in " / 2", the total number of images passed to it.
        assertTrue(((TextView) images.findViewById(R.id.tv_title)).getText().toString().endsWith(" / 2"));
    }

    @Test
    public void followingNeedsALoginAndAnUncertifiedAssistantIsRefused() throws Exception {
        // loadCaches cleared the user, so following must send the member to the login screen.
        Intent in = new Intent(app, AssistantInfoActivity.class).putExtra("assistantId", 2);
        AssistantInfoActivity info = Robolectric.buildActivity(AssistantInfoActivity.class, in).setup().get();
        // The click listener is attached only after the profile has loaded, so this waits for it
        // before clicking.
        assertTrue(Screens.idleUntil(() -> info.findViewById(R.id.rlayout_focused).hasOnClickListeners(), 20000));
        info.findViewById(R.id.rlayout_focused).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        // Assistant 5 is refused with a warning dialog; confirming it must finish the screen.
        Intent in5 = new Intent(app, AssistantInfoActivity.class).putExtra("assistantId", 5);
        AssistantInfoActivity refused = Robolectric.buildActivity(AssistantInfoActivity.class, in5).setup().get();
        assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == SweetAlertDialog.WARNING_TYPE, 20000));
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertTrue(refused.isFinishing());
    }

    /** AttentionMgr keeps the member's follows by assistant id, reloads them after each change, and passes refusals on. */
    @Test
    public void attentionCacheFollowsTheServerAndRefusalsComeBack() throws Exception {
        User user = freshMember();
        AttentionMgr mgr = AttentionMgr.getInstance();
        // A fresh member's load answers 0, and the cache then has nothing for assistant 3.
        assertEquals(0, mgr.loadDataFromNet(app, user.getToken(), true));
        assertNull(mgr.getAttentionById(app, 3));
        // After a successful add, the cache is reloaded. It holds assistant 3 with its nested
        // assistant data, including the nickname.
        assertEquals(0, (int) mgr.doAddAttention(app, user.getToken(), 3).getRetCode());
        assertEquals(3, (int) mgr.getAttentionById(app, 3).getAssistantId());
        assertEquals("琪琪", mgr.getAttentionById(app, 3).getAssistant().getNickname());
        // A second add is refused, and the server's message is passed back in the BaseRes.
        BaseRes again = mgr.doAddAttention(app, user.getToken(), 3);
        assertEquals("您已关注该助理", again.getRetMsg());
        // a fresh non-empty cache is kept without asking the server
        assertEquals(-1, mgr.loadDataFromNet(app, user.getToken(), false));
        // Cancelling removes the cached follow. Cancelling again answers code 1, and an unknown
        // token answers 990, as the server returns them.
        assertEquals(0, (int) mgr.doCancelAttention(app, user.getToken(), 3).getRetCode());
        assertNull(mgr.getAttentionById(app, 3));
        assertEquals(1, (int) mgr.doCancelAttention(app, user.getToken(), 3).getRetCode());
        assertEquals(990, (int) mgr.doAddAttention(app, "no-such-token", 3).getRetCode());
    }

    /** The list pages 20 at a time: more, a refused page (its city closed meanwhile) that can be retried, then the end. */
    @Test
    public void assistantListLoadsMoreFailsAndEnds() throws Exception {
        // The code is "0" followed by 900 plus the current number of areas. For example, with 5
        // areas it is "0905". The city is only closed at the end, never removed, so later runs get
        // a new code.
        JSONObject city = new JSONObject();
        city.put("code", "0" + (900 + db.table("areas").size()));
        city.put("name", "测试城" + city.getString("code"));
        city.put("type", "2");
        city.put("open", true);
        db.insert("areas", city);
        java.util.List<JSONObject> added = new java.util.ArrayList<>();
        // 21 assistants fill one page of 20 plus one more. attentionNum equals i, so 助理1 has the
        // fewest follows and is expected only after the second page.
        for (int i = 1; i <= 21; i++) {
            JSONObject a = new JSONObject();
            a.put("cityId", city.get("id"));
            a.put("nickname", "助理" + i);
            a.put("serviceIds", "3");
            a.put("attentionNum", i);
            added.add(db.insert("assistants", a));
        }
        // Areas are reloaded so the new city is known before it is made current.
        AreaMgr.getInstance().loadDataFromNet(app, true);
        AreaMgr.getInstance().setCurrArea(app, city.getString("code"));
        try {
            Intent in = new Intent(app, ShowAssistantListActivity.class).putExtra("title", "热门助理").putExtra("type", "hot");
            ShowAssistantListActivity act = Robolectric.buildActivity(ShowAssistantListActivity.class, in).setup().get();
            RecyclerView rv = act.findViewById(R.id.rv_list);
            assertTrue(Screens.idleUntil(() -> rv.getAdapter().getItemCount() == 21, 20000)); // 20 rows + the load-more row
            Screens.idleUntil(() -> false, 1000); // the screen asks for page 1 twice: lets the second answer land too

            // Closing the city before scrolling to the load-more row makes the next page request
            // fail. The toast then carries the server's refusal.
            city.put("open", false);
            // Position 20 is the load-more row, after the 20 assistant rows.
            rv.scrollToPosition(20);
            assertTrue(Screens.idleUntil(() -> "加载失败，请点我重试".equals(loadRow(rv)), 20000));
            assertEquals("该城市尚未开通服务", ShadowToast.getTextOfLatestToast());

            city.put("open", true);
            // Reopening the city and clicking the failed load row retries the same page.
            rv.findViewHolderForAdapterPosition(20).itemView.performClick();
            // 22 items means all 21 assistants plus the load-more row.
            assertTrue(Screens.idleUntil(() -> rv.getAdapter().getItemCount() == 22, 20000));
            // The closing quote keeps 助理1 from matching 助理10 to 助理19 or 助理21.
            assertTrue(shown(rv), Screens.idleUntil(() -> shown(rv).contains("助理1\""), 5000));
            // The next request finds nothing more, and the load row says so.
            rv.scrollToPosition(21);
            assertTrue(Screens.idleUntil(() -> "没有更多数据".equals(loadRow(rv)), 20000));
        } finally {
            // Closes the city and removes the added assistants even when an assertion fails, so
            // later tests' lists are not affected.
            city.put("open", false);
            db.table("assistants").removeAll(added);
        }
    }

    private static String loadRow(RecyclerView rv) {
        // Takes the holder at the last adapter position, the load row. It is null when that row is
        // not laid out, and its itemView is a TextView.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1);
        return h == null ? null : String.valueOf(((TextView) h.itemView).getText());
    }

    private User freshMember() throws Exception {
        JSONObject m = new JSONObject();
        // The mobile is "139" plus the last eight digits of nanoTime, zero-padded. For example,
        // 123456789012 gives "13956789012", so each call makes a different member.
        m.put("mobile", "139" + String.format("%08d", System.nanoTime() % 100000000));
        m.put("pwd", "123456");
        m.put("nickname", "测试会员");
        m.put("money", 0.0);
        db.insert("members", m);
        // Logs the new member in, which also makes it the application's user.
        return Member.login(m.getString("mobile"), "123456");
    }

    /** The texts a view shows, each in quotes. */
    private static String shown(View v) {
        // Invisible and gone views add nothing, including their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Each TextView, Buttons included, adds its text in quotes, depth first. For example, two
        // rows give "琪琪""阿杰", and that order is what indexOf checks compare.
        StringBuilder s = new StringBuilder(v instanceof TextView ? "\"" + ((TextView) v).getText() + "\"" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(shown(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** The view showing exactly this text. */
    private static View find(View v, String text) {
        // Returns the first exact match, depth first, or null. Unlike shown, it does not skip
        // hidden views.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The list row showing this text. */
    private static View row(RecyclerView rv, String text) {
        // Only the RecyclerView's current children are searched, not every adapter item.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (shown(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }
}
