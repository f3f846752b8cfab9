/*
 * Drives the Crystal analyzer activity under Robolectric and asserts on the static views and
 * arrays that Crystal and ResonancePlot expose. Each test calls open() and then draw(). draw()
 * runs one renderer frame off the main thread and flushes what it posts, so the result views hold
 * that frame's values. Buttons are simulated by holding them pressed across frames, because the
 * renderer reads them while it draws. The state lives in static fields, so it outlasts an
 * activity, and open() clears the optimisation flags so that one test's run cannot leak into the
 * next.
 */
package crystal.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The analyzer's sweep, results, buttons, optimisation, settings and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AnalyzerTest {

	/**
	 * Kept so a test can pause, stop and destroy the activity and then reopen it to check what was
	 * saved.
	 */
	ActivityController<Crystal> controller;
	Crystal crystal;
	/**
	 * Taken from AnalyzerView by reflection, so tests can call onDraw and computeAt directly.
	 */
	ResonancePlot plot;
	/**
	 * Replaced by every draw(), so drawnTexts only ever sees the texts of the latest frame.
	 */
	Canvas canvas;

	/** Opens the analyzer with the extras the menu's tile gives it. */
	void open() throws Exception {
		// Both flags are static and survive from earlier tests; without this reset a new activity
		// could start with an optimisation marked running or done.
		Crystal.optDone = false;
		Crystal.optRunning = false;
		Intent tile = new Intent().putExtra("urlString", "file").putExtra("actionBar", false);
		// setup() runs create, start and resume, so the views and the static fields are filled
		// before the first assertion.
		controller = Robolectric.buildActivity(Crystal.class, tile).setup();
		crystal = controller.get();
		// renderer is a private field of AnalyzerView; setAccessible lets the test read it.
		Field renderer = AnalyzerView.class.getDeclaredField("renderer");
		renderer.setAccessible(true);
		plot = (ResonancePlot) renderer.get(crystal.findViewById(R.id.analyzer));
	}

	/**
	 * Does the render thread's part once: one frame on a bitmap, drawn on a thread of its own while
	 * the test moves the clock on (a frame after a button press waits up to 500 ms), then the
	 * posted results.
	 */
	void draw() throws InterruptedException {
		canvas = new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
		Thread render = new Thread(() -> plot.onDraw(canvas));
		render.start();
		// Each pass moves the shadow clock on by 50 ms and waits 5 ms of real time, so a 500 ms
		// wait inside onDraw ends after about ten passes; the shadow clock moves only when
		// advanced, so without this the render thread could block for good.
		while (render.isAlive()) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			render.join(5);
		}
		// Runs the work the frame posted to the main looper, such as the results for the text
		// views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the 2 s pending-input flag run out, so the marker is not reset each frame. */
	void settle() {
		// idleFor moves the clock 3 s ahead and runs everything that falls due, which is longer
		// than the 2 s the flag lasts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	List<String> drawnTexts() {
		List<String> texts = new ArrayList<>();
		// Collects every text drawn on the last canvas, in drawing order; tests search it for
		// titles and for the missingParams message.
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		}
		return texts;
	}

	/** Keeps a button pressed for some frames. */
	void hold(View button, int frames) throws InterruptedException {
		// The press is released only after the given number of frames, so the frame count, not
		// elapsed time, decides how many steps a button makes.
		button.setPressed(true);
		for (int i = 0; i < frames; i++) {
			draw();
		}
		button.setPressed(false);
	}

	/** A value as formatWithPrefix prints it: three significant digits, then a prefix or none. */
	static final String THREE_DIGITS = "-?([1-9]\\.[0-9]{2}|[1-9][0-9]\\.[0-9]|[1-9][0-9]{2}) [pnμmKMG]?";

	static String text(TextView view) {
		return view.getText().toString();
	}

	/**
	 * The spinner's selection callback arrives through the main looper, so idling runs it before
	 * the caller asserts on the activity's state.
	 */
	static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void enter(TextView field, String value) {
		// Done is the editor action that applies a value; the activity then rewrites the field,
		// for example 80 becomes 80.0.
		field.setText(value);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	static String string(int id) {
		// Crystal.context is static and is filled only once an analyzer has been opened.
		return Crystal.context.getString(id);
	}

	@Test
	public void crystalSweepIsDrawnAndResultsShown() throws Exception {
		open();
		assertEquals("15", text(Crystal.caEdit));
		// The default Ca of 15 sits at progress 226, which equals 192·log10 15 = 225.8 rounded,
		// the same 192 steps per decade that indexToFactor uses.
		assertEquals(226, Crystal.caSeekBar.getProgress());
		draw();
		// Two painted paths mean at least the curve and one more path were drawn.
		assertTrue(shadowOf(canvas).getPathPaintHistoryCount() >= 2);
		assertTrue(ResonancePlot.hideFormula);
		assertTrue(text(Crystal.magnitudeView).matches(THREE_DIGITS + "Ω"));
		assertTrue(text(Crystal.phaseView).matches("-?[0-9]+\\.[0-9] °"));
		assertTrue(text(Crystal.powerView).matches("Qu: " + THREE_DIGITS + "W"));
		assertEquals("10000.000", text(Crystal.centerView));
		assertEquals("100.000", text(Crystal.spanView));
		// In the default impedance display the marker is placed on the sample with the smallest
		// magnitude.
		assertEquals(ResonancePlot.minYIndex, ResonancePlot.markerIndex);
		double cursorKHz = Double.parseDouble(text(Crystal.cursorView));
		// frequencies holds Hz while cursorView shows kHz, hence the division by 1000.
		assertEquals(ResonancePlot.frequencies[ResonancePlot.minYIndex] / 1000, cursorKHz, 0.001);
		assertTrue(text(Crystal.cursorRefView).matches("-?[0-9]+\\.[0-9] ppm"));
		assertEquals(string(R.string.calc3OT), text(Crystal.thirdOrderView));
		assertEquals(string(R.string.noSeriesElement), text(Crystal.xsLabel));
		// The Rv power line stays hidden for the bare crystal and appears once pierce is selected.
		assertEquals(View.GONE, Crystal.rvPowerView.getVisibility());
		// series resonance lies between the layout's 10 MHz less C1/2(C0+CL) and 10 MHz
		assertTrue(cursorKHz > 9996 && cursorKHz < 10000);
	}

	@Test
	public void spinnersChangeTheComputation() throws Exception {
		open();
		draw();
		double loadResonance = Double.parseDouble(text(Crystal.cursorView));
		double[] single = ResonancePlot.magnitudes.clone();

		assertEquals(View.GONE, Crystal.temperatureSeekBar.getVisibility());
		select(Crystal.spuriousSpinner, 1);
		// Choosing spurious position 1 makes the temperature bar visible and changes the computed
		// magnitudes.
		assertEquals(View.VISIBLE, Crystal.temperatureSeekBar.getVisibility());
		draw();
		assertFalse(Arrays.equals(single, ResonancePlot.magnitudes));
		select(Crystal.nPointsSpinner, 3);
		draw();
		// nPoints position 3 gives 5000 sweep points.
		assertEquals(5000, ResonancePlot.pointCount);

		select(Crystal.resModeSpinner, 1);
		assertEquals("serie", Crystal.resonanceMode);
		draw();
		draw();
		// In serie mode the cursor lands more than 2 kHz above the frequency read in the load
		// mode.
		assertTrue(Double.parseDouble(text(Crystal.cursorView)) > loadResonance + 2);

		select(Crystal.mainDisplaySpinner, 1);
		assertEquals("admittance", Crystal.measureMode);
		// For admittance the marker follows the largest magnitude instead, and the button is
		// relabelled to match.
		assertEquals("Cursor > Max", text(Crystal.cursorToMaxButton));
		draw();
		assertTrue(text(Crystal.magnitudeView).matches(".+ [mμ]?S"));
		assertEquals(ResonancePlot.maxYIndex, ResonancePlot.markerIndex);
		assertTrue(drawnTexts().contains(string(R.string.title_ok_y)));
		select(Crystal.mainDisplaySpinner, 2);
		draw();
		assertTrue(drawnTexts().contains(string(R.string.title_ok_z)));

		select(Crystal.structureSpinner, 1);
		assertEquals("pierce", Crystal.resonanceType);
		assertEquals(View.VISIBLE, Crystal.optimizationLayout.getVisibility());
		draw();
		// Pierce shows the magnitude in dB, and its Rv drive power line becomes visible.
		assertTrue(text(Crystal.magnitudeView).endsWith(" dB"));
		assertEquals(View.VISIBLE, Crystal.rvPowerView.getVisibility());
		assertTrue(text(Crystal.rvPowerView).matches("Rv: " + THREE_DIGITS + "W"));
		String pierce = text(Crystal.phaseView);

		select(Crystal.structureSpinner, 2);
		assertEquals("colpitts", Crystal.resonanceType);
		draw();
		assertNotEquals(pierce, text(Crystal.phaseView));
	}

	@Test
	public void enteredValuesAreAppliedAndInvalidOnesEmptied() throws Exception {
		open();
		draw();
		// The magnitude at the minimum for the default R1 of 20, which serves as the reference
		// value.
		double before = ResonancePlot.magnitudes[ResonancePlot.minYIndex];
		// a Go or Search key sends no key event
		Crystal.r1Edit.setText("80");
		Crystal.r1Edit.onEditorAction(EditorInfo.IME_ACTION_GO);
		Crystal.caEdit.setText("15");
		Crystal.caEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		enter(Crystal.r1Edit, "80");
		assertEquals("80.0", text(Crystal.r1Edit));
		draw();
		// Raising R1 from 20 to 80 has to at least double the smallest magnitude.
		assertTrue(ResonancePlot.magnitudes[ResonancePlot.minYIndex] > 2 * before);

		// xsSeekBar progress 40 selects a series capacitor and 60 a series inductor, each printed
		// with three significant digits.
		Crystal.xsSeekBar.setProgress(40);
		draw();
		assertTrue(text(Crystal.xsLabel).matches("Cs = " + THREE_DIGITS + "F"));
		Crystal.xsSeekBar.setProgress(60);
		draw();
		assertTrue(text(Crystal.xsLabel).matches("Ls = " + THREE_DIGITS + "H"));

		// An entered value of 32.768 shows a centre of 32.768 and a span of 0.500, so the span is
		// recomputed along with the centre.
		enter(Crystal.fNomEdit, "32.768");
		draw();
		assertEquals("32.768", text(Crystal.centerView));
		assertEquals("0.500", text(Crystal.spanView));

		// An entry of 0 is rejected and the field emptied; the plot then shows the missingParams
		// text in place of the hidden formula.
		enter(Crystal.c1Edit, "0");
		assertEquals("", text(Crystal.c1Edit));
		draw();
		assertFalse(ResonancePlot.hideFormula);
		assertTrue(drawnTexts().contains(string(R.string.missingParams)));
	}

	@Test
	public void spanCenterAndCursorButtonsMoveTheView() throws Exception {
		open();
		draw();
		// Without settling, the pending-input flag would move the marker back every frame and the
		// cursor steps could not be counted.
		settle();

		hold(Crystal.spanPlusButton, 1);
		// One frame of span plus doubles 100 to 200; two frames of span minus halve it twice to
		// 50.
		assertEquals("200.000", text(Crystal.spanView));
		hold(Crystal.spanMinusButton, 2);
		assertEquals("50.000", text(Crystal.spanView));

		hold(Crystal.centerPlusButton, 1);
		// With a span of 50, each frame moves the centre by 5: one frame up gives 10005, two
		// frames down give 9995.
		assertEquals("10005.000", text(Crystal.centerView));
		hold(Crystal.centerMinusButton, 2);
		assertEquals("9995.000", text(Crystal.centerView));
		draw();
		int marker = ResonancePlot.markerIndex;

		hold(Crystal.cursorPlusButton, 2);
		// Two frames of cursor plus move the marker by three samples, while one frame of cursor
		// minus moves it back by one.
		assertEquals(marker + 3, ResonancePlot.markerIndex);
		hold(Crystal.cursorMinusButton, 1);
		assertEquals(marker + 2, ResonancePlot.markerIndex);
		assertEquals(ResonancePlot.frequencies[marker + 2] / 1000, Double.parseDouble(text(Crystal.cursorView)), 0.001);

		hold(Crystal.cursorToMaxButton, 1);
		// In the impedance display this button returns the marker to the minimum.
		assertEquals(ResonancePlot.minYIndex, ResonancePlot.markerIndex);
	}

	@Test
	public void touchingThePlotMovesTheCursor() throws Exception {
		open();
		draw();
		settle();
		AnalyzerView analyzer = crystal.findViewById(R.id.analyzer);
		long t = SystemClock.uptimeMillis();
		// The same down time is used for both events, so they form one gesture.
		analyzer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 50, 0));
		// x values of 150 and 450 give markers 125 and 375, both 5/6 of x, so the mapping from x
		// to index is linear through zero here.
		assertEquals(125, ResonancePlot.markerIndex);
		analyzer.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 450, 50, 0));
		assertEquals(375, ResonancePlot.markerIndex);
		draw();
		assertEquals(ResonancePlot.frequencies[375] / 1000, Double.parseDouble(text(Crystal.cursorView)), 0.001);
	}

	@Test
	public void optimisationFindsAndAppliesPartsOrSaysNoResult() throws Exception {
		open();
		// Position 1 is pierce, which shows the optimisation controls.
		select(Crystal.structureSpinner, 1);
		draw();
		Crystal.oscOptButton.performClick();
		// While the search runs, the button is disabled and the results view ends with the
		// optimizing text.
		assertFalse(Crystal.oscOptButton.isEnabled());
		assertTrue(text(Crystal.oscOptResultsView).endsWith(string(R.string.optimizing)));
		draw();
		// The following draw completes the search, re-enables the button and relabels it to apply
		// the result.
		assertTrue(Crystal.oscOptButton.isEnabled());
		assertEquals(string(R.string.applyOpt), text(Crystal.oscOptButton));
		// optResults holds Ca, Cb and Rv separated by §, in the order they are applied below.
		String[] parts = Crystal.optResults.split("\u00A7");
		assertTrue(text(Crystal.oscOptResultsView).contains(parts[0]));

		Crystal.oscOptButton.performClick();
		assertEquals(parts[0], text(Crystal.caEdit));
		assertEquals(parts[1], text(Crystal.cbEdit));
		assertEquals(parts[2], text(Crystal.rvEdit));
		// Cb's bar counts 24 E24 steps per decade, so a Cb of 15 gives 24·1.176 + 0.5 = 28.7,
		// truncated to 28, and e24Value(28) is 15 again.
		assertEquals((int) (24 * Math.log10(Double.parseDouble(parts[1])) + 0.5), Crystal.cbSeekBar.getProgress());
		// After the values are applied, the button returns to starting a new search.
		assertEquals(string(R.string.startOpt), text(Crystal.oscOptButton));

		// at a 50 µW limit the part set with the most gain has its phase just below +π
		enter(Crystal.oscOptPwrEdit, "0.05");
		draw();
		Crystal.oscOptButton.performClick();
		draw();
		// bestM is an index on the 192-per-decade scale and bestN and bestK are E24 indices; the
		// two capacitor values are scaled by 1e-12 before computeAt evaluates the circuit at the
		// nominal frequency.
		double[] best = plot.computeAt(AnalyzerView.nominalFrequency, ValueFormat.indexToFactor(plot.bestM) * 1e-12,
				ValueFormat.e24Value(plot.bestN) * 1e-12, ValueFormat.e24Value(plot.bestK));
		assertTrue(best[1] > Math.PI * 15 / 16);

		// no part combination keeps the crystal below a 20 µW drive limit
		enter(Crystal.oscOptPwrEdit, "0.02");
		draw();
		Crystal.oscOptButton.performClick();
		draw();
		// When nothing meets the limit, the results view ends with noOptResults and the button
		// stays on starting a search.
		assertTrue(text(Crystal.oscOptResultsView).endsWith(string(R.string.noOptResults)));
		assertEquals(string(R.string.startOpt), text(Crystal.oscOptButton));
	}

	@Test
	public void settingsPersistAndLongPressOnLogoResetsThem() throws Exception {
		open();
		enter(Crystal.r1Edit, "35");
		select(Crystal.structureSpinner, 2);
		draw();
		// Taking the activity all the way to destroy is what saves the settings read back by the
		// second open().
		controller.pause().stop().destroy();

		open();
		assertEquals("35.0", text(Crystal.r1Edit));
		assertEquals(2, Crystal.structureSpinner.getSelectedItemPosition());
		assertEquals("colpitts", Crystal.resonanceType);

		// A long press on the logo restores the defaults: R1 20, Ca 15 and structure position 0,
		// the crystal.
		crystal.findViewById(R.id.imageViewLogo).performLongClick();
		// Idling lets anything the reset posted run before the fields are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("20", text(Crystal.r1Edit));
		assertEquals("15", text(Crystal.caEdit));
		assertEquals(0, Crystal.structureSpinner.getSelectedItemPosition());
		assertEquals("crystal", Crystal.resonanceType);
	}

	@Test
	public void displayMemoryCyclesSaveShowClear() throws Exception {
		open();
		View memory = crystal.findViewById(R.id.buttonSecondCurve);
		memory.performClick();
		// The first click saves the curve and sets mode 1; the next frame moves it on to mode 2; a
		// click in mode 2 clears the memory back to 0.
		assertEquals(1, Crystal.displayMode);
		assertEquals(string(R.string.display_saved), ShadowToast.getTextOfLatestToast());
		draw();
		assertEquals(2, Crystal.displayMode);
		memory.performClick();
		assertEquals(0, Crystal.displayMode);
		assertEquals(string(R.string.display_cleared), ShadowToast.getTextOfLatestToast());
	}

	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The assertion fails if the latest dialog has already been dismissed.
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(ViewIds.textViewDialogText)).getText().toString();
	}

	@Test
	public void infoDialogsAndHintsShowTheirTexts() throws Exception {
		open();
		draw();
		Crystal.powerInfoView.performClick();
		assertTrue(dialogText().startsWith(string(R.string.power_info_crystal)));
		// The power line is printed at 2.8 Vpp and 1.0 Vrms, and 2√2 × 1.0 = 2.83 rounds to 2.8.
		assertTrue(dialogText().matches("(?s).*\n" + THREE_DIGITS + "W   @   2\\.8 Vpp, 1\\.0 Vrms\n.*"));
		Crystal.oscOptResultsView.performClick();
		// Tapping the optimisation results view opens the hints dialog.
		assertEquals(string(R.string.optHintsText), dialogText());

		select(Crystal.structureSpinner, 1);
		Crystal.powerInfoView.performClick();
		// With pierce selected, the power info dialog shows the pierce text.
		assertEquals(string(R.string.power_info_pierce), dialogText());

		assertEquals(View.VISIBLE, Crystal.fNomFreeLabel.getVisibility());
		Crystal.fNomFreeLabel.performClick();
		// The nominal-frequency label is visible here and answers a tap with the free-version
		// hint.
		assertEquals(string(R.string.hintFreeVersion), ShadowToast.getTextOfLatestToast());
		Crystal.resetLabel.performClick();
		assertEquals(string(R.string.resetHinweis), ShadowToast.getTextOfLatestToast());
	}
}
