/*
 * Provides static checks that decide whether a cell string looks like an email, URL, whole number,
 * decimal, phone number, date, date-time or time. Most checks are a single pattern match or parse
 * attempt that returns false on failure. The numeric checks also cap the string at
 * MAX_NO_OF_DIGITS characters. Date and time decisions are handed to DateConversion and
 * TimeConversion, and phone column headers are matched against a fixed word set.
 */
package com.zoho.sheet2app.application.schema.column.analyser;

import com.zoho.sheet2app.cstore.column.validator.DateConversion;
import com.zoho.sheet2app.cstore.column.validator.TimeConversion;
import com.zoho.sheet2app.dc.dedup.Fingerprint;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataTypeAnalyserUtils {

	public static final int MAX_SINGLELINE_LENGTH = 255;
	
	/**
	 * The local part must start with a letter, mark, digit or underscore and may then contain + -
	 * . ' & !. After the @, the lookahead limits the domain to 4 to 256 characters, made of
	 * dot-terminated labels and a final label of 2 to 22 letters.
	 */
	private static final Pattern EMAIL_PATTERN = Pattern.compile( 
				"^[\\p{L}\\p{M}\\p{N}\\_]([\\p{L}\\p{M}\\p{N}\\_\\+\\-\\.\\'\\&\\!]*)@"+
				"(?=.{4,256}$)(([\\p{L}\\p{N}\\p{M}]+)(([\\-\\_]*[\\p{L}\\p{M}\\p{N}])*)[\\.])+"+
				"[\\p{L}\\p{M}]{2,22}$");
	
	public static final String NUMBER_REGEX = "^[0-9\\.eE\\+-]+$";
	public static final Pattern NUMBER_PATTERN = 
			Pattern.compile(NUMBER_REGEX);
	
	/**
	 * The pattern allows up to 20 digits, a required dot, then only zeros. So "12.000" and ".0"
	 * match, while "12.5" and "12" do not.
	 */
	public static final String NUMBER_WITH_DECIMAL_REGEX = "^[0-9]{0,20}\\.[0]{0,127}$";
	public static final Pattern NUMBER_WITH_DECIMAL_PATTERN = Pattern.compile(NUMBER_WITH_DECIMAL_REGEX);
	
	public static final int MAX_NO_OF_DIGITS = 19;
	
	private static final String ALPHA = ".*?[a-zA-Z].*";
	private static final String PHONE_REGEX = "(\\d{0,3}+)(\\+\\s*+\\d+)*"+
	"+(\\s*+\\-*+)(\\u0028(?=\\d+\\u0029)\\d++\\u0029\\s*)*+"+
	"((?:\\-*\\s*\\d+)+?)" ;
	private static final Pattern NEGATIVE_NUMBER_PATTERN = Pattern.compile("^(-)+.*");
	private static final Pattern ALPHA_PATTERN = Pattern.compile(ALPHA);
	private static final Pattern VALID_NUMBER = Pattern.compile(PHONE_REGEX);
	/**
	 * Every entry is a single lowercase word except "help line". Because isPhoneNumberHeader
	 * splits on spaces, that entry can match only a whole header.
	 */
	private static Set<String> phoneHeaders = new HashSet<String>();
	
	
	static{
		HashSet<String> phoneHeaderSet = new HashSet<String>();
		phoneHeaderSet.add("phone"); 
		phoneHeaderSet.add("contact"); 
		phoneHeaderSet.add("telephone");
		phoneHeaderSet.add("tel");
		phoneHeaderSet.add("fax");
		phoneHeaderSet.add("toll");
		phoneHeaderSet.add("cell");
		phoneHeaderSet.add("home");
		phoneHeaderSet.add("residence");
		phoneHeaderSet.add("pager");
        phoneHeaderSet.add("mobile");
        phoneHeaderSet.add("helpline");
        phoneHeaderSet.add("help line");
        phoneHeaderSet.add("landline");
        phoneHeaders =  Collections.unmodifiableSet(phoneHeaderSet);
	}

	public static boolean isEmail(String value){
		if(value != null){
			Matcher matcher = EMAIL_PATTERN.matcher(value);
			return matcher.matches();
		}
		return false;
	}
	
	/**
	 * Validity comes from the java.net.URL constructor, which throws for a missing or unknown
	 * protocol, so a host name written without a scheme is rejected.
	 */
	public static boolean isURL(String value){
		if(value != null){
			try {
				new URL(value);
			} catch (MalformedURLException e) {
				return false;
			}
		}
		return true;
	}
	
	public static boolean isNumberWithDecimal(String value){
		Matcher m = NUMBER_WITH_DECIMAL_PATTERN.matcher(value);
		return m.matches();
	}

	/**
	 * The length cap counts every character, including a sign. A 19-digit value such as
	 * 9999999999999999999 passes the cap but exceeds Long.MAX_VALUE, so parsing throws and the
	 * result is false; "12.0" also fails, since Long.parseLong takes only integers.
	 */
	public static boolean isValidNumericString(String value){
		
		if(value == null || value.length() > MAX_NO_OF_DIGITS){
			return false;
		}
		try{
			//Number pattern has all the special characters.
			//So using Long and Double parsing to determine the valid numeric string.
			Long.parseLong(value);
		}catch(Exception e){
			return false;
		}
		return true;
	}

	public static boolean isValidDecimalString(String value){
		if(value == null || value.length() > MAX_NO_OF_DIGITS){
			return false;
		}
		double dblValue = 0.0;
		try{
			dblValue = Double.parseDouble(value);
			// For exponent forms only, the cap is applied again to Double's own string. For
			// example, "1e18" becomes "1.0E18", which has six characters and passes.
			if(value.contains("e") || value.contains("E")){
				if(String.valueOf(dblValue).length() > MAX_NO_OF_DIGITS ){
					return false;
				}
			}
		}catch(Exception e){
			return false;
		}
		return true;
	}
	
	/**
	 * @param strValue
	 * @param stripTrailingZeroes
	 * @return the plain decimal string, or null if the value is not a valid decimal within range
	 */
	public static String getValidDecimalString(String strValue, boolean stripTrailingZeroes){
		if(strValue != null){
			try{
				Double dblValue = Double.valueOf(strValue);
				if(dblValue > 1E19 || dblValue < -1E19){
					return null;
				}
				// The BigDecimal is built from the original text, not the double, so the digits
				// are kept exactly: "2.500" gives "2.500", or "2.5" when stripping. "NaN" passes
				// the range test above, but BigDecimal rejects it, so the result is null.
				BigDecimal bigDecValue = new BigDecimal(strValue);
				if(stripTrailingZeroes){
					bigDecValue = bigDecValue.stripTrailingZeros();
				}
				strValue = bigDecValue.toPlainString();
			}catch(Exception e){
				strValue = null;
			}
		}
		return strValue;
	}
	
	public static boolean isValidPhoneNumber(String phoneNumber){
		
		int minLength = 7;
		int maxLength = 17;
		Matcher m = ALPHA_PATTERN.matcher(phoneNumber);
		Matcher m1 = NEGATIVE_NUMBER_PATTERN.matcher(phoneNumber);
		// Any ASCII letter or a leading minus rejects the value first. After that, only digits are
		// counted, and the string needs 8 to 16 of them before it is matched as a whole against
		// VALID_NUMBER.
		if (m.matches()) {
            return false;
        } 
		else if (m1.matches()) {
            return false;
        } 
		else {
            int len = phoneNumber.replaceAll("\\D", "").length();
            if (len > minLength && len < maxLength) {
                m = VALID_NUMBER.matcher(phoneNumber);
                return m.matches();
            }
        }
		return false;
	}
	
	
	/**
	 * Here a result of 0 from isDateOrDateTime means a date and 1 means a date-time, so any other
	 * result makes both methods return false.
	 */
	public static boolean isValidDate(String value) {
		return DateConversion.isDateOrDateTime(value) == 0 ; 
	}
	
	
	public static boolean isValidDateTime(String value) {
		return DateConversion.isDateOrDateTime(value) == 1 ;
	}
	
	/**
	 * @param header
	 * @return true if the header, or any of its words, names a phone number column
	 */
	public static boolean isPhoneNumberHeader(String header) {
		// Each space-separated word of the fingerprinted header is tried first. The final
		// whole-header test is what lets a multi-word entry such as "help line" match.
		header = Fingerprint.fingerprintNoSort(header);
		String [] tokens = header.split(" ");
		for(int i=0;i<tokens.length;i++) {
			if(phoneHeaders.contains(tokens[i])) {
				return true;
			}
		}
		return phoneHeaders.contains(header);
	}
	

	public static boolean isValidTime(String value){
		return TimeConversion.isValidTime(value);
	}
}
