/*
 * Decides which reports to attach to one table, using the column analysis already stored on it.
 * Building the analyser always appends a list report. analyse may then add kanban reports for
 * choice columns, a calendar report for DATE columns, a timeline report for DATE_TIME columns and
 * a map report for an address column. Calendar and timeline reports read sample values from paired
 * date columns through the data connector and parse them with the app date format. Each added
 * report gets a display field and up to two quick display fields.
 */
package com.zoho.sheet2app.dashboard.reports.analyzers;

import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.impl.ColumnImpl;
import com.zoho.sheet2app.application.schema.intrface.Column;
import com.zoho.sheet2app.cstore.RedisDataStore;
import com.zoho.sheet2app.dashboard.reports.descriptors.CalendarReportDescriptor;
import com.zoho.sheet2app.dashboard.reports.descriptors.KanbanReportDescriptor;
import com.zoho.sheet2app.dashboard.reports.descriptors.ListReportDescriptor;
import com.zoho.sheet2app.dashboard.reports.descriptors.MapReportDescriptor;
import com.zoho.sheet2app.dashboard.reports.types.ReportTypes;
import com.zoho.sheet2app.external.creator.importTask.DataConnector;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRColumnImpl;
import com.zoho.sheet2app.external.creator.schema.impl.ZCRTableImpl;
import com.zoho.sheet2app.validator.HeaderAnalyserUtils;
import com.zoho.sheet2app.validator.datetime.DateConversion;
import com.zoho.sheet2app.validator.datetime.DateFormats;
import com.zoho.sheet2app.validator.datetime.properties.DateTimeConversionProperties;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public class TableReportAnalyser 
{	
	private final ZCRTableImpl table;
	private final DataConnector dataConnector;
	private final String appDateFormat;
	
	
	public TableReportAnalyser(ZCRTableImpl table, DataConnector dataConnector, String appDateFormat)
	{
		this.table = table;
		this.dataConnector = dataConnector;
		this.appDateFormat = appDateFormat;
		// Since the constructor appends it, the list report is present even if analyse is never
		// called.
		this.initialiseListReport();
		
	}
	
	public void initialiseListReport()
	{
		this.table.appendReport(new ListReportDescriptor());
	}
	
	public void analyse()
	{
		if(table.getChoicesColumnList() != null &&!table.getChoicesColumnList().isEmpty()) {
			constructKanbanReport();
		}
		if(table.getReports("DATE") != null && !table.getReports("DATE").isEmpty()) {
			constructCalendarTimelineReport(ReportTypes.CALENDAR);
		}
		if(table.getReports("DATE_TIME") != null && !table.getReports("DATE_TIME").isEmpty()) {
			constructCalendarTimelineReport(ReportTypes.TIMELINE);
		}
		// Only null is tested here, unlike the date checks above; constructMapReport itself
		// returns early when the list is empty.
		if(table.getReports("ADDRESS") != null) {
			constructMapReport();
		}
	}
	
	private void constructKanbanReport()
	{
		// Each entry is a map whose first key is a column index; iterating a PriorityQueue does
		// not follow its priority order.
		PriorityQueue<Map<Integer,Integer>> choicesColumnList = table.getChoicesColumnList();
		for(Map<Integer,Integer> choicesColumn:choicesColumnList)
		{
			// The count includes kanban reports already on the table, so the table never ends this
			// loop with more than three.
			if(table.getReportCount(ReportTypes.KANBAN)==3)			//if there are already 3 kanban reports we do not add new ones
			{
				return;
			}
			// Only the first key is read; a value of 2 or 11 is skipped, while 3 through 10
			// qualify.
			if(choicesColumn.get(choicesColumn.keySet().iterator().next())>2 && choicesColumn.get(choicesColumn.keySet().iterator().next())<=10)
			{
				ZCRColumnImpl col = (ZCRColumnImpl)table.getColumn(choicesColumn.keySet().iterator().next());
				KanbanReportDescriptor kanbanReportDescriptor = new KanbanReportDescriptor();
				kanbanReportDescriptor.setDisplayFieldColumn(col);
				kanbanReportDescriptor.setQuickDisplayFields(getQuickDisplayFields(col));
				this.table.appendReport(kanbanReportDescriptor);
			}
		}
	}
	
	private void constructCalendarTimelineReport(ReportTypes reportTypes)
	{
		CalendarReportDescriptor calendarReportDescriptor = new CalendarReportDescriptor();
		
		calendarReportDescriptor.setReportTypes(reportTypes);
		List<Integer> list = (reportTypes == ReportTypes.CALENDAR)? table.getReports("DATE") : table.getReports("DATE_TIME");
		
		ZCRColumnImpl displayField = null;
		List<ColumnImpl> columns = table.getColumns();
		
		if(reportTypes == ReportTypes.CALENDAR)		//setting a single date column as start date for calendar
		{
			// Takes the first DATE column whose header type isn't DATE_OF_BIRTH; a null header
			// type becomes empty so equals cannot throw.
			for (int startDate:list)
			{
				Column column = table.getColumn(startDate);
				String headerType = HeaderAnalyserUtils.getHeaderType(column.getName()) != null ? HeaderAnalyserUtils.getHeaderType(column.getName()) : "";
				if(headerType.equals("DATE_OF_BIRTH"))
				{
					continue;
				}
				calendarReportDescriptor.setStartDateColIndex(startDate);
				break;
			}		
		}
		// The display field is the first TEXT column, falling back to the first column when there
		// is none.
		for(ColumnImpl column:columns)
		{
			if(column.getProperties().getType() == DataType.TEXT)
			{
				displayField = (ZCRColumnImpl)column;
				break;
			}
		}		
		if(displayField == null && !columns.isEmpty())
		{
			displayField = (ZCRColumnImpl)columns.get(0);
		}
		
		calendarReportDescriptor.setDisplayFieldColumn(displayField);
		calendarReportDescriptor.setQuickDisplayFields(getQuickDisplayFields(displayField));
		
		// Adjacent pairs are tried in list order, and the first pair that passes analyseDates
		// overrides the start and sets the end; for indexes [2,5,7] it tries (2,5) and then (5,7).
		if(list.size() != 1)
		{
			int startIndex;
			int endIndex;
			for(int i = 0; i+1 < list.size(); i++)
			{
				startIndex = list.get(i);
				endIndex = list.get(i+1);
				if(analyseDates(startIndex, endIndex, reportTypes))
				{
					calendarReportDescriptor.setStartDateColIndex(list.get(i));
					calendarReportDescriptor.setEndDateColIndex(list.get(i+1));
					break;
				}
			}
		}
		
		
		// For TIMELINE only a passing pair can change the start index, because the single-column
		// pick above runs only for CALENDAR; with -1 no report is appended.
		if(calendarReportDescriptor.getStartDateColIndex() != -1)
		{
			this.table.appendReport(calendarReportDescriptor);
		}
	}
	private void constructMapReport()
	{
		List<Integer> addressColumnIndexList = this.table.getReports("ADDRESS");
		if(addressColumnIndexList.isEmpty())
		{
			return;
		}
		for(int addressColumnIndex:addressColumnIndexList)
		{
			ZCRColumnImpl displayField = (ZCRColumnImpl)table.getColumn(addressColumnIndex);
			// A column qualifies only if it has zero blanks, and the count check plus break allow
			// at most one map report per table.
			if(displayField.getNoOfBlanks() == 0 && this.table.getReportCount(ReportTypes.MAP) < 1)
			{
				MapReportDescriptor mapReportObject = new MapReportDescriptor();
				mapReportObject.setDisplayFieldColumn(displayField);
				mapReportObject.setQuickDisplayFields(getQuickDisplayFields(displayField));
				this.table.appendReport(mapReportObject);
				break;
			}
		}
	}
	
	public ArrayList<ColumnImpl> getQuickDisplayFields(ZCRColumnImpl displayField)
	{
		// Sorting a copy leaves the table's own column order untouched.
		List<ColumnImpl> columns = new ArrayList<ColumnImpl>(this.table.getColumns());
		ArrayList<ColumnImpl> quickDisplayFields = new ArrayList<>(2);
		
		Collections.sort(columns, new Comparator<ColumnImpl>() 
		{
			@Override
			public int compare(ColumnImpl column1, ColumnImpl column2) 
			{
				// Ranks NAME as 1, SINGLE_LINE as 2 and any other type as 3, with ties broken by
				// column index, so a NAME column at index 4 sorts before a SINGLE_LINE column at
				// index 0.
				int column1TypeInt = 3;
				int column2TypeInt = 3;
				
				String typeName1=column1.getProperties().getTypeName();
				String typeName2=column2.getProperties().getTypeName();
				if(typeName1.equals("NAME"))
				{
					column1TypeInt = 1;
				}
				else if(typeName1.equals("SINGLE_LINE"))
				{
					column1TypeInt = 2;
				}				
				if(typeName2.equals("NAME"))
				{
					column2TypeInt = 1;
				}
				else if(typeName2.equals("SINGLE_LINE"))
				{
					column2TypeInt = 2;
				}
				if(column1TypeInt == column2TypeInt)
				{
					return column1.getColumnIndex()-column2.getColumnIndex();
				}
				return column1TypeInt - column2TypeInt;
			}
		});
		// Takes the first two sorted columns, skipping any whose index matches the display field.
		for(ColumnImpl column:columns)
		{
			if(quickDisplayFields.size() == 2)
			{
				break;
			}
			if(column.getColumnIndex() == displayField.getColumnIndex())
			{
				continue;
			}
			quickDisplayFields.add(column);
		}	
		// The list is empty here only when no column differs from the display field by index; the
		// fallback then takes up to two columns, display field included.
		if(quickDisplayFields.isEmpty())
		{
			for(ColumnImpl column:columns)
			{
				if(quickDisplayFields.size() == 2)
				{
					return quickDisplayFields;
				}
				quickDisplayFields.add(column);
			}
			return quickDisplayFields;
		}
		return quickDisplayFields;
	}
	
	
	/**
	 * Reads values for both columns from the table's Redis id with arguments 1 and 10; any
	 * exception makes the pair unusable.
	 */
	private boolean analyseDates(int startDateColumnIndex,int endDateColumnIndex,ReportTypes reportTypes)
	{
		try
		{
			List<String> startDateValues = dataConnector.getColumnValues(RedisDataStore.getRedisTableId(table.getGroupIndex(),table.getTableIndex()), startDateColumnIndex, 1, 10);
			List<String> endDateValues = dataConnector.getColumnValues(RedisDataStore.getRedisTableId(table.getGroupIndex(),table.getTableIndex()), endDateColumnIndex, 1, 10);
			return compareDates(startDateValues, endDateValues,reportTypes);
		}
		catch(Exception e)
		{
			return false;
		}
	}
	/**
	 * Each sampled row must parse and have its start strictly before its end, within 31 days for
	 * CALENDAR or 24 hours for TIMELINE. Start at 09:00 and end at 10:00 the next day gives 25
	 * hours, which fails TIMELINE but passes CALENDAR. An empty start sample passes, and a shorter
	 * end list makes get throw, so the pair is rejected.
	 */
	private boolean compareDates(List<String> startDateValues,List<String> endDateValues,ReportTypes reportTypes)
	{
		for(int i = 0; i < startDateValues.size(); i++)
		{
			try
			{
				DateTimeConversionProperties props = new DateTimeConversionProperties();
				// valueOf needs appDateFormat to match a DateFormats constant name exactly;
				// otherwise the exception is caught and the row fails.
				props.setInputFormat(DateFormats.valueOf(this.appDateFormat));
				LocalDateTime date1 = DateConversion.validateDateTime(startDateValues.get(i), props);
				LocalDateTime date2 = DateConversion.validateDateTime(endDateValues.get(i), props);
				if(date1 == null || date2 == null)
				{
					return false;
				}
				if(!date1.isBefore(date2))
				{
					return false;
				}
				if(reportTypes == ReportTypes.CALENDAR && ChronoUnit.DAYS.between(date1, date2) > 31)
				{
					return false;
				}
				if(reportTypes == ReportTypes.TIMELINE && ChronoUnit.HOURS.between(date1, date2) > 24)
				{
					return false;
				}
			}
			catch(Exception e)
			{
				return false;
			}
		}
		return true;
	}

}
