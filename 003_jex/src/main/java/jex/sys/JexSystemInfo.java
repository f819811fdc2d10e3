/*
 * Gathers the host name, process id, CPU count, local IP addresses and the JEX.debug flag once, at
 * construction; the getters only return these values. The shared instance is built when the class
 * initialises, while getJexSystemInfo creates and resolves a fresh one on every call. A failed
 * lookup leaves its value at the default: -1 for the CPU count, null otherwise.
 */
package jex.sys;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;

import jex.sys.info.IJexSystemInfo;
import jex.util.StringUtil;

public class JexSystemInfo implements IJexSystemInfo {
	public static final String KEY_SYS_JEX_DEBUG_MODE = "JEX.debug";
	/**
	 * Built when the class loads, so its debug flag reflects JEX.debug at that moment, and later
	 * property changes are not seen.
	 */
	private static JexSystemInfo _localInfo = new JexSystemInfo();
	private int _nCpuCount = -1;
	private String _strProcessId = null;
	private String[] _straLocalIp = null;
	private String _strName = null;
	private boolean _bDebugMode = StringUtil.toBoolean(System.getProperty(KEY_SYS_JEX_DEBUG_MODE, "false"));
	
	public static IJexSystemInfo getJexSystemInfo() {
		return new JexSystemInfo();
	}
	
	public static JexSystemInfo getLocalJexSystemInfo() {
		return _localInfo;
	}
	
	private JexSystemInfo() {
		InetAddress inet = null;
		try {
			inet = InetAddress.getLocalHost();
			// If the host name cannot be resolved, _strName stays null here and is filled from the
			// runtime name below.
			_strName = inet.getHostName();
		} catch (UnknownHostException e) {}
		
		try {
			_nCpuCount = Runtime.getRuntime().availableProcessors();
		} catch (Throwable e) {}
		
		// The runtime name has the form "pid@host".
		RuntimeMXBean rt = ManagementFactory.getRuntimeMXBean();
		String strTmp = rt.getName();
		if(strTmp != null) {
			int nIndex = strTmp.indexOf("@");
			if(nIndex != -1) {
				// E.g. "1234@build01" gives process id "1234" and, if no host name was found, the
				// name "build01"; without "@" the whole runtime name becomes the process id.
				if(_strName == null) _strName = strTmp.substring(nIndex+1);
				_strProcessId = strTmp.substring(0, nIndex);
			} else {
				_strProcessId = strTmp;
			}
		}
		
		if(_strName != null) {
			InetAddress[] addrs = null;
			try {
				// Every address the host name resolves to is kept, in the resolver's order; on
				// failure the array stays null.
				addrs = InetAddress.getAllByName(_strName);
				if(addrs != null) {
					_straLocalIp = new String[addrs.length];
					
					for(int i = 0; i < addrs.length; i++) {
						_straLocalIp[i] = addrs[i].getHostAddress();
					}
				}
			} catch (UnknownHostException e) {}
		}
		
		// With the default "false", debug mode is on only when the property is present and equals
		// "true", ignoring case.
		_bDebugMode = Boolean.parseBoolean(System.getProperty(KEY_SYS_JEX_DEBUG_MODE, "false"));
	}

	
	public int getSystemProcessCount() {
		return _nCpuCount;
	}
	
	public String[] getLocalIP() {
		return _straLocalIp;
	}
	
	public String getProcessId() {
		return _strProcessId;
	}
	
	public String getSystemName() {
		return _strName;
	}
	
	public String getMacAddress(String ip) {
		
		return null;
	}
	
	public boolean isDebugMode() {
		return _bDebugMode;
	}
}
