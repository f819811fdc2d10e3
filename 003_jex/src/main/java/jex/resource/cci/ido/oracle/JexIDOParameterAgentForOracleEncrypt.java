/*
 * Adds per-item encryption on top of the Oracle agent and leaves the cipher to subclasses through
 * the abstract encrypt and decrypt methods. On write, setPreparedStatementData encrypts a non-null
 * value of an item flagged isEncrypt whose type is IDO_String, IDO_CLOB or IDO_BLOB before passing
 * it to the parent. On read, the parent loads strings and CLOBs first and they are then decrypted.
 * BLOB files are Base64-decoded, decrypted and rewritten in place.
 */
package jex.resource.cci.ido.oracle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jex.data.ido.JexIDOData;
import jex.data.item.JexIDODataItem;
import jex.enums.JexType;
import jex.util.BASE64;
import jex.util.JexDomainUtil;

public abstract class JexIDOParameterAgentForOracleEncrypt extends JexIDOParameterAgentForOracle{

	/**
	 * 设置参数值
	 */
	public int setPreparedStatementData(PreparedStatement state, int index, JexIDOData data, JexIDODataItem item) throws SQLException {
		// The value is fetched from the data object with JexDomainUtil, and a null value skips
		// encryption. For example, an encrypted IDO_String "abc" is bound as encrypt("abc"), while
		// an item of any other type is bound unchanged even when flagged.
		Object objValue = JexDomainUtil.getValue(data,item);

		/*
		 * 如果值为空，不做特殊处理。直接进入超类处理逻辑
		 * 如果值不为空，且需要加密，且是字符串、CLOB、BLOB的情况下。进行加密处理
		 */
		if (objValue!=null && item.isEncrypt() && (
				item.getIDODataType() == JexType.IDO_String ||
				item.getIDODataType() == JexType.IDO_CLOB ||
				item.getIDODataType() == JexType.IDO_BLOB)) {
			return super.setPreparedStatementData(state, index, item, encrypt(objValue));
		}
		return super.setPreparedStatementData(state, index, item, objValue);
	}

	/**
	 * 需要加密的项解密其值。
	 * @param item
	 * @param result
	 * @param id
	 * @return
	 * @throws SQLException
	 */
	@Override
	public String getString(JexIDODataItem item, ResultSet result, String id) throws SQLException {
		// Decryption here applies to any item flagged isEncrypt, whatever its type, and a null
		// result is returned without decrypting.
		String strResult = super.getString(item, result, id);
		if (strResult!=null && item.isEncrypt())
			return decrypt(strResult);
		return strResult;
	}

	/**
	 * 专用于读取CLOB数据，尤其大文档的处理情况下<br/>
	 * 按照字符读取数据
	 * 需要加密的项解密其值。
	 * @param item
	 * @param result
	 * @param name
	 * @return
	 * @throws SQLException
	 */
	@Override
	public String getCLOBData(JexIDODataItem item, ResultSet result, String name) throws SQLException {
		// The parent reads the whole CLOB into a String before it is decrypted, so the full text
		// is held in memory.
		String strResult = super.getCLOBData(item, result, name);
		if (strResult!=null && item.isEncrypt())
			return decrypt(strResult);
		return strResult;
	}

	/**
	 * 专用于读取CLOB数据，尤其大文档的处理情况下<br/>
	 * 按照字符读取数据
	 * 
	 * 需要加密的项解密其值。
	 *
	 * @return
	 * @throws SQLException 
	 */
	@Override
	public String getCLOBData(JexIDODataItem item, CallableStatement result, int index) throws SQLException {
		String strResult = super.getCLOBData(item, result, index);
		if (strResult!=null && item.isEncrypt())
			return decrypt(strResult);
		return strResult;
	}

	/**
	 * 需要加密的项解密其值：文件中是encrypt写入的字符串（Base64），解密后写回同一文件。
	 */
	@Override
	public File getBLOBData(JexIDODataItem item, ResultSet result, String name) throws SQLException {
		return decryptBLOB(item, super.getBLOBData(item, result, name));
	}

	@Override
	public File getBLOBData(JexIDODataItem item, CallableStatement result, int index) throws SQLException {
		return decryptBLOB(item, super.getBLOBData(item, result, index));
	}

	private File decryptBLOB(JexIDODataItem item, File file) throws SQLException {
		// A null file from a NULL BLOB, or a file from an item not flagged isEncrypt, is returned
		// as it is.
		if (file == null || !item.isEncrypt())
			return file;
		try {
			// The file holds the Base64 text written by encrypt, so it is Base64-decoded before
			// the byte-level decrypt and then overwritten with the plaintext. The whole file is
			// held in memory during this.
			Files.write(file.toPath(), decrypt(BASE64.decode(Files.readAllBytes(file.toPath()))));
			return file;
		} catch (IOException e) {
			throw new SQLException("BLOB Stream load faild!");
		}
	}

	/**
	 * 解密数据
	 * @return
	 * @throws SQLException 
	 */
	abstract protected String decrypt(String data) throws SQLException;

	/**
	 * The byte[] variant serves BLOB files and the String variant serves strings and CLOBs.
	 * encrypt returns text, which decryptBLOB expects to be Base64.
	 */
	abstract protected byte[] decrypt(byte[] data) throws SQLException;

	abstract protected String encrypt(Object data) throws SQLException;
}
