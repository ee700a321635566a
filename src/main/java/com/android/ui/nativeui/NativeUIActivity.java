/*
 * Hosts pages that a script runtime builds at run time, showing each page as a tab in a ViewPager,
 * with a side navigation drawer and a floating start button. On create, init wires the drawer,
 * header, tab strip and pager, then loadUI checks for a package update on a background thread
 * before loadData registers a callback through which the script runtime adds pages. Pages also
 * arrive as EventBus AddFragmentEvent messages, and StartBtnEvent messages show or hide the start
 * button. Lifecycle callbacks are passed on to the script runtime's UI function by name, and a
 * static instance lets restart replace the running activity.
 */
package com.android.ui.nativeui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.ui.CloudSettingActivity;
import com.android.ui.RemoteDebugActivity;
import com.android.ui.SettingActivity;
import com.android.ui.TabMainActivity;
import com.android.ui.WithBackActivity;
import com.android.ui.base.BaseViewFragment;
import com.android.ui.base.ViewFragmentPageAdapter;
import com.welririx.App;
import com.welririx.abtest.js.ui.AddFragmentEvent;
import com.welririx.abtest.js.ui.UIFunc;
import com.welririx.easyclick.R;
import com.welririx.view.Java2Js;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import app.util.AdManager;
import app.util.ApiClient;
import app.util.PackageInfoUtil;
import app.util.AppController;
import app.util.AppUpdater;
import app.util.BatteryOptHelper;
import app.util.PkgManager;
import app.util.ScriptEngineManager;
import app.util.TemplateConfig;
import app.util.ViewConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NativeUIActivity extends WithBackActivity {

    public final static int MOVABLE_COUNT = 3;
    /**
     * Pager adapter typed to NativeFragment; it adds nothing to the base adapter and exists so the
     * pager can be created from an Activity.
     */
    public static class MyPagerAdapter extends ViewFragmentPageAdapter<NativeFragment> {

         public MyPagerAdapter(Activity context) {
             super(context);
         }
    }

    /**
     * Shared by showDialog, closeDialog, loadUI's worker thread and onDestroy; it is replaced on
     * each showDialog call that finds no dialog showing, and nulled on destroy.
     */
    ProgressDialog progressDialog = null;
    FloatingActionButton floatingActionButton;
    ViewFragmentPageAdapter<NativeFragment> pageAdapter = null;

    private TabLayout tl;
    private ViewPager vp;
    DrawerLayout drawer_layout;
    NavigationView nav_view;
    WebView docWebView;

    AppUpdater updatePkg;
    private StartBtnThread startBtnThread;//开始按钮显示线程
    /**
     * Parallel to fragments: tabs.get(i) is the title of fragments.get(i), and both lists are
     * handed to the adapter by reference on every change.
     */
    private List<String> tabs = new ArrayList<>(); /*abtest nativeUI*/
    private List<NativeFragment> fragments = new ArrayList<>();
    /**
     * Holds the most recently created activity so the static restart can finish it; it is set in
     * onCreate and not cleared on destroy.
     */
    private static NativeUIActivity instance = null;

    @Override
    public int getViewId() {
        return R.layout.activity_native_ui;
    }

    /**
     * Appends one page: a custom tab whose label is the title, plus a NativeFragment wrapping the
     * script-built view, then pushes both lists to the adapter. The documentation WebView is
     * hidden as soon as any page exists.
     */
    private void addFragment(String title, View fragView) {
        docWebView.setVisibility(View.GONE);
        tabs.add(title);
        TabLayout.Tab tab = tl.newTab();
        // The inflated tab layout is used only to find the view tagged "tv"; that TextView alone
        // becomes the tab's custom view.
        ViewGroup tabView = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabview_main, null);
        TextView tv = tabView.findViewWithTag("tv");
        tv.setText(title);
        tab.setCustomView(tv);
        tl.addTab(tab);
        // A single page needs no tab strip: after the first call tabs.size() is 1 and the strip is
        // hidden, and after the second it is 2 and the strip is shown.
        if (tabs.size() <= 1) {
            tl.setVisibility(View.GONE);
        }  else {
            tl.setVisibility(View.VISIBLE);
        }
        vp.setVisibility(View.VISIBLE);
        NativeFragment fragment = new NativeFragment(this, fragView);
        fragments.add(fragment);
        pageAdapter.setTitles(tabs);
        pageAdapter.setFragments(fragments);
        pageAdapter.notifyDataSetChanged();
    }

    /**
     * The dismiss is posted to the main handler so closeDialog can be called from any thread,
     * since the dialog must be touched on the UI thread.
     */
    private void closeDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            ProgressDialog dialog = progressDialog;
            App.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }

    /*abtest nativeUI end*/

    private BaseViewFragment getCurrentFragment() {
        // Guards against key events that arrive before init has created the pager and adapter.
        if (vp == null || pageAdapter == null) {
            return null;
        }

        // With no pages yet there is no item at the current index, so null tells onKeyDown to fall
        // back to default handling.
        if (pageAdapter.getCount() <= 0) {
            return null;
        }
        return pageAdapter.getItem(vp.getCurrentItem());
    }

    /**
     * Walks every network interface and each of its addresses in enumeration order and returns the
     * first IPv4 address that is not loopback. Returns null when nothing matches or the interfaces
     * cannot be listed.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("IpAddress", ex.toString());
        }
        return null;
    }

    /**
     * Must run before loadUI, because it creates tl, vp, pageAdapter and floatingActionButton,
     * which loadUI and the start-button thread use.
     */
    private void init() {
        setHeaderTitle(TabMainActivity.getAppName(getApplicationContext()));
        left_header_layout.setVisibility(View.VISIBLE);
        left_header_iv.setImageResource(R.drawable.icon_more);
        // The left header button is the only control that opens the drawer. The drawer is looked
        // up just below, so the null check covers a click that comes before that lookup.
        left_header_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer_layout != null) {
                    drawer_layout.openDrawer(Gravity.START);
                }
            }
        });

        drawer_layout = findViewById(R.id.drawer_layout);
        nav_view = findViewById(R.id.nav_view);
        View headerLayout = nav_view.getHeaderView(0);
        if (headerLayout != null) {
            TextView nav_title = headerLayout.findViewById(R.id.nav_title);
            if (nav_title != null) {
                nav_title.setText(TabMainActivity.getAppName(getApplicationContext()));
            }
        }

        if (headerLayout != null) {
            TextView nav_version = headerLayout.findViewById(R.id.nav_version);
            if (nav_version != null) {
                nav_version.setText("版本: " + PackageInfoUtil.getVersionName(getApplicationContext(), getPackageName()));
            }
        }

        if (headerLayout != null) {
            View nav_icon = headerLayout.findViewById(R.id.nav_icon);
            if (nav_icon != null) {
                // A long press on the drawer icon flips the agent transport between modes 1 and 2;
                // any other current value becomes 1. For example, 1 becomes 2 with the HTTP toast,
                // and 2 becomes 1 with the Socket toast.
                nav_icon.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (ApiClient.commMode == 1) {
                            ApiClient.commMode = 2;
                        } else {
                            ApiClient.commMode = 1;
                        }
                        String msg = ApiClient.commMode == 1 ? "切换代理通信为Socket方式" : "切换代理通信为Http方式";
                        Toast.makeText(NativeUIActivity.this, msg, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });
            }
        }

        if (headerLayout != null) {
            TextView nav_ip = headerLayout.findViewById(R.id.nav_ip);
            if (nav_ip != null) {
                String ip = getLocalIpAddress();
                nav_ip.setText("本机IP: " + (TextUtils.isEmpty(ip)? "未获取到" : ip));
            }
        }

        // Returning true marks the item as handled. Only the three known ids are handled, and any
        // other item returns false.
        nav_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.menu_sys_setting) {
                    Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;

                } else if (itemId == R.id.menu_remote_debug) {
                    Intent intent = new Intent();
                    // Started through the application context with NEW_TASK, so a failure to
                    // launch is caught and printed instead of crashing the drawer.
                    intent.setClassName(App.getContext(), RemoteDebugActivity.class.getName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        App.getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                } else if (itemId == R.id.menu_ecloud) {
                    Intent intent = new Intent();
                    intent.setClassName(App.getContext(), CloudSettingActivity.class.getName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        App.getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                } else {
                    return false;
                }
            }
        });

        // With tasks disabled the header is hidden, and the drawer's top margin is set to 0 so the
        // space reserved for the header is not left empty.
        if (header_layout != null) {
            if (AppController.getInstance().isTaskEnabled()) {
                header_layout.setVisibility(View.VISIBLE);
            } else {
                header_layout.setVisibility(View.GONE);
                if (drawer_layout != null && drawer_layout.getLayoutParams() != null) {
                    // The cast assumes the drawer sits in a LinearLayout. Any other parent's
                    // params throw a ClassCastException, which is swallowed, and the margin is
                    // left unchanged.
                    try {
                        LinearLayout.LayoutParams params = null;
                        params = (LinearLayout.LayoutParams) drawer_layout.getLayoutParams();
                        params.topMargin = 0;
                    } catch (Exception e) {

                    }
                }
            }
        }

        // Each drawer entry's visibility is driven by an AppController flag; an item missing from
        // the menu is skipped.
        Menu menu = nav_view.getMenu();
        MenuItem sys_setting = menu.findItem(R.id.menu_sys_setting);
        MenuItem remote_debug = menu.findItem(R.id.menu_remote_debug);
        MenuItem ecloud = menu.findItem(R.id.menu_ecloud);

        if (sys_setting != null) {
            if (AppController.getInstance().isAlwaysOnFlag()) {
                sys_setting.setVisible(true);
            } else {
                sys_setting.setVisible(false);
            }
        }

        if (remote_debug != null) {
            if (AppController.getInstance().isLogWindowEnabled()) {
                remote_debug.setVisible(true);
            } else {
                remote_debug.setVisible(false);
            }
        }

        if (ecloud != null) {
            if (App.HAS_CLOUD_SERVICE) {
                ecloud.setVisible(true);
            } else {
                ecloud.setVisible(false);
            }
            if (AppController.getInstance().hasRunMode()) {
                ecloud.setVisible(true);
            } else {
                ecloud.setVisible(false);
            }
        }

        tl = findViewById(R.id.tl);
        vp = findViewById(R.id.vp);
        docWebView = findViewById(R.id.docWebView);

        // A launch from restart carries "restart"=true and skips the documentation page, so it
        // shows only the rebuilt script pages.
        if (getIntent() != null && getIntent().getBooleanExtra("restart", false)) {

        } else {
            loadDoc();
        }

        // The adapter must be set before initTabLayout registers the listeners that move the
        // pager.
        initViewPager();
        initTabLayout();

        floatingActionButton = (FloatingActionButton) findViewById(R.id.fb);
        // A main color of 0 means none is configured, and the button keeps its default tint.
        if (AppController.getInstance().getMainColor() != 0) {
            floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(AppController.getInstance().getMainColor()));
        }
        //右下角开始运行脚步按钮事件
        if (floatingActionButton != null) {
            //开始运行按钮
            if (AppController.getInstance().isAgentModeSet()) {
                floatingActionButton.setVisibility(View.VISIBLE);
            } else {
                floatingActionButton.setVisibility(View.GONE);
            }
        }

        // Starts the script without waiting for it; its pages arrive later through the fragment
        // callback or AddFragmentEvent.
        AppController.getInstance().runScriptAsync();
    }


    /**
     * Tabs and pages are kept in step both ways: selecting a tab moves the pager, and swiping the
     * pager moves the indicator.
     */
    private void initTabLayout() {
        // The mode is chosen once, from the tab count at the time of this call: 3 or fewer tabs
        // give fixed mode and 4 or more give scrollable. Tabs added later by addFragment do not
        // change it.
        tl.setTabMode(tabs.size() <= 3 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
        // The default indicator color is holo blue dark, and a configured non-zero main color
        // overrides it.
        tl.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.holo_blue_dark));
        if (AppController.getInstance().getMainColor() != 0) {
            tl.setSelectedTabIndicatorColor(AppController.getInstance().getMainColor());
        }
        tl.setSelectedTabIndicatorHeight((int) getResources().getDimension(R.dimen.indicatorHeight));
        tl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vp.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // setScrollPosition moves the indicator to the swiped page and, with the last
                // argument true, also updates which tab label is shown as selected.
                tl.setScrollPosition(position, 0, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViewPager() {
        pageAdapter = new MyPagerAdapter(this);
        vp.setAdapter(pageAdapter);
    }

    /**
     * Internal builds never request an ad, and the listener callbacks ignore every ad result.
     */
    private void loadAd() {
        if (TemplateConfig.isInternalBuild()) {
            return;
        }


        AdManager.getInstance().showAd(this, new ViewConfig() {
            @Override
            public void onAdSuccess(Object info) {

            }

            @Override
            public void onAdError() {

            }

            @Override
            public void onAdClick() {

            }

            public void onAdClose() {

            }

            public void onAdLoaded() {

            }
        });
    }

    /**
     * The dialog is shown on the main thread, at once when called there. The callback is
     * registered on the main handler, so each onAddFragment from the script runtime becomes an
     * addFragment call on this activity, and the dialog is closed after registration.
     */
    private void loadData() {
        runOnUiThread(this::showDialog);
        App.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ScriptEngineManager.getInstance().setFragmentCallback(new UIFunc.FragmentCallback() {
                    @Override
                    public void onAddFragment(String title, View fragView) {
                        NativeUIActivity.this.addFragment(title, fragView);
                    }
                });

                closeDialog();
            }
        });
    }

    private void loadDoc() {
        // The documentation page loads only when the build is both debuggable and internal; if
        // either is false nothing is set up and the WebView keeps its layout visibility.
        if (!com.welririx.easyclick.BuildConfig.DEBUG || !TemplateConfig.isInternalBuild()) {
            return;
        }

        if (docWebView != null) {
            // Both clients only delegate to their base classes; setting them keeps links inside
            // this WebView instead of handing them to another app.
            docWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });

            docWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    return super.onConsoleMessage(consoleMessage);
                }
            });
            docWebView.setVisibility(View.VISIBLE);
            docWebView.loadUrl("http://docs.example/docs/#/");
        }
    }

    /**
     * Resets all page state before loading: the lists are emptied, tabs removed, the old adapter
     * is told it is empty, and then a fresh adapter replaces it on the pager.
     */
    private void loadUI() {
        if (fragments != null) {
            fragments.clear();
        }
        if (tabs != null) {
            tabs.clear();
        }
        if (tl != null) {
            tl.removeAllTabs();
        }
        if (vp != null) {
            pageAdapter.setTitles(tabs);
            pageAdapter.setFragments(fragments);
            pageAdapter.notifyDataSetChanged();
            pageAdapter = new MyPagerAdapter(this);
            vp.setAdapter(pageAdapter);
        }

        // The script runtime is attached to this activity before the update check, so anything it
        // does afterwards can target this activity.
        ScriptEngineManager.getInstance().attachActivity(this);
        showDialog();
        // The update check runs off the main thread, and every dialog change inside is posted to
        // the main handler.
        new Thread() {
            public void run() {
                if (progressDialog != null) {
                    App.getHandler().post(() -> progressDialog.setMessage("正在远程更新..."));
                }

                // The first, synchronous check only reports whether an update exists. With no
                // update, pages load directly; otherwise the listener version performs the update.
                boolean hasUpdate = updatePkg.checkUpdate();
                if (progressDialog != null) {
                    App.getHandler().post(progressDialog::dismiss);
                }

                if (!hasUpdate) {//无更新直接加载
                    loadData();
                    return;
                }

                updatePkg.checkUpdate(new PkgManager.PkgListener() {
                    public void remoteUpdateStart() {
                        showDialog();
                        if (progressDialog != null) {
                            progressDialog.setMessage("正在加载...");
                        }
                    }

                    public void remoteUpdateProgress(String text) {
                        //nothing
                    }

                    @Override
                    public void remoteUpdateFail() {
                        if (progressDialog != null) {
                            App.getHandler().post(progressDialog::dismiss);
                        }
                    }

                    @Override
                    public void remoteUpdateSuccess() {
                        if (progressDialog != null) {
                            App.getHandler().post(progressDialog::dismiss);
                        }
                    }

                    // After an update, pages are loaded only from loadIecPkg. remoteUpdateFail and
                    // remoteUpdateSuccess just close the dialog.
                    @Override
                    public void loadIecPkg() {
                        loadData();
                    }
                });
            }
        }.start();
    }

    /**
     * Finishes the running instance, if any, and starts a new one. CLEAR_TOP and NEW_TASK let the
     * call work from the application context, and the "restart" extra makes init skip the
     * documentation page.
     */
    public static void restart() {
        /*abtest nativeUI*/
        if (instance != null) {
            instance.finish();
        }
        /*abtest nativeUI end*/
        Intent intent = new Intent(App.getContext(), NativeUIActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("restart", true);
        App.getContext().startActivity(intent);
        System.out.println("NativeUIActivity restart...");

    }

    /**
     * Does nothing if a dialog is already showing, so nested calls reuse one dialog, or if the
     * activity is finishing, where showing a window would fail. Touching outside does not cancel
     * it.
     */
    private void showDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * EventBus delivers on the main thread, so the view can be added to the tab strip and pager
     * directly; events without a view are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addFragment(AddFragmentEvent data) {
        if (data == null || data.view == null) {
            return;
        }
        addFragment(data.title, data.view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (ScriptEngineManager.getInstance().getUiFunc() != null) {
            ScriptEngineManager.getInstance().getUiFunc().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration with EventBus comes before init and loadUI so AddFragmentEvent and
        // StartBtnEvent posted during loading are delivered.
        super.onCreate(savedInstanceState);
        loadAd();
        instance = this;

        updatePkg = new AppUpdater();
        updatePkg.setActivity(this);
        EventBus.getDefault().register(this);

        setHeaderTitle(TabMainActivity.getAppName(getApplicationContext()));
        setHeaderRightAction(0, v -> {
            Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });


        init();
        loadUI();
        // Created after init, because init sets the floating button the thread is given; onDestroy
        // interrupts it.
        startBtnThread = new StartBtnThread(floatingActionButton);
        startBtnThread.start();

        // On Android 6.0 and later, battery optimization exemption is requested unless the
        // ignore_battery_opt_tip setting is on. If settings are unavailable, the request is still
        // made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean scriptRunning = true;
            if (AppController.getInstance().getSettings() != null) {
                scriptRunning = !AppController.getInstance().getSettings().isIgnoreBatteryOptTip();
            }
            if (scriptRunning && !BatteryOptHelper.isBatteryOptIgnored(this)) {
                BatteryOptHelper.requestIgnoreBatteryOpt(this);
            }
        }

        // Hides the right header action registered above; settings stay reachable from the drawer.
        right_header_layout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (startBtnThread != null) {
            startBtnThread.interrupt();
        }
        super.onDestroy();
        if (ScriptEngineManager.getInstance().getUiFunc() != null) {
            ScriptEngineManager.getInstance().getUiFunc().execOnActivityEvent("onDestroy");
        }
        EventBus.getDefault().unregister(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseViewFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            if(currentFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ScriptEngineManager.getInstance().getUiFunc() != null) {
            ScriptEngineManager.getInstance().getUiFunc().execOnActivityEvent("onPause");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ScriptEngineManager.getInstance().getUiFunc() != null) {
            ScriptEngineManager.getInstance().getUiFunc().execOnActivityEvent("onResume");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (ScriptEngineManager.getInstance().getUiFunc() != null) {
            ScriptEngineManager.getInstance().getUiFunc().execOnActivityEvent("onStop");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startBtnEvent(Java2Js.StartBtnEvent event) {
        if (event == null) {
            return;
        }
        if (floatingActionButton != null) {
            floatingActionButton.setVisibility(event.display ? View.VISIBLE : View.GONE);
        }
    }
}
