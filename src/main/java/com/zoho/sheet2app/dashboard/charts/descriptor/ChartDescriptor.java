/*
 * Holds one chart's settings: chart type, title, the x and y field id lists, source table name, an
 * aggregation kind and a stack-by column id, each read and set through plain accessors. Only the
 * title is set at creation; every other field stays null or 0 until its setter runs. Equality
 * compares chart type and the two field id lists only.
 */
package com.zoho.sheet2app.dashboard.charts.descriptor;

import com.zoho.sheet2app.dashboard.charts.types.ChartTypes;

import java.util.ArrayList;
import java.util.Objects;

public class ChartDescriptor {

    private ChartTypes chartTypes;
    private String chartTitle;
    /**
     * The setters store the caller's list itself, so later changes to that list show through
     * getXField or getYField and affect equals.
     */
    private ArrayList<Integer> xFieldIDs;
    private ArrayList<Integer> yFieldIDs;
    private String tableName;
    private AggregationType aggregationType;
    private int stackByColId;

    public enum AggregationType {
        COUNT,
        SUM
    }

    public ChartDescriptor(String startAnalysisMessage) {
        this.chartTitle = startAnalysisMessage;
    }

    public ArrayList<Integer> getXField() {
        return xFieldIDs;
    }

    public void setXField(ArrayList<Integer> xField) {
        this.xFieldIDs = xField;
    }

    public ArrayList<Integer> getYField() {
        return yFieldIDs;
    }

    public void setYField(ArrayList<Integer> yField) {
        this.yFieldIDs = yField;
    }

    public void setChartTypes(ChartTypes chartTypes) {
        this.chartTypes = chartTypes;
    }

    public ChartTypes getChartTypes() {
        return chartTypes;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public AggregationType getAggregationType() {
        return aggregationType;
    }

    public void setAggregationType(AggregationType aggregationType) {
        this.aggregationType = aggregationType;
    }

    public int getStackByColId() {
        return stackByColId;
    }

    public void setStackByColId(int stackByColId) {
        this.stackByColId = stackByColId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ChartDescriptor that = (ChartDescriptor) o;
        // Title, table name, aggregation and stack column are ignored here, so two descriptors
        // that differ only in those compare equal.
        return Objects.equals(chartTypes, that.chartTypes) &&
                Objects.equals(xFieldIDs, that.xFieldIDs) &&
                Objects.equals(yFieldIDs, that.yFieldIDs);
    }

    @Override
    public int hashCode() {
        // Hashes the chart type alone; equal descriptors always share a chart type, so their hash
        // codes match, while descriptors with the same type but different field lists share a hash
        // without being equal.
        return Objects.hash(chartTypes);
    }
}
