/*
 * Holds the app-wide settings and connects them to the floating windows, toasts and script start
 * paths. One instance from getInstance lazily loads a ServiceConfig from config.json in the files
 * directory. If that file is empty it falls back to the bundled asset, and it Base64-decodes text
 * that does not start with a brace. init must run with the Application first so the clipboard and
 * shared XToast exist. initialize then counts the launch, loads settings, shows or hides the log
 * and control windows in the main process only, and starts services. applyConfig maps labelled
 * yes/no JSON strings onto the settings and persists them through saveConfig.
 */
package app.util;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.welririx.App;
import com.welririx.abtest.sdk.R;
import com.welririx.abtest.testcase.service.MainService;
import com.welririx.ui.UiConfig;
import com.hjq.toast.ToastUtils;
import com.hjq.xtoast.OnClickListener;
import com.hjq.xtoast.XToast;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppController {
	
	public static String defaultText = "";

	private static AppController instance;
	/**
	 * Single shared floating toast built by setupToast; showToast and showStyledToast restyle and
	 * reuse it. applyToastStyle resets gravity, Y offset, size, duration and colour, but not the X
	 * offset or drag state a styled call set.
	 */
	private static XToast toast;
	/**
	 * Null until init runs.
	 */
	public static ClipboardManager clipboard;
	/**
	 * Null until loadSettings runs; most accessors lazy-load it first, but isVolumeStartOn and
	 * getSettings use it as it stands.
	 */
	private ServiceConfig settings;


	/**
	 * A null text or a JSONException leaves settings null here, so the empty ServiceConfig below
	 * is used instead; after this returns, settings is non-null.
	 */
	private void loadSettings(){
		String timeoutStr = loadConfigText();
		if(timeoutStr != null){
			try {
				settings = new ServiceConfig(timeoutStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if(settings == null){
			settings = new ServiceConfig();
		}
	}

	/**
	 * Overwrites config.json in the files directory with settings.toString(); loadConfigText reads
	 * this copy before the asset, so saved values win on the next load.
	 */
	public void saveConfig(){
		if(this.settings == null){
			this.loadSettings();
		}
		String json = this.settings.toString();
		File f = new File(App.getContext().getFilesDir(), "config.json");
		FileUtils.writeText(f, json);
	}
	

	/**
	 * Builds the toast from the wtoast_hint layout as a non-touchable window whose message view
	 * cancels it on click, then applies the default style.
	 */
	private static void setupToast(Application application){

		toast = new XToast<>(application)
				.setView(R.layout.wtoast_hint)
				.addWindowFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
				.setOnClickListener(android.R.id.message, new OnClickListener<TextView>() {

					@Override
					public void onClick(XToast toast, TextView view) {
						toast.cancel();
					}
				});

		applyToastStyle();

	}

	/**
	 * Default style: bottom gravity, Y offset 100, wrap-content size, 3000 ms, white text; does
	 * nothing before setupToast has run.
	 */
	private static void applyToastStyle(){
		if(toast != null) {
			toast.setGravity(Gravity.BOTTOM)
					.setYOffset(100)
					.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
					.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
					.setDuration(3000)
					.setTextColor(android.R.id.message, Color.WHITE)
					.addWindowFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}


	/**
	 * Order: toast library, clipboard and template first, then the shared XToast that showToast
	 * checks for null.
	 */
	public static void init(Application application){
		ToastUtils.init(application);
		clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
		TemplateConfig.loadTemplate(application);

		setupToast(application);
	}
	
	private AppController() {
	}
	
	/**
	 * Returns newline-separated labelled lines: app name, package, version, app fingerprint, then
	 * two developer values. Nulls from readDevCode or readDeviceFingerprint become empty strings,
	 * but a null app fingerprint is concatenated and prints as the text null.
	 */
	public String buildDeviceInfo(){
		
		String dev_v1 = this.readDevCode();
		if(dev_v1 == null){
			dev_v1 = "";
		}
		
		String dev_v2 = this.readDeviceFingerprint();
		if(dev_v2 == null){
			dev_v2= "";
		}
		String dev = "";

		
		dev += "应用名称: " + PackageInfoUtil.getAppName(App.getContext(), App.getContext().getPackageName()) + "\n";
		dev += "应用包名: " + App.getContext().getPackageName() + "\n";
		dev += "应用版本: " + PackageInfoUtil.getVersionName(App.getContext(), App.getContext().getPackageName()) + "\n";
		
		String fp = PackageInfoUtil.getAppFingerprint(App.getContext(), App.getContext().getPackageName());
		dev += "应用指纹: "+ fp +"\n";
		
		dev += "开发者指纹[1]: " + dev_v1+"\n";
		dev += "开发者指纹[2]: " + dev_v2+"\n";
		
		return dev;
	}

	/**
	 * Reads the service_start_run_script flag and has no lazy load, so settings must already be
	 * loaded.
	 */
	public boolean isVolumeStartOn(){
		return this.settings.isServiceStartRunScript();
	}

	//启动检测任务
	public void runStartupCheck(){
		// Returns at once when that flag is off; otherwise a new thread runs executeScript(false)
		// only when the stored launch count is above 1. For example, after the second initialize
		// the count is at least 2.
		try{
			if(this.isVolumeStartOn() == false){
				return;
			}
			Thread th = new Thread(){
				public void run(){
					int v = PrefStore.getInstance(App.getContext()).getInt("start_time_number");
					if(v > 1){
						AppController.getInstance().executeScript(false);
					}
				}
			};
			th.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	public ServiceConfig getSettings(){
		return this.settings;
	}
	
	/**
	 * Uses the app fingerprint, or the version code text when it is null, followed by a fixed
	 * suffix. For example, no fingerprint and version code 12 give "12" plus the suffix.
	 */
	public String getLicenseFileName (){
		String fp = PackageInfoUtil.getAppFingerprint(App.getContext(), App.getContext().getPackageName());
		String code = String.valueOf(PackageInfoUtil.getVersionCode(App.getContext(), App.getContext().getPackageName()));
		if(fp == null){
			fp = code;
		}
		return fp+"ts99nb.iec";
	}
	
	/****************  标志位和参数    ***************/
	
	public int getRunMode(){
		// Agent is checked first, so it wins: 1 for agent, 2 for acc, 0 otherwise. A running mode
		// of "ACC" gives 2 because both compares ignore case.
		if(this.isAgentMode()){
			return 1;
		}
		if(this.isAccessibilityMode()){
			return 2;
		}
		return 0;
	}
	


	
	/**
	 * These three delegate to the AgentManager for the app context and store nothing in settings.
	 */
	public boolean setFloatEnabled(boolean f){
		boolean r = AgentManager.getInstance(App.getContext()).checkAccessibilityConflict(f);
		return r;
	}
	
	public boolean canDrawOverlay(){
		return AgentManager.getInstance(App.getContext()).startAgent();
	}
	
	
	
	public boolean isNotifyEnabled(){
		return AgentManager.getInstance(App.getContext()).hasAgentInfo();
	}

	/**
	 * Synchronized lazy creation; the constructor loads nothing, so settings stays null until
	 * initialize or a lazy accessor runs.
	 */
	public static synchronized AppController getInstance() {
		if (instance == null) {
			instance = new AppController();
		}
		return instance;
	}

	/**
	 * Prefers the saved copy and falls back to the asset when it is null or empty. Text that does
	 * not begin with { is Base64-decoded and rebuilt with the platform charset. A null from both
	 * sources is returned as null.
	 */
	private String loadConfigText(){
		String text = FileUtils.readText(new File(App.getContext().getFilesDir(), "config.json"));
		if (TextUtils.isEmpty(text)) {
			text = FileUtils.readAssetText(App.getContext().getAssets(), "config.json");
		}
		if (text == null || !text.startsWith("{")) {
			// 非 JSON 时按 Base64 解码
			if (text != null) {
				byte[] data = Base64.decode(text, Base64.DEFAULT);
				if (data != null) {
					text = new String(data);
				}

			}
		}

		return text;
	}

	public boolean isRunning(){
		return ScriptEnvManager.getInstance().prepareEnv();
	}

	/**
	 * 显示前台日志窗口
	 */
	public void startForegroundService(){
		LogWindowManager.getInstance().show();
	}

	public void stopForegroundService(){
		LogWindowManager.getInstance().hide();
	}
	/**
	 * 关闭控制窗口
	 */
	public boolean stopAgentService(){
		return ControlWindowManager.getInstance().hideWindow();
	}

	/**
	 * 显示控制窗口
	 */
	public boolean startAgentService(){
		return ControlWindowManager.getInstance().showWindow();
	}

	/**
	 * Order matters: the launch count is bumped before runStartupCheck can read it, and settings
	 * are loaded before the flag checks below dereference them.
	 */
	public void initialize(){
		
		this.incrementStartCount();
		LogcatLog.setEnabled(false);
		this.loadSettings();
		AppLog.getInstance(App.getContext()).init();
		if(this.settings.isAutoStartService()){
			ScriptEnvManager.getInstance().clearCallback();
		}

		//只有主进程启动
		String pn = App.getProcessName(App.getContext());
		if(App.getContext().getPackageName().equalsIgnoreCase(pn)) {

			if(this.settings.isLogFloatWindow()){
				this.startForegroundService();
			}else{
				this.stopForegroundService();
			}

			if(this.settings.isCtrlFloatWindow()){
				this.startAgentService();
			}else{
				this.stopAgentService();
			}
		}

		MainService.startAllServices(App.getContext());
	}

	/**
	 * Returns at once unless the boot-run flag is set; otherwise executeScript(false) runs on a
	 * new thread, which also clears jobTaskTag.
	 */
	public void runOnBoot() {
		if (!this.isRunBootRun())
			return;
		
		LogcatLog.log("ApiStarter", "RUN FROM BOOT....");
		Thread th = new Thread(){
			public void run(){
				AppController.getInstance().executeScript(false);
			}
		};
		
		th.start();

		
	}

	/**
	 * Same as runOnBoot but gated on the auto-run flag, with no log line.
	 */
	public void runScriptAsync() {
		if (!this.isRunEnabled())
			return;

		Thread th = new Thread(){
			public void run(){
				AppController.getInstance().executeScript(false);
			}
		};

		th.start();
	}

	//开启 Home 键启停时，运行中则停止，否则启动脚本
	public void toggleScript() {
		// Does nothing unless the home-key flag is set. When ScriptEnvManager.getInstance().isReady() is true
		// it stops it with prepareEnv(); otherwise executeScript(false) runs on the calling thread.
		if(this.settings == null){
			this.loadSettings();
		}
		if(!this.settings.isHomeKeyStartStop()){
			return;
		}
		if(ScriptEnvManager.getInstance().isReady()){
			ScriptEnvManager.getInstance().prepareEnv();
		}else{
			this.executeScript(false);
		}
	}

	/**
	 * One specific brand and model on API 27 always uses FallbackToast. Otherwise, when the log
	 * window can show and the toast and handler exist, the update is posted to the handler; any
	 * other case falls back to ToastUtils near the bottom.
	 */
	public void showToast(final String s){
		if("Xiaomi".equalsIgnoreCase(Build.BRAND) && "MI 3W".equalsIgnoreCase(Build.MODEL) && 27 == Build.VERSION.SDK_INT){
			FallbackToast.show(App.getContext(), App.getHandler(), s);
			return;
		}
		if (LogWindowManager.getInstance().canShowWindow() && toast != null && App.getHandler() != null) {
			App.getHandler().post(new Runnable() {
				@Override
				public void run() {


					// Any exception here is dropped, so the message is lost rather than thrown on
					// the handler thread.
					try {
						AppController.applyToastStyle();

						// A visible toast only gets new text; show is called only when it is
						// hidden.
						if(toast.isShow()){
							toast.setText( s);
						}else {

							toast.setText(s);
							toast.show();
						}
					}catch(Exception e){

					}
				}
			});
		}else {
			ToastUtils.setGravity(Gravity.BOTTOM, 10, 10);
			ToastUtils.show(s);
		}
	}


	/**
	 *
	 * @param x 应用的X坐标
	 * @param y 应用的Y坐标
	 * @param tm 显示时间
	 * @param color 文字颜色
	 * @param width 窗口宽度
	 * @param height 窗口高度
	 * @param drag 是否可拖动 可拖动就不能点击背后的窗口
	 */
	public void showStyledToast(final String s, final int x, final int y, final int tm,final String color,final int width,final int height,final boolean drag){
		if("Xiaomi".equalsIgnoreCase(Build.BRAND) && "MI 3W".equalsIgnoreCase(Build.MODEL) && 27 == Build.VERSION.SDK_INT){
			FallbackToast.show(App.getContext(), App.getHandler(), s);
			return;
		}
		if (LogWindowManager.getInstance().canShowWindow() && toast != null && App.getHandler() != null) {
			App.getHandler().post(new Runnable() {
				@Override
				public void run() {

					// A tm of 0 or below means 3000 ms. An unparseable or null colour, such as
					// "red-ish", makes parseColor throw, and white is kept.
					int duration = tm;
					if(duration <= 0){
						duration = 3000;
					}
					int txtColor = Color.WHITE;
					try {
						txtColor = Color.parseColor(color);
					}catch(Exception e){

					}

					try {
						toast.setXOffset(x);
						toast.setYOffset(y);
						// Zero keeps the current size, which is wrap-content after a showToast
						// call or the last nonzero value from an earlier styled call.
						if( width!= 0) {
							toast.setWidth(width);
						}
						if(height != 0){
							toast.setHeight(height);
						}
						// With drag false the window is made non-touchable, so touches pass
						// through to what lies behind, as the Javadoc notes.
						if(drag){
							toast.setDraggable();
						}else {
							toast.addWindowFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
						}
						// Top-left gravity makes x and y offsets from that corner; showToast
						// switches it back to bottom.
						toast.setGravity(Gravity.TOP | Gravity.LEFT);
						toast.setTextColor(android.R.id.message, txtColor);
						if(toast.isShow()){
							toast.setDuration(duration);
							toast.setText( s);
						}else {
							toast.setText(s);
							toast.setDuration(duration);
							toast.show();
						}
					}catch(Exception e){

					}

				}
			});
		}else {
			ToastUtils.setGravity(Gravity.BOTTOM, 10, 10);
			ToastUtils.show(s);
		}
	}


	/**
	 * Reads only the bundled asset, never the saved copy, and Base64-decodes it when it does not
	 * start with {. Returns its devCode field; a missing key, invalid JSON or any exception gives
	 * an empty string.
	 */
	public String readDevCode(){
		String devCode = "";
		try {

			String jsonData = FileUtils.readAssetText(App.getContext().getAssets(), "config.json");
			if( jsonData != null){
				if( jsonData == null  || !jsonData.startsWith("{")){
					//非 JSON 时按 Base64 解码
					if( jsonData != null){
						byte[] data = Base64.decode( jsonData, Base64.DEFAULT);
						if( data != null){
							jsonData = new String(data);
						}

					}
				}
				JSONObject obj = new JSONObject(jsonData);
				devCode = obj.optString("devCode");
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return devCode;
	}
	
	/**
	 * A null from readMainJs is turned into an empty string by buildDeviceInfo.
	 */
	public String readDeviceFingerprint(){
		PkgManager m = PkgManager.getInstance(App.getContext());
		return m.readMainJs();
	}


	/**
	 * 保存运行次数
	 */
	public void incrementStartCount(){
		// Read, add one, write back; for example a stored 4 becomes 5. initialize calls this once
		// per run.
		int timeoutCount = PrefStore.getInstance(App.getContext()).getInt("start_time_number");
		++timeoutCount;
		PrefStore.getInstance(App.getContext()).putInt("start_time_number", timeoutCount);
	}

	public boolean isRunEnabled(){
		if(this.settings == null){
			this.loadSettings();
		}
		return this.settings.isAutoRunScript();
	}

	public boolean isScriptRunning(){
		return ScriptEnvManager.getInstance().isDaemonReady();
	}

	/**
	 * With m false, jobTaskTag is cleared first. Returns true only when getEnvError gives empty
	 * text. Otherwise the message goes to the log window and AppLog and false is returned; an
	 * exception shows its message as a toast and also returns false.
	 */
	public boolean executeScript(boolean m){
		if( !m){
			UiConfig.getInstance().putString("jobTaskTag", "");
		}
		Log.d("启动脚本","开始启动");
		AppLog.log("i", "开始启动...");
		try {
			String msg = ScriptEnvManager.getInstance().getEnvError();
			if( TextUtils.isEmpty(msg)){
				return true;
			}else{
				LogWindowManager.getInstance().addLog(msg, "e");
				AppLog.log("e", msg);
			}
		}catch(Exception e){
			e.printStackTrace();
			showToast(e.getMessage());
		}
		return false;
	}
	
	/**
	 * Each accessor below lazy-loads settings and returns one ServiceConfig flag, and the flag
	 * read often differs from the method name; for example, isTaskEnabled returns isShowHeaderBar.
	 */
	public boolean isTaskEnabled(){
		if(this.settings == null){
			this.loadSettings();
		}
		return this.settings.isShowHeaderBar();
	}
	
	public boolean isRunBootRun(){
		if(this.settings == null){
			this.loadSettings();
		}
		return this.settings.isAutoRunBootScript();
	}
	public boolean isDebugMode(){
		if(this.settings == null){
			this.loadSettings();
		}
		return this.settings.isDaemonService();
	}
	
	
	public boolean isAgentMode(){
		if(this.settings == null){
			this.loadSettings();
		}
		return "agent".equalsIgnoreCase(this.settings.getRunningMode());
	}
	
	public boolean isAccessibilityMode(){
		if(this.settings == null){
			this.loadSettings();
		}
		return "acc".equalsIgnoreCase(this.settings.getRunningMode());
	}
	
	public boolean hasRunMode(){
		if(this.settings == null){
			this.loadSettings();
		}
		return this.settings.isShowEcloudSettingBtn();
	}
	
	/**
	 * Returns AgentManager's isWebServiceRunning result.
	 */
	public boolean isFirstRun(){
		AgentManager am = AgentManager.getInstance(App.getContext());
		return am.isWebServiceRunning();
	}
	
	public boolean isAgentModeSet(){
		if(this.settings == null){
			this.loadSettings();
		}
		return this.settings.isShowStartBtn();

	}
	
	public boolean isLogWindowEnabled(){
		if(this.settings == null){
			this.loadSettings();
		}
		return this.settings.isShowRemoteDebugBtn();
	}
	
	/**
	 * Fixed results: true here and false below, whatever the settings hold.
	 */
	public boolean isAlwaysOn(){

		return true;
	}
	
	public boolean isSupportedDevice(){
		return false;
	}
	//是否自动启动服务
	public AppController setAutoStartService(boolean f){
		if(this.settings == null){
			this.loadSettings();
		}
		this.settings.setAutoStartService(f);
		return this;
	}

	public AppController setVolumeStartTc(boolean f){
		if(this.settings == null){
			this.loadSettings();
		}
		this.settings.setVolumeStartTc(f);
		return this;
	}


	//是否显示控制窗口
	public AppController setControlWindow(boolean f){
		// Besides storing the flag, this shows or hides the control window at once.
		if(this.settings == null){
			this.loadSettings();
		}
		this.settings.setCtrlFloatWindow(f);
		if(this.settings.isCtrlFloatWindow()){
			this.startAgentService();
		}else{
			this.stopAgentService();
		}
		return this;
	}

	//是否开启前台服务窗口进程
	public AppController setServiceStartRunScript(boolean f){
		// Stores the log_float_window flag, not service_start_run_script, and shows or hides the
		// log window at once.
		if(this.settings == null){
			this.loadSettings();
		}
		this.settings.setLogFloatWindow(f);
		if(this.settings.isLogFloatWindow()){
			this.startForegroundService();
		}else{
			this.stopForegroundService();
		}
		return this;
	}



	//选择模式名称
	public AppController setActivePassword(String f){
		// Stores f as the running mode; when it equals acc in any case,
		// AgentManager.startInBackground is called.
		if(this.settings == null){
			this.loadSettings();
		}
		this.settings.setRunningMode(f);
		if(this.isAccessibilityMode()){
			AgentManager.startInBackground();
		}
		return this;
	}

	//Home 键启停
	public AppController setHomeKeyStartStop(boolean f){
		if(this.settings == null){
			this.loadSettings();
		}
		this.settings.setHomeKeyStartStop(f);
		return this;
	}

	public boolean isAlwaysOnFlag(){
		if(this.settings == null){
			this.loadSettings();
		}
		return this.settings.isShowSystemSettingBtn();
	}


	public int getMainColor(){
		String c = this.getMainColorText();
		if( c == null || c.isEmpty()) return 0;
		try{
			return Color.parseColor(c);
		}catch(Exception e){

		}
		return 0;
	}
	
	public String getMainColorText(){
		if(this.settings == null){
			this.loadSettings();
		}
		String c = this.settings.optString("main_color");
		return c;
	}


	/**
	 * 解析配置
	 * @param config
	 */
	public void applyConfig(JSONObject config){
		// Each yes/no field is applied only when non-empty: exactly 是 sets true, and any other
		// non-empty text sets false.
		if(config == null) return ;
		String nw = config.optString("running_mode");
		String nar = config.optString("auto_start_service");

		String vs = config.optString("volume_start_tc");
		String lw = config.optString("log_float_window");
		String ctl = config.optString("ctrl_float_window");
		String svs = config.optString("service_start_run_script");
		String hk = config.optString("home_key_start_stop");
		String ig = config.optString("ignore_battery_opt_tip");

		//连接密码
		String ap = config.optString("active_password");
		// The password and port are written only when the posted object has them, so a one-key
		// post keeps the saved values.
		if(config.has("active_password")){
			getInstance().getSettings().setActivePassword(ap);
		}
		String ap2 = config.optString("active_port");
		if(config.has("active_port")){
			getInstance().getSettings().setActivePort(ap2);
		}


		// A running_mode starting with 无障碍 selects acc; any other non-empty value selects agent.
		if( !TextUtils.isEmpty(nw)){
			if( nw.startsWith("无障碍")){
				getInstance().setActivePassword("acc");
			}else{
				getInstance().setActivePassword("agent");
			}
		}
		if( !TextUtils.isEmpty(nar)){
			if( "是".equalsIgnoreCase(nar)){
				getInstance().setAutoStartService(true);
			}else{
				getInstance().setAutoStartService(false);
			}
		}

		// service_start_run_script and ignore_battery_opt_tip go straight to settings with no side
		// effects.
		if( !TextUtils.isEmpty(svs)){
			if( "是".equalsIgnoreCase(svs)){
				getInstance().getSettings().setServiceStartRunScript(true);

			}else{
				getInstance().getSettings().setServiceStartRunScript(false);
			}
		}

		if( !TextUtils.isEmpty(ig)){
			if( "是".equalsIgnoreCase(ig)){
				getInstance().getSettings().setIgnoreBatteryOptTip(true);

			}else{
				getInstance().getSettings().setIgnoreBatteryOptTip(false);
			}
		}


		if( !TextUtils.isEmpty(vs)){
			if( "是".equalsIgnoreCase(vs)){
				getInstance().setVolumeStartTc(true);

			}else{
				getInstance().setVolumeStartTc(false);
			}
		}

		// log_float_window and ctrl_float_window go through setters that also show or hide their
		// windows right away.
		if( !TextUtils.isEmpty(lw)){
			if( "是".equalsIgnoreCase(lw)){
				this.setServiceStartRunScript(true);

			}else{
				this.setServiceStartRunScript(false);
			}
		}

		if( !TextUtils.isEmpty(ctl)){
			if( "是".equalsIgnoreCase(ctl)){
				this.setControlWindow(true);

			}else{
				this.setControlWindow(false);
			}
		}

		if( !TextUtils.isEmpty(hk)){
			if( "是".equalsIgnoreCase(hk)){
				getInstance().setHomeKeyStartStop(true);

			}else{
				getInstance().setHomeKeyStartStop(false);
			}
		}

		//保存信息
		this.saveConfig();
	}

}
