/*
 * Shows a full-screen, swipeable viewer for the chat pictures passed in the launching intent, with
 * one page per path, and can save the current page's picture to the shared Pictures folder.
 * dealLogicBeforeInitView reads the extras and registers the "dismiss_image" receiver, initView
 * binds the views, and dealLogicAfterInitView builds the pages, so the first two must have run
 * before the third. Each page loads its image with Glide, and ProgressInterceptor listeners report
 * progress, which reaches the screen through the Handler. Swiping updates pagerSelected, which the
 * save button reads. The cancel button, the back key and the broadcast each unregister the
 * receiver.
 */
package com.soldetra.jiaojiao.activity.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.activity.chat.custom.PhotoView;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.custom.SpringInterpolator;
import com.soldetra.jiaojiao.custom.ViewPagerFixed;
import com.soldetra.jiaojiao.custom.glide.progress.CircleProgressBar;
import com.soldetra.jiaojiao.custom.glide.progress.ProgressInterceptor;
import com.soldetra.jiaojiao.custom.glide.progress.ProgressListener;
import com.soldetra.jiaojiao.custom.glide.progress.PxUtils;
import com.soldetra.jiaojiao.util.LogJJ;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatViewPagerActivity extends BaseActivity {

    private ViewPagerFixed vp_guide;
    private ChatViewPagerAdapter chatViewPagerAdapter;
    /**
     * Sources of the pages, one per picture. A path containing "storage" is loaded without a
     * preview; any other path gets a preview first when imageType allows it.
     */
    private List<String> picPathList;
    private RelativeLayout download_tips_rel;
    private TextView download_tips_text;
    /**
     * Static so that the static popAnima can reach it. It holds the view bound in initView, so
     * popAnima must not run before initView.
     */
    private static TextView save_tips_text;
    private ImageView img_cancel, img_save;
    private int position;
    private String recordImagePath;
    /**
     * Codes for the Handler. Progress callbacks and load callbacks send these messages instead of
     * changing the views themselves.
     */
    private static final int DISMISS_TIPS = 300;
    private static final int DISMISS_DEFAULT_IMAGE = 301;
    private static final int SHOW_LOADING = 302;
    private static final int SHOW_DOWNLOAD = 303;
    /**
     * Static for the same reason as save_tips_text, and set in initView.
     */
    private static RelativeLayout save_tips_rel;
    private int clickWhitchImg;
    private int recordQ;
    private String path;
    /**
     * Is -1 when the extra is absent. Only 1, 2 and 3 start a preview load, and all three request
     * the same preview.
     */
    private int imageType;//聊天图片类型
    private Context context;

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.chat_msg_list_viewpager_activity);
        context = this;
    }

    @Override
    public void dealLogicBeforeInitView() {
        Intent intent = getIntent();

        picPathList = intent.getStringArrayListExtra("picPathList");
        // A JSON string whose "pic_path" value picks the page shown first.
        recordImagePath = intent.getStringExtra("recordImagePath");
        path = intent.getStringExtra("path");
        imageType = intent.getIntExtra("imageType", -1);
        try {
            IntentFilter filter = new IntentFilter();
            // Another component can close this viewer by broadcasting this action;
            // onDismissPicReceiver then fades the pager out and finishes.
            filter.addAction("dismiss_image");
            registerReceiver(onDismissPicReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        vp_guide = (ViewPagerFixed) findViewById(R.id.vp_guide);
        save_tips_rel = (RelativeLayout) findViewById(R.id.save_tips_rel);
        save_tips_text = (TextView) findViewById(R.id.save_tips_text);
        img_cancel = (ImageView) findViewById(R.id.img_cancel);
        img_save = (ImageView) findViewById(R.id.img_save);
        download_tips_rel = (RelativeLayout) findViewById(R.id.download_tips_rel);
        download_tips_text = (TextView) findViewById(R.id.download_tips_text);
    }

    @Override
    public void dealLogicAfterInitView() {
        seeExperienceBigImage();
        img_cancel.setOnClickListener(this);
        img_save.setOnClickListener(this);
    }

    /**
     * Shows the save tip and grows its text from nothing to full size on both axes, using the
     * spring interpolator. The tip is hidden later by a DISMISS_TIPS message.
     */
    private static void popAnima(String showTips) {
        save_tips_rel.setVisibility(View.VISIBLE);
        save_tips_text.setText(showTips);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(save_tips_text, "scaleX", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(save_tips_text, "scaleY", 0.0f, 1.0f)
        );
        // This matches the 500 ms DISMISS_TIPS delay in saveImage, so the tip is hidden just as
        // the pop-in ends.
        set.setDuration(500);
        set.setInterpolator(new SpringInterpolator(0.3f));
        set.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_cancel://关闭大图
                // Unregistering a receiver that is not registered throws IllegalArgumentException.
                // The back key and the broadcast also unregister, so each call is wrapped.
                try {
                    unregisterReceiver(onDismissPicReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case R.id.img_save://保存图片到相册
                //保存图片
                download_tips_rel.setVisibility(View.VISIBLE);
                String picPath = "";
                if (picPathList != null && picPathList.size() > 0) {
                    // Registers a listener under the current page's path. Each progress report
                    // becomes a SHOW_DOWNLOAD message, which updates the percentage text.
                    ProgressInterceptor.addListener(picPathList.get(pagerSelected),new ProgressListener() {
                        @Override
                        public void onProgress(int progress) {

                            LogJJ.d(TAG, "onProgress: " + progress);
                            Message message = new Message();
                            message.what = SHOW_DOWNLOAD;
                            message.obj = progress;
                            handler.sendMessageDelayed(message, 0);

                        }
                    });
                    picPath = picPathList.get(pagerSelected);
                    if (!picPath.contains("storage")) {
                        picPath = picPathList.get(pagerSelected);
                    }

                    // Loads the current page as a Bitmap, bypassing Glide's memory cache, and
                    // passes it to saveImage once it is decoded. With a null or empty list,
                    // nothing loads and the download tip stays visible.
                    Glide.with(BaseApplication.mContext).load(picPath).asBitmap().skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            saveImage(bitmap);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the activity,
     * and every message is handled there. msg.obj carries a PhotoView, a CircleProgressBar or an
     * Integer, depending on the code.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DISMISS_DEFAULT_IMAGE:
                    PhotoView photoView = (PhotoView) msg.obj;
                    photoView.setVisibility(View.GONE);
                    break;
                case DISMISS_TIPS:
                    save_tips_rel.setVisibility(View.GONE);
                    break;
                case SHOW_LOADING:
                    CircleProgressBar mPro = (CircleProgressBar) msg.obj;
                    mPro.setVisibility(View.VISIBLE);
                    break;
                case SHOW_DOWNLOAD:
                    // Unboxes the Integer that the save listener put in msg.obj.
                    int percent = (int) msg.obj;
                    download_tips_text.setText("正在下载..." + percent + "%");
                    break;
            }
        }
    };

    /**
     * Its onReceive is empty; the instance below subclasses it and does the actual work.
     */
    public static class OnDismissPicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * On "dismiss_image", it starts the fade-out and waits for onAnimationEnd before hiding the
     * pager, unregistering and finishing, so the fade is seen before the activity closes.
     */
    public OnDismissPicReceiver onDismissPicReceiver = new OnDismissPicReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            super.onReceive(context, intent);
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            vp_guide.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    vp_guide.setVisibility(View.GONE);
                    try {
                        unregisterReceiver(onDismissPicReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    };

    // 实现KeyEvent.KEYCODE_BACK返回和back键back
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unregisters on the back key's down event only, then lets super handle the key as usual,
        // which ends the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                unregisterReceiver(onDismissPicReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish, this turns off the exit transition, so the viewer
        // closes without the default animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Index of the page on screen. It is set by the initial selection and by onPageSelected, and
     * save uses it to choose which picture to download.
     */
    int pagerSelected = 0;

    @SuppressLint("ClickableViewAccessibility")
    private void seeExperienceBigImage() {

        vp_guide.setVisibility(View.VISIBLE);
        List<View> views = new ArrayList<View>();
        try {
            if (picPathList != null) {
                int size = picPathList.size();
                // Every page uses item_preview. Only the i == 0 pass of the outer loop builds
                // pages, and it inflates one per path, so views ends with exactly one page per
                // picture.
                int[] pageLayouts = new int[size];
                for (int a = 0; a < size; a++) {
                    pageLayouts[a] = R.layout.item_preview;
                }
                for (int i = 0; i < pageLayouts.length; i++) {
                    if (i == 0) {
                        for (int q = 0; q < picPathList.size(); q++) {
                            recordQ = q;
                            final String currentPath = picPathList.get(q);
                            View view = LayoutInflater.from(BaseApplication.mContext).inflate(pageLayouts[i], null);
                            // temp_image holds the low-size preview, image holds the full picture,
                            // and mPro shows loading progress on top.
                            final PhotoView temp_image = (PhotoView) view.findViewById(R.id.temp_image);
                            final PhotoView image = (PhotoView) view.findViewById(R.id.img);
                            final CircleProgressBar mPro = (CircleProgressBar) view.findViewById(R.id.mPro);
                            image.setMaxScale(25);

                            mPro.setCircleColor(getResources().getColor(R.color.world_text_color));
                            mPro.setAngleColor(getResources().getColor(R.color.white));
                            mPro.setStripeWidth(PxUtils.dpToPx(2, this));
                            mPro.setCenterTextColor(getResources().getColor(R.color.white));
                            mPro.setmCenterTextSize(PxUtils.spToPx(10, this));

                            // The last four characters, so "a/b.gif" gives ".gif". The check is
                            // case-sensitive, so ".GIF" takes the non-GIF path. A path shorter
                            // than four characters throws; the outer catch swallows it, and the
                            // pager is left without an adapter.
                            String suffix = picPathList.get(q).substring(picPathList.get(q).length() - 4, picPathList.get(q).length());
                            if (picPathList.get(q).contains("storage")) {
                                // GIFs go straight into image as animated drawables, with no
                                // progress listener and no preview.
                                if (suffix.contains(".gif")) {

                                    LogJJ.d(TAG, "家在大图 111");

                                    Glide.with(context)
                                            .load(picPathList.get(q))
                                            .asGif()
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(image);
                                } else {
                                    LogJJ.d(TAG, "家在大图 222");
                                    // Each progress report sets the bar's percentage and posts
                                    // SHOW_LOADING so the bar becomes visible.
                                    ProgressInterceptor.addListener(picPathList.get(q),new ProgressListener() {
                                        @Override
                                        public void onProgress(int progress) {
                                            LogJJ.d(TAG, "onProgress: " + progress);
                                            mPro.setPercent(progress);

                                            Message message = new Message();
                                            message.what = SHOW_LOADING;
                                            message.obj = mPro;
                                            handler.sendMessageDelayed(message, 0);

                                        }
                                    });

                                    Glide.with(this)
                                            .load(picPathList.get(q))
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(new GlideDrawableImageViewTarget(image) {

                                                @Override
                                                public void onLoadStarted(Drawable placeholder) {
                                                    super.onLoadStarted(placeholder);
                                                }

                                                @Override
                                                public void onResourceReady(GlideDrawable resource, final GlideAnimation<? super GlideDrawable> animation) {
                                                    // Once the full picture is shown, the preview is
                                                    // hidden 1000 ms later, and the listener for this
                                                    // path is removed so later progress on it is not
                                                    // reported.
                                                    super.onResourceReady(resource, animation);
                                                    Message message = new Message();
                                                    message.what = DISMISS_DEFAULT_IMAGE;
                                                    message.obj = temp_image;
                                                    handler.sendMessageDelayed(message, 1000);


                                                    ProgressInterceptor.removeListener(currentPath);
                                                }
                                            });
                                }
                            } else {
                                if (suffix.contains(".gif")) {
                                    LogJJ.d(TAG, "家在大图 333" + picPathList.get(q));
                                    Glide.with(context)
                                            .load(picPathList.get(q))
                                            .asGif()
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(image);
                                } else {
                                    LogJJ.d(TAG, "家在大图 444 path" );
                                    // The preview view is made visible before its load starts. For
                                    // an imageType other than 1, 2 or 3, it stays visible but
                                    // empty.
                                    temp_image.setVisibility(View.VISIBLE);
                                    // Loads the same URL with a resize query appended, fitted into
                                    // temp_image, so something is on screen while the full picture
                                    // downloads.
                                    if (imageType == 1) {
                                        LogJJ.d(TAG, "家在大图 imageType == 1");
                                        Glide.with(context)
                                                .load(picPathList.get(q) + "?x-oss-process=image/resize,p_10")
                                                .fitCenter()
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(temp_image);
                                    } else if (imageType == 2) {
                                        LogJJ.d(TAG, "家在大图 imageType == 2");
                                        Glide.with(context)
                                                .load(picPathList.get(q) + "?x-oss-process=image/resize,p_10")
                                                .fitCenter()
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(temp_image);
                                    } else if (imageType == 3) {
                                        LogJJ.d(TAG, "家在大图 imageType == 3");
                                        Glide.with(context)
                                                .load(picPathList.get(q) + "?x-oss-process=image/resize,p_10")
                                                .fitCenter()
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(temp_image);
                                    }
                                    LogJJ.d(TAG, "放大后的图片：" + picPathList.get(q));


                                    // This is the same progress handling as for local paths: set
                                    // the percentage, then post SHOW_LOADING.
                                    ProgressInterceptor.addListener(picPathList.get(q), new ProgressListener() {
                                        @Override
                                        public void onProgress(int progress) {
                                            LogJJ.d(TAG, "onProgress: " + progress);
                                            mPro.setPercent(progress);
                                            Message message = new Message();
                                            message.what = SHOW_LOADING;
                                            message.obj = mPro;
                                            handler.sendMessageDelayed(message, 0);
                                        }
                                    });

                                    Glide.with(this)
                                            .load(picPathList.get(q))
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(new GlideDrawableImageViewTarget(image) {

                                                @Override
                                                public void onLoadStarted(Drawable placeholder) {
                                                    super.onLoadStarted(placeholder);
                                                }

                                                @Override
                                                public void onResourceReady(GlideDrawable resource, final GlideAnimation<? super GlideDrawable> animation) {
                                                    super.onResourceReady(resource, animation);
                                                    Message message = new Message();
                                                    message.what = DISMISS_DEFAULT_IMAGE;
                                                    message.obj = temp_image;
                                                    // The 1000 ms delay lets the full picture settle
                                                    // before the preview under it disappears.
                                                    handler.sendMessageDelayed(message, 1000);


                                                    ProgressInterceptor.removeListener(currentPath);
                                                }
                                            });
                                }
                            }
                            views.add(view);
                        }

                    }
                }
                // The adapter gets the complete list at once; pages are never added or removed
                // afterwards.
                chatViewPagerAdapter = new ChatViewPagerAdapter(views);
                vp_guide.setAdapter(chatViewPagerAdapter);

                String path = null;
                try {
                    // If recordImagePath is null or not valid JSON, or has no "pic_path", path
                    // stays null, nothing matches, and the viewer opens on page 0.
                    JSONObject jo = new JSONObject(recordImagePath);
                    path = jo.getString("pic_path");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int selected = 0;
                // 设置一开始显示的位置
                for (int q = 0; q < picPathList.size(); q++) {
                    if (picPathList.get(q).equals(path)) {
                        clickWhitchImg = q;
                        pagerSelected = q;
                        selected = q;

                    }
                }
                vp_guide.setCurrentItem(selected);
                vp_guide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float arg1,
                                               int arg2) {
                        LogJJ.d(TAG, "大图滑动 onPageScrolled");
                    }

                    @Override
                    public void onPageSelected(int index) {
                        // Keeps pagerSelected in step with swipes, so saving always downloads the
                        // visible page.
                        pagerSelected = index;
                        LogJJ.d(TAG, "大图滑动 onPageSelected");
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                        LogJJ.d(TAG, "大图滑动 onPageScrollStateChanged");
                    }
                });


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存文件
     */
    private void saveImage(Bitmap bm) {
        // The time of the save makes each name new, so no earlier picture is overwritten.
        String saveTime = System.currentTimeMillis() + "";
        String fileName = "JPEG_down" + saveTime + ".jpg";
        // The directory is "test" under the shared Pictures directory, created on first save.
        File dirPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "test");
        boolean success = true;
        // If mkdirs returns false, nothing is written and the download tip stays visible.
        if (!dirPath.exists()) {
            success = dirPath.mkdirs();
        }

        if (success) {
            File file = new File(dirPath, fileName);
            String filePath = file.getAbsolutePath();
            try {
                FileOutputStream out = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing was saved: no scan and no success notice; the download tip stays, as
                // when the directory can't be created.
                return;
            }
            // Reached only after the write succeeds. It asks the media scanner to index the file,
            // pops the saved tip, hides the download tip, and dismisses the saved tip after 500
            // ms.
            galleryAddPic(filePath);
            popAnima("已保存至相册");
            download_tips_rel.setVisibility(View.GONE);
            handler.sendEmptyMessageDelayed(DISMISS_TIPS, 500);
        }
    }

    // 最后通知图库更新
    private void galleryAddPic(String filePath) {
        // Broadcasts a scan request for the file's URI, so gallery apps list the new picture.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(filePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        BaseApplication.mContext.sendBroadcast(mediaScanIntent);
    }
}
