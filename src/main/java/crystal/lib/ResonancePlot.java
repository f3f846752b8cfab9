/*
 * Computes a frequency sweep of a crystal's impedance or admittance, or of the loop response of a
 * Pierce or Colpitts network built around it, and draws the result on an Android Canvas. onDraw
 * drives each frame: it parses the edit fields into SI values, sets the sweep range, applies the
 * span, centre and marker buttons, recomputes the sweep when a redraw is due, optionally runs a
 * part-value search, draws the traces and posts the label texts. Sweep results live in static
 * arrays indexed 0..pointCount-1, and markerIndex, minYIndex and maxYIndex tie them to the drawing
 * code. The circuit math passes intermediate values through static Complex fields, so
 * computeSeriesElement must run after zBranch is set and before zBranch is combined further.
 * drawGrid runs first in a frame because it sets the canvas size and grid units that the rest of
 * the drawing reads.
 */
package crystal.lib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;

/**
 * Draws the analyzer view and computes analog circuit response.
 */
public class ResonancePlot {

    // Plotting variables
    static int pointCount = 5000;
    /**
     * All seven sweep arrays get the length pointCount has at class load (5000). onDraw later sets
     * pointCount from Crystal.sampleCount without reallocating them, so every loop bounded by
     * pointCount relies on sampleCount not exceeding that length.
     */
    static double[] frequencies = new double[pointCount];
    static double[] magnitudes = new double[pointCount];
    static double[] phases = new double[pointCount];
    static double[] reals = new double[pointCount];
    static double[] imags = new double[pointCount];
    static double[] powers = new double[pointCount];
    static double[] dissipations = new double[pointCount];
    /**
     * Index of the marker in the sweep arrays. It starts one past the middle (2501 for 5000
     * points) and is then moved by the buttons, resetMarker and markerIndexForFrequency.
     */
    static int markerIndex = pointCount / 2 + 1;
    static double phaseMin = -Math.PI;
    static double phaseMax = Math.PI;

    static boolean initialized = true;
    static int frameRate = 60;
    static boolean sweepDirty = false;
    static boolean labelsDirty = false;
    static boolean pressFlag = false;
    static boolean enabled = true;

    // Marker state
    static double markerX;
    /**
     * Number of consecutive frames the right cursor button has been held. onDraw adds it to
     * markerIndex, so the marker speeds up while the button stays down. leftRepeat does the same
     * for the left button. Each is zeroed when its button is released or the other button is
     * pressed.
     */
    static int rightRepeat;
    static int leftRepeat;
    /**
     * Indices of the smallest and largest magnitude from the last sweep; resetMarker puts the
     * marker on one of them.
     */
    static int minYIndex;
    static int maxYIndex;

    /**
     * Set when a span or centre button changed the sweep this frame. It forces a sweep recompute,
     * clears the trace memory and adds a 500 ms pause, and onDraw clears it at the end.
     */
    private boolean pendingRedraw = false;
    /**
     * Set while a cursor button is held; it adds a 140 ms pause to the frame.
     */
    private boolean pendingStep = false;
    /**
     * Counts onDraw calls; at 10 it clears AnalyzerView.redraw and starts again from zero.
     */
    int frameCounter = 0;
    boolean showGrid = false;
    boolean showAxes = true;
    /**
     * Pixel bound for complex-plane y coordinates; points beyond ±4000 are clamped to it.
     */
    int clipLimit = 4000;
    /**
     * One tenth of the canvas width and one eighth of its height, set by drawGrid; every layout
     * position is a multiple of these.
     */
    float unitX;
    float unitY;
    boolean cursorMoved = false;

    // Grid coordinate variables
    static int canvasWidth;
    static int canvasHeight;
    /**
     * Plot limits. During a sweep yMin and yMax hold the running extremes; afterwards they are
     * overwritten with fixed log10 ranges that drawCurves uses for the vertical axis.
     */
    static double xMin;
    static double xMax;
    static double yMin;
    static double yMax;

    // Plot drawing and current values
    static float plotX;
    static float markerPlotX;
    static float plotY;
    static float markerPlotY;
    static float plotPhase;
    static float markerPhaseY;

    float plotWidth;
    float plotHeight;

    /**
     * Canvas width divided by 600, so a radius of scaleFactor·6 is 6 px on a 600 px wide canvas
     * and grows with the width.
     */
    float scaleFactor;
    /**
     * Width of the complex-plane real axis in units of R1 or 1/R1: 1 for admittance, 5 for
     * impedance. It keeps its last value while the plot is hidden.
     */
    float rangeFactor;
    float centerX;
    float centerY;
    static float barX;
    static float barY;

    float markerTextX;
    float markerTextY;

    String unitSymbol;
    String unitLabel;
    String unitShort;
    String seriesLabel;
    String resultText;
    private double lastSweepX;

    /**
     * These paths are reused every frame and rewound after drawing; the saved copies hold a
     * snapshot of the traces for the trace-memory display.
     */
    private Path pathMag = new Path();
    private Path pathMagSaved = new Path();
    private Path pathPhase = new Path();
    private Path pathPhaseSaved = new Path();
    private Path pathBar = new Path();
    String copyright = Crystal.libraryTag + " " + Crystal.appVersion + "  © P.Sample";
    long lastFrameTime = 0L;
    /**
     * Sweep limits in Hz; only updateSweepRange sets them.
     */
    static double sweepStart;
    static double sweepEnd;

    // Circuit variables
    static double seriesResistance;     // motional resistance R1 (ohms)
    static double motionalCapacitance;  // motional capacitance C1 (Farads)
    static double shuntCapacitance;     // shunt capacitance C0 (Farads)
    static double loadCapacitance;      // load capacitance (Farads)
    static double seriesCapacitance;    // series capacitance (Farads)
    static double loadResistance;       // load resistance (ohms)
    static double resonanceFrequency;   // series resonance frequency (Hz)
    /**
     * Raw values from the edit fields, in the units onDraw converts from: fNom in kHz, R1 in ohms,
     * C1 in fF, and C0, CL and Ca in pF.
     */
    double fNomInput;
    double r1Input;
    double c1Input;
    double c0Input;
    double clNomInput;
    double caInput;
    /**
     * Raw oscillator inputs: Rin in kΩ, Ca and Cb in pF, Rv in ohms.
     */
    double pierceRin;
    double pierceCa;
    double pierceCb;
    double pierceRv;
    static double seriesCapTop;         // Ca (Farads)
    static double seriesCapBottom;      // Cb (Farads)
    static double inputResistance;      // Rin (ohms)
    /**
     * Values shown in the third-overtone label, derived from Cb in onDraw.
     */
    static double overtoneCapacitance;
    static double overtoneInductance;
    /**
     * Resistance and capacitance of the optional second motional branch, recomputed at each
     * frequency while the spurious spinner is above 0.
     */
    static double spuriousResistance;
    static double spuriousCapacitance;
    /**
     * Drive amplitude from the oscillator voltage field. computeAt parses it again on every call,
     * and findBestCandidate reads it for its resistor index shift.
     */
    static double driveVoltage;

    /**
     * Shared scratch values for the circuit model. computeAt, computeCrystalSweep,
     * computeSeriesElement and computeAdmittanceAt overwrite them, so a value read afterwards
     * belongs to the last frequency computed. zL holds the motional branch, zK the shunt
     * capacitance, zBranch their parallel combination plus any series element, and zN that
     * element.
     */
    static Complex zTotal = new Complex();
    static Complex yTotal = new Complex();
    static Complex zA = new Complex();
    static Complex zBranch = new Complex();
    static Complex zB = new Complex();
    static Complex zC = new Complex();
    static Complex zD = new Complex();
    static Complex zE = new Complex();
    static Complex zF = new Complex();
    static Complex zG = new Complex();
    static Complex zH = new Complex();
    static Complex zI = new Complex();
    static Complex zJ = new Complex();
    static Complex zK = new Complex();
    static Complex zL = new Complex();
    static Complex zM = new Complex();
    static Complex zN = new Complex();

