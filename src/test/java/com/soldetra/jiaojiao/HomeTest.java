/*
 * Robolectric tests that drive the home screen against the stub server inherited from
 * StubServerHost. Each test seeds server state through call (accounts, tags, circles, squares),
 * then opens HomePageActivity through home(), clicks views and asserts on the view tree, on
 * WorldFragment fields read by reflection, and on the receivers in LocalBroadcastManager. home()
 * stores the account in me and the controller in home. The @After logOut reads both to cancel the
 * socket and destroy the screen, so a test that opens the home screen any other way skips that
 * teardown. The helpers row, text, dot and flowItem search the laid-out views by id and title.
 */
package com.soldetra.jiaojiao;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldetra.jiaojiao.activity.CircleMainActivity;
import com.soldetra.jiaojiao.activity.CreateGroupActivity;
import com.soldetra.jiaojiao.activity.CreditMainActivity;
import com.soldetra.jiaojiao.activity.GroupPeopleActivity;
import com.soldetra.jiaojiao.activity.HomePageActivity;
import com.soldetra.jiaojiao.activity.MineMeActivity;
import com.soldetra.jiaojiao.activity.MinePageActivity;
import com.soldetra.jiaojiao.activity.SettingActivity;
import com.soldetra.jiaojiao.activity.TagsActivity;
import com.soldetra.jiaojiao.activity.chat.ChatMsgListActivity;
import com.soldetra.jiaojiao.chat.bean.ChatMessage;
import com.soldetra.jiaojiao.fragment.HomePageFragment;
import com.soldetra.jiaojiao.fragment.WorldFragment;
import com.soldetra.jiaojiao.storage.ShareParam;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home shell, the chat list, the world search and broadcast, the me tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends StubServerHost {

    /**
     * The controller is kept so that tests and logOut can move the screen through pause, resume,
     * recreate and destroy after setup.
     */
    private ActivityController<HomePageActivity> home;
    /**
     * The account whose home screen is open. It stays null in a test that never calls home(), and
     * logOut then returns at once. socketOpen matches the socket URL against its id.
     */
    private Account me;

    /** The home screen as LoginVerifyActivity opens it after a login. */
    private HomePageActivity home(Account a) {
        me = a;
        // The login is stored before the activity is built, so the screen starts up as this
        // account.
        storeLogin(a);
        home = Robolectric.buildActivity(HomePageActivity.class, new Intent().setClass(context(), HomePageActivity.class)).setup();
        return home.get();
    }

    private boolean socketOpen() {
        // The socket is read from a static field of HomePageFragment, so it outlives any one
        // fragment instance. The method is true only for a socket of the current user: for id 42
        // the URL must end in "/websocket/42".
        WebSocket ws = HomePageFragment.mWebSocket;
        return ws != null && ws.request().url().toString().endsWith("/websocket/" + me.id);
    }

    /** Logs out as the app does (stored user cleared, then the socket cancelled), and the system destroys the screen. */
    @After
    public void logOut() {
        // The test opened no home screen, so there is nothing to log out of or destroy.
        if (me == null) {
            return;
        }
        // The stored user is cleared before the socket is cancelled, the same order the app uses.
        // The finally block still destroys the screen when await gives up.
        ShareParam.putStringParam(context(), "user_id", "");
        try {
            // The test waits for this user's socket so that cancel hits the live one and not null
            // or a stale instance.
            await("the home socket", this::socketOpen);
            HomePageFragment.mWebSocket.cancel();
        } finally {
            home.pause().stop().destroy();
        }
    }

    private static String tag(Account a, String name) {
        // Returns the name so a caller can pass it straight on as the tag list of a broadcast.
        call("/tag/saveTagByUid", a.token, "userId", a.id, "tagName", name);
        return name;
    }

    /** A circle of a whose other members are the given users (applied and passed). */
    private static String circle(Account a, Account... members) {
        // The circle is named "圈" plus the owner's id, so each owner gets a distinct name that
        // tests can look up in the world tab's tag cloud.
        String id = call("/GroupTag/saveGroupTagByUid", a.token, "userId", a.id, "groupTagName", "圈" + a.id,
                "groupNotfiy", "公告").getAsJsonObject("data").get("id").getAsString();
        for (Account m : members) {
            call("/GroupTagAudit/saveGroupTagAuditById", m.token, "groupTagId", id, "userId", m.id, "applyExplain", "hi", "pic", "");
            // Reads page 1 (size 10) of the owner's audit list and takes entry 0, on the
            // assumption that the application just made is first. auditStatus "0" then passes it,
            // which makes the member part of the circle.
            String audit = call("/GroupTagAudit/getListByGroupTagAudit", a.token, "userId", a.id, "groupTagId", id,
                    "pageNum", "1", "pageSize", "10").getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
            call("/GroupTagAudit/updateGroupTagAuditById", a.token, "auditId", audit, "userId", a.id, "auditStatus", "0");
        }
        return id;
    }

    private static String broadcast(Account from, String tags, String topic, int number) {
        // Creates a type "0" square with the topic as both title and publication, addressed to
        // holders of the given tags. number is sent as a string (for example 19 becomes "19"), and
        // the square's id is returned.
        return call("/tag/createTagSquare", from.token, "userId", from.id, "groupTagIds", "", "tagNames", tags,
                "publication", topic, "title", topic, "type", "0", "number", "" + number).getAsJsonObject("data").get("id").getAsString();
    }

    private static boolean shown(Activity h, int id) {
        // isShown is true only if the view and every ancestor are visible, so a view inside a
        // hidden tab counts as not shown.
        return h.findViewById(id).isShown();
    }

    /** The chat list row with this title, or null. */
    private static View row(HomePageActivity h, String title) {
        RecyclerView list = h.findViewById(R.id.chat_msg_lv);
        // RecyclerView creates its child rows only during layout, so the list is measured and laid
        // out at 1080x1920 first. Only rows that fit in that height are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            // text returns "" for a hidden title, so a hidden title never matches a non-empty one.
            if (text(r, R.id.hp_title_text).equals(title)) {
                return r;
            }
        }
        return null;
    }

    private static String text(View v, int id) {
        View t = v.findViewById(id);
        // A view that is not VISIBLE reads as "", so equals("") passes for both an empty text and
        // a hidden field.
        return t.getVisibility() == View.VISIBLE ? ((TextView) t).getText().toString() : "";
    }

    /** The red dot of a bottom bar item. */
    private static boolean dot(HomePageActivity h, int item) {
        // The dot is taken to be child 1 of the item's first child group, so reordering the bar
        // item layout breaks this helper.
        return ((ViewGroup) ((ViewGroup) h.findViewById(item)).getChildAt(0)).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeShellSwitchesTabsAndShowsBannerAndDot() {
        // With notifications disabled the home screen is expected to show its notification banner
        // after a second.
        shadowOf(context().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        Account a = register("主人"), b = register("申请人");
        String circleId = circle(a);
        call("/GroupTagAudit/saveGroupTagAuditById", b.token, "groupTagId", circleId, "userId", b.id, "applyExplain", "让我进", "pic", "");
        // Both guide flags are set to done, so the Mine dot awaited below can come only from b's
        // pending application.
        ShareParam.putBooleanParam(context(), "is_first_guide", true);
        ShareParam.putBooleanParam(context(), "is_first_guide_tag", true);
        HomePageActivity h = home(a);
        assertTrue(shown(h, R.id.chat_msg_lv));
        assertFalse(shown(h, R.id.fragment_world_rel) || shown(h, R.id.me_mine_ll));
        await("the Mine tab dot for a pending application", () -> dot(h, R.id.mine_bar_item));

        pass(1000);
        assertTrue(shown(h, R.id.notify_rel));
        // Confirming the banner hides it and opens the system notification settings for this
        // package, as the next asserts check.
        h.findViewById(R.id.notify_confirm).performClick();
        assertFalse(shown(h, R.id.notify_rel));
        Intent settings = shadowOf(h).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(h.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        h.findViewById(R.id.world_bar_item).performClick();
        pass(0);
        assertTrue(shown(h, R.id.fragment_world_rel));
        assertFalse(shown(h, R.id.chat_msg_lv) || shown(h, R.id.me_mine_ll));
        h.findViewById(R.id.mine_bar_item).performClick();
        pass(0);
        assertTrue(shown(h, R.id.me_mine_ll));
        assertFalse(shown(h, R.id.chat_msg_lv) || shown(h, R.id.fragment_world_rel));

        // On resume the notifyToChat flag switches the screen back to the chat tab, and the flag
        // is reset to "".
        ShareParam.putStringParam(context(), "notifyToChat", "notifyToChat");
        home.pause().resume();
        pass(0);
        assertTrue(shown(h, R.id.chat_msg_lv));
        assertEquals("", ShareParam.getStringParam(context(), "notifyToChat"));

        // The first back press only shows a toast and does not finish the screen.
        h.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", latestToast());
    }

    @Test
    public void mineDotFollowsTheGuidesAndTheBannerCancels() {
        shadowOf(context().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        HomePageActivity h = home(register("新来的"));
        // A new account has neither guide done, so the dot shows without any circle application.
        await("the Mine tab dot while the guides are new", () -> dot(h, R.id.mine_bar_item));
        pass(1000);
        // Cancelling closes the banner and, unlike confirm, starts no activity.
        h.findViewById(R.id.notify_cancel).performClick();
        assertFalse(shown(h, R.id.notify_rel));
        assertNull(shadowOf(h).getNextStartedActivity());

        ShareParam.putBooleanParam(context(), "is_first_guide", true);
        ShareParam.putBooleanParam(context(), "is_first_guide_tag", true);
        // Resume re-reads the guide flags, and the dot goes once both are true.
        home.pause().resume();
        await("no dot once both guides are done", () -> !dot(h, R.id.mine_bar_item));
    }

    @Test
    public void chatListShowsSquaresAndLiveCounts() {
        Account a = register("小甲"), b = register("小乙");
        // b joins a's circle, so the single square from b is marked as coming from a circle friend
        // ("圈友").
        circle(a, b);
        String mine = tag(a, "c" + a.id);
        // b broadcasts to a's own tag with number 1, so the group square holds a and b, shown as
        // "2位成员".
        String group = broadcast(b, mine, "周末爬山", 1);
        String single = call("/tag/createTagSquare", b.token, "userId", b.id, "title", "", "type", "1", "toUserId", a.id)
                .getAsJsonObject("data").get("id").getAsString();
        HomePageActivity h = home(a);
        await("both squares", () -> row(h, "周末爬山") != null && row(h, "小乙") != null);
        View g = row(h, "周末爬山"), s = row(h, "小乙");
        // The group row shows its member count and a message count of "[1条]". The single row shows
        // no count, and the asserts below check the resource ids of its dot and sex icons.
        assertEquals("2位成员", text(g, R.id.hp_msg_text));
        assertEquals("[1条]", text(g, R.id.hp_member_text));
        assertEquals("", text(s, R.id.hp_member_text));
        assertEquals("圈友", text(s, R.id.hp_come_where_text));
        assertFalse(text(g, R.id.hp_time_text).isEmpty());
        assertEquals(R.drawable.chat_item_yuan_lvse, shadowOf(g.findViewById(R.id.hp_tips_point_view).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.chat_nv, shadowOf(((ImageView) s.findViewById(R.id.hp_sex_image)).getDrawable()).getCreatedFromResId());

        // The test waits for a's own socket first, so the message from b arrives at a live
        // listener.
        await("the home socket", this::socketOpen);
        AtomicBoolean open = new AtomicBoolean();
        WebSocket ws = new OkHttpClient().newWebSocket(new Request.Builder()
                .url(server().url().replace("http", "ws") + "/websocket/" + b.id).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                open.set(true);
            }
        });
        try {
            await("b's socket", open::get);
            ChatMessage m = new ChatMessage();
            m.setUserId(b.id);
            m.setSquareId(group);
            m.setCmd("SENDMSG");
            m.setMsgType("1");
            m.setContent("出发了");
            m.setChatType("0");
            m.setCreateTime("" + System.currentTimeMillis());
            // b sends one SENDMSG text message to the group square over its own socket. a's row is
            // then expected to go from [1条] to [2条].
            ws.send(new Gson().toJson(m));
            await("the raised count", () -> {
                // Each poll lets 500 ms pass before relaying out and reading the row, because the
                // count arrives asynchronously.
                pass(500);
                return text(row(h, "周末爬山"), R.id.hp_member_text).equals("[2条]");
            });
        } finally {
            // Status 1000 is the normal WebSocket closure, and it is sent in finally even if the
            // await fails.
            ws.close(1000, null);
        }

        broadcast(b, mine, "晚上聚餐", 1);
        // A new square addressed to a makes the home list reload, and the new topic appears as a
        // row.
        await("the reload on GREATESQUARE", () -> row(h, "晚上聚餐") != null);

        // Clicking the single row starts the chat screen with that square's id, chat type "1", b
        // as toUserId and b's nickname as title.
        row(h, "小乙").findViewById(R.id.item_chat_rel).performClick();
        Intent chat = startedIntent(ChatMsgListActivity.class);
        assertEquals(single, chat.getStringExtra("id"));
        assertEquals("1", chat.getStringExtra("chat_type"));
        assertEquals(b.id, chat.getStringExtra("toUserId"));
        assertEquals("小乙", chat.getStringExtra("title"));

        // An updateMsgCount broadcast for the group square brings its count back from [2条] to
        // [1条].
        LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent("updateMsgCount").putExtra("squareId", group));
        pass(500);
        assertEquals("[1条]", text(row(h, "周末爬山"), R.id.hp_member_text));
        // A refreshChat broadcast with removeValue drops only the row whose square id matches, and
        // the group row stays.
        LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent("refreshChat").putExtra("removeValue", single));
        pass(500);
        assertNull(row(h, "小乙"));
        assertNotNull(row(h, "周末爬山"));
    }

    @Test
    public void chatListEmptiesWhenItsLastSquareEnds() {
        Account a = register("留守"), b = register("散伙");
        String single = call("/tag/createTagSquare", b.token, "userId", b.id, "title", "", "type", "1", "toUserId", a.id)
                .getAsJsonObject("data").get("id").getAsString();
        HomePageActivity h = home(a);
        await("the square", () -> row(h, "散伙") != null);
        row(h, "散伙").findViewById(R.id.item_chat_rel).performClick();
        Intent chat = startedIntent(ChatMsgListActivity.class);
        // Type "2" disbands the single square on the server before the chat screen reports back.
        call("/tag/disbandSquareByUid", b.token, "userId", b.id, "squareId", single, "type", "2");
        // The destroy result is delivered as if the chat screen had closed, which makes the list
        // reload without the ended square.
        shadowOf(h).receiveResult(chat, HomePageFragment.CHAT_ROOM_DESTROY, null);
        await("the emptied list", () -> row(h, "散伙") == null);
    }

    /** How many receivers are registered for this in-app broadcast. */
    @SuppressWarnings("unchecked")
    private static int receivers(String action) throws ReflectiveOperationException {
        // Reflection reaches the private action map of LocalBroadcastManager. An action with no
        // entry counts as 0 receivers.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> list = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(context()))).get(action);
        return list == null ? 0 : list.size();
    }

    @Test
    public void aRecreatedHomeLetsGoOfTheOldTabsReceiversAndSocket() throws ReflectiveOperationException {
        home(register("重建"));
        await("the home socket", this::socketOpen);
        WebSocket old = HomePageFragment.mWebSocket;
        // recreate builds a new activity and fragments, and the static socket field must then
        // point to a new open socket for the same user.
        home.recreate();
        await("the new home socket", () -> HomePageFragment.mWebSocket != old && socketOpen());
        // OkHttp's send returns false once a socket is closed or cancelled, so the old socket is
        // polled until a heartbeat is refused.
        await("the old home socket closed", () -> !old.send("{\"cmd\":\"HEARTBEAT\"}"));
        // Exactly one receiver per action shows that the old tabs unregistered theirs and that the
        // new tabs did not register twice.
        assertEquals(1, receivers("refreshChat"));
        assertEquals(1, receivers("updateMsgCount"));
        assertEquals(1, receivers("requestTagList"));
    }

    /**
     * The world tab with its intro overlay tapped away, once its start-up replies are in: the tag cloud,
     * the empty search (a late one overwrites the count of the user's search) and the balance (a late
     * one opens the broadcast screen unasked). The screen shows no sign of the last two: their fields are read.
     */
    private static void world(HomePageActivity h) {
        h.findViewById(R.id.world_bar_item).performClick();
        // The intro overlay is tapped away before any world view can be used.
        h.findViewById(R.id.world_translate_rel).performClick();
        pass(1000);
        // Waits for a filled tag cloud, a stored empty-search reply and a positive balance. Only
        // then can a later reply no longer overwrite what the test does next.
        await("the world tab's start-up replies", () -> ((ViewGroup) h.findViewById(R.id.id_flowlayout)).getChildCount() > 0
                && worldField(h, "lastSearchReply") != null && (int) worldField(h, "surplusInt") > 0);
    }

    private static Object worldField(HomePageActivity h, String name) {
        try {
            Field f = WorldFragment.class.getDeclaredField(name);
            f.setAccessible(true);
            // Returns the field from the first WorldFragment among the activity's fragments, and
            // throws AssertionError when the world tab was never added. Reflection errors are
            // rethrown as IllegalStateException.
            for (Fragment w : h.getSupportFragmentManager().getFragments()) {
                if (w instanceof WorldFragment) {
                    return f.get(w);
                }
            }
            throw new AssertionError("no world tab");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View flowItem(HomePageActivity h, String name) {
        ViewGroup flow = h.findViewById(R.id.id_flowlayout);
        for (int i = 0; i < flow.getChildCount(); i++) {
            // A child whose tag label is hidden reads as "" and so matches no real tag name.
            if (text(flow.getChildAt(i), R.id.item_tag_textview).equals(name)) {
                return flow.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void worldFindsPeopleByCircleAndBroadcastsToThem() {
        Account a = register("发起人"), b = register("圈友乙"), c = register("圈友丙");
        // The circle has members b and c, and a searches from outside, so two people are found.
        circle(a, b, c);
        HomePageActivity h = home(a);
        world(h);
        await("the circle in the tag cloud", () -> flowItem(h, "圈" + a.id) != null);
        // The online count only has to be digits, because its value depends on who else is
        // connected.
        assertTrue(((TextView) h.findViewById(R.id.find_result_online_text)).getText().toString().matches("\\d+"));

        flowItem(h, "圈" + a.id).performClick();
        await("two people found", () -> text(h.findViewById(R.id.find_result_ll), R.id.find_result_text).equals("2"));
        pass(100);
        ViewGroup avatars = h.findViewById(R.id.hsv_ll_avatar);
        assertEquals(2, avatars.getChildCount());
        // The first avatar is b, the first member added, and tapping it opens b's profile with the
        // userID extra.
        avatars.getChildAt(0).performClick();
        assertEquals(b.id, startedIntent(MinePageActivity.class).getStringExtra("userID"));

        h.findViewById(R.id.world_search_go_icon).performClick();
        // The create screen is built from the started intent with its own controller, so the test
        // can stop it while the picker runs and restart it afterwards.
        ActivityController<CreateGroupActivity> screen = Robolectric.buildActivity(CreateGroupActivity.class,
                startedIntent(CreateGroupActivity.class)).setup();
        CreateGroupActivity create = screen.get();
        assertTrue(shows(create, "广播给 2 人"));
        create.findViewById(R.id.people_num_text).performClick();
        screen.pause().stop();
        Intent pick = startedIntent(GroupPeopleActivity.class);
        GroupPeopleActivity people = launch(pick);
        await("the balance", () -> shows(people, "今日广播剩余额度: 20人次"));
        // The balance is 20, but 3 is more than the two people found, so it is refused. 1 is
        // accepted and finishes the picker.
        type(people, R.id.group_people_edit, "3");
        people.findViewById(R.id.register_is_active_img).performClick();
        assertEquals("不得大于找到的人数", latestToast());
        type(people, R.id.group_people_edit, "1");
        people.findViewById(R.id.register_is_active_img).performClick();
        assertTrue(people.isFinishing());
        screen.restart();
        // The picker's result is passed back by hand between restart and resume, the order in
        // which the system would deliver it.
        shadowOf(create).receiveResult(pick, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
        screen.resume();
        assertTrue(shows(create, "广播给 1 人"));

        type(create, R.id.group_topic_edit, "一起看展");
        create.findViewById(R.id.group_create).performClick();
        // Three seconds pass before the sent alert is awaited. The alert shows the recipient count
        // padded with spaces, " 1 ", and two seconds later the create screen finishes.
        pass(3000);
        await("the broadcast sent", () -> shown(create, R.id.broadcast_gif_alert_text));
        assertEquals(" 1 ", text(create.findViewById(R.id.broadcast_gif_alert_text), R.id.broadcast_count_text));
        pass(2000);
        assertTrue(create.isFinishing());
        await("the new square in the chat list", () -> shown(h, R.id.chat_msg_lv) && row(h, "一起看展") != null);
        assertEquals("2位成员", text(row(h, "一起看展"), R.id.hp_msg_text));
        boolean saved = false;
        // The flag is set if any saved square has the new topic as title and a userList of "2" (a
        // plus the one recipient).
        for (JsonElement e : call("/record/getSquareListByUid", a.token, "userId", a.id).getAsJsonArray("data")) {
            JsonObject sq = e.getAsJsonObject();
            saved |= sq.get("title").getAsString().equals("一起看展") && sq.get("userList").getAsString().equals("2");
        }
        assertTrue(saved);
    }

    @Test
    public void worldRefusesTypedTagsAndChecksTheBalance() {
        Account d = register("广播员");
        String t = "q" + d.id;
        // Twenty new accounts hold tag t, so a typed search for t finds exactly 20.
        for (int i = 0; i < 20; i++) {
            tag(register("听众" + i), t);
        }
        // Using 19 recipients leaves 1 of the daily 20 shown to a fresh account, which is why the
        // create screen offers 1 person and the picker shows a balance of 1.
        broadcast(d, t, "先用掉", 19);
        HomePageActivity h = home(d);
        world(h);
        EditText search = h.findViewById(R.id.world_search_edit);
        search.setText(t);
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await("twenty found by the typed tag", () -> text(h.findViewById(R.id.find_result_ll), R.id.find_result_text).equals("20"));
        pass(100);
        assertEquals(20, ((ViewGroup) h.findViewById(R.id.hsv_ll_avatar)).getChildCount());

        h.findViewById(R.id.add_text).performClick();
        EditText small = h.findViewById(R.id.add_edit);
        // Done on an empty add field shows a toast asking for a tag, and a tag d already has is
        // refused with a message.
        small.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("请输入标签 !", latestToast());
        small.setText(t);
        small.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(shows(h, "已有该标签,请勿重复操作"));

        h.findViewById(R.id.world_search_go_icon).performClick();
        CreateGroupActivity create = follow(CreateGroupActivity.class);
        assertTrue(shows(create, "广播给 1 人"));
        // Creating with no topic is refused before any people count is checked.
        create.findViewById(R.id.group_create).performClick();
        assertEquals("请输入群话题！", latestToast());
        create.findViewById(R.id.people_num_text).performClick();
        GroupPeopleActivity people = follow(GroupPeopleActivity.class);
        await("the balance", () -> shows(people, "今日广播剩余额度: 1人次"));
        // Typing "0" still shows the recipient text, but next refuses it. 2 exceeds the remaining
        // balance of 1, and the picker stays open.
        type(people, R.id.group_people_edit, "0");
        assertTrue(shown(people, R.id.accept_people_text));
        people.findViewById(R.id.register_is_active_img).performClick();
        assertEquals("请输入要发送的人数!", latestToast());
        type(people, R.id.group_people_edit, "2");
        people.findViewById(R.id.register_is_active_img).performClick();
        assertEquals("次数大于今日剩余人次", latestToast());
        assertFalse(people.isFinishing());

        // Using the last unit brings the balance to 0. The go icon then shows the used-up notice
        // in the world tab and starts no screen.
        broadcast(d, t, "再用掉", 1);
        h.findViewById(R.id.world_search_go_icon).performClick();
        await("the used-up notice", () -> text(h.findViewById(R.id.fragment_world_rel), R.id.group_dismiss_text).equals("今日余额已用完"));
        assertNull(shadowOf(h.getApplication()).getNextStartedActivity());
    }

    @Test
    public void meTabOpensItsScreensAndShowsItsDots() {
        Account a = register("我自己"), b = register("来申请");
        String circleId = circle(a);
        call("/GroupTagAudit/saveGroupTagAuditById", b.token, "groupTagId", circleId, "userId", b.id, "applyExplain", "加我", "pic", "");
        HomePageActivity h = home(a);
        h.findViewById(R.id.mine_bar_item).performClick();
        // b's pending application shows the Mine item dot. The circle and tag dots show too,
        // because a new account has done neither guide.
        await("the pending-application dot", () -> shown(h, R.id.item_tag_view));
        assertTrue(shown(h, R.id.me_circle_point_view) && shown(h, R.id.me_tag_point_view));

        // rows and screens are parallel arrays: the row at index i must start the screen class at
        // the same index.
        int[] rows = {R.id.me_mine_ll, R.id.me_circle_ll, R.id.me_tag_ll, R.id.me_xyf_ll, R.id.me_setting_ll};
        Class<?>[] screens = {MineMeActivity.class, CircleMainActivity.class, TagsActivity.class, CreditMainActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            h.findViewById(rows[i]).performClick();
            assertNotNull(startedIntent(screens[i]));
        }

        ShareParam.putBooleanParam(context(), "is_first_guide", true);
        ShareParam.putBooleanParam(context(), "is_first_guide_tag", true);
        // After both guides are marked done and the screen resumes, the circle and tag dots are
        // hidden.
        home.pause().resume();
        assertFalse(shown(h, R.id.me_circle_point_view) || shown(h, R.id.me_tag_point_view));
    }
}
