/*
 * Checks the plain helpers the analyzer builds on, without starting an activity: ValueFormat
 * parsing and printing, the two scales that turn bar indices into values, Complex and Impedance
 * arithmetic, and ResonancePlot's sweep range and marker mapping. The last test writes static
 * fields of AnalyzerView and ResonancePlot directly and reads the results back from them.
 */
package crystal.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the analyzer rests on: input parsing, prefixes, part series, circuit maths, sweep range. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Compares the real and imaginary parts separately, each within 1e-9.
	 */
	static void assertComplex(double re, double im, Complex z) {
		assertEquals(re, z.re, 1e-9);
		assertEquals(im, z.im, 1e-9);
	}

	@Test
	public void parseValueReadsCommasPointsAndSpaces() {
		// A comma before three digits with a later point counts as grouping; a lone comma counts
		// as the decimal mark.
		assertEquals(1456.56, ValueFormat.parseValue("1,456.56"), 1e-9);
		assertEquals(1456.56, ValueFormat.parseValue("1456,56"), 1e-9);
		assertEquals(47, ValueFormat.parseValue(" 4 7 "), 1e-9);
		// The infinity sign and empty input both give -1.
		assertEquals(-1, ValueFormat.parseValue("\u221E"), 0);
		assertEquals(-1, ValueFormat.parseValue(""), 0);
	}

	@Test
	public void formatWithPrefixPicksTheEngineeringPrefix() {
		// Three significant digits are kept: 4700 becomes 4.70 K, 150 stays 150, and -4.7e-5
		// becomes -47.0 μ.
		assertEquals("4.70 KΩ", ValueFormat.formatWithPrefix(4700, 1, 1, "Ω"));
		assertEquals("1.50 MHz", ValueFormat.formatWithPrefix(1.5e6, 1, 1, "Hz"));
		assertEquals("150 Ω", ValueFormat.formatWithPrefix(150, 1, 1, "Ω"));
		assertEquals("5.00 mW", ValueFormat.formatWithPrefix(0.005, 1, 1, "W"));
		assertEquals("-47.0 \u03BCW", ValueFormat.formatWithPrefix(-4.7e-5, 1, 1, "W"));
		assertEquals("2.20 pF", ValueFormat.formatWithPrefix(2.2e-12, 1, 1, "F"));
		assertEquals("12.0 fF", ValueFormat.formatWithPrefix(1.2e-14, 1, 1, "F"));
	}

	@Test
	public void barIndexesMapToFactorsAndE24Values() {
		// 192 indices make one decade, so 96 is half a decade (√10) and -192 is one tenth.
		assertEquals(10, ValueFormat.indexToFactor(192), 1e-12);
		assertEquals(Math.sqrt(10), ValueFormat.indexToFactor(96), 1e-12);
		assertEquals(0.1, ValueFormat.indexToFactor(-192), 1e-12);
		assertEquals(1, ValueFormat.e24Value(0), 1e-12);
		// E24 indices count 24 per decade starting at 1: 28 is 15, 47 is 91 and 72 is three
		// decades up at 1000.
		assertEquals(15, ValueFormat.e24Value(28), 1e-9);
		assertEquals(18, ValueFormat.e24Value(30), 1e-9);
		assertEquals(91, ValueFormat.e24Value(47), 1e-9);
		assertEquals(1000, ValueFormat.e24Value(72), 1e-9);
	}

	@Test
	public void complexAndImpedanceArithmetic() {
		Complex z = new Complex(3, 4);
		assertEquals(5, Complex.magnitude(z), 1e-12);
		// 1/(3+4i) = (3−4i)/25 = 0.12 − 0.16i.
		assertComplex(0.12, -0.16, Complex.inverse(z));
		assertComplex(0, -1, Complex.divide(Complex.one(), new Complex(0, 1)));
		assertComplex(-5, 10, Complex.multiply(new Complex(1, 2), z));
		assertComplex(2, 6, Complex.add(new Complex(-1, 2), z));
		assertComplex(-4, -2, Complex.subtract(new Complex(-1, 2), z));
		assertComplex(3, -4, Complex.conjugate(z));

		assertComplex(50, 0, Impedance.parallel(Impedance.resistance(100), Impedance.resistance(100)));
		// A capacitor's reactance is −1/(2π·1e6·1e-9) = −159.15 Ω.
		assertEquals(-159.1549, Impedance.capacitorReactance(1e-9, 1e6).im, 1e-4);
		// At 1e7, equal to its own resonance, the crystal is purely resistive at R1 = 20; slightly
		// above it turns inductive and slightly below capacitive.
		assertComplex(20, 0, Impedance.crystalImpedance(1e7, 20, 10e-15, 1e7));
		assertTrue(Impedance.crystalImpedance(1e7, 20, 10e-15, 1.001e7).im > 0);
		assertTrue(Impedance.crystalImpedance(1e7, 20, 10e-15, 0.999e7).im < 0);
	}

	@Test
	public void sweepRangeIsCentredAndKeptAboveZero() {
		ResonancePlot plot = new ResonancePlot();
		AnalyzerView.centerFrequency = 1e7;
		AnalyzerView.spanIndex = 15;
		// Span index 15 gives a span of 100 kHz, 9.95 to 10.05 MHz, about the centre.
		plot.updateSweepRange();
		assertEquals(9.95e6, ResonancePlot.sweepStart, 1e-6);
		assertEquals(1.005e7, ResonancePlot.sweepEnd, 1e-6);

		AnalyzerView.centerFrequency = 2000;
		AnalyzerView.spanIndex = 12;
		// Span index 12 gives 10 kHz; centred on 2 kHz the start would fall to −3 kHz, so the
		// start is held at 1e-6 Hz and the centre is raised to 5 kHz.
		plot.updateSweepRange();
		assertEquals(1e-6, ResonancePlot.sweepStart, 0);
		assertEquals(5000, AnalyzerView.centerFrequency, 1e-9);
		assertEquals(10000, ResonancePlot.sweepEnd, 1e-5);

		ResonancePlot.sweepStart = 1000;
		ResonancePlot.sweepEnd = 2000;
		ResonancePlot.pointCount = 5000;
		ResonancePlot.markerX = 1500;
		// 1500 lies halfway between 1000 and 2000, so it maps to 0.5·5000 = 2500; frequencies
		// outside the sweep clamp to 0 and 4999.
		assertEquals(2500, ResonancePlot.markerIndexForFrequency());
		ResonancePlot.markerX = 500;
		assertEquals(0, ResonancePlot.markerIndexForFrequency());
		ResonancePlot.markerX = 2500;
		assertEquals(4999, ResonancePlot.markerIndexForFrequency());
	}
}
