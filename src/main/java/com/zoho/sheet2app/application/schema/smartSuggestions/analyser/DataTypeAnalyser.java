/*
 * Classifies each cell of a column into a data or string type and records the results in one
 * SuggestionsDataTypeProperties object that every method writes to. The main path is
 * getColumnProperties: for each row it trims the values, records empty cells as missing and skips
 * them, optionally records HTML entities and strips wrapping quotes, then runs getEntityType and
 * the English-content check, using a running row index as the row id. After the loop,
 * standardizeHeaders reworks phone and ID-header classifications from counts gathered during the
 * scan, so it must run only after all rows are recorded. The other public scan methods reuse the
 * same helpers for narrower passes.
 */
package com.zoho.sheet2app.application.schema.smartSuggestions.analyser;

import com.zoho.sheet2app.application.schema.DataType;
import com.zoho.sheet2app.application.schema.Value;
import com.zoho.sheet2app.application.schema.column.properties.type.NumericType;
import com.zoho.sheet2app.application.schema.column.properties.type.StringType;
import com.zoho.sheet2app.application.schema.smartSuggestions.SuggestionsParams;
import com.zoho.sheet2app.application.schema.smartSuggestions.properties.SuggestionsDataTypeProperties;
import com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils.DateConversion;
import com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils.DateObject;
import com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils.HeaderNameAnalyserUtils;
import com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils.TimeConversion;
import com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils.TimeObject;
import com.zoho.sheet2app.application.schema.smartSuggestions.validatorUtils.ValidatorUtils;
import com.zoho.sheet2app.validator.FingerprintUtil;

import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.StringEscapeUtils;

public class DataTypeAnalyser
{
  /**
   * Accumulator that lives as long as the analyser; every scan method on one instance writes into
   * this same object.
   */
  private SuggestionsDataTypeProperties colprops;

  public DataTypeAnalyser( SuggestionsParams params )
  {
    colprops = new SuggestionsDataTypeProperties( params.getFetchRowIds(), params.getFetchValues(), params.getEntityTypes() );
  }

  private static boolean isPhone( String value )
  {
    return HeaderNameAnalyserUtils.doesHeaderMatchDataType( value, "PHONE_NUMBER" );
  }

  /**
   * Callers trim before calling, so whitespace-only cells also count as missing; value must not be
   * null.
   */
  private static boolean isMissing( String value )
  {
    return value.length() == 0;
  }

  /**
   * True when HTML4 unescaping changes the string, i.e. it holds at least one entity: "a &amp; b"
   * becomes "a & b" and is flagged.
   */
  private static boolean isHTMLEntity( String value )
  {
    String escapedValue = StringEscapeUtils.unescapeHtml4( value );
    return !escapedValue.equals( value );
  }

  /**
   * Row ids are the zero-based position of each value in the iterator, counting missing rows too.
   * Returns the shared colprops object itself.
   */
  public SuggestionsDataTypeProperties getColumnProperties( Iterator<Value> col, boolean getHTMLEscapes, String header, boolean getCheckQuotes )
  {
    int count = 0;
    while( col.hasNext() )
    {
      Value next = col.next();
      String actualValue = next.getActualValue().trim();
      String displayValue = next.getDisplayValue().trim();

      // Missing rows still advance the row id but get no type, HTML or language entry.
      if( checkMissing( count, displayValue ) )
      {
        count++;
        continue;
      }

      if( getHTMLEscapes )
      {
        // Checked on the display value before quote stripping, so the recorded value keeps any
        // quotes.
        checkHTMLEntity( count, displayValue );
      }

      if( getCheckQuotes )
      {
        // Stripping happens before type detection, so a cell shown as "42" in quotes is typed from
        // 42.
        displayValue = escapeQuotes( count, displayValue );
      }

      getEntityType( count, actualValue, displayValue );
      checkIfNotEnglish( count, displayValue );

      count++;
    }
    // Must follow the loop because it reads counts and flags built up across all rows.
    standardizeHeaders( header );
    return colprops;
  }

