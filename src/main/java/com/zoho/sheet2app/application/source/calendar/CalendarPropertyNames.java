/*
 * Names the calendar properties, and the sub-fields they split into, that become table columns,
 * and maps each one to a column type and its allowed values. CalendarProperties and
 * OtherProperties build header text from a prefix, a label and an occurrence count.
 * getOtherProperties lists the sub-fields of a composite property. getColumnProperties picks a
 * ColumnProperties for a property: it hands composite properties to the per-sub-field lookup and
 * status to the per-component value set. A null result means no specific type is given for that
 * column.
 */
package com.zoho.sheet2app.application.source.calendar;

import biweekly.parameter.CalendarUserType;
import biweekly.parameter.ParticipationStatus;
import biweekly.util.Frequency;

import com.zoho.sheet2app.application.schema.column.properties.BooleanColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DateColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DecimalColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.NumberColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.StringColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.type.BooleanType;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class CalendarPropertyNames {

	/**
	 * The order of these constants is the order in which CalendarParser visits components.
	 */
	public enum CalendarComponents {
		Event, ToDo, Journal, Alarms
	}

	public enum CalendarProperties {
		/**
		 * getPosition and getColumnProperties look constants up by exact name, and getPosition
		 * returns the ordinal, so renaming or reordering constants changes their results.
		 */
		DateStart, DateEnd, DateDue, Summary, Description, Uid, DateTimeStamp, Classification, Completed, Created, Action, DurationProperty, Repeat, Trigger, Geo, LastModified, Location, Organizer, Percent, PercentComplete, Priority, RecurrenceId, RecurrenceRule, ExceptionDates, Sequence, Status, Transparency, Url, Alarms, Attachment, Attendee, Categories, Comment, Contact, RequestStatus, RelatedTo, Resources, RecurranceDates, RawProperty;

		/**
		 * Used to get header name from properties.
		 * 
		 * @param str
		 *            Prefix which must be added with header name.
		 * @param count
		 *            0 if property added first time. Otherwise it contains the
		 *            count of property.
		 * 
		 * @return String
		 * 
		 * */
		public String getHeader(String str, int count) {
			// With the prefix Cal, Summary gives Cal_Summary at count 0 and Cal_Summary_2 at count
			// 2.
			if (count == 0) {
				return str.concat("_").concat(this.toString());
			} else {
				return str.concat("_").concat(this.toString()).concat("_").concat(String.valueOf(count));
			}
		}
	}

	public final static String CALENDAR = "Calendar";
	public final static String ALARM_TRIGGER_DATE = "Alarm Trigger Date";
	public final static String ALARM_TRIGGER_DURATION = "Alarm Trigger Duration";
	public final static String ALARM_UID = "Alarm Uid";
	public final static String ALARM_RELATED_TO = "Alarm Related To";

	/**
	 * Used to get position of header name.
	 * 
	 * @param typeName
	 *            Header name.
	 * 
	 * @return position of header name in CalendarProperties, or -1 if unknown.
	 * 
	 * */
	public static int getPosition(String typeName) {
		// valueOf throws for unknown and for null names, and both are caught, so Foo or null gives
		// -1 while DateStart gives 0.
		try {
			return CalendarProperties.valueOf(typeName).ordinal();
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Used to get other properties of a calendar property.
	 * 
	 * @param prop
	 *            Calendar property.
	 * 
	 * @return LinkedHashSet Returns other properties of the given
	 *         property.
	 * 
	 * */
	public static LinkedHashSet<OtherProperties> getOtherProperties(CalendarProperties prop) {
		// Insertion order is kept, so sub-fields come out in the order they are added below; a
		// property without sub-fields gets an empty set, not null.
		LinkedHashSet<OtherProperties> props = new LinkedHashSet<OtherProperties>();
		switch (prop) {
		case RequestStatus:
			props.add(OtherProperties.Description);
			props.add(OtherProperties.ExceptionText);
			props.add(OtherProperties.StatusCode);
			break;
		case Organizer:
			props.add(OtherProperties.cnName);
			props.add(OtherProperties.Email);
			props.add(OtherProperties.Dir);
			break;
		case Attachment:
			props.add(OtherProperties.Type);
			props.add(OtherProperties.URI);
			props.add(OtherProperties.ContentId);
			break;
		case Attendee:
			props.add(OtherProperties.cnName);
			props.add(OtherProperties.Email);
			props.add(OtherProperties.CuType);
			props.add(OtherProperties.Role);
			props.add(OtherProperties.ParticipationStatus);
			props.add(OtherProperties.DelToParam);
			props.add(OtherProperties.DelFromParam);
			props.add(OtherProperties.Dir);
			break;
		case RelatedTo:
			props.add(OtherProperties.Related);
			break;
		case RecurrenceRule:
			props.add(OtherProperties.ByPos);
			props.add(OtherProperties.Frequency);
			props.add(OtherProperties.Until);
			props.add(OtherProperties.Interval);
			props.add(OtherProperties.Count);
			break;
		default:
			break;
		}
		return props;
	}

	/**
	 * Four values are shared by every component and each case adds its own, so an event gets six
	 * choices, a to-do eight and a journal six. Alarms returns null before any values are set.
	 */
	private static StringColumnProperties getStatusProperties(CalendarComponents component) {
		Set<String> values = new HashSet<String>();
		StringColumnProperties prop = new StringColumnProperties(StringType.RADIO_BUTTON);
		values.add("DECLINED");
		values.add("DELEGATED");
		values.add("CANCELLED");
		values.add("SENT");
		switch (component) {
		case Event:
			values.add("CONFIRMED");
			values.add("TENTATIVE");
			break;
		case ToDo:
			values.add("NEEDS-ACTION");
			values.add("IN-PROCESS");
			values.add("ACCEPTED");
			values.add("COMPLETED");
			break;
		case Journal:
			values.add("DRAFT");
			values.add("FINAL");
			break;
		default:
			return null;
		}
		prop.setSource(values);
		return prop;
	}

	public enum OtherProperties {
		/**
		 * Each constant carries its display label. Several labels begin with a space, and
		 * getHeader copies it into the header as is.
		 */
		Identifier("ID"), cnName(" Common Name"), Dir("directory"), SentBy("Sent By"), Email("Email"), URI("URI"), Related(
				"Related To"), RelationShip("Related As"), TriggerRelated("Triggered after"), Type("Type"), ContentId(
				"Content Id"), Data("Data"), AlterParam("Alternate"), langParam("Language"), Recurrance_Range("Range"), Frequency(
				"Frequency of recurring event"), Until("Recurring event end date"), Description("Request description"),
		ExceptionText("Request exception text"), StatusCode("Request Status Code"),
		Latitude("Latitude"), Longitude("Longitude"), CuType("Calendar User Type"), MemberParam(" Member"), Role(" Role"), ParticipationStatus(
				" Participation Status"), RSVPParam(" RSVP"), DelToParam(" delegated To"), DelFromParam(
				" delegated From"), Interval("Recurrance Interval"), Count("Recurrance Count"), Date("Date"), ByPos("Recurrs on ");

		private final String value;

		private OtherProperties(String s) {
			value = s;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Used to get header name from Other Properties.
		 * 
		 * @param count
		 *            Suffix value of the header.
		 * 
		 * @return String
		 * 
		 * */

		public String getHeader(int count) {
			// A count of 0 or below gives the bare label, and Email with count 1 gives Email_1.
			if (count <= 0) {
				return value;
			} else {
				return value.concat("_").concat(String.valueOf(count));
			}
		}

		/**
		 * Used to get header name from Other Properties.
		 * 
		 * @param type
		 *            Prefix which must be added with header name.
		 * 
		 * @return String
		 * 
		 * */

		public String getHeader(String type) {
			// Joins with a hyphen, so type Attendee with Email gives Attendee-Email.
			return type.concat("-").concat(value);
		}

		/**
		 * Used to get header name from Other Properties.
		 * 
		 * @param type
		 *            Prefix which must be added with header name.
		 * @param count
		 *            0 if property added first time. Otherwise it contains the
		 *            count of property.
		 * 
		 * @return String
		 * 
		 * */
		public String getHeader(String type, int count) {
			// At count 0 or below the hyphen form is used, and above 0 underscores are used:
			// Attendee with Email gives Attendee-Email at 0 but Attendee_Email_2 at 2.
			if (count <= 0) {
				return getHeader(type);
			} else {
				return type.concat("_").concat(value).concat("_").concat(String.valueOf(count));
			}
		}
	}

	/**
	 * Used to get column properties of Other Properties.
	 * 
	 * @param subType
	 *            Other Properties' name
	 * 
	 * @return ColumnProperties column properties of given Other properties
	 * 
	 * */

	private static ColumnProperties getOtherProperties(String subType) {
		// subType is matched against constant names, not labels, so cnName matches while the label
		// text does not; an unknown name ends in the catch and gives null.
		Set<String> values = new HashSet<String>();
		try {
			NumberColumnProperties properties = null;
			// Cases that break return properties, which stays null for every one of them except
			// Count; the other cases return directly.
			switch (OtherProperties.valueOf(subType)) {
			case AlterParam:
				break;
			case ContentId:
				break;
			case Count:
				properties = new NumberColumnProperties(NumericType.NUMBER);
				break;
			case CuType:
				StringColumnProperties prop = new StringColumnProperties(StringType.RADIO_BUTTON);
				// Offers the five CalendarUserType values as radio-button choices.
				values.add(CalendarUserType.GROUP.getValue());
				values.add(CalendarUserType.INDIVIDUAL.getValue());
				values.add(CalendarUserType.RESOURCE.getValue());
				values.add(CalendarUserType.ROOM.getValue());
				values.add(CalendarUserType.UNKNOWN.getValue());
				prop.setSource(values);
				return prop;
			case Data:
				break;
			case DelFromParam:
				break;
			case DelToParam:
				return null;
			case Dir:
				return null;
			case Email:
				return new StringColumnProperties(StringType.EMAIL);
			case MemberParam:
				return null;
			case Recurrance_Range:
				break;
			case RelationShip:
				break;
			case RSVPParam:
				return new BooleanColumnProperties(BooleanType.DECISION_BOX);
			case Related:
				break;
			case Role:
				return new StringColumnProperties(StringType.DROPDOWN);
			case SentBy:
				return new StringColumnProperties(StringType.EMAIL);
			case cnName:
				return new StringColumnProperties(StringType.NAME);
			case Type:
				return new StringColumnProperties(StringType.SINGLE_LINE);
			case URI:
				return null;
			case ParticipationStatus:
				// The choices come from every ParticipationStatus value that biweekly reports
				// through all().
				Collection<ParticipationStatus> pValues = ParticipationStatus.all();
				Iterator<ParticipationStatus> pIterator = pValues.iterator();
				while (pIterator.hasNext()) {
					ParticipationStatus p = pIterator.next();
					values.add(p.getValue());
				}
				StringColumnProperties prop1 = new StringColumnProperties(StringType.DROPDOWN);
				prop1.setSource(values);
				return prop1;
			case Until:
				// Recurrence end dates use the same pattern as the date properties in
				// getColumnProperties, but they are not marked standardised.
				return new DateColumnProperties(DateType.DATE_TIME, "dd-MMM-yyyy HH:mm:ss");
			case Interval:
				return new NumberColumnProperties(NumericType.NUMBER);
			case Frequency:
				StringColumnProperties prop2 = new StringColumnProperties(StringType.DROPDOWN);
				// Adds one choice per Frequency constant, using its toString.
				Frequency[] fValues = Frequency.values();
				for (Frequency f : fValues) {
					String t = f.toString();
					values.add(t);
				}
				prop2.setSource(values);
				return prop2;
			default:
				return null;
			}
			return properties;
		} catch (IllegalArgumentException e) {
			return null;// unknown property name
		}
	}

	/**
	 * Used to get column properties.
	 * 
	 * @param typeName
	 *            calendar property of given header.
	 * @param subType
	 *            OtherProperty's Name
	 * 
	 * @return ColumnProperties column properties of given header.
	 * 
	 * */
	public static ColumnProperties getColumnProperties(String typeName, String subType,
			CalendarComponents calendarComponentType) {
		// valueOf throws IllegalArgumentException for a name that is not a constant, and nothing
		// here catches it, so typeName must be an exact CalendarProperties name. Cases that break
		// fall through to the null at the end.
		switch (CalendarProperties.valueOf(typeName)) {
		case Action:
			break;
		case Alarms:
			return null;
		case Categories:
			break;
		case Classification:
			StringColumnProperties prop5 = new StringColumnProperties(StringType.RADIO_BUTTON);
			Set<String> values = new HashSet<String>();
			values.add("CONFIDENTIAL");
			values.add("PRIVATE");
			values.add("PUBLIC");
			prop5.setSource(values);
			return prop5;
		case Comment:
			return new StringColumnProperties(StringType.MULTI_LINE);
		case Contact:
			break;
		case Attachment:
		case Attendee:
		case Organizer:
			// Composite properties are typed by their sub-field, so subType decides the result:
			// Attendee with Email gives an email column, and Attendee with Dir gives null.
			return getOtherProperties(subType);
		case Completed:
		case Created:
		case LastModified:
		case DateTimeStamp:
		case DateStart:
		case DateEnd:
		case DateDue:
		case RecurrenceId:
			// Every date and time property shares this pattern and is marked standardised, and
			// each call creates a new instance.
			DateColumnProperties prop = new DateColumnProperties(DateType.DATE_TIME, "dd-MMM-yyyy HH:mm:ss");
			prop.setStandardised(true);
			return prop;
		case Description:
			return new StringColumnProperties(StringType.MULTI_LINE);
		case DurationProperty:
			break;
		// Percent values get NUMBER while Geo gets DECIMAL, both as DecimalColumnProperties.
		case Percent:
		case PercentComplete:
			return new DecimalColumnProperties(NumericType.NUMBER);
		case ExceptionDates:
			break;
		case Geo:
			return new DecimalColumnProperties(NumericType.DECIMAL);
		case Location:
			break;
		case RelatedTo:
			break;
		case Priority:
			break;
		case RequestStatus:
			break;
		case Resources:
			break;
		case RecurranceDates:
			break;
		case Repeat:
		case Sequence:
			return new NumberColumnProperties(NumericType.NUMBER);
		case RecurrenceRule:
			// For recurrence rule sub-fields, Frequency gives a dropdown, Until a date, Interval
			// and Count numbers, and ByPos null.
			return getOtherProperties(subType);
		case Summary:
			return new StringColumnProperties(StringType.MULTI_LINE);
		case Transparency:
			StringColumnProperties prop6 = new StringColumnProperties(StringType.RADIO_BUTTON);
			Set<String> values1 = new HashSet<String>();
			values1.add("OPAQUE");
			values1.add("TRANSPARENT");
			prop6.setSource(values1);
			return prop6;
		case Status:
			// The component type matters only here, and for Alarms the result is null.
			return getStatusProperties(calendarComponentType);
		case Uid:
			break;
		case Url:
			return new StringColumnProperties(StringType.URL);
		case RawProperty:
			break;
		default:
			return null;
		}

		// Every case that breaks ends here, for example Location or Uid.
		return null;
	}

}
