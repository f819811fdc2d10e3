/*
 * Moves Oracle LOB, date and cursor values between JDBC statements and IDO data items, extending
 * the generic parameter agent. Reads turn a CLOB into a String by copying it in character chunks,
 * and a BLOB into a file inside a new temporary directory. Writes accept a stream, a byte array or
 * a String (and a File for BLOBs) and bind it through the Oracle statement casts. getString
 * renders java.sql.Date values as epoch milliseconds and reads IDO_Ext1 to IDO_Ext4 items from a
 * cursor. Those cursor reads depend on setCallableResultType having registered the out parameter
 * as OracleTypes.CURSOR before the call runs.
 */
package jex.resource.cci.ido.oracle;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import jex.JexContext;
import jex.data.item.JexIDODataItem;
import jex.enums.JexType;
import jex.resource.cci.ido.JexIDOParameterAgent;
import jex.util.FileUtil;
import jex.util.JexUtil;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleTypes;

public class JexIDOParameterAgentForOracle extends JexIDOParameterAgent {
	/**
	 * 读取CLOB数据
	 */
	@Override
	public String getCLOBData(JexIDODataItem item, ResultSet result, String name) throws SQLException {
		// Both getCLOBData overloads share loadClob and differ only in where the Clob comes from:
		// a column name here, a parameter index in the CallableStatement version.
		return loadClob(result.getClob(name));
	}
	
