/*
 * Splits each cell of one column in a Redis-backed sheet into several columns, either with a regex
 * character class built from delimiter characters or as a name (prefix, first, last, suffix). The
 * private textToColumns walks every data chunk and keeps one piece in the source column. It passes
 * the remaining pieces to _storeNewColumns, which writes them into fresh column ids starting at
 * the sheet's next column id. After the last chunk, it rewrites the column order and count so the
 * new columns sit right after the source, then advances the next column id. getSplitPreview runs
 * the same regex split on a few values without writing anything.
 */
package com.zoho.sheet2app.cstore.operation;

import com.zoho.sheet2app.cstore.RedisDataChunkModifier;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisDataStoreBuilder;
import com.zoho.sheet2app.cstore.RedisDataStoreColumn;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysQuery;
import com.zoho.sheet2app.cstore.RedisDataStoreTable;
import com.zoho.sheet2app.cstore.TemporaryStorageManager;
import com.zoho.sheet2app.cstore.operation.update.OperationResultTable;
import com.zoho.sheet2app.validator.NamedEntityExtractorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;

public class SplitColumn {

	   private static final Logger LOGGER = Logger.getLogger(SplitColumn.class.getName());
	   
	   /**
	    * Header names for name splitting: index 1 goes on the source column, and the new columns
	    * get indexes 0, 2 and 3 in that order.
	    */
	   static final String NAME_SUBTYPES[] = {"Prefix","First Name","Last Name","Suffix"};
	   
	   /**
	    * Only the first character of each delimiter string is used, so an empty string in the list
	    * makes getRegex throw StringIndexOutOfBoundsException.
	    */
	   public static void textToColumns(OperationResultTable oprt,Jedis client, String spreadSheetId, String sheetId, int actionColumnId, List<String> delimiter) throws Exception {
	        String regex = getRegex(delimiter);
	        textToColumns(oprt, client, spreadSheetId, sheetId, actionColumnId, regex);
	    }
		
		
		/**
		 * This function is used for split column based on fullname.
		 * 
		 */
		public static void splitNameColumn(OperationResultTable oprt, Jedis client, String spreadSheetId, String sheetId, int actionColumnId) throws Exception{
				// A null regex with splitAsName set sends every cell through
				// NamedEntityExtractorUtil.extractNameTokens instead of String.split.
				textToColumns(oprt, client, spreadSheetId, sheetId, actionColumnId, null , true);
		}
		
	   public static void textToColumns(OperationResultTable oprt, Jedis client, String spreadSheetId, String sheetId, int actionColumnId, String regex) throws Exception {
		   textToColumns(oprt, client, spreadSheetId, sheetId, actionColumnId, regex , false);
	   }
	   
