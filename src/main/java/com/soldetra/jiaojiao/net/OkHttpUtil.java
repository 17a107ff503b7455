/*
 * Wraps one shared OkHttpClient in a singleton and offers one method per server call. Each method
 * builds either a GET with a hand-built query string or a POST body, enqueues it, and reports back
 * through an Android Handler, because every callback runs on an OkHttp worker thread. In most
 * methods a 200 reply becomes a Gson bean of the caller's class, sent under the caller's what
 * code. ConstantUtils.ERROR_404 covers a transport failure or status 400, 401, 404 or 500. Other
 * statuses and unparsable bodies produce no message. Before a bean is built, the body's code field
 * goes through validIsToken, which on -2 clears the stored login data, cancels the home page web
 * socket, finishes the tracked activities and opens LoginActivity. Every form body starts with the
 * two fields from publicParams, and each method first calls onNetWork, which only shows a toast
 * when offline and never stops the request.
 */
package com.soldetra.jiaojiao.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.soldetra.jiaojiao.activity.LoginActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.bean.Bean;
import com.soldetra.jiaojiao.bean.MsgCodeData;
import com.soldetra.jiaojiao.bean.uploadPic.UploadPicTemp;
import com.soldetra.jiaojiao.fragment.HomePageFragment;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.LogJJ;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述:Get与Post请求的封装类
 */

public class OkHttpUtil {

    /**
     * Log tag for every LogJJ.d call in this class; it holds the runtime class name, so a subclass
     * would log under its own name.
     */
    private final String TAG = getClass().getName();

    /**
     * Created lazily by getOkHttpClient and then reused by every request method, so all calls
     * share the same timeouts, connection pool and dispatcher threads.
     */
    private  OkHttpClient okHttpClient;

    /**
     * Stays null until the first getInstance call and afterwards holds the one instance that every
     * later call returns.
     */
    private static OkHttpUtil instance;

    /**
     * Private, so getInstance is the only way to obtain an object; nothing is set up here, since
     * the HTTP client is created on first use instead.
     */
    private OkHttpUtil() {

    }

    /**
     * Synchronized on the class, so two threads calling at the same moment cannot each create an
     * instance; the first call creates it and every later call returns the stored one.
     */
    public static synchronized OkHttpUtil getInstance() {
        if (instance == null) {
            instance = new OkHttpUtil();
        }
        return instance;
    }

    /**
     * 单例获取OkHttpClient
     */
    public OkHttpClient getOkHttpClient() {
        // Checked once without a lock so that calls after creation skip synchronization, then
        // checked again inside the lock because another thread may have built the client while
        // this one waited.
        if (okHttpClient == null) {
            synchronized (OkHttpUtil.class) {
                if (okHttpClient == null) {
                    // All three timeouts are 10000 ms, that is 10 seconds each; a connect, a
                    // request write or a response read that stalls longer fails the call, and the
                    // failure arrives in the request's onFailure callback.
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(10000, TimeUnit.MILLISECONDS)
                            .writeTimeout(10000, TimeUnit.MILLISECONDS)
                            .readTimeout(10000, TimeUnit.MILLISECONDS)
                            .build();
                }
            }
        }
        return okHttpClient;
    }

