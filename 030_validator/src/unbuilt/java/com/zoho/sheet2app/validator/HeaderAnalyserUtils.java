/*
 * Classifies column header text into a few type labels by keyword lookup. A header is
 * fingerprinted (lowercased, symbols and digits removed) and split on whitespace. A type matches
 * when any token is in that type's keyword set. headerMap is filled once in the static initializer
 * and only read afterwards.
 */
package com.zoho.sheet2app.validator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

public class HeaderAnalyserUtils {
	
	public final static String TEXT_INDENTIFIER = "ID";
	public final static String PHONE_NUMBER = "PHONE_NUMBER";
	public final static String CURRENCY = "CURRENCY";
	public final static String TIME = "TIME";
	public final static String GEO_IDENTIFIER = "GEO";
	public final static String NAME = "NAME";
	public final static String ADDRESS = "ADDRESS";
	

	/**
	 * Keyed by the type constants above. Each value is the keyword set compared against
	 * fingerprinted header tokens.
	 */
	private static HashMap<String,HashSet<String>> headerMap = new HashMap<String,HashSet<String>>();
	
	static {
		HashSet<String> phoneSet = new HashSet<String>();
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
		headerMap.put(PHONE_NUMBER, phoneSet);
	
		HashSet<String> currencySet = new HashSet<String>();
		currencySet.add("currency");
		currencySet.add("price");
		currencySet.add("MRP");
		currencySet.add("cost");
		currencySet.add("wages");
		headerMap.put(CURRENCY,currencySet);
		
		HashSet<String> timeSet = new HashSet<String>();
		timeSet.add("time");
		headerMap.put(TIME,timeSet);
		
		HashSet<String> idSet = new HashSet<String>();
		idSet.add("id");
		idSet.add("identification");
		idSet.add("unique");
		headerMap.put(TEXT_INDENTIFIER, idSet);
		
		HashSet<String> nameSet = new HashSet<String>();
		nameSet.add("name");
		nameSet.add("prefix");
		nameSet.add("first");
		nameSet.add("last");
		nameSet.add("suffix");
		nameSet.add("first");
		nameSet.add("last");
		nameSet.add("middle");
		nameSet.add("surname");
		nameSet.add("family");
		headerMap.put(NAME,nameSet);
		

		HashSet<String> addressSet = new HashSet<String>();
		addressSet.add("city");
		addressSet.add("address");
		addressSet.add("street");
		addressSet.add("country");
		addressSet.add("state");
		addressSet.add("district");
		addressSet.add("province");
		addressSet.add("region");
		addressSet.add("territory");
		addressSet.add("postal");
		addressSet.add("addressline");
		addressSet.add("zipcode");
		addressSet.add("zip");
		addressSet.add("postalcode");
		headerMap.put(ADDRESS,addressSet);
		
		HashSet<String> geoSet = new HashSet<String>();
		geoSet.add("latitude");
		geoSet.add("longitude");
		headerMap.put(GEO_IDENTIFIER,geoSet);
	}
	
	/**
	 * Returns false for a null or empty header and for a type missing from headerMap. Example:
	 * "Mobile No." fingerprints to "mobile no", and its token "mobile" matches PHONE_NUMBER.
	 */
	public static boolean doesHeaderMatchDataType(String headerName,String dataType) {
		if(headerName==null || headerName.length()==0) {
			return false;
		}
		if(headerMap.containsKey(dataType)) {
			headerName = fingerprintHeader(headerName);
			String [] headerTokens = headerName.split("\\s");
			for(int i=0;i<headerTokens.length;i++) {
				if(headerMap.get(dataType).contains(headerTokens[i])) {
					return true;
				}
			}
			// Tokens are single words, so multi-word entries such as "help line" can only match
			// through this whole-header check.
			return headerMap.get(dataType).contains(headerName);
		}
		return false;
	}
	
	/**
	 * headerMap is a HashMap, so its keys come in no set order. A header whose tokens hit two
	 * sets, such as "home address", may therefore return either type. Returns null when no token
	 * matches.
	 */
	public static String getHeaderType(String headerName) {
		if(headerName==null || headerName.length()==0) {
			return null;
		}
		headerName = fingerprintHeader(headerName);
		String [] headerTokens = headerName.split("\\s");
		for(String k:headerMap.keySet()) {
			for(int i=0;i<headerTokens.length;i++) {
				if(headerMap.get(k).contains(headerTokens[i])) {
					return k;
				}
			}
		}
		return null;
	}
	
	/**
	 * Example: "Phone #2" becomes "phone 2" after symbol removal, then "phone " after digit
	 * replacement, then "phone" after trimming. The extra pattern also clears all-digit headers,
	 * which getFingerprint leaves untouched, so "123" becomes "".
	 */
	private static String fingerprintHeader(String headerName) {
		headerName = FingerprintUtil.getFingerprint(headerName,true);
		Pattern number = Pattern.compile("[^A-Za-z\\s]");
		headerName = number.matcher(headerName).replaceAll("");
		return headerName;
	}
	
	/**
	 * Splits the raw header on whitespace, underscores and hyphens. Returns "" when the
	 * fingerprinted first token is a keyword of the type, otherwise the raw first token:
	 * "Home_Phone" gives "" and "office_phone" gives "office". An unknown type or a null header
	 * throws.
	 */
	public static String getHeaderPrefix(String headerName,String type) {
		String [] headerTokens = headerName.split("[\\s_-]");
		if(headerMap.get(type).contains(FingerprintUtil.getFingerprint(headerTokens[0], true))) {
			return "";
		}
		return headerTokens[0];
	}

}
