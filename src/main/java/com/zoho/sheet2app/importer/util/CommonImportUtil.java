/*
 * Reclassifies text and number columns of an imported database as address, name or phone number by
 * sampling their values. For each non-parent column it gathers up to five non-empty values after
 * the header. It then tries the address, person-name and phone checks in that order, and on the
 * first match renames the column type and moves on. The address and name checks call
 * AddressExtractorUtil and EntityFinderUtil with the import's API token and run only when name and
 * address detection is enabled; the phone check runs regardless. Any exception is logged and ends
 * the pass, leaving earlier changes in place.
 */
package com.zoho.sheet2app.importer.util;

import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.column.analyser.DataTypeAnalyserUtils;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.StringColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.schema.intrface.Database;
import com.zoho.sheet2app.importer.ImportManager;
import com.zoho.sheet2app.util.zlabs.EntityFinderUtil;
import com.zoho.sheet2app.util.zlabs.address.AddressExtractorUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonImportUtil {
	private static final Logger LOGGER = Logger.getLogger(CommonImportUtil.class.getName());

	public static void applyNER(ImportManager importManager,Database d) throws Exception
	{
		try
		{
			final int ADDRESS_SAMPLE_SIZE = 5;//number of non-empty values sampled after the header
			final int ADDRESS_MINIMUM_NO_OF_TOKENS = 4;//minimum average no of tokens per value for an address col
			final int MAXIMUM_VALUE_LEN = 500;
			for(Iterator<TableImpl> it = d.iterator(); it.hasNext();)
			{
				TableImpl table = it.next();
				for (ColumnImpl column : table.getColumns()) {
					if(column.isParent())
						continue;

					Set<String> values = new HashSet<>();
					int tokensCount = 0;//Determine the count of tokens

					Iterator<Value> itr = column.iterator();
					int count=0;
					if("SINGLE_LINE".equals(column.getProperties().getTypeName()) || "MULTI_LINE".equals(column.getProperties().getTypeName()))
					{
						boolean	analyseForAddress = true;
						// count 0 is the header, so the loop reads it plus up to five more
						// non-empty values. Values are added at counts 1 to 5, and the loop ends
						// once count reaches 6. Blank values are skipped without being counted.
						while(itr.hasNext() && count<=ADDRESS_SAMPLE_SIZE )
						{
							Value valueObj =itr.next();
							String value = valueObj.getDisplayValue();

							if(value != null && value.trim().length() != 0)
							{
								if(count == 0)
								{
									count++;
									continue;
								}//ignore the header

								// Tokens are counted for every sampled value, while the set drops
								// duplicates, so the average below is taken over distinct values.
								String parts[] = value.split("\\s+");
								tokensCount += parts.length;

								// A value over 500 characters rules out the address test for the
								// whole column, but the name and phone checks still run on the
								// values gathered so far.
								if(value.length() > MAXIMUM_VALUE_LEN)
								{
									analyseForAddress = false;
									break;
								}
								values.add(value);
								count++;
							}
						}
						
						if(importManager.isNameAddressDetectionEnabled())
						{
						
							// Uses integer division: 22 tokens over 5 values gives 4, which is not
							// above the minimum, while 25 tokens give 5 and the address check is
							// called.
							if(analyseForAddress && values.size() > 0 && (tokensCount/values.size()) > ADDRESS_MINIMUM_NO_OF_TOKENS )
							{
								boolean isAddress =  AddressExtractorUtil.isAddressEntity(importManager.getApiToken(), values);
								if(isAddress)
								{
									ColumnProperties properties = column.getProperties();
									properties.setTypeName("ADDRESS");
									continue;
								}
							}

							// Tried only when the address check did not match or was skipped.
							boolean isName = EntityFinderUtil.isPersonEntityColumn(importManager.getApiToken(), values);
							if(isName)
							{
								ColumnProperties properties = column.getProperties();
								properties.setTypeName("NAME");
								continue;
							}
						}
						
						// Runs whether or not detection is enabled, using the same sample and the
						// column name.
						boolean isPhoneNumber = EntityFinderUtil
								.isPhoneNumber(values,column.getName());
						if (isPhoneNumber) {
							ColumnProperties properties = column
									.getProperties();
							properties.setTypeName("PHONE_NUMBER");
							continue;
						}
					}

					// A text column never reaches here, because its type stays SINGLE_LINE or
					// MULTI_LINE unless it was renamed and continued. This branch therefore always
					// starts with a fresh iterator, count 0 and an empty set.
					if ("NUMBER".equals(column.getProperties().getTypeName())
							
							&& DataTypeAnalyserUtils.isPhoneNumberHeader(column.getName())) {
						while (itr.hasNext() && count <= ADDRESS_SAMPLE_SIZE) {
							Value valueObj = itr.next();
							String value = valueObj.getDisplayValue();

							if (value != null && value.trim().length() != 0) {
								if (count == 0) {
									count++;
									continue;
								}// ignore the header

								values.add(value);
								count++;
							}
						}
						boolean isPhoneNumber = EntityFinderUtil
								.isPhoneNumber(values,column.getName());
						if (isPhoneNumber) {
							ColumnProperties properties = column
									.getProperties();
							// Unlike the text branch, which only renames the type, a matching
							// number column is given new string properties of the phone type.
							properties = new StringColumnProperties(
									StringType.PHONE_NUMBER);
							properties.setTypeName("PHONE_NUMBER");
							column.setProperties(properties);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// One failure stops the remaining columns and tables, and is logged at INFO with only
			// its message.
			LOGGER.log(Level.INFO, "Exception while applying NER for access db {0}",e.getMessage());
		}


	}
}