    /**
     * Series element set from the seek bar, in farads. 1e100 means no element, and a negative
     * value stands for an inductance.
     */
    double seriesElementCapacitance;
    /**
     * Label texts in the order updateLabels fills them: value, phase, power, centre, span, marker
     * frequency, ppm offset, overtone design, dissipation, series element and optimizer result.
     */
    static String[] labelText = new String[11];
    /**
     * Sentinel used to start the min/max tracking and as the load capacitance outside "lastkap"
     * mode.
     */
    final double infinity = 1e100;
    double bestFreq;

    /**
     * Best gain accepted so far by findBestCandidate; bestM, bestN and bestK are the Ca, Cb and Rv
     * indices that produced it.
     */
    double bestScore = 0.0;
    int bestK;
    int bestN;
    int bestM;
    /**
     * While true, the missing-parameters notice is not drawn. onDraw sets it only when the inputs
     * for the current resonance type pass their checks.
     */
    static boolean hideFormula;
    static boolean inputsValid;
    static boolean pierceValid;


    /**
     * labelText is static, so every new instance clears the labels that all instances share; the
     * UI sees no null entries before the first updateLabels.
     */
    public ResonancePlot() {
        for (int i = 0; i < labelText.length; i++) {
            labelText[i] = "";
        }
    }



    /**
     * Linear map from [inMin, inMax] to [outMin, outMax]: the value 5 in 0..10 mapped to 0..100
     * gives 50. Callers pass outMin greater than outMax to flip the axis so that larger values
     * appear higher on screen. If inMin equals inMax the division by zero yields an infinite or
     * NaN coordinate.
     */
    private float scale(double value, double inMin, double inMax, float outMin, float outMax) {
        return (float) (outMin + (value - inMin) / (inMax - inMin) * (outMax - outMin));
    }

    // Draw arrow
    private void drawArrowH(Canvas canvas, float x, float y, float negLength, float size) {
        // Draws a line from x to x + negLength, so it points right when the length is positive. It
        // closes with a triangular head whose tip is at the end, 4·size long and 2·size wide.
        final float[] xPts;
        float x2 = x + negLength;
        canvas.drawLine(x, y, x2, y, Paints.grayStroke);
        xPts = new float[]{x2, x2 - 4 * size, x2 - 4 * size, x2};
        float[] yPts = new float[]{y, y + size, y - size, y};
        Path ap = new Path();
        ap.moveTo(xPts[0], yPts[0]);
        ap.lineTo(xPts[1], yPts[1]);
        ap.lineTo(xPts[2], yPts[2]);
        ap.lineTo(xPts[3], yPts[3]);
        ap.close();
        canvas.drawPath(ap, Paints.grayStroke);
    }

    // Draw arrow
    private void drawArrowV(Canvas canvas, float x, float y, float posLength, float size) {
        // Draws upward by posLength, because screen y grows downward, with the same head shape as
        // drawArrowH turned to point up.
        float y2 = y - posLength;
        canvas.drawLine(x, y, x, y2, Paints.grayStroke);
        float[] xPts = new float[]{x, x + size, x - size, x};
        final float[] yPts;
        yPts = new float[]{y2, y2 + 4 * size, y2 + 4 * size, y2};
        Path ap = new Path();
        ap.moveTo(xPts[0], yPts[0]);
        ap.lineTo(xPts[1], yPts[1]);
        ap.lineTo(xPts[2], yPts[2]);
        ap.lineTo(xPts[3], yPts[3]);
        ap.close();
        canvas.drawPath(ap, Paints.grayStroke);
    }

    // Calculate marker position
    public static int markerIndexForFrequency() {
        // Converts markerX to the nearest sweep index. For a 1000..2000 Hz sweep with 5000 points,
        // markerX 1500 gives round(0.5·5000) = 2500. A frequency at or beyond either limit returns
        // the end index.
        if (sweepStart >= markerX) return 0;
        if (sweepEnd  <= markerX) return pointCount - 1;
        int index = (int) Math.round((markerX - sweepStart) / (sweepEnd - sweepStart) * pointCount);
        return Math.max(0, Math.min(pointCount - 1, index));
    }

