/*
 * Holds the numeric action codes that request handlers read from an "action" parameter to pick an
 * operation, plus a reverse table from each code back to its constant's name. The table is filled
 * once, by reflection, when the class is first loaded, so getActionName needs no setup call. The
 * codes run from 0 to 74 in steps of one, then take sparse values from 501 and from 601. Every
 * value is distinct, so each code maps to exactly one name.
 */
package com.zoho.sheet2app.action;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActionConstants {
  private static final Logger LOGGER = Logger.getLogger(ActionConstants.class.getName());

  /**
   * DataCleaningActionManager compares the parsed action parameter against these values in its
   * switch, so renumbering a constant changes which request value selects that operation.
   */
  public static final int CREATE_APP = 0;
  public static final int GET_DOWNLOAD_LINK = 1;
  public static final int DELETE_APP = 2;
  public static final int LIST_APP = 3;
  public static final int PUSH_RECORDS = 4;
  public static final int GET_FORM_NAMES = 5;
  public static final int CREATE_APP_FROM_CREATOR = 6;
  public static final int CLOUD_UPLOAD = 7;
  public static final int CLOSE_APP = 8;

  public static final int APPEND_RECORDS = 9;
  public static final int FETCH_RECORDS = 10;
  public static final int PUSH_RECORDS_AWA = 11;
  public static final int ADD_FORM = 12; 

  public static final int DC_SORT = 13;
  public static final int DC_GET_COL = 14;
  public static final int DC_EXPORT = 15;
  public static final int DC_GET_TABLE = 16;
  public static final int DC_SET_CELL = 17;
  public static final int DC_GET_CELL = 18;
  public static final int DC_CLUSTER = 19;
  public static final int DC_REPLACE_CELL = 20;
  public static final int DC_REPLACE_CELLS = 21;
  public static final int DC_EXPLORE = 22;
  public static final int DC_INSERT_ROW = 23;
  public static final int DC_FILL_MISSING = 24;
  public static final int DC_FILL_DOWN = 25;
  public static final int DC_SPLIT_COLUMN = 26;
  public static final int DC_UNESCAPE_HTML =27;
  public static final int DC_DE_DUP = 28;
  public static final int DC_REPLACE_CELLS_BY_ID  = 29;
  public static final int DC_CHANGE_TEXT_CASE = 30;
  public static final int DC_FILTER = 31;
  public static final int DC_REPLACE_ROWS= 32;
  public static final int DC_REMOVE_ROWS = 33;
  public static final int DC_CLEAR_SORT = 34;
  public static final int DC_REMOVE_BLANKS = 35;
  public static final int DC_SUGGEST_DUPS = 36;
  public static final int DC_SET_HEADER = 37;
  public static final int DC_FILL_AVERAGE = 38;
  public static final int DC_FILL_MAX_OCCURRENCE = 39;
  public static final int DC_MERGE_COLUMNS = 40;
  public static final int DC_FIND_REPLACE = 41;
  public static final int DC_FIND = 42;
  public static final int DC_SPLIT_ADDRESS_PREVIEW = 43;

  public static final int ZCR_TRACK = 44;
  public static final int ZCR_STATUS_UPDATE = 45;
  public static final int DC_SPLIT_ADDRESS = 46;

  public static final int GET_TABLE_SUMMARY = 47;
  public static final int DC_GET_COL_BY_POS = 48;
  public static final int LINK_TABLE_RECORDS = 49;

  public static final int DC_UNDO = 50;
  public static final int DC_REDO = 51;
  
  public static final int DC_IS_UNIQUE_COLUMN = 52;
  public static final int DC_IS_SUBSET_COLUMN = 53;
  public static final int DC_SPLIT_NAME_COLUMN = 54;

  public static final int DC_APPLY_FILTER = 55;
  public static final int DC_CLEAR_FILTER = 56;
  
  public static final int DC_SPLIT_COLUMN_PREVIEW = 57;
  public static final int DC_SET_HEADER_VALUE = 58;
  public static final int DC_SELECT_COLUMN = 59;

  public static final int DC_IS_DECISION_BOX = 60;
  public static final int DC_VALIDATE_COLUMN = 61;
  public static final int DC_VALIDATE_CELL = 62;
  public static final int DC_HAS_BLANKS = 63;

  public static final int GET_FORM_FIELDS = 64;
  public static final int DC_DEDUPLICATE = 65;
  public static final int DC_FORMAT_PHONE_NUMBER = 66;
  
  public static final int DC_CLUSTER_V2 = 67;
  public static final int DC_VALIDATE_MULTI = 68;
  public static final int SMART_SUGGESTIONS = 69;

  public static final int DC_FORMAT_DATE_PREVIEW = 70;
  public static final int DC_FORMAT_DATE = 71;
  public static final int DC_REPLACE_HEADER_VALUES = 72;
  
  public static final int DC_GET_DATE_FORMAT = 73;
  public static final int VALIDATE_LOOKUP_COLUMN = 74;

  public static final int PARSE_UDS_FILE = 501;

  public static final int PRINT_FILE = 504;
    
  public static final int USER_APP_LIST = 507;

  public static final int READ_ERROR_REPORT = 508;
  public static final int UPDATE_RECORD_PUSH_STATUS = 510;
  public static final int RESUME_RECORD_PUSH = 511;
  public static final int RESET_PUSH = 512;

  public static final int SIMULATE_ZOS_RECEIVER = 601;
  public static final int MIGRATE_DATA_USING_FILE = 602;
  public static final int STREAM_FILE_TO_CLIENT = 603;

  /**
   * Raw map from Integer code to String field name. Only the static initializer below writes to
   * it, and only getActionName reads it.
   */
  private static HashMap actionMap = new HashMap();

  // Maps each integer constant's value to its field name
  static {
    // getFields returns only public fields, so the private LOGGER is never visited. The static int
    // constants come back boxed as Integer and pass the instanceof check.
    Object fieldValueObject = null;
    Field[] fields = ActionConstants.class.getFields();
    for (int i = 0, length = fields.length; i < length; i++) {
        try {
            // For a static field the argument to Field.get is ignored, so passing the Class object
            // works. For example, the CREATE_APP field yields Integer 0 and is stored as 0 ->
            // "CREATE_APP".
            fieldValueObject = ((Field) fields[i]).get(ActionConstants.class);
            if (fieldValueObject instanceof Integer) {
                actionMap.put((Integer) fieldValueObject, fields[i].getName());
            }
        } catch (Exception exception) {
            // A field that cannot be read is logged and skipped, leaving its code without a name
            // rather than stopping class loading.
            LOGGER.log(Level.WARNING, null, exception);
        }
    }
  }
  
  /**
   * Looks the code up in the reflected table. An unknown code or null yields null, so callers that
   * print the name must allow for that.
   */
  public static String getActionName (Integer actionConstant){
      return (String)actionMap.get(actionConstant);
  }
}
