package jex.util.alias;

import java.util.List;

/**
 * Alias definitions by id for JexDomainUtil.copyDomain. No alias is defined anywhere, so every
 * lookup answers null and the copy falls back to the plain one.
 */
public class JexAliasManager
{
	private static final JexAliasManager _instance = new JexAliasManager();

	public static JexAliasManager getInstance() {
		return _instance;
	}

	/**
	 * @return the alias entries of id; always null, as none are defined
	 */
	public List<JexAliasInfo> getAliasInfo(String id) {
		return null;
	}
}
