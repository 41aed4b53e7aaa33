/*
 * Turns spreadsheet cell metadata read through Aspose.Cells into schema values: type codes into
 * DataType, number-format styles into numeric or date display types with a currency code or date
 * pattern, fonts into FontStyle sets, and list sources into value lists. The style methods decide
 * by the style number and read the custom format string only when that number is 0. The date
 * methods clean that string first through getModifiedCustom. tokeniseCellFormula checks a cell's
 * precedents against the source table before passing its formula to SpreadsheetFormulaParser.
 * Every member is static and keeps no state.
 */
package com.zoho.sheet2app.application.source.spreadsheet.column.analyser;

import com.aspose.cells.Cell;
import com.aspose.cells.Font;
import com.aspose.cells.ReferredArea;
import com.aspose.cells.ReferredAreaCollection;
import com.aspose.cells.Style;
import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.source.spreadsheet.common.RangePoints;
import com.zoho.sheet2app.application.source.spreadsheet.common.TableUtils;
import com.zoho.sheet2app.application.source.spreadsheet.constants.FormatStrings;
import com.zoho.sheet2app.application.source.spreadsheet.formula.SpreadsheetFormulaParser;
import com.zoho.sheet2app.validator.CurrencyFormats;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpreadsheetColumnAnalyserUtils {

	/**
	 * Codes 16, 4, 2 and 8 map to BOOLEAN, DATE, NUMBER and TEXT, and every other code also yields
	 * TEXT, so the result is never null.
	 */
	public static DataType getType(int type) {

		if (type == 16) {

			return DataType.BOOLEAN;
		} else if (type == 4) {

			return DataType.DATE;
		} else if (type == 2) {
			return DataType.NUMBER;
		} else if (type == 8) {
			return DataType.TEXT;
		}
		return DataType.TEXT;
	}

	/**
	 * Splits on every comma. A source starting with three double quotes is first cut to the text
	 * between its first and last quote, and each piece then loses one leading and one trailing
	 * quote. An empty source yields one empty string, and split drops trailing empty pieces.
	 */
	public static List<String> getStaticListSourceValues(String source) {
		ArrayList<String> listVals = new ArrayList<String>();
		boolean trimLeadingQuotes = false;
		if (source.startsWith("\"\"\"")) {
			source = source.substring(source.indexOf('"') + 1);
			source = source.substring(0, source.lastIndexOf('"'));
			trimLeadingQuotes = true;
		}
		String[] values = source.split(",");
		int len = values.length;
		for (int i = 0; i < len; i++) {
			if (trimLeadingQuotes) {
				listVals.add(values[i].replaceAll("^\"|\"$", ""));
			} else {
				listVals.add(values[i]);
			}
		}
		return listVals;
	}

	/**
	 * Scans the first "[$...]" block: text before the first '-' is the symbol, text after it is
	 * the code, and ']' or the end of the string stops the scan. For "[$£-809]#,##0" the symbol is
	 * "£" and the code is "809". The result is null when there is no block or both parts are
	 * empty.
	 */
	public static String getCurrencyFromCustomFormat(String customFormat) {
		if (customFormat.length() == 0 || !customFormat.contains("[$")) {
			return null;
		}
		int start = customFormat.indexOf("[$");
		StringBuffer symbol = new StringBuffer();
		StringBuffer code = new StringBuffer();
		boolean iscode = false;
		int len = customFormat.length();
		for (int index = start + 2; index < len; index++) {
			char sym = customFormat.charAt(index);
			if (!iscode && sym == '-') {
				iscode = true;
			} else if (sym == ']') {
				break;
			} else {
				if (!iscode) {
					symbol.append(sym);
				} else {
					code.append(sym);
				}
			}
		}
		if(symbol.length() == 0 && code.length() == 0) {
			return null;
		}
		return getCurrencyCode(code.toString().trim(),symbol.toString());
	}
	
	/**
	 * Tests the symbol and the trimmed code in a fixed order, and the first match wins. A symbol
	 * already in CurrencyFormats.currencyCodes is returned as is, and the "$" check comes before
	 * the code checks, so "$" with code "1009" yields USD. No match gives an empty string, not
	 * null.
	 */
	private static String getCurrencyCode(String codest,String currency) {
		final String INR_CURRENCY = "\u20b9";
		final String USD_CURRENCY = "$";
		final String GBP_CURRENCY = "\u00a3";
		final String EUR_CURRENCY = "\u20ac";
		final String CNY_CURRENCY = "\u00a5";
		final String NGN_CURRENCY = "\u20a6";
		final String WON_CURRENCY = "\u20a9";
		final String CRC_CURRENCY = "\u20a1";
		final String PHP_CURRENCY = "\u20b1";
		final String BOB_CURRENCY_TYPE1 = "Bs";
		final String BOB_CURRENCY_TYPE2 = "Bs.";
		final String NIO_CURRENCY = "C$";
		final String CAD_CURRENCY = "CA$";			

		String currencycode = "";
		Set<String> currencyCodes = CurrencyFormats.currencyCodes;
		if (currencyCodes.contains(currency)) {
			currencycode = currency;
		} else if (currency.equals(INR_CURRENCY)) {
			currencycode = "INR";
		} else if (currency.equals(USD_CURRENCY)) {
			currencycode = "USD";
		} else if (codest.equals("1009")) {
			currencycode = "CAD";
		} else if (codest.equals("809") || currency.equals(GBP_CURRENCY)) {
			currencycode = "GBP";
		} else if (currency.equals(EUR_CURRENCY)) {
			currencycode = "EUR";
		} else if (currency.equals(CNY_CURRENCY)) {
			currencycode = "CNY";
		} else if (currency.equals(NGN_CURRENCY)) {
			currencycode = "NGN";
		} else if (currency.equals(WON_CURRENCY)) {
			currencycode = "KRW";
		} else if (currency.equals(CRC_CURRENCY)) {
			currencycode = "CRC";
		} else if (codest.equals("463") || codest.equals("48C")) {
			currencycode = "AFN";
		} else if (codest.equals("845")) {
			currencycode = "BDT";
		} else if (codest.equals("40D")) {
			currencycode = "ILS";
		} else if (codest.equals("42A")) {
			currencycode = "VND";
		} else if (currency.equals(PHP_CURRENCY)) {
			currencycode = "PHP";
		} else if (codest.equals("422")) {
			currencycode = "UAH";
		} else if (codest.equals("419")) {
			currencycode = "RUB";
		} else if (codest.equals("180A")) {
			currencycode = "PAB";
		} else if (currency.equals(BOB_CURRENCY_TYPE1) || currency.equals(BOB_CURRENCY_TYPE2)) {
			currencycode = "BOB";
		} else if (currency.equals(NIO_CURRENCY)) {
			currencycode = "NIO";
		} else if (currency.equals(CAD_CURRENCY)) {
			currencycode = "CAD";
		}
		return currencycode;
	}

	/**
	 * Numbers 1–4, 11 and 48 give DECIMAL, 9–10 give PERCENT, and 5–8 and 37–44 give CURRENCY. For
	 * number 0, "[$" is tested before "%", so a custom format holding both is CURRENCY. A null
	 * style or an unmatched format gives null.
	 */
	public static NumericType getNumericDisplayStyle(Style displayStyle) {
		if (displayStyle != null) {
			int styleNumber = displayStyle.getNumber();
			if (styleNumber == 1 || styleNumber == 2 || styleNumber == 3 || styleNumber == 4) {
				return NumericType.DECIMAL;
			} else if (styleNumber == 9 || styleNumber == 10) {
				return NumericType.PERCENT;
			} else if (styleNumber == 5 || styleNumber == 6 || styleNumber == 7 || styleNumber == 8
					|| styleNumber == 37 || styleNumber == 38 || styleNumber == 39 || styleNumber == 40) {
				return NumericType.CURRENCY;
			} else if (styleNumber == 41 || styleNumber == 42 || styleNumber == 43 || styleNumber == 44) {
				return NumericType.CURRENCY;
			} else if (styleNumber == 48 || styleNumber == 11) {
				return NumericType.DECIMAL;
			} else if (styleNumber == 0) {
				String customFormat = displayStyle.getCustom();
				if (customFormat.length() != 0) {
					if (customFormat.contains("[$")) {
						return NumericType.CURRENCY;
					} else if (customFormat.contains("%")) {
						return NumericType.PERCENT;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Needs a non-null style and reads only its custom format. A "[$" block is parsed, otherwise
	 * any bare "$" means USD, otherwise the result is null.
	 */
	public static String getCurrencyCode(Style displayStyle) {
		String customFormat = displayStyle.getCustom();
		if (customFormat.length() != 0 && customFormat.contains("[$")) {
			return getCurrencyFromCustomFormat(customFormat);
		} else if (customFormat.contains("$")) {
			return "USD";
		}
		return null;
	}

	/**
	 * DATE is the fallback, even for a null style, and null comes back only for a time-only custom
	 * format containing ".000". For number 0 the cleaned custom format decides: "hh:mm" gives
	 * TIME, "dd/mm/yyyy hh:mm" gives DATE_TIME, and "dd/mm/yyyy" falls through to DATE.
	 */
	public static DateType getDateDisplayStyle(Style displayStyle) {
		if (displayStyle != null) {
			int styleNumber = displayStyle.getNumber();
			if ((styleNumber >= 14 && styleNumber <= 1)) {
				return DateType.DATE;
			} else if (styleNumber == 22) {
				return DateType.DATE_TIME;
			} else if ((styleNumber >= 18 && styleNumber <= 21) || (styleNumber >= 45 && styleNumber <= 47)) {
				return DateType.TIME;
			} else if (styleNumber == 0) {
				String custom = getModifiedCustom(displayStyle.getCustom());
				if (custom != null) {
					if (isTimeFormatString(custom)) {
						if (custom.contains(".000")) {
							return null;
						}
						return DateType.TIME;
					} else if (isDateTimeFormatString(custom)) {
						return DateType.DATE_TIME;
					}
				}
			}
		}
		return DateType.DATE;
	}

	/**
	 * Needs an "h:", ":m", "m:" or ":s" marker plus a 'd' or 'y'; lower-casing lets "DD HH:MM"
	 * match.
	 */
	private static boolean isDateTimeFormatString(String format) {
		if (format != null) {
			format = format.trim().toLowerCase();
			return (format.contains("h:") || format.contains(":m") || format.contains("m:") || format.contains(":s"))
					&& (format.contains("d") || format.contains("y"));
		}
		return false;
	}

	/**
	 * Uses the same markers as isDateTimeFormatString, but only when no 'd' or 'y' appears
	 * anywhere.
	 */
	private static boolean isTimeFormatString(String format) {
		if (format != null) {
			format = format.trim().toLowerCase();
			return (format.contains("h:") || format.contains(":m") || format.contains("m:") || format.contains(":s"))
					&& (!format.contains("d") && !format.contains("y"));
		}
		return false;
	}

	/**
	 * Non-zero numbers are looked up in FormatStrings.DATE, and number 0 returns the cleaned
	 * custom format. Any exception yields null.
	 */
	public static String getDateFormat(Style displayStyle) {
		try {
			if (displayStyle == null) {
				return null;
			}
			int styleNumber = displayStyle.getNumber();
			if (styleNumber != 0) {
				return FormatStrings.DATE.get(styleNumber);
			} else {
				String custom = getModifiedCustom(displayStyle.getCustom());
				return custom;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Keeps the first ';' section, drops everything up to the last ']' and strips backslashes:
	 * "[Red]hh\:mm;@" becomes "[Red]hh\:mm", then "hh\:mm", then "hh:mm".
	 */
	private static String getModifiedCustom(String format) {
		String modifiedFormat = format;
		if (format.contains(";")) {
			modifiedFormat = format.split(";")[0];
		}
		if (modifiedFormat.contains("[")) {
			modifiedFormat = modifiedFormat.substring(modifiedFormat.lastIndexOf(']') + 1);
		}
		modifiedFormat = (modifiedFormat.replace("\\", ""));
		return modifiedFormat;
	}

	/**
	 * Any underline value above 0 counts as underlined.
	 */
	public static Set<FontStyle> getFontStyle(Font font) {
		Set<FontStyle> styles = new HashSet<FontStyle>();
		if (font.isBold()) {
			styles.add(FontStyle.Bold);
		}
		if (font.isItalic()) {
			styles.add(FontStyle.Italic);
		}
		if (font.isStrikeout()) {
			styles.add(FontStyle.Strikethrough);
		}
		if (font.getUnderline() > 0) {
			styles.add(FontStyle.Underlined);
		}
		return styles;
	}

	/**
	 * Returns null unless every precedent is on the table's sheet, starts on the cell's row and
	 * starts within the table's columns. Each precedent adds zero-based offsets from the table's
	 * start column to "refers". A single cell, with end row and end column both 0, adds one
	 * offset; an area adds one per column. With the table starting at column 2, an area over
	 * columns 3 to 5 adds 1, 2 and 3.
	 */
	public static JSONObject tokeniseCellFormula(SpreadsheetFormulaParser formulaParser, RangePoints currentTable,
			Cell cell) {
		ReferredAreaCollection collection = cell.getPrecedents();
		JSONArray refers = new JSONArray();
		for (Iterator<ReferredArea> iterator = collection.iterator(); iterator.hasNext();) {
			ReferredArea ra = iterator.next();
			if (!Objects.equals(ra.getSheetName(), currentTable.getSheetName()) || ra.getStartRow() != cell.getRow()
					|| ra.getStartColumn() < currentTable.getStartCol()
					|| ra.getStartColumn() > currentTable.getEndCol()) {
				return null;
			} else if ((ra.getEndColumn() == 0 && ra.getEndRow() == 0)
					|| (ra.getStartColumn() == 0 && ra.getEndColumn() == 0 && ra.getStartRow() == 0
							&& ra.getEndRow() == 0)) {
				refers.put(ra.getStartColumn() - currentTable.getStartCol());
			} else {
				int start = ra.getStartColumn() - currentTable.getStartCol();
				int end = ra.getEndColumn() - currentTable.getStartCol();
				for (int i = start; i <= end; i++) {
					refers.put(i);
				}
			}
		}
		List<String> headers = TableUtils.getInsertedTableHeader(cell.getTable());
		JSONArray headersJSON = headers != null ? new JSONArray(headers) : null;
		// The formula loses its leading '=' before the parser replaces references. The parser's
		// result gets "refers" only if it has a "formula" key; otherwise the method returns null.
		JSONObject parsedFormula = formulaParser.replaceVariables(cell.getFormula().substring(1), cell.getRow(),
				cell.getColumn(), currentTable, headersJSON);
		if (parsedFormula != null && parsedFormula.has("formula")) {
			parsedFormula.put("refers", refers);
			return parsedFormula;
		} else {
			return null;
		}
	}

}
