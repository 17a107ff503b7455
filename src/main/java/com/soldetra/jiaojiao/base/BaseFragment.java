package com.soldetra.jiaojiao.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the home screen's tabs: each tab listens to its own views' clicks.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected final String TAG = getClass().getSimpleName();
}
