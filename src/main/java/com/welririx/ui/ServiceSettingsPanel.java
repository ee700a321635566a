/*
 * Binds the service settings screen's checkboxes, text fields and buttons to the app configuration
 * and to runtime services. The constructor looks up every view from the activity and wires
 * listeners. It calls loadSettings to fill states from ServiceConfig and from live checks, and it
 * starts background threads for checks that may block. Tapping a settings row flips its box by
 * hand and sends only that one key to AppController.applyConfig through postSetting. Starting or
 * stopping the automation service or the debug server shows a modal ProgressDialog and runs the
 * work on App's executor. A worker thread waits on a latch with a timeout, then re-reads the real
 * state and applies it on the UI thread.
 */
package com.welririx.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.welririx.App;
import com.welririx.abtest.sdk.R;
import com.welririx.abtest.testcase.service.MyWallpaperService;
import com.hjq.toast.ToastUtils;
import com.kongzue.dialog.v3.MessageDialog;
import com.yhao.floatwindow.FloatActivity;
import com.yhao.floatwindow.PermissionUtil;
import com.yhao.floatwindow.PermissionListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.util.ActivationChecker;
import app.util.FeatureFlags;
import app.util.AppController;
import app.util.LauncherHelper;
import app.util.BatteryOptHelper;
import app.util.AppLog;
import app.util.AgentManager;
import app.util.ServiceConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All views are looked up once, in the constructor, and methods are called on them at once, so the
 * activity's layout holding these ids must already be set when this is created.
 */
public class ServiceSettingsPanel {
    CheckBox wallpaperBox;
    CheckBox accModeBox;
    CheckBox agentModeBox;
    CheckBox autoStartBox;
    CheckBox logFloatBox;
    CheckBox ctrlFloatBox;
    CheckBox serviceRunScriptBox;
    CheckBox ignoreBatteryTipBox;
    CheckBox homeKeyBox;
    CheckBox batteryOptBox;
    CheckBox floatPermissionBox;
    CheckBox rootPermissionBox;
    EditText activePasswordField;
    EditText activePortField;
    CheckBox launcherServiceBox;
    CheckBox debugServerBox;
    CheckBox startStopAutoBox;
    CheckBox activeStatusBox;
    public View activeSelfButton;
    public View activeOtherButton;
    View saveActiveInfoButton;

    /**
     * Used as the context for progress dialogs and message dialogs, and as the target of
     * runOnUiThread for results computed on worker threads.
     */
    Activity activity;

