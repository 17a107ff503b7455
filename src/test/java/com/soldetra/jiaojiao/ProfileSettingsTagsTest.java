package com.soldetra.jiaojiao;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.soldetra.jiaojiao.activity.CircleDetailActivity;
import com.soldetra.jiaojiao.activity.MinePageActivity;
import com.soldetra.jiaojiao.activity.TagsZoneActivity;
import com.soldetra.jiaojiao.activity.chat.ChatMsgListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18-22: another user's profile, my info, settings and block list, credit, tags and tag zone. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTagsTest extends JobHost {

    private static final byte[] PNG = png();

    private static byte[] png() {
        BufferedImage image = new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A picture as a user's album holds it: a small PNG in the app's cache dir. */
    private static File picked(String name) throws IOException {
        File file = new File(context().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
        return file;
    }

    /** Another device's picture put in the stand-in's store (as its OSS SDK puts it); its URL. */
    private static String stored(String key) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server().url() + "/jiaojiao-pic/" + key).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(PNG);
        assertEquals(200, c.getResponseCode());
        return server().url() + "/jiaojiao-pic/" + key;
    }

    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static JsonObject homePage(Account viewer, String userId) {
        return call("/user/getHomePageByUserId", viewer.token, "userId", viewer.id, "search_userId", userId);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The profile's notice panel text (its pop animation and timed close run within one idle). */
    private static String notice(MinePageActivity page) {
        return text(page, R.id.group_dismiss_text);
    }

    private static boolean saved() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "test");
        String[] names = dir.list();
        return names != null && names.length > 0;
    }

    /** The profile intent as the world search builds it (a chat adds fromWhere "ChatRoom"). */
    private static MinePageActivity profile(Account viewer, String userId, String fromWhere) {
        storeLogin(viewer);
        Intent intent = new Intent(context(), MinePageActivity.class).putExtra("userID", userId);
        if (fromWhere != null) {
            intent.putExtra("fromWhere", fromWhere);
        }
        return launch(intent);
    }

    @Test
    public void job18_profileOpensCircleTagZoneAvatarAndPrivateChat() throws IOException {
        Account a = register("阿甲"), b = register("阿乙");
        String num = call("/GroupTag/saveGroupTagByUid", b.token, "userId", b.id, "groupTagName", "读书会", "groupNotfiy", "每周一本")
                .getAsJsonObject("data").get("number").getAsString();
        call("/tagDynamic/saveTagDynamicById", b.token, "userId", b.id, "tagName", "音乐", "content", "今天听了新歌", "picPath", "[]");
        call("/user/updateHeadPic", b.token, "userId", b.id, "headPic", stored("head/b" + b.id + ".png"), "nickName", "", "signature", "", "sex", "");
        MinePageActivity page = profile(a, b.id, null);
        await("b's profile", () -> shows(page, "阿乙") && shows(page, "读书会") && shows(page, "学生") && shows(page, b.jjNumber));

        ((ViewGroup) page.findViewById(R.id.id_flowlayout_quanzi)).getChildAt(0).performClick();
        Intent circle = startedIntent(CircleDetailActivity.class);
        assertEquals(num, circle.getStringExtra("groupNum"));
        assertEquals("读书会", circle.getStringExtra("groupTagName"));

        ((ViewGroup) page.findViewById(R.id.id_flowlayout_tags)).getChildAt(0).performClick();
        TagsZoneActivity zone = follow(TagsZoneActivity.class);
        await("b's post", () -> shows(zone, "今天听了新歌"));
        assertEquals(View.GONE, zone.findViewById(R.id.circle_detail_more_ll).getVisibility());

        page.findViewById(R.id.mine_page_avatar).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.vp_guide).getVisibility());
        page.findViewById(R.id.img_save).performClick();
        await("the avatar saved", ProfileSettingsTagsTest::saved);

        page.findViewById(R.id.mine_page_send_ll).performClick();
        Intent chat = startedIntent(ChatMsgListActivity.class);
        assertEquals("1", chat.getStringExtra("chat_type"));
        assertEquals("阿乙", chat.getStringExtra("title"));
        assertTrue(page.isFinishing());
        JsonObject square = call("/record/getSquareListByUid", a.token, "userId", a.id).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(square.get("id").getAsString(), chat.getStringExtra("id"));
        assertEquals(b.id, square.get("toUserId").getAsString());
    }

    @Test
    public void profileFromAChatPraisesComplainsAndRefusesChatWhileBlocked() {
        Account a = register("阿丙"), b = register("阿丁");
        call("/blackList/saveBlackListByUserId", b.token, "userId", b.id, "toUserId", a.id);
        MinePageActivity page = profile(a, b.id, "ChatRoom");
        await("b's profile", () -> shows(page, "阿丁"));

        page.findViewById(R.id.mine_page_more_ll).performClick();
        page.findViewById(R.id.chat_pop_mine_zan_text).performClick();
        await("praise", () -> notice(page).equals("\u4f60\u8d5e\u4e86\u5bf9\u65b9!"));
        page.findViewById(R.id.mine_page_more_ll).performClick();
        page.findViewById(R.id.chat_pop_mine_complaint_text).performClick();
        await("complaint", () -> notice(page).equals("\u4f60\u4e3e\u62a5\u4e86\u5bf9\u65b9!"));
        assertEquals("76", homePage(a, b.id).getAsJsonObject("data").get("credit").getAsString());

        page.findViewById(R.id.mine_page_send_ll).performClick();
        await("the block notice", () -> notice(page).equals("\u62c9\u9ed1\u4e2d, \u65e0\u6cd5\u7ee7\u7eed\u804a\u5929"));
        assertTrue(!page.isFinishing());
    }

    @Test
    public void profileOfAnUnknownUserShowsTheDeletedPanelAndCloses() {
        MinePageActivity page = profile(register("阿戊"), "987654321", null);
        await("the deleted panel", () -> page.findViewById(R.id.group_dismiss_rel).getVisibility() == View.VISIBLE);
        assertTrue(shows(page, "该用户已注销"));
        pass(1500);
        assertTrue(page.isFinishing());
    }
}