    // Plot sweep data to screen
    private void drawCurves(Canvas canvas) {
        // The sweep limits come from the arrays, so the horizontal axis spans the sampled
        // frequencies, which stop one step short of sweepEnd.
        double minFrequency = frequencies[0];
        double maxFrequency = frequencies[pointCount - 1];
        for (int index = 0; index < pointCount; index++) {
            plotX = scale(frequencies[index], minFrequency, maxFrequency, 0, canvasWidth);
            // Magnitudes are drawn on a log10 scale between yMin and yMax. In crystal impedance
            // mode (0..8), 1e4 Ω gives log10 = 4, the vertical middle, and each of the eight grid
            // rows is one decade.
            plotY = scale(Math.log10(magnitudes[index]), yMin, yMax, canvasHeight, 0);
            // Phase always spans ±π over the full height, so 0 rad is the middle line and each of
            // the eight rows is π/4, which matches the 45 °/div label.
            plotPhase = scale(phases[index], -Math.PI, Math.PI, canvasHeight, 0);
            if (index == 0) {
                pathMag.moveTo(plotX, plotY);
                pathPhase.moveTo(plotX, plotPhase);
            } else {
                pathMag.lineTo(plotX, plotY);
                pathPhase.lineTo(plotX, plotPhase);
            }
            // The marker's pixel position is taken while the paths are built; if markerIndex is
            // outside 0..pointCount-1, the previous frame's values remain.
            if (index == markerIndex) {
                markerPhaseY = plotPhase;
                markerPlotX = plotX;
                markerPlotY = plotY;
            }
        }

        // Draw text strings for toolbars
        canvas.drawRect(7.1f * unitX, 0.1f * unitY, 9.9f * unitX, 0.4f * unitY, Paints.lightGrayPaint);
        canvas.drawText(copyright, 7.2f * unitX, 0.3f * unitY, Paints.magentaTextPaint);
        // The notice stays visible until onDraw has found valid inputs.
        if (!hideFormula) {
            canvas.drawRect(4.7f * unitX, 0.1f * unitY, 9.9f * unitX, 0.7f * unitY, Paints.lightGrayPaint);
            canvas.drawText(Crystal.missingParamsText, 4.7f * unitX, 0.5f * unitY, Paints.redLargeTextPaint);
        }

        // Keep old trace visible on screen
        if (Crystal.displayMode == 1) {
            pathMagSaved.set(pathMag);
            pathPhaseSaved.set(pathPhase);
        }

        // Draw traces
        canvas.drawPath(pathMag, Paints.redStroke);
        // Each path is rewound right after drawing; otherwise the next frame would append to this
        // frame's trace.
        pathMag.rewind();
        canvas.drawPath(pathPhase, Paints.blueStroke);
        pathPhase.rewind();

        // Draw the saved traces
        if (Crystal.displayMode == 2) {
            canvas.drawPath(pathMagSaved, Paints.redThinStroke);
            canvas.drawPath(pathPhaseSaved, Paints.blueThinStroke);
        }

        // Draw markers
        if (AnalyzerView.dirty) resetMarker();

        // Magnitude marker
        canvas.drawCircle(markerPlotX, markerPlotY, scaleFactor * 6, Paints.redStroke);
        // Phase Marker
        canvas.drawCircle(markerPlotX, markerPhaseY, scaleFactor * 6, Paints.blueStroke);

        // Complex plane plot
        if (Crystal.mainDisplaySpinner.getSelectedItemPosition() > 0 && Crystal.resonanceType.equals("crystal")) {
            centerX = 0.5f * unitX;
            centerY = 2 * unitY;
            plotWidth = 2.5f * unitX;
            plotHeight = 2.5f * unitY;
            // Admittance scaling
            if (Crystal.mainDisplaySpinner.getSelectedItemPosition() == 1) {
                unitSymbol = " mS";
                unitLabel = Crystal.titleOkY;
                unitShort = "1/R1";
                rangeFactor = 1;
                // Real admittance 0..1/R1 spans plotWidth, and imaginary ±0.5/R1 spans plotHeight
                // with positive values upward. A circle of diameter 1/R1 touching the origin fills
                // this box exactly.
                for (int i = 0; i < pointCount; ++i) {
                    barX = centerX + scale(reals[i], 0, 1 / seriesResistance,
                            0, plotWidth);
                    barY = centerY + scale(imags[i], -0.5 / seriesResistance, 0.5 / seriesResistance,
                            plotHeight / 2, -plotHeight / 2);
                    // A point that reaches the clamp starts a new subpath, so the segment leading
                    // into it is not drawn.
                    if (barY < -clipLimit) barY = -clipLimit;
                    if (barY > clipLimit)  barY = clipLimit;
                    if (i == 0 || barY == -clipLimit || barY == clipLimit)
                        pathBar.moveTo(barX, barY);
                    else
                        pathBar.lineTo(barX, barY);
                }
                markerTextX = centerX + scale(reals[markerIndex], 0, 1 / seriesResistance,
                        0, plotWidth);
                markerTextY = centerY + scale(imags[markerIndex], -0.5 / seriesResistance, 0.5 / seriesResistance,
                        plotHeight / 2, -plotHeight / 2);
            }
            // Impedance scaling
            if (Crystal.mainDisplaySpinner.getSelectedItemPosition() == 2) {
                unitSymbol = " Ω";
                unitLabel = Crystal.titleOkZ;
                unitShort = "R1";
                // Real impedance spans 0..5·R1 and imaginary ±2.5·R1; with R1 = 20 Ω the real axis
                // covers 0..100 Ω.
                rangeFactor = 5;
                for (int i = 0; i < pointCount; ++i) {
                    barX = centerX + scale(reals[i], 0, rangeFactor * seriesResistance,
                            0, plotWidth);
                    barY = centerY + scale(imags[i], -rangeFactor * seriesResistance / 2, rangeFactor * seriesResistance / 2,
                            plotHeight / 2, -plotHeight / 2);
                    if (barY < -clipLimit) barY = -clipLimit;
                    if (barY > clipLimit)  barY = clipLimit;
                    if (i == 0 || barY == -clipLimit || barY == clipLimit)
                        pathBar.moveTo(barX, barY);
                    else
                        pathBar.lineTo(barX, barY);
                }
                markerTextX = centerX + scale(reals[markerIndex], 0, rangeFactor * seriesResistance,
                        0, plotWidth);
                markerTextY = centerY + scale(imags[markerIndex], -rangeFactor * seriesResistance / 2, rangeFactor * seriesResistance / 2,
                        plotHeight / 2, -plotHeight / 2);
            }

            // Draw data path
            canvas.drawPath(pathBar, Paints.magentaStroke);
            pathBar.rewind();

            // Axes labels
            if (showAxes) {
                drawLabel(canvas, Paints.grayTextPaint, null, unitLabel, centerX - 0.16f * plotWidth, centerY - 0.65f * plotHeight);
                canvas.drawCircle(markerTextX, markerTextY, scaleFactor * 6, Paints.magentaStroke);

                if (Crystal.mainDisplaySpinner.getSelectedItemPosition() == 1) {
                    canvas.drawText(unitShort, centerX + 0.935f * plotWidth / rangeFactor, centerY + 0.13f * plotHeight, Paints.grayTextPaint);
                }
                if (Crystal.mainDisplaySpinner.getSelectedItemPosition() == 2) {
                    canvas.drawText(unitShort, centerX + 0.45f * plotWidth / rangeFactor, centerY - 0.04f * plotHeight, Paints.grayTextPaint);
                }
            }
            // Draw arrow axis
            float len = 1.3f * plotWidth;
            float leny = 1.2f * plotHeight;
            float x = centerX - 0.1f * plotWidth;
            drawArrowH(canvas, x, centerY, len, unitX * 0.07f);
            x = centerX;
            float y = centerY + 0.6f * plotHeight;
            drawArrowV(canvas, x, y, leny, unitY * 0.07f);
            // Draw Ticks
            canvas.drawText("0", centerX - 0.065f * plotWidth, centerY - 0.02f * plotHeight, Paints.grayTextPaint);
            // Re(B)
            canvas.drawText("Re", centerX - 0.1f * plotWidth + len * 0.95f, centerY - 0.05f * plotHeight, Paints.grayTextPaint);
            // Im(B)
            canvas.drawText("Im", centerX - 0.16f * plotWidth, y - 0.95f * leny, Paints.grayTextPaint);

            // Mark R1
            x = centerX + scale(seriesResistance, 0, rangeFactor * seriesResistance, 0, plotWidth);
            y = centerY + 0;
            canvas.drawRect(x - 2 * scaleFactor, y - 3 * scaleFactor, x + 2 * scaleFactor, y + 3 * scaleFactor, Paints.grayThinStroke);

            // Mark series and parallel resonance points
            if (Crystal.xsSeekBar.getProgress() == Crystal.xsSeekBar.getMax() / 2 && caInput == 1e300) {
                computeAdmittanceAt(resonanceFrequency);
                canvas.drawCircle(barX, barY, scaleFactor * 2, Paints.magentaStroke);
                computeAdmittanceAt(resonanceFrequency * Math.sqrt(motionalCapacitance / shuntCapacitance + 1));
                canvas.drawCircle(barX, barY, scaleFactor * 2, Paints.magentaStroke);
            }
            // Value labels
            if (showAxes) {
                // The unit is S for the admittance plot and Ω for the impedance plot.
                drawLabel(canvas, Paints.magentaTextPaint, Paints.lightGrayPaint, "Re = " +
                        ValueFormat.formatWithPrefix(reals[markerIndex], 1, 1, Crystal.mainDisplaySpinner.getSelectedItemPosition() == 1 ?
                                "S" : "Ω"), centerX + 0.7f * plotWidth, centerY - 0.65f * plotHeight);
                drawLabel(canvas, Paints.magentaTextPaint, Paints.lightGrayPaint, "Im = " +
                        ValueFormat.formatWithPrefix(imags[markerIndex], 1, 1, Crystal.mainDisplaySpinner.getSelectedItemPosition() == 1 ? "S" : "Ω"), centerX + 0.7f * plotWidth, centerY - 0.55f * plotHeight);
            }

        }

    }

    // Initialize marker
    public static void resetMarker() {
        // Crystal impedance mode picks the sweep minimum (series resonance); every other mode
        // picks the maximum. Both indices come from the last sweep.
        AnalyzerView.frameDelay = AnalyzerView.minDelay;
        markerIndex = Crystal.resonanceType.equals("crystal") && Crystal.measureMode.equals("impedance") ? minYIndex : maxYIndex;
    }