  /**
   * Removes at most one wrapping pair; double quotes are tested first, so a value wrapped in
   * double quotes never sets hasSingleQuotes.
   */
  private String escapeQuotes( int rowId, String value )
  {
    if( ValidatorUtils.beginsAndEndsWith( value, "\"" ) )
    {
      value = ValidatorUtils.replaceStartAndEnd( value, "\"" );
      colprops.setAddedProperty( "hasDoubleQuotes", true );
    }
    else if( ValidatorUtils.beginsAndEndsWith( value, "\'" ) )
    {
      value = ValidatorUtils.replaceStartAndEnd( value, "\'" );
      colprops.setAddedProperty( "hasSingleQuotes", true );
    }
    return value;
  }

  private boolean checkHTMLEntity( int rowId, String value )
  {
    if( isHTMLEntity( value ) )
    {
      colprops.addColumnProperty( "htmlEscapes", rowId, value );
      return true;
    }
    return false;
  }

  private boolean isEnglishContent(String value)
  {
    return FingerprintUtil.isOnlyEnglishContent( value );
  }
  
  private void checkIfNotEnglish(int rowId, String value)
  {
    // Sets notEnglish to true for this value when it is not English-only content.
    colprops.setAddedProperty( "notEnglish", !isEnglishContent( value ) );
  }
  private boolean checkMissing( int rowId, String value )
  {
    if( isMissing( value ) )
    {
      colprops.addColumnProperty( "missing", rowId, value );
      return true;
    }
    return false;
  }

  /**
   * Ordered checks where the first match records one entry and returns: time, date or date-time,
   * number, decimal, then text. The time check uses the display value when it differs from the
   * actual one; the date parse always uses the display value; numeric checks use the actual value.
   * The stored value is always actualValue.
   */
  private void getBasicType( int rowId, String actualValue, String displayValue )
  {
    String dateCheckValue = actualValue;
    if( !actualValue.equals( displayValue ) )
    {
      dateCheckValue = displayValue;
    }

    if( ValidatorUtils.isValidTime( dateCheckValue ) )
    {
      colprops.addColumnProperty( DataType.TIME.toString(), rowId, actualValue );
      return;
    }

    DateObject parsedDate = DateConversion.parseDate( displayValue );
    if( parsedDate != null )
    {
      if( parsedDate.getIsDateTime() )
      {
        colprops.addColumnProperty( DataType.DATE_TIME.toString(), rowId, actualValue );
      }
      else
      {
        colprops.addColumnProperty( DataType.DATE.toString(), rowId, actualValue );
      }
      return;
    }

    if( ValidatorUtils.isValidNumber( actualValue ) )
    {
      colprops.addColumnProperty( DataType.NUMBER.toString(), rowId, actualValue );
      return;
    }

    if( ValidatorUtils.isValidDecimal( actualValue ) )
    {
      colprops.addColumnProperty( DataType.DECIMAL.toString(), rowId, actualValue );
      return;
    }

    if( ValidatorUtils.isValidText( actualValue ) )
    {
      colprops.addColumnProperty( DataType.TEXT.toString(), rowId, actualValue );
      return;
    }
    else
    {
      colprops.addColumnProperty( DataType.TEXT.toString(), rowId, actualValue );
    }

  }

