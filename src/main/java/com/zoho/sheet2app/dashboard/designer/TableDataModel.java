/*
 * Builds an in-memory model of one table for dashboard design. The constructor asks the
 * DBMetaConnector for the table's column ids and creates a ColumnDataModel for each, keeping them
 * in the order the connector returned them. Alongside the columns it keeps per-table state that
 * other classes fill in: panel suggestions grouped by PanelTypes, a map from column id to choice
 * count, and a lookup-column counter. Analysers read the choice counts and columns, then add
 * panels with appendPanels or insertAtFront. The panels are later read back as single or group
 * lists, filtered by their visited flag, or turned into JSON for logging.
 */
package com.zoho.sheet2app.dashboard.designer;

import com.zoho.sheet2app.dashboard.analyzer.DBMetaConnector;
import com.zoho.sheet2app.dashboard.panels.descriptors.TablePanelDescriptor;
import com.zoho.sheet2app.dashboard.panels.types.PanelTypes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds dashboard columns
 */
public class TableDataModel
{
    /**
     * Upper bound that getRowCount applies to the connector's row count.
     */
    private static final int MAX_ROW_FOR_ANALYSIS = 5000;
    private final String tableName;
    private final DBMetaConnector dbMetaConnector;
    /**
     * Panel suggestions keyed by type; each list keeps insertion order, except that insertAtFront
     * can put a panel at its head, and HashMap gives no fixed order between types.
     */
    private final HashMap<PanelTypes, List<TablePanelDescriptor>> panels;
    /**
     * Column models keyed by column id; the LinkedHashMap keeps the order in which build inserted
     * them, and iterator follows that order.
     */
    protected HashMap<Integer, ColumnDataModel> columnDataModelList = new LinkedHashMap<>();
    /**
     * Choice count per column id; the comparator orders the keys, which are column ids, from
     * highest to lowest, and getChoicesColumnList re-sorts the entries by count.
     */
    private final TreeMap<Integer, Integer> choiceColumnCount;
    private int lookupColumnCount = 0;


    public TableDataModel(DBMetaConnector dbMetaConnector, String tableName)
    {
        this.tableName = tableName;
        this.dbMetaConnector = dbMetaConnector;
        this.panels = new HashMap<>();
        choiceColumnCount = new TreeMap<>(new Comparator<Integer>()
        {
            @Override
            public int compare(Integer choiceCount1, Integer choiceCount2)
            {
                return choiceCount2 - choiceCount1;
            }
        });

        // build runs last so that every field, including choiceColumnCount and panels, already
        // exists before the ColumnDataModel constructors receive this table.
        build();
    }

    public void build()
    {
        // Each id replaces any model already stored under it, so calling build again rebuilds the
        // same keys rather than adding duplicates.
        for (int colId : dbMetaConnector.getColumnIds(tableName))
        {
            columnDataModelList.put(colId, new ColumnDataModel(dbMetaConnector, this, colId));
        }
    }

    public String getName()
    {
        return tableName;
    }

    public ColumnDataModel getColumnByID(int colId)
    {
        return columnDataModelList.get(colId);
    }

    /**
     * Adds the panel at the end of its type's list, creating that list the first time the type is
     * seen.
     */
    public void appendPanels(TablePanelDescriptor panelDescriptor)
    {
        PanelTypes panelTypes = panelDescriptor.getPanelTypes();
        if (panels.containsKey(panelTypes))
        {
            List<TablePanelDescriptor> tablePanelDescriptorList = panels.get(panelTypes);
            tablePanelDescriptorList.add(panelDescriptor);
        }
        else
        {
            List<TablePanelDescriptor> tablePanelDescriptorList = new ArrayList<>();
            tablePanelDescriptorList.add(panelDescriptor);
            panels.put(panelTypes, tablePanelDescriptorList);
        }
    }

    /**
     * Works like appendPanels but puts the panel at index 0, ahead of panels of the same type
     * added earlier; for a new type the list simply holds this one panel.
     */
    public void insertAtFront(TablePanelDescriptor panelDescriptor)
    {
        PanelTypes panelTypes = panelDescriptor.getPanelTypes();
        if(panels.containsKey(panelTypes))
        {
            List<TablePanelDescriptor> tablePanelDescriptorList = panels.get(panelTypes);
            tablePanelDescriptorList.add(0, panelDescriptor);
        }
        else
        {
            List<TablePanelDescriptor> tablePanelDescriptorList = new ArrayList<>();
            tablePanelDescriptorList.add(panelDescriptor);
            panels.put(panelTypes, tablePanelDescriptorList);
        }
    }

