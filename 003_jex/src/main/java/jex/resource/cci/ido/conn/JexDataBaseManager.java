package jex.resource.cci.ido.conn;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.exception.JexResourceNotFoundException;
import jex.sys.JexSystem;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

/**
 * Hands out JDBC connections by database id, the part after "/" of a database resource spec
 * (resource="jdbc/BIZ" gives "BIZ"). Each id is read from jex.xml under
 * jex/resource/database/jdbc/&lt;id&gt; (attributes or child elements driver, url, user,
 * password). Every call opens a new connection through DriverManager with autocommit on;
 * closing it releases it.
 */
public class JexDataBaseManager {

	public static final String KEY_DRIVER = "driver";
	public static final String KEY_URL = "url";
	public static final String KEY_USER = "user";
	public static final String KEY_PASSWORD = "password";

	/** Connection settings per database id, read on first use. */
	private static Map<String, String[]> _poolInfo = new ConcurrentHashMap<String, String[]>();

	/**
	 * Opens a connection for the database id. An id missing from jex.xml, or one without a url,
	 * gives JEXR0000001.
	 */
	public static Connection getConnection(String id) throws SQLException {
		String[] info = getInfo(id);

		Connection con = info[2] == null ? DriverManager.getConnection(info[1]) : DriverManager.getConnection(info[1], info[2], info[3]);
		// Immediate mode never commits, so autocommit is set whatever the driver starts with.
		con.setAutoCommit(true);
		return con;
	}

	/**
	 * driver, url, user, password of the id; the driver class is loaded once, when the id is
	 * first read.
	 */
	private static String[] getInfo(String id) throws SQLException {
		String strPath = JexSystem.KEY_JEX_DATABASE + "/" + id;
		if (StringUtil.isBlank(id)) throw new JexResourceNotFoundException("JEXR0000001", strPath);
		String[] info = _poolInfo.get(id);
		if (info != null) return info;

		info = new String[] {JexSystemConfig.get(strPath, KEY_DRIVER),
							 JexSystemConfig.get(strPath, KEY_URL),
							 JexSystemConfig.get(strPath, KEY_USER),
							 JexSystemConfig.get(strPath, KEY_PASSWORD)};
		if (StringUtil.isBlank(info[1])) {
			throw new JexResourceNotFoundException("JEXR0000001", strPath);
		}
		if (!StringUtil.isBlank(info[0])) {
			try {
				Class.forName(info[0].trim());
			} catch (ClassNotFoundException e) {
				throw new SQLException("JDBC driver not found : " + info[0], e);
			}
		}
		_poolInfo.put(id, info);
		return info;
	}
}
