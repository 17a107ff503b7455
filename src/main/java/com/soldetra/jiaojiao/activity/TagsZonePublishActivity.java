/*
 * Lets a user write a post for one tag, attach up to six pictures from the album or camera, and
 * submit it. Each picture goes through a chain: its local path is put at the front of picPathList,
 * Luban compresses it, it is uploaded to object storage, and the handler gets back a URL. The
 * handler puts that URL at the front of picList for the grid and appends a size record to
 * jsonArray. Album batches are handled one picture at a time: imagelistIndex moves on after each
 * finished or failed upload, and IMAGE_QUENE messages start the next step. picPathList and picList
 * both hold pictures newest first, so a grid cell, a viewer page and a delete share one index,
 * while jsonArray is in upload order. Publishing sends the text and jsonArray as a string, and a
 * zero result code closes the screen with result 100.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;
import com.soldetra.jiaojiao.net.ConstantUtils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.activity.chat.ChatViewPagerAdapter;
import com.soldetra.jiaojiao.activity.chat.custom.PhotoView;
import com.lcw.library.imagepicker.ImagePicker;
import com.soldetra.jiaojiao.adapter.TagsZonePicAdapter;
import com.soldetra.jiaojiao.alipic.AliyunOSSUtils;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.bean.tags.publish.TagsPublish;
import com.soldetra.jiaojiao.bean.uploadPic.UploadPicTemp;
import com.soldetra.jiaojiao.chat.GlideLoader;
import com.soldetra.jiaojiao.constant.ImageConstant;
import com.soldetra.jiaojiao.custom.ViewPagerFixed;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.LogJJ;
import com.lcw.library.imagepicker.provider.ImagePickerProvider;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class TagsZonePublishActivity extends BaseActivity {

    private Context context;

    /**
     * Sets the layout and keeps the activity as the Context that later callbacks, toasts and the
     * adapter use.
     */
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_tags_zone_publish);
        context = this;
    }

    private ImageView img_save;
    private ImageView mine_me_cancle;
    private TextView circle_check_text;
    private RelativeLayout circle_check_rel;
    private EditText circle_check_edit;
    private GridView tags_zone_gv;
    private String id;
    private RelativeLayout tags_zone_publish_rel;
    private TextView tags_zone_text;

    private RelativeLayout from_camera_rel;
    private TextView from_paizhao_text;
    private TextView from_xiangce_text;
    private TextView from_cancel_text;
    private RelativeLayout tags_zone_photoView_rel;
    private ImageView tags_zone_del;
    private static ChatViewPagerAdapter chatViewPagerAdapter;
    private static ViewPagerFixed vp_guide;
    private TextView imaging;
    private static ImageView mine_me_cancle_vp;
    private RelativeLayout publish_loading_rel;
    private AVLoadingIndicatorView publish_loading;
    /**
     * Tag the post belongs to, read from the launching intent and sent as tagName when publishing.
     */
    private String tagName;

    /**
     * picPathList is static, so it is cleared here to drop paths left behind by an earlier visit
     * to this screen. The exit paths below unregister this receiver inside try/catch, because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    public void dealLogicBeforeInitView() {
        picPathList.clear();
        id = getIntent().getStringExtra("id");
        tagName = getIntent().getStringExtra("tagName");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dismiss_image");
        try {
            registerReceiver(onDismissPicReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view field; dealLogicAfterInitView dereferences these, so it must run after this
     * method.
     */
    public void initView() {
        img_save = (ImageView) findViewById(R.id.img_save);
        mine_me_cancle = (ImageView) findViewById(R.id.mine_me_cancle);
        circle_check_text = (TextView) findViewById(R.id.circle_check_text);
        circle_check_rel = (RelativeLayout) findViewById(R.id.circle_check_rel);
        circle_check_edit = (EditText) findViewById(R.id.circle_check_edit);
        tags_zone_gv = (GridView) findViewById(R.id.tags_zone_gv);
        tags_zone_publish_rel = (RelativeLayout) findViewById(R.id.tags_zone_publish_rel);
        tags_zone_text = (TextView) findViewById(R.id.tags_zone_text);

        from_camera_rel = (RelativeLayout) findViewById(R.id.from_camera_rel);
        from_paizhao_text = (TextView) findViewById(R.id.from_paizhao_text);
        from_xiangce_text = (TextView) findViewById(R.id.from_xiangce_text);
        from_cancel_text = (TextView) findViewById(R.id.from_cancel_text);
        tags_zone_photoView_rel = (RelativeLayout) findViewById(R.id.tags_zone_photoView_rel);
        tags_zone_del = (ImageView) findViewById(R.id.tags_zone_del);
        vp_guide = (ViewPagerFixed) findViewById(R.id.vp_guide);
        imaging = (TextView) findViewById(R.id.imaging);
        mine_me_cancle_vp = (ImageView) findViewById(R.id.mine_me_cancle_vp);
        publish_loading_rel = (RelativeLayout) findViewById(R.id.publish_loading_rel);
        publish_loading = (AVLoadingIndicatorView) findViewById(R.id.publish_loading);
    }

    /**
     * Sets up the picture grid with its trailing add cell and sends each clickable view to
     * onClick.
     */
    public void dealLogicAfterInitView() {
        circle_check_edit.setFocusable(true);
        circle_check_edit.requestFocus();
        adapter = new TagsZonePicAdapter(context);
        tags_zone_gv.setAdapter(adapter);
        // Both counters start at zero, so a fresh screen gets the "icon" placeholder entry, which
        // is the grid's last cell and opens the chooser. It stays last because uploads are
        // inserted at index 0.
        if (totalImageListCount == imagelistIndex) {
            picList.add("icon");
            adapter.setData(picList);
        }

        tags_zone_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                recordPosition = i;
                // Seven entries means six pictures plus the placeholder, and position 6 is then
                // the placeholder, so tapping it is refused to keep the limit of six.
                if (i == 6 && picList.size() == 7) {
                    CustomToast.showToast(context, "最多上传6张图片");
                    return;
                }
                // The placeholder is always the last entry. The chooser may pick 7 - size more:
                // two pictures plus the placeholder (size 3) leaves room for 4, giving six in
                // total.
                if (i == picList.size() - 1) {
                    showChoosePicDialog(view, 7 - picList.size());
                } else {
                    // Any other cell is a picture. Its grid index matches its page in the viewer
                    // because picList and picPathList are both ordered newest first.
                    tags_zone_photoView_rel.setVisibility(View.VISIBLE);
                    seeExperienceBigImage(i);
                }
                // Wrapped because getCurrentFocus() returns null when no view has focus.
                try {
                    InputMethodManager imm = (InputMethodManager) circle_check_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mine_me_cancle.setOnClickListener(this);
        circle_check_text.setOnClickListener(this);
        circle_check_rel.setOnClickListener(this);
        tags_zone_publish_rel.setOnClickListener(this);
        from_camera_rel.setOnClickListener(this);
        from_paizhao_text.setOnClickListener(this);
        from_xiangce_text.setOnClickListener(this);
        from_cancel_text.setOnClickListener(this);
        tags_zone_photoView_rel.setOnClickListener(this);
        tags_zone_del.setOnClickListener(this);
        mine_me_cancle_vp.setOnClickListener(this);
        img_save.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the full-screen viewer is open, Back only closes the viewer. Returning false
        // without calling the superclass keeps this press from leaving the activity.
        if (tags_zone_photoView_rel.getVisibility() == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                vp_guide.setVisibility(View.GONE);
                tags_zone_photoView_rel.setVisibility(View.GONE);
                mine_me_cancle_vp.setVisibility(View.GONE);
                img_save.setVisibility(View.GONE);
                return false;
            }
        } else {
            // Otherwise Back goes on to the default handling, so the receiver is unregistered
            // first.
            try {
                unregisterReceiver(onDismissPicReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the clicks wired in dealLogicAfterInitView. The album and camera choices are handled
     * by the listeners that showChoosePicDialog sets, not by this switch.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // This view is made visible after a successful publish; tapping it leaves the screen.
            case R.id.circle_check_rel:
                circle_check_rel.setVisibility(View.GONE);
                try {
                    unregisterReceiver(onDismissPicReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case R.id.circle_check_text:
                // luban shows the spinner, and it is hidden once every pending picture is uploaded
                // or dropped, so here it serves as the upload-in-progress flag.
                if (publish_loading_rel.getVisibility() == View.VISIBLE) {
                    CustomToast.showToast(context, "请等待图片上传完成");
                    return;
                }
                // Grid count minus the placeholder is the number of uploaded pictures; a post
                // needs at least one picture or some text.
                if (tags_zone_gv.getCount() - 1 <= 0 && circle_check_edit.getText().toString().length() <= 0) {
                    CustomToast.showToast(context, "请填写标签内容或者上传图片");
                    return;
                }

                saveTagDynamicById();

                break;
            case R.id.tags_zone_publish_rel:
                try {
                    InputMethodManager imm = (InputMethodManager) circle_check_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Tapping the chooser's background and tapping Cancel both just hide the chooser.
            case R.id.from_camera_rel:
                from_camera_rel.setVisibility(View.GONE);
                break;
            case R.id.from_cancel_text:
                from_camera_rel.setVisibility(View.GONE);
                break;
            case R.id.mine_me_cancle:
                // Discarding the draft clears the picture lists. picPathList matters most, since
                // it is static.
                if (photographList != null && photographList.size() > 0) {
                    photographList.clear();
                }

                if (picList != null && picList.size() > 0) {
                    picList.clear();
                }

                if (picPathList != null && picPathList.size() > 0) {
                    picPathList.clear();
                }
                try {
                    unregisterReceiver(onDismissPicReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case R.id.tags_zone_photoView_rel:
                tags_zone_photoView_rel.setVisibility(View.GONE);
                break;
            case R.id.tags_zone_del:
                // shownPicIndex stays -1 until the viewer reports a scroll, so nothing is deleted
                // before a page is known.
                if (shownPicIndex == -1 || picList == null || picList == null || picList.size() <= 0 || picPathList == null || picPathList.size() <= 0) {
                    return;
                }
                // picPathList and picList share the viewer's index. With uploads A, B, C,
                // jsonArray is [A, B, C] and picList is [C, B, A, icon], so deleting page 0 (C)
                // removes jsonArray entry 3 - 1 - 0 = 2.
                picPathList.remove(shownPicIndex);
                // One fewer picture is now expected, which keeps the upload-complete check in step
                // with the grid.
                picCountTotal--;
                picList.remove(shownPicIndex);

                // jsonArray is in upload order (oldest first), the grid newest first.
                jsonArray.remove(jsonArray.length() - 1 - shownPicIndex);

                adapter.setData(picList);
                tags_zone_photoView_rel.setVisibility(View.GONE);
                break;
            case R.id.mine_me_cancle_vp:
                // Fades the viewer out and hides it, with its close and save buttons, only when
                // the animation ends, so the fade stays visible.
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                vp_guide.startAnimation(animation);
                tags_zone_photoView_rel.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        vp_guide.setVisibility(View.GONE);
                        tags_zone_photoView_rel.setVisibility(View.GONE);
                        mine_me_cancle_vp.setVisibility(View.GONE);
                        img_save.setVisibility(View.GONE);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                break;

            case R.id.img_save:
                // Saves the picture on the page in view: Glide decodes its local path to a bitmap,
                // skipping the memory cache, and saveImage writes the bitmap once it is delivered.
                if (picPathList != null && picPathList.size() > 0) {
                    if (shownPicIndex != -1) {
                        String path = picPathList.get(shownPicIndex);
                        Glide.with(BaseApplication.mContext).load(path).asBitmap().skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                saveImage(bitmap);
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Empty base receiver; the activity's instance below subclasses it to act on the broadcast.
     */
    public static class OnDismissPicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * Registered for the dismiss_image action, it closes the viewer with the same fade and hiding
     * that the close button uses.
     */
    public OnDismissPicReceiver onDismissPicReceiver = new OnDismissPicReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            vp_guide.startAnimation(animation);
            tags_zone_photoView_rel.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    vp_guide.setVisibility(View.GONE);
                    tags_zone_photoView_rel.setVisibility(View.GONE);
                    mine_me_cancle_vp.setVisibility(View.GONE);

                    img_save.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // An upload finished. The spinner check runs before picList gets the new URL, so
                // the grid count still equals the earlier pictures plus the placeholder. For
                // example, with picCountTotal 3 and two pictures shown, the count of 3 matches, so
                // this was the last pending upload.
                case ConstantUtils.UPLOAD_FILE:
                    UploadPicTemp uploadPicTemp = (UploadPicTemp) msg.obj;
                    if (uploadPicTemp != null && uploadPicTemp.getMsg() != null) {
                        isUploadSuccess = true;
                        if (tags_zone_gv.getCount() == picCountTotal) {
                            publish_loading_rel.setVisibility(View.GONE);
                        }
                    }

                    picURL = uploadPicTemp.getData();

                    // Goes at the front, matching picPathList's newest-first order and staying
                    // ahead of the placeholder.
                    picList.add(0, picURL);

                    adapter.setData(picList);

                    try {
                        // pic_width and pic_height were set when this picture was read, and each
                        // record is appended, so jsonArray stays in upload order.
                        JSONObject picJson = new JSONObject();
                        picJson.put("pic_path", picURL);
                        picJson.put("pic_width", pic_width);
                        picJson.put("pic_height", pic_height);

                        jsonArray.put(picJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // In an album batch, move to the next picture. The empty message adds nothing
                    // to recordImageList and only processes the next index.
                    if (isCameraOrPhoto == 1) {
                        imagelistIndex++;
                        handler.sendEmptyMessage(IMAGE_QUENE);
                    }
                    tags_zone_text.setVisibility(View.GONE);
                    break;
                case IMAGE_QUENE:
                    // Only the first message of a batch carries the picked list; it is appended to
                    // recordImageList, which onActivityResult has just cleared.
                    List<String> imagelist = (List<String>) msg.obj;
                    if (imagelist != null && imagelist.size() > 0) {
                        for (int i = 0; i < imagelist.size(); i++) {
                            recordImageList.add(imagelist.get(i));
                        }
                    }
                    if (recordImageList != null && recordImageList.size() > 0) {
                        // Reads the size of the picture at imagelistIndex from its decoded bitmap,
                        // then hands it to luban as photoList's only entry. Past the end, the
                        // batch is over, so the mode and index are reset.
                        if (imagelistIndex < recordImageList.size()) {
                            Uri uri = Uri.parse(recordImageList.get(imagelistIndex));
                            Bitmap bmp = BitmapFactory.decodeFile(uri.toString());
                            LogJJ.d(TAG, "bmp.width=" + bmp.getWidth());
                            LogJJ.d(TAG, "bmp.height=" + bmp.getHeight());

                            pic_width = bmp.getWidth();
                            pic_height = bmp.getHeight();

                            photoList.add(recordImageList.get(imagelistIndex));
                            luban(photoList);
                        } else {
                            isCameraOrPhoto = -1;
                            imagelistIndex = 0;
                        }
                    }
                    break;
                // Posted after a successful publish: returns result code 100 to the caller, then
                // closes the screen.
                case 101:
                    setResult(100);
                    finish();
                    break;

                // Publish response: only code 0 counts as success. A null result or any other code
                // leaves the screen open so the user can send again.
                case ConstantUtils.SAVE_TAG_DYNAMIC_BY_ID:

                    TagsPublish result = (TagsPublish) msg.obj;

                    if (result != null && result.getCode() != null) {
                        int code = Integer.parseInt(result.getCode());
                        if (code == 0) {
                            circle_check_rel.setVisibility(View.VISIBLE);
                            handler.sendEmptyMessage(101);
                        }
                    }
                    break;
            }
        }
    };

    private static int clickWhitchImg = 0;
    private TagsZonePicAdapter adapter;
    public static File imageFile = new File(Environment.getExternalStorageDirectory(), "head_image.jpg");
    protected final int REQUEST_SELECT_IMAGES_CODE = 105;
    /**
     * Upload mode: 1 while an album batch is being worked through, 0 after a camera shot, -1 when
     * idle. The success and error paths only advance the queue in mode 1.
     */
    private int isCameraOrPhoto = -1;
    /**
     * Path the camera app is told to write to, read back in onActivityResult.
     */
    private String mFilePath;
    private static final int REQUEST_CODE_CAPTURE = 2;
    private final int REQUEST_CODE_ALBUM = 101;
    private final int REQUEST_CODE_CAMER = 102;
    private final int REQUEST_CODE_CROP = 103;
    /**
     * Handler message code that drives the album queue.
     */
    private final int IMAGE_QUENE = 106;
    private String picURL;
    /**
     * Index in recordImageList of the picture now being compressed and uploaded.
     */
    private int imagelistIndex = 0;
    /**
     * Size of the latest album batch; onError uses it to find that batch's paths in picPathList.
     */
    private int totalImageListCount = 0;

    /**
     * Paths handed to Luban; cleared after each result, so it holds one picture at a time.
     */
    private List<String> photoList = new ArrayList<String>();
    /**
     * Paths of the current album batch, in pick order.
     */
    private List<String> recordImageList = new ArrayList<String>();

    /**
     * Local paths of accepted pictures, newest first, lined up with the pictures in picList. It is
     * static, so it is cleared on entry and on cancel.
     */
    private static List<String> picPathList = new ArrayList<String>();
    /**
     * Size of the picture being processed, written into its jsonArray record when its upload
     * returns.
     */
    private int pic_width;
    private int pic_height;
    private int recordPosition = -1;
    /**
     * Viewer page in view, or -1 before the viewer is opened; delete and save act on this index.
     */
    private int shownPicIndex = -1;


    /**
     * Shows the source chooser and binds its two choices afresh on each call, so the album picker
     * gets the current maxCount. These listeners replace the ones set in dealLogicAfterInitView.
     */
    public void showChoosePicDialog(View view, int maxCount) {
        from_camera_rel.setVisibility(View.VISIBLE);
        from_xiangce_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogJJ.d(TAG, "选择本地照片");
                from_camera_rel.setVisibility(View.GONE);
                //open album
                ImagePicker.getInstance()
                        .setTitle("相册")//设置标题
                        .showCamera(false)//设置是否显示拍照按钮
                        .showImage(true)//设置是否展示图片
                        .showVideo(false)//设置是否展示视频
                        .setSingleType(true)//设置图片视频不能同时选择
                        .setMaxCount(maxCount)//设置最大选择图片数目
                        .setImageLoader(new GlideLoader())//设置自定义图片加载器
                        .start(TagsZonePublishActivity.this, REQUEST_SELECT_IMAGES_CODE);//REQEST_SELECT_IMAGES_CODE为Intent调用的requestCode
            }
        });

        from_paizhao_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogJJ.d(TAG, "拍照");
                from_camera_rel.setVisibility(View.GONE);
                //camera
                showCamera();
            }
        });
    }

    /**
     * Starts the camera app and tells it to write a new JPEG, named with the current time, into
     * the Pictures folder of external storage.
     */
    private void showCamera() {
        //拍照
        File photoDir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        if (!photoDir.exists()) {
            photoDir.mkdir();
        }
        mFilePath = photoDir.getAbsolutePath() + "/" + "IMG_" + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            fileUri = FileProvider.getUriForFile(this, ImagePickerProvider.getFileProviderName(this), new File(mFilePath));
        } else {
            fileUri = Uri.fromFile(new File(mFilePath));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, REQUEST_CODE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything but RESULT_OK returns at once, so a cancelled pick or shot changes nothing.
        if (resultCode != RESULT_OK) return;

        // Album result: each path is inserted at index 0, so picks p1, p2, p3 end up as [p3, p2,
        // p1, ...]. picCountTotal grows by the batch size before any upload, and a delayed
        // IMAGE_QUENE carrying the list starts the queue.
        if (requestCode == REQUEST_SELECT_IMAGES_CODE && resultCode == RESULT_OK) {
            if (recordImageList != null && recordImageList.size() > 0) {
                recordImageList.clear();
            }
            List<String> imagelist = data.getStringArrayListExtra("selectItems");
            for (int i = 0; i < imagelist.size(); i++) {
                picPathList.add(0, imagelist.get(i));
                picCountTotal++;
            }

            totalImageListCount = imagelist.size();
            isCameraOrPhoto = 1;

            Message message = new Message();
            message.obj = imagelist;
            message.what = IMAGE_QUENE;
            handler.sendMessageDelayed(message, 1000);
        }

        // Camera result: the new path goes first in picPathList. Its size is filled in when Glide
        // delivers the bitmap, while compression and upload start right away.
        if (requestCode == REQUEST_CODE_CAPTURE && resultCode == RESULT_OK) {
            picPathList.add(0, mFilePath);
            picCountTotal++;

            photographList.add(mFilePath);
            Glide.with(context).load(mFilePath).asBitmap().skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    LogJJ.d(TAG, "onActivityResult glide width:" + bitmap.getWidth());
                    LogJJ.d(TAG, "onActivityResult glide height:" + bitmap.getHeight());

                    pic_width = bitmap.getWidth();
                    pic_height = bitmap.getHeight();
                }
            });
            isCameraOrPhoto = 0;
            photoList.add(mFilePath);
            luban(photoList);
        }
    }

    /**
     * Shows the spinner and compresses the paths in photoList with Luban; ignoreBy(100) leaves
     * files under that size, in kilobytes, as they are. Each result is uploaded under the
     * ImageConstant.tagDynamicPic prefix, with the handler as the callback target.
     */
    private void luban(List<String> photoList) {
        publish_loading_rel.setVisibility(View.VISIBLE);
        Luban.with(this).load(photoList).ignoreBy(100).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                ossUtils.uploadFile(context, ImageConstant.tagDynamicPic + "/" + ossUtils.getUploadPicName(context), file.getPath(), handler);
                // Clearing keeps the next luban call from compressing this picture again.
                if (TagsZonePublishActivity.this.photoList != null && TagsZonePublishActivity.this.photoList.size() > 0) {
                    TagsZonePublishActivity.this.photoList.clear();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Example: with a batch stored as [p3, p2, p1] and imagelistIndex 0, the failing
                // p1 is removed at index 3 - 1 - 0 = 2; a camera shot is always at index 0.
                CustomToast.showToast(context, "上传错误,请重试");
                // The picture is dropped (paths are newest first), the spinner hides once the
                // rest are in, and an album batch moves on as a finished upload does.
                picPathList.remove(isCameraOrPhoto == 1 ? totalImageListCount - 1 - imagelistIndex : 0);
                picCountTotal--;
                // Grid count minus the placeholder equals the uploaded pictures, so the spinner
                // hides when the failed picture was the last one outstanding.
                if (tags_zone_gv.getCount() - 1 == picCountTotal) {
                    publish_loading_rel.setVisibility(View.GONE);
                }
                if (isCameraOrPhoto == 1) {
                    imagelistIndex++;
                    handler.sendEmptyMessage(IMAGE_QUENE);
                }
                if (TagsZonePublishActivity.this.photoList != null && TagsZonePublishActivity.this.photoList.size() > 0) {
                    TagsZonePublishActivity.this.photoList.clear();
                }
            }
        }).launch();
    }

    private boolean isUploadSuccess = false;
    /**
     * One pic_path/pic_width/pic_height object for each uploaded picture, oldest first; sent as
     * the picPath value when publishing.
     */
    private JSONArray jsonArray = new JSONArray();
    /**
     * Uploaded URLs newest first, with the "icon" placeholder kept as the last entry for the add
     * cell.
     */
    private List<String> picList = new ArrayList<String>();
    /**
     * Paths of the camera shots taken on this screen.
     */
    private List<String> photographList = new ArrayList<String>();

    /**
     * Opens the full-screen viewer at position, with one page for each path in picPathList, so
     * page i shows the same picture as grid cell i.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void seeExperienceBigImage(int position) {
        vp_guide.setVisibility(View.VISIBLE);
        mine_me_cancle_vp.setVisibility(View.VISIBLE);

        img_save.setVisibility(View.VISIBLE);

        ArrayList<View> views = new ArrayList<View>();
        try {
            if (picPathList != null) {
                int[] resId = new int[picPathList.size()];

                for (int i = 0; i < resId.length; i++) {
                    resId[i] = R.layout.item_preview;
                }

                View view = null;
                PhotoView img;
                for (int id = 0; id < resId.length; id++) {
                    if (id == 0) {
                        // All pages are built in the first outer pass. A page loads its image only
                        // when its path contains "storage"; any other page stays empty.
                        for (int i = 0; i < picPathList.size(); i++) {
                            view = LayoutInflater.from(BaseApplication.mContext).inflate(resId[id], null);
                            img = (PhotoView) view.findViewById(R.id.img);

                            img.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            if (picPathList.get(i).contains("storage")) {
                                Glide.with(BaseApplication.mContext).load(picPathList.get(i)).crossFade().into(img);
                            }
                            views.add(view);
                        }
                    }
                }
                chatViewPagerAdapter = new ChatViewPagerAdapter(views);
                vp_guide.setAdapter(chatViewPagerAdapter);
                vp_guide.setCurrentItem(position);
                // Tracks the page so that delete and save act on the one in view; onPageScrolled
                // updates it as the user swipes.
                shownPicIndex = position;

                vp_guide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                        shownPicIndex = i;
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the bitmap as a quality-100 JPEG into a test folder under the public Pictures
     * directory. It returns silently if the folder can't be made or the write throws; otherwise it
     * announces the file to the media scanner and shows a toast.
     */
    private static void saveImage(Bitmap bmp) {
        File picFile;
        // The time in milliseconds names the file, so a later save keeps the earlier ones.
        String fileName = "JPEG_down" + System.currentTimeMillis() + ".jpg";
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "test");
        boolean isCreateFileSuccess;
        if (!dir.exists()) {
            isCreateFileSuccess = dir.mkdirs();
        } else {
            isCreateFileSuccess = true;
        }
        if (isCreateFileSuccess) {
            picFile = new File(dir, fileName);
        } else {
            return;
        }
        String picname = picFile.getAbsolutePath();
        try {
            FileOutputStream fos = new FileOutputStream(picFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        galleryAddPic(picname);
        CustomToast.showToast(BaseApplication.mContext, "保存成功");
    }

    /**
     * Broadcasts a media-scanner request so the saved file shows up in the gallery.
     */
    private static void galleryAddPic(String picname) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(new File(picname)));
        BaseApplication.mContext.sendBroadcast(mediaScanIntent);
    }

    private AliyunOSSUtils ossUtils = AliyunOSSUtils.getInstance();
    /**
     * Pictures accepted and not yet dropped: raised as soon as a path is picked or shot, and
     * lowered on upload error or delete. It is compared with the grid count to tell when uploads
     * are done.
     */
    private int picCountTotal = 0;

    private void uploadPic(String path) {
        tags_zone_text.setVisibility(View.VISIBLE);
        tags_zone_text.setText("图片上传中...");
        isUploadSuccess = false;
        OkHttpUtil.getInstance().uploadFile(APIUrl.UPLOAD_FILE, handler, path, ImageConstant.uploadTypeTag);
    }

    /**
     * Posts the draft. The four field names are followed by their values in the same order; the
     * user token and id come from ShareParam and the picture records are sent as jsonArray's
     * string. The reply comes back as a SAVE_TAG_DYNAMIC_BY_ID message.
     */
    private void saveTagDynamicById() {
        OkHttpUtil.getInstance().saveTagDynamicById(APIUrl.SAVE_TAG_DYNAMIC_BY_ID, handler, TagsPublish.class, ConstantUtils.SAVE_TAG_DYNAMIC_BY_ID
                , ShareParam.getStringParam(context, "user_token"),
                "userId", "tagName", "content", "picPath",
                ShareParam.getStringParam(context, "user_id"),
                tagName,
                circle_check_edit.getText().toString(),
                jsonArray.toString());
    }
}
