/*
 * Stand-in for com.kongzue.dialog.interfaces.OnDismissListener (the kongzue dialog library is not
 * served here): told when a dialog closes.
 */
package com.kongzue.dialog.interfaces;

public interface OnDismissListener {
    void onDismiss();
}
