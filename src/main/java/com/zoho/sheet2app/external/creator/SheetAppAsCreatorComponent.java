/*
 * Starts the spreadsheet-to-app component inside a host application, then serves resource paths
 * and CSRF names from the stored configuration. create validates the configuration, loads the
 * Aspose license, adds two property files, installs the on-premise API implementation, picks a
 * Redis-backed or in-memory data store and sets the object storage system, in that order. The
 * configuration is stored only as the last step, so the path and CSRF getters work only after
 * create has returned without an exception.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.cache.cg.RedisConnectionPoolHandler;
import com.zoho.sheet2app.application.source.spreadsheet.SpreadsheetToAppConverter;
import com.zoho.sheet2app.cstore.DataStoreInterface;
import com.zoho.sheet2app.cstore.DataStoreManager;
import com.zoho.sheet2app.cstore.RedisHashMapManager;
import com.zoho.sheet2app.cstore.base.memory.InMemoryHashMapManager;
import com.zoho.sheet2app.cstore.ext.RedisCstoreSettings;
import com.zoho.sheet2app.cstore.ext.RedisCustomConnection;
import com.zoho.sheet2app.redis.RedisHelper;
import com.zoho.sheet2app.service.constants.PropertiesUtil;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.stratus.operation.ObjectStorageManager;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SheetAppAsCreatorComponent
 {

    private static final Logger LOGGER = Logger.getLogger(SheetAppAsCreatorComponent.class.getName());

    /**
     * The two property files and the license file are looked up by these fixed names inside the
     * directories given in the configuration.
     */
    private static final String COMMON_PROPS_FILE_NAME = "sheet2app_on_premise_properties.conf";
    private static final String CREATOR_PROPS_FILE_NAME = "zcreator_properties.conf";
    private static final String ASPOSE_LICENSE_FILE_NAME = "Aspose.Total.Java.lic";
    private static SheetAppConfiguration config;
    /**
     * Throws from validateConfig before any global setting changes if a required path or CSRF name
     * is missing; a failure in a later step, such as Redis setup, leaves the earlier steps applied
     * and config unset.
     */
    public static void create(SheetAppConfiguration config) throws Exception {

        LOGGER.log(Level.INFO, "Initialising sheetapp as creator component...");

        validateConfig(config);

        LOGGER.log(Level.INFO, "Loading aspose license file...");
        SpreadsheetToAppConverter.loadAsposeLicense(config.getAsposeLicensePath() + File.separator + ASPOSE_LICENSE_FILE_NAME);
        initSheetAppConstants(config.getPropertiesPath());
        initCreatorAPIManager();
        initDataStoreManager(config);
        // A null storage system is passed on as is; validateConfig only logs that case.
        ObjectStorageManager.setAPIInterface(config.getStorageSystem()); 
        SheetAppAsCreatorComponent.config= config;

    }

    /**
     * Each required value is checked in turn and the first missing one aborts with its own
     * message; both CSRF names must be set.
     */
    private static void validateConfig(SheetAppConfiguration config) throws Exception {
        if (config.getPropertiesPath() == null) {
            throw new Exception("Sheet2App Component Initialisation Error - path of properties file is not set");
        }

        if (config.getAsposeLicensePath() == null) {
            throw new Exception("Sheet2App Component Initialisation Error - path of aspose license file is not set");
        }

        if (config.getClientResourcesPath() == null) {
            throw new Exception("Sheet2App Component Initialisation Error - path of client resources is not set");
        }

        if (config.getCsrfParamName() == null || config.getCsrfCookieName() == null) {
            throw new Exception("Sheet2App Component Initialisation Error - CSRF config is not set");
        }

        if (config.getStorageSystem() == null) {
            LOGGER.log(Level.INFO, "Storage system not set");
        }
    }

    private static void initSheetAppConstants(String path) {
        LOGGER.log(Level.INFO, "Configuring properties...");
        // The common file is added before the creator-specific one.
        PropertiesUtil.addToSheetappProperties(path + File.separator + COMMON_PROPS_FILE_NAME);
        PropertiesUtil.addToSheetappProperties(path + File.separator + CREATOR_PROPS_FILE_NAME);
    }

    private static void initCreatorAPIManager() {
        // Installs the on-premise implementation as the API interface used through
        // CreatorAPIManager.
        CreatorAPIInterface apiInterface = new CreatorOnpremiseAPI();
        CreatorAPIManager.setAPIInterface(apiInterface);
    }

    private static void initDataStoreManager(SheetAppConfiguration config) {
        if (config.isUseRedis()) {
            try {
                LOGGER.log(Level.INFO, "Initialising Sheet2App grid Redis...");
                // A redisDatabase of -1, the configuration default, selects
                // SheetAppConstants.SHEETAPP_REDIS_DATABASE; any other value is used as given.
                RedisConnectionPoolHandler.initialize(SheetAppConstants.SHEETAPP_REDIS_POOL_NAME, SheetAppConstants.SHEETAPP_REDIS_MAX_ACTIVE_CONNECTION, SheetAppConstants.SHEETAPP_REDIS_READ_TIMEOUT, (config.getRedisDatabase() != -1 ? config.getRedisDatabase() : SheetAppConstants.SHEETAPP_REDIS_DATABASE));
                RedisCstoreSettings.init(new RedisCustomConnection(SheetAppConstants.SHEETAPP_REDIS_POOL_NAME));
            } catch (Exception e) {
                // A pool that cannot be set up is logged and rethrown, so the Redis-backed store below is not installed.
                LOGGER.log(Level.SEVERE, "SHEET2APP:Exception while initialising Redis", e);
                throw new IllegalStateException("Sheet2App Component Initialisation Error - Redis initialisation failed", e);
            }
            try {
                LOGGER.log(Level.INFO, "Updating Timestamp in Redis");
                // Records the current time in milliseconds under the key server_start.
                RedisHelper.set("server_start", String.valueOf(System.currentTimeMillis()), -1);
            } catch (Exception e) {
                // A Redis server not reachable yet is only logged; the pool connects once it is.
                LOGGER.log(Level.SEVERE, "SHEET2APP:Exception while initialising Redis", e);
            }
            DataStoreInterface dataStoreInterface = RedisHashMapManager.getInstance();
            DataStoreManager.setAPIInterface(dataStoreInterface);
        } else {
            // Without Redis, the in-memory map manager becomes the data store and
            // RedisCstoreSettings is switched to in-memory mode.
            DataStoreInterface dataStoreInterface = InMemoryHashMapManager.getInstance();
            DataStoreManager.setAPIInterface(dataStoreInterface);
            RedisCstoreSettings.setInMemory();
        }

    }

    /**
     * The path getters append fixed subdirectories to clientResourcesPath: with a path "/res",
     * getJsPath returns "/res/js/".
     */
    public static String getJsPath() {
        return config.getClientResourcesPath() + "/js/";
    }

    public static String getCssPath() {
        return config.getClientResourcesPath() + "/styles/css/sheetapp/import/";
    }

    public static String getHtmlPath() {
        return config.getClientResourcesPath() + "/html/";
    }
    public static String getJspPath() {
        return config.getClientResourcesPath() + "/jsp/";
    }
    
    public static String getImagePath() {        
        return config.getClientResourcesPath() + "/styles/images/";
    }
    
    public static String getReactPath() {
        return config.getClientResourcesPath() + "/RC/";
    }

    public static String getCsrfParamName() {
        return config.getCsrfParamName();
    }

    public static String getCsrfCookieName() {
        return config.getCsrfCookieName();
    }
}
