/*
 * Stand-in for com.kongzue.dialog.v3.MessageDialog: a platform AlertDialog with a title, a
 * message and an OK button.
 */
package com.kongzue.dialog.v3;

import android.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

public class MessageDialog {

    public static AlertDialog show(AppCompatActivity activity, CharSequence title, CharSequence message) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
