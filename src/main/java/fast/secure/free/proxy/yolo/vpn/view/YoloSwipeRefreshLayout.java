/*
 * Pull-to-refresh container that asks a child set from outside whether it can still scroll up;
 * while it can, no pull starts and the list scrolls instead.
 */
package fast.secure.free.proxy.yolo.vpn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout whose pull starts only when the given child (the visible page's list) is
 * scrolled to its top; the layout's direct child is a pager, which never scrolls vertically.
 */
public class YoloSwipeRefreshLayout extends SwipeRefreshLayout {

    public View scrollableChildView;

    public YoloSwipeRefreshLayout(Context context) {
        super(context);
    }

    public YoloSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollableChildView(View view) {
        scrollableChildView = view;
    }

    @Override
    public boolean canChildScrollUp() {
        // canScrollVertically(-1) is true while the view is not at its top; with no child set, the
        // default check on the direct child applies.
        return scrollableChildView != null ? scrollableChildView.canScrollVertically(-1) : super.canChildScrollUp();
    }
}
