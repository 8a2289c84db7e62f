package tv.privatix.switchepg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.google.common.collect.Maps;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import tv.privatix.switchepg.misc.EPGUtil;
import tv.privatix.switchepg.model.EPGEvent;

/*
  +--------------------------------------------------------------------------+
  | HELPER STRUCTURE GIVING AN INSIGHT INTO HOW THE EPG CLASS WORKS          |
  +--------------------------------------------------------------------------+
  |            |                     Time bar                                |
  |Dates/times +-----------+-------------------------------------------------+
  |            |           ||      ||      ||      ||      ||      ||      ||
  +-----------------------+-------------------------------------------------+
  |            |           |                                                 |
  |            |           |                                                 |
  | Channel    | Events for|                                                 |
  | bar        | this right|                                                 |
  | (sticky    |           |                                                 |
  | spot)      |           |                                                 |
  +-----------------------+-------------------------------------------------+
  |            |           |                                                 |
  |            |           |                                                 |
  | Channel    | Events for|                                                 |
  | bar        | this right|                                                 |
  | (sticky    |           |                                                 |
  | spot)      |           |                                                 |
  +-----------------------+-------------------------------------------------+
 */

public class EPG extends ViewGroup {

    /**
     * This is in milliseconds and is compared against elapsed wall-clock time.
     */
    public static final float CHAN_IMAGE_ANIM_TIME = 250f;

    /**
     * Report back to caller when events are clicked
     */
    private EPGClickListener mClickListener;

    /**
     * Lower time boundary of the EPG grid
     */
    public static long TIME_FLOOR;

    /**
     * As above but for the top end of the EPG
     */
    public static long TIME_CEILING;

    /**
     * Helper flag for knowing whether we manually set a date for the EPG grid or automatically
     * set it based on the events list supplied in setEPGData
     */
    private boolean autoBoundaries = true;

    public final String TAG = getClass().getSimpleName();
    public static final String version = "1.0.4";

    public Integer highlightColor = 0;

    /**
     * 1 hour in millis
     */
    public static final int HOURS_IN_VIEWPORT_MILLIS = 1 * 60 * 60 * 1000;

    /**
     * The thirty mins between each period
     */
    public static final int TIME_LABEL_SPACING_MILLIS = 30 * 60 * 1000;
    /**
     * Used to determine if we saved the location of the user scroll
     * so we can return to this is redraw() is called
     */
    private boolean saveUserScrollPosition = false;
    /**
     * Time at the left edge of the grid when the user scroll position was last saved
     */
    private long savedPosition;
    private long mTimeLowerBoundary;
    private long mTimeUpperBoundary;
    private long mMillisPerPixel;
    private long mTimeOffset;
    /**
     * Part of the image caching system to provide loading of channel images into the grid
     */
    private final Map<String, Bitmap> mChannelImageCache;
    private final Map<String, Target> mChannelImageTargetCache;
    private final Map<String, Integer> mChannelImageFadeCache;
    private final Map<String, Long> mChannelImageFadeStartCache;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    private long mCurrentTime = 0;
    private EPGData epgData = null;
    private boolean floatingLabels = false;

    private final Rect mDrawingRect;
    private final Rect mClipRect;
    private final Rect mMeasuringRect;
    private final Paint mPaint;

    private final TextPaint mTextPaint;
    private final Paint mDashPaint;
    private final Paint mGradientPaint;

    private final int mEPGBackground;

    private final int mChannelLayoutMargin;
    private final int mChannelLayoutPadding;
    private final int mChannelLayoutHeight;
    private final int mChannelLayoutWidth;
    private final int mChannelLayoutBackground;
    private final int mChannelLayoutBackgroundAlternate;
    private final int mChannelLayoutShadowWidth;
    private final int mChannelLayoutShadowColour;
    private Shader mGradientShader;

    private final int mEventLayoutBackground;
    private final int mEventLayoutBackgroundAlternate;
    private final int mEventLayoutBackgroundCurrent;
    private final int mEventLayoutTextColor;
    private final int mEventLayoutTextSize;
    private final int mEventLayoutTimeTextColor;
    private final int mEventLayoutTimeTextSize;
    private final int mEventLayoutStartBorderColour;
    private final int mEventLayoutStartBorderWidth;
    private final int mEventLayoutCropBackgroundColour;

    private final int mTimeBarHeight;
    private final int mTimeBarTextSize;
    private final int mTimeBarLineWidth;
    private final int mTimeBarLineColor;
    private final int mTimeBarLayoutTextColor;
    private final int mTimeBarLayoutBackground;

    private final int mTimeBackgroundLineColor;

    private final int mResetButtonSize;
    private final int mResetButtonMargin;
    private final Bitmap mResetButtonIcon;

    private int mMaxHorizontalScroll;
    private int mMaxVerticalScroll;

    public EPG(Context context) {
        this(context, null);
    }

