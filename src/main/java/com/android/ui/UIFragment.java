/*
 * Shows the UI for one named path. readuidata reads the path's script text, and when the view is
 * created setView has UIEngine build a view from that text, or reuses the view the engine already
 * holds. All content changes are posted through the activity's shared handler. When no view can be
 * built, a centered placeholder text is shown instead. Key-down presses go first to a
 * WebViewAgent2 page so it can navigate back.
 */
package com.android.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ui.base.BaseViewFragment;
import com.welririx.easyclick.R;
import com.welririx.ui.UIEngine;
import com.welririx.view.WebViewAgent2;

import app.util.PkgManager;

public class UIFragment extends BaseViewFragment {
    private PkgManager.NamedPath tabClz;
    /**
     * Package-private so TabMainActivity can reach the engine for config updates; built in the
     * constructor and replaced by readuidata.
     */
    UIEngine uiEngine=null;
    Handler handler = null;
    LinearLayout content_layout;

    public UIFragment(Activity context, PkgManager.NamedPath tabClz,Handler handler) {
        super(context);
        this.tabClz = tabClz;this.handler=handler;
        this.uiEngine = new UIEngine(context);
    }

    @Override
    public View onCreateView() {
        // The inflated tree is cached, so a later call returns it without inflating or parsing
        // again.
        if(parentView!=null){
            return  parentView;
        }
        parentView = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_ui, null);
        initContentLayout();
        return parentView;
    }

    private void initContentLayout(){
        content_layout=parentView.findViewById(R.id.content_layout);
        parse();
    }

    /**
     * Replaces any current content with v, using full width and -1 height (the value of
     * MATCH_PARENT), and records it in parseView for key handling.
     */
    private void add(View v)
    {
        if(content_layout==null){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                content_layout.removeAllViews();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, -1);
                content_layout.addView(v, params);
                parseView=v;
            }
        });
    }

    /**
     * Appends the placeholder without clearing earlier content and centers the layout.
     */
    private void defaultTips(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(content_layout!=null){
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    content_layout.addView(noTips(), params);
                    content_layout.setGravity(Gravity.CENTER);
                }
            }
        });
    }
    private TextView noTips(){
        TextView tv=new TextView(getContext());
        tv.setText("无UI配置文件");
        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(20);
        return tv;
    }

    private void parse() {
        //通过handler构建界面
        handler.post(new Runnable() {
            @Override
            public void run() {
                setView();
            }
        });
    }

    private String uiData;

    public UIEngine getUiEngine() {
        return uiEngine;
    }

    /**
     * Creates a fresh engine, dropping any view the old one built, but reads the file only when no
     * text is cached yet.
     */
    public void readuidata(){
        this.uiEngine=new UIEngine(getActivity());
        if(uiData==null||TextUtils.isEmpty(uiData)){
            uiData = PkgManager.getInstance(getContext()).readScriptFile(tabClz.path);
        }
    }
    private View parseView=null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(parseView!=null){
            if(parseView instanceof WebViewAgent2){
                if(((WebViewAgent2) parseView).back()){
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * If the engine holds no view, the text is read if needed and built, and a null result shows
     * the placeholder. Otherwise the engine's existing view is reused, and the final null check
     * covers only that branch.
     */
    void setView(){
        View v=null;
        if(uiEngine.getView()==null){
            if(uiData==null||TextUtils.isEmpty(uiData)){
                uiData = PkgManager.getInstance(getContext()).readScriptFile(tabClz.path);
            }
            v = uiEngine.buildView(uiData, tabClz.path);
            if (v == null) {
                defaultTips();
                return;
            }
        }else{
            v=uiEngine.getView();
        }
        if(v==null){
            defaultTips();
        }else{
            add(v);
        }
    }
}
