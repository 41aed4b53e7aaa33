/*
 * Scores every column of each table in a database against a fixed list of form fields and their
 * subfields, keeps for each column the field name that scored highest, and builds the results as
 * JSON. The constructor does all the work: it walks the tables, clears the per-table state, runs
 * mapColumnToField, then records the table's group index as sid, its table index as tid, its
 * column-to-field pairs and the summed score. The two HashMaps and tableScore hold state for one
 * table at a time, so they only describe the current table. getFieldInfoJSON describes the field
 * list itself and does not depend on any mapping.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.application.json.ApplicationJSON;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.schema.intrface.Column;
import com.zoho.sheet2app.importer.FieldInfo;
import com.zoho.sheet2app.importer.TableSchema;
import com.zoho.sheet2app.validator.FingerprintUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Maps the columns of each table to the best matching form fields
 */
public class ColumnToFieldMapper {
	private final TableSchema fields;
	private final DatabaseImpl database;
	/* initialization of scores values for matching algorithm */
	private static final int EXACT_NAME_MATCH_SCORE = 10;
	private static final int CONTAIN_SCORE = 4;
	private static final int FUZZY_NAME_MATCH_SCORE = 3;
	private static final int TYPENAME_MATCH_SCORE = 2;
	private static final int DATA_TYPE_MATCH_SCORE = 1;
	private static final int SUBFIELD_SCORE = 1;
	
	private int tableScore;
	/**
	 * Keyed by column index, so a column holds at most one field name, and a later field with a
	 * higher score replaces an earlier one. Values are field names, or subfield names for fields
	 * that have subfields.
	 */
	private HashMap<Integer, String> columnToFieldMappings = new HashMap<>(); // column to field mapping
	/**
	 * The score that won each column, checked whenever another field wants the same column.
	 */
	private HashMap<Integer, Integer> columnToFieldMapScore = new HashMap<>();
	/**
	 * One entry per table, in database iteration order.
	 */
	private JSONArray mappingJSON = new JSONArray();

	public ColumnToFieldMapper(DatabaseImpl database, TableSchema fields) throws Exception {
		this.fields = fields;
		this.database = database;
		generateColumnToFieldMappings();
	}

	private void generateColumnToFieldMappings() throws Exception {
		Iterator<TableImpl> itr = database.iterator();
		while (itr.hasNext()) {
			reinit();
			TableImpl table = itr.next();
			mapColumnToField(table);
			JSONObject tableMapping = new JSONObject();
			tableMapping.put("sid", table.getGroupIndex());
			tableMapping.put("tid", table.getTableIndex());
			tableMapping.put("mapping", getMappings());
			/* adding scores */
			tableMapping.put("score", getTableScore());
			mappingJSON.put(tableMapping);
		}

	}

