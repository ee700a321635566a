/*
 * Pages of a ViewPager made from BaseViewFragments, with their titles.
 */
package com.android.ui.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewFragmentPageAdapter<T extends BaseViewFragment> extends PagerAdapter {
    private List<String> titles = new ArrayList<>();
    private List<T> fragments = new ArrayList<>();

    public ViewFragmentPageAdapter(Activity activity) {
    }

    /**
     * The list is kept by reference, not copied; after changing titles or pages, call
     * notifyDataSetChanged so the pager refreshes.
     */
    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public void setFragments(List<T> fragments) {
        this.fragments = fragments;
    }

    public T getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so a view matches only
        // itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // onCreateView may hand back the same view every time, as NativeFragment does, so it is
        // detached from any earlier parent first; otherwise addView would throw.
        View view = fragments.get(position).onCreateView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // There may be fewer titles than pages, and a page without a title gets null.
        return position < titles.size() ? titles.get(position) : null;
    }
}
