/*
 * Lets a page view be zoomed and panned: onDraw scales and shifts the canvas by current_scale and
 * translateX/translateY before the children draw, and onTouchEvent changes those values. One
 * finger drags, a quick second tap toggles between the fitted width and twice it, and a tap is
 * mapped back to page coordinates; two fingers go to a ScaleGestureDetector. The translate and
 * previousTranslate fields are shared by touch handling, ScrollPageTo and onDraw, which clamps
 * them. The first draw sets MIN_ZOOM so RL_PageContainer fills the screen width.
 */
package ir.mivitia.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import ir.mivitia.R;

import java.util.Calendar;

public class CV_FrameLayoutWithZoomAndScroll extends FrameLayout {
    RelativeLayout RL_PageContainer;
    private static int NONE = 0;
    private static int DRAG = 1;
    private static int ZOOM = 2;
    private ScaleGestureDetector scaleDetector;
    public float current_scale = 1.0f;
    private float MAX_ZOOM = 10.0f;
    private float MIN_ZOOM = 1.0f;
    private int mode;
    private float screenWidth = 0;
    private float screenHeight = 0;
    private float startX = 0f;
    private float startY = 0f;
    private float translateX = 0f;
    private float translateY = 0f;
    private float previousTranslateX = 0f;
    private float previousTranslateY = 0f;
    private boolean dragged = false;
    /**
     * Null until the first tap; the double-tap test reads it only after firstTouchOfDoubleTap is
     * set, so it is never unboxed while null.
     */
    private Long lastScreenTouchTime;
    private int lastScreenTouchX;
    private int lastScreenTouchY;
    private boolean firstFitToWidth = false;
    private boolean firstTouchOfDoubleTap = false;

    public CV_FrameLayoutWithZoomAndScroll(Context context) {
        super(context);
        sharedConstructor();
    }

    public CV_FrameLayoutWithZoomAndScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructor();
    }

    public CV_FrameLayoutWithZoomAndScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sharedConstructor();
    }

    private void sharedConstructor() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        // A ViewGroup skips onDraw by default; without this the zoom transform would never be
        // applied.
        this.setWillNotDraw(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RL_PageContainer = findViewById(R.id.RL_PageContainer);
        if (event.getPointerCount() == 1) { // on touch by one Finger
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // A second down within 200 ms and under 30 px of the first on each axis is a
                    // double tap: at MIN_ZOOM it doubles the scale and centres the tapped point,
                    // at any other scale it returns to MIN_ZOOM.
                    if (firstTouchOfDoubleTap && (((Calendar.getInstance()).getTimeInMillis() - lastScreenTouchTime) <= 200)
                            && Math.abs(event.getX() - lastScreenTouchX) < 30 && Math.abs(event.getY() - lastScreenTouchY) < 30) {
                        if (current_scale == MIN_ZOOM) {
                            current_scale = MIN_ZOOM * 2;
                            ScrollPageTo(event.getX(), event.getY());
                        } else {
                            current_scale = MIN_ZOOM;
                        }
                        invalidate();
                        firstTouchOfDoubleTap = false;
                    } else {
                        firstTouchOfDoubleTap = true;
                        lastScreenTouchX = (int) event.getX();
                        lastScreenTouchY = (int) event.getY();
                        lastScreenTouchTime = (Calendar.getInstance()).getTimeInMillis();
                    }
                    mode = DRAG;
                    // Keeping the offset lets MOVE compute translateX as the old offset plus the
                    // finger's travel; e.g. offset -100 with a down at x 300 gives startX 400, and
                    // a move to 350 gives -50.
                    startX = event.getX() - previousTranslateX;
                    startY = event.getY() - previousTranslateY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    translateX = event.getX() - startX;
                    translateY = event.getY() - startY;
                    double distance = Math.sqrt(Math.pow(event.getX() - (startX + previousTranslateX), 2) + Math.pow(event.getY() - (startY + previousTranslateY), 2));
                    // Only moves beyond 5 px mark a drag, so small jitter during a tap does not
                    // trigger a redraw.
                    if (distance > 5) dragged = true;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    mode = ZOOM;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mode = DRAG;
                    previousTranslateX = translateX;
                    previousTranslateY = translateY;
                    break;
                case MotionEvent.ACTION_UP:
                    mode = NONE;
                    dragged = false;
                    previousTranslateX = translateX;
                    previousTranslateY = translateY;

                    // An up within 20 px of the last recorded down point counts as a tap on the
                    // page.
                    if (Math.abs(event.getX() - lastScreenTouchX) < 20
                            && Math.abs(event.getY() - lastScreenTouchY) < 20) {
                        PageTapped(event);
                    }
                    break;
            }
        }
        if ((mode == DRAG && current_scale != 1.0f && dragged) || mode == ZOOM) {
            this.invalidate();
        }
        // Two-finger events bypass the drag logic: the scale detector updates current_scale and
        // the method returns false.
        if (event.getPointerCount() == 2) {
            dragged = false;
            mode = ZOOM;
            scaleDetector.onTouchEvent(event);
            return false;
        }
        return true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (RL_PageContainer == null)
            RL_PageContainer = findViewById(R.id.RL_PageContainer);

        if (!firstFitToWidth) {
            // The first draw fits the page to the screen width and makes that the lower zoom
            // bound; e.g. a 1080 px screen and 720 px page give 1.5.
            current_scale = MIN_ZOOM = screenWidth / RL_PageContainer.getWidth();
            firstFitToWidth = true;
        }

        // The canvas is saved but not restored in this method, so the scale and translation stay
        // in effect while the children draw afterwards.
        canvas.save();

        canvas.scale(current_scale, current_scale);

        // translateX is held between -right and -left; with a 1080 px screen, 720 px page and
        // scale 3, left is 540 and right 1620, so it stays within [-1620, -540].
        float left = ((screenWidth - RL_PageContainer.getWidth()) / 2f) * current_scale;
        float right = (current_scale * RL_PageContainer.getWidth()) - screenWidth + (((screenWidth - RL_PageContainer.getWidth()) / 2f) * current_scale);

        if (translateX > -1 * left) translateX = -1 * left;
        else if (translateX < -1 * right) translateX = -1 * right;

        // translateY stays between -(scale - 1) * screen height and 0, so the page cannot move
        // down past its top.
        if (translateY * -1 < 0) {
            translateY = 0;
        } else if ((translateY * -1) > ((current_scale - 1) * screenHeight))
            translateY = -(current_scale - 1) * screenHeight;

        // Dividing by the scale keeps the translation in screen pixels, since the canvas is
        // already scaled.
        canvas.translate(translateX / current_scale, translateY / current_scale);
        // Stores the clamped offsets so the next drag starts from where the page was actually
        // drawn.
        previousTranslateX = translateX;
        previousTranslateY = translateY;
    }


    public void PageTapped(MotionEvent event) {
        Point clickedPoint = new Point();
        clickedPoint.x = (int) event.getX();
        clickedPoint.y = (int) event.getY();
        Point pointOnPage = GetRealPointOnScreen(clickedPoint);
        CheckForClickedAssetOnPage(pointOnPage);
    }

    private void CheckForClickedAssetOnPage(Point pointOnPage) {
        if (RL_PageContainer == null)
            RL_PageContainer = findViewById(R.id.RL_PageContainer);
    }


    /**
     * Sets the offsets so the given point moves toward the screen centre at the current scale;
     * onDraw then clamps them to the page bounds.
     */
    public void ScrollPageTo(float x, float y) {
        if (RL_PageContainer == null)
            RL_PageContainer = findViewById(R.id.RL_PageContainer);
        float afterScalingXPosition = ((screenWidth - RL_PageContainer.getWidth()) / 2f) + x;
        translateX = -1 * (afterScalingXPosition - (screenWidth / 2f)) * current_scale;
        translateY = -1 * (y - (screenHeight / 2f)) * current_scale;
        previousTranslateX = translateX;
        previousTranslateY = translateY;
        invalidate();
    }

    public Point GetRealPointOnScreen(Point pictureOnScreen) {
        if (RL_PageContainer == null)
            RL_PageContainer = findViewById(R.id.RL_PageContainer);
        // Undoes the drawing transform: removes the scaled centring offset and the current
        // translation from the tap, then divides by the scale; results are absolute values
        // truncated to int.
        float afterScalingXPosition = ((screenWidth - RL_PageContainer.getWidth()) / 2f) * current_scale;
        Point outPoint = new Point();
        outPoint.x =
                (int) Math.abs(
                        (afterScalingXPosition + previousTranslateX - pictureOnScreen.x));

        outPoint.y = (int) Math.abs(
                previousTranslateY - pictureOnScreen.y);

        outPoint.x = (int) (outPoint.x / current_scale);
        outPoint.y = (int) (outPoint.y / current_scale);

        return outPoint;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies in the pinch factor and clamps to [MIN_ZOOM, 10]; e.g. 1.5 times 1.2
            // gives 1.8.
            current_scale *= detector.getScaleFactor();
            current_scale = Math.max(MIN_ZOOM, Math.min(current_scale, MAX_ZOOM));
            return true;
        }
    }

}
