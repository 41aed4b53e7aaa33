/*
 * Converts spreadsheet cell metadata from Aspose Cells into the app schema's column properties:
 * value types, list-validation values, numeric, currency and date display kinds, font styles, and
 * tokenised formulas. The date helpers share getModifiedCustom, which cuts a custom number format
 * down before it is tested. Currency detection flows from getCurrencyCode(Style) into
 * getCurrencyFromCustomFormat, which parses the first "[$...]" token and hands its symbol and code
 * to the private lookup. tokeniseCellFormula needs a RangePoints that describes the table holding
 * the cell.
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
	 * Maps an integer value type code to a DataType; any code not matched falls back to TEXT, the
	 * same result as the explicit TEXT branch.
	 */
	public static DataType getType(int type) {
		
        if (type == 16) {
            return DataType.BOOLEAN;
        }
        if (type == 4) {
            return DataType.DATE;
        }
        if (type == 2) {
            return DataType.NUMBER;
        }
        if (type == 8) {
            return DataType.TEXT;
        }
        return DataType.TEXT;
    }

	/**
	 * Splits the source on commas, so a value that contains a comma becomes two entries, and a
	 * null source throws. When the source starts with three double quotes, the text up to the
	 * first quote and after the last quote is cut off, and each piece then loses one quote at
	 * either end: '"""a","b"""' becomes 'a' and 'b'.
	 */
	public static List<String> getStaticListSourceValues(String source) {
		List<String> listVals = new ArrayList<>();
		boolean trimLeadingQuotes = false;
		if(source.startsWith("\"\"\"")) {
			source=source.substring(source.indexOf('\"')+1);
			source=source.substring(0,source.lastIndexOf('\"'));
			trimLeadingQuotes=true;
		}
		String[] values = source.split(",");
		for (int i = 0, len = values.length; i < len; i++) {
			if (trimLeadingQuotes) {
				listVals.add(values[i].replaceAll("^\"|\"$", ""));
			} else {
				listVals.add(values[i]);
			}
		}
        return listVals;
    }
	
	/**
     *
     * @param customFormat
     * @return format example : '"$" #,##0.00;[Red]\-"$" #,##0.00', '[$INR] #,##0.00', '#,##0.00 [$₹]','[$đ-042A] #,##0.00','[$₫-42A] #,##0.00'
     */
	public static String getCurrencyFromCustomFormat(String customFormat) {
        // Returns null for an empty format or one without a "[$" token; a null format throws.
        if (customFormat.length() == 0 || customFormat.contains("[$") == false) {
            return null;
        }
        
        // Only the first "[$" token is read, wherever it sits, so in '#,##0.00 [$₹]' scanning
        // starts two characters after the bracket.
        int start = customFormat.indexOf("[$");
        StringBuffer symbol = new StringBuffer();
        StringBuffer code = new StringBuffer();

        char sym;
        boolean iscode = false;
        // Characters before the first '-' go to the symbol and later ones to the code, until ']'
        // ends the token; '[$₫-42A]' gives symbol "₫" and code "42A".
        for (int index = start + 2, len = customFormat.length(); index < len; index++) {
            sym = customFormat.charAt(index);
            if (!iscode && sym == '-') {
                iscode = true;
            } else if (sym == ']') {
                break;
            } else if (!iscode) {
                symbol.append(sym);
            } else {
                code.append(sym);
            }
        }
        // Both parts must be non-empty, so '[$INR]' with no '-' returns null, and a matched token
        // can still yield the empty string from getCurrencyCode.
        if (symbol.length() != 0) {
            String currency = symbol.toString();
            if (code.length() != 0) {
                String codest = code.toString().trim();
                return getCurrencyCode(codest, currency);
            }
        }
        return null;
    }
	
	/**
	 * Picks a currency code by testing symbol and locale code in a fixed order, so an earlier
	 * match wins: symbol "$" returns USD even with code "1009", and symbol "₫" with code "42A"
	 * falls through to the "42A" branch and returns VND. Returns an empty string, never null, when
	 * nothing matches.
	 */
	private static String getCurrencyCode(String codest, String currency) {
        String currencycode;
        String INR_CURRENCY = "₹";
        String USD_CURRENCY = "$";
        String GBP_CURRENCY = "£";
        String EUR_CURRENCY = "€";
        String CNY_CURRENCY = "¥";
        String NGN_CURRENCY = "₦";
        String WON_CURRENCY = "₩";
        String CRC_CURRENCY = "₡";
        String PHP_CURRENCY = "₱";
        String BOB_CURRENCY_TYPE1 = "Bs";
        String BOB_CURRENCY_TYPE2 = "Bs.";
        String NIO_CURRENCY = "C$";
        String CAD_CURRENCY = "CA$";

        currencycode = "";
        if (currency.equals(INR_CURRENCY)) {
            currencycode = "INR";
        } else if (currency.equals(USD_CURRENCY)) {
            currencycode = "USD";
        } else if (codest.equals("1009")) {
            currencycode = "CAD";
        } else if (codest.equals("809") || (currency.equals(GBP_CURRENCY))) {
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
     *
     * @param displayStyle
     * @return the numeric display type for the built-in or custom number format, or null if none matches
     */
	public static NumericType getNumericDisplayStyle(Style displayStyle) {
		// A null style or an unmatched style number returns null. Built-in style numbers map
		// straight to DECIMAL, PERCENT or CURRENCY; for number 0 the custom format string is
		// examined instead, and counts as CURRENCY only if it contains "[$".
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
				if (customFormat.length() != 0 && customFormat.contains("[$")) {
					return NumericType.CURRENCY;
				}
			}
		}
		return null;
	}
	
	/**
     *
     * @param displayStyle
     * @return format example : '"$" #,##0.00;[Red]\-"$" #,##0.00', '[$INR] #,##0.00', '#,##0.00 [$₹]','[$đ-042A] #,##0.00','[$₫-42A] #,##0.00'
     */
	public static String getCurrencyCode(Style displayStyle) {
		// Unlike getCurrencyFromCustomFormat, a format with a plain "$" but no "[$", such as '"$"
		// #,##0.00', returns "USD". A "[$" format may still give null or an empty string from the
		// parse and lookup.
		String customFormat = displayStyle.getCustom();
		if (customFormat.length() != 0 && customFormat.contains("[$")) {
			return getCurrencyFromCustomFormat(customFormat);
		} else if (customFormat.contains("$")) {
			return "USD";
		}
		return null;
	}
	
	/**
	 * The only null result is a custom time format containing ".000"; a null style or any
	 * unmatched number falls through to DATE.
	 */
	public static DateType getDateDisplayStyle(Style displayStyle) {
		if (displayStyle != null) {
			int styleNumber = displayStyle.getNumber();
			if (styleNumber >= 14 && styleNumber <= 1) {
				return DateType.DATE;
			} else if (styleNumber == 22) {
				return DateType.DATE_TIME;
			} else if ((styleNumber >= 18 && styleNumber <= 21) || (styleNumber >= 45 && styleNumber <= 47)) {
				return DateType.TIME;
			} else if (styleNumber == 0) {
				// The custom format is cut down by getModifiedCustom first. Time-only is tested
				// before date-time because both tests share the same clock-marker condition:
				// "hh:mm" gives TIME, "dd/mm/yyyy hh:mm" gives DATE_TIME, and "dd/mm/yyyy" matches
				// neither and ends as DATE.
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
	 * Needs a clock marker ("h:", ":m", "m:" or ":s") and a 'd' or 'y', compared in lower case.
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
	 * Same clock-marker test as isDateTimeFormatString, but requires that no 'd' and no 'y'
	 * appear.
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
	 * A nonzero style number is looked up in FormatStrings.DATE; number 0 returns the cut-down
	 * custom format; a null style returns null.
	 */
	public static String getDateFormat(Style displayStyle) {
		if (displayStyle != null) {
			int styleNumber = displayStyle.getNumber();
			if (styleNumber != 0) {
				return FormatStrings.DATE.get(styleNumber);
			} else {
				String custom = getModifiedCustom(displayStyle.getCustom());
				return custom;
			}
		}
		return null;
	}
	
	/**
	 * Keeps the first ';' section, then everything after the last ']', then removes backslashes:
	 * '[$-409]h:mm\ AM/PM;@' becomes 'h:mm AM/PM'. A '[' with no ']' leaves the text whole, since
	 * lastIndexOf gives -1.
	 */
	private static String getModifiedCustom(String format) {
		String modifiedFormat = format;
		if (format.contains(";")) {
			modifiedFormat = format.split(";")[0];
		}
		if (modifiedFormat.contains("[")) {
			modifiedFormat = modifiedFormat.substring(modifiedFormat.lastIndexOf(']') + 1);
		}

		modifiedFormat = modifiedFormat.replace("\\", "");
		return modifiedFormat;
	}
	
	/**
	 * Each enabled attribute adds one entry, and any underline value above zero counts as
	 * Underlined; a plain font yields an empty set.
	 */
	public static Set<FontStyle> getFontStyle(Font font) {
		Set<FontStyle> styles = new HashSet<>();
		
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
	 * Returns null unless every precedent lies on the table's sheet, starts on the cell's own row,
	 * and starts within the table's columns, and unless the parser's result has a "formula" key.
	 * The result is the parser's JSON plus a "refers" array of column offsets from the table's
	 * first column.
	 */
	public static JSONObject tokeniseCellFormula(RangePoints currentTable, Cell cell) {
		ReferredAreaCollection collection = cell.getPrecedents();
		
		JSONArray refers = new JSONArray();
		
		Iterator<ReferredArea> iterator = collection.iterator();
		while (iterator.hasNext()) {
			ReferredArea ra = iterator.next();
			
			// only references to the same row inside the table's columns are allowed
			if(!Objects.equals(ra.getSheetName(), currentTable.getSheetName()) ||
					ra.getStartRow() != cell.getRow() || 
					ra.getStartColumn() < currentTable.getStartCol() ||
					ra.getStartColumn() > currentTable.getEndCol()) {
				return null;
			}
			
			// An area with zero end row and column, or all four bounds zero, records only its
			// start column. Otherwise every column from start to end is listed: with the table
			// starting at column 2, an area over columns 3 to 5 adds 1, 2 and 3.
			if(ra.getEndColumn() == 0 && ra.getEndRow() == 0 ||
					ra.getStartColumn() == 0 && ra.getEndColumn() == 0 && ra.getStartRow() == 0 && ra.getEndRow() == 0) {
				refers.put(ra.getStartColumn() - currentTable.getStartCol());
			} else {
				int start = ra.getStartColumn() - currentTable.getStartCol();
				int end = ra.getEndColumn() - currentTable.getStartCol();
				for(int i = start;i <= end;i++) {
					refers.put(i);
				}
			}
		}
		
		// Header names reach the parser as a JSON array, or as null when the helper returns none.
		List<String> headers = TableUtils.getInsertedTableHeader(cell.getTable());
		JSONArray headersJSON = headers != null ? new JSONArray(headers) : null;
		
		// The formula text is passed without its first character, together with the cell's row and
		// column.
		JSONObject parsedFormula = SpreadsheetFormulaParser.replaceVariables(cell.getFormula().substring(1), cell.getRow(), cell.getColumn(), currentTable, headersJSON);
		
		if(parsedFormula == null || !parsedFormula.has("formula")) {
			return null;
		}
		parsedFormula.put("refers", refers);
		return parsedFormula;
	}
	
}
