package crystal.lib;

import android.view.GestureDetector;
import android.view.MotionEvent;

// Wrapper for Android gesture listening events
class CrystalGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final Crystal crystal;
	CrystalGestureListener(Crystal crystal)
	{
		super();
		this.crystal = crystal;
	}

	/**
	 * Returning true on down lets the detector receive later events and recognise a fling.
	 */
	@Override
	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	// swipe right to close
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Closes only when starterAppId is set and the swipe is rightward, over 100 px and
		// faster than 200 px/s.
		if (Crystal.starterAppId != null)
			if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200)
			{
				crystal.finish();
				return true; // swipe finished
			}
		return false; // swipe did not finish
	}

	/**
	 * Consumes every scroll, in any direction.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Ignore vertical scrolling
		return true;
	}
}
