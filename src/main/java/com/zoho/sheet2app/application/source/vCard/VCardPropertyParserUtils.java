/*
 * Provides helpers for building vCard columns: date formatting in a fixed pattern, stripping of a
 * marker that wraps label values, and two small holders for column metadata. VCardColumnMeta is
 * what VCardDatabaseImpl.build reads, for each column, to get its id and its optional
 * ColumnProperties.
 */
package com.zoho.sheet2app.application.source.vCard;

import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VCardPropertyParserUtils {
	
	/**
	 * A single static formatter shared by every call; its pattern matches the date column
	 * properties set in VCardPropertyNames.
	 */
	private static final DateFormat DATE_TIME_FORMATTER = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
	
	/**
	 * These strings are used as regular expressions; the double backslash makes "\$" in the
	 * pattern, which matches a literal dollar sign.
	 */
	private static final String ESCAPE_VAL_START = "_\\$!<";
	private static final String ESCAPE_VAL_END = ">!\\$_";
	
	protected static String parseDate(Date dt) {
		return DATE_TIME_FORMATTER.format(dt);
	}
	
	/**
	 * Removes the start marker only at the very beginning and the end marker only at the very end,
	 * each independently, so a value carrying just one of them loses only that one. A null value
	 * throws NullPointerException.
	 */
	protected static String escapeString(String value) {
		
		value = value.replaceFirst("^"+ESCAPE_VAL_START, "");
		value = value.replaceAll(ESCAPE_VAL_END+"$", "");

		return value;
	}

	protected static class ColumnMetaDataObject {
		String header;
		Object prop = new Object();
		String type;
		int index;
		int subIndex;

		ColumnMetaDataObject(String header, String type, Object prop, int index, int subIndex) {
			this.header = header;
			this.prop = prop;
			this.type = type;
			this.index = index;
			this.subIndex = subIndex;
		}

		public String toString() {
			return header+" "+prop+" "+type;
		}
	}
	
	/**
	 * Holds one column's header, id, position and sub-type index, plus optional ColumnProperties;
	 * build uses the id and properties, and a null prop means the column falls back to
	 * PlainTextColumnAnalyser.
	 */
	protected static class VCardColumnMeta {
		
		String header;
		private ColumnProperties prop = null;
		int id;
		int position;
		int subTypePosition;
		
		VCardColumnMeta(String header, int id, int position, int subTypePosition) {
			this.header = header;
			this.id = id;
			this.position = position;
			this.subTypePosition = subTypePosition;
		}
		
		/**
		 * Marks the column as having no sub-type with -1. The four-argument constructor that takes
		 * ColumnProperties without a sub index leaves subTypePosition at the int default of 0
		 * instead.
		 */
		VCardColumnMeta(String header, int id, int position) {
			this.header = header;
			this.id = id;
			this.position = position;
			this.subTypePosition = -1;
		}
		
		public VCardColumnMeta(String header, int id, int position, int subTypePosition, ColumnProperties columnProperties) {
			this.header = header;
			this.id = id;
			this.position = position;
			this.subTypePosition = subTypePosition;
			this.prop = columnProperties;
		}
		
		public VCardColumnMeta(String header, int id, int position, ColumnProperties columnProperties) {
			this.header = header;
			this.id = id;
			this.position = position;
			this.prop = columnProperties;
		}

		int getId() {
			return id;
		}
		
		int getPosition() {
			return position;
		}

		int getSubIndex() {
			return subTypePosition;
		}
		
		public void setPosition(int i) {
			this.position = i;
		}

		public String toString() {
			return header+" "+id+" "+position;
		}
		
		public ColumnProperties getProperties() {
			return prop;
		}
	}

}
