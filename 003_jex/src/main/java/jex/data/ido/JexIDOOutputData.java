/*
 * Base for output data that fills its declared items once, either from a CallableStatement's
 * output parameters or from the current ResultSet row. Each item is handled by its IDO type. Dates
 * become java.util.Date, while CLOB, BLOB and all other values are read through the parameter
 * agent. Every value is stored under the item id with JexDomainUtil.setValue.
 */
package jex.data.ido;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import jex.data.item.JexIDODataItem;
import jex.enums.JexType;
import jex.exception.JexRuntimeException;
import jex.resource.cci.ido.JexIDOParameterAgent;
import jex.util.JexDomainUtil;

/**
 * ResultSet 또는 CallableStatement의 결과를 한 번 로딩하는 IDO 출력 데이터.
 * @see jex.data.JexDataListBatch
 */
public abstract class JexIDOOutputData extends JexIDOData  {
	/** serialVersionUID*/
	private static final long serialVersionUID = -2184801033114536820L;
	private boolean _bLoadData = false;

	public boolean isLoadData(){
		return _bLoadData;
	}

	public void loadData(CallableStatement state, JexIDOParameterAgent agent) throws SQLException {

		if(_bLoadData) throw new JexRuntimeException("JEXU3000001");

		// The flag is set before the null check, so an object with no items still counts as loaded
		// and rejects a second call.
		_bLoadData = true;

		JexIDODataItem[] items = get_JexDataItems();
		if(items == null) return;

		for(int i=0; i < items.length; i++){

			JexIDODataItem item = items[i];

			// The parameter index is the item's array position plus 1. The item at index 2 reads
			// parameter 3, so items that are not callable results still take up a position.
			if(item.isCallableResult()){

				if(item.getIDODataType() == JexType.IDO_Datetime){
					java.sql.Date d = state.getDate(i + 1);
					// A null date stays null. Otherwise a new java.util.Date is built from the
					// same millisecond value.
					JexDomainUtil.setValue(this, item.getId(), d == null ? null : new java.util.Date(d.getTime()) );

				}else if(item.getIDODataType() == JexType.IDO_CLOB){
					JexDomainUtil.setValue(this, item.getId(), agent.getCLOBData(item, state, i + 1) );
				}else if(item.getIDODataType() == JexType.IDO_BLOB){
					JexDomainUtil.setValue(this, item.getId(), agent.getBLOBData(item, state, i + 1) );
				}else{
					JexDomainUtil.setValue(this, item.getId(), agent.getString(item, state, i + 1) );
				}
			}
		}
	}

	public void loadData(ResultSet result, JexIDOParameterAgent agent) throws SQLException {

		if(_bLoadData) throw new JexRuntimeException("JEXU3000001");
		_bLoadData = true;

		JexIDODataItem[] items = get_JexDataItems();
		if(items == null) return;

		JexIDODataItem[] itemList = items;
		// Every item is read by column label equal to its id, so the column order in the query
		// does not matter.
		for(JexIDODataItem item : itemList){

			if(item.getIDODataType() == JexType.IDO_Datetime){
				java.sql.Date d = result.getDate(item.getId());
				JexDomainUtil.setValue(this, item.getId(), d == null ? null : new java.util.Date(d.getTime()) );

			}else if(item.getIDODataType() == JexType.IDO_CLOB){
				JexDomainUtil.setValue(this, item.getId(), agent.getCLOBData(item, result, item.getId()) );
			}else if(item.getIDODataType() == JexType.IDO_BLOB){
				JexDomainUtil.setValue(this, item.getId(), agent.getBLOBData(item, result, item.getId()) );
			}else{
				JexDomainUtil.setValue(this, item.getId(), agent.getString(item, result, item.getId()) );
			}
		}
	}
}
