package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.application.json.ApplicationJSON;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.schema.intrface.Column;
import com.zoho.sheet2app.importer.FieldInfo;
import com.zoho.sheet2app.importer.TableSchema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class applies score based matching algorithm to assign a creator field to a column
 * It aims to maximize total score and does not check if a match is definitely right
 */ 
public class ColumnToFieldMapperV2 {

	private final TableSchema fields;
	private final DatabaseImpl database;
	private static final int EXACT_NAME_MATCH_SCORE = 4;
	private static final int FUZZY_NAME_MATCH_SCORE = 3;
	private static final int TYPENAME_MATCH_SCORE = 2;
	private static final int DATA_TYPE_MATCH_SCORE = 1;
	private int tableScore;

	private HashMap<Integer, String> columnToFieldMappings = new HashMap<>();
	private HashMap<Integer, Integer> columnToFieldMapScore = new HashMap<>();
	private JSONArray mappingJSON;

	/**
	 * Mappings for every table are computed here, so the database and schema must be complete
	 * before construction.
	 */
	public ColumnToFieldMapperV2(DatabaseImpl database, TableSchema fields) throws Exception{
		this.fields = fields;
		this.database = database;
		this.mappingJSON = new JSONArray();
		generateColumnToFieldMappings();
	}

	/**
	 * Produces mapping for each table in the database
	 * @throws Exception 
	 */
	private void generateColumnToFieldMappings() throws Exception{
		// Each table is scored from a clean state. Its mapping and score are read before the next
		// table's reinit clears them.
		Iterator<TableImpl> itr = database.iterator();
		while(itr.hasNext()) {
			reinit();
			TableImpl table = itr.next();
			mapColumnToField(table);

			JSONObject tableMapping = new JSONObject();
			tableMapping.put("sid", table.getGroupIndex());
			tableMapping.put("tid", table.getTableIndex());
			tableMapping.put("mapping", this.getMappings());
			tableMapping.put("score", this.getTableScore());
			mappingJSON.put(tableMapping);
		}
	}

	/**
	 * Generates field specific JSON for response
	 */
	public JSONArray getFieldInfoJSON() {
		JSONArray fieldsJSON = new JSONArray();
		int size = fields.getFieldsCount();
		for (int i=0; i<size; i++) {
			FieldInfo field = fields.getField(i);

			// Add associated subfields in the Field entry
			JSONObject fieldObj = getFieldJSON(field);
			// Subfields are nested one level under their parent. getFieldJSON does not add the
			// subfields of a subfield.
			if (field.hasSubfields()) {
				JSONArray subfieldsJSON = new JSONArray();
				Iterator<FieldInfo> itr = field.getSubfields().iterator();
				while(itr.hasNext()) {
					FieldInfo subfield = itr.next();
					JSONObject subfieldObj = getFieldJSON(subfield);
					subfieldsJSON.put(subfieldObj);
				}
				fieldObj.put("subfields", subfieldsJSON);
			}

			fieldsJSON.put(fieldObj);
		}	
		return fieldsJSON;
	}
	
	public JSONObject getFieldJSON(FieldInfo field) {
		JSONObject fieldObj = new JSONObject();
		fieldObj.put("name", field.getFieldName());
		fieldObj.put("displayname", field.getDisplayName());
		fieldObj.put("type", field.getTypeName());
		fieldObj.put("subfieldType", field.getSubfieldTypeName());
			
		if (field.isLookupField()) {
			fieldObj.put("isLookup", true);
			// isMulti is set only for lookup fields of the two multi-select types.
			if ("MULTI_SELECT_LIST".equals(field.getTypeName()) || "MULTI_SELECT_CHECKBOX".equals(field.getTypeName())){
				fieldObj.put("isMulti", true);
			} 
		}	
		if (field.isRequired())
			fieldObj.put("required", true);
		if (field.isUniqueField())
			fieldObj.put("unique", true);
		// is_id_lookup is written only when false, so its absence means true.
		if(!field.isIdLookup()) {
			fieldObj.put("is_id_lookup", false);
		}
		return fieldObj;
	}

	/**
	 * Returns JSON object of form this is the array:
	 * 	{
	 * 		sid: 1,
	 * 		tid: 1,
	 * 		mapping: [
	 * 			{col: 1, field: "name"},
	 * 			{col: 1, field: "name"},
	 * 			{col: 1, field: "name"},
	 * 		]
	 *  }
	 */
	public JSONArray getColumnToFieldMappings()  {
		return mappingJSON;
	}
	
	/**
	 * Reinitialize before processing another table
	 */
	private void reinit() {
		columnToFieldMappings.clear();
		columnToFieldMapScore.clear();
		tableScore = 0;
	}

	/**
	 * Addition all best scores of all columns to get table mapping score
	 * @return score of table
	 */
	public int getTableScore() {
		// Adds onto tableScore, which only reinit resets to 0.
		for(Map.Entry<Integer, Integer> entry : columnToFieldMapScore.entrySet()) {
			tableScore += entry.getValue();
		}
		return tableScore;
	}
	
