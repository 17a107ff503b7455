/*
 * Shows the signed-in user's tags as chips in a flow layout and lets the user open a tag or go add
 * a new one. Each time the screen resumes, and again when the add screen returns, getTagsByUid
 * asks the server for the list. The answer arrives as a message on handler, which refills mVals
 * and tagIDs and rebuilds the adapter through initTags. Tapping a chip starts TagsZoneActivity
 * with that chip's name and id, both looked up by the same position. A guide dot stays visible
 * until the "is_first_guide_tag" preference turns true, which TagsAddActivity does when it is
 * opened from here.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;
import com.soldetra.jiaojiao.net.ConstantUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.bean.tag.me_tag.MineTags;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class TagsActivity extends BaseActivity {

    private ImageView tag_cancel;
    private TextView tags_add_text;
    private TagFlowLayout id_flowlayout_tags;
    private Context context;
    /**
     * The adapter built in initTags holds this same list object, and the handler clears and
     * refills it in place before each rebuild.
     */
    private List<String> mVals = new ArrayList<String>();
    private LayoutInflater mInflater;
    private View me_tags_point_view;
    /**
     * Holds the id being copied in the handler loop; after the loop it keeps the last tag's id.
     */
    private String tagID;
    private List<String> tagIDs = new ArrayList<String>();//每个标签的 id, 与 mVals 同序

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_tags);
        context = this;
    }

    @Override
    public void dealLogicBeforeInitView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the list also refreshes after coming back from
        // TagsZoneActivity or any other screen.
        getTagsByUid();
    }

    @Override
    public void initView() {
        tags_add_text = findViewById(R.id.tags_add_text);
        tag_cancel = findViewById(R.id.tag_cancel);
        id_flowlayout_tags = findViewById(R.id.id_flowlayout_tags);
        me_tags_point_view = findViewById(R.id.me_tags_point_view);
    }

    @Override
    public void dealLogicAfterInitView() {
        // TagsAddActivity sets this preference to true when started from here; until then the dot
        // is shown.
        if (!ShareParam.getBooleanParam(BaseApplication.mContext, "is_first_guide_tag"))
            me_tags_point_view.setVisibility(View.VISIBLE);
        else
            me_tags_point_view.setVisibility(View.GONE);
        // getView in initTags inflates every chip with this, so it has to be set before the first
        // tag list arrives.
        mInflater = LayoutInflater.from(context);
        tags_add_text.setOnClickListener(this);
        tag_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tags_add_text:
                intent.setClass(this, TagsAddActivity.class);
                intent.putExtra("fromActivity", "TagsActivity");
                // Request code 100 is what onActivityResult matches to reload the list.
                startActivityForResult(intent, 100);
                break;
            case R.id.tag_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // Reloads whatever the result code, and onResume runs after this too, so a second
                // request is sent.
                getTagsByUid();
                // Checked again because opening the add screen from here set the preference, so
                // the dot is hidden on return.
                if (!ShareParam.getBooleanParam(BaseApplication.mContext, "is_first_guide_tag"))
                    me_tags_point_view.setVisibility(View.VISIBLE);
                else
                    me_tags_point_view.setVisibility(View.GONE);
                break;
        }
    }

    /*
    * 初始化标签
    * */
    private void initTags(List<String> mVals) {
        final List<String> finalMVals = mVals;
        // A new adapter is built on each load rather than updating the old one; TagAdapter asks
        // getView for one chip per list item.
        id_flowlayout_tags.setAdapter(new TagAdapter<String>(mVals) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                // Inflated against the flow layout with attach set to false, so the item's layout
                // params are read but the flow layout itself adds the view.
                LinearLayout tagView = (LinearLayout) mInflater.inflate(R.layout.item_circle_lanse,
                        id_flowlayout_tags, false);
                TextView textView = tagView.findViewById(R.id.item_tag_textview);
                textView.setText(o);
                textView.setTextColor(getResources().getColor(R.color.white));
                return tagView;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                Intent intent = new Intent();
                intent.putExtra("formWho", "TagsActivity");
                intent.putExtra("tagName", finalMVals.get(position));
                intent.putExtra("tagID", tagIDs.get(position));
                // toUserId is the signed-in user's own id, so the zone screen shows this user's
                // tag.
                intent.putExtra("toUserId", ShareParam.getStringParam(context, "user_id"));
                intent.setClass(TagsActivity.this, TagsZoneActivity.class);
                startActivity(intent);
            }


            @Override
            public void unSelected(int position, View view) {
                super.unSelected(position, view);
                Intent intent = new Intent();
                intent.putExtra("formWho", "TagsActivity");
                intent.putExtra("tagName", finalMVals.get(position));
                intent.putExtra("tagID", tagIDs.get(position));
                intent.putExtra("toUserId", ShareParam.getStringParam(context, "user_id"));
                intent.setClass(TagsActivity.this, TagsZoneActivity.class);
                startActivity(intent);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ConstantUtils.GET_TAGS_BY_UID:
                    // Both lists are emptied before refilling, so a reload replaces the previous
                    // tags instead of appending to them.
                    if (mVals != null && mVals.size() > 0)
                        mVals.clear();
                    tagIDs.clear();
                    MineTags mineTags = (MineTags) msg.obj;
                    // When the response object is null, the lists stay empty and initTags is not
                    // called, so the chips on screen are left as they were.
                    if (mineTags != null) {
                        if (mineTags.getData() != null) {
                            for (int i = 0; i < mineTags.getData().size(); i++) {
                                mVals.add(mineTags.getData().get(i).getTagName());
                                tagID = mineTags.getData().get(i).getId();
                                tagIDs.add(tagID);
                            }
                        }
                        // Also called when getData() is null, which shows an empty layout.
                        initTags(mVals);
                    }
                    break;
            }
        }
    };

    /*
    * 获取标签列表
    * */
    private void getTagsByUid() {
        // The response is handled under GET_TAGS_BY_UID with obj read as MineTags; the user token
        // and the "userId" key with the stored user id go with the request.
        OkHttpUtil.getInstance().getTagsByUid(APIUrl.GET_TAGS_BY_UID, handler,
                MineTags.class, ConstantUtils.GET_TAGS_BY_UID, ShareParam.getStringParam(context, "user_token"), "userId"
                , ShareParam.getStringParam(context, "user_id"));
    }
}
