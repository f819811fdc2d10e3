/*
 * Binds CLOB parameters as ASCII byte streams instead of character streams, and keeps the
 * inherited getters and BLOB setters. Each CLOB setter first turns the argument into an
 * InputStream. It then buffers a caller's stream and binds it with available() as the length.
 */
package jex.resource.cci.ido;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import jex.data.item.JexIDODataItem;
import jex.util.JexUtil;

public class JexIDOParameterAgentForDefault1 extends JexIDOParameterAgentForDefault {
	public void setCLOBData(JexIDODataItem item, PreparedStatement state, int index, Object obj) throws SQLException {
		InputStream in = null;
		// For null, in stays unset after setNull, so the binding step below is skipped; a File is
		// not among the handled types.
		if (obj instanceof InputStream) {
			in = (InputStream)obj;
		} else if (obj instanceof byte[]) {
			in = new ByteArrayInputStream((byte[])obj);
		} else if (obj instanceof String) {
			byte[] buff = obj.toString().getBytes();
			in = new ByteArrayInputStream(buff);
		} else if (JexUtil.isNull(obj)) {
			state.setNull(index, Types.CLOB);
		} else throw new SQLException("undefaild type "+obj);
		if (in != null) {
			try {
				// A caller's stream is read to its end, so available() gives the full length.
				if (obj instanceof InputStream) in = new ByteArrayInputStream(JexUtil.loadStream(in, -1));
				// For a ByteArrayInputStream, available() equals the remaining byte count, so
				// "abc" binds 3. The length counts bytes in the platform default charset, not
				// characters.
				state.setAsciiStream(index, in, in.available());
			} catch (IOException e) {
				throw new SQLException("CLOB Stream load faild!");
			}
		}
	}
	/**
	 * Applies the same two-step conversion to a CallableStatement parameter.
	 */
	public void setCLOBData(JexIDODataItem item, CallableStatement cstate, int index, Object obj) throws SQLException {
		InputStream in = null;
		if (obj instanceof InputStream) {
			in = (InputStream)obj;
		} else if (obj instanceof byte[]) {
			in = new ByteArrayInputStream((byte[])obj);
		} else if (obj instanceof String) {
			byte[] buff = obj.toString().getBytes();
			in = new ByteArrayInputStream(buff);
		} else if (JexUtil.isNull(obj)) {
			cstate.setNull(index, Types.CLOB);
		} else throw new SQLException("undefaild type "+obj);
		if (in != null) {
			try {
				if (obj instanceof InputStream) in = new ByteArrayInputStream(JexUtil.loadStream(in, -1));
				cstate.setAsciiStream(index, in, in.available());
			} catch (IOException e) {
				throw new SQLException("CLOB Stream load faild!");
			}
		}
	}
}
