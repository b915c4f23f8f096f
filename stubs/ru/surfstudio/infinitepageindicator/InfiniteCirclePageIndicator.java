// Stand-in for Surf Studio's InfiniteCirclePageIndicator, which the registry does not serve: a
// row of circles, one for each real page of an infinite pager, the current one filled.
package ru.surfstudio.infinitepageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.antonyt.infiniteviewpager.InfinitePagerAdapter;

public class InfiniteCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private ViewPager pager;
  private boolean snap;
  private int current;

  public InfiniteCirclePageIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** With snap, the current circle moves when a page is selected, not while it scrolls. */
  public void setSnap(boolean snap) {
    this.snap = snap;
  }

  public void setViewPager(ViewPager pager) {
    this.pager = pager;
    pager.addOnPageChangeListener(this);
    onPageSelected(pager.getCurrentItem());
  }

  private int realCount() {
    PagerAdapter adapter = pager == null ? null : pager.getAdapter();
    if (adapter instanceof InfinitePagerAdapter) return ((InfinitePagerAdapter) adapter).getRealCount();
    return adapter == null ? 0 : adapter.getCount();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int count = realCount();
    float radius = getHeight() / 4f;
    float start = getWidth() / 2f - (count - 1) * radius * 1.5f;
    for (int i = 0; i < count; i++) {
      paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
      paint.setColor(Color.WHITE);
      canvas.drawCircle(start + i * radius * 3, getHeight() / 2f, radius, paint);
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    if (!snap && realCount() > 0) {
      current = (position + Math.round(positionOffset)) % realCount();
      invalidate();
    }
  }

  @Override
  public void onPageSelected(int position) {
    if (realCount() > 0) {
      current = position % realCount();
      invalidate();
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }
}