	/**
	 * 
	 * 加载oracle的clob类型到String中。
	 * 
	 * @param clob
	 * @return
	 * @throws SQLException
	 */
	private String loadClob(Clob clob) throws SQLException{
		// A SQL NULL column gives a null Clob, which yields null rather than an empty string.
		if (JexUtil.isNull(clob)) return null;
		Reader reader = null;
		try {
			reader = clob.getCharacterStream();
			if (JexUtil.isNull(reader)) return null;
			StringBuilder sb = new StringBuilder();
			// Text is copied in 1024-char chunks, appending only the nRead chars filled each time;
			// e.g. a 2500-char CLOB is read as 1024, 1024 and 452 chars before read returns -1.
			char[] charBuff = new char[1024];
			int nRead = 0;

			while ((nRead = reader.read(charBuff)) != -1) sb.append(charBuff, 0, nRead);

			return sb.toString();
		} catch (IOException e) {
			// The IOException is turned into an SQLException so callers only have to handle the
			// SQLException declared by the agent methods.
			throw new SQLException("CLOB Stream load faild!");
		} finally {
			// The reader is closed on both the success and the error path, and a failure while
			// closing is swallowed so it cannot replace the returned value or the thrown
			// exception.
			if (!JexUtil.isNull(reader)) {
				try {reader.close();} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * 读取CLOB数据
	 */
	@Override
	public String getCLOBData(JexIDODataItem item, CallableStatement result, int index) throws SQLException {
		return loadClob(result.getClob(index));
	}

	/**
	 * 读取BLOB数据
	 */
	@Override
	public File getBLOBData(JexIDODataItem item, ResultSet result, String name) throws SQLException {
		return loadBlob(item, result.getBlob(name));
	}

	/**
	 * 读取BLOB数据
	 */
	@Override
	public File getBLOBData(JexIDODataItem item, CallableStatement result, int index) throws SQLException {
		return loadBlob(item, result.getBlob(index));
	}
	
	/**
	 * 将BLOB数据写入临时目录下的文件
	 * @param item
	 * @param blob
	 * @return
	 * @throws SQLException
	 */
	private File loadBlob(JexIDODataItem item, Blob blob) throws SQLException {
		// A SQL NULL BLOB returns null before any temporary directory is created.
		if (blob == null) return null;
		InputStream input = null;
		FileOutputStream output = null;
		File result = null;
		File tempDir = null;
		try {
			if (JexUtil.isNull(blob)) return null;
			input = blob.getBinaryStream();

			if (JexUtil.isNull(input)) return null;
			// The directory is made through FileUtil with the prefix "id_" plus the item id, and
			// the BLOB is written to a file named by the item id inside it.
			tempDir = FileUtil.createTempDirectory("id_" + item.getId(), "result", null);
			result = new File(tempDir, item.getId());
			output = new FileOutputStream(result);
			
			JexUtil.copyStream(input, output, -1);
			
			// The temp directory is registered with the current JexContext's resource manager only
			// when both exist; otherwise the directory is left unregistered after the file is
			// returned.
			if (JexContext.getJexContext(false)!=null && JexContext.getJexContext(false).getJexResourceManager()!=null )
				JexContext.getJexContext(false).getJexResourceManager().addExtResource(tempDir);

			return result;
		} catch (IOException e) {
			throw new SQLException("BLOB Stream load faild!");
		} finally {
			// Each stream is closed in its own try, so a close failure on the input does not
			// prevent the output from being closed.
			if (!JexUtil.isNull(input)) {
				try {input.close();} catch (Exception e) {}
			}
			if (!JexUtil.isNull(output)) {
				try {output.close();} catch (Exception e) {}
			}
		}
	}

	/**
	 * 设置BLOB数据
	 */
	@Override
	public void setBLOBData(JexIDODataItem item, PreparedStatement state, int index, Object obj) throws SQLException {
		// Dispatches on the runtime type of obj, and each branch passes an exact length to
		// setBinaryStream. An InputStream is read fully into memory first so its length is known;
		// e.g. a 10240-byte stream becomes a 10240-byte array bound with length 10240. A value
		// JexUtil.isNull treats as null is bound as SQL NULL of type BLOB, and any other type
		// raises SQLException.
		if (obj instanceof InputStream) {
			try {
				byte[] data = JexUtil.loadStream((InputStream)obj, -1);
				((OraclePreparedStatement)state).setBinaryStream(index, new ByteArrayInputStream(data), data.length);
			} catch (IOException e) {
				throw new SQLException("BLOB Stream load faild!");
			}
		} else if (obj instanceof byte[]) {
			((OraclePreparedStatement)state).setBinaryStream(index, new ByteArrayInputStream((byte[])obj), ((byte[])obj).length);
		} else if (obj instanceof String) {
			// getBytes() with no argument encodes with the JVM's default charset, so the stored
			// bytes depend on that setting.
			byte[] buff = obj.toString().getBytes();
			((OraclePreparedStatement)state).setBinaryStream(index, new ByteArrayInputStream(buff), buff.length);
		} else if (obj instanceof File) {
			try {
				// The file stream is left open after binding and is handed to the resource manager
				// when a JexContext with one exists. The length passed is the stream's available()
				// count.
				FileInputStream in = new FileInputStream((File)obj);
				((OraclePreparedStatement)state).setBinaryStream(index, in, in.available());
				
				if (JexContext.getJexContext(false)!=null && JexContext.getJexContext(false).getJexResourceManager()!=null )
					JexContext.getJexContext(false).getJexResourceManager().addExtResource(in);
			} catch (IOException e) {
				throw new SQLException("BLOB Stream load faild!");
			}
		} else if (!JexUtil.isNull(obj))
			throw new SQLException("undefaild type " + obj);
		else {
			((OraclePreparedStatement)state).setNull(index, Types.BLOB);
		}
	}

	/**
	 * 设置BLOB数据
	 */
	@Override
	public void setBLOBData(JexIDODataItem item, CallableStatement cstate, int index, Object obj) throws SQLException {
		// Same conversions and the same null and unknown-type rules as the PreparedStatement
		// version, bound through OracleCallableStatement for procedure IN parameters.
		if (obj instanceof InputStream) {
			try {
				byte[] data = JexUtil.loadStream((InputStream)obj, -1);
				((OracleCallableStatement)cstate).setBinaryStream(index, new ByteArrayInputStream(data), data.length);
			} catch (IOException e) {
				throw new SQLException("BLOB Stream load faild!");
			}
		} else if (obj instanceof byte[]) {
			((OracleCallableStatement)cstate).setBinaryStream(index, new ByteArrayInputStream((byte[])obj), ((byte[])obj).length);
		} else if (obj instanceof String) {
			byte[] buff = obj.toString().getBytes();
			((OracleCallableStatement)cstate).setBinaryStream(index, new ByteArrayInputStream(buff), buff.length);
		} else if (obj instanceof File) {
			try {
				FileInputStream in = new FileInputStream((File)obj);
				((OracleCallableStatement)cstate).setBinaryStream(index, in, in.available());
				
				if (JexContext.getJexContext(false)!=null && JexContext.getJexContext(false).getJexResourceManager()!=null )
					JexContext.getJexContext(false).getJexResourceManager().addExtResource(in);
			} catch (IOException e) {
				throw new SQLException("BLOB Stream load faild!");
			}
		} else if (!JexUtil.isNull(obj))
			throw new SQLException("undefaild type " + obj);
		else {
			((OracleCallableStatement)cstate).setNull(index, Types.BLOB);
		}
	}
	
	/**
	 * 设置CLOB数据
	 */
	@Override
	public void setCLOBData(JexIDODataItem item, PreparedStatement state, int index, Object obj) throws SQLException {
		// CLOB values are bound as text with setStringForClob. Streams and byte arrays are decoded
		// with the JVM default charset, so UTF-8 bytes of non-ASCII text turn into different
		// characters under another default. A File is not accepted here and falls into the
		// unknown-type SQLException. Null-like values become SQL NULL of type CLOB.
		if (obj instanceof InputStream) {
			try {
				byte[] buff = JexUtil.loadStream((InputStream)obj, -1);
				((OraclePreparedStatement)state).setStringForClob(index, new String(buff));
			} catch (IOException e) {
				throw new SQLException("BLOB Stream load faild!");
			}
		} else if (obj instanceof byte[]) {
			((OraclePreparedStatement)state).setStringForClob(index, new String((byte[])obj));
		} else if (obj instanceof String) {
			((OraclePreparedStatement)state).setStringForClob(index, obj.toString());
		} else if (!JexUtil.isNull(obj))
			throw new SQLException("undefaild type " + obj);
		else {
			((OraclePreparedStatement)state).setNull(index, Types.CLOB);
		}
	}

	/**
	 * 设置CLOB数据
	 */
	@Override
	public void setCLOBData(JexIDODataItem item, CallableStatement cstate, int index, Object obj) throws SQLException {
		// Mirrors the PreparedStatement version for callable statements, with the same type
		// dispatch and null handling.
		if (obj instanceof InputStream) {
			try {
				byte[] buff = JexUtil.loadStream((InputStream)obj, -1);
				((OracleCallableStatement)cstate).setStringForClob(index, new String(buff));
			} catch (IOException e) {
				throw new SQLException("BLOB Stream load faild!");
			}
		} else if (obj instanceof byte[]) {
			((OracleCallableStatement)cstate).setStringForClob(index, new String((byte[])obj));
		} else if (obj instanceof String) {
			((OracleCallableStatement)cstate).setStringForClob(index, obj.toString());
		} else if (!JexUtil.isNull(obj))
			throw new SQLException("undefaild type " + obj);
		else {
			((OracleCallableStatement)cstate).setNull(index, Types.CLOB);
		}
	}

	/**
	 * 读取字符串值，Date类型的值以毫秒数的字符串返回
	 */
	public String getString(JexIDODataItem item, ResultSet result, String id) throws SQLException {
		// Any other non-null value goes through String.valueOf. java.sql.Timestamp does not extend
		// java.sql.Date, so it takes that path rather than the milliseconds one; a Date whose
		// getTime() is 86400000 returns "86400000".
		Object objResult = result.getObject(id);
		if (objResult==null)
			return null;
		if (objResult instanceof Date) {
			Date dateResult = (Date) objResult;
			return String.valueOf(dateResult.getTime());
		}
		return String.valueOf(objResult);
	}

	/**
	 * 读取字符串值，Date类型的值以毫秒数的字符串返回<br/>
	 * IDO_Ext1~IDO_Ext4类型从游标的第一行第一列读取
	 */
	public String getString(JexIDODataItem item, CallableStatement state, int index) throws SQLException {
		// Ext1 to Ext4 out parameters hold a cursor registered by setCallableResultType. Only the
		// first column of the first row is returned, or null when the cursor has no rows, and the
		// finally block closes the cursor on every path.
		if (item.getIDODataType() == JexType.IDO_Ext1 ||
				item.getIDODataType() == JexType.IDO_Ext2 ||
				item.getIDODataType() == JexType.IDO_Ext3 ||
				item.getIDODataType() == JexType.IDO_Ext4) {
			OracleCallableStatement ocs = (OracleCallableStatement)state; 
			ResultSet rs = ocs.getCursor(index);
			try {
				if (rs.next())return rs.getString(1);
				return null;
			} finally {
				rs.close();
			}
		} else {
			// Other types follow the same Date-to-milliseconds rule as the ResultSet version.
			Object objResult = state.getObject(index);
			if (objResult==null)
				return null;
			if (objResult instanceof Date) {
				Date dateResult = (Date) objResult;
				return String.valueOf(dateResult.getTime());
			}
			return String.valueOf(objResult);
		}
	}
	
	@Override
	protected void setCallableResultType(CallableStatement state, int index, JexIDODataItem item) throws SQLException {
		// Ext1 to Ext4 are registered as OracleTypes.CURSOR so getString can open them with
		// getCursor, while every other type keeps the parent's registration. This must run before
		// the statement executes.
		if (item.getIDODataType() == JexType.IDO_Ext1 ||
				item.getIDODataType() == JexType.IDO_Ext2 ||
				item.getIDODataType() == JexType.IDO_Ext3 ||
				item.getIDODataType() == JexType.IDO_Ext4) {
			switch (item.getIDODataType()) {
				case IDO_Ext1:
				case IDO_Ext2:
				case IDO_Ext3:
				case IDO_Ext4:
					state.registerOutParameter(index, OracleTypes.CURSOR);
					break;
				default:
					break;
			}
		} else {
			super.setCallableResultType(state, index, item);
		}
	}
}
