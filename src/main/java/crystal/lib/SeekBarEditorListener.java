/*
 * When the keyboard sends Done, Next, Enter or Tab, applies the typed value to the paired slider,
 * then refreshes the inputs and the plot.
 */
package crystal.lib;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

// Listen to Enter/Tab/Next/Done keypress
final class SeekBarEditorListener implements TextView.OnEditorActionListener
{
	final EditText text; 
	final SeekBar seekBar;
	SeekBarEditorListener(EditText text, SeekBar seekBar)
	{
		this.text = text;
		this.seekBar = seekBar;
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
				|| event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_TAB))
		{ // Apply input value for resonance stage
			// Write value into slider
			InputBinder.lastValue = ValueFormat.parseValue(text.getText().toString());
			// parseValue returns -1 for text it cannot parse, so that case, zero and negative
			// values leave the slider untouched.
			if (InputBinder.lastValue > 0.0)
			{
				// The ca slider uses 192 steps per decade, the others 24. For example, 18 gives
				// 1.255 × 24 + 0.5 = 30.6, so progress is 30.
				int indexFactor = seekBar==Crystal.caSeekBar? 192 : 24;
				double rounding = seekBar==Crystal.caSeekBar? 0.4 : 0.5;
				seekBar.setProgress((int) (Math.log10(InputBinder.lastValue) * indexFactor + rounding));
				InputBinder.refreshInputs();
				Crystal.inputActive = false;
				AnalyzerView.redraw = true; // refresh graph
				AnalyzerView.dirty = true; // mark pending state
				InputBinder.delayedUpdate();
				AnalyzerView.frameDelay = AnalyzerView.minDelay; // Display interactive
			}
		}
		// Returning false lets the editor's default action, such as moving focus on Next, still
		// run.
		return false;
	}
}
