/*
 * Robolectric tests that drive the app's circle screens against the server from server(), setting
 * up every account, circle, application and picture through direct calls first. A test typically
 * uses the static helpers to register users, make circles and admit or apply members over HTTP,
 * then stores one login, opens the Me tab or builds a screen directly, and taps, types and waits
 * on what the screen shows. Outcomes are checked twice: on the screen (views, toasts, started
 * intents, results) and again on the server through the same calls. Screens started for a result
 * get their answer only through returns, which must run child before parent.
 */
package com.soldetra.jiaojiao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soldetra.jiaojiao.activity.CircleCheckActivity;
import com.soldetra.jiaojiao.activity.CircleCreateActivity;
import com.soldetra.jiaojiao.activity.CircleCreateDescActivity;
import com.soldetra.jiaojiao.activity.CircleDetailActivity;
import com.soldetra.jiaojiao.activity.CircleJoinActivity;
import com.soldetra.jiaojiao.activity.CircleCheckMemberActivity;
import com.soldetra.jiaojiao.activity.CircleMainActivity;
import com.soldetra.jiaojiao.activity.CircleModifyNotice;
import com.soldetra.jiaojiao.activity.CreateGroupActivity;
import com.soldetra.jiaojiao.activity.CreateGroupByCircleActivity;
import com.soldetra.jiaojiao.activity.HomePageActivity;
import com.soldetra.jiaojiao.activity.MemberListActivity;
import com.soldetra.jiaojiao.activity.MinePageActivity;
import com.soldetra.jiaojiao.adapter.MemberCheckListAdapter;
import com.soldetra.jiaojiao.adapter.MemberListAdapter;
import com.soldetra.jiaojiao.bean.group.check.MemberCheckData;
import com.soldetra.jiaojiao.bean.group.member.MemberData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Circles: the owner, members and applicants are users on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CirclesTest extends StubServerHost {

    /**
     * Seeded from the clock so that runs against the same server get names not used before; only
     * name and the head path in the last test advance it.
     */
    private static int seq = (int) (System.nanoTime() % 90000);

    /** A fresh circle name (letters and digits, at most 12 wide). */
    private static String name(String base) {
        // Pre-increment, so with seq at 41235 name("跑团") gives "跑团41236"; two calls in one test
        // never collide.
        return base + (++seq);
    }

    /** A circle the owner made on his own device: {id, number}. */
    private static String[] circle(Account owner, String name) {
        // call takes the path, the caller's token and alternating key and value strings, and hands
        // back the parsed reply; the circle's fields sit under "data".
        JsonObject d = call("/GroupTag/saveGroupTagByUid", owner.token, "userId", owner.id, "groupTagName", name,
                "groupNotfiy", "每周六跑步").getAsJsonObject("data");
        // The id is what every later request passes as groupTagId, and the number is what a user
        // types to find the circle in the join search.
        return new String[]{d.get("id").getAsString(), d.get("number").getAsString()};
    }

    /**
     * The explanation is built from the nickname, which is why the review test expects its first
     * applicant's row to read 我是申请人0; an empty pic means no picture is attached.
     */
    private static void apply(Account a, String circleId, String pic) {
        call("/GroupTagAudit/saveGroupTagAuditById", a.token, "groupTagId", circleId, "userId", a.id,
                "applyExplain", "我是" + a.nickName, "pic", pic);
    }

    /**
     * Only the first page of up to 20 applications is read, enough for every circle here.
     */
    private static JsonArray audits(Account owner, String circleId) {
        return call("/GroupTagAudit/getListByGroupTagAudit", owner.token, "userId", owner.id, "groupTagId", circleId,
                "pageNum", "1", "pageSize", "20").getAsJsonArray("data");
    }

    /** The user applies and the owner lets him in, each on his own device. */
    private static Account admit(Account owner, String circleId, Account a) {
        // The application must exist before the owner lists audits, or the list would have nothing
        // at its head.
        apply(a, circleId, "");
        // Passes whichever application the list returns first, with auditStatus "0", so callers
        // admit a user before anyone else applies to that circle.
        call("/GroupTagAudit/updateGroupTagAuditById", owner.token, "auditId",
                audits(owner, circleId).get(0).getAsJsonObject().get("id").getAsString(), "userId", owner.id, "auditStatus", "0");
        return a;
    }

    /**
     * True only when the reply's code is "-1"; tests read that as still belonging to the circle
     * and assert false after a quit, a removal or a disband.
     */
    private static boolean isMember(Account a, String circleId) {
        return call("/GroupTag/searchUserByGroupId", a.token, "userId", a.id, "groupTagId", circleId)
                .get("code").getAsString().equals("-1");
    }

    /**
     * The view must exist in the screen's layout, or findViewById returns null and this throws.
     */
    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Whether the receiver still gets broadcasts of this action. */
    private static boolean listens(android.content.BroadcastReceiver r, String action) {
        // Asks the Robolectric application shadow which registered receivers match the action, so
        // after a screen is destroyed a receiver left registered still shows up here.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).contains(r);
    }

    private static void toast(String text) {
        // Only the most recent toast is compared, so the wait ends as soon as it has exactly this
        // text.
        await("toast " + text, () -> text.equals(latestToast()));
    }

    /** Hands the finished screen's result to the screen that started it, as the system does. */
    private static void returns(Activity child, Activity caller) {
        // The result is read only once the child is finishing, so its result code and data are
        // final.
        await(child.getClass().getSimpleName() + " closes", child::isFinishing);
        // The child's own launch intent is what lets Robolectric match the result to the caller's
        // request and call its onActivityResult.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The circles screen opened from the Me tab, its tags shown. */
    private static CircleMainActivity circles(Account me, int tags) {
        // The login has to be stored before the home screen starts, since the screens read it when
        // they load.
        storeLogin(me);
        HomePageActivity home = launch(new Intent(context(), HomePageActivity.class));
        click(home, R.id.mine_bar_item);
        click(home, R.id.me_circle_ll);
        // follow picks up the circles screen that the tap on the Me tab's circle row started.
        CircleMainActivity main = follow(CircleMainActivity.class);
        ViewGroup flow = main.findViewById(R.id.id_flowlayout);
        // The tag count is the caller's expectation of circles the user made or belongs to;
        // waiting on it means the list has been loaded and drawn.
        await(tags + " circle tags", () -> flow.getChildCount() == tags);
        return main;
    }

    /**
     * Tags are matched by the text of their label, not by position, so the list's order does not
     * matter.
     */
    private static void tap(CircleMainActivity main, String circleName) {
        ViewGroup flow = main.findViewById(R.id.id_flowlayout);
        for (int i = 0; i < flow.getChildCount(); i++) {
            View tag = flow.getChildAt(i);
            if (((TextView) tag.findViewById(R.id.item_tag_textview)).getText().toString().equals(circleName)) {
                tag.performClick();
                return;
            }
        }
        // A circle not listed fails the test here instead of silently tapping nothing.
        throw new AssertionError("no tag " + circleName);
    }

    /** A circle opened from my circles, its info, my membership and whether I made it answered. */
    private static CircleDetailActivity open(CircleMainActivity main, String circleName) {
        tap(main, circleName);
        CircleDetailActivity detail = follow(CircleDetailActivity.class);
        // The avatar and share row become visible only once the circle's info has arrived.
        await(circleName + " shown", () -> visible(detail, R.id.detail_avatar1) && visible(detail, R.id.circle_detail_wx_share_ll));
        // The creator check changes nothing a member sees (the menu already says 退出圈子), so its flag is read.
        await("the creator check", () -> {
            try {
                // The field is private; if it is renamed the lookup throws and the test errors out
                // instead of waiting forever.
                Field flag = CircleDetailActivity.class.getDeclaredField("meGroupFlag");
                flag.setAccessible(true);
                // -1 is the value the field holds until the creator check has answered.
                return flag.getInt(detail) != -1;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        return detail;
    }

    /** A small picture, as a camera or a gallery holds it. */
    private static byte[] png() {
        // Kept in memory only, so the same bytes can be written to a file or uploaded and later
        // compared by length.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // 40 by 30 pixels; PNG is lossless, so the quality argument of 100 is ignored.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** A picture put in the stand-in's store at this path (an upload, a head picture); its URL. */
    private static String stored(String path) throws IOException {
        // The URL is the path under the server's base, so a picture stored at /heads/<phone>.png
        // is what the first test waits to see as the owner's head on a tag.
        String url = server().url() + path;
        // Closing the response frees the connection; the body of the PUT reply is not needed.
        new OkHttpClient().newCall(new Request.Builder().url(url)
                .put(RequestBody.create(MediaType.parse("image/png"), png())).build()).execute().close();
        return url;
    }

    /** The user, at the end of the list, drags it up past its end to load more. */
    private static void pullUp(Activity a) {
        // Lets 100 ms pass so the list's last scroll settles before the drag begins.
        pass(100);
        View v = a.findViewById(R.id.xRefreshView);
        // Every event uses the same time for down and event time, so the whole drag looks like one
        // gesture.
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 400 and then climbs in 20 steps of 20 pixels to y 0, a
        // 400-pixel upward drag past the list's end.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= 0; y -= 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
        // 400 ms for the load-more request to be sent once the finger lifts.
        pass(400);
    }

    @Test
    public void myCirclesOpenTheDetailForAMemberAndTheApplicationOtherwise() throws IOException {
        // Three users: me joins the owner's circle, makes one of my own, and a third user applies
        // to mine.
        Account owner = register("老王"), me = register("小李"), applicant = register("阿强");
        String run = name("跑团"), mine = name("书会");
        String[] c = circle(owner, run);
        admit(owner, c[0], me);
        String[] m = circle(me, mine);
        apply(applicant, m[0], "");
        // Puts a picture at the owner's head path so the tag for his circle has an image to load.
        stored("/heads/" + owner.phone + ".png");

        CircleMainActivity main = circles(me, 2);
        assertTrue(shows(main, run) && shows(main, mine));
        assertFalse(visible(main, R.id.no_circle_data_notify_ll));
        // The create guide dot is still shown to a user who already has circles.
        assertTrue("create guide dot", visible(main, R.id.circle_create_point_view));
        ViewGroup flow = main.findViewById(R.id.id_flowlayout);
        // The tag at index 1, my own circle that has a pending applicant, shows the tag marker;
        // the joined circle at index 0 keeps it hidden.
        assertEquals(View.VISIBLE, flow.getChildAt(1).findViewById(R.id.item_tag_view).getVisibility());
        assertEquals(View.GONE, flow.getChildAt(0).findViewById(R.id.item_tag_view).getVisibility());
        await("the owner's head", () -> ((ImageView) flow.getChildAt(0).findViewById(R.id.item_tag_image)).getDrawable() != null);

        tap(main, run);
        // The detail screen is started with the circle's id, name and the creator's nickname as
        // extras.
        Intent detail = startedIntent(CircleDetailActivity.class);
        assertEquals(c[0], detail.getStringExtra("id"));
        assertEquals(run, detail.getStringExtra("groupTagName"));
        assertEquals("老王", detail.getStringExtra("nickName"));

        // The owner removes me with status "2"; the tag stays in the list already drawn.
        call("/GroupTag/deleteGroupTagById", owner.token, "toUserId", me.id, "groupTagId", c[0], "status", "2");
        tap(main, run);
        // The same tag now leads to the application screen, so membership is decided at the tap
        // and not from the drawn list.
        assertEquals(c[0], startedIntent(CircleCheckActivity.class).getStringExtra("id"));
    }

    @Test
    public void createACircleNameThenNotice() {
        Account me = register("小周");
        CircleMainActivity main = circles(me, 0);
        await("the no-circle notice", () -> visible(main, R.id.no_circle_data_notify_ll));
        click(main, R.id.group_create_text);
        CircleCreateActivity create = follow(CircleCreateActivity.class);
        // Next with an empty name is refused with a toast and no screen change.
        click(create, R.id.mine_me_circle_next_img);
        toast("请填写圈子名称!");
        // A name containing a space is refused as holding an illegal character.
        type(create, R.id.mine_me_circle_name_edit, "跑 团");
        click(create, R.id.mine_me_circle_next_img);
        toast("不能输入非法字符");
        String run = name("跑团");
        // Twelve letters first, then the whole box replaced, shows the box accepts a name typed
        // over a full one.
        type(create, R.id.mine_me_circle_name_edit, "abcdefghijkl");
        EditText nameBox = create.findViewById(R.id.mine_me_circle_name_edit);
        nameBox.getText().replace(0, nameBox.length(), run); // the full box selected and typed over
        assertEquals(run, text(create, R.id.mine_me_circle_name_edit));
        click(create, R.id.mine_me_circle_next_img);
        CircleCreateDescActivity desc = follow(CircleCreateDescActivity.class);
        click(desc, R.id.mine_me_circle_next_text);
        toast("请输入圈子简介");
        type(desc, R.id.mine_me_circle_notice_edit, "每周六早上跑步");
        click(desc, R.id.mine_me_circle_next_text);
        await("success panel", () -> visible(desc, R.id.create_group_success_rel));
        // The search is given the circle name as groupNum and its first result is read, which also
        // proves the circle exists on the server.
        JsonObject found = call("/GroupTag/searchGroupTagByGroupNum", me.token, "groupNum", run, "userId", me.id)
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("每周六早上跑步", found.get("groupNotfiy").getAsString());
        // The success panel shows the circle number the server gave, read from the search above.
        assertTrue(shows(desc, "创建成功, 圈子账号: " + found.get("groupNum").getAsString()));
        // Gives the success panel time to close the screen on its own before its result is handed
        // back.
        pass(1500);
        // Results travel one level at a time: the description screen's reaches the name screen,
        // which then finishes, and only after that can its result reach the circles screen.
        returns(desc, create);
        returns(create, main);
        await("the new circle listed", () -> shows(main, run));
    }

    @Test
    public void joinListsMyCirclesSearchesByNumberAndAppliesWithAPicture() throws Exception {
        Account friend = register("老赵"), stranger = register("老钱"), me = register("小孙");
        String mineName = name("茶社"), otherName = name("棋社");
        String[] mine = circle(friend, mineName), other = circle(stranger, otherName);
        admit(friend, mine[0], me);

        CircleMainActivity main = circles(me, 1);
        click(main, R.id.group_join_text);
        CircleJoinActivity join = follow(CircleJoinActivity.class);
        ListView joined = join.findViewById(R.id.join_lv);
        await("circles I am in", () -> joined.getAdapter().getCount() > 0);
        assertEquals(1, joined.getAdapter().getCount());
        assertTrue(shows(join, mineName));
        assertFalse(shows(join, otherName));

        // Search with an empty box is refused with a toast.
        click(join, R.id.join_search_text);
        toast("请输入交交号/手机号");
        // A number no circle has shows the empty-result panel rather than a list.
        type(join, R.id.mine_me_circle_name_edit, "999999999");
        click(join, R.id.join_search_text);
        await("no result", () -> visible(join, R.id.no_data_rel));
        type(join, R.id.mine_me_circle_name_edit, other[1]);
        click(join, R.id.join_search_text);
        ListView found = join.findViewById(R.id.join_search_lv);
        await("search result", () -> visible(join, R.id.join_search_lv) && found.getAdapter().getCount() == 1);
        // The row's view comes from the adapter itself, since performItemClick needs a view for
        // position 0.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        CircleDetailActivity detail = follow(CircleDetailActivity.class);
        await("join offered", () -> visible(detail, R.id.circle_detail_join_text) && shows(detail, otherName));

        click(detail, R.id.circle_detail_join_text);
        CircleCheckActivity check = follow(CircleCheckActivity.class);
        // Permissions are granted before the picture panel opens, so the camera path goes ahead
        // without a request dialog.
        shadowOf(check.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        click(check, R.id.mine_me_circle_next_ll);
        assertTrue(visible(check, R.id.from_camera_rel));
        click(check, R.id.from_paizhao_text);
        // The capture intent is taken from the shadow, since no camera app runs under Robolectric.
        IntentForResult shoot = shadowOf(check).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.intent.getAction());
        byte[] photo = png();
        // The screen reads the photo from its static imageFile when the result arrives, so the
        // file must be written before the result is delivered.
        Files.write(CircleCheckActivity.imageFile.toPath(), photo);
        // RESULT_OK with null data, as a camera that wrote to a given file returns.
        shadowOf(check).receiveResult(shoot.intent, Activity.RESULT_OK, null);
        toast("上传成功");
        type(check, R.id.circle_check_edit, "我也爱下棋");
        click(check, R.id.circle_check_text);
        await("success panel", () -> visible(check, R.id.circle_check_rel));
        pass(1500);
        // After the success panel and 1500 ms the screen has closed itself.
        assertTrue(check.isFinishing());

        // The stranger's circle had no other applicant, so entry 0 is mine.
        JsonObject audit = audits(stranger, other[0]).get(0).getAsJsonObject();
        assertEquals(me.id, audit.get("userId").getAsString());
        assertEquals("我也爱下棋", audit.get("applyExplain").getAsString());
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder()
                .url(audit.get("pic").getAsString()).build()).execute()) {
            // Only the length is compared: the upload reached the server unchanged in size.
            assertEquals(photo.length, r.body().bytes().length);
        }
    }

    @Test
    public void ownerReviewsPagedApplicationsAndPassesOne() throws IOException {
        Account owner = register("圈主"), first = register("申请人0");
        String[] c = circle(owner, name("球队"));
        // Only the first applicant has a picture, stored at a path named after his id.
        String pic = stored("/jiaojiao-pic/groupTagPic/" + first.id + ".png");
        apply(first, c[0], pic);
        // Eleven more applicants make twelve, two more than a page holds.
        for (int i = 1; i < 12; i++) {
            apply(register("申请人" + i), c[0], "");
        }
        storeLogin(owner);
        // Built through a controller so the test can later destroy it the way the system does.
        ActivityController<CircleCheckMemberActivity> screen = Robolectric.buildActivity(CircleCheckMemberActivity.class,
                new Intent(context(), CircleCheckMemberActivity.class).putExtra("groupID", c[0])).setup();
        CircleCheckMemberActivity review = screen.get();
        RecyclerView list = review.findViewById(R.id.recyclerviewPrice);
        // The first page holds ten applications.
        await("first page", () -> list.getAdapter().getItemCount() == 10);
        // The list must rest on its last row before the drag, or the drag scrolls instead of
        // loading more.
        list.scrollToPosition(9);
        pullUp(review);
        await("second page", () -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        // Row 11, the last of twelve, is the earliest applicant, so the list puts older
        // applications lower.
        await("first applicant's row", () -> list.findViewHolderForAdapterPosition(11) != null);
        View row = list.findViewHolderForAdapterPosition(11).itemView;
        TextView button = row.findViewById(R.id.item_member_check_accept_text);
        assertEquals("申请人0", ((TextView) row.findViewById(R.id.item_member_check_nickname_text)).getText().toString());
        assertEquals("我是申请人0", ((TextView) row.findViewById(R.id.item_member_check_content_text)).getText().toString());
        assertEquals("接受", button.getText().toString());
        button.performClick();
        toast("已通过");
        await("row passed", () -> "已通过".equals(((TextView) list.findViewHolderForAdapterPosition(11).itemView
                .findViewById(R.id.item_member_check_accept_text)).getText().toString()));
        // Accepting in the row makes the applicant a member on the server, not just on screen.
        assertTrue(isMember(first, c[0]));

        // Tapping the row's picture opens the big-picture pager with a save button.
        list.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.item_member_check_content_image).performClick();
        await("big picture", () -> visible(review, R.id.vp_guide) && visible(review, R.id.img_save));
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "test");
        dir.getParentFile().mkdirs();
        // With a file named test where the folder should be, the save has no folder to write into.
        Files.write(dir.toPath(), new byte[0]); // a file where the folder goes: nothing can be written
        click(review, R.id.img_save);
        boolean[] loaded = {false}; // the same picture loaded after the save's load, so after the save
        // The cache is skipped so this load really fetches, and its ending is taken as a sign that
        // the save's earlier load has ended too.
        Glide.with(context()).load(pic).asBitmap().skipMemoryCache(true)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap b, GlideAnimation<? super Bitmap> a) {
                        loaded[0] = true;
                    }
                });
        await("the failed save", () -> loaded[0]);
        // The failed save must not report success.
        assertNotEquals("保存成功", latestToast());
        // The blocking file is removed so the next saves can create the folder.
        assertTrue(dir.delete());
        for (int i = 1; i <= 11; i++) { // more saves than a one-digit name allows
            int n = i;
            click(review, R.id.img_save);
            // Each save must add exactly one new file, so eleven saves leave eleven distinct
            // files.
            await(n + " pictures saved", () -> dir.listFiles() != null && dir.listFiles().length == n);
            // One millisecond passes between saves.
            pass(1);
        }
        // The eleventh file holds data and the last toast reports success.
        assertTrue(dir.listFiles()[10].length() > 0 && "保存成功".equals(latestToast()));
        click(review, R.id.mine_page_cancle_vp);
        assertFalse(visible(review, R.id.vp_guide));

        list.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.item_member_check_avatar_image).performClick();
        // The avatar opens the applicant's own page with his id.
        assertEquals(first.id, startedIntent(MinePageActivity.class).getStringExtra("userID"));
        screen.pause().stop().destroy(); // closed by the system, not by its buttons
        // Once destroyed, the screen must no longer receive either of its two broadcasts.
        assertFalse(listens(review.onSeeBigPicReceiver, "see_big_pic") || listens(review.onDismissPicReceiver, "dismiss_image"));
    }

    @Test
    public void ownersDetailShowsTheCircleEditsTheNoticeSharesBroadcastsAndDisbands() {
        Account owner = register("圈主"), member = register("成员"), applicant = register("申请人");
        String ride = name("骑行");
        String[] c = circle(owner, ride);
        // One member and one pending applicant, so the detail shows two people and one to review.
        admit(owner, c[0], member);
        apply(applicant, c[0], "");
        CircleMainActivity main = circles(owner, 1);
        CircleDetailActivity detail = open(main, ride);
        await("pending count", () -> visible(detail, R.id.check_count_ll));
        // 2人 counts the owner and the admitted member; the applicant is not counted.
        assertTrue(shows(detail, "2人"));
        assertTrue(shows(detail, ride) && shows(detail, c[1]) && shows(detail, "圈主") && shows(detail, "每周六跑步"));
        assertEquals("1", text(detail, R.id.check_count_text));
        // Two member avatars, and the third slot stays hidden.
        assertTrue(visible(detail, R.id.detail_avatar2) && !visible(detail, R.id.detail_avatar3));
        click(detail, R.id.check_count_ll);
        assertEquals(c[0], startedIntent(CircleCheckMemberActivity.class).getStringExtra("groupID"));
        click(detail, R.id.circle_detail_wx_share_ll);
        // Under Robolectric no WeChat app is installed, so sharing only shows a toast.
        toast("你还没有安装微信");

        click(detail, R.id.circle_detail_more_ll);
        click(detail, R.id.detail_notice_pop_ll);
        CircleModifyNotice notice = follow(CircleModifyNotice.class);
        // An empty notice is refused with a toast.
        click(notice, R.id.mine_me_circle_next_img);
        toast("请输入圈子公告!");
        type(notice, R.id.mine_me_circle_name_edit, "改到周日");
        click(notice, R.id.mine_me_circle_next_img);
        // Saving closes the notice screen, whose result updates the detail without reloading it.
        returns(notice, detail);
        assertEquals("改到周日", text(detail, R.id.circle_notice_text));
        // The new notice is also what the server now holds.
        assertEquals("改到周日", call("/GroupTag/getGroupTagInfoById", owner.token, "groupTagId", c[0], "userId", owner.id)
                .getAsJsonObject("data").get("groupNotfiy").getAsString());

        click(detail, R.id.circle_detail_more_ll);
        click(detail, R.id.detail_msg_pop_ll);
        CreateGroupByCircleActivity broadcast = follow(CreateGroupByCircleActivity.class);
        // The broadcast screen is told the circle's size and shows 2 人.
        assertTrue(shows(broadcast, "2 人"));
        click(broadcast, R.id.group_create);
        toast("请填写圈子广播的内容");
        type(broadcast, R.id.group_topic_edit, "周日见");
        click(broadcast, R.id.group_create);
        await("sent", () -> visible(broadcast, R.id.broadcast_gif_alert_text));
        // Two seconds after the sent panel the screen has closed itself.
        pass(2000);
        assertTrue(broadcast.isFinishing());
        // Logs in as the member to see the broadcast arrive in his chat list.
        storeLogin(member);
        HomePageActivity chats = launch(new Intent(context(), HomePageActivity.class));
        await("the broadcast in the member's chat list", () -> shows(chats, "周日见"));
        // Switches the stored login back to the owner before the detail screen acts again.
        storeLogin(owner);

        click(detail, R.id.circle_detail_more_ll);
        click(detail, R.id.detail_destroy_pop_ll);
        assertTrue(shows(detail, "确认解散圈子"));
        // Confirming disbands the circle and closes the detail with a result for the circles
        // screen.
        click(detail, R.id.second_confirm_text);
        returns(detail, main);
        await("no circles left", () -> visible(main, R.id.no_circle_data_notify_ll));
        // Disbanding removes the member on the server too.
        assertFalse(isMember(member, c[0]));
    }

    @Test
    public void broadcastsLeftMidwayAreLetBeAndARefusalIsShown() {
        Account owner = register("圈主"), member = register("成员");
        String[] c = circle(owner, name("徒步"));
        admit(owner, c[0], member);
        storeLogin(owner);
        // The extras are those this screen is started with; groupTagIds limits the search to the
        // circle.
        Intent found = new Intent(context(), CreateGroupActivity.class).putExtra("surplusInt", 20).putExtra("findPeopleCount", 1)
                .putExtra("groupTagIds", c[0]).putExtra("tagsName", "");
        ActivityController<CreateGroupActivity> world = Robolectric.buildActivity(CreateGroupActivity.class, found).setup();
        EditText topic = world.get().findViewById(R.id.group_topic_edit);
        // A long text first, then the whole box replaced, shows the box takes a text typed over a
        // full one.
        topic.setText("abcdefghijklmnopqrstuvwx");
        topic.getText().replace(0, topic.length(), "周日见"); // the full box selected and typed over
        assertEquals("周日见", topic.getText().toString());
        click(world.get(), R.id.group_create);
        // Destroyed before the send; 3.5 s then pass, longer than the delay, and the owner's list
        // stays empty, so nothing was sent.
        world.pause().stop().destroy(); // left within the 3 s before the send
        pass(3500);
        answered();
        assertEquals("[]", call("/record/getSquareListByUid", owner.token, "userId", owner.id).getAsJsonArray("data").toString());

        Intent intent = new Intent(context(), CreateGroupByCircleActivity.class).putExtra("groupID", c[0]).putExtra("circleCount", "2");
        ActivityController<CreateGroupByCircleActivity> circle = Robolectric.buildActivity(CreateGroupByCircleActivity.class, intent).setup();
        type(circle.get(), R.id.group_topic_edit, "周日见");
        click(circle.get(), R.id.group_create);
        // Destroyed while its request is still waiting for a reply; the reply must not reach the
        // closed screen.
        circle.pause().stop().destroy(); // left before the reply
        answered();

        // The member quits with status "1", leaving the owner alone in the circle.
        call("/GroupTag/deleteGroupTagById", member.token, "toUserId", member.id, "groupTagId", c[0], "status", "1");
        CreateGroupByCircleActivity refused = launch(intent);
        type(refused, R.id.group_topic_edit, "周日见");
        click(refused, R.id.group_create);
        toast("未找到圈子成员");
        // A refusal shows only a toast; the sending animation panel stays hidden.
        assertFalse(visible(refused, R.id.broadcast_gif_rel));
        CreateGroupActivity none = launch(found);
        type(none, R.id.group_topic_edit, "周日见");
        click(none, R.id.group_create);
        // This screen waits 3 s before it sends, so its refusal comes only after that.
        pass(3000);
        toast("没有找到符合条件的人");
        assertFalse(visible(none, R.id.broadcast_gif_rel));
    }

    @Test
    public void aMemberIsRefusedOwnersActionsAndQuits() {
        Account owner = register("圈主"), me = register("成员");
        String run = name("夜跑"), lone = name("独行");
        String[] c = circle(owner, run);
        admit(owner, c[0], me);
        circle(me, lone);
        CircleMainActivity main = circles(me, 2);
        CircleDetailActivity mine = open(main, lone);
        // My own circle offers the owner's menu, yet broadcasting to it is refused because it has
        // no members.
        await("owner's menu", () -> text(mine, R.id.detail_destroy_pop_ll).equals("解散圈子"));
        click(mine, R.id.detail_msg_pop_ll);
        toast("未找到圈子成员");

        CircleDetailActivity detail = open(main, run);
        assertTrue(shows(detail, "2人") && !visible(detail, R.id.circle_detail_join_text));
        assertFalse(visible(detail, R.id.check_count_ll));
        click(detail, R.id.detail_msg_pop_ll);
        // A member cannot send a circle broadcast.
        toast("只有圈子的创建人才可以发送群广播");

        click(detail, R.id.circle_total_ll);
        // The member list is rebuilt from the intent the detail started, through a controller so
        // it can be destroyed.
        ActivityController<MemberListActivity> list = Robolectric.buildActivity(MemberListActivity.class,
                startedIntent(MemberListActivity.class)).setup();
        MemberListActivity members = list.get();
        ListView lv = members.findViewById(R.id.msg_lv);
        await("members", () -> lv.getChildCount() == 2);
        lv.getChildAt(0).performLongClick();
        await("remove asked", () -> visible(members, R.id.remove_member_pop));
        click(members, R.id.remove_member_confirm_text);
        // A member cannot remove another member, even after confirming.
        toast("只有圈子的创建人才可以踢出成员");
        click(members, R.id.check_new_member_ll);
        // A member cannot open the review of new applicants.
        toast("只有圈子的创建人才可以审核新人");
        members.onBackPressed(); // left with the system back key
        list.pause().stop().destroy();
        // None of the three receivers may outlive the screen.
        assertFalse(listens(members.onMemberReceiver, "member_remove_receiver") || listens(members.onDissKeyBoardReceiver, "on_dismiss_kb")
                || listens(members.onHideRemoveMemberReceiver, "circle_member_broadcast"));

        click(detail, R.id.circle_detail_more_ll);
        click(detail, R.id.detail_destroy_pop_ll);
        // For a member the same menu item asks to quit rather than disband.
        assertTrue(shows(detail, "确认退出圈子"));
        click(detail, R.id.second_confirm_text);
        returns(detail, main);
        // Quitting leaves only my own circle in the list.
        await("one circle left", () -> ((ViewGroup) main.findViewById(R.id.id_flowlayout)).getChildCount() == 1);
        assertFalse(isMember(me, c[0]));
    }

    @Test
    public void ownerPagesSearchesOpensAndRemovesMembers() {
        Account owner = register("圈主"), white = register("小白");
        String choir = name("合唱");
        String[] c = circle(owner, choir);
        admit(owner, c[0], white);
        // Eleven members besides the owner: 小白, 团员甲 and eight more, plus one applicant left
        // pending.
        Account member = admit(owner, c[0], register("团员甲"));
        for (int i = 0; i < 8; i++) {
            admit(owner, c[0], register("团员" + i));
        }
        apply(register("新人"), c[0], "");
        CircleMainActivity main = circles(owner, 1);
        CircleDetailActivity detail = open(main, choir);
        await("pending count", () -> visible(detail, R.id.check_count_ll));
        click(detail, R.id.circle_detail_more_ll);
        click(detail, R.id.detail_member_pop_ll);
        MemberListActivity members = follow(MemberListActivity.class);
        ListView lv = members.findViewById(R.id.msg_lv);
        // The first page holds ten of the twelve people.
        await("first page", () -> lv.getAdapter().getCount() == 10);
        assertTrue(visible(members, R.id.group_manage_check_ll));
        assertEquals("1", text(members, R.id.group_manage_check_text));
        // The list must rest on its last row before the drag.
        lv.setSelection(9);
        pullUp(members);
        // Eleven rows after loading more, one short of twelve people.
        await("second page", () -> lv.getAdapter().getCount() == 11);
        lv.setSelection(0);
        await("top rows", () -> lv.getFirstVisiblePosition() == 0 && lv.getChildCount() > 1);

        // Row 0 is the owner, who cannot be removed.
        lv.getChildAt(0).performLongClick();
        await("remove asked", () -> visible(members, R.id.remove_member_pop));
        click(members, R.id.remove_member_confirm_text);
        toast("不能删除圈主");
        lv.getChildAt(1).performLongClick();
        // The confirmation names 小白, so row 1 is him.
        await("remove asked", () -> shows(members, "是否要将 小白 移出圈子"));
        click(members, R.id.remove_member_confirm_text);
        // The removed row leaves the list at once and the server drops him.
        await("row removed", () -> lv.getAdapter().getCount() == 10);
        assertFalse(isMember(white, c[0]));

        click(members, R.id.check_new_member_ll);
        assertEquals(c[0], startedIntent(CircleCheckMemberActivity.class).getStringExtra("groupID"));
        EditText search = members.findViewById(R.id.world_search_edit);
        // Pressing done with an empty box is refused like the search button.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        toast("请输入交交账号或手机号 !");
        // A removed member is no longer found by his number.
        search.setText(white.jjNumber);
        click(members, R.id.group_manage_search_text);
        await("none found", () -> visible(members, R.id.member_no_data_rel));
        // A member is found by phone number as well.
        search.setText(member.phone);
        click(members, R.id.group_manage_search_text);
        await("found", () -> visible(members, R.id.member_search_include_rel) && shows(members, "团员甲"));
        click(members, R.id.member_search_include_rel);
        assertEquals(member.id, startedIntent(MinePageActivity.class).getStringExtra("userID"));
        // Opening a found member's page also closes the member list.
        assertTrue(members.isFinishing());
    }

    @Test
    public void memberRowsShowOnlyTheirOwnPicturesAndReportTaps() throws IOException {
        // The head field is itself a JSON string holding pic_path, so it is quoted again with
        // gson.toJson below.
        String head = "{\"pic_path\":\"" + stored("/heads/row" + (++seq) + ".png") + "\"}";
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Gson gson = new Gson();
        // A bare RecyclerView gives the adapter a parent to inflate rows into.
        RecyclerView parent = new RecyclerView(screen);
        parent.setLayoutManager(new LinearLayoutManager(screen));
        MemberCheckListAdapter check = new MemberCheckListAdapter(Arrays.asList(
                gson.fromJson("{\"headPic\":" + gson.toJson(head) + ",\"pic\":\"" + server().url() + "/p.png\"}", MemberCheckData.class),
                gson.fromJson("{\"pic\":\"\"}", MemberCheckData.class)), screen);
        int[] tapped = {-1};
        check.setOnItemClickListener((v, position) -> tapped[0] = position);
        // One holder is bound twice, as a recycled row would be.
        RecyclerView.ViewHolder holder = check.createViewHolder(parent, 0);
        check.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.item_member_check_content_image).getVisibility());
        check.bindViewHolder(holder, 1);
        // Rebinding the row for an application with an empty pic hides the picture left from the
        // previous binding.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.item_member_check_content_image).getVisibility());
        holder.itemView.performClick();
        // A tap reports the position the holder is bound to now, 1, not the one it was first bound
        // to.
        assertEquals(1, tapped[0]);

        MemberListAdapter members = new MemberListAdapter(screen);
        // The second member has no head picture at all.
        members.setData(Arrays.asList(gson.fromJson("{\"headPic\":" + gson.toJson(head) + "}", MemberData.class), new MemberData()));
        ListView list = new ListView(screen);
        View row = members.getView(0, null, list);
        ImageView avatar = row.findViewById(R.id.item_member_avatar_image);
        await("the first member's avatar", () -> avatar.getDrawable() != null);
        // Reusing the first row for the second member must clear the avatar loaded for the first.
        members.getView(1, row, list);
        assertNull("the second member shows no avatar of the first", avatar.getDrawable());
    }
}