  /**
   * Ordered cascade where the first match records one entry and returns: multi-line,
   * letters-and-spaces single line, unformatted number or decimal, time, date, percent/URL/email,
   * currency, formatted number or decimal, phone, then single line. For example "Jane Doe" matches
   * the letters-and-spaces test and is single line before any other check runs.
   */
  public void getEntityType( int rowId, String actualValue, String displayValue )
  {
    boolean numberCheck = true;
    
    if( ValidatorUtils.isValidMultiLine( displayValue ) )
    {
      colprops.addColumnProperty( StringType.MULTI_LINE.toString(), rowId, actualValue );
      return;
    }
    
    if( StringUtils.isAlphaSpace( displayValue ) )
    {
      colprops.addColumnProperty( StringType.SINGLE_LINE.toString(), rowId, actualValue );
      return;
    }
    
    // Equal actual and display values mean the cell shows its raw value, so number checks run
    // early and numberCheck stops them repeating further down. When they differ, time, date,
    // percent and currency are tried on the display value first.
    if( actualValue.equals( displayValue ) )
    {
      numberCheck = false;
      if( ValidatorUtils.isValidNumber( actualValue ) )
      {
        // A number that also fits a phone format stays NUMBER but carries the phone flag;
        // hasCountryCode comes from the stricter isValidPhoneNumber test.
        boolean isAlsoPhone = ValidatorUtils.isValidPhoneNumberFormat( actualValue );
        if( isAlsoPhone )
        {
          colprops.setAddedProperty( "hasCountryCode", ValidatorUtils.isValidPhoneNumber( actualValue ) );
        }
        colprops.addColumnProperty( DataType.NUMBER.toString(), rowId, actualValue, isAlsoPhone, false );
        return;
      }
      if( ValidatorUtils.isValidDecimal( actualValue ) )
      {
        colprops.addColumnProperty( DataType.DECIMAL.toString(), rowId, actualValue );
        return;
      }
    }

    // The parsed time also tells whether milliseconds are present, stored as an added property.
    TimeObject parsedTime = TimeConversion.parseTime( displayValue, true );
    if( parsedTime != null )
    {
      colprops.addColumnProperty( DataType.TIME.toString(), rowId, actualValue );
      colprops.setAddedProperty( "hasMilliSeeconds", parsedTime.isHasMilli() );
      return;
    }

    DateObject parsedDate = DateConversion.parseDate( displayValue );
    if( parsedDate != null )
    {

      boolean hasMilliseconds = false;
      if( parsedDate.getIsDateTime() )
      {
        colprops.addColumnProperty( DataType.DATE_TIME.toString(), rowId, actualValue );
        // hasMilliseconds is derived as the negation of isSeconds on the parsed date.
        hasMilliseconds = !parsedDate.isSeconds();
      }
      else
      {
        colprops.addColumnProperty( DataType.DATE.toString(), rowId, actualValue );
      }

      // True when the date parser reports a timestamp or the date-time branch set hasMilliseconds.
      colprops.setAddedProperty( "hasTimeStamp", parsedDate.isTimeStamp() || hasMilliseconds );

      // Also records the date formats the parser matched, under this row.
      colprops.addColumnProperty( parsedDate.getFormats(), rowId, actualValue );
      return;
    }


    // Percent, URL and email are only tried when the display value has a character other than
    // letters, digits or spaces, so "abc123" skips them.
    if( !StringUtils.isAlphanumericSpace( displayValue ) )
    {
      if( ValidatorUtils.isValidPercent( displayValue ) )
      {
        colprops.addColumnProperty( NumericType.PERCENT.toString(), rowId, actualValue );
        return;
      }
      if( ValidatorUtils.isURL( displayValue ) )
      {
        colprops.addColumnProperty( StringType.URL.toString(), rowId, actualValue );
        return;
      }
      if( ValidatorUtils.isValidEmail( displayValue ) )
      {
        colprops.addColumnProperty( StringType.EMAIL.toString(), rowId, actualValue );
        return;
      }
    }

    if( ValidatorUtils.isValidCurrency(displayValue) )
    {
      colprops.addColumnProperty( NumericType.CURRENCY.toString(), rowId, actualValue );
      return;
    }
    
    if(numberCheck)
    {
      if( ValidatorUtils.isValidNumber( actualValue ) )
      {
        boolean isAlsoPhone = ValidatorUtils.isValidPhoneNumberFormat( actualValue );
        if( isAlsoPhone )
        {
          colprops.setAddedProperty( "hasCountryCode", ValidatorUtils.isValidPhoneNumber( actualValue ) );
        }
        colprops.addColumnProperty( DataType.NUMBER.toString(), rowId, actualValue, isAlsoPhone, false );
        return;
      }

      if( ValidatorUtils.isValidDecimal( actualValue ) )
      {
        colprops.addColumnProperty( DataType.DECIMAL.toString(), rowId, actualValue );
        return;
      }
    }
    
    // Phone format is tested on the display value, but the country-code and format flags come from
    // the actual value.
    if( ValidatorUtils.isValidPhoneNumberFormat( displayValue ) )
    {
      colprops.addColumnProperty( StringType.PHONE_NUMBER.toString(), rowId, actualValue );
      colprops.setAddedProperty( "hasCountryCode", ValidatorUtils.isValidPhoneNumber( actualValue ) );
      colprops.setAddedProperty( "validPhoneFormat", ValidatorUtils.isValidPhoneFormat( actualValue ) );
      return;
    }
    if( ValidatorUtils.isValidSingleLine( displayValue ) )
    {
      // The extra argument records whether the single-line text contains digits.
      colprops.addColumnProperty( StringType.SINGLE_LINE.toString(), rowId, actualValue, false, ValidatorUtils.containsNumber( displayValue ) );
      return;
    }
    
    // Anything left unclassified falls back to single line.
    colprops.addColumnProperty( StringType.SINGLE_LINE.toString(), rowId, actualValue );
    
  }

