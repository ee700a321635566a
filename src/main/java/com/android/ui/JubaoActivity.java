/*
 * Displays a device-information text: onCreate binds the text view and then starts a worker thread
 * that builds the text through AppController and posts it to the app handler for display.
 */
package com.android.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.welririx.App;
import com.welririx.easyclick.R;

import app.util.AppController;

public class JubaoActivity extends WithBackActivity {
    TextView textView = null;

    private  void getInfo() {

        // Built on the worker thread; a null result leaves the text view unchanged.
        String str = AppController.getInstance().buildDeviceInfo();

        if (str!=null) {
            App.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    textView.setText(str);
                }
            });
        }

    }

    @Override
    public int getViewId() {
        return R.layout.jubao_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("开发者信息");
        setHeaderLeftAction(0,v->finish());

        // Bound before the thread starts, so the runnable posted by getInfo always finds the view
        // assigned.
        textView = findViewById(R.id.info);

        new Thread(){
            @Override
            public void run() {
                getInfo();
            }
        }.start();

    }
}
