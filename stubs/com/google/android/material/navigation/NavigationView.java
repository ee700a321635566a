/*
 * Stand-in for com.google.android.material.navigation.NavigationView: a vertical list whose first
 * child is the header and whose other children with ids are the menu items. getMenu mirrors those
 * items (id and text), a tap on one reports its MenuItem, and an item made invisible hides its row.
 */
package com.google.android.material.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class NavigationView extends LinearLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private Menu menu;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public View getHeaderView(int index) {
        return index == 0 && getChildCount() > 0 ? getChildAt(0) : null;
    }

    public Menu getMenu() {
        if (menu == null) {
            menu = new PopupMenu(getContext(), this).getMenu();
            for (int i = 1; i < getChildCount(); i++) {
                View row = getChildAt(i);
                if (row.getId() != View.NO_ID) {
                    CharSequence title = row instanceof TextView ? ((TextView) row).getText() : "";
                    menu.add(Menu.NONE, row.getId(), i, title);
                    row.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onNavigationItemSelected(menu.findItem(v.getId()));
                        }
                    });
                }
            }
        }
        return menu;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
        getMenu();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            View row = findViewById(item.getItemId());
            if (row != null) {
                row.setVisibility(item.isVisible() ? VISIBLE : GONE);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
