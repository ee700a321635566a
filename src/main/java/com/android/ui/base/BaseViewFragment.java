/*
 * A page of a ViewPager screen: a view made on demand for its activity, and a say in key presses.
 */
package com.android.ui.base;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

public abstract class BaseViewFragment {
    private final Activity activity;
    protected View parentView;

    public BaseViewFragment(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public abstract View onCreateView();

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
