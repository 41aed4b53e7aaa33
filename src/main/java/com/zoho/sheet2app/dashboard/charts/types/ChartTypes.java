/*
 * Lists the chart kinds a descriptor can name, each paired with a display label returned by
 * getValue, such as STACKED_BAR giving "Stacked Bar".
 */
package com.zoho.sheet2app.dashboard.charts.types;

public enum ChartTypes {
    COLUMN("Column"),
    STACKED_COLUMN("Stacked Column"),
    STACKED_PERCENTAGE_COLUMN("Stacked Percentage Column"),
    BAR("Bar"),
    STACKED_BAR("Stacked Bar"),
    STACKED_PERCENTAGE_BAR("Stacked Percentage Bar"),
    LINE("Line"),
    SCATTER("Scatter"),
    PIE("Pie"),
    AREA("Area"),
    STACKED_AREA("Stacked Area"),
    DONUT("Donut"),
    SEMI_DONUT("Semi Donut"),
    FUNNEL("Funnel"),
    WEB("Web");

    private final String value;

    ChartTypes(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