    // Update numerical labels
    private void updateLabels() {
        // Gain Label
        labelText[0] = (Crystal.resonanceType.equals("crystal") ? ValueFormat.formatWithPrefix(magnitudes[markerIndex], 1, 1, Crystal.measureMode.equals("admittance") ? "S" : "Ω") : ValueFormat.oneDecimalFormat.format(20 * Math.log10(magnitudes[markerIndex])));
        // A crystal shows the raw value with a prefixed S or Ω; an oscillator shows the gain as
        // 20·log10, so a magnitude of 0.1 reads -20.0 dB.
        labelText[0] += (Crystal.resonanceType.equals("crystal") ? "" : " dB");
        // Phase Label
        double degrees = 180 / Math.PI * phases[markerIndex];
        // Pierce phase correction
        degrees = Crystal.resonanceType.equals("pierce") ? degrees - 180 : degrees;
        // computeSweep added π to Pierce phases for plotting. Subtracting 180° here shows the
        // unshifted value, so a stored π reads 0.0 °.
        labelText[1] = ValueFormat.oneDecimalFormat.format(degrees) + " °";
        // Power Label
        labelText[2] = ValueFormat.formatWithPrefix(powers[markerIndex], 1, 1, "W");
        // Sweep center in kHz
        labelText[3] = ValueFormat.threeDecimalFormat.format(AnalyzerView.centerFrequency / 1000);
        // Sweep span in kHz
        labelText[4] = ValueFormat.threeDecimalFormat.format(AnalyzerView.niceSteps[AnalyzerView.spanIndex] / 1000);
        // Marker frequency in kHz
        labelText[5] = ValueFormat.threeDecimalFormat.format(frequencies[markerIndex] / 1000);
        // delta (ppm) label
        double dppm = (frequencies[markerIndex] / AnalyzerView.nominalFrequency - 1) * 1e6;
        // Offset of the marker from the nominal frequency: 10.0001 MHz against 10 MHz gives
        // (1.00001 - 1)·1e6 = 10.0 ppm.
        labelText[6] = ValueFormat.oneDecimalFormat.format(dppm) + " ppm";
        // Design tool
        labelText[7] = (Crystal.profileVersion == 1 ?
                "3. OT - " + Crystal.quarzLand + ": Cb ↦ " + ValueFormat.formatWithPrefix(overtoneCapacitance, 1, 1, "F") + " || " + ValueFormat.formatWithPrefix(overtoneInductance, 1, 1, "H") :
                Crystal.calc3OTLabel);
        // Dissipation Label
        labelText[8] = ValueFormat.formatWithPrefix(dissipations[markerIndex], 1, 1, "W");
        // Series LC/RC values
        labelText[9] = seriesLabel;
        // Optimizer
        labelText[10] = resultText;
        // The optimizer text reaches the label only once; onDraw sets it to "none" at the start of
        // the next frame.
        resultText = null;

        // Post the label update to the UI handler
        Crystal.uiHandler.post(new ShowResultsTask(this));
    }

    // Assemble indices and find largest positive candidate
    void findBestCandidate() {
        // Grid search over index ranges for Ca, Cb and Rv, centred on values derived from the load
        // capacitance, frequency, drive voltage, power limit and seek bar. Each combination is
        // evaluated with computeAt at the nominal frequency and at two neighbours. The combination
        // with the highest gain that meets the phase, peak and power conditions is kept.
        bestN = 0;
        bestK = 0;
        bestScore = 0;
        bestFreq = 1e100;
        // Oscillator power limit
        final double powerLimit = ValueFormat.parseValue(Crystal.oscOptPwrEdit.getText().toString()) * 0.001;
        // Effective load capacitance with the series element
        final double effectiveLoad = -loadCapacitance * seriesElementCapacitance / (-seriesElementCapacitance + loadCapacitance);
        // Index range for Ca
        int caIndexCenter = (int) Math.rint(Math.log10(1.2 * effectiveLoad * 1e12) * 192);
        int capTopStart = Math.max(0, caIndexCenter - 32);
        int capTopEnd = caIndexCenter + 32;
        // Index range for Cb
        int cbIndexCenter = (int) Math.rint(Math.log10(effectiveLoad * 7.2 * 1e12) * 24);
        int capBottomStart = Math.max(0, cbIndexCenter - 8);
        int capBottomEnd = cbIndexCenter;
        // Resistor index from the crystal frequency
        int resCenter = (int) Math.rint((10 - Math.log10(AnalyzerView.nominalFrequency)) * 22);
        // Shift by the drive voltage
        int voltOffset = (int) Math.rint(Math.log(driveVoltage) * 8 / Math.log(2));
        // Each doubling of the drive voltage moves the resistor centre up 8 indices, so 2 V gives
        // +8. The frequency term above gives 66 at 10 MHz.
        resCenter += voltOffset;
        // Shift by the power limit
        int pwrOffset = (int) Math.rint(Math.log(2000 * powerLimit) * 6 / Math.log(2));
        // The limit is the entered value times 0.001. Each doubling of it lowers the centre by 6
        // indices, and an entry of 0.5 gives log2(1) = 0, no shift.
        resCenter -= pwrOffset;
        // Shift by the seek bar position
        resCenter += (int) Math.rint((Crystal.xsSeekBar.getMax() / ((double) Crystal.xsSeekBar.getMax() - Crystal.xsSeekBar.getProgress() + 1) - 6) * 3);
        // With seek bar max 100 at progress 50, the term above is round((100/51 - 6)·3) = -12. The
        // centre is then 66 + 8 - 0 - 12 = 62, and Rv runs over indices 38..86 inclusive.
        int resStart = Math.max(0, resCenter - 24);
        int resEnd = Math.max(0, resCenter + 24);
        // Iterate part value combinations
        for (int i = capTopStart; i < capTopEnd; i++) {
            for (int j = capBottomStart; j < capBottomEnd; j++) {
                for (int k = resStart; k <= resEnd; k++) {
                    // The loop writes the shared static part values that computeSweep also reads,
                    // so after the search they hold the last combination tried.
                    seriesCapTop = ValueFormat.indexToFactor(i) * 1e-12;      // Ca
                    seriesCapBottom = ValueFormat.e24Value(j) * 1e-12;        // Cb
                    loadResistance = ValueFormat.e24Value(k);
                    // The neighbours lie f·(2π·f·C1·R1)/4 away. At 10 MHz with C1 = 10 fF and R1 =
                    // 20 Ω that is 10 MHz·3.14e-6 ≈ 31 Hz on either side.
                    double[] v = computeAt(AnalyzerView.nominalFrequency, seriesCapTop, seriesCapBottom, loadResistance);
                    double[] v1 = computeAt(AnalyzerView.nominalFrequency * (1 - AnalyzerView.nominalFrequency * 2 * Math.PI * motionalCapacitance * seriesResistance / 4), seriesCapTop, seriesCapBottom, loadResistance);
                    double[] v2 = computeAt(AnalyzerView.nominalFrequency * (2 * Math.PI * AnalyzerView.nominalFrequency * motionalCapacitance * seriesResistance / 4 + 1), seriesCapTop, seriesCapBottom, loadResistance);
                    // The Colpitts phase is compared with 0, the Pierce phase with π.
                    double phaseTarget = Crystal.resonanceType.equals("colpitts") ? 0 : Math.PI;
                    // Phase near target (-π and +π alike), gain above the best so far and above both neighbours, power below the limit
                    if (Math.abs(Math.IEEEremainder(v[1] + phaseTarget, 2 * Math.PI)) < (Math.PI / 16) && v[0] > bestScore && v[0] > 0.1 && v1[0] < v[0] && v2[0] < v[0]
                            && v[2] < powerLimit)
                    {
                        // IEEEremainder folds phase + target into [-π, π], so with target π both
                        // -π and +π land at 0. A phase of 3.0 rad gives 6.14 - 2π = -0.14, which
                        // is within π/16 ≈ 0.196. It is accepted if the gain is above 0.1 and
                        // above the best so far, both neighbours are lower, and the power is under
                        // the limit.
                        bestM = i;
                        bestN = j;
                        bestK = k;
                        bestScore = v[0];
                    }
                }
            }
        }
        // bestN and bestK are reset to 0 above, so if no combination passes the product is 0 and
        // the text is "nope". Otherwise the Ca factor, Cb value and Rv value are joined by §.
        resultText = bestM * bestN * bestK == 0 ? "nope" : ValueFormat.twoDecimalFormat.format(ValueFormat.indexToFactor(bestM)) + "§" + ValueFormat.optDecimalFormat.format(ValueFormat.e24Value(bestN)) + "§" + ValueFormat.optDecimalFormat.format(ValueFormat.e24Value(bestK));
    }

