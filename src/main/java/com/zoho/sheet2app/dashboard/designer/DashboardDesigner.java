/*
 * Builds and holds one TableDataModel for each table the connector does not mark to be skipped for
 * the dashboard, keyed by table name and iterated in the connector's table order. It also stores
 * the chart descriptors produced by analysis and collects panels from all tables into flat lists.
 * getTableOrderForCreation sorts the tables by number of lookup fields, then by field count, and
 * caches that order on first use.
 */
package com.zoho.sheet2app.dashboard.designer;

import com.zoho.sheet2app.dashboard.analyzer.DBMetaConnector;
import com.zoho.sheet2app.dashboard.charts.descriptor.ChartDescriptor;
import com.zoho.sheet2app.dashboard.panels.descriptors.TablePanelDescriptor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.PriorityQueue;

public class DashboardDesigner implements Iterable<TableDataModel> {

    private final DBMetaConnector dbMetaConnector;
    /**
     * A LinkedHashMap, so iteration, and every list built from it, follows the order in which
     * build inserted the tables.
     */
    protected HashMap<String, TableDataModel> tableDataModelList = new LinkedHashMap<>();
    private List<ChartDescriptor> chartDescriptorList;
    /**
     * Null until getTableOrderForCreation first runs; after that the cached list is returned
     * unchanged, so tables added later do not appear in it.
     */
    private List<TableDataModel> tableCreationOrder;

    public DashboardDesigner(DBMetaConnector dbMetaConnector) {
        this.dbMetaConnector = dbMetaConnector;
        this.chartDescriptorList=new ArrayList<>();
        build();
    }

    public Iterator<TableDataModel> iterator() {
        return tableDataModelList.values().iterator();
    }

    public int getTableCount() {
        return this.tableDataModelList.keySet().size();
    }

    public void build() {
        for (String tableName : this.dbMetaConnector.getTableNames()) {
            if (!this.dbMetaConnector.skipTableForDashboard(tableName)) {
                // A repeated table name replaces the earlier model, since the map is keyed by
                // name.
                this.tableDataModelList.put(tableName, new TableDataModel(this.dbMetaConnector, tableName));
            }
        }
    }

    public void setChartDescriptorList(List<ChartDescriptor> chartDescriptorList) {
        this.chartDescriptorList = chartDescriptorList;
    }

    public List<ChartDescriptor> getChartDescriptorList() {
        return this.chartDescriptorList;
    }

    /**
     * Adds to whatever list is held at the moment, which may be the caller's own list passed to
     * setChartDescriptorList.
     */
    public void appendChartDescriptorList(List<ChartDescriptor> chartDescriptorList){
        this.chartDescriptorList.addAll(chartDescriptorList);
    }

    public TableDataModel getTable(String tableName){
        return tableDataModelList.get(tableName);
    }

    static final Comparator<TableDataModel> descendingComparator = new Comparator<TableDataModel>() {

        @Override
        public int compare(TableDataModel table1, TableDataModel table2) {
            int lookupCount1= table1.getNoOfLookUpFields();
            int lookupCount2= table2.getNoOfLookUpFields();
            int fieldCount1= table1.getNoOfFields();
            int fieldCount2= table2.getNoOfFields();
            /*
                First the table which has less lookups have less weightage.
                If both has lookups, then one having less lookup field means least priority
                If both doesn't have any lookup field, the one having less fields then least priority
             */
            if(lookupCount1==0||lookupCount2==0){
                if(lookupCount1==0&&lookupCount2==0){
                    return fieldCount2-fieldCount1;
                }
            }
            return lookupCount2-lookupCount1;
        }
    };

    public List<TableDataModel> getTableOrderForCreation(){
        if(tableCreationOrder==null){
            final PriorityQueue<TableDataModel> tableCreationOrder= new PriorityQueue<>(descendingComparator);
            Iterator<TableDataModel> it= iterator();
            while (it.hasNext()){
                TableDataModel table= it.next();
                tableCreationOrder.add(table);
            }
            // drain the queue so the list follows the comparator's order
            this.tableCreationOrder= new ArrayList<>();
            while (!tableCreationOrder.isEmpty()){
                this.tableCreationOrder.add(tableCreationOrder.poll());
            }
        }
        return this.tableCreationOrder;
    }


    /**
     * Concatenates each table's single panels in map order; getAllGroupedPanels does the same for
     * grouped panels.
     */
    public List<TablePanelDescriptor> getAllSinglePanels(){
        List<TablePanelDescriptor> chartDescriptorList= new ArrayList<>();
        Iterator<TableDataModel> it = iterator();
        while(it.hasNext()){
            TableDataModel tableDataModel= it.next();
            chartDescriptorList.addAll(tableDataModel.getAllSinglePanelsAsList());
        }
        return chartDescriptorList;
    }

    public List<TablePanelDescriptor> getAllGroupedPanels() {
        List<TablePanelDescriptor> chartDescriptorList= new ArrayList<>();
        Iterator<TableDataModel> it = iterator();
        while(it.hasNext()){
            TableDataModel tableDataModel= it.next();
            chartDescriptorList.addAll(tableDataModel.getAllGroupPanelsAsList());
        }
        return chartDescriptorList;
    }

}
