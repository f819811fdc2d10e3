/*
 * Moves large-object and generic column values between JDBC statements and Java objects. The
 * getters read a CLOB fully into a String, write a BLOB into a file in a fresh temporary directory
 * and return that File, and render other values as strings. The setters accept a stream, byte
 * array, String or, for BLOBs, a File, measure or buffer it, and bind it with an explicit length.
 * ResultSet and CallableStatement variants share the same private loaders. Temporary directories
 * and open file streams go to the current JexContext's resource manager when one exists.
 */
package jex.resource.cci.ido;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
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
import jex.util.FileUtil;
import jex.util.JexUtil;

public class JexIDOParameterAgentForDefault extends JexIDOParameterAgent {
	/**
	 * Reads the named column's CLOB and returns its whole text, or null when the column holds no
	 * CLOB.
	 */
	public String getCLOBData(JexIDODataItem item, ResultSet result, String name) throws SQLException {
		return loadClob(result.getClob(name));
	}
	/**
	 * Copies the character stream into a StringBuilder in 1024-char chunks until read returns -1,
	 * so the whole value is held in memory; a 2500-char CLOB takes reads of 1024, 1024 and 452. An
	 * IOException becomes an SQLException without its cause, and the reader is closed in finally
	 * with close errors ignored.
	 */
	private String loadClob(Clob clob) throws SQLException {
		if (JexUtil.isNull(clob)) return null;
		Reader input = null;
		try {
			input = clob.getCharacterStream();
			if (JexUtil.isNull(input)) return null;
			char[] buff = new char[1024];
			StringBuilder sbResult = new StringBuilder();
			int nIndex = -1;
			while ((nIndex = input.read(buff)) != -1)
				sbResult.append(buff, 0, nIndex);
			return sbResult.toString();
		} catch (IOException e) {
			throw new SQLException("CLOB Stream load faild!");
		} finally {
			if (!JexUtil.isNull(input)) try {
				input.close();
			} catch (Exception e) {
			}
		}
	}
	public String getCLOBData(JexIDODataItem item, CallableStatement result, int index) throws SQLException {
		return loadClob(result.getClob(index));
	}
	/**
	 * Unlike the CLOB getter, the result is a File on disk rather than the bytes, so callers must
	 * read the data from that file.
	 */
	public Object getBLOBData(JexIDODataItem item, ResultSet result, String name) throws SQLException {
		return loadBlob(item, result.getBlob(name));
	}
	public Object getBLOBData(JexIDODataItem item, CallableStatement result, int index) throws SQLException {
		return loadBlob(item, result.getBlob(index));
	}
	/**
	 * Writes the BLOB into a file named after the item id, inside a temporary directory created
	 * with the prefix "id_" plus that id; for example, id "photo" gives a file "photo" under a
	 * directory prefixed "id_photo". The directory is registered only when a JexContext and its
	 * resource manager both exist. Both streams are closed in finally, and close failures are
	 * ignored.
	 */
	private File loadBlob(JexIDODataItem item, Blob blob) throws SQLException {
		if (blob == null) return null;
		InputStream input = null;
		FileOutputStream output = null;
		File result = null;
		File tempDir = null;
		try {
			if (JexUtil.isNull(blob)) return null;
			input = blob.getBinaryStream();
			if (JexUtil.isNull(input)) return null;
			tempDir = FileUtil.createTempDirectory("id_" + item.getId(), "result", null);
			result = new File(tempDir, item.getId());
			output = new FileOutputStream(result);
			JexUtil.copyStream(input, output, -1);
			if (JexContext.getJexContext(false) != null)
				if (JexContext.getJexContext(false).getJexResourceManager() != null)
					JexContext.getJexContext(false).getJexResourceManager().addExtResource(tempDir);
			return result;
		} catch (IOException e) {
			throw new SQLException("BLOB Stream load faild!");
		} finally {
			if (!JexUtil.isNull(input)) try {
				input.close();
			} catch (Exception e) {
			}
			if (!JexUtil.isNull(output)) try {
				output.close();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Each accepted type is bound with its byte length. A String is encoded with the platform
	 * default charset, so "héllo" may give more bytes than characters.
	 */
	public void setBLOBData(JexIDODataItem item, PreparedStatement state, int index, Object obj) throws SQLException {
		if (obj instanceof InputStream) {
			try {
				InputStream in = (InputStream)obj;
				// The stream is read to its end so the full length is known.
				byte[] data = JexUtil.loadStream(in, -1);
				state.setBinaryStream(index, new ByteArrayInputStream(data), data.length);
			} catch (IOException e) {
				throw new SQLException("BLOB Stream load faild!");
			}
		} else if (obj instanceof byte[]) {
			state.setBinaryStream(index, new ByteArrayInputStream((byte[])obj), ((byte[])obj).length);
		} else if (obj instanceof String) {
			byte[] buff = obj.toString().getBytes();
			state.setBinaryStream(index, new ByteArrayInputStream(buff), buff.length);
		} else if (obj instanceof File) {
			try {
				// The file stream is not closed here because the driver may read it when the
				// statement executes. It is passed to the resource manager when a context provides
				// one, and available() is used as the length.
				FileInputStream in = new FileInputStream((File)obj);
				state.setBinaryStream(index, in, in.available());
				if (JexContext.getJexContext(false) != null)
					if (JexContext.getJexContext(false).getJexResourceManager() != null)
						JexContext.getJexContext(false).getJexResourceManager().addExtResource(in);
			} catch (IOException e) {
				throw new SQLException("BLOB Stream load faild!");
			}
		} else if (JexUtil.isNull(obj)) {
			state.setNull(index, Types.BLOB);
		} else throw new SQLException("undefaild type "+obj);
	}
	/**
	 * Applies the same conversions as the PreparedStatement variant, but to a stored-procedure
	 * parameter.
	 */
	public void setBLOBData(JexIDODataItem item, CallableStatement cstate, int index, Object obj) throws SQLException {
		if (obj instanceof InputStream) {
			try {
				byte[] data = JexUtil.loadStream((InputStream)obj, -1);
				cstate.setBinaryStream(index, new ByteArrayInputStream(data), data.length);
			} catch (IOException e) {
				throw new SQLException("BLOB Stream load faild!");
			}
		} else if (obj instanceof byte[]) {
			cstate.setBinaryStream(index, new ByteArrayInputStream((byte[])obj), ((byte[])obj).length);
		} else if (obj instanceof String) {
			byte[] buff = obj.toString().getBytes();
			cstate.setBinaryStream(index, new ByteArrayInputStream(buff), buff.length);
		} else if (obj instanceof File) {
			try {
				FileInputStream in = new FileInputStream((File)obj);
				cstate.setBinaryStream(index, in, in.available());
				if (JexContext.getJexContext(false) != null)
					if (JexContext.getJexContext(false).getJexResourceManager() != null)
						JexContext.getJexContext(false).getJexResourceManager().addExtResource(in);
			} catch (IOException e) {
				throw new SQLException("BLOB Stream load faild!");
			}
		} else if (JexUtil.isNull(obj)) {
			cstate.setNull(index, Types.BLOB);
		} else throw new SQLException("undefaild type "+obj);
	}
	/**
	 * Inputs are decoded with the platform default charset. File is not
	 * accepted here.
	 */
	public void setCLOBData(JexIDODataItem item, PreparedStatement state, int index, Object obj) throws SQLException {
		// Bytes become text through new String(byte[]). The length passed is the character count
		// of the decoded text, not the byte count.
		if (obj instanceof InputStream) {
			try {
				InputStream in = (InputStream)obj;
				String text = new String(JexUtil.loadStream(in, -1));
				state.setCharacterStream(index, new StringReader(text), text.length());
			} catch (IOException e) {
				throw new SQLException("BLOB Stream load faild!");
			}
		} else if (obj instanceof byte[]) {
			String text = new String((byte[])obj);
			state.setCharacterStream(index, new StringReader(text), text.length());
		} else if (obj instanceof String) {
			String text = obj.toString();
			state.setCharacterStream(index, new StringReader(text), text.length());
		} else if (JexUtil.isNull(obj)) {
			state.setNull(index, Types.CLOB);
		} else throw new SQLException("undefaild type "+obj);
	}
	/**
	 * Mirrors the PreparedStatement variant, so a File is not among the handled types here either.
	 */
	public void setCLOBData(JexIDODataItem item, CallableStatement cstate, int index, Object obj) throws SQLException {
		if (obj instanceof InputStream) {
			try {
				String text = new String(JexUtil.loadStream((InputStream)obj, -1));
				cstate.setCharacterStream(index, new StringReader(text), text.length());
			} catch (IOException e) {
				throw new SQLException("BLOB Stream load faild!");
			}
		} else if (obj instanceof byte[]) {
			String text = new String((byte[])obj);
			cstate.setCharacterStream(index, new StringReader(text), text.length());
		} else if (obj instanceof String) {
			String text = obj.toString();
			cstate.setCharacterStream(index, new StringReader(text), text.length());
		} else if (JexUtil.isNull(obj)) {
			cstate.setNull(index, Types.CLOB);
		} else throw new SQLException("undefaild type "+obj);
	}
	/**
	 * A java.sql.Date becomes its epoch milliseconds, so a date at the epoch instant gives "0".
	 * java.sql.Timestamp is not a subclass of java.sql.Date, so it falls to String.valueOf
	 * instead. SQL NULL returns null rather than the text "null".
	 */
	public String getString(JexIDODataItem item, ResultSet result, String id) throws SQLException {
		Object objResult = result.getObject(id);
		if (objResult == null) {
			return null;
		} else if (objResult instanceof Date) {
			Date dateResult = (Date)objResult;
			return String.valueOf(dateResult.getTime());
		} else {
			return String.valueOf(objResult);
		}
	}
	/**
	 * Applies the same conversion to an OUT parameter read by index.
	 */
	public String getString(JexIDODataItem item, CallableStatement state, int index) throws SQLException {
		Object objResult = state.getObject(index);
		if (objResult == null) {
			return null;
		} else if (objResult instanceof Date) {
			Date dateResult = (Date)objResult;
			return String.valueOf(dateResult.getTime());
		} else {
			return String.valueOf(objResult);
		}
	}
}
