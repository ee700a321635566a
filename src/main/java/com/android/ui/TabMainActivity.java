/*
 * Hosts the main screen: a header whose optional actions follow AppController flags, a ViewPager
 * of UIFragment pages bound to a TabLayout, and a floating button that starts or stops a script.
 * parse() clears the tabs and shows a loading dialog. A worker thread then loads the named paths
 * from PkgManager and builds one UIFragment per path, then posts back through the main-thread
 * Handler to fill the adapter and dismiss the dialog. A background thread polls ScriptEnvManager
 * every 500 ms to swap the button icon. UIEngine's static listener list and save callback tie
 * config updates and parameter saving to the pages' engines, and onDestroy clears both.
 */
package com.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.ui.base.BaseViewFragment;
import com.android.ui.base.ViewFragmentPageAdapter;
import com.welririx.easyclick.R;
import com.welririx.ui.UIEngine;
import com.welririx.ui.UIParamStore;
import com.welririx.view.Java2Js;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.util.AppController;
import app.util.PkgManager;
import app.util.ScriptEnvManager;
import app.util.ScriptEngineManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TabMainActivity extends WithBackActivity implements UIEngine.ConfigListener {
    /**
     * Loop flag for the status poller: set true when the thread starts, set false in onDestroy,
     * which ends the loop after at most one more 500 ms sleep.
     */
    private volatile boolean isRunning = false;
    ViewFragmentPageAdapter<UIFragment> pageAdapter=null;
    private TabLayout tl;
    private ViewPager vp;
    /**
     * Tab titles, one per named path, in the same order as fragments; parse replaces the list
     * before the worker thread fills it.
     */
    private List<String> tabs = new ArrayList<>();
    /**
     * Pages handed to the adapter; saveParams and onUpdateConfig also iterate this list, so
     * initDatas swaps in a whole new list rather than emptying it.
     */
    private List<UIFragment> fragments = new ArrayList<>();



    @Override
    public int getViewId() {
        return R.layout.activity_tablayout;
    }

    FloatingActionButton floatingActionButton;
    /**
     * Created during field initialisation on the main thread, so everything posted to it runs on
     * the UI thread; all view changes made from worker threads go through it.
     */
    Handler handler = new Handler();
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScriptEngineManager.getInstance().attachActivity(this);
        EventBus.getDefault().register(this);
        setHeaderTitle(getAppName(getApplicationContext()));
        setHeaderRightAction(0,(view)->{
            Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        // Each of the four optional header areas is shown only when its AppController flag is on
        // and is otherwise GONE, taking no space; a missing view is skipped.
        if (header_layout != null) {
            if (AppController.getInstance().isTaskEnabled()) {
                header_layout.setVisibility(View.VISIBLE);
            } else {
                header_layout.setVisibility(View.GONE);
            }
        }
        if (right_header_layout != null) {
            if (AppController.getInstance().isAlwaysOnFlag()) {
                right_header_layout.setVisibility(View.VISIBLE);
            } else {
                right_header_layout.setVisibility(View.GONE);
            }
        }
        if (right_header_layout2 != null) {
            if (AppController.getInstance().isLogWindowEnabled()) {
                right_header_layout2.setVisibility(View.VISIBLE);
            } else {
                right_header_layout2.setVisibility(View.GONE);
            }
        }
        if (right_header_layout3 != null) {
            if (AppController.getInstance().hasRunMode()) {
                right_header_layout3.setVisibility(View.VISIBLE);
            } else {
                right_header_layout3.setVisibility(View.GONE);
            }
        }
        tl = findViewById(R.id.tl);
        vp = findViewById(R.id.vp);
        // initViewPager must run before initTabLayout, because setupWithViewPager binds to the
        // adapter that initViewPager installs.
        initViewPager();
        initTabLayout();
        floatingActionButton = (FloatingActionButton) findViewById(R.id.fb);
        floatingActionButton.setOnClickListener(view-> startS());

        // A main color of 0 means no color is configured, so the button keeps its default tint.
        if(AppController.getInstance().getMainColor()!=0){
            floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(AppController.getInstance().getMainColor()));
        }
        // parse clears the tab strip and pager, so it has to come after both are set up; the
        // status poller is started only once the button exists.
        parse();
        startChangeStatus();
        // The listener lets UIEngine push config changes into every page, and saveCallback lets
        // UIEngine trigger the same parameter save that the start button does.
        UIEngine.listeners.add(this);
        UIEngine.saveCallback=()->{
            saveParams();
        };
        // Initial button visibility follows agent mode; a StartBtnEvent can change it later.
        if (floatingActionButton != null) {
            if (AppController.getInstance().isAgentModeSet()) {
                floatingActionButton.setVisibility(View.VISIBLE);
            } else {
                floatingActionButton.setVisibility(View.GONE);
            }
        }
        AppController.getInstance().runScriptAsync();
    }
    @Override
    protected void onDestroy() {
        // Stops the poller and detaches the static UIEngine hooks so they no longer reach this
        // activity; clear() removes every registered listener, not only this one.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        isRunning=false;
        UIEngine.saveCallback=null;
        UIEngine.listeners.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses are offered to the visible page first; if it consumes one (returns true),
        // the activity's default handling is skipped.
        BaseViewFragment fragment = getCurrentFragment();
        if(fragment!=null){
            if(fragment.onKeyDown(keyCode,event)){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        BaseViewFragment fragment = getCurrentFragment();
        if(fragment!=null){
            if(fragment.onKeyUp(keyCode,event)){
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns null when the pager or adapter is absent or the adapter is empty; otherwise returns
     * the page at the pager's current index.
     */
    private BaseViewFragment getCurrentFragment(){
        if(vp==null){
            return null;
        }
        if(pageAdapter==null){
            return null;
        }
        if(pageAdapter.getCount()>0){
            return pageAdapter.getItem(vp.getCurrentItem());
        }
        return null;
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reloads every tab from the named paths, with the loading dialog shown
        // again.
        parse();
    }

    /**
     * Every 500 ms posts an icon update to the UI thread: pause while the script environment is
     * ready, run otherwise. An interrupt is only logged, and the loop continues while isRunning
     * holds.
     */
    private Thread changeStatusRunnable =new Thread(){
        @Override
        public void run() {
            isRunning=true;
            while (isRunning){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(ScriptEnvManager.getInstance().isReady()){
                            floatingActionButton.setImageResource(R.drawable.ic_pause);
                        }else{
                            floatingActionButton.setImageResource(R.drawable.ic_run);
                        }
                    }
                });
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The poller is a single Thread field, so this may run only once per activity instance; a
     * second start() throws IllegalThreadStateException.
     */
    private void startChangeStatus(){
        changeStatusRunnable.start();
    }

    /**
     * Returns the app's label from its own package info, or null if the lookup throws.
     */
    public static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return (String) packageInfo.applicationInfo.loadLabel(packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 停止本次初始化时的创建的对话框
     */
    private void closeDialog() {
        // Called from the worker thread, so the dismiss is posted to the UI thread; nothing
        // happens when no dialog is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
        }
    }

    private void initViewPager()
    {
        // The adapter starts empty; initDatas later gives it titles and fragments.
        pageAdapter = new MyPagerAdapter(this);
        vp.setAdapter(pageAdapter);
    }

    /**
     * Raw subclass that adds only the Activity constructor.
     */
    public static class MyPagerAdapter extends ViewFragmentPageAdapter {

        public MyPagerAdapter(Activity context) {
            super(context);
        }
    }

    /**
     * Runs while tabs is still empty, so the count is 0, which is at most MOVABLE_COUNT (3), and
     * fixed mode is chosen. The blue indicator is a fallback that a nonzero main color overrides.
     */
    private void initTabLayout()
    {
        //tabs过多时使用可滑动模式
        tl.setTabMode(tabs.size()<= MOVABLE_COUNT?TabLayout.MODE_FIXED:TabLayout.MODE_SCROLLABLE);
        tl.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.holo_blue_dark));
        if(AppController.getInstance().getMainColor()!=0){
            tl.setSelectedTabIndicatorColor(AppController.getInstance().getMainColor());
        }
        tl.setSelectedTabIndicatorHeight((int) getResources().getDimension(R.dimen.indicatorHeight));
        //TabLayout与ViewPager绑定起来
        tl.setupWithViewPager(vp);
    }

    /**
     * 标签数不超过此值时使用固定模式
     */
    public static final int MOVABLE_COUNT=3;

    private void parse() {
        // The old tabs, pager views and title list are dropped before the loading dialog appears,
        // so stale pages are not shown.
        tl.removeAllTabs();
        vp.removeAllViews();
        tabs = new ArrayList<>();
        showDialog();
        //启动一个线程，去请求数据请求到数据在解析
        new Thread() {
            public void run() {
                requestAndParse();
                closeDialog();
            }
        }.start();
    }
    /**
     * 请求数据，并解析，进行初始化界面
     */
    private void requestAndParse() {
        // Runs on the worker thread; requestFromNetwork does nothing, so the pages come only from
        // the locally stored named paths.
        requestFromNetwork(progressDialog, handler);
        initDatas(PkgManager.getInstance(getApplicationContext()).loadNamedPaths());
    }

    /**
     * 网络视图配置入口，当前为空实现
     */
    public static void requestFromNetwork(ProgressDialog dialog, Handler handler) {
    }

    /**
     * 初始化Tab数据
     * @param namedPaths 标签页配置列表
     */
    private void initDatas(List<PkgManager.NamedPath> namedPaths) {
        // Stored UI parameters are cleared before the new pages are read in.
        UIParamStore.getInstance().clear();
        fragments=new ArrayList<>();
        for (PkgManager.NamedPath namedPath : namedPaths) {
            tabs.add(namedPath.name);
            // Every page shares the activity's handler; readuidata reads the script file here on
            // the worker thread, keeping file reads off the UI thread.
            UIFragment fragment=new UIFragment(this,namedPath,handler);
            fragment.readuidata();
            fragments.add(fragment);
        }
        // View changes are posted because this method runs on the worker thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.noUITips).setVisibility(View.GONE);
                vp.setVisibility(View.VISIBLE);
                tl.setVisibility(View.VISIBLE);
                //创建Tab标签
                for (String preName : tabs) {
                    TabLayout.Tab tab = tl.newTab();
                    TextView inflate = ((ViewGroup) LayoutInflater.from(getApplicationContext())
                            .inflate(R.layout.tabview_main, tl, false)).findViewWithTag("tv");
                    inflate.setText(preName);
                    tab.setCustomView(inflate);
                }
                // With zero or one named path the tab strip is hidden; for example, a single path
                // shows its page with no tab bar.
                if(tabs.size()<=1){
                    tl.setVisibility(View.GONE);
                }
                // Titles and fragments must both be set before notifyDataSetChanged so the pager
                // rebuilds from the new lists.
                pageAdapter.setTitles(tabs);
                pageAdapter.setFragments(fragments);
                pageAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showDialog() {
        // Returns early while a dialog is already showing, so repeated parse calls do not stack
        // dialogs.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Toggles off the UI thread. When the environment is ready (pause icon) it calls prepareEnv.
     * Otherwise it saves the page parameters first, so the script reads current values, and then
     * calls executeScript(false).
     */
    private void startS(){
        new Thread() {
            public void run() {
                if(ScriptEnvManager.getInstance().isReady()){
                    ScriptEnvManager.getInstance().prepareEnv();
                }else{
                    saveParams();
                    AppController.getInstance().executeScript(false);
                }
            }
        }.start();
    }

    /**
     * Order matters: createParams gives the JSON object, each page's engine writes its view state
     * into it, and save() runs only after every page has written.
     */
    private void saveParams(){
        if(fragments==null){
            return;
        }
        JSONObject data = UIParamStore.getInstance().createParams();
        for (UIFragment fragment : fragments) {
            if(fragment.getUiEngine()!=null){
                fragment.getUiEngine().saveState(data,fragment.content_layout);
            }
        }
        UIParamStore.getInstance().save();
    }

    @Override
    public void onUpdateConfig(String key, Object value) {
        // Ignored once the activity is destroyed; each update is posted so it reaches the engines
        // on the main thread whatever thread calls this.
        if(isDestroyed()){
            return;
        }
        if(fragments==null){
            return;
        }
        for (UIFragment u : fragments) {
            if(u.uiEngine!=null){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        u.uiEngine.updateConfig(key,value);
                    }
                });
            }
        }
    }

    /**
     * EventBus delivers this on the main thread; event.display shows or hides the start button,
     * and a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startBtnEvent(Java2Js.StartBtnEvent event) {
        if(event==null){
            return;
        }
        if (floatingActionButton != null) {
            if (event.display) {
                floatingActionButton.setVisibility(View.VISIBLE);
            } else {
                floatingActionButton.setVisibility(View.GONE);
            }
        }
    }
}
