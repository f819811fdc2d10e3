/*
 * Service description that carries a plugin. JexWebExecute hands requests for such a service to
 * this plugin instead of the normal action path.
 */
package jex.web.sys;

import jex.web.sys.plugin.IJexWebPlugin;

/**
 * plugin 으로 처리되는 서비스 정보.<br>
 */
public class JexWebPluginInfo extends JexWebServiceInfo {

	private IJexWebPlugin _plugin = null;
	
	public JexWebPluginInfo(String id, String name, IJexWebPlugin plugin) {
		super(id, name);
		_plugin = plugin;
	}
	
	public IJexWebPlugin getJexWebPlugin() {
		return _plugin;
	}
}
