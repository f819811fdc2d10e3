/*
 * Selects DES for the encrypting Oracle agent by routing encrypt and both decrypt variants to the
 * inherited DES helpers.
 */
package jex.resource.cci.ido.oracle;

import java.sql.SQLException;

/**
 * 利用DES算法加密
 *
 */
public class JexIDOParameterAgentForOracleDES extends JexIDOParameterAgentForOracleEncrypt {
	@Override
	protected String decrypt(String data) throws SQLException {
		return decryptForDES(data);
	}

	@Override
	protected byte[] decrypt(byte[] data) throws SQLException {
		return decryptForDES(data);
	}

	@Override
	protected String encrypt(Object data) throws SQLException {
		return encryptForDES(data);
	}
}
