/*
 * Turns parsed iCalendar events, to-dos and journals into rows of a CalendarTable, one row per
 * component and one or more columns per property. A parse method resets the start, end and
 * duration fields, runs parse over the component's properties so each switch case writes cells and
 * may record dates, derives a missing end from a pending duration, writes the end column, handles
 * nested alarms and then appends the row. Alarms, attachments, attendees, related-to and
 * request-status values go into child tables linked by generated ids when the table list is in
 * look-up mode, and into indexed columns of the parent row otherwise. The date fields carry state
 * from one component's properties to its alarm triggers, so calls on one instance cannot be
 * interleaved.
 */
package com.zoho.sheet2app.application.source.calendar;

import static com.zoho.sheet2app.application.source.calendar.CalendarPropertyParserUtils.parseDate;

import biweekly.component.VAlarm;
import biweekly.component.VEvent;
import biweekly.component.VJournal;
import biweekly.component.VTodo;
import biweekly.parameter.Range;
import biweekly.parameter.Related;
import biweekly.property.Action;
import biweekly.property.Categories;
import biweekly.property.Comment;
import biweekly.property.DurationProperty;
import biweekly.property.Geo;
import biweekly.property.ICalProperty;
import biweekly.property.ListProperty;
import biweekly.property.Location;
import biweekly.property.Organizer;
import biweekly.property.PercentComplete;
import biweekly.property.RecurrenceId;
import biweekly.property.RecurrenceRule;
import biweekly.property.Resources;
import biweekly.property.Summary;
import biweekly.property.TextProperty;
import biweekly.property.Transparency;
import biweekly.property.Trigger;
import biweekly.property.ValuedProperty;
import biweekly.util.ByDay;
import biweekly.util.Duration;
import biweekly.util.Frequency;
import biweekly.util.ICalDate;
import biweekly.util.ListMultimap;
import biweekly.util.Recurrence;

