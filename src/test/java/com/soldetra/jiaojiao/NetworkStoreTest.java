/*
 * Tests OkHttpUtil.netWorkGet and AliyunOSSUtils against local sockets and the test server. The
 * GET helper must deliver a message whose what is 404 to the caller's Handler both when the port
 * refuses the connection and when the peer accepts but never replies. A voice upload of a missing
 * file must end in the error toast, and a clip uploaded then downloaded by its key must land byte
 * for byte in the public Music dir's recorder_audios folder. Waiting, the app context and the last
 * toast come from StubServerHost.
 */
package com.soldetra.jiaojiao;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldetra.jiaojiao.alipic.AliyunOSSUtils;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.net.OkHttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** What every screen rests on: the app's request helper and its picture and voice store. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStoreTest extends StubServerHost {

    @Test
    public void aCallThatIsRefusedOrNeverAnsweredReachesTheHandlerAsFailed() throws Exception {
        List<Integer> got = new ArrayList<>();
        // The handler runs on the main looper and only records each message's what, so the order
        // and count of failures can be compared at the end.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what);
            }
        };
        int closed;
        // Binding to port 0 gets a free port from the OS, and closing it at once leaves a port
        // with no listener, so the first call is refused.
        try (ServerSocket gone = new ServerSocket(0)) {
            closed = gone.getLocalPort();
        }
        OkHttpUtil.getInstance().netWorkGet("http://127.0.0.1:" + closed + "/x", handler, MsgCode.class, 7, "t", "k", "v");
        await("the refused call's message", () -> got.size() == 1);
        // This socket listens but never writes, so the second call connects and then gets no
        // answer.
        try (ServerSocket silent = new ServerSocket(0)) {
            OkHttpUtil.getInstance().netWorkGet("http://127.0.0.1:" + silent.getLocalPort() + "/x", handler, MsgCode.class, 7, "t", "k", "v");
            // Holding the accepted connection open during the wait means the second failure comes
            // while the link is still up, not from a dropped connection.
            try (Socket held = silent.accept()) {
                await("the unanswered call's message", () -> got.size() == 2);
            }
        }
        assertEquals(List.of(404, 404), got);
    }

    @Test
    public void aVoiceUploadThatFailsSaysSoAndADownloadIsSaved() throws Exception {
        AliyunOSSUtils oss = AliyunOSSUtils.getInstance();
        Handler handler = new Handler(Looper.getMainLooper());
        // No file was ever written at this cache path, so this upload fails and raises the error
        // toast.
        oss.uploadVoiceFile(context(), "chatPic/gone.amr", new File(context().getCacheDir(), "gone.amr").getPath(), handler);
        await("the failure toast", () -> "上传语音错误!".equals(latestToast()));

        File clip = new File(context().getCacheDir(), "clip.amr");
        // Eight arbitrary bytes; comparing them exactly after the round trip shows the download
        // wrote the stored object unchanged.
        byte[] bytes = {'#', '!', 'A', 'M', 'R', '\n', 4, 5};
        Files.write(clip.toPath(), bytes);
        oss.uploadVoiceFile(context(), "chatPic/clip.amr", clip.getPath(), handler);
        oss.downloadVoiceFile("chatPic/clip.amr");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "recorder_audios/clip.amr");
        // The check runs straight after downloadVoiceFile returns, so the test relies on the file
        // being written before that call returns.
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
    }
}