		private static void textToColumns(OperationResultTable oprt,Jedis client, String spreadSheetId, String sheetId, int actionColumnId, String regex,  boolean splitAsName) throws Exception {
			// The largest number of new columns any earlier chunk needed; _storeNewColumns uses it
			// to tell which new columns still lack a header cell in chunk 0.
			int maxNoOfSplitsDone = 0;
			try{
				boolean isDataChunkModified = false;
				boolean isFirst = true;
				// When no datastore is available, nothing is read or written and oprt is left
				// untouched.
				boolean dsPresent = RedisDataStoreKeysQuery.isDataStoreAvailable(client, spreadSheetId);
				if(dsPresent){
					int colToModify = actionColumnId;
					
					ArrayList<Integer> addedColumnList = new ArrayList<Integer>();
					// The source column id stays at index 0, and new column ids are appended after
					// it in creation order; the nested-header map reads these positions.
					addedColumnList.add(colToModify);
					
					LinkedHashMap<Integer, Integer> rowOrderMap = RedisDataStoreTable.getRowOrderList(client, spreadSheetId, sheetId);
					int noOfColumns = RedisDataStoreTable.getNumberofColumns(client, spreadSheetId, sheetId);
					int chunksCount = RedisDataStoreTable.getNextChunkNumber(client, spreadSheetId, sheetId);
					int offsetPosition = RedisDataStoreTable.getTableHeaderRowPosition(client, spreadSheetId, sheetId);
					int nextColumnId = RedisDataStoreBuilder.getNextColumnId(client, spreadSheetId, sheetId);
					String headerName = RedisDataStoreColumn.getColumnName(client, spreadSheetId, sheetId, actionColumnId);
					
					HashSet<Integer> excludeRows=RedisDataStoreTable.getHiddenAndRemovedRows(client, spreadSheetId, sheetId);
					Map<Integer, String> colValuesMap = null;
					int maxColumnsAdded = 0;
					// The bound is inclusive, so the value returned by getNextChunkNumber is
					// processed as a chunk too.
					for(int chunkNo =0;chunkNo<=chunksCount ; chunkNo++){
						RedisDataChunkModifier dataModifier = new RedisDataChunkModifier(oprt, client, spreadSheetId, sheetId, actionColumnId, chunkNo);
						colValuesMap = dataModifier.getWritableColumnValuesMap();
						HashMap<Integer,String[]> newColValues = new LinkedHashMap<Integer, String[]>();
						int maxColumns = 0;
						for(Map.Entry<Integer, String> entry : colValuesMap.entrySet()){
							int rowId = entry.getKey();
							// Hidden and removed rows get no entry in newColValues, so
							// _storeNewColumns writes nothing for them in the new columns.
							if( excludeRows != null && excludeRows.contains(rowId)){
								continue;
							}
							
							int order = rowId;
							if(rowOrderMap != null){
								// The row order map gives a row's display position; without a map,
								// the row id itself is treated as the position.
								order = (Integer) rowOrderMap.get(rowId);
							}
							// Rows at or above the header position are not split, but get a null
							// entry so they receive blanks in the new columns.
							if(order <= offsetPosition ){
								newColValues.put(entry.getKey(), null);
								continue;
							}
							
							String cellValue = entry.getValue();
							String[] colValues = null;
							
							if(regex != null && !splitAsName){
								colValues = cellValue.split(regex);
							}else{
								colValues = NamedEntityExtractorUtil.extractNameTokens(cellValue);
							}
							int colNoOfSplits = colValues.length;
							// A value that yields a single piece stays unchanged in the source
							// column, and its null entry later becomes "" in every new column.
							if(colNoOfSplits > 1){
								if(colNoOfSplits > maxColumns){
									maxColumns = colNoOfSplits;
								}
								if(splitAsName){
									if(chunkNo == 0){ 
										// The source header is renamed to "First Name" only from
										// chunk 0, and only once some row actually splits.
										dataModifier.setValue(offsetPosition, NAME_SUBTYPES[1]);
									}
									dataModifier.setValue(entry.getKey(), colValues[1]) ;	//set first name value to same row
								}else{
									dataModifier.setValue(entry.getKey(), colValues[0]) ;
								}
								
								if(!isDataChunkModified){
									isDataChunkModified = true;
								}
								// Collects every piece except the one kept in the source column,
								// skipping null pieces. Example: "a,b,c" split on [,] keeps "a"
								// and stores [b, c]; a name result [Mr., John, Smith, ""] keeps
								// "John" and stores [Mr., Smith, ""].
								String[] offSetValues = new String[colNoOfSplits-1];
								for(int i=0, j=0; i<(colNoOfSplits - 1); j++){
									if(splitAsName){
										if(j == 1){
											continue;
										}
									}else{
										if(j == 0){
											continue;
										}
									}
									if(colValues[j] != null){
										offSetValues[i] = colValues[j];
										i++;
									}
								}
								newColValues.put(entry.getKey(), offSetValues);
							}else{
									newColValues.put(entry.getKey(), null);
							}
						}
						
						if(isDataChunkModified){
							dataModifier.commit();
						}
										
						// maxColumns is the widest split in this chunk, so maxColumns - 1 new
						// columns are written for it; a chunk with no splitting row writes no new
						// columns.
						if(maxColumns != 0){
							if(isFirst && chunkNo == 0){
								isFirst = false;
							}
							_storeNewColumns(oprt, client, spreadSheetId, sheetId, newColValues, colToModify, headerName, offsetPosition, maxColumns - 1, maxNoOfSplitsDone ,chunkNo,nextColumnId, splitAsName);
							if(maxColumns - 1> maxNoOfSplitsDone){
								maxNoOfSplitsDone = (maxColumns -1);
							}
						}
						// Tracks the widest split across all chunks; the operation adds
						// maxColumnsAdded - 1 columns in total.
						if( maxColumns > maxColumnsAdded){
							maxColumnsAdded = maxColumns;
						}
						
					}
					
					if(maxColumnsAdded > 0){
						// New ids are inserted right after the source column and every position is
						// renumbered from 0. Example: order {0:0, 1:1, 2:2}, source 1,
						// nextColumnId 5, maxColumnsAdded 3 gives {0:0, 1:1, 5:2, 6:3, 2:4}.
						LinkedHashMap<Integer, Integer> colOrderList = RedisDataStoreTable.getColOrderList(client, spreadSheetId, sheetId);
						LinkedHashMap<Integer, Integer> modifiedColOrderList = new LinkedHashMap<Integer, Integer>();
						
						if(colOrderList != null){
							int colOrder = 0;
							for(Map.Entry<Integer, Integer> entry : colOrderList.entrySet()){
								int colId = entry.getKey();
								if(colId == colToModify){
									modifiedColOrderList.put(colId, colOrder++);
									for(int i=0;i<maxColumnsAdded - 1;i++){
										int addedCol = nextColumnId + i;
										modifiedColOrderList.put(addedCol, colOrder++);
										addedColumnList.add(addedCol);
									}
								}else{
									modifiedColOrderList.put(colId, colOrder++);
								}
							}
						}else{
							// With no stored order, column ids 0 to noOfColumns - 1 are assumed to
							// appear in id order.
							int colOrder = 0;
							for(int i=0 ; i<= colToModify;i++){
								modifiedColOrderList.put(i, colOrder++);
							}
							for(int i=0;i<maxColumnsAdded - 1;i++){
								int addedCol = nextColumnId + i;
								modifiedColOrderList.put(addedCol, colOrder++);
								addedColumnList.add(addedCol);
							}
							
							for(int i = colToModify + 1; i < noOfColumns ;i++){
								modifiedColOrderList.put(i, colOrder++);
							}
						}
						
						TemporaryStorageManager.updateColumnCount(client, oprt, spreadSheetId, sheetId, noOfColumns + maxColumnsAdded - 1 );
						TemporaryStorageManager.updateColumnOrder(oprt, client, spreadSheetId, sheetId, modifiedColOrderList);
						
						if(splitAsName){													//Adding custom object for nested header modal creation
							// Reads indexes 0 to 3 of addedColumnList, which matches the headers
							// written by _storeNewColumns: the source is First Name, then the
							// Prefix, Last Name and Suffix columns.
							String nestedHdrKey = "nested_hdr:" + sheetId + ":" + colToModify;
							HashMap<String,String> nestedHdrMap = new HashMap<String,String>();
							nestedHdrMap.put("nestedHeader", headerName);
							nestedHdrMap.put("FIRST_NAME", String.valueOf(addedColumnList.get(0)));
							nestedHdrMap.put("PREFIX", String.valueOf(addedColumnList.get(1)));
							nestedHdrMap.put("LAST_NAME",String.valueOf(addedColumnList.get(2)));
							nestedHdrMap.put("SUFFIX", String.valueOf(addedColumnList.get(3)));
							
							TemporaryStorageManager.addCustomObject(oprt, client, spreadSheetId, nestedHdrKey , nestedHdrMap);
						}
						
						
						String description = (maxColumnsAdded - 1) +" columns inserted after splitting column '"+ RedisDataStoreColumn.getColumnName(client, spreadSheetId, sheetId, actionColumnId) +"'";
						oprt.setDescription(description);
						oprt.setResult(addedColumnList);
						oprt.setColId(actionColumnId);
						// Moves the counter past every id consumed here, so a later split does not
						// reuse them.
						RedisDataStoreBuilder.setNextColumnId(client, spreadSheetId, sheetId, nextColumnId + maxColumnsAdded - 1);
					}else{
						String description = "No data change on applying split column in column '"+ RedisDataStoreColumn.getColumnName(client, spreadSheetId, sheetId, actionColumnId) +"'";
						oprt.setDescription(description);
					}
				}
			}catch(Exception ex){
				// The error is logged and rethrown unchanged, so the caller still sees the
				// failure.
				LOGGER.log(Level.SEVERE, "Exception while splitting column values::", ex);
				throw ex;
			}
		}
	
		
		/**
		 * For new column i, writes to column id nextColId + i within this chunk. Chunk 0 always
		 * writes the header. A later chunk writes one into chunk 0 only when i >=
		 * maxNoOfSplitsDone, that is, when no earlier chunk created that column. Example: chunk 0
		 * needed 2 new columns and chunk 1 needs 3, so for i = 2 chunk 1 writes header headerName
		 * + "3" into chunk 0.
		 */
		private static void _storeNewColumns(OperationResultTable oprt, Jedis client, String spreadSheetId, String sheetId, HashMap<Integer, String[]> newColumnValues, int colToModify, String headerName, int offSetPosition, int noOfNewColumns, int maxNoOfSplitsDone, int chunkNo, int nextColId, boolean splitAsName) throws Exception {
			boolean dsPresent = RedisDataStoreKeysQuery.isDataStoreAvailable(client, spreadSheetId);
			if(dsPresent){
				boolean modifyHeader = false;
				for(int i=0; i<noOfNewColumns ; i++)
				{
					if(i >= maxNoOfSplitsDone){
						modifyHeader = true;
					}
					// nextColId is a local copy that is incremented once per column, which keeps
					// the ids equal to the nextColumnId + i used when the caller rebuilds the
					// order.
					RedisDataChunkModifier dataModifier= new RedisDataChunkModifier(oprt, true, client, spreadSheetId, sheetId, nextColId, chunkNo);
				//Modify header value
				
				if(chunkNo == 0){
					if(!splitAsName){
						if(headerName != null)
						{
							// Headers are numbered from 1, so a column named "Address" gets new
							// columns "Address1", "Address2", and so on.
							dataModifier.setValue(offSetPosition, headerName+(i+1));
						}
					} else{
						// i = 0 maps to Prefix, i = 1 to Last Name, and any higher index to
						// Suffix.
						String value = (i == 0 ? NAME_SUBTYPES[0]: (i == 1 ?  NAME_SUBTYPES[2] : NAME_SUBTYPES[3]));
						dataModifier.setValue(offSetPosition,value);
					}
				}
				else{
					if(!splitAsName){
						if(modifyHeader){
							RedisDataChunkModifier newdataModifier= new RedisDataChunkModifier(oprt, true, client, spreadSheetId, sheetId, nextColId, 0);
							newdataModifier.setValue(offSetPosition, headerName+(i+1));
							newdataModifier.commit();
						}
					} else{ 	//later chunk, split column to name: header is written in the first chunk
						if(modifyHeader){
							String value = (i == 0 ? NAME_SUBTYPES[0]: (i == 1 ?  NAME_SUBTYPES[2] : NAME_SUBTYPES[3]));
							RedisDataChunkModifier newdataModifier= new RedisDataChunkModifier(oprt, true, client, spreadSheetId, sheetId, nextColId, 0);
							newdataModifier.setValue(offSetPosition, value);
							newdataModifier.commit();
						}
					}
				}
			
				//incrementing the column id
				nextColId ++;
				
				for(Map.Entry<Integer, String[]> entry : newColumnValues.entrySet()){
					int rowId = entry.getKey();
					// Skipping the header row keeps the header cell written above from being
					// overwritten with a blank.
					if(rowId == offSetPosition){
						continue;
					}
					String[] newColValue = entry.getValue();
					// Rows whose split was shorter, or that did not split at all, get "" so every
					// tracked row has a value in each new column.
					if(newColValue != null && i < newColValue.length ){
						dataModifier.setValue(rowId, newColValue[i]);
					}else{
						
						dataModifier.setValue(rowId, "");
						
					}
					
				}
				dataModifier.commit();
			}
			}
	}
	
