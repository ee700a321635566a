/*
 * Provides the cloud-control settings screen, where the user edits the server address, device
 * number and heartbeat interval, switches the cloud service on or off, grants or removes
 * device-admin rights and tests the server connection. onCreate creates the AdminHelper and then
 * calls initView, which wires every button and fills the fields from CloudConfig. saveBtn writes
 * the fields back into CloudConfig. testConnect saves first, then runs the check on a worker
 * thread and reports each outcome into msg_tv through runOnUiThread. When isDebugVersion is false,
 * the server address cannot be edited and is shown only as a placeholder.
 */
package com.android.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.welririx.App;
import com.welririx.cloud.admin.AdminHelper;
import com.welririx.easyclick.R;

import app.util.AppController;
import app.util.CloudConfig;
import app.util.CloudUtils;
import app.util.DeviceResponse;
import app.util.TemplateConfig;

public class CloudSettingActivity extends WithBackActivity {
    EditText url_et;
    EditText device_no_et;
    EditText secret_et;
    EditText deviceId_et;
    TextView save_btn;
    ProgressDialog progressDialog;
    TextView clearBtn;
    private Switch cloudSwitch;
    private TextView msg_tv;
    private TextView admin_btn;
    EditText heart_time_et;
    AdminHelper adminUtil;

    @Override
    public int getViewId() {
        return R.layout.cloud_setting_activity;
    }

