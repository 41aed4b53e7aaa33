/*
 * Phonetically clusters one column of text values. Each value has its digits stripped and each
 * space-separated word is encoded. The codes go into a PhoneticDataObject tree rooted at the first
 * code. An average word count computed during encoding sets both the depth at which the trees are
 * scored and the merge threshold. The scored results are then normalized and merged by
 * PhoneticResponseObjectUtils.
 */
package com.zoho.sheet2app.dc.dedup.phonetic;

import com.zoho.sheet2app.dc.dedup.DedupParams;
import com.zoho.sheet2app.dc.ClusterType;
import com.zoho.sheet2app.dc.dedup.responseUtils.PhoneticResponseObjectUtils;
import com.zoho.sheet2app.validator.FingerprintUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.Encoder;
import org.apache.commons.codec.EncoderException;

public class PhoneticDedup {
	private static final Logger LOGGER = Logger.getLogger(PhoneticDedup.class.getName());
	private Encoder encodingType = null;
	/**
	 * Incremented by encode for every word encoded, then divided by the entry count to get
	 * avgWords.
	 */
	private int wordCount = 0;
	private int avgWords;
	public PhoneticDedup(DedupParams params) throws InstantiationException, IllegalAccessException, ClassNotFoundException{
		// The encoder is loaded only for non-FINGERPRINT types; otherwise encodingType stays null.
		if(params.getPhoneticType() != ClusterType.FINGERPRINT)
			encodingType = getClass(params.getPhoneticType());
	}
	private static Encoder getClass(ClusterType clusterType) throws InstantiationException, IllegalAccessException, ClassNotFoundException{
		// Builds the class name from the enum's value inside commons-codec's language package and
		// instantiates it reflectively, so that value must name an Encoder class there.
		return (Encoder)Class.forName("org.apache.commons.codec.language." + clusterType.getValue()).newInstance();
	}
	
	public Set<TreeSet<Integer>> dedupSingleColumn(Iterator<Map.Entry<String, Integer>> itr) throws EncoderException
	{        
		int itrCount = 0; 
		HashMap<String, PhoneticDataObject> phoneticMap = new HashMap<String, PhoneticDataObject>();
		while(itr.hasNext())
		{
			Map.Entry<String,Integer> tempMap = (Map.Entry<String,Integer>)itr.next();
			String key = tempMap.getKey();
			int id = tempMap.getValue();
			key = FingerprintUtil.replaceDigits(key, "");
			// Values that are blank after digit removal are skipped, but itrCount still counts
			// them below, which lowers the average.
			if(key.trim().length() != 0){
				key = getKeyValue(key);
				PhoneticDataObject tempObj = new PhoneticDataObject();
				String[] keyVals = key.split(" ");
				tempObj.setKey(keyVals[0].trim());
				// Roots are keyed by the first code, so every value starting with the same encoded
				// word shares one tree.
				if(phoneticMap.containsKey(keyVals[0])){
					tempObj = phoneticMap.get(keyVals[0]);
					tempObj.setKeyInteger(key, id);
				}
				else{
					tempObj.setKeyInteger(key, id);
					phoneticMap.put(keyVals[0], tempObj);
				}
			}
			itrCount++;
		}
		if(itrCount > 0)
			avgWords = wordCount/itrCount;
		else
			avgWords = wordCount;
		LOGGER.log(Level.INFO, "Average word count : {0}", avgWords);
		Set<PhoneticResponseObject> results = new HashSet<PhoneticResponseObject>();
		Collection<PhoneticDataObject> values = phoneticMap.values();		
		Iterator<PhoneticDataObject> itr1 = values.iterator();
		while(itr1.hasNext()){
			PhoneticDataObject temp = itr1.next();			
			results.addAll(temp.getDupIndices(avgWords, 1));
		}
		double threshold = 0;
		// An average of 2 gives a threshold of 0.5. Any other average gives avg - 1, for example 3
		// gives 2.0.
		if(avgWords == 2)
			threshold = 0.5;
		else
			threshold = avgWords - 1 ;
		boolean smartMerge = true ;
		return PhoneticResponseObjectUtils.merge(PhoneticResponseObjectUtils.normalize(results), threshold, smartMerge);
	}
	
	private String getKeyValue(String key) throws EncoderException{
		key = encode(key);
		return key;
	}
	
	private String encode(String value) throws EncoderException{
		// The input is split on single spaces and each piece is encoded separately. The encoded
		// pieces are joined with one space, so the output has the same word count as the input.
		String[] splitString = value.split(" ");
		String code = "";
		wordCount += splitString.length;
		for (int i =0; i<splitString.length; i++){
				code = code + getEncodedValue(splitString[i])+" ";
		}
		code = code.trim();
		return code;
	}
	private String getEncodedValue(String value) throws EncoderException{
		return (String)encodingType.encode(value);
	}
	
	public static boolean checkNum(String value)
	{
	    int count = 0;
	    for(int i = 0; i<value.length(); i++)
	    {
	        char ch = value.charAt(i);
	        // The method returns false as soon as a digit appears and true when the loop finishes.
	        if(Character.isDigit(ch)) return false;
	        count++;
	    }
	    if(count == value.length()) return true;
	    return false;
	}
}
