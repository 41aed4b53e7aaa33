/*
 * Read-only analyses over one stored column, plus a subset check between two columns. Every method
 * walks the column with a RedisReadonlyColumnList iterator of row id to cell value. Each method
 * either skips blank values or groups them, then either folds the values into a local set, map or
 * running sum or stops at the first value that decides the result. The frequency methods group row
 * ids by value and sort the groups with RedisDataComparator for a data type. The subset check
 * collects the parent values first and then tests each child value, using either a Java set or a
 * temporary Redis set depending on RedisDataStore.inMemory.
 */
package com.zoho.sheet2app.cstore.operation;

import com.zoho.sheet2app.cstore.DataType;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisReadonlyColumnList;
import com.zoho.sheet2app.cstore.column.properties.DateProperties;
import com.zoho.sheet2app.cstore.column.properties.DecimalProperties;
import com.zoho.sheet2app.cstore.column.properties.NumberProperties;
import com.zoho.sheet2app.cstore.column.properties.Properties;
import com.zoho.sheet2app.cstore.column.validator.ValidatorUtils;
import com.zoho.sheet2app.cstore.operation.util.RedisDataComparator;
import com.zoho.sheet2app.validator.datetime.DateFormats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class Analysis {
	private static final Logger LOGGER = Logger.getLogger(Analysis.class.getName());	
	
	/**
	 * Gets the Average of the column
	 * Will work only if the column is a numeric column
	 * Non numerical values will be ignored while calculating average
	 * @param jedis
	 * @param storeId
	 * @param tableId
	 * @param colId
	 */
	public static double getAverage(Jedis jedis, String storeId, String tableId, int colId) throws Exception {
		// The running total and count include parsed numbers only, so blanks and unparsable text
		// add to neither.
		double sum = 0;
		int noOfNumbers= 0;
		try {			
			RedisReadonlyColumnList list = new RedisReadonlyColumnList(jedis, storeId, tableId, colId);
			Iterator<Map.Entry<Integer, String>> itr = list.iterator();
			while (itr.hasNext()) {
				Map.Entry<Integer, String> entry = itr.next();
				String value = entry.getValue();
				if (value == null || value.trim().length() == 0) {
					continue;
				}
				try{
					Double numericValue = Double.parseDouble(value);
					sum = sum + numericValue;
					noOfNumbers ++;
				}
				catch(Exception e){
					continue;
				}
			}	
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while finding column average::", e);
			throw e;
		}
		// With no numeric values the average is 0, not NaN; for example, "2", "x", "", "4" gives 6
		// / 2 = 3.
		return (noOfNumbers != 0) ? (sum / noOfNumbers) : 0;
	}
	
	/**
	 * Returns the non-blank value that first reaches the highest count, or null if no value
	 * repeats or reading fails. maxCount starts at 1, and a new value is stored with count 1
	 * without becoming the answer, so a value can only be chosen on its second occurrence. Ties go
	 * to the value that reached the count first: for a, b, b, a, b reaches 2 first and a's 2 is
	 * not greater, so b is returned.
	 */
	public static String getMostFrequent(Jedis jedis, String storeId, String tableId, int colId){
		try{
			HashMap<String, Integer> frequencyMap = new HashMap<String, Integer>();
			int maxCount = 1;
			String maxOccurenceValue = null;
			RedisReadonlyColumnList list = new RedisReadonlyColumnList(jedis, storeId, tableId, colId);
			Iterator<Map.Entry<Integer, String>> itr = list.iterator();
			while (itr.hasNext()) {
				Map.Entry<Integer, String> entry = itr.next();
				String value = entry.getValue();
				if (value == null || value.trim().length() == 0) {
					continue;
				}
				if(frequencyMap.containsKey(value))
				{
					int count = frequencyMap.get(value);
					count = count+1;
					frequencyMap.put(value, count);
					if(count > maxCount)
					{
						maxCount = count;
						maxOccurenceValue = value;
					}
				}
				else{
					frequencyMap.put(value, 1);
				}
			}
			return maxOccurenceValue;
		} 
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while finding max occurrence::", e);
		}
		return null;
	}
	
	/**
	 * Collects the distinct non-blank values in upper case, so "yes" and "YES" are one value, and
	 * returns null as soon as a third distinct value appears. The result therefore holds at most
	 * two values and is empty for an all-blank column. Values are not trimmed, so " yes" and "yes"
	 * differ. An exception also gives null.
	 */
	public static Set<String> isDecisionBox(Jedis client, String storeId, String tableId, int colId){
		try{
			Set<String> values=new HashSet<String>();
			RedisReadonlyColumnList list = new RedisReadonlyColumnList(client, storeId, tableId, colId);
			Iterator<Map.Entry<Integer, String>> itr = list.iterator();
			while (itr.hasNext()) {
				Map.Entry<Integer, String> entry = itr.next();
				String value = entry.getValue();
				if (value == null || value.trim().length() <= 0) {
					continue;
				}
				value=value.toUpperCase();
				values.add(value);
				if(values.size()>2)
				{
					return null;
				}
			}
				return values;
		} 
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while finding max occurrence::");
		}
		return null;
	}
	
	/**
	 * Returns true at the first null or whitespace-only cell; an empty column or an exception
	 * gives false.
	 */
	public static boolean hasBlanks(Jedis jedis, String storeId, String tableId, int colId)
	{
		try{
			RedisReadonlyColumnList list = new RedisReadonlyColumnList(jedis, storeId, tableId, colId);
			Iterator<Map.Entry<Integer, String>> itr = list.iterator();
			while (itr.hasNext()) {
				Map.Entry<Integer, String> entry = itr.next();
				String value = entry.getValue();
				if (value == null || value.trim().length() == 0) {
					return true;
				}
			}
			return false;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while checking for blanks::");
		}
		return false;
	}
	
	/**
	 * Groups row ids by their exact, untrimmed value, with null grouped as the empty string, and
	 * returns the groups sorted by value for the given data type. The list has one entry per
	 * distinct value, and each TreeSet keeps its row ids in ascending order.
	 */
	public static ArrayList<Map.Entry<String, TreeSet<Integer>>> getFrequencyMapWithRows(Jedis jedis, String storeId, String tableId, int colId, DataType cdataType) throws Exception
	{
		Map<String, TreeSet<Integer>> frequencyMap = new HashMap<String, TreeSet<Integer>>();
		try {
			RedisReadonlyColumnList list = new RedisReadonlyColumnList(jedis, storeId, tableId, colId);
			Iterator<Map.Entry<Integer, String>> itr = list.iterator();
			while (itr.hasNext()) {
				Map.Entry<Integer, String> entry = itr.next();
				String value = entry.getValue();
				if (value == null) {
					value = "";
				}
				TreeSet<Integer> rowIdList = null;
				if (frequencyMap.containsKey(value)) {
					rowIdList = frequencyMap.get(value);
				}
				else {
					rowIdList = new TreeSet<Integer>();
				}
				rowIdList.add(entry.getKey());
				frequencyMap.put(value, rowIdList);
			}
			ArrayList<Map.Entry<String, TreeSet<Integer>>> frequencyEntryList = new ArrayList<Map.Entry<String,TreeSet<Integer>>>();
			frequencyEntryList.addAll(frequencyMap.entrySet());
			frequencyMap.clear();

			Collections.sort(frequencyEntryList, getFrequencyEntryComparator(cdataType));
			return frequencyEntryList;
		} 
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting frequency map::", e);
			throw e;
		}
	}

	/**
	 * Groups row ids by exact cell value, with null counted as the empty string, as
	 * getFrequencyMapWithRows does. Each value maps to {"rows": TreeSet of row ids, "valid": whether
	 * the properties accept it}; blank values, and every value when properties is null, are valid.
	 * typeName and dateFormat are the request values the properties were built from; the properties
	 * also give the data type the groups are ordered by.
	 */
	public static ArrayList<Map.Entry<String, Map<String, Object>>> getFrequencyMap(Jedis jedis, String storeId, String tableId, int colId, String typeName, Properties properties, DateFormats dateFormat) throws Exception
	{
		Map<String, Map<String, Object>> frequencyMap = new HashMap<String, Map<String, Object>>();
		try {
			RedisReadonlyColumnList list = new RedisReadonlyColumnList(jedis, storeId, tableId, colId);
			Iterator<Map.Entry<Integer, String>> itr = list.iterator();
			while (itr.hasNext()) {
				Map.Entry<Integer, String> entry = itr.next();
				String value = entry.getValue();
				if (value == null) {
					value = "";
				}
				// Validity is computed once per distinct value, on its first occurrence; later
				// rows with the same value only add their row id.
				Map<String, Object> valueInfo = frequencyMap.get(value);
				if (valueInfo == null) {
					valueInfo = new HashMap<String, Object>();
					valueInfo.put("rows", new TreeSet<Integer>());
					valueInfo.put("valid", properties == null || value.trim().length() == 0 || ValidatorUtils.isValidCellValue(properties, value));
					frequencyMap.put(value, valueInfo);
				}
				((TreeSet<Integer>) valueInfo.get("rows")).add(entry.getKey());
			}
			ArrayList<Map.Entry<String, Map<String, Object>>> frequencyEntryList = new ArrayList<Map.Entry<String, Map<String, Object>>>();
			frequencyEntryList.addAll(frequencyMap.entrySet());
			frequencyMap.clear();

			// The sort type comes from the properties class. Date columns map to TIME, then
			// DATE_TIME, then DATE, in that order of checks. DecimalProperties is tested before
			// NumberProperties, and any other properties, or null, sorts as TEXT.
			DataType cdataType = DataType.TEXT;
			if (properties instanceof DateProperties) {
				DateProperties dateProperties = (DateProperties) properties;
				cdataType = dateProperties.isTime() ? DataType.TIME : (dateProperties.isHasTime() ? DataType.DATE_TIME : DataType.DATE);
			} else if (properties instanceof DecimalProperties) {
				cdataType = DataType.DECIMAL;
			} else if (properties instanceof NumberProperties) {
				cdataType = DataType.NUMBER;
			}
			Collections.sort(frequencyEntryList, getValidatedFrequencyEntryComparator(cdataType));
			return frequencyEntryList;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting frequency map::", e);
			throw e;
		}
	}
	
	/**
	 * Checks if the given column is unique
	 * It means the values in the given column are not duplicated
	 * Remember - this method will not check for "blanks"
	 * If you need to check for unique column with one blank, check for hasBlanks() also 
	 * @param jedis
	 * @param storeId
	 * @param tableId
	 * @param colId
	 */
	public static boolean isUniqueColumn(Jedis jedis, String storeId, String tableId, int colId) throws Exception {
		long t1 = System.currentTimeMillis();
		String computationKey = storeId + ":isUnique";
		int expiryTime = (5*60);
    	boolean isExpirySet = false;
		try {			
			RedisReadonlyColumnList list = new RedisReadonlyColumnList(jedis, storeId, tableId, colId);
			Iterator<Map.Entry<Integer, String>> itr = list.iterator();
			Set<String> set = new HashSet<String>();
			while (itr.hasNext()) {
				Map.Entry<Integer, String> entry = itr.next();
				String value = entry.getValue();
				if (value == null) {
					continue;
				}
				// Values are trimmed before comparison, so "a" and " a " count as duplicates,
				// while blank cells are skipped entirely.
				value = value.trim();
				if (value.length() <= 0) {
					continue;
				}
				boolean added = set.add(value);
				if (!added) {
					// Returns at the first duplicate, so the timing line is logged only when the
					// column is unique.
					return false;
				}
			}		
			LOGGER.log(Level.INFO,"Time taken for Unique checker::" + (System.currentTimeMillis() - t1));
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while checking if column is unique::", e);
			throw e;
		}
		return true;
	}

	/**
	 * Works like isSubsetColumn but also fails when a non-empty parent value occurs more than
	 * once.
	 */
	public static boolean isSubsetOfUniqueParentColumn(Jedis jedis, String storeId, String parentTable, int parentColId, String childTable, int childColId)
	{
		return isSubsetColumn(jedis, storeId, parentTable, parentColId, childTable, childColId, true);
	}

	/**
	 * Returns true when each child cell value occurs among the parent column's non-empty values;
	 * any failure gives false.
	 */
	public static boolean isSubsetColumn(Jedis jedis, String storeId, String parentTable, int parentColId, String childTable, int childColId)
	{
		return isSubsetColumn(jedis, storeId, parentTable, parentColId, childTable, childColId, false);
	}

	/**
	 * RedisDataStore.inMemory chooses between a local HashSet and a Redis set at storeId:isSubset
	 * that is deleted afterwards. Both paths collect the parent values first, skipping only null
	 * and zero-length ones, so whitespace-only values are kept. They then test every child value
	 * and return at the first one not found.
	 */
	private static boolean isSubsetColumn(Jedis jedis, String storeId, String parentTable, int parentColId, String childTable, int childColId, boolean uniqueParentCheck)
	{

		if (RedisDataStore.inMemory) {
			try {
				Set<String> set = new HashSet<String>();
				RedisReadonlyColumnList list = new RedisReadonlyColumnList(jedis, storeId, parentTable, parentColId);
				Iterator<Map.Entry<Integer, String>> itr = list.iterator();

				while (itr.hasNext()) {
					Map.Entry<Integer, String> entry = itr.next();
					String value = entry.getValue();
					if (value == null || value.length() == 0) {
						continue;
					}
					boolean added = set.add(value);
					if (uniqueParentCheck && !added) {
						return false;
					}
				}
				RedisReadonlyColumnList list2 = new RedisReadonlyColumnList(jedis, storeId, childTable, childColId);
				Iterator<Map.Entry<Integer, String>> itrForSublist = list2.iterator();

				while (itrForSublist.hasNext()) {
					Map.Entry<Integer, String> entry = itrForSublist.next();
					String value = entry.getValue();
					// Child values are not filtered, so a null or empty child cell is never in the
					// set and makes the result false.
					if (!set.contains(value)) {
						return false;
					}
				}
				return true;
			}
			catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while checking if a column is a subset:: {0}", e);
				return false;
			}
		}
		else {
			String computationKey = storeId + ":isSubset";
			int expiryTime = (5*60);
			boolean isExpirySet = false;
			try {
				RedisReadonlyColumnList list = new RedisReadonlyColumnList(jedis, storeId, parentTable, parentColId);
				Iterator<Map.Entry<Integer, String>> itr = list.iterator();

				while (itr.hasNext()) {
					Map.Entry<Integer, String> entry = itr.next();
					String value = entry.getValue();
					if (value == null || value.length() == 0) {
						continue;
					}
					// sadd returns how many members were new, so 0 means the value was already in
					// the set, which marks a duplicate parent value.
					long added = jedis.sadd(computationKey, value);
					// The expiry is set once, after the first add creates the key, so the
					// temporary set expires after 300 seconds even if the finally block cannot
					// delete it.
					if (!isExpirySet) {
						jedis.expire(computationKey, expiryTime);
						isExpirySet = true;
					}
					if (uniqueParentCheck && added == 0) {
						return false;
					}
				}
				RedisReadonlyColumnList list2 = new RedisReadonlyColumnList(jedis, storeId, childTable, childColId);
				Iterator<Map.Entry<Integer, String>> itrForSublist = list2.iterator();

				while (itrForSublist.hasNext()) {
					Map.Entry<Integer, String> entry = itrForSublist.next();
					String value = entry.getValue();
					// sadd returns 1 only for a value not yet in the set, meaning one missing from
					// the parent column, so the first such child value ends the check with false.
					long added = jedis.sadd(computationKey, value);
					if (added == 1) {
						return false;
					}
				}
				return true;
			}
			catch (Exception e) {
				// Failures are logged and reported as not a subset.
				LOGGER.log(Level.SEVERE, "Exception while checking if a column is a subset::", e);
				return false;
			}
			finally {
				// The temporary set is removed on every exit, including early returns and
				// exceptions.
				if (jedis != null) {
					jedis.del(computationKey);
				}
			}
		}
	}

    /**
     * Orders entries by value only, through RedisDataComparator with the given data type; the row
     * sets play no part in the order.
     */
    private static Comparator<Map.Entry<String, TreeSet<Integer>>> getFrequencyEntryComparator(final DataType cdataType) {
		return new Comparator<Map.Entry<String,TreeSet<Integer>>>() {
				@Override
				public int compare(Map.Entry<String, TreeSet<Integer>> entry1, Map.Entry<String, TreeSet<Integer>> entry2) {
					return RedisDataComparator.compare(entry1.getKey(), entry2.getKey(), 1, cdataType, false, false);
				}
			};  
		}

		/**
		 * Applies the same value-only ordering to entries that carry rows and validity, so
		 * validity does not affect the order.
		 */
		private static Comparator<Map.Entry<String, Map<String, Object>>> getValidatedFrequencyEntryComparator(final DataType cdataType) 
		{  
			return new Comparator<Map.Entry<String,Map<String,Object>>>() {
	    		@Override
				public int compare(Map.Entry<String, Map<String, Object>> entry1, Map.Entry<String, Map<String, Object>> entry2) {
					return RedisDataComparator.compare(entry1.getKey(), entry2.getKey(), 1, cdataType, false, false);
				}
			};  
	    }
}
