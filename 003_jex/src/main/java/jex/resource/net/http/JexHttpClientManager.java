package jex.resource.net.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.exception.JexResourceNotFoundException;
import jex.sys.JexSystemConfig;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * HTTP client adapters by id, built from jex.xml on first use and then shared:
 * <pre>
 * &lt;resource&gt;&lt;net&gt;&lt;http&gt;
 *   &lt;BANK action="http://127.0.0.1:8080/jex/api" method="POST" charset="UTF-8"
 *         connectTimeout="3000" readTimeout="10000" checkSSL="true"&gt;
 *     &lt;properties&gt;&lt;Accept&gt;application/json&lt;/Accept&gt;&lt;/properties&gt;
 *   &lt;/BANK&gt;
 * &lt;/http&gt;&lt;/net&gt;&lt;/resource&gt;
 * </pre>
 * Each value may also be a child element; the children of properties are headers sent with every
 * request.
 */
public class JexHttpClientManager {

	private static final String KEY_CONFIG_ROOT = "resource/net/http";

	public static final String KEY_ACTION = "action";
	public static final String KEY_METHOD = "method";
	public static final String KEY_CHARSET = "charset";
	public static final String KEY_CONNECT_TIMEOUT = "connectTimeout";
	public static final String KEY_READ_TIMEOUT = "readTimeout";
	public static final String KEY_CHECK_SSL = "checkSSL";
	public static final String KEY_PROPERTIES = "properties";

	private static Map<String, JexHttpClientAdapter> _pool = new ConcurrentHashMap<String, JexHttpClientAdapter>();

	/**
	 * The adapter of the id; an id not under resource/net/http gives JEXR0000001.
	 */
	public static JexHttpClientAdapter getHttpClientAdapter(String id) {
		JexHttpClientAdapter result = id == null ? null : _pool.get(id);
		if (result == null) {
			List<String> list = JexSystemConfig.keys(KEY_CONFIG_ROOT);
			if (id == null || list == null || !list.contains(id)) {
				throw new JexResourceNotFoundException("JEXR0000001", KEY_CONFIG_ROOT + "/" + id);
			}
			String strPath = KEY_CONFIG_ROOT + "/" + id;

			Map<String, String> property = null;
			List<String> keys = JexSystemConfig.keys(strPath + "/" + KEY_PROPERTIES);
			if (keys != null && !keys.isEmpty()) {
				property = new HashMap<String, String>();
				for (String strKey : keys) {
					String strValue = JexSystemConfig.get(strPath + "/" + KEY_PROPERTIES, strKey);
					if (!StringUtil.isBlank(strKey) && strValue != null) property.put(strKey, strValue);
				}
			}

			result = new JexHttpClientAdapter(id,
											  JexSystemConfig.get(strPath, KEY_ACTION),
											  JexSystemConfig.get(strPath, KEY_METHOD, "POST"),
											  JexSystemConfig.get(strPath, KEY_CHARSET),
											  property,
											  JexUtil.toInt(JexSystemConfig.get(strPath, KEY_CONNECT_TIMEOUT), 0),
											  JexUtil.toInt(JexSystemConfig.get(strPath, KEY_READ_TIMEOUT), 0),
											  JexUtil.toBoolean(JexSystemConfig.get(strPath, KEY_CHECK_SSL), true));
			_pool.put(id, result);
		}
		return result;
	}
}
