/*
 * Shows one circle's pending member audits as a paged, pull-to-refresh list, with a full-screen
 * image viewer laid over it. getListByGroupTagAudit sends each page request through OkHttpUtil
 * along with handler, and handler appends the returned rows to memberCheckList, the list the
 * adapter also holds. A refresh clears that list and goes back to page 1, while a load-more asks
 * for the next page. A "see_big_pic" broadcast adds a URL to picPathList and opens the viewer, and
 * the close button, the back key and a "dismiss_image" broadcast empty the list and hide it again.
 * Both receivers are registered before the views are found, and the cancel button, the back key or
 * onDestroy unregister them.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.activity.chat.ChatViewPagerAdapter;
import com.soldetra.jiaojiao.activity.chat.custom.CustomHeadView;
import com.soldetra.jiaojiao.adapter.MemberCheckListAdapter;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.bean.group.check.MemberCheck;
import com.soldetra.jiaojiao.bean.group.check.MemberCheckData;
import com.soldetra.jiaojiao.custom.SpacesItemDecoration;
import com.soldetra.jiaojiao.custom.ViewPagerFixed;
import com.soldetra.jiaojiao.custom.xrefresh.XRefreshView;
import com.soldetra.jiaojiao.net.ConstantUtils;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.LogJJ;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 圈子成员审核页
 */

public class CircleCheckMemberActivity extends BaseActivity {
    /**
     * Set once in setContentLayout, then used for the adapter, the toasts, ShareParam lookups and
     * the refresh header.
     */
    private Context context;

    /**
     * Read from the "groupID" intent extra and sent as "groupTagId" with every page request. It is
     * null when the extra is absent.
     */
    private String groupID;
    private ImageView mine_me_cancle;
    private RelativeLayout no_data_rel;

    private ImageView img_save;
    private static PhotoView item_member_check_photoview;

    /**
     * The page number starts at 1, is set back to 1 by refresh and goes up by one on each
     * load-more. Both values go out as strings, for example "3" and "10".
     */
    private int REQUEST_DATA_PAGE = 1;
    private int REQUEST_DATA_NUM = 10;

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerviewPrice;
    private XRefreshView xRefreshView;
    private MemberCheckListAdapter adapter;
    /**
     * This same instance is handed to the adapter, so it must be changed in place and never
     * replaced; adapter notifications then show the change.
     */
    private List<MemberCheckData> memberCheckList = new ArrayList<>();
    private final int PULL_REFRESH = 100;
    private final int MORE_REFRESH = 101;

