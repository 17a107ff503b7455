/*
 * Callback receiving whether the soft keyboard is open and its current height.
 */
package com.soldetra.jiaojiao.activity.chat.custom;

public interface KeyBoardObserver{
	void  update(boolean keyboardOpen, int keyboardNowHeight);
}
