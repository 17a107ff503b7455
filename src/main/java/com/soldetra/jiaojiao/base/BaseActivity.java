package com.soldetra.jiaojiao.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Base of every screen: onCreate runs the four steps in order (layout, logic before the views,
 * views, logic after the views), and the screen stays in BaseApplication.unDestroyActivityList
 * until it is destroyed, so log-out and an expired token can close all of them.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.unDestroyActivityList.add(this);
        setContentLayout(savedInstanceState);
        dealLogicBeforeInitView();
        initView();
        dealLogicAfterInitView();
    }

    @Override
    protected void onDestroy() {
        BaseApplication.unDestroyActivityList.remove(this);
        super.onDestroy();
    }

    /** Sets the layout (after setStatusBarStyle) and the screen's context. */
    public abstract void setContentLayout(Bundle savedInstanceState);

    /** Reads the intent's extras and whatever the views need before they are looked up. */
    public abstract void dealLogicBeforeInitView();

    /** Looks the views up. */
    public abstract void initView();

    /** Sets listeners and sends the first requests. */
    public abstract void dealLogicAfterInitView();

    /** A white status bar with dark icons. */
    protected void setStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.WHITE);
            setAndroidNativeLightStatusBar(this, true);
        }
    }

    /** Dark status bar icons when dark is true, light ones otherwise. */
    @SuppressLint("InlinedApi")
    public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(dark ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        editText.clearFocus();
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public boolean isMobile(String number) {
        return number != null && Pattern.matches("^1[3-9]\\d{9}$", number);
    }

    /** Dials the number. */
    public void call(String phoneNumber) {
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
    }
}
