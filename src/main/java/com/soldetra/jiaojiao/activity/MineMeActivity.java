/*
 * Shows and edits the signed-in user's profile. It first fills the account number, nickname,
 * signature and sex from values stored under the user_* keys. It then requests the user's page
 * from the server and overwrites those views, plus the avatar, from the reply. The fields
 * nickNameStr, sex, signStr and headPicStr hold the latest values: the server reply and the editor
 * results write them, and onClick passes them to the editor screens. The editors are launched with
 * request codes 100 to 103, which onActivityResult uses to choose which view to update.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.bean.page.MinePage;
import com.soldetra.jiaojiao.custom.GlideCircleTransform;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;

import org.json.JSONObject;

public class MineMeActivity extends BaseActivity
{
    /**
     * Stays null until the server reply or the nickname editor sets it, so the editor can receive
     * null.
     */
    private String nickNameStr;
    /**
     * 0 shows as 男 and 1 as 女. It stays 0 until the server reply sets it.
     */
    private int sex;
    private String signStr;
    /**
     * Holds the avatar URL, taken from the pic_path of the server's headPic JSON or from the
     * avatar editor's result.
     */
    private String headPicStr;
    private Context context;
    private RelativeLayout mine_me_nickName_rel,mine_me_sex_rel,mine_me_sign_rel;
    private ImageView mine_me_avatar_img,mine_me_cancle;
    private TextView mine_me_nickName_text,mine_me_sex_text,mine_me_sign_text,mine_me_zhanghao_text;
    @Override
    public void setContentLayout(Bundle savedInstanceState)
    {
        setStatusBarStyle();
        setContentView(R.layout.activity_me_mine);
        context=this;
    }

    @Override
    public void dealLogicBeforeInitView()
    {

    }

    @Override
    public void initView()
    {
        mine_me_nickName_rel=findViewById(R.id.mine_me_nickName_rel);//昵称控件
        mine_me_cancle=findViewById(R.id.mine_me_cancle);//返回上一页
        mine_me_nickName_text=findViewById(R.id.mine_me_nickName_text);//用户昵称
        mine_me_sex_rel=findViewById(R.id.mine_me_sex_rel);//性别控件
        mine_me_sex_text=findViewById(R.id.mine_me_sex_text);//用户性别
        mine_me_sign_rel=findViewById(R.id.mine_me_sign_rel);//个性签名控件
        mine_me_sign_text=findViewById(R.id.mine_me_sign_text);//用户个性签名
        mine_me_avatar_img=findViewById(R.id.mine_me_avatar_img);//用户头像
        mine_me_zhanghao_text=findViewById(R.id.mine_me_zhanghao_text);//用户账号
    }

    @Override
    public void dealLogicAfterInitView()
    {
        // Cached values show at once while the request below is pending, and a null value leaves
        // the layout's text.
        if (ShareParam.getStringParam(context,"user_jjNumber")!=null)
        {
            mine_me_zhanghao_text.setText(ShareParam.getStringParam(context,"user_jjNumber"));
        }

        if (ShareParam.getStringParam(context,"user_nickName")!=null)
        {
            mine_me_nickName_text.setText(ShareParam.getStringParam(context,"user_nickName"));
        }

        if (ShareParam.getStringParam(context,"user_desc")!=null)
        {
            mine_me_sign_text.setText(ShareParam.getStringParam(context,"user_desc"));
        }

        // The stored value is parsed as an integer: 0 shows 男, 1 shows 女, and any other number
        // leaves the text alone. Only the view is filled here; the sex field waits for the server
        // reply.
        if (ShareParam.getStringParam(context,"user_sex").length()>0)
        {
            if (Integer.parseInt(ShareParam.getStringParam(context,"user_sex"))==0)
            {
                mine_me_sex_text.setText("男");
            }else if (Integer.parseInt(ShareParam.getStringParam(context,"user_sex"))==1)
            {
                mine_me_sex_text.setText("女");
            }
        }

        // The request goes out before the click listeners are attached, and its reply is handled
        // in handler.
        getHomePageByUserId();
        mine_me_nickName_rel.setOnClickListener(this);
        mine_me_cancle.setOnClickListener(this);
        mine_me_sex_rel.setOnClickListener(this);
        mine_me_sign_rel.setOnClickListener(this);
        mine_me_avatar_img.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        Intent intent=new Intent();
        switch (v.getId())
        {
            case R.id.mine_me_avatar_img:
                intent.putExtra("headPicStr",headPicStr);
                intent.setClass(this,MineMeHeadActivity.class);
                // Request codes 100 to 103 stand for nickname, sex, signature and avatar, and
                // onActivityResult matches them.
                startActivityForResult(intent,103);
                break;
            case R.id.mine_me_cancle:
                this.finish();
                break;
            case R.id.mine_me_nickName_rel:
                intent.putExtra("nickNameStr",nickNameStr);
                intent.setClass(this, MineMeNickNameActivity.class);
                startActivityForResult(intent,100);
                break;
            case R.id.mine_me_sex_rel:
                // The int sex goes out under the key sexStr, and the result is read back under the
                // same key.
                intent.putExtra("sexStr",sex);
                intent.setClass(this,MineMeSexActivity.class);
                startActivityForResult(intent,101);
                break;
            case R.id.mine_me_sign_rel:
                intent.putExtra("signStr",signStr);
                intent.setClass(this,MineMeNickSignActivity.class);
                startActivityForResult(intent,102);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without an Intent changes nothing, whatever the request code.
        if (data!=null)
        {
            if (requestCode==100)
            {
                //修改昵称
                nickNameStr=data.getStringExtra("nickNameStr");
                mine_me_nickName_text.setText(nickNameStr);
            }else if (requestCode==101)
            {
                //修改性别
                sex=data.getIntExtra("sexStr",-1);
                // Only 0 shows 男; every other value shows 女.
                if (sex==0)
                    mine_me_sex_text.setText("男");
                else
                    mine_me_sex_text.setText("女");
            }else if (requestCode==102)
            {
                //修改个性签名
                signStr=data.getStringExtra("signStr");
                mine_me_sign_text.setText(data.getStringExtra("signStr"));
            }else if (requestCode==103)
            {
                //修改头像
                String avatarUrl=data.getStringExtra("avatarUrl");
                // A null avatarUrl keeps both the old headPicStr and the current image.
                if (avatarUrl!=null)
                {
                    headPicStr=avatarUrl;
                    // Uses the same Glide chain as the server avatar, so both display the same
                    // way.
                    Glide.with(context).load(avatarUrl).centerCrop().transform(new GlideCircleTransform(context)).into(mine_me_avatar_img);
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler =new Handler()
    {
        // The Handler is created during construction on the main thread, so it runs there. It acts
        // only on GET_HOMEPAGE_BY_USER_ID replies and ignores any other what.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (msg.what==ConstantUtils.GET_HOMEPAGE_BY_USER_ID)
            {
                MinePage minePage=(MinePage) msg.obj;
                if (minePage!=null)
                {
                    if (minePage.getCode()!=null)
                    {
                        // Only code 0 updates anything. Each value is applied separately, so a
                        // null one keeps both its cached text and its field.
                        if (Integer.parseInt(minePage.getCode())==0)
                        {
                            if (minePage.getData()!=null)
                            {
                                if (minePage.getData().getJjNumber()!=null)
                                {
                                    mine_me_zhanghao_text.setText(minePage.getData().getJjNumber());
                                }

                                if (minePage.getData().getNickName()!=null)
                                {
                                    nickNameStr=minePage.getData().getNickName();
                                    mine_me_nickName_text.setText(minePage.getData().getNickName());
                                }

                                if (minePage.getData().getSignature()!=null)
                                {
                                    signStr=minePage.getData().getSignature();
                                    mine_me_sign_text.setText(minePage.getData().getSignature());
                                }

                                if (minePage.getData().getSex()!=null)
                                {
                                    // sex keeps the parsed value even when it is neither 0 nor
                                    // 1. Only 0 and 1 change the text.
                                    sex=Integer.parseInt(minePage.getData().getSex());
                                    if (Integer.parseInt(minePage.getData().getSex())==1)
                                    {
                                        mine_me_sex_text.setText("女");
                                    }

                                    if (Integer.parseInt(minePage.getData().getSex())==0)
                                    {
                                        mine_me_sex_text.setText("男");
                                    }
                                }

                                if (minePage.getData().getHeadPic()!=null)
                                {
                                    try
                                    {
                                        // headPic holds a JSON string whose pic_path entry is the
                                        // image URL. A parse error or a missing pic_path is
                                        // caught, and headPicStr and the image stay as they were.
                                        JSONObject headJSONObject=new JSONObject(minePage.getData().getHeadPic());
                                        headPicStr=headJSONObject.getString("pic_path");
                                        Glide.with(context).load(headPicStr).centerCrop().transform(new GlideCircleTransform(context)).into(mine_me_avatar_img);
                                    }catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    private void getHomePageByUserId()
    {
        // Sends the stored token and puts the same stored user_id under both userId and
        // search_userId. The reply arrives in handler as a MinePage.
        OkHttpUtil.getInstance().getHomePageByUserId(APIUrl.GET_HOMEPAGE_BY_USER_ID,handler,MinePage.class,ConstantUtils.GET_HOMEPAGE_BY_USER_ID, ShareParam.getStringParam(context,"user_token"),"userId","search_userId",ShareParam.getStringParam(context,"user_id"),ShareParam.getStringParam(context,"user_id"));
    }
}
