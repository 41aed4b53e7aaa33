/*
 * Holds process-wide static settings for running the sheet-to-app feature inside Creator, and
 * wires its services together once those settings are in place. Callers first set the properties
 * and Aspose license directories through the static setters, then call init. Init loads two
 * properties files and the license, and registers the on-premise Creator API and an in-memory data
 * store with their managers. The client resource path feeds the getters that build the JS, CSS,
 * HTML, JSP and image directory paths.
 */
package com.zoho.sheet2app.external.creator;

import com.zoho.sheet2app.cstore.DataStoreInterface;
import com.zoho.sheet2app.cstore.DataStoreManager;
import com.zoho.sheet2app.cstore.base.memory.InMemoryHashMapManager;
import com.zoho.sheet2app.cstore.ext.RedisCstoreSettings;
import com.zoho.sheet2app.service.constants.PropertiesUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SheetAppAsCreatorComponent
{
	private static final Logger LOGGER = Logger.getLogger(SheetAppAsCreatorComponent.class.getName());  

	private static String propertiesPath;
	private static String asposeLicensePath;
	private static String zlabsPath;
	
	private static final String COMMON_PROPS_FILE_NAME = "sheet2app_on_premise_properties.conf";
	private static final String CREATOR_PROPS_FILE_NAME = "zcreator_properties.conf";
	private static final String ASPOSE_LICENSE_FILE_NAME = "Aspose.Total.Java.lic";
	
	private static String clientResourcesPath;
	
	private static String csrfParamName;
	private static String csrfCookieName;
	
	public static void init() throws Exception
	{
		LOGGER.log(Level.INFO, "Initialising sheetapp as creator component...");
		
		// Both directory checks run before any loading, so a missing path fails fast and leaves
		// the managers untouched.
		if(propertiesPath == null)
		{
			throw new Exception("Sheet2App Component Initialisation Error - path of properties file is not set");
		}
		
		if(asposeLicensePath == null )
		{
			throw new Exception("Sheet2App Component Initialisation Error - path of aspose license file is not set");
		}
		
		LOGGER.log(Level.INFO, "Configuring properties...");
		
		// The common file goes through the init call first and the Creator file through the add
		// call second; both are looked up in the same propertiesPath directory.
		PropertiesUtil.initSheetappProperties(propertiesPath + File.separator + COMMON_PROPS_FILE_NAME);
		PropertiesUtil.addToSheetappProperties(propertiesPath + File.separator + CREATOR_PROPS_FILE_NAME);
				
		LOGGER.log(Level.INFO, "Loading aspose license file...");
		PropertiesUtil.loadAsposeLicense(asposeLicensePath + File.separator + ASPOSE_LICENSE_FILE_NAME);
				
		LOGGER.log(Level.INFO, "Setting Creator API inf...");
		// Sets the on-premise Creator API on CreatorAPIManager; this has to happen before code
		// such as addFormAPICallV2 calls through that manager.
		CreatorAPIInterface apiInterface = new CreatorOnpremiseAPI();
		CreatorAPIManager.setAPIInterface(apiInterface);
		
		// Data-store calls are pointed at the in-memory hash-map store, and the Redis settings are
		// switched to in-memory mode at the same time.
		DataStoreInterface dataStoreInterface = InMemoryHashMapManager.getInstance();
		DataStoreManager.setAPIInterface(dataStoreInterface);
		RedisCstoreSettings.setInMemory();
	}

	public static String getPropertiesPath()
	{
		return propertiesPath;
	}

	public static void setPropertiesPath(String propertiesPath)
	{
		SheetAppAsCreatorComponent.propertiesPath = propertiesPath;
	}

	public static String getAsposeLicensePath()
	{
		return asposeLicensePath;
	}

	public static void setAsposeLicensePath(String asposeLicensePath)
	{
		SheetAppAsCreatorComponent.asposeLicensePath = asposeLicensePath;
	}

	public static String getZlabsPath()
	{
		return zlabsPath;
	}

	public static void setZlabsPath(String zlabsPath)
	{
		SheetAppAsCreatorComponent.zlabsPath = zlabsPath;
	}

	public static String getJsPath()
	{
		// Builds the path by plain concatenation, so clientResourcesPath should be set without a
		// trailing separator; for example "/res" gives "/res/js/".
		return SheetAppAsCreatorComponent.clientResourcesPath + "/js/";
	}
	
	public static String getCssPath()
	{
		return SheetAppAsCreatorComponent.clientResourcesPath + "/styles/css/sheetapp/import/";
	}
	
	public static String getHtmlPath()
	{
		return SheetAppAsCreatorComponent.clientResourcesPath + "/html/";
	}
	
	public static String getJspPath()
	{
		return SheetAppAsCreatorComponent.clientResourcesPath + "/jsp/";
	}
	
	public static String getImagePath()
	{
		return SheetAppAsCreatorComponent.clientResourcesPath + "/styles/images/";
	}

	public static String getCsrfParamName()
	{
		return csrfParamName;
	}

	public static void setCsrfParamName(String csrfParamName)
	{
		SheetAppAsCreatorComponent.csrfParamName = csrfParamName;
	}

	public static String getCsrfCookieName()
	{
		return csrfCookieName;
	}

	public static void setCsrfCookieName(String csrfCookieName)
	{
		SheetAppAsCreatorComponent.csrfCookieName = csrfCookieName;
	}

	public static String getClientResourcesPath()
	{
		return clientResourcesPath;
	}

	public static void setClientResourcesPath(String clientResourcesPath)
	{
		SheetAppAsCreatorComponent.clientResourcesPath = clientResourcesPath;
	}
}
