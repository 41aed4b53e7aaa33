package com.zoho.sheet2app.cstore.operation.util;

import com.zoho.sheet2app.cstore.DataType;
import com.zoho.sheet2app.cstore.column.properties.DateProperties;
import com.zoho.sheet2app.cstore.operation.filter.FilterDataParsers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;

/**
 * This class contains functionalities used to compare redis table content
 */
public class RedisDataComparator implements Comparator<Map.Entry<Integer, String>>
{

	private DataType dataType;
	/**
	 * Multiplies every comparison result: 1 gives ascending order and -1 descending.
	 */
	private int sortOrder = 1;
	private boolean caseSensitive;
	private FilterDataParsers dataParsers;


	public RedisDataComparator(DataType dataType, int sortOrder)
	{
		this.dataType = dataType;
		this.sortOrder = sortOrder;
	}
 

	public RedisDataComparator(DataType dataType,int sortOrder,boolean caseSensitive)
	{
		this.dataType = dataType;
		this.sortOrder = sortOrder;
		this.caseSensitive=caseSensitive;
	}


	public FilterDataParsers getDataParsers(){
		return this.dataParsers;
	}


	public void setDataParsers(FilterDataParsers dataParsers){
		this.dataParsers=dataParsers;
	}


	@Override
	public int compare(Map.Entry<Integer, String> o1, Map.Entry<Integer, String> o2)
	{
		// Entries are ordered by value alone; keys take no part, so entries with equal values
		// compare as 0.
		return customCompare(o1.getValue(), o2.getValue(), sortOrder, dataType, dataParsers, true, caseSensitive);
	}




	/**
	 * Compares two string values with its sort order
	 * @param value1
	 * @param value2
	 * @param sortOrder
	 * @param dataType
	 * @param dataParsers
	 * @param blanksAtLast
	 * @return
	 */
	public static int compare(String value1, String value2, int sortOrder, DataType dataType, FilterDataParsers dataParsers, boolean blanksAtLast)
	{
		//case-sensitivity defaults to false
		return customCompare(value1, value2, sortOrder, dataType, dataParsers, blanksAtLast, false);
	}

	/**
	 * Compares two string values with its sort order with case-sensitivity.
	 * @param value1
	 * @param value2
	 * @param sortOrder
	 * @param dataType
	 * @param blanksAtLast
	 * @param caseSensitive
	 * @return
	 */
	public static int compare(String value1, String value2, int sortOrder, DataType dataType, boolean blanksAtLast,boolean caseSensitive)
	{
		// No parsers are passed, so dates use the fixed patterns below.
		return customCompare(value1, value2, sortOrder, dataType, null, blanksAtLast, caseSensitive);
	}

	/**
	 * Will place blank values last in ascending order
	 * @param value1
	 * @param value2
	 * @param sortOrder
	 * @param dataType
	 * @param dataParsers
	 * @param blanksAtLast
	 * @param caseSensitive
	 * @return
	 */
	private static int customCompare(String value1, String value2, int sortOrder, DataType dataType, FilterDataParsers dataParsers, Boolean blanksAtLast,boolean caseSensitive)
	{
		value1 = value1 == null ? "" : value1;
		value2 = value2 == null ? "" : value2;
		//Will place blank values last
		if(blanksAtLast!=null && blanksAtLast)
		{
			//Sort order will be 1 in asc and -1 in desc
			if (sortOrder==1)
			{
				// Only ascending order reaches this. Null counts as empty; an empty value compares
				// below a non-empty one, so negation moves it after: "" vs "abc" gives -(-3) = 3.
				if(value1==null || value1.trim().length()==0||value2==null || value2.trim().length()==0)
				{
					String first = value1 == null ? "" : value1;
					String second = value2 == null ? "" : value2;
					if(!caseSensitive){
						return -1*sortOrder*first.toLowerCase().compareTo(second.toLowerCase());
					}
					return -1*sortOrder*first.compareTo(second);

				}
			}
		}

		// A value that does not parse as a number falls through to text comparison; "10" vs "9" is
		// 10 > 9 here, whereas text puts "10" first.
		if (DataType.NUMBER.equals(dataType) || DataType.DECIMAL.equals(dataType))
		{
			try
			{
				Double dec1 = new Double(value1);
				Double dec2 = new Double(value2);
				return sortOrder * dec1.compareTo(dec2);
			}
			catch (Exception  e){

			}

		}
		else if (DataType.DATE.equals(dataType)) 
		{
			DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
			// The caller's parser replaces the default pattern; a parse failure on either value
			// falls through to text comparison.
			if (dataParsers != null)
			{
				df = dataParsers.getDateParser();
			}
			try
			{
				Date d1 = df.parse(value1);
				Date d2 = df.parse(value2);
				return sortOrder * d1.compareTo(d2);
			} 
			catch (Exception e)
			{

			}
		}
		else if (DataType.DATE_TIME.equals(dataType))
		{
			DateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
			if (dataParsers != null)
			{
				df = dataParsers.getDateTime24Parser();
			}
			try 
			{
				Date d1 = df.parse(value1);
				Date d2 = df.parse(value2);
				return sortOrder * d1.compareTo(d2);
			} 
			catch (Exception e) 
			{
			}
		}
		else  if (DataType.TIME.equals(dataType)) {

			try
			{
				// DateUtils tries each accepted pattern in turn and throws if none match, which
				// also ends in text comparison.
				Date d1 = DateUtils.parseDate(value1, DateProperties.ACCEPTED_TIME_FORMATS);
				Date d2 = DateUtils.parseDate(value2, DateProperties.ACCEPTED_TIME_FORMATS);
				return sortOrder * d1.compareTo(d2);
			} 
			catch (Exception e) 
			{
			}
		}

		// Lowercasing both sides makes "Apple" and "apple" equal.
		if(!caseSensitive)
		{
			return sortOrder * value1.toLowerCase().compareTo(value2.toLowerCase());
		}
		return sortOrder * value1.compareTo(value2);
	}


}
