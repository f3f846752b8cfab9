/*
 * Handles a seek bar that has no paired text field. Every progress change marks AnalyzerView for
 * redraw and as dirty and drops frameDelay to minDelay. A drag widens the bar, and releasing it
 * schedules InputBinder.delayedUpdate.
 */
package crystal.lib;

import android.widget.SeekBar;

final class BarSeekListener implements SeekBar.OnSeekBarChangeListener {
	final SeekBar bar;

	BarSeekListener(SeekBar sb) {
		bar = sb;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		AnalyzerView.redraw = true;
		AnalyzerView.dirty = true;
		AnalyzerView.frameDelay = AnalyzerView.minDelay;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The bar is widened by 1.2 only while a drag lasts; onStopTrackingTouch sets the scale
		// back to 1.
		bar.setScaleX(1.2f);
		AnalyzerView.redraw = true;
		AnalyzerView.frameDelay = AnalyzerView.minDelay;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		bar.setScaleX(1.f);
		AnalyzerView.redraw = true;
		InputBinder.delayedUpdate();
		AnalyzerView.frameDelay = AnalyzerView.minDelay;
	}

}
