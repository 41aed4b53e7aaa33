/*
 * Parses vCards from a file or a stream with ez-vcard's VCardReader, feeding each card to a
 * VCardPropertyParser. That parser fills one VCardTable, created with the data store key and the
 * name "contacts". The table is then finished, added to the shared VCardDatabaseImpl and built.
 * The two parse overloads differ only in their source. The reader is closed in finally, and I/O
 * failures are rewrapped as ImportException.
 */
package com.zoho.sheet2app.application.source.vCard;

import com.zoho.sheet2app.importer.ImportErrorType;
import com.zoho.sheet2app.importer.ImportException;

import ezvcard.VCard;
import ezvcard.io.text.VCardReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.TimeZone;

public class VCardParser {
	
	private VCardReader reader;
	private VCardDatabaseImpl db;
	private int groupIndex = 0;
	private int tableIndex = 0;
	VCardTable table;
	

	public VCardParser() throws Exception {
		this.db = new VCardDatabaseImpl("");
		// Sets the default time zone for the whole JVM, so every later date handling that uses the
		// default zone is affected, not just this parser.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	public VCardDatabaseImpl parse(File file, String datastoreKey) throws Exception {
		VCard vcard;
		try {
			reader = new VCardReader(file);
			
			// Post-increment means the first parse on an instance uses group and table index 0,
			// and each further call on the same instance uses the next value.
			table = new VCardTable(datastoreKey, groupIndex ++, tableIndex ++, "contacts");
			VCardPropertyParser parser = new VCardPropertyParser(table);

			while ((vcard = reader.readNext()) != null) {
				parser.parse(vcard);
			}
			// The table is finished before it is registered and built, since build reads its
			// sorted headers and row count.
			table.finishTableParsed();
			db.add(table);
			db.build();
			
		} catch (FileNotFoundException ex) {
			throw new ImportException(ex, ImportErrorType.INVALID_FILE_PATH);
			
		} catch (IOException ex) {
			throw new ImportException(ex, ImportErrorType.FILE_IO_ERROR);
			
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {
					// A close failure is also reported as FILE_IO_ERROR; throwing from finally
					// replaces any exception already propagating.
					throw new ImportException(ex, ImportErrorType.FILE_IO_ERROR);
				}
			}
		}
		return db;
	}
	
	public VCardDatabaseImpl parse(InputStream file, String datastoreKey) throws Exception {
		VCard vcard;
		try {
			reader = new VCardReader(file);
			
			table = new VCardTable(datastoreKey, groupIndex ++, tableIndex ++, "contacts");
			VCardPropertyParser parser = new VCardPropertyParser(table);

			while ((vcard = reader.readNext()) != null) {
				parser.parse(vcard);
			}
			table.finishTableParsed();

			db.add(table);
			db.build();
			
		} catch (FileNotFoundException ex) {
			throw new ImportException(ex, ImportErrorType.INVALID_FILE_PATH);
			
		} catch (IOException ex) {
			throw new ImportException(ex, ImportErrorType.FILE_IO_ERROR);
			
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {
					throw new ImportException(ex, ImportErrorType.FILE_IO_ERROR);
				}
			}
		}
		return db;
	}

	/**
	 * Calls build again each time it is invoked before returning the shared database.
	 */
	public VCardDatabaseImpl getDataBase() throws Exception {
		db.build();
		return db;
	}
}
