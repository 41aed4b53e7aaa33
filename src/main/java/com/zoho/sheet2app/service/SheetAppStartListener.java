/*
 * Runs once when the servlet context starts. It points app.home at WEB-INF if nothing has set it
 * and loads the settings file. It then wires either the on-premise component or the cloud stack of
 * Redis pool, column store, REST client and the converter's license file. Last come the shared
 * file store, settings and config keys. Any failure is logged and rethrown, so the web application
 * does not start.
 */
package com.zoho.sheet2app.service;

import com.zoho.cache.cg.RedisConnectionPoolHandler;
import com.zoho.conf.Configuration;
import com.zoho.sheet2app.application.source.spreadsheet.SpreadsheetToAppConverter;
import com.zoho.sheet2app.cstore.DataStoreManager;
import com.zoho.sheet2app.cstore.RedisHashMapManager;
import com.zoho.sheet2app.cstore.ext.RedisCstoreSettings;
import com.zoho.sheet2app.cstore.ext.RedisCustomConnection;
import com.zoho.sheet2app.external.creator.CreatorAPIManager;
import com.zoho.sheet2app.external.creator.CreatorRestfulAPI;
import com.zoho.sheet2app.external.creator.SheetAppAsCreatorComponent;
import com.zoho.sheet2app.external.creator.SheetAppConfiguration;
import com.zoho.sheet2app.external.creator.ZCRSettings;
import com.zoho.sheet2app.files.storage.DFSStorage;
import com.zoho.sheet2app.files.storage.FileSystemManager;
import com.zoho.sheet2app.redis.RedisHelper;
import com.zoho.sheet2app.service.constants.PropertiesUtil;
import com.zoho.sheet2app.service.constants.SheetAppConfigListener;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.util.NimbusResourcesUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import stub.stratus.StratusStore;

/**
 * Starts the application: loads the settings file named by the context parameter
 * "sheet2appSettings" before anything reads SheetAppConstants, then sets up Redis, the column
 * store, the Creator API and the other process-wide settings. The on-premise installation hands
 * the same settings to SheetAppAsCreatorComponent instead.
 */
public class SheetAppStartListener implements ServletContextListener {

	private static final Logger LOGGER = Logger.getLogger(SheetAppStartListener.class.getName());

	@Override
	public void contextInitialized(ServletContextEvent event) {
		ServletContext context = event.getServletContext();
		// The context parameter is a path inside the web application; it is turned into a file
		// path so that PropertiesUtil can read it.
		String settings = context.getRealPath(context.getInitParameter("sheet2appSettings"));
		if (Configuration.getString("app.home") == null) {
			Configuration.setString("app.home", context.getRealPath("/WEB-INF"));
		}
		PropertiesUtil.addToSheetappProperties(settings);
		String licenseDirectory = context.getRealPath("/WEB-INF/conf");
		try {
			if (SheetAppConstants.ON_PREMISE_INSTALLATION) {
				// On-premise settings are read from the directory that holds the settings file,
				// and client resources from the web application root.
				SheetAppConfiguration config = new SheetAppConfiguration()
						.setPropertiesPath(new File(settings).getParent())
						.setAsposeLicensePath(licenseDirectory)
						.setClientResourcesPath(context.getRealPath("/"))
						.setCsrfParamName(PropertiesUtil.getSheetappPropertyValue("CSRF_PARAM_NAME"))
						.setCsrfCookieName(PropertiesUtil.getSheetappPropertyValue("CSRF_COOKIE_NAME"));
				config.setUseRedis(true);
				// The storage system is the shared StratusStore instance.
				config.setStorageSystem(StratusStore.getInstance());
				SheetAppAsCreatorComponent.create(config);
			} else {
				// The pool is created first, since RedisCustomConnection refers to it by the same
				// pool name.
				RedisConnectionPoolHandler.initialize(SheetAppConstants.SHEETAPP_REDIS_POOL_NAME, SheetAppConstants.SHEETAPP_REDIS_MAX_ACTIVE_CONNECTION, SheetAppConstants.SHEETAPP_REDIS_READ_TIMEOUT, SheetAppConstants.SHEETAPP_REDIS_DATABASE);
				RedisCstoreSettings.init(new RedisCustomConnection(SheetAppConstants.SHEETAPP_REDIS_POOL_NAME));
				// Stores the start time in epoch milliseconds under server_start, passing -1 as
				// the expiry.
				RedisHelper.set("server_start", String.valueOf(System.currentTimeMillis()), -1);
				DataStoreManager.setAPIInterface(RedisHashMapManager.getInstance());
				CreatorAPIManager.setAPIInterface(CreatorRestfulAPI.getInstance());
				SpreadsheetToAppConverter.loadAsposeLicense(licenseDirectory + File.separator + "Aspose.Total.Java.lic");
			}
			// The file store is switched to DFS in both installations when ENABLE_DFS is set.
			if (SheetAppConstants.ENABLE_DFS) {
				FileSystemManager.setAPIInterface(new DFSStorage());
			}
			// These run in both installations, after the branch above has set up its storage and
			// settings.
			ZCRSettings.init();
			NimbusResourcesUtil.initiate();
			SheetAppConfigListener.registerConfigKeys();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "SHEET2APP: start failed", e);
			// Rethrown unchecked so that the container fails the start instead of serving a
			// half-initialised application.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Nothing is undone when the context stops.
	 */
	@Override
	public void contextDestroyed(ServletContextEvent event) {
	}
}
