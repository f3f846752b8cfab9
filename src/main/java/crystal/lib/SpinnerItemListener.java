/*
 * Handles selections on every spinner set up by InputBinder.setupSpinner. It tells which of
 * Crystal's spinners fired by comparing identity, then updates the matching Crystal mode fields.
 * The branches are independent, and each selection ends by clearing needsRecalc and asking
 * AnalyzerView to redraw at minDelay. The main display spinner changes measureMode only while the
 * structure spinner sits at position 0.
 */
package crystal.lib;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

final class SpinnerItemListener implements AdapterView.OnItemSelectedListener {

	final Spinner spinner;

	SpinnerItemListener(Spinner sp) {
		spinner = sp;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		if (spinner == Crystal.resModeSpinner) {
			// Position 0 selects "lastkap" and any other position selects "serie".
			Crystal.resonanceMode = spinner.getSelectedItemPosition() == 0 ? "lastkap"
					: "serie";
			Crystal.setLinkVisibility(spinner.getSelectedItemPosition());
		}
		if (spinner == Crystal.structureSpinner) {
			Crystal.displayMode = 0;
			if (spinner.getSelectedItemPosition() == 0) {
				Crystal.resonanceType = "crystal";
				if (Crystal.measureMode.equals("impedance")) {
					Crystal.cursorToMaxButton.setText("Cursor > Min");
				}
			} else {
				Crystal.resonanceType = Crystal.resonanceTypes[spinner
						.getSelectedItemPosition()];
				Crystal.cursorToMaxButton.setText("Cursor > Max");
				// Leaving the crystal structure replaces an infinity sign in caEdit with 15, since
				// that sign is set only while the type is crystal.
				if (Crystal.caEdit.getText().toString().equals("\u221E")) {
					Crystal.caEdit.setText("15");
				}
			}
			Crystal.setCapacitanceMode(spinner.getSelectedItemPosition());
		}
		if (spinner == Crystal.mainDisplaySpinner
				&& Crystal.structureSpinner.getSelectedItemPosition() == 0) {
			Crystal.displayMode = 0;
			if (spinner.getSelectedItemPosition() == 0) {
				Crystal.measureMode = "impedance";
				Crystal.cursorToMaxButton.setText("Cursor > Min");
			} else {
				Crystal.measureMode = "admittance";
				Crystal.cursorToMaxButton.setText("Cursor > Max");
			}
		}
		if (spinner == Crystal.nPointsSpinner) {
			Crystal.displayMode = 0;
			// parseInt throws NumberFormatException if the selected item is not an integer, so
			// every entry in this spinner's list must be a plain number.
			Crystal.sampleCount = Integer
					.parseInt(spinner.getSelectedItem().toString());
			AnalyzerView.frameDelay = AnalyzerView.minDelay;
			AnalyzerView.dirty = true;
			InputBinder.delayedUpdate();
		}
		if (spinner == Crystal.spuriousSpinner) {
			Crystal.setTemperatureVisibility(spinner.getSelectedItemPosition());
		}
		Crystal.needsRecalc = false;
		AnalyzerView.redraw = true;
		AnalyzerView.frameDelay = AnalyzerView.minDelay;

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