import com.zoho.sheet2app.application.source.calendar.CalendarPropertyNames.CalendarComponents;
import com.zoho.sheet2app.application.source.calendar.CalendarPropertyNames.CalendarProperties;
import com.zoho.sheet2app.application.source.calendar.CalendarPropertyNames.OtherProperties;
import com.zoho.sheet2app.application.source.calendar.CalendarPropertyParserUtils.ColumnMetaDataObject;
import com.zoho.sheet2app.application.source.calendar.CalendarPropertyParserUtils.LookupObject;
import com.zoho.sheet2app.application.source.calendar.CalendarTable.Row;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class CalendarPropertyParser{

	/**
	 * Supplies tables by name and holds the look-up flag and the list of links between child and
	 * parent tables.
	 */
	CalendarTablesList tableList;
	
	/**
	 * Dates of the component being parsed; set by the date cases in parseProperties and read when
	 * resolving alarm triggers, which is why each parse method resets them first.
	 */
	Date startDate=null,endDate=null;
	
	/**
	 * Table for this parser's component type; top-level rows, and alarm columns when look-up mode
	 * is off, are written here.
	 */
	CalendarTable table;

	/**
	 * Duration met before any start date; added to the start once all properties have been read.
	 */
	private Duration duration;

	/**
	 * The table is chosen by the enum constant's name, so each component type has its own table,
	 * and it is tagged with that type.
	 */
	public CalendarPropertyParser(CalendarTablesList tables,CalendarComponents componentType) {
		
		this.tableList = tables;
		this.table = tables.getTable(componentType.name());
		table.setComponentType(componentType);
	}

	/**
	 * Without the reset, the previous component's dates would shift this event's end and alarm
	 * triggers. Example: a start of 10:00 and a duration of PT1H with no end property give an end
	 * column of 11:00.
	 */
	public void parseEvent(VEvent event) {
		this.endDate = null;
		this.startDate = null;
		this.duration = null;
		Row r = new Row();
		parse(event.getProperties(),r);
		// Covers a duration read before the start date; when the start came first, the duration
		// case has already set endDate.
		if(duration != null && startDate != null)
		{
			endDate = duration.add(startDate);
		}
		// Events write the end under DateEnd, whether it came from a DateEnd property or from
		// start plus duration.
		if(endDate != null)
			r.add(table.addHeader(CalendarProperties.DateEnd.name()),parseDate(endDate));
		// Alarms are handled only after the end is settled, because an END-related trigger is
		// added to endDate.
		List<VAlarm> alarms = event.getComponents(VAlarm.class);
		if(alarms.size() > 0)
			parseAlarms(alarms,table,r);
		// The row is appended last, so alarm columns written in non-look-up mode are already in
		// it.
		table.addRow(r);
	}

	/**
	 * Same steps as parseEvent, but the derived end is written under DateDue.
	 */
	public void parseToDo(VTodo todo) {
		this.endDate = null;
		this.startDate = null;
		this.duration = null;
		Row r = new Row();
		parse(todo.getProperties(),r);
		if(duration != null && startDate != null)
			endDate = duration.add(startDate);
		if(endDate != null)
			r.add(table.addHeader(CalendarProperties.DateDue.name()),parseDate(endDate));
		List<VAlarm> alarms = todo.getComponents(VAlarm.class);
		if(alarms.size() > 0)
			parseAlarms(alarms,table,r);
		table.addRow(r);
	}

	/**
	 * Same steps as parseToDo, also writing the derived end under DateDue.
	 */
	public void parseJournal(VJournal todo) {
		this.endDate = null;
		this.startDate = null;
		this.duration = null;
		Row r = new Row();
		parse(todo.getProperties(),r);
		if(duration != null && startDate != null)
			endDate = duration.add(startDate);
		if(endDate != null)
			r.add(table.addHeader(CalendarProperties.DateDue.name()),parseDate(endDate));
		List<VAlarm> alarms = todo.getComponents(VAlarm.class);
		if(alarms.size() > 0)
			parseAlarms(alarms,table,r);
		table.addRow(r);
	}

	/**
	 * In look-up mode, each alarm becomes a row of the Alarms table and the parent row gets their
	 * ids; otherwise the alarm properties are written into the parent row itself.
	 */
	private void parseAlarms(List<VAlarm> alarms, CalendarTable parentTable, Row parentRow) {
		String type = CalendarComponents.Alarms.toString();
		String columnId = CalendarPropertyParserUtils.getColumnId(type);
		if(tableList.isLookUp)
		{
			CalendarTable alarmTable = tableList.getTable(type);
			alarmTable.setComponentType(CalendarComponents.Alarms);
			ArrayList<String> alarmsList = new ArrayList<>();
			for(int i=0;i<alarms.size();i++){
				// The id comes from the alarm table's current row count, so ids keep rising across
				// components: with three alarm rows already stored, the next id is built from 3.
				String propId = CalendarPropertyParserUtils.getPropertyId(type,alarmTable.getRowCount());
				Row childRow = new Row();
				alarmsList.add(propId);
				childRow.add(alarmTable.addHeader(columnId,type),propId);
				// Index 0 because each alarm has its own row, so its columns need no alarm number.
				parseAlarmsProperties(alarms.get(i).getProperties(),alarmTable,childRow,0);
				alarmTable.addRow(childRow);
			}
			// The parent cell holds the alarms' ids separated by commas, so two alarms give two
			// ids in one cell.
			parentRow.add(parentTable.addHeader(columnId,type),String.join(",",alarmsList));
			// Links the id column of the alarm table to the same column of the parent table; one
			// link is added on each call in look-up mode.
			LookupObject obj = new LookupObject(alarmTable.getTableName(), alarmTable.addHeader(columnId), parentTable.getTableName(), parentTable.addHeader(columnId));
			tableList.addLookUp(obj);
		}
		else
		{
			// The alarm's position i goes into the column headers, so a second alarm's summary
			// gets a different column from the first's.
			for(int i=0;i<alarms.size();i++){
				parseAlarmsProperties(alarms.get(i).getProperties(),parentTable,parentRow,i);
			}
		}
	}

	/**
	 * Writes each property of one alarm into r of the given table, passing alarmCount through so
	 * headers carry the alarm's index.
	 */
	private void parseAlarmsProperties(ListMultimap<Class<? extends ICalProperty>, ICalProperty> propertyMap, CalendarTable table,	Row r, int alarmCount) {
		
		for(Class<? extends ICalProperty> property:propertyMap.keySet())
		{
			// the simple class name of the property selects its CalendarProperties constant
			String type[] = property.getCanonicalName().split("\\.");
			// Enum valueOf throws IllegalArgumentException for a property class with no constant
			// of the same name, which ends the whole parse.
			CalendarProperties typeName = CalendarProperties.valueOf(type[type.length-1]);
			
			HashMap<String, Object> map = parseAlarmProperties(propertyMap.get(property),table,r,typeName,alarmCount);
			table.add(map,r,typeName.toString());
		}		
	}

	/**
	 * Writes every property of one component into r and this parser's table; the date fields it
	 * sets are read afterwards by the caller and by alarm triggers.
	 */
	private void parse(	ListMultimap<Class<? extends ICalProperty>, ICalProperty> propertyMap ,Row r){
		
		for(Class<? extends ICalProperty> property:propertyMap.keySet())
		{
			// the simple class name of the property selects its CalendarProperties constant
			String type[] = property.getCanonicalName().split("\\.");
			CalendarProperties typeName = CalendarProperties.valueOf(type[type.length-1]);
			
			// The map is set only by the raw and organizer cases; every other case writes straight
			// into r, and table.add is called for each property either way.
			HashMap<String, Object> map = parseProperties(propertyMap.get(property),r,typeName);
			table.add(map,r,typeName.toString());
		}

	}

	/**
	 * Dispatches on the property type; most cases add cells to r directly, using addHeader for the
	 * column index, and a few record startDate, endDate or duration.
	 */
	private HashMap<String, Object> parseProperties(List<ICalProperty> propertyValue,Row r,CalendarProperties typeName){
		HashMap<String, Object> map = null;
		switch(typeName)
		{
		case Uid:
		case Description:
		case Classification:
		case Priority:
		case Sequence:
		case Status:
		case Url:
			// Only the first instance is used; a null value or one whose text is empty leaves no
			// cell.
			if(propertyValue.size() > 0)
			{
				ValuedProperty prop = (ValuedProperty)propertyValue.get(0);
				if(prop.getValue() != null && prop.getValue().toString().length() > 0)
				{
					int colIndex = table.addHeader(typeName.toString());
					r.add(colIndex, prop.getValue());
				}
			}
			break;
			
		case Summary:
		if(propertyValue.size() > 0)
		{
			
			Summary prop = (Summary)propertyValue.get(0);
			// The summary value is written even when null, unlike the simple cases above.
			r.add(table.addHeader(typeName.toString()),prop.getValue());
			
			// Alternate representation and language go into extra columns whose headers are built
			// from the parameter name and Summary.
			String altRep = prop.getAltRepresentation();
			if(altRep != null)
				r.add(table.addHeader(OtherProperties.AlterParam.getHeader(typeName.toString()),typeName.toString()),altRep);
			
			String lang = prop.getLanguage();
			if(lang != null)
				r.add(table.addHeader(OtherProperties.langParam.getHeader(typeName.toString()),typeName.toString()),lang);
		}
			break;
		case DateEnd:
		case DateDue:
			if(propertyValue.size() > 0)
			{
				ValuedProperty prop = (ValuedProperty)propertyValue.get(0);
				// Kept in endDate so the end column in the parse methods and END-related alarm
				// triggers use it.
				this.endDate = (ICalDate) prop.getValue();
				r.add(table.addHeader(typeName.toString()),parseDate((Date)prop.getValue()));
			}
			break;
			
		case Location:
		if(propertyValue.size() > 0)
		{
			Location prop = (Location)propertyValue.get(0);
			// The alternate representation below is written even when the location text is empty.
			if(prop.getValue() != null && ((String)prop.getValue()).length() > 0)
				r.add(table.addHeader(typeName.toString()), prop.getValue());
			String altRep = prop.getAltRepresentation();
			if(altRep != null)
				r.add(table.addHeader(OtherProperties.AlterParam.getHeader(typeName.toString()),typeName.toString()),altRep);
		}
			break;
		case Geo:
		if(propertyValue.size() > 0)
		{
			Geo prop = (Geo)propertyValue.get(0);
			// Latitude and longitude each get a column under the Geo group.
			int colIndex = table.addHeader(OtherProperties.Latitude.getValue(),typeName.toString());
			r.add(colIndex, prop.getLatitude());
			colIndex = table.addHeader(OtherProperties.Longitude.getValue(),typeName.toString());
			r.add(colIndex, prop.getLongitude());
		}
			break;
		case DateStart:
		if(propertyValue.size() > 0)
		{
			ValuedProperty prop = (ValuedProperty)propertyValue.get(0);
			// Stored for the duration case and for alarm triggers, besides being written as a
			// cell.
			this.startDate = (ICalDate)prop.getValue();
			r.add(table.addHeader(typeName.toString()),parseDate(startDate));
		}
			break;
		// Timestamps are only formatted and written; none of them feed the date fields.
		case Created:
		case Completed:
		case LastModified:
		case DateTimeStamp:
		if(propertyValue.size() > 0)
		{
			ValuedProperty prop = (ValuedProperty)propertyValue.get(0);
			ICalDate dt = (ICalDate)prop.getValue();
			r.add(table.addHeader(typeName.toString()),parseDate(dt));
		}
			break;
		case DurationProperty:
		if(propertyValue.size() > 0)
		{
			// Example: a start of 09:00 already read and PT30M here set endDate to 09:30 at once.
			DurationProperty prop = (DurationProperty)propertyValue.get(0);
			// without a start date yet, keep the duration until the component is finished
			if(startDate != null)
				this.endDate = ((Duration)prop.getValue()).add(startDate);
			else
				duration = (Duration)prop.getValue();
		}
			break;
		case RecurrenceId:
		if(propertyValue.size() > 0)
		{
			RecurrenceId prop = (RecurrenceId)propertyValue.get(0);
			r.add(table.addHeader(typeName.toString()),parseDate((Date)prop.getValue()));
			Range range = prop.getRange();
			// The range column is written only when the RANGE parameter is present.
			if(range != null)
			{
				r.add(table.addHeader(OtherProperties.Recurrance_Range.toString(),typeName.toString()),range);
			}
		}
			break;
		case RecurrenceRule:
		if(propertyValue.size() > 0)
		{
			// The sub-properties are visited in the set's insertion order, each writing at most
			// one column.
			LinkedHashSet<OtherProperties> values = CalendarPropertyNames.getOtherProperties(typeName);
			RecurrenceRule prop = (RecurrenceRule)propertyValue.get(0);
			Recurrence recurranceObject = (Recurrence)prop.getValue();
			for(OtherProperties v:values)
			{
				switch(v)
				{
					// No break here: control falls into default, which only breaks, so Frequency
					// behaves like the other cases.
					case Frequency:
					{
						Frequency freq = recurranceObject.getFrequency();
						if(freq != null)
							r.add(table.addHeader(OtherProperties.Frequency.getValue(),typeName.toString(),v.toString()),freq);
					}
					default:
					break;
					
					case Until:
					{
						// Until is formatted with parseDate like the other dates; count and
						// interval below are written as they are, only when set.
						ICalDate until = recurranceObject.getUntil();
						if(until != null)
							r.add(table.addHeader(v.getValue(),typeName.toString(),v.toString()),parseDate(until));	
					};
					break;
					
					case Count:
					{
						Object count = recurranceObject.getCount();
						if(count != null)
							r.add(table.addHeader(v.getHeader(typeName.toString()),typeName.toString(),v.toString()),count);
					};
					break;
					
					case Interval:
					{
						Object interval = recurranceObject.getInterval();
						if(interval != null)
							r.add(table.addHeader(v.getHeader(typeName.toString()),typeName.toString(),v.toString()),interval);
					}
					
					break;
					case ByPos:
					// first non-empty of set position, year day, month day and month; otherwise the week days
					List<Integer> byMonth = recurranceObject.getBySetPos();
					List<String> days = new ArrayList<String>();
					if(byMonth == null || byMonth.size() == 0)
						byMonth = recurranceObject.getByYearDay();
					if(byMonth == null || byMonth.size() == 0)
						byMonth = recurranceObject.getByMonthDay();
					if(byMonth == null || byMonth.size() == 0)
						byMonth = recurranceObject.getByMonth();
					// Example: month days 1 and 15 with no set position or year day give the cell
					// 1,15.
					if(byMonth != null && byMonth.size() > 0)
					{
						for(Integer d: byMonth)
							days.add(String.valueOf(d));
						r.add(table.addHeader(v.getValue(),typeName.toString(),v.toString()),String.join(",",days));
					}
					else
					{
						List<ByDay> byDay = recurranceObject.getByDay();
						if(byDay != null && byDay.size() > 0)
						{
							days = new ArrayList<>();
							// Only the day of each ByDay is kept; a position such as the second in
							// a month is not written.
							for(ByDay d:byDay)
								days.add(d.getDay().name());
							if(days.size() > 0)
								r.add(table.addHeader(v.getValue(),typeName.toString(),v.toString()),String.join(",",days));
						}
					}
				}
			}
		}
			break;
		
		case RawProperty:
			// The raw property becomes a map that parse passes to table.add.
			map = CalendarPropertyParserUtils.parseRawProperty(propertyValue);
			break;
			
		// All Categories instances are merged: one with values A and B and another with C give
		// A,B,C.
		case Categories:
		if(propertyValue.size() > 0)
		{
			List<String> values = new ArrayList<>();
			for(int i=0;i<propertyValue.size();i++)
			{
				Categories obj = (Categories) propertyValue.get(i);
				values.addAll(obj.getValues());
			}
			// No cell when every instance had no values.
			if(values.size() > 0)
				r.add(table.addHeader(typeName.toString()),String.join(",",values));
		};
			break;
			
		case Organizer:
		// Only the first organizer is parsed, into a map built from the sub-properties listed for
		// Organizer.
		if(propertyValue.size() > 0)
			map = CalendarPropertyParserUtils.parseOrganizer((Organizer)propertyValue.get(0),CalendarPropertyNames.getOtherProperties(typeName));
			break;
			
		// These may repeat and have several fields, so they go to child tables or indexed columns
		// depending on the look-up flag.
		case Attachment:
		case RelatedTo:
		case Attendee:
		case RequestStatus:{
			if(propertyValue.size() > 0)
			{
				if(tableList.isLookUp)
					parseLookUpCase(propertyValue, table, typeName, r);
				else
					parseNonLookUpCase(propertyValue, table, typeName, r, false, 0);
			}
		}
			break;
			
		// One entry per Contact instance, joined with commas into one cell.
		case Contact:
		if(propertyValue.size() > 0)
		{
			List<String> values = new ArrayList<>();
			for(int i=0;i<propertyValue.size();i++)
			{
				TextProperty obj = (TextProperty) propertyValue.get(i);
				values.add(obj.getValue());
			}
			r.add(table.addHeader(typeName.toString()),String.join(",",values));
		};
			break;
			
		// Values of all instances are merged; only non-empty alternate representations are
		// collected, and the values column is written even if the merged list is empty.
		case Resources:
		if(propertyValue.size() > 0)
		{
			List<String> values = new ArrayList<>();
			List<String> altRep = new ArrayList<>();
			
			for(int i=0;i<propertyValue.size();i++)
			{
				Resources obj = (Resources) propertyValue.get(i);
				values.addAll(obj.getValues());
				String alt = obj.getAltRepresentation();
				if(alt != null && alt.length() > 0)
					altRep.add(alt);
			}
			r.add(table.addHeader(typeName.toString()), String.join(",",values));
			if(altRep.size() > 0)
				r.add(table.addHeader(OtherProperties.AlterParam.getHeader(typeName.toString()),typeName.toString()), String.join(",",altRep));
		};
			break;
			
		// One entry per Comment instance, with alternate representations collected the same way as
		// for Resources.
		case Comment:
		if(propertyValue.size() > 0)
		{
			List<String> values = new ArrayList<>();
			List<String> altRep = new ArrayList<>();
			
			for(int i=0;i<propertyValue.size();i++)
			{
				Comment obj = (Comment) propertyValue.get(i);
				values.add(obj.getValue());
				String alt = obj.getAltRepresentation();
				if(alt != null && alt.length() > 0)
					altRep.add(alt);
			}
			r.add(table.addHeader(typeName.toString()), String.join(",",values));
			if(altRep.size() > 0)
				r.add(table.addHeader(OtherProperties.AlterParam.getHeader(typeName.toString()),typeName.toString()), String.join(",",altRep));
		};
			break;
			
		// Only the first instance is written, as is for Transparency below.
		case PercentComplete:
		if(propertyValue.size() > 0)
		{
			PercentComplete obj = (PercentComplete)propertyValue.get(0);
			r.add(table.addHeader(typeName.toString()), obj.getValue());
		};
			break;
		case Transparency:
		if(propertyValue.size() > 0)
		{
			Transparency prop = (Transparency)propertyValue.get(0);
			r.add(table.addHeader(typeName.toString()), prop.getValue());
		};
			break;
		// Every date of every instance is formatted and joined, so two properties with two dates
		// each give four comma-separated values.
		case ExceptionDates:
		{
			if(propertyValue.size() > 0)
			{
				List<String> values = new ArrayList<>();
				for(int i=0;i<propertyValue.size();i++)
				{
					ListProperty<ICalDate> obj = (ListProperty<ICalDate>)propertyValue.get(i);
					List<ICalDate> dates = obj.getValues();
					Iterator<ICalDate> dtIter = dates.iterator();
					while(dtIter.hasNext())
					{
						values.add(CalendarPropertyParserUtils.parseDate((dtIter.next())));
					}
				}
				r.add(table.addHeader(typeName.toString()),String.join(",",values));
			}
		}
			break;
		default:
			break;
			
		}
		return map;
	}

	

	/**
	 * Headers come from getHeader with the alarm name and alarmCount, keeping alarms apart in
	 * non-look-up mode; in look-up mode the table is the alarm table and alarmCount is 0.
	 */
	private HashMap<String, Object> parseAlarmProperties(List<ICalProperty> propertyValue, CalendarTable table , Row r , CalendarProperties typeName , int alarmCount)
	{
		String componentName = CalendarComponents.Alarms.toString();
		HashMap<String, Object> map = null;
		switch(typeName)
		{
			case Description :
			case Summary:
			case Repeat:
				if(propertyValue.size() > 0)
				{
					ValuedProperty prop = (ValuedProperty)propertyValue.get(0);
					int colIndex = table.addHeader(typeName.getHeader(componentName,alarmCount),componentName);
					r.add(colIndex, prop.getValue());
				}
				break;
				
			case DurationProperty:
				if(propertyValue.size() > 0)
				{
					DurationProperty prop = (DurationProperty)propertyValue.get(0);
				int colIndex = table.addHeader(typeName.getHeader(componentName,alarmCount),componentName);
				r.add(colIndex, prop.getValue());
				}
				break;
				
			case Trigger:
				if(propertyValue.size() > 0)
				{
					Trigger obj = (Trigger)propertyValue.get(0);
					Date triggerDate = null;
					// An absolute date is used unless a duration is present, which replaces it.
					if(obj.getDate() != null) 
					{
						triggerDate = obj.getDate();
					}	
					// a relative trigger is resolved against the component's start or end date
					Duration duration = obj.getDuration();
					if(duration!=null) {
						Related t = obj.getRelated();
						if(t != null) {
							// Example: END with minus 10 minutes and an end of 12:00 gives 11:50.
							// An unknown value, like a missing parameter, relates to the start; a
							// missing start or end leaves no trigger cell.
							switch(t.getValue())
							{
							    case "START":
							    	triggerDate = startDate != null ? duration.add(startDate) : null;
							    	break;
							    case "END":
							    	triggerDate = endDate != null ? duration.add(endDate) : null;
							    	break;
							    default:
							    	triggerDate = startDate != null ? duration.add(startDate) : null;
							    	break;
							}
						}
						else{
							triggerDate = startDate != null ? duration.add(startDate) : null;
						}
					}
					if(triggerDate != null)
						r.add(table.addHeader(typeName.getHeader(componentName,alarmCount),componentName,typeName.toString()),parseDate(triggerDate));
				}
				break;
				
			case Uid:
				if(propertyValue.size() > 0)
				{
					ValuedProperty prop = (ValuedProperty)propertyValue.get(0);
					int colIndex = table.addHeader(typeName.getHeader(componentName,alarmCount),componentName,typeName.toString());
					r.add(colIndex, prop.getValue());
				}
				break;
				
			case Action:
			if(propertyValue.size() > 0)
			{
				Action obj = (Action)propertyValue.get(0);
				r.add(table.addHeader(typeName.getHeader(componentName,alarmCount),componentName,typeName.toString()), obj.getValue());
			}
			break;
			// Handled like the component cases, but the non-look-up path passes alarmCount so the
			// columns carry the alarm's index; control then falls into default.
			case Attachment:
			case Attendee:
				if(propertyValue.size() > 0)
				{
					if(tableList.isLookUp)
						parseLookUpCase(propertyValue, table, typeName, r);
					else
						parseNonLookUpCase(propertyValue, table, typeName, r, true, alarmCount);
				}
		 default:
			 break;
		}
		return map;		
	}

	/**
	 * Each instance that parses to a non-empty map becomes a child row with a generated id, and
	 * the parent row gets those ids joined with commas.
	 */
	private void parseLookUpCase(List<ICalProperty> propertyValue, CalendarTable parentTable, CalendarProperties typeName, Row r)
	{
		LinkedHashSet<OtherProperties> props = CalendarPropertyNames.getOtherProperties(typeName);
		CalendarTable childTable = tableList.getTable(typeName.toString());
		String columnId = CalendarPropertyParserUtils.getColumnId(typeName.name());
		ArrayList<String> childIds = new ArrayList<>();
		
		for(int i=0;i<propertyValue.size();i++)
		{
			// Index 0 and not an alarm, because each instance gets its own child row and needs no
			// numbered columns.
			LinkedHashMap<String,ColumnMetaDataObject> obj = CalendarPropertyParserUtils.getParsedProperty(typeName, propertyValue.get(i),0,props,false);
			if(obj != null && obj.size() > 0)
			{					
				childTable = tableList.getTable(typeName.toString());
				Row rr  = new Row();
				// The id is built from the child table's row count, so ids keep rising across
				// components.
				String propId = CalendarPropertyParserUtils.getPropertyId(typeName.toString(), childTable.getRowCount());
				rr.add(childTable.addHeader(columnId,typeName.toString()),propId);
				childIds.add(propId);
				childTable.addMap(obj,rr,typeName.toString());
				childTable.addRow(rr);
			}
		}
		// The parent cell is written only if at least one child row was made.
		if(childIds.size() > 0)
			r.add(parentTable.addHeader(columnId,typeName.toString()),String.join(",",childIds));
		// The link is registered on every call, including calls that produced no child rows.
		LookupObject obj = new LookupObject(childTable.getTableName(), childTable.addHeader(columnId), parentTable.getTableName(), parentTable.addHeader(columnId));
		tableList.addLookUp(obj);
	}

	
	/**
	 * count starts at the given index (the alarm's index for an alarm's properties) and rises once
	 * per instance, so each instance gets its own indexed columns; two attendees use indices 0 and 1.
	 */
	private void parseNonLookUpCase(List<ICalProperty> propertyValue, CalendarTable parentTable, CalendarProperties typeName, Row r,boolean isAlarm, int count)
	{
		LinkedHashSet<OtherProperties> props = CalendarPropertyNames.getOtherProperties(typeName);
		for(int i=0;i<propertyValue.size();i++)
		{
			LinkedHashMap<String,ColumnMetaDataObject> obj = CalendarPropertyParserUtils.getParsedProperty(typeName, propertyValue.get(i),count,props,isAlarm);
			// All instances go into the same parent row; the rising count keeps their columns
			// apart.
			parentTable.addMap(obj,r,typeName.toString());
			count++;
		}
	}	
}
