/*
 * Builds the inconsistency JSON for one column. Display values are first read into a map from row
 * index to text. Each group of index sets then becomes a TreeSet of entries holding a count, the
 * display value of the set's first row and the row ids. Groups with fewer than two entries are
 * dropped, and the remaining groups are optionally sorted before being written out as an array of
 * arrays.
 */
package com.zoho.sheet2app.dc.dedup.responseUtils;

import com.zoho.sheet2app.dc.tableInterface.TableInterface;
import com.zoho.sheet2app.dc.tableInterface.Value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DedupResponseUtils {
    private final static Logger LOGGER = Logger.getLogger(DedupResponseUtils.class.getName());
    public static JSONArray generateMisspellingResponse(TableInterface datastore, int col, Set<TreeSet<TreeSet<Integer>>> values, boolean sort) throws Exception
    {
        JSONArray response = new JSONArray();
        // Looks up a display value by row index, since each index set contributes only its first
        // row's text.
        HashMap<Integer,String> data = new HashMap<Integer,String>();
        Iterator<Value> dataIter = datastore.getColumnIterator(col);
        while(dataIter.hasNext())
        {
            Value temp_obj = dataIter.next();
            data.put(temp_obj.getRowIndex(), temp_obj.getDisplayValue());
        }
        ArrayList<TreeSet<JSONObject>> outerResponse = new ArrayList<TreeSet<JSONObject>>();
        Iterator<TreeSet<TreeSet<Integer>>> outerIter = values.iterator();
        while(outerIter.hasNext())
        {
        	TreeSet<JSONObject> innerResponse = new TreeSet<JSONObject>(new Comparator<JSONObject>() {
        	    @Override
        	    public int compare(JSONObject jsonObjectA, JSONObject jsonObjectB) {
        	    	try{
        		        int valA = jsonObjectA.getInt("count");
        		        int valB = jsonObjectB.getInt("count");
        		        int comparedValue = Integer.compare(valB, valA);
        		        if(comparedValue != 0)
        		        	return comparedValue;
        		        else{
        		        	JSONArray rowID_A = (JSONArray) jsonObjectA.get("rowID");
        		        	JSONArray rowID_B = (JSONArray) jsonObjectB.get("rowID");
        		        	int val_A = rowID_A.getInt(0);
        		        	int val_B = rowID_B.getInt(0);
        		        	return Integer.compare(val_A, val_B);
        		        }
        	    	}
        	    	catch(JSONException e)
        	    	{
        	    		LOGGER.log(Level.INFO, "Exception when sorting inconsistencies response", e);
                        // A result of 0 makes the TreeSet treat the two entries as equal, so the
                        // second one is not added.
                        return 0;
        	    	}
        	    }
        	});
            Set<TreeSet<Integer>> outerNextSet = outerIter.next();
            Iterator<TreeSet<Integer>> innerIter = outerNextSet.iterator();
            while(innerIter.hasNext()){
                TreeSet<Integer> innerNextSet = innerIter.next();
                // first() requires each index set to be non-empty.
                int firstId = innerNextSet.first();
                JSONObject obj = new JSONObject();
                obj.put("count", innerNextSet.size());
                obj.put("value", data.get(firstId));
                // org.json stores a Collection as a JSONArray, which is what the comparator reads
                // back from "rowID".
                obj.put("rowID", innerNextSet);
                innerResponse.add(obj);
            }
            // A group with a single entry holds only one variant, so there is no inconsistency to
            // report.
            if(innerResponse.size() > 1)
            	outerResponse.add(innerResponse);
        }
        if(sort)        // check whether sorting is set to true
        {    
	        Collections.sort(outerResponse, new Comparator<TreeSet<JSONObject>>() {
	
	            @Override
	            public int compare(TreeSet<JSONObject> o1, TreeSet<JSONObject> o2) {
	                // The first entry of each group is its most frequent variant, so groups are
	                // ordered case-insensitively by that value.
	                JSONObject Obj1 = o1.first();
	                JSONObject Obj2 = o2.first();
	                String str1 = Obj1.getString("value");
	                str1 = str1.toLowerCase();
	                String str2 = Obj2.getString("value");
	                str2 = str2.toLowerCase();
	                return str1.compareTo(str2);
	            }
	
	        });
        }
        for(int i = 0; i < outerResponse.size(); i++)
        {
        	response.put(outerResponse.get(i));
        }
        return response;
    } 
}