    // Compute an additional series element value
    void computeSeriesElement(double frequency) {
        // Add series inductor or capacitor
        int mid = Crystal.xsSeekBar.getMax() / 2;
        // step is the seek bar's offset from its centre. step -3 gives 0.24 nF/6 = 40 pF. step +3
        // gives -40 pF, whose positive reactance is reported as an inductance.
        int step = Crystal.xsSeekBar.getProgress() - mid;
        // These are the values for a centred bar, where no element is added.
        seriesLabel = Crystal.context.getResources().getString(ResourceIds.noSeriesElement);
        double doubleStep = -2 * step;
        seriesElementCapacitance = 1e100;
        if (step != 0) {
            // Series capacitance from the seek bar offset; a negative value stands for an inductance
            seriesElementCapacitance = 0.24e-9 / doubleStep;
            // Reactance of the series element
            zN = Impedance.capacitorReactance(seriesElementCapacitance, frequency);
            // For a negative capacitance the label shows L = -1/(ω²C); at 10 MHz with -40 pF that
            // is about 6.33 µH.
            if (zN.im > 0)
                seriesLabel = "Ls = " + ValueFormat.formatWithPrefix(-1 / (frequency * frequency * 4 * Math.PI * Math.PI * seriesElementCapacitance), 1, 2, "H");
            if (zN.im < 0)
                seriesLabel = "Cs = " + ValueFormat.formatWithPrefix(seriesElementCapacitance, 1, 2, "F");
            // The element is added in series to the shared zBranch, so a caller must set zBranch
            // before this call and use it only afterwards.
            zBranch = Impedance.series(zBranch, zN);
        }
    }

    // Oscillator sweep over the given index range
    void computeSweep(int startIndex, int endIndex) {
        // The running extremes start at ±1e100, so the first computed point replaces both.
        yMin = infinity;
        yMax = -infinity;
        // Calculate sweep range
        for (int k = 0; k < pointCount; k++) {
            // Point k sits at sweepStart + k/N·span, so the last point is one step short of
            // sweepEnd: 1000..2000 Hz with 5000 points steps 0.2 Hz and ends at 1999.8 Hz. Every
            // point gets a frequency even when only part of the range is evaluated.
            frequencies[k] = sweepStart + (k / (double) pointCount) * (sweepEnd - sweepStart);
        }
        double lastPhase = 0;
        for (int k = startIndex; k < endIndex; k++) {
            double[] v = computeAt(frequencies[k], seriesCapTop, seriesCapBottom, loadResistance);
            magnitudes[k] = v[0];
            phases[k] = v[1];
            powers[k] = v[2];
            dissipations[k] = v[3];

            // The comparisons run before the extremes are updated and are strict, so the first
            // index to reach a new extreme is the one kept.
            if (magnitudes[k] < yMin)
                minYIndex = k;
            if (magnitudes[k] > yMax)
                maxYIndex = k;

            yMin = Math.min(magnitudes[k], yMin);
            yMax = Math.max(magnitudes[k], yMax);

            // Adjust phase value to make it continuous
            if (phases[k] > lastPhase + Math.PI && k > 1)
                phases[k] -= 2 * Math.PI;
            // Unwrapping: a jump of more than π from the previous point is undone by 2π, so 3.0
            // followed by -3.1 becomes 3.18. The first two points are not adjusted.
            if (phases[k] < lastPhase - Math.PI && k > 1)
                phases[k] += 2 * Math.PI;
            // lastPhase is stored before the Pierce shift below, so unwrapping always compares
            // unshifted values.
            lastPhase = phases[k];
            // Invert pierce oscillator phase
            if (Crystal.resonanceType.equals("pierce"))
                phases[k] += Math.PI;
        }

        // markerX follows the marker's frequency unless the marker sits at an end of the evaluated
        // range.
        if (markerIndex != startIndex && markerIndex != endIndex - 1)
            markerX = frequencies[markerIndex];
        xMin = frequencies[startIndex];
        xMax = frequencies[endIndex - 1];
        // Fixed range of ±4 decades. Since 20·log10 turns one decade into 20 dB, each of the eight
        // rows is 20 dB and 0 dB is the middle line.
        yMin = -4;
        yMax = 4;

    }

