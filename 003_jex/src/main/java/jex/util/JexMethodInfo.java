package jex.util;

import java.lang.reflect.Method;

import jex.data.item.JexDataItem;

/**
 * Accessors of one data item on a JexData class. {@link JexDomainUtil#loadMethodInfo} fills the
 * fields; the data classes hand it out through get_MethodInfo.
 */
public class JexMethodInfo
{
	Method _methodGET = null;
	Method _methodSET = null;
	String _strMetaId = null;
	String _strCamelCaseId = null;
	JexDataItem _dataItem = null;

	public JexMethodInfo() {
	}

	public Method getGetMethod() {
		return _methodGET;
	}

	public Method getSetMethod() {
		return _methodSET;
	}

	/**
	 * @return the item id, e.g. TRSC_SEQ_NO
	 */
	public String getMetaId() {
		return _strMetaId;
	}

	/**
	 * @return the item id in camel case, e.g. TrscSeqNo
	 */
	public String getCamelCaseId() {
		return _strCamelCaseId;
	}

	public JexDataItem getJexDataItem() {
		return _dataItem;
	}

	/**
	 * @return the class name of the nested JexData of a record or sub-data item (the item's
	 *         resource id), or null
	 */
	public String getResourceName() {
		return _dataItem == null ? null : _dataItem.getResourceId();
	}
}
