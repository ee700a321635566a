/*
 * The remote debugging screen: the desktop tool's host and port (with the hosts used before), the
 * connect and disconnect buttons, the connection state and the actions the tool sends.
 */
package com.android.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welririx.easyclick.R;

import org.json.JSONArray;

import app.util.RemoteDebugManager;

/**
 * It is registered as the shared manager's listener in onCreate, so the DebugListener callbacks
 * below report connection progress on this screen.
 */
public class RemoteDebugActivity extends WithBackActivity implements RemoteDebugManager.DebugListener {
    private EditText hostEt;
    private EditText portEt;
    private TextView statusTv;
    private TextView actionsTv;

    @Override
    public int getViewId() {
        return R.layout.remote_debug_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("远程调试");
        setHeaderLeftAction(0, v -> finish());
        hostEt = findViewById(R.id.host_et);
        portEt = findViewById(R.id.port_et);
        statusTv = findViewById(R.id.status_tv);
        actionsTv = findViewById(R.id.actions_tv);
        RemoteDebugManager manager = RemoteDebugManager.getInstance();
        // The fields are prefilled from the singleton manager, so reopening the screen shows the
        // last server used; a null host becomes an empty field.
        hostEt.setText(manager.host == null ? "" : manager.host);
        portEt.setText(String.valueOf(manager.port));
        statusTv.setText(manager.isConnected() ? "已连接" : "未连接");
        LinearLayout history = findViewById(R.id.history_layout);
        JSONArray hosts = manager.loadHistory();
        // The null check sits in the loop condition, so a missing history adds no rows. Each row
        // keeps its own host, and a tap only copies it into the host field without connecting.
        for (int i = 0; hosts != null && i < hosts.length(); i++) {
            TextView item = new TextView(this);
            String host = hosts.optString(i);
            item.setText(host);
            item.setPadding(0, 12, 0, 12);
            item.setOnClickListener(v -> hostEt.setText(host));
            history.addView(item);
        }
        // The listener is set before the buttons are wired, so any connect started from this
        // screen reports back here.
        manager.setListener(this);
        findViewById(R.id.connect_btn).setOnClickListener(v -> {
            String host = hostEt.getText().toString().trim();
            // isDigitsOnly is true for empty text, so the length check is what sends an empty
            // field to the default; for example "8080" gives 8080, while "" or "80a" gives 10825.
            int port = TextUtils.isDigitsOnly(portEt.getText()) && portEt.length() > 0
                    ? Integer.parseInt(portEt.getText().toString()) : 10825;
            manager.setServer(host, port);
            manager.connect();
            // Retry is switched on after connect here, and the disconnect button switches it off
            // before disconnecting, the reverse order.
            manager.setRetryEnabled(true);
        });
        findViewById(R.id.disconnect_btn).setOnClickListener(v -> {
            manager.setRetryEnabled(false);
            manager.disconnect();
            // This is set directly because a click handler already runs on the UI thread.
            statusTv.setText("已断开");
        });
    }

    /**
     * Listener callbacks may arrive off the UI thread, so every status change is posted through
     * runOnUiThread.
     */
    private void status(String text) {
        runOnUiThread(() -> statusTv.setText(text));
    }

    @Override
    public void onStartConnect(String host, int port) {
        status("正在连接 " + host + ":" + port);
    }

    @Override
    public void onWsOpen(int httpStatus, String httpStatusMessage) {
        status("已连接");
    }

    @Override
    public void onWsMessage(String action, String message) {
        // Only the action name is appended, one per line; the message text is not shown.
        runOnUiThread(() -> actionsTv.append(action + "\n"));
    }

    @Override
    public void onWsClose(int code, String reason) {
        status("连接已关闭: " + reason);
    }

    @Override
    public void onWsError(String message) {
        status("连接错误: " + message);
    }

    @Override
    public void onWsRetryConnect(String host) {
        status("正在重连 " + host);
    }
}
