/*
 * Stand-in for com.hjq.xtoast.OnClickListener: a click on a view inside an XToast window.
 */
package com.hjq.xtoast;

import android.view.View;

public interface OnClickListener<V extends View> {
    void onClick(XToast toast, V view);
}
