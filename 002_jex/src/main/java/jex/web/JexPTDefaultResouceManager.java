/*
 * Presentation-layer resource manager that passes both constructors straight to
 * JexDefaultResouceManager and declares setLang public, forwarding it to the parent
 * implementation.
 */
package jex.web;

import jex.enums.JexLANG;
import jex.enums.JexTransactionManager;
import jex.resource.JexDefaultResouceManager;
import jex.resource.JexResourceManager;
import jex.sys.info.JexServiceInfo;

public class JexPTDefaultResouceManager extends JexDefaultResouceManager {
	
	public JexPTDefaultResouceManager(String uuid, String serviceid, JexLANG lang, JexServiceInfo svcInfo, JexTransactionManager transactiontype) {
		super(uuid, serviceid, lang, svcInfo, transactiontype);
	}

	public JexPTDefaultResouceManager(JexResourceManager parent, JexTransactionManager trtype) {
		super(parent, trtype);
	}
	
	public void setLang(JexLANG lang){
		super.setLang(lang);
	}

}
