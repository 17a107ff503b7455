/*
 * Shows the posts filed under one tag as a list that loads page by page, and lets the user publish
 * to the tag, delete a single post, delete the whole tag, and view or save post pictures full
 * screen. The tag name, tag id, target user id and caller name come from the launching intent and
 * are sent with every request. Each network reply arrives as a message on the activity's Handler,
 * and the message code decides how the list, adapter and overlays change. Three broadcast
 * receivers registered in dealLogicBeforeInitView open the picture pager, fade it out, and bring
 * up the overlay that confirms deleting a post. They are unregistered on back, on the top cancel
 * button and after the tag is deleted.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.activity.chat.ChatViewPagerAdapter;
import com.soldetra.jiaojiao.activity.chat.custom.CustomFooterView;
import com.soldetra.jiaojiao.activity.chat.custom.CustomHeadView;
import com.soldetra.jiaojiao.activity.chat.custom.PhotoView;
import com.soldetra.jiaojiao.adapter.TagsZoneAdapter;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.bean.tags.TagsZone;
import com.soldetra.jiaojiao.bean.tags.TagsZoneData;
import com.soldetra.jiaojiao.custom.ViewPagerFixed;
import com.soldetra.jiaojiao.custom.xrefresh.XRefreshView;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.LogJJ;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TagsZoneActivity extends BaseActivity {

    /**
     * Holds this activity once setContentLayout runs; used for toasts, animations, the adapter and
     * the stored user token.
     */
    private Context context;

    private RelativeLayout tags_zone_activity;
    private XRefreshView xRefreshView;
    private ListView tags_zone_lv;
    private TagsZoneAdapter zoneAdapter;

    private RelativeLayout item_photoview_rel;
    private ImageView top_cancel;
    private String tagName;
    private String tagID;
    private String toUserId;

    /**
     * 1-based page sent to the server. Pull-down refresh and returning from the publish screen
     * reset it to 1, and load-more raises it; the handler clears the list only when it is 1.
     */
    private int PAGE_NUM = 1;
    private int PAGE_SIZE = 10;

    /**
     * Posts from every loaded page so far, in server order. The adapter is given this same list,
     * and recordPosition indexes into it.
     */
    private List<TagsZoneData> tagZoneList = new ArrayList<>();
    private List<TagsZoneData> tagZoneTotalList = new ArrayList<>();
    private LinearLayout circle_detail_more_ll;
    /**
     * Whether the "more" popup is meant to be open. It is toggled by the more button and reset to
     * false by every action that hides the popup.
     */
    private boolean tagsPopFlag = false;
    private TextView tags_publish_text;
    private TextView tags_delete_text;
    private RelativeLayout tags_pop_ll;
    private TextView tags_zone_title_text;
    private TextView tags_zone_title_text_cao;
    private RelativeLayout second_confirm_rel;
    private TextView second_confirm_text;
    private TextView second_cancel_text;
    /**
     * Caller name from the intent. It decides whether the more button is shown.
     */
    private String formWho;
    private RelativeLayout tags_zone_no_data_rel;
    /**
     * Message code the handler posts to itself. As a constant used as a case label, it must differ
     * from the ConstantUtils codes in the same switch, or the switch will not compile.
     */
    private final int DELAY_NOTIFY = 12;

    private ViewPagerFixed vp_guide;
    private ChatViewPagerAdapter chatViewPagerAdapter;

    private RelativeLayout tag_avloading_rel;
    private AVLoadingIndicatorView tag_avloading;
    private ImageView img_save;

    /**
     * Paths of the pictures now loaded into the preview pager. The save button reads the shown
     * entry from here.
     */
    private List<String> recordPicPathListAll;

    private ImageView top_cancel_vp;
    private RelativeLayout top_rel_cao;

    /**
     * List index of the post waiting for delete confirmation. It is set by the delete receiver and
     * used when the server confirms the delete.
     */
    private int recordPosition;

    /**
     * Server id of that post, sent with the single-post delete request.
     */
    private String tdIdValue;
    // Index of the picture currently shown in the preview pager, -1 if none yet
    private int shownPicIndex = -1;
    private RelativeLayout second_tagItem_rel;
    private TextView second_tagItem_confirm;
    private TextView second_tagItem_cancel;

    /**
     * Sets the status bar style and layout, and captures context so the later setup steps can use
     * it.
     */
    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.tags_zone_activity);

        context = TagsZoneActivity.this;

    }

    @Override
    public void dealLogicBeforeInitView() {
        // Any of these extras may be null. A null tagName leaves the title text as it is, and a
        // null formWho leaves the more button at its layout default.
        tagName = getIntent().getStringExtra("tagName");
        tagID = getIntent().getStringExtra("tagID");
        formWho = getIntent().getStringExtra("formWho");
        toUserId = getIntent().getStringExtra("toUserId");

        // The receivers listen by plain action string and stay registered until one of the three
        // unregister paths runs. Any registration failure is caught and only logged.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("gv_item_click");
            registerReceiver(onGridViewItemClickReceiver, intentFilter);

            IntentFilter delItemFilter = new IntentFilter();
            delItemFilter.addAction("det_tag_item");
            registerReceiver(onDelTagsItemReceiver, delItemFilter);

            IntentFilter dismissFilter = new IntentFilter();
            dismissFilter.addAction("dismiss_image");
            registerReceiver(onDismissPicReceiver, dismissFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view field. This must run before dealLogicAfterInitView, which uses them without
     * null checks.
     */
    @Override
    public void initView() {

        img_save = (ImageView) findViewById(R.id.img_save);
        top_cancel_vp = (ImageView) findViewById(R.id.top_cancel_vp);
        top_rel_cao = (RelativeLayout) findViewById(R.id.top_rel_cao);

        second_confirm_rel = (RelativeLayout) findViewById(R.id.second_confirm_rel);
        second_confirm_text = (TextView) findViewById(R.id.second_confirm_text);
        second_cancel_text = (TextView) findViewById(R.id.second_cancel_text);

        top_cancel = (ImageView) findViewById(R.id.top_cancel);

        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        tags_zone_lv = (ListView) findViewById(R.id.tags_zone_lv);

        item_photoview_rel = (RelativeLayout) findViewById(R.id.item_photoview_rel);

        circle_detail_more_ll = (LinearLayout) findViewById(R.id.circle_detail_more_ll);

        tags_pop_ll = (RelativeLayout) findViewById(R.id.tags_pop_ll);
        tags_publish_text = (TextView) findViewById(R.id.tags_publish_text);
        tags_delete_text = (TextView) findViewById(R.id.tags_delete_text);
        tags_zone_title_text = (TextView) findViewById(R.id.tags_zone_title_text);
        tags_zone_title_text_cao = (TextView) findViewById(R.id.tags_zone_title_text_cao);
        tags_zone_no_data_rel = (RelativeLayout) findViewById(R.id.tags_zone_no_data_rel);
        tags_zone_activity = (RelativeLayout) findViewById(R.id.tags_zone_activity);

        vp_guide = (ViewPagerFixed) findViewById(R.id.vp_guide);
        tag_avloading = (AVLoadingIndicatorView) findViewById(R.id.tag_avloading);
        tag_avloading_rel = (RelativeLayout) findViewById(R.id.tag_avloading_rel);

        second_tagItem_rel = (RelativeLayout) findViewById(R.id.second_tagItem_rel);
        second_tagItem_confirm = (TextView) findViewById(R.id.second_tagItem_confirm);
        second_tagItem_cancel = (TextView) findViewById(R.id.second_tagItem_cancel);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void dealLogicAfterInitView() {

        // The spinner stays up until the handler's DELAY_NOTIFY branch hides it, which happens
        // after the first successful list reply.
        tag_avloading_rel.setVisibility(View.VISIBLE);
        tag_avloading.setIndicator("LineSpinFadeLoaderIndicator");
        tag_avloading.smoothToShow();

        // MinePageActivity hides the more button and TagsActivity shows it; any other caller keeps
        // the layout default.
        if (formWho != null) {
            if (formWho.equals("MinePageActivity")) {
                circle_detail_more_ll.setVisibility(View.GONE);
            } else if (formWho.equals("TagsActivity")) {
                circle_detail_more_ll.setVisibility(View.VISIBLE);
            }
        }

        if (tagName != null) {
            tags_zone_title_text.setText(tagName);
            tags_zone_title_text_cao.setText(tagName);
        }

        // The reply comes back through handler, which reads zoneAdapter. That Handler is created
        // on the main thread, so it can only process the reply after this method returns, and by
        // then the adapter below is set.
        getTagDynamicById(PAGE_NUM, PAGE_SIZE, toUserId);

        zoneAdapter = new TagsZoneAdapter(context);
        tags_zone_lv.setAdapter(zoneAdapter);

        xRefreshView.setCustomHeaderView(new CustomHeadView(context));

        xRefreshView.setCustomFooterView(new CustomFooterView(context));

        xRefreshView.setPinnedTime(0);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setMoveForHorizontal(true);

        tags_zone_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogJJ.d(TAG, "onItemClick***");
            }
        });

        // Refresh stops the header at once and reloads page 1; the handler then replaces the list
        // instead of appending. A delay of 0 still defers the work to a later pass of the main
        // loop.
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        xRefreshView.setLoadComplete(false);
                        xRefreshView.stopRefresh();
                        PAGE_NUM = 1;
                        getTagDynamicById(PAGE_NUM, PAGE_SIZE, toUserId);

                    }
                }, 0);
            }

            @Override
            public void onLoadMore(boolean isLoadMore) {
                // Load-more raises the page before asking for it. For example, after the first
                // page PAGE_NUM becomes 2, and the handler appends the reply to the list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        PAGE_NUM++;
                        getTagDynamicById(PAGE_NUM, PAGE_SIZE, toUserId);

                    }
                }, 0);
            }
        });


        // Every clickable view goes to onClick, which picks its action by view id.
        top_cancel.setOnClickListener(this);
        item_photoview_rel.setOnClickListener(this);

        circle_detail_more_ll.setOnClickListener(this);
        tags_publish_text.setOnClickListener(this);
        tags_delete_text.setOnClickListener(this);

        tags_zone_activity.setOnClickListener(this);
        tags_zone_no_data_rel.setOnClickListener(this);
        tags_pop_ll.setOnClickListener(this);

        second_confirm_rel.setOnClickListener(this);
        second_confirm_text.setOnClickListener(this);
        second_cancel_text.setOnClickListener(this);

        second_tagItem_rel.setOnClickListener(this);
        second_tagItem_confirm.setOnClickListener(this);
        second_tagItem_cancel.setOnClickListener(this);

        top_cancel_vp.setOnClickListener(this);
        img_save.setOnClickListener(this);

    }

    @SuppressLint("ClickableViewAccessibility")
    private void seeExperienceBigImage(final List<String> paths, int position) {
        vp_guide.setVisibility(View.VISIBLE);
        top_cancel_vp.setVisibility(View.VISIBLE);

        top_rel_cao.setVisibility(View.VISIBLE);
        img_save.setVisibility(View.VISIBLE);

        // Copies the paths into a new list, so the list the save button reads belongs to this
        // pager.
        List<String> picPathList = new ArrayList<String>();
        for (int i = 0; i < paths.size(); i++) {
            LogJJ.d(TAG, "ccccc: " + paths.get(i));
            picPathList.add(paths.get(i));
        }

        recordPicPathListAll = picPathList;

        List<View> viewPagerItemList = new ArrayList<>();

        try {
            // Every entry in guides is the same layout, and the outer loop does work only when i
            // is 0. The inner loop therefore inflates one page per path, so 3 paths give 3 pages,
            // not 9.
            int[] guides = new int[picPathList.size()];
            for (int i = 0; i < picPathList.size(); i++) {
                guides[i] = R.layout.item_preview;
            }

            for (int i = 0; i < guides.length; i++) {
                if (i == 0) {
                    for (int j = 0; j < picPathList.size(); j++) {
                        View view = LayoutInflater.from(BaseApplication.mContext).inflate(guides[i], null);
                        PhotoView img = (PhotoView) view.findViewById(R.id.img);
                        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // Glide loads each picture asynchronously, so pages may show before their
                        // images arrive.
                        Glide.with(BaseApplication.mContext).load(picPathList.get(j)).crossFade().into(img);

                        viewPagerItemList.add(view);
                    }
                }

            }

            chatViewPagerAdapter = new ChatViewPagerAdapter(viewPagerItemList);
            vp_guide.setAdapter(chatViewPagerAdapter);
            // When the receiver passes the default position of -1, shownPicIndex stays -1 and the
            // save button does nothing until the pager scrolls.
            vp_guide.setCurrentItem(position);
            shownPicIndex = position;
            vp_guide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                    // The first argument is the index of the leftmost visible page. During a swipe
                    // the index follows that page, and it settles on the selected page once
                    // scrolling stops.
                    shownPicIndex = i;
                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These static receivers do nothing themselves. The anonymous subclasses below override
     * onReceive to reach the activity's views, so their super calls have no effect.
     */
    public static class OnDismissPicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    public static class OnGridViewItemClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    public static class OnDelTagsItemReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * Opens the picture pager for a tapped grid picture. The sender must include the picPathList
     * extra, because its size is read at once; item_position defaults to -1.
     */
    public OnGridViewItemClickReceiver onGridViewItemClickReceiver = new OnGridViewItemClickReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            LogJJ.d(TAG, "***OnGridViewItemClickReceiver***");

            intent.getStringExtra("urlPath");

            int position = intent.getIntExtra("item_position", -1);
            List<String> pathList = intent.getStringArrayListExtra("picPathList");
            LogJJ.d(TAG, "222 picPathList: " + pathList.size());

            item_photoview_rel.setVisibility(View.VISIBLE);
            vp_guide.setVisibility(View.VISIBLE);

            seeExperienceBigImage(pathList, position);
        }
    };

    public OnDelTagsItemReceiver onDelTagsItemReceiver = new OnDelTagsItemReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            second_tagItem_rel.setVisibility(View.VISIBLE);

            // A missing position defaults to 0. If the index is outside tagZoneList, the exception
            // is caught and tdIdValue keeps its previous value.
            int position = intent.getIntExtra("item_position", 0);
            recordPosition = position;

            LogJJ.d(TAG, "二次确认删除 position: " + position);

            try {
                tdIdValue = tagZoneList.get(position).getId();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Fades out the pager and its overlay with one shared animation. Every preview view is hidden
     * only in onAnimationEnd, so the fade stays visible.
     */
    public OnDismissPicReceiver onDismissPicReceiver = new OnDismissPicReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            vp_guide.startAnimation(animation);
            item_photoview_rel.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    vp_guide.setVisibility(View.GONE);
                    item_photoview_rel.setVisibility(View.GONE);

                    top_cancel_vp.setVisibility(View.GONE);

                    top_rel_cao.setVisibility(View.GONE);
                    img_save.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
    };

    /**
     * Writes the bitmap as a quality-100 JPEG named by the current time into a "test" folder under
     * the public Pictures directory. If the folder cannot be created, or the write throws, nothing
     * is scanned and no toast is shown.
     */
    private static void saveImage(Bitmap bitmap) {

        String saveUrlPath = "JPEG_down" + System.currentTimeMillis() + ".jpg";

        File mainDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + File.separator + "test");
        boolean mkRet = true;
        if (!mainDir.exists()) {
            mkRet = mainDir.mkdirs();
        }
        if (mkRet) {
            //保存为jpg格式
            File picFile = new File(mainDir, saveUrlPath);
            String path = picFile.getAbsolutePath();

            try {
                OutputStream stream = new FileOutputStream(picFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            //通知更新相册
            galleryAddPic(path);
            CustomToast.showToast(BaseApplication.mContext, "保存成功");

        }

    }

    /**
     * Asks the media scanner to index the new file so it appears in the device gallery.
     */
    private static void galleryAddPic(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(new File(path)));
        BaseApplication.mContext.sendBroadcast(mediaScanIntent);
    }

    /**
     * A back press while the preview is open only closes the preview, without calling super, so
     * the activity stays. Otherwise it unregisters the receivers and finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (item_photoview_rel.getVisibility() == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

                vp_guide.setVisibility(View.GONE);
                item_photoview_rel.setVisibility(View.GONE);
                top_cancel_vp.setVisibility(View.GONE);
                top_rel_cao.setVisibility(View.GONE);
                img_save.setVisibility(View.GONE);
                return false;
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

                try {
                    // Unregistering a receiver that is not registered throws
                    // IllegalArgumentException. The catch lets this path run after another
                    // unregister path has already run.
                    unregisterReceiver(onGridViewItemClickReceiver);
                    unregisterReceiver(onDismissPicReceiver);
                    unregisterReceiver(onDelTagsItemReceiver);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                finish();

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // A new intent is built on every click, but only the publish branch uses it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.item_photoview_rel:
                // Hides only the overlay layout; the pager and its buttons keep their visibility.
                item_photoview_rel.setVisibility(View.GONE);
                break;
            case R.id.top_cancel:
                try {
                    unregisterReceiver(onGridViewItemClickReceiver);
                    unregisterReceiver(onDismissPicReceiver);
                    unregisterReceiver(onDelTagsItemReceiver);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                finish();
                break;
            case R.id.circle_detail_more_ll:
                // Toggles the popup with a show or hide animation. The hide runs only if the popup
                // is actually visible, so a flag that is out of step does not play a stray
                // animation.
                if (!tagsPopFlag) {
                    tagsPopFlag = true;
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.pop_add_show);
                    tags_pop_ll.startAnimation(animation);
                    tags_pop_ll.setVisibility(View.VISIBLE);
                } else {
                    tagsPopFlag = false;
                    if (tags_pop_ll.getVisibility() == View.VISIBLE) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                        tags_pop_ll.startAnimation(animation);
                        tags_pop_ll.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.tags_publish_text:
                tagsPopFlag = false;
                if (tags_pop_ll.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                    tags_pop_ll.startAnimation(animation);
                    tags_pop_ll.setVisibility(View.GONE);
                }

                intent.putExtra("tagName", tagName);
                intent.setClass(TagsZoneActivity.this, TagsZonePublishActivity.class);
                // Request code 100 is matched in onActivityResult, which reloads page 1 whatever
                // the result code is.
                startActivityForResult(intent, 100);
                break;
            case R.id.tags_delete_text:
                // Opens the confirmation for deleting the whole tag and closes the popup.
                second_confirm_rel.setVisibility(View.VISIBLE);

                tagsPopFlag = false;
                if (tags_pop_ll.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                    tags_pop_ll.startAnimation(animation);
                    tags_pop_ll.setVisibility(View.GONE);
                }
                break;
            case R.id.tags_zone_activity:
            case R.id.tags_zone_no_data_rel:
            case R.id.tags_pop_ll:
                // A tap on the background, on the empty-state view or on the popup itself closes
                // the popup.
                if (tags_pop_ll.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                    tags_pop_ll.startAnimation(animation);
                    tags_pop_ll.setVisibility(View.GONE);
                }

                tagsPopFlag = false;
                break;
            case R.id.second_cancel_text:
                second_confirm_rel.setVisibility(View.GONE);
                break;
            case R.id.second_confirm_text:
                second_confirm_rel.setVisibility(View.GONE);

                // The reply is handled by the DELETE_TAG_BY_UID branch, which leaves the screen on
                // success.
                deleteTagByUid();

                break;
            case R.id.second_confirm_rel:
                second_confirm_rel.setVisibility(View.GONE);
                break;
            case R.id.top_cancel_vp:
                vp_guide.setVisibility(View.GONE);
                item_photoview_rel.setVisibility(View.GONE);
                top_cancel_vp.setVisibility(View.GONE);
                top_rel_cao.setVisibility(View.GONE);
                img_save.setVisibility(View.GONE);
                break;
            case R.id.img_save:
                // Saving needs a loaded path list and a known index. Glide then decodes that path
                // to a Bitmap, skipping the memory cache, and hands it to saveImage when it is
                // ready.
                if (recordPicPathListAll != null && recordPicPathListAll.size() > 0) {
                    if (shownPicIndex != -1) {
                        String urlPath = recordPicPathListAll.get(shownPicIndex);
                        Glide.with(BaseApplication.mContext)
                                .load(urlPath)
                                .asBitmap()
                                .skipMemoryCache(true)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        saveImage(resource);
                                    }

                                });
                    }
                }
                break;

            case R.id.second_tagItem_confirm:

                second_tagItem_rel.setVisibility(View.GONE);

                // On success the handler removes the post at recordPosition from the list.
                deleteTagDynamicById(tdIdValue);

                break;
            case R.id.second_tagItem_cancel:
                second_tagItem_rel.setVisibility(View.GONE);
                break;
            case R.id.second_tagItem_rel:
                second_tagItem_rel.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page is reset to 1 so the reply replaces the list and includes the new post.
        if (requestCode == 100) {
            PAGE_NUM = 1;
            getTagDynamicById(PAGE_NUM, PAGE_SIZE, toUserId);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case ConstantUtils.GET_TAG_DYNAMIC_BY_ID:
                    TagsZone tagsZone = (TagsZone) msg.obj;
                    if (tagsZone != null && tagsZone.getData() != null) {
                        // Page 1 replaces the list and later pages append to it. For example, 10
                        // posts from page 1 give a list of 10, and 4 more from page 2 give 14. A
                        // null reply or null data leaves the list untouched.
                        if (PAGE_NUM == 1) {
                            if (tagZoneList != null && tagZoneList.size() > 0) {
                                tagZoneList.clear();
                            }
                        }
                        if (tagsZone.getData().size() > 0) {
                            for (int i = 0; i < tagsZone.getData().size(); i++) {
                                tagZoneList.add(tagsZone.getData().get(i));
                            }
                        }

                        // The empty-state view follows the list size after merging, so an empty
                        // later page still shows the earlier posts.
                        if (tagZoneList != null) {
                            if (tagZoneList.size() > 0) {
                                tags_zone_no_data_rel.setVisibility(View.GONE);
                            } else {
                                tags_zone_no_data_rel.setVisibility(View.VISIBLE);
                            }
                        }

                        // Handing the list to the adapter is deferred to a DELAY_NOTIFY message,
                        // so it happens on a later pass of the loop.
                        handler.sendEmptyMessageDelayed(DELAY_NOTIFY, 0);
                    }
                    break;
                case DELAY_NOTIFY:
                    zoneAdapter.setData(tagZoneList);
                    tag_avloading_rel.setVisibility(View.GONE);
                    tag_avloading.smoothToHide();
                    break;
                case ConstantUtils.DELETE_TAG_DYNAMIC_BY_ID:
                    MsgCode postDeleteReply = (MsgCode) msg.obj;
                    // The reply code must be a numeric string, and 0 means success.
                    if (postDeleteReply != null && postDeleteReply.getCode() != null && Integer.parseInt(postDeleteReply.getCode()) == 0) {
                        // Removes by index, which assumes the list has not been reloaded between
                        // the delete broadcast and this reply.
                        tagZoneList.remove(recordPosition);
                        zoneAdapter.notifyDataSetChanged();
                    }
                    break;
                case ConstantUtils.DELETE_TAG_BY_UID:
                    MsgCode tagDeleteReply = (MsgCode) msg.obj;
                    if (tagDeleteReply != null && tagDeleteReply.getCode() != null && Integer.parseInt(tagDeleteReply.getCode()) == 0) {

                        // Success also needs a message. The code then asks other screens to reload
                        // their tag list through a local broadcast, shows the server's message,
                        // unregisters the receivers and leaves.
                        if (tagDeleteReply.getMsg() != null) {

                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("requestTagList"));

                            CustomToast.showToast(context, tagDeleteReply.getMsg());

                            try {
                                unregisterReceiver(onDismissPicReceiver);
                                unregisterReceiver(onGridViewItemClickReceiver);
                                unregisterReceiver(onDelTagsItemReceiver);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            finish();
                        }
                    }
                    break;
            }

            // Every message, DELAY_NOTIFY included, ends here. This stops the refresh header and
            // resets the footer's load-complete state.
            xRefreshView.setLoadComplete(false);
            xRefreshView.stopRefresh();
        }
    };

    /**
     * Passes parameter names and then values in the same order: user id, tag name, page and page
     * size. The user token comes from shared preferences.
     */
    private void getTagDynamicById(int pageNum, int pageSize, String toUserId) {
        OkHttpUtil.getInstance().getTagDynamicById(APIUrl.GET_TAG_DYNAMIC_BY_ID,
                handler,
                TagsZone.class,
                ConstantUtils.GET_TAG_DYNAMIC_BY_ID,
                ShareParam.getStringParam(context, "user_token"),
                "toUserId",
                "tagName",
                "pageNum",
                "pageSize",
                toUserId,
                tagName,
                String.valueOf(pageNum),
                String.valueOf(pageSize));
    }

    /**
     * Deletes the whole tag, sending the tag id and name from the intent. The reply goes to the
     * DELETE_TAG_BY_UID branch.
     */
    private void deleteTagByUid() {
        OkHttpUtil.getInstance().deleteTagByUid(APIUrl.DELETE_TAG_BY_UID,
                handler,
                MsgCode.class,
                ConstantUtils.DELETE_TAG_BY_UID,
                ShareParam.getStringParam(context, "user_token"),
                "id",
                "tagName",
                tagID,
                tagName);
    }

    /**
     * Deletes one post by its server id. The reply goes to the DELETE_TAG_DYNAMIC_BY_ID branch.
     */
    private void deleteTagDynamicById(String tdId) {
        OkHttpUtil.getInstance().deleteTagDynamicById(APIUrl.DELETE_TAG_DYNAMIC_BY_ID,
                handler,
                MsgCode.class,
                ConstantUtils.DELETE_TAG_DYNAMIC_BY_ID,
                ShareParam.getStringParam(context, "user_token"),
                "tdId",
                tdId);
    }

}