  /**
    * 
    * @param characterList
    * @return Regular expression character class matching the first character of each entry in the list
    */
   public static String getRegex(List<String> characterList) {
       // Escapes regex metacharacters and wraps them in a character class. Example: the delimiters
       // "," and "." produce the pattern [,\.], which splits on either character.
       StringBuffer regex = new StringBuffer();

          for(String character :characterList) {
              char ch = character.charAt(0);
              if(isRegexMetaCharacter(ch)) {
                  regex.append("\\" + ch);
              }else {
                  regex.append(ch);
              }
          }
          return "["+regex.toString()+"]";
      }
 
 
 /**
  * Returns split pieces for up to noOfValues non-blank cells of column col, without modifying any
  * data.
  */
 public static ArrayList<String[]> getSplitPreview(Jedis client, String spreadSheetId, String sheetId,  int col, int noOfValues, List<String> delimiter) throws Exception{
	 ArrayList<String[]> splitValues = new ArrayList<String[]>();
	 String regex = getRegex(delimiter);
	 boolean equalColumns = true;
	 int maxColumnSize = 0;
	 
	 if(regex != null){
		 int count = 0;
		 LinkedHashMap<Integer, String> columnValuesMap = RedisDataStore.getColumnValuesWithIdMap(client, spreadSheetId, sheetId, col, 1, noOfValues);
		 Iterator<Map.Entry<Integer, String>> itr = columnValuesMap.entrySet().iterator();
		 // Blank or whitespace-only values are skipped and do not count toward noOfValues.
		 while(itr.hasNext() && count!=noOfValues){
			 String val = (String) itr.next().getValue();
			 if(val!=null && val.trim().length()!=0){
				 String cellValues[] = null;
				 cellValues = val.split(regex);
				 if(cellValues!=null){
					 // equalColumns turns false as soon as any split length differs from the
					 // largest length seen so far.
					 if(cellValues.length != maxColumnSize){
						 if(equalColumns && maxColumnSize != 0){
							 equalColumns = false;
						 }
						 if(cellValues.length > maxColumnSize){
							 maxColumnSize = cellValues.length;
						 }
					 }
					 splitValues.add(cellValues);
				 }
				 count++;
			 }
		 }
	 }
	 
	 // When lengths differ, every row is padded with "" to the widest length. Example: "a,b" and
	 // "c" become [a, b] and [c, ""].
	 if(!equalColumns && maxColumnSize > 0){
		 ArrayList<String[]> newSplitValues = new ArrayList<String[]>();
		 for(String[] columns : splitValues)
		 {
			 String[] columnValues = new String[maxColumnSize];
			 int len = columns.length;
			 for(int i =0;i< maxColumnSize ; i++){
				 if(i < len){
					 columnValues[i] = columns[i];
				 }else{
					 columnValues[i] = "";
				 }
			 }
			 newSplitValues.add(columnValues);
		 }
		 
			
		 return newSplitValues;
	 }else
	 	return splitValues;

}
 
