/*
 * Stores and reads the soft keyboard height in a private preferences file named keyboard, under
 * the key height.
 */
package com.soldetra.jiaojiao.activity.chat.custom;

import android.content.Context;
import android.support.annotation.NonNull;

public class SharePrefenceUtils {

	public static final String KEYBOARD = "keyboard";
	public static final String HEIGHT = "height";

	/**
	 * 保存键盘高度
	 */
	public static void saveKeyBoardHeight(@NonNull Context context, int keyboardNowHeight) {
		// commit writes synchronously, so this call blocks until the value is stored.
		context.getSharedPreferences(KEYBOARD, Context.MODE_PRIVATE).edit().putInt(HEIGHT, keyboardNowHeight).commit();
	}

	/**
	 * 获取默认键盘高度 如果第一次调用这个肯定返回的默认高度
	 */
	public static int getKeyBoardHeight(@NonNull Context context) {
		// Shifting right by one halves the screen height; 1920 pixels gives a default of 960 until
		// a height has been saved.
		int defaultHeight =  context.getResources().getDisplayMetrics().heightPixels>>1;
		return context.getSharedPreferences(KEYBOARD, Context.MODE_PRIVATE).getInt(HEIGHT, defaultHeight);
	}
}
