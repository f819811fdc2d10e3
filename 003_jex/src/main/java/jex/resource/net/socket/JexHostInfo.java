/*
 * Holds a host IP string and port pair, set only by the constructor and read back through two
 * getters.
 */
package jex.resource.net.socket;

public class JexHostInfo {

    private String _strHostIP;
    private int _nHostPort;

    public JexHostInfo(String ip, int port) {
        _strHostIP = ip;
        _nHostPort = port;
    }

    public int getHostPort() {
        return _nHostPort;
    }

    public String getHostIP() {
        return _strHostIP;
    }

}
