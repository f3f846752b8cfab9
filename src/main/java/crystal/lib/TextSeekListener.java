/*
 * Keeps a text field and its seek bar in step. Every progress change rewrites the field from the
 * bar position. Starting a drag hides the soft keyboard and widens the bar, and releasing it
 * reformats the field and schedules InputBinder.delayedUpdate. For caEdit under the crystal type,
 * the end position shows the infinity sign instead of a number.
 */
package crystal.lib;

import android.widget.EditText;
import android.widget.SeekBar;

final class TextSeekListener implements SeekBar.OnSeekBarChangeListener {
	final EditText text;
	final SeekBar bar;

	TextSeekListener(EditText ed, SeekBar sb) {
		text = ed;
		bar = sb;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// caEdit maps progress through indexToFactor. Every other field maps it through e24Value.
		text.setText(text == Crystal.caEdit ? ValueFormat.optDecimalFormat
				.format(ValueFormat.indexToFactor(bar.getProgress())) : ValueFormat.optDecimalFormat
				.format(ValueFormat.e24Value(bar.getProgress())));
		if (Crystal.resonanceType.equals("crystal") && text == Crystal.caEdit
				&& bar.getProgress() == bar.getMax()) {
			text.setText("\u221E");
		}
		AnalyzerView.redraw = true;
		AnalyzerView.dirty = true;
		AnalyzerView.frameDelay = AnalyzerView.minDelay;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		bar.setScaleX(1.2f);
		Crystal.needsRecalc = false;
		Crystal.inputMethodManager.hideSoftInputFromWindow(
				text.getWindowToken(), 0);
		AnalyzerView.redraw = true;
		AnalyzerView.frameDelay = AnalyzerView.minDelay;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		bar.setScaleX(1.f);
		// On release, caEdit switches to twoDecimalFormat while the other fields keep
		// optDecimalFormat, so caEdit's text after a drag can differ from what it showed during
		// the drag.
		text.setText(text == Crystal.caEdit ? ValueFormat.twoDecimalFormat
				.format(ValueFormat.indexToFactor(bar.getProgress())) : ValueFormat.optDecimalFormat.format(ValueFormat.e24Value(bar.getProgress())));
		if (Crystal.resonanceType.equals("crystal") && text == Crystal.caEdit
				&& bar.getProgress() == bar.getMax()) {
			text.setText("\u221E");
		}
		AnalyzerView.redraw = true;
		InputBinder.delayedUpdate();
		AnalyzerView.frameDelay = AnalyzerView.minDelay;
	}

}
