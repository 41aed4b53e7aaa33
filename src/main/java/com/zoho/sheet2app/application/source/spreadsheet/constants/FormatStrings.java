/*
 * Maps the date and time style codes from StyleConstants to their format pattern strings, built
 * once into a read-only map.
 */
package com.zoho.sheet2app.application.source.spreadsheet.constants;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FormatStrings 
{
	/**
	 * Built when the class is initialized. A code with no entry, such as GENERAL or any other
	 * non-date style, looks up as null.
	 */
	public static final Map<Integer, String> DATE = createFormatStrings();

  private static Map<Integer, String> createFormatStrings() {
    Map<Integer, String> map = new HashMap<Integer, String>();
    map.put(StyleConstants.DATE1, "m/d/yy");
    map.put(StyleConstants.DATE2, "d-mmm-yy");
    map.put(StyleConstants.DATE3, "d-mmm");
    map.put(StyleConstants.DATE4, "mmm-yy");
    map.put(StyleConstants.TIME1, "h:mm AM/PM");
    map.put(StyleConstants.TIME2, "h:mm:ss AM/PM");
    map.put(StyleConstants.TIME3, "h:mm");
    map.put(StyleConstants.TIME4, "h:mm:ss");
    map.put(StyleConstants.TIME5, "m/d/yy h:mm");
    map.put(StyleConstants.TIME6, "mm:ss");
    map.put(StyleConstants.TIME7, "h :mm:ss");
    map.put(StyleConstants.TIME8, "mm:ss.0");
    // The wrapper makes put and remove throw UnsupportedOperationException, so no caller can alter
    // the shared table.
    return Collections.unmodifiableMap(map);
  }
}
