/*
 * Result type paired with DJEX_TRSC_IO_LOG_C01In. It shares that class's id, version, package name
 * and CRUD type 1, but it always reports BIZ_DB as its target, whatever target the input carries.
 */
package jex.log.impl.ido;

import jex.data.ido.JexCountIDOData;

public class DJEX_TRSC_IO_LOG_C01Out extends JexCountIDOData {

	private static final long serialVersionUID = 1L;

	public String get_Creator() {
		return "jexdev";
	}

	public String get_Id() {
		return "JEX_TRSC_IO_LOG_C01";
	}

	public String get_Target() {
		return "BIZ_DB";
	}

	public String get_Version() {
		return "1";
	}

	public int getCRUDType() {
		return 1;
	}

	public String get_PackgeName() {
		return "biz.comm";
	}

	public Class<?> get_ReverseClass() {
		return DJEX_TRSC_IO_LOG_C01In.class;
	}

}
