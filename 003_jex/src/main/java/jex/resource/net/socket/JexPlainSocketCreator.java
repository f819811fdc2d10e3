package jex.resource.net.socket;

import java.io.IOException;
import java.util.Map;

/**
 * Plain TCP creator (jex/resource/net/socket/&lt;id&gt; class="jex.resource.net.socket.JexPlainSocketCreator"):
 * each socket is a new blocking connection to the first host of host="h:p,h:p" that accepts it,
 * with the read timeout of the key timeout (ms) when it is positive. Framing and encryption are
 * JexSocket's, from the creator's JexSocketConfig.
 */
public class JexPlainSocketCreator extends JexSocketCreator {

    public JexPlainSocketCreator(String id, JexHostInfo[] infos, Map<String, Object> attr) {
        super(id, infos, attr);
    }

    /**
     * Connects to the hosts in order; when none accepts, the failure of the last one is thrown
     * (UnknownHostException for a name that does not resolve).
     */
    @Override
    public JexSocket createSocket() throws Exception {
        IOException last = null;
        for (JexHostInfo info : getHostInfos()) {
            try {
                JexSocket socket = new JexSocket(info.getHostIP(), info.getHostPort()) {
                };
                if (getJexSocketConfig().getTimeout() > 0) {
                    socket.setSoTimeout(getJexSocketConfig().getTimeout());
                }
                return socket;
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }

    /**
     * Nothing to prepare: sockets are opened per call.
     */
    @Override
    public void initiation() {
    }

    /**
     * Nothing is held between calls.
     */
    @Override
    public void destory() {
    }
}
