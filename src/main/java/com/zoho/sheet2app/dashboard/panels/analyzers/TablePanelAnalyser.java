/*
 * Suggests dashboard panels for one table by adding TablePanelDescriptors to its TableDataModel.
 * The constructor runs analyse at once, which makes two passes. The first goes over the
 * choice-count entries the table holds and adds COUNT_GROUP panels. The second goes over every
 * column and adds SUM and AVERAGE panels based on its data type and on the header type that
 * HeaderAnalyserUtils reports for its header name. A null header type becomes an empty string, so
 * the equality checks never see null.
 */
package com.zoho.sheet2app.dashboard.panels.analyzers;

import com.zoho.sheet2app.dashboard.designer.ColumnDataModel;
import com.zoho.sheet2app.dashboard.designer.DashboardDesigner;
import com.zoho.sheet2app.dashboard.designer.TableDataModel;
import com.zoho.sheet2app.dashboard.panels.descriptors.TablePanelDescriptor;
import com.zoho.sheet2app.dashboard.panels.types.PanelTypes;
import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;
import com.zoho.sheet2app.validator.HeaderAnalyserUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Analyses a dashboard table and adds the suggested panels to it
 */
public class TablePanelAnalyser
{
    private final DashboardDesigner dashboardDesigner;

    private final TableDataModel table;

    /**
     * Bounds for COUNT_GROUP panels: a column qualifies when its choice count is above the minimum
     * and at most the maximum, which means only 3 or 4 choices.
     */
    private static final int MINIMUMCHOICECOUNT = 2;
    private static final int MAXIMUMCHOICECOUNT = 4;

    public TablePanelAnalyser(DashboardDesigner dashboardDesigner, TableDataModel tableDataModel)
    {
        this.dashboardDesigner = dashboardDesigner;
        this.table = tableDataModel;
        analyse();
    }

    public void analyse()
    {
        // Entries come sorted by choice count, lowest first, so COUNT_GROUP panels are appended in
        // that order.
        List<Map.Entry<Integer, Integer>> choicesColumnList = table.getChoicesColumnList();
        for(Map.Entry<Integer, Integer> column : choicesColumnList)
        {
            int colId = column.getKey();
            int choiceCount = column.getValue();
            ColumnDataModel col = table.getColumnByID(colId);
            String headerType = HeaderAnalyserUtils.getHeaderType(col.getHeaderName()) == null ? "" : HeaderAnalyserUtils.getHeaderType(col.getHeaderName());
            // group panels only for columns with more than two and at most four choices
            if (!headerType.equals("GENDER") && !col.isEncrypted() && !col.isParentEncrypted() && choiceCount > MINIMUMCHOICECOUNT && choiceCount <= MAXIMUMCHOICECOUNT)
            {
                // Example: a column with choices {A, B, C} yields a panel whose choices map A→A,
                // B→B, C→C and whose count is 3, while a column with 2 or 5 choices gets none.
                TablePanelDescriptor tablePanelDescriptor = new TablePanelDescriptor(PanelTypes.COUNT_GROUP, col.getColId(), table.getName());
                LinkedHashMap<String, String> choices = new LinkedHashMap<>();
                // Each choice maps to itself, in the order getChoices yields them.
                for (String choice : col.getChoices())
                {
                    choices.put(choice, choice);
                }
                tablePanelDescriptor.setPanelChoices(choices);
                tablePanelDescriptor.setChoicesCount(choiceCount);
                table.appendPanels(tablePanelDescriptor);
            }
        }
        Iterator<ColumnDataModel> it = table.iterator();
        while (it.hasNext())
        {
            ColumnDataModel column = it.next();
            String headerType = HeaderAnalyserUtils.getHeaderType(column.getHeaderName()) == null ? "" : HeaderAnalyserUtils.getHeaderType(column.getHeaderName());
            // Columns with ID, GEO or PHONE_NUMBER header types, and unique columns, get no
            // aggregate panel.
            if (!headerType.equals("ID") && !headerType.equals("GEO") && !headerType.equals("PHONE_NUMBER") && !column.isUnique())
            {
                if (!column.isEncrypted() && !column.isParentEncrypted())
                {
                    //check if it can be summed
                    if (column.getTypeName().equals(DataTypeNames.CURRENCY))
                    {
                        TablePanelDescriptor tablePanelDescriptor = new TablePanelDescriptor(
                                PanelTypes.SUM, column.getColId(), table.getName());
                        // A currency column whose header is recognised as a sum header goes to the
                        // front of the SUM list, ahead of the other sum panels; other currency
                        // columns go to the end.
                        if (headerType.equals("SUM_AGGREGATION_HEADERS"))
                        {
                            table.insertAtFront(tablePanelDescriptor);
                        }
                        else
                        {
                            table.appendPanels(tablePanelDescriptor);
                        }
                    }
                    // Plain number columns are summed only when the header type says so, and these
                    // panels are appended, not put in front.
                    if (column.getTypeName().equals(DataTypeNames.NUMBER) && (headerType.equals("SUM_AGGREGATION_HEADERS")))
                    {
                        TablePanelDescriptor tablePanelDescriptor = new TablePanelDescriptor(
                                PanelTypes.SUM, column.getColId(), table.getName());
                        table.appendPanels(tablePanelDescriptor);
                    }
                    // Percent and decimal columns get an AVERAGE panel whatever their header type,
                    // once the exclusions above pass.
                    if (column.getTypeName().equals(DataTypeNames.PERCENT) || column.getTypeName().equals(DataTypeNames.DECIMAL))
                    {
                        table.appendPanels(new TablePanelDescriptor(PanelTypes.AVERAGE, column.getColId(), table.getName()));
                    }
                }
            }
        }
    }
}
