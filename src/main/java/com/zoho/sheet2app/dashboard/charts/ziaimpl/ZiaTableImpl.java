/*
 * Adapts a sheet table model to the table holder interface used by the Zia analysis code, keeping
 * only the columns suited to analysis. The constructor sets the whole-table and content ranges,
 * then buildZiaTableImpl wraps each kept column in a ZiaColumnImpl, giving each one the same row
 * index list. Later lookups by position or header, the ratios and the CSV export all work over
 * that filtered list. Column positions here therefore differ from the sheet's own column ids
 * whenever a column is skipped.
 */
package com.zoho.sheet2app.dashboard.charts.ziaimpl;

import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.interfaces.ZiaTableDataHolder;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaRange;
import com.zoho.sheet.zia2.utils.ZiaUtilities;
import com.zoho.sheet2app.dashboard.designer.ColumnDataModel;
import com.zoho.sheet2app.dashboard.designer.TableDataModel;
import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;
import com.zoho.sheet2app.validator.HeaderAnalyserUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class  ZiaTableImpl implements ZiaTableDataHolder {

    /**
     * Columns of these data types are never wrapped, whatever their header says.
     */
    private static final ArrayList<DataTypeNames> OMITTED_COLUMNS = new ArrayList<>(Arrays.asList(DataTypeNames.MULTI_LINE, DataTypeNames.EMAIL, DataTypeNames.DECISION_BOX, DataTypeNames.FORMULA, DataTypeNames.RICH_TEXT, DataTypeNames.URL, DataTypeNames.TIME, DataTypeNames.PHONE_NUMBER, DataTypeNames.NAME, DataTypeNames.ADDRESS, DataTypeNames.DATE, DataTypeNames.DATE_TIME, DataTypeNames.MULTI_SELECT_CHECKBOX, DataTypeNames.MULTI_SELECT_LIST, DataTypeNames.MULTI_SELECT_LOOKUP, DataTypeNames.INTEGRATION));

    private final ZiaRange tableContentRange;
    private final ZiaRange tableRange;


    private final TableDataModel s2aTableImpl;

    private ArrayList<ZiaColumnDataHolder> ziaColumns;
    private final boolean isFirstRowHeader;

    public ZiaTableImpl(TableDataModel table) {
        this.s2aTableImpl = table;
        this.ziaColumns = new ArrayList<>();
        this.isFirstRowHeader = table.isFirstRowHeader();
        this.ziaColumns = new ArrayList<>();
        this.tableRange = new ZiaRange(0, 0, table.getRowCount() - 1, table.getColumnCount() - 1);
        // With a header the content starts one row down, capped at the last row: a 1-row table
        // with a header gets start 0 and end 0 rather than an inverted range.
        this.tableContentRange = new ZiaRange((isFirstRowHeader ? Math.min((tableRange.getStartRowIndex() + 1), tableRange.getEndRowIndex()) : tableRange.getStartRowIndex()), tableRange.getStartColIndex(), tableRange.getEndRowIndex(), tableRange.getEndColIndex());
        // Must run after both ranges are set, because each column receives getRowIndices, which
        // reads the content range through getRowSize.
        buildZiaTableImpl();
    }

    public ZiaColumnDataHolder getColumnDataHolderByIndex(int index) {
        return ziaColumns.get(index);
    }

    /**
     * Checks columns in list order, trying the exact header first and then the header with
     * ZiaUtilities.REPLACE_PATTERN matches removed; the first match wins, and null means no column
     * matched.
     */
    public ZiaColumnDataHolder getColumnDataHolderByHeader(String headerName) {
        String actualName, formattedName;
        for (ZiaColumnDataHolder columnDataHolder : getAllColumnDataHolders()) {
            actualName = columnDataHolder.getHeaderName();
            if (actualName.equals(headerName)) return columnDataHolder;
            formattedName = actualName.replaceAll(ZiaUtilities.REPLACE_PATTERN, "");
            if (formattedName.equals(headerName)) return columnDataHolder;
        }
        return null;
    }

    public List<ZiaColumnDataHolder> getAllColumnDataHolders() {
        return this.ziaColumns;
    }

    public void setColumnType(int colIndex, ZiaConstants.ColumnType columnType) {
        ZiaColumnDataHolder columnDataHolder = ziaColumns.get(colIndex);
        columnDataHolder.setColumnType(columnType);
    }

    public List<Integer> getRowIndices() {
        // The end bound is exclusive, so indices run from 1 (or 0 without a header row) and cover
        // getRowSize() rows.
        int start = this.isFirstRowHeader ? 1 : 0;
        return IntStream.range(start, start + this.getRowSize()).boxed().collect(Collectors.toList());
    }

    public String getHeaderNameOfColumn(int index) {
        return this.ziaColumns.get(index).getHeaderName();
    }

    public File getAsCsvFile() throws IOException {
        return ZiaUtilities.convertColumnDataHolderToCsv(this.ziaColumns, getRowIndices());
    }

    public List<ZiaRange> getTableRange() {
        return Collections.singletonList(this.tableRange);
    }

    public List<ZiaRange> getTableContentRange() {
        return Collections.singletonList(this.tableContentRange);
    }

    public Double getUniqueValueRatio(int index) {
        ZiaColumnDataHolder columnDataHolder = getColumnDataHolderByIndex(index);
        // Distinct values, case-folded by ZiaColumnImpl, divided by content rows: 3 distinct
        // values across 10 rows gives 0.3.
        return (double) columnDataHolder.getUniqueValuesCount(true) / getRowSize();
    }

    public Double getMiscellaneousValueRatio(int index) {
        ZiaColumnDataHolder columnDataHolder = getColumnDataHolderByIndex(index);
        return (double) columnDataHolder.getMiscellaneousCellCount() / getRowSize();
    }

    @Override
    public boolean isMultiTable() {
        return ZiaTableDataHolder.super.isMultiTable();
    }

    public int getRowSize() {
        return this.tableContentRange.getRowSize();
    }

    public int getColSize() {
        // Counts kept columns only, not the sheet's full column count used for tableRange.
        return this.ziaColumns.size();
    }

    public Iterator<ZiaColumnDataHolder> iterator() {
        return this.ziaColumns.iterator();
    }

    public TableDataModel getS2ATable() {
        return s2aTableImpl;
    }

    public void buildZiaTableImpl() {
        int index = 0;
        boolean dateColumnIncluded = false;
        Iterator<ColumnDataModel> it = s2aTableImpl.iterator();
        while (it.hasNext()) {
            ColumnDataModel col = it.next();
            // Formula, encrypted and parent-encrypted columns are dropped along with the omitted
            // data types.
            if (OMITTED_COLUMNS.contains(col.getTypeName()) || col.isFormula() || col.isEncrypted() || col.isParentEncrypted())
                continue;
            // A null header type becomes empty, so the column is kept without the header-type
            // check.
            String headerType = HeaderAnalyserUtils.getHeaderType(col.getHeaderName()) == null ? "" : HeaderAnalyserUtils.getHeaderType(col.getHeaderName());
            if (!headerType.isEmpty()) {
                // Headers classified as ID, PHONE_NUMBER, DESCRIPTION or GEO are skipped even when
                // their data type is allowed.
                if (headerType.equals("ID") || headerType.equals("PHONE_NUMBER") || headerType.equals("DESCRIPTION") || headerType.equals("GEO")) {
                    continue;
                }
                // index counts kept columns only, so it matches the column's position in
                // ziaColumns and in getColumnDataHolderByIndex.
                ziaColumns.add(new ZiaColumnImpl(col, getRowIndices(), index));
                index++;
            } else {
                ziaColumns.add(new ZiaColumnImpl(col, getRowIndices(), index));
                index++;
            }
        }
    }
}
