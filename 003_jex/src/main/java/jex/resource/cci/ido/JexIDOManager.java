/*
 * Static entry points that get IDO connections from the current JexContext's resource manager. The
 * three methods differ only in which getter of that manager they call.
 */
package jex.resource.cci.ido;

import jex.JexContext;
import jex.resource.cci.JexConnection;

public class JexIDOManager {
    /**
     * IDO Connection 创建
     */
    public static JexConnection createIDOConnection() {
        return JexContext.getJexContext().getJexResourceManager().getIDOConnection();
    }
    
    /**
     * BCS IDO Connection 创建
     */
    public static JexConnection createBCSIDOConnection() {
        return JexContext.getJexContext().getJexResourceManager().getBCSIDOConnection();
    }
    
    /**
     * CCS IDO Connection 创建
     */
    public static JexConnection createCCSIDOConnection() {
        return JexContext.getJexContext().getJexResourceManager().getCCSIDOConnection();
    }
}
