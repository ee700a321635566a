/*
 * Stand-in for com.google.android.material.tabs.TabLayout: a row of tab views; the selected one
 * is underlined in the indicator colour. setupWithViewPager builds the tabs from the adapter's
 * titles and keeps tab and page in step.
 */
package com.google.android.material.tabs;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public class Tab {
        private View customView;
        private CharSequence text;
        private int position = -1;
        private LinearLayout holder;

        public Tab setCustomView(View view) {
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            customView = view;
            if (holder != null) {
                fill();
            }
            return this;
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            if (holder != null) {
                fill();
            }
            return this;
        }

        public CharSequence getText() {
            return text;
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            selectTab(this);
        }

        private void fill() {
            holder.removeAllViews();
            View content = customView;
            if (content == null) {
                TextView tv = new TextView(getContext());
                tv.setText(text);
                tv.setPadding(24, 16, 24, 16);
                content = tv;
            }
            holder.addView(content);
        }
    }

    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selected;
    private int indicatorColor = Color.BLUE;
    private int indicatorHeight = 6;
    private int tabMode = MODE_FIXED;

    public TabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        tab.holder = new LinearLayout(getContext());
        tab.holder.setGravity(Gravity.CENTER);
        tab.fill();
        tab.holder.setOnClickListener(v -> selectTab(tab));
        addView(tab.holder, new LayoutParams(tabMode == MODE_FIXED ? 0 : LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, tabMode == MODE_FIXED ? 1 : 0));
        if (selected == null) {
            selectTab(tab);
        }
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public void removeAllTabs() {
        tabs.clear();
        selected = null;
        removeAllViews();
    }

    public void setTabMode(int mode) {
        tabMode = mode;
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicatorColor = color;
        mark();
    }

    public void setSelectedTabIndicatorHeight(int height) {
        indicatorHeight = height;
        mark();
    }

    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        Tab tab = getTabAt(position);
        if (tab != null && tab != selected) {
            selected = tab;
            mark();
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    public void setupWithViewPager(ViewPager pager) {
        final PagerAdapter adapter = pager.getAdapter();
        Runnable rebuild = () -> {
            removeAllTabs();
            for (int i = 0; i < adapter.getCount(); i++) {
                addTab(newTab().setText(adapter.getPageTitle(i)));
            }
            setScrollPosition(pager.getCurrentItem(), 0, true);
        };
        if (adapter != null) {
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    rebuild.run();
                }
            });
            rebuild.run();
        }
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setScrollPosition(position, 0, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void selectTab(Tab tab) {
        Tab old = selected;
        selected = tab;
        mark();
        for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
            if (old == tab) {
                l.onTabReselected(tab);
            } else {
                if (old != null) {
                    l.onTabUnselected(old);
                }
                l.onTabSelected(tab);
            }
        }
    }

    private void mark() {
        for (Tab t : tabs) {
            if (t.holder != null) {
                t.holder.setPadding(0, 0, 0, indicatorHeight);
                t.holder.setBackgroundColor(t == selected ? indicatorColor : Color.TRANSPARENT);
            }
        }
    }
}
