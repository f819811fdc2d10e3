/*
 * Binds BLOB and CLOB parameters without measuring them: each stream goes to the driver with
 * length -1, so nothing is buffered or counted first. A caller's InputStream is passed on unread,
 * and CLOB bytes are decoded by an InputStreamReader using the platform default charset. A File is
 * not among the types either override handles. The getters come from the parent unchanged.
 */
package jex.resource.cci.ido;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import jex.data.item.JexIDODataItem;
import jex.util.JexUtil;

public class JexIDOParameterAgentForDefault2 extends JexIDOParameterAgentForDefault {
	/**
	 * A String is encoded with the platform default charset before it is wrapped. How a -1 length
	 * is treated is left to the JDBC driver.
	 */
	public void setBLOBData(JexIDODataItem item, PreparedStatement state, int index, Object obj) throws SQLException {
		if (obj instanceof InputStream) {
			state.setBinaryStream(index, (InputStream)obj, -1);
		} else if (obj instanceof byte[]) {
			state.setBinaryStream(index, new ByteArrayInputStream((byte[])obj), -1);
		} else if (obj instanceof String) {
			byte[] buff = obj.toString().getBytes();
			state.setBinaryStream(index, new ByteArrayInputStream(buff), -1);
		} else if (JexUtil.isNull(obj)) {
			state.setNull(index, Types.BLOB);
		} else throw new SQLException("undefaild type "+obj);
	}
	public void setBLOBData(JexIDODataItem item, CallableStatement cstate, int index, Object obj) throws SQLException {
		if (obj instanceof InputStream) {
			cstate.setBinaryStream(index, (InputStream)obj, -1);
		} else if (obj instanceof byte[]) {
			cstate.setBinaryStream(index, new ByteArrayInputStream((byte[])obj), -1);
		} else if (obj instanceof String) {
			byte[] buff = obj.toString().getBytes();
			cstate.setBinaryStream(index, new ByteArrayInputStream(buff), -1);
		} else if (JexUtil.isNull(obj)) {
			cstate.setNull(index, Types.BLOB);
		} else throw new SQLException("undefaild type "+obj);
	}
	/**
	 * A String is encoded to bytes and decoded back with the same default charset, so the text
	 * reaches the driver as an unmeasured Reader.
	 */
	public void setCLOBData(JexIDODataItem item, PreparedStatement state, int index, Object obj) throws SQLException {
		if (obj instanceof InputStream) {
			state.setCharacterStream(index, new InputStreamReader((InputStream)obj), -1);
		} else if (obj instanceof byte[]) {
			state.setCharacterStream(index, new InputStreamReader(new ByteArrayInputStream((byte[])obj)), -1);
		} else if (obj instanceof String) {
			byte[] buff = obj.toString().getBytes();
			state.setCharacterStream(index, new InputStreamReader(new ByteArrayInputStream(buff)), -1);
		} else if (JexUtil.isNull(obj)) {
			state.setNull(index, Types.CLOB);
		} else throw new SQLException("undefaild type "+obj);
	}
	/**
	 * Behaves the same for a CallableStatement parameter, including passing the caller's stream on
	 * unread.
	 */
	public void setCLOBData(JexIDODataItem item, CallableStatement cstate, int index, Object obj) throws SQLException {
		if (obj instanceof InputStream) {
			cstate.setCharacterStream(index, new InputStreamReader((InputStream)obj), -1);
		} else if (obj instanceof byte[]) {
			cstate.setCharacterStream(index, new InputStreamReader(new ByteArrayInputStream((byte[])obj)), -1);
		} else if (obj instanceof String) {
			byte[] buff = obj.toString().getBytes();
			cstate.setCharacterStream(index, new InputStreamReader(new ByteArrayInputStream(buff)), -1);
		} else if (JexUtil.isNull(obj)) {
			cstate.setNull(index, Types.CLOB);
		} else throw new SQLException("undefaild type "+obj);
	}
}
