/*
 * Owns the tables produced from one calendar file, creating each lazily by name with increasing
 * table indexes, and collects lookup links between them. getCalendarName must run before getTable,
 * because table names are built from the stored calendar name. finishedParsing then flushes every
 * table. Each table gets a Redis table id from RedisDataStore for its group and index.
 */
package com.zoho.sheet2app.application.source.calendar;

import biweekly.ICalendar;
import biweekly.property.Name;
import biweekly.property.RawProperty;

import com.zoho.sheet2app.cstore.RedisDataStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarTablesList {
	private String calendarName;
	private String datastoreKey;
	protected boolean isLookUp;

	private Set<CalendarPropertyParserUtils.LookupObject> lookups = new HashSet<>();
	int groupIndex;
	/**
	 * Post-incremented per created table, so indexes run 0, 1, 2 in creation order.
	 */
	int tableIndex = 0;
	HashMap<String, CalendarTable> tables = new HashMap<String, CalendarTable>();

	public CalendarTablesList(int groupIndex, String fileKey, boolean detectLookUp) {
		this.groupIndex = groupIndex;
		this.datastoreKey = fileKey;
		isLookUp = detectLookUp;
	}

	public Set<CalendarPropertyParserUtils.LookupObject> getLookUp() {
		return lookups;
	}

	protected void addLookUp(CalendarPropertyParserUtils.LookupObject obj) {
		this.lookups.add(obj);
	}

	public HashMap<String, CalendarTable> getTables() {
		return tables;
	}

	public void finishedParsing() {
		// Tables are visited in HashMap order, not creation order.
		Iterator<Map.Entry<String, CalendarTable>> iter = tables.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, CalendarTable> entry = iter.next();
			CalendarTable table = entry.getValue();
			table.finishTableParsed();
		}
	}

	private String constructTableName(String calendarName, String tableName) {
		if (this.tables.size() > 0) {
			return calendarName.concat("_").concat(tableName);
		}
		else {
			return calendarName;
		}
	}

	private CalendarTable createTable() {
		final String storeId = RedisDataStore.getRedisTableId(groupIndex, tableIndex);
		// Passes datastoreKey as the table's storeId and the Redis id as its tableId.
		return new CalendarTable(datastoreKey, storeId, groupIndex, tableIndex++);
	}

	/**
	 * Stores the name rather than returning it: the first NAME property's value if one is present,
	 * otherwise fileName.
	 */
	public void getCalendarName(ICalendar ical, String fileName) {
		List<Name> listNames = ical.getNames();
		if (listNames == null || listNames.size() == 0) {
			calendarName = fileName;
			return;
		}
		Name name = listNames.get(0);
		if (name != null) {
			calendarName = name.getValue();
			return;
		}
		final List<RawProperty> rawProperties = ical.getProperties(RawProperty.class);
		for (RawProperty rawProperty : rawProperties) {
			if (rawProperty.getClass().getName().toLowerCase().contains("name")) {
				calendarName = rawProperty.getValue();
				return;
			}
		}
		calendarName = fileName;
	}

	public CalendarTable getTable(String tableName) {
		// Keyed by the plain tableName, while the table's own name may carry the calendar prefix.
		if (!tables.containsKey(tableName)) {
			CalendarTable table = this.createTable();
			table.setTableName(constructTableName(calendarName, tableName));
			tables.put(tableName, table);
		}
		return tables.get(tableName);
	}
}