    public EPG(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public EPG(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        // ViewGroup skips onDraw unless this is cleared, and all of the grid is drawn here rather
        // than through child views.
        setWillNotDraw(false);

        // This runs before the final dimension fields below are assigned, so it sees them as 0 and
        // getWidth() as 0. The values are recomputed in recalculateAndRedraw and gotoNow.
        resetBoundaries();

        mDrawingRect = new Rect();
        mClipRect = new Rect();
        mMeasuringRect = new Rect();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mTextPaint = new TextPaint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setLinearText(true);

        mDashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mGestureDetector = new GestureDetector(context, new OnGestureListener());
        mChannelImageCache = Maps.newHashMap();
        mChannelImageTargetCache = Maps.newHashMap();
        mChannelImageFadeCache = Maps.newHashMap();
        mChannelImageFadeStartCache = Maps.newHashMap();

        mScroller = new Scroller(context);

        //  fetch our layout config from the xml
        mEPGBackground = getResources().getColor(R.color.epg_background);

        mChannelLayoutMargin = getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_margin);
        mChannelLayoutPadding = getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_padding);
        mChannelLayoutHeight = getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_height);
        mChannelLayoutWidth = getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_width);
        mChannelLayoutBackground = getResources().getColor(R.color.epg_channel_layout_background);
        mChannelLayoutBackgroundAlternate = getResources().getColor(R.color.epg_channel_layout_background_alternate);
        mChannelLayoutShadowWidth = getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_shadow_width);
        mChannelLayoutShadowColour = getResources().getColor(R.color.epg_channel_layout_shadow_gradient_background);

        mEventLayoutBackground = getResources().getColor(R.color.epg_event_layout_background);
        mEventLayoutBackgroundAlternate = getResources().getColor(R.color.epg_event_layout_background_alternate);
        mEventLayoutBackgroundCurrent = getResources().getColor(R.color.epg_event_layout_background_current);
        mEventLayoutTextColor = getResources().getColor(R.color.epg_event_layout_text);
        mEventLayoutTextSize = getResources().getDimensionPixelSize(R.dimen.epg_event_layout_text);
        mEventLayoutTimeTextColor = getResources().getColor(R.color.epg_event_layout_time_text);
        mEventLayoutTimeTextSize = getResources().getDimensionPixelSize(R.dimen.epg_event_layout_time_text);
        mEventLayoutStartBorderColour = getResources().getColor(R.color.epg_event_layout_start_border);
        mEventLayoutStartBorderWidth = getResources().getDimensionPixelSize(R.dimen.epg_event_layout_start_border);
        mEventLayoutCropBackgroundColour = getResources().getColor(R.color.epg_event_layout_crop_gradient_background);

        mTimeBarHeight = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_height);
        mTimeBarTextSize = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_text);
        mTimeBarLineWidth = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_line_width);
        mTimeBarLineColor = getResources().getColor(R.color.epg_time_bar);
        mTimeBarLayoutTextColor = getResources().getColor(R.color.epg_top_time_layout_text);
        mTimeBarLayoutBackground = getResources().getColor(R.color.epg_top_time_layout_background);

        mTimeBackgroundLineColor = getResources().getColor(R.color.epg_background_time_lines);

        mResetButtonSize = getResources().getDimensionPixelSize(R.dimen.epg_reset_button_size);
        mResetButtonMargin = getResources().getDimensionPixelSize(R.dimen.epg_reset_button_margin);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.outWidth = mResetButtonSize;
        opts.outHeight = mResetButtonSize;
        mResetButtonIcon = BitmapFactory.decodeResource(getResources(), R.drawable.reset, opts);

        // This placeholder shader is replaced in drawChannelShadow and drawEvent before anything
        // is drawn with mGradientPaint.
        mGradientShader = new LinearGradient(0, 0, mChannelLayoutShadowWidth, 0, Color.RED, Color.WHITE, Shader.TileMode.MIRROR);
        mGradientPaint.setShader(mGradientShader);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        //  do nothing
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until data is set and reports hasData().
        if (epgData != null && epgData.hasData()) {
            //initialization of width and height of the visible area
            mTimeLowerBoundary = getTimeFrom(getScrollX() - mChannelLayoutWidth);
            mTimeUpperBoundary = getTimeFrom(getScrollX() + getWidth());
            mDrawingRect.left = getScrollX();
            mDrawingRect.top = getScrollY();
            mDrawingRect.right = mDrawingRect.left + getWidth();
            mDrawingRect.bottom = mDrawingRect.top + getHeight();

            // Draw order matters because later calls paint over earlier ones. The channel column
            // covers events scrolled beneath it, the time bar covers both, and the shadow goes on
            // top.
            drawEvents(canvas, mDrawingRect);
            drawTimeLine(canvas, mDrawingRect);
            drawChannelListItems(canvas, mDrawingRect);
            drawTimebar(canvas, mDrawingRect);
            drawChannelShadow(canvas, mDrawingRect);
            drawResetButton(canvas, mDrawingRect);

            //  if we're slowly scrolling draw each frame until we're done
            if (mScroller.computeScrollOffset()) {
                // scrollTo invalidates when the position changes, which causes another onDraw.
                // This loop drives both flings and startScroll animations until the scroller
                // finishes.
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recalculateAndRedraw(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    private void drawBackgroundTimelines(Canvas canvas, Rect drawingRect) {
        //  create a clipping rectangle so we don't draw the timelines on top of other elements
        drawingRect.left = getScrollX() + mChannelLayoutWidth;
        drawingRect.top = getScrollY();
        drawingRect.right = drawingRect.left + getWidth();
        drawingRect.bottom = drawingRect.top + getHeight();

        mClipRect.left = getScrollX() + mChannelLayoutWidth;
        mClipRect.top = getScrollY();
        mClipRect.right = getScrollX() + getWidth();
        mClipRect.bottom = mClipRect.top + getHeight();
        canvas.save();
        canvas.clipRect(mClipRect);

        //   need to add an updated paint here instead of using mPaint since mPaint is also used for drawing the event titles
        //   and without creating a new paint we override the caller onDraw's paint setting
        Paint paint = new Paint();
        paint.setColor(mTimeBackgroundLineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(1));
        paint.setPathEffect(new DashPathEffect(new float[]{dpToPx(5), dpToPx(5)}, 0));

        mPaint.setColor(mTimeBackgroundLineColor);

        Path p = new Path();

        for (int i = 0; i < 3; i++) {
            //  this makes the lines drawn at the 00 and 30 minutes mark but with padding
            long timeFor = ((mTimeLowerBoundary + TIME_LABEL_SPACING_MILLIS * i + TIME_LABEL_SPACING_MILLIS / 2) / TIME_LABEL_SPACING_MILLIS) * TIME_LABEL_SPACING_MILLIS;

            DateTime dateTime = new DateTime(timeFor);

            if (dateTime.getMinuteOfHour() == 30) {
                p.moveTo(getXFrom(timeFor), drawingRect.top);
                p.lineTo(getXFrom(timeFor), drawingRect.bottom);
                canvas.drawPath(p, paint);
            } else {
                canvas.drawLine(getXFrom(timeFor), drawingRect.top, getXFrom(timeFor), drawingRect.bottom, paint);
            }
        }
        canvas.restore();
    }

    /**
     * The reset button shows once the grid is scrolled more than a third of the view's width away
     * from its start position.
     */
    private boolean isResetButtonShown() {
        return Math.abs(getXPositionStart() - getScrollX()) > getWidth() / 3;
    }

    private void drawResetButton(Canvas canvas, Rect drawingRect) {
        if (isResetButtonShown()) {
            Rect r = calculateResetButtonHitArea();
            mPaint.setColor(mTimeBarLineColor);

            // Measure from the right-hand side of the screen (from bottom-right corner)
            canvas.drawCircle(r.right - mResetButtonSize / 2,
                    r.bottom - mResetButtonSize / 2,
                    Math.min(r.width(), r.height()) / 2,
                    mPaint);

            r.left += mResetButtonMargin;
            r.right -= mResetButtonMargin;
            r.top += mResetButtonMargin;
            r.bottom -= mResetButtonMargin;

            canvas.drawBitmap(mResetButtonIcon, null, r, mPaint);
        }
    }


    private void drawTimebar(Canvas canvas, Rect drawingRect) {
        drawingRect.left = getScrollX() + mChannelLayoutWidth;
        drawingRect.top = getScrollY();
        drawingRect.right = drawingRect.left + getWidth();
        drawingRect.bottom = drawingRect.top + mTimeBarHeight;

        mClipRect.left = getScrollX() + mChannelLayoutWidth;
        mClipRect.top = getScrollY();
        mClipRect.right = getScrollX() + getWidth();
        mClipRect.bottom = mClipRect.top + mTimeBarHeight;
        canvas.save();
        canvas.clipRect(mClipRect);

        mPaint.setColor(mTimeBarLayoutBackground);
        canvas.drawRect(drawingRect, mPaint);

        mPaint.setColor(mTimeBarLayoutTextColor);
        mPaint.setTextSize(mTimeBarTextSize);

        // draw the time text values and hour line at the bottom
        for (int i = 0; i < 3; i++) {
            // Same half-hour rounding as the background lines, so labels and tick marks line up
            // with them. Three labels cover the one-hour viewport plus the partial periods at
            // either edge.
            long timeFor = ((mTimeLowerBoundary + TIME_LABEL_SPACING_MILLIS * i + TIME_LABEL_SPACING_MILLIS / 2) / TIME_LABEL_SPACING_MILLIS) * TIME_LABEL_SPACING_MILLIS;
            canvas.drawText(EPGUtil.getShortTime(timeFor),
                    getXFrom(timeFor) + (drawingRect.bottom - drawingRect.top) / 3,
                    (drawingRect.top + ((drawingRect.bottom - drawingRect.top) / 2) + (mTimeBarTextSize / 2)),
                    mPaint);

            mPaint.setColor(mTimeBarLayoutTextColor);

            canvas.drawRect(getXFrom(timeFor), drawingRect.top, getXFrom(timeFor) + dpToPx(1), drawingRect.bottom, mPaint);
        }

        canvas.restore();
        // This is called after restore so the corner lies outside the time-bar clip.
        drawTimebarDayIndicator(canvas, drawingRect);
    }

    /**
     * Draws the topleft corner of the time bar that shows the weekday.
     */
    private void drawTimebarDayIndicator(Canvas canvas, Rect drawingRect) {
        drawingRect.left = getScrollX();
        drawingRect.top = getScrollY();

        drawingRect.right = drawingRect.left + mChannelLayoutWidth;
        drawingRect.bottom = drawingRect.top + mTimeBarHeight;

        mPaint.setColor(mTimeBarLayoutBackground);
        canvas.drawRect(drawingRect, mPaint);

        mPaint.setColor(mTimeBarLayoutTextColor);
        mPaint.setTextSize(mTimeBarTextSize);
        // mPaint is shared, so the alignment is set back to LEFT after the weekday text.
        mPaint.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(EPGUtil.getWeekdayName(mTimeLowerBoundary),
                (drawingRect.left + ((drawingRect.right - drawingRect.left) / 2)),
                (drawingRect.top + ((drawingRect.bottom - drawingRect.top) / 2) + (mTimeBarTextSize / 2)),
                mPaint);

        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawTimeLine(Canvas canvas, Rect drawingRect) {
        // draw timeline segments and dotted lines
        // Returns current time if no other value set
        long currentTime = currentTime();

        if (shouldDrawTimeLine(currentTime)) {
            drawingRect.left = getXFrom(currentTime);
            drawingRect.top = getScrollY();
            drawingRect.right = drawingRect.left + mTimeBarLineWidth;
            drawingRect.bottom = drawingRect.top + getHeight();

            mDashPaint.setColor(mTimeBarLineColor);
            mDashPaint.setStyle(Paint.Style.STROKE);
            mDashPaint.setStrokeWidth(dpToPx(1));
            mDashPaint.setPathEffect(new DashPathEffect(new float[]{dpToPx(1), dpToPx(5)}, 0));

            Path p = new Path();
            p.moveTo(getXFrom(currentTime), drawingRect.top);
            p.lineTo(getXFrom(currentTime), drawingRect.bottom);
            canvas.drawPath(p, mDashPaint);

            mDashPaint.setStyle(Paint.Style.FILL);
            mDashPaint.setPathEffect(null);
            // draw an upside down triangle at the top of the line
            int arrowWidth = dpToPx(7);
            int arrowHeight = dpToPx(9);

            p.setFillType(Path.FillType.EVEN_ODD);
            // The triangle is added to the same path as the dashed line and filled. It points down
            // from the bottom of the time bar.
            p.moveTo(getXFrom(currentTime), drawingRect.top + mTimeBarHeight + arrowHeight);
            p.lineTo(getXFrom(currentTime) + arrowWidth, drawingRect.top + mTimeBarHeight);
            p.lineTo(getXFrom(currentTime) - arrowWidth, drawingRect.top + mTimeBarHeight);
            p.close();
            canvas.drawPath(p, mDashPaint);
        }
    }

    private void drawEvents(Canvas canvas, Rect drawingRect) {
        int firstChannelPosition = getFirstVisibleChannelPosition();
        int lastChannelPosition = getLastVisibleChannelPosition();

        for (int position = firstChannelPosition; position <= lastChannelPosition; ++position) {
            mClipRect.left = getScrollX();
            mClipRect.top = getTopFrom(position);
            mClipRect.right = getScrollX() + getWidth();
            mClipRect.bottom = mClipRect.top + mChannelLayoutHeight;

            canvas.save();
            canvas.clipRect(mClipRect);

            for (EPGEvent epgEvent : epgData.getEvents(position)) {
                if (isEventVisible(epgEvent.getStart(), epgEvent.getEnd())) {
                    drawEvent(canvas, position, epgEvent, drawingRect);
                }
            }

            canvas.restore();
        }
    }

    private Boolean isEven(int position) {
        return position % 2 == 0;
    }

    /**
     * Logic to draw event tiles
     */
    private void drawEvent(Canvas canvas, int position, EPGEvent event, Rect measuringRect) {
        setEventDrawingRectangle(position, event.getStart(), event.getEnd(), measuringRect);

        // Used only for the vertical text offsets.
        final int eventHeight = measuringRect.bottom - measuringRect.top;
        final int eventLength = (measuringRect.right - measuringRect.left) - mChannelLayoutPadding * 2;

        // Set the appropriate background color on the event area. The program that is currently
        // airing gets a different background than the rest.
        if (event.isCurrent()) {
            mPaint.setColor(mEventLayoutBackgroundCurrent);
        } else {
            mPaint.setColor(isEven(position) ? mEventLayoutBackground : mEventLayoutBackgroundAlternate);
        }
        // draw the derived rectangle measurement for the event
        canvas.drawRect(measuringRect, mPaint);

        // set up the measuring rectangle offset from the event window by the padding value
        measuringRect.left += mChannelLayoutPadding;
        measuringRect.right -= mChannelLayoutPadding;

        // Here we display event information texts on top of the rectangle made for each event
        mTextPaint.setTextSize(mEventLayoutTextSize);
        mTextPaint.setColor(mEventLayoutTextColor);

        // gets measuring rectangle from mTextPaint
        mTextPaint.getTextBounds(event.getTitle(), 0, event.getTitle().length(), mMeasuringRect);

        // lets us shift the title and present with respect to the visible part of the screen
        long titleAndStartTimeShift = 0;
        if (floatingLabels) {
            int leftScrollEdge = getScrollX() + mChannelLayoutWidth + mChannelLayoutMargin;
            int startPosition = getXFrom(event.getStart());
            int endPosition = getXFrom(event.getEnd());
            // maxTitleShift is the spare room in the tile: the tile width minus the title width
            // minus six margins, clamped to at least 0. The shift that keeps the title at the left
            // scroll edge is capped by it, so the title never overflows the tile's end.
            int maxTitleShift = (endPosition - startPosition - (mMeasuringRect.width() + mChannelLayoutMargin * 6));
            if (maxTitleShift < 0) {
               maxTitleShift = 0;
            }
            if (startPosition < leftScrollEdge && maxTitleShift > 0) {
               titleAndStartTimeShift = leftScrollEdge - startPosition;
            }
            if (titleAndStartTimeShift > maxTitleShift) {
               titleAndStartTimeShift = maxTitleShift;
            }
        }

        // offset the top of measuring rectangle by event height ratio (ie .45 would be 45 percent offset)
        measuringRect.top = (int) (measuringRect.top + (eventHeight * 0.45));
        measuringRect.left = (int) (measuringRect.left + titleAndStartTimeShift);
        // Actual title drawn here
        CharSequence ellipsizedText = TextUtils.ellipsize(event.getTitle(), mTextPaint, measuringRect.right - measuringRect.left, TextUtils.TruncateAt.END);
        canvas.drawText(ellipsizedText, 0, ellipsizedText.length(), measuringRect.left, measuringRect.top, mTextPaint);

        mTextPaint.setColor(mEventLayoutTimeTextColor);
        mTextPaint.setTextSize(mEventLayoutTimeTextSize);

        // set up the start/end times on the event below the title
        String eventTimeText = EPGUtil.getShortTime(event.getStart()) + " - " + EPGUtil.getShortTime(event.getEnd());
        // This lowercases the time range text.
        eventTimeText = eventTimeText.toLowerCase();

        ellipsizedText = TextUtils.ellipsize(eventTimeText, mTextPaint, measuringRect.right - measuringRect.left, TextUtils.TruncateAt.END);
        mTextPaint.getTextBounds(eventTimeText, 0, eventTimeText.length(), mMeasuringRect);

        // offset the top of the textBox
        measuringRect.top = (int) (measuringRect.top + (eventHeight * 0.33));

        // draw the event text
        canvas.drawText(ellipsizedText, 0, ellipsizedText.length(), measuringRect.left, measuringRect.top, mTextPaint);

        int actualWidth = measuringRect.right - measuringRect.left;
        if (actualWidth < eventLength) {

            // // HACK: simplistic crop gradient at end of text implementation
            setEventDrawingRectangle(position, event.getStart(), event.getEnd(), measuringRect);

            // we have space for the gradient to be situated at the end of the cell
            int gradientWidth = eventLength - actualWidth;
            if (gradientWidth >= 100) gradientWidth = 100;

            // gradient is gradientWidth pixels in length, and adjoined cell end
            measuringRect.left = measuringRect.right - gradientWidth;
            // The shader is rebuilt for each tile because its start and end are absolute x
            // positions.
            mGradientShader = new LinearGradient(measuringRect.left, 0, measuringRect.right, 0, Color.TRANSPARENT, mEventLayoutCropBackgroundColour, Shader.TileMode.MIRROR);
            mGradientPaint.setShader(mGradientShader);
            canvas.drawRect(measuringRect, mGradientPaint);
        }

        // Here we add the small start border to each event which
        // indicates the event start-time.
        setEventDrawingRectangle(position, event.getStart(), event.getEnd(), measuringRect);
        measuringRect.left = (int) (measuringRect.left + titleAndStartTimeShift);
        // The start border moves with the floating title, so it marks where the visible label
        // begins.
        measuringRect.right = measuringRect.left + mEventLayoutStartBorderWidth;
        mPaint.setColor(mEventLayoutStartBorderColour);
        canvas.drawRect(measuringRect, mPaint);
    }

    private void setEventDrawingRectangle(int position, long start, long end, Rect measuringRectangle) {
        measuringRectangle.left = getXFrom(start);
        measuringRectangle.top = getTopFrom(position);
        // The margin is taken off the right so adjacent events show a gap.
        measuringRectangle.right = getXFrom(end) - mChannelLayoutMargin;
        measuringRectangle.bottom = measuringRectangle.top + mChannelLayoutHeight;
    }

    private void drawChannelListItems(Canvas canvas, Rect drawingRect) {
        drawingRect.left = this.getScrollX();
        drawingRect.top = this.getScrollY();
        drawingRect.right = drawingRect.left + getWidth();
        drawingRect.bottom = drawingRect.top + getHeight();

        mMeasuringRect.left = getScrollX();
        mMeasuringRect.top = getScrollY();
        mMeasuringRect.right = drawingRect.left + mChannelLayoutWidth;
        mMeasuringRect.bottom = mMeasuringRect.top + getHeight();
        mPaint.setColor(mChannelLayoutBackground);
        canvas.drawRect(mMeasuringRect, mPaint);

        int firstChannelPosition = getFirstVisibleChannelPosition();
        int lastChannelPosition = getLastVisibleChannelPosition();

        for (int position = firstChannelPosition; position <= lastChannelPosition; ++position) {
            drawChannelItem(canvas, position, drawingRect);
        }
    }

    private void drawChannelShadow(Canvas canvas, Rect drawingRect) {
        drawingRect.left = getScrollX() + mChannelLayoutWidth;
        drawingRect.top = getScrollY();
        drawingRect.right = drawingRect.left + mChannelLayoutShadowWidth;
        drawingRect.bottom = drawingRect.top + getHeight();
        mGradientShader = new LinearGradient(drawingRect.left, 0, drawingRect.right, 0, mChannelLayoutShadowColour, Color.TRANSPARENT, Shader.TileMode.MIRROR);
        mGradientPaint.setShader(mGradientShader);
        canvas.drawRect(drawingRect, mGradientPaint);
    }

    private void drawChannelItem(Canvas canvas, int position, Rect measuringRect) {
        measuringRect.left = this.getScrollX();
        measuringRect.top = getTopFrom(position);
        measuringRect.right = measuringRect.left + mChannelLayoutWidth;
        measuringRect.bottom = measuringRect.top + mChannelLayoutHeight;

        mPaint.setColor(isEven(position) ? mChannelLayoutBackground : mChannelLayoutBackgroundAlternate);
        canvas.drawRect(measuringRect, mPaint);

        // The image URL is the cache key, so channels sharing a URL share one bitmap and one fade.
        final String imageUrl = epgData.getChannel(position).getImageURL();

        // Check if we have that bitmap in cache
        if (mChannelImageCache.containsKey(imageUrl)) {
            Bitmap channelBitmap = mChannelImageCache.get(imageUrl);
            // Channel image from cache
            Rect paintArea = getDrawingRectForChannelImage(measuringRect, channelBitmap);
            Integer fadeProgress = mChannelImageFadeCache.get(imageUrl);
            // Both fade maps are filled together with the bitmap in onBitmapLoaded, so an entry
            // exists whenever the bitmap does.
            if (fadeProgress < 255) {
                // Fade effect: draw background with transparency from 0 to 255
                Paint fadePaint = new Paint();
                fadePaint.setColor(isEven(position) ? mChannelLayoutBackground : mChannelLayoutBackgroundAlternate);

                Long startTime = mChannelImageFadeStartCache.get(imageUrl);
                Long deltaTime = new Date().getTime() - startTime;
                if (deltaTime > CHAN_IMAGE_ANIM_TIME) {
                    fadeProgress = 255;
                } else {
                    // The alpha grows linearly over CHAN_IMAGE_ANIM_TIME. For example, 125 ms into
                    // 250 ms gives 127.
                    fadeProgress = (int) ((deltaTime / CHAN_IMAGE_ANIM_TIME) * 255);
                }

                fadePaint.setAlpha(fadeProgress);
                mChannelImageFadeCache.put(imageUrl, fadeProgress);
                canvas.drawBitmap(channelBitmap, null, paintArea, fadePaint);
                invalidate(paintArea);
                // The above invalidate will cause a new onDraw call, and after the
                // animation time is finished, the full bitmap will be drawn instead.
            } else {
                // Channel image fully drawn
                mPaint.setColor(isEven(position) ? mChannelLayoutBackground : mChannelLayoutBackgroundAlternate);
                canvas.drawRect(paintArea, mPaint);
                canvas.drawBitmap(channelBitmap, null, paintArea, mPaint);
            }
        } else {
            // Images are requested as squares sized to the smaller of row height and column width.
            int width = Math.min(mChannelLayoutHeight, mChannelLayoutWidth);
            int height = width;
            // Only one load is started per URL. The map keeps a strong reference to the Target
            // because Picasso holds targets weakly.
            if (!mChannelImageTargetCache.containsKey(imageUrl)) {
                mChannelImageTargetCache.put(imageUrl, new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        mChannelImageCache.put(imageUrl, bitmap);
                        mChannelImageFadeCache.put(imageUrl, 0);
                        mChannelImageFadeStartCache.put(imageUrl, new Date().getTime());
                        redraw();
                        // Remove the image target when the loading has finished,
                        // because Picasso might otherwise decide to garbage collect
                        // the object. The next time someone requests this image it will
                        // be put in the above code block this one.
                        mChannelImageTargetCache.remove(imageUrl);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // No implementation
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeholderDrawable) {
                        // No implementation
                    }
                });
                // Load the image as a bitmap
                EPGUtil.loadImageInto(getContext(), imageUrl, width, height, mChannelImageTargetCache.get(imageUrl));
            }
        }
    }

    private Rect getDrawingRectForChannelImage(Rect measuringRect, Bitmap bitmap) {
        // Resize the rectangle to fit the actual image size instead of the allocated area size
        measuringRect.left = measuringRect.left + mChannelLayoutPadding;
        measuringRect.top = measuringRect.top + mChannelLayoutPadding;
        measuringRect.right = measuringRect.right - mChannelLayoutPadding;
        measuringRect.bottom = measuringRect.bottom - mChannelLayoutPadding;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float imageAspectRatio = (float) bitmapHeight / (float) bitmapWidth;
        int measuredWidth = measuringRect.right - measuringRect.left;
        int measuredHeight = measuringRect.bottom - measuringRect.top;

        // Aspect fit inside the padded cell. A 200x100 bitmap in an 80x60 area has ratio 0.5, so
        // 20 px of height is cut, 10 from each side, giving 80x40. A 100x200 bitmap has ratio 2,
        // so the width is cut by 50 px to 30x60.
        if (bitmapWidth > bitmapHeight) {
            // Scale image to fit width, carve off extra to hight
            int resizedHeight = (int) (measuredHeight - (measuredWidth * imageAspectRatio));
            measuringRect.top = measuringRect.top + (resizedHeight / 2);
            measuringRect.bottom = measuringRect.bottom - (resizedHeight / 2);
        } else if (bitmapWidth <= bitmapHeight) {
            // Scale image to fit height, carve off extra to width
            int resizedWidth = (int) (measuredWidth - (measuredHeight / imageAspectRatio));
            measuringRect.left = measuringRect.left + (resizedWidth / 2);
            measuringRect.right = measuringRect.right - (resizedWidth / 2);
        }
        return measuringRect;
    }

    private boolean shouldDrawTimeLine(long time) {
        // This is half-open: a time equal to the upper boundary is not drawn.
        return time >= mTimeLowerBoundary && time < mTimeUpperBoundary;
    }

    private boolean isEventVisible(long start, long end) {
        // Treats an event as visible when it overlaps [lower, upper] at all, including when it
        // touches either boundary or spans the whole window.
        return (start >= mTimeLowerBoundary && start <= mTimeUpperBoundary) || (end >= mTimeLowerBoundary && end <= mTimeUpperBoundary) || (start <= mTimeLowerBoundary && end >= mTimeUpperBoundary) || (start >= mTimeLowerBoundary && end <= mTimeUpperBoundary);
    }

    private long calculatedBaseLine() {
        return (TIME_FLOOR);
    }

    private int getFirstVisibleChannelPosition() {
        // The row index at the top of the scroll position; rows partly hidden under the time bar
        // are included. Negative results near the top clamp to 0.
        int channelPosition = (getScrollY() - mChannelLayoutMargin - mTimeBarHeight) / (mChannelLayoutHeight + mChannelLayoutMargin);
        if (channelPosition < 0) {
            return 0;
        }
        return channelPosition;
    }

    private int getLastVisibleChannelPosition() {
        int scrollY = getScrollY();
        int nrOfChannels = epgData.getChannelCount();
        int displayHeight = getHeight();
        int channelPosition = (scrollY + displayHeight + mTimeBarHeight - mChannelLayoutMargin) / (mChannelLayoutHeight + mChannelLayoutMargin);
        channelPosition = channelPosition > nrOfChannels - 1 ? nrOfChannels - 1 : channelPosition;
        // Adds one more row when the viewport extends past the computed row, without going past
        // the last channel.
        return (scrollY + displayHeight > (mChannelLayoutHeight * channelPosition)) && channelPosition < nrOfChannels - 1 ? channelPosition + 1 : channelPosition;
    }

    /**
     * Find the first event of the first channel that has any events
     */
    private EPGEvent getFirstEvent() {
        for (int channel = 0; channel < epgData.getChannelCount(); ++channel) {
            List<EPGEvent> events = epgData.getEvents(channel);
            if (events.size() > 0) {
                // The first event of the first non-empty channel seeds the min/max search.
                return events.get(0);
            }
        }

        return null;
    }

    private void calculateMaxHorizontalScroll() {
        if (epgData != null) {
            if (epgData.getChannelCount() > 0 && epgData.getAllEventsCount() > 0) {

                EPGEvent first = getFirstEvent();
                long minTime = first != null ? first.getStart() : currentTime();
                long maxTime = first != null ? first.getEnd() : currentTime();

                //  if auto boundaries flag set then automatically figure out date range from events list
                if (this.autoBoundaries) {
                    // Calculate optimal time-range for the EPG
                    for (int channel = 0; channel < epgData.getChannelCount(); ++channel) {
                        List<EPGEvent> events = epgData.getEvents(channel);
                        for (int eventInChannel = 0; eventInChannel < events.size(); ++eventInChannel) {
                            EPGEvent event = events.get(eventInChannel);
                            if (event.getStart() < minTime) minTime = event.getStart();
                            if (event.getEnd() > maxTime) maxTime = event.getEnd();
                        }
                    }

                    // updates the object since these are static variables
                    TIME_FLOOR = minTime;
                    TIME_CEILING = maxTime;
                }
                long mlEPGDuration = (TIME_CEILING - TIME_FLOOR) - HOURS_IN_VIEWPORT_MILLIS;
                // The rightmost scroll is the span minus one visible hour, converted to pixels.
                // For example, a 24 h span at 4137 ms/px gives 82,800,000 / 4137 = 20014 px plus
                // the margin. A span under one hour makes this negative.
                mMaxHorizontalScroll = (int) (mlEPGDuration / mMillisPerPixel + mChannelLayoutMargin);
            }
        }
    }


    private void calculateMaxVerticalScroll() {
        int height = getTopFrom(epgData.getChannelCount() - 1) + mChannelLayoutHeight;
        if (height < getHeight()) {
            mMaxVerticalScroll = 0;
        } else {
            mMaxVerticalScroll = (height - getHeight());
        }
    }

    private int getXFrom(long time) {
        // Maps a time to a content x. The two margins and the channel column are added so that
        // mTimeOffset (TIME_FLOOR) lands just right of the sticky column. For example, at 4137
        // ms/px, 30 minutes after the floor is 435 px plus those offsets.
        return (int) ((time - mTimeOffset) / mMillisPerPixel) + mChannelLayoutMargin + mChannelLayoutWidth + mChannelLayoutMargin;
    }

    private int getTopFrom(int channelPosition) {
        return channelPosition * (mChannelLayoutHeight + mChannelLayoutMargin) + mChannelLayoutMargin + mTimeBarHeight;
    }

    private long getTimeFrom(int x) {
        // This is the inverse of getXFrom without the channel column and margins, so callers
        // subtract the column themselves (see onDraw and onSingleTapUp).
        return (x * mMillisPerPixel) + mTimeOffset;
    }

    /**
     * This resizes the window of the default view that we get to see of the EPG grid based on current device pixels
     * versus the display size of the device.
     */
    private long calculateMillisPerPixel() {
        int width = getResources().getDisplayMetrics().widthPixels - mChannelLayoutWidth - mChannelLayoutMargin;
        // The display width must be larger than the channel column plus the margin, or this
        // integer division throws or goes negative. For example, (1080 - 200 - 10) px gives
        // 3600000 / 870 = 4137 ms per pixel after truncation.
        return HOURS_IN_VIEWPORT_MILLIS / width;
    }

    private int getXPositionStart() {

        // We check if there is an existing saved position based on the relative time from the
        // first time on EPG
        if (saveUserScrollPosition) {
            return getXFrom(savedPosition);
        }
        // Normal behavior of redraw() is to set scroll position to EPG grid reference
        long floor = currentTime() % TIME_LABEL_SPACING_MILLIS;
        int xStart = getXFrom(currentTime() - floor) - mChannelLayoutWidth;
        // if current time isn't within time then set to center of guide
        if (currentTime() < TIME_FLOOR || currentTime() > TIME_CEILING) {
            // When now lies outside [TIME_FLOOR, TIME_CEILING], the view centres on the middle of
            // the guide instead.
            xStart = getXFrom(TIME_FLOOR + ((TIME_CEILING - TIME_FLOOR) / 2));
        }
        return xStart;
    }

    private long currentTime() {
        // A positive value from setEPGTime overrides the clock; 0 or less means real time.
        if (mCurrentTime > 0) {
            return mCurrentTime;
        }
        return System.currentTimeMillis();
    }

    /**
     * This will update the start and end for time between the left edge and right edge
     * of the grid.
     */
    private void resetBoundaries() {
        mMillisPerPixel = calculateMillisPerPixel();
        mTimeOffset = calculatedBaseLine();
        this.mTimeLowerBoundary = getTimeFrom(0);
        this.mTimeUpperBoundary = getTimeFrom(getWidth());
    }

    /**
     * Calculates and returns a Rect that contains the clickable area covered by channels.
     * This rectangle represents area occupied in screen coordinates.
     *
     * @return Rect, a temporary rectangle object that contains the correct hit area for channel
     * list.
     */
    private Rect calculateChannelsHitArea() {
        mMeasuringRect.top = mTimeBarHeight;

        // Both channel and program hit areas are in screen coordinates with no scroll applied, and
        // the bottom is clamped to the view height.
        int boundary = epgData.getChannelCount() * (mChannelLayoutHeight + mChannelLayoutMargin);
        mMeasuringRect.bottom = boundary >= getHeight() ? getHeight() : boundary;

        mMeasuringRect.left = 0;
        mMeasuringRect.right = mChannelLayoutWidth;

        return mMeasuringRect;
    }

    /**
     * Calculates and returns a Rect that contains the clickable area covered by program coordinates.
     * This rectangle represents area occupied in screen coordinates.
     *
     * @return Rect, temporary rectangle object that contains the correct hit area for event tiles
     */
    private Rect calculateProgramsHitArea() {
        mMeasuringRect.top = mTimeBarHeight;

        int boundary = epgData.getChannelCount() * (mChannelLayoutHeight + mChannelLayoutMargin);
        mMeasuringRect.bottom = boundary >= getHeight() ? getHeight() : boundary;

        mMeasuringRect.left = mChannelLayoutWidth;
        mMeasuringRect.right = getWidth();

        return mMeasuringRect;
    }

    private Rect calculateResetButtonHitArea() {
        // Unlike the other hit areas, this one is in content coordinates because it adds the
        // scroll offsets, so taps test it with absolute x/y.
        mMeasuringRect.left = getScrollX() + getWidth() - mResetButtonSize - mResetButtonMargin;
        mMeasuringRect.top = getScrollY() + getHeight() - mResetButtonSize - mResetButtonMargin;

        mMeasuringRect.right = mMeasuringRect.left + mResetButtonSize;
        mMeasuringRect.bottom = mMeasuringRect.top + mResetButtonSize;

        return mMeasuringRect;
    }

    /**
     * Get the channel position from a y coordinate
     */
    private int getChannelPosition(int y) {
        // Adding one margin before dividing rounds taps in the gap above a row into that row. The
        // result is -1 only when there are no channels.
        int channelPosition = (y - mTimeBarHeight + mChannelLayoutMargin) / (mChannelLayoutHeight + mChannelLayoutMargin);
        return (epgData.getChannelCount()) == 0 ? -1 : channelPosition;
    }

    /**
     * Based on channelposition and programStartTime, return program position
     */
    private int getProgramPosition(int channelPosition, long programStartTime) {
        List<EPGEvent> programs = epgData.getEvents(channelPosition);
        if (programs != null) {
            for (int i = 0; i < programs.size(); ++i) {
                EPGEvent program = programs.get(i);
                // Both ends are inclusive, so a tap exactly on a boundary picks the earlier event.
                if (program.getStart() <= programStartTime && program.getEnd() >= programStartTime) {
                    return i;
                }
            }
        }

        return -1;
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // This uses the physical xdpi rather than the density bucket. For example, 320 xdpi turns
        // 5 dp into 10 px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /********************* Public methods *********************/
    public void setEPGClickListener(EPGClickListener epgClickListener) {
        mClickListener = epgClickListener;
    }

    public void setEPGData(EPGData epgData) {
        this.epgData = epgData;
        calculateMaxHorizontalScroll();
    }

    public void setEPGTime(long epgTime) {
        mCurrentTime = epgTime;
        redraw();
    }


    public void recalculateAndRedraw(boolean isReset) {
        if (epgData != null && epgData.hasData()) {
            long millisPerPixel = mMillisPerPixel;
            resetBoundaries();
            calculateMaxVerticalScroll();
            calculateMaxHorizontalScroll();
            if (saveUserScrollPosition) {
                // Stores the time at the left edge of the grid, on the day now set, read with the
                // ms per pixel from before resetBoundaries, so the same time stays in view after a
                // resize changes ms per pixel.
                savedPosition = (getScrollX() - (mChannelLayoutWidth + 2 * mChannelLayoutMargin)) * millisPerPixel + mTimeOffset;
            }
            // With a duration of 0, the jump happens on the next computeScrollOffset in onDraw; a
            // reset animates over 600 ms.
            mScroller.startScroll(getScrollX(), getScrollY(), getXPositionStart() - getScrollX(), 0, isReset ? 600 : 0);
            redraw();
            // After the first layout pass, later size changes keep the user's position instead of
            // snapping back to now.
            saveUserScrollPosition = true;
        }
    }

    public void gotoNow(boolean isReset) {
        if (epgData != null && epgData.hasData()) {
            if (saveUserScrollPosition) {
                // Clearing the flag makes getXPositionStart snap to the current half hour instead
                // of the saved time.
                saveUserScrollPosition = false;
            }
            resetBoundaries();
            calculateMaxVerticalScroll();
            calculateMaxHorizontalScroll();
            mScroller.startScroll(getScrollX(), getScrollY(), getXPositionStart() - getScrollX(), 0, isReset ? 600 : 0);
            redraw();
        }
    }


    public void redraw() {
        invalidate();
        // invalidate repaints the view; requestLayout asks for a new layout pass.
        requestLayout();
    }

    public void clearEPGImageCache() {
        // Only the bitmaps are cleared. Each URL is loaded again on its next draw, and that load
        // resets its fade entries.
        mChannelImageCache.clear();
    }

    public void setFloatingLabels(boolean floatingLabels) {
        this.floatingLabels = floatingLabels;
    }

    //  Set date boundaries manually
    public void setDateBoundary(String dateStr) {
        //  here we handle if it's a date we explicitly set it on the grid, if there's not
        //  a date specified we get the data from the events list
        String dateStrStart = dateStr + "T00:00:00.000Z";
        // Hour 24 is accepted by the default lenient SimpleDateFormat and rolls over to 00:00 of
        // the next day. The pattern stops at seconds, so the trailing ".000Z" is not parsed, and
        // the time is read in the default time zone.
        String dateStrEnd = dateStr + "T24:00:00.000Z";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Date dateStart = null;
        Date dateEnd = null;

        try {
            dateStart = dateFormat.parse(dateStrStart);
            dateEnd = dateFormat.parse(dateStrEnd);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        if (dateStart != null && dateEnd != null) {
            TIME_FLOOR = dateStart.getTime();
            TIME_CEILING = dateEnd.getTime();
            // Stops calculateMaxHorizontalScroll from replacing TIME_FLOOR/TIME_CEILING with the
            // events' range. The new bounds take effect on the next setEPGData,
            // recalculateAndRedraw or gotoNow.
            autoBoundaries = false;
        } else {
            Log.w(TAG, "setDateBoundary - Error: " + dateStr + " is not a valid date format. It must be yyyy-MM-dd");
        }
    }

    public String getVersion() {
        return version;
    }

    /********************* Private classes *********************/
    private class OnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            int absoluteX = x + getScrollX();
            int absoluteY = y + getScrollY();

            int channelPosition = getChannelPosition(absoluteY);
            if (channelPosition != -1 && mClickListener != null) {
                // The reset button takes the tap only where drawResetButton shows it.
                if (isResetButtonShown() && calculateResetButtonHitArea().contains(absoluteX, absoluteY)) {
                    mClickListener.onResetButtonClicked();
                } else if (calculateChannelsHitArea().contains(x, y)) {
                    mClickListener.onChannelClicked(channelPosition, epgData.getChannel(channelPosition));
                } else if (calculateProgramsHitArea().contains(x, y)) {
                    // This is the content x minus the channel column, the form getTimeFrom
                    // expects.
                    int timeFrom = getScrollX() + x - calculateProgramsHitArea().left;
                    long programStartTime = getTimeFrom(timeFrom);
                    int programPosition = getProgramPosition(channelPosition, programStartTime);
                    if (programPosition != -1) {
                        mClickListener.onEventClicked(channelPosition, programPosition, epgData.getEvent(channelPosition, programPosition));
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int distanceXint = (int) distanceX;
            int distanceYint = (int) distanceY;
            int scrollByX = getScrollX();
            int scrollByY = getScrollY();

            if (!saveUserScrollPosition) {
                // Any drag marks the position as user-chosen, so later recalculations keep it.
                saveUserScrollPosition = true;
            }

            if (scrollByX + distanceXint < 0) {
                distanceXint = 0 - scrollByX;
            }
            if (scrollByY + distanceYint < 0) {
                distanceYint = 0 - scrollByY;
            }

            // The upper clamp is checked after the lower one, so when mMaxHorizontalScroll is
            // negative, the scroll is held at that value.
            if (scrollByX + distanceXint > mMaxHorizontalScroll) {
                distanceXint = mMaxHorizontalScroll - scrollByX;
            }
            if (scrollByY + distanceYint > mMaxVerticalScroll) {
                distanceYint = mMaxVerticalScroll - scrollByY;
            }
            scrollBy(distanceXint, distanceYint);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocities are negated because the content moves opposite to the finger. The fling
            // is bounded by the same limits as onScroll.
            mScroller.fling(getScrollX(), getScrollY(), -(int) velocityX, -(int) velocityY, 0, mMaxHorizontalScroll, 0, mMaxVerticalScroll);
            redraw();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops any running fling. Returning true is required or GestureDetector will
            // not deliver scroll, fling or tap events.
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
                return true;
            }

            return true;
        }
    }

}
