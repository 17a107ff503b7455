/*
 * Uploads voice and picture files to the OSS bucket "jiaojiao-pic" and fetches voice files back,
 * all through one static OSS client built in the constructor. Callers normally go through
 * getInstance, then name the object with one of the getUpload...Name helpers before uploading.
 * uploadVoiceFile and uploadFile report success to a caller's Handler as a Message holding an
 * UploadPicTemp with the object's public URL. upLoadMultipleFile reports to the one UploadListener
 * shared by the instance. Downloads either copy the object straight into Music/recorder_audios or
 * queue the URL with the system DownloadManager.
 */
package com.soldetra.jiaojiao.alipic;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.soldetra.jiaojiao.activity.chat.ChatMsgListActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.bean.uploadPic.UploadPicTemp;
import com.soldetra.jiaojiao.net.ConstantUtils;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.DateUtils;
import com.soldetra.jiaojiao.util.LogJJ;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AliyunOSSUtils {

    private final String TAG = getClass().getName();

    /**
     * The constructor assigns the static oss field, so every method below needs an instance to
     * have been built first. The endpoint is read from the jiaojiao.oss system property, with a
     * fixed fallback.
     */
    public AliyunOSSUtils() {
        OSSPlainTextAKSKCredentialProvider credentialProvider =
                new OSSPlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，默认15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，默认15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，默认5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，默认2次

        oss = new OSSClient(BaseApplication.mContext, System.getProperty("jiaojiao.oss", "http://oss-cn-hangzhou.aliyuncs.com"), credentialProvider, conf);
    }

    /**
     * Double-checked creation: the second null test, made inside the lock, stops two threads that
     * both saw null from each building a client.
     */
    public static AliyunOSSUtils getInstance() {
        if (mOSSUtils == null) {
            synchronized (AliyunOSSUtils.class) {
                if (mOSSUtils == null) {
                    mOSSUtils = new AliyunOSSUtils();
                }
            }
        }
        return mOSSUtils;
    }

    private static AliyunOSSUtils mOSSUtils;

    /**
     * Static, so it is shared by all instances and replaced whenever the public constructor runs
     * again.
     */
    private static OSS oss;

    /**
     * Only upLoadMultipleFile reports through this; while it is null, results are only logged.
     */
    private UploadListener listener;

    /**
     * oss文件下载
     */
    public void downloadVoiceFile(final String filename) {

        // Synchronous: getObject blocks the calling thread until the response arrives.
        GetObjectRequest get = new GetObjectRequest("jiaojiao-pic", filename);
        try {
            InputStream in = oss.getObject(get).getObjectContent();
            // Only the last path segment of the object key is kept, so the key voice/a.amr is
            // saved as Music/recorder_audios/a.amr. mkdirs creates recorder_audios if it is
            // missing.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "recorder_audios/" + new File(filename).getName());
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClientException e) {
            // 本地异常如网络异常等
            e.printStackTrace();
        } catch (ServiceException e) {
            // 服务异常
            e.printStackTrace();
        }
    }

    /**
     * The name is the string from DateUtils.getCurrentTimeChuo followed by the stored user_id and
     * ".jpg". For example, "123" and user "42" give "12342.jpg". The GIF and AMR variants below
     * differ only in their extension.
     */
    public String getUploadPicName(Context context) {
        return DateUtils.getCurrentTimeChuo()
                + ShareParam.getStringParam(context, "user_id")
                + ".jpg";
    }

    public String getUploadPicNameGIF(Context context) {
        return DateUtils.getCurrentTimeChuo()
                + ShareParam.getStringParam(context, "user_id")
                + ".gif";
    }

    public String getUploadVoiceName(Context context) {
        return DateUtils.getCurrentTimeChuo()
                + ShareParam.getStringParam(context, "user_id")
                + ".amr";
    }


    /**
     * ossUtil上传语音
     */
    public void uploadVoiceFile(final Context context, String file_name, String filePath,
                                final Handler handler) {
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("jiaojiao-pic", file_name, filePath);

        // The content type is stored as object metadata, and OSS returns it as the Content-Type
        // header when the object is fetched.
        ObjectMetadata objectMetadata = new ObjectMetadata();
        objectMetadata.setContentType("file/amr");
        put.setMetadata(objectMetadata);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                LogJJ.d("上传单个语音文件 PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);

            }
        });

        try {
            // The file is first uploaded synchronously, and after the URL is logged the same
            // request is uploaded again with asyncPutObject. Only the asynchronous callback sends
            // the success message.
            PutObjectResult putResult = oss.putObject(put);
            LogJJ.d(TAG, "upload: result=" + putResult);
            // presignPublicObjectURL only builds the URL from the bucket and key, so it says
            // nothing about whether the upload succeeded.
            String voice_url = oss.presignPublicObjectURL("jiaojiao-pic", file_name);
            LogJJ.e(TAG, "--------------@@@ 同步上传 语音：" + voice_url + "-----------");
            LogJJ.d(TAG, String.format("PublicObjectURL:%s", voice_url));
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    LogJJ.d("语音 回调 asyncPutObject", "UploadSuccess");


                    // The handler receives what = UPLOAD_VOICE_SUCCESS and an UploadPicTemp whose
                    // data is the public URL. sendMessage delivers it on the handler's own looper
                    // thread rather than the callback's thread.
                    Message message = new Message();
                    UploadPicTemp uploadPicTemp = new UploadPicTemp();
                    uploadPicTemp.setMsg("上传成功");
                    uploadPicTemp.setData(voice_url);
                    message.what = ConstantUtils.UPLOAD_VOICE_SUCCESS;
                    message.obj = uploadPicTemp;
                    handler.sendMessage(message);

                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    LogJJ.d("语音 回调 asyncPutObject", "onFailure");
                    // On failure only a toast is shown and the handler gets no message, so a
                    // caller waiting for UPLOAD_VOICE_SUCCESS is not told.
                    CustomToast.showToast(context, "上传语音错误!");
                }
            });
        } catch (Exception e) {
            // This catch handles an exception from the synchronous putObject as well as one thrown
            // while starting the asynchronous upload.
            e.printStackTrace();
            CustomToast.showToast(context, "上传语音错误!");
        }
    }


    /**
     * oss单张图片上传
     */

    public void uploadFile(final Context context, String file_name, final String filePath,
                           final Handler handler) {
        LogJJ.d(TAG, "上传单个文件 图片");
        // 构造上传请求 文件名字：file_name ，本地路径：filePath
        PutObjectRequest put = new PutObjectRequest("jiaojiao-pic", file_name, filePath);

        ObjectMetadata objectMetadata = new ObjectMetadata();
        objectMetadata.setContentType("image/jpg");
        put.setMetadata(objectMetadata);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                LogJJ.d("图片 上传单个文件 PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);

                // The percentage is computed as a float before it is cut to an int, so 512 of 2048
                // bytes gives 25.
                LogJJ.d(TAG, "图片 上传单个问题百分比: " + (((int) (100 * ((float) currentSize / totalSize)))));

            }
        });

        try {
            // Unlike uploadVoiceFile, only the asynchronous put runs here. The URL is built before
            // the upload starts, and the callback captures it.
            String pic_url = oss.presignPublicObjectURL("jiaojiao-pic", file_name);
            LogJJ.e(TAG, "--------------@@@ 同步上传 图片：" + pic_url + "-----------");
            LogJJ.d(TAG, String.format("图片 PublicObjectURL:%s", pic_url));
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    LogJJ.d("@@@ 图片 回调 asyncPutObject", "UploadSuccess");
                    // Each successful picture upload raises the shared static picLoop counter
                    // before the handler is told.
                    ChatMsgListActivity.picLoop++;
                    LogJJ.d(TAG, "UPLOAD_PIC_PRESENT 111 picLoop: " + ChatMsgListActivity.picLoop);
                    Message message = new Message();
                    UploadPicTemp uploadPicTemp = new UploadPicTemp();
                    uploadPicTemp.setMsg("上传成功");
                    uploadPicTemp.setData(pic_url);
                    // Picture success uses what = UPLOAD_FILE, unlike the voice code, so one
                    // handler can tell the two results apart.
                    message.what = ConstantUtils.UPLOAD_FILE;
                    message.obj = uploadPicTemp;
                    handler.sendMessage(message);
                    LogJJ.d(TAG, "ossutil handler: " + handler);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    LogJJ.d("@@@ 图片 回调 asyncPutObject", "onFailure");
                    CustomToast.showToast(context, "上传图片错误!");
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the request land here; a failed upload arrives
            // in onFailure instead.
            e.printStackTrace();
        }
    }

    /**
     * ossUtils 多张图片上传
     */
    public void upLoadMultipleFile(String fileName, String filePath) {
        // Asynchronous only and with no content-type metadata. The result goes to the listener
        // rather than a Handler, and the URL is built only after success.
        PutObjectRequest put = new PutObjectRequest("jiaojiao-pic", fileName, filePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                LogJJ.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogJJ.d("PutObject", "UploadSuccess");
                LogJJ.d("ETag", result.getETag());
                LogJJ.d("RequestId", result.getRequestId());
                String pic_url = oss.presignPublicObjectURL("jiaojiao-pic", fileName);
                LogJJ.e(TAG, "图片地址--------------" + pic_url + "-----------------");
                // The listener is read when the callback fires, so one set after the upload
                // started still receives the URL.
                if (listener != null) {
                    listener.onUpLoadComplete(pic_url);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Either exception may be null: the client exception covers local failures such as
                // the network, and the service exception covers errors returned by OSS. Failures
                // are only logged, and the listener is not called.
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    LogJJ.e("ErrorCode", serviceException.getErrorCode());
                    LogJJ.e("RequestId", serviceException.getRequestId());
                    LogJJ.e("HostId", serviceException.getHostId());
                    LogJJ.e("RawMessage", serviceException.getRawMessage());

                }
            }
        });

    }

    /**
     * One listener serves every call on this instance, and each new call replaces the previous
     * one.
     */
    public void setUpLoadListener(UploadListener listener) {
        this.listener = listener;
    }

    public interface UploadListener {
        void onUpLoadComplete(String pic_url);
    }

    /**
     * 下载语音文件
     *
     * @param voicePathUrl
     * @param voiceAmrName
     */
    public void downLoadFile(String voicePathUrl, String voiceAmrName) {
        LogJJ.d(TAG, "下载文件 videoPathUrl: " + voicePathUrl);
        LogJJ.d(TAG, "下载文件 videoAmrName: " + voiceAmrName);
        // DownloadManager performs the transfer in the system service, so this method returns
        // right after enqueue. The file is saved as Music/recorder_audios/voiceAmrName.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(voicePathUrl));
        //下载路径
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, "recorder_audios/" + voiceAmrName);
        DownloadManager manager = (DownloadManager) BaseApplication.mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        //加入下载 并且返回下载ID
        long downId = manager.enqueue(request);
        //通过download 查询下载状态
        //设置过滤条件：下载ID
        final DownloadManager.Query query = new DownloadManager.Query().setFilterById(downId);
        // The status is read once, straight after enqueue, so it shows the state at that moment
        // and not the final outcome.
        Cursor cursor = manager.query(query);
        if (cursor.moveToFirst()) {
            switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                // There is no break after paused or pending: a paused download logs all three
                // messages, and a pending one logs two.
                case DownloadManager.STATUS_PAUSED://下载暂停
                    LogJJ.i(TAG, ">>>下载暂停");
                case DownloadManager.STATUS_PENDING://下载延迟
                    LogJJ.i(TAG, ">>>下载延迟");
                case DownloadManager.STATUS_RUNNING://正在下载
                    LogJJ.i(TAG, ">>>正在下载");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL://下载完成
                    LogJJ.i(TAG, ">>>下载完成");
                    break;
                case DownloadManager.STATUS_FAILED://下载失败
                    LogJJ.i(TAG, ">>>下载失败");
                    break;
            }
        }
    }
}
