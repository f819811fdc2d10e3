/*
 * Selects DES-EDE for the encrypting Oracle agent by routing encrypt and both decrypt variants to
 * the inherited DES-EDE helpers.
 */
package jex.resource.cci.ido.oracle;

import java.sql.SQLException;

/**
 * 利用DES-EDE算法加密
 *
 */
public class JexIDOParameterAgentForOracleDESede extends JexIDOParameterAgentForOracleEncrypt {
	@Override
	protected String decrypt(String data) throws SQLException {
		return decryptForDESede(data);
	}

	@Override
	protected byte[] decrypt(byte[] data) throws SQLException {
		return decryptForDESede(data);
	}

	@Override
	protected String encrypt(Object data) throws SQLException {
		return encryptForDESede(data);
	}
}
