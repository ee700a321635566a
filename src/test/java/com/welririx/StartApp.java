/*
 * Starts the app as a new user would, through the consent dialog to the main screen. It also
 * provides texts(), which the other tests use to read what a view tree shows.
 */
package com.welririx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ui.LauncherActivity;
import com.android.ui.TabMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a new user does (the README's start command): the launcher asks for consent,
 * the consent opens the main screen, and the texts the screen shows are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Walks the tree depth-first in child order, adding the text of each TextView whose text is
     * not empty. A view that is not VISIBLE ends the walk for its whole subtree. Only each view's
     * own visibility flag is checked, so pages the ViewPager keeps off screen still count.
     */
    static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /**
     * Clicking the dialog's right button stands for consent, after which the launcher should
     * request TabMainActivity. The main screen is built from that same intent, and idling lets
     * posted work finish before its texts are read.
     */
    @Test
    public void launcherAsksConsentThenOpensMainScreen() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        System.out.println("[screen] consent dialog: " + texts(consent.getWindow().getDecorView()));
        consent.findViewById(com.welririx.easyclick.R.id.right).performClick();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(TabMainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        List<String> shown = texts(main.getWindow().getDecorView());
        System.out.println("[screen] main screen: " + shown);
        assertTrue(shown.contains("EasyClick"));
    }
}