  /**
   * Phone standardization is enabled when any row set hasCountryCode or the header matches the
   * phone pattern; otherwise it is enabled when the validPhoneFormat value equals the PHONE_NUMBER
   * count and getPhoneAndNumberSize is 0. With no phone rows both sides are 0, so the second test
   * holds whenever that size is 0.
   */
  public void standardizeHeaders( String header )
  {
    boolean shouldStandardizePhone = colprops.getAddedProperty( "hasCountryCode" ) > 0|| isPhone( header );
    if(!shouldStandardizePhone)
    {
      shouldStandardizePhone = colprops.getAddedProperty( "validPhoneFormat" ) == colprops.getCount( StringType.PHONE_NUMBER.toString() ) && colprops.getPhoneAndNumberSize()==0;
    }
    colprops.standardizePhoneType(shouldStandardizePhone);
    normalizeHeaders(header);
  }
  
  /**
   * A header matching the ID pattern moves currency and phone entries to single line, leaving such
   * columns with neither classification.
   */
  private void normalizeHeaders(String header)
  {
    if( HeaderNameAnalyserUtils.doesHeaderMatchDataType( header, "ID" ) )
    {
      colprops.changeProperty( "CURRENCY", "SINGLE_LINE" );
      colprops.changeProperty( "PHONE_NUMBER", "SINGLE_LINE" );
    }
  }
  
  public SuggestionsDataTypeProperties getColumnProperties()
  {
    return colprops;
  }

  /**
   * Same as the one-argument form followed by header standardization.
   */
  public void getEntityProperties( Iterator<Value> col, String header )
  {
    getEntityProperties( col );
    standardizeHeaders( header );
  }

  /**
   * The missing check uses the trimmed actual value, but getEntityType receives the untrimmed
   * actual and display values; no HTML, quote or language checks run here.
   */
  public void getEntityProperties( Iterator<Value> col )
  {
    int count = 0;
    while( col.hasNext() )
    {
      Value next = col.next();
      String actualValue = next.getActualValue().trim();
      if( checkMissing( count, actualValue ) )
      {
        count++;
        continue;
      }

      getEntityType( count, next.getActualValue(), next.getDisplayValue() );

      count++;
    }
  }

  /**
   * Only records missing rows; all other rows just advance the row id.
   */
  public void getMissingValues( Iterator<Value> col )
  {
    int count = 0;
    while( col.hasNext() )
    {
      Value next = col.next();
      String actualValue = next.getActualValue().trim();
      if( checkMissing( count, actualValue ) )
      {
        count++;
        continue;
      }
      count++;
    }
  }

  /**
   * Does not skip empty cells; every row advances the row id whether or not it holds an entity.
   */
  public void getHTMLEscapeValues( Iterator<Value> col )
  {
    int count = 0;
    while( col.hasNext() )
    {
      Value next = col.next();
      String actualValue = next.getActualValue().trim();
      if( isHTMLEntity( actualValue ) )
      {
        colprops.addColumnProperty( "htmlEscapes", count, actualValue );
      }
      count++;
    }
  }

  /**
   * Runs the shorter getBasicType cascade, with missing rows recorded and skipped as in the other
   * scans.
   */
  public void getBasicTypes( Iterator<Value> col )
  {
    int count = 0;
    while( col.hasNext() )
    {
      Value next = col.next();
      String actualValue = next.getActualValue().trim();
      String displayValue = next.getActualValue().trim();

      if( checkMissing( count, displayValue ) )
      {
        count++;
        continue;
      }

      getBasicType( count, actualValue, displayValue );

      count++;
    }
  }
  
  
}
