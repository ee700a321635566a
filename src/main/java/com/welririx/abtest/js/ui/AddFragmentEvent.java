package com.welririx.abtest.js.ui;

import android.view.View;

/**
 * A page a UI script built, posted when no screen callback is set.
 */
public class AddFragmentEvent {
    public String title;
    public View view;

    public AddFragmentEvent(String title, View view) {
        this.title = title;
        this.view = view;
    }
}
