/*
 * The settings screen: its layout holds every row ServiceSettingsPanel binds. The panel's 激活本机
 * button activates this device's agent off the UI thread, as ImportLib.activeSelf does, then shows
 * the answer and refreshes the activation row.
 */
package com.android.ui;

import android.os.Bundle;

import com.gdactive.main.adapter.DeviceInfo;
import com.hjq.toast.ToastUtils;
import com.welririx.easyclick.R;
import com.welririx.ui.ServiceSettingsPanel;

import app.util.ActivateTask;
import app.util.BaseAdbTask;

public class SettingActivity extends WithBackActivity {

    @Override
    public int getViewId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("系统设置");
        setHeaderLeftAction(0, v -> finish());
        ServiceSettingsPanel panel = new ServiceSettingsPanel(this);
        panel.activeSelfButton.setOnClickListener(v -> new Thread(() -> {
            DeviceInfo device = BaseAdbTask.create();
            new ActivateTask(getApplicationContext(), device).setActiveType(1);
            runOnUiThread(() -> {
                ToastUtils.show(device.activeMessage);
                panel.checkDeviceActivated();
            });
        }).start());
    }
}
