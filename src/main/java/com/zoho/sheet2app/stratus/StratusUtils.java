/*
 * Helpers that route every storage operation to an implementation chosen by installation type, and
 * build and clean bucket names.
 */
package com.zoho.sheet2app.stratus;

import com.adventnet.mfw.bean.BeanUtil;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.stratus.operation.StratusOpInterface;
import com.zoho.sheet2app.stratus.operation.StratusOperationManager;
import com.zoho.sheet2app.stratus.operation.StratusOperationResult;
import com.zoho.sheet2app.stratus.operation.StratusOperations;
import com.zoho.sheet2app.stratus.operation.parameters.StratusOperationParameters;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class StratusUtils {

    /**
     * Matches any single character that is not an ASCII letter or digit.
     */
    private static final Pattern BUCKET_NAME_VALIDATOR = Pattern.compile("[^A-Za-z0-9]");                                  //No I18N
    public static final Logger LOGGER = Logger.getLogger(StratusUtils.class.getName());


    /**
     * Removes every character the pattern matches, so "ab-c_1" becomes "abc1". A null value
     * throws.
     */
    public static String parseString(String value ){
          return BUCKET_NAME_VALIDATOR.matcher(value).replaceAll("");
    }

    /**
     * When ON_PREMISE_INSTALLATION is false, a bean looked up by interface name and organization
     * name runs the operation. When it is true, a new StratusOperationManager runs it. Any
     * exception from the lookup or the call is logged, and the caller gets a fresh result with no
     * object set.
     */
    public static StratusOperationResult executeOperation(StratusOperations operation, StratusOperationParameters parameters){
        try {
            if(!SheetAppConstants.ON_PREMISE_INSTALLATION) {
                StratusOpInterface obj = (StratusOpInterface) BeanUtil.lookup(StratusOpInterface.class.getSimpleName(), parameters.getOrganizationName());
                return obj.executeLocalOperation(operation,parameters);
            }
            StratusOpInterface obj = new StratusOperationManager();
            return obj.executeLocalOperation(operation,parameters);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception when fectching bean",e);
            return new StratusOperationResult();
        }
    }

    /**
     * Appends the service suffix, so "123" gives "123-s2a". A null zuid throws because concat is
     * called on it.
     */
    public static String getBucketName(String zuid) {
        return zuid.concat(StratusConstants.SERVICE_IDENTIFIER);
    }
}
