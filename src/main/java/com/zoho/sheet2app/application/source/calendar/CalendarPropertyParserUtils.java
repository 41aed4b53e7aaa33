/*
 * Turns biweekly iCalendar properties that carry several parameters (attendees, attachments,
 * related-to links, request statuses, organizer) into header-keyed maps of cell values. It also
 * holds the small value types the calendar table builder uses for columns and lookups.
 * getParsedProperty picks a parser by property kind. The parsers walk OtherProperties constants,
 * read the matching getter, drop null values, and key each value by a header built from the
 * constant and, for repeatable properties, an occurrence count. CalendarTable consumes these maps
 * through addMap, turning each header into a column id backed by a CalendarColumnMeta.
 */
package com.zoho.sheet2app.application.source.calendar;

import biweekly.property.Attachment;
import biweekly.property.Attendee;
import biweekly.property.ICalProperty;
import biweekly.property.Organizer;
import biweekly.property.RawProperty;
import biweekly.property.RelatedTo;
import biweekly.property.RequestStatus;

import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CalendarPropertyParserUtils {
	/**
	 * Appends a fixed suffix, so "Event" becomes "Event_ID"; a null header throws
	 * NullPointerException.
	 */
	protected static String getColumnId(String headerName) {
		return headerName.concat("_ID");
	}

	/**
	 * Metadata for one output column. id is the cell index rows store values under, assigned in
	 * arrival order by CalendarTable. position is the display rank, seeded from
	 * CalendarPropertyNames and later rewritten to 0..n-1 by CalendarTable.sortHeaders.
	 */
	protected static class CalendarColumnMeta {
		private int id = 0;
		private int position = 0;
		private String header = null;
		private ColumnProperties prop = null;

		/**
		 * Position and column properties come from the type passed in, not from the header, so
		 * many per-occurrence headers of one kind share a rank and settings.
		 */
		public CalendarColumnMeta(String header, int id, String type, String otherType, CalendarPropertyNames.CalendarComponents typeName) {
			this.header = header;
			this.id = id;
			this.position = CalendarPropertyNames.getPosition(type);
			this.prop = CalendarPropertyNames.getColumnProperties(type, otherType, typeName);
		}

		/**
		 * Used when the header is itself a property name known to CalendarPropertyNames, so both
		 * position and properties are looked up by the header.
		 */
		public CalendarColumnMeta(String header, int id, CalendarPropertyNames.CalendarComponents typeName) {
			this.header = header;
			this.id = id;
			this.position = CalendarPropertyNames.getPosition(header);
			this.prop = CalendarPropertyNames.getColumnProperties(header, header, typeName);
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public String getHeader() {
			return header;
		}

		public void setHeader(String header) {
			this.header = header;
		}

		@Override
		public String toString() {
			return header.concat("  ").concat(String.valueOf(id)).concat(" ").concat(String.valueOf(position));
		}

		public ColumnProperties getProperties() {
			return this.prop;
		}

		public void setProperties(ColumnProperties prop) {
			this.prop = prop;
		}

	}

	/**
	 * Carries one parsed value to CalendarTable.addMap. header is the column key, type is the
	 * OtherProperties value string passed on as the column's second type, and prop is the raw
	 * value written into the row.
	 */
	protected static class ColumnMetaDataObject {
		String header = null;
		String type = null;
		Object prop = new Object();

		ColumnMetaDataObject(String header, String type, Object prop) {
			this.header = header;
			this.prop = prop;
			this.type = type;
		}

		public String toString() {
			return header + " " + prop + " " + type;
		}
	}

	/**
	 * Casts property to the biweekly class matching typeName, so the two must agree or a
	 * ClassCastException follows. Kinds without a parser return null, which CalendarTable.addMap
	 * treats as nothing to add. isAlarm is only used for attachments.
	 */
	protected static LinkedHashMap<String, ColumnMetaDataObject> getParsedProperty(CalendarPropertyNames.CalendarProperties typeName, ICalProperty property, int count, LinkedHashSet<CalendarPropertyNames.OtherProperties> props, boolean isAlarm) {

		switch (typeName) {

			case Attendee:
				return parseAttendee((Attendee) property, props, count);

			case Attachment:
				return parseAttachment((Attachment) property, props, count, isAlarm);

			case RelatedTo:
				return parseRelated((RelatedTo) property, props, count);

			case RequestStatus:
				return parseRequest((RequestStatus) property, props, count);

			default:
				return null;
		}

	}

	/**
	 * Appends the occurrence count, so "Attendee" with 2 gives "Attendee2".
	 */
	protected static String getPropertyId(String value, int count) {
		return value.concat(String.valueOf(count));

	}

	/**
	 * Walks every OtherProperties constant rather than the given set. Only the four request-status
	 * constants yield a value, and nulls are skipped, so the map holds just the fields the status
	 * carries, in enum order.
	 */
	protected static LinkedHashMap<String, ColumnMetaDataObject> parseRequest(RequestStatus prop, Set<CalendarPropertyNames.OtherProperties> props, int count) {
		LinkedHashMap<String, ColumnMetaDataObject> map = new LinkedHashMap<>();
		CalendarPropertyNames.OtherProperties[] arr = CalendarPropertyNames.OtherProperties.values();
		Object propValue = null;
		for (CalendarPropertyNames.OtherProperties otherProperty : arr) {
			propValue = null;
			switch (otherProperty) {
				case Description:
					propValue = prop.getDescription();
					break;
				case ExceptionText:
					propValue = prop.getExceptionText();
					break;
				case StatusCode:
					propValue = prop.getStatusCode();
					break;
				case langParam:
					propValue = prop.getLanguage();
					break;
			}
			if (propValue != null) {
				String header = otherProperty.getHeader(count);
				map.put(header, new ColumnMetaDataObject(header, otherProperty.getValue(), propValue));
			}
		}
		return map;

	}

	/**
	 * Keys each raw property's value by its name. Every element must be a RawProperty or the cast
	 * throws. A repeated name keeps only the last value, and the plain HashMap keeps no insertion
	 * order.
	 */
	protected static HashMap<String, Object> parseRawProperty(List<ICalProperty> propertyValue) {
		HashMap<String, Object> map = new HashMap<>();
		for (int i = 0; i < propertyValue.size(); i++) {
			RawProperty prop = (RawProperty) propertyValue.get(i);
			map.put(prop.getName(), prop.getValue());
		}
		return map;
	}

	/**
	 * Follows the iteration order of the given set. Only Related and RelationShip map to getters,
	 * so other constants in the set add nothing.
	 */
	protected static LinkedHashMap<String, ColumnMetaDataObject> parseRelated(RelatedTo prop, Set<CalendarPropertyNames.OtherProperties> props, int count) {
		LinkedHashMap<String, ColumnMetaDataObject> map = new LinkedHashMap<>();
		Object propValue = null;
		for (CalendarPropertyNames.OtherProperties otherProperty : props) {
			propValue = null;
			switch (otherProperty) {
				case Related:
					propValue = prop.getValue();
					break;
				case RelationShip:
					propValue = prop.getRelationshipType();
					break;
			}

			if (propValue != null) {
				String header = otherProperty.getHeader(count);
				map.put(header, new ColumnMetaDataObject(header, otherProperty.getValue(), propValue));
			}

		}
		return map;
	}

	/**
	 * Uses the shared pattern: two-digit day, abbreviated month name, four-digit year and 24-hour
	 * time, in the JVM's default time zone.
	 */
	protected static String parseDate(Date dt) {
		return sdf.format(dt);
	}

	/**
	 * Unlike the other parsers, this returns bare values instead of ColumnMetaDataObject entries.
	 * Headers take no count because they are built from the Organizer name alone, which fits a
	 * single organizer per component.
	 */
	protected static LinkedHashMap<String, Object> parseOrganizer(Organizer prop, LinkedHashSet<CalendarPropertyNames.OtherProperties> props) {
		LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		Object propValue = null;
		for (CalendarPropertyNames.OtherProperties otherProperty : props) {
			propValue = null;
			switch (otherProperty) {
				case langParam:
					propValue = prop.getLanguage();
					break;
				case cnName:
					propValue = prop.getCommonName();
					break;
				case Dir:
					propValue = prop.getDirectoryEntry();
					break;
				case SentBy:
					propValue = prop.getSentBy();
					break;
				case Email:
					propValue = prop.getEmail();
					break;
				case URI:
					propValue = prop.getUri();
					break;
			}
			if (propValue != null) {
				String header = otherProperty.getHeader(CalendarPropertyNames.CalendarProperties.Organizer.toString());
				map.put(header, propValue);
			}

		}
		return map;
	}

	/**
	 * Headers carry the occurrence count, so a component with several attachments gets a distinct
	 * set of columns per attachment.
	 */
	protected static LinkedHashMap<String, ColumnMetaDataObject> parseAttachment(Attachment propertyValue, LinkedHashSet<CalendarPropertyNames.OtherProperties> props, int count, boolean isAlarm) {
		LinkedHashMap<String, ColumnMetaDataObject> map = new LinkedHashMap<>();
		Attachment prop = (Attachment) propertyValue;
		Object propValue = null;
		for (CalendarPropertyNames.OtherProperties otherProperty : props) {
			propValue = null;

			switch (otherProperty) {
				case URI:
					propValue = prop.getUri();
					break;
				case Type:
					propValue = prop.getFormatType();
					break;
				case ContentId:
					propValue = prop.getContentId();
					break;
				case Data:
					propValue = prop.getData();
					break;
			}

			if (propValue != null) {
				String header = otherProperty.getHeader(CalendarPropertyNames.CalendarProperties.Attachment.toString(), count);

				// Prefixing alarm attachments with the Alarms name and an underscore keeps their
				// columns apart from attachments on the component itself, which would otherwise
				// share headers for the same count.
				if (isAlarm) {
					header = CalendarPropertyNames.CalendarProperties.Alarms.toString().concat("_").concat(header);
				}

				map.put(header, new ColumnMetaDataObject(header, otherProperty.getValue(), propValue));

			}

		}

		return map;
	}

	/**
	 * Maps each requested attendee parameter to its getter. Values are stored as returned (enums,
	 * Boolean for RSVP, lists for delegation), and CalendarTable.Row later writes them with
	 * toString.
	 */
	protected static LinkedHashMap<String, ColumnMetaDataObject> parseAttendee(Attendee prop, LinkedHashSet<CalendarPropertyNames.OtherProperties> props, int count) {
		LinkedHashMap<String, ColumnMetaDataObject> map = new LinkedHashMap<>();
		Object propValue = null;
		for (CalendarPropertyNames.OtherProperties otherProperty : props) {
			propValue = null;
			switch (otherProperty) {
				case langParam:
					propValue = prop.getLanguage();
					break;
				case cnName:
					propValue = prop.getCommonName();
					break;
				case Dir:
					propValue = prop.getDirectoryEntry();
					break;
				case SentBy:
					propValue = prop.getSentBy();
					break;
				case Email:
					propValue = prop.getEmail();
					break;
				case CuType:
					propValue = prop.getCalendarUserType();
					break;
				case MemberParam:
					propValue = prop.getMemberOf();
					break;
				case Role:
					propValue = prop.getRole();
					break;
				case ParticipationStatus:
					propValue = prop.getParticipationStatus();
					break;
				case RSVPParam:
					propValue = prop.getRsvp();
					break;
				// Delegation lists are only taken when non-empty, so an attendee with no delegates
				// adds no empty column. The other cases rely on the getter returning null when the
				// parameter is absent.
				case DelToParam:
					if (prop.getDelegatedTo().size() > 0)
						propValue = prop.getDelegatedTo();
					break;
				case DelFromParam:
					if (prop.getDelegatedFrom().size() > 0)
						propValue = prop.getDelegatedFrom();

					break;
			}

			if (propValue != null) {
				String header = otherProperty.getHeader(CalendarPropertyNames.CalendarProperties.Attendee.toString(), count);
				map.put(header, new ColumnMetaDataObject(header, otherProperty.getValue(), propValue));
			}
		}

		return map;
	}

	/**
	 * Describes a link from a column in a parent table to a column in a child table;
	 * CalendarTablesList collects these in a set.
	 */
	static protected class LookupObject {

		String parentTableName = null;
		String childTableName = null;
		int parentColumn;
		int childColumn;

		LookupObject(String parentTableName, int parentColumn, String childTableName, int childColumn) {
			this.parentTableName = parentTableName;
			this.parentColumn = parentColumn;
			this.childTableName = childTableName;
			this.childColumn = childColumn;
		}

	}

	/**
	 * Shared by every parseDate call. A SimpleDateFormat built from a pattern alone uses the
	 * default locale, so month abbreviations follow the JVM's language.
	 */
	private final static DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

}
