/*
 * Supplies the reserved-word list. When the set from ZCRSettings has any entries, they are copied
 * into a new array followed by the fixed missingKeywords entries. Otherwise the built-in keywords
 * array is returned.
 */
package com.zoho.sheet2app.external.creator.deluge;

import com.zoho.sheet2app.external.creator.ZCRSettings;

import java.util.Set;

public class DelugeKeywordsList {

	private static String[] keywords		= {"date","container","year","subject","Added_User_Id","Modified_User_Id","Added_Location","float","Modified_User_IP_Address","features","Container","else","invokeurl","action","ID","if","new","columntwo","void","in","old","count","this","index","formdata","list","each","push","Added_User_IP_Address","input","as","condition","field",
			"month","null","left","sender","unique","true","must","actions","request","string","bool","columnone","for","Record_Status","medium","delete","customize","can","sf","file","sharedby","scope","Added_User","row","map","Added_Time","on","Modified_User","include","Modified_Time","cf","Modified_Location","ticket","column",
			"length","false","columnthree","right","int","response","window","return","first_name","last_name","prefix","suffix","update","cancel","address_line_1","address_line_2","district_city","state_province","postal_Code","country","latitude","longitude"};
	/**
	 * These entries are added after the settings-provided words. The same words also close the
	 * keywords fallback array.
	 */
	private static String[] missingKeywords = {"first_name","last_name","prefix","suffix","update","cancel","address_line_1","address_line_2","district_city","state_province","postal_Code","country","latitude","longitude"};
	
	public static String[] getList() {

		Set<String> words = ZCRSettings.getReservedWordsSet();
		if (words.size() > 0) {
			// The array is sized for both sources, so the two loops fill it exactly: a set of 3
			// words gives an array of 3 + 14 = 17. A word present in both sources appears twice.
			String wordsArray[] = new String[words.size() + missingKeywords.length];
			int i = 0;
			for (String word : words) {
				wordsArray[i++] = word;
			}
			for(String word : missingKeywords) {
				wordsArray[i++] = word;
			}
			return wordsArray;
		} else {
			// This returns the shared static array itself rather than a copy, so a caller that
			// writes into it changes what later calls return.
			return keywords;
		}
	}
}
