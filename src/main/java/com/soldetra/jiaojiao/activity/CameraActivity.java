/*
 * Shows a choice screen with album, camera and cancel options. Each choice finishes the activity
 * with result code 400 and a "whitch" extra of "xiangce", "paizhao" or "quxiao", which reaches the
 * launching activity only if it started this one for a result. A tap on the from_camera_rel layout
 * counts as cancel, the same as the cancel text. finish is overridden so that every exit closes
 * without a transition animation.
 */
package com.soldetra.jiaojiao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;

public class CameraActivity extends BaseActivity {
    private Context context;
    private TextView from_xiangce_text,from_paizhao_text,from_cancel_text;
    private RelativeLayout from_camera_rel;

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.camera_activity);
        context=this;
    }

    @Override
    public void initView() {
        from_xiangce_text=findViewById(R.id.from_xiangce_text);
        from_paizhao_text=findViewById(R.id.from_paizhao_text);
        from_cancel_text=findViewById(R.id.from_cancel_text);
        from_camera_rel=findViewById(R.id.from_camera_rel);
    }

    @Override
    public void dealLogicBeforeInitView() {

    }

    @Override
    public void dealLogicAfterInitView() {
        from_xiangce_text.setOnClickListener(this);
        from_paizhao_text.setOnClickListener(this);
        from_cancel_text.setOnClickListener(this);
        from_camera_rel.setOnClickListener(this);
    }

    /**
     * No message type has a case, so every message falls through to default.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                default:
                    break;
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both the enter and exit animations removes the close transition. It
        // applies to every click path because each one ends by calling finish.
        overridePendingTransition(0,0);
    }

    @Override
    public void onClick(View v) {
        // A new result intent is built for each click. An id without a case sets no result and
        // leaves the screen open.
        Intent intent=new Intent();
        switch (v.getId()) {
            case R.id.from_xiangce_text:
                intent.putExtra("whitch","xiangce");
                setResult(400,intent);
                finish();
                break;
            case R.id.from_paizhao_text:
                intent.putExtra("whitch","paizhao");
                setResult(400,intent);
                finish();
                break;
            // Tapping the surrounding layout is treated as cancel and returns the same "quxiao"
            // result as the cancel text.
            case R.id.from_camera_rel:
                intent.putExtra("whitch","quxiao");
                setResult(400,intent);
                finish();
                break;
            case R.id.from_cancel_text:
                intent.putExtra("whitch","quxiao");
                setResult(400,intent);
                finish();
                break;
        }
    }
}
