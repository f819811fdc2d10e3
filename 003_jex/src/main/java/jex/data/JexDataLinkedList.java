/*
 * Keeps JexData items in an ArrayList with a cursor index that starts before the first item (-1)
 * and moves with next, previous, first, last and beforeFirst. mark saves the cursor and reset
 * restores it. Attributes sit in a separate, lazily created map.
 */
package jex.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JexDataLinkedList implements JexDataList {

	private static final long serialVersionUID = -5326346010281768421L;
	
	private Map<String, Object> _attribute = null;
	private List<JexData> _list		= new ArrayList<JexData>();
	
	/**
	 * -1 means before the first item; valid item positions run from 0 to size minus one.
	 */
	private int _nIndex				= -1;
	/**
	 * Holds the saved cursor; it starts at 0, so reset without a prior mark moves the cursor to
	 * the first position.
	 */
	private int _nMake              = 0;

	protected List<JexData> getListImpl(){
		return _list;
	}
	
	public Object getAttribute(String key) {
		if (this._attribute == null) return null;
		return this._attribute.get(key);
	}

	public Object removeAttribute(String key) {
		if (this._attribute == null) return null;
		return this._attribute.remove(key);
	}

	public void setAttribute(String key, Object value) {
		if (this._attribute == null) this._attribute = new HashMap<String, Object>();
		this._attribute.put(key, value);
	}

	public Iterator<String> getAttributes() {
		if (this._attribute == null) return null;
		return this._attribute.keySet().iterator();
	}

	public void close() {
		// Clearing empties the items but leaves the attributes and cursor as they were.
		getListImpl().clear();
	}

	public void add(JexData data){
		getListImpl().add(data);
	}
	
	public boolean beforeFirst() {
		
		if (getListImpl().size() < 1) return false;
		_nIndex = -1;
		return true;
	}

	public boolean first() {

		if (getListImpl().size() < 1) return false;
		_nIndex = 0;
		return true;
	}

	public JexData get() {
		
		// At -1 or past the end, this throws IndexOutOfBoundsException from the ArrayList.
		return getListImpl().get(_nIndex);
	}

	public boolean hasNext() {
		
		if ((getListImpl().size() - 1) > _nIndex ) return true;
		return false;
	}

	public boolean hasPrevious() {

		// Needs at least two items and a cursor beyond the first one.
		if (getListImpl().size() > 1 && _nIndex > 0) return true; 
		return false;
	}

	public boolean last() {
		
		if (getListImpl().size() < 1) return false;
		_nIndex = getListImpl().size() - 1;
		return true;
	}

	public boolean next() {

		if (getListImpl().size() < 1) return false;
		// A step past the end is undone; for example, with two items and the cursor at 1, the
		// index goes to 2, is set back to 1, and the method returns false.
		_nIndex ++;
		if ( _nIndex < getListImpl().size()) return true;
		_nIndex --;
		return false;
	}

	public boolean previous() {

		if (getListImpl().size() < 1) return false;
		_nIndex --;
		if ( _nIndex >= 0) return true;
		_nIndex ++;
		return false;
	}
	
	public JexData remove(int index){
		// Removing items does not move the cursor, so it may then point at a different item or
		// past the end.
		return getListImpl().remove(index);
	}

	public void remove(JexData data){
		getListImpl().remove(data);
	}

	public boolean isBeforeFirst() {

		if (_nIndex == -1){
			return true;
		}
		return false;
	}

	public boolean isFirst() {

		if (_nIndex == 0){
			return true;
		}
		return false;
	}

	public boolean isLast() {

		// With an empty list and the cursor at -1, this returns true, since size minus one is also
		// -1.
		if (_nIndex == (getListImpl().size() - 1)){
			return true;
		}
		return false;
	}

	public int size() {
		return getListImpl().size();
	}
	
	public JexData get(int index){
		return getListImpl().get(index);
	}
	
	public boolean isSupportPrevious() {
		return true;
	}
	
	public void mark(){
		_nMake = _nIndex;
	}
	
	public void reset(){
		_nIndex = _nMake;
	}

	public boolean isMarkSupported() {
		return true;
	}	
}