    /**
     * Reads the form and stores it in CloudConfig; an empty address aborts with a toast before
     * anything is written, while an empty device number is still stored as is.
     */
    private void saveBtn() {
        String  url = url_et.getText().toString();
        String  no = device_no_et.getText().toString();
        String  secret = secret_et.getText().toString();
        String heartTime = heart_time_et.getText().toString();
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "请输入远程地址", Toast.LENGTH_SHORT).show();
            return;
        }
        CloudConfig.getInstance().put("deviceNo",no);
        CloudConfig.getInstance().put("cloudSecret",secret);
        //正式版固定不可用改
        if (isDebugVersion()) {
            CloudConfig.getInstance().put("cloudUrl",url);
            CloudConfig.getInstance().setCloudUrl(url);
        }

        // Heartbeat defaults to 5 and is floored at 1: "abc" fails to parse and keeps 5, "0" or
        // "-3" become 1, "30" stays 30.
        int t = 5;
        try {
            t = Integer.parseInt(heartTime);
            if (t <= 1) {
                t = 1;
            }
        } catch (Exception e) {
        }
        CloudConfig.getInstance().put("heartTime",t);
        // The toggle is written here as well as in the switch listener, so saving always stores
        // the switch's current state.
        CloudConfig.getInstance().put("cloudServiceToggle",cloudSwitch.isChecked());
        AppController.getInstance().showToast("保存成功");
    }

    private void showDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("正在连接远程...");
        progressDialog.show();
    }

    /**
     * Posts the dismissal to the app handler, so the worker thread in testConnect can call it;
     * returns early if the dialog was never created.
     */
    private void dismissDialog() {
        if (progressDialog==null) {
            return;
        }
        App.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The isShowing check keeps the dismissal harmless when the dialog is already
                // closed.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }
    /**
     * Shows a progress dialog, then queries the server on a background thread and appends the
     * outcome to msg_tv, ending in one of four cases: no address, null reply, error reply or
     * success.
     */
    private void testConnect() {
        // Saves first so the values on screen are stored before the connection check runs.
        saveBtn();
        showDialog();
        new Thread(){
            @Override
            public void run() {

                String url = CloudUtils.getServerUrl();
                if (TextUtils.isEmpty(url)) {
                    AppController.getInstance().showToast("没有找到云服务器地址");
                    // msg_tv may only be touched on the UI thread, so every append is wrapped in
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            msg_tv.append("\n没有找到云服务器地址");
                        }
                    });
                    dismissDialog();
                    return;
                }
                Log.d("testConnect", "testConnect: "+ url);
                DeviceResponse data = CloudUtils.testConnection();

                // Dismissed before the result branches, so every path after the check closes the
                // dialog.
                dismissDialog();

                if (data == null) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppController.getInstance().showToast("连接服务器返回空");
                            msg_tv.append("\n连接服务器返回空");
                        }
                    });
                    return;
                }
                if (!data.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String str = "错误代码: "+data.getCode()+"  消息: "+data.getMessage();
                            AppController.getInstance().showToast(str);
                            msg_tv.append("\n"+str);
                        }
                    });
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String str = "";
                        // A successful reply without a data payload only prints a success text,
                        // with no device details.
                        if (data.getData() != null) {
                            StringBuffer stringBuffer = new StringBuffer("服务器连接成功\n设备号:");

                            // An empty device number from the server leaves the local field and
                            // the stored deviceNo unchanged and prints a setup hint instead.
                            if (TextUtils.isEmpty(data.getData().deviceNo)) {
                                AppController.getInstance().showToast("请到云控[设备管理-未分配设备按钮]为[本设备]设置设备号");
                                stringBuffer.append("请到云控[设备管理-未分配设备按钮]为[本设备]设置设备号");
                                stringBuffer.append("\n");
                            } else {
                                // A non-empty server device number overwrites both the on-screen
                                // field and the stored deviceNo.
                                device_no_et.setText(data.getData().deviceNo);
                                stringBuffer.append(data.getData().deviceNo);
                                stringBuffer.append("\n");
                                CloudConfig.getInstance().put("deviceNo",data.getData().deviceNo);
                            }

                            stringBuffer
                                    .append("品牌:").append(data.getData().brand).append("\n")
                                    .append("机型:").append(data.getData().model)
                            ;
                            str = stringBuffer.toString();
                        } else {
                            str = "服务器连接成功,请点击重启程序按钮";
                        }

                        AppController.getInstance().showToast("连接测试成功");
                        msg_tv.append("\n"+str + "\n" + data.getMessage());
                    }
                });
            }
        }.start();
    }

    /**
     * The "debug" behaviour is decided entirely by TemplateConfig.isEasyClick().
     */
    public boolean isDebugVersion() {
        return TemplateConfig.isEasyClick();
    }


    private void initView() {
        url_et = findViewById(R.id.url_et);
        device_no_et = findViewById(R.id.port_et);
        secret_et = findViewById(R.id.secret_et);
        deviceId_et = findViewById(R.id.deviceId_et);
        heart_time_et = findViewById(R.id.heart_time_et);
        save_btn = findViewById(R.id.save_btn);
        save_btn.setOnClickListener(v->saveBtn());
        // The address field is editable only in the debug variant, matching saveBtn, which stores
        // the address only there.
        url_et.setEnabled(isDebugVersion());
        // The device ID is shown for reference and can never be edited.
        deviceId_et.setEnabled(false);

        findViewById(R.id.reboot_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the current process, so changes such as the cloud switch take effect on the
                // next launch.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });

        msg_tv = findViewById(R.id.msg_tv);
        clearBtn = findViewById(R.id.clearBtn);
        // Despite its name, clearBtn runs the connection test.
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testConnect();
            }
        });
        cloudSwitch = findViewById(R.id.cloudSwitch);
        // The switch starts from the stored state; setChecked runs before the listener is
        // attached, so it does not trigger a write or a toast.
        cloudSwitch.setChecked(CloudConfig.isCloudServiceEnabled());
        cloudSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is stored immediately, and the toast tells the user that a restart
                // is needed for it to take effect.
                CloudConfig.getInstance().put("cloudServiceToggle",isChecked);
                Toast.makeText(CloudSettingActivity.this,isChecked?"云控服务已开启,重启进程生效":"云控服务已关闭,重启进程生效",Toast.LENGTH_SHORT).show();
            }
        });

        admin_btn = findViewById(R.id.admin_btn);
        admin_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks that an admin change was requested, so onResume refreshes the button label
                // when the activity comes back to the foreground.
                clickAdmin = true;
                if (adminUtil.isAdminActive()) {
                    adminUtil.removeAdmin();
                } else {
                    adminUtil.grantAdmin();
                }
            }
        });
        if (adminUtil.isAdminActive()) {
            admin_btn.setText("取消管理员授权");
        } else {
            admin_btn.setText("授予管理员权限");
        }
        findViewById(R.id.tetadmin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adminUtil.showAdminInfo();
            }
        });

        // The debug variant shows the configured address, while the other variant asks CloudUtils
        // for the address it uses.
        String  url;
        if (isDebugVersion()) {
            url = CloudConfig.getInstance().getCloudUrl();
        } else {
            url = CloudUtils.getServerUrl();
        }
        String  no = CloudConfig.getInstance().getString("deviceNo");
        String  secret = CloudConfig.getInstance().getString("cloudSecret");
        int heartTime = CloudConfig.getInstance().getInt("heartTime");
        String  deviceId = CloudConfig.getInstance().getDeviceId();

        if (!TextUtils.isEmpty(deviceId)) {
            deviceId_et.setText(deviceId);
        }
        if (!TextUtils.isEmpty(url)) {
            if (isDebugVersion()) {
                url_et.setText(url);
            } else {
                // Outside the debug variant the real address is never displayed, only a
                // placeholder text.
                url_et.setText("已设置");
            }
        }
        if (!TextUtils.isEmpty(no)) {
            device_no_et.setText(no);
        }
        if (!TextUtils.isEmpty(secret)) {
            secret_et.setText(secret);
        }
        // A stored heartbeat below 1 leaves the field empty; values saved through saveBtn are
        // always at least 1.
        if (heartTime >= 1) {
            heart_time_et.setText(heartTime+"");
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("企业云设置");
        setHeaderLeftAction(0,v->finish());
        // Must be created before initView, which calls adminUtil.isAdminActive() while setting the
        // admin button label.
        adminUtil = new AdminHelper(this);
        initView();

    }

    /**
     * Set by the admin button and cleared by onResume, so the label is refreshed only after an
     * admin click.
     */
    public boolean clickAdmin = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the admin state once after an admin click and updates the label to match, then
        // clears the flag.
        if (clickAdmin) {
            clickAdmin = false;
            if (adminUtil.isAdminActive()) {
                admin_btn.setText("取消管理员授权");
            } else {
                admin_btn.setText("授予管理员权限");
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
