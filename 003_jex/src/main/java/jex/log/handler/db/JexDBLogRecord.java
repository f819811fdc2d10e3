/*
 * LogRecord at FINER level that carries an IDO object, its name and a free-form attribute map for
 * the database handlers. getMessage renders the IDO as JSON, or the attribute map's text when
 * there is no IDO; the superclass message is null.
 */
package jex.log.handler.db;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import jex.data.ido.JexIDOData;
import jex.util.JexDomainUtil;

public class JexDBLogRecord extends LogRecord {

	private static final long serialVersionUID = -7276425967139498992L;

	private Map<String, Object> _attribute = new HashMap<String,Object>();
	private String _strIDOName = null;
	private JexIDOData _ido = null;

	public JexDBLogRecord(String idoName,JexIDOData ido) {
		super(Level.FINER,null);
		_strIDOName = idoName;
		_ido = ido;
	}

	@Override
	public String getMessage() {

		return (_ido != null)?JexDomainUtil.toJSONString(_ido)
				:(_attribute != null)?_attribute.toString()
				:null;
	}
	public void setAttribute(String key,Object obj){

		if(_attribute == null)
			_attribute = new HashMap<String, Object>();

		_attribute.put(key, obj);
	}
	public Object getAttribute(String key){
		return (_attribute != null)?_attribute.get(key):null;
	}
	public Set<String> getAttributeKeys(){
		// This is the map's live key view, so removing keys through it also removes the
		// attributes.
		return (_attribute != null)?_attribute.keySet():null;
	}

	public JexIDOData getIDO(){
		return _ido;
	}

	public String getIDOName(){
		return _strIDOName;
	}
}
