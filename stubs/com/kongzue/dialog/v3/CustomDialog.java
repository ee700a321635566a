/*
 * Stand-in for com.kongzue.dialog.v3.CustomDialog: a platform Dialog showing a layout that the
 * caller binds in OnBindView.
 */
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDismissListener;

public class CustomDialog {

    public interface OnBindView {
        void onBind(CustomDialog dialog, View v);
    }

    private final Dialog dialog;
    private final View view;
    private final OnBindView onBindView;
    private boolean bound;

    private CustomDialog(AppCompatActivity activity, int layoutId, OnBindView onBindView) {
        this.dialog = new Dialog(activity);
        this.view = LayoutInflater.from(activity).inflate(layoutId, null);
        this.onBindView = onBindView;
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static CustomDialog build(AppCompatActivity activity, int layoutId, OnBindView onBindView) {
        return new CustomDialog(activity, layoutId, onBindView);
    }

    public static CustomDialog show(AppCompatActivity activity, int layoutId, OnBindView onBindView) {
        CustomDialog d = build(activity, layoutId, onBindView);
        d.show();
        return d;
    }

    public CustomDialog show() {
        if (!bound && onBindView != null) {
            bound = true;
            onBindView.onBind(this, view);
        }
        dialog.show();
        return this;
    }

    public CustomDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public CustomDialog setOnDismissListener(OnDismissListener listener) {
        dialog.setOnDismissListener(d -> listener.onDismiss());
        return this;
    }

    public void doDismiss() {
        dialog.dismiss();
    }
}
