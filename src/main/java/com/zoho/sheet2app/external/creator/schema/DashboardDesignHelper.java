/*
 * Chooses the charts, summary panels, report table and buttons for a generated dashboard from the
 * tables and candidate descriptors a DashboardDesigner holds, then matches the resulting counts to
 * a preset layout template. configureDashboard must run first. It walks tables in creation order
 * to take grouped panels, single panels and the report table, tops the panel lists up across all
 * tables, then picks charts and builds buttons. Choosing a panel marks its descriptor visited and
 * its column taken for a panel, and charts are picked afterwards so the chart filter sees those
 * marks. getDashBoardElements then packages the lists with the template number from
 * chooseTemplate.
 */
package com.zoho.sheet2app.external.creator.schema;

import com.zoho.sheet2app.dashboard.charts.descriptor.ChartDescriptor;
import com.zoho.sheet2app.dashboard.charts.types.ChartTypes;
import com.zoho.sheet2app.dashboard.designer.ColumnDataModel;
import com.zoho.sheet2app.dashboard.designer.DashboardDesigner;
import com.zoho.sheet2app.dashboard.designer.DashboardElements;
import com.zoho.sheet2app.dashboard.designer.TableDataModel;
import com.zoho.sheet2app.dashboard.panels.descriptors.ButtonPanelDescriptor;
import com.zoho.sheet2app.dashboard.panels.descriptors.TablePanelDescriptor;
import com.zoho.sheet2app.dashboard.panels.types.ButtonPanelTypes;
import com.zoho.sheet2app.dashboard.panels.types.PanelTypes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DashboardDesignHelper {

    private static final Logger LOGGER = Logger.getLogger(DashboardDesignHelper.class.getName());

    /**
     * Supplies the tables, chart candidates and creation order; its table and descriptor objects
     * are changed in place as panels are chosen.
     */
    private final DashboardDesigner zcrDatabase;

    private final List<ChartDescriptor> chartDescriptorList;
    private final List<TablePanelDescriptor> groupedPanelDescriptorList;
    /**
     * Not final because appendRestOfPanels may replace it with a new list built from a grouped
     * panel's choices.
     */
    private List<TablePanelDescriptor> singlePanelDescriptorList;
    private final List<ButtonPanelDescriptor> buttonPanelDescriptorList;
    /**
     * Holds the tables shown as reports; configureDashboard only ever adds the first table of the
     * creation order here.
     */
    private final List<TableDataModel> reportDescriptor;

    public DashboardDesignHelper(DashboardDesigner dashboardDesigner) {
        this.zcrDatabase = dashboardDesigner;

        chartDescriptorList = new ArrayList<>();
        buttonPanelDescriptorList = new ArrayList<>();
        singlePanelDescriptorList = new ArrayList<>();
        groupedPanelDescriptorList = new ArrayList<>();
        reportDescriptor = new ArrayList<>();
    }

    /**
     * Each flag stops its picker once that picker reports its quota met, so later tables are
     * offered only to pickers still short. The three calls after the loop must keep this order:
     * appendRestOfPanels marks columns taken before configureCharts filters on them.
     */
    public void configureDashboard() {

        boolean groupedPanelsPicked = false;
        boolean singlePanelsPicked = false;
        boolean reportTablePicked = false;

        for (TableDataModel zcrTable : zcrDatabase.getTableOrderForCreation()) {
            if (!groupedPanelsPicked) {
                groupedPanelsPicked = isGroupedPanelsPicked(zcrTable);
            }

            if (!singlePanelsPicked) {
                singlePanelsPicked = isSinglePanelsPicked(zcrTable);
            }

            if (!reportTablePicked) {
                reportTablePicked = isReportTablePicked(zcrTable);
            }
        }

        appendRestOfPanels();
        configureCharts();
        constructButtonPanelDescriptor();
    }

    private void configureCharts() {

        // Accepts at most five charts, because the check runs before each candidate and breaks
        // once chartsCount has reached 5.
        int chartsCount = 0;

        List<ChartDescriptor> chartDescriptorObject = new ArrayList<>();

        for (ChartDescriptor chartDescriptor : zcrDatabase.getChartDescriptorList()) {
            if (chartsCount > 4) {
                break;
            }

            // Null entries, and charts that would only repeat a column already shown as a panel,
            // are skipped and not counted.
            if (chartDescriptor != null && !isColumnTaken(chartDescriptor)) {
                chartDescriptorObject.add(chartDescriptor);

                chartsCount++;
            }
        }

        chartDescriptorList.addAll(chartDescriptorObject);
    }

    /**
     * Only a pie, bar or column chart with exactly one x and one y field, whose two columns share
     * a header name, is tested. For such a chart the answer is whether that x column is already
     * taken for a panel; any other chart counts as free. The field lists hold column IDs, cast to
     * Integer here.
     */
    private boolean isColumnTaken (ChartDescriptor chartDescriptor) {
        TableDataModel table = zcrDatabase.getTable(chartDescriptor.getTableName());

        if ((chartDescriptor.getChartTypes() == ChartTypes.PIE || chartDescriptor.getChartTypes() == ChartTypes.BAR || chartDescriptor.getChartTypes() == ChartTypes.COLUMN)
                && chartDescriptor.getXField().size() == 1 && chartDescriptor.getYField().size() == 1
                && table.getColumnByID((Integer) chartDescriptor.getXField().get(0))
                        .getHeaderName().equals(table.getColumnByID((Integer) chartDescriptor.getYField().get(0)).getHeaderName())) {

            return table.getColumnByID((Integer) chartDescriptor.getXField().get(0)).isTakenForPanel();
        }

        return false;
    }

    /**
     * Takes at most the first unvisited COUNT_GROUP panel of this table and marks it visited and
     * its column taken. It reports true when the running total is exactly two; since each call
     * adds at most one panel, the caller stops after the second table that contributes one.
     */
    private boolean isGroupedPanelsPicked(TableDataModel zcrTable) {
        List<TablePanelDescriptor> unvisitedPanel = zcrTable.getUnvisitedPanels(PanelTypes.COUNT_GROUP);
        TablePanelDescriptor panelDescriptor = !unvisitedPanel.isEmpty() ? unvisitedPanel.get(0) : null;
        List<TablePanelDescriptor> tablePanelDescriptorObject = new ArrayList<>();

        if (panelDescriptor != null) {
            tablePanelDescriptorObject.add(panelDescriptor);
            zcrTable.getColumnByID(panelDescriptor.getColId()).setTakenForPanel(true);
            panelDescriptor.setVisitedPanel(true);
        }

        groupedPanelDescriptorList.addAll(tablePanelDescriptorObject);

        return groupedPanelDescriptorList.size() == 2;
    }

    private boolean isSinglePanelsPicked(TableDataModel zcrTable) {

        // SUM candidates come before AVERAGE ones, so sums are taken first.
        List<TablePanelDescriptor> unvisitedPanel = zcrTable.getUnvisitedPanels(PanelTypes.SUM);
        unvisitedPanel.addAll(zcrTable.getUnvisitedPanels(PanelTypes.AVERAGE));

        List<TablePanelDescriptor> tablePanelDescriptorObject = new ArrayList<>();
        int count = 0;

        if (!unvisitedPanel.isEmpty()) {
            for (TablePanelDescriptor panelDescriptor : unvisitedPanel) {

                // Per call, a table without lookup fields contributes at most two panels and a
                // table with lookup fields at most five.
                if ((count == 2 && zcrTable.getNoOfLookUpFields() == 0) || (count == 5 && zcrTable.getNoOfLookUpFields() > 0)) {
                    break;
                }

                tablePanelDescriptorObject.add(panelDescriptor);
                zcrTable.getColumnByID(panelDescriptor.getColId()).setTakenForPanel(true);
                panelDescriptor.setVisitedPanel(true);

                count++;
            }
        }

        singlePanelDescriptorList.addAll(tablePanelDescriptorObject);

        // True once the running total reaches five.
        return singlePanelDescriptorList.size() >= 5;
    }

    /**
     * Fills quotas after the per-table pass, in this order: grouped panels up to two, then
     * COUNT_ALL record counts, then unvisited average and sum panels up to five singles. Last, if
     * singles are still under four, one grouped panel is split into single counts.
     */
    private void appendRestOfPanels() {

        int groupedPanelCount = groupedPanelDescriptorList.size();
        int singlePanelCount = singlePanelDescriptorList.size();

        /*
            Adding un visited grouped panels to the dashboard so that required grouped panels count will be met.
         */
        if (groupedPanelCount < 2) {
            // Candidates come from every table in zcrDatabase's own iteration order, not the
            // creation order.
            for (TablePanelDescriptor tablePanelDescriptor : getAllUnVisitedPanels(PanelTypes.COUNT_GROUP)) {
                if (groupedPanelCount >= 2) {
                    break;
                }

                groupedPanelDescriptorList.add(tablePanelDescriptor);

                zcrDatabase.getTable(tablePanelDescriptor.getTableName()).getColumnByID(tablePanelDescriptor.getColId()).setTakenForPanel(true);
                tablePanelDescriptor.setVisitedPanel(true);

                groupedPanelCount++;
            }
        }

        /*
            Adding count('Records') for each table so that required single panels count will be met.
         */
        if (singlePanelCount < 4) {
            // Adds one COUNT_ALL panel per table that has at least one column, anchored on its
            // first column, until five singles exist. These new descriptors are neither marked
            // visited nor mark any column taken. For example, three singles and four tables give
            // two more, ending at five.
            List<TableDataModel> tablesInOrder = zcrDatabase.getTableOrderForCreation();

            for (TableDataModel table : tablesInOrder) {
                if (singlePanelCount >= 5) {
                    break;
                }

                if (table.getColumnCount() > 0) {
                    TablePanelDescriptor tablePanelDescriptor = new TablePanelDescriptor(PanelTypes.COUNT_ALL, ((ColumnDataModel) table.iterator().next()).getColId(), table.getName());
                    tablePanelDescriptor.setCountAllRecords(true);
                    singlePanelDescriptorList.add(tablePanelDescriptor);
                    singlePanelCount++;
                }
            }
        }

        /*
            Adding un visited single panels to the dashboard so that required single panels will be met.
         */
        if (singlePanelCount < 5) {
            // AVERAGE candidates come before SUM here, the reverse of the per-table pass.
            List<TablePanelDescriptor> unVisitedPanels = getAllUnVisitedPanels(PanelTypes.AVERAGE);
            unVisitedPanels.addAll(getAllUnVisitedPanels(PanelTypes.SUM));

            for (TablePanelDescriptor tablePanelDescriptor : unVisitedPanels) {

                if (singlePanelCount >= 5) {
                    break;
                }

                singlePanelDescriptorList.add(tablePanelDescriptor);

                zcrDatabase.getTable(tablePanelDescriptor.getTableName()).getColumnByID(tablePanelDescriptor.getColId()).setTakenForPanel(true);
                tablePanelDescriptor.setVisitedPanel(true);

                singlePanelCount++;
            }
        }

        /*
            Configuring visited grouped panels to the dashboard so that required single panels will be met.
         */
        if (singlePanelCount < 4) {
            // Only grouped panels with at least three choices qualify. Three choices A, B and C
            // give COUNT_SINGLE panels for A, B and C plus one with empty criteria; four or more
            // choices give panels for the first four. The first qualifying grouped panel therefore
            // always yields four panels, which replace the whole single list; that grouped panel
            // is then removed and the method returns.
            int count = 0;

            List<TablePanelDescriptor> tempSinglePanelDescriptorList = new ArrayList<>();

            for (Iterator<TablePanelDescriptor> groupedPanelDescriptorIterator = groupedPanelDescriptorList.iterator(); groupedPanelDescriptorIterator.hasNext(); ) {
                TablePanelDescriptor grouped = groupedPanelDescriptorIterator.next();

                List<String> choices = new ArrayList<>(grouped.getPanelChoices().values());

                if (choices.size() < 3) {
                    continue;
                }

                for (String choice : choices) {
                    TablePanelDescriptor groupedDescriptor = new TablePanelDescriptor(PanelTypes.COUNT_SINGLE, grouped.getColId(), grouped.getTableName());
                    groupedDescriptor.setCriteria(choice);
                    tempSinglePanelDescriptorList.add(groupedDescriptor);

                    count++;

                    if (count >= 4) {
                        break;
                    }
                }

                if (count == 3) {
                    TablePanelDescriptor groupedDescriptor = new TablePanelDescriptor(PanelTypes.COUNT_SINGLE, grouped.getColId(), grouped.getTableName());
                    groupedDescriptor.setCriteria("");
                    tempSinglePanelDescriptorList.add(groupedDescriptor);

                    count++;
                }

                if (count >= 4) {
                    singlePanelDescriptorList = tempSinglePanelDescriptorList;
                    // Removing through the iterator lets the grouped list change mid-loop without
                    // a ConcurrentModificationException.
                    groupedPanelDescriptorIterator.remove();
                    return;
                }
            }
        }
    }

    /**
     * Gathers unvisited panels of one type from all tables, table by table, into a new list that
     * callers go on to extend.
     */
    public List<TablePanelDescriptor> getAllUnVisitedPanels(PanelTypes panelTypes) {
        List<TablePanelDescriptor> unvisitedPanels = new ArrayList<>();

        Iterator<TableDataModel> it = zcrDatabase.iterator();

        while (it.hasNext()) {
            TableDataModel zcrTable = it.next();
            unvisitedPanels.addAll(zcrTable.getUnvisitedPanels(panelTypes));
        }

        return unvisitedPanels;
    }

    /**
     * Always records the table and returns true, so configureDashboard stops offering tables to it
     * after the first.
     */
    private boolean isReportTablePicked(TableDataModel zcrTable) {
        reportDescriptor.add(zcrTable);

        return true;
    }

    /**
     * Adds one ADD button per table in creation order, at most four. With one or three tables, a
     * SHOW button for the first table follows. With two tables the list is rebuilt so that each
     * ADD is followed by SHOW for the same table, giving ADD, SHOW, ADD, SHOW. Four or more tables
     * get only ADD buttons.
     */
    private void constructButtonPanelDescriptor() {
        List<TableDataModel> tableCreationOrder = zcrDatabase.getTableOrderForCreation();

        for (TableDataModel zcrTable : tableCreationOrder) {

            if (buttonPanelDescriptorList.size() == 4) {
                break;
            }

            ButtonPanelDescriptor buttonPanelDescriptor = new ButtonPanelDescriptor(zcrTable.getName(), ButtonPanelTypes.ADD);
            buttonPanelDescriptorList.add(buttonPanelDescriptor);
        }

        if (tableCreationOrder.size() == 1 || tableCreationOrder.size() == 3) {
            TableDataModel zcrTable = tableCreationOrder.get(0);

            ButtonPanelDescriptor buttonPanelDescriptor = new ButtonPanelDescriptor(zcrTable.getName(), ButtonPanelTypes.SHOW);
            buttonPanelDescriptorList.add(buttonPanelDescriptor);
        } else if (tableCreationOrder.size() == 2) {
            List<ButtonPanelDescriptor> buttonDescriptor = new ArrayList<>(buttonPanelDescriptorList);

            buttonPanelDescriptorList.clear();

            for (ButtonPanelDescriptor button : buttonDescriptor) {

                buttonPanelDescriptorList.add(button);

                ButtonPanelDescriptor showButton = new ButtonPanelDescriptor(button.getTableName(), ButtonPanelTypes.SHOW);

                buttonPanelDescriptorList.add(showButton);
            }
        }
    }

    /**
     * Scores the element counts against each allowed row and returns that row's one-based
     * position. The row at index 1 is instead mapped to a random pick of 2, 11 or 12.
     */
    public int chooseTemplate() {

        int countOfCharts = chartDescriptorList.size();
        // Singles count as at least two for scoring only; the stored list is unchanged.
        int countOfSinglePanels = Math.max(singlePanelDescriptorList.size(), 2);
        int countOfGroupedPanels = groupedPanelDescriptorList.size();
        int countOfButtonPanels = buttonPanelDescriptorList.size();

        int[] elementsArray = { countOfCharts, countOfGroupedPanels, countOfSinglePanels, countOfButtonPanels };

        // allowed combination of Template
        int[][] data = { { 4,1,4,0 }, { 2,1,4,4 }, { 1,1,4,0 }, { 0,1,4,0 }, { 4,0,4,0 }, { 2,0,4,0 }, { 1,0,4,0 },
                { 0,0,4,0 }, { 0,0,0,2 }, { 1,0,0,2 } };

        // Assigning minimum score value as Integer.MAX_VALUE
        int minScore = Integer.MAX_VALUE;

        // Marker for selected preset template
        Integer row = null;

        // Traverse allowed combination and get min score
        for (int i = 0; i < data.length; i++) {

            // Calculating score for elementsArray from present marker row.
            Integer score = getScore(elementsArray, data[i]);

            // Strict less-than keeps the earliest row on a tie. Example: 3 charts, 2 grouped, 5
            // singles and 4 buttons fail row 0 (3 < 4), score 1+1+1+0=3 on row 1 and 8 on row 2,
            // so row 1 wins.
            if (score != null && score < minScore) {
                minScore = score;
                row = i;
            }
        }


        // When no row fits, for example with no buttons and fewer than four singles, row 8 is
        // used, giving template 9.
        row = (row == null)? 8: row;

        // Row 1 returns directly from three layouts and skips the log line.
        if(row == 1) {

            int[] possibleTemplates = { 2, 11, 12 };

            return possibleTemplates[(int) Math.floor(Math.random() * possibleTemplates.length)];
        }

        int temp = row + 1;

        LOGGER.log(Level.INFO, "Charts :{0}, Grouped Panel :{1}, Single Panel :{2}, Template :{3}", new Object[]{countOfCharts, countOfGroupedPanels, countOfSinglePanels, temp});
        return (row + 1);
    }

    /**
     * Returns null as soon as a count is below the row's minimum, otherwise the total surplus;
     * counts {4,1,5,0} against {4,1,4,0} score 1.
     */
    private Integer getScore(int[] elementsArray, int[] datum) {
        int score = 0;

        for (int i = 0; i < elementsArray.length; i++) {
            if (elementsArray[i] < datum[i])
                return null;
            score = score + (elementsArray[i] - datum[i]);
        }

        return score;
    }

    /**
     * Hands over the helper's own lists and computes the template at this point, so call it after
     * configureDashboard. Each call can draw a different random template when row 1 wins.
     */
    public DashboardElements getDashBoardElements() {
        DashboardElements dashboardElements = new DashboardElements();

        dashboardElements.setChartDescriptorList(chartDescriptorList);
        dashboardElements.setReportDescriptorList(reportDescriptor);
        dashboardElements.setButtonPanelDescriptorList(buttonPanelDescriptorList);
        dashboardElements.setGroupTablePanelDescriptorList(groupedPanelDescriptorList);
        dashboardElements.setSingleTablePanelDescriptorList(singlePanelDescriptorList);
        dashboardElements.setTemplate(chooseTemplate());

        return dashboardElements;
    }
}
