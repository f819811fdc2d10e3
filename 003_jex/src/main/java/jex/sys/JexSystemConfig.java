/*
 * Loads the system configuration once, when the class initialises, and answers lookups against it
 * with paths rooted at "jex". The file list comes from the JEX.config.file property, else from
 * JEX_CONFIG, else jex.xml. Files are read from JEX_HOME/config when JEX_HOME is set. The static
 * getters build an XPath from the group and delegate to the loaded JexConfig. Loading reads
 * JexSystemInfo's debug flag, so that class is initialised first.
 */
package jex.sys;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

import jex.util.StringUtil;
import jex.util.config.JexConfigManager;
import jex.util.config.impl.JexConfig;

public class JexSystemConfig {
	public static final String KEY_CONFIG_ROOT			= "jex";
	public static final String KEY_DEL_YN				= "delyn";
	public static final String KEY_SYS_JEX_CONF_FILE = "JEX.config.file";
	public static final String KEY_SYS_JEX_CONF_FILE2 = "JEX_CONFIG";
	public static final String KEY_SYS_JEX_CONF_PATH = "config";
	public static final String CONFIG_FILE_NAME  = "jex.xml";
	/**
	 * Created eagerly, so a missing config file ends the process the first time this class is
	 * touched.
	 */
	private static JexSystemConfig _instance = new JexSystemConfig();
	private JexConfig _sysConfig;
	
	protected JexSystemConfig() {
		_sysConfig = null;
		
		System.out.println("JEX_HOME=" + System.getProperty("JEX_HOME"));
		
		String strConfFile = System.getProperty(KEY_SYS_JEX_CONF_FILE);
		// JEX.config.file takes precedence, and JEX_CONFIG is only the fallback.
		if(StringUtil.isBlank(strConfFile)) strConfFile = System.getProperty(KEY_SYS_JEX_CONF_FILE2);
		
		if(StringUtil.isBlank(strConfFile)) {
			try {
				if(System.getProperty("JEX_HOME") != null) {
					// The second argument is true unless JEX.debug is set to true.
					_sysConfig = JexConfigManager.getConfig( System.getProperty("JEX_HOME") + File.separator + "config", !JexSystemInfo.getLocalJexSystemInfo().isDebugMode(), CONFIG_FILE_NAME);
				} else {
					_sysConfig = JexConfigManager.getConfig(null, !JexSystemInfo.getLocalJexSystemInfo().isDebugMode(), CONFIG_FILE_NAME);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				System.err.println("시스템 관리 Config File(" + CONFIG_FILE_NAME + ") 을 찾을수 없습니다.");
				// A missing file exits the process with status -1 instead of leaving _sysConfig
				// null.
				System.exit(-1);
			}
		} else {
			try {
				if(System.getProperty("JEX_HOME") != null) {
					// The property may name several files separated by commas; e.g. "a.xml,b.xml"
					// becomes two names.
					_sysConfig = JexConfigManager.getConfig( System.getProperty("JEX_HOME") + File.separator + "config", !JexSystemInfo.getLocalJexSystemInfo().isDebugMode(), strConfFile.split(","));
				} else {
					_sysConfig = JexConfigManager.getConfig(null, !JexSystemInfo.getLocalJexSystemInfo().isDebugMode(), strConfFile.split(","));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				System.err.println("시스템 관리 Config File(" + strConfFile + ") 을 찾을수 없습니다.");
				System.exit(-1);
			}
		}
	}

	public static JexSystemConfig getInstance() {
		return _instance;
	}

	public static String get(String group, String key) {
		return get(group, key, null);
	}

	/**
	 * A group with a leading slash is appended as is, otherwise a slash is added, so "db" and
	 * "/db" both give "jex/db"; a blank group queries "jex" itself.
	 */
	public static String get(String group, String key, String def) {
		String strXPath = KEY_CONFIG_ROOT;
		if(!StringUtil.isBlank(group)) {
			if(group.charAt(0) == '/') {
				strXPath += group;
			} else {
				strXPath += "/" + group;
			}
		}
		
		return getInstance().getConfig().get(strXPath, key, def);
	}
	
	public static List<String> getList(String group, String key) {
		String strXPath = KEY_CONFIG_ROOT;
		if(!StringUtil.isBlank(group)) {
			if(group.charAt(0) == '/') {
				strXPath += group;
			} else {
				strXPath += "/" + group;
			}
		}
		
		return getInstance().getConfig().getList(strXPath, key);
	}

	/**
	 * The group is joined with a slash without checking for a leading one; a blank group lists the
	 * keys directly under "jex".
	 */
	public static List<String> keys(String group) {
		String strXPath = KEY_CONFIG_ROOT; 
		if(!StringUtil.isBlank(group)) {
			strXPath += "/" + group;
		}
		
		return getInstance().getConfig().keys(strXPath);
	}
	
	/**
	 * The key is treated as a path below "jex"; e.g. "db" reads the attributes of jex/db.
	 */
	public static Map<String, String> getAttributes(String key) {
		String strXPath = KEY_CONFIG_ROOT;
		if(!StringUtil.isBlank(key)) {
			strXPath += "/" + key;
		}
		
		return getInstance().getConfig().getAttributes(strXPath);
	}
	
	
	public JexConfig getConfig() {
		return _sysConfig;
	}
}
