/*
 * Defines calendar component and property names, builds column header strings from them, and maps
 * each property, or a sub-field of a composite property, to the column properties that type its
 * column. getColumnProperties dispatches on a CalendarProperties name. Date-like properties get
 * standardised date-time properties, fixed vocabularies become radio buttons or dropdowns with
 * their allowed values, Status depends on the component, and Organizer, Attendee, Attachment and
 * RecurrenceRule defer to the sub-field named by extraProp. getOtherProperties(CalendarProperties)
 * lists the sub-fields a composite property expands into, in a fixed order. Many properties yield
 * null.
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
import java.util.LinkedHashSet;
import java.util.Set;

public class CalendarPropertyNames {
    public static final String CALENDAR = "Calendar";
    public static final String ALARM_TRIGGER_DATE = "Alarm Trigger Date";
    public static final String ALARM_TRIGGER_DURATION = "Alarm Trigger Duration";
    public static final String ALARM_UID = "Alarm Uid";
    public static final String ALARM_RELATED_TO = "Alarm Related To";
    /**
     * Status is the only case here that branches on the component: the value passed to
     * getStatusProperties decides which status words a column offers.
     */
    public enum CalendarComponents{
        Event,
        ToDo,
        Journal,
        Alarms
    }

    /**
     * getPosition returns the declaration ordinal, so inserting or reordering constants shifts
     * every position after the change. For example, DateStart is 0 and Summary is 3.
     */
    public enum CalendarProperties{
        DateStart,
        DateEnd,
        DateDue,
        Summary,
        Description,
        Uid,
        DateTimeStamp,
        Classification,
        Completed,
        Created,
        Action,
        DurationProperty,
        Repeat,
        Trigger,
        Geo,
        LastModified,
        Location,
        Organizer,
        Percent,
        PercentComplete,
        Priority,
        RecurrenceId,
        RecurrenceRule,
        ExceptionDates,
        Sequence,
        Status,
        Transparency,
        Url,
        Alarms,
        Attachment,
        Attendee,
        Categories,
        Comment,
        Contact,
        RequestStatus,
        RelatedTo,
        Resources,
        RecurranceDates,
        RawProperty;
        /**
         * Only row 0 is unsuffixed. With component "Event", Summary gives "Event_Summary" for row
         * 0 and "Event_Summary_2" for row 2, and a negative row is appended as it is.
         */
        public String getHeader(String component, int row){
            if(row == 0)
                return component.concat("_").concat(this.toString());

            return component.concat("_").concat(this.toString()).concat("_").concat(String.valueOf(row));
        }
    }

    /**
     * Only the exact constant name matches, case included. "Summary" gives 3, while "summary", an
     * unknown name or null gives -1, because every exception is caught.
     */
    public static int getPosition(String name){

        try{
            return CalendarProperties.valueOf(name).ordinal();
        } catch(Exception e){
            return -1;
        }
    }

    /**
     * The LinkedHashSet keeps sub-fields in insertion order. RelatedTo collects only Related.
     * Properties without a case give an empty set.
     */
    public static LinkedHashSet<OtherProperties> getOtherProperties(CalendarProperties p){
        LinkedHashSet<OtherProperties> props = new LinkedHashSet<OtherProperties>();

        switch(p){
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

            // Organizer reuses three of Attendee's sub-fields (name, email and directory) in the
            // same relative order.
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
            case RequestStatus:
                props.add(OtherProperties.Description);
                props.add(OtherProperties.ExceptionText);
                props.add(OtherProperties.StatusCode);
                break;
        }

        return props;
    }

    private static StringColumnProperties getStatusProperties(CalendarComponents cp){
        Set<String> values = new HashSet<>();
        StringColumnProperties prop = new StringColumnProperties(StringType.RADIO_BUTTON);

        values.add("DECLINED");
        values.add("DELEGATED");
        values.add("CANCELLED");
        values.add("SENT");

        switch (cp) {
            case Event: // status for event
                values.add("CONFIRMED");
                values.add("TENTATIVE");
                break;
            case ToDo: // status for To-Do
                values.add("NEEDS-ACTION");
                values.add("IN-PROCESS");
                values.add("ACCEPTED");
                values.add("COMPLETED");
                break;
            case Journal: // status for journal
                values.add("DRAFT");
                values.add("FINAL");
                break;
            default:
                return null;
        }

        prop.setSource(values);

        return prop;
    }

    /**
     * Sub-fields of composite properties, each with a display label. getOtherProperties(String)
     * parses the constant name, while the headers contain the label.
     */
    public enum OtherProperties{
        Identifier("ID"),
        cnName(" Common Name"),
        Dir("directory"),
        SentBy("Sent By"),
        Email("Email"),
        URI("URI"),
        Related("Related To"),
        RelationShip("Related As"),
        TriggerRelated("Triggered after"),
        Type("Type"),
        ContentId("Content Id"),
        Data("Data"),
        AlterParam("Alternate"),
        langParam("Language"),
        Recurrance_Range("Range"),
        Frequency("Frequency of recurring event"),
        Until("Recurring event end date"),
        Description("Request description"),
        ExceptionText("Request exception text"),
        StatusCode("Request Status Code"),
        Latitude("Latitude"),
        Longitude("Longitude"),
        CuType("Calendar User Type"),
        MemberParam(" Member"),
        Role(" Role"),
        ParticipationStatus(" Participation Status"),
        RSVPParam(" RSVP"),
        DelToParam(" delegated To"),
        DelFromParam(" delegated From"),
        Interval("Recurrance Interval"),
        Count("Recurrance Count"),
        Date("Date"),
        ByPos("Recurrs on ");

        private final String value;

        OtherProperties(String s1){
            this.value = s1;
        }

        public String getValue(){
            return value;
        }

        /**
         * A row of 0 or below gives the bare label; Email at row 3 gives "Email_3".
         */
        public String getHeader(int row){
            if (row <= 0)
                return value;
            return value.concat("_").concat(String.valueOf(row));
        }

        /**
         * The parts are joined with a hyphen, so Email under "Attendee" gives "Attendee-Email".
         * The label is used exactly as stored, including any leading space.
         */
        public String getHeader(String component){
            return component.concat("-").concat(value);
        }

        /**
         * Row 0 or below falls back to the hyphen form, while later rows use underscores. For
         * example, Email under "Attendee" is "Attendee-Email" for row 0 but "Attendee_Email_2" for
         * row 2.
         */
        public String getHeader(String component, int row){
            if (row <= 0)
                return this.getHeader(component);
            return component.concat("_").concat(value).concat("_").concat(String.valueOf(row));
        }
    }

    /**
     * s is parsed as a constant name, not as a label. "CuType" works, but "Calendar User Type"
     * makes valueOf throw IllegalArgumentException, which yields null. Only that exception is
     * caught.
     */
    private static ColumnProperties getOtherProperties(String s){
        Set<String> values = new HashSet<>();

        try{
            switch (OtherProperties.valueOf(s)) {
                case cnName:
                    return new StringColumnProperties(StringType.NAME);

                case Dir:
                    return null;

                case Email:
                    return new StringColumnProperties(StringType.EMAIL);

                case SentBy:
                    return new StringColumnProperties(StringType.EMAIL);

                case Type: // Attachment
                    return new StringColumnProperties(StringType.SINGLE_LINE);

                case URI:
                    return null;

                // A radio button limited to the five biweekly calendar user types listed below.
                case CuType: //Attendee
                    StringColumnProperties prop = new StringColumnProperties(StringType.RADIO_BUTTON);

                    values.add(CalendarUserType.GROUP.getValue());
                    values.add(CalendarUserType.INDIVIDUAL.getValue());
                    values.add(CalendarUserType.RESOURCE.getValue());
                    values.add(CalendarUserType.ROOM.getValue());
                    values.add(CalendarUserType.UNKNOWN.getValue());

                    prop.setSource(values);

                    return prop;

                // Role is a dropdown with no allowed values set.
                case Role:
                    return new StringColumnProperties(StringType.DROPDOWN);

                // The dropdown choices are the values of every participation status that
                // biweekly's ParticipationStatus.all() returns.
                case ParticipationStatus:
                    Collection<ParticipationStatus> pValues =  ParticipationStatus.all();

                    for(ParticipationStatus p : pValues){
                        values.add(p.getValue());
                    }

                    StringColumnProperties prop1 = new StringColumnProperties(StringType.DROPDOWN);

                    prop1.setSource(values);

                    return prop1;

                case RSVPParam:
                    return new BooleanColumnProperties(BooleanType.DECISION_BOX);

                case MemberParam:
                    return null;

                // The choices are the biweekly Frequency enum constants, taken through toString.
                case Frequency:
                    StringColumnProperties prop2 = new StringColumnProperties(StringType.DROPDOWN);

                    Frequency[] fValues = Frequency.values();
                    for(Frequency f : fValues){
                        values.add(f.toString());
                    }

                    prop2.setSource(values);

                    return prop2;
                // Unlike the top-level date properties, the Until date is not marked standardised.
                case Until: //RecurranceRule
                    return new DateColumnProperties(DateType.DATE_TIME, "dd-MMM-yyyy HH:mm:ss");

                case Interval: //RecurrenceRule
                    return new NumberColumnProperties(NumericType.NUMBER);

                case Count:
                    return new NumberColumnProperties(NumericType.NUMBER);
            }
        }
        catch (IllegalArgumentException ia){
            return null;
        }

        // Sub-fields without a case, such as Identifier, Related or Latitude, fall through to
        // null; Dir, URI and MemberParam return null explicitly.
        return null;
    }

    /**
     * prop must be a CalendarProperties constant name. Unlike getPosition, an unknown name makes
     * valueOf throw IllegalArgumentException out of this method. extraProp is read only for the
     * composite properties, and c only for Status.
     */
    public static ColumnProperties getColumnProperties(String prop, String extraProp, CalendarComponents c){
        switch(CalendarProperties.valueOf(prop)){

            case Summary: // summary
                return new StringColumnProperties(StringType.MULTI_LINE);

            case Description: // description
                return new StringColumnProperties(StringType.MULTI_LINE);

            case Comment:
                return new StringColumnProperties(StringType.MULTI_LINE);

            case Location:
                // no col props needed
                break;

            case PercentComplete:
                return new DecimalColumnProperties(NumericType.NUMBER);

            case Completed:
                DateColumnProperties prop1 = new DateColumnProperties(DateType.DATE_TIME,"dd-MMM-yyyy HH:mm:ss");
                prop1.setStandardised(true);
                return prop1;

            case DateTimeStamp:
                DateColumnProperties prop2 = new DateColumnProperties(DateType.DATE_TIME,"dd-MMM-yyyy HH:mm:ss");
                prop2.setStandardised(true);
                return prop2;

            // Every date-time property here uses the "dd-MMM-yyyy HH:mm:ss" pattern and is marked
            // standardised. A new instance is built on each call, so no two callers share one.
            case DateStart:
                DateColumnProperties prop3 = new DateColumnProperties(DateType.DATE_TIME,"dd-MMM-yyyy HH:mm:ss");
                prop3.setStandardised(true);
                return prop3;

            case DateEnd:
                DateColumnProperties prop4 = new DateColumnProperties(DateType.DATE_TIME,"dd-MMM-yyyy HH:mm:ss");
                prop4.setStandardised(true);
                return prop4;

            case DateDue:
                DateColumnProperties prop5 = new DateColumnProperties(DateType.DATE_TIME,"dd-MMM-yyyy HH:mm:ss");
                prop5.setStandardised(true);
                return prop5;

            // Geo uses the decimal numeric type, whereas Percent and PercentComplete use decimal
            // properties with the plain number type.
            case Geo:
                return new DecimalColumnProperties(NumericType.DECIMAL);

            // Classification is a radio button over three access classes; Transparency below is
            // likewise limited to two values.
            case Classification:
                StringColumnProperties prop6 = new StringColumnProperties(StringType.RADIO_BUTTON);
                Set<String> values = new HashSet<String>();

                values.add("CONFIDENTIAL");
                values.add("PRIVATE");
                values.add("PUBLIC");

                prop6.setSource(values);

                return prop6;

            case Status:
                return getStatusProperties(c);

            case Url:
                return new StringColumnProperties(StringType.URL);

            case Percent:
                return new DecimalColumnProperties(NumericType.NUMBER);

            case Priority:
                break;

            case Transparency:
                StringColumnProperties prop7 = new StringColumnProperties(StringType.RADIO_BUTTON);
                Set<String> values1 = new HashSet<String>();

                values1.add("OPAQUE");
                values1.add("TRANSPARENT");

                prop7.setSource(values1);

                return prop7;

            case Categories:
                break;

            // These composite properties type each sub-field column separately, so one property
            // can yield a name, email or radio-button column depending on extraProp. An
            // unrecognised sub-field yields null.
            case Organizer:
            case Attendee:
            case Attachment:
                return getOtherProperties(extraProp);

            case RelatedTo:
                break;

            // Of the RecurrenceRule sub-fields, only Frequency, Until, Interval and Count are
            // typed; ByPos gives null.
            case RecurrenceRule:
                return getOtherProperties(extraProp);

            case RecurrenceId:
                DateColumnProperties prop8 = new DateColumnProperties(DateType.DATE_TIME, "dd-MMM-yyyy HH:mm:ss");
                prop8.setStandardised(true);
                return prop8;

            case Sequence:
                return new NumberColumnProperties(NumericType.NUMBER);

            case Repeat:
                return new NumberColumnProperties(NumericType.NUMBER);

            case LastModified:
                DateColumnProperties prop9 = new DateColumnProperties(DateType.DATE_TIME, "dd-MMM-yyyy HH:mm:ss");
                prop9.setStandardised(true);
                return prop9;

            case Action:
                break;

            case ExceptionDates:
                break;

            case RecurranceDates:
                break;

            case Trigger:
                break;

            case DurationProperty:
                break;

            case Contact:
                break;

            case Resources:
                break;

            case Uid:
                break;

            case Alarms:
                break;

            case Created:
                DateColumnProperties prop10 = new DateColumnProperties(DateType.DATE_TIME, "dd-MMM-yyyy HH:mm:ss");
                prop10.setStandardised(true);
                return prop10;

            // RequestStatus returns null for the whole property, so the three sub-fields that
            // getOtherProperties lists for it get no typed properties here.
            case RequestStatus:
                return null;


            case RawProperty:
                break;
        }

        // Every case that breaks out of the switch, such as Location, Priority, Uid or Categories,
        // ends here with null.
        return null;
    }
}
