// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe.SwipeLayout): holds only the
// members the app calls.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A row whose last child (the surface) can be dragged away from an edge to reveal the view added
 * for that edge. With PullOut the revealed view moves in beside the surface; with LayDown it lies
 * still under it. A release past half the revealed view's size leaves it open, else it closes.
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Right, Top, Bottom }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final Map<DragEdge, View> dragViews = new EnumMap<>(DragEdge.class);
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge currentEdge;
    // How far the surface is moved away from currentEdge.
    private int distance;
    private int startDistance;
    private boolean dragging;
    private float downX;
    private float downY;
    private VelocityTracker velocityTracker;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs goes only to FrameLayout here; the library's SwipeLayout also reads its own XML
     * attributes, such as the drag edge and show mode, from it.
     */
    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        applyOffsets();
    }

    public void addDrag(DragEdge dragEdge, View child) {
        dragViews.put(dragEdge, child);
        applyOffsets();
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private static boolean isHorizontal(DragEdge edge) {
        return edge == DragEdge.Left || edge == DragEdge.Right;
    }

    // +1 when the surface moves right or down to open this edge, -1 when it moves left or up.
    private static int sign(DragEdge edge) {
        return edge == DragEdge.Left || edge == DragEdge.Top ? 1 : -1;
    }

    private int dragSize() {
        View dragView = dragViews.get(currentEdge);
        return isHorizontal(currentEdge) ? dragView.getWidth() : dragView.getHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffsets();
    }

    /**
     * Places the surface at the current distance and shows only the dragged edge's view, beside
     * the surface (PullOut) or at its edge of the layout (LayDown).
     */
    private void applyOffsets() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        for (Map.Entry<DragEdge, View> entry : dragViews.entrySet()) {
            boolean shown = entry.getKey() == currentEdge && distance > 0;
            entry.getValue().setVisibility(shown ? VISIBLE : INVISIBLE);
        }
        int offset = currentEdge == null ? 0 : sign(currentEdge) * distance;
        boolean horizontal = currentEdge == null || isHorizontal(currentEdge);
        surface.setTranslationX(horizontal ? offset : 0);
        surface.setTranslationY(horizontal ? 0 : offset);
        View dragView = currentEdge == null ? null : dragViews.get(currentEdge);
        if (dragView == null) {
            return;
        }
        boolean pullOut = showMode == ShowMode.PullOut;
        switch (currentEdge) {
            case Left:
                dragView.setTranslationX((pullOut ? surface.getLeft() + offset - dragView.getWidth() : getPaddingLeft()) - dragView.getLeft());
                break;
            case Right:
                dragView.setTranslationX((pullOut ? surface.getRight() + offset : getWidth() - getPaddingRight() - dragView.getWidth()) - dragView.getLeft());
                break;
            case Top:
                dragView.setTranslationY((pullOut ? surface.getTop() + offset - dragView.getHeight() : getPaddingTop()) - dragView.getTop());
                break;
            case Bottom:
                dragView.setTranslationY((pullOut ? surface.getBottom() + offset : getHeight() - getPaddingBottom() - dragView.getHeight()) - dragView.getTop());
                break;
        }
    }

    private void setDistance(int newDistance) {
        distance = newDistance;
        applyOffsets();
        View surface = getSurfaceView();
        for (SwipeListener listener : swipeListeners) {
            listener.onUpdate(this, (int) (surface.getLeft() + surface.getTranslationX()), (int) (surface.getTop() + surface.getTranslationY()));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                return dragging || startDragIfMoved(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (dragging || startDragIfMoved(ev)) {
                    float moved = isHorizontal(currentEdge) ? ev.getX() - downX : ev.getY() - downY;
                    setDistance(Math.max(0, Math.min(dragSize(), startDistance + (int) (sign(currentEdge) * moved))));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackVelocity(ev);
                if (dragging) {
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        startDistance = distance;
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
        trackVelocity(ev);
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /**
     * A move past the touch slop starts a drag: an open row is dragged on its open edge, a closed
     * one on the edge the move points away from, if a view was added for it.
     */
    private boolean startDragIfMoved(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
            return false;
        }
        boolean wasOpen = distance > 0;
        DragEdge edge = currentEdge;
        if (!wasOpen) {
            if (Math.abs(dx) >= Math.abs(dy)) {
                edge = dx > 0 ? DragEdge.Left : DragEdge.Right;
            } else {
                edge = dy > 0 ? DragEdge.Top : DragEdge.Bottom;
            }
        }
        if (!dragViews.containsKey(edge)) {
            return false;
        }
        currentEdge = edge;
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        for (SwipeListener listener : swipeListeners) {
            if (wasOpen) {
                listener.onStartClose(this);
            } else {
                listener.onStartOpen(this);
            }
        }
        return true;
    }

    /**
     * This stub jumps straight to fully open or closed and calls onOpen or onClose at once,
     * judging by distance alone. The library instead slides the surface there with a
     * ViewDragHelper, also weighs the release velocity, and reports open or close when the surface
     * settles.
     */
    private void release() {
        dragging = false;
        velocityTracker.computeCurrentVelocity(1000);
        for (SwipeListener listener : swipeListeners) {
            listener.onHandRelease(this, velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
        }
        boolean open = distance > dragSize() / 2;
        setDistance(open ? dragSize() : 0);
        for (SwipeListener listener : swipeListeners) {
            if (open) {
                listener.onOpen(this);
            } else {
                listener.onClose(this);
            }
        }
    }
}
