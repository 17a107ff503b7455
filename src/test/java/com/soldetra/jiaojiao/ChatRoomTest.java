/*
 * Robolectric tests that drive the chat room against the stub server, with the other member of
 * each square played by Peer over a WebSocket of its own. A test registers accounts, makes a
 * square through HTTP calls, lets a Peer send its messages and wait for each echo, then logs in
 * with home(), which waits for the home screen's socket and chat list, and opens the room from the
 * list's first row. Frames can also be handed straight to the room as the broadcast
 * "chat_onMessage", skipping the socket. The static HomePageFragment.mWebSocket, homeOpened and
 * the peers list are state shared across steps: they are reset before each test and closed after
 * it, so one test's socket never serves the next.
 */
package com.soldetra.jiaojiao;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lcw.library.imagepicker.activity.ImagePickerActivity;
import com.soldetra.jiaojiao.activity.CameraActivity;
import com.soldetra.jiaojiao.activity.HomePageActivity;
import com.soldetra.jiaojiao.activity.MinePageActivity;
import com.soldetra.jiaojiao.activity.chat.ChatMsgListActivity;
import com.soldetra.jiaojiao.activity.chat.ChatViewPagerActivity;
import com.soldetra.jiaojiao.activity.chat.audio_manager.AudioRecorderButton;
import com.soldetra.jiaojiao.activity.chat.audio_manager.MediaManager;
import com.soldetra.jiaojiao.fragment.HomePageFragment;
import com.soldetra.jiaojiao.storage.ShareParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat room, with the other member of the square on a WebSocket of its own. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest extends StubServerHost {

    /**
     * Every Peer adds itself here in its constructor, so closeSockets can close each socket after
     * the test whatever the test did with it.
     */
    private final List<Peer> peers = new ArrayList<>();

    /** The other member's device: its own WebSocket, sending frames as the room sends them. */
    final class Peer extends WebSocketListener {
        final Account a;
        /**
         * Every frame the server sends this member, in arrival order; say() only scans it, while
         * heard() removes frames as it reads them.
         */
        final LinkedBlockingQueue<JsonObject> frames = new LinkedBlockingQueue<>();
        final WebSocket ws;
        /**
         * Base for this member's createTime values: say() adds its running count, so with start at
         * 1000 the messages get 1001, 1002 and so on, each distinct and usable as the key for its
         * echo.
         */
        final long start = System.currentTimeMillis();
        long said;
        /**
         * Written on OkHttp's thread in onOpen and read by the await condition on the test thread,
         * hence volatile.
         */
        volatile boolean open;

        /**
         * The socket URL is the server URL with "http" replaced by "ws" plus the user id, so the
         * server knows which user the socket belongs to.
         */
        Peer(Account a) {
            this.a = a;
            peers.add(this);
            ws = new OkHttpClient().newWebSocket(new Request.Builder()
                    .url(server().url().replace("http", "ws") + "/websocket/" + a.id).build(), this);
            // Both conditions are needed: the client sees the socket open before the server takes
            // it in, and a frame sent between the two would not be relayed as from a known user.
            await("peer socket", () -> open && online(a.id));
        }

        @Override
        public void onOpen(WebSocket w, Response r) {
            open = true;
        }

        @Override
        public void onMessage(WebSocket w, String text) {
            frames.add(JsonParser.parseString(text).getAsJsonObject());
        }

        /** Sends a message and waits for the server's echo (it is stored then). */
        void say(String squareId, String type, String content) {
            say(squareId, type, content, "[]");
        }

        /** The same, with the mentioned users (a JSON array of userId and nickName). */
        void say(String squareId, String type, String content, String mentioned) {
            // Pre-increment, so the first message is start + 1; the same text is sent as
            // createTime and later matched in the echo.
            String time = "" + (start + ++said);
            JsonObject o = new JsonObject();
            // Every field goes out as a JSON string, including chatType "1" and communityUsers,
            // which is a JSON array written as text rather than a nested array.
            for (String[] kv : new String[][]{{"userId", a.id}, {"squareId", squareId}, {"cmd", "SENDMSG"}, {"msgType", type},
                    {"content", content}, {"chatType", "1"}, {"communityUsers", mentioned}, {"createTime", time}}) {
                o.addProperty(kv[0], kv[1]);
            }
            ws.send(o.toString());
            // Frames without createTime are skipped; the echo stays in the queue, and heard()
            // later drops it because it carries this member's own userId.
            await("echo of " + content, () -> frames.stream().anyMatch(f -> f.has("createTime") && f.get("createTime").getAsString().equals(time)));
        }

        /** The next chat message relayed to this member from someone else. */
        JsonObject heard() {
            // A one-element array, because the lambda can only capture effectively final locals
            // and must still hand the found frame out.
            JsonObject[] f = new JsonObject[1];
            await(a.nickName + " hears a frame", () -> {
                JsonObject o;
                // Polling removes each frame it looks at, so skipped frames (own echoes, frames
                // without msgType) are gone for good and the next call returns a newer message.
                while ((o = frames.poll()) != null) {
                    // A frame with msgType is expected to carry userId; one from this member is
                    // its own echo and is passed over.
                    if (o.has("msgType") && !o.get("userId").getAsString().equals(a.id)) {
                        f[0] = o;
                        return true;
                    }
                }
                return false;
            });
            return f[0];
        }
    }

    /** Whether the server has taken the user's socket in: it does so only after the client sees it open. */
    static boolean online(String userId) {
        // Reads the stub server's private "sockets" map by reflection and holds the map's monitor
        // while asking for the key.
        try {
            java.lang.reflect.Field f = stubserver.StubServer.class.getDeclaredField("sockets");
            f.setAccessible(true);
            java.util.Map<?, ?> sockets = (java.util.Map<?, ?>) f.get(server());
            synchronized (sockets) {
                return sockets.containsKey(userId);
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an unchecked exception, so it fails the await that
            // called online() instead of reading as false.
            throw new IllegalStateException(e);
        }
    }

    /** Whether this test opened the home screen (and so its socket). */
    static boolean homeOpened;

    /**
     * Runs before each test so closeSockets only waits for a socket that this test's home screen
     * opens.
     */
    @Before
    public void noSocket() {
        HomePageFragment.mWebSocket = null;
        homeOpened = false;
    }

    /**
     * Log-out's order: the stored user goes first, so the home screen's socket does not reconnect;
     * the field is emptied too, or a later test would take this closed socket for its own.
     */
    @After
    public void closeSockets() {
        // Normal close code 1000 for each peer's socket.
        for (Peer p : peers) {
            p.ws.close(1000, null);
        }
        ShareParam.putStringParam(context(), "user_id", "");
        if (homeOpened) {
            await("the home socket", () -> HomePageFragment.mWebSocket != null);
            // cancel drops the socket at once, without the close handshake that close() would wait
            // for.
            HomePageFragment.mWebSocket.cancel();
            HomePageFragment.mWebSocket = null;
        }
    }

    /** A private square made by b with a, as the profile's send button makes it; its id. */
    static String privateSquare(Account a, Account b) {
        // b creates the square (type "1") towards a, titled with a's nickname; the id comes back
        // as text in data.id.
        return call("/tag/createTagSquare", b.token, "userId", b.id, "title", a.nickName, "type", "1", "toUserId", a.id)
                .getAsJsonObject("data").get("id").getAsString();
    }

    /** A group square of the owner with the members (found by a tag only they have), as a broadcast makes it; its id. */
    static String group(Account owner, String title, Account... members) {
        // Each member saves the tag "t" plus the owner's id, e.g. owner id 7 gives "t7", so a
        // square targeted at that tag name reaches them.
        for (Account m : members) {
            call("/tag/saveTagByUid", m.token, "userId", m.id, "tagName", "t" + owner.id);
        }
        // type "0" makes a group square; groupTagIds is left empty so only the tag name selects
        // the members.
        return call("/tag/createTagSquare", owner.token, "userId", owner.id, "groupTagIds", "", "tagNames", "t" + owner.id,
                "publication", title, "title", title, "type", "0", "number", "5").getAsJsonObject("data").get("id").getAsString();
    }

    /** The home screen of a logged-in user, its socket open and its chat list drawn. */
    static HomePageActivity home(Account me) {
        // The login is stored before launch, so the home screen starts as this user and opens its
        // socket.
        storeLogin(me);
        HomePageActivity home = launch(new Intent(context(), HomePageActivity.class));
        homeOpened = true;
        // Waits for all three: the static socket field, the server holding the user's socket, and
        // at least one chat list row, so callers can read row 0 at once; a user with no square
        // would never get past it.
        await("socket and chat list", () -> HomePageFragment.mWebSocket != null && online(me.id)
                && ((RecyclerView) home.findViewById(R.id.chat_msg_lv)).getAdapter().getItemCount() > 0);
        return home;
    }

    /** The bound view of an adapter position, laid out now (without running the main looper). */
    static View row(RecyclerView rv, int position) {
        // Measures at the current size and lays out so view holders are bound now; a position that
        // is not laid out gives a null holder, and reading itemView then throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The id must name a TextView in v, else the cast or getText throws.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens the room from the first row of the chat list, as a tap does, and waits for its first page (a group's title alone is no sign of it). */
    static ChatMsgListActivity openFromList(HomePageActivity home, String lastText) {
        // Taps the row's clickable area, as a user does; follow then takes the activity that tap
        // started.
        row(home.findViewById(R.id.chat_msg_lv), 0).findViewById(R.id.item_chat_rel).performClick();
        ChatMsgListActivity room = follow(ChatMsgListActivity.class);
        RecyclerView chat = room.findViewById(R.id.chat_lv);
        await("history", () -> chat.getAdapter().getItemCount() > 0 && shows(room, lastText));
        return room;
    }

    /** Lets the clock run past the list's 500 ms redraw; true. */
    static boolean later() {
        // Used inside await conditions: each poll lets 600 ms pass, and returning true lets it
        // lead an && chain before the real check.
        pass(600);
        return true;
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void openFromChatListShowsTipsHistoryAndMarksRead() {
        Account a = register("阿甲"), b = register("阿乙");
        String sq = privateSquare(a, b);
        Peer pb = new Peer(b);
        // Eleven messages from b are stored before a logs in, so the list row starts at "[11条]".
        for (int i = 1; i <= 11; i++) {
            pb.say(sq, "1", "第" + i + "条");
        }
        HomePageActivity home = home(a);
        RecyclerView list = home.findViewById(R.id.chat_msg_lv);
        assertEquals("阿乙", text(row(list, 0), R.id.hp_title_text));
        assertEquals("[11条]", text(row(list, 0), R.id.hp_member_text));
        // Sent while the home screen is open: the row's count must rise from the socket, not from
        // a reload.
        pb.say(sq, "1", "第12条");
        await("count raised by the socket", () -> later() && text(row(list, 0), R.id.hp_member_text).equals("[12条]"));

        ChatMsgListActivity room = openFromList(home, "第12条");
        assertEquals("阿乙", text(room.getWindow().getDecorView(), R.id.chat_msg_title_text));
        await("tips", () -> text(room.getWindow().getDecorView(), R.id.top_tips_content_text).equals("音乐,学生"));
        RecyclerView chat = room.findViewById(R.id.chat_lv);
        // The room shows a first page of 10 of the 12 messages.
        assertEquals(10, chat.getAdapter().getItemCount());
        await("read on the server", () -> call("/record/getSquareListByUid", a.token, "userId", a.id)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("count").getAsString().equals("0"));
        // Any label other than "[12条]" counts as lowered once the server marks the square read.
        await("count lowered", () -> later() && text(row(list, 0), R.id.hp_member_text).equals("[12条]") == false);

        // Scrolls to the oldest row of the page, so the pull-down gesture that follows asks for
        // the older page.
        chat.scrollToPosition(9);
        pass(100);
        View pull = room.findViewById(R.id.xRefreshView_chat);
        touch(pull, MotionEvent.ACTION_DOWN, 100, 100);
        // A drag from y 100 down to 600 in 40-pixel steps (120, 160 up to 600, thirteen moves)
        // before the finger lifts.
        for (int y = 120; y <= 600; y += 40) {
            touch(pull, MotionEvent.ACTION_MOVE, 100, y);
        }
        touch(pull, MotionEvent.ACTION_UP, 100, 600);
        pass(400);
        // 12 rows: the first 10 plus the 2 older messages.
        await("older page", () -> chat.getAdapter().getItemCount() == 12);
        room.findViewById(R.id.chat_msg_cancel).performClick();
        assertTrue(room.isFinishing());
    }

    @Test
    public void sendTextSpinsUntilEchoAndReachesTheOtherMember() {
        Account a = register("丙甲"), b = register("丙乙");
        String sq = privateSquare(a, b);
        Peer pb = new Peer(b);
        pb.say(sq, "1", "在吗");
        ChatMsgListActivity room = openFromList(home(a), "在吗");
        RecyclerView chat = room.findViewById(R.id.chat_lv);
        View send = room.findViewById(R.id.chat_send_text);
        send.performClick();
        // An empty send only shows the toast; the single row is still the peer's message.
        assertEquals("请输入内容 !", latestToast());
        assertEquals(1, chat.getAdapter().getItemCount());

        ((EditText) room.findViewById(R.id.chat_edit)).setText("我在");
        send.performClick();
        // The own row is at position 0 at once, its spinner visible until the server's echo hides
        // it.
        View mine = row(chat, 0);
        assertEquals("我在", text(mine, R.id.chat_me_msg_text));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.item_me_msg_loading).getVisibility());
        assertEquals("我在", pb.heard().get("content").getAsString());
        await("echo", () -> row(chat, 0).findViewById(R.id.item_me_msg_loading).getVisibility() == View.GONE);
        pb.say(sq, "1", "收到");
        await("the other member's reply", () -> shows(room, "收到"));
        room.findViewById(R.id.chat_msg_cancel).performClick();
    }

    /** A private frame (no mention data) of the user in the square, handed on as the home screen's socket hands every frame on. */
    static void frame(Account from, String squareId, String type, String content) {
        // The JSON is built by concatenation, so content must hold no quote or backslash; there is
        // no communityUsers field.
        context().sendBroadcast(new Intent("chat_onMessage").putExtra("onMessageJson", "{\"userId\":\"" + from.id + "\",\"squareId\":\""
                + squareId + "\",\"cmd\":\"SENDMSG\",\"msgType\":\"" + type + "\",\"content\":\"" + content + "\",\"chatType\":\"1\",\"id\":\"98\"}"));
        // pass(0) follows the broadcast so the room's receiver has handled it before the caller
        // asserts.
        pass(0);
    }

    /** The room's notice (it fades after a second; its text stays). */
    static String popup(ChatMsgListActivity room) {
        return text(room.getWindow().getDecorView(), R.id.group_dismiss_text);
    }

    static String label(ChatMsgListActivity room) {
        return text(room.getWindow().getDecorView(), R.id.chat_pop_block_text);
    }

    /** The newest row's notice when it is the user's own, else "". */
    static String mine(RecyclerView chat) {
        // Row 0 of another member's layout has no such view, so findViewById gives null and the
        // result is "".
        TextView t = row(chat, 0).findViewById(R.id.me_about_mask_text);
        return t == null ? "" : t.getText().toString();
    }

    /** Taps one entry of the room's more menu. */
    static void more(ChatMsgListActivity room, int entry) {
        // The menu is opened before the entry is tapped, as a user would.
        room.findViewById(R.id.chat_more_ll).performClick();
        room.findViewById(entry).performClick();
    }

    @Test
    public void privateChatFromProfilePraiseComplainBlockAndUnblock() {
        Account a = register("丁甲"), b = register("丁乙");
        String sq = privateSquare(a, b);
        Peer pb = new Peer(b);
        pb.say(sq, "1", "加个好友");
        home(a);
        MinePageActivity profile = launch(new Intent(context(), MinePageActivity.class).putExtra("userID", b.id));
        await("profile", () -> shows(profile, "丁乙"));
        answered(); // the balance reply, which the send tap reads
        profile.findViewById(R.id.mine_page_send_ll).performClick();
        ChatMsgListActivity room = follow(ChatMsgListActivity.class);
        // Waits for the history and for the block entry of the menu, which a private chat shows.
        await("history and menu", () -> shows(room, "加个好友")
                && room.findViewById(R.id.chat_pop_block_text_ll).getVisibility() == View.VISIBLE);
        // A private message of another square, handed on as the home screen's socket does: the praise still goes to b.
        Account c = register("丁丙");
        String other = privateSquare(a, c);
        frame(c, other, "1", "在吗");

        more(room, R.id.chat_pop_zan_text_ll);
        await("praised", () -> popup(room).equals("你赞了对方"));
        // A second praise of b through the API is refused for today, so the room's praise reached
        // the server for b.
        assertEquals("今天已经评价过了", call("/interact/register", a.token, "toUid", b.id, "type", "1").get("msg").getAsString());
        more(room, R.id.chat_pop_complaint_text_ll);
        await("complained", () -> popup(room).equals("你举报了对方"));
        // Another square's block notice does not block this chat.
        frame(c, other, "6", "拉黑中, 无法继续聊天");
        // Typed after the other square's block notice: the message must still reach b.
        type(room, R.id.chat_edit, "先说一句");
        click(room, R.id.chat_send_text);
        assertEquals("先说一句", pb.heard().get("content").getAsString());

        more(room, R.id.chat_pop_block_text_ll);
        // The notice row (the server's frame) sets the block state too: it must be in before unblocking.
        RecyclerView chat = room.findViewById(R.id.chat_lv);
        await("blocked", () -> popup(room).equals("你已把对方拉黑") && label(room).equals("解除")
                && mine(chat).equals("拉黑中, 无法继续聊天"));
        // The server's blacklist of a now has b as its first entry.
        assertEquals(b.id, call("/blackList/getBlackListByUserId", a.token, "userId", a.id)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("toUserId").getAsString());
        ((EditText) room.findViewById(R.id.chat_edit)).setText("还在吗");
        room.findViewById(R.id.chat_send_text).performClick();
        // While blocked, sending shows the block notice instead of sending.
        assertEquals("拉黑中, 无法继续聊天", popup(room));

        more(room, R.id.chat_pop_block_text_ll);
        await("unblocked", () -> popup(room).equals("已解除拉黑,可以继续聊天了") && label(room).equals("拉黑")
                && mine(chat).equals("已解除拉黑,可以继续聊天了"));
        // The text is still in the edit box, since the blocked send did not clear it.
        room.findViewById(R.id.chat_send_text).performClick();
        JsonObject heard;
        // Skips the notice frames of type 6 or 7 that the block and unblock relayed to b before
        // the text.
        while ((heard = pb.heard()).get("msgType").getAsString().matches("[67]")) {
            continue;
        }
        assertEquals("还在吗", heard.get("content").getAsString());
        room.findViewById(R.id.chat_msg_cancel).performClick();
    }

    /** Quits the room through its more menu and the confirm dialog. */
    static void leave(ChatMsgListActivity room, String entry, String confirm) {
        // The quit entry's label and the confirm text depend on whether the user owns the square,
        // so the caller passes the expected ones.
        more(room, R.id.chat_pop_quit_text_ll);
        assertEquals(entry, text(room.getWindow().getDecorView(), R.id.chat_pop_quit_text));
        assertEquals(confirm, text(room.getWindow().getDecorView(), R.id.second_confirm_text));
        // The confirm text view is itself the button that confirms.
        room.findViewById(R.id.second_confirm_text).performClick();
    }

    @Test
    public void quitDissolveAndTheDissolvedNotice() {
        Account a = register("戊甲"), b = register("戊乙");
        // Made before home(a), so the list already has its row when the home screen waits for one.
        group(b, "周末爬山", a);
        Peer pb = new Peer(b);
        HomePageActivity home = home(a);
        RecyclerView list = home.findViewById(R.id.chat_msg_lv);
        ChatMsgListActivity room = openFromList(home, "周末爬山");
        leave(room, "退出", "确认退出会话");
        // Quitting finishes the room and removes the square from the list.
        await("quit", () -> room.isFinishing() && list.getAdapter().getItemCount() == 0);
        assertEquals("已退出群聊", latestToast());
        assertEquals("戊甲已退出群聊", pb.heard().get("content").getAsString());

        group(a, "读书会", b);
        // One row again: the quit square is gone and only the new one is listed.
        await("new square listed", () -> list.getAdapter().getItemCount() == 1);
        ChatMsgListActivity own = openFromList(home, "读书会");
        leave(own, "解散", "确认解散群聊");
        await("dissolved", () -> own.isFinishing() && list.getAdapter().getItemCount() == 0);
        assertEquals("群聊已解散", latestToast());
        // b, a member of the dissolved square, hears a frame of type 4.
        assertEquals("4", pb.heard().get("msgType").getAsString());

        String sq = group(b, "看电影", a);
        await("third square listed", () -> list.getAdapter().getItemCount() == 1);
        ChatMsgListActivity member = openFromList(home, "看电影");
        // b dissolves the third square through the API while a is inside it.
        call("/tag/disbandSquareByUid", b.token, "userId", b.id, "squareId", sq, "type", "2");
        await("dissolved notice", () -> popup(member).equals("该群已被解散"));
        // The input bar hides at once; after the notice has shown for a while the room finishes
        // with result code 300.
        assertEquals(View.GONE, member.findViewById(R.id.chat_bottom_rel).getVisibility());
        pass(1500);
        assertTrue(member.isFinishing());
        assertEquals(300, shadowOf(member).getResultCode());
    }

    /** The picture source screen the room opens, answered with one of its choices. */
    static void choose(ChatMsgListActivity room, int choice) {
        // The room starts the picture source screen for a result; the test launches that intent
        // itself, taps the choice and feeds its result back to the room with result code 400.
        room.findViewById(R.id.chat_choice_pic_image).performClick();
        Intent open = startedIntent(CameraActivity.class);
        CameraActivity chooser = launch(open);
        chooser.findViewById(choice).performClick();
        shadowOf(room).receiveResult(open, 400, shadowOf(chooser).getResultIntent());
    }

    /** Waits for the picture message that the other member receives; its content. */
    static JsonObject picture(Peer p) {
        // Picture messages are of type 2 and carry their details as JSON text in content.
        JsonObject m = p.heard();
        assertEquals("2", m.get("msgType").getAsString());
        return JsonParser.parseString(m.get("content").getAsString()).getAsJsonObject();
    }

    @Test
    public void picturesFromAlbumAndCameraAreSentAndOpenInTheViewer() throws IOException {
        Account a = register("庚甲"), b = register("庚乙");
        String sq = privateSquare(a, b);
        Peer pb = new Peer(b);
        pb.say(sq, "1", "发张照片");
        ChatMsgListActivity room = openFromList(home(a), "发张照片");
        shadowOf(room.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);

        File album = new File(context().getCacheDir(), "album.png");
        // A real 60 by 40 image, so the sent width and height can be checked.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", album);
        choose(room, R.id.from_xiangce_text);
        // Result -1 is RESULT_OK; selectItems holds the one picked path.
        shadowOf(room).receiveResult(startedIntent(ImagePickerActivity.class), -1,
                new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Collections.singletonList(album.getPath()))));
        pass(1000);
        JsonObject sent = picture(pb);
        // The picture was uploaded first: its path points at the stub server.
        assertTrue(sent.get("pic_path").getAsString().startsWith(server().url()));
        assertEquals(60, sent.get("pic_width").getAsInt());
        assertEquals(40, sent.get("pic_height").getAsInt());

        choose(room, R.id.from_paizhao_text);
        // The camera request carries EXTRA_OUTPUT; the test writes a 30 by 50 image under
        // Pictures/ with that URI's last path segment, then answers OK with no data.
        Intent camera = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(30, 50, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/" + out.getLastPathSegment()));
        shadowOf(room).receiveResult(camera, -1, null);
        assertEquals(50, picture(pb).get("pic_height").getAsInt());

        RecyclerView chat = room.findViewById(R.id.chat_lv);
        // The album picture is now row 1, the camera one being row 0.
        await("album bubble", () -> row(chat, 1).findViewById(R.id.me_pic_image1).getVisibility() == View.VISIBLE);
        row(chat, 1).findViewById(R.id.me_pic_image1).performClick();
        ChatViewPagerActivity viewer = follow(ChatViewPagerActivity.class);
        // Pictures/test taken by a file: the write fails, and no success is shown.
        File saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "test");
        saved.getParentFile().mkdirs();
        assertTrue(saved.createNewFile());
        viewer.findViewById(R.id.img_save).performClick();
        long tapped = System.currentTimeMillis();
        // Waits three seconds of wall time before checking that no success shows.
        await("the failed save", () -> System.currentTimeMillis() - tapped > 3000);
        assertFalse(text(viewer.getWindow().getDecorView(), R.id.save_tips_text).equals("已保存至相册"));
        assertTrue(saved.delete());
        viewer.findViewById(R.id.img_save).performClick();
        await("saved", () -> text(viewer.getWindow().getDecorView(), R.id.save_tips_text).equals("已保存至相册"));
        // Each save is a file of its own in Pictures/test (more saves than ten names).
        for (int i = 2; i <= 11; i++) {
            viewer.findViewById(R.id.img_save).performClick();
            int n = i;
            // i saves so far must leave exactly i files in the folder.
            await("save " + i, () -> saved.list().length == n);
            // The clock moves on 1 ms between saves.
            pass(1);
        }
        room.findViewById(R.id.chat_msg_cancel).performClick();
    }

    @Test
    public void theViewerWithoutPicturesSavesNothing() {
        // Opened with no extras, so there is no picture to save.
        ChatViewPagerActivity viewer = launch(new Intent(context(), ChatViewPagerActivity.class));
        viewer.findViewById(R.id.img_save).performClick();
        assertFalse(text(viewer.getWindow().getDecorView(), R.id.save_tips_text).equals("已保存至相册"));
    }

    @Test
    public void aRecreatedRoomLeavesNoReceiverBehind() {
        Account a = register("子甲"), b = register("子乙");
        String sq = privateSquare(a, b);
        new Peer(b).say(sq, "1", "转一下");
        ChatMsgListActivity room = openFromList(home(a), "转一下");
        // recreate destroys this instance and makes a new one; room still refers to the destroyed
        // one.
        room.recreate();
        pass(0);
        assertTrue(room.isDestroyed());
        // The screen made anew hears messages; the one destroyed no longer does.
        assertEquals(1, shadowOf(room.getApplication()).getReceiversForIntent(new Intent("chat_onMessage")).size());
    }

    @Test
    public void voiceIsRecordedUploadedSentAndPlayed() throws Exception {
        Account a = register("辛甲"), b = register("辛乙");
        String sq = privateSquare(a, b);
        Peer pb = new Peer(b);
        pb.say(sq, "1", "说句话");
        // Every media source reports a length of 2000 ms with this provider.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ChatMsgListActivity room = openFromList(home(a), "说句话");
        shadowOf(room.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO);
        room.findViewById(R.id.chat_voice).performClick();
        AudioRecorderButton button = room.findViewById(R.id.id_recorder_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Pressing starts a recording, and the button shows its release label.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals("松开 结束", button.getText().toString());
        // The recording's path is private, so it is read by reflection to write the file's bytes.
        java.lang.reflect.Field recording = AudioRecorderButton.class.getDeclaredField("mFilePath");
        recording.setAccessible(true);
        // Nine bytes: the six-byte "#!AMR\n" header plus three more, checked again as voice_length
        // and as the served size.
        Files.write(new File((String) recording.get(button)).toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        // Two seconds pass while the button is held, giving voice_duration 2.0.
        pass(2000);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        JsonObject voice = pb.heard();
        assertEquals("8", voice.get("msgType").getAsString());
        JsonObject clip = JsonParser.parseString(voice.get("content").getAsString()).getAsJsonObject();
        assertEquals(2.0, clip.get("voice_duration").getAsDouble(), 0.01);
        assertEquals(9, clip.get("voice_length").getAsInt());
        String url = clip.get("voice_path").getAsString();
        assertEquals(9, storedBytes(url));

        // The peer sends the same clip back, so a's room gets another member's voice row with its
        // unplayed dot.
        pb.say(sq, "8", clip.toString());
        RecyclerView chat = room.findViewById(R.id.chat_lv);
        await("unplayed voice", () -> later() && row(chat, 0).findViewById(R.id.chat_other_video_point).getVisibility() == View.VISIBLE);
        row(chat, 0).findViewById(R.id.chat_other_recorder_ll).performClick();
        // After the tap playback is reported and the dot is hidden.
        await("played", () -> MediaManager.playStatus()
                && row(chat, 0).findViewById(R.id.chat_other_video_point).getVisibility() == View.GONE);
        room.findViewById(R.id.chat_msg_cancel).performClick();
    }

    /** The size of what the picture store serves at the url. */
    static int storedBytes(String url) throws IOException {
        // try-with-resources closes the response and its body.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().bytes().length;
        }
    }

    @Test
    public void emojiDeleteKeyAndMentionGoOut() {
        Account a = register("壬甲"), b = register("壬乙");
        String sq = privateSquare(a, b);
        Peer pb = new Peer(b);
        pb.say(sq, "1", "来点表情");
        ChatMsgListActivity room = openFromList(home(a), "来点表情");
        EditText edit = room.findViewById(R.id.chat_edit);
        room.findViewById(R.id.chat_emoji_image).performClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.emoji_dynamic_del_image).getVisibility());
        GridView grid = room.findViewById(R.id.emoji_dynamic_gridview);
        // Two grid items put two emoji into the edit box; the delete key then removes the whole
        // last one, both of its chars.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        assertEquals("\ud83d\ude00\ud83d\ude01", edit.getText().toString());
        room.findViewById(R.id.emoji_dynamic_del_image_true).performClick();
        assertEquals("\ud83d\ude00", edit.getText().toString());

        // A long press on the other member's avatar adds a mention of them, marked by one
        // clickable span.
        row(room.findViewById(R.id.chat_lv), 0).findViewById(R.id.chat_other_icon_image).performLongClick();
        await("mention", () -> edit.getText().toString().equals("\ud83d\ude00 @壬乙 "));
        assertEquals(1, edit.getText().getSpans(0, edit.length(), ClickableSpan.class).length);
        room.findViewById(R.id.chat_send_text).performClick();
        JsonObject m = pb.heard();
        assertEquals("\ud83d\ude00 @壬乙 ", m.get("content").getAsString());
        // The sent message lists b as the mentioned user.
        assertEquals(b.id, JsonParser.parseString(m.get("communityUsers").getAsString()).getAsJsonArray()
                .get(0).getAsJsonObject().get("userId").getAsString());

        // A mention that ends the text (its space deleted) shows, in my row and in the other member's.
        RecyclerView chat = room.findViewById(R.id.chat_lv);
        // Row 1, since the message just sent is row 0.
        row(chat, 1).findViewById(R.id.chat_other_icon_image).performLongClick();
        await("second mention", () -> edit.getText().toString().equals(" @壬乙 "));
        // The delete key removes the mention's trailing space, so the mention ends the text.
        room.findViewById(R.id.emoji_dynamic_del_image_true).performClick();
        room.findViewById(R.id.chat_send_text).performClick();
        assertEquals(" @壬乙", pb.heard().get("content").getAsString());
        assertEquals(" @壬乙", text(row(chat, 0), R.id.chat_me_msg_text));
        // Two mentions, each coloured, so the shown text gets two colour spans.
        pb.say(sq, "1", "@壬乙 叫 @壬甲", "[{\"userId\":\"" + b.id + "\",\"nickName\":\"壬乙\"},{\"userId\":\"" + a.id + "\",\"nickName\":\"壬甲\"}]");
        await("mentions", () -> later() && text(row(chat, 0), R.id.chat_other_msg_text).equals("@壬乙 叫 @壬甲"));
        Spanned shown = (Spanned) ((TextView) row(chat, 0).findViewById(R.id.chat_other_msg_text)).getText();
        assertEquals(2, shown.getSpans(0, shown.length(), ForegroundColorSpan.class).length);
        // A frame with no mention data at all.
        frame(b, sq, "1", "没有名单");
        await("text without mention data", () -> later() && text(row(chat, 0), R.id.chat_other_msg_text).equals("没有名单"));
        room.findViewById(R.id.chat_msg_cancel).performClick();
    }

    @Test
    public void unknownTypeOpensTheStoreAndTheMessageDatabaseOpens() {
        Account a = register("癸甲"), b = register("癸乙");
        String sq = privateSquare(a, b);
        new Peer(b).say(sq, "1", "新版本");
        ChatMsgListActivity room = openFromList(home(a), "新版本");
        // Room makes the file, then its table, on the room's own thread.
        int[] rows = {-1};
        // The file can exist before its table; querying then throws SQLiteException and the wait
        // tries again.
        await("message database", () -> {
            if (!context().getDatabasePath("user_chat.db").exists()) {
                return false;
            }
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("user_chat.db").getPath(), null, 0);
                 android.database.Cursor c = db.rawQuery("select * from user_chat", null)) {
                rows[0] = c.getCount();
                return true;
            } catch (android.database.sqlite.SQLiteException e) {
                return false;
            }
        });
        assertEquals(0, rows[0]);

        // A type of a newer version, handed on as the home screen's socket hands every frame on.
        context().sendBroadcast(new Intent("chat_onMessage").putExtra("onMessageJson", "{\"userId\":\"" + b.id
                + "\",\"squareId\":\"" + sq + "\",\"cmd\":\"SENDMSG\",\"msgType\":\"12\",\"content\":\"?\",\"id\":\"99\"}"));
        RecyclerView chat = room.findViewById(R.id.chat_lv);
        await("prompt", () -> text(row(chat, 0), R.id.chat_other_msg_text).equals("未知消息类型,请前往更新最新版本。"));
        // Installs a package under the store's name, so the room can address its market link to
        // that store.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.xiaomi.market";
        shadowOf(context().getPackageManager()).installPackage(store);
        // A touch down on the prompt is enough to start the market activity.
        touch(row(chat, 0).findViewById(R.id.chat_other_msg_text), MotionEvent.ACTION_DOWN, 5, 5);
        pass(100);
        Intent market = shadowOf(room.getApplication()).getNextStartedActivity();
        // The link asks for the app's own package id, and the intent is addressed to the installed
        // store.
        assertEquals("market://details?id=com.soldetra.jiaojiao", market.getDataString());
        assertEquals("com.xiaomi.market", market.getPackage());
        room.findViewById(R.id.chat_msg_cancel).performClick();
    }
}
