/*
 * Base of every screen: sets the layout that getViewId names, then binds the shared header
 * (include_header) so subclasses can set its title and left/right actions. The two extra right
 * areas open the remote-debug and cloud-settings screens.
 */
package com.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welririx.easyclick.R;

public abstract class WithBackActivity extends AppCompatActivity {

    /**
     * Any of these views stays null when the layout from getViewId has no view with that id, and
     * the setters below check for that.
     */
    protected View header_layout;
    protected View left_header_layout;
    protected ImageView left_header_iv;
    protected View right_header_layout;
    protected View right_header_layout2;
    protected View right_header_layout3;
    protected TextView header_title;

    /**
     * It is called at the start of onCreate, before any header lookup, so it must name a layout
     * that can be set before the subclass's own setup runs.
     */
    public abstract int getViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate first and can use the header fields and setters right
        // after it, as RemoteDebugActivity and SettingActivity do.
        setContentView(getViewId());
        header_layout = findViewById(R.id.header_layout);
        left_header_layout = findViewById(R.id.left_header_layout);
        left_header_iv = findViewById(R.id.left_header_iv);
        right_header_layout = findViewById(R.id.right_header_layout);
        right_header_layout2 = findViewById(R.id.right_header_layout2);
        right_header_layout3 = findViewById(R.id.right_header_layout3);
        header_title = findViewById(R.id.header_title);
        // The extra right areas are wired only when the layout has them, so layouts without them
        // still work.
        if (right_header_layout2 != null) {
            right_header_layout2.setOnClickListener(v -> startActivity(new Intent(this, RemoteDebugActivity.class)));
        }
        if (right_header_layout3 != null) {
            right_header_layout3.setOnClickListener(v -> startActivity(new Intent(this, CloudSettingActivity.class)));
        }
    }

    public void setHeaderTitle(String title) {
        if (header_title != null) {
            header_title.setText(title);
        }
    }

    /**
     * An iconRes of 0 keeps the default back arrow.
     */
    public void setHeaderLeftAction(int iconRes, View.OnClickListener listener) {
        // Only the layout view is checked, so a layout that holds left_header_layout must also
        // hold left_header_iv.
        if (left_header_layout == null) {
            return;
        }
        left_header_iv.setImageResource(iconRes != 0 ? iconRes : android.R.drawable.ic_menu_revert);
        left_header_layout.setOnClickListener(listener);
        // The area is made visible here, so calling this shows the action even if the layout
        // starts it hidden.
        left_header_layout.setVisibility(View.VISIBLE);
    }

    public void setHeaderRightAction(int iconRes, View.OnClickListener listener) {
        // This does nothing when the layout lacks right_header_layout.
        if (right_header_layout == null) {
            return;
        }
        right_header_layout.setOnClickListener(listener);
        right_header_layout.setVisibility(View.VISIBLE);
    }
}
