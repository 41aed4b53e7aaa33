/*
 * Runs panel analysis over every table of a DashboardDesigner and can log the result as JSON. The
 * constructor calls build, which creates a TablePanelAnalyser for each table only for its effect
 * of adding panels to that table. logDetails then reads those panels back, so it shows suggestions
 * only after build has run.
 */
package com.zoho.sheet2app.dashboard.panels.analyzers;

import com.zoho.sheet2app.dashboard.designer.DashboardDesigner;
import com.zoho.sheet2app.dashboard.designer.TableDataModel;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Analyses all the table contains in DashboardDesigner and logs the panels as suggestions in JSON format.
 */
public class PanelAnalyzer
{
    private final static Logger LOGGER = Logger.getLogger(PanelAnalyzer.class.getName());

    private final DashboardDesigner dashboardDesigner;

    public PanelAnalyzer(DashboardDesigner dashboardDesigner)
    {
        this.dashboardDesigner = dashboardDesigner;
        build();
    }

    public void build()
    {
        try
        {
            // An exception from any table ends the loop, so later tables get no panels; the
            // exception is logged rather than thrown to the caller.
            Iterator<TableDataModel> it = dashboardDesigner.iterator();
            TableDataModel table;
            while (it.hasNext())
            {
                table = it.next();
                new TablePanelAnalyser(dashboardDesigner, table);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while analysing reports and panels", e);
        }
    }

    public void logDetails()
    {
        JSONObject allTableReport = new JSONObject();
        Iterator<TableDataModel> it = dashboardDesigner.iterator();
        TableDataModel tableDataModel;
        while (it.hasNext())
        {
            tableDataModel = it.next();
            // Keys are table names, so a later table with the same name replaces an earlier one in
            // the report.
            allTableReport.put(tableDataModel.getName(), new JSONObject()
                    .put("Panels", tableDataModel.getPanelsAsJSONArray()));
        }
        LOGGER.info(allTableReport.toString());
    }
}
