/*
 * Lists the users that the current user has blocked and lets the user unblock them. After setup it
 * requests the list through OkHttpUtil with the stored token and user id, and the parsed reply
 * comes back to handler under a ConstantUtils id. Tapping a row's child view records the row
 * position and sends a delete request for that row's toUserId. When the delete reply has code 0,
 * handler removes the recorded row from the adapter and shows the empty-state view if no rows
 * remain.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;
import com.soldetra.jiaojiao.net.ConstantUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.adapter.BlockMenuAdapter;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.bean.block.block_del.BlockDel;
import com.soldetra.jiaojiao.bean.block.block_list.BlockList;
import com.soldetra.jiaojiao.bean.block.block_list.BlockListData;
import com.soldetra.jiaojiao.custom.SpringInterpolator;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;

import java.util.ArrayList;
import java.util.List;

public class BlockActivity extends BaseActivity implements BGAOnItemChildClickListener {
    private Context context;
    private ImageView mine_me_cancle;
    private ListView block_lv;
    private BlockMenuAdapter adapter;
    private RelativeLayout block_dismiss_rel,block_no_data_rel;
    private TextView block_dismiss_text;
    /**
     * Position of the row whose unblock request was last sent; it is read when the delete reply
     * arrives and is overwritten by every click.
     */
    private int recordRemovePos;
    /**
     * Rows received from the server, handed to the adapter and indexed by click position to find
     * the toUserId.
     */
    private List<BlockListData> blockListDataList=new ArrayList<>();

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_block);
        context=this;
    }

    @Override
    public void initView() {
        mine_me_cancle=findViewById(R.id.mine_me_cancle);
        block_lv=findViewById(R.id.block_lv);
        block_dismiss_rel=findViewById(R.id.block_dismiss_rel);
        block_dismiss_text=findViewById(R.id.block_dismiss_text);
        block_no_data_rel=findViewById(R.id.block_no_data_rel);
    }

    @Override
    public void dealLogicBeforeInitView() {

    }

    @Override
    public void dealLogicAfterInitView() {
        //设置适配器
        adapter=new BlockMenuAdapter(context);
        block_lv.setAdapter(adapter);
        // The activity receives child clicks from the swipe rows, and each one triggers an unblock
        // request through onItemChildClick.
        adapter.setOnItemChildClickListener(this);
        //加载数据
        getBlackListByUserId();
        //取消这个界面
        mine_me_cancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.mine_me_cancle){
            finish();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                //屏蔽删除接口
                case ConstantUtils.DELETE_BLACK_LIST_BY_USER_ID:
                    BlockDel blockDel=(BlockDel)msg.obj;
                    if(blockDel!=null&&blockDel.getCode()!=null){
                        // The code string is parsed as an int, so a non-numeric code throws
                        // NumberFormatException here.
                        int code=Integer.parseInt(blockDel.getCode());
                        if(code==0){
                            adapter.closeOpenedSwipeItemLayout();
                            adapter.removeItem(recordRemovePos);
                            // Shows the empty-state view after the last row is removed; nothing in
                            // this class hides it again.
                            if(blockListDataList.size()==0){
                                block_no_data_rel.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                //查询屏蔽好友列表接口
                case ConstantUtils.GET_BLACK_LIST_BY_USER_ID:
                    BlockList blockList=(BlockList)msg.obj;
                    if(blockList!=null&&blockList.getCode()!=null){
                        int code=Integer.parseInt(blockList.getCode());
                        if(code==0){
                            if(blockList.getData()!=null){
                                // Items are appended to the existing list, so fetching twice would
                                // add them twice. setData runs after every append; with three
                                // items it is called three times and ends with the full list.
                                for(int i=0;i<blockList.getData().size();i++){
                                    blockListDataList.add(blockList.getData().get(i));
                                    adapter.setData(blockListDataList);
                                }
                                // The empty view appears only for a code-0 reply whose data is
                                // non-null but empty; a null data field or a non-zero code leaves
                                // it hidden.
                                if(blockListDataList.size()==0){
                                    block_no_data_rel.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        // The adapter position indexes blockListDataList directly, which holds only while the
        // adapter rows and this list stay in the same order.
        recordRemovePos=position;
        String toUserId=blockListDataList.get(position).getToUserId();
        deleteBlackListByUserId(toUserId);
    }

    ////屏蔽删除提示动画
    private void popAnima(String str){
        block_dismiss_rel.setVisibility(View.VISIBLE);
        block_dismiss_text.setText(str);
        AnimatorSet pop = new AnimatorSet();
        pop.playTogether(ObjectAnimator.ofFloat(block_dismiss_text, "scaleX", 0f, 1f),
                ObjectAnimator.ofFloat(block_dismiss_text, "scaleY", 0f, 1f));
        pop.setDuration(1000);
        pop.setInterpolator(new SpringInterpolator(0.3f));
        pop.start();
    }

    /////////////////查询被屏蔽的好友列表////////////////
    private void getBlackListByUserId(){
        // The handler and the GET_BLACK_LIST_BY_USER_ID id passed here match the handler case that
        // processes the BlockList reply. The token and user id are read from ShareParam.
        OkHttpUtil.getInstance().getBlackListByUserId(APIUrl.GET_BLACK_LIST_BY_USER_ID, handler, BlockList.class,ConstantUtils.GET_BLACK_LIST_BY_USER_ID,
                ShareParam.getStringParam(context, "user_token"),
                "userId", ShareParam.getStringParam(context, "user_id"));
    }

    /////////////////取消屏蔽好友///////////////////
    private void deleteBlackListByUserId(String toUserId){
        // The two parameter names are followed by their values in the same order: userId takes the
        // stored user id and toUserId takes the argument.
        OkHttpUtil.getInstance().deleteBlackListByUserId(APIUrl.DELETE_BLACK_LIST_BY_USER_ID, handler, BlockDel.class,ConstantUtils.DELETE_BLACK_LIST_BY_USER_ID,
                ShareParam.getStringParam(context, "user_token"),
                "userId", "toUserId", ShareParam.getStringParam(context, "user_id"),toUserId);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

}
