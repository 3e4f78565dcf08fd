/*
 * Formats and parses numbers with a period as the decimal separator whatever the device locale,
 * keeping the locale's other symbols. Both constructors install the same symbol set and differ
 * only in whether digit grouping is on.
 */
package mobile.POSDataObjects;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Decimal format that always uses the period as the decimal separator,
 * regardless of the separator of the device locale.
 */
public class RegionalDecimalFormat extends DecimalFormat{
	
	public RegionalDecimalFormat(String strPattern){
		super(strPattern);
		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
		decimalFormatSymbols.setDecimalSeparator('.');
		decimalFormatSymbols.setMonetaryDecimalSeparator('.');
		setDecimalFormatSymbols(decimalFormatSymbols);
		setGroupingUsed(false);
	}
	
	public RegionalDecimalFormat(String strPattern, boolean groupingUsed){
		super(strPattern);
		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
		decimalFormatSymbols.setDecimalSeparator('.');
		decimalFormatSymbols.setMonetaryDecimalSeparator('.');
		setDecimalFormatSymbols(decimalFormatSymbols);
		setGroupingUsed(groupingUsed);
	}

	/**
	 * Signs are handled by hand: any '-' anywhere marks the value negative. Then every character
	 * except digits and periods is dropped, so "-1,234.50" becomes "1234.50" and returns -1234.5.
	 * format is used only when the remaining text holds a period that matches the device's decimal
	 * or monetary separator; otherwise Double.valueOf parses it. Empty or unparseable text is
	 * swallowed by the catch and yields 0.
	 */
	public double convertRegionalTextToDecimal(DecimalFormat format, String s){
		double result = 0;
		boolean minus = false;
		Double d = Double.valueOf(0.00);
		
		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
		char currentDecimalSeparator = decimalFormatSymbols.getDecimalSeparator();
		char currentMonetaryDecimalSeparator = decimalFormatSymbols.getMonetaryDecimalSeparator();

		try {
			if(s.indexOf("-") != -1){
				minus = true;
				s = s.replaceAll("-", "");
			}
			//change the string only to contain numbers and periods.
			s = s.replaceAll("[^\\d.]","");
			
			if(s.indexOf(currentDecimalSeparator) == -1 && s.indexOf(currentMonetaryDecimalSeparator) == -1){
				d = Double.valueOf(s);
			}else {
				d = format.parse(s).doubleValue();
			}
			result = d.doubleValue();
			
			if(minus){
				result*=-1.00;
			}

		} catch (Exception e){
		}
		
		return result;
	}
}
