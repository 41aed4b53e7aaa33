/*
 * Decides whether a column header hints at a data type by checking its words against a fixed
 * keyword set for each type key: phone number, currency, time and the ID marker.
 * doesHeaderMatchDataType normalises the header through fingerprintHeader. It then tests each
 * whitespace-separated token, and finally the whole string, against the chosen set.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils;

import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;
import com.zoho.sheet2app.validator.FingerprintUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

public class HeaderNameAnalyserUtils {

	public static final String TEXT_INDENTIFIER = "ID";
	/**
	 * Keyed by the toString of the type constants plus TEXT_INDENTIFIER, so callers must pass
	 * exactly those strings; it is filled only in the static block below.
	 */
	private static HashMap<String, HashSet<String>> headerMap = new HashMap<String, HashSet<String>>();

	static {
		HashSet<String> phoneSet = new HashSet<>();
		phoneSet.add("phone");
		phoneSet.add("phone number");
		phoneSet.add("contact number");
		phoneSet.add("Contact");
		phoneSet.add("telephone");
		phoneSet.add("tel");
		phoneSet.add("fax");
		phoneSet.add("toll");
		phoneSet.add("cell");
		phoneSet.add("home");
		phoneSet.add("residence");
		phoneSet.add("pager");
		phoneSet.add("mobile");
		phoneSet.add("helpline");
		phoneSet.add("help line");
		phoneSet.add("landline");
		headerMap.put(StringType.PHONE_NUMBER.toString(), phoneSet);
		HashSet<String> currencySet = new HashSet<String>();
		currencySet.add("currency");
		currencySet.add("price");
		currencySet.add("MRP");
		currencySet.add("cost");
		currencySet.add("wages");
		headerMap.put(NumericType.CURRENCY.toString(), currencySet);
		HashSet<String> timeSet = new HashSet<String>();
		timeSet.add("time");
		headerMap.put(DateType.TIME.toString(), timeSet);
		HashSet<String> idSet = new HashSet<String>();
		idSet.add("id");
		idSet.add("identification");
		idSet.add("unique");
		headerMap.put(TEXT_INDENTIFIER, idSet);

	}

	public static boolean doesHeaderMatchDataType(String headerName, String dataType) {
		// Null or empty headers return false, as do types that have no keyword set.
		if (headerName == null || headerName.length() == 0)
			return false;
		if (headerMap.containsKey(dataType)) {
			headerName = fingerprintHeader(headerName);
			String[] headerTokens = headerName.split("\\s");
			for (int i = 0; i < headerTokens.length; i++) {
				if (headerMap.get(dataType).contains(headerTokens[i])) {
					return true;
				}
			}
			// Multi-word entries such as "help line" can only match here, because the tokens
			// checked above never contain whitespace.
			return headerMap.get(dataType).contains(headerName);
		}
		return false;

	}

	private static String fingerprintHeader(String headerName) {
		headerName = FingerprintUtil.fingerprintNoSort(headerName);
		// Drops every character other than ASCII letters and whitespace, so digits and punctuation
		// left by the fingerprint cannot spoil a token match.
		Pattern number = Pattern.compile("[^A-Za-z\\s]");
		headerName = number.matcher(headerName).replaceAll("");
		return headerName;
	}

}
