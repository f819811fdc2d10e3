/*
 * Selects SEED for the encrypting Oracle agent by routing encrypt and both decrypt variants to the
 * inherited SEED helpers.
 */
package jex.resource.cci.ido.oracle;

import java.sql.SQLException;

/**
 * 利用SEED算法加密
 *
 */
public class JexIDOParameterAgentForOracleSeed extends JexIDOParameterAgentForOracleEncrypt {
	@Override
	protected String decrypt(String data) throws SQLException {
		return decryptForSeed(data);
	}

	@Override
	protected byte[] decrypt(byte[] data) throws SQLException {
		return decryptForSeed(data);
	}

	@Override
	protected String encrypt(Object data) throws SQLException {
		return encryptForSeed(data);
	}
}