    // Draw main display!
    public void onDraw(Canvas canvas) {
        // The sample count is read again every frame; the note on the sweep arrays applies.
        pointCount = Crystal.sampleCount;
        scaleFactor = canvas.getWidth() * 1.0f / 600;
        // Paints are rebuilt from the scale every frame, so stroke and text sizes follow the
        // canvas width.
        Paints.initPaints(scaleFactor);
        frameCounter++;

        // drawGrid comes first because it sets canvasWidth, canvasHeight, unitX and unitY, which
        // the rest of the frame reads.
        drawGrid(canvas);

        // Parse control strings
        hideFormula = false;
        // The validity flags are recomputed from the fields every frame.
        inputsValid = false;
        pierceValid = false;
        fNomInput = ValueFormat.parseValue(Crystal.fNomEdit.getText().toString());
        r1Input = ValueFormat.parseValue(Crystal.r1Edit.getText().toString());
        c1Input = ValueFormat.parseValue(Crystal.c1Edit.getText().toString());
        c0Input = ValueFormat.parseValue(Crystal.c0Edit.getText().toString());
        // Outside "lastkap" mode the 1e100 sentinel passes the minimum check below and makes the
        // load capacitance term in resonanceFrequency vanish.
        clNomInput = Crystal.resonanceMode.equals("lastkap") ? ValueFormat.parseValue(Crystal.clNomEdit.getText().toString()) : infinity;
        // "∞" maps to 1e300. That makes seriesCapacitance 1e288 F, whose reactance is negligible,
        // and drawCurves tests this exact value.
        caInput = Crystal.caEdit.getText().toString().equals("∞") ? 1e300 : ValueFormat.parseValue(Crystal.caEdit.getText().toString());
        // Check minimum values
        if (fNomInput >= 0.001 && r1Input >= 0.01 && c1Input >= 0.01 && c0Input >= 0.01 && clNomInput >= 0.01 && caInput >= 0.01 &&
                ValueFormat.parseValue(Crystal.oscOptVoltEdit.getText().toString()) > 0.1 && ValueFormat.parseValue(Crystal.oscOptPwrEdit.getText().toString()) > 0.01) {
            // Field values become model values only when all crystal fields and both oscillator
            // fields pass their minimums and no saved state is being restored.
            inputsValid = true;
            // Convert parsed units if not restoring a saved state
            if (!Crystal.needsRecalc) {
                // kHz become Hz, and fF and pF become farads: fNom 10000 becomes 10 MHz, and C1 =
                // 10 becomes 1e-14 F.
                AnalyzerView.nominalFrequency = 1e3 * fNomInput;
                seriesResistance = r1Input;
                motionalCapacitance = c1Input * 1e-15;
                shuntCapacitance = c0Input * 1e-12;
                loadCapacitance = clNomInput * 1e-12;
                seriesCapacitance = caInput * 1e-12;
            }
        }
        // Oscillator circuit values
        if (Crystal.resonanceType.equals("pierce") || Crystal.resonanceType.equals("colpitts")) {
            // The oscillators read Ca from the same edit field as the crystal series capacitance.
            pierceCa = ValueFormat.parseValue(Crystal.caEdit.getText().toString());
            pierceCb = ValueFormat.parseValue(Crystal.cbEdit.getText().toString());
            pierceRv = ValueFormat.parseValue(Crystal.rvEdit.getText().toString());
            pierceRin = ValueFormat.parseValue(Crystal.rinEdit.getText().toString());
            // Check values are reasonable
            if (pierceCa >= 0.1 && pierceCb >= 0.1 && pierceRv >= 0.1 && pierceRin >= 0.1) {
                // Rin is entered in kΩ, so 10 becomes 10 000 Ω below.
                pierceValid = true;
                // Convert units
                if (!Crystal.needsRecalc) {
                    seriesCapTop = pierceCa * 1e-12;
                    seriesCapBottom = pierceCb * 1e-12;
                    loadResistance = pierceRv;
                    inputResistance = pierceRin * 1e3;
                }
            }
        }
        // Determine if formulas should be displayed
        if (Crystal.resonanceType.equals("crystal") && inputsValid)
            hideFormula = true;
        // Determine if formulas should be displayed
        if ((Crystal.resonanceType.equals("pierce") || Crystal.resonanceType.equals("colpitts")) && inputsValid && pierceValid)
            hideFormula = true;

        // Calculate series resonance frequency
        resonanceFrequency = AnalyzerView.nominalFrequency * (1 - motionalCapacitance / 2 / (shuntCapacitance + loadCapacitance));
        // resonanceFrequency above is f·(1 - C1/(2·(C0 + CL))); C1 = 10 fF, C0 = 5 pF and CL = 10
        // pF put it about 333 ppm below nominal. The sweep range is set before the button
        // handlers, so they start from the current limits.
        updateSweepRange();

        // Handle UI span step up
        if (Crystal.spanPlusButton.isPressed() && AnalyzerView.spanIndex < AnalyzerView.niceSteps.length - 1) {
            // Reset marker
            if (markerIndex != 0 && markerIndex != pointCount - 1)
                markerX = frequencies[markerIndex];
            // markerX is saved first and then mapped back after the range changes. This keeps the
            // marker on the same frequency while it is still inside the sweep; otherwise it lands
            // on an end.
            AnalyzerView.frameDelay = AnalyzerView.minDelay;
            pendingRedraw = true;
            // The span moves one step up its table per frame while the button is held; the
            // condition also checks the upper bound.
            AnalyzerView.spanIndex++;
            AnalyzerView.spanIndex = Math.min(AnalyzerView.spanIndex, AnalyzerView.niceSteps.length - 1);
            updateSweepRange();
            markerIndex = markerIndexForFrequency();
        }
        // Handle UI span step down
        if (Crystal.spanMinusButton.isPressed()) {
            if (markerIndex != 0 && markerIndex != pointCount - 1)
                markerX = frequencies[markerIndex];
            AnalyzerView.frameDelay = AnalyzerView.minDelay;
            pendingRedraw = true;
            AnalyzerView.spanIndex--;
            // The clamp at 0 keeps the span index valid.
            AnalyzerView.spanIndex = Math.max(AnalyzerView.spanIndex, 0);
            updateSweepRange();
            markerIndex = markerIndexForFrequency();
        }
        // Handle UI center frequency up
        if (Crystal.centerPlusButton.isPressed() && AnalyzerView.centerFrequency < 250e6) {
            if (markerIndex != 0 && markerIndex != pointCount - 1)
                markerX = frequencies[markerIndex];
            AnalyzerView.frameDelay = AnalyzerView.minDelay;
            pendingRedraw = true;
            // The centre moves by a tenth of the span, one vertical grid division, per frame; with
            // a 10 kHz span it moves 1 kHz.
            AnalyzerView.centerFrequency += AnalyzerView.niceSteps[AnalyzerView.spanIndex] / 10.;
            updateSweepRange();
            markerIndex = markerIndexForFrequency();
        }
        // Handle UI center frequency down
        if (Crystal.centerMinusButton.isPressed() && AnalyzerView.centerFrequency > 1e3) {
            // When the sweep start is already pinned at the 1e-6 Hz floor, the span is reduced one
            // step before the centre is lowered.
            if (sweepStart == 1e-06)
                AnalyzerView.spanIndex--;
            if (markerIndex != 0 && markerIndex != pointCount - 1)
                markerX = frequencies[markerIndex];
            AnalyzerView.frameDelay = AnalyzerView.minDelay;
            pendingRedraw = true;
            AnalyzerView.centerFrequency -= AnalyzerView.niceSteps[AnalyzerView.spanIndex] / 10.;
            updateSweepRange();
            markerIndex = markerIndexForFrequency();
        }
        // Handle UI step right marker
        if (Crystal.cursorPlusButton.isPressed()) {
            pendingStep = true;
            AnalyzerView.frameDelay = AnalyzerView.minDelay;
            leftRepeat = 0;
            // The step grows by one for each frame the button is held: steps of 1, 2 and 3 move
            // the marker 6 points after three frames.
            rightRepeat++;
            markerIndex += rightRepeat;
            markerIndex = Math.min(markerIndex, pointCount - 1);
            markerX = frequencies[markerIndex];
        } else {
            // Releasing the button resets the acceleration.
            rightRepeat = 0;
        }
        // Handle UI step left marker
        if (Crystal.cursorMinusButton.isPressed()) {
            pendingStep = true;
            AnalyzerView.frameDelay = AnalyzerView.minDelay;
            rightRepeat = 0;
            leftRepeat++;
            markerIndex -= leftRepeat;
            markerIndex = Math.max(markerIndex, 0);
            markerX = frequencies[markerIndex];
        } else {
            leftRepeat = 0;
        }
        // Reset marker
        if (Crystal.cursorToMaxButton.isPressed())
            resetMarker();

        // No toolbar messages
        resultText = "none";
        // Sweep calculations
        if (Crystal.resonanceType.equals("crystal") && (AnalyzerView.redraw || pendingRedraw))
            computeCrystalSweep();
        // In oscillator modes the whole range is evaluated, and then the overtone label values are
        // derived from Cb.
        if ((Crystal.resonanceType.equals("pierce") || Crystal.resonanceType.equals("colpitts")) && (AnalyzerView.redraw || pendingRedraw))  {
            computeSweep(0, pointCount);
            // Values for the third overtone label
            overtoneCapacitance = 1.5 * seriesCapBottom;
            // These are 1.5·Cb and 2/(ω²·Cb); at 10 MHz with Cb = 100 pF they come to 150 pF and
            // about 5.07 µH.
            overtoneInductance = 2 / (2 * Math.PI * AnalyzerView.nominalFrequency * 2 * Math.PI * AnalyzerView.nominalFrequency * seriesCapBottom);
        }
        // Run the optimizer
        if (Crystal.optRunning)
            findBestCandidate();
        // Draw all the traces!
        drawCurves(canvas);
        // Advance the trace memory mode
        if (Crystal.displayMode == 1)
            Crystal.displayMode++;
        // Update labels
        updateLabels();

        // Reset redraw flag
        if (frameCounter == 10) {
            // AnalyzerView.redraw stays true for ten frames before it is cleared, so the sweep is
            // recomputed on each of them.
            AnalyzerView.redraw = false;
            frameCounter = 0;
        }
        // Reselect previous marker
        if (pendingRedraw) {
            // A span or centre change clears the trace memory.
            Crystal.displayMode = 0;
            for (int i = 0; i < pointCount; i++) {
                if (frequencies[i] == lastSweepX)
                    markerIndex = i;
            }
            // Prevent fast redraw
            lastFrameTime = SystemClock.uptimeMillis();
            // Busy-waits inside onDraw for 500 ms, so a held span or centre button repeats about
            // twice per second.
            while (SystemClock.uptimeMillis() < lastFrameTime + 500) { }
        }
        // Prevent single-stepping too fast
        if(pendingStep) {
            // Prevent fast redraw
            lastFrameTime = SystemClock.uptimeMillis();
            // 140 ms per frame limits a held cursor button to about seven steps per second.
            while (SystemClock.uptimeMillis() < lastFrameTime + 140) {  }
        }
        // The per-frame flags are cleared, so the next frame pauses or recomputes only on new
        // input.
        pendingRedraw = false;
        pendingStep = false;
    }

