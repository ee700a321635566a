/*
 * The settings screen: its layout holds every row ServiceSettingsPanel binds.
 */
package com.android.ui;

import android.os.Bundle;

import com.welririx.easyclick.R;
import com.welririx.ui.ServiceSettingsPanel;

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
        new ServiceSettingsPanel(this);
    }
}
