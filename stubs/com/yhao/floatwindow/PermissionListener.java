/*
 * Stand-in for the float-window library's permission callback: onSuccess when the overlay
 * permission is held, onFail when it is not.
 */
package com.yhao.floatwindow;

public interface PermissionListener {
    void onSuccess();

    void onFail();
}
