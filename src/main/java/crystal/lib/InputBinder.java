/*
 * Wires Crystal's spinners, text fields and seek bars to their listeners. refreshInputs checks
 * each field against a minimum, reformats it, or clears and focuses it when it falls below. It
 * also takes AnalyzerView's nominal frequency, center frequency and span from the frequency field,
 * and moves each circuit bar to the position that matches its field. delayedUpdate posts a
 * ResetPendingTask two seconds later.
 */
package crystal.lib;

import android.content.Context;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

public class InputBinder {

	static double lastValue;

	/**
	 * Spinner items come from the string-array resource resourceId, and each selection is handled
	 * by a SpinnerItemListener bound to sp.
	 */
	static void setupSpinner(Context context, Spinner sp, int resourceId) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(context, resourceId,
						LayoutIds.spinner_textlayout);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		sp.setOnItemSelectedListener(new SpinnerItemListener(sp));

	}

	static void setupTextField(EditText ed) {
		ed.setOnFocusChangeListener(new InputFocusListener());
		ed.setOnClickListener(new ClickFlagListener());
		ed.setOnEditorActionListener(new EditorActionListener());
	}

	/**
	 * The field and the bar listen to each other: editor actions go to a SeekBarEditorListener and
	 * bar moves go to a TextSeekListener, and both receive the same ed and sb pair.
	 */
	static void setupTextAndBar(EditText ed, SeekBar sb) {
		ed.setOnFocusChangeListener(new InputFocusListener());
		ed.setOnClickListener(new ClickFlagListener());
		ed.setOnEditorActionListener(new SeekBarEditorListener(ed, sb));
		sb.setOnSeekBarChangeListener(new TextSeekListener(ed, sb));
	}

	static void setupBar(SeekBar sb) {
		sb.setOnSeekBarChangeListener(new BarSeekListener(sb));
	}

	/**
	 * Reads every field straight from Crystal, so all of them must exist before this runs.
	 * Minimums are 0.001 for frequency, 0.01 for crystal, 0.1 for circuit and 0.05 for
	 * optimization fields.
	 */
	static void refreshInputs() {
		EditText frequencyEdits[] = { Crystal.fNomEdit };
		EditText crystalEdits[] = { Crystal.clNomEdit, Crystal.r1Edit,
				Crystal.c1Edit, Crystal.c0Edit };
		EditText circuitEdits[] = { Crystal.caEdit, Crystal.cbEdit,
				Crystal.rvEdit, Crystal.rinEdit };
		SeekBar circuitBars[] = { Crystal.caSeekBar, Crystal.cbSeekBar,
				Crystal.rvSeekBar, Crystal.rinSeekBar };
		EditText optimizationEdits[] = { Crystal.oscOptPwrEdit, Crystal.oscOptVoltEdit };
		double value;
		for (EditText ed : frequencyEdits) {
			value = ValueFormat.parseValue(ed.getText().toString());
			if (value >= 0.001d) {
				ed.setText(ed.getText().toString());
				double oldVal = AnalyzerView.nominalFrequency;
				// For example, an entry of 10 gives nominalFrequency 10000.
				AnalyzerView.nominalFrequency = value * 1000.d;
				// Only a changed nominal frequency resets displayMode, the center and the span, so
				// refreshing with the same entry keeps the current view.
				if (AnalyzerView.nominalFrequency != oldVal) {
					Crystal.displayMode = 0;
					AnalyzerView.centerFrequency = AnalyzerView.nominalFrequency;
					// spanIndex is round(3·log10(nominalFrequency) − 6), clamped to [0,
					// niceSteps.length − 1]. For example, nominalFrequency 10000 gives
					// round(12 − 6) = 6.
					AnalyzerView.spanIndex = (int) Math.round(3.d
							* Math.log10(AnalyzerView.nominalFrequency) - 6.d);
					AnalyzerView.spanIndex = Math.min(
							AnalyzerView.spanIndex,
							AnalyzerView.niceSteps.length - 1);
					AnalyzerView.spanIndex = Math.max(
							AnalyzerView.spanIndex, 0);
				}
				ed.setText(ValueFormat.fullFormat.format(value));
			} else {
				ed.setText("");
				ed.requestFocus();
			}
		}
		for (EditText ed : crystalEdits) {
			value = ValueFormat.parseValue(ed.getText().toString());
			if (value >= 0.01d)
				ed.setText(ValueFormat.twoDecimalFormat.format(value));
			else {
				ed.setText("");
				ed.requestFocus();
			}
		}
		for (EditText ed : circuitEdits) {
			value = ValueFormat.parseValue(ed.getText().toString());
			if (value >= 0.1d) {
				ed.setText(ValueFormat.optDecimalFormat.format(value));
			} else {
				ed.setText("");
				// For the crystal type, an empty caEdit with caSeekBar at its max shows the
				// infinity sign instead of staying blank, and focus is still requested.
				if (Crystal.resonanceType.equals("crystal")
						&& ed == Crystal.caEdit
						&& Crystal.caSeekBar.getProgress() == Crystal.caSeekBar
								.getMax()) {
					ed.setText("\u221E");
				}
				ed.requestFocus();
			}
		}
		// seek bar positions are logarithmic in the entered value
		for (int i = 0; i < 4; i++) {
			// circuitEdits[i] pairs with circuitBars[i], so both arrays must keep the same order and
			// length 4.
			value = ValueFormat.parseValue(circuitEdits[i].getText().toString());
			// Adding 0.4 or 0.5 before the int cast rounds to nearest. caEdit 10 gives (int)(192 +
			// 0.4) = 192, and another field at 10 gives (int)(24 + 0.5) = 24. Values below 0.1
			// leave the bar where it was.
			if (value >= 0.1d)
				circuitBars[i]
						.setProgress((int) (circuitBars[i] == Crystal.caSeekBar ? 192.d * Math
								.log10(value) + 0.4d : 24.d * Math.log10(value) + 0.5d));
		}
		for (EditText ed : optimizationEdits) {
			value = ValueFormat.parseValue(ed.getText().toString());
			if (value >= 0.05d)
				ed.setText(ValueFormat.twoDecimalFormat.format(value));
			else {
				ed.setText("");
				ed.requestFocus();
			}
		}
		// Any refresh makes an earlier optimization result stale, so optDone is cleared and the
		// button label goes back to startOpt.
		Crystal.optDone = false;
		Crystal.oscOptButton.setText(Crystal.context.getResources().getString(
				ResourceIds.startOpt));
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so callers need a thread that has one,
	 * such as the UI thread. Each call posts its own task, so calls made within 2000 ms are not
	 * merged.
	 */
	static void delayedUpdate() {
		Handler handler = new Handler();
		handler.postDelayed(new ResetPendingTask(), 2000);
	}

}
