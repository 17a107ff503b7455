/*
 * Screen showing the a_mode layout that only closes itself when the top cancel view is tapped. The
 * BaseActivity hooks split the setup: setContentLayout inflates the layout, initView looks up
 * top_cancel, and dealLogicAfterInitView attaches the listener.
 */
package com.soldetra.jiaojiao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;

public class ABC extends BaseActivity{
    private Context context;
    private ImageView top_cancel;

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.a_mode);
        context=this;
    }

    @Override
    public void initView() {
        top_cancel=findViewById(R.id.top_cancel);
    }

    @Override
    public void dealLogicBeforeInitView() {

    }

    @Override
    public void dealLogicAfterInitView() {
        // Relies on initView having already assigned top_cancel; calling this first would throw a
        // NullPointerException.
        top_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.top_cancel){
            finish();
        }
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
}
