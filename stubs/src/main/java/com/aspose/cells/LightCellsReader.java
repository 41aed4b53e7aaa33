package com.aspose.cells;

/*
 * Part of the replacement for the commercial spreadsheet library's light-cells loading, written on
 * Apache POI: streams the sheets of an xlsx file (SAX over each sheet part) through a
 * LightCellsDataHandler without keeping any cell.
 */

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.util.XMLHelper;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.model.SharedStrings;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTWorkbookPr;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.WorkbookDocument;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

final class LightCellsReader extends DefaultHandler {

	/** Thrown when the handler returns false, to end the load. */
	private static final class Stop extends SAXException {
		private static final long serialVersionUID = 1L;
	}

	private final LightCellsDataHandler handler;
	private final SharedStrings strings;
	private final StylesTable styles;
	private final Map<Integer, XSSFCellStyle> styleCache = new HashMap<>();
	private Worksheet sheet;
	private int rowIndex;
	private int column;
	private String type;
	private int style;
	private boolean inValue;
	private boolean hasValue;
	private final StringBuilder text = new StringBuilder();

	private LightCellsReader(LightCellsDataHandler handler, SharedStrings strings, StylesTable styles) {
		this.handler = handler;
		this.strings = strings;
		this.styles = styles;
	}

	static void read(Workbook wb, InputStream in, LightCellsDataHandler handler) throws Exception {
		// a file lets the package be read part by part instead of whole into memory
		Path tmp = Files.createTempFile("lightcells", ".xlsx");
		OPCPackage pkg = null;
		try {
			Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
			pkg = OPCPackage.open(tmp.toFile(), PackageAccess.READ);
			XSSFReader reader = new XSSFReader(pkg);
			try (InputStream book = reader.getWorkbookData()) {
				CTWorkbookPr pr = WorkbookDocument.Factory.parse(book).getWorkbook().getWorkbookPr();
				wb.date1904 = pr != null && pr.getDate1904();
			}
			LightCellsReader sax = new LightCellsReader(handler, new ReadOnlySharedStringsTable(pkg), reader.getStylesTable());
			XMLReader xml = XMLHelper.newXMLReader();
			xml.setContentHandler(sax);
			XSSFReader.SheetIterator sheets = (XSSFReader.SheetIterator) reader.getSheetsData();
			while (sheets.hasNext()) {
				try (InputStream part = sheets.next()) {
					sax.sheet = wb.worksheets.add(sheets.getSheetName(), null);
					sax.rowIndex = -1;
					// In Aspose.Cells a false startSheet skips only this sheet; here it ends the
					// load, so later sheets are neither added nor read.
					if (!handler.startSheet(sax.sheet)) {
						return;
					}
					xml.parse(new InputSource(part));
				}
			}
		}
		catch (Stop e) {
			// the handler asked to stop
		}
		finally {
			if (pkg != null) {
				pkg.revert();
			}
			Files.deleteIfExists(tmp);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if ("row".equals(localName)) {
			String r = attributes.getValue("r");
			rowIndex = r != null ? Integer.parseInt(r) - 1 : rowIndex + 1;
			column = -1;
			// In Aspose.Cells a false startRow or processRow skips just this row's cells; here
			// either one ends the whole load through Stop.
			if (!handler.startRow(rowIndex) || !handler.processRow(new Row(sheet.cells, rowIndex))) {
				throw new Stop();
			}
		}
		else if ("c".equals(localName)) {
			String ref = attributes.getValue("r");
			column = ref != null ? new CellReference(ref).getCol() : column + 1;
			type = attributes.getValue("t");
			String s = attributes.getValue("s");
			style = s != null ? Integer.parseInt(s) : 0;
			text.setLength(0);
			hasValue = false;
		}
		else if ("v".equals(localName) || "t".equals(localName)) {
			inValue = true;
			hasValue = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (inValue) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("v".equals(localName) || "t".equals(localName)) {
			inValue = false;
		}
		else if ("c".equals(localName)) {
			Cell cell = new Cell(sheet, rowIndex, column);
			XSSFCellStyle cs = styles != null ? styleCache.computeIfAbsent(style, styles::getStyleAt) : null;
			if (cs != null) {
				cell.setFormat(cs.getDataFormat(), cs.getDataFormatString());
			}
			String v = text.toString();
			if (!hasValue) {
				// a cell with a style and no value stays blank
			}
			else if ("s".equals(type)) {
				cell.setString(strings.getItemAt(Integer.parseInt(v)).getString());
			}
			else if ("inlineStr".equals(type) || "str".equals(type)) {
				cell.setString(v);
			}
			else if ("b".equals(type)) {
				cell.setBoolean("1".equals(v) || "true".equals(v));
			}
			else if ("e".equals(type)) {
				cell.setError(v);
			}
			else if ("d".equals(type)) {
				cell.setNumber(DateUtil.getExcelDate(v.length() <= 10 ? LocalDate.parse(v).atStartOfDay() : LocalDateTime.parse(v)));
			}
			else {
				cell.setNumber(Double.parseDouble(v));
			}
			// In Aspose.Cells a false startCell skips just this cell, and processCell's result
			// only says whether the cell is kept, with false the usual answer; here either false
			// ends the load, and no cell is kept even on true.
			if (!handler.startCell(column) || !handler.processCell(cell)) {
				throw new Stop();
			}
		}
	}
}
