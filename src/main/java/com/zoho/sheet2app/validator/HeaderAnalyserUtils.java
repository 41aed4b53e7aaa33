package com.zoho.sheet2app.validator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

public class HeaderAnalyserUtils {
	
	// Header types
	public static final String TEXT_INDENTIFIER = "ID";
	/**
	 * These values are the keys of headerMap; doesHeaderMatchDataType and getHeaderPrefix expect
	 * one of them as the type.
	 */
	public static final String PHONE_NUMBER = "PHONE_NUMBER";
	public static final String CURRENCY = "CURRENCY";
	public static final String TIME = "TIME";
	public static final String GEO_IDENTIFIER = "GEO";
	public static final String NAME = "NAME";
	public static final String ADDRESS = "ADDRESS";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String DATE_OF_BIRTH = "DATE_OF_BIRTH";
	public static final String SUM_AGGREGATION_HEADERS = "SUM_AGGREGATION_HEADERS";
	public static final String GENDER = "GENDER";
	
	/**
	 * Filled once in the static block below and only read afterwards.
	 */
	private static HashMap<String, HashSet<String>> headerMap = new HashMap<String, HashSet<String>>();

	static {
		// Headers are lower-cased and reduced to single words before lookup, so an entry is found
		// only in that form.
		HashSet<String> phoneWords = new HashSet<>();
		phoneWords.add("phone");
		phoneWords.add("phone number");
		phoneWords.add("contact number");
		phoneWords.add("Contact");
		phoneWords.add("telephone");
		phoneWords.add("tel");
		phoneWords.add("fax");
		phoneWords.add("toll");
		phoneWords.add("cell");
		phoneWords.add("home");
		phoneWords.add("residence");
		phoneWords.add("pager");
		phoneWords.add("mobile");
		phoneWords.add("helpline");
		phoneWords.add("help line");
		phoneWords.add("landline");
		headerMap.put(PHONE_NUMBER, phoneWords);
		
		HashSet<String> currencyWords = new HashSet<String>();
		currencyWords.add("currency");
		currencyWords.add("price");
		currencyWords.add("MRP");
		currencyWords.add("cost");
		currencyWords.add("wages");
		headerMap.put(CURRENCY, currencyWords);
		
		HashSet<String> timeWords = new HashSet<String>();
		timeWords.add("time");
		headerMap.put(TIME, timeWords);
		
		HashSet<String> idWords = new HashSet<String>();
		idWords.add("id");
		idWords.add("identification");
		idWords.add("unique");
		headerMap.put(TEXT_INDENTIFIER, idWords);
		
		HashSet<String> nameWords = new HashSet<String>();
		nameWords.add("name");
		nameWords.add("prefix");
		nameWords.add("first");
		nameWords.add("last");
		nameWords.add("suffix");
		nameWords.add("first");
		nameWords.add("last");
		nameWords.add("middle");
		nameWords.add("surname");
		nameWords.add("family");
		headerMap.put(NAME, nameWords);
		
		HashSet<String> addressWords = new HashSet<String>();
		addressWords.add("city");
		addressWords.add("address");
		addressWords.add("street");
		addressWords.add("country");
		addressWords.add("state");
		addressWords.add("district");
		addressWords.add("province");
		addressWords.add("region");
		addressWords.add("territory");
		addressWords.add("postal");
		addressWords.add("addressline");
		addressWords.add("zipcode");
		addressWords.add("zip");
		addressWords.add("postalcode");
		headerMap.put(ADDRESS, addressWords);
		
		HashSet<String> geoWords = new HashSet<String>();
		geoWords.add("latitude");
		geoWords.add("longitude");
		headerMap.put(GEO_IDENTIFIER,geoWords);
		
		HashSet<String> descriptionWords = new HashSet<String>();
		descriptionWords.add("comments");
		descriptionWords.add("notes");
		descriptionWords.add("description");
		headerMap.put(DESCRIPTION, descriptionWords);
		
		HashSet<String> dateWords = new HashSet<String>();
		dateWords.add("birth");
		dateWords.add("joining");
		dateWords.add("entry");
		dateWords.add("exit");
		dateWords.add("death");
		headerMap.put(DATE_OF_BIRTH, dateWords);
		
		HashSet<String> sumWords = new HashSet<String>();
		sumWords.add("total");
		sumWords.add("expenditure");
		sumWords.add("amount");
		sumWords.add("gross");
		headerMap.put(SUM_AGGREGATION_HEADERS, sumWords);
		
		HashSet<String> genderWords = new HashSet<String>();
		genderWords.add("gender");
		headerMap.put(GENDER, genderWords);
	}
	
