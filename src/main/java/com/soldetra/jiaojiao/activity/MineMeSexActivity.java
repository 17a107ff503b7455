/*
 * Lets the user pick one of two sex values, 0 or 1, for their profile and sends the choice to the
 * server as soon as it is made. dealLogicBeforeInitView reads the current value from the launching
 * intent, and dealLogicAfterInitView uses it to preset the matching option. Tapping an option, or
 * the confirm button once something is selected, calls updateSex, which posts the request with the
 * handler as the reply target. When the reply's code parses to 0, the handler saves the value to
 * ShareParam under "user_sex", hands it back to the caller with result code 101 and finishes. Any
 * message in the reply is shown as a toast.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;

public class MineMeSexActivity  extends BaseActivity {
    private ImageView mine_me_sex_cancle;
    private LinearLayout register_sex_nan_ll;
    private ImageView register_sex_nan_image;
    private View register_sex_nan_view;
    private LinearLayout register_sex_nv_ll;
    private ImageView register_sex_nv_img;
    private ImageView register_sex_nv_img_checked;
    private View register_sex_nv_view;
    private ImageView register_sex_nan_image_checked;
    private ImageView register_sex_btn_img;
    /**
     * Value handed in by the caller. It is read once, before the views are bound, and is only used
     * to preset the selection.
     */
    private int currentSex;
    /**
     * -1 means nothing is chosen yet. 0 and 1 match the two options, and this is the value that is
     * sent to the server, saved and returned to the caller.
     */
    private int selectedSex = -1;
    private Context context;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 105 is the "what" passed in updateSex, so only that request's reply is
                // handled here.
                case ConstantUtils.UPDATE_USER_INFO:
                    // The cast expects a MsgCode for this what. A null reply skips both the
                    // success path and the toast.
                    MsgCode msgCode = (MsgCode) msg.obj;
                    if (msgCode != null){
                        if (msgCode.getCode() != null){
                            // The code arrives as text, so "0" is parsed before the comparison.
                            // Any other number leaves the screen open, and the message toast still
                            // shows.
                            if (Integer.parseInt(msgCode.getCode()) == 0){
                                Intent intent=new Intent();
                                // The extra uses the same "sexStr" key and the same int form that
                                // the activity was launched with.
                                intent.putExtra("sexStr",selectedSex);
                                // The value is stored as text, for example "0" or "1".
                                ShareParam.putStringParam(context, "user_sex", selectedSex + "");
                                setResult(101,intent);
                                finish();
                            }
                        }
                        if (msgCode.getMsg() != null){
                            // The toast runs after finish() on success, so the message still
                            // appears as the screen closes.
                            CustomToast.showToast(context,msgCode.getMsg());
                        }
                    }
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_me_mine_sex);
        context=this;
        // Adds this screen to LaunchActivity's static activity list.
        LaunchActivity.activities.add(this);
    }

    @Override
    public void dealLogicBeforeInitView() {
        // A missing extra yields -1, so neither preset branch below runs and selectedSex stays -1.
        currentSex=getIntent().getIntExtra("sexStr",-1);
    }

    @Override
    public void initView() {
        register_sex_nan_ll=(LinearLayout)findViewById(R.id.register_sex_nan_ll);
        register_sex_nan_image=(ImageView)findViewById(R.id.register_sex_nan_image);
        register_sex_nan_view=(View)findViewById(R.id.register_sex_nan_view);
        register_sex_nv_ll=(LinearLayout)findViewById(R.id.register_sex_nv_ll);
        register_sex_nv_img=(ImageView)findViewById(R.id.register_sex_nv_img);
        register_sex_nv_view=(View)findViewById(R.id.register_sex_nv_view);
        register_sex_nv_img_checked=(ImageView)findViewById(R.id.register_sex_nv_img_checked);
        register_sex_nan_image_checked=(ImageView)findViewById(R.id.register_sex_nan_image_checked);
        register_sex_btn_img=(ImageView)findViewById(R.id.register_sex_btn_img);
        mine_me_sex_cancle=(ImageView)findViewById(R.id.mine_me_sex_cancle);
    }

    @Override
    public void dealLogicAfterInitView() {
        // Each preset branch sets the same views as the matching tap in onClick but sends no
        // request. A currentSex outside 0 and 1 leaves selectedSex at -1.
        if (currentSex == 0){
            register_sex_btn_img.setImageResource(R.drawable.register_head_active);
            selectedSex = 0;
            register_sex_nan_view.setVisibility(View.VISIBLE);
            register_sex_nv_view.setVisibility(View.INVISIBLE);
            register_sex_nan_image_checked.setVisibility(View.VISIBLE);
            register_sex_nan_image.setVisibility(View.GONE);
            register_sex_nv_img.setVisibility(View.VISIBLE);
            register_sex_nv_img_checked.setVisibility(View.GONE);
        }
        if (currentSex == 1){
            register_sex_btn_img.setImageResource(R.drawable.register_head_active);
            selectedSex = 1;
            register_sex_nan_view.setVisibility(View.INVISIBLE);
            register_sex_nv_view.setVisibility(View.VISIBLE);
            register_sex_nv_img_checked.setVisibility(View.VISIBLE);
            register_sex_nv_img.setVisibility(View.GONE);
            register_sex_nan_image.setVisibility(View.VISIBLE);
            register_sex_nan_image_checked.setVisibility(View.GONE);
        }

        // Listeners are attached only after the preset, so no click can run against a half-set
        // state.
        register_sex_btn_img.setOnClickListener(this);
        register_sex_nv_ll.setOnClickListener(this);
        mine_me_sex_cancle.setOnClickListener(this);
        register_sex_nan_ll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mine_me_sex_cancle) {
            finish();
        } else if (id == R.id.register_sex_btn_img) {
            // If no option has been tapped and nothing was preset, confirm only shows a prompt and
            // sends nothing.
            if (selectedSex == -1) {
                CustomToast.showToast(context, "请选择性别！");
                return;
            }
            updateSex();
        } else if (id == R.id.register_sex_nv_ll) {
            register_sex_btn_img.setImageResource(R.drawable.register_head_active);
            selectedSex = 1;
            register_sex_nan_view.setVisibility(View.INVISIBLE);
            register_sex_nv_view.setVisibility(View.VISIBLE);
            register_sex_nv_img_checked.setVisibility(View.VISIBLE);
            register_sex_nv_img.setVisibility(View.GONE);
            register_sex_nan_image.setVisibility(View.VISIBLE);
            register_sex_nan_image_checked.setVisibility(View.GONE);
            // Choosing an option sends the update at once. The confirm button then only resends
            // the current choice.
            updateSex();
        } else if (id == R.id.register_sex_nan_ll) {
            /** 男性 0 */
            register_sex_btn_img.setImageResource(R.drawable.register_head_active);
            selectedSex = 0;
            register_sex_nan_view.setVisibility(View.VISIBLE);
            register_sex_nv_view.setVisibility(View.INVISIBLE);
            register_sex_nan_image_checked.setVisibility(View.VISIBLE);
            register_sex_nan_image.setVisibility(View.GONE);
            register_sex_nv_img.setVisibility(View.VISIBLE);
            register_sex_nv_img_checked.setVisibility(View.GONE);
            updateSex();
        }
    }

    /**
     * The token and user id are read from ShareParam at call time, so both must already be stored
     * before this screen sends anything.
     */
    private void updateSex() {
        // Keys and values pair by position. userId gets the stored user_id; headPic, nickName and
        // signature get empty strings; sex gets selectedSex as text, e.g. "1".
        OkHttpUtil.getInstance().updateHeadPic(APIUrl.UPDATE_USER_INFO,handler,MsgCode.class, ConstantUtils.UPDATE_USER_INFO,
                ShareParam.getStringParam(context, "user_token"),"userId", "headPic", "nickName", "signature", "sex",
                ShareParam.getStringParam(context, "user_id"),"","","",selectedSex+"");
    }
}
