/*
 * End-to-end Robolectric tests of another user's profile, my info editors, settings (about, block
 * list, log out, account deletion), credit, tags and tag zone. Each test seeds accounts and data
 * with call(...) on the server from StubServerHost, stores a login so a screen starts signed in,
 * then launches or follows screens, taps views and waits with await for the server's replies. It
 * checks both what the screens show and what the server returns afterwards. Two instance fields
 * link helpers: open records the started intent that back later answers, and settingsFromMeTab
 * records the home screen that loggedOut checks.
 */
package com.soldetra.jiaojiao;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SquaringDrawable;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldetra.jiaojiao.activity.BlockActivity;
import com.soldetra.jiaojiao.activity.CircleDetailActivity;
import com.soldetra.jiaojiao.activity.CreditMainActivity;
import com.soldetra.jiaojiao.activity.HomePageActivity;
import com.soldetra.jiaojiao.activity.LoginActivity;
import com.soldetra.jiaojiao.activity.MineMeActivity;
import com.soldetra.jiaojiao.activity.MineMeHeadActivity;
import com.soldetra.jiaojiao.activity.MineMeNickNameActivity;
import com.soldetra.jiaojiao.activity.MineMeNickSignActivity;
import com.soldetra.jiaojiao.activity.MineMeSexActivity;
import com.soldetra.jiaojiao.activity.MinePageActivity;
import com.soldetra.jiaojiao.activity.SettingActivity;
import com.soldetra.jiaojiao.activity.SettingsAboutActivity;
import com.soldetra.jiaojiao.activity.TagsActivity;
import com.soldetra.jiaojiao.activity.TagsAddActivity;
import com.soldetra.jiaojiao.activity.TagsZoneActivity;
import com.soldetra.jiaojiao.activity.TagsZonePublishActivity;
import com.soldetra.jiaojiao.activity.WebViewActivity;
import com.soldetra.jiaojiao.activity.chat.ChatMsgListActivity;
import com.soldetra.jiaojiao.fragment.HomePageFragment;
import com.soldetra.jiaojiao.storage.ShareParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import okhttp3.WebSocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's profile, my info, settings and block list, credit, tags and tag zone. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTagsTest extends StubServerHost {

    /**
     * Built once. Every picture the tests pick, seed or upload uses these bytes, so any upload can
     * be checked byte for byte against them.
     */
    private static final byte[] PNG = png();

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A 12×8 RGB image with all pixels zero, encoded by ImageIO. The IOException is
            // rethrown unchecked so png() can run in the static field initializer.
            ImageIO.write(new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A picture as a user's album holds it: a small PNG in the app's cache dir. */
    private static File picked(String name) throws IOException {
        // Files.write creates or truncates the file, so the same name can be reused across calls.
        return Files.write(new File(context().getCacheDir(), name).toPath(), PNG).toFile();
    }

    /** Another device's picture put in the stand-in's store (as its OSS SDK puts it); its URL. */
    private static String stored(String key) throws IOException {
        // PUTs the PNG under the jiaojiao-pic path of the server's URL and returns that same URL,
        // which the app can then load like any stored picture.
        HttpURLConnection c = (HttpURLConnection) new URL(server().url() + "/jiaojiao-pic/" + key).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(PNG);
        // A seeding failure stops the test here, not later as a picture that never shows.
        assertEquals(200, c.getResponseCode());
        return server().url() + "/jiaojiao-pic/" + key;
    }

    private static byte[] fetch(String url) throws IOException {
        // Reads the whole response body, so stored bytes can be compared with PNG.
        return new URL(url).openStream().readAllBytes();
    }

    private static JsonObject homePage(Account viewer, String userId) {
        // Returns the whole JSON reply for userId's home page as seen by viewer; callers read its
        // "data" object.
        return call("/user/getHomePageByUserId", viewer.token, "userId", viewer.id, "search_userId", userId);
    }

    /** The profile's notice panel text (its pop animation and timed close run within one idle). */
    private static String notice(MinePageActivity page) {
        return text(page, R.id.group_dismiss_text);
    }

    /** How many pictures were saved where the app saves them (the public Pictures dir's "test" folder). */
    private static int saved() {
        // list() gives null while the folder does not exist yet, which counts as zero saved
        // pictures.
        String[] names = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "test").list();
        return names == null ? 0 : names.length;
    }

    /** The profile intent as the world search builds it (a chat adds fromWhere "ChatRoom"). */
    private static MinePageActivity profile(Account viewer, String userId, String fromWhere) {
        // The login is stored before the launch so the profile's requests go out as the viewer.
        storeLogin(viewer);
        Intent intent = new Intent(context(), MinePageActivity.class).putExtra("userID", userId);
        // Left out, the intent matches the one a search builds; the chat tests pass "ChatRoom" to
        // take the chat-origin paths.
        if (fromWhere != null) {
            intent.putExtra("fromWhere", fromWhere);
        }
        return launch(intent);
    }

    @Test
    public void profileOpensCircleTagZoneAvatarAndPrivateChat() throws IOException {
        Account a = register("阿甲"), b = register("阿乙");
        // The number the server gives the new circle is kept, so the circle tap's intent can be
        // checked against it.
        String num = call("/GroupTag/saveGroupTagByUid", b.token, "userId", b.id, "groupTagName", "读书会", "groupNotfiy", "每周一本")
                .getAsJsonObject("data").get("number").getAsString();
        call("/tagDynamic/saveTagDynamicById", b.token, "userId", b.id, "tagName", "音乐", "content", "今天听了新歌", "picPath", "[]");
        // The name, signature and sex fields are sent empty along with the head picture; the wait
        // that follows still expects b's registered name.
        call("/user/updateHeadPic", b.token, "userId", b.id, "headPic", stored("head/b" + b.id + ".png"), "nickName", "", "signature", "", "sex", "");
        MinePageActivity page = profile(a, b.id, null);
        // The wait covers the profile's name, circle, tags and number, so all of b's replies have
        // arrived before any tap.
        await("b's profile", () -> shows(page, "阿乙") && shows(page, "读书会") && shows(page, "学生") && shows(page, b.jjNumber));

        ((ViewGroup) page.findViewById(R.id.id_flowlayout_quanzi)).getChildAt(0).performClick();
        // Tapping the first chip in the circle row starts the circle screen with that circle's
        // number and name.
        Intent circle = startedIntent(CircleDetailActivity.class);
        assertEquals(num, circle.getStringExtra("groupNum"));
        assertEquals("读书会", circle.getStringExtra("groupTagName"));

        ((ViewGroup) page.findViewById(R.id.id_flowlayout_tags)).getChildAt(0).performClick();
        // The first tag chip is the tag that b's post was saved under, so the zone it opens lists
        // that post.
        TagsZoneActivity zone = follow(TagsZoneActivity.class);
        await("b's post", () -> shows(zone, "今天听了新歌"));
        // The more menu that publishes or deletes a tag in one's own zone stays hidden in another
        // user's zone.
        assertEquals(View.GONE, zone.findViewById(R.id.circle_detail_more_ll).getVisibility());

        page.findViewById(R.id.mine_page_avatar).performClick();
        // The avatar tap opens the full-screen picture pager, whose save button writes into the
        // folder that saved() counts.
        assertEquals(View.VISIBLE, page.findViewById(R.id.vp_guide).getVisibility());
        page.findViewById(R.id.img_save).performClick();
        await("the avatar saved", () -> saved() == 1);

        answered(); // the balance reply, which the send tap reads
        page.findViewById(R.id.mine_page_send_ll).performClick();
        Intent chat = startedIntent(ChatMsgListActivity.class);
        assertEquals("1", chat.getStringExtra("chat_type"));
        assertEquals("阿乙", chat.getStringExtra("title"));
        // A successful send closes the profile as the chat starts.
        assertTrue(page.isFinishing());
        // The send also created a private-chat record on the server for a; as a has no other, it
        // is entry 0, and its id and target must match the chat intent.
        JsonObject square = call("/record/getSquareListByUid", a.token, "userId", a.id).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(square.get("id").getAsString(), chat.getStringExtra("id"));
        assertEquals(b.id, square.get("toUserId").getAsString());
    }

    @Test
    public void profileFromAChatPraisesComplainsAndRefusesChatWhileBlockedOrOutOfBalance() {
        Account a = register("阿丙"), b = register("阿丁"), c = register("阿庚");
        // b blocks a, so a's later attempt to chat from b's profile is refused.
        call("/blackList/saveBlackListByUserId", b.token, "userId", b.id, "toUserId", a.id);
        MinePageActivity page = profile(a, b.id, "ChatRoom");
        await("b's profile", () -> shows(page, "阿丁"));

        // The more menu is opened again before the complaint, so each choice is made from a
        // freshly shown menu.
        page.findViewById(R.id.mine_page_more_ll).performClick();
        page.findViewById(R.id.chat_pop_mine_zan_text).performClick();
        await("praise", () -> notice(page).equals("\u4f60\u8d5e\u4e86\u5bf9\u65b9!"));
        page.findViewById(R.id.mine_page_more_ll).performClick();
        page.findViewById(R.id.chat_pop_mine_complaint_text).performClick();
        await("complaint", () -> notice(page).equals("\u4f60\u4e3e\u62a5\u4e86\u5bf9\u65b9!"));
        // b's credit is read from the server, so the check covers what the praise and the
        // complaint stored, not only the notices.
        assertEquals("76", homePage(a, b.id).getAsJsonObject("data").get("credit").getAsString());

        page.findViewById(R.id.mine_page_send_ll).performClick();
        await("the block notice", () -> notice(page).equals("\u62c9\u9ed1\u4e2d, \u65e0\u6cd5\u7ee7\u7eed\u804a\u5929"));
        // A refused send leaves the profile open, unlike the successful send that closes it.
        assertFalse(page.isFinishing());

        for (int i = 0; i < 20; i++) { // c's private chats spend today's balance
            // Twenty private chats (type "1"), each to a new account. Against the 20-per-day quota
            // that the credit test reads, 20 − 20 leaves 0, so c's next send is refused for
            // balance.
            call("/tag/createTagSquare", c.token, "userId", c.id, "title", "", "type", "1", "toUserId", register("某" + i).id);
        }
        // c has no block with b, so the only reason left to refuse c's chat is the spent balance.
        MinePageActivity spent = profile(c, b.id, null);
        await("b's profile", () -> shows(spent, "阿丁"));
        answered(); // the balance reply, which the send tap reads
        spent.findViewById(R.id.mine_page_send_ll).performClick();
        await("the balance notice", () -> notice(spent).equals("\u4eca\u65e5\u4f59\u989d\u5df2\u7528\u5b8c"));
        assertFalse(spent.isFinishing());
    }

    @Test
    public void profileOfAnUnknownUserShowsTheDeletedPanelAndCloses() {
        // An id that, as this test expects, matches no account, so the profile gets no user back.
        MinePageActivity page = profile(register("阿戊"), "987654321", null);
        await("the deleted panel", () -> page.findViewById(R.id.group_dismiss_rel).getVisibility() == View.VISIBLE);
        assertTrue(shows(page, "该用户已注销"));
        // Time moves on 1.5 s so the deleted panel's delayed close can finish the page.
        pass(1500);
        assertTrue(page.isFinishing());
    }

    @Test
    public void profileFromAChatGoesBackToItAfterACircleWasOpened() {
        Account a = register("阿未"), b = register("阿申");
        // b's id is appended to the circle name so it cannot clash with a circle seeded by another
        // test.
        call("/GroupTag/saveGroupTagByUid", b.token, "userId", b.id, "groupTagName", "棋社" + b.id, "groupNotfiy", "周末下棋");
        MinePageActivity page = profile(a, b.id, "ChatRoom");
        await("b's circle", () -> shows(page, "棋社"));
        ((ViewGroup) page.findViewById(R.id.id_flowlayout_quanzi)).getChildAt(0).performClick();
        // The circle screen is started, but the profile stays open behind it.
        startedIntent(CircleDetailActivity.class);
        // Opened from a chat, the send tap only has to close the profile, even after a circle was
        // opened from it.
        page.findViewById(R.id.mine_page_send_ll).performClick();
        await("the page closed", page::isFinishing);
    }

    /** Taps a row of the caller, launches the screen it starts for a result and returns it. */
    private Intent started;

    /**
     * open records the started intent in started, and back uses it. Each open must be followed by
     * its back before the next open, or started points at the wrong editor.
     */
    private <T extends Activity> T open(Activity caller, int rowId, Class<T> type) {
        caller.findViewById(rowId).performClick();
        started = startedIntent(type);
        return launch(started);
    }

    /** Hands the finished editor's result back to the caller as the system would. */
    private void back(Activity caller, Activity editor) {
        // The editor finishes only after its save succeeds, so its result code and intent are read
        // only after that.
        await(editor.getClass().getSimpleName() + " saved", editor::isFinishing);
        // receiveResult needs the original request intent to route the result to the caller, as
        // onActivityResult would receive it.
        shadowOf(caller).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** The system screen the activity started last (album, crop, store), answered with data. */
    private static void answer(Activity activity, Intent data) {
        // getNextStartedActivityForResult takes the oldest request not yet answered, so answers
        // must come in the order the screens were started; each answer is RESULT_OK.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    @Test
    public void myInfoEditsAreSavedOnTheServerAndShown() throws IOException {
        Account a = register("阿己");
        storeLogin(a);
        MineMeActivity me = launch(new Intent(context(), MineMeActivity.class));
        answered(); // the server's copy, same as the stored login; a late one would undo the edits
        // The wait covers the number, name and sex so the first reply has filled every field
        // before any edit starts.
        await("my info", () -> shows(me, a.jjNumber) && shows(me, "阿己") && text(me, R.id.mine_me_sex_text).equals("女"));

        MineMeNickNameActivity nick = open(me, R.id.mine_me_nickName_rel, MineMeNickNameActivity.class);
        EditText nickEdit = nick.findViewById(R.id.mine_me_nickname_edit);
        // An empty nickname is refused with a toast and the editor stays open.
        nickEdit.setText("");
        nick.findViewById(R.id.mine_me_nickname_img).performClick();
        assertEquals("请输入昵称!", latestToast());
        nickEdit.setText("abcdefghij"); // at full weight, all selected and typed over
        nickEdit.getText().replace(0, 10, "小己");
        assertEquals("小己", nickEdit.getText().toString());
        nick.findViewById(R.id.mine_me_nickname_img).performClick();
        back(me, nick);

        // The sex screen saves on the tap itself, with no save button; the screen later shows 男
        // and the server stores sex "0".
        MineMeSexActivity sex = open(me, R.id.mine_me_sex_rel, MineMeSexActivity.class);
        sex.findViewById(R.id.register_sex_nan_ll).performClick();
        back(me, sex);

        MineMeNickSignActivity sign = open(me, R.id.mine_me_sign_rel, MineMeNickSignActivity.class);
        EditText signEdit = sign.findViewById(R.id.mine_me_nickname_edit);
        // Saving with the signature still empty is refused with its own toast.
        sign.findViewById(R.id.mine_me_nickname_img).performClick();
        assertEquals("请输入个人简介!", latestToast());
        signEdit.setText("爱读书");
        sign.findViewById(R.id.mine_me_nickname_img).performClick();
        back(me, sign);
        assertEquals("小己", text(me, R.id.mine_me_nickName_text));
        assertEquals("男", text(me, R.id.mine_me_sex_text));
        assertEquals("爱读书", text(me, R.id.mine_me_sign_text));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions( // as the user grants them
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The head editor opens from the avatar image on the info screen.
        MineMeHeadActivity head = open(me, R.id.mine_me_avatar_img, MineMeHeadActivity.class);
        head.findViewById(R.id.mine_me_change_avatar_text).performClick();
        head.findViewById(R.id.from_xiangce_text).performClick();
        // The first request is the album pick, answered with a file URI to a cached PNG.
        answer(head, new Intent().setData(Uri.fromFile(picked("album.png"))));
        Files.write(MineMeHeadActivity.imageFile.toPath(), PNG); // the crop screen writes where it was told
        // The second request is the crop. The editor reads the crop from imageFile, so that file
        // must be written before this null-data answer.
        answer(head, null);
        back(me, head);
        // The result intent carries the URL of the uploaded avatar.
        String url = shadowOf(head).getResultIntent().getStringExtra("avatarUrl");
        // The drawable becomes a Glide SquaringDrawable once the new avatar has loaded into the
        // view.
        await("the new avatar shown", () -> ((ImageView) me.findViewById(R.id.mine_me_avatar_img)).getDrawable() instanceof SquaringDrawable);
        // The bytes stored at the URL equal the cropped PNG, so the upload sent the file
        // unchanged.
        assertArrayEquals(PNG, fetch(url));

        JsonObject data = homePage(a, a.id).getAsJsonObject("data");
        assertEquals("小己", data.get("nickName").getAsString());
        assertEquals("0", data.get("sex").getAsString());
        assertEquals("爱读书", data.get("signature").getAsString());
        // headPic is a JSON string nested in the reply, so it is parsed again to read pic_path.
        assertEquals(url, JsonParser.parseString(data.get("headPic").getAsString()).getAsJsonObject().get("pic_path").getAsString());
    }

    /**
     * Set by settingsFromMeTab, so loggedOut can check that the home screen closed too.
     */
    private HomePageActivity home;

    /** Settings as the user reaches them: home, the Me tab, its settings row. */
    private SettingActivity settingsFromMeTab(Account a) {
        storeLogin(a);
        WebSocket before = HomePageFragment.mWebSocket; // an earlier home's, cancelled or not
        home = launch(new Intent(context(), HomePageActivity.class));
        // Waiting until the field changes means this home has opened its own socket, not one left
        // from an earlier home.
        await("the chat socket", () -> HomePageFragment.mWebSocket != before);
        answered(); // a home request answered after the log out would get -2 and log out itself
        // The Me tab shows the settings row, which starts the settings screen.
        home.findViewById(R.id.mine_bar_item).performClick();
        home.findViewById(R.id.me_setting_ll).performClick();
        return follow(SettingActivity.class);
    }

    /** The stored login is gone, every tracked screen closes and the login screen shows. */
    private static void loggedOut(Activity... screens) {
        // The login screen must have been started; every screen passed in must be finishing.
        startedIntent(LoginActivity.class);
        for (Activity screen : screens) {
            assertTrue(screen.isFinishing());
        }
        assertEquals("", ShareParam.getStringParam(context(), "user_token"));
        assertEquals("", ShareParam.getStringParam(context(), "user_id"));
    }

    @Test
    public void aboutChecksTheVersionOpensTheStoreAndTheAgreement() {
        storeLogin(register("阿庚"));
        ShareParam.putStringParam(context(), "user_version", "1.7.8"); // seen on an earlier start
        // A package with the store's package name is registered in the shadow package manager, so
        // the about screen finds an installed store to open.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.xiaomi.market";
        shadowOf(context().getPackageManager()).installPackage(store);
        SettingActivity settings = launch(new Intent(context(), SettingActivity.class));
        settings.findViewById(R.id.settings_about_rel).performClick();
        SettingsAboutActivity about = follow(SettingsAboutActivity.class);
        // The version check reply has arrived once the screen shows the current version line.
        await("the version check", () -> shows(about, "当前版本：V1.7.9"));
        assertTrue(shows(about, "已是最新版本"));

        about.findViewById(R.id.update_tips_confirm).performClick();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.soldetra.jiaojiao", market.getDataString());
        // The market intent is pinned to the installed store's package.
        assertEquals("com.xiaomi.market", market.getPackage());

        about.findViewById(R.id.settings_user_deal_text).performClick();
        WebViewActivity web = follow(WebViewActivity.class);
        // The agreement page URL is built on the server's URL, so the web view loads it from the
        // test server.
        assertEquals(server().url() + "/page/protocol.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** A finger drawn across the view in twenty steps. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // Twenty ACTION_MOVE events 10 ms apart, placed on the straight line between the two
        // points. For example, from x 990 to 0, step 10 sits at 990 − 990·10/20 = 495. ACTION_UP
        // follows at 210 ms, 10 ms after the last move.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x1, y1, 0));
        // Half a second passes after the gesture so the swipe or refresh can settle.
        pass(500);
    }

    /** Swipes the row open to the left; the unblock button it uncovers. */
    private static View swipeOpen(View row) {
        // Drags from 10 px inside the right edge to x 0 at mid-height, which slides the row left
        // to uncover its delete view.
        drag(row, row.getWidth() - 10, row.getHeight() / 2f, 0, row.getHeight() / 2f);
        View unblock = row.findViewById(R.id.tv_item_bgaswipe_delete);
        assertEquals(View.VISIBLE, unblock.getVisibility());
        return unblock;
    }

    @Test
    public void blockListUnblocksBySwipeUntilEmpty() {
        Account a = register("阿辛"), b = register("阿壬"), c = register("阿癸");
        // a blocks both b and c, so a's list starts with two rows.
        call("/blackList/saveBlackListByUserId", a.token, "userId", a.id, "toUserId", b.id);
        call("/blackList/saveBlackListByUserId", a.token, "userId", a.id, "toUserId", c.id);
        storeLogin(a);
        SettingActivity settings = launch(new Intent(context(), SettingActivity.class));
        settings.findViewById(R.id.settings_block_rel).performClick();
        BlockActivity block = follow(BlockActivity.class);
        ViewGroup list = block.findViewById(R.id.block_lv);
        await("two blocked users", () -> shows(block, "阿壬") && shows(block, "阿癸"));

        // Row 0 is b's, so this tap unblocks b.
        swipeOpen(list.getChildAt(0)).performClick();
        await("b unblocked", () -> !shows(block, "阿壬") && shows(block, "阿癸"));
        // The server now holds only c on a's block list.
        assertEquals(c.id, call("/blackList/getBlackListByUserId", a.token, "userId", a.id).getAsJsonArray("data")
                .get(0).getAsJsonObject().get("toUserId").getAsString());
        // With b gone, row 0 is c's, and unblocking c empties the list.
        swipeOpen(list.getChildAt(0)).performClick();
        await("the empty view", () -> block.findViewById(R.id.block_no_data_rel).getVisibility() == View.VISIBLE);
        assertEquals(0, call("/blackList/getBlackListByUserId", a.token, "userId", a.id).getAsJsonArray("data").size());
    }

    @Test
    public void logOutThenDeleteTheAccount() {
        Account a = register("阿子");
        SettingActivity settings = settingsFromMeTab(a);
        settings.findViewById(R.id.settings_loginout_rel).performClick();
        // The first tap only asks for confirmation; logging out needs the second tap.
        assertTrue(shows(settings, "确认退出登录"));
        settings.findViewById(R.id.second_confirm_text).performClick();
        loggedOut(home, settings);
        // The old token no longer works on the server after log out.
        assertEquals("-2", call("/credit/getSurplusByUserId", a.token, "userId", a.id).get("code").getAsString());

        call("/user/sendsms", null, "phone", a.phone); // logs in again as the login screen does
        // The new token is kept in a, so settingsFromMeTab stores a working login.
        a.token = call("/user/login", null, "phone", a.phone, "msmCode", server().smsCode(a.phone))
                .getAsJsonObject("data").get("token").getAsString();
        // This launches a second home and replaces home with it, so loggedOut checks the current
        // one.
        SettingActivity again = settingsFromMeTab(a);
        again.findViewById(R.id.settings_about_rel).performClick();
        SettingsAboutActivity about = follow(SettingsAboutActivity.class);
        about.findViewById(R.id.settings_destroy_account_text).performClick();
        assertTrue(shows(about, "确认注销账户"));
        about.findViewById(R.id.second_confirm_text).performClick();
        // Deleting the account logs out like the log out row does and closes all three screens.
        loggedOut(home, again, about);
        call("/user/sendsms", null, "phone", a.phone);
        // The same sms and login steps that gave a token before now get code "1" back.
        assertEquals("1", call("/user/login", null, "phone", a.phone, "msmCode", server().smsCode(a.phone)).get("code").getAsString());
    }

    @Test
    public void creditShowsTodaysTotalAndWhatABroadcastLeft() {
        Account a = register("阿丑");
        // Registered only so another account exists when a broadcasts.
        register("阿寅");
        // A broadcast (type "0") with number "1"; code "0" is checked so the credit screen
        // reflects a broadcast the server accepted.
        assertEquals("0", call("/tag/createTagSquare", a.token, "userId", a.id, "groupTagIds", "", "tagNames", "学生",
                "publication", "周末打球", "title", "打球", "type", "0", "number", "1").get("code").getAsString());
        storeLogin(a);
        CreditMainActivity credit = launch(new Intent(context(), CreditMainActivity.class));
        // From the daily quota of 20, the broadcast's number 1 leaves 20 − 1 = 19.
        await("the credit", () -> shows(credit, "今日余额：19人次"));
        assertTrue(shows(credit, "今日额度：20人次"));
        assertTrue(shows(credit, "你的信用记录良好"));
        assertTrue(shows(credit, "80"));
    }

    private static TagsZoneActivity zoneOf(TagsActivity tags, int chip) {
        // Tags load asynchronously, so the wait lasts until the flow layout has a child at the
        // chip's index.
        await("my tags", () -> ((ViewGroup) tags.findViewById(R.id.id_flowlayout_tags)).getChildCount() > chip);
        ((ViewGroup) tags.findViewById(R.id.id_flowlayout_tags)).getChildAt(chip).performClick();
        return follow(TagsZoneActivity.class);
    }

    private static View row(TagsZoneActivity zone, int id) {
        // Looks up the view in the list's first row, which is the post under test.
        return ((ViewGroup) zone.findViewById(R.id.tags_zone_lv)).getChildAt(0).findViewById(id);
    }

    @Test
    public void addATagPublishWithTwoPicturesPreviewSaveAndDeleteThePost() throws IOException {
        Account a = register("阿卯");
        storeLogin(a);
        TagsActivity tags = launch(new Intent(context(), TagsActivity.class));
        // A fresh account's tags, as these tests expect them, are 音乐 then 学生; a new tag follows as
        // the third chip.
        await("my tags", () -> shows(tags, "音乐") && shows(tags, "学生"));
        TagsAddActivity add = open(tags, R.id.tags_add_text, TagsAddActivity.class);
        // Activating with an empty name is refused with a toast.
        add.findViewById(R.id.tags_is_active_img).performClick();
        assertEquals("请输入标签名称", latestToast());
        ((EditText) add.findViewById(R.id.tags_name_edit)).setText("旅行");
        add.findViewById(R.id.tags_is_active_img).performClick();
        back(tags, add);
        await("the new tag", () -> shows(tags, "旅行"));

        // Chip 2 is the tag just added, so its zone starts empty.
        TagsZoneActivity zone = zoneOf(tags, 2);
        await("an empty zone", () -> zone.findViewById(R.id.tags_zone_no_data_rel).getVisibility() == View.VISIBLE);
        // The more menu uncovers the publish row that open taps.
        zone.findViewById(R.id.circle_detail_more_ll).performClick();
        TagsZonePublishActivity publish = open(zone, R.id.tags_publish_text, TagsZonePublishActivity.class);
        GridView grid = publish.findViewById(R.id.tags_zone_gv);
        // Cell 0 of the empty grid opens the picture source choice.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        publish.findViewById(R.id.from_xiangce_text).performClick();
        // The album answer lists two picked files under "selectItems".
        answer(publish, new Intent().putStringArrayListExtra("selectItems",
                new ArrayList<>(Arrays.asList(picked("trip1.png").getPath(), picked("trip2.png").getPath()))));
        pass(1000);
        // Three cells are the two pictures plus the add cell, and the hidden loading panel means
        // both uploads are done.
        await("two pictures uploaded", () -> grid.getCount() == 3 && publish.findViewById(R.id.publish_loading_rel).getVisibility() == View.GONE);
        ((EditText) publish.findViewById(R.id.circle_check_edit)).setText("海边的一天");
        publish.findViewById(R.id.circle_check_text).performClick();
        back(zone, publish);
        await("the new post", () -> shows(zone, "海边的一天"));
        // picPath is a JSON array stored as a string, so it is parsed again; each entry's pic_path
        // must serve the PNG.
        JsonArray pics = JsonParser.parseString(call("/tagDynamic/getTagDynamicById", a.token, "toUserId", a.id, "tagName", "旅行",
                "pageNum", "1", "pageSize", "10").getAsJsonArray("data").get(0).getAsJsonObject().get("picPath").getAsString()).getAsJsonArray();
        assertEquals(2, pics.size());
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(PNG, fetch(pics.get(i).getAsJsonObject().get("pic_path").getAsString()));
        }

        GridView postPictures = (GridView) row(zone, R.id.tags_gv);
        await("the post's pictures", () -> postPictures.getChildCount() == 2);
        // Tapping the second picture opens the preview at it.
        postPictures.performItemClick(postPictures.getChildAt(1), 1, 1);
        await("the preview", () -> zone.findViewById(R.id.vp_guide).getVisibility() == View.VISIBLE);
        for (int i = 1; i <= 11; i++) { // each save a file of its own
            zone.findViewById(R.id.img_save).performClick();
            int n = i;
            await("save " + i, () -> saved() == n);
            // One millisecond passes between saves, as each must become its own file.
            pass(1);
        }
        // Closes the preview so the post's own delete is reachable.
        zone.findViewById(R.id.top_cancel_vp).performClick();

        row(zone, R.id.item_tags_del_text).performClick();
        await("the confirmation", () -> zone.findViewById(R.id.second_tagItem_rel).getVisibility() == View.VISIBLE);
        // The delete only happens after this confirmation.
        zone.findViewById(R.id.second_tagItem_confirm).performClick();
        await("the post deleted", () -> !shows(zone, "海边的一天"));
        assertEquals(0, call("/tagDynamic/getTagDynamicById", a.token, "toUserId", a.id, "tagName", "旅行",
                "pageNum", "1", "pageSize", "10").getAsJsonArray("data").size());
    }

    @Test
    public void tagZonePagesPostsAndDeletesTheTag() {
        Account a = register("阿辰");
        // Twelve posts under 学生, two more than one page of 10.
        for (int i = 1; i <= 12; i++) {
            call("/tagDynamic/saveTagDynamicById", a.token, "userId", a.id, "tagName", "学生", "content", "第" + i + "条", "picPath", "[]");
        }
        storeLogin(a);
        // Chip 1 is 学生.
        TagsZoneActivity zone = zoneOf(launch(new Intent(context(), TagsActivity.class)), 1);
        AbsListView list = zone.findViewById(R.id.tags_zone_lv);
        // The first page holds 10 of the 12 posts and starts with the newest.
        await("the first page", () -> list.getAdapter().getCount() == 10 && shows(zone, "第12条"));
        // Scrolls to row 9, the last loaded one, so the pull-up counts as reaching the end.
        list.setSelection(9);
        pass(100);
        View refresh = zone.findViewById(R.id.xRefreshView);
        drag(refresh, refresh.getWidth() / 2f, refresh.getHeight() - 20, refresh.getWidth() / 2f, 20); // pulls up at the end
        // The second page adds the other 2: 10 + 2 = 12.
        await("the second page", () -> list.getAdapter().getCount() == 12);

        zone.findViewById(R.id.circle_detail_more_ll).performClick();
        zone.findViewById(R.id.tags_delete_text).performClick();
        zone.findViewById(R.id.second_confirm_text).performClick();
        // Deleting the tag closes its zone.
        await("the tag deleted", zone::isFinishing);
        assertEquals("删除成功", latestToast());
        JsonArray left = call("/tag/getTagsByUid", a.token, "userId", a.id).getAsJsonArray("data");
        // Only 音乐 is left of the two starting tags.
        assertEquals(1, left.size());
        assertEquals("音乐", left.get(0).getAsJsonObject().get("tagName").getAsString());
    }
}
