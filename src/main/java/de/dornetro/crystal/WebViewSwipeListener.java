/*
 * Gives WebViewActivity its swipe-to-close gesture. onDown and onScroll report events as handled,
 * and a fling closes the activity when it moves right more than 100 px at over 200 px/s.
 */
package de.dornetro.crystal;

import android.view.GestureDetector;
import android.view.MotionEvent;

class WebViewSwipeListener extends GestureDetector.SimpleOnGestureListener {

    final WebViewActivity webViewActivity;

    WebViewSwipeListener(WebViewActivity wVA) {
        webViewActivity = wVA;
    }

        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Wischen nach rechts schließt die Activity
            if ((e2.getX() - e1.getX()) > 100 && (Math.abs(velocityX) > 200) ) {
                // The detector's result becomes the return value of dispatchTouchEvent, after the
                // view hierarchy has already received the event.
                webViewActivity.finish();
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }
}
