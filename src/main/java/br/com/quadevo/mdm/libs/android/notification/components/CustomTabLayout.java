/*
 * Before each measure pass, gives every tab a minimum width equal to the screen width divided by
 * the number of tabs, so the tabs share the display width.
 */
package br.com.quadevo.mdm.libs.android.notification.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

public class CustomTabLayout extends TabLayout {
    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first child is taken as the strip that holds one view per tab.
        ViewGroup tabStrip = (ViewGroup) this.getChildAt(0);
        int tabLayoutTabsQty = tabStrip.getChildCount();
        // Integer division: a 1080-pixel-wide screen with 4 tabs gives each tab at least 270
        // pixels.
        int childWidth = getContext().getResources().getDisplayMetrics().widthPixels / tabLayoutTabsQty;

        for (int i = 0; i < tabLayoutTabsQty; i++) {
            View child = tabStrip.getChildAt(i);
            child.setMinimumWidth(childWidth);
        }

        // The minimums are set before the parent measures, so they apply in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