	/*
	 * Checks for pre defined type headers
	 */
	public static boolean doesHeaderMatchDataType(String headerName,String dataType) {
		
		// header must not be empty
		if(headerName!=null && headerName.length()!=0) {
			
			// check for predefined headers for particular data type
			if(headerMap.containsKey(dataType)) {
				
				// Perform fingerprint operation over the header
				headerName = fingerprintHeader(headerName);
				// Splits on one whitespace character. The trailing space left by fingerprintKey
				// adds no empty token, because split drops trailing empty strings.
				String[] headerTokens = headerName.split("\\s");
				
				/*
				 * iterate the header tokens
				 * for each header token, see if this token match any of the headers in the requested type
				 *      if so return true
				 */
				for (int i = 0; i < headerTokens.length; i++) {
					// One matching word is enough: "customer phone" matches PHONE_NUMBER.
					if(headerMap.get(dataType).contains(headerTokens[i])) {
						return true;
					}
				}
				// Otherwise check for an exact match of the whole header
				return (headerMap.get(dataType).contains(headerName));
			}
			// A type that is not a key of headerMap never matches.
			return false;
		} else	return false;
	}
	
	/*
	 * Return the pre defined header type if exists
	 */
	public static String getHeaderType(String headerName) {
		if(headerName != null && headerName.length() != 0) {
			// a) Perform fingerprint operation if required.
			headerName = fingerprintHeader(headerName);
			
			// b) convert the headername to tokens
			String[] headerTokens = headerName.split("\\s");
			
			// c) iterate the map keys and see if the header token match any of the existing header
			for (String k : headerMap.keySet()) {
				// The first matching type wins, and HashMap key order is unspecified. A header
				// with words from two types, such as "total cost", may therefore return either.
				for (int i = 0; i < headerTokens.length; i++) {
					if(headerMap.get(k).contains(headerTokens[i])) {
						return k;
					}
				}
			}
			return null;
		} else	return null;
	}
	
	/**
	 * Example: "Phone_No.2" becomes "phone no" after fingerprinting and "no phone " after sorting,
	 * giving the tokens "no" and "phone".
	 */
	private static String fingerprintHeader(String headerName) {
		headerName = FingerprintUtil.getFingerprint(headerName, true);
		headerName = FingerprintUtil.fingerprintKey(headerName);
		Pattern pattern = Pattern.compile("[^A-Za-z\\s]");
		// Removes digits that getFingerprint keeps in values without letters; "123" reduces to a
		// blank and gives no tokens.
		headerName = pattern.matcher(headerName).replaceAll("");
		return headerName;
	}
	
	/*
	 * Returns the first token of the header, or an empty string
	 * if that token is one of the known words for the given type
	 */
	public static String getHeaderPrefix(String headerName,String type) {
		// headerName must not be null, and type must be a key of headerMap, otherwise get returns
		// null and contains throws. Splits on whitespace, "_" and "-".
		String[] headerTokens = headerName.split("[\\s_-]");
		// "first_name" with NAME returns "", while "Billing Address" with ADDRESS returns
		// "Billing" in its original case.
		if(headerMap.get(type).contains(FingerprintUtil.getFingerprint(headerTokens[0],true))) {
			return "";
		} else	return headerTokens[0];
	}
}
