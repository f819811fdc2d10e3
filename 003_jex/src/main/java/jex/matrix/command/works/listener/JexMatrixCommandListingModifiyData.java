/*
 * Confirms and applies a change to one config entry of a listener, chosen by its position in
 * sorted key order. printData shows only the entry at _nDataNum and records its key in _strKey. An
 * "SV:" input stores the new value, and "y" puts it into the listener's config and passes the
 * whole map to the listener. Display, then "SV:", then "y" is the order the fields need.
 */
package jex.matrix.command.works.listener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jex.matrix.JexMatrix;
import jex.matrix.JexMatrixAdminRunner;
import jex.matrix.JexWorksInfo;
import jex.matrix.command.JexMatrixAdminCommand;
import jex.matrix.listener.JexMatrixListener;
import jex.util.StringUtil;

public class JexMatrixCommandListingModifiyData extends JexMatrixAdminCommand {
	private JexMatrixListener 	_listener 	 	= null;
	private String 				_strKey 		= "";
	private int 				_nDataNum 		= -1;
	private String 				_strModifiyData = null;
	public  JexMatrixCommandListingModifiyData(JexMatrix matrix, JexMatrixAdminRunner runner, JexMatrixListener listener, int num) { 
		super(matrix, runner);
		_listener = listener;
		_nDataNum = num;
	}
	
	/**
	 * A listener has no config getter: the config is that of the work whose creator made it.
	 */
	private Map<String, String> getListenerConfig() {
		// The first work whose creator's listener list contains this listener supplies the config;
		// when none does, the empty map means printData shows no entry and _strKey stays "".
		for (JexWorksInfo info : getJexMatrix().getWorks().values()) {
			if (info.getJexMatrixCreator().getListeners().contains(_listener))
				return info.getJexMatrixCreator().getLastConfig();
		}
		return new HashMap<String, String>();
	}

	private void printData() throws IOException {
		StringBuilder buff = new StringBuilder();
		Map<String,  String> map = getListenerConfig();
		Iterator<String> ite = StringUtil.sort(map.keySet().iterator());
		int nNum = 0;
		while(ite.hasNext()) {
			String strKey = ite.next();
			if(StringUtil.isBlank(strKey))
				continue;
			// Only the entry at the chosen position is printed; with keys {a, b, c} and _nDataNum
			// 1, just "1. b" appears and _strKey becomes "b".
			if(_nDataNum == nNum) {
				_strKey 		  		  = strKey;
				String strValue           = map.get(strKey);
				
				strKey 					  = String.format("%-20s", strKey);
				buff.append("        ")
					.append(nNum++).append(". ").append(strKey)
					.append(" : [")
					.append(strValue).append("]").append(getLineSeparator());
			}
			nNum++;
		}
		buff.append(getProperty(this, "M001", ""));
		
		println(buff.toString());
	}
	@Override
	public JexMatrixAdminCommand processCommand(String id) throws IOException {	
		// Null or "n" redisplays the entry; any input that is not "SV:", "n" or "y" does nothing.
		if(id == null || (!id.startsWith("SV:") && "n".equalsIgnoreCase(id))) {
			printData();
		} else {
			if(id.startsWith("SV:")) {
				// The value is everything after the three-character prefix, so "SV:30" stores
				// "30".
				_strModifiyData = id.substring(3);
				println(getProperty(this, "M002", ""));
			} else
			if("y".equalsIgnoreCase(id)) {
				// The listener takes any map as its whole config, so it gets all of it with the one key changed.
				Map<String,  String> map = getListenerConfig();
				// This relies on printData having set _strKey and an "SV:" input having set the
				// value; otherwise the key "" or a null value is what gets put.
				map.put(_strKey, _strModifiyData);
				_listener.changeConfig(map);
				
				println(getProperty(this, "M003", ""));
			}
		}
		return null;
	}

	@Override
	public void complitSubCommandResult(JexMatrixAdminCommand subCommand) {
	}

	@Override
	public void runASync() {		
	}

	@Override
	public boolean isAsyncCommand() {
		return false;
	}

	@Override
	public boolean isEndCommand() {
		return false;
	}

	@Override
	public long getASyncSleepTime() {
		return 0;
	}

	@Override
	public Object getCommandResult() {
		return null;
	}

}
