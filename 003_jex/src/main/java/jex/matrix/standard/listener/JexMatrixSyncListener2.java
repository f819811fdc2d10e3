/*
 * Works like the other sync listener, binding a socket and returning each accepted Socket, except
 * that the config keys naming the bind address and port can be changed. That lets a listener read
 * its address and port from any entries of the config map. The key setters must be called before
 * initiation, because bind reads the keys only when it runs; a later changeConfig picks up
 * whatever keys are current. Each bind and each accepted socket is logged with the listener's id.
 */
package jex.matrix.standard.listener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.matrix.listener.JexMatrixListener;
import jex.util.StringUtil;

/**
 * 동기방식의 클라이언트 커넥션을 처리하는 클래스
 * 
 */
public class JexMatrixSyncListener2 extends JexMatrixListener
{

	private static final JexLogger LOG = JexLogFactory.getLogger(JexMatrixSyncListener2.class);

	private ServerSocket _ssocket = null;
	private String _strIP   = null;
	private int    _nPort   = 0;
	// run() holds this listener's monitor, so the socket is swapped under a lock of its own
	private final Object _lock = new Object();

	/**
	 * The default keys match the fixed keys used by the other listeners.
	 */
	private String _strKey_IP   = "buind_ip";
	private String _strKey_PORT = "buind_port";

	public void setKeyIP(String ip) {
		_strKey_IP = ip;
	}

	public void setKeyPort(String port) {
		_strKey_PORT = port;
	}

	public String getKeyIP() {
		return _strKey_IP;
	}

	public String getKeyPort() {
		return _strKey_PORT;
	}

	@Override
	public void changeConfig(Map<String, String> config)
	{
		initiation(config);
	}

	@Override
	public void destory()
	{
		if( _ssocket != null ){
			try{
				_ssocket.close();
			}
			catch (Exception e){}
			_ssocket = null;
		}
	}

	@Override
	public Object executeListen()
	{
		ServerSocket ssocket;
		// a socket closed by a port move: the next call waits here for its successor
		synchronized (_lock) {
			ssocket = _ssocket;
		}
		try{
			Socket socket = ssocket.accept();
			if (LOG.isDebug()) {
				LOG.debug( getId() + ":: socket accept :: " + socket );
			}
			return socket;
		}
		catch (IOException e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getSleepTime()
	{
		return 0L;
	}

	@Override
	public boolean initiation(Map<String, String> config)
	{
		synchronized (_lock) {
			return bind(config);
		}
	}

	/**
	 * Closes the current socket first, so rebinding to the same port does not collide with the old
	 * socket. A failed bind leaves the field null and returns false.
	 */
	private boolean bind(Map<String, String> config)
	{
		destory();

		_strIP   = config.get( getKeyIP() );
		_nPort   = StringUtil.toInt( config.get( getKeyPort() ), -1 );

		try{
			if (!StringUtil.isBlank(_strIP)){
				_ssocket = new ServerSocket(_nPort, 50, InetAddress.getByName(_strIP));
			}
			else{
				_ssocket = new ServerSocket(_nPort);
			}

			if (LOG.isDebug()) {
				LOG.debug( getId() + ":: buind socket :: " + _ssocket);
			}
			return true;
		}
		catch (Exception e){
			if (LOG.isError()) {
				LOG.error(config.toString(), e);
			}
			e.printStackTrace();
			return false;
		}
	}

}
