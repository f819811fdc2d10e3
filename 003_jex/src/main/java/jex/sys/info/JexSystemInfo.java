package jex.sys.info;

/**
 * Same host queries as IJexSystemInfo, except that IP addresses come from getSystemIP rather than
 * getLocalIP.
 */
public interface JexSystemInfo {
    
    /**
     * System IP Address Getter
     * @return IP array
     */
    public String[] getSystemIP();

    /**
     * System Mac Address Getter
     * @return Mac address
     */
    public String getMacAddress(String ip);

    /**
     * System Name Getter
     * @return system name
     */
    public String getSystemName();

    /**
     * System Process Count Getter
     * @return process count
     */
    public int getSystemProcessCount();

    /**
     * System Process Id Getter
     * @return process id
     */
    public String getProcessId();

}
