/*
 * Result side of the JEX_TRSC_END_LOG_C01 insert. It repeats the input class's id, version,
 * creator and package, fixes the target to "BIZ_DB", and points back to DJEX_TRSC_END_LOG_C01In.
 */
package jex.log.impl.ido;

import jex.data.ido.JexCountIDOData;

public class DJEX_TRSC_END_LOG_C01Out extends JexCountIDOData {
	private static final long serialVersionUID = 1L;

	@Override
	public String get_Creator() {
		return "sampledev";
	}

	@Override
	public String get_Id() {
		return "JEX_TRSC_END_LOG_C01";
	}

	@Override
	public String get_Target() {
		return "BIZ_DB";
	}

	@Override
	public String get_Version() {
		return "1";
	}
	public int getCRUDType(){
		return 1;
	}
	@Override
	public String get_PackgeName() {
		return "biz.comm";
	}
	@Override
	public Class<?> get_ReverseClass() {
		return DJEX_TRSC_END_LOG_C01In.class;
	}
}