 /**
  * Returns true for the characters getRegex escapes with a backslash before placing them inside
  * the character class.
  */
 private static boolean isRegexMetaCharacter(char ch) { 
	 return ((ch == '(') || (ch == ')') || (ch == '[') || (ch == ']')|| (ch == '{') || (ch == '}')|| (ch == '\\') ||(ch == '^') ||(ch == '-') || (ch == '+') || (ch=='=') || (ch =='$') || (ch=='!') || (ch=='|') ||(ch=='?') || (ch =='*') || (ch =='+') || (ch =='.')); 
	 } 
 
 

 /**
  * Custom Name parser
  * @param value full name to split
  * @return prefix, first name, last name and suffix, or only the value when it could not be split
  */
	private static String[] extractNameTokens(String value){
		// Splits on runs of whitespace, periods and commas, then maps 2 to 4 tokens onto name
		// parts. Prefixes are matched case-sensitively against the fixed list and get "."
		// appended. Suffix is never filled. Any other token count leaves the whole value as the
		// first name. Example: "Dr. Jane Doe" gives [Dr., Jane, Doe, ""].
		List<String> prefixes = Arrays.asList("Mr", "Ms", "Mrs", "Miss", "Dr", "Prof" );
		String[] partsOfName = new String[4];				//considering (Prefix, FirstName, LastName, Suffix)
		String prefix = "";
		String firstname = value;
		String lastname = "";
		String suffix = "";
		
		String regex = "[\\s\\.,]+";
		String[] tokens = value.split(regex);
		int noOfTokens = tokens.length;
		switch(noOfTokens){
			case 2:
				if(prefixes.contains(tokens[0])){
					prefix = tokens[0]+".";
					firstname = tokens[1];	
				}else{
					firstname = tokens[0];
					lastname = tokens[1];
				}
				break;
			case 3:
					if(prefixes.contains(tokens[0])){
						prefix = tokens[0]+".";
						firstname = tokens[1];
						lastname = tokens[2];
					}else{
						firstname = tokens[0];
						lastname = tokens[1] + " " + tokens[2];
					}
				break;
			case 4:
					if(prefixes.contains(tokens[0])){
						prefix = tokens[0]+".";
						firstname = tokens[1];
						lastname = tokens[2] + " " + tokens[3];
					}else{
						firstname = tokens[0];
						lastname = tokens[1] + " " + tokens[2] + " " + tokens[3];
					}
				break;
			default:
				break;
		}
		
		partsOfName[0] = prefix;
		partsOfName[1] = firstname;
		partsOfName[2] = lastname;
		partsOfName[3] = suffix;
		
		// Collapses to a single element when only a first name was found. For example, "Madonna"
		// returns [Madonna], but "Mr Smith" keeps all four slots because its prefix is set.
		if("".equals(prefix) && "".equals(lastname) && "".equals(suffix)){
			partsOfName = new String[1];
			partsOfName[0] = firstname;
		}
		
		return partsOfName;
	}
}
