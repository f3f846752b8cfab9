/*
 * Static complex-number operations, each building a new Complex from its arguments' re and im
 * parts; Impedance builds circuit impedances on top of them.
 */
package crystal.lib;

// Complex number library

public class Complex
{
	double re;
	double im;

	public Complex()
	{
		this(0, 0);

	}

	public Complex(double real)
	{
		this(real, 0);
	}

	public Complex(double real, double imag)
	{
		re = real;
		im = imag;
	}

	public static double magnitude(Complex z)
	{
		return Math.sqrt(z.re * z.re + z.im * z.im);
	}

	public static Complex one()
	{
		return new Complex(1, 0);
	}

	public static Complex add(Complex complex1, Complex complex2)
	{
		return new Complex(complex1.re + complex2.re, complex1.im + complex2.im);
	}

	public static Complex conjugate(Complex complex)
	{
		return new Complex(complex.re, -complex.im);
	}

	/**
	 * Multiplies by the divisor's conjugate and divides by its squared magnitude: (1+2i)/(3+4i)
	 * gives (3+8)/25 + (6-4)/25 i = 0.44+0.08i. A zero divisor does not throw; the parts come out
	 * infinite or NaN.
	 */
	public static Complex divide(Complex complex1, Complex complex2)
	{
		return new Complex(
				(complex1.re * complex2.re + complex1.im * complex2.im)
						/ (complex2.re * complex2.re + complex2.im * complex2.im),
				(complex1.im * complex2.re - complex1.re * complex2.im)
						/ (complex2.re * complex2.re + complex2.im * complex2.im));
	}

	/**
	 * Impedance uses this to turn impedances into admittances and back.
	 */
	public static Complex inverse(Complex complex)
	{
		return divide(one(), complex);
	}

	public static Complex multiply(Complex complex1, Complex complex2)
	{
		return new Complex(
				complex1.re * complex2.re - complex1.im * complex2.im,
				complex1.re * complex2.im + complex1.im * complex2.re);
	}

	public static Complex subtract(Complex complex1, Complex complex2)
	{
		return new Complex(complex1.re - complex2.re, complex1.im - complex2.im);
	}
}
