/*
 * Closes the help screen on a rightward fling that covers more than 100 px at over 200 px/s. For
 * example, a swipe from x=50 to x=200 at 500 px/s closes it, while a leftward or slower one
 * returns false. Scrolls are consumed and do nothing.
 */
package crystal.lib;

import android.view.GestureDetector;
import android.view.MotionEvent;

class HelpGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final Help help;
	HelpGestureListener(Help help)
	{
		super();
		this.help = help;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	// swipe right to close help
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200)
		{
			help.finish();
			return true; // swipe finished
		}
		return false; // swipe did not finish
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Ignore vertical scrolling
		return true;
	}
}
