/*
 * Static helpers showing consent dialogs with CustomDialog. showDialog presents a welcome dialog
 * whose message highlights the requested permissions and links two documents. Agreeing stores
 * "agree_protocol" in SpUtil and calls agree, while exiting calls unagree. Tapping a document
 * title opens showAgreementDialog, which loads that document in a WebView. Every dialog is
 * non-cancelable, so the user must press a button, and the Activity passed in must be an
 * AppCompatActivity because of the cast.
 */
package com.android.ui;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welririx.easyclick.R;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.kongzue.dialog.v3.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import app.util.PackageInfoUtil;
import engine.core.SpUtil;

public class UserProtocol {
    /**
     * Outcome callback; every method here accepts null and then skips the call.
     */
    public interface UserProtocolDialogAction{
        void agree();
        void unagree();
    }

    /**
     * The %s is filled with the app label.
     */
    static String TIPS_MSG="\t\t%s需要获取存储空间、设备信息权限，用于帮助您更好的使用示范平台服务。";


    /**
     * Links match the two bracketed document titles; the privacy title opens the privacy document,
     * and the terms title passes nulls so the default title and agreement address are used.
     */
    private static List<Link> getDocumentLinks(final Activity context) {
        List<Link> links = new ArrayList<>();
        Link privacyLink = new Link("《隐私政策》")
                .setUnderlined(false);
        privacyLink.setTextColor(context.getResources().getColor(R.color.color_4f95ff));
        Link termsLink = new Link("《用户服务协议》")
                .setUnderlined(false);
        termsLink.setTextColor(context.getResources().getColor(R.color.color_4f95ff));

        privacyLink.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String text) {
                showPrivateDialog(context,null);
            }
        });

        termsLink.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String text) {
                showAgreementDialog(context,null,null,null);
            }
        });

        links.add(privacyLink);
        links.add(termsLink);

        return links;
    }
    /**
     * Colors the two permission words only; these links have no click handlers.
     */
    private static List<Link> getPermissionLinks(final Activity context) {
        List<Link> links = new ArrayList<>();
        Link storageLink = new Link("存储空间")
                .setUnderlined(false);
        storageLink.setTextColor(context.getResources().getColor(R.color.color_4f95ff));
        Link deviceInfoLink = new Link("设备信息")
                .setUnderlined(false);
        deviceInfoLink.setTextColor(context.getResources().getColor(R.color.color_4f95ff));


        links.add(storageLink);
        links.add(deviceInfoLink);

        return links;
    }

    static String AGREEMENT_HTML="http://app-docs.example/docs/agreements.html";
    static String PRIVATE_HTML="http://app-docs.example/docs/private.html";
    public static void showDialog(Activity context, UserProtocolDialogAction action){
        // {1} and {2} are replaced by plain string replacement with the agreement and privacy
        // addresses.
        String format = "点击阅读<a href={1}>《用户服务协议》</a>和<a href={2}>《隐私政策》</a>";
            format=format.replace("{1}",AGREEMENT_HTML);
             format=format.replace("{2}",PRIVATE_HTML);
        String s = format;
        CustomDialog.show((AppCompatActivity) context, R.layout.layout_userprotocol_dialog, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                String appLabel = PackageInfoUtil.getAppName(context, context.getPackageName());
                String title="欢迎使用"+appLabel;
                TextView titleView = v.findViewById(R.id.title);
                if(titleView!=null){
                    titleView.setText(title);
                }
                TextView textView = v.findViewById(R.id.msg);
                // The message text is finally set to the builder output with the two permission
                // words colored.
                Link tipsLink = new Link(String.format(TIPS_MSG,appLabel));
                LinkBuilder.on(textView)
                        .addLink(tipsLink)
                        .build();
                textView.setText(LinkBuilder.from(context, String.format(TIPS_MSG,appLabel))
                        .addLinks(getPermissionLinks(context))
                        .build());
                TextView msg2 = v.findViewById(R.id.msg2);
                // This pass reads whatever text msg2 holds, so the document links attach only if
                // it contains the bracketed titles.
                Link protocolLink = new Link(s);
                LinkBuilder.on(msg2)
                        .addLink(protocolLink)
                        .build();
                msg2.setText(LinkBuilder.from(context, msg2.getText().toString())
                        .addLinks(getDocumentLinks(context))
                        .build());
                TextView right = v.findViewById(R.id.right);
                right.setText("立即启用");
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.doDismiss();
                        // The flag is stored before agree runs, so the callback already sees it.
                        SpUtil.getInstance(context).putBoolean("agree_protocol",true);
                        if(action!=null){
                            action.agree();
                        }
                    }
                });
                TextView left = v.findViewById(R.id.left);
                left.setText("退出");
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exiting leaves the stored flag unchanged.
                        dialog.doDismiss();
                        if(action!=null){
                            action.unagree();
                        }
                    }
                });
            }
        }).setCancelable(false);
    }

    public static void showPrivateDialog(Activity context, UserProtocolDialogAction action){
        // Delegates with the privacy title and address.
        showAgreementDialog(context,action,"隐私政策",PRIVATE_HTML);
    }
    /**
     * A null title gives the default terms title, and a null url gives the agreement address.
     * Declining finishes the host activity even when no callback is given, so declining a document
     * opened from a welcome-dialog link closes that activity.
     */
    public static void showAgreementDialog(final Activity context, UserProtocolDialogAction userProtocolDialogAction, String titlev, String url){
        CustomDialog.show((AppCompatActivity) context, R.layout.user_protocol_dialog, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView title = v.findViewById(R.id.title);
                title.setText(titlev==null?"用户服务协议":titlev);
                WebView webview = v.findViewById(R.id.webview);
                TextView left = v.findViewById(R.id.left);
                TextView right = v.findViewById(R.id.right);
                String uurl=url==null?AGREEMENT_HTML:url;
                webview.loadUrl(uurl);
                right.setText("我知道了");
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.doDismiss();
                        if(userProtocolDialogAction!=null){
                            userProtocolDialogAction.agree();
                        }
                    }
                });
                left.setText("不同意");
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.doDismiss();
                        context.finish();
                        if(userProtocolDialogAction!=null){
                            userProtocolDialogAction.unagree();
                        }
                    }
                });

            }
        }).setCancelable(false);

    }

}
