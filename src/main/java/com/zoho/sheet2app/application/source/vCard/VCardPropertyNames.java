/*
 * Defines the vocabulary for turning vCard properties into columns. VCardProperties names the
 * top-level properties, and OtherProperties names their sub-fields and parameters. getProperties
 * lists which sub-fields a property expands into and in what order. getColumnProperties picks a
 * column type for a property and sub-field pair. OtherProperties.getHeader builds header strings
 * from a constant name, an optional type prefix and an optional repeat count.
 */
package com.zoho.sheet2app.application.source.vCard;

import com.zoho.sheet2app.application.schema.column.properties.ColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DateColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.DecimalColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.StringColumnProperties;
import com.zoho.sheet2app.application.schema.column.properties.type.DateType;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;

import java.util.ArrayList;

public class VCardPropertyNames {
	
	public static enum VCardProperties { 
		Uid,
		Source,
		Kind,
		XML,
		FormattedName,
		Address,
		Agent,
		Anniversary,
		Birthday,
		BirthPlace,
		CalendarRequestUri,
		CalendarUri,
		Categories,
		Classification,
		ClientPidMap,
		DeathDate,
		DeathPlace,
		Email,
		Expertise,
		FreeBusyUrl,
		Gender,
		Geo,
		Hobby,
		Impp,
		Interest,
		Key,
		Label,
		Language,
		Logo,
		Mailer,
		Member,
		NickName,
		Note,
		Organization,
		OrgDirectory,
		Photo,
		ProductId,
		Profile,
		Related,
		Revision,
		Role,
		SortString,
		Sound,
		SourceDisplayText,
		StructuredName,
		Telephone,
		Timezone,
		Title,
		Url,
		Xml,
		RawProperty
	};
	
	public static enum TypeLabels {
		Home,
		Work,
		Other,
		Custom
	}
	
	public static enum OtherProperties {
		Value,
		AltId,
		Countries,
		Extended_Address,
		Geo,
		Label,
		Language,
		Locality,
		Pid,
		Post_office_Box,
		PostalCode,
		Pref,
		Region,
		StreetAddress,
		TimeZone,
		Type,
		Url,
		VCard,
		Calendar,
		Date,
		PartialDate,
		Text,
		Latitude,
		Longitude,
		GeoUri,
		MediaType,
		Index,
		ExpertiseLevel,
		Protocol,
		Handle,
		ContentType,
		AdditionalNames,
		LastName,
		FirstName,
		Prefix,
		Suffix,
		Group;
		
		/**
		 * A count of zero or less gives the bare name; otherwise it appends an underscore and the
		 * count, so Locality.getHeader(0) is "Locality" and Locality.getHeader(2) is "Locality_2".
		 */
		public String getHeader(int count) {
			if(count <= 0) {
				return this.name();
			}
			return this.name().concat("_").concat(String.valueOf(count));
		}
		
		/**
		 * Joins the type and the name with a dash; for example, Value.getHeader("Home") gives
		 * "Home-Value".
		 */
		public String getHeader(String type) {
			return type.concat("-").concat(this.name());
		}
		
		/**
		 * A count of zero or less falls back to the dash form, while a positive count uses
		 * underscores. Value.getHeader("Home", 0) gives "Home-Value", but Value.getHeader("Home",
		 * 1) gives "Home_Value_1".
		 */
		public String getHeader(String type, int count) {
			if(count <= 0) {
				return getHeader(type);
			}
			return type.concat("_").concat(this.name()).concat("_").concat(String.valueOf(count));
		}
	}
	
