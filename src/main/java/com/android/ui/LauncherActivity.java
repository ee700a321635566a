/*
 * The launcher: asks for consent on first start, then opens the script-built screen when the
 * stored package holds a UI script, else the tabbed main screen.
 */
package com.android.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.ui.nativeui.NativeUIActivity;

import app.util.PkgManager;
import app.util.ScriptPaths;
import engine.core.SpUtil;

public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Consent is read from the agree_protocol flag, and once it is set the dialog is skipped;
        // this class only reads the flag and never writes it.
        if (SpUtil.getInstance(this).getBoolean("agree_protocol")) {
            openMainScreen();
            return;
        }
        // Declining finishes the launcher without opening any screen, so the app closes.
        UserProtocol.showDialog(this, new UserProtocol.UserProtocolDialogAction() {
            @Override
            public void agree() {
                openMainScreen();
            }

            @Override
            public void unagree() {
                finish();
            }
        });
    }

    private void openMainScreen() {
        PkgManager pkg = PkgManager.getInstance(this);
        // The script-built screen is chosen when either the UI script in the layout directory or
        // the UI jar file can be read from the stored package; only when both reads give null does
        // TabMainActivity open.
        boolean hasUi = pkg.readResource(ScriptPaths.layoutDir + "/" + ScriptPaths.uiScript) != null
                || pkg.readResource(ScriptPaths.uiJarDir + "/" + ScriptPaths.uiJarFile) != null;
        startActivity(new Intent(this, hasUi ? NativeUIActivity.class : TabMainActivity.class));
        // Finishing takes the launcher off the back stack, so Back from the opened screen does not
        // return here.
        finish();
    }
}
