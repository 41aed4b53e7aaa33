/*
 * Reads iCalendar input with biweekly and fills one CalendarDataBaseImpl with it. Each calendar
 * object in the stream gets its own CalendarTablesList, numbered by a running group index. That
 * list is parsed component by component and then handed to the database, and once the stream ends
 * the database is built and returned. The database and the group counter live on the parser, so
 * repeated parse calls add to the same database.
 */
package com.zoho.sheet2app.application.source.calendar;

import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.component.VTodo;
import biweekly.io.text.ICalReader;

import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.importer.ImportErrorType;
import com.zoho.sheet2app.importer.ImportException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.TimeZone;

public class CalendarParser {

	private CalendarDataBaseImpl db;
	private int groupIndex = 0;

	public CalendarParser() throws Exception {
		db = new CalendarDataBaseImpl("");
		// Sets the default time zone for the whole JVM, not just for this parser, before any dates
		// are read.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));// set default to UTC

	}

	public CalendarDataBaseImpl parse(File file, String datastoreKey, boolean isLookUp, String fileName)
			throws Exception {
		ICalReader reader = null;
		ICalendar ical;
		// Keeps the name up to its first dot, so team.cal.ics becomes team.
		if (fileName.indexOf(".") != -1) {
			fileName = fileName.substring(0, fileName.indexOf("."));
		}
		try {
			reader = new ICalReader(file);
			ical = null;
			while ((ical = reader.readNext()) != null) {
				// Group indexes carry on across calls on the same parser: after one earlier
				// calendar, two calendars here get 1 and 2.
				CalendarTablesList list = new CalendarTablesList(groupIndex++, datastoreKey, isLookUp);
				parse(ical, list, fileName);
				db.add(list);
			}
			db.build();
		} catch (FileNotFoundException e) {
			throw new ImportException(e, ImportErrorType.INVALID_FILE_PATH);
		} catch (IOException e) {
			throw new ImportException(e, ImportErrorType.FILE_IO_ERROR);
		} catch (Exception e) {
			throw e;
		} finally {
			if (reader != null) {
				// An exception thrown while closing replaces any exception already leaving the try
				// block.
				try {
					reader.close();
				} catch (IOException e) {
					throw new ImportException(e, ImportErrorType.FILE_IO_ERROR);
				}
			}
		}
		return db;

	}

	/**
	 * Follows the same flow as the File overload but reads from a stream.
	 */
	public CalendarDataBaseImpl parse(InputStream file, String datastoreKey, boolean isLookUp, String fileName)
			throws Exception {
		ICalReader reader = null;
		ICalendar ical;
		if (fileName.indexOf(".") != -1) {
			fileName = fileName.substring(0, fileName.indexOf("."));
		}
		try {
			reader = new ICalReader(file);
			ical = null;
			while ((ical = reader.readNext()) != null) {
				CalendarTablesList list = new CalendarTablesList(groupIndex++, datastoreKey, isLookUp);
				parse(ical, list, fileName);
				db.add(list);
			}
			db.build();
		} catch (FileNotFoundException e) {
			throw new ImportException(e, ImportErrorType.INVALID_FILE_PATH);
		} catch (IOException e) {
			throw new ImportException(e, ImportErrorType.FILE_IO_ERROR);
		} catch (Exception e) {
			throw e;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					throw new ImportException(e, ImportErrorType.FILE_IO_ERROR);
				}
			}
		}
		return db;

	}

	/**
	 * Builds again before returning, so the result reflects every calendar parsed so far.
	 */
	public DatabaseImpl getDataBase() throws Exception {
		db.build();
		return db;
	}

	private void parse(ICalendar calendar, CalendarTablesList list, String fileName) {
		list.getCalendarName(calendar, fileName);
		// Only events and to-dos are read, and Journal and Alarms fall to the default and are
		// skipped. A parser for a component type is created only when the calendar has items of
		// that type.
		for (CalendarPropertyNames.CalendarComponents component : CalendarPropertyNames.CalendarComponents.values()) {
			switch (component) {
			case Event:
				List<VEvent> events = calendar.getEvents();
				if (events.size() > 0) {
					CalendarPropertyParser eventParser = new CalendarPropertyParser(list,
							CalendarPropertyNames.CalendarComponents.Event);
					for (int i = 0; i < events.size(); i++) {
						eventParser.parseEvent(events.get(i));
					}
				}
				break;

			case ToDo:
				List<VTodo> toDo = calendar.getTodos();
				if (toDo.size() > 0) {
					CalendarPropertyParser eventParser = new CalendarPropertyParser(list,
							CalendarPropertyNames.CalendarComponents.ToDo);
					for (int i = 0; i < toDo.size(); i++) {
						eventParser.parseToDo(toDo.get(i));
					}
				}
				break;
			default:
			}
		}
		list.finishedParsing();
	}

}
