package jex.resource.net.ejb;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * One EJB adapter: the JNDI name of the bean and the environment of the naming context that finds
 * it.
 */
public class JexEJBInfo {

	private String _strLookupName = null;
	private Hashtable<String, String> _env = new Hashtable<String, String>();

	public JexEJBInfo(String lookupName, Map<String, String> env) {
		_strLookupName = lookupName;
		if (env != null) _env.putAll(env);
	}

	public String getLookupName() {
		return _strLookupName;
	}

	/**
	 * A new naming context with this adapter's environment (with none, the container's default
	 * one); the caller closes it.
	 */
	public Context createContext() throws NamingException {
		return new InitialContext(new Hashtable<String, String>(_env));
	}
}
