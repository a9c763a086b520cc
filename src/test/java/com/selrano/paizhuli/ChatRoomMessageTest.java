/*
 * Drives the chat room and message screens in Robolectric, building each activity from the Intent
 * the previous screen started, then checking both the views and the records in the server's store.
 * The static db is shared by every test in the class, so balances and reward counts are read at
 * the start of a test and compared afterwards rather than assumed. Screens.idleUntil waits for a
 * condition with a timeout; a condition that is never true just lets time pass. The helpers at the
 * end read the last chat line, the conversation rows and a room's reward count.
 */
package com.selrano.paizhuli;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selrano.paizhuli.activity.AssistantInfoActivity;
import com.selrano.paizhuli.activity.ChatRoomRewardGiftActivity;
import com.selrano.paizhuli.activity.LoginActivity;
import com.selrano.paizhuli.activity.MainActivity;
import com.selrano.paizhuli.activity.MyAssistantListActivity;
import com.selrano.paizhuli.activity.MyConversationBehaviorListener;
import com.selrano.paizhuli.activity.MyWalletTopUpActivity;
import com.selrano.paizhuli.activity.SeekRentListActivity;
import com.selrano.paizhuli.activity.SeekRentRoomActivity;
import com.selrano.paizhuli.activity.SelectDateTime2Activity;
import com.selrano.paizhuli.global.GiftMgr;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.server.StandInServer;
import com.selrano.paizhuli.server.Store;
import com.selrano.paizhuli.util.RongIMUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import static com.selrano.paizhuli.BookRewardTest.confirm;
import static com.selrano.paizhuli.BookRewardTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rent-seeking chat rooms (list, enter, chat, reward, book) and messages (conversation list, my
 * assistants, private chat), against the stand-in server and the IM stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomMessageTest {

    /**
     * Store of the server started once for the class. Tests read members and rewards from it and
     * change records in it directly.
     */
    private static Store db;
    /**
     * Robolectric's application for the current test, reassigned before each test.
     */
    private Application app;

    @BeforeClass
    public static void startServer() {
        // Only the store is kept from the started server.
        db = StandInServer.start().store;
    }

    @Before
    public void loadGifts() {
        app = RuntimeEnvironment.getApplication();
        // The gift list is loaded into the GiftMgr singleton before each test because the reward
        // screens tap gift rows by position.
        GiftMgr.getInstance().loadDataFromNet(app, true);
    }

    @Test
    public void enterARoomChatRewardAndBook() throws Exception {
        User user = Member.login();
        JSONObject member = db.get("members", user.getId());
        double moneyBefore = member.getDoubleValue("money");
        // Counts taken before any action, since rewards from other tests may already be in the
        // shared store.
        int roomRewardsBefore = roomRewards(3);

        SeekRentListActivity list = Robolectric.buildActivity(SeekRentListActivity.class).setup().get();
        RecyclerView rooms = list.findViewById(R.id.rv_list);
        // The room list loads asynchronously, so this waits up to 10 s for at least three rows
        // before row 0 is tapped.
        assertTrue(Screens.idleUntil(() -> rooms.getAdapter().getItemCount() >= 3, 10000));
        // newest room first: Ajie's room 3
        tapRow(rooms, 0);
        // Tapping only starts an Intent. The test takes that Intent and builds the room itself,
        // the pattern used throughout.
        Intent enter = shadowOf(list).getNextStartedActivity();
        assertEquals(SeekRentRoomActivity.class.getName(), enter.getComponent().getClassName());
        assertEquals("阿杰", enter.getStringExtra("nickname"));

        // The controller is kept so the room can be destroyed at the end of the test.
        ActivityController<SeekRentRoomActivity> controller = Robolectric.buildActivity(SeekRentRoomActivity.class, enter).setup();
        SeekRentRoomActivity room = controller.get();
        ListView chat = room.findViewById(R.id.chat_listview);
        // Entering posts a join line for the logged-in member, which is awaited before anything is
        // sent.
        assertTrue(Screens.idleUntil(() -> lastLine(chat).equals("小明: 小明加入了聊天室"), 5000));
        // The input panel is addressed by child position: index 0 is the text field and index 1 is
        // the send button.
        ViewGroup input = room.findViewById(R.id.input_panel);
        ((EditText) input.getChildAt(0)).setText("你好，在吗");
        input.getChildAt(1).performClick();
        assertTrue(Screens.idleUntil(() -> lastLine(chat).equals("小明: 你好，在吗"), 5000));

        Screens.idleUntil(() -> false, 1500); // the room fetches its reward total a second after opening
        // The reward button starts the gift screen for this room, and its Intent is checked and
        // then built.
        room.findViewById(R.id.btn_reward).performClick();
        Intent rewardIntent = shadowOf(room).getNextStartedActivity();
        assertEquals(ChatRoomRewardGiftActivity.class.getName(), rewardIntent.getComponent().getClassName());
        ChatRoomRewardGiftActivity reward = Robolectric.buildActivity(ChatRoomRewardGiftActivity.class, rewardIntent).setup().get();
        // Waiting for the assistant's name means the gift screen has loaded its data before a row
        // is tapped.
        assertTrue(Screens.idleUntil(() -> "阿杰".contentEquals(((TextView) reward.findViewById(R.id.tv_assis_name)).getText()), 10000));
        // Row 1 is the gift costing 18, as the chat line and the balance check below show.
        tapRow(reward.findViewById(R.id.rv_gift_list), 1);
        confirm();
        // The gift screen finishing marks the end of the reward flow.
        assertTrue(Screens.idleUntil(() -> reward.isFinishing(), 10000));
        // the gift shows in the room and the room's reward count follows the server's
        assertTrue(Screens.idleUntil(() -> lastLine(chat).equals("小明: 打赏18元"), 5000));
        // A further 1.5 s pause lets the room's reward label catch up before it is read.
        Screens.idleUntil(() -> false, 1500);
        // Worked example: with 5 earlier room rewards, the label must read "打赏 6" and
        // roomRewards(3) must return 6.
        assertEquals("打赏 " + (roomRewardsBefore + 1), ((TextView) room.findViewById(R.id.tv_reward_number)).getText().toString());
        assertEquals(roomRewardsBefore + 1, roomRewards(3));
        // The 18 comes off the member's money. The 0.001 tolerance is there because money is read
        // as a double.
        assertEquals(moneyBefore - 18, member.getDoubleValue("money"), 0.001);

        room.findViewById(R.id.btn_book).performClick();
        Intent book = shadowOf(room).getNextStartedActivity();
        assertEquals(SelectDateTime2Activity.class.getName(), book.getComponent().getClassName());
        // Booking from room 3 passes assistant 2, which is Ajie.
        assertEquals(2, book.getIntExtra("assistantId", 0));
        assertTrue(book.getSerializableExtra("mAssistantPrice") != null);
        controller.destroy();
    }

    @Test
    public void enteringNeedsALoginAndTheRoomRewardChecksTheBalance() throws Exception {
        // No member is logged in by this test before the tap.
        SeekRentListActivity list = Robolectric.buildActivity(SeekRentListActivity.class).setup().get();
        RecyclerView rooms = list.findViewById(R.id.rv_list);
        assertTrue(Screens.idleUntil(() -> rooms.getAdapter().getItemCount() >= 3, 10000));
        tapRow(rooms, 1);
        // Without a login, tapping a room shows a login prompt instead of starting the room.
        // Confirming it opens LoginActivity.
        assertEquals("登录后进入，是否登录？", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        confirm();
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // A member whose balance is 50, the figure checked at the end of the test.
        User poor = BookRewardTest.poorMember(50.0);
        // The gift screen is opened directly with the extras a room would pass: fromType "1",
        // assistant 3 and chat room 2.
        Intent it = new Intent(app, ChatRoomRewardGiftActivity.class).putExtra("fromType", "1").putExtra("assistantId", 3).putExtra("chatRoomId", 2);
        ChatRoomRewardGiftActivity reward = Robolectric.buildActivity(ChatRoomRewardGiftActivity.class, it).setup().get();
        // Waits until the latest dialog has closed, so the dialog read after the tap is the one
        // that tap opened.
        assertTrue(Screens.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        // the sports car (99) is more than the balance
        tapRow(reward.findViewById(R.id.rv_gift_list), 2);
        assertEquals("您账户余额不足,是否前往充值？", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        confirm();
        // Going to top-up keeps the gift screen open. The balance stays at 50 and no reward is
        // stored for the member.
        assertEquals(MyWalletTopUpActivity.class.getName(), shadowOf(reward).getNextStartedActivity().getComponent().getClassName());
        assertFalse(reward.isFinishing());
        assertEquals(50.0, db.get("members", poor.getId()).getDoubleValue("money"), 0.001);
        assertNull(db.find("rewards", "memberId", poor.getId()));
    }

    @Test
    public void messagesListConversationsAndMyAssistants() throws Exception {
        User user = Member.login();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // as LoginActivity does after a login; then a private message to Ajie, as BroadCastDemandActivity sends one
        RongIMUtil.connect(app, user.getRongToken());
        // IM id 62 is prefix 6 (an assistant) plus assistant id 2. The row click below passes that
        // same assistantId.
        RongIMUtil.sendMessage("62", "明天见");

        // The "index" extra "2" opens MainActivity on the tab whose conversation list sits under
        // rong_content.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", "2")).setup().get();
        // Rows are matched as the text of their adapter items, so the sent message must appear as
        // 阿杰：明天见.
        assertTrue(Screens.idleUntil(() -> conversationRows(main).contains("阿杰：明天见"), 10000));
        ListView rows = (ListView) ((ViewGroup) main.findViewById(R.id.rong_content)).getChildAt(0);
        // Clicking the first conversation opens the assistant's profile with assistantId 2.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(AssistantInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(2, profile.getIntExtra("assistantId", 0));

        // The contacts button starts the list of the member's assistants.
        main.findViewById(R.id.ibtn_txl).performClick();
        Intent contacts = shadowOf(main).getNextStartedActivity();
        assertEquals(MyAssistantListActivity.class.getName(), contacts.getComponent().getClassName());
        MyAssistantListActivity mine = Robolectric.buildActivity(MyAssistantListActivity.class, contacts).setup().get();
        RecyclerView assistants = mine.findViewById(R.id.rv_my_assistant_list);
        // the assistants of the member's orders: Xiaoya and Ajie
        assertTrue(Screens.idleUntil(() -> assistants.getAdapter().getItemCount() >= 2, 10000));
        // Row 0 is 小雅, assistant 1, so she is listed before Ajie.
        tapRow(assistants, 0);
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(AssistantInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("assistantId", 0));
        assertEquals("小雅", open.getStringExtra("nickname"));
    }

    @Test
    public void imUserIdsStartWith6ForAssistantsAnd8ForMembers() throws Exception {
        User member = BookRewardTest.poorMember(0);
        db.get("members", member.getId()).put("avatar", "m/1.jpg");
        // Prefix 8 plus a member id resolves to a member, and 61 resolves to assistant 1 (小雅).
        // Prefix 7 and assistant 9 give null.
        assertEquals(member.getNickname(), RongIM.getInstance().getUserInfo("8" + member.getId()).getName());
        assertEquals("小雅", RongIM.getInstance().getUserInfo("61").getName());
        assertNull(RongIM.getInstance().getUserInfo("71"));
        assertNull(RongIM.getInstance().getUserInfo("69"));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyConversationBehaviorListener listener = new MyConversationBehaviorListener();
        // A member's portrait (81) returns false and starts nothing. An assistant's portrait (63)
        // returns true and opens assistant 3's profile.
        assertFalse(listener.onUserPortraitClick(main, Conversation.ConversationType.PRIVATE, new UserInfo("81", "小明", null)));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(listener.onUserPortraitClick(main, Conversation.ConversationType.PRIVATE, new UserInfo("63", "琪琪", null)));
        assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("assistantId", 0));
    }

    /**
     * Counts the rewards linked to a room whose fromType is "4". Rewards with another fromType and
     * the same linkId are skipped.
     */
    private static int roomRewards(int roomId) {
        int n = 0;
        for (JSONObject w : db.where("rewards", "linkId", roomId)) {
            n += "4".equals(w.getString("fromType")) ? 1 : 0;
        }
        return n;
    }

    /**
     * Builds the last row's view through the adapter and returns its text, or "" while the chat is
     * empty, so polling can start before any message arrives.
     */
    private static String lastLine(ListView chat) {
        int n = chat.getAdapter().getCount();
        return n == 0 ? "" : ((TextView) chat.getAdapter().getView(n - 1, null, chat)).getText().toString();
    }

    /**
     * Joins the conversation adapter items with newlines. Returns "" until the list has been added
     * under rong_content, so polling can start before it exists.
     */
    private static String conversationRows(MainActivity main) {
        ViewGroup content = main.findViewById(R.id.rong_content);
        if (content.getChildCount() == 0) {
            return "";
        }
        ListView rows = (ListView) content.getChildAt(0);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            b.append(rows.getAdapter().getItem(i)).append('\n');
        }
        return b.toString();
    }
}
