/*
 * Exposes a JDBC ResultSet and its PreparedStatement as a read-only JexDataList that builds one
 * data object per row. Each cursor move moves the result set. On success it creates a new
 * JexIDOOutputData of the configured class and loads the current row into it through the parameter
 * agent. get() returns that object. A row counter stops next() once a positive page size is
 * reached. Operations that add, remove or look ahead throw.
 */
package jex.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jex.JexContext;
import jex.data.ido.JexIDOOutputData;
import jex.exception.JexRuntimeException;
import jex.resource.cci.ido.JexIDOParameterAgent;
import jex.sys.JexSystem;
import jex.sys.excepiton.JexExceptionManager;

public  class JexDataListBatch  implements JexDataList{

	/** serialVersionUID*/
	private static final long serialVersionUID = -7068486992944373129L;
	private ResultSet _result = null;
	private PreparedStatement _state = null;
	private String _strClassName;
	private JexIDOOutputData _data = null;
	private JexIDOParameterAgent _agent = null;
	private Map<String, Object> _attribute = null;
	private boolean _bSupportPrevious = true;
	private int _nMaxPageSize = 0;
	private int _nPageSize = 0;

	/**
	 * Registers itself with the resource manager, when one exists, so it can be tracked as an
	 * external resource.
	 */
	public JexDataListBatch(String className, PreparedStatement state
			, ResultSet result, JexIDOParameterAgent agent, int pageSize) {
		_state = state;
		_result = result;
		_strClassName = className;
		_agent = agent;
		_nMaxPageSize = pageSize;

		//resource가 없는 경우가 있다.
		if(JexContext.getJexContext().getJexResourceManager() != null){
			JexContext.getJexContext().getJexResourceManager().addExtResource(this);
		}

		try{
			// A forward-only result set commonly throws here, so this probe decides whether moving
			// backwards is supported.
			_result.beforeFirst();
			_bSupportPrevious = true;
		}catch(Throwable e){
			//driver별 오류에 대응하기 위하여 모든 Throwable에 대하여  처리한다.
			_bSupportPrevious = false;
		}

	}

	public boolean isSupportPrevious(){
		return _bSupportPrevious;
	}

	public String getClassName(){
		return _strClassName;
	}

	/**
	 * The attribute map is created only on the first setAttribute, so lookups, removals and
	 * getAttributes return null until then.
	 */
	public Object getAttribute(String key){
		if (_attribute == null)	return null;

		return _attribute.get(key);
	}

	public Object removeAttribute(String key){
		if (_attribute == null)	return null;

		return _attribute.remove(key);
	}

	public void setAttribute(String key, Object value){
		if (_attribute == null)
			_attribute = new HashMap<String, Object>();

		_attribute.put(key, value);
	}

	public Iterator<String> getAttributes(){
		if(_attribute == null) return null;

		return _attribute.keySet().iterator();
	}

	protected ResultSet getResultSet(){
		return _result;
	}

	private void loadData(){
		try{
			// A new instance is made for every row because JexIDOOutputData.loadData throws when
			// the same object is loaded a second time.
			_data = (JexIDOOutputData)JexSystem.createJexData(getClassName());
			_data.loadData(getResultSet(), _agent);

		}catch(Exception e){
			throw JexExceptionManager.toJexRuntimeException("JEXD3000004", e);
		}
	}

	public void add(JexData data) {
		throw new JexRuntimeException("JEXU3000003");
	}

	public boolean beforeFirst() {

		try{
			_result.beforeFirst();
			// Resets the row counter so next() can again read a full page.
			_nPageSize = 0;
			return true;
		}catch(Exception e){
			throw JexExceptionManager.toJexRuntimeException("JEXU3000001", e);
		}
	}

	/**
	 * Each close is attempted on its own and its exceptions are swallowed, so a failing result set
	 * close still lets the statement close.
	 */
	public void close() {
		if(_result != null){
			try{
				_result.close();
			}catch(Exception e){
				//ignore this;
			}
		}

		if(_state != null){
			try{
				_state.close();
			}catch(Exception e){
				//ignore this;
			}
		}

		_result = null;
		_data = null;
		_strClassName = null;
		_agent = null;
	}

	public boolean first() {

		try{
			boolean result = getResultSet().first();
			if(result){
				_nPageSize = 1;
				loadData();
			}

			return result;
		}catch(Exception e){
			throw JexExceptionManager.toJexRuntimeException("", e);
		}

	}

	public boolean last() {

		try{
			boolean result = getResultSet().last();
			if(result){
				// Putting the counter at the maximum makes a following next() return false
				// whenever the page size is positive.
				_nPageSize = _nMaxPageSize;
				loadData();
			}

			return result;
		}catch(Exception e){
			throw JexExceptionManager.toJexRuntimeException("", e);
		}
	}

	public boolean next() {

		try{
			// A page size of 0 or less means no limit. With a page size of 10 and a counter of 10,
			// this returns false without moving the result set.
			if(_nMaxPageSize <= 0 || _nMaxPageSize > _nPageSize){
				boolean result = getResultSet().next();
				if(result){
					_nPageSize++;
					loadData();
				}

				return result;
			}else{
				return false;
			}


		}catch(Exception e){
			throw JexExceptionManager.toJexRuntimeException("", e);
		}
	}

	public boolean previous() {


		try{
			boolean result = getResultSet().previous();
			if(result){
				// Decrementing the counter lets a later next() move forward again within the page
				// limit.
				_nPageSize--;
				loadData();

			}
			return result;
		}catch(Exception e){
			throw JexExceptionManager.toJexRuntimeException("", e);
		}

	}

	public JexData get() {
		return _data;
	}

	public boolean isBeforeFirst() {

		try{
			return _result.isBeforeFirst();
		}catch(Exception e){
			throw JexExceptionManager.toJexRuntimeException("", e);
		}

	}

	public boolean isFirst() {

		try{
			return _result.isFirst();
		}catch(Exception e){
			throw JexExceptionManager.toJexRuntimeException("", e);
		}

	}

	public boolean isLast() {

		try{
			return _result.isLast();
		}catch(Exception e){
			throw JexExceptionManager.toJexRuntimeException("", e);
		}

	}

	public boolean hasNext() {
		throw new JexRuntimeException("JEXU3000003");
	}

	public boolean hasPrevious() {
		throw new JexRuntimeException("JEXU3000003");
	}

	public JexData remove(int index) {
		throw new JexRuntimeException("JEXU3000003");
	}

	public void remove(JexData data) {
		throw new JexRuntimeException("JEXU3000003");
	}

	public void mark() {
		//not supported
	}

	public void reset() {
	  	//not supported
	}

	public boolean isMarkSupported() {
		return false;
	}

}