    /**
     * get请求（返回对应数据模型bean）
     *
     * @param url         请求url
     * @param handler     Handler
     * @param className   数据对应的解析bean类
     * @param what   what的标识码
     */
    public void netWorkGet(String url, final Handler handler, final Class className, final int what, String token, String key
            , String params) {
        // Called first in every request method; it only toasts when offline and returns nothing,
        // so the request below is still built and enqueued, and a missing network then shows up
        // through onFailure.
        this.onNetWork();
        // One Message per request, captured by both callbacks; what and obj are filled in only
        // once the outcome is known, and the same object is what reaches the Handler.
        final Message msg = new Message();
        // The query is plain string concatenation: for url U, key "uid" and params "7" the request
        // goes to U?uid=7. Key and value go in exactly as given, with no encoding step here, and
        // the token travels in a header named token.
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key+"="+params)
                .build();
        // enqueue returns at once and the callbacks run later on an OkHttp worker thread; sending
        // a Message through the Handler moves the result onto the thread that owns that Handler.
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Every IOException, whether a timeout, a refused connection or an unknown host,
                // is reported as ERROR_404 with obj left null, so the caller cannot tell these
                // causes apart.
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // string() reads the whole body into memory and closes it, so the body cannot be
                // read a second time; everything after this point works on responseStr.
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);


                // These four statuses map to ERROR_404. They all lie outside 200 to 299, so the
                // isSuccessful block below is skipped for them and the Message is not sent twice;
                // a 403 or 502 matches neither test and sends nothing.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                // isSuccessful accepts any status from 200 to 299, but only 200 is parsed below,
                // so a 201 or 204 reply leaves the caller without a message.
                if (response.isSuccessful()) {
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // getString throws JSONException when the key is missing and turns a
                            // numeric code into text, so 0 becomes "0"; a throw lands in the catch
                            // and nothing is sent.
                            String code = jsonObject.getString("code");
                            // An empty code ends the callback quietly, before the token check and
                            // without any message to the Handler.
                            if (code == null || code.equals("")) return;
                            // Runs before the bean is built: for "-2" it clears the session and
                            // opens the login screen, then returns here, so the bean is still
                            // delivered to the caller afterwards.
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // Gson fills a new instance of className from the whole body; the cast
                            // requires className to be Bean or a subtype, otherwise a
                            // ClassCastException goes to the catch below.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            // This send is the only success signal; the caller matches msg.what
                            // against the what it passed in and casts msg.obj to the class it
                            // named.
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        // Parse, cast and number-format failures only print a stack trace; the
                        // Handler gets no message, so a caller waiting on one keeps waiting.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * get请求（返回对应数据模型bean）
     *
     * @param url         请求url
     * @param handler     Handler
     * @param className   数据对应的解析bean类
     * @param what   what的标识码
     */
    public void netWorkGet(String url, final Handler handler, final Class className, final int what,String token, String key1
            ,String key2, String params1, String params2) {
        // Two-pair variant: the pairs join with &, so keys "a" and "b" with values "1" and "2"
        // give U?a=1&b=2. Apart from the query shape, the reply handling matches the one-pair GET
        // step for step.
        this.onNetWork();
        final Message msg = new Message();
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key1+"="+params1+"&"+key2+"="+params2)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // obj stays null on this path; only what tells the caller that the call failed.
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // ERROR_404 stands for all four statuses here; the real status appears only in the
                // debug log line above.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // A body such as {"code":""} stops here, while {"code":"-2"} passes on
                            // to the logout check and is still delivered.
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // Gson ignores JSON fields that className does not declare and leaves
                            // undeclared-in-JSON fields at their defaults, so a reply with extra
                            // keys still parses.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * get请求（返回对应数据模型bean）
     *
     * @param url         请求url
     * @param handler     Handler
     * @param className   数据对应的解析bean类
     * @param what   what的标识码
     */
    public void netWorkGet(String url,final Handler handler,final Class className,final int what,String key
            ,String params) {
        // Third overload: one query pair and no token header, so nothing in this request
        // identifies a session. It takes two strings after what where the first overload takes
        // three, so a call that passes a token selects the first overload.
        this.onNetWork();
        final Message msg = new Message();
        final Request request = new Request.Builder()
                .url(url+"?"+key+"="+params)
                .build();
        // Shares the single client from getOkHttpClient, so this call gets the same 10-second
        // timeouts as the others.
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // A 401 reply is reported here as ERROR_404, the same as the token-carrying calls
                // report it.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // Even without a token in the request, a reply code of "-2" still
                            // passes through validIsToken below and triggers the logout.
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // A JSON type that does not fit className, such as an object where a
                            // String field is declared, makes Gson throw JsonSyntaxException,
                            // which the catch swallows.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * post请求（返回对应数据模型bean）
     *
     * @param url         请求url
     * @param handler     Handler
     * @param className   数据对应的解析bean类
     * @param what   what的标识码
     */
    public void netWorkPost(String url, final Handler handler, final Class className, final int what,String token, String key1, String key2
            , String key3, String params1, String params2, String params3) {
        // Form POST with a token header. The body holds platform and partner from publicParams and
        // then the three caller pairs in order, five fields in all:
        // platform=android&partner=android&k1=v1&k2=v2&k3=v3.
        this.onNetWork();
        final Message msg = new Message();

        // FormBody.Builder form-URL-encodes each name and value, unlike the hand-built query
        // strings in the GET methods, so spaces or ampersands in values are escaped here.
        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        // Caller fields are added after the common pair; a caller key equal to platform or partner
        // would add a second field with that name, not replace the first.
        builder.add(key1, params1);
        builder.add(key2, params2);
        builder.add(key3, params3);

        // Calling post() with the form body turns the request into a POST; header and URL are set
        // as in the GET methods.
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url)
                .post(builder.build())
                .build();
        // From here on the callbacks match the GET methods: failure gives ERROR_404, and a 200
        // reply gives a className bean.
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // Statuses outside this list and outside 200 to 299, such as 403 or 503, produce
                // no message at all.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // The empty-code guard also means {"code":""} gives no feedback even
                            // though the HTTP status was 200.
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // The whole body, not just a data field, is mapped onto className, so
                            // the bean class must mirror the top-level JSON keys.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * post请求（返回对应数据模型bean）
     *
     * @param url         请求url
     * @param handler     Handler
     * @param className   数据对应的解析bean类
     * @param what   what的标识码
     */
    public void netWorkPost(String url, final Handler handler, final Class className, final int what,String token, String key1, String key2
            , String key3, String key4, String params1, String params2, String params3, String params4) {
        // Form POST with a token header and four caller pairs after platform and partner, six
        // fields in all, each encoded by FormBody.
        this.onNetWork();
        final Message msg = new Message();

        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        builder.add(key1, params1);
        builder.add(key2, params2);
        builder.add(key3, params3);
        // The fourth pair is added last, so its field is the last one sent in the form body.
        builder.add(key4, params4);

        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url)
                .post(builder.build())
                .build();
        // Enqueued on the shared client; the method returns before any reply arrives.
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // These statuses are checked before isSuccessful, but they cannot also pass it, so
                // at most one message goes out per reply.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // A reply missing code throws at getString above and ends in the
                            // catch, without an empty-code return.
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // The bean carries the whole reply, including code, so the caller can
                            // still inspect the server's code itself.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * post请求（返回对应数据模型bean）
     *
     * @param url         请求url
     * @param handler     Handler
     * @param className   数据对应的解析bean类
     * @param what   what的标识码
     */
    public void netWorkPost(String url, final Handler handler, final Class className, final int what, String key1, String key2
            , String key3, String key4, String key5, String params1, String params2, String params3, String params4, String params5) {
        // Five-field form POST sent without a token header. Unlike the other methods, it branches
        // on the body's code. Code 0 delivers a className bean under what. Code -1
        // delivers a MsgCodeData under the fixed what 299. Any other code sends nothing.
        this.onNetWork();
        final Message msg = new Message();

        // publicParams goes first here too, so the five caller fields follow platform and partner,
        // seven fields in all.
        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        builder.add(key1, params1);
        builder.add(key2, params2);
        builder.add(key3, params3);
        builder.add(key4, params4);
        builder.add(key5, params5);

        final Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // Status handling is the same as in the other methods; the split by body code
                // below applies only to a 200 reply.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            if (code == null || code.equals("")) return;
                            // A code of "-2" logs the user out here and then matches neither test
                            // below, so the caller gets no message for it.
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // Integer.parseInt runs again on the same text; it cannot throw here,
                            // because validIsToken already parsed the same non-null string without
                            // error.
                            if (Integer.parseInt(code)==0){
                                Bean bean = (Bean)gson.fromJson(responseStr,className);
                                msg.what = what;
                                msg.obj = bean;
                                handler.sendMessage(msg);
                            }

                            if (Integer.parseInt(code)==-1){
                                // obj here is a MsgCodeData, not an instance of className, so a
                                // handler must check for ERROR_MSG before casting obj.
                                MsgCodeData bean = gson.fromJson(responseStr,MsgCodeData.class);
                                msg.what = ConstantUtils.ERROR_MSG;
                                msg.obj = bean;
                                handler.sendMessage(msg);
                            }

                        }
                    } catch (Exception e) {
                        // A body that is not JSON, or a code that is not an integer, ends here
                        // without any message to the caller.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 上传图片
     */
    public void uploadFile(String url, final Handler handler, String path, String type) {
        // Uploads one file as multipart/form-data and reports through its own set of what codes:
        // UPLOAD_FILE with an UploadPicTemp on success, REQUEST_TIME_OUT or REQUEST_EXCEPTION for
        // two kinds of transport failure, and a bare message in some failure paths. It sends no
        // token header and no publicParams fields.
        this.onNetWork();
        final Message msg = new Message();

        MediaType MEDIA_TYPE = MediaType.parse("file/*");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        //创建 RequestBody
        File file = new File(path);
        // The file is read when the request body is written during the call, not here, so a bad
        // path surfaces later through the callbacks.
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE, file);

        //添加到 builder 中
        builder.addFormDataPart("file", file.getName(), requestBody);
        // The part named "file" carries the file under its own base name, so a path ending in
        // /pic.jpg sends "pic.jpg"; a plain text field named "type" goes alongside it.
        builder.addFormDataPart("type", type);

        //创建 MultipartBody
        MultipartBody multipartBody = builder.build();

        // setType(MultipartBody.FORM) above makes this body multipart/form-data, and post() makes
        // the request a POST to url.
        Request request = new Request.Builder().url(url).post(multipartBody).build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike the other methods, a failure here is not reported as ERROR_404; only the
                // two exception types below produce a message.
                LogJJ.d(TAG, "uploadUserAvatar onFailure=" + e.getMessage());
                //上传失败,通知超时或连接异常
                if (e instanceof SocketTimeoutException) {
                    // A timeout becomes REQUEST_TIME_OUT; a delay of 0 queues the message at once.
                    handler.sendEmptyMessageDelayed(ConstantUtils.REQUEST_TIME_OUT, 0);
                }
                // A refused connection becomes REQUEST_EXCEPTION. Any other IOException, such as
                // an unknown host or a read error, sends nothing to the caller.
                if (e instanceof ConnectException) {
                    handler.sendEmptyMessageDelayed(ConstantUtils.REQUEST_EXCEPTION, 0);
                }
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // The body is read before any status check, so it is consumed and closed whatever
                // the status turns out to be.
                String responseStr = response.body().string();
                LogJJ.d(TAG, "上传图片 uploadUserAvatar:" + responseStr);

                // Here the failure statuses are 401, 404 and 500 only, and msg goes out with what
                // still 0, its default, rather than ERROR_404; a 400 reply sends nothing.
                if (response.code()==401 || response.code()==404 || response.code()==500){
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        // Parsed once as a JSONObject and reused for msg, code and data below.
                        final JSONObject jsonObject = new JSONObject(responseStr);
                        String code = jsonObject.getString("code");
                        // Unlike the other methods, the token check runs before the status test
                        // and for any successful status, so a 201 with code "-2" also logs the
                        // user out.
                        validIsToken(code);
                        // Both 200 and 201 count as success here, whereas the other methods accept
                        // only 200.
                        if (response.code() == 200 || response.code() == 201){
                            //解析返回数据
                            final String message;
                            String data="";
                            // isNull is true for a missing key and for a JSON null, so message
                            // falls back to an empty string in both cases.
                            if (!jsonObject.isNull("msg")) {
                                message = jsonObject.getString("msg");
                            }else {
                                message = "";
                            }

                            if (!jsonObject.isNull("total")) {
                                String total = jsonObject.getString("total");
                            }
                            if (!jsonObject.isNull("success")) {
                                String success = jsonObject.getString("success");
                            }
                            // Only code "0" builds an upload result; any other code reaches no
                            // send, so the caller gets no message.
                            if (Integer.parseInt(code)==0){
                                LogJJ.d(TAG, " responseValue=" + responseStr);
                                // The data value is read as text and parsed again, so it may be a
                                // JSON array or a string that holds one.
                                JSONArray responseValue = new JSONArray(jsonObject.getString("data"));
                                // Each pass overwrites data, so only the last element is kept:
                                // ["a.jpg","b.jpg"] yields "b.jpg", and an empty array leaves the
                                // "" set above.
                                for (int i = 0; i < responseValue.length(); i++) {
                                    data = responseValue.getString(i);
                                }
                                UploadPicTemp uploadPicTemp = new UploadPicTemp();
                                uploadPicTemp.setMsg(message);
                                uploadPicTemp.setData(data);
                                // obj is an UploadPicTemp that holds the msg text and that last
                                // data entry.
                                msg.what = ConstantUtils.UPLOAD_FILE;
                                msg.obj = uploadPicTemp;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in this block, including a non-numeric code, sends msg after
                        // 2000 ms with whatever what it holds at that point, which is 0 if the
                        // failure came before UPLOAD_FILE was set.
                        handler.sendMessageDelayed(msg, 2000);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //添加公共参数
    private void publicParams(FormBody.Builder builder) {
        // Both common fields are added before any caller field, so every form body built in this
        // class begins platform=android&partner=android.
        builder.add("platform", "android");
        builder.add("partner", "android");
    }

    /**
     * Form POST with a token header and two caller pairs after the common pair, four fields in
     * all; request shape and reply handling match the other two-field posts, such as saveTagByUid.
     */
    public void disbandGroupTagByUid(String url, final Handler handler, final Class className, final int what,String token,
                                     String key1,String key2, String params1, String params2) {
        this.onNetWork();
        final Message msg = new Message();

        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        builder.add(key1, params1);
        builder.add(key2, params2);

        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url)
                .post(builder.build())
                .build();
        // Goes through the shared client; two calls made in quick succession run concurrently, and
        // their messages can arrive in either order.
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // The status is logged before this check, so the real code can be read in the
                // debug log even though the caller only sees ERROR_404.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // Guards against an empty code before validIsToken, whose parseInt
                            // would otherwise throw on "".
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // The caller's className decides the bean type; passing a class that
                            // does not extend Bean makes the cast throw and no message is sent.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * GET with a token header and three query pairs. params2 is an int and is written in decimal
     * by concatenation: values "g1", 20 and "x" give U?k1=g1&k2=20&k3=x.
     */
    public void getUsersByGroupTagId(String url,final Handler handler,final Class className,final int what,String token,String key1
            ,String key2,String key3, String params1, int params2,String params3) {
        this.onNetWork();
        final Message msg = new Message();
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key1+"="+params1+"&"+key2+"="+params2+"&"+key3+"="+params3)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // A reply with one of these statuses gets exactly one ERROR_404 message, since
                // isSuccessful below is false for all four.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // This method has no empty-code guard: "" goes straight to
                            // validIsToken, whose parseInt throws, so the catch runs and nothing
                            // is sent, the same visible outcome as the early return in the guarded
                            // methods.
                            String code = jsonObject.getString("code");
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // A new Gson is built for each reply and used once.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * GET with a token header and two query pairs: keys "k1" and "k2" with values "a" and "b" give
     * U?k1=a&k2=b.
     */
    public void getUserByUserNumber(String url,final Handler handler,final Class className,final int what,String token,String key1
            ,String key2, String params1, String params2) {
        this.onNetWork();
        final Message msg = new Message();
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key1+"="+params1+"&"+key2+"="+params2)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // Any status other than these four and 200 to 299 produces no message, for example
                // 403 or 502.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // Called for every 200 reply; a non-integer code such as "ok" throws
                            // out of validIsToken and ends in the catch with no message.
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // The cast is unchecked at compile time because className is a raw
                            // Class; a mismatch only shows up at run time as a ClassCastException.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * GET with a token header and four query pairs, joined in argument order:
     * U?k1=1&k2=2&k3=3&k4=4.
     */
    public void getListByGroupTagAudit(String url,final Handler handler,final Class className,final int what,String token,String key1
            ,String key2,String key3, String key4,String params1, String params2,String params3,String params4) {
        this.onNetWork();
        final Message msg = new Message();
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key1+"="+params1+"&"+key2+"="+params2+"&"+key3+"="+params3+"&"+key4+"="+params4)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // For a 400 reply the caller receives ERROR_404, the same what code as a network
                // failure.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // getString turns a numeric code into its decimal text, so the reply
                            // {"code":0} gives "0".
                            String code = jsonObject.getString("code");
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // The bean is built only after the token check, so a logout triggered
                            // by "-2" happens before the caller receives the data.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * GET with a token header and one query pair, U?k=v; its log lines carry their own label, but
     * the flow matches the other one-pair GETs.
     */
    public void getNumberByGroupTagAudit(String url,final Handler handler,final Class className,final int what,String token,String key
            ,String params) {
        this.onNetWork();
        final Message msg = new Message();
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key+"="+params)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "获取圈子待审核的数量 response.code=" + response.code());
                LogJJ.d(TAG, "获取圈子待审核的数量 responseStr=" + responseStr);

                // A 401 lands here as ERROR_404; a session expiry reported through the body code
                // -2 is handled separately, by validIsToken.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "获取圈子待审核的数量 requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // An absent code key throws JSONException here and no message reaches
                            // the caller.
                            String code = jsonObject.getString("code");
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // The whole reply is mapped, so a count held inside it is read from
                            // the bean, not from this method.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Form POST with a token header and three caller pairs after platform and partner, five fields
     * in all.
     */
    public void updateGroupTagAuditById(String url, final Handler handler, final Class className, final int what,String token,String key1
            ,String key2,String key3, String params1, String params2,String params3) {
        this.onNetWork();
        final Message msg = new Message();

        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        builder.add(key1, params1);
        builder.add(key2, params2);
        builder.add(key3, params3);

        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url)
                .post(builder.build())
                .build();

        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "审核加入圈子的申请 response.code=" + response.code());
                LogJJ.d(TAG, "审核加入圈子的申请 responseStr=" + responseStr);

                // The four listed statuses are the only ones turned into ERROR_404; a 409, for
                // example, is silent.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "审核加入圈子的申请 requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // Returns before the token check, so {"code":""} neither logs out nor
                            // notifies the caller.
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // Gson leaves bean fields at their defaults when the JSON has no
                            // matching key, so a sparse reply still yields a bean.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * GET with a token header and two query pairs: with values "u1" and "2" it requests
     * U?k1=u1&k2=2.
     */
    public void getHomePageByUserId(String url,final Handler handler,final Class className,final int what,String token,String key1
            ,String key2,String params1, String params2) {
        this.onNetWork();
        final Message msg = new Message();

        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key1+"="+params1+"&"+key2+"="+params2)
                .build();

        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // The Message is sent only here or in the 200 branch below, never in both, because
                // these statuses fail isSuccessful.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // No empty-code guard: a code of "" makes validIsToken throw, so the
                            // catch runs and nothing is sent.
                            String code = jsonObject.getString("code");
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // On success obj holds the bean and what holds the caller's code, and
                            // the Handler receives nothing else.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * GET with a token header and a single query pair, so the request URL is U?k=v.
     */
    public void getTagsByUid(String url,final Handler handler,final Class className,final int what,String token,String key, String params) {
        this.onNetWork();
        final Message msg = new Message();

        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key+"="+params)
                .build();

        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // A timeout never reaches this check; it goes to onFailure and is reported as
                // ERROR_404.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // getString also accepts a boolean or numeric code and returns its
                            // text, so parseInt sees "true" or "5" as written.
                            String code = jsonObject.getString("code");
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // Any exception thrown by fromJson, such as JsonSyntaxException, ends
                            // in the catch below without a message.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Form POST with a token header and two caller pairs, four fields in all, encoded by FormBody.
     */
    public void saveTagByUid(String url, final Handler handler, final Class className, final int what,String token,String key1,String key2, String params1, String params2) {
        this.onNetWork();
        final Message msg = new Message();

        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        builder.add(key1, params1);
        builder.add(key2, params2);

        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url)
                .post(builder.build())
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "新增用户标签 response.code=" + response.code());
                LogJJ.d(TAG, "新增用户标签 responseStr=" + responseStr);

                // This method's log label marks these lines in the debug log, but the caller still
                // receives only ERROR_404.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "新增用户标签 requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // Returns early on an empty code, so neither the token check nor the
                            // caller's message happens.
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // The result is typed by className alone; the same method could serve
                            // any Bean subclass the caller names.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * GET with a token header and one query pair; the value is placed into the URL without
     * encoding.
     */
    public void getSurplusByUserId(String url,final Handler handler,final Class className,final int what,String token,String key
            ,String params) {
        this.onNetWork();
        final Message msg = new Message();
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key+"="+params)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);



                // The status list is the same four codes used across the class; a 405 reply
                // matches neither this nor the success test.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // A reply with "code":null yields the text "null" here, which
                            // validIsToken cannot parse, so the catch runs.
                            String code = jsonObject.getString("code");
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // Only reached for code values that parse as integers, so a bean is
                            // delivered for any such code, including error codes other than -2.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Form POST with a token header and one caller pair after the common pair, three fields in
     * all.
     */
    public void cancelByUser(String url, final Handler handler, final Class className, final int what,String token,
                             String key1, String params1) {
        this.onNetWork();
        final Message msg = new Message();

        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        builder.add(key1, params1);

        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url)
                .post(builder.build())
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);



                // These four statuses end in ERROR_404 with no obj, so the caller cannot read a
                // server message for them.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // With an empty code this returns before validIsToken, so an expired
                            // session in this reply goes unnoticed.
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // A bean is delivered for every non-empty integer code, so the caller
                            // has to inspect the bean's code to see whether the server accepted
                            // the request.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Form POST with a token header and one caller pair, three fields in all.
     */
    public void saveloginOutByUserId(String url,final Handler handler,final Class className,final int what,String token,String key
            ,String params) {
        this.onNetWork();
        final Message msg = new Message();

        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        builder.add(key, params);

        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url)
                .post(builder.build())
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // A failed status gives ERROR_404, and no local session data is changed by this
                // method.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // Skips validIsToken when code is empty, so only a non-empty "-2"
                            // reply runs the logout path from here.
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // The caller receives the bean even when validIsToken has just cleared
                            // the stored fields and opened the login screen.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * GET with a token header and four query pairs: values "a", "b", "c" and "d" give
     * U?k1=a&k2=b&k3=c&k4=d.
     */
    public void getTagDynamicById(String url, final Handler handler, final Class className, final int what, String token,
                               String key1, String key2,String key3, String key4, String params1, String params2,String params3, String params4) {
        this.onNetWork();
        final Message msg = new Message();
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key1+"="+params1+"&"+key2+"="+params2+"&"+key3+"="+params3+"&"+key4+"="+params4)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // Only these statuses produce an error message; a redirect is followed by the
                // client before a status reaches this callback.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // A code of "" throws inside validIsToken here, because this method
                            // does not check for an empty code first.
                            String code = jsonObject.getString("code");
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // The bean is built from the raw text read earlier, since the response
                            // body is already closed.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * GET with a token header and two query pairs, for instance U?k1=x&k2=y.
     */
    public void searchGroupTagByGroupNum(String url,final Handler handler,final Class className,final int what,String token
            ,String key1,String key2,String params1, String params2) {
        this.onNetWork();
        final Message msg = new Message();
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key1+"="+params1+"&"+key2+"="+params2)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);



                // ERROR_404 here does not mean the server returned 404; it is the shared what for
                // all four listed statuses.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // Missing code throws JSONException, which the catch below prints
                            // without notifying the caller.
                            String code = jsonObject.getString("code");
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // A class that is not a Bean subtype throws ClassCastException here,
                            // caught below, and no message goes out.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Form POST with a token header and four caller pairs after platform and partner, six fields
     * in all.
     */
    public void saveTagDynamicById(String url, final Handler handler, final Class className, final int what, String token,
                                          String key1, String key2,String key3, String key4, String params1, String params2,
                                          String params3, String params4) {
        this.onNetWork();
        final Message msg = new Message();

        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        builder.add(key1, params1);
        builder.add(key2, params2);
        builder.add(key3, params3);
        builder.add(key4, params4);

        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url)
                .post(builder.build())
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // A status outside both this list and 200 to 299 ends the callback with no
                // message.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // Stops quietly on an empty code; the caller sees neither success nor
                            // ERROR_404.
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // Built only for a 200 reply with a non-empty integer code.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sent as a GET with one query pair: no method is set on the builder, so its default GET
     * applies.
     */
    public void deleteTagDynamicById(String url,final Handler handler,final Class className,final int what,String token,String key
            ,String params) {
        this.onNetWork();
        final Message msg = new Message();
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key+"="+params)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);



                // For a 404 the caller receives ERROR_404 with obj null.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // The code is read from the top-level key named code; a nested code is
                            // not looked at.
                            String code = jsonObject.getString("code");
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // The whole body is mapped onto className, so its fields must match
                            // the top-level JSON keys.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * GET with a token header and two query pairs, U?k1=a&k2=b, sent as a GET because no other
     * method is set.
     */
    public void deleteTagByUid(String url,final Handler handler,final Class className,final int what,String token,String key1
            ,String key2,String params1, String params2) {
        this.onNetWork();
        final Message msg = new Message();
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key1+"="+params1+"&"+key2+"="+params2)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);



                // Any of these statuses yields exactly one ERROR_404 message.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // A reply code of "-2" clears the stored session through validIsToken
                            // below before the bean is built.
                            String code = jsonObject.getString("code");
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // fromJson returns null for an empty body; the cast then gives null
                            // and the caller receives a message whose obj is null.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * GET with a token header and four query pairs; params3 and params4 are ints written in
     * decimal, so "a", "b", 1 and 20 give U?k1=a&k2=b&k3=1&k4=20.
     */
    public void requestRecordChatlist(String url,final Handler handler,final Class className,final int what,String token,
                                   String key1,String key2,String key3, String key4,String params1,String params2,int params3,int params4) {
        this.onNetWork();
        final Message msg = new Message();
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key1+"="+params1+"&"+key2+"="+params2+"&"+key3+"="+params3+"&"+key4+"="+params4)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "获取聊天记录 response.code=" + response.code());
                LogJJ.d(TAG, "获取聊天记录 responseStr=" + responseStr);


                // These four statuses go to ERROR_404 and skip the parse below.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "获取聊天记录 requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // No empty-code guard here; an empty string makes validIsToken throw,
                            // ending in the catch.
                            String code = jsonObject.getString("code");
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // Gson maps nested arrays and objects onto the matching fields of
                            // className, so list data in the reply lands in the bean's list
                            // fields.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Form POST with a token header and two caller pairs, four fields in all.
     */
    public void saveUserGTToken(String url, final Handler handler, final Class className, final int what,String token,String key1,String key2, String params1, String params2) {
        this.onNetWork();
        final Message msg = new Message();

        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        builder.add(key1, params1);
        builder.add(key2, params2);

        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url)
                .post(builder.build())
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // Status handling matches the other posts: these four codes give ERROR_404 and
                // everything else outside 200 to 299 is silent.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // An empty code ends the callback before the token check.
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // The bean is delivered under the caller's what for any integer code.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Form POST with a token header and one caller pair after the common pair, three fields in
     * all.
     */
    public void geTuiPush(String url, final Handler handler, final Class className, final int what,String token,String key,String params) {
        this.onNetWork();
        final Message msg = new Message();
        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        builder.add(key, params);

        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url)
                .post(builder.build())
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "geTuiPush response.code=" + response.code());
                LogJJ.d(TAG, "geTuiPush responseStr=" + responseStr);



                // A listed status sends ERROR_404; the empty-body check below applies only to a
                // 200 reply.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "geTuiPush requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            LogJJ.d(TAG, "个推 responseStr："+responseStr);

                            // An empty 200 body is skipped here, because new JSONObject("") would
                            // throw; such a reply sends nothing and prints nothing.
                            if(responseStr!=null&&responseStr.length()>0){
                                JSONObject jsonObject = new JSONObject(responseStr);
                                String code = jsonObject.getString("code");
                                // A non-empty body still needs a non-empty code to continue.
                                if (code == null || code.equals("")) return;
                                validIsToken(code);

                                final Gson gson = new Gson();
                                // Reached only when the body is non-empty and its code is a
                                // non-empty integer string.
                                Bean bean = (Bean)gson.fromJson(responseStr,className);
                                msg.what = what;
                                msg.obj = bean;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * GET with a token header and three query pairs; the three values are written to the debug log
     * before the request is built.
     */
    public void getSquareListPageByUid(String url, final Handler handler, final Class className,final int what,String token, String key1, String key2
            , String key3, String params1, String params2, String params3) {


        LogJJ.d(TAG,"paramsValue: "+params1);
        LogJJ.d(TAG,"paramsValue1: "+params2);
        LogJJ.d(TAG,"paramsValue2: "+params3);


        this.onNetWork();
        final Message msg = new Message();
        LogJJ.d(TAG,"paramsValue: "+params1);
        LogJJ.d(TAG,"paramsValue1: "+params2);
        LogJJ.d(TAG,"paramsValue2: "+params3);



        // Values go into the URL unencoded: "a", "b" and "c" give U?k1=a&k2=b&k3=c.
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key1+"="+params1+"&"+key2+"="+params2+"&"+key3+"="+ params3)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "获取聊天列表 分页 response.code=" + response.code());
                LogJJ.d(TAG, "获取聊天列表 分页 responseStr=" + responseStr);


                // For these statuses the caller gets ERROR_404; the paging values sent are visible
                // only in the log lines above.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "获取聊天列表 分页 requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // The code is logged before the token check, so a "-2" reply can be
                            // traced in the log even after the logout runs.
                            LogJJ.d(TAG, "获取聊天列表 分页 code: "+code);
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // No empty-code guard: an empty code throws in validIsToken before
                            // this line is reached.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Form POST with two caller pairs after the common pair, four fields in all, and no token
     * header, since this method takes none.
     */
    public void login(String url, final Handler handler, final Class className, final int what,String key, String key1,
                         String params,String params1) {
        this.onNetWork();
        final Message msg = new Message();
        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        // The two caller pairs follow platform and partner in the order given: key with params
        // first, then key1 with params1.
        builder.add(key, params);
        builder.add(key1, params1);
        final Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // A rejected login that comes back as 400 or 401 reaches the caller only as
                // ERROR_404.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            LogJJ.d(TAG, "个推 responseStr："+responseStr);
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // An empty code returns without any message, so the caller receives no
                            // answer for such a reply.
                            if (code == null || code.equals("")) return;
                            // A "-2" code here also runs the full logout path, clearing stored
                            // fields and finishing tracked activities.
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // On success the caller gets the login reply as a bean of className
                            // under its what.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Form POST with a token header and seven caller pairs after the common pair, nine fields in
     * all; the last two values are ints.
     */
    public void createTagSquare(String url, final Handler handler, final Class className, final int what, String token, String key1, String key2
            , String key3, String key4, String key5, String key6, String key7, String params1, String params2, String params3, String params4, String params5, int params6, int params7) {
        this.onNetWork();
        final Message msg = new Message();

        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        builder.add(key1, params1);
        builder.add(key2, params2);
        builder.add(key3, params3);
        builder.add(key4, params4);
        builder.add(key5, params5);
        // params6 + "" turns the int into its decimal text, so 3 is sent as "3" and -1 as "-1";
        // the same holds for params7 below.
        builder.add(key6, params6+"");
        builder.add(key7, params7+"");


        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url)
                .post(builder.build())
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // A listed status returns ERROR_404 without a bean.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // Returns on an empty code before the token check.
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // Built for any integer code, not just success codes, so the bean's
                            // own code tells the caller the outcome.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Form POST with a token header and five caller pairs after the common pair, seven fields in
     * all.
     */
    public void updateHeadPic(String url, final Handler handler, final Class className, final int what, String token, String key1, String key2
            , String key3, String key4, String key5, String params1, String params2, String params3, String params4, String params5) {
        this.onNetWork();
        final Message msg = new Message();

        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        builder.add(key1, params1);
        builder.add(key2, params2);
        builder.add(key3, params3);
        builder.add(key4, params4);
        builder.add(key5, params5);



        // The five values are written to the debug log before the request is built, in the same
        // order as they are added to the form.
        LogJJ.d(TAG,"params: "+params1);
        LogJJ.d(TAG,"params1: "+params2);
        LogJJ.d(TAG,"params2: "+params3);
        LogJJ.d(TAG,"params3: "+params4);
        LogJJ.d(TAG,"params4: "+params5);


        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url)
                .post(builder.build())
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // These four statuses are reported as ERROR_404 and nothing else is sent for them.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // An empty code ends the callback silently.
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // The bean comes from the reply body, not from the values sent above.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Sent as a GET with a token header and three query pairs, U?k1=a&k2=b&k3=c; no method is set,
     * so the builder's default GET applies.
     */
    public void saveUserRecordByid(String url,final Handler handler,final Class className,final int what,String token,String key1,String key2,String key3
            ,String params1,String params2,String params3) {
        this.onNetWork();
        final Message msg = new Message();
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key1+"="+params1+"&"+key2+"="+params2+"&"+key3+"="+params3)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "saveUserRecordByid response.code=" + response.code());
                LogJJ.d(TAG, "saveUserRecordByid responseStr=" + responseStr);


                // A listed status sends ERROR_404; other non-2xx statuses send nothing.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "saveUserRecordByid requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // An empty code here throws in validIsToken, because this method has
                            // no empty-code guard.
                            String code = jsonObject.getString("code");
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // The whole reply becomes a bean of className, sent under the caller's
                            // what.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Form POST with a token header and three caller pairs after the common pair, five fields in
     * all.
     */
    public void disbandSquareByUid(String url, final Handler handler, final Class className, final int what, String token, String key1, String key2
            ,String key3,String params1, String params2, String params3) {
        this.onNetWork();
        final Message msg = new Message();

        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        builder.add(key1, params1);
        builder.add(key2, params2);
        builder.add(key3, params3);

        // The three values are written to the debug log in the same order as the form fields
        // above.
        LogJJ.d(TAG,"params: "+params1);
        LogJJ.d(TAG,"params1: "+params2);
        LogJJ.d(TAG,"params2: "+params3);


        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url)
                .post(builder.build())
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "disbandSquareByUid response.code=" + response.code());
                LogJJ.d(TAG, "disbandSquareByUid responseStr=" + responseStr);

                // Reported as ERROR_404 with obj null.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "disbandSquareByUid requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // Returns early on an empty code, skipping both the logout check and
                            // the message.
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // Delivered for any integer code in the body.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * GET with a token header and a single query pair, U?k=v.
     */
    public void getGroupTagAllByUserId(String url,final Handler handler,final Class className,final int what,String token
            ,String key,String params) {
        this.onNetWork();
        final Message msg = new Message();
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key+"="+params)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // ERROR_404 for these four statuses; the parse below is skipped for them.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // No empty-code guard; "" ends in the catch through validIsToken.
                            String code = jsonObject.getString("code");
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // The bean type comes from className, chosen by the caller.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * GET with a token header and two query pairs, U?k1=a&k2=b.
     */
    public void getGroupTagInfoById(String url,final Handler handler,final Class className,final int what,String token,String key1
            ,String key2,String params1, String params2) {
        this.onNetWork();
        final Message msg = new Message();
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key1+"="+params1+"&"+key2+"="+params2)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // Only these statuses report an error; a 403 reply produces no message.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // A missing code key throws JSONException and nothing is sent.
                            String code = jsonObject.getString("code");
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // The bean is sent under the caller's what once the token check has
                            // returned.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Form POST with a token header and three caller pairs after the common pair, five fields in
     * all, sent as a POST despite the method's name.
     */
    public void deleteGroupTagById(String url, final Handler handler, final Class className, final int what, String token, String key1, String key2
            ,String key3,String params1, String params2, String params3) {
        this.onNetWork();
        final Message msg = new Message();

        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        builder.add(key1, params1);
        builder.add(key2, params2);
        builder.add(key3, params3);

        // The three values are written to the debug log before sending.
        LogJJ.d(TAG,"params: "+params1);
        LogJJ.d(TAG,"params1: "+params2);
        LogJJ.d(TAG,"params2: "+params3);


        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url)
                .post(builder.build())
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // A listed status sends ERROR_404 with obj null.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // Returns on an empty code without a message.
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // Built for every integer code; the caller reads the outcome from the
                            // bean.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Form POST with a token header and three caller pairs after the common pair, five fields in
     * all.
     */
    public void createSquareByGroupTagId(String url, final Handler handler, final Class className, final int what, String token, String key1, String key2
            ,String key3,String params1, String params2, String params3) {
        this.onNetWork();
        final Message msg = new Message();

        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        builder.add(key1, params1);
        builder.add(key2, params2);
        builder.add(key3, params3);

        // The three values are written to the debug log before the request is built.
        LogJJ.d(TAG,"params: "+params1);
        LogJJ.d(TAG,"params1: "+params2);
        LogJJ.d(TAG,"params2: "+params3);


        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url)
                .post(builder.build())
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // These four statuses lead to ERROR_404; other failures are silent.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // An empty code ends the callback before the token check.
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // The reply is mapped onto className and delivered under the caller's
                            // what.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * GET with a token header and one query pair, U?k=v, logged under this method's name.
     */
    public void getAllListByTags(String url,final Handler handler,final Class className,final int what,String token
            ,String key,String params) {
        this.onNetWork();
        final Message msg = new Message();
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key+"="+params)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "getAllListByTags response.code=" + response.code());
                LogJJ.d(TAG, "getAllListByTags responseStr=" + responseStr);

                // A listed status sends ERROR_404 and skips the parse.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "getAllListByTags requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // No empty-code guard: "" throws in validIsToken and nothing is sent.
                            String code = jsonObject.getString("code");
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // The whole reply, including any list it holds, is mapped into the
                            // bean.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * GET with a token header and one query pair, U?k=v.
     */
    public void getSquareListByUid(String url,final Handler handler,final Class className,final int what,String token
            ,String key,String params) {
        this.onNetWork();
        final Message msg = new Message();
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key+"="+params)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "获取聊天列表 无分页 response.code=" + response.code());
                LogJJ.d(TAG, "获取聊天列表 无分页 responseStr=" + responseStr);


                // These statuses report ERROR_404; the body text is still written to the log
                // above.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "获取聊天列表 无分页 requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // A "-2" code logs the user out before the bean is built.
                            String code = jsonObject.getString("code");
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // Delivered for any integer code.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Form POST with a token header and four caller pairs after the common pair, six fields in
     * all.
     */
    public void createTagSquareSelf(String url, final Handler handler, final Class className, final int what, String token, String key1, String key2
            ,String key3,String key4, String params1, String params2, String params3, String params4) {
        this.onNetWork();
        final Message msg = new Message();

        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        builder.add(key1, params1);
        builder.add(key2, params2);
        builder.add(key3, params3);
        builder.add(key4, params4);



        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url)
                .post(builder.build())
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "netWork response.code=" + response.code());
                LogJJ.d(TAG, "netWork responseStr=" + responseStr);

                // A listed status sends ERROR_404 only.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "netWork requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // Returns on an empty code, so no message is sent.
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // Built for any integer code; the caller checks the bean for the
                            // outcome.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * GET with a token header and one query pair, U?k=v, logged under the label getVersion.
     */
    public void getVersion(String url,final Handler handler,final Class className,final int what,String token,String key
            ,String params) {
        this.onNetWork();
        final Message msg = new Message();
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key+"="+params)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "getVersion response.code=" + response.code());
                LogJJ.d(TAG, "getVersion responseStr=" + responseStr);

                // A listed status sends ERROR_404, so the caller cannot tell a missing endpoint
                // from a network failure.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "getVersion requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // No empty-code guard; an empty code ends in the catch.
                            String code = jsonObject.getString("code");
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // The reply is delivered as a bean of className under the caller's
                            // what.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Form POST with a token header and three caller pairs after the common pair, five fields in
     * all.
     */
    public void praiseAndComplaint(String url,final Handler handler,final Class className,final int what,String token,String key1
            ,String key2,String key3, String params1, String params2,String params3) {
        this.onNetWork();
        final Message msg = new Message();

        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        builder.add(key1, params1);
        builder.add(key2, params2);
        builder.add(key3, params3);

        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url)
                .post(builder.build())
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "praiseAndComplaint response.code=" + response.code());
                LogJJ.d(TAG, "praiseAndComplaint responseStr=" + responseStr);

                // These four statuses give ERROR_404; others outside 200 to 299 are silent.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "praiseAndComplaint requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // An empty code returns before the token check.
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // Delivered for any integer code in the reply.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * GET with a token header and three query pairs; a search term is placed into the URL as
     * given, so "a b" would be sent with a raw space.
     */
    public void searchTag(String url, final Handler handler, final Class className, final int what,String token,String key1
            ,String key2, String key3, String params1, String params2, String params3) {
        this.onNetWork();
        final Message msg = new Message();

        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key1+"="+params1+"&"+key2+"="+params2+"&"+key3+"="+params3)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "okhttp searchTags response.code=" + response.code());
                LogJJ.d(TAG, "okhttp searchTags responseStr=" + responseStr);

                // A listed status sends ERROR_404 with obj null.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "okhttp searchTags requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // No empty-code guard: "" throws inside validIsToken and no message is
                            // sent.
                            String code = jsonObject.getString("code");
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // The whole reply is mapped onto className.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * GET with a token header and two query pairs, U?k1=a&k2=b.
     */
    public void getSquareRecordByUserId(String url,final Handler handler,final Class className,final int what,String token,String key1
            ,String key2,String params1, String params2) {
        this.onNetWork();
        final Message msg = new Message();
        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key1+"="+params1+"&"+key2+"="+params2)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "getSquareRecordByUserId response.code=" + response.code());
                LogJJ.d(TAG, "getSquareRecordByUserId responseStr=" + responseStr);

                // These four statuses report ERROR_404 and skip parsing.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "getSquareRecordByUserId requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // A missing code key throws and ends in the catch without a message.
                            String code = jsonObject.getString("code");
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // Delivered under the caller's what once the token check returns.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * GET with a token header and two query pairs; params goes with key1 and params2 with key2, so
     * U?k1=a&k2=b.
     */
    public void getEqualsTagsByUid(String url,final Handler handler,final Class className,final int what,String token,String key1
            ,String key2,String params, String params2) {
        this.onNetWork();
        final Message msg = new Message();

        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key1+"="+params+"&"+key2+"="+params2)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "getEqualsTagsByUid response.code=" + response.code());
                LogJJ.d(TAG, "getEqualsTagsByUid responseStr=" + responseStr);

                // A listed status sends ERROR_404.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "getEqualsTagsByUid requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // No empty-code guard here; an empty code makes validIsToken throw.
                            String code = jsonObject.getString("code");
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // Built for any integer code in the reply.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Form POST with a token header and four caller pairs after the common pair, six fields in
     * all.
     */
    public void saveGroupTagAuditById(String url, final Handler handler, final Class className, final int what, String token, String key1, String key2
            ,String key3, String key4, String params1, String params2, String params3, String params4) {
        this.onNetWork();
        final Message msg = new Message();

        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        builder.add(key1, params1);
        builder.add(key2, params2);
        builder.add(key3, params3);

        // A null params4 is replaced by an empty value, so the key4 field is still sent, as key4=
        // with nothing after it.
        if (params4 != null) {
            builder.add(key4, params4);
        } else {
            builder.add(key4, "");
        }

        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url)
                .post(builder.build())
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "saveGroupTagAuditById response.code=" + response.code());
                LogJJ.d(TAG, "saveGroupTagAuditById responseStr=" + responseStr);

                // A listed status sends ERROR_404 only.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "saveGroupTagAuditById requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // Returns on an empty code without any message.
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // Delivered for any integer code; the caller checks the bean for the
                            // outcome.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Form POST with a token header and two caller pairs after the common pair, four fields in
     * all, sent as a POST despite the method's name.
     */
    public void deleteBlackListByUserId(String url,final Handler handler,final Class className,final int what,String token,String key1
            ,String key2,String params, String params2) {
        this.onNetWork();
        final Message msg = new Message();
        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        // params goes under key1 and params2 under key2, in that order.
        builder.add(key1, params);
        builder.add(key2, params2);

        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url)
                .post(builder.build())
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "deleteBlackListByUserId response.code=" + response.code());
                LogJJ.d(TAG, "deleteBlackListByUserId responseStr=" + responseStr);

                // These four statuses report ERROR_404.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "deleteBlackListByUserId requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // An empty code returns before the token check.
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // Delivered for any integer code.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Form POST with a token header and two caller pairs after the common pair, four fields in
     * all.
     */
    public void saveBlackListByUserId(String url, final Handler handler, final Class className, final int what, String token, String key1, String key2
            ,String params1, String params2) {
        this.onNetWork();
        final Message msg = new Message();

        FormBody.Builder builder = new FormBody.Builder();
        //添加公共参数
        publicParams(builder);
        builder.add(key1, params1);
        builder.add(key2, params2);

        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url)
                .post(builder.build())
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "saveBlackListByUserId response.code=" + response.code());
                LogJJ.d(TAG, "saveBlackListByUserId responseStr=" + responseStr);

                // A listed status sends ERROR_404 with obj null.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "saveBlackListByUserId requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String code = jsonObject.getString("code");
                            // Returns quietly on an empty code.
                            if (code == null || code.equals("")) return;
                            validIsToken(code);

                            final Gson gson = new Gson();
                            // Built for any integer code in the reply.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * GET with a token header and one query pair, U?k=v.
     */
    public void getBlackListByUserId(String url, final Handler handler, final Class className, final int what,String token,String key1
            ,String params) {
        this.onNetWork();
        final Message msg = new Message();

        final Request request = new Request.Builder()
                .addHeader("token",token)
                .url(url+"?"+key1+"="+params)
                .build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = ConstantUtils.ERROR_404;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                LogJJ.d(TAG, "getEqualsTagsByUid response.code=" + response.code());
                LogJJ.d(TAG, "getEqualsTagsByUid responseStr=" + responseStr);

                // A listed status sends ERROR_404; other non-2xx statuses send nothing.
                if (response.code()==400 || response.code()==401 || response.code()==404 || response.code()==500){
                    LogJJ.d(TAG, "getEqualsTagsByUid requestStoreConfig onFail");
                    msg.what = ConstantUtils.ERROR_404;
                    handler.sendMessage(msg);
                }

                if (response.isSuccessful()){
                    try {
                        if (response.code() == 200){
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // No empty-code guard: "" throws in validIsToken and the catch runs.
                            String code = jsonObject.getString("code");
                            validIsToken(code);
                            final Gson gson = new Gson();
                            // The reply is mapped onto className and sent under the caller's what.
                            Bean bean = (Bean)gson.fromJson(responseStr,className);
                            msg.what = what;
                            msg.obj = bean;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Public, and called first by every request method in this class. It returns nothing, so
     * callers cannot tell whether the toast was shown, and the request still goes out.
     */
    public void onNetWork(){
        // The connectivity service is looked up through BaseApplication.mContext, so no Activity
        // needs to be passed in.
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the test below treats
        // that like a network that is present but unavailable.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // 若未连接网络,则提示用户
        if (activeNetwork == null || !activeNetwork.isAvailable()) {
            // A short toast is the only effect; it neither throws nor cancels anything.
            Toast.makeText(BaseApplication.mContext, "网络不可用, 请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    // code为-2表示token失效:清空登录信息并跳转至登录页
    private void validIsToken(String code) {
        // A null code is ignored. Any other value must be an integer string, so "abc" or "" throws
        // NumberFormatException out to the caller's catch.
        if (code == null) return;
        // Every code other than -2 returns without effect.
        if (Integer.parseInt(code)==-2){
            // Each stored user key is written with an empty value through ShareParam, in the order
            // listed.
            ShareParam.putStringParam(BaseApplication.mContext, "user_token", "");
            ShareParam.putStringParam(BaseApplication.mContext,"user_phone","");

            ShareParam.putStringParam(BaseApplication.mContext,"user_id","");
            ShareParam.putStringParam(BaseApplication.mContext,"user_sex","");
            ShareParam.putStringParam(BaseApplication.mContext,"user_nickName","");
            ShareParam.putStringParam(BaseApplication.mContext,"user_avatar","");
            ShareParam.putStringParam(BaseApplication.mContext,"user_jjNumber","");
            ShareParam.putStringParam(BaseApplication.mContext,"user_desc","");
            // The static web socket on HomePageFragment is cancelled only if one exists.
            if (HomePageFragment.mWebSocket != null) {
                HomePageFragment.mWebSocket.cancel();
            }
            ShareParam.putStringParam(BaseApplication.mContext, "user_token", "");

            // Activities are finished first and the login screen starts after them. If the list is
            // null or empty, nothing is finished and LoginActivity is not opened, although the
            // stored fields are already emptied.
            if (BaseApplication.unDestroyActivityList != null && BaseApplication.unDestroyActivityList.size() > 0) {
                for (int i = 0; i < BaseApplication.unDestroyActivityList.size(); i++) {
                    BaseApplication.unDestroyActivityList.get(i).finish();
                }
                Intent intent = new Intent();
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // Context that is not an Activity, so this flag keeps the call valid whatever kind
                // of Context mContext holds.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Passes the boolean extra isShowTokenTips as true for LoginActivity to read.
                intent.putExtra("isShowTokenTips",true);
                intent.setClass(BaseApplication.mContext, LoginActivity.class);
                // Runs on the OkHttp worker thread that called validIsToken, after every tracked
                // activity has been told to finish.
                BaseApplication.mContext.startActivity(intent);
            }
        }

    }

}
