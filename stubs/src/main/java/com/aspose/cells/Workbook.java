package com.aspose.cells;

/*
 * Stands in for com.aspose.cells.Workbook of the commercial spreadsheet library, which no registry
 * serves: a replacement written on Apache POI (xls, xlsx), SODS (ods) and commons-csv (csv, tsv),
 * with only the members this project calls. A loaded file is copied into Worksheet/Cells/Cell
 * objects; the POI workbook is kept for styles, names, tables, validations, conditional formats,
 * charts and formula evaluation.
 */

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import com.github.miachm.sods.OfficeCurrency;
import com.github.miachm.sods.OfficePercentage;
import com.github.miachm.sods.SpreadSheet;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.openxml4j.util.ZipArchiveFakeEntry;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Date1904Support;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class Workbook {

	/** Numbers a text load turns into numeric cells; leading zeros ("007") stay text. */
	private static final Pattern NUMBER = Pattern.compile("[+-]?((0|[1-9][0-9]*)(\\.[0-9]+)?|\\.[0-9]+)([eE][+-]?[0-9]+)?");
	/** Date and time layouts a text load turns into date cells: java.time pattern, cell format. */
	private static final List<Object[]> DATE_LAYOUTS = new ArrayList<>();

	static {
		String[][] dates = {{"uuuu-M-d", "yyyy-mm-dd"}, {"uuuu/M/d", "yyyy/mm/dd"}, {"M/d/uuuu", "m/d/yyyy"}, {"d-MMM-uuuu", "d-mmm-yyyy"}};
		String[][] times = {{"H:mm:ss", "h:mm:ss"}, {"H:mm", "h:mm"}};
		for (String[] d : dates) {
			for (String[] t : times) {
				addLayout(d[0] + " " + t[0], d[1] + " " + t[1]);
			}
			addLayout(d[0], d[1]);
		}
		for (String[] t : times) {
			addLayout(t[0], t[1]);
		}
		// the library reads a part of any size; POI refuses one over 100,000,000 bytes by default
		ZipArchiveFakeEntry.setMaxEntrySize(Integer.MAX_VALUE - 8);
	}

	final WorksheetCollection worksheets = new WorksheetCollection(this);
	/** The loaded xls/xlsx, or the book made on demand to evaluate formulas; null until then. */
	org.apache.poi.ss.usermodel.Workbook poi;
	boolean date1904;
	final DataFormatter formatter = new DataFormatter(Locale.US);
	private int fileFormat = FileFormatUtil.XLSX;

	public Workbook() {
	}

	public Workbook(String fileName) throws Exception {
		try (InputStream in = new FileInputStream(fileName)) {
			load(in, new LoadOptions());
		}
	}

	public Workbook(InputStream stream) throws Exception {
		load(stream, new LoadOptions());
	}

	public Workbook(InputStream stream, LoadOptions options) throws Exception {
		load(stream, options);
	}

	public WorksheetCollection getWorksheets() {
		return worksheets;
	}

	/** The load-format code of what was read (FileFormatUtil numbering: 1 csv, 11 tsv, 5 xls, 6 xlsx, 14 ods). */
	public int getFileFormat() {
		return fileFormat;
	}

	private void load(InputStream stream, LoadOptions options) throws Exception {
		InputStream in = stream.markSupported() ? stream : new BufferedInputStream(stream);
		LightCellsDataHandler handler = options.handler;
		try {
			fileFormat = options instanceof TxtLoadOptions ? options.loadFormat : FileFormatUtil.detect(in);
			if (fileFormat == FileFormatUtil.CSV || fileFormat == FileFormatUtil.TSV) {
				readText(in, options instanceof TxtLoadOptions ? (TxtLoadOptions) options : new TxtLoadOptions(fileFormat));
			}
			else if (fileFormat == FileFormatUtil.XLSX && handler != null) {
				LightCellsReader.read(this, in, handler);
				return;
			}
			else if (fileFormat == FileFormatUtil.XLS || fileFormat == FileFormatUtil.XLSX) {
				readBook(WorkbookFactory.create(in));
			}
			else if (fileFormat == FileFormatUtil.ODS) {
				readOds(new SpreadSheet(in));
			}
			else {
				throw new CellsException(CellsException.FILE_CORRUPTED, "Unsupported file format " + fileFormat, null);
			}
		}
		catch (CellsException e) {
			throw e;
		}
		catch (EncryptedDocumentException e) {
			throw new CellsException(CellsException.PASSWORD_PROTECTED, "The file is password protected", e);
		}
		catch (Exception e) {
			throw new CellsException(CellsException.FILE_CORRUPTED, "The file could not be read: " + e.getMessage(), e);
		}
		// Unlike Aspose.Cells, which keeps a cell only when processCell returns true, every format
		// but a streamed xlsx is loaded whole first and then replayed, so all its cells stay in
		// the sheets whatever the handler returns.
		if (handler != null) {
			replay(handler);
		}
	}

	private void readBook(org.apache.poi.ss.usermodel.Workbook book) {
		poi = book;
		date1904 = book instanceof Date1904Support && ((Date1904Support) book).isDate1904();
		for (org.apache.poi.ss.usermodel.Sheet sheet : book) {
			Worksheet ws = worksheets.add(sheet.getSheetName(), sheet);
			for (org.apache.poi.ss.usermodel.Row row : sheet) {
				for (org.apache.poi.ss.usermodel.Cell cell : row) {
					ws.cells.create(cell.getRowIndex(), cell.getColumnIndex()).read(cell);
				}
			}
		}
	}

	/** Copies the values of an OpenDocument spreadsheet; its formulas and styles are not read. */
	private void readOds(SpreadSheet book) {
		for (com.github.miachm.sods.Sheet sheet : book.getSheets()) {
			Worksheet ws = worksheets.add(sheet.getName(), null);
			Object[][] values = sheet.getDataRange().getValues();
			for (int row = 0; row < values.length; row++) {
				for (int col = 0; col < values[row].length; col++) {
					Object v = values[row][col];
					if (v != null) {
						putOds(ws.cells.create(row, col), v);
					}
				}
			}
		}
	}

	private static void putOds(Cell cell, Object v) {
		if (v instanceof OfficeCurrency) {
			v = ((OfficeCurrency) v).getValue();
		}
		else if (v instanceof OfficePercentage) {
			v = ((OfficePercentage) v).getValue();
		}
		if (v instanceof Number) {
			cell.setNumber(((Number) v).doubleValue());
		}
		else if (v instanceof Boolean) {
			cell.setBoolean((Boolean) v);
		}
		else if (v instanceof LocalDate) {
			cell.setFormat((short) 0, "yyyy-mm-dd");
			cell.setNumber(DateUtil.getExcelDate((LocalDate) v));
		}
		else if (v instanceof LocalDateTime) {
			cell.setFormat((short) 0, "yyyy-mm-dd h:mm:ss");
			cell.setNumber(DateUtil.getExcelDate((LocalDateTime) v));
		}
		else if (v instanceof Duration) {
			cell.setFormat((short) 0, "h:mm:ss");
			cell.setNumber(((Duration) v).getSeconds() / 86400.0);
		}
		else {
			cell.setString(v.toString());
		}
	}

	private void readText(InputStream in, TxtLoadOptions options) throws Exception {
		Worksheet ws = worksheets.add("Sheet1", null);
		PushbackReader reader = new PushbackReader(new InputStreamReader(in, options.encoding != null ? options.encoding.charset : StandardCharsets.UTF_8));
		int first = reader.read();
		if (first != -1 && first != '\uFEFF') {
			reader.unread(first);
		}
		CSVFormat format = CSVFormat.DEFAULT.builder().setDelimiter(options.separator).setIgnoreEmptyLines(false).build();
		int row = 0;
		for (CSVRecord record : format.parse(reader)) {
			for (int col = 0; col < record.size(); col++) {
				String text = record.get(col);
				if (!text.isEmpty()) {
					putText(ws.cells.create(row, col), text, options);
				}
			}
			row++;
		}
	}

	private static void putText(Cell cell, String text, TxtLoadOptions options) {
		if (options.convertNumericData && NUMBER.matcher(text).matches()) {
			cell.setNumber(Double.parseDouble(text));
			return;
		}
		// every layout starts with a digit
		if (options.convertDateTimeData && Character.isDigit(text.charAt(0))) {
			for (Object[] layout : DATE_LAYOUTS) {
				try {
					TemporalAccessor parsed = ((DateTimeFormatter) layout[0]).parse(text);
					LocalDate date = parsed.query(TemporalQueries.localDate());
					LocalTime time = parsed.query(TemporalQueries.localTime());
					double serial = (date == null ? 0 : DateUtil.getExcelDate(date)) + (time == null ? 0 : time.toSecondOfDay() / 86400.0);
					if (serial >= 0) {
						cell.setFormat((short) 0, (String) layout[1]);
						cell.setNumber(serial);
						return;
					}
				}
				catch (DateTimeParseException e) {
					// not this layout
				}
			}
		}
		cell.setString(text);
	}

	private static void addLayout(String pattern, String cellFormat) {
		DATE_LAYOUTS.add(new Object[] {DateTimeFormatter.ofPattern(pattern, Locale.US).withResolverStyle(ResolverStyle.STRICT), cellFormat});
	}

	/** Sends an already loaded workbook through the light-cells handler; a false return ends it. */
	private void replay(LightCellsDataHandler handler) {
		for (Worksheet ws : worksheets.list) {
			// In Aspose.Cells a false startSheet skips just that sheet; here a false return ends
			// the whole pass.
			if (!handler.startSheet(ws)) {
				return;
			}
			for (Row row : ws.cells.rows.values()) {
				// In Aspose.Cells a false startRow or processRow skips that row's cells; here it
				// ends the pass.
				if (!handler.startRow(row.index) || !handler.processRow(row)) {
					return;
				}
				for (Cell cell : row.list) {
					// In Aspose.Cells a false startCell skips the cell and a false processCell
					// leaves it out of the sheet; here the load has already kept every cell, and
					// either false ends the pass.
					if (cell != null && (!handler.startCell(cell.column) || !handler.processCell(cell))) {
						return;
					}
				}
			}
		}
	}
}
