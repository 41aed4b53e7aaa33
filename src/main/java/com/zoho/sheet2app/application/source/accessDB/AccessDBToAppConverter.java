package com.zoho.sheet2app.application.source.accessDB;

import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.zoho.sheet2app.application.schema.impl.DatabaseImpl;
import com.zoho.sheet2app.application.source.accessDB.schema.impl.AccessDatabaseImpl;
import com.zoho.sheet2app.bigdata.io.DFSFile;
import com.zoho.sheet2app.bigdata.io.ReadOnlyFileChannel;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is to generate an app database which holds the access
 * database's data and it provide the basic functionalities of DatabaseImpl.
 * 
 * @see DatabaseImpl
 */
public class AccessDBToAppConverter {

	/**
	 * Read by convert each time it builds a database, so a change through the setter applies to
	 * databases converted after that call.
	 */
	private static String defaultDateFormat = "dd-MMM-yyyy";

	private static String defaultDateTimeFormat = "dd-MMM-yyyy HH:mm:ss";

	private static final Logger LOGGER = Logger.getLogger(AccessDBToAppConverter.class.getName());

	/**
	 * This Returns the AccessDatabase stored into file into the possible
	 * generic database of an app. This function creates a AccessDatabase with
	 * necessary information about the tables and columns and returns it.
	 * 
	 * @param dbFile
	 *            The physical access database file.
	 */
	public static DatabaseImpl convertToApp(File dbFile) throws Exception {
		Database acdb;
		long t1 = System.currentTimeMillis();
		// openDatabase logs an IOException and returns null instead of throwing, so this overload
		// can return null rather than fail.
		acdb = AccessTableUtils.openDatabase(dbFile);
		LOGGER.log(Level.INFO, "Time taken for Jackcess db creation:: {0}", new Object[] { System.currentTimeMillis() - t1 });
		return convert(acdb);

	}

	/**
	 * This Returns the AccessDatabase stored into a DFS file into the
	 * possible generic database of an app. This function creates a
	 * AccessDatabase with necessary information about the tables and columns and
	 * returns it.
	 * 
	 * @param dbFile
	 *            The access database file stored in DFS.
	 */
	public static DatabaseImpl convertToApp(DFSFile dbFile) throws Exception {

		Database acdb;

		// createTempFile needs a prefix of at least three characters; this one always has more.
		String tempFileName = "_tempFile" + System.currentTimeMillis();

		// The suffix gives the temporary file the DFS file's type as its extension. The database
		// bytes are read through the channel below, not from this file.
		File tempFile = File.createTempFile(tempFileName, "." + dbFile.getFileType());

		ReadOnlyFileChannel channel = new ReadOnlyFileChannel(dbFile);

		// Opened read-only to match the read-only channel.
		acdb = new DatabaseBuilder(tempFile).setChannel(channel).setReadOnly(true).open();

		return convert(acdb);
	}

	/**
	 * This Returns the AccessDatabase stored into file into the possible
	 * generic database of an app. This function creates a AccessDatabase with
	 * necessary information about the tables and columns and returns it.
	 * 
	 * @param dbFile
	 *            The physical access database file.
	 * @param password
	 *            Password to open the password protected database
	 */
	public static DatabaseImpl convertToApp(File dbFile, String password) throws Exception {
		Database acdb = null;
		// A null password opens the file as an unprotected database.
		if (password == null) {
			acdb = AccessTableUtils.openDatabase(dbFile);
		} else {
			acdb = AccessTableUtils.openDatabase(dbFile, password);
		}
		return convert(acdb);

	}

	/**
	 * This returns a AccessDatabase object from the given jackcess database
	 * object.
	 * 
	 * @param acdb
	 * @return AccessDatabase
	 * @throws Exception
	 */
	private static DatabaseImpl convert(Database acdb) throws Exception {
		/*
		 * Generate access db
		 */
		if (acdb != null) {
			// Reached only with an opened database; a failed open ends in the null return below.
			long t1 = System.currentTimeMillis();
			AccessDatabaseConnection acDbConn = new AccessDatabaseConnection(acdb);

			AccessDatabaseImpl appDb = new AccessDatabaseImpl(acDbConn, "");

			appDb.setParseDateFormat(defaultDateFormat);
			appDb.setParseDateTimeFormat(defaultDateTimeFormat);
			LOGGER.log(Level.INFO, "Time taken for creating s2a db:: {0}", new Object[] { System.currentTimeMillis() - t1 });
			return appDb;
		}
		return null;
	}

	public static String getDefaultDateFormat() {
		return defaultDateFormat;
	}

	public static void setDefaultDateFormat(String defaultDateFormat) {
		AccessDBToAppConverter.defaultDateFormat = defaultDateFormat;
	}

	public static String getDefaultDateTimeFormat() {
		return defaultDateTimeFormat;
	}

	public static void setDefaultDateTimeFormat(String defaultDateTimeFormat) {
		AccessDBToAppConverter.defaultDateTimeFormat = defaultDateTimeFormat;
	}
}
