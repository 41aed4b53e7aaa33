/*
 * Runs report analysis over every table of one database, then logs each table's panels. build
 * casts each table to ZCRTableImpl and runs a new TableReportAnalyser on it, passing the shared
 * data connector and the database's parse date format. logDetails then collects each table's panel
 * array into one JSON object keyed by table name.
 */
package com.zoho.sheet2app.dashboard.reports.analyzers;

import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.external.creator.importTask.DataConnector;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRDatabaseImpl;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRTableImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ReportAnalyzer 
{
	private static final Logger LOGGER = Logger.getLogger(ReportAnalyzer.class.getName());

	private final ZCRDatabaseImpl dbImpl;
	private final DataConnector dataConnector;
	
	
	public ReportAnalyzer(ZCRDatabaseImpl dbImpl, DataConnector dataConnector)
	{
		this.dbImpl = dbImpl;
		this.dataConnector = dataConnector;
	}
	
	public void build()
	{
		try
		{
			for(TableImpl table : dbImpl)
			{
				TableReportAnalyser reportAnalyser = new TableReportAnalyser((ZCRTableImpl)table,dataConnector,dbImpl.getParseDateFormat());
				reportAnalyser.analyse();
			}
		}
		catch(Exception e)
		{
			// The catch wraps the whole loop, so one exception skips every table after the failing
			// one.
			LOGGER.log(Level.SEVERE,"Exception while analysing reports and panels",e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void logDetails()
	{
		JSONObject allTableReport = new JSONObject();
		for(TableImpl table: dbImpl)
		{
			ZCRTableImpl zcrTable = (ZCRTableImpl)table;
			allTableReport.put(zcrTable.getName(),new JSONObject().put("Panels",zcrTable.getPanelsAsJSONArray()));
		}
		LOGGER.info(allTableReport.toString());
	}

}
