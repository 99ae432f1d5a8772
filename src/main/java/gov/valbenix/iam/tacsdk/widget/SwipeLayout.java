/*
 * Lays its children side by side in one row, the first one as wide as the layout, and slides the
 * row with scrollX to show the rest. A drag starts only when a move passes the touch slop and is
 * more horizontal than vertical; until then touches reach the children. The drag follows the
 * finger between 0 and the hidden width, and on release a Scroller, stepped through computeScroll,
 * animates to fully open or closed.
 */
package gov.valbenix.iam.tacsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑布局: the first child is the row's front content and fills the width; the other children
 * sit to its right and are revealed by swiping the row to the left.
 */
public class SwipeLayout extends ViewGroup {

    private final Scroller scroller;
    private final int touchSlop;
    /**
     * downX and downY anchor the slop test for the current gesture; lastX is where the previous
     * drag step ended.
     */
    private float downX, downY, lastX;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // At least one child is required; it takes the exact given width and its own height rule.
        View front = getChildAt(0);
        front.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightMeasureSpec, 0, front.getLayoutParams().height));
        int height = front.getMeasuredHeight();
        // The hidden children take the front's height and their own width.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Children after the first start at x equal to the layout's width and lie
                // off-screen until scrolled in.
                child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
                left += child.getMeasuredWidth();
            }
        }
    }

    /**
     * How far the row can open: the width of the children after the first.
     */
    private int getMenuWidth() {
        // Gone children add nothing; two visible buttons 80 px and 100 px wide give 180.
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width += child.getMeasuredWidth();
            }
        }
        return width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning dragging hands the gesture to onTouchEvent only once a horizontal drag starts;
        // a down resets the drag and stops any running animation.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfHorizontal(ev);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                scroller.forceFinished(true);
                // Claiming the down lets this view receive the rest of a gesture that no child
                // took.
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfHorizontal(ev);
                if (dragging) {
                    // The scroll grows by how far the finger moved left since the last step: at
                    // scrollX 40, moving from x 200 to 170 gives 70, which is then clamped to
                    // 0..menu width.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A row let go past half way opens fully, otherwise it closes.
                if (dragging) {
                    // With a 180 px menu, scrollX 100 opens to 180, while 90 closes to 0.
                    smoothScrollTo(getScrollX() > getMenuWidth() / 2 ? getMenuWidth() : 0);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void startDragIfHorizontal(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // With a slop of 8, a move of 12 px across and 5 px down starts a drag; mostly vertical
        // moves never do.
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            lastX = ev.getX();
            // The list must not scroll or take the touch while the row is dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void smoothScrollTo(int x) {
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the animation runs, each frame moves to its current x and asks for another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    /**
     * Slides the row shut.
     */
    public void close() {
        smoothScrollTo(0);
    }
}
