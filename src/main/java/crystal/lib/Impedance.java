/*
 * Builds complex impedances for resistors, capacitors and a crystal's series branch, and combines
 * them in series or in parallel.
 */
package crystal.lib;

public class Impedance extends Complex
{
	static public Complex resistance(double resistance)
	{
		return new Complex(resistance);
	}

	static public Complex capacitorReactance(double capacitance, double frequency)
	{
		// Gives -1/(2πfC): at f = 1 MHz and C = 159 pF the result is about -1000 ohms, imaginary.
		return new Complex(0, -1 / (2 * Math.PI * frequency * capacitance));
	}

	static public Complex crystalImpedance(double resonanceFrequency, double resistance,
			double capacitance, double frequency)
	{
		Complex impedance;
		double crystalOmega = 2 * Math.PI * frequency;
		double omegaRatio = crystalOmega / (resonanceFrequency * 2 * Math.PI);
		// The 2π factors cancel in the ratio, so X = (f²/fr² - 1)/(ωC); X is zero at f = fr, which
		// leaves the impedance equal to the resistance.
		double reactance = 1 / (crystalOmega * capacitance) * (omegaRatio * omegaRatio - 1);
		double magnitudeSquared = resistance * resistance + reactance * reactance;
		// admittance of the series branch, inverted back to an impedance
		impedance = new Complex(resistance / magnitudeSquared, reactance / -magnitudeSquared);
		impedance = Complex.inverse(impedance);
		return impedance;
	}

	static public Complex parallel(Complex impedance1, Complex impedance2)
	{
		return Complex.inverse(Complex.add(Complex.inverse(impedance1), Complex.inverse(impedance2)));
	}

	static public Complex series(Complex impedance1, Complex impedance2)
	{
		return Complex.add(impedance1, impedance2);
	}
}
