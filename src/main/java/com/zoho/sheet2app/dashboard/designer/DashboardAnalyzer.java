/*
 * Drives dashboard analysis over one DBMetaConnector. The constructor builds a DashboardDesigner
 * holding the table models, and analyse then runs panel analysis followed by chart analysis on it.
 * The results are read back either raw through getChartsAndPanels or, through configureForCreator,
 * after DashboardDesignHelper has configured them. Each analysis step logs how many milliseconds
 * it took.
 */
package com.zoho.sheet2app.dashboard.designer;

import com.zoho.sheet2app.dashboard.analyzer.DBMetaConnector;
import com.zoho.sheet2app.dashboard.charts.analyzers.ChartAnalyser;
import com.zoho.sheet2app.dashboard.panels.analyzers.PanelAnalyzer;
import com.zoho.sheet2app.external.creator.schema.DashboardDesignHelper;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DashboardAnalyzer {

    private static final java.util.logging.Logger LOGGER = Logger.getLogger(DashboardAnalyzer.class.getName());
    private final DBMetaConnector dbMetaConnector;

    private DashboardDesigner dashboardDesigner=null;

    public DashboardAnalyzer(DBMetaConnector dbMetaConnector) {
        this.dbMetaConnector = dbMetaConnector;
        dashboardDesigner= new DashboardDesigner(dbMetaConnector);
    }

    public void analyse(Locale locale){
        analysePanels();
        analyseCharts(locale);
    }

    public void analysePanels(){
        final long t1=System.currentTimeMillis();
        // The PanelAnalyzer instance is not kept; getChartsAndPanels later reads panels from the
        // designer's tables.
        new PanelAnalyzer(dashboardDesigner);
        LOGGER.log(Level.INFO,"Time take for Panel Analysis :: {0}",System.currentTimeMillis()-t1);
    }

    public void analyseCharts(Locale locale){
        final long t1=System.currentTimeMillis();
        final ChartAnalyser chartAnalyser= new ChartAnalyser(dashboardDesigner,locale);
        // Replaces the designer's chart list with everything the ChartAnalyser produced, so
        // running this twice does not duplicate charts.
        dashboardDesigner.setChartDescriptorList(chartAnalyser.getAllChartDescriptorList());
        LOGGER.log(Level.INFO,"Time take for Chart Analysis :: {0}",System.currentTimeMillis()-t1);
    }

    public DashboardDesigner getDashboardDesigner(){
        return this.dashboardDesigner;
    }

    public DashboardElements configureForCreator(){
        final DashboardDesignHelper dashboardDesignHelper= new DashboardDesignHelper(dashboardDesigner);
        dashboardDesignHelper.configureDashboard();
        return dashboardDesignHelper.getDashBoardElements();
    }

    public DashboardElements getChartsAndPanels(){
        // Only the chart list and the two panel lists are filled here; the button and report lists
        // keep their empty defaults and template stays 0.
        final DashboardElements dashboardElements= new DashboardElements();
        dashboardElements.setChartDescriptorList(dashboardDesigner.getChartDescriptorList());
        dashboardElements.setSingleTablePanelDescriptorList(dashboardDesigner.getAllSinglePanels());
        dashboardElements.setGroupTablePanelDescriptorList(dashboardDesigner.getAllGroupedPanels());
        return dashboardElements;
    }
}
