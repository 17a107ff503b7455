// Stand-in for the app's backend: HTTP API, chat WebSocket, picture store, protocol page and SMS log on MockWebServer.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The stand-in server. Routes: WebSocket /websocket/{userId}; /page/protocol.html; PUT and GET
 * /{bucket}/{key} (the picture store the OSS SDK talks to, path style); /{any}/user/uploadFile
 * (multipart); everything else is an API call routed on the path after its first segment
 * (/app/user/login -> /user/login) and answered by {@link Backend}.
 */
public final class StubServer {

    private static final Logger MOCK_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final MockWebServer web = new MockWebServer();
    private final Backend backend = new Backend(this);
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, LinkedList<WebSocket>> sockets = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private volatile boolean verbose;

    private StubServer() {
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port). */
    public static StubServer start(int port) {
        MOCK_LOG.setLevel(Level.WARNING);
        final StubServer s = new StubServer();
        s.web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    MockResponse response = s.answer(request);
                    if (s.verbose) System.out.println("[http] " + request.getMethod() + " " + request.getPath() + " -> " + response.getStatus());
                    return response;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return new MockResponse().setResponseCode(500).setBody("server error: " + e);
                }
            }
        });
        try {
            s.web.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Thread drain = new Thread(() -> {   // MockWebServer queues every request for takeRequest(): drop them
            try {
                while (true) s.web.takeRequest();
            } catch (InterruptedException ignored) {
                // stops with the JVM
            }
        }, "stub-server-drain");
        drain.setDaemon(true);
        drain.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + web.getPort();
    }

    /** The last code "sent" to that phone, null if none. */
    public String smsCode(String phone) {
        synchronized (backend) {
            return backend.lastSms(phone);
        }
    }

    /** Push payloads (JSON text, e.g. {"cmd":"GREATESQUARE",...}) the push gateway would have sent to a user; cleared when taken. */
    public List<String> takePushes(String userId) {
        synchronized (backend) {
            return backend.takePushes(userId);
        }
    }

    /** The push client id the user's device bound (saveUserGTToken), null if none: where the push gateway delivers. */
    public String pushClientId(String userId) {
        synchronized (backend) {
            return backend.gtToken(userId);
        }
    }

    public void shutdown() {
        List<WebSocket> open = new ArrayList<>();
        synchronized (sockets) {
            for (List<WebSocket> list : sockets.values()) open.addAll(list);
            sockets.clear();
        }
        for (WebSocket ws : open) ws.close(1001, "server shutdown");
        try {
            web.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.verbose = true;
        System.out.println("stub server at " + s.url());
        new CountDownLatch(1).await();
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private MockResponse answer(RecordedRequest r) {
        String target = r.getPath() == null ? "/" : r.getPath(), method = r.getMethod();
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q), query = q < 0 ? "" : target.substring(q + 1);
        if (path.startsWith("/websocket/") && "websocket".equalsIgnoreCase(r.getHeader("Upgrade"))) {
            return upgrade(decode(path.substring("/websocket/".length()), false));
        }
        if (path.equals("/page/protocol.html")) {
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(PROTOCOL);
        }
        String key = decode(path, false);
        int slash = path.indexOf('/', 1);
        String route = slash < 0 ? "" : path.substring(slash);
        if (method.equals("PUT")) return Backend.isRoute(route) ? new MockResponse().setResponseCode(405) : putFile(key, r);
        synchronized (files) {
            // Only stored objects are served. A missing key falls through to the API routing,
            // while OSS answers it with an XML NoSuchKey error, and HEAD here sends the length of
            // an empty body instead of the object's size.
            if (files.containsKey(key) && (method.equals("GET") || method.equals("HEAD"))) {
                return new MockResponse().setHeader("Content-Type", fileTypes.get(key))
                        .setHeader("ETag", "\"" + md5Hex(files.get(key)) + "\"")
                        .setBody(new Buffer().write(method.equals("GET") ? files.get(key) : new byte[0]));
            }
        }
        if (route.equals("/user/uploadFile")) return upload(r);
        Map<String, String> params = new HashMap<>();
        parse(query, params, false);
        String type = r.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(r.getBody().readUtf8(), params, true);
        Map<String, Object> out;
        synchronized (backend) {
            out = backend.call(route, params, r.getHeader("token"));
        }
        if (out == null) return json(Backend.map("code", "-1", "msg", "no such route: " + path)).setResponseCode(404);
        return json(out);
    }

    private MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(toJson(body));
    }

    String toJson(Object body) {
        return gson.toJson(body);
    }

    /** The picture store: the OSS SDK puts objects at /{bucket}/{key} and expects 200 with an ETag. */
    private MockResponse putFile(String key, RecordedRequest r) {
        byte[] data = r.getBody().readByteArray();
        String sentMd5 = r.getHeader("Content-MD5");
        // No Authorization signature is checked and any bucket name is accepted, while real OSS
        // refuses a mismatched signature with 403 and an unknown bucket with NoSuchBucket.
        if (key.indexOf('/', 1) < 0) return new MockResponse().setResponseCode(400).setBody("missing bucket or key");
        if (sentMd5 != null && !sentMd5.equals(Base64.getEncoder().encodeToString(md5(data)))) {
            return new MockResponse().setResponseCode(400).setHeader("Content-Type", "application/xml")
                    .setBody("<Error><Code>InvalidDigest</Code><Message>Content-MD5 does not match</Message></Error>");
        }
        String type = r.getHeader("Content-Type");
        store(key, data, type);
        if (verbose) System.out.println("[oss] stored " + key + " (" + data.length + " bytes, " + type + ")");
        return new MockResponse().setHeader("ETag", "\"" + md5Hex(data) + "\"")
                .setHeader("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase());
    }

    private void store(String key, byte[] data, String type) {
        if (type == null || type.isEmpty()) {
            String k = key.toLowerCase();
            type = k.endsWith(".png") ? "image/png" : k.endsWith(".gif") ? "image/gif" : k.endsWith(".amr") ? "audio/amr"
                    : k.endsWith(".jpg") || k.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        }
        synchronized (files) {
            files.put(key, data);
            fileTypes.put(key, type);
        }
    }

    /** POST /user/uploadFile, multipart with parts "file" and "type": stores the file and answers its URL. */
    private MockResponse upload(RecordedRequest r) {
        String type = r.getHeader("Content-Type"), body = r.getBody().readString(StandardCharsets.ISO_8859_1);
        int b = type == null ? -1 : type.indexOf("boundary=");
        List<String> urls = new ArrayList<>();
        if (b >= 0) {
            String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            for (String part : body.split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0 || !part.substring(0, h).contains("name=\"file\"")) continue;
                Matcher m = FILE_NAME.matcher(part.substring(0, h));
                String name = m.find() ? m.group(1).replaceAll("[^A-Za-z0-9._-]", "_") : "file";
                String data = part.substring(h + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                String key = "/upload/" + System.currentTimeMillis() + "_" + name;
                store(key, data.getBytes(StandardCharsets.ISO_8859_1), null);
                urls.add(url() + key);
            }
        }
        if (urls.isEmpty()) return json(Backend.map("code", "-1", "msg", "没有上传文件"));
        return json(Backend.map("code", "0", "msg", "上传成功", "data", urls, "total", "" + urls.size(), "success", "" + urls.size()));
    }

    /** Query ("+" stays "+", as OkHttp leaves it) or form ("+" is a space) pairs, percent-decoded as UTF-8. */
    private static void parse(String s, Map<String, String> into, boolean form) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            into.put(decode(e < 0 ? pair : pair.substring(0, e), form), e < 0 ? "" : decode(pair.substring(e + 1), form));
        }
    }

    private static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                out.write(' ');
            } else {
                int cp = s.codePointAt(i);
                byte[] bytes = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                out.write(bytes, 0, bytes.length);
                i += Character.charCount(cp) - 1;
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Hex(byte[] data) {
        StringBuilder b = new StringBuilder();
        for (byte x : md5(data)) b.append(String.format("%02X", x));
        return b.toString();
    }

    // ---- WebSocket --------------------------------------------------------------------------

    private MockResponse upgrade(final String userId) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                synchronized (sockets) {
                    LinkedList<WebSocket> list = sockets.get(userId);
                    if (list == null) sockets.put(userId, list = new LinkedList<>());
                    list.add(ws);
                }
                if (verbose) System.out.println("[ws] open " + userId);
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                if (verbose && !text.contains("HEARTBEAT")) System.out.println("[ws] from " + userId + ": " + text);
                synchronized (backend) {
                    backend.onFrame(userId, text);
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                drop(userId, ws);
                ws.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                drop(userId, ws);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                drop(userId, ws);
            }
        });
    }

    private void drop(String userId, WebSocket ws) {
        synchronized (sockets) {
            List<WebSocket> list = sockets.get(userId);
            if (list != null && list.remove(ws) && list.isEmpty()) sockets.remove(userId);
        }
    }

    /** Sends a frame to the user's newest open socket (the app may hold several after reconnects). */
    void send(String userId, Object frame) {
        WebSocket ws;
        synchronized (sockets) {
            LinkedList<WebSocket> list = sockets.get(userId);
            ws = list == null ? null : list.getLast();
        }
        if (ws != null) {
            String text = toJson(frame);
            if (verbose) System.out.println("[ws] to " + userId + ": " + text);
            ws.send(text);
        }
    }

    boolean online(String userId) {
        synchronized (sockets) {
            return sockets.containsKey(userId);
        }
    }

    private static final String PROTOCOL = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>用户协议与隐私政策</title></head>\n"
            + "<body><h2>用户协议与隐私政策</h2>\n"
            + "<p>欢迎使用交交。注册即表示你同意本协议。</p>\n"
            + "<p>1. 我们收集你的手机号、昵称、性别、头像和标签，用于登录、展示资料和匹配兴趣相同的人。</p>\n"
            + "<p>2. 你发送的消息、图片和语音保存在服务器上，仅对会话成员可见。</p>\n"
            + "<p>3. 你可以随时在设置中注销账号，注销后资料将被删除。</p>\n"
            + "<p>4. 请勿发布违法或骚扰他人的内容，被举报的账号会降低信用分。</p>\n"
            + "</body></html>\n";
}
