/*
 * Parses time-of-day strings such as "14:05:30", "2.30 pm" or "08:25:45.000" into a LocalTime and
 * reformats them. parseTime checks the whole trimmed string against TIME_PATTERN and reads the
 * AM/PM suffix and separator from the match. splitTimeValue then breaks the text on ':' and '.'
 * into up to four numeric tokens. validateTime maps those tokens by position to hour, minute,
 * second and fraction using timeLabels. Range failures, non-numeric tokens and null input all end
 * as a null result rather than an exception, and isValidTime and convertTime are thin wrappers
 * over parseTime.
 */
package com.zoho.sheet2app.cstore.column.validator;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeConversion
{
    /**
     * Positional labels for the split tokens: index 0 is the hour, 1 the minute, 2 the second and
     * 3 the fractional part. The static block fills it once.
     */
    private static ArrayList<String> timeLabels = new ArrayList<String>();
    /**
     * Requires a 1-2 digit hour plus one or two 1-2 digit parts, each after a ':' or '.'
     * separator; a trailing '.digits' fraction and an AM/PM suffix are optional. The named group
     * delimit keeps the separator of the last repetition, and the group format keeps the suffix.
     */
    private final static String TIME_REGEX = "(\\d{1,2})((?:(?<delimit>[:.])\\s*\\d{1,2}){0,2})\\s*(?:[.]\\s*\\d+)*?\\s*(?<format>AM|PM|am|pm)?$";
    private final static Pattern TIME_PATTERN = Pattern.compile( TIME_REGEX );

    static
    {
        ArrayList<String> aList = new ArrayList<String>();
        aList.add( "HH" );
        aList.add( "mm" );
        aList.add( "ss" );
        aList.add( "s" );

        timeLabels = aList;
    }

    public static boolean isValidTime( String value )
    {
        // Always uses strict mode, so a 24-hour value written with '.' separators, like
        // "13.00.00", is rejected.
        TimeObject obj = parseTime( value, true );

        return ( obj != null );
    }

    private static LocalTime validateTime( ArrayList<String> timeTokens, boolean isInternationalTime, boolean isAM )
    {
        // More than four tokens would index past timeLabels.
        if( timeTokens.size() > 4 )
        {
            return null;
        }

        int hour = 0, min = 0, sec = 0, milli = 0;

        try
        {
            for( int i = 0;  i < timeTokens.size(); i++ )
            {
                String token = timeLabels.get( i );
                // Null for non-numeric text; unboxing it in the checks below throws
                // NullPointerException, which is caught at the end so the whole time is rejected.
                Integer tokenValue = getNumericValue( timeTokens.get( i ) );

                switch( token )
                {
                    case "HH":
                        if( TimeConversion.validateHour( tokenValue, isInternationalTime ) )
                        {
                            hour = getHour( tokenValue, isInternationalTime, isAM );
                        }
                        else
                        {
                            return null;
                        }

                        break;
                    case "mm":
                        if( TimeConversion.validateMinuteAndSecond( tokenValue ) )
                        {
                            min = tokenValue;
                        }
                        else
                        {
                            return null;
                        }

                        break;
                    case "ss":
                        if( TimeConversion.validateMinuteAndSecond( tokenValue ) )
                        {
                            sec = tokenValue;
                        }
                        else
                        {
                            return null;
                        }

                        break;
                    case "s":
                        // The fraction is scaled by its digit count, so ".5" and ".500" both
                        // add 500 ms.
                        if( TimeConversion.validateMilliSecond( tokenValue ) )
                        {
                            String fraction = timeTokens.get( i ).trim();
                            // Example: "10:30:15.25" gives token "25", which has two digits, so 25
                            // * 10 = 250 ms.
                            milli = fraction.length() <= 3 ? tokenValue * (int) Math.pow( 10, 3 - fraction.length() )
                                    : tokenValue / (int) Math.pow( 10, fraction.length() - 3 );
                        }
                        else
                        {
                            return null;
                        }

                        break;
                }
            }

            // Parts missing from the input stay 0, so "9:15" becomes 09:15:00.
            return getLocalTime( hour, min, sec, milli );
        }
        catch( NullPointerException e )
        {
            return null;
        }
    }

    private static LocalTime getLocalTime( int hr, int min, int sec, int milli )
    {
        // milli is below 1000 after validation, so the addition stays within the same second.
        return LocalTime.of( hr, min, sec ).plus( milli,  ChronoUnit.MILLIS );
    }

    private static Integer getNumericValue( String token )
    {
        int tokenValue = 0;

        try
        {
            // Trimming drops spaces left after a separator or after the suffix is removed, as in
            // "10: 30 PM".
            tokenValue = Integer.parseInt( token.trim() );
        }
        catch( NumberFormatException e )
        {
            return null;
        }

        return tokenValue;
    }

    public static TimeObject parseTime( String value, boolean isStrict )
    {
        try
        {
            TimeObject obj = null;

            value = value.trim();
            // Dropping 'Z' lets an ISO UTC suffix pass, as in the example; the time is not shifted
            // for any zone.
            value = value.replace( "Z", "" ); //2001-01-04T08:25:45.000Z
            Matcher m = TIME_PATTERN.matcher( value );

            if( !m.matches() )
            {
                return null;
            }

            obj = new TimeObject();

            String timeZone = m.group( "format" );
            if( timeZone != null )
            {
                // A suffix switches to 12-hour rules: the hour must be 1-12 and getHour converts
                // it.
                obj.setInternationlTime( false );

                // The suffix is stripped before splitting so it does not end up inside the last
                // numeric token.
                value = value.replaceAll( "AM|PM|am|pm", "" );
                timeZone = timeZone.toLowerCase();

                if( timeZone.equals( "am" ) )
                {
                    obj.setAM( true );
                }
                else
                {
                    obj.setAM( false );
                }
            }

            String delimiter = m.group( "delimit" );
            if( delimiter == null )
            {
                // A bare number such as "8 PM" has no separator and is rejected.
                return null;
            }

            if( delimiter.equals( "." ) && isStrict && obj.isInternationlTime() ) //In Strict validation, 13.00.00 is not valid
            {
                return null;
            }

            ArrayList<String> timeTokens = splitTimeValue( value );

            LocalTime time = TimeConversion.validateTime( timeTokens, obj.isInternationlTime(), obj.isAM() );

            obj.setTime( time );

            // Callers only ever get a TimeObject whose time is set; an invalid time yields null
            // instead.
            if( time == null )
            {
                obj = null;
            }

            return obj;
        }
        catch( NullPointerException e )
        {
            return null;
        }
    }

    private static ArrayList<String> splitTimeValue( String value )
    {
        // Example: "10:30:15.250" yields ["10", "30", "15", "250"]; ':' and '.' are treated alike
        // here.
        String[] timeTokenArray = value.split( ":" );

        ArrayList<String> timeTokens = new ArrayList<String>();

        for( int i = 0; i < timeTokenArray.length; i++ )
        {
            String val = timeTokenArray[ i ];
            String[] temp_val = val.split( "\\." );

            for( int j = 0; j < temp_val.length; j++ )
            {
                timeTokens.add( temp_val[ j ] );
            }
        }

        return timeTokens;
    }

    private static boolean validateHour( int tokenValue, boolean isInternationaTime )
    {
        if( isInternationaTime )
        {
            if( tokenValue >= 0 && tokenValue < 24 )
            {
                return true;
            }

            return false;
        }
        else
        {
            // 12-hour values run from 1 to 12, so 0 with AM/PM is rejected.
            if( tokenValue > 0 && tokenValue <= 12 )
            {
                return true;
            }

            return false;
        }
    }

    private static int getHour( int tokenValue, boolean isInternationalTime, boolean isAM )
    {
        if( isInternationalTime )
        {
            return tokenValue;
        }
        else if( isAM )
        {
            // 12 AM is midnight
            return tokenValue == 12 ? 0 : tokenValue;
        }
        else
        {
            // 12 PM is noon
            if( tokenValue == 12 )
            {
                return 12;
            }
            else
            {
                // Example: 3 PM gives 15.
                return 12 + tokenValue;
            }
        }
    }

    private static boolean validateMinuteAndSecond( int tokenValue )
    {
        if( tokenValue >= 0 && tokenValue < 60 )
        {
            return true;
        }

        return false;
    }

    private static boolean validateMilliSecond( int tokenValue )
    {
        if( tokenValue >= 0 && tokenValue < 1000 )
        {
            return true;
        }

        return false;
    }

    public static String convertTime( String inputTime, DateTimeConversionProperties props )
    {
        String outputTime = "";

        try
        {
            // A null result from parseTime makes the next dereference throw NullPointerException,
            // and the catch turns that into a null output.
            TimeObject time = parseTime( inputTime, props.isStrict() );

            if( !props.isIncludeMilliSeconds() )
            {
                // Example: 10:30:15.250 becomes 10:30:15.
                time.setTime( time.getTime().truncatedTo( ChronoUnit.SECONDS ) );
            }

            outputTime = convertTimeFormat( time.getTime(), props.getOutputFormat() );
        }
        catch( NullPointerException e )
        {
            outputTime = null;
        }

        return outputTime;
    }

    public static String convertTimeFormat( LocalTime time, String outputFormat )
    {
        // An invalid pattern makes ofPattern throw IllegalArgumentException, which convertTime
        // does not catch.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern( outputFormat );

        return formatter.format( time );
    }
}
