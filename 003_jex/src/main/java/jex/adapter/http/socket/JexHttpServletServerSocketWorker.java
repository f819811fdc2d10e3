/*
 * Serves one accepted connection per process call by wrapping it in a JexSocketReader and passing
 * the reader, with the socket settings, to JexAdapterPerform. The settings are parsed once from
 * the attribute map in the constructor; the other lifecycle hooks do nothing.
 */
package jex.adapter.http.socket;

import java.net.Socket;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.util.Map;

import jex.adapter.JexAdapterPerform;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;
import jex.resource.net.socket.nio.server.ext.JexNIOChannel;
import jex.util.executer.IJexWorker;

/**
 * JEX HTTP ADAPTER
 * 
 */
public class JexHttpServletServerSocketWorker implements IJexWorker {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexHttpServletServerSocket.class);
	
	private JexSocketConfig _config = null;
	
	public JexHttpServletServerSocketWorker(Map<String, Object> config) {
		_config = JexSocketConfig.parserConfig(null, config);
		
		LOG.info("SocketConfig :: " + _config);
	}
	
	protected JexSocketConfig getConfig(){
		return _config;
	}
	
	public void destroy() {
	}

	public void initiation() {
	}
	
	/**
	 * Resolves a plain Socket from the supported connection types and returns null for anything
	 * else.
	 */
	private Socket getSocket(Object obj){
		if(obj instanceof Socket)
			return (Socket) obj;
		
		if(obj instanceof SocketChannel)
			return ((SocketChannel) obj).socket();
		
		if(obj instanceof JexNIOChannel)
			return ((JexNIOChannel) obj).getSocketChannel().socket();
		
		return null;
	}
	
	public void process(Object obj) throws Throwable {
		JexSocketReader reader = null;
		try {
			// Any ByteChannel, including a SocketChannel, takes this branch; only other objects go
			// through getSocket.
			if(obj instanceof ByteChannel)
				reader = new JexSocketReader((ByteChannel) obj);
			else
				reader = new JexSocketReader(getSocket(obj));
			
			JexAdapterPerform.performAdapter(reader, _config);
		} catch(Throwable t){
			if(LOG.isError())
				LOG.error("응답 전송중 오류", t);
		} finally {
			try { if(reader != null) reader.close(); } catch(Exception e){}
		}
	}

	public void processWhiteObject(boolean coreWorker) {
	}
	
}