    public ServiceSettingsPanel(Activity activity){
        this.activity = activity;
        this.accModeBox = activity.findViewById(R.id.acc_mode);
        this.agentModeBox = activity.findViewById(R.id.agent_mode);
        this.autoStartBox = activity.findViewById(R.id.auto_start_service);
        this.logFloatBox  = activity.findViewById(R.id.log_float_window);
        this.ctrlFloatBox = activity.findViewById(R.id.ctrl_float_window);
        this.serviceRunScriptBox = activity.findViewById(R.id.service_start_run_script);
        this.ignoreBatteryTipBox = activity.findViewById(R.id.ignore_battery_opt_tip);
        this.wallpaperBox = activity.findViewById(R.id.set_wallpaper_service);
        this.homeKeyBox = activity.findViewById(R.id.home_key_start_stop);
        this.batteryOptBox = activity.findViewById(R.id.set_battery_opt_service);
        this.floatPermissionBox = activity.findViewById(R.id.float_permission);
        this.rootPermissionBox = activity.findViewById(R.id.root_permission);
        this.activePasswordField = activity.findViewById(R.id.active_password_et);
        this.activePortField = activity.findViewById(R.id.active_port_et);
        this.saveActiveInfoButton = activity.findViewById(R.id.save_active_info_btn);
        // Both fields are written into the shared settings object before saveConfig, so the saved
        // config always holds the password and the port from the same tap; the text is stored as
        // typed, with no checks.
        this.saveActiveInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.getInstance().getSettings().setActivePassword(
                        ServiceSettingsPanel.this.activePasswordField.getText().toString());
                AppController.getInstance().getSettings().setActivePort(
                        ServiceSettingsPanel.this.activePortField.getText().toString());
                AppController.getInstance().saveConfig();
                AppController.getInstance().showToast("保存激活器信息成功");
            }
        });
        // launcherServiceBox and debugServerBox must be found before loadSettings runs, because it
        // sets their checked states; the views found after it are not used by loadSettings.
        this.launcherServiceBox  = activity.findViewById(R.id.set_launcher_service);
        this.debugServerBox = activity.findViewById(R.id.open_debug_server);
        this.loadSettings();

        this.startStopAutoBox = activity.findViewById(R.id.start_stop_auto_service);
        this.activeStatusBox = activity.findViewById(R.id.active_status);
        this.activeSelfButton = activity.findViewById(R.id.active_self_btn);
        this.activeOtherButton = activity.findViewById(R.id.active_other_btn);

        // The listener goes on the box's parent row, which flips the box by hand so
        // toggleAutoService reads the state the user asked for; with no parent the row gets no
        // listener.
        ViewGroup group = (ViewGroup)this.startStopAutoBox.getParent();
        if(group != null){
            group.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    boolean checked = ServiceSettingsPanel.this.startStopAutoBox.isChecked();
                    ServiceSettingsPanel.this.startStopAutoBox.setChecked(!checked);
                    toggleAutoService();
                }
            });
        }

        // Tapping the activation row runs the activation check again rather than toggling the box,
        // so its state always comes from ActivationChecker.
        group = (ViewGroup)this.activeStatusBox.getParent();
        if(group != null) {
            group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceSettingsPanel.this.checkDeviceActivated();
                }
            });
        }

        // The cast needs the activity to be an AppCompatActivity; the button only shows a message
        // dialog and changes no state.
        this.activeOtherButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                MessageDialog.show((AppCompatActivity)ServiceSettingsPanel.this.activity,
                        "功能预告", "即将到来，赞助加速更新");
            }
        });

        // isScriptRunning is queried off the UI thread, and only the result is applied through
        // runOnUiThread, because views may be touched only on the UI thread.
        new Thread(){
            public void run(){
                final boolean ret = AppController.getInstance().isScriptRunning();
                ServiceSettingsPanel.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ServiceSettingsPanel.this.startStopAutoBox.setChecked(ret);
                    }
                });
            }
        }.start();

        // Same pattern for the activation status: the possibly slow check runs on this thread and
        // setActiveStatus runs on the UI thread.
        new Thread(){
            private void setActiveStatus(boolean status){
                ServiceSettingsPanel.this.activeStatusBox.setChecked(status);
            }
            public void run(){
                final boolean ret = ActivationChecker.isActivated();
                ServiceSettingsPanel.this.activity.runOnUiThread(
                        () -> setActiveStatus(ret));
            }
        }.start();

        // A CheckBox toggles itself before its click listener runs, but this handler ignores the
        // new state; requestFloatPermission acts only on whether the app is already the default
        // home.
        this.launcherServiceBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceSettingsPanel.this.requestFloatPermission();
            }
        });
        // Because the box has already toggled when this runs, toggleDebugServer sees the state the
        // user just asked for and starts or stops the server to match.
        this.debugServerBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ServiceSettingsPanel.this.toggleDebugServer();
            }
        });
    }

    /**
     * Each caller puts a single key into the object, so only the changed setting is sent to
     * applyConfig, never the full settings set.
     */
    private void postSetting(JSONObject requestObject){
        AppController.getInstance().applyConfig(requestObject);
    }


    /**
     * Re-queries activation on a worker thread, then updates the box and shows a hint toast only
     * when the device is not activated.
     */
    public void checkDeviceActivated(){
        new Thread(){
            public void run(){
                boolean activated = ActivationChecker.isActivated();
                ServiceSettingsPanel.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ServiceSettingsPanel.this.activeStatusBox.setChecked(activated);
                        if(!activated){
                            ToastUtils.show("请先激活设备,具体操作参考文档");
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Shared by both toggles: each toggle replaces it with a new dialog, and applyResult dismisses
     * whichever dialog the field holds when it runs.
     */
    ProgressDialog progressDialog = null;

    /**
     * Reads the box after the row handler has flipped it: checked means start the agent, unchecked
     * means the stop branch; both end by setting the box from isScriptRunning.
     */
    private void toggleAutoService(){


        if(this.startStopAutoBox.isChecked()){
            // 是否选中，加载框显示
            progressDialog = new ProgressDialog(activity);
            // The dialog can't be dismissed by tapping outside, so it stays up until applyResult
            // dismisses it on the UI thread.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("正在开启自动化服务");
            progressDialog.show();

            new Thread(){
                private void applyResult(boolean[] ret){
                    ServiceSettingsPanel.this.startStopAutoBox.setChecked(ret[0]);
                    ServiceSettingsPanel.this.progressDialog.dismiss();
                    if(ret[0]) {
                        ToastUtils.show("自动化服务开启成功,可以快乐的做测试了");
                    }
                }

                // The result goes into slot 0 of the given array before countDown.
                private static void fetchResult(boolean[] ret, CountDownLatch mDownLatch){
                    ret[0] = AgentManager.getInstance(App.getContext()).startAgent();
                    mDownLatch.countDown();
                }

                public void run(){
                    CountDownLatch mDownLatch = new CountDownLatch(1);
                    final boolean[] ret = new boolean[1];
                    // The worker gets an array of its own, so a start that ends after the wait
                    // cannot overwrite the status read below.
                    App.getExecutorService().execute(()->fetchResult(new boolean[1],mDownLatch));
                    try {
                        // Waits at most 20000 ms for startAgent; an interrupt or other exception
                        // is swallowed and the code goes on to the status query.
                        mDownLatch.await(20000, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {}
                    // The box is set from a fresh isScriptRunning query taken after the wait, so
                    // it shows the state at that moment whether the latch was released or the 20 s
                    // ran out. For example, if startAgent hangs, the dialog closes after 20 s and
                    // the box shows whatever isScriptRunning reports then.
                    ret[0] = AppController.getInstance().isScriptRunning();
                    ServiceSettingsPanel.this.activity.runOnUiThread(
                            () -> applyResult(ret));
                    }
            }.start();
        }else{// 未选中的话，取消选中（加载框显示）
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("正在关闭自动化服务");
            progressDialog.show();

            new Thread(){

                private void applyResult(boolean[] ret){
                    ServiceSettingsPanel.this.startStopAutoBox.setChecked(ret[0]);
                    ServiceSettingsPanel.this.progressDialog.dismiss();
                }

                private static void fetchResult(boolean[] ret, CountDownLatch mDownLatch){
                    // This branch runs checkAgentReady on the executor; after a wait of at most
                    // 10000 ms its answer is replaced by isScriptRunning.
                    ret[0] = AgentManager.getInstance(App.getContext()).checkAgentReady();
                    mDownLatch.countDown();
                }

                public void run(){
                    CountDownLatch mDownLatch = new CountDownLatch(1);
                    final boolean[] ret = new boolean[1];
                    App.getExecutorService().execute(()->fetchResult(new boolean[1],mDownLatch));
                    try {
                        mDownLatch.await(10000, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {}
                    ret[0] = AppController.getInstance().isScriptRunning();
                    ServiceSettingsPanel.this.activity.runOnUiThread(
                            () -> applyResult(ret));
                }
            }.start();
        }
    }

    /**
     * Acts only when the app isn't the default home: it clears the preferred home, then opens the
     * system chooser so the user can pick again; the box is refreshed only by loadSettings.
     */
    private void requestFloatPermission(){

        if(LauncherHelper.isDefaultHome(App.getContext())){
            this.launcherServiceBox.setChecked(true);
            return;
        }else{
            // 先清除默认Launcher
            LauncherHelper.clearPreferredHome(App.getContext());
            // 然后重新打开launcher选择界面
            LauncherHelper.launchHomeChooser(App.getContext());

        }
    }

    /**
     * Mirrors toggleAutoService for the debug server: a 20 s wait when starting, 10 s when
     * stopping, and the box always ends up set from isDebugServerRunning.
     */
    private void toggleDebugServer(){
        if(this.debugServerBox.isChecked()){

            // 是否选中，加载框显示
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("正在开启调试服务");
            progressDialog.show();

            new Thread(){

                private void applyResult(boolean[] ret){
                    ServiceSettingsPanel.this.debugServerBox.setChecked(ret[0]);
                    ServiceSettingsPanel.this.progressDialog.dismiss();
                    if(ret[0]) {
                        ToastUtils.show("调试服务开启成功,可以使用开发工具连接了");
                    }
                }

                // startDebugServer runs on the executor so a slow start blocks neither the UI
                // thread nor, past the timeout, this waiting thread.
                private static void fetchResult(boolean[] ret, CountDownLatch mDownLatch){
                    AppLog appLog = AppLog.getInstance(App.getContext());
                    ret[0] = appLog.startDebugServer();
                    mDownLatch.countDown();
                }

                public void run() {
                    CountDownLatch mDownLatch = new CountDownLatch(1);
                    final boolean[] ret = new boolean[1];
                    App.getExecutorService().execute(()->fetchResult(new boolean[1],mDownLatch));
                    try {
                        mDownLatch.await(20000, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {}
                    // The return of startDebugServer is replaced by a direct isDebugServerRunning
                    // query, so the box reflects the server's state after the wait.
                    AppLog appLog = AppLog.getInstance(App.getContext());
                    ret[0] = appLog.isDebugServerRunning();
                    ServiceSettingsPanel.this.activity.runOnUiThread(
                            () -> applyResult(ret));
                }
            }.start();
        }else{
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("正在关闭调试服务");
            progressDialog.show();

            new Thread(){

                private void applyResult(boolean[] ret){
                    ServiceSettingsPanel.this.debugServerBox.setChecked(ret[0]);
                    ServiceSettingsPanel.this.progressDialog.dismiss();
                }

                // Stops the server and then reads whether it is still running, so slot 0 holds
                // true only if the stop left it running.
                private static void fetchResult(boolean[] ret, CountDownLatch mDownLatch){
                    AppLog appLog = AppLog.getInstance(App.getContext());
                    appLog.stopDebugServer();
                    ret[0] = appLog.isDebugServerRunning();
                    mDownLatch.countDown();
                }

                public void run(){
                    CountDownLatch mDownLatch = new CountDownLatch(1);
                    final boolean[] ret = new boolean[1];
                    App.getExecutorService().execute(()->fetchResult(new boolean[1],mDownLatch));
                    try {
                        mDownLatch.await(10000, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {}
                    AppLog appLog = AppLog.getInstance(App.getContext());
                    // Read again after the wait, so a stop that ran past the 10 s timeout still
                    // leaves the box showing the server as running.
                    ret[0] = appLog.isDebugServerRunning();
                    ServiceSettingsPanel.this.activity.runOnUiThread(
                            () -> applyResult(ret));
                }
            }.start();
        }
    }
    /**
     * Fills every settings view from ServiceConfig and from live system checks, and installs the
     * row listeners. Calling it again resets the states, replaces the listeners and starts another
     * root check thread.
     */
    public void loadSettings(){
        String activePass = AppController.getInstance().getSettings().getActivePassword();
        this.activePasswordField.setText(activePass);
        String activePort = AppController.getInstance().getSettings().getActivePort();
        this.activePortField.setText(activePort);
        this.debugServerBox.setChecked(AppLog.getInstance(App.getContext()).isDebugServerRunning());
        ServiceConfig settings = AppController.getInstance().getSettings();
        // Any running mode starting with "acc" selects the acc box; every other value selects the
        // agent box. Only one box is checked here.
        CheckBox modeBox = settings.getRunningMode().startsWith("acc")?
                this.accModeBox:this.agentModeBox;
        modeBox.setChecked(true);
        ((ViewGroup)this.accModeBox.getParent()).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                boolean checked = ServiceSettingsPanel.this.accModeBox.isChecked();
                ServiceSettingsPanel.this.accModeBox.setChecked(!checked);
                ServiceSettingsPanel.this.agentModeBox.setChecked(checked);
                JSONObject requestObject = new JSONObject();
                try {
                    requestObject.put("running_mode",
                            ServiceSettingsPanel.this.accModeBox.isChecked()?"无障碍模式":"代理模式");
                    postSetting(requestObject);
                }catch(JSONException e){}
            }
        });
        ((ViewGroup)this.agentModeBox.getParent()).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                boolean checked = ServiceSettingsPanel.this.agentModeBox.isChecked();
                ServiceSettingsPanel.this.agentModeBox.setChecked(!checked);
                ServiceSettingsPanel.this.accModeBox.setChecked(checked);
                JSONObject requestObject = new JSONObject();
                try{
                    requestObject.put("running_mode",
                            ServiceSettingsPanel.this.accModeBox.isChecked()?"无障碍模式":"代理模式");
                    postSetting(requestObject);
                    }catch(JSONException e){}
            }
        });
        // Boolean settings are posted as the strings "是" or "否", not as JSON booleans, taken from
        // the box's state after the manual flip.
        this.autoStartBox.setChecked(settings.isAutoStartService());
        ((ViewGroup)this.autoStartBox.getParent()).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                boolean checked = ServiceSettingsPanel.this.autoStartBox.isChecked();
                ServiceSettingsPanel.this.autoStartBox.setChecked(!checked);
                JSONObject requestObject = new JSONObject();
                try {
                    requestObject.put("auto_start_service",
                            ServiceSettingsPanel.this.autoStartBox.isChecked()?"是":"否");
                    postSetting(requestObject);
                }catch(JSONException e){}
            }
        });
        this.logFloatBox.setChecked(settings.isLogFloatWindow());
        ((ViewGroup)this.logFloatBox.getParent()).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                boolean checked = ServiceSettingsPanel.this.logFloatBox.isChecked();
                ServiceSettingsPanel.this.logFloatBox.setChecked(!checked);
                JSONObject requestObject = new JSONObject();
                try {
                    requestObject.put("log_float_window",
                            ServiceSettingsPanel.this.logFloatBox.isChecked()?"是":"否");
                    postSetting(requestObject);
                }catch(JSONException e){}
            }
        });
        this.ctrlFloatBox.setChecked(settings.isCtrlFloatWindow());
        ((ViewGroup)this.ctrlFloatBox.getParent()).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                boolean checked = ServiceSettingsPanel.this.ctrlFloatBox.isChecked();
                ServiceSettingsPanel.this.ctrlFloatBox.setChecked(!checked);
                JSONObject requestObject = new JSONObject();
                try {
                    requestObject.put("ctrl_float_window",
                            ServiceSettingsPanel.this.ctrlFloatBox.isChecked()?"是":"否");
                    postSetting(requestObject);
                }catch(JSONException e){}
            }
        });
        this.serviceRunScriptBox.setChecked(settings.isServiceStartRunScript());
        ((ViewGroup)this.serviceRunScriptBox.getParent()).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                boolean checked = ServiceSettingsPanel.this.serviceRunScriptBox.isChecked();
                ServiceSettingsPanel.this.serviceRunScriptBox.setChecked(!checked);
                JSONObject requestObject = new JSONObject();
                try {
                    requestObject.put("service_start_run_script",
                            ServiceSettingsPanel.this.serviceRunScriptBox.isChecked()?"是":"否");
                    postSetting(requestObject);
                }catch(JSONException e){}
            }
        });
        this.ignoreBatteryTipBox.setChecked(settings.isIgnoreBatteryOptTip());
        ((ViewGroup)this.ignoreBatteryTipBox.getParent()).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                boolean  checked = ServiceSettingsPanel.this.ignoreBatteryTipBox.isChecked();
                ServiceSettingsPanel.this.ignoreBatteryTipBox.setChecked(!checked);
                JSONObject requestObject = new JSONObject();
                try {
                    requestObject.put("ignore_battery_opt_tip",
                            ServiceSettingsPanel.this.ignoreBatteryTipBox.isChecked()?"是":"否");
                    postSetting(requestObject);
                    System.out.println("jsonObject "+requestObject);
                }catch(JSONException e){}
            }
        });
        // The wallpaper box only reports whether the wallpaper service is set; being
        // non-clickable, it lets taps reach the row, which opens the wallpaper setup.
        this.wallpaperBox.setChecked(MyWallpaperService.isWallpaperSet(App.getContext()));
        this.wallpaperBox.setClickable(false);
        ((ViewGroup)this.wallpaperBox.getParent()).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                MyWallpaperService.setWallpaper(App.getContext());
            }
        });
        // Like the wallpaper box, this one shows status only; its state is read again only on the
        // next loadSettings call.
        this.batteryOptBox.setChecked(BatteryOptHelper.isBatteryOptIgnored(App.getContext()));
        this.batteryOptBox.setClickable(false);
        ((ViewGroup)this.batteryOptBox.getParent()).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Below API level 23 the tap does nothing, since the exemption request is only
                // made from that level up.
                if (Build.VERSION.SDK_INT >= 23) {
                    BatteryOptHelper.requestIgnoreBatteryOpt(App.getContext());
                }
            }
        });
        // The checked state comes from PermissionUtil.hasPermission; the box is set here only and
        // not updated after the permission flow.
        this.floatPermissionBox.setChecked(PermissionUtil.hasPermission(App.getContext()));
        this.floatPermissionBox.setClickable(false);
        ((ViewGroup)this.floatPermissionBox.getParent()).setOnClickListener(
                new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Both callbacks of the PermissionListener are empty, so the result of this flow
                // changes nothing on this panel.
                FloatActivity.request(
                        App.getContext(),
                        new PermissionListener() {
                            @Override
                            public void onSuccess() {
                            }
                            @Override
                            public void onFail() {
                            }
                        }
                );
            }
        });
        // The root query runs on its own thread and the result is handed to App.getHandler() to
        // set the box.
        new Thread(){
            public void run(){
                final boolean granted = com.stericson.RootTools.RootTools.isAccessGiven();
                App.getHandler().post(new Runnable() {
                    public void run(){
                        ServiceSettingsPanel.this.rootPermissionBox
                                .setChecked(granted);
                    }
                });
            }
        }.start();

        // The root box is display-only; taps go to its row, whose handler asks for root.
        this.rootPermissionBox.setClickable(false);
        ((ViewGroup)this.rootPermissionBox.getParent()).setOnClickListener(
                new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Runs off the UI thread: if root is already granted it returns, while a
                // RootCheckException is printed and still leads to requestRoot, as does a false
                // result.
                new Thread(){
                    public void run(){
                        try {
                            boolean granted = FeatureFlags.isRootGranted();
                            if(granted){
                                return;
                            }
                        }
                        catch(FeatureFlags.RootCheckException e){
                            e.printStackTrace();
                        }
                        FeatureFlags.requestRoot();
                    }
                }.start();
            }
        });
        // Same one-key post pattern, with the key home_key_start_stop.
        this.homeKeyBox.setChecked(settings.isHomeKeyStartStop());
        ((ViewGroup)this.homeKeyBox.getParent()).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                boolean checked = ServiceSettingsPanel.this.homeKeyBox.isChecked();
                ServiceSettingsPanel.this.homeKeyBox.setChecked(!checked);
                JSONObject requestObject = new JSONObject();
                try {
                    requestObject.put("home_key_start_stop",
                            ServiceSettingsPanel.this.homeKeyBox.isChecked()?"是":"否");
                    postSetting(requestObject);
                }catch(JSONException e){}
            }
        });
        // Set last from the live default-home check, so it reflects any change made through
        // requestFloatPermission only once loadSettings runs again.
        this.launcherServiceBox.setChecked(LauncherHelper.isDefaultHome(App.getContext()));
    }
}
