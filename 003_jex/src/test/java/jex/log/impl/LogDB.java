package jex.log.impl;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The H2 database LOGDB of the tests' monitoring log (areas/logbatch.xml): makes its tables once
 * from the shipped DDL (main resources jex/sql) and reads rows back.
 */
public class LogDB {

	public static final String URL = "jdbc:h2:mem:jexlog;DB_CLOSE_DELAY=-1";

	private static final String[] TABLES = { "JEX_TRSC_STR_LOG", "JEX_TRSC_END_LOG", "JEX_TRSC_ERR_LOG",
			"JEX_TRSC_IO_LOG", "JEX_LGIN_TRSC_LOG" };

	private static boolean _bCreated = false;

	public static synchronized void create() throws Exception {
		if (_bCreated) {
			return;
		}
		Connection con = DriverManager.getConnection(URL, "sa", "");
		try {
			for (String strTable : TABLES) {
				InputStream in = LogDB.class.getResourceAsStream("/jex/sql/" + strTable + ".sql");
				String strSql = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll("(?m)^--.*$", "");
				in.close();
				Statement st = con.createStatement();
				try {
					st.execute(strSql.trim().replaceAll(";$", ""));
				} catch (SQLException e) {
					// made by an earlier run in this JVM
					if (!e.getMessage().contains("already exists")) {
						throw e;
					}
				} finally {
					st.close();
				}
			}
		} finally {
			con.close();
		}
		_bCreated = true;
	}

	/**
	 * The rows of a query, each row its columns as strings.
	 */
	public static List<List<String>> rows(String sql, Object... params) throws Exception {
		List<List<String>> result = new ArrayList<List<String>>();
		Connection con = DriverManager.getConnection(URL, "sa", "");
		try {
			PreparedStatement ps = con.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				List<String> row = new ArrayList<String>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.add(rs.getString(i));
				}
				result.add(row);
			}
			ps.close();
		} finally {
			con.close();
		}
		return result;
	}

	public static int count(String sql, Object... params) throws Exception {
		return Integer.parseInt(rows(sql, params).get(0).get(0));
	}
}
