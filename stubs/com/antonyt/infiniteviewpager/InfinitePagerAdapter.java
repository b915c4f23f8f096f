// Stand-in for antonyt's InfiniteViewPager library, which the registry does not serve: wraps an
// adapter so that its pages repeat without end.
package com.antonyt.infiniteviewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class InfinitePagerAdapter extends PagerAdapter {
  static final int CYCLES = 200;

  private final PagerAdapter adapter;
  private boolean oneItemMode;

  public InfinitePagerAdapter(PagerAdapter adapter) {
    this.adapter = adapter;
  }

  /** A single page does not repeat. */
  public void setOneItemMode() {
    oneItemMode = true;
  }

  public int getRealCount() {
    return adapter.getCount();
  }

  @Override
  public int getCount() {
    int count = getRealCount();
    // 200 rounds in this stub; the library reports Integer.MAX_VALUE pages.
    return oneItemMode && count == 1 ? 1 : count * CYCLES;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    return adapter.instantiateItem(container, position % getRealCount());
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    adapter.destroyItem(container, position % getRealCount(), object);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return adapter.isViewFromObject(view, object);
  }
}
