package com.soldetra.jiaojiao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soldetra.jiaojiao.activity.CircleCheckActivity;
import com.soldetra.jiaojiao.activity.CircleCreateActivity;
import com.soldetra.jiaojiao.activity.CircleCreateDescActivity;
import com.soldetra.jiaojiao.activity.CircleDetailActivity;
import com.soldetra.jiaojiao.activity.CircleJoinActivity;
import com.soldetra.jiaojiao.activity.CircleMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Circles (jobs 12 to 17): the owner, members and applicants are users on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CirclesTest extends JobHost {

    private static int seq = (int) (System.nanoTime() % 90000);

    /** A fresh circle name (letters and digits, at most 12 wide). */
    private static String name(String base) {
        return base + (++seq);
    }

    /** A circle the owner made on his own device: {id, number}. */
    private static String[] circle(Account owner, String name) {
        JsonObject d = call("/GroupTag/saveGroupTagByUid", owner.token, "userId", owner.id, "groupTagName", name,
                "groupNotfiy", "每周六跑步").getAsJsonObject("data");
        return new String[]{d.get("id").getAsString(), d.get("number").getAsString()};
    }

    private static void apply(Account a, String circleId, String pic) {
        call("/GroupTagAudit/saveGroupTagAuditById", a.token, "groupTagId", circleId, "userId", a.id,
                "applyExplain", "我是" + a.nickName, "pic", pic);
    }

    private static JsonArray audits(Account owner, String circleId) {
        return call("/GroupTagAudit/getListByGroupTagAudit", owner.token, "userId", owner.id, "groupTagId", circleId,
                "pageNum", "1", "pageSize", "20").getAsJsonArray("data");
    }

    /** The user applies and the owner lets him in, each on his own device. */
    private static Account admit(Account owner, String circleId, Account a) {
        apply(a, circleId, "");
        call("/GroupTagAudit/updateGroupTagAuditById", owner.token, "auditId",
                audits(owner, circleId).get(0).getAsJsonObject().get("id").getAsString(), "userId", owner.id, "auditStatus", "0");
        return a;
    }

    private static boolean isMember(Account a, String circleId) {
        return call("/GroupTag/searchUserByGroupId", a.token, "userId", a.id, "groupTagId", circleId)
                .get("code").getAsString().equals("-1");
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void toast(String text) {
        await("toast " + text, () -> text.equals(latestToast()));
    }

    /** Hands the finished screen's result to the screen that started it, as the system does. */
    private static void returns(Activity child, Activity caller) {
        await(child.getClass().getSimpleName() + " closes", child::isFinishing);
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The circles screen opened from the Me tab, its tags shown. */
    private static CircleMainActivity circles(Account me, int tags) {
        storeLogin(me);
        CircleMainActivity main = launch(new Intent(context(), CircleMainActivity.class));
        ViewGroup flow = main.findViewById(R.id.id_flowlayout);
        await(tags + " circle tags", () -> flow.getChildCount() == tags);
        return main;
    }

    private static void tap(CircleMainActivity main, String circleName) {
        ViewGroup flow = main.findViewById(R.id.id_flowlayout);
        for (int i = 0; i < flow.getChildCount(); i++) {
            View tag = flow.getChildAt(i);
            if (((TextView) tag.findViewById(R.id.item_tag_textview)).getText().toString().equals(circleName)) {
                tag.performClick();
                return;
            }
        }
        throw new AssertionError("no tag " + circleName);
    }

    @Test
    public void myCirclesOpenTheDetailForAMemberAndTheApplicationOtherwise() {
        Account owner = register("老王"), me = register("小李"), applicant = register("阿强");
        String run = name("跑团"), mine = name("书会");
        String[] c = circle(owner, run);
        admit(owner, c[0], me);
        String[] m = circle(me, mine);
        apply(applicant, m[0], "");

        CircleMainActivity main = circles(me, 2);
        assertTrue(shows(main, run) && shows(main, mine));
        assertFalse(visible(main, R.id.no_circle_data_notify_ll));
        assertTrue("create guide dot", visible(main, R.id.circle_create_point_view));
        ViewGroup flow = main.findViewById(R.id.id_flowlayout);
        assertEquals(View.VISIBLE, flow.getChildAt(1).findViewById(R.id.item_tag_view).getVisibility());
        assertEquals(View.GONE, flow.getChildAt(0).findViewById(R.id.item_tag_view).getVisibility());

        tap(main, run);
        Intent detail = startedIntent(CircleDetailActivity.class);
        assertEquals(c[0], detail.getStringExtra("id"));
        assertEquals(run, detail.getStringExtra("groupTagName"));
        assertEquals("老王", detail.getStringExtra("nickName"));

        call("/GroupTag/deleteGroupTagById", owner.token, "toUserId", me.id, "groupTagId", c[0], "status", "2");
        tap(main, run);
        assertEquals(c[0], startedIntent(CircleCheckActivity.class).getStringExtra("id"));
    }

    @Test
    public void createACircleNameThenNotice() {
        Account me = register("小周");
        CircleMainActivity main = circles(me, 0);
        assertTrue(visible(main, R.id.no_circle_data_notify_ll));
        click(main, R.id.group_create_text);
        CircleCreateActivity create = follow(CircleCreateActivity.class);
        click(create, R.id.mine_me_circle_next_img);
        toast("请填写圈子名称!");
        type(create, R.id.mine_me_circle_name_edit, "跑 团");
        click(create, R.id.mine_me_circle_next_img);
        toast("不能输入非法字符");
        String run = name("跑团");
        type(create, R.id.mine_me_circle_name_edit, run);
        click(create, R.id.mine_me_circle_next_img);
        CircleCreateDescActivity desc = follow(CircleCreateDescActivity.class);
        click(desc, R.id.mine_me_circle_next_text);
        toast("请输入圈子简介");
        type(desc, R.id.mine_me_circle_notice_edit, "每周六早上跑步");
        click(desc, R.id.mine_me_circle_next_text);
        await("success panel", () -> visible(desc, R.id.create_group_success_rel));
        JsonObject found = call("/GroupTag/searchGroupTagByGroupNum", me.token, "groupNum", run, "userId", me.id)
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("每周六早上跑步", found.get("groupNotfiy").getAsString());
        assertTrue(shows(desc, "创建成功, 圈子账号: " + found.get("groupNum").getAsString()));
        pass(1500);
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
        pass(100);
        assertEquals(1, joined.getAdapter().getCount());
        assertTrue(shows(join, mineName));
        assertFalse(shows(join, otherName));

        click(join, R.id.join_search_text);
        toast("请输入交交号/手机号");
        type(join, R.id.mine_me_circle_name_edit, "999999999");
        click(join, R.id.join_search_text);
        await("no result", () -> visible(join, R.id.no_data_rel));
        type(join, R.id.mine_me_circle_name_edit, other[1]);
        click(join, R.id.join_search_text);
        ListView found = join.findViewById(R.id.join_search_lv);
        await("search result", () -> visible(join, R.id.join_search_lv) && found.getAdapter().getCount() == 1);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        CircleDetailActivity detail = follow(CircleDetailActivity.class);
        await("join offered", () -> visible(detail, R.id.circle_detail_join_text) && shows(detail, otherName));

        click(detail, R.id.circle_detail_join_text);
        CircleCheckActivity check = follow(CircleCheckActivity.class);
        shadowOf(check.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        click(check, R.id.mine_me_circle_next_ll);
        assertTrue(visible(check, R.id.from_camera_rel));
        click(check, R.id.from_paizhao_text);
        IntentForResult shoot = shadowOf(check).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.intent.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(CircleCheckActivity.imageFile.toPath(), png.toByteArray());
        shadowOf(check).receiveResult(shoot.intent, Activity.RESULT_OK, null);
        toast("上传成功");
        type(check, R.id.circle_check_edit, "我也爱下棋");
        click(check, R.id.circle_check_text);
        await("success panel", () -> visible(check, R.id.circle_check_rel));
        pass(1500);
        assertTrue(check.isFinishing());

        JsonObject audit = audits(stranger, other[0]).get(0).getAsJsonObject();
        assertEquals(me.id, audit.get("userId").getAsString());
        assertEquals("我也爱下棋", audit.get("applyExplain").getAsString());
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(audit.get("pic").getAsString()).build()).execute()) {
            assertEquals(png.size(), r.body().bytes().length);
        }
    }
}
