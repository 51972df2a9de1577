/*
 * A RecyclerView that detects horizontal flings or drags, tells a registered listener which way
 * the user swiped, and plays a slide-out and slide-in animation of the whole list. Every touch
 * event goes first to a GestureDetector, whose callbacks pick a direction and call onSwipeLeft or
 * onSwipeRight; those forward to the listener and then animate. The isSwiping flag is shared
 * between the gesture callbacks and the animation: it is set when a swipe is accepted and cleared
 * only when the slide-back animation ends, so gestures in between are ignored.
 */
package kr.co.cysara.www.daily_memo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class SwipeableRecyclerView extends RecyclerView {

    public interface OnSwipeListener {
        void onSwipeLeft();
        void onSwipeRight();
    }

    private GestureDetector gestureDetector;
    private OnSwipeListener swipeListener;

    /**
     * Used in pixels per second by onFling, while onScroll compares the per-event scroll distance
     * against this same number.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 500;
    private boolean isSwiping = false;

    public SwipeableRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public SwipeableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (isSwiping) return false; // 애니메이션 중이면 처리 안함
                // The horizontal component must dominate the vertical one and exceed the
                // threshold; for example velocityX -800 and velocityY 200 give a left swipe.
                if (Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    isSwiping = true;
                    if (velocityX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (isSwiping) return false;
                // GestureDetector reports distance as previous minus current position, so a
                // positive distanceX means the finger moved left.
                if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_THRESHOLD_VELOCITY) {
                    isSwiping = true;
                    if (distanceX > 0) {
                        // 오른쪽에서 왼쪽으로 스와이프
                        onSwipeLeft();
                    } else {
                        // 왼쪽에서 오른쪽으로 스와이프
                        onSwipeRight();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's return value is ignored and the event is always passed on, so ordinary
        // list scrolling still happens during a swipe.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private void onSwipeLeft() {
        // With no listener set, neither the callback nor the animation runs.
        if (swipeListener != null) {
            swipeListener.onSwipeLeft();
            animateSwipe(-getWidth(), getWidth());
        }
    }

    private void onSwipeRight() {
        if (swipeListener != null) {
            swipeListener.onSwipeRight();
            animateSwipe(getWidth(), -getWidth());
        }
    }

    /**
     * Slides to startPosition over 300 ms, jumps to the opposite edge, then slides back to 0 over
     * 300 ms; for a left swipe with width 1080 the list goes from 0 to -1080, jumps to 1080 and
     * returns to 0, so the new content appears to enter from the right.
     */
    private void animateSwipe(float startPosition, float resetPosition) {
        ObjectAnimator swipeAnimator = ObjectAnimator.ofFloat(this, "translationX", startPosition);
        swipeAnimator.setDuration(300);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(swipeAnimator);
        animatorSet.start();

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setTranslationX(resetPosition);
                ObjectAnimator slideBackAnimator = ObjectAnimator.ofFloat(SwipeableRecyclerView.this, "translationX", 0f);
                slideBackAnimator.setDuration(300);
                slideBackAnimator.start();

                // 슬라이드 애니메이션이 끝나면 플래그를 해제
                slideBackAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        isSwiping = false;
                    }
                });
            }
        });
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }
}
