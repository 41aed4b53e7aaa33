/*
 * Holds the result of TimeConversion.parseTime: the 12/24-hour mode and AM/PM flag read from the
 * suffix, and the validated LocalTime. The defaults mean 24-hour time with no suffix, and time
 * stays null until it is set.
 */
package com.zoho.sheet2app.cstore.column.validator;

import java.time.LocalTime;

public class TimeObject
{
    private boolean isInternationlTime = true;
    private boolean isAM = false;
    private LocalTime time = null;

    public boolean isAM()
    {
        return isAM;
    }

    public void setAM( boolean isAM )
    {
        this.isAM = isAM;
    }

    public boolean isInternationlTime()
    {
        return isInternationlTime;
    }

    public void setInternationlTime( boolean isInternationlTime )
    {
        this.isInternationlTime = isInternationlTime;
    }

    public LocalTime getTime()
    {
        return time;
    }

    public void setTime( LocalTime time )
    {
        this.time = time;
    }
}
