package crystal.lib;

import android.icu.text.DecimalFormat;
import android.icu.text.DecimalFormatSymbols;
import java.util.Locale;

public class ValueFormat
{
	/**
	 * Every formatter uses en-GB symbols, so the decimal separator is always '.' whatever the
	 * device locale. "@@@" prints exactly three significant digits.
	 */
	static DecimalFormat sigFormat = new DecimalFormat("@@@",
	new DecimalFormatSymbols(new Locale("en", "GB")));
	static DecimalFormat oneDecimalFormat = new DecimalFormat("0.0",
	new DecimalFormatSymbols(new Locale("en", "GB")));
	static DecimalFormat optDecimalFormat = new DecimalFormat("0.#",
	new DecimalFormatSymbols(new Locale("en", "GB")));
	static DecimalFormat twoDecimalFormat = new DecimalFormat("0.0#",
	new DecimalFormatSymbols(new Locale("en", "GB")));
	static DecimalFormat threeDecimalFormat = new DecimalFormat("0.000#",
	new DecimalFormatSymbols(new Locale("en", "GB")));
	static DecimalFormat fullFormat = new DecimalFormat("0.0######",
	new DecimalFormatSymbols(new Locale("en", "GB")));

	// Factor for log spaced grid
	static double indexToFactor(int index)
	{
		// 192 steps per decade: index 192 gives 10, index 96 gives about 3.162, and a negative
		// index gives a factor below 1.
		return Math.pow(10.0, index / 192.0);
	}

	static String formatWithPrefix(double value, int mafStart, int minFractionDigits, String unit)
	{
		String prefix = " ";
		// The cast truncates toward zero; a negative exponent is floored and shifted. For example,
		// 0.005 gives log10 -2.3, then -3, then -5 after the shift, so exp3 is -1 and the result is
		// "5.00 m"; 0.001 gives -3, then -5, so "1.00 m".
		double log10 = Math.log10(Math.abs(value));
		int exponent = (int) log10;
		if(exponent < 0) // shift negative exponents before dividing by 3
		{
			exponent = (int) Math.floor(log10) - 2;
		}

		// Integer division truncates toward zero, which is why negative exponents are shifted
		// first. Zero, and magnitudes outside the f..P range, match no case and are printed
		// unscaled.
		int exp3 = exponent / 3;
		switch (exp3)
		{
		case 5:
			value *= 1e-15;
			prefix += "P";
			break;
		case 4:
			value *= 1e-12;
			prefix += "T";
			break;
		case 3:
			value *= 1e-9;
			prefix += "G";
			break;
		case 2:
			value *= 1e-6;
			prefix += "M";
			break;
		case 1:
			value *= 1e-3;
			prefix += "K";
			break;
		case 0:
			prefix += "";
			break;
		case -1:
			value *= 1e3;
			prefix += "m";
			break;
		case -2:
			value *= 1e6;
			prefix += "\u03BC";
			break;
		case -3:
			value *= 1e9;
			prefix += "n";
			break;
		case -4:
			value *= 1e12;
			prefix += "p";
			break;
		case -5:
			value *= 1e15;
			prefix += "f";
			break;
		}
		// For example, 4700 gives exp3 1, then 4.7, then "4.70 K" followed by the unit.
		String strValue = sigFormat.format(value);
		return strValue + prefix + unit;
	}

	// E24 values
	private static double[]e24Mantissas = {1.0, 1.1, 1.2, 1.3, 1.5, 1.6, 1.8, 2.0, 2.2, 2.4, 2.7, 3.0, 3.3, 3.6, 3.9, 4.3, 4.7, 5.1, 5.6, 6.2, 6.8, 7.5, 8.2, 9.1};

	/**
	 * Index must be non-negative. For example, index 30 gives decade 1 and mantissa 1.8, so the
	 * value is 18.
	 */
	static double e24Value(int index)
	{
		int decade = index / 24;
		double mantissa = e24Mantissas[index - decade * 24];
		return mantissa * Math.pow(10.0, decade);
	}

	// Parse formatted value from edit box
	static double parseValue(String text)
	{
		// With both ',' and '.', commas are thousands separators. A lone ',' is the decimal
		// separator.
		text = text.trim();
		if (text.indexOf(",") > -1 && text.indexOf(".") > -1) // -  -  e.g. 1,456.56
		// ignore commas
		{
			text = text.replace(',', ' ');
		}
		if (text.indexOf(",") > -1 && text.indexOf(".") <= -1) // -  -  e.g. 1456,56
		// one comma, is decimal separator
		{
			text = text.replace(',', '.');
		}
		// remove spaces
		String cleanedNum = "";
		for (int i = 0; i < text.length(); i++)
			if (text.charAt(i) != ' ') cleanedNum += text.charAt(i);

		try
		{
			return Double.parseDouble(cleanedNum);
		}
		catch (NumberFormatException e)
		{
			// -1 marks unparsable text, and callers accept only positive results.
			return -1;
		}
	}
}
