/*
 * Robolectric tests for the app's entry screens against the stub server inherited from
 * StubServerHost: the splash and its protocol prompt, SMS login, the registration steps, the chat
 * photo-source picker, push handling and expired tokens. Tests put state on the server through
 * call and into ShareParam storage, launch a screen, then follow the activities it starts.
 * launcher stands for the system launcher and loginElsewhere ends the stored token. codeSent
 * brings a phone up to the code screen. deliverPushes plays the push SDK, and pickAndCrop plays
 * the gallery and crop apps.
 */
package com.soldetra.jiaojiao;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.igexin.sdk.PushInitProvider;
import com.lcw.library.imagepicker.activity.ImagePickerActivity;
import com.soldetra.jiaojiao.activity.CameraActivity;
import com.soldetra.jiaojiao.activity.CircleCheckMemberActivity;
import com.soldetra.jiaojiao.activity.HomePageActivity;
import com.soldetra.jiaojiao.activity.LaunchActivity;
import com.soldetra.jiaojiao.activity.LoginActivity;
import com.soldetra.jiaojiao.activity.LoginVerifyActivity;
import com.soldetra.jiaojiao.activity.RegisterHeadActivity;
import com.soldetra.jiaojiao.activity.RegisterIdentityActivity;
import com.soldetra.jiaojiao.activity.RegisterInterestActivity;
import com.soldetra.jiaojiao.activity.RegisterNameActivity;
import com.soldetra.jiaojiao.activity.ResiterSexActivity;
import com.soldetra.jiaojiao.activity.chat.ChatMsgListActivity;
import com.soldetra.jiaojiao.service.GetuiPushService;
import com.soldetra.jiaojiao.storage.ShareParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch and account screens: splash, SMS login, registration, photo-source picker, push, expired token. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAccountTest extends StubServerHost {

    private static Intent launcher() {
        // Asks the package manager for this app's launcher intent, so the tests start whatever
        // activity the manifest marks as launcher, here the splash.
        return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
    }

    /** The same phone logs in on another device, which ends the token stored here. */
    private static void loginElsewhere(Account a) {
        // No token is sent. The code typed in is the one the stub server recorded for this phone.
        call("/user/sendsms", null, "phone", a.phone);
        call("/user/login", null, "phone", a.phone, "msmCode", server().smsCode(a.phone));
    }

    /** The login screen as the splash opens it; the phone typed in; the code screen once the SMS is sent. */
    private static LoginVerifyActivity codeSent(String phone) {
        LoginActivity login = launch(new Intent(context(), LoginActivity.class));
        type(login, R.id.login_phone_edit, phone);
        // After a valid phone is typed, the verify button starts the code screen, which is then
        // followed. The wait ends on the sent-code toast.
        click(login, R.id.login_phone_verify);
        LoginVerifyActivity verify = follow(LoginVerifyActivity.class);
        await("the SMS sent", () -> "验证码已发送".equals(latestToast()));
        return verify;
    }

    /** The push cloud: carries the user's queued pushes to the device, as the push SDK receives them. */
    private static void deliverPushes(String userId) {
        // Each queued payload becomes one ACTION_TRANSMIT broadcast. setPackage limits it to this
        // app's receivers, which is how the push SDK hands data to the app.
        for (String payload : server().takePushes(userId)) {
            context().sendBroadcast(new Intent(PushInitProvider.ACTION_TRANSMIT).setPackage(context().getPackageName())
                    .putExtra("payload", payload));
        }
    }

    @Test
    public void splashAsksForTheProtocolThenRoutes() {
        LaunchActivity splash = launch(launcher());
        View prompt = splash.findViewById(R.id.user_protocol_rel);
        // The protocol prompt shows only after three seconds. Cancelling it finishes the splash
        // without routing anywhere.
        pass(3000);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        click(splash, R.id.user_protocol_cancel_text);
        assertTrue(splash.isFinishing());

        splash = launch(launcher());
        pass(3000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.user_protocol_rel).getVisibility());
        // Confirming lets the splash route half a second later, to login while no user is stored.
        click(splash, R.id.user_protocol_confirm_text);
        pass(500);
        startedIntent(LoginActivity.class);

        Account a = register("启动");
        storeLogin(a);
        launch(launcher());
        startedIntent(HomePageActivity.class);

        loginElsewhere(a);
        launch(launcher());
        // two login screens start: the expired reply's, with the notice, and the splash's own
        assertTrue(startedIntent(LoginActivity.class).getBooleanExtra("isShowTokenTips", false)
                | startedIntent(LoginActivity.class).getBooleanExtra("isShowTokenTips", false));
        assertEquals("", ShareParam.getStringParam(context(), "user_token"));
    }

    @Test
    public void splashAsksUntilAgreedAndGoesToLoginWhenTheStoredLoginFails() {
        ActivityController<LaunchActivity> first = Robolectric.buildActivity(LaunchActivity.class, launcher()).setup();
        pass(3000);
        // The splash is destroyed before the prompt is answered. A later notifyToChatRomm
        // broadcast must then start nothing from it.
        first.pause().stop().destroy(); // closed before the user answers
        LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent("notifyToChatRomm").putExtra("id", "1"));
        pass(0);
        assertNull("a start from the closed splash", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        LaunchActivity again = launch(launcher());
        pass(3000);
        // The protocol was never agreed, so a fresh splash asks again.
        assertEquals(View.VISIBLE, again.findViewById(R.id.user_protocol_rel).getVisibility());

        storeLogin(register("半登录"));
        // A token for one user paired with user_id "0" fails the stored login, so agreeing routes
        // to login rather than home.
        ShareParam.putStringParam(context(), "user_id", "0"); // the server answers -1: not the token's user
        click(again, R.id.user_protocol_confirm_text);
        startedIntent(LoginActivity.class);
    }

    @Test
    public void closedHomeListensNoMore() throws ReflectiveOperationException {
        storeLogin(register("关主页"));
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        home.pause().stop().destroy();
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        // The home screen registers a resultForChatList receiver, and once destroyed the map must
        // no longer contain that action.
        assertFalse(((Map<?, ?>) actions.get(LocalBroadcastManager.getInstance(context()))).containsKey("resultForChatList"));
    }

    @Test
    public void loginBySmsCode() {
        Account a = register("老用户");
        LoginVerifyActivity verify = codeSent(a.phone);
        // Typing the full code is enough to log in. No button is clicked before home starts.
        type(verify, R.id.login_phone_verify_edit, server().smsCode(a.phone));
        startedIntent(HomePageActivity.class);
        assertTrue(verify.isFinishing());
        assertEquals(a.nickName, ShareParam.getStringParam(context(), "user_nickName"));
        // A code of "0" from an authenticated call shows that the stored token is valid on the
        // server.
        assertEquals("0", call("/user/getHomePageByUserId", ShareParam.getStringParam(context(), "user_token"),
                "userId", a.id, "search_userId", a.id).get("code").getAsString());
    }

    @Test
    public void loginRefusesBadNumbersAndWrongCodesAndResends() {
        LoginActivity login = launch(new Intent(context(), LoginActivity.class));
        // An empty phone shows the error panel, which is hidden again after a second. Seven digits
        // are refused the same way.
        click(login, R.id.login_phone_verify);
        assertTrue(shows(login, "请输入正确的手机号"));
        pass(1000);
        assertEquals(View.GONE, login.findViewById(R.id.error_msg_rel).getVisibility());
        type(login, R.id.login_phone_edit, "1234567");
        click(login, R.id.login_phone_verify);
        assertTrue(shows(login, "请输入正确的手机号"));

        String phone = newPhone();
        LoginVerifyActivity verify = codeSent(phone);
        String code = server().smsCode(phone);
        // Picks a code certain to differ from the real one: "000000", or "111111" when the real
        // code is itself "000000".
        type(verify, R.id.login_phone_verify_edit, code.equals("000000") ? "111111" : "000000");
        await("the refusal", () -> shows(verify, "验证码错误"));
        TextView resend = verify.findViewById(R.id.login_phone_verify);
        // After the 60-second countdown the button shows its plain label again. Pressing it must
        // produce a different code and restart the countdown text.
        pass(60000);
        assertEquals("获取验证码", resend.getText().toString());
        click(verify, R.id.login_phone_verify);
        await("a new code and the countdown again", () -> !code.equals(server().smsCode(phone))
                && resend.getText().toString().endsWith("秒后重新获取"));
    }

    @Test
    public void registrationFromANewPhone() throws Exception {
        StartApp.startProcess();
        String phone = newPhone();
        LoginVerifyActivity verify = codeSent(phone);
        type(verify, R.id.login_phone_verify_edit, server().smsCode(phone));
        RegisterHeadActivity head = follow(RegisterHeadActivity.class);
        // Next is refused while no picture has been uploaded.
        click(head, R.id.register_is_active_img);
        assertEquals("请等待图片上传完成!", latestToast());

        click(head, R.id.register_head_img);
        ShadowActivity.PermissionsRequest ask = shadowOf(head).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        // An all-zero result array means every permission was granted, because PERMISSION_GRANTED
        // is 0.
        head.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        pickAndCrop(head);
        await("the upload", () -> "上传成功".equals(latestToast()));
        click(head, R.id.register_head_img);
        // A second picture starts a new upload. Next must wait for it, even though the first
        // upload already finished.
        pickAndCrop(head); // another picture: next waits for its upload, not the first one's
        click(head, R.id.register_is_active_img);
        assertEquals("请等待图片上传完成!", latestToast());
        await("the new upload", () -> "上传成功".equals(latestToast()));
        click(head, R.id.register_is_active_img);

        RegisterNameActivity name = follow(RegisterNameActivity.class);
        click(name, R.id.register_name_is_active_img);
        assertEquals("请输入名称！", latestToast());
        // An empty name and a name with "!" are refused by toast, and letters plus Chinese are
        // accepted.
        type(name, R.id.register_name_edit, "新人!");
        click(name, R.id.register_name_is_active_img);
        assertEquals("不能输入非法字符", latestToast());
        type(name, R.id.register_name_edit, "新人abc");
        click(name, R.id.register_name_is_active_img);

        ResiterSexActivity sex = follow(ResiterSexActivity.class);
        click(sex, R.id.register_sex_btn_img);
        assertEquals("请选择性别！", latestToast());
        // Choosing the female option is stored on the server as sex "1".
        click(sex, R.id.register_sex_nv_ll);
        click(sex, R.id.register_sex_btn_img);

        RegisterInterestActivity interest = follow(RegisterInterestActivity.class);
        String hobby = pickTag(interest, R.id.register_interest_btn_img, "请选择兴趣标签!");
        RegisterIdentityActivity identity = follow(RegisterIdentityActivity.class);
        String role = pickTag(identity, R.id.register_identity_btn_img, "请选择身份标签!");
        await("the success panel", () -> identity.findViewById(R.id.register_success_rel).getVisibility() == View.VISIBLE);
        pass(1500);
        startedIntent(HomePageActivity.class);
        assertTrue(head.isFinishing() && identity.isFinishing());

        String id = ShareParam.getStringParam(context(), "user_id");
        JsonObject me = call("/user/getHomePageByUserId", ShareParam.getStringParam(context(), "user_token"),
                "userId", id, "search_userId", id).getAsJsonObject("data");
        assertEquals("新人abc", me.get("nickName").getAsString());
        assertEquals("1", me.get("sex").getAsString());
        // The two picked tags are stored as one comma-joined string, interest first, then
        // identity.
        assertEquals(hobby + "," + role, me.get("tagNames").getAsString());
        // headPic holds a JSON string whose pic_path is the served picture URL. Its width of 500
        // shows that the cropped file, not the 80x60 original, was uploaded.
        String url = JsonParser.parseString(me.get("headPic").getAsString()).getAsJsonObject().get("pic_path").getAsString();
        try (InputStream served = new URL(url).openStream()) {
            assertEquals(500, BitmapFactory.decodeStream(served).getWidth());
        }
    }

    /** The album pick of a picture, and the crop screen of another app: reads the picture it is given, writes 500x500 where it is told. */
    private static void pickAndCrop(RegisterHeadActivity head) throws IOException {
        click(head, R.id.from_xiangce_text);
        Intent pick = shadowOf(head).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // An 80x60 blue PNG is written to the cache directory and returned as the picked file's
        // Uri.
        File png = new File(context().getCacheDir(), "pick.png");
        Bitmap picked = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(png)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadowOf(head).getNextStartedActivityForResult().intent;
        ContentResolver files = context().getContentResolver();
        // The crop intent's data Uri is read as input, and a 500x500 JPEG is written to its
        // EXTRA_OUTPUT Uri. The OK result then carries no data.
        Bitmap in = BitmapFactory.decodeStream(files.openInputStream(crop.getData()));
        try (OutputStream out = files.openOutputStream((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createScaledBitmap(in, 500, 500, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(head).receiveResult(crop, Activity.RESULT_OK, null);
    }

    /** Next with no tag is refused; then the first tag the server listed is picked and next pressed. */
    private static String pickTag(Activity screen, int next, String refusal) {
        ViewGroup tags = screen.findViewById(R.id.id_flowlayout);
        await("the tags", () -> tags.getChildCount() > 0);
        click(screen, next);
        assertEquals(refusal, latestToast());
        tags.getChildAt(0).performClick();
        click(screen, next);
        // Returns the label of the tag that was picked, so the caller can check what the server
        // stored.
        return ((TextView) tags.getChildAt(0).findViewById(R.id.item_tag_textview)).getText().toString();
    }

    @Test
    public void photoSourcePickerReturnsTheChoice() {
        Account a = register("聊天甲"), b = register("聊天乙");
        storeLogin(a);
        String square = call("/tag/createTagSquare", a.token, "userId", a.id, "title", "", "type", "1", "toUserId", b.id)
                .getAsJsonObject("data").get("id").getAsString();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatMsgListActivity chat = launch(new Intent(context(), ChatMsgListActivity.class).putExtra("userId", a.id)
                .putExtra("id", square).putExtra("title", b.nickName).putExtra("chat_type", "1").putExtra("toUserId", b.id));
        int[] views = {R.id.from_xiangce_text, R.id.from_paizhao_text, R.id.from_cancel_text, R.id.from_camera_rel};
        // choices is parallel to views. The cancel text and a tap on the picker's background both
        // return "quxiao", and every choice finishes with result code 400.
        String[] choices = {"xiangce", "paizhao", "quxiao", "quxiao"};
        for (int i = 0; i < views.length; i++) {
            click(chat, R.id.chat_choice_pic_image);
            Intent opened = shadowOf(chat).getNextStartedActivityForResult().intent;
            CameraActivity picker = launch(opened);
            click(picker, views[i]);
            assertTrue(picker.isFinishing());
            assertEquals(400, shadowOf(picker).getResultCode());
            assertEquals(choices[i], shadowOf(picker).getResultIntent().getStringExtra("whitch"));
            if (i == 0) {
                // Only the album choice is passed back to the chat, which then opens the image
                // picker.
                shadowOf(chat).receiveResult(opened, 400, shadowOf(picker).getResultIntent());
                startedIntent(ImagePickerActivity.class);
            }
        }
    }

    @Test
    public void expiredTokenClosesTheScreensAndShowsTheNotice() {
        Account a = register("过期");
        storeLogin(a);
        // With isFirst stored as true, this test expects the splash to start home directly, with
        // no protocol step.
        ShareParam.putBooleanParam(context(), "isFirst", true);
        launch(launcher());
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class,
                startedIntent(HomePageActivity.class)).setup();
        loginElsewhere(a);
        // The login elsewhere ends the token, so resuming home clears the stored token and user
        // id, finishes home and opens login with the notice shown until confirmed.
        home.pause().resume();
        LoginActivity login = follow(LoginActivity.class);
        assertTrue(home.get().isFinishing());
        assertEquals("", ShareParam.getStringParam(context(), "user_token"));
        assertEquals("", ShareParam.getStringParam(context(), "user_id"));
        View notice = login.findViewById(R.id.tokenPop_rel);
        assertEquals(View.VISIBLE, notice.getVisibility());
        click(login, R.id.tokenPop_confirm_text);
        assertEquals(View.GONE, notice.getVisibility());
    }

    @Test
    public void pushBindsTheUserAndOpensChatsAndApplications() throws Exception {
        Account a = register("收推送"), b = register("发起人");
        storeLogin(a);
        ShareParam.putBooleanParam(context(), "isFirst", true);
        StartApp.startProcess();
        // Waits until the push SDK's client id is set and matches the one the server bound to this
        // user.
        await("the client id bound to the user", () -> GetuiPushService.cidValue != null
                && GetuiPushService.cidValue.equals(server().pushClientId(a.id)));
        launch(launcher());
        follow(HomePageActivity.class);

        String square = call("/tag/createTagSquare", b.token, "userId", b.id, "title", "", "type", "1", "toUserId", a.id)
                .getAsJsonObject("data").get("id").getAsString();
        // A new square from b is pushed to a. The push starts home with the square's id, and the
        // new chat appears in its list.
        deliverPushes(a.id);
        Intent chats = startedIntent(HomePageActivity.class);
        assertEquals(square, chats.getStringExtra("id"));
        HomePageActivity home = launch(chats);
        await("the new chat in the list", () -> shows(home, b.nickName));

        String circle = call("/GroupTag/saveGroupTagByUid", a.token, "userId", a.id, "groupTagName", "推送圈" + a.id,
                "groupNotfiy", "欢迎").getAsJsonObject("data").get("id").getAsString();
        call("/GroupTagAudit/saveGroupTagAuditById", b.token, "groupTagId", circle, "userId", b.id,
                "applyExplain", "想加入", "pic", "");
        // b's application to a's circle is pushed to a, and the push opens the member-check screen
        // showing the application text.
        deliverPushes(a.id);
        CircleCheckMemberActivity check = follow(CircleCheckMemberActivity.class);
        await("the application in the list", () -> shows(check, "想加入"));
    }
}
