/*
 * Describes one suggested panel. Its type, column id and table name are fixed at construction,
 * while its choices, icon names, criteria, label, choice count and its visited and count-all flags
 * can be set afterwards. TableDataModel groups descriptors by getPanelTypes and filters them on
 * isVisitedPanel.
 */
package com.zoho.sheet2app.dashboard.panels.descriptors;

import com.zoho.sheet2app.dashboard.panels.types.PanelTypes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the information corresponding to a particular panel in the dashboard
 */
public class TablePanelDescriptor
{
    private final PanelTypes panelTypes;
    /**
     * False until setVisitedPanel(true) is called; TableDataModel.getUnvisitedPanels returns only
     * panels whose flag is still false.
     */
    private boolean visitedPanel;
    private final int colId;
    private final String tableName;
    /**
     * Starts as an empty LinkedHashMap, so it is non-null until a caller sets null, and it keeps
     * insertion order.
     */
    private LinkedHashMap<String, String> panelChoices;
    private Map<String, String> panelIconNames;
    private String criteria;
    private boolean countAllRecords = false;
    /**
     * Stays 0 unless set; TablePanelAnalyser sets it for COUNT_GROUP panels.
     */
    private int choicesCount;
    private String panelLabel;

    public TablePanelDescriptor(PanelTypes panelTypes, int colId, String tableName)
    {
        this.panelChoices = new LinkedHashMap<>();
        this.panelIconNames = new HashMap<>();
        this.panelTypes = panelTypes;
        this.colId = colId;
        this.tableName = tableName;
    }

    public PanelTypes getPanelTypes()
    {
        return panelTypes;
    }

    public LinkedHashMap<String, String> getPanelChoices()
    {
        return panelChoices;
    }

    public void setPanelChoices(LinkedHashMap<String, String> panelChoices)
    {
        // Stores the caller's map itself, so later changes to that map show through this
        // descriptor.
        this.panelChoices = panelChoices;
    }

    public Map<String, String> getPanelIconNames()
    {
        return panelIconNames;
    }

    public void setPanelIconNames(Map<String, String> panelIconNames)
    {
        this.panelIconNames = panelIconNames;
    }

    public int getChoicesCount()
    {
        return choicesCount;
    }

    public void setChoicesCount(int choicesCount)
    {
        this.choicesCount = choicesCount;
    }

    public boolean isVisitedPanel()
    {
        return visitedPanel;
    }

    public void setVisitedPanel(boolean visitedPanel)
    {
        this.visitedPanel = visitedPanel;
    }

    public boolean isCountAllRecords()
    {
        return countAllRecords;
    }

    public void setCountAllRecords(boolean allRecords)
    {
        this.countAllRecords = allRecords;
    }

    public String getCriteria()
    {
        return criteria;
    }

    public void setCriteria(String criteria)
    {
        this.criteria = criteria;
    }

    public int getColId()
    {
        return colId;
    }

    public String getTableName()
    {
        return tableName;
    }

    public String getPanelLabel()
    {
        return panelLabel;
    }

    public void setPanelLabel(String panelLabel)
    {
        this.panelLabel = panelLabel;
    }
}
