package jex.sys.info;

/**
 * Host queries: local IP addresses, the MAC address for an IP, the system name, the process count
 * and the process id.
 */
public interface IJexSystemInfo {
    
    /**
     * System IP Address Getter
     * @return
     */
    public String[] getLocalIP();
    
    /**
     * System Mac Address Getter
     * @return
     */
    public String getMacAddress(String ip);
    
    /**
     * System Name Getter
     * @return
     */
    public String getSystemName();
    
    /**
     * System Process Count Getter
     * @return
     */
    public int getSystemProcessCount();

    /**
     * System Process Id Getter
     * @return
     */
    public String getProcessId();

}