    /**
     * A second call for the same column id overwrites the earlier count.
     */
    public void addChoiceCount(int colId, int colCount)
    {
        choiceColumnCount.put(colId, colCount);
    }

    public void incrementLookupColumnCount()
    {
        lookupColumnCount++;
    }

    /**
     * Copies the entries and sorts them by choice count, lowest first; List.sort is stable, so
     * columns with equal counts keep the map's order, highest column id first. Example: {7→3, 2→5,
     * 4→3} gives 7→3, 4→3, 2→5.
     */
    public List<Map.Entry<Integer, Integer>> getChoicesColumnList()
    {
        List<Map.Entry<Integer, Integer>> list = new ArrayList<>(choiceColumnCount.entrySet());
        list.sort(Map.Entry.comparingByValue());
        return list;
    }

    public Iterator<ColumnDataModel> iterator()
    {
        return columnDataModelList.values().iterator();
    }

    /**
     * Emits one object per stored panel, holding its type name and the header name of the column
     * it points at, grouped by type in HashMap order and in list order within a type.
     */
    public JSONArray getPanelsAsJSONArray()
    {
        JSONArray tablePanels = new JSONArray();

        for (PanelTypes panelTypes : panels.keySet())
        {
            for (TablePanelDescriptor panelDescriptor : panels.get(panelTypes))
            {
                JSONObject tablePanelObject = new JSONObject();
                tablePanelObject.put("Panel Type", panelDescriptor.getPanelTypes().toString());
                tablePanelObject.put("Display Field Column", getColumnByID(panelDescriptor.getColId()).getHeaderName());
                tablePanels.put(tablePanelObject);
            }
        }
        return tablePanels;
    }

    public boolean isFirstRowHeader()
    {
        return dbMetaConnector.isFirstRowHeader(tableName);
    }

    public int getRowCount()
    {
        // For 12000 rows the result is 5000; for 300 rows it is 300.
        return Math.min(dbMetaConnector.getRowCount(tableName), MAX_ROW_FOR_ANALYSIS);//Only the first 5000 rows are analysed.
    }

    public int getColumnCount()
    {
        // Counts the column models created by build; getNoOfFields returns the same value.
        return this.columnDataModelList.keySet().size();
    }

    public List<TablePanelDescriptor> getUnvisitedPanels(PanelTypes panelTypes)
    {
        // Returns a new list, empty when no panel of that type exists, holding in list order the
        // panels of that type whose visited flag is still false.
        List<TablePanelDescriptor> groupedPanel = new ArrayList<>();
        if(panels.get(panelTypes) != null)
        {
            for(TablePanelDescriptor tablePanelDescriptor : panels.get(panelTypes))
            {
                if(!tablePanelDescriptor.isVisitedPanel())
                {
                    groupedPanel.add(tablePanelDescriptor);
                }
            }
        }
        return groupedPanel;
    }

    public int getNoOfFields()
    {
        return this.columnDataModelList.keySet().size();
    }

    public int getNoOfLookUpFields()
    {
        return this.lookupColumnCount;
    }

    public List<TablePanelDescriptor> getAllSinglePanelsAsList()
    {
        // Collects every panel whose type is not COUNT_GROUP into a fresh list, so this list and
        // getAllGroupPanelsAsList together cover all stored panels.
        List<TablePanelDescriptor> chartDescriptorList = new ArrayList<>();
        for (PanelTypes panelTypes : panels.keySet())
        {
            if (panelTypes != PanelTypes.COUNT_GROUP && panels.get(panelTypes) != null)
            {
                chartDescriptorList.addAll(panels.get(panelTypes));
            }
        }
        return chartDescriptorList;
    }

    public List<TablePanelDescriptor> getAllGroupPanelsAsList()
    {
        // Returns a copy of the COUNT_GROUP list, or an empty list when none were added.
        List<TablePanelDescriptor> chartDescriptorList = new ArrayList<>();
        if (panels.get(PanelTypes.COUNT_GROUP) != null)
        {
            chartDescriptorList.addAll(panels.get(PanelTypes.COUNT_GROUP));
        }
        return chartDescriptorList;
    }
}
