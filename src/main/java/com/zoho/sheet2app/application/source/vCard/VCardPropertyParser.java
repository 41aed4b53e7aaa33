/*
 * Flattens one ezvcard VCard into a single VCardTable.Row, one column per vCard property or
 * property variant, and appends that row to the shared VCardTable. parse is the public entry
 * point: it writes the name columns through parseNames first, then walks every VCardProperties
 * constant. For each constant it either calls a parseX helper that writes straight into the row,
 * or builds a comma-joined value that it adds after the switch. Every column is obtained through
 * table.addHeader, called with a header label plus the VCardProperties constant or its ordinal,
 * and sometimes with an OtherProperties sub-field and its position in
 * VCardPropertyNames.getProperties. Multiple values share a cell joined by commas, and header
 * variants join a type label and the property name with a space.
 */
package com.zoho.sheet2app.application.source.vCard;

import com.zoho.sheet2app.application.source.vCard.VCardPropertyNames.OtherProperties;
import com.zoho.sheet2app.application.source.vCard.VCardPropertyNames.TypeLabels;
import com.zoho.sheet2app.application.source.vCard.VCardPropertyNames.VCardProperties;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.RelatedType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Agent;
import ezvcard.property.CalendarUri;
import ezvcard.property.Categories;
import ezvcard.property.DateOrTimeProperty;
import ezvcard.property.Email;
import ezvcard.property.Expertise;
import ezvcard.property.FormattedName;
import ezvcard.property.Geo;
import ezvcard.property.Hobby;
import ezvcard.property.ImageProperty;
import ezvcard.property.Impp;
import ezvcard.property.Interest;
import ezvcard.property.Key;
import ezvcard.property.Language;
import ezvcard.property.Logo;
import ezvcard.property.Member;
import ezvcard.property.Nickname;
import ezvcard.property.Note;
import ezvcard.property.OrgDirectory;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.PlaceProperty;
import ezvcard.property.RawProperty;
import ezvcard.property.Related;
import ezvcard.property.Revision;
import ezvcard.property.Role;
import ezvcard.property.Sound;
import ezvcard.property.Source;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.TextProperty;
import ezvcard.property.Title;
import ezvcard.property.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VCardPropertyParser {
	/**
	 * Table that receives the headers and rows; each call to parse adds exactly one row to it, so
	 * one parser instance can fill a table with many cards.
	 */
	VCardTable table;
	/**
	 * Joins several values inside one cell and is also stripped from the end of address values
	 * with a regex, so it must stay free of regex metacharacters.
	 */
	private static final String VALUE_DELIMITER = ",";
	/**
	 * Separates a type label from a property name in generated headers, for example "Home" and
	 * "Telephone" become "Home Telephone".
	 */
	private static final String HEADER_DELIMITER = " ";
	/**
	 * Key in the per-group maps of parseExtendedProperites, and also the substring that marks a
	 * raw property as a group label when found in its lower-cased name.
	 */
	private static final String LABEL = "label";
	private static final String VALUE = "value";
	
	public VCardPropertyParser(VCardTable table){
		this.table = table;
	}
	/**
	 * Builds one row for the card and adds it to the table only after every property has been
	 * visited, so a card with no usable data still yields an empty row.
	 */
	public void parse(VCard card){
		
		VCardTable.Row r = new VCardTable.Row();
		VCardProperties[] properties = VCardProperties.values();
		int position = 0;
		
		// A formatted name takes precedence. The structured name is used only when
		// getFormattedNames() returns no names.
		parseNames(card, r);
		
		// Values found for one constant are added after the switch under a header named after the
		// constant itself; helpers called inside the switch add their own, possibly type-prefixed,
		// headers.
		for(VCardProperties p : properties){
			
			List<String> values = new ArrayList<>();
			
			Object prop = null;
			
			switch (p) {
			case Address:
				List<Address> addressList = card.getAddresses();
				parseAddress(addressList, r, p);	
				break;
			case Uid:
				parseTextProperty(card.getUid(), r, p);				
				break;
			case Source:				
				parseSource(card.getSources(), r, p);
				break;
			case Kind:				
				parseTextProperty(card.getKind(), r, p);
				break;
			case Mailer:				
				parseTextProperty(card.getMailer(), r, p);
				break;
			// Roles and titles go into a List, so their order and duplicates are kept, unlike
			// hobbies, interests, languages and directories, which go through a HashSet.
			case Role:
				List<Role> roles = card.getRoles();
				
				for(Role role : roles){
					values.add(role.getValue());
				}
				if(values.size() > 0) {
					prop = String.join(VALUE_DELIMITER,values);
				}
				
				break;
			case SortString:				
				parseTextProperty(card.getSortString(), r, p);
				break;
			case Title:
				List<Title> titles = card.getTitles();
				for(Title t : titles){
					values.add(t.getValue());
				}
				if(values.size() > 0) {
					prop = String.join(VALUE_DELIMITER,values);
				}
				break;
			case SourceDisplayText:				
				parseTextProperty(card.getSourceDisplayText(), r, p);
				break;
			// Each logo or photo contributes its URL or, failing that, its alt id; images carrying
			// only embedded data add nothing.
			case Logo:
				List<Logo> logos = card.getLogos();
				for(int i = 0; i < logos.size(); i++){
					String value = parseImageProperty(p, (ImageProperty)logos.get(i), r);
					if(value != null)
					{
						values.add(value);
					}
				}
				if(values.size() > 0) {
					prop = String.join(VALUE_DELIMITER,values);
				}
				break;
			case Photo:
				List<Photo> photos = card.getPhotos();
				for(int i = 0; i < photos.size(); i++){
					String value = parseImageProperty(p, (ImageProperty)photos.get(i), r);
					if(value != null)
					{
						values.add(value);
					}
				}
				if(values.size() > 0) {
					prop = String.join(VALUE_DELIMITER,values);
				}
				
				break;
			case Gender:
				if(card.getGender() != null) {					
					prop = card.getGender().getGender();
				}
				break;
			case DeathDate:
				if(card.getDeathdate() != null) {
					parseDate(card.getDeathdate(),r,p);
				}
				break;
			case Birthday:
				parseDate(card.getBirthday(), r, p);
				break;
			case Anniversary:
				parseDate(card.getAnniversary(), r, p);
				break;
			case Organization:
				parseOrganization(card.getOrganizations(), r, p);
				break;
			case BirthPlace:
				parsePlace(card.getBirthplace(), r, p);
				break;
			case DeathPlace:
				parsePlace(card.getDeathplace(), r, p);
				break;
			
			case Categories:
				card.getCategories();
				parseCategories(card.getCategories(), r, p);
				break;
			case Note:
				parseNotes(card.getNotes(), r, p);
				break;
			case Classification:
				parseTextProperty(card.getClassification(), r, p);
				break;
			case Email:
				parseEmails(card.getEmails(), r, p);
				break;
			case Geo:
				parseGeo(card.getGeo(), r, p);
				break;
			// Collecting into a HashSet drops repeated hobbies, and the joined order follows hash
			// order rather than card order, for example "golf,golf,chess" yields two values.
			case Hobby:
				List<Hobby> hobbies = card.getHobbies();
				if(hobbies != null){
					Set<String> hobbyValues = new HashSet<String>();
					for(int i = 0; i < hobbies.size(); i++){
						hobbyValues.add(hobbies.get(i).getValue());
					}
					if(hobbyValues.size() > 0){
						prop = String.join(VALUE_DELIMITER,hobbyValues);
					}
				}
				break;
			case Interest:
				List<Interest> interest = card.getInterests();
				if(interest != null){
					Set<String> intresetValues = new HashSet<String>();
					for(int i = 0; i < interest.size(); i++){
						intresetValues.add(interest.get(i).getValue());
					}
					if(intresetValues.size() > 0){
						prop = String.join(VALUE_DELIMITER,intresetValues);
					}
				}
				break;
			case Key:
				parseKey(card.getKeys(), r, p);
				break;
			case Language:
				List<Language> lang = card.getLanguages();
				if(lang != null){
					Set<String> langValues = new HashSet<String>();
					for(int i = 0; i < lang.size(); i++){
						langValues.add(lang.get(i).getValue());
					}
					if(langValues.size() > 0){
						prop = String.join(VALUE_DELIMITER,langValues);
					}
				}
				break;
			case Member:
				parseMember(card.getMembers(), r,p);
				break;
			// All nickname values of the single NICKNAME property share one cell, for example
			// "Bob" and "Rob" become "Bob,Rob".
			case NickName:
				Nickname nickname = card.getNickname();
				if(nickname != null){
					prop = String.join(VALUE_DELIMITER,nickname.getValues());
				}
				break;
			case OrgDirectory:
				List<OrgDirectory> directories = card.getOrgDirectories();
				if(directories != null){
					Set<String> directoryValues = new HashSet<String>();
					for(int i = 0; i < directories.size(); i++){
						directoryValues.add(directories.get(i).getValue());
					}
					if(directoryValues.size() > 0){
						prop = String.join(VALUE_DELIMITER,directoryValues);
					}
				}
				break;
			case Profile:
				parseTextProperty(card.getProfile(), r, p);
				break;
			case Related:
				parseRelations(card.getRelations(),r,p);
				break;
			case Sound:
				parseSounds(card.getSounds(),r,p);
				break;
			case Telephone:
				parseTelephones(card.getTelephoneNumbers(), r, p);
				break;
			case Url:
				parseUrl(card.getUrls(), r, p);
				break;			
			case Revision:
				parseRevision(card.getRevision(), r, p);
				break;
			case Agent:
				parseAgent(card.getAgent(), r, p);
				break;
			case RawProperty:
				parseExtendedProperites(card.getExtendedProperties(), r, p);
				break;
			case Expertise:
				parseExpertiese(card.getExpertise(), r, p);
				break;
			case CalendarUri:
				parseCalndarUri(card.getCalendarUris(), r, p);
				break;
			case Impp:
				parseImpp(card.getImpps(), r, p);
			// Structured names are handled before the loop by parseNames, so this constant adds
			// nothing here.
			case StructuredName:
				break;
			default:
				break;
			}		
					
		
			// Only the inline cases above set prop; constants handled by helpers leave it null, so
			// they are not added a second time.
			if(prop != null)
			{
				r.add(this.table.addHeader(p.name(), p), prop);
			}
			
			position++;
		}
		this.table.addRow(r);
	}
	
	/**
	 * Collects the non-null IM handles into a set, so repeated handles appear once in the single
	 * Impp column.
	 */
	private void parseImpp(List<Impp> impp, VCardTable.Row r,VCardProperties prop){
		
		if(impp == null){
			return;
		}
		Set<String> values = new HashSet<String>();
		for(int i = 0; i < impp.size(); i++){
			Impp imp = impp.get(i);
			
			if(imp.getHandle() != null){
				values.add(imp.getHandle());
			}
		}
		
		if(values.size() > 0){
			r.add(
					table.addHeader(prop.name(), prop.ordinal()),
					String.join(VALUE_DELIMITER,values));
		}
	}
	
	/**
	 * Only an agent given by URL produces a value; an agent with no URL, or an empty one, adds no
	 * column.
	 */
	private void parseAgent(Agent agent, VCardTable.Row r,VCardProperties prop){

		if(agent == null){
				return;
			}
		
		String url = agent.getUrl();
		
		if(url != null && url.length() > 0){
			r.add(
					this.table.addHeader(prop.name(),prop.ordinal()),
					url);
		}
	}
	
	/**
	 * Unique calendar URIs share one column; entries without a value are skipped.
	 */
	private void parseCalndarUri(List<CalendarUri> uri, VCardTable.Row r,VCardProperties prop){
		
		if(uri == null){
			return;
		}
		Set<String> values = new HashSet<String>();
		for(int i = 0; i < uri.size(); i++){
			CalendarUri u = uri.get(i);
			if(u.getValue() != null){
				values.add((String)u.getValue());
			}
		}
		
		if(values.size() > 0){
			r.add(
					table.addHeader(prop.name(), prop.ordinal()),
					String.join(VALUE_DELIMITER,values));
		}
	}
	
	/**
	 * Each entry becomes "value-level", for example value "Java" with level value "beginner" gives
	 * "Java-beginner"; entries missing either part are dropped.
	 */
	private void parseExpertiese(List<Expertise> expertise, VCardTable.Row r, VCardProperties prop){
		
		if(expertise == null){
			return;
		}
		
		Set<String> values = new HashSet<String>();
		for(int i = 0; i < expertise.size(); i++){
			Expertise e = expertise.get(i);
			
			if(e.getValue() != null && e.getLevel() != null){
				String value = e.getValue().concat("-").concat(e.getLevel().getValue());
				values.add(value);
			}
		}
		
		if(values != null && values.size()> 0){
			r.add(
					table.addHeader(prop.name(), prop.ordinal()),
					String.join(VALUE_DELIMITER,values) );
		}
		
	}
	
	/**
	 * Extended properties that share a vCard group are merged into one column, the header being
	 * the group's label and the cell being its values, while ungrouped properties each get their
	 * own column named after the property.
	 */
	private void parseExtendedProperites(List<RawProperty> rawProperties , VCardTable.Row r, VCardProperties prop)
	{
		if(rawProperties == null)
		{
			return;
		}
				
		
		// grouped properties are merged into one label/value pair per group
		HashMap<String,HashMap<String,String>> map = new HashMap<String, HashMap<String,String>>();
		
		for(int i = 0; i < rawProperties.size(); i++){
			
			RawProperty property = rawProperties.get(i);
						
			// Within a group, a property whose name contains "label" sets the column header, and
			// any other property supplies a value and sets a fallback header from its own name
			// when no label exists yet.
			if(property.getGroup() != null){
				
				String groupName = property.getGroup();
				HashMap<String,String> propMap = new HashMap<String,String>();
				
				if(map.containsKey(groupName)){
					propMap = map.get(groupName);
				}
				// A label overwrites an earlier fallback name regardless of order, for example
				// X-ABRELATEDNAMES "Ann" followed by X-ABLABEL "Spouse" in one group yields header
				// "Spouse" with value "Ann".
				if(property.getPropertyName().toLowerCase().contains(LABEL))
				{
					String propLabel = VCardPropertyParserUtils.escapeString(property.getValue());
					if(propLabel != null && propLabel.length() > 0){
						propMap.put(LABEL,propLabel);
					}
				}
				else{
					
					if(!propMap.containsKey(LABEL)|| propMap.get(LABEL).length() == 0){
						propMap.put(LABEL,property.getPropertyName());
					}
					String propValue = property.getValue();
					// Later values are put in front of earlier ones, so values "a" then "b" in one
					// group yield "b,a".
					if(propMap.containsKey(VALUE)){
						propValue = propValue.concat(VALUE_DELIMITER).concat(propMap.get(VALUE));
					}
					if(propValue.length() > 0){
						propMap.put(VALUE,propValue);
						
					}
					
				}
				
				map.put(groupName,propMap);
			}
			else{
				if(property.getPropertyName() != null && property.getValue() != null)
				{
					String propLabel = property.getPropertyName();
					
					// A TYPE parameter is placed before the name, for example TYPE "work" on X-FOO
					// gives header "work X-FOO".
					if(property.getParameter("TYPE") != null){
						propLabel = property.getParameter("TYPE").concat(HEADER_DELIMITER).concat(propLabel);
					}
					
					r.add(this.table.addHeader(propLabel, prop.ordinal()), property.getValue());
				
				}
			}
			
		}
		
		// Groups lacking a label or a value are dropped; HashMap iteration means the order of
		// these headers does not follow the card.
		for(String k : map.keySet()){
			
			HashMap<String,String> propMap = map.get(k);
			
			if(propMap.get(LABEL) != null && propMap.get(VALUE) != null){
				r.add(this.table.addHeader(propMap.get(LABEL), prop.ordinal()), propMap.get(VALUE));
				
			}
		}
		
	}

	/**
	 * Only a revision with a timestamp is written, formatted by VCardPropertyParserUtils.parseDate
	 * under the Date sub-field header at sub-index 0.
	 */
	private void parseRevision(Revision revision, VCardTable.Row r, VCardProperties prop){
		
		if(revision == null){
			return;
		}
		String value = null;
		if(revision.getValue() != null){
			OtherProperties op = OtherProperties.Date;
			value = VCardPropertyParserUtils.parseDate(revision.getValue());
			r.add(this.table.addHeader(op.getHeader(prop.name()), prop, op, 0), value);
			return;
		}
		
	}
	/**
	 * A formatted name wins; the structured name is written only when the card has no formatted
	 * names at all, both with count 0.
	 */
	private void parseNames(VCard card,VCardTable.Row r){
		if(card.getFormattedNames() != null && !card.getFormattedNames().isEmpty()){
			parseFormattedNames(card.getFormattedName(), r, VCardProperties.FormattedName , 0);
		}
		else if(card.getStructuredName() != null){
			StructuredName sn = card.getStructuredName();
			
			parseStructuredProperty(VCardProperties.StructuredName, sn, 0, r);
		}
	}

	/**
	 * URLs are grouped by their TYPE value, one column per type, for example type "work" gives
	 * header "work Url"; a URL without a type lands under the empty key, giving header " Url".
	 */
	private void parseUrl(List<Url> urls, VCardTable.Row r,VCardProperties prop) {
		
		if(urls == null){
			return;
		}
		
		HashMap<String,Set<String>> urlMap = new HashMap<String,Set<String>>();
		
		for(int i = 0; i < urls.size(); i++){
			Url url = urls.get(i);
			String type = "";
			
			if(url.getType() != null){
				type = url.getType();
			}
			Set<String> values = new HashSet<String>();
			
			if(urlMap.containsKey(type)){
				values= urlMap.get(type);
			}
			values.add(url.getValue());
			urlMap.put(type,values);
			
		}
		for(String k : urlMap.keySet()){
			r.add(
					this.table.addHeader(
							k.concat(HEADER_DELIMITER).concat(prop.name()),
							prop.ordinal()
							), 
					String.join(VALUE_DELIMITER,urlMap.get(k))
					);
		}
		
	}

	/**
	 * Each number is filed under exactly one of three columns: HOME wins over WORK, and anything
	 * with neither goes to Other.
	 */
	private void parseTelephones(List<Telephone> telephones, VCardTable.Row r, VCardProperties prop){
	
		if(telephones == null){
			return;
		}
		Set<String> homeTelephones = new HashSet<String>();
		Set<String> workTelephones= new HashSet<String>();
		Set<String> otherTelephones= new HashSet<String>();
		
		for(int i = 0; i < telephones.size(); i++){
			
			Telephone tel = telephones.get(i);
			String value =  null;
			// The text form is read first but a URI form replaces it, so a number given both ways
			// is stored as the URI's number.
			if(tel.getText() != null){
				value = tel.getText();
			}
			if(tel.getUri() != null){
				value = tel.getUri().getNumber();
			}
			if(value != null){
				List<TelephoneType> telTypes = tel.getTypes();
				if(telTypes.contains(TelephoneType.HOME)){
					homeTelephones.add(value);
				}
				else if(telTypes.contains(TelephoneType.WORK)){
					workTelephones.add(value);
				}
				else{
					otherTelephones.add(value);
				}
			}
		}
		
		// Headers come out as "Home Telephone", "Work Telephone" and "Other Telephone", from the
		// TypeLabels and VCardProperties constant names.
		if(homeTelephones.size() > 0){
			r.add(
					this.table.addHeader(
							TypeLabels.Home.name().concat(HEADER_DELIMITER).concat(prop.name())
							, prop
							), 
					String.join(VALUE_DELIMITER,homeTelephones)
					);
		}
		
		if(workTelephones.size() > 0){
			r.add(
					this.table.addHeader(
							TypeLabels.Work.name().concat(HEADER_DELIMITER).concat(prop.name())
							, prop
							), 
					String.join(VALUE_DELIMITER,workTelephones)
					);
		}
		
		
		if(otherTelephones.size() > 0){
			r.add(
					this.table.addHeader(
							TypeLabels.Other.name().concat(HEADER_DELIMITER).concat(prop.name())
							, prop
							), 
					String.join(VALUE_DELIMITER,otherTelephones)
					);
		}
		
		
	}

	/**
	 * Sounds are grouped by TYPE into columns named "Sound " plus the type; a URL is used only
	 * when Url is among Sound's sub-properties, otherwise the alt id is used.
	 */
	private void parseSounds(List<Sound> sounds, VCardTable.Row r,VCardProperties prop) {
	
		if(sounds == null){
			return;
		}
		ArrayList<OtherProperties> subProperties = VCardPropertyNames.getProperties(prop);
		HashMap<String,Set<String>> soundMap = new HashMap<String,Set<String>>();
		
		for(int i = 0; i < sounds.size(); i++){
			Sound sound  = sounds.get(i);
			
			String type = "";
			if(sound.getType() != null){
				type = sound.getType();
			}
			if(sound.getUrl() != null && subProperties.contains(OtherProperties.Url)){
				if(soundMap.containsKey(type)){
					soundMap.get(type).add(sound.getUrl());
				}
				else{
					Set<String> set = new HashSet<String>();
					set.add(sound.getUrl());
					soundMap.put(type, set);
				}
			}
			else if(sound.getAltId() != null){
				if(soundMap.containsKey(type)){
					soundMap.get(type).add(sound.getAltId());
				}
				else{
					Set<String> set = new HashSet<String>();
					set.add(sound.getAltId());
					soundMap.put(type, set);
				}
			}
		}
		
		for(String k : soundMap.keySet()){
			r.add(
					this.table.addHeader(
							prop.name().concat(HEADER_DELIMITER).concat(k), 
							prop.ordinal()), 
					String.join(VALUE_DELIMITER,soundMap.get(k))
					);
		}
		
	}

	/**
	 * Each relation's URI, or its text when there is no URI, is added under every one of its
	 * types, so a relation with two types fills two columns and one without types is dropped.
	 */
	private void parseRelations(List<Related> relations, VCardTable.Row r, VCardProperties prop) {
	
	if(relations == null){
			return;
		}
		
		HashMap<String,Set<String>> relatedMap = new HashMap<String,Set<String>>();
		
		for(int i = 0; i < relations.size(); i++){
			Related related = relations.get(i);
			
			String value = "";
			// Column headers are "Related " plus the type value, for example "Related spouse".
			if(related.getUri() != null){
				value = related.getUri();
			}
			else{
				value = related.getText();
			}
			
			if(value.length()>0){
				List<RelatedType> types = related.getTypes();
				for(RelatedType t : types){
					Set<String> set = new HashSet<String>();
					String key = t.getValue();
					if(relatedMap.containsKey(key)){
						set = relatedMap.get(key);
					}
					set.add(value);
					relatedMap.put(key, set);
				}
			}
		}
		
		for(String k : relatedMap.keySet()){
			r.add(
					this.table.addHeader(
							prop.name().concat(HEADER_DELIMITER).concat(k), 
							prop.ordinal()), 
					String.join(VALUE_DELIMITER,relatedMap.get(k))
					);
		}
	
	}

	/**
	 * All member values share one Member column with duplicates removed.
	 */
	private void parseMember(List<Member> members,VCardTable.Row r, VCardProperties prop){
		
		
		if(members == null){
			return;
		}
		HashSet<String> values = new HashSet<String>();
		for(int i = 0; i < members.size(); i++){
			Member member = members.get(i);
			values.add(member.getValue());
		}
		
		if(values.size() > 0){
			r.add(this.table.addHeader(prop.name(), prop.ordinal()), String.join(VALUE_DELIMITER,values));
		}
		
	}
	
	/**
	 * Each key contributes one value, chosen in order URL, then data, then text; keys with none of
	 * these add nothing.
	 */
	private void parseKey(List<Key> keys, VCardTable.Row r,VCardProperties prop){
		
		if(keys == null){
			return;
		}
		
		HashSet<String> values = new HashSet<String>();
		for(int i = 0; i < keys.size(); i++){
			Key key = keys.get(i);
			
			if(key.getUrl() != null){
				values.add(key.getUrl());
			}
			else if(key.getData() != null){
				values.add(String.valueOf(key.getData()));
			}
			else if(key.getText() != null){
				values.add(key.getText());
			}
		}
		
		if(values.size() > 0){
			r.add(this.table.addHeader(prop.name(), prop.ordinal()), String.join(VALUE_DELIMITER,values));
		}
	}
	
	/**
	 * Coordinates win over the geo URI; once either coordinate is present, both latitude and
	 * longitude columns are added, each at its index within Geo's sub-property list.
	 */
	private void parseGeo(Geo geo, VCardTable.Row r, VCardProperties prop){
		
		if(geo == null){
			return;
		}
		
		ArrayList<OtherProperties> subProperties = VCardPropertyNames.getProperties(prop);
		
		if(geo.getLatitude() != null || geo.getLongitude() != null){
			r.add(this.table.addHeader(
					OtherProperties.Latitude.getHeader(prop.name()), 
					prop, OtherProperties.Latitude, 
					subProperties.indexOf(OtherProperties.Latitude)), 
					geo.getLatitude());
			
			r.add(this.table.addHeader(
					OtherProperties.Longitude.getHeader(prop.name()), 
					prop, OtherProperties.Longitude, 
					subProperties.indexOf(OtherProperties.Longitude)), 
					geo.getLongitude());
		}
		else{
			// The URI is written under the plain "Geo" header, and only if GeoUri is listed among
			// Geo's sub-properties.
			if(geo.getGeoUri() != null && subProperties.contains(OtherProperties.GeoUri))
			{
				r.add(this.table.addHeader(prop.name(), prop.ordinal()), geo.getGeoUri());

			}
		}
		
	}
	
	/**
	 * Addresses are grouped into home, work or Other columns, for example "home Email"; HOME is
	 * checked before WORK, and a null type list leaves the key empty, giving " Email".
	 */
	private void parseEmails(List<Email> emails, VCardTable.Row r,VCardProperties prop){
		
		if(emails == null){
			return;
		}
		
		HashMap<String,HashSet<String>> mails = new HashMap<String,HashSet<String>>();
		String type = null;
		
		
		for(int i = 0; i < emails.size(); i++){
			Email emailProp = (Email) emails.get(i);
			type = "";
			if(emailProp.getValue() != null){
				if(emailProp.getTypes() != null){
					if (emailProp.getTypes().contains(EmailType.HOME)) { 
						type = EmailType.HOME.getValue();
					}
					else if (emailProp.getTypes().contains(EmailType.WORK)) { 
						type = EmailType.WORK.getValue();
					}
					else{
						type = "Other";
					}
				}
				HashSet<String> set = new HashSet<String>();
				if(mails.containsKey(type))
				{
					set = mails.get(type);
				}
				set.add(emailProp.getValue());
				mails.put(type, set);
			}	
		}	
		for(String k : mails.keySet()){
			r.add(this.table.addHeader(k.concat(HEADER_DELIMITER).concat(prop.name()), prop),String.join(VALUE_DELIMITER,mails.get(k)));
		}
	}
	
	/**
	 * Writes a single text value under the property name, skipping values that are empty.
	 */
	private void parseTextProperty(TextProperty property,VCardTable.Row r, VCardProperties prop)
	{
		
		if(property == null ) {
			 return;
		 }
		String value = property.getValue();
		if(!value.equals(null) && value.length() > 0)
		{
			r.add(this.table.addHeader(prop.name(), prop.ordinal()), value);
		}
	}
	
	/**
	 * Non-empty notes are joined in card order, and repeated notes are kept.
	 */
	private void parseNotes(List<Note> notes, VCardTable.Row r, VCardProperties prop)
	{
		if(notes == null){
			return;
		}
		ArrayList<String> values = new ArrayList<String>();
		for(int i = 0 ; i < notes.size(); i++)
		{
			
			if(notes.get(i).getValue().length() > 0){
				 values.add(notes.get(i).getValue());
			}
		}
		
		if(values.size() > 0)
		{
			r.add(this.table.addHeader(prop.name(), prop.ordinal()), String.join(VALUE_DELIMITER,values));
		}
		
	}
	/**
	 * All category values share one column whose header is the TYPE plus " Categories", or "
	 * Categories" when no type is set.
	 */
	private void parseCategories(Categories list,VCardTable.Row r, VCardProperties prop){
		
		if(list == null){
			return;
		}
		String type = "";
		if(list.getType() != null){
			type = list.getType();
		}
		List<String> values = list.getValues();
		if(values != null && values.size() > 0){
			r.add(
					this.table.addHeader(type.concat(HEADER_DELIMITER).concat(prop.name()),prop.ordinal())
					,String.join(VALUE_DELIMITER,values));
		}
	}
	
	/**
	 * Text is preferred when Text is among the place's sub-properties; otherwise the latitude and
	 * longitude pair is written, and a geo URI is used only when neither coordinate is present.
	 */
	private void parsePlace(PlaceProperty place, VCardTable.Row r, VCardProperties prop) {
		
		if(place == null){
			return;
		}
		ArrayList<OtherProperties> subProperties = VCardPropertyNames.getProperties(prop);
		
		if(place.getText() != null && subProperties.indexOf(OtherProperties.Text) != -1)
		{
			r.add(this.table.addHeader(
					prop.name(), 
					prop, OtherProperties.Text, 
					subProperties.indexOf(OtherProperties.Text)),
					 place.getText());
		}
		else{
			if(place.getLatitude() != null || place.getLongitude() != null){
				r.add(
						this.table.addHeader(
								OtherProperties.Latitude.getHeader(prop.name()), 
								prop, OtherProperties.Latitude,
								subProperties.indexOf(OtherProperties.Latitude)), 
						place.getLatitude());
				
				r.add(
						this.table.addHeader(
								OtherProperties.Longitude.getHeader(prop.name()), 
								prop, OtherProperties.Longitude, 
								subProperties.indexOf(OtherProperties.Longitude)),
						place.getLongitude());
			}
			else{
				if(place.getGeoUri() != null){
					r.add(this.table.addHeader(
							OtherProperties.GeoUri.getHeader(prop.name()), 
							prop, OtherProperties.GeoUri,
							subProperties.indexOf(OtherProperties.GeoUri)), 
							place.getGeoUri());
				}
			}
		}
	
		
	}
	
	/**
	 * All units of all organizations are flattened into one cell, for example ORG "Acme;Sales" and
	 * ORG "Beta" give "Acme,Sales,Beta".
	 */
	private void parseOrganization(List<Organization> org, VCardTable.Row r,VCardProperties prop){
		List<String> values  = new ArrayList<String>();
		for(int i = 0; i < org.size(); i++){
			List<String> list = org.get(i).getValues();
			if(list != null){
				for(int j = 0; j < list.size(); j++){
					values.add(list.get(j));
					
				}
			}
		}
		if(values.size() > 0)
		{
			r.add(this.table.addHeader(prop.name(), prop.ordinal()), String.join(VALUE_DELIMITER,values));
		}
	}
	
	/**
	 * A full date is formatted by VCardPropertyParserUtils.parseDate and ends the method; only
	 * when there is none is the partial date stored as the object itself, under the PartialDate
	 * sub-field.
	 */
	private void parseDate(DateOrTimeProperty date, VCardTable.Row r,VCardProperties prop){
		
		if(date == null) {
			return;
		}
		Object value = null;
		if(date.getDate() != null){
			value = VCardPropertyParserUtils.parseDate(date.getDate());
			r.add(this.table.addHeader(prop.name(),prop,OtherProperties.Date, 0), value);
			return;
		}
		if(date.getPartialDate() != null){
			value = date.getPartialDate();
			r.add(this.table.addHeader(prop.name(),prop,OtherProperties.PartialDate, 0), value);
		}
	}
	
	/**
	 * Walks StructuredName's sub-property list from VCardPropertyNames and writes each part that
	 * has a value; lists such as prefixes become comma-joined text.
	 */
	private void parseStructuredProperty(VCardProperties prop, StructuredName name, int count, VCardTable.Row r){
		
		if(name == null) {
			return;
		}
		ArrayList<OtherProperties> props = VCardPropertyNames.getProperties(prop);
		
		int subTypeIndex = 0;
		
		for(OtherProperties p : props){
			
			Object propValue = null;
			List<String> list = new ArrayList<String>();
			switch(p)
			{
				case Prefix:
					list = name.getPrefixes();
					if(list.size() > 0 ) {
						propValue = String.join(VALUE_DELIMITER, list);
						
					}
					break;
				case FirstName:					
					propValue = name.getGiven();
					break;
				case LastName:					
					propValue = name.getFamily();
					break;
				case Suffix:					
					list = name.getSuffixes();
					if(list.size() > 0 ) {
						propValue = String.join(VALUE_DELIMITER, list);
					}
					break;
				case AdditionalNames:					
					list = name.getAdditionalNames();
					if(list.size() > 0 ) {
						propValue = String.join(VALUE_DELIMITER, list);
					}
					break;
				case Group:					
					propValue = name.getGroup();
					break;
				default:
					break;
				
			}
			if(propValue != null){
				
				String header = p.getHeader(count);
				
				r.add(this.table.addHeader(header, prop , p, subTypeIndex), propValue);
			}
			
			// The index grows for every listed sub-property, even empty ones, so it always equals
			// the position in the sub-property list.
			subTypeIndex++;
		}		
	}
	
	/**
	 * Returns the image URL, else its alt id, else null; the caller skips null results.
	 */
	private String parseImageProperty(VCardProperties prop, ImageProperty image, VCardTable.Row r){
	
		if(image == null){
			return null;
		}
		if(image.getUrl() != null){
			return image.getUrl();
		}
		
		if(image.getAltId() != null){
			return image.getAltId();
		}
		return null;
	}
	
	/**
	 * Same pattern as parseStructuredProperty for one formatted name: each sub-field with a value
	 * is written under a header built from the property name and count, using its position in the
	 * sub-property list.
	 */
	private void parseFormattedNames(FormattedName name, VCardTable.Row r, VCardProperties property, int count){
		ArrayList<OtherProperties> props = VCardPropertyNames.getProperties(property);
		if(name == null) {
			return;
		}
		int subTypeIndex = 0;
		for(OtherProperties p : props){
			
			Object propValue = null;
			
			switch(p)
			{
		    	case Value:					
					propValue = name.getValue();
					break;
		    	case Type:					
					propValue =  name.getType();
					break;
				case AltId:					
					propValue = name.getAltId();
					break;
				case Pref:					
					propValue = name.getPref();
					break;
				case Language:					
					propValue = name.getLanguage();
					break;
				default:
					break;
			}
			
			if(propValue != null){
				
				String header = p.getHeader(property.name(),count);
				r.add(this.table.addHeader(header,property,p,subTypeIndex), propValue);
			}
			
			subTypeIndex++;
		}
		return;
	}
	
	/**
	 * An empty or null list returns early; null entries are skipped, and repeated sources share
	 * one entry in the single column.
	 */
	private void parseSource(List<Source> sourcelist, VCardTable.Row r, VCardProperties prop){
		
		if(sourcelist == null || ! (sourcelist.size() > 0) ){
			return;
		}
		Set<String> values = new HashSet<String>();

		for(int i = 0; i < sourcelist.size(); i++){
			Source source = sourcelist.get(i);
			if(source != null){
				
				values.add(source.getValue());
			}
		}
		if(values.size() > 0){
			r.add(this.table.addHeader(prop.name(), prop.ordinal()),String.join(VALUE_DELIMITER,values));
		}
	}
	
	
	/**
	 * Writes one column per address, its header formed from the address types followed by
	 * "Address", for example "home Address".
	 */
	private void parseAddress(List<Address> addressList, VCardTable.Row r,VCardProperties prop){
		
		VCardPropertyNames.getProperties(prop);
		
		for(int i = 0; i < addressList.size(); i++){
			Address address = addressList.get(i);
			List<AddressType> types = address.getTypes();
			// PREF is taken out of the type list so that it does not become part of the header
			// text.
			if(types.size() > 0 && types.contains(AddressType.PREF)){
				types.remove(AddressType.PREF);
			}
			String type = "";
			for(int j = 0 ; j < types.size(); j++){
				type = type.concat(types.get(j).getValue()).concat(HEADER_DELIMITER);
			}
			// Components are appended in order PO box, extended, street, locality, region, postal
			// code, country, each followed by a comma, for example "1 Main St,Springfield,12345,"
			// before the trim below.
			String value = ""; 
			if(address.getPoBoxes() != null && address.getPoBoxes().size() > 0){
				value = value.concat(String.join(VALUE_DELIMITER, address.getPoBoxes())).concat(VALUE_DELIMITER);
			}
			if(address.getExtendedAddress() != null && address.getExtendedAddress().length() > 0){
				value = value.concat(String.join(VALUE_DELIMITER,address.getExtendedAddresses())).concat(VALUE_DELIMITER);
			}
			if(address.getStreetAddresses() != null && address.getStreetAddresses().size() > 0){
				value = value.concat(String.join(VALUE_DELIMITER,address.getStreetAddresses())).concat(VALUE_DELIMITER);
			}
			if(address.getLocalities() != null && address.getLocalities().size() > 0){
				value = value.concat(String.join(VALUE_DELIMITER,address.getLocalities())).concat(VALUE_DELIMITER);
			}
			if(address.getRegions() != null && address.getRegions().size() > 0){
				value = value.concat(String.join(VALUE_DELIMITER,address.getRegions())).concat(VALUE_DELIMITER);
			}
			if(address.getPostalCode() != null){
				value = value.concat(String.join(VALUE_DELIMITER,address.getPostalCode())).concat(VALUE_DELIMITER);
			}
			if(address.getCountries() != null){
				value = value.concat(String.join(VALUE_DELIMITER,address.getCountries())).concat(VALUE_DELIMITER);
			}
			if(value.length() > 0)
			{
				// Removes the single trailing comma left by the last appended component.
				if(value.endsWith(VALUE_DELIMITER)){
					value = value.replaceAll(VALUE_DELIMITER+"$", "");
				}
				r.add(this.table.addHeader(type.concat(prop.name()), prop),value);
			}
			else if(address.getGeo() != null){
				
				r.add(this.table.addHeader(type.concat(OtherProperties.Geo.getHeader(prop.name())), prop), address.getGeo().toString());
			}
		}
		
	}

}