    // Add labels behind toolbar text
    void drawLabel(Canvas canvas, Paint textPaint, Paint fillPaint, String text, float x, float y) {
        canvas.drawText(text, x, y, textPaint);
    }

    // Define circuit model
    double[] computeAt(double frequency, double seriesCapTop, double seriesCapBottom, double loadRes) {
        // Evaluates the oscillator network at one frequency for the given Ca, Cb and load
        // resistance. v[0] and v[1] are the magnitude and phase of the transfer zE. v[2] is a
        // power from zG and the motional impedance zL, and v[3] is the power in the load resistor,
        // both for the drive amplitude from the voltage field.
        double[] v = new double[4];
        // Define source resistance
        zI = Impedance.resistance(inputResistance);
        // Define capacitor Ca impedance
        zC = Impedance.capacitorReactance(seriesCapTop, frequency);
        // Define capacitor Cb impedance
        zD = Impedance.capacitorReactance(seriesCapBottom, frequency);
        // Define load resistance
        zA = Impedance.resistance(loadRes);
        // Define crystal impedance
        zL = Impedance.crystalImpedance(resonanceFrequency, seriesResistance, motionalCapacitance, frequency);
        // Define Co impedance
        zK = Impedance.capacitorReactance(shuntCapacitance, frequency);
        if(Crystal.spuriousSpinner.getSelectedItemPosition() > 0) {
            // The second branch uses R1·10^n as its resistance (the same argument position as
            // seriesResistance in the call above) and C1/10 as its capacitance. Its frequency is
            // 0.45% above resonanceFrequency at temperature progress 0 and about equal to it at
            // progress 56.
            spuriousResistance = seriesResistance * Math.pow(10, Crystal.spuriousSpinner.getSelectedItemPosition());
            spuriousCapacitance = motionalCapacitance / 10;
            zM = Impedance.crystalImpedance(resonanceFrequency * (1.0045 - 0.00008 * Crystal.temperatureSeekBar.getProgress()), spuriousResistance, spuriousCapacitance, frequency);
            // The spurious branch is placed in parallel with the main motional branch before C0 is
            // added.
            zL = Impedance.parallel(zL, zM);
        }
        // Calculate tank parallel impedance
        zBranch = Impedance.parallel(zL, zK);
        // Calculate series element
        computeSeriesElement(frequency);
        // Calculate pierce oscillator impedance
        if (Crystal.resonanceType.equals("pierce")) {
            // Pierce: Rin ∥ Ca forms zJ, the crystal branch is in series with it, and Cb across
            // both gives zTotal.
            zJ = Impedance.parallel(zI, zC);
            zTotal = Impedance.parallel(zD, Impedance.series(zBranch, zJ));
            // zF is the fraction of a 1 V source that appears across zTotal when it is fed through
            // the load resistor zA.
            zF = Complex.divide(zTotal, Impedance.series(zA, zTotal));
            // zE scales zF by the share across zJ, using the divider zJ/(zJ + zBranch).
            zE = Complex.multiply(zF, Complex.divide(zJ, Complex.add(zJ, zBranch)));
        }
        if (Crystal.resonanceType.equals("colpitts")) {
            // Colpitts: the crystal branch ∥ Rin forms zJ, Ca is in series with it, and Cb sits
            // across both; zE is the share that falls across zJ.
            zJ = Impedance.parallel(zBranch, zI);
            zTotal = Impedance.parallel(zD, Impedance.series(zC, zJ));
            zF = Complex.divide(zTotal, Impedance.series(zA, zTotal));
            zE = Complex.multiply(zF, Complex.divide(zJ, Impedance.series(zC, zJ)));
        }
        v[0] = Complex.magnitude(zE);
        // atan2 returns the phase in (-π, π]; computeSweep unwraps it.
        v[1] = Math.atan2(zE.im, zE.re);
        if (Crystal.resonanceType.equals("pierce"))
            zG = Complex.subtract(zF, zE);
        if (Crystal.resonanceType.equals("colpitts"))
            zG = Complex.subtract(zF, zE);
        // v[2] below equals V²·|zG|²·Re(zL)/|zL|²; with |zG| = 0.01, V = 2 and a real zL of 20 Ω
        // it is 4·1e-4/20 = 20 µW.
        zH = Complex.divide(zG, zL);
        driveVoltage = ValueFormat.parseValue(Crystal.oscOptVoltEdit.getText().toString());
        v[2] = driveVoltage * driveVoltage * Complex.multiply(zG, Complex.conjugate(zH)).re;
        // 1 - zF is the fraction across the load resistor, and v[3] is V²·|1 - zF|²/R: a fraction
        // of 0.5 with R = 1 kΩ and V = 2 gives 1 mW. It uses the static loadResistance, which
        // findBestCandidate sets to the same value as loadRes.
        Complex vVal = Complex.subtract(Complex.one(), zF);
        Complex iVal = Complex.divide(vVal, Impedance.resistance(loadResistance));
        v[3] = driveVoltage * driveVoltage * Complex.multiply(vVal, Complex.conjugate(iVal)).re;
        return v;
    }

    // Crystal sweep
    void computeCrystalSweep() {
        // Crystal model at each point: the motional branch (plus the optional spurious one) in
        // parallel with C0, then the series element, then Ca in series.
        yMin = infinity;
        yMax = -infinity;
        double lastPhase = 0;

        // Calculate values for plot arrays
        for (int k = 0; k < pointCount; k++) {
            frequencies[k] = sweepStart + (k / (double) pointCount) * (sweepEnd - sweepStart);
            zL = Impedance.crystalImpedance(resonanceFrequency, seriesResistance, motionalCapacitance, frequencies[k]);
            zK = Impedance.capacitorReactance(shuntCapacitance, frequencies[k]);
            zB = Impedance.capacitorReactance(seriesCapacitance, frequencies[k]);
            if(Crystal.spuriousSpinner.getSelectedItemPosition() > 0) {
                spuriousResistance = seriesResistance * Math.pow(10, Crystal.spuriousSpinner.getSelectedItemPosition());
                spuriousCapacitance = motionalCapacitance / 10;
                zM = Impedance.crystalImpedance(resonanceFrequency * (1.0045 - 0.00008 * Crystal.temperatureSeekBar.getProgress()), spuriousResistance, spuriousCapacitance, frequencies[k]);
                zL = Impedance.parallel(zL, zM);
            }
            zBranch = Impedance.parallel(zL, zK);
            computeSeriesElement(frequencies[k]);
            zTotal = Impedance.series(zBranch, zB);
            // Stores Re(1/zBranch), the conductance of the crystal with its series element, before
            // Ca is added.
            powers[k] = Complex.divide(Complex.one(), zBranch).re;

            // Calculate complex B or Z values
            if (Crystal.mainDisplaySpinner.getSelectedItemPosition() == 1) {
                // The admittance of Z = R + jX is R/|Z|² - jX/|Z|²; Z = 3 + 4j gives 0.12 - 0.16j.
                reals[k] = zTotal.re / (zTotal.re * zTotal.re + zTotal.im * zTotal.im);
                imags[k] = -zTotal.im / (zTotal.re * zTotal.re + zTotal.im * zTotal.im);
            }
            if (Crystal.mainDisplaySpinner.getSelectedItemPosition() == 2) {
                reals[k] = zTotal.re;
                imags[k] = zTotal.im;
            }
            // Calculate Zt or Yt
            if (Crystal.measureMode.equals("admittance"))
                zTotal = Complex.inverse(zTotal);
            // Magnitude of Z, or of Y in admittance mode, which drawCurves plots as log10; 1e-3 S
            // gives -3.
            magnitudes[k] = Complex.magnitude(zTotal);
            // Calculate phase
            phases[k] = Math.atan2(zTotal.im, zTotal.re);

            // Track extreme indices
            if (magnitudes[k] < yMin)
                minYIndex = k;
            if (magnitudes[k] > yMax)
                maxYIndex = k;

            yMin = Math.min(magnitudes[k], yMin);
            yMax = Math.max(magnitudes[k], yMax);

            // Adjust phase value to make it continuous
            if (phases[k] > lastPhase + Math.PI && k > 1)
                phases[k] -= 2 * Math.PI;
            // Same unwrapping as in computeSweep; the first two points are left as computed.
            if (phases[k] < lastPhase - Math.PI && k > 1)
                phases[k] += 2 * Math.PI;
            lastPhase = phases[k];
        }

        // Keeps markerX on the marker's frequency unless the marker sits at either end.
        if (markerIndex != 0 && markerIndex != pointCount - 1)
            markerX = frequencies[markerIndex];

        xMin = frequencies[0];
        xMax = frequencies[pointCount - 1];
        if (Crystal.measureMode.equals("impedance")) {
            yMin = 0;
            yMax = 8;
        } else {
            yMin = -8;
            yMax = 0;
        }
    }

