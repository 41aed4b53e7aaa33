/*
 * Carries a table's filter criteria, parsed from a JSON array into FilterCriteriaBean objects.
 * getFilterCriteria returns null until setFilterCriteriaList has been called.
 */
package com.zoho.sheet2app.cstore.operation.parameters;

import com.zoho.sheet2app.cstore.operation.filter.FilterCriteriaBean;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class FilterActionParameters extends OperationParameters{

    private static final Logger LOGGER=Logger.getLogger(FilterActionParameters.class.getName());

    ArrayList<FilterCriteriaBean> criteriaList=null;

    public FilterActionParameters(String storeId,String tableId) {
        super(storeId,tableId);
    }

    /**
     * Each call replaces any earlier list. If reading an element throws JSONException, the
     * exception is logged and parsing stops, leaving only the beans built before that element.
     */
    public void setFilterCriteriaList(JSONArray jsonarray)
    {
        criteriaList=new ArrayList<>();
        try
        {
            for(int i=0,len=jsonarray.length();i<len;i++){
                  criteriaList.add(FilterCriteriaBean.toFilterCriteriaBean(jsonarray.getJSONObject(i)));
           }
        }catch(JSONException ex){
               LOGGER.log(Level.INFO, "Exception while setting criteria", ex);
        }
    }
    public ArrayList<FilterCriteriaBean> getFilterCriteria()
    {
            return criteriaList;
    }
    
}
