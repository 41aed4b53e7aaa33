/*
 * Produces chart descriptors for one table from spreadsheet insight suggestions. The constructor
 * wraps the table as a ZiaTableImpl, runs the insight pipeline on it, and keeps the CHART and
 * MIXED suggestions. build() then converts each suggestion into a ChartDescriptor and drops those
 * it cannot chart. Conversion maps suggestion column indices back to the table's column IDs and
 * takes the chart type from the visualization type. It may change that type by how many distinct
 * values a radio-button or drop-down column has. Analysis failures are logged, not thrown.
 */
package com.zoho.sheet2app.dashboard.charts.analyzers;

import com.univocity.parsers.common.TextParsingException;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.insights.ZiaBotRecommendation;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.insights.ZiaInsightDecision;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.insights.ZiaInsightDecisionPreProcess;
import com.zoho.sheet.zia2.interfaceImpl.taskimpl.ZiaInsightSegregation;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaParams;
import com.zoho.sheet.zia2.utils.ziabeans.conversions.ConversionHolder;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;
import com.zoho.sheet2app.dashboard.charts.descriptor.ChartDescriptor;
import com.zoho.sheet2app.dashboard.charts.types.ChartTypes;
import com.zoho.sheet2app.dashboard.charts.ziaimpl.ZiaColumnImpl;
import com.zoho.sheet2app.dashboard.charts.ziaimpl.ZiaTableImpl;
import com.zoho.sheet2app.dashboard.designer.ColumnDataModel;
import com.zoho.sheet2app.dashboard.designer.TableDataModel;
import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;
import com.zoho.sheet2app.validator.HeaderAnalyserUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public  class TableChartAnalyser {
    private final static Logger LOGGER = Logger.getLogger(TableChartAnalyser.class.getName());
    private final TableDataModel table;
    private final Locale locale;
    /**
     * Starts empty, so build() yields an empty set when the table has no columns or analysis fails
     * before the assignment in analyse().
     */
    List<InsightSuggestion> insightSuggestionList = new ArrayList<>();
    /**
     * Filled by ziaAnalyse(); it stays null if the pipeline never ran, and then the public getters
     * below throw NullPointerException.
     */
    private Map<ZiaConstants.RecommendationType, List<InsightSuggestion>> insightSuggestions;
    /**
     * Built in analyse(). getChartObject uses it for the table name and to map suggestion column
     * indices to columns.
     */
    private ZiaTableImpl ziaTable;

    public TableChartAnalyser(TableDataModel table, Locale locale) {
        this.table = table;
        this.locale = locale;
        analyse();
    }
    private void analyse() {
        try {
            ziaTable = new ZiaTableImpl(table);
            // A table with no columns is never sent to the pipeline and so gets no suggestions.
            if (ziaTable.getColSize() != 0) {
                ziaAnalyse();
                if (insightSuggestions != null) {
                    insightSuggestionList = getInsightSuggestionsOfCharts();
                    // The CHART list from the map is extended in place, so the field and the map
                    // share it. If the CHART entry is absent, the field becomes null; if only
                    // MIXED is absent, addAll throws. Either way the exception is caught below.
                    insightSuggestionList.addAll(getInsightSuggestionsOfMixed());
                }
            }
        } catch (TextParsingException e) {
            LOGGER.log(Level.SEVERE, "SHEET2APP:: LFU: Exception at column  : {0} :: line :{1} ::row id ::{2}", new Object[]{e.getColumnIndex(), e.getLineIndex(), e.getRecordNumber()});
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception during ", e);
        }
    }
    private void ziaAnalyse() throws Exception {
        ZiaParams ziaParams = new ZiaParams();
        ziaParams.setLocale(locale);
        ziaParams.setTableRanges(ziaTable.getTableContentRange());
        // All stages share one holder carrying the locale, the content range, the table, and a
        // ConversionHolder over every column and the row count. The suggestions are read from it
        // only after the last stage.
        ZiaHolder ziaHolder = new ZiaHolder(ziaParams);
        ziaHolder.setTableDataHolder(ziaTable);
        ConversionHolder conversionHolder = new ConversionHolder(new ArrayList(ziaTable.getAllColumnDataHolders()), ziaTable.getRowSize());
        ziaHolder.setConversionHolder(conversionHolder);
        new ZiaBotRecommendation(ziaHolder).execute();
        new ZiaInsightDecisionPreProcess(ziaHolder).execute();
        new ZiaInsightDecision(ziaHolder).execute();
        new ZiaInsightSegregation(ziaHolder).execute();
        this.insightSuggestions = ziaHolder.getResponseHelper().getInsightSuggestions();
    }

    /**
     * A suggestion that throws while converting is logged and skipped. Suggestions that are skipped
     * are not added.
     */
    public HashSet<ChartDescriptor> build() {
        // The outer catch returns null, for example when analyse() left insightSuggestionList
        // null; ChartAnalyser skips a null result.
        try {
            HashSet<ChartDescriptor> chartDescriptorList = new HashSet<>();
            ChartDescriptor chartDescriptor = null;
            for (InsightSuggestion insightSuggestion : insightSuggestionList) {
                try {
                    chartDescriptor = getChartObject(insightSuggestion);
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while converting a chart suggestion", e);
                    continue;
                }
                if (chartDescriptor != null) {
                    chartDescriptorList.add(chartDescriptor);
                }
            }
            return chartDescriptorList;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while building charts", e);
            return null;
        }
    }

    /**
     * Returns null for a null chart type (HISTOGRAM), a DATE_AGGREGATED suggestion or a filtered
     * one. It also returns null for a radio-button or drop-down x column with a GENDER header on a
     * bar, column or pie chart, and for such a column with one value on a pie. isAggregated must
     * run first, because changeChartType reads the aggregation it sets.
     */
    private ChartDescriptor getChartObject(InsightSuggestion insightSuggestion) {
        ArrayList<Integer> xFieldList = new ArrayList();
        ArrayList<Integer> yFieldList = new ArrayList();
        ChartDescriptor chartDescriptor = new ChartDescriptor("Chart");
        chartDescriptor.setTableName(ziaTable.getS2ATable().getName());
        isAggregated(insightSuggestion, chartDescriptor);
        setChartType(insightSuggestion, chartDescriptor);
        if (chartDescriptor.getChartTypes() == null) {
            return null;
        }
        if (insightSuggestion.getChartType() == ZiaConstants.ZiaChartType.DATE_AGGREGATED) {
            return null;
        }
        if(insightSuggestion.getFilter()!=null){
            return null;
        }

        // A scatter plots two value columns against each other: the first is x, the second y, and
        // no categorical column is read.
        if ((chartDescriptor.getChartTypes() == ChartTypes.SCATTER)) {
            xFieldList.add(((ZiaColumnImpl) ziaTable.getColumnDataHolderByIndex((Integer) insightSuggestion.getValueColumns().get(0))).getS2aColumnImpl().getColId());
            yFieldList.add(((ZiaColumnImpl) ziaTable.getColumnDataHolderByIndex((Integer) insightSuggestion.getValueColumns().get(1))).getS2aColumnImpl().getColId());
            chartDescriptor.setXField(xFieldList);
            chartDescriptor.setYField(yFieldList);
            return chartDescriptor;
        }
        final ChartTypes chartType = chartDescriptor.getChartTypes();
        // Suggestion columns are indices into the wrapped table; each resolves to a ZiaColumnImpl
        // and then to the underlying column's ID.
        final ColumnDataModel zcrColumn = ((ZiaColumnImpl) ziaTable.getColumnDataHolderByIndex((Integer) insightSuggestion.getCategoricalColumns().get(0))).getS2aColumnImpl();
            if (zcrColumn.getTypeName().equals(DataTypeNames.RADIO_BUTTON) || zcrColumn.getTypeName().equals(DataTypeNames.DROP_DOWN)) {
                // The distinct-value count decides whether the chart is dropped or its type
                // changed, and is read only for radio-button and drop-down columns.
                int maxXField = zcrColumn.getUniqueValueCount();
                if(checkColumnHeaderToOmit(zcrColumn, chartType))return null;
                if(chartType == ChartTypes.PIE && maxXField == 1)return null;
                changeChartType(chartType, maxXField, chartDescriptor);
            }
            // The first categorical column is the x axis; every value column becomes a y field, in
            // the suggestion's order.
            xFieldList.add(zcrColumn.getColId());
            for (int yField : (List<Integer>) (List) insightSuggestion.getValueColumns()) {
                yFieldList.add(((ZiaColumnImpl) ziaTable.getColumnDataHolderByIndex(yField)).getS2aColumnImpl().getColId());
            }
            // Tests the type from before changeChartType. get(1) needs a second categorical
            // column. Without one, the exception reaches build(), which logs and skips this
            // suggestion.
            if ((chartType == ChartTypes.STACKED_COLUMN) || (insightSuggestion.getCategoricalColumns().size() > 1)) {
                chartDescriptor.setStackByColId(((ZiaColumnImpl) ziaTable.getColumnDataHolderByIndex((Integer) insightSuggestion.getCategoricalColumns().get(1))).getS2aColumnImpl().getColId());
                // Forcing STACKED_COLUMN here overrides any PIE, BAR or COLUMN picked by
                // changeChartType.
                chartDescriptor.setChartTypes(ChartTypes.STACKED_COLUMN);
            }
        chartDescriptor.setXField(xFieldList);
        chartDescriptor.setYField(yFieldList);
        return chartDescriptor;
    }

    /**
     * Only BAR and COLUMN are rewritten. Fewer than 5 values gives PIE unless the aggregation is
     * SUM; otherwise fewer than 9 gives BAR, and the rest COLUMN. So 3 values with COUNT becomes
     * PIE, 3 with SUM becomes BAR, and 12 becomes COLUMN.
     */
    private void changeChartType(ChartTypes chartType, int maxXField, ChartDescriptor chartDescriptor) {
        if (chartType == ChartTypes.BAR || chartType == ChartTypes.COLUMN) {
            if (maxXField < 5 && chartDescriptor.getAggregationType() != ChartDescriptor.AggregationType.SUM) {
                chartDescriptor.setChartTypes(ChartTypes.PIE);
            } else
            if (maxXField < 9)
                chartDescriptor.setChartTypes(ChartTypes.BAR);
            else
                chartDescriptor.setChartTypes(ChartTypes.COLUMN);
        }
    }

    private boolean checkColumnHeaderToOmit(final ColumnDataModel zcrColumn, final ChartTypes chartType) {
        // A null header type is treated as empty so the equals check cannot throw; getHeaderType
        // is called again for the value.
        String headerType = HeaderAnalyserUtils.getHeaderType(zcrColumn.getHeaderName())==null?"": HeaderAnalyserUtils.getHeaderType(zcrColumn.getHeaderName());
        // Only bar, column and pie charts drop a GENDER column; other types keep it.
        if (chartType == ChartTypes.BAR || chartType == ChartTypes.COLUMN || chartType == ChartTypes.PIE) {
            return headerType.equals("GENDER");
        }
        return false;
    }

    /**
     * HISTOGRAM clears the type, so getChartObject drops the suggestion. An unlisted string leaves
     * the descriptor's type unchanged. A null string makes the switch throw NullPointerException,
     * which build() logs and skips.
     */
    private void setChartType(InsightSuggestion insightSuggestion, ChartDescriptor chartDescriptor) {
        String visualizationType = insightSuggestion.getVisualizationType();
        switch (visualizationType) {
            case "DEFAULT":
            case "BAR":
                chartDescriptor.setChartTypes(ChartTypes.BAR);
                break;
            case "COLUMN":
                chartDescriptor.setChartTypes(ChartTypes.COLUMN);
                break;
            case "SCATTER":
                chartDescriptor.setChartTypes(ChartTypes.SCATTER);
                break;
            case "LINE":
                chartDescriptor.setChartTypes(ChartTypes.LINE);
                break;
            case "HISTOGRAM":
                chartDescriptor.setChartTypes(null);
                break;
            case "PIE":
                chartDescriptor.setChartTypes(ChartTypes.PIE);
                break;
            case "STACKEDCOL":
                chartDescriptor.setChartTypes(ChartTypes.STACKED_COLUMN);
                break;
            case "DOUGHNUT":
                chartDescriptor.setChartTypes(ChartTypes.DONUT);
                break;
            default:
                break;
        }
    }

    /**
     * Only the first operation is read and compared with the names COUNT and SUM; any other
     * operation, or a non-aggregated suggestion, leaves the aggregation untouched.
     */
    private void isAggregated(InsightSuggestion insightSuggestion, ChartDescriptor chartDescriptor) {
        if (insightSuggestion.isAggregatedChartSuggestion()) {
            if (insightSuggestion.getAggregatedOperation().get(0).equals(ChartDescriptor.AggregationType.COUNT.toString())) {
                chartDescriptor.setAggregationType(ChartDescriptor.AggregationType.COUNT);
            } else if (insightSuggestion.getAggregatedOperation().get(0).equals(ChartDescriptor.AggregationType.SUM.toString())) {
                chartDescriptor.setAggregationType(ChartDescriptor.AggregationType.SUM);
            }
        }
    }
    /**
     * Returns null when the map has no entry for the requested type.
     */
    public List<InsightSuggestion> getInsightSuggestionsOfChartType(ZiaConstants.RecommendationType recommendationType) {
       return insightSuggestions.get(recommendationType);
    }
    public List<InsightSuggestion> getInsightSuggestionsOfCharts() {
        return insightSuggestions.get(ZiaConstants.RecommendationType.CHART);
    }

    public List<InsightSuggestion> getInsightSuggestionsOfMixed() {
        return insightSuggestions.get(ZiaConstants.RecommendationType.MIXED);
    }

    public List<InsightSuggestion> getInsightSuggestionsOfPivot() {
        return insightSuggestions.get(ZiaConstants.RecommendationType.PIVOT);
    }

    /**
     * Lists the title and visualization type of every suggestion in every recommendation group as
     * one JSON object each.
     */
    private JSONArray getAllCharts()
    {
        JSONArray charts = new JSONArray();
        Set<ZiaConstants.RecommendationType> keys = insightSuggestions.keySet();
        for(ZiaConstants.RecommendationType key:keys)
        {
           for(InsightSuggestion insightSuggestion : insightSuggestions.get(key))
           {
               charts.put(new JSONObject().put("Chart title",insightSuggestion.getTitle()).put("Chart Type",insightSuggestion.getVisualizationType()));
           }
        }
        return charts;
    }
}
