/*
 * Shows images in a ViewFlipper with one dot per image, moved by two tap areas or by a horizontal
 * fling. makeView must be called after construction: it inflates cv_slide_banner, builds one image
 * and one dot per URL, and wires the listeners, so until it runs the flipper and tap areas are
 * null. A layout-change listener keeps the dot strip in step with the flipper, and every touch
 * passes through the GestureDetector before reaching the children.
 */
package ir.mivitia.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;

import ir.mivitia.Classes.C_DimensionConverter;
import ir.mivitia.R;

import java.util.ArrayList;

public class CV_SlideBanner extends LinearLayout
{
    private ViewFlipper mViewFlipper;
    /**
     * Both thresholds are raw values (pixels and pixels per second, not dp) compared against the
     * fling's X distance and X velocity.
     */
    private static final int SWIPE_MIN_DISTANCE     = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private final GestureDetector detector          = new GestureDetector(new SwipeGestureDetector());
    LinearLayout  swipe_right,swipe_left;
    Animation leftInAnimation,leftOutAnimation,rightInAnimation,rightOutAnimation;
    Context context;
    boolean isButtnsShownig = true;

    public CV_SlideBanner(Context context, ArrayList<String> urls)
    {
        super(context);
    }

    public CV_SlideBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CV_SlideBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * urls holds every image URL joined by the ╚ character, and a string with no separator gives a
     * single slide. Both containers are cleared first, so calling this again does not stack old
     * slides under the new ones.
     */
    public void makeView(Context contextt,String urls){
        this.context = contextt;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.cv_slide_banner, this);

        mViewFlipper  =  view.findViewById(R.id.view_flipper);
        swipe_left    = view.findViewById(R.id.swipe_left);
        swipe_right   = view.findViewById(R.id.swipe_right);
        LinearLayout ll_dotContainer = view.findViewById(R.id.ll_dotContainer);
        rightInAnimation = AnimationUtils.loadAnimation(context,R.anim.right_in);
        leftOutAnimation = AnimationUtils.loadAnimation(context,R.anim.left_out);
        leftInAnimation = AnimationUtils.loadAnimation(context,R.anim.left_in);
        rightOutAnimation = AnimationUtils.loadAnimation(context,R.anim.right_out);

        mViewFlipper.removeAllViews();
        ll_dotContainer.removeAllViews();
        // One params object is reused for every dot, sizing each at 5 by 5 dp with 3 dp on either
        // side.
        LayoutParams layoutParams  = new LinearLayout.LayoutParams(C_DimensionConverter.DpToPx(5),C_DimensionConverter.DpToPx(5));
        layoutParams.leftMargin = C_DimensionConverter.DpToPx(3);
        layoutParams.rightMargin = C_DimensionConverter.DpToPx(3);

        // The image and its dot are added in the same iteration, so flipper child a matches dot a,
        // which the layout listener depends on.
        for (String url : urls.split("╚"))
        {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageView dotView = new ImageView(context);
            try
            {
                // If Glide throws an IllegalArgumentException, it is logged and the empty
                // ImageView is still added, so the slide and dot counts stay equal.
                Glide.with(context).load(url).into(imageView);

            }
            catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            mViewFlipper.addView(imageView);
            dotView.setBackgroundColor(Color.parseColor("#ffffff"));
            ll_dotContainer.addView(dotView,layoutParams);
        }
        // Changing the shown child relays out the flipper, so this recolours the dots: the index
        // of the current child gets the accent colour and every other dot turns white. With three
        // slides showing the second, dot 1 is accented and dots 0 and 2 are white.
        mViewFlipper.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                for(int a = 0;a < mViewFlipper.getChildCount();a++)
                {
                    if(mViewFlipper.getCurrentView() == mViewFlipper.getChildAt(a))
                    {
                        ll_dotContainer.getChildAt(a).setBackgroundColor(Color.parseColor("#ff6622"));
                    }
                    else
                    {
                        ll_dotContainer.getChildAt(a).setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                }
            }
        });
        // The right tap area advances with the left-in and left-out animations, the same as a
        // leftward fling, then clears doIt and posts a reset to true after 4000 ms.
        swipe_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.left_in));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.left_out));
                mViewFlipper.showNext();
                // Each tap posts its own reset, so with taps at 0 s and 3 s, doIt becomes true
                // again at 4 s, one second before the second tap's delay ends.
                doIt = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doIt = true;
                    }
                }, 4000);
            }
        });
        // The left tap area mirrors the right one, stepping back with the right-in and right-out
        // animations.
        swipe_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.right_in));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.right_out));
                mViewFlipper.showPrevious();
                doIt = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doIt = true;
                    }
                }, 4000);
            }
        });
    }



    // every touch on the banner goes through the swipe detector; taps still reach the edge areas
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees the event before the children do, so a fling starting over a tap area
        // is still recognised. Returning true keeps the rest of the gesture coming to this view.
        detector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    // so that the tabs' pager leaves a sideways stroke on the banner to the banner
    @Override
    public boolean canScrollHorizontally(int direction) {
        return true;
    }

    boolean doIt = true;
    /**
     * This main-looper handler makes the delayed reset of doIt run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.left_in));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.left_out));
                    mViewFlipper.showNext();
                    return true;
                }
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.right_in));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.right_out));
                    mViewFlipper.showPrevious();
                    return true;
                }
            } catch (Exception e) {

                // Any exception is logged and the fling is reported as unhandled by falling
                // through to false.
                e.printStackTrace();
            }
            return false;
        }
    }
}
