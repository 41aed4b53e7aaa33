/*
 * Adapts one sheet column model to the column holder interface used by the Zia analysis code. The
 * constructor sets the column type to UNDEFINED and the start row to 0, then buildZiaColumnImpl
 * builds the whole-column and content ranges. It then walks the column's values once to record
 * missing rows, a lowercase-keyed map of row positions for each distinct value, and a content
 * object for each non-empty row. Finally it builds conversion essentials from those content
 * objects. The getters serve that cached state afterwards, and setColumnType is the only later
 * change this class makes.
 */
package com.zoho.sheet2app.dashboard.charts.ziaimpl;

import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.interfaces.ZiaColumnIterator;
import com.zoho.sheet.zia2.utils.ConversionHelper;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaContentVO;
import com.zoho.sheet.zia2.utils.ZiaRange;
import com.zoho.sheet.zia2.utils.ziabeans.conversions.ZiaConversionEssentials;
import com.zoho.sheet2app.dashboard.designer.ColumnDataModel;
import com.zoho.sheet2app.dc.smartSuggestions.constants.DataTypeNames;
import com.zoho.sheet2app.dc.tableInterface.Value;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZiaColumnImpl implements ZiaColumnDataHolder {

    /**
     * The logger is named after the interface class rather than this class.
     */
    public static final Logger LOGGER = Logger.getLogger(ZiaColumnDataHolder.class.getName());

    private final ColumnDataModel s2aColumnImpl;

    private ZiaConstants.ColumnType ziaColumnType;

    private ZiaRange colRange;
    private ZiaRange contentRange;

    private int startRowIndex;

    private final List<Integer> rowIndices;

    /**
     * Keyed by the row index each value reports, not by the running counter used for the missing
     * and unique indices; empty cells get no entry.
     */
    private Map<Integer, ZiaContentVO> contentVOMap;

    /**
     * Keys are lowercased cell text, so "Yes" and "yes" share one entry whose set holds both row
     * positions in insertion order.
     */
    private LinkedHashMap<String, Set<Integer>> caseInsensitiveUniqueValueMap;

    private Set<Integer> missingIndices;

    private ZiaConversionEssentials conversionEssentials;

    private ZiaColumnIterator ziaColumnIterator = null;

    private final int ziaColumnIndex;

    public ZiaColumnImpl(ColumnDataModel column, List<Integer> rowIndices, int ziaColumnIndex) {
        this.ziaColumnType = ZiaConstants.ColumnType.UNDEFINED;
        this.startRowIndex = 0;
        this.s2aColumnImpl = column;
        this.rowIndices = rowIndices;
        this.ziaColumnIndex = ziaColumnIndex;
        // startRowIndex must be set before this call because the ranges built inside it read that
        // field.
        buildZiaColumnImpl();
    }

    public int getColumnIndex() {
        return this.ziaColumnIndex;
    }

    @Override
    public void setColumnType(ZiaConstants.ColumnType columnType) {
        this.ziaColumnType = columnType;
    }

    public ZiaConstants.ColumnType getColumnType() {
        return this.ziaColumnType;
    }

    @Override
    public String getHeaderName() {
        return this.s2aColumnImpl.getHeaderName();
    }

    public ZiaContentVO getContentVO(int index) {
        return contentVOMap.get(index);
    }

    /**
     * Both flag values return the same lowercase-keyed map.
     */
    public LinkedHashMap<String, Set<Integer>> getUniqueValueIndicesMap(boolean isCaseSensitive) {
        return caseInsensitiveUniqueValueMap;
    }

    @Override
    public int getUniqueValuesCount(boolean isCaseSensitive) {
        return getUniqueValueIndicesMap(isCaseSensitive).size();
    }

    @Override
    public int getMiscellaneousCellCount() {
        // Always 0, so the table's miscellaneous ratio for this column is 0 as well.
        return 0;
    }

    public Set<Integer> getMissingIndices() {
        return missingIndices;
    }

    public List<Integer> getRowIndices() {
        return this.rowIndices;
    }

    public List<ZiaRange> getColumnContentRange() {
        return Collections.singletonList(this.contentRange);
    }

    public List<ZiaRange> getColumnRange() {
        return Collections.singletonList(this.colRange);
    }

    public ZiaConversionEssentials getConversionEssentials() {
        return this.conversionEssentials;
    }

    public ZiaColumnIterator getColumnIterator() {
        return this.ziaColumnIterator;
    }

    public void buildZiaColumnImpl() {

        this.contentVOMap = new LinkedHashMap<>();
        this.caseInsensitiveUniqueValueMap = new LinkedHashMap<>();
        this.missingIndices = new HashSet<>();

        this.colRange = new ZiaRange(startRowIndex, s2aColumnImpl.getColId(), s2aColumnImpl.getTable().getRowCount() - 1, s2aColumnImpl.getColId());
        // The content range skips the header row when there is one: for a 10-row table with a
        // header it spans rows 1 to 9, while colRange spans rows 0 to 9.
        this.contentRange = new ZiaRange((s2aColumnImpl.getTable().isFirstRowHeader() ? startRowIndex + 1 : startRowIndex), s2aColumnImpl.getColId(), s2aColumnImpl.getTable().getRowCount() - 1, s2aColumnImpl.getColId());

        initiateContent(getZiaContentVOType(this.s2aColumnImpl), this.s2aColumnImpl);
        // Runs after initiateContent so the conversion data sees the filled content map; if that
        // walk stopped on an exception, it sees only the entries added before the exception.
        this.conversionEssentials = ConversionHelper.createConversionEssentials(this.contentVOMap, this.rowIndices.size());
    }

    private void initiateContent(ZiaContentVO.Type columnType, ColumnDataModel s2aColumnImpl) {

        try {
            this.ziaColumnIterator = new ZiaColumnIteratorImpl(s2aColumnImpl.getColumnIterator(), columnType);
            String cellVal;
            Iterator<Value> valueIterator = s2aColumnImpl.getColumnIterator();
            Set<Integer> temp2;
            // The counter starts past the header row so that recorded positions line up with sheet
            // rows: the first value is position 1 with a header and 0 without one.
            int i = this.s2aColumnImpl.getTable().isFirstRowHeader() ? 1 : 0;

            Value value;

            while (valueIterator.hasNext()) {

                value = valueIterator.next();
                cellVal = value.getActualValue();
                // Null and empty strings both count as missing and are added to neither the unique
                // map nor the content map.
                if (Objects.isNull(cellVal) || cellVal.isEmpty()) {
                    this.missingIndices.add(i);
                    i++;
                } else {

                    temp2 = caseInsensitiveUniqueValueMap.getOrDefault(cellVal.toLowerCase(), new LinkedHashSet<>());
                    temp2.add(i);
                    caseInsensitiveUniqueValueMap.put(cellVal.toLowerCase(), temp2);

                    contentVOMap.put(value.getRowIndex(), new ZiaContentVO(columnType, cellVal, cellVal));
                    i++;

                    // Stops once the counter passes the last row. With 5 rows and a header, the
                    // fourth non-empty value brings the counter to 5 and ends the loop. This check
                    // runs only after non-empty values.
                    if (i > this.s2aColumnImpl.getTable().getRowCount() - 1) break;
                }
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown, so construction still finishes with
            // whatever had been gathered so far.
            LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while getting column data", e);
        }
    }

    private static ZiaContentVO.Type getZiaContentVOType(ColumnDataModel column) {

        DataTypeNames typeName = column.getTypeName();

            // Maps each sheet data type to a content kind: text-like types map to STRING, numeric
            // ones to FLOAT, and any type not listed maps to UNDEFINED. A null type name throws
            // NullPointerException from the switch.
            switch (typeName) {
                case NAME:
                case ADDRESS:
                case RICH_TEXT:
                case DROP_DOWN:
                case RADIO_BUTTON:
                case PHONE_NUMBER:
                case MULTI_LINE:
                case MULTI_SELECT_LOOKUP:
                case SINGLE_SELECT_LOOKUP:
                case MULTI_SELECT_LIST:
                case URL:
                case MULTI_SELECT_CHECKBOX:
                case EMAIL:
                case FORMULA:
                case IMAGE:
                case SINGLE_LINE:
                    return ZiaContentVO.Type.STRING;
                case NUMBER:
                case AUTO_NUMBER:
                case DECIMAL:
                    return ZiaContentVO.Type.FLOAT;
                case CURRENCY:
                    return ZiaContentVO.Type.CURRENCY;
                case PERCENT:
                    return ZiaContentVO.Type.PERCENTAGE;
                case DATE:
                    return ZiaContentVO.Type.DATE;
                case DATE_TIME:
                    return ZiaContentVO.Type.DATETIME;
                case DECISION_BOX:
                    return ZiaContentVO.Type.BOOLEAN;
                case TIME:
                    return ZiaContentVO.Type.TIME;
                default:
                    return ZiaContentVO.Type.UNDEFINED;
            }
        }

        public ColumnDataModel getS2aColumnImpl () {
            return s2aColumnImpl;
        }
    }
