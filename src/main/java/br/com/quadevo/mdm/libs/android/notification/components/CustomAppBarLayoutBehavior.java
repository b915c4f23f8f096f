/*
 * Extends the AppBarLayout behavior so that nested scrolls never overlap in the parent. If a new
 * nested scroll starts while one is still tracked, the tracked one is stopped first and the stop
 * that arrives later for it is dropped. The two fields are the state shared between the start and
 * stop callbacks.
 */
package br.com.quadevo.mdm.libs.android.notification.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class CustomAppBarLayoutBehavior extends AppBarLayout.Behavior {
    private boolean skipNextStop;
    /**
     * -1 means no nested scroll is being tracked; otherwise it holds the type passed to the start
     * that opened the scroll.
     */
    private int pendingScrollType = -1;

    public CustomAppBarLayoutBehavior() {
        super();
    }

    public CustomAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child,
                                       View directTargetChild, View target,
                                       int nestedScrollAxes, int type) {
        // Stop the previous nested scroll before a new one starts, and ignore its own later stop call
        if (pendingScrollType != -1) {
            onStopNestedScroll(parent, child, target, pendingScrollType);
            skipNextStop = true;
        }

        pendingScrollType = type;
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                   View target, int type) {
        // The flag is cleared here, so exactly one stop is dropped and later stops go through
        // normally.
        if (skipNextStop) {
            skipNextStop = false;
            return;
        }

        // Without a tracked scroll there is nothing to stop, so a repeated stop never reaches the
        // parent twice.
        if (pendingScrollType == -1) {
            return;
        }

        pendingScrollType = -1;
        // The parent always gets the touch type, whatever type the caller passed.
        super.onStopNestedScroll(coordinatorLayout, child, target, ViewCompat.TYPE_TOUCH);
    }
}
