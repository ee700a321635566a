/*
 * A page of the script-built screen: the view the UI script built.
 */
package com.android.ui.nativeui;

import android.app.Activity;
import android.view.View;

import com.android.ui.base.BaseViewFragment;

public class NativeFragment extends BaseViewFragment {

    public NativeFragment(Activity activity, View view) {
        super(activity);
        this.parentView = view;
    }

    @Override
    public View onCreateView() {
        return parentView;
    }
}