	public JSONArray getFieldInfoJSON() {
		JSONArray fieldsJSON = new JSONArray();
		int size = fields.getFieldsCount();
		for (int i = 0; i < size; i++) {
			FieldInfo field = fields.getField(i);
			 JSONObject fieldObj = getFieldJSON(field);
			
			// Only one level of subfields is emitted, and each subfield is described with the same
			// keys as a top-level field.
			if (field.hasSubfields()) {
				JSONArray subfieldsJSON = new JSONArray();
				Iterator<FieldInfo> itr = field.getSubfields().iterator();
				while (itr.hasNext()) {
					JSONObject subfield = getFieldJSON(itr.next());
					subfieldsJSON.put(subfield);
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
		fieldObj.put("subFieldLabelDisplayName",field.getSubFieldLabelDisplayName());
		// isMulti is set only for lookup fields whose type is one of the two multi-select types.
		if (field.isLookupField()) {
			fieldObj.put("isLookup", true);
			if("MULTI_SELECT_LIST".equals(field.getTypeName()) || "MULTI_SELECT_CHECKBOX".equals(field.getTypeName())) {
				fieldObj.put("isMulti", true);			
			}
		}

		if (field.isRequired()) {
			fieldObj.put("required", true);
		}
		
		if (field.isUniqueField()) {
			fieldObj.put("unique", true);
		}
		
		// The flag is written only when it is false, so a missing key means the field is an id
		// lookup.
		if (!field.isIdLookup()) {
			fieldObj.put("is_id_lookup", false);
		}
		if (field.getChoices() != null) {
			fieldObj.put("choices", new JSONArray(field.getChoices()));
		}
		
		return fieldObj;
	}

	public JSONArray getColumnToFieldMappings() {
		return mappingJSON;
	}

	private void reinit() {
		columnToFieldMappings.clear();
		columnToFieldMapScore.clear();
		tableScore = 0;
	}
	/**
	 * returns table score
	 * @return Integer tableScore
	 */
	public int getTableScore() {
		// Adds onto tableScore and relies on reinit having reset it for this table. For example,
		// columns won with 12 and 5 give 17.
		for (Map.Entry<Integer,Integer> entry : columnToFieldMapScore.entrySet()) {
			tableScore += entry.getValue();
		}
		return tableScore;
	}
	/**
	 * returns column mapping as JSON
	 * @return JSONArray mapping
	 */
	public JSONArray getMappings() throws Exception {
		JSONArray keyPairs = new JSONArray();
		// The pairs come out in HashMap iteration order, not in column order.
		for (Map.Entry<Integer,String> entry : columnToFieldMappings.entrySet()){	
			JSONObject fieldMapping = new JSONObject();
			fieldMapping.put("col", entry.getKey()).put("field", entry.getValue());
			keyPairs.put(fieldMapping);
		}
		return keyPairs;
	}

	/**
	 * maps the best matching column to each form fields
	 * @param table
	 * @throws Exception
	 */
	public void mapColumnToField(TableImpl table) throws Exception {
		
		reinit();
		int size = fields.getFieldsCount();
		for (int fieldIdx = 0; fieldIdx < size; fieldIdx++) {
			FieldInfo fieldInfo = fields.getField(fieldIdx);
			String matchName = fieldInfo.getFieldName();
			// A field with subfields maps only its subfields, and only when it has a primary
			// subfield index; otherwise it gets no mapping. The parent field itself is never
			// scored.
			if (fieldInfo.hasSubfields()) {
				boolean isSubField = true;
				int primaryIndex = fieldInfo.getPrimaryFieldIndex();
				if (primaryIndex > -1) {
					ArrayList<FieldInfo> subfields = fieldInfo.getSubfields();
					for (int subfieldIdx = 0; subfieldIdx < subfields.size(); subfieldIdx++) {
						matchName = subfields.get(subfieldIdx).getFieldName();
						identifyMapping(subfields.get(subfieldIdx), table, matchName, isSubField);
					}
					matchName = fieldInfo.getSubfields().get(primaryIndex).getFieldName();
				}
			} else {
				boolean isSubField = false;
				identifyMapping(fieldInfo, table, matchName, isSubField);
			}
		}
	}

	/*
	 * identifies the perfect mapping by using score from matching algorithms
	 */
	public void identifyMapping(FieldInfo fieldInfo, TableImpl table, String matchName, boolean isSubField) {
		String fieldTypeName = fieldInfo.getTypeName();
		int colCount = table.getColumnCount();
		// Fields with no type name and image fields are never mapped.
		if (fieldTypeName != null && !"IMAGE".equals(fieldTypeName)) {
			// Column names are compared with the display name. matchName is the value that gets
			// stored and the one the subfield bonus compares against.
			String fieldName = fieldInfo.getDisplayName();
			int maxScore = 0;
			int bestMatchingColId = -1;
			ArrayList<Integer> eqMaxScore = new ArrayList<>();
			for (int col = 0; col < colCount; col++) {
				int score = 0;
				Column column = table.getColumn(col);
				int colId = col;
				String colTypeName = ApplicationJSON.getTypeNameString(column.getProperties());
				String colName = column.getName();
				/*Scoring mechanism using exact,fuzzy and subfield type matches*/
				if (exactStringMatch(fieldName, colName)) {
					score += EXACT_NAME_MATCH_SCORE;
					if ((isSubField && fuzzyStringMatchPlus(colName.trim(), matchName.trim()))) {
						score += SUBFIELD_SCORE;
					}
				} else if (fuzzyStringMatchPlus(fieldName.trim(), colName.trim())) {
					score += FUZZY_NAME_MATCH_SCORE;
					if ((isSubField && fuzzyStringMatchPlus(colName.trim(), matchName.trim()))) {
						score += SUBFIELD_SCORE;
					}
				} else if (isSubField) {
					if (fuzzyStringMatchPlus(colName.trim(), matchName.trim())) {
						score += EXACT_NAME_MATCH_SCORE + SUBFIELD_SCORE;
					} else if (stringContains(fieldName.trim(), colName.trim())) {
						score += CONTAIN_SCORE + SUBFIELD_SCORE;
					} else if (stringContains(colName.trim(), fieldName.trim())) {
						score += CONTAIN_SCORE + SUBFIELD_SCORE;
					}
				}
				/*Scoring mechanism using typematch algorithm*/
				/* Not used fo sub field */
				if (exactStringMatch(fieldTypeName, colTypeName)) {
					if (!isSubField) {
						score += TYPENAME_MATCH_SCORE;// assuming that type name of subfields matches with the main column
					}
				} else if (isCompatibleType(fieldTypeName, colTypeName) || fieldInfo.isLookupField()) {
					if (!isSubField) {
						score += DATA_TYPE_MATCH_SCORE;
					}
				}
				
				/*Check for greatest score and assign its to max score values*/
				if (score > maxScore) {
					maxScore = score;
					bestMatchingColId = colId;
					eqMaxScore = new ArrayList<>();
				} else {
					if (score > 0 && score == maxScore) {
						eqMaxScore.add(colId);
					} 
				}
			}
			
			if (bestMatchingColId != -1) {
				/* Handling existing mapping with an equal or better score */
				if (columnToFieldMappings.containsKey(bestMatchingColId)
						&& columnToFieldMapScore.get(bestMatchingColId) >= maxScore) {
					if (columnToFieldMappings.containsKey(bestMatchingColId) && eqMaxScore.size() > 0 ) {
						for (int id : eqMaxScore) {
							if (!columnToFieldMappings.containsKey(id)) {
								columnToFieldMappings.put(id, matchName);
								/* Adding same score for both col mappings, if equal scores */
								columnToFieldMapScore.put(id, maxScore);
								break;
							}
						}
					}
				} else {
					/* New or better scored mappings */
					columnToFieldMappings.put(bestMatchingColId, matchName);	
					columnToFieldMapScore.put(bestMatchingColId, maxScore);	
				}
			}
		}
	}

	private boolean isCompatibleType(String type1, String type2) {
		// Null on either side counts as incompatible; otherwise both types must fall in the same
		// FormFieldTypeMap category.
		if (type1 == null || type2 == null) {
			return false;
		}
		return FormFieldTypeMap.getCategory(type1) == FormFieldTypeMap.getCategory(type2);
	}

	private boolean exactStringMatch(String text1, String text2) {
		if (text1 == null || text2 == null) {
			return false;
		}
		// Compares case-insensitively after trimming; null on either side never matches.
		return text1.trim().toLowerCase().equals(text2.trim().toLowerCase());
	}

	private boolean fuzzyStringMatchPlus(String t1, String t2) {
		// Both strings are normalized only when FingerprintUtil reports that both are
		// English-only; for example, First Name and first_name both become firstname. Otherwise
		// the comparison is exact and case-sensitive.
		if (FingerprintUtil.isOnlyEnglishContent(t1) && FingerprintUtil.isOnlyEnglishContent(t2)) {
			t1 = t1.replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
			t2 = t2.replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
		}
		return t1.equals(t2);
	}

	private boolean stringContains(String t1, String t2) {
		if (FingerprintUtil.isOnlyEnglishContent(t1) && FingerprintUtil.isOnlyEnglishContent(t2)) {
			t1 = t1.replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
			t2 = t2.replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
		}
		// True when t1 contains t2, after the same normalization as fuzzyStringMatchPlus.
		return t1.contains(t2);
	}
}
