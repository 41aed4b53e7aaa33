/*
 * Keeps SheetAppConstants.ENABLE_CREATOR_GADGET_V1 in step with the configuration key of the same
 * name: registerConfigKeys subscribes the lazily created shared instance once, and each change
 * notification parses the new value into that flag.
 */
package com.zoho.sheet2app.service.constants;

import com.zoho.conf.Configuration;
import com.zoho.conf.ConfigurationListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SheetAppConfigListener implements ConfigurationListener {

    private static boolean isKeyRegistered = false;
    private static SheetAppConfigListener instance = null;
    private static final Logger LOGGER = Logger.getLogger(SheetAppConfigListener.class.getName());

    @Override
    public void valueChanged(String key, String value) {
        LOGGER.log(Level.INFO, "Key changed : {0} :: {1}", new Object[]{key, value});
        switch (key) {
            case "ENABLE_CREATOR_GADGET_V1":
                // Boolean.valueOf gives true only for "true" in any letter case; any other text,
                // null included, sets the flag false.
                SheetAppConstants.ENABLE_CREATOR_GADGET_V1 = Boolean.valueOf(value);
                break;
            // Other keys are logged above but otherwise ignored.
            default:
                break;
        }
    }

    public static synchronized SheetAppConfigListener getInstance() {
        if (instance == null) {
            instance = new SheetAppConfigListener();
        }
        return instance;
    }

    public static void registerConfigKeys() {
        if (!isKeyRegistered) {
            Configuration.registerKey("ENABLE_CREATOR_GADGET_V1", SheetAppConfigListener.getInstance());
            isKeyRegistered = true;
        }
    }

}
