/*
 * Wraps one JDBC connection, which it owns until close. It offers a row count and a page reader
 * per table, both quoting the table name in T-SQL brackets. Pages come back as CSV text with a
 * header row, so a caller reads a table by counting its rows and then asking for successive
 * ranges.
 */
package com.zoho.sheet2app.awa;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.json.JSONObject;

/**
 * Reads the tables of an Azure SQL database over an open JDBC connection, for pushing them to
 * Creator chunk by chunk.
 */
public class AzureDataQuery {

	private static final Logger LOGGER = Logger.getLogger(AzureDataQuery.class.getName());

	private final Connection connection;

	public AzureDataQuery(Connection connection) {
		this.connection = connection;
	}

	private static String quoteName(String tableName) {
		// Doubling every ] keeps the name a single identifier: "a]b" becomes "[a]]b]".
		return "[" + tableName.replace("]", "]]") + "]";
	}

	public int getNumberOfRows(String tableName) throws SQLException {
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM " + quoteName(tableName))) {
			// COUNT(*) always yields exactly one row, so next() needs no check.
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * Rows start to end of the table named by "tbl_key", 1-based and inclusive, in the order of
	 * the first column, as CSV with a header row of the column names.
	 */
	public String getTableRecordsCSV(JSONObject table, int start, int end) throws Exception {
		// T-SQL's OFFSET and FETCH require an ORDER BY; ordering by column 1 gives the pages a
		// defined order.
		String sql = "SELECT * FROM " + quoteName(table.getString("tbl_key")) + " ORDER BY 1 OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";
		StringBuilder csv = new StringBuilder();
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			// start 101 and end 200 give OFFSET 100 and FETCH 100, which is rows 101 to 200; start
			// must be at least 1.
			statement.setInt(1, start - 1);
			statement.setInt(2, end - start + 1);
			try (ResultSet rs = statement.executeQuery(); CSVPrinter printer = new CSVPrinter(csv, CSVFormat.DEFAULT)) {
				ResultSetMetaData meta = rs.getMetaData();
				for (int col = 1; col <= meta.getColumnCount(); col++) {
					// The header row is written even when the range holds no rows.
					printer.print(meta.getColumnLabel(col));
				}
				printer.println();
				while (rs.next()) {
					for (int col = 1; col <= meta.getColumnCount(); col++) {
						printer.print(rs.getString(col));
					}
					printer.println();
				}
			}
		}
		return csv.toString();
	}

	public void close() {
		// A failure to close is logged rather than thrown.
		try {
			connection.close();
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "Exception while closing Azure connection", e);
		}
	}
}