    @Override
    public void setContentLayout(Bundle saveInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_member_check);
        context = CircleCheckMemberActivity.this;
    }

    @Override
    public void dealLogicBeforeInitView() {
        // Read here so that groupID is set before any request uses it.
        groupID = getIntent().getStringExtra("groupID");
        LogJJ.d(TAG, "圈子审核列表 groupID: " + groupID);

        // Each action gets its own receiver. A registration failure is only printed, and the
        // viewer then cannot be opened or dismissed by broadcast.
        try {
            IntentFilter seeBigPicFilter = new IntentFilter();
            seeBigPicFilter.addAction("see_big_pic");
            this.registerReceiver(onSeeBigPicReceiver, seeBigPicFilter);

            IntentFilter dismissPicFilter = new IntentFilter();
            dismissPicFilter.addAction("dismiss_image");
            this.registerReceiver(onDismissPicReceiver, dismissPicFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        recyclerviewPrice = (RecyclerView) findViewById(R.id.recyclerviewPrice);
        mine_me_cancle = (ImageView) findViewById(R.id.mine_me_cancle);
        item_member_check_photoview = (PhotoView) findViewById(R.id.item_member_check_photoview);

        no_data_rel = (RelativeLayout) findViewById(R.id.no_data_rel);

        // These three views form the image viewer overlay. Every open and close path shows or
        // hides all three together.
        vp_guide = (ViewPagerFixed) findViewById(R.id.vp_guide);
        img_save = (ImageView) findViewById(R.id.img_save);
        mine_page_cancle_vp = (ImageView) findViewById(R.id.mine_page_cancle_vp);
    }

    @Override
    public void dealLogicAfterInitView() {
        // 获取数据
        getListByGroupTagAudit(REQUEST_DATA_PAGE);

        // The adapter wraps memberCheckList itself rather than a copy, so rows the handler appends
        // later appear in the list.
        adapter = new MemberCheckListAdapter(memberCheckList, context);
        recyclerviewPrice.setAdapter(adapter);

        recyclerviewPrice.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerviewPrice.setLayoutManager(layoutManager);

        CustomHeadView customHeadView = new CustomHeadView(context);
        xRefreshView.setCustomHeaderView(customHeadView);

        // A pinned time of 0 lets the header go as soon as stopRefresh is called, and
        // setPullLoadEnable turns on the load-more footer that onLoadMore depends on.
        xRefreshView.setPinnedTime(0);
        xRefreshView.setPullLoadEnable(true);

        xRefreshView.setMoveForHorizontal(true);
        recyclerviewPrice.addItemDecoration(new SpacesItemDecoration(20));

        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // The Handler is created on the main thread inside the callback, so the delayed
                // runnable also runs there and may touch the views and the shared list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // setLoadComplete(false) lets load-more fire again after a refresh.
                        xRefreshView.setLoadComplete(false);
                        xRefreshView.stopRefresh();

                        // The old rows are cleared and redrawn before page 1 is requested, so the
                        // new reply appends to an empty list and no rows appear twice.
                        if (memberCheckList != null && memberCheckList.size() > 0) {
                            memberCheckList.clear();
                        }
                        adapter.notifyDataSetChanged();

                        REQUEST_DATA_PAGE = 1;// 重置页码

                        getListByGroupTagAudit(REQUEST_DATA_PAGE);
                    }
                }, 300);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // No last-page check happens here. For example, after page 1 the first
                        // load-more asks for "2" and the next for "3".
                        REQUEST_DATA_PAGE = REQUEST_DATA_PAGE + 1; // 页码+1

                        getListByGroupTagAudit(REQUEST_DATA_PAGE);
                    }
                }, 300);
            }

        });
        // These three clicks are handled by the onClick switch below.
        mine_me_cancle.setOnClickListener(this);
        mine_page_cancle_vp.setOnClickListener(this);
        img_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_me_cancle:
                try {
                    unregisterReceiver(onSeeBigPicReceiver);
                    unregisterReceiver(onDismissPicReceiver);

                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Clearing picPathList lets the next "see_big_pic" start again from a single entry at
            // index 0.
            case R.id.mine_page_cancle_vp:
                if (picPathList != null && picPathList.size() > 0) {
                    picPathList.clear();
                }
                vp_guide.setVisibility(View.GONE);
                mine_page_cancle_vp.setVisibility(View.GONE);
                img_save.setVisibility(View.GONE);
                break;

            case R.id.img_save:
                // Only the entry at index 0 is fetched. Each close path clears the list, so after
                // one broadcast it holds exactly that URL.
                if (picPathList != null && picPathList.size() > 0) {
                    String pic = picPathList.get(0);
                    // The image is decoded to a Bitmap without the memory cache, and saveImage
                    // runs in Glide's ready callback.
                    Glide.with(BaseApplication.mContext).load(pic).asBitmap().skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            saveImage(resource);
                        }
                    });
                }

                break;

            default:
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cancel button and the back key unregister them before finishing; any other way out
        // reaches only here.
        try {
            unregisterReceiver(onSeeBigPicReceiver);
            unregisterReceiver(onDismissPicReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created as a field initializer on the main thread, so handleMessage runs on the main looper
     * and can update views directly.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ConstantUtils.GET_LIST_BY_GROUP_TAG_AUDIT: // 圈子审核列表
                    MemberCheck memberCheck = (MemberCheck) msg.obj;
                    // Rows are added only when the code parses to 0. They are appended in order,
                    // so page N follows page N−1 in the list.
                    if (memberCheck != null && memberCheck.getCode() != null && Integer.parseInt(memberCheck.getCode()) == 0) {

                        for (int i = 0; i < memberCheck.getData().size(); i++) {
                            memberCheckList.add(memberCheck.getData().get(i));
                        }

                        // An empty first page shows no_data_rel. A later empty page leaves earlier
                        // rows in place, so the list stays visible.
                        if (memberCheckList != null && memberCheckList.size() > 0) {
                            xRefreshView.setVisibility(View.VISIBLE);
                            adapter.setData(memberCheckList);

                            no_data_rel.setVisibility(View.GONE);
                        } else {
                            no_data_rel.setVisibility(View.VISIBLE);
                            xRefreshView.setVisibility(View.GONE);
                        }
                    }
                    // Runs whatever the reply code, so the load-more footer stops even when no
                    // rows arrive.
                    xRefreshView.stopLoadMore();
                    break;

                // No row is removed here. On success the list is only redrawn from the adapter's
                // current data.
                case ConstantUtils.UPDATE_GROUP_TAG_AUDIT_BY_ID: // 圈子成员审核
                    MsgCode auditReply = (MsgCode) msg.obj;
                    if (auditReply != null) {
                        if (auditReply.getMsg() != null) {
                            CustomToast.showToast(context, auditReply.getMsg());
                        }

                        // The server message is shown first, whether or not the code means
                        // success.
                        if (auditReply.getCode() != null && Integer.parseInt(auditReply.getCode()) == 0) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    break;

            }
        }
    };

    private void getListByGroupTagAudit(int pageNum) {
        // Keys and values are given in matching order: userId gets "user_id", groupTagId gets
        // groupID, then pageNum and pageSize. The reply comes back to handler as a MemberCheck
        // under the GET_LIST_BY_GROUP_TAG_AUDIT message code.
        OkHttpUtil.getInstance().getListByGroupTagAudit(APIUrl.GET_LIST_BY_GROUP_TAG_AUDIT, handler, MemberCheck.class, ConstantUtils.GET_LIST_BY_GROUP_TAG_AUDIT,
                ShareParam.getStringParam(context, "user_token"), "userId", "groupTagId", "pageNum", "pageSize", ShareParam.getStringParam(context, "user_id"), groupID,
                pageNum + "", REQUEST_DATA_NUM + "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the viewer is open, back closes only the viewer. Otherwise back unregisters both
        // receivers and finishes. Any other key falls through to super.
        if (vp_guide.getVisibility() == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (picPathList != null && picPathList.size() > 0) {
                    picPathList.clear();
                }
                vp_guide.setVisibility(View.GONE);
                mine_page_cancle_vp.setVisibility(View.GONE);
                img_save.setVisibility(View.GONE);

                // super.onKeyDown is skipped, so the activity does not begin its default back
                // handling and stays open.
                return false;
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    unregisterReceiver(onSeeBigPicReceiver);
                    unregisterReceiver(onDismissPicReceiver);

                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning true consumes the key, because finish has already been called.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 接受广播：点击查看大图
     */
    public SeeBigPicReceiver onSeeBigPicReceiver = new SeeBigPicReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            LogJJ.d(TAG, "***onSeeBigPicReceiver***");

            String pic = intent.getStringExtra("picURL");
            picPathList.add(pic);

            seeExperienceBigImage(0);
        }
    };

    /**
     * An empty base whose onReceive does nothing, so the anonymous subclass can call super safely.
     */
    public static class SeeBigPicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private static ChatViewPagerAdapter chatViewPagerAdapter;
    private static ViewPagerFixed vp_guide; // 大图
    private List<String> picPathList = new ArrayList<>();
    private ImageView mine_page_cancle_vp; // 关闭

    /**
     * Builds one page per entry in picPathList and shows the viewer at index. Only the i == 0 pass
     * of the outer loop does any work, and its inner loop inflates every page. For example, with
     * two URLs the array has length 2, i == 0 inflates two pages, and i == 1 adds nothing.
     */
    private void seeExperienceBigImage(int index) {
        vp_guide.setVisibility(View.VISIBLE);
        mine_page_cancle_vp.setVisibility(View.VISIBLE);
        img_save.setVisibility(View.VISIBLE);

        // 存储图片视图的list
        List<View> views = new ArrayList<View>();
        try {
            if (picPathList != null) {
                int[] layoutLayoutIDs = new int[picPathList.size()]; // 等于总图片数
                for (int i = 0; i < layoutLayoutIDs.length; i++) {
                    layoutLayoutIDs[i] = R.layout.item_preview;
                }

                for (int i = 0; i < layoutLayoutIDs.length; i++) {
                    if (i == 0) {
                        for (int j = 0; j < picPathList.size(); j++) {
                            // Inflated with no parent, so the ViewPager adapter owns the page once
                            // it is added.
                            View page = LayoutInflater.from(BaseApplication.mContext).inflate(layoutLayoutIDs[i], null);

                            com.soldetra.jiaojiao.activity.chat.custom.PhotoView photoView = (com.soldetra.jiaojiao.activity.chat.custom.PhotoView) page.findViewById(R.id.img);
                            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            // Each page loads its own URL into the layout's custom PhotoView,
                            // fading in when ready.
                            Glide.with(BaseApplication.mContext).load(picPathList.get(j)).crossFade().into(photoView);

                            views.add(page);
                        }
                    }
                }

                // A new adapter is made on every open, so pages left from an earlier open are
                // dropped.
                chatViewPagerAdapter = new ChatViewPagerAdapter(views);
                vp_guide.setAdapter(chatViewPagerAdapter);

                vp_guide.setCurrentItem(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named "JPEG_down" plus the current milliseconds into
     * a "test" folder under the public Pictures directory. If the folder cannot be created,
     * nothing is written and no toast appears. The toast and the gallery scan happen only after
     * the stream closes without an exception.
     */
    private static void saveImage(Bitmap finalBitmap) {

        String fileName = "JPEG_down" + System.currentTimeMillis() + ".jpg";
        File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "test");
        boolean dirReady = true;
        if (!saveDir.exists()) {
            dirReady = saveDir.mkdirs();
        }
        if (dirReady) {
            File imageFile = new File(saveDir, fileName);
            String picturePath = imageFile.getAbsolutePath();
            try {
                FileOutputStream out = new FileOutputStream(imageFile);
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                galleryAddPic(picturePath);
                CustomToast.showToast(BaseApplication.mContext, "保存成功");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends a media-scanner broadcast with the file's Uri so that the gallery indexes the new
     * picture.
     */
    private static void galleryAddPic(String picPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(picPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        BaseApplication.mContext.sendBroadcast(mediaScanIntent);
    }

    /**
     * 接受广播：关闭大图
     */
    public OnDismissPicReceiver onDismissPicReceiver = new OnDismissPicReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            super.onReceive(context, intent);

            // 图片消失动画
            Animation outAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);

            outAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The list is cleared here, at animation end rather than at receipt, alongside
                    // the hiding.
                    if (picPathList != null && picPathList.size() > 0) {
                        picPathList.clear();
                    }

                    vp_guide.setVisibility(View.GONE);
                    mine_page_cancle_vp.setVisibility(View.GONE);
                    img_save.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            vp_guide.startAnimation(outAnim);
        }
    };

    /**
     * An empty base like SeeBigPicReceiver, so the anonymous subclass's super call does nothing.
     */
    public static class OnDismissPicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
