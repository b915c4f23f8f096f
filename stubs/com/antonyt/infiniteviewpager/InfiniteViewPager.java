// Stand-in for antonyt's InfiniteViewPager library: a ViewPager that starts in the middle of its
// repeated pages, so that it can move either way.
package com.antonyt.infiniteviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class InfiniteViewPager extends ViewPager {

  public InfiniteViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setAdapter(PagerAdapter adapter) {
    super.setAdapter(adapter);
    setCurrentItem(0);
  }

  /** Shows the real page item, in the middle of the repeated pages. */
  @Override
  public void setCurrentItem(int item) {
    PagerAdapter adapter = getAdapter();
    if (adapter instanceof InfinitePagerAdapter && adapter.getCount() > 1) {
      int real = ((InfinitePagerAdapter) adapter).getRealCount();
      super.setCurrentItem(real * (InfinitePagerAdapter.CYCLES / 2) + item % real, false);
    } else {
      super.setCurrentItem(item);
    }
  }
}
