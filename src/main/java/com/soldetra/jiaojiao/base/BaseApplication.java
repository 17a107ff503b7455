package com.soldetra.jiaojiao.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.soldetra.jiaojiao.chat.bean.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The application: holds the context that screens and helpers use from their field initialisers,
 * the screens not yet destroyed, and each chat's message list by square id.
 */
public class BaseApplication extends Application {

    public static Context mContext;
    public static List<Activity> unDestroyActivityList = new ArrayList<>();
    public static HashMap<String, List<ChatMessage>> chatListHashMap = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }
}