	/**
	 * Fetch mappings as JSON object in this structure
	 * [
	 * 		{col: 1, field: "name"},
	 * 		{col: 2, field: "age"},
	 * ]
	 */
	public JSONArray getMappings()  throws Exception{
		JSONArray keyPairs = new JSONArray();
		// Order follows HashMap iteration, not column order.
		for (Map.Entry<Integer, String> entry : columnToFieldMappings.entrySet()) {
			JSONObject fieldMapping = new JSONObject();
			fieldMapping.put("col", entry.getKey())
				  .put("field", entry.getValue());
			keyPairs.put(fieldMapping);
		}
		return keyPairs;
	}
	
	/**
	 * For every field check the best suited possible column match
	 */
	public void mapColumnToField(TableImpl table) throws Exception
	{
		// clear previous calculations
		reinit();
		
		int size = fields.getFieldsCount();
		for(int fieldIdx = 0; fieldIdx < size; fieldIdx++) {
			FieldInfo fieldInfo = fields.getField(fieldIdx);
			// If it is a LOOKUP, matched name should be with name of subfield that holds the value
			String matchName = fieldInfo.getFieldName();
			if(fieldInfo.hasSubfields()) {
				int primaryIndex = fieldInfo.getPrimaryFieldIndex();
				if(primaryIndex > -1) {
					matchName = ((FieldInfo) fieldInfo.getSubfields().get(primaryIndex)).getFieldName();
				}
			}
			identifyMapping(fieldInfo, table, matchName);
		}
		
	}

	public void identifyMapping(FieldInfo fieldInfo, TableImpl table, String matchName) {
		String fieldTypeName = fieldInfo.getTypeName();
		int colCount = table.getColumnCount();
		// IMAGE fields are never mapped. Column ids are 0-based positions in the table.
		if(fieldTypeName != null && !"IMAGE".equals(fieldTypeName)) {
			String fieldName = fieldInfo.getDisplayName();
			int maxScore = 0;
			int bestMatchingColId = -1;
			ArrayList<Integer> eqMaxScore = new ArrayList<Integer>();
			
			// Loop through all columns to check best match
			for(int col = 0; col < colCount; col++) {
				int score = 0;
				
				Column column = table.getColumn(col);
				int colId = col;
				String colTypeName = ApplicationJSON.getTypeNameString(column.getProperties());
				String colName = column.getName();

				// Name scores are exclusive: an exact match (trimmed, ignoring case) gives 4,
				// otherwise an alphanumeric-only match gives 3. Type adds 1 for the same category
				// or for any lookup field, and 2 for the same type name, so the maximum is 7. For
				// example, "First Name" and "first_name" are not an exact match, but both reduce
				// to "firstname", giving 3.
				if(exactStringMatch(fieldName, colName)) {
					score += EXACT_NAME_MATCH_SCORE;
				}
				else if(fuzzyStringMatchPlus(fieldName.trim(), colName.trim())) {
					score += FUZZY_NAME_MATCH_SCORE;
				}
				if(isCompatibleType(fieldTypeName, colTypeName) || fieldInfo.isLookupField()) {
					score += DATA_TYPE_MATCH_SCORE;
				}
				if(exactStringMatch(fieldTypeName, colTypeName)) {
					score += TYPENAME_MATCH_SCORE;
				}

				// Keep the best scoring column, and remember others that tie with it

				if(score > maxScore) {
					maxScore = score;
					bestMatchingColId = colId;
					eqMaxScore = new ArrayList<Integer>();
				}
				else if(score > 0 && score == maxScore) {	// case where more than 1 col present with the max score
					eqMaxScore.add(colId);
				}
			}

			
			// If a col already has a better match, dont try to map

			if(bestMatchingColId != -1) {
				// A column already holding a field keeps it unless the new score is strictly
				// higher. The displaced field is not moved to another column.
				if (!columnToFieldMappings.containsKey(bestMatchingColId)
						|| columnToFieldMapScore.get(bestMatchingColId) < maxScore) {
					columnToFieldMappings.put(bestMatchingColId, matchName);
					columnToFieldMapScore.put(bestMatchingColId, maxScore);
				}
				else if (columnToFieldMappings.containsKey(bestMatchingColId) && eqMaxScore.size()>0) {
					// map to the first equally scored column that is still free
					for(int id : eqMaxScore) {
						// If every tied column is also taken, the field stays unmapped.
						if(!columnToFieldMappings.containsKey(id)) {
							columnToFieldMappings.put(id, matchName);
							columnToFieldMapScore.put(id, maxScore);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Check if one type can conveniently be mapped with another
	 * @param type1 data type 1
	 * @param type2 data type 2
	 * @return boolean true if compatible
	 */
	private boolean isCompatibleType(String type1, String type2) {
		return type1 != null && type2 != null && FormFieldTypeMap.getCategory(type1)==FormFieldTypeMap.getCategory(type2);
	}

	/**
	 * Strip extra spaces and check equality
	 * @param text1 string 1
	 * @param text2 string2
	 * @return boolean true if exact text match is found
	 */
	private boolean exactStringMatch(String text1, String text2) {
		return text1 != null && text2 != null && 
				text1.trim().toLowerCase().equals(text2.trim().toLowerCase());
	}
	
	/**
	 * Remove all non-alphanumeric characters and check if they match
	 * @param t1 string 1
	 * @param t2 string 2
	 * @return boolean true if fuzzy match
	 */
	private boolean fuzzyStringMatchPlus(String t1, String t2){
	    // For example, "E-mail Id" and "email_id" both become "emailid".
	    t1 = t1.replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
	    t2 = t2.replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
	    return t1.equals(t2);
	}
}
