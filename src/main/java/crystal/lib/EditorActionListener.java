package crystal.lib;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

// Listen to Enter/Tab/Next/Done keypress
final class EditorActionListener implements TextView.OnEditorActionListener
{
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// event is read only when actionId is neither DONE nor NEXT, and other IME actions send none.
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
				|| event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_TAB))
		{ // Apply input value for resonance stage
			// Inputs are refreshed before the redraw and pending flags are set.
			InputBinder.refreshInputs();
			Crystal.inputActive = false;
			AnalyzerView.redraw = true; // refresh spectrum area
			AnalyzerView.dirty = true; // mark pending state
			InputBinder.delayedUpdate();
			AnalyzerView.frameDelay = AnalyzerView.minDelay; // Display
			// interactive
		}
		// Returning false keeps the default IME handling, such as focus moving on NEXT.
		return false;
	}
}
