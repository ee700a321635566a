/*
 * Parses EditText: a TextView parser whose view is an EditText.
 */
package com.welririx.ui.viewparse.views;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

public class EditTextParser extends TextViewParser {

    @Override
    protected TextView createTextView(Context ctx) {
        return new EditText(ctx);
    }
}
