package com.soldetra.jiaojiao;

import android.content.Intent;
import android.view.View;

import com.igexin.sdk.PushInitProvider;
import com.soldetra.jiaojiao.activity.CircleCheckMemberActivity;
import com.soldetra.jiaojiao.activity.HomePageActivity;
import com.soldetra.jiaojiao.activity.LaunchActivity;
import com.soldetra.jiaojiao.activity.LoginActivity;
import com.soldetra.jiaojiao.service.GetuiPushService;
import com.soldetra.jiaojiao.storage.ShareParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 1-6 of the launch and account screens: splash, SMS login, registration, photo-source picker, push, expired token. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAccountTest extends JobHost {

    private static Intent launcher() {
        return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
    }

    private static void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The push cloud: carries the user's queued pushes to the device, as the push SDK receives them. */
    private static void deliverPushes(String userId) {
        for (String payload : server().takePushes(userId)) {
            context().sendBroadcast(new Intent(PushInitProvider.ACTION_TRANSMIT).setPackage(context().getPackageName())
                    .putExtra("payload", payload));
        }
    }

    @Test
    public void splashAsksForTheProtocolThenRoutes() {
        LaunchActivity splash = launch(launcher());
        View prompt = splash.findViewById(R.id.user_protocol_rel);
        pass(3000);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        click(splash, R.id.user_protocol_cancel_text);
        assertTrue(splash.isFinishing());

        splash = launch(launcher());
        pass(3000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.user_protocol_rel).getVisibility());
        click(splash, R.id.user_protocol_confirm_text);
        pass(500);
        startedIntent(LoginActivity.class);

        Account a = register("启动");
        storeLogin(a);
        launch(launcher());
        startedIntent(HomePageActivity.class);

        call("/user/sendsms", null, "phone", a.phone);
        call("/user/login", null, "phone", a.phone, "msmCode", server().smsCode(a.phone));
        launch(launcher());
        startedIntent(LoginActivity.class);
        assertEquals("", ShareParam.getStringParam(context(), "user_token"));
    }

    @Test
    public void pushBindsTheUserAndOpensChatsAndApplications() throws Exception {
        Account a = register("收推送"), b = register("发起人");
        storeLogin(a);
        ShareParam.putBooleanParam(context(), "isFirst", true);
        StartApp.startProcess();
        await("the client id bound to the user", () -> GetuiPushService.cidValue != null
                && GetuiPushService.cidValue.equals(server().pushClientId(a.id)));
        launch(launcher());
        follow(HomePageActivity.class);

        String square = call("/tag/createTagSquare", b.token, "userId", b.id, "title", "", "type", "1", "toUserId", a.id)
                .getAsJsonObject("data").get("id").getAsString();
        deliverPushes(a.id);
        Intent chats = startedIntent(HomePageActivity.class);
        assertEquals(square, chats.getStringExtra("id"));
        HomePageActivity home = launch(chats);
        await("the new chat in the list", () -> shows(home, b.nickName));

        String circle = call("/GroupTag/saveGroupTagByUid", a.token, "userId", a.id, "groupTagName", "推送圈" + a.id,
                "groupNotfiy", "欢迎").getAsJsonObject("data").get("id").getAsString();
        call("/GroupTagAudit/saveGroupTagAuditById", b.token, "groupTagId", circle, "userId", b.id,
                "applyExplain", "想加入", "pic", "");
        deliverPushes(a.id);
        CircleCheckMemberActivity check = follow(CircleCheckMemberActivity.class);
        await("the application in the list", () -> shows(check, "想加入"));
    }
}
