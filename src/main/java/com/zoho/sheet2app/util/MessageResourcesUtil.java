/*
 * Resolves a message by loading, through reflection, a class named from a fixed prefix, the
 * CREATOR marker and the locale constant's name. It then reads the field named by the key on a new
 * instance.
 */
package com.zoho.sheet2app.util;

import com.zoho.sheet2app.importer.LocaleConstants;

import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Looks up localized error messages by key from the locale-specific MessageResources classes.
 */
public class MessageResourcesUtil {

    private static final Logger LOGGER = Logger.getLogger(MessageResourcesUtil.class.getName());

    private static final String MSGCLASSGENERICNAME = "com.zoho.sheet2app.util.MessageResources";  //No I18N


    public static String getErrorMessage(String key, LocaleConstants locale) {
        try {
            // For a constant named XX, this builds
            // com.zoho.sheet2app.util.MessageResources_CREATOR_XX. A null locale throws here and
            // takes the catch path.
            String classname = MSGCLASSGENERICNAME + "_" + "CREATOR" + "_" + locale.name();

            Class msgclass = Class.forName(classname);
            Field errorField = msgclass.getDeclaredField(key);
            Object msgobject = msgclass.newInstance();
            return errorField.get(msgobject).toString();
        } catch (Exception e) {
            String errorMsg = "SheetApp:: Error while setting locale class: " + e.getMessage(); //No I18N
            LOGGER.log(Level.SEVERE, errorMsg, e);
            // A missing class or field, a failed instantiation or a null field value all end here
            // with an empty string.
            return "";
        }
    }

}
