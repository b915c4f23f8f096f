/*
 * Pager adapter backed by a fixed list of views. The page at each index is the view at that index:
 * it is added to the container when the pager instantiates it and removed when the pager destroys
 * it. The view itself is the key the pager gets back.
 */
package br.com.quadevo.mdm.libs.android.notification.components;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {
    private List<View> views;

    public ViewListPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The tab title is the view's content description, so a view without one has a null title.
        return views.get(position).getContentDescription();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast requires every entry in the list to be a ViewGroup.
        ViewGroup layout = (ViewGroup) views.get(position);
        container.addView(layout);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the view itself as the key.
        return view == object;
    }
}
