/*
 * Finishes the form activity on a rightward fling longer than 100 px with horizontal speed above
 * 200 px/s. Down and scroll events are reported as handled.
 */
package de.dornetro.crystal;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FormSwipeListener extends GestureDetector.SimpleOnGestureListener {
	
	final FormActivity f;
	
	FormSwipeListener(FormActivity fA) {
		f = fA;
	}

    @Override
    public boolean onDown(MotionEvent e)
    {
    	return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
        return true;
     }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	// Wischen nach rechts schließt das Formular
		if ((e2.getX() - e1.getX()) > 100 && ( Math.abs(velocityX) > 200 ) ) {
			// A fling from x=300 to x=350 (dx 50) is too short and returns false.
			f.finish();
			return true;
		}
    	return false;
    }

}
