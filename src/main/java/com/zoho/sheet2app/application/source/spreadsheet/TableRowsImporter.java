/*
 * Reads the cells of one spreadsheet table as JSON, either row by row or column by column
 * depending on the cstore flag. The constructor resolves the worksheet by the table's sheet name
 * and caches its inclusive row and column bounds. getCellData produces each cell's "v" string and,
 * for date columns, a formatted "cv". It uses the cell's type and the column's analysed properties
 * to reconcile raw values with what the sheet displays. Numeric values are made to match the
 * displayed precision through decimalRounding and getNumberOfDecimal.
 */
package com.zoho.sheet2app.application.source.spreadsheet;

import com.aspose.cells.Cell;
import com.aspose.cells.Cells;
import com.aspose.cells.DateTime;
import com.aspose.cells.Worksheet;
import com.aspose.cells.WorksheetCollection;
import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.column.analyser.DataTypeAnalyserUtils;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DateColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DecimalColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.impl.TableImpl;
import com.zoho.sheet2app.application.source.spreadsheet.schema.impl.SpreadsheetTableImpl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableRowsImporter
{
  public static final Logger LOGGER = Logger.getLogger(TableRowsImporter.class.getName());
  private Worksheet sheet;
  /**
   * Inclusive bounds taken from the table; a column's property index is col - startCol.
   */
  private int startRow, endRow, startCol, endCol;
  private Cells cells;
  private WorkbookConnection connection;
  private SpreadsheetTableImpl tableImpl;
  private static final int DEFAULT_LENGTH = 9;
  /**
   * When true, getRecords and getLastRecord return column-major data instead of rows.
   */
  private boolean cstore;

  public TableRowsImporter(WorkbookConnection connection, TableImpl table)
  {
    this.connection = connection;
    WorksheetCollection wc = connection.getWorkbook().getWorksheets();
    // The table must be a SpreadsheetTableImpl, or this cast throws.
    tableImpl = (SpreadsheetTableImpl) table;
    sheet = wc.get(tableImpl.getSheetName());

    startRow = tableImpl.getStartRow();
    endRow = tableImpl.getEndRow();
    startCol = tableImpl.getStartColumn();
    endCol = tableImpl.getEndColumn();
    cells = sheet.getCells();
  }

  /**
   * rowIndex is relative to startRow and the end is clamped to endRow. For example, startRow 2,
   * endRow 10, rowIndex 5 and count 10 gives rows 7 to 10. Rows whose every "v" is empty are
   * dropped, so fewer rows than requested may come back, and they carry no ids.
   */
  public JSONArray getRecords(int rowIndex, int count)
  {
    if (cstore)
    {
      return getColumnRecords(rowIndex, count);
    }
    int sr = startRow + rowIndex;
    int er = sr + count - 1;

    if (er > endRow)
    {
      er = endRow;
    }

    JSONArray tableData = new JSONArray();
    for (int row = sr; row <= er; row++)
    {
      JSONArray rowData = new JSONArray();
      int emptyCount = 0;
      for (int col = startCol; col <= endCol; col++)
      {
        JSONObject cellData = getCellData(row, col);
        if (cellData.getString("v").length() == 0)
        {
          emptyCount++;
        }
        rowData.put(cellData);
      }
      if (emptyCount != (endCol - startCol + 1))
      {
        tableData.put(rowData);
      }
    }

    return tableData;
  }

  /**
   * Returns one array per column. Empty cells are kept, and each cell gets an "id" equal to its
   * row offset from startRow, so rows can be matched across columns.
   */
  public JSONArray getColumnRecords(int rowIndex, int count)
  {
    int sr = startRow + rowIndex;
    int er = sr + count - 1;

    if (er > endRow)
    {
      er = endRow;
    }

    JSONArray tableData = new JSONArray();

    for (int col = startCol; col <= endCol; col++)
    {
      JSONArray colData = new JSONArray();
      for (int row = sr; row <= er; row++)
      {
        JSONObject cellData = getCellData(row, col);
        cellData.put("id", row - startRow);
        colData.put(cellData);
      }
      tableData.put(colData);
    }
    return tableData;
  }

  public JSONObject getCellData(int row, int col)
  {
    JSONObject cellData = new JSONObject();
    String v = "";
    Cell cell = cells.checkCell(row, col);
    // Cells of type 1 or 32, and absent cells, yield an empty "v".
    if (cell != null && cell.getType() != 1 && cell.getType() != 32)
    {
      if (cell.getType() == 2)
      {
        v = cell.getStringValueWithoutFormat();
        if (DataTypeAnalyserUtils.isNumberWithDecimal(v))
        {
          // The long cast truncates toward zero, so 12.9 becomes "12".
          double numericValue = cell.getDoubleValue();
          long wholeNumberValue = (long) numericValue;
          v = String.valueOf(wholeNumberValue);
        }
        else if (v.contains("E"))
        {
          double numericValue = cell.getDoubleValue();
          // Expands scientific notation into plain digits, e.g. 1.5E-7 becomes "0.00000015". The
          // result is then rounded to the displayed decimals only when it is long and its length
          // differs from the display string.
          BigDecimal decimalValue = BigDecimal.valueOf(numericValue);
          v = decimalValue.toPlainString();
          if (getNumberOfDecimal(v, false) > DEFAULT_LENGTH || v.length() > DEFAULT_LENGTH)
          {
            String displayValue = cell.getDisplayStringValue();
            if (v.length() != displayValue.length())
            {
              v = decimalRounding(v, displayValue, false);
            }
          }
        }
        else
        {
          int colIndex = col - startCol;
          ColumnImpl column = (ColumnImpl) tableImpl.getColumn(colIndex);
          ColumnProperties properties = column.getProperties();
          DataType dataType = properties.getType();
          if (!connection.isCSVOrTSV())
          {
            if (dataType == DataType.DECIMAL)
            {
              if (v.length() > DEFAULT_LENGTH)
              {
                if (properties instanceof DecimalColumnProperties)
                {
                  properties = (DecimalColumnProperties) column.getProperties();
                }
                String dataTypeName = properties.getTypeName();
                boolean isPercent = dataTypeName.equals(NumericType.PERCENT.toString());
                String displayValue = cell.getDisplayStringValue();
                // Whitespace is removed from the display string, and for percent columns its
                // trailing sign is excluded from the length comparison.
                displayValue = displayValue.replaceAll("[^\\S]+", "");
                int displayValueLength = isPercent ? displayValue.length() - 1 : displayValue.length();
                if (v.length() != displayValueLength)
                {
                  v = decimalRounding(v, displayValue, isPercent);
                }
              }
              else
              {
                // trailing zeros of decimal displayed in spreadsheet should match with actual value
                String displayValue = cell.getDisplayStringValue();
                if (v.length() != displayValue.length())
                {
                  // e.g. raw "2.50" against display "2.5" becomes "2.5"; toPlainString keeps
                  // values like 100 from turning into 1E+2.
                  BigDecimal bigDecValue = new BigDecimal(v);
                  bigDecValue = bigDecValue.stripTrailingZeros();
                  v = bigDecValue.toPlainString();
                }
              }
            }
          }
        }
      }
      else if (cell.getType() == 4)
      {
        int colIndex = col - startCol;
        ColumnImpl column = (ColumnImpl) tableImpl.getColumn(colIndex);
        ColumnProperties properties = column.getProperties();
        Object val = cell.getValue();
        if (properties instanceof DateColumnProperties)
        {
          DateType dateType = ((DateColumnProperties) properties).getDateType();
          // Picks the database's date, date-time or time parse format from the column's DateType.
          String format = (dateType == DateType.DATE) ? tableImpl.getDatabase().getParseDateFormat() : (dateType == DateType.DATE_TIME) ? tableImpl.getDatabase().getParseDateTimeFormat() : tableImpl.getDatabase().getParseTimeFormat();
          if (val != null && val instanceof DateTime)
          {
            DateTime dateVal = (DateTime) val;
            // For CSV or TSV input, only TIME columns get a formatted "cv" from a DateTime value.
            if (!connection.isCSVOrTSV() || dateType == DateType.TIME)
            {
              Date date = dateVal.toDate();
              SimpleDateFormat formt = new SimpleDateFormat(format);
              cellData.put("cv", formt.format(date));
            }
          }
          else
          {
            try
            {
              // Treats the value as a day count from 1900-01-01. For example, "10" gives days -10,
              // minusDays(-9) then gives 1900-01-10. Parse failures leave "cv" unset.
              long days = -Long.parseLong(val.toString());
              LocalDate date = LocalDate.of(1900, 1, 1).minusDays(days + 1);

              Date dateobj = Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
              SimpleDateFormat formt = new SimpleDateFormat(format);
              cellData.put("cv", formt.format(dateobj));
            }
            catch (Exception e)
            {
            }
          }
        }
        // Date cells always report the displayed text as "v", whatever "cv" holds.
        v = cell.getDisplayStringValue();
      }
      else
      {
        int colIndex = col - startCol;
        ColumnImpl column = (ColumnImpl) tableImpl.getColumn(colIndex);
        ColumnProperties properties = column.getProperties();
        DataType dataType = properties.getType();
        // CSV or TSV type-8 cells in NUMBER or DECIMAL columns are normalised by
        // getValidDecimalString, and the raw text is kept if that returns null.
        if (connection.isCSVOrTSV() && cell.getType() == 8 && (dataType == DataType.NUMBER || dataType == DataType.DECIMAL))
        {
          v = cell.getStringValueWithoutFormat();
          String formattedValue = DataTypeAnalyserUtils.getValidDecimalString(v, true);
          if (formattedValue != null)
          {
            v = formattedValue;
          }
        }
        else
        {
          Object value = cell.getValue();
          if (value != null)
          {
            v = value.toString();
          }
        }
      }
    }

    cellData.put("v", v);

    return cellData;
  }

  /**
   * Returns the value unchanged when both sides have the same decimal count; otherwise it rounds
   * HALF_UP to the display's count. For example, percent "0.12345" (5+2) against "12.35%" (2+2) is
   * rounded to scale 4, giving "0.1235". A parse failure logs and returns the original.
   */
  public static String decimalRounding(String actualValue, String displayValue, boolean isPercent)
  {
    int actualDecimalPoint = getNumberOfDecimal(actualValue, isPercent);
    int displayDecimalPoint = getNumberOfDecimal(displayValue, isPercent);

    if (displayDecimalPoint == actualDecimalPoint)
    {
      return actualValue;
    }

    try
    {
      BigDecimal bd = new BigDecimal(actualValue);
      bd = bd.setScale(displayDecimalPoint, RoundingMode.HALF_UP);
      return bd.toString();
    }
    catch (Exception e)
    {
      LOGGER.log(Level.SEVERE, "Exception while rounding off the decimal", e);
    }
    return actualValue;
  }

  /**
   * Counts only digits after the first '.', so a trailing "%" is ignored. With no '.', it returns
   * 0 before the percent +2 is applied.
   */
  public static int getNumberOfDecimal(String value, boolean isPercent)
  {
    int valueDecimal = value.indexOf('.');
    int noOfDecimalPoint = 0;

    if (valueDecimal == -1)
    {
      return 0;
    }

    for (int i = valueDecimal + 1; i < value.length(); i++)
    {
      if (Character.isDigit(value.charAt(i)))
      {
        noOfDecimalPoint++;
      }
    }
    if (isPercent)
    {
      noOfDecimalPoint += 2;
    }
    return noOfDecimalPoint;
  }

  /**
   * Get the record at the table's end row
   *
   * @return JSONArray of single row
   */
  public JSONArray getLastRecord()
  {
    // In row mode an empty last row returns an empty array; in cstore mode it returns one
    // single-cell array per column.
    return getRecords(endRow - startRow, 1);
  }

  public boolean isCstore()
  {
    return cstore;
  }

  public void setCstore(boolean cstore)
  {
    this.cstore = cstore;
  }
}
