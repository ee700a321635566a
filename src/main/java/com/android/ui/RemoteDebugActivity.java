/*
 * The remote debugging screen (host, port, history, connect and disconnect, the incoming actions).
 * Its work is owned by the issue "Debug server and remote debugging".
 */
package com.android.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class RemoteDebugActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("Debug server and remote debugging");
    }
}