    // Plot position of the crystal at a given frequency
    void computeAdmittanceAt(double frequency) {
        // Places one frequency on the complex plane using only the motional branch and C0, without
        // the spurious branch, series element or Ca. In admittance display the value is inverted,
        // and the result goes to barX and barY with the same scaling drawCurves uses.
        yTotal = Impedance.crystalImpedance(resonanceFrequency, seriesResistance, motionalCapacitance, frequency);
        yTotal = Impedance.parallel(Impedance.capacitorReactance(shuntCapacitance, frequency), yTotal);
        if (Crystal.mainDisplaySpinner.getSelectedItemPosition() == 1)
            yTotal = Complex.inverse(yTotal);
        if (Crystal.mainDisplaySpinner.getSelectedItemPosition() == 1) {
            barX = centerX + scale(yTotal.re, 0, 1 / seriesResistance,
                    0, plotWidth);
            barY = centerY + scale(yTotal.im, -0.5 / seriesResistance, 0.5 / seriesResistance,
                    plotHeight / 2, -plotHeight / 2);
        }
        if (Crystal.mainDisplaySpinner.getSelectedItemPosition() == 2) {
            barX = centerX + scale(yTotal.re, 0, rangeFactor * seriesResistance,
                    0, plotWidth);
            barY = centerY + scale(yTotal.im, -rangeFactor * seriesResistance / 2, rangeFactor * seriesResistance / 2,
                    plotHeight / 2, -plotHeight / 2);
        }
        // Auto clip oversize plots
        if (barY < -clipLimit) barY = -clipLimit;
        if (barY > clipLimit)  barY = clipLimit;
    }

    // Draw grid lines
    void drawGrid(Canvas canvas) {
        // background is true while the complex plane is shown, and the grid lines around it are
        // shortened.
        boolean background = Crystal.mainDisplaySpinner.getSelectedItemPosition() > 0 && Crystal.resonanceType.equals("crystal");
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        unitX = (float) (canvasWidth / 10.);
        unitY = (float) (canvasHeight / 8.);
        // Draw grid lines
        if (showAxes) {
            for (int i = 0; i <= 8; i++) {
                // Border lines move 1 px inward so that the stroke is not cut at the canvas edge.
                int isBorderLine = 0;
                if (i == 0 || i == 8)
                    isBorderLine = i == 0 ? +1 : -1;
                // Leave room for the impedance plot
                float leftLimit = 0;
                // Rows 1..3 start at 3.8 units, and columns 1..3 start at 3.6 units below, which
                // leaves the top-left block for the complex plane.
                if (background && i > 0 && i < 4)
                    leftLimit = 3.8f * unitX;
                canvas.drawLine(leftLimit, isBorderLine + i * unitY, canvasWidth, isBorderLine + i * unitY, Paints.grayThinStroke);
            }
            // Vertical lines
            for (int i = 0; i <= 10; i++) {
                int isBorderLine = 0;
                if (i == 0 || i == 10)
                    isBorderLine = i == 0 ? +1 : -1;
                // Leave room for the impedance plot
                float topLimit = 0;
                if (background && i > 0 && i < 4)
                    topLimit = 3.6f * unitY;
                canvas.drawLine(isBorderLine + i * unitX, topLimit, isBorderLine + i * unitX, canvasHeight, Paints.grayThinStroke);
            }
        }

        // Draw labels
        int shift = Crystal.mainDisplaySpinner.getSelectedItemPosition() > 0 ? 9 : 0;
        // shift 9 moves the admittance scale label to the last column when the complex plane fills
        // the left side.
        if (showAxes) {
            if (Crystal.resonanceType.equals("crystal")) {
                if (Crystal.measureMode.equals("impedance")) {
                    canvas.drawText("10 Ω", 0.1f * unitX, 6.94f * unitY, Paints.redTextPaint);
                    canvas.drawText("x 10/div", 0.1f * unitX, 7.24f * unitY, Paints.redTextPaint);
                } else {
                canvas.drawText("100 mS", (shift + 0.1f) * unitX, 0.94f * unitY, Paints.redTextPaint);
                canvas.drawText("x 10/div", (shift + 0.1f) * unitX, 1.24f * unitY, Paints.redTextPaint);
                }
                canvas.drawText("0 °", 0.1f * unitX, 3.94f * unitY, Paints.blueTextPaint);
                canvas.drawText("45 °/div", 0.1f * unitX, 4.24f * unitY, Paints.blueTextPaint);


            } else {
                // The oscillator scale matches the ±4 decade range, with 0 dB on the middle line.
                canvas.drawText("0 db", 0.05f * unitX, 3.94f * unitY, Paints.redTextPaint);
                canvas.drawText("20 dB/div", 0.05f * unitX, 4.24f * unitY, Paints.redTextPaint);
                if (Crystal.resonanceType.equals("pierce")) {
                    // Pierce phases are plotted with π added, so the middle line stands for -180
                    // °.
                    canvas.drawText("- 180 °", 1.15f * unitX, 3.94f * unitY, Paints.blueTextPaint);
                    canvas.drawText("45 °/div", 1.15f * unitX, 4.24f * unitY, Paints.blueTextPaint);
                }
                if (Crystal.resonanceType.equals("colpitts")) {
                    canvas.drawText("0 °", 1.1f * unitX, 3.94f * unitY, Paints.blueTextPaint);
                    canvas.drawText("45 °/div", 1.1f * unitX, 4.24f * unitY, Paints.blueTextPaint);
                }
            }
        }

    }

    // Calculate sweep limits
    public void updateSweepRange() {
        // The sweep is centred on centerFrequency with span niceSteps[spanIndex]. If the start
        // would fall below 1e-6 Hz, the centre is raised instead: centerFrequency 2 kHz with a 10
        // kHz span becomes a 5 kHz centre and a 1e-6..10 kHz sweep.
        sweepStart = AnalyzerView.centerFrequency - 0.5 * AnalyzerView.niceSteps[AnalyzerView.spanIndex];
        if (sweepStart < 1e-6) {
            AnalyzerView.centerFrequency -= sweepStart;
            sweepStart = 1e-6;
        }
        sweepEnd = AnalyzerView.centerFrequency + 0.5 * AnalyzerView.niceSteps[AnalyzerView.spanIndex];
    }

}
