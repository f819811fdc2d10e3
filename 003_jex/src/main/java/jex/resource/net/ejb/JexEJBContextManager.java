package jex.resource.net.ejb;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.exception.JexResourceNotFoundException;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

/**
 * EJB adapters by id (the adapter of a task of type ejb), read from jex.xml on first use:
 * <pre>
 * &lt;resource&gt;&lt;net&gt;&lt;ejb&gt;
 *   &lt;REMOTE lookup="ejb/JexEJB"&gt;
 *     &lt;parameters&gt;
 *       &lt;java.naming.factory.initial&gt;org.example.InitialContextFactory&lt;/java.naming.factory.initial&gt;
 *       &lt;java.naming.provider.url&gt;iiop://127.0.0.1:2809&lt;/java.naming.provider.url&gt;
 *     &lt;/parameters&gt;
 *   &lt;/REMOTE&gt;
 * &lt;/ejb&gt;&lt;/net&gt;&lt;/resource&gt;
 * </pre>
 * lookup is the JNDI name of the bean; the children of parameters are the environment of the
 * InitialContext.
 */
public class JexEJBContextManager {

	private static final String KEY_CONFIG_ROOT = "resource/net/ejb";

	public static final String KEY_LOOKUP = "lookup";
	public static final String KEY_PARAMETERS = "parameters";

	private static Map<String, JexEJBInfo> _pool = new ConcurrentHashMap<String, JexEJBInfo>();

	/**
	 * The adapter of the id; an id not under resource/net/ejb gives JEXR0000001.
	 */
	public static JexEJBInfo getJexEJBInfo(String id) {
		JexEJBInfo result = id == null ? null : _pool.get(id);
		if (result == null) {
			List<String> list = JexSystemConfig.keys(KEY_CONFIG_ROOT);
			if (id == null || list == null || !list.contains(id)) {
				throw new JexResourceNotFoundException("JEXR0000001", KEY_CONFIG_ROOT + "/" + id);
			}
			String strPath = KEY_CONFIG_ROOT + "/" + id;

			Map<String, String> env = new HashMap<String, String>();
			List<String> keys = JexSystemConfig.keys(strPath + "/" + KEY_PARAMETERS);
			if (keys != null) {
				for (String strKey : keys) {
					String strValue = JexSystemConfig.get(strPath + "/" + KEY_PARAMETERS, strKey);
					if (!StringUtil.isBlank(strKey) && !StringUtil.isBlank(strValue)) env.put(strKey, strValue);
				}
			}
			result = new JexEJBInfo(JexSystemConfig.get(strPath, KEY_LOOKUP), env);
			_pool.put(id, result);
		}
		return result;
	}
}
