package com.zoho.sheet2app.cstore.operation.filter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * <code>FilterCriteria</code> represents the criteria for filtering rows in a column.
 * A filter column consists of the following filter criteria:
 * 
 * <ul>
 *  <li> A predefined filter condition</li>
 *  <li> A predefined conjunction to combine this filter criteria with other filter criterias in the same column </li>
 *  <li> The column ID, for identifying the column the filter criteria is applied on</li>
 *  <li> The filter ID, for identifying the filter to which this filter criteria belongs </li>
 *  <li> One or two string values serving as the condition inputs using which the data is filtered</li>
 *  <li> The column type, which determines how the data in the column is parsed and compared using the filter inputs</li>
 * </ul>
 *
 */
public class FilterCriteria {

	private final static Logger LOGGER = Logger.getLogger(FilterCriteria.class.getName());
	private FilterCriteriaBean filterCriteriaBean;
	/**
	 * V1 and V2 hold the parsed primary and secondary inputs for date, date-time and time columns.
	 * They stay null for other types or when parsing fails.
	 */
	private Date v1 = null;
	private Date v2 = null;
	private FilterDataParsers dataParsers;
	
	public FilterCriteria() {}
	
	public FilterCriteria(FilterCriteriaBean filterCriteriaBean, FilterDataParsers dataParsers) {
		this.filterCriteriaBean = filterCriteriaBean;
		this.dataParsers = dataParsers;
		initialise();
	}

	/**
	 * Without parsers, every parser getter below returns null.
	 */
	public FilterCriteria(FilterCriteriaBean filterCriteriaBean) {
		this.filterCriteriaBean = filterCriteriaBean;
		initialise();
	}
	
	/**
	 * Inputs are parsed with fixed patterns, whatever format FilterDataParsers was given. Column
	 * values go through those parsers instead.
	 */
	private void initialise() {
		try
		{
			int colType = filterCriteriaBean.getColumnTypeId();
			String primaryValue = filterCriteriaBean.getPrimaryValue();
			String secondaryValue = filterCriteriaBean.getSecondaryValue();
			
			if(FilterColumnType.DATE == colType) {
				SimpleDateFormat userDateParser = new SimpleDateFormat("dd-MMM-yyyy");
				v1 = userDateParser.parse(primaryValue);
				
				// A blank secondary input leaves V2 null. A null one throws, and the exception is
				// logged below.
				if(secondaryValue.trim().length() != 0) {
					v2 = userDateParser.parse(secondaryValue);
				}
			}
			else if(FilterColumnType.DATE_TIME == colType) {
				SimpleDateFormat userDateTimeParser = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
				v1 = userDateTimeParser.parse(primaryValue);
				
				if(secondaryValue.trim().length() != 0) {
					v2 = userDateTimeParser.parse(secondaryValue);
				}
			}
			else if(FilterColumnType.TIME == colType) {
				SimpleDateFormat userTimeParser = new SimpleDateFormat("HH:mm:ss");
				v1 = userTimeParser.parse(primaryValue);
				
				if(secondaryValue.trim().length() != 0) {
					v2 = userTimeParser.parse(secondaryValue);
				}
			}

		}
		catch(Exception e) {
			// The exception is only logged, so construction still succeeds with V1 or V2 possibly
			// null.
			LOGGER.log(Level.SEVERE, "Exception while creating fltr criteria from bean", e);
		}
	}
	
	public JSONObject toJSON() {
		return this.filterCriteriaBean.toJSON();
	}
	
	public int getColId() {
		return this.filterCriteriaBean.getColId();
	}

	public int getConditionId() {
		return this.filterCriteriaBean.getConditionId();
	}
	
	public int getConjunctionId(){
		return this.filterCriteriaBean.getConjunctionId();
	}
	
	public int getColumnTypeId() {
		return this.filterCriteriaBean.getColumnTypeId();
	}
	
	public String getPrimaryInput() {
		return this.filterCriteriaBean.getPrimaryValue();
	}

	public String getSecondaryInput() {
		return this.filterCriteriaBean.getSecondaryValue();
	}

	public int getFilterId() {
		return this.filterCriteriaBean.getFilterId();
	}
	
	public FilterDataParsers getDataParsers() {
		return dataParsers;
	}

	public SimpleDateFormat getDateParser() {
		return (dataParsers != null ? dataParsers.getDateParser() : null);
	}

	public SimpleDateFormat getDateTime24Parser() {
		return (dataParsers != null ? dataParsers.getDateTime24Parser() : null);
	}
	
	public SimpleDateFormat getDateTime12Parser() {
		return (dataParsers != null ? dataParsers.getDateTime12Parser() : null);
	}
	
	public SimpleDateFormat getTimeParser() {
		return (dataParsers != null ? dataParsers.getTimeParser() : null);
	}
	
	public Date getV1() {
		return v1;
	}
	
	public Date getV2() {
		return v2;
	}
	
	@Override
	public String toString() {
		return this.filterCriteriaBean.toString();
	}
}
