/*
 * Finishes the menu activity on a rightward fling. onDown and onScroll return true, so every touch
 * counts as handled and onFling alone decides.
 */
package de.dornetro.crystal;

import android.view.GestureDetector;
import android.view.MotionEvent;

class MenuSwipeListener extends GestureDetector.SimpleOnGestureListener {

    final MenuActivity menu;

    MenuSwipeListener(MenuActivity mA) {
        menu=mA;
    }

        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Wischen nach rechts schließt das Menü
            if ((e2.getX() - e1.getX()) > 100 && ( Math.abs(velocityX) > 200 ) ) {
                // The direction must be rightward with dx above 100 px, while velocityX is
                // compared by magnitude. A fast fling of only 80 px still returns false.
                menu.finish();
                return true;
            } else {
                return false;
            }

        }
}
