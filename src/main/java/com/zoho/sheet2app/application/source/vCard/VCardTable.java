/*
 * Builds a table from parsed vCard data and streams it into Redis. Columns are registered through
 * addHeader, which hands out ids in first-seen order, and rows keyed by those ids are buffered by
 * addRow and flushed in chunks of 3000 through pushRecordsToRedis. The first flush puts the header
 * row in slot 0 of its record array. finishTableParsed must run once parsing ends: it flushes the
 * remaining rows, then stores a column order from sortHeaders, after which getSortedHeaders is
 * filled.
 */
package com.zoho.sheet2app.application.source.vCard;

import com.zoho.sheet2app.application.source.calendar.RedisActions;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.cstore.RedisReadonlyColumnList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class VCardTable {

	/**
	 * Keyed by capitalized header name; each column id is the value colAdded had when that header
	 * was first seen, so ids run from 0 to colAdded-1 without gaps.
	 */
	private HashMap<String, VCardPropertyParserUtils.VCardColumnMeta> columnsAdded = new HashMap<String, VCardPropertyParserUtils.VCardColumnMeta>();
	private static final Logger LOGGER = Logger.getLogger(VCardTable.class.getName());
	int colAdded = 0;
	private String tableId;
	private String tableName;
	/**
	 * Rows not yet flushed; replaced by an empty set after each successful push. Row does not
	 * override equals, so adding the same instance twice stores it once.
	 */
	LinkedHashSet<Row> rows = new LinkedHashSet<>();
	private int groupIndex;
	private int tableIndex;
	private String storeId;
	/**
	 * Counts every row given to addRow, plus one for the header once finishTableParsed runs.
	 */
	int totalRowCount;
	private static final int REDIS_PUSH_CHUNK_SIZE = 3000;
	/**
	 * Rows flushed so far; passed to getRecord as its start index.
	 */
	private int pushedRecords = 0;
	/**
	 * False until the first successful push; decides whether slot 0 holds the header row.
	 */
	private boolean rowsAddedToRedis = false;
	/**
	 * Null until finishTableParsed has called sortHeaders.
	 */
	private List<VCardPropertyParserUtils.VCardColumnMeta> sortedHeaders;

	public VCardTable(String storeId, int groupIndex, int tableIndex, String tableName) {
		this.storeId = storeId;
		setGroupIndex(groupIndex);
		setTableIndex(tableIndex);
		this.tableId = RedisDataStore.getRedisTableId(getGroupIndex(), getTableIndex());
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public void finishTableParsed() {
		try {
			// The header row goes out in slot 0 of the first push, whether that was an earlier
			// chunk or this final push, so the count is raised by one here.
			totalRowCount++;
			pushRecordsToRedis();
			// The order is computed after the last push, so it covers every header added while
			// parsing.
			RedisActions.setColumnOrder(storeId, tableId, sortHeaders());
		} catch (Exception e) {
			LOGGER.log(Level.INFO,"Pushing records to redis failed");
		}
	}

	/**
	 * Sorts the columns, then overwrites each column's position with its rank, so the returned map
	 * goes from rank to column id. Example: id 0 at position 3 and id 1 at position 1 give {0=1,
	 * 1=0}.
	 */
	private LinkedHashMap<Integer, Integer> sortHeaders() {
		LinkedHashMap<Integer, Integer> columnOrder = new LinkedHashMap<>();
		Collection<VCardPropertyParserUtils.VCardColumnMeta> values = this.columnsAdded.values();
		List<VCardPropertyParserUtils.VCardColumnMeta> sorted = new ArrayList<VCardPropertyParserUtils.VCardColumnMeta>();
		for (Iterator<VCardPropertyParserUtils.VCardColumnMeta> iter = values.iterator(); iter.hasNext(); sorted.add(iter.next()));
		// Order by property position, then sub-type position, then column id
		Collections.sort(sorted, new Comparator<Object>()
		{
			@Override
			public int compare(Object o1, Object o2)
			{
				VCardPropertyParserUtils.VCardColumnMeta first = (VCardPropertyParserUtils.VCardColumnMeta)o1;
				VCardPropertyParserUtils.VCardColumnMeta second = (VCardPropertyParserUtils.VCardColumnMeta)o2;
				if (first.getPosition() == second.getPosition())
				{
					if (first.subTypePosition == second.subTypePosition)
					{
						return first.getId() - second.getId();
					}
					return first.subTypePosition - second.subTypePosition;
				}
				return first.getPosition() - second.getPosition();
			}
		});
		// The list holds the same objects as columnsAdded, so the rewritten positions show there
		// too.
		for (int i = 0; i < values.size(); i++)
		{
			sorted.get(i).setPosition(i);
			columnOrder.put(sorted.get(i).getPosition(), sorted.get(i).getId());
		}
		this.sortedHeaders = sorted;
		return columnOrder;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getGroupIndex() {
		return groupIndex;
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public int getTableIndex() {
		return tableIndex;
	}

	public void setTableIndex(int tableIndex) {
		this.tableIndex = tableIndex;
	}

	/**
	 * The buffer is cleared after each push and the end bound is at least startIndex plus the
	 * buffer size, so every buffered row lands in the array. Each row is rendered over the current
	 * colAdded columns, so rows built before later headers appeared get blank cells for them.
	 */
	private JSONArray getRecord(int startIndex, int endIndex) {
		JSONArray records = new JSONArray();
		Iterator < VCardTable.Row > rowIter = rows.iterator();
		int count = 0;
		// Reserve slot 0 for the header row on the first push
		if (!rowsAddedToRedis) {
			records.put(0, new JSONArray());
		}
		for (count = startIndex; rowIter.hasNext(); ++count) {
			if (count >= startIndex && count < endIndex) {
				records.put(rowIter.next().get(colAdded));
			} else {
				rowIter.next();
			}
		}

		return records;
	}

	/**
	 * Starts with colAdded blanks and sets each name at its column id; since ids have no gaps,
	 * every slot gets named.
	 */
	public List<String> getHeaders() {
		List < String > values = new ArrayList < String > ();
		for (int i = 0; i < colAdded; i++) {
			values.add("");
		}
		for (Map.Entry < String, VCardPropertyParserUtils.VCardColumnMeta > e: columnsAdded.entrySet()) {
			values.set(e.getValue().getId(), e.getKey());
		}
		return values;
	}

	public void addRow(Row row) {
		rows.add(row);
		totalRowCount++;
		if (rows.size() >= REDIS_PUSH_CHUNK_SIZE) {
			pushRecordsToRedis();
		}
	}

	public void pushRecordsToRedis() {
		try {
			JSONArray records = getRecord(pushedRecords, pushedRecords + Math.max(rows.size(), REDIS_PUSH_CHUNK_SIZE));
			List < String > headers = getHeaders();
			if (!rowsAddedToRedis) {
				// Fills the slot that getRecord reserved on the first push.
				records.put(0, RedisActions.getRow(headers));
			}
			RedisActions.flushRecordsToRedis(storeId, tableId, records, colAdded, headers);
			// These steps run only if the flush did not throw; on failure the buffer is kept and
			// the exception is only logged.
			pushedRecords += rows.size();
			rowsAddedToRedis = true;
			rows = new LinkedHashSet < Row > ();
		} catch (Exception e) {
			LOGGER.log(Level.INFO,"Pushing records to redis failed");
		}
	}

	/**
	 * A name already present keeps its first id and position, and the arguments are ignored.
	 * Capitalizing first means names differing only in the case of the first letter share one
	 * column.
	 */
	public int addHeader(String header, int position) {
		header = StringUtils.capitalize(header);
		if (!columnsAdded.containsKey(header)) {
			columnsAdded.put(header, new VCardPropertyParserUtils.VCardColumnMeta(header, colAdded++, position));
		}
		return columnsAdded.get(header).getId();
	}

	/**
	 * Sorting uses the property type's ordinal as the position, with subPosition breaking ties.
	 */
	public int addHeader(String header, VCardPropertyNames.VCardProperties type, VCardPropertyNames.OtherProperties subType, int subPosition) {
		header = StringUtils.capitalize(header);
		if (!columnsAdded.containsKey(header)) {
			columnsAdded.put(header, new VCardPropertyParserUtils.VCardColumnMeta(header, colAdded++, type.ordinal(), subPosition, VCardPropertyNames.getColumnProperties(type, subType)));
		}
		return columnsAdded.get(header).getId();
	}

	public int addHeader(String header, VCardPropertyNames.VCardProperties type)
	{
		header = StringUtils.capitalize(header);
		if (!this.columnsAdded.containsKey(header)) {
			this.columnsAdded.put(header, new VCardPropertyParserUtils.VCardColumnMeta(header, this.colAdded++, type.ordinal(), VCardPropertyNames.getColumnProperties(type, null)));
		}
		return this.columnsAdded.get(header).getId();
	}

	public static class Row {

		HashMap<Integer, Object> rowValue = new HashMap<Integer, Object>();

		public String toString() {
			return rowValue.toString();
		}

		/**
		 * The first value stored for an index wins; later ones are dropped.
		 */
		public void add(int index, Object value) {
			if (!rowValue.containsKey(index)) {
				rowValue.put(index, value);
			}
		}

		/**
		 * Unlike add(int, Object), this overwrites entries already present.
		 */
		public void add(HashMap<Integer, Object> map) {
			rowValue.putAll(map);
		}

		/**
		 * Produces columnCount objects of the form {"v": text}; missing indexes become "" and any
		 * index at or beyond columnCount is left out.
		 */
		public JSONArray get(int columnCount) {
			JSONArray values = new JSONArray();
			for (int i = 0; i < columnCount; i++) {
				Object val = "";
				if (rowValue.containsKey(i)) {
					val = rowValue.get(i);
				}
				JSONObject value = new JSONObject();
				value.put("v", val.toString());
				values.put(value);
			}
			return values;
		}
	}

	/**
	 * The header is counted only after finishTableParsed.
	 */
	public int getRowCount() {
		return totalRowCount;
	}

	/**
	 * Builds a read-only list over the stored column and returns its iterator, handing the
	 * connection back in finally; returns null if any step throws.
	 */
	public Iterator<Map.Entry<Integer, String>> getColumnIterator(int columnIndex) {
		Jedis client = null;
		try
		{
			client = RedisDataStore.getJedisConnection();
			RedisReadonlyColumnList columnList = new RedisReadonlyColumnList(client, storeId, tableId, columnIndex);
			Iterator<Map.Entry<Integer, String>> localIterator = columnList.iterator();
			return localIterator;
		}
		catch (Exception e)
		{
		}
		finally
		{
			RedisDataStore.returnRedis(client);
		}
		return null;
	}

	public String getStoreId() {
		return storeId;
	}

	public String getTableId()
	{
		return tableId;
	}

	public List<VCardPropertyParserUtils.VCardColumnMeta> getSortedHeaders()
	{
		return sortedHeaders;
	}
}