	/**
	 * Builds a new list on each call, so callers may change it freely. Properties with no case
	 * below, such as Uid, Kind, Title, Role and DeathPlace, get an empty list.
	 */
	public static ArrayList<OtherProperties> getProperties(VCardProperties property) {
		ArrayList<OtherProperties> values = new ArrayList<VCardPropertyNames.OtherProperties>();
		switch(property) {
		// Address expands into fourteen entries, listing the postal parts first and then the
		// parameters Pid, Pref, Type, Label, Language and AltId.
		case Address : 
			values.add(OtherProperties.Post_office_Box);
			values.add(OtherProperties.StreetAddress);
			values.add(OtherProperties.Locality);
			values.add(OtherProperties.Region);
			values.add(OtherProperties.Countries);
			values.add(OtherProperties.PostalCode);
			values.add(OtherProperties.Geo);
			values.add(OtherProperties.Extended_Address);
			values.add(OtherProperties.Pid);
			values.add(OtherProperties.Pref);
			values.add(OtherProperties.Type);
			values.add(OtherProperties.Label);
			values.add(OtherProperties.Language);
			values.add(OtherProperties.AltId);
			break;
		// The three date properties share one list of six entries: Calendar, Date, PartialDate,
		// Text, Language and AltId.
		case Anniversary :
		case Birthday :
		case DeathDate : 
			values.add(OtherProperties.Calendar);
			values.add(OtherProperties.Date);
			values.add(OtherProperties.PartialDate);
			values.add(OtherProperties.Text);
			values.add(OtherProperties.Language);
			values.add(OtherProperties.AltId);
			break;
		case Geo :
			values.add(OtherProperties.Latitude);
			values.add(OtherProperties.Longitude);
			values.add(OtherProperties.GeoUri);
			values.add(OtherProperties.Pid);
			values.add(OtherProperties.Pref);
			values.add(OtherProperties.Type);
			break;
		case BirthPlace: 
			values.add(OtherProperties.Latitude);
			values.add(OtherProperties.Longitude);
			values.add(OtherProperties.GeoUri);
			values.add(OtherProperties.Text);
			values.add(OtherProperties.Language);
			values.add(OtherProperties.AltId);
			break;
		case Agent:
			values.add(OtherProperties.Url);
			values.add(OtherProperties.VCard);
			break;
		case CalendarRequestUri :
		case CalendarUri : 
		case FreeBusyUrl :
		case Member :
			values.add(OtherProperties.Value);
			values.add(OtherProperties.MediaType);
			values.add(OtherProperties.Type);
			values.add(OtherProperties.Pid);
			values.add(OtherProperties.Pref);
			values.add(OtherProperties.AltId);
			break;
		case Categories:
		case Email:
		case Telephone:
			values.add(OtherProperties.Value);
			values.add(OtherProperties.Type);
			values.add(OtherProperties.Pid);
			values.add(OtherProperties.Pref);
			values.add(OtherProperties.AltId);
			break;
		case ClientPidMap :
			values.add(OtherProperties.Pid);
			values.add(OtherProperties.Url);
			break;
		// Because these cases share one branch, ExpertiseLevel is listed for Hobby, Interest and
		// OrgDirectory as well as for Expertise.
		case Expertise:
		case Hobby: 
		case Interest:
		case OrgDirectory: 
			values.add(OtherProperties.Value);
			values.add(OtherProperties.Type);
			values.add(OtherProperties.AltId);
			values.add(OtherProperties.Language);
			values.add(OtherProperties.Pref);
			values.add(OtherProperties.Index);
			values.add(OtherProperties.ExpertiseLevel);
			break;
		case FormattedName :
		case NickName :
		case Organization:
		case Note :
		case Related :
		case Source:
			values.add(OtherProperties.Value);
			values.add(OtherProperties.Type);
			values.add(OtherProperties.Pid);
			values.add(OtherProperties.Pref);
			values.add(OtherProperties.AltId);
			values.add(OtherProperties.Language);
			break;
		case Gender : 
			values.add(OtherProperties.Value);
			values.add(OtherProperties.Text);
			break;
		case Impp: 
			values.add(OtherProperties.Handle);
			values.add(OtherProperties.Protocol);
			values.add(OtherProperties.Type);
			values.add(OtherProperties.Url);
			values.add(OtherProperties.AltId);
			values.add(OtherProperties.MediaType);
			values.add(OtherProperties.Pid);
			values.add(OtherProperties.Pref);
			break;
		case Key:
		case Sound:
			values.add(OtherProperties.Text);
			values.add(OtherProperties.Url);
			values.add(OtherProperties.Pref);
			values.add(OtherProperties.Pid);
			values.add(OtherProperties.ContentType);
			values.add(OtherProperties.Type);
			values.add(OtherProperties.AltId);
			break;
		case Label: 
			values.add(OtherProperties.Value);
			values.add(OtherProperties.Text);
			values.add(OtherProperties.Language);
			break;
		case Logo :
		case Photo :
		case Url :
			values.add(OtherProperties.Value);
			values.add(OtherProperties.Url);
			values.add(OtherProperties.ContentType);
			values.add(OtherProperties.AltId);
			values.add(OtherProperties.Type);
			values.add(OtherProperties.Pid);
			values.add(OtherProperties.Pref);
			break;
		case Revision:
			values.add(OtherProperties.Value);
			values.add(OtherProperties.Calendar);
			break;
		// StructuredName expands only into its name parts plus Group, with no Type, Pid or Pref
		// entries.
		case StructuredName: 
			values.add(OtherProperties.Prefix);
			values.add(OtherProperties.FirstName);
			values.add(OtherProperties.LastName);
			values.add(OtherProperties.Suffix);
			values.add(OtherProperties.Group);
			break;
			default : 
				break;
		}
		return values;
	}
	
	/**
	 * Returns a new properties object, or null when the pair gets no preset type. For Geo and the
	 * date group, subType must not be null, because switching on a null enum throws
	 * NullPointerException.
	 */
	public static ColumnProperties getColumnProperties(VCardProperties prop, OtherProperties subType) {
		
		switch(prop) {
		case Address : 
			// An Address with any subType breaks out and reaches the final return null, so only
			// the whole-address column is typed ADDRESS.
			if(subType == null) {
				return new StringColumnProperties(StringType.ADDRESS);
			}
			break;
		
		case Geo :
			switch(subType) {
			case Latitude :
			// Only Latitude and Longitude become decimal columns; GeoUri, Pid and the other Geo
			// sub-fields return null.
			case Longitude : return new DecimalColumnProperties(NumericType.DECIMAL);
			default : 
				return null;
			}

		case Anniversary: 
		case Birthday: 
		case DeathDate:
		case Revision:
			switch(subType) {
			// This pattern is the same as the one in VCardPropertyParserUtils.DATE_TIME_FORMATTER,
			// so dates written by parseDate match the column format.
			case Date : return new DateColumnProperties(DateType.DATE_TIME, "dd-MMM-yyyy HH:mm:ss");
				default : return null;
			}
		
		// These cases return without looking at subType, so every sub-field of an Email, name,
		// Organization or Gender property gets the same column type.
		case Email : 
			return new StringColumnProperties(StringType.EMAIL);
		case FormattedName : 
		case StructuredName :
			return new StringColumnProperties(StringType.NAME);
		case Organization : 
			return new StringColumnProperties(StringType.SINGLE_LINE);
		
		case Gender : 
			return new StringColumnProperties(StringType.RADIO_BUTTON);
		default:
			break;
		}
		
		return null;
	}
}
