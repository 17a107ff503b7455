package com.soldetra.jiaojiao.activity.chat.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether the soft keyboard is up from the height a layout is measured with (the window
 * shrinks by the keyboard height when the keyboard opens). MeasureLinearLayout feeds it every
 * height measure spec; registered KeyBoardObservers get update(shown, keyboard height) when the
 * keyboard opens, closes or changes height. The last keyboard height is saved with
 * SharePrefenceUtils so a panel can take the keyboard's place.
 */
public class KeyBoardObservable {

    private final List<KeyBoardObserver> observers = new ArrayList<>();
    /**
     * The tallest height seen in the current orientation: the layout without a keyboard.
     */
    private int maxHeight;
    private int lastHeight = -1;
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    private boolean keyBoardVisible;
    private int keyBoardHeight;

    public void beforeMeasure(Context context, int heightMeasureSpec) {
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int nowOrientation = context.getResources().getConfiguration().orientation;
        if (nowOrientation != orientation) {
            // A rotation changes the full height, so start measuring afresh.
            orientation = nowOrientation;
            maxHeight = 0;
            lastHeight = -1;
        }
        if (height <= 0 || height == lastHeight) {
            return;
        }
        lastHeight = height;
        if (height > maxHeight) {
            maxHeight = height;
        }
        int difference = maxHeight - height;
        // Smaller changes (a bar shown or hidden) are not a keyboard.
        boolean visible = difference > context.getResources().getDisplayMetrics().heightPixels / 5;
        if (visible) {
            boolean changed = !keyBoardVisible || keyBoardHeight != difference;
            keyBoardVisible = true;
            keyBoardHeight = difference;
            if (changed) {
                SharePrefenceUtils.saveKeyBoardHeight(context, difference);
                notifyObservers(true, difference);
            }
        } else if (keyBoardVisible) {
            keyBoardVisible = false;
            notifyObservers(false, keyBoardHeight > 0 ? keyBoardHeight : SharePrefenceUtils.getKeyBoardHeight(context));
        }
    }

    public boolean isKeyBoardVisibile() {
        return keyBoardVisible;
    }

    public void register(KeyBoardObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unRegister(KeyBoardObserver observer) {
        observers.remove(observer);
    }

    private void notifyObservers(boolean shown, int height) {
        for (KeyBoardObserver observer : new ArrayList<>(observers)) {
            observer.update(shown, height);
        }
    }
}
