/*
 * Assigns form fields to spreadsheet columns by scoring each field against every column.
 * mapColumnToField resets state, then picks each field's highest-scoring column and records the
 * field name and score in two maps keyed by column id. getColumnToFieldMappings and getTableScore
 * read those maps, so call them after mapping. A column keeps only its strongest field, and
 * AUTO_NUMBER and FORMULA fields are skipped.
 */
package com.zoho.sheet2app.external.creator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColumnToFieldMapper {

	private final JSONArray fields;
	private static final int NAME_MATCH_SCORE = 3;
	private static final int TYPENAME_MATCH_SCORE = 2;
	private static final int DATA_TYPE_MATCH_SCORE = 1;
	/**
	 * Zeroed by reinit; each getTableScore call adds the map's scores onto the previous total.
	 */
	private int tableScore;

	private HashMap<Integer, String> columnToFieldMappings = new HashMap<>();
	private HashMap<Integer, Integer> columnToFieldMapScore = new HashMap<>();

	public ColumnToFieldMapper(JSONArray fields) {
		this.fields = fields;
	}

	private void reinit() {
		columnToFieldMappings.clear();
		columnToFieldMapScore.clear();
		tableScore = 0;
	}

	public int getTableScore() {
		for(Map.Entry<Integer, Integer> entry : columnToFieldMapScore.entrySet()) {
			tableScore += entry.getValue();
		}
		return tableScore;
	}
	
	public JSONArray getColumnToFieldMappings()  throws Exception{
		JSONArray keyPairs = new JSONArray();
		for (Map.Entry<Integer, String> entry : columnToFieldMappings.entrySet()) {
			keyPairs.put(new JSONObject().put("col", entry.getKey()).put("field", entry.getValue()));
		}
		return keyPairs;
	}
	
	public void mapColumnToField(JSONArray columns) throws Exception
	{
		// clear previous calculations
		reinit();
			
		// For every field check the best suited possible column match
		for(int fieldIdx = 0; fieldIdx < fields.length(); fieldIdx++) {
			JSONObject fieldObj = fields.getJSONObject(fieldIdx);
			String fieldTypeName = fieldObj.getJSONObject("props").getString("typeName");
			if(fieldTypeName != null && !isIgnoreFieldMapping(fieldTypeName)) {
				String fieldUniqueDlgName = fieldObj.getString("field");
				String fieldName = fieldObj.getJSONObject("props").getString("displayName");
				int maxScore = 0;
				int bestMatchingColId = -1;
				for(int col = 0; col < columns.length(); col++) {
					int score = 0;
					JSONObject typeObj = columns.getJSONObject(col);
					int colId = typeObj.getInt("col");
					String colTypeName = typeObj.getString("typeName");
					String colName = typeObj.getString("colName");
					// A compatible column scores 1, plus 3 for a matching display name and 2 for a
					// matching type name, up to 6; an incompatible column can still score 2 or 5
					// through a type-name match.
					if(isCompatibleType(fieldTypeName, colTypeName)) {
						score += DATA_TYPE_MATCH_SCORE;
						if(fuzzyStringMatch(fieldName, colName)) {
							score += NAME_MATCH_SCORE;
						}
						if(fuzzyStringMatch(fieldTypeName, colTypeName)) {
							score += TYPENAME_MATCH_SCORE;
						}
					}
					else if(fuzzyStringMatch(fieldTypeName, colTypeName)) {
						score += TYPENAME_MATCH_SCORE;
						if(fuzzyStringMatch(fieldName, colName)) {
							score += NAME_MATCH_SCORE;
						}
					}
					// Keep the best scoring column for this field
					if(score > maxScore) {
						maxScore = score;
						bestMatchingColId = colId;
					}
				}
				// If a col already has a better match, dont try to map
		if(bestMatchingColId != -1) {
			if (!columnToFieldMappings.containsKey(bestMatchingColId)
					|| columnToFieldMapScore.get(bestMatchingColId) < maxScore) {
				columnToFieldMappings.put(bestMatchingColId, fieldUniqueDlgName);
				columnToFieldMapScore.put(bestMatchingColId, maxScore);
			}
		}
			}
		}
	}

	private boolean isIgnoreFieldMapping(String fieldTypeName) {
		return "AUTO_NUMBER".equals(fieldTypeName) || "FORMULA".equals(fieldTypeName);
	}
	private boolean isCompatibleType(String type1, String type2) {
		return type1 != null && type2 != null && FormFieldTypeMap.getCategory(type1)==FormFieldTypeMap.getCategory(type2);
	}

	private boolean fuzzyStringMatch(String text1, String text2) {
		// Compares case-insensitively after trimming outer whitespace; null on either side is no
		// match.
		return text1 != null && text2 != null && 
				text1.trim().toLowerCase().equals(text2.trim().toLowerCase());
	}
}
