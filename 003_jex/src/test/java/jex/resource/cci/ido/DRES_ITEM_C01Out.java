/*
 * Count answer of the RES_ITEM_C01 insert on the RES_DB target; the test expects a count of 1
 * after one insert.
 */
package jex.resource.cci.ido;

import jex.data.ido.JexCountIDOData;

/**
 * Count of DRES_ITEM_C01In.
 */
public class DRES_ITEM_C01Out extends JexCountIDOData {
	private static final long serialVersionUID = 1L;

	@Override
	public String get_Id() {
		return "RES_ITEM_C01";
	}
	@Override
	public String get_Target() {
		return "RES_DB";
	}
	@Override
	public Class<?> get_ReverseClass() {
		return DRES_ITEM_C01In.class;
	}
}
