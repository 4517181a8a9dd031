/*
 * Stand-in for com.cmcc.util.NumberFormatUtil of the Migu pay SDK (not served by any registry).
 * Real work: amounts with thousands separators, e.g. 5500 gives "5,500".
 */
package com.cmcc.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberFormatUtil {

	private NumberFormatUtil() {
	}

	public static String formatAmount(long amount) {
		return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
	}
}
