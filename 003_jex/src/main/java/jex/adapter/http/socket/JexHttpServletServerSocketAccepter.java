/*
 * Runs a server socket on its own thread and passes each accepted channel to a pool of workers.
 * The constructor registers this object as the socket's accept listener and builds the executer
 * from a worker creator chosen by the attribute map. run binds the socket; whether bind returns or
 * fails, close then releases both the socket and the executer.
 */
package jex.adapter.http.socket;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.channels.ByteChannel;
import java.util.Map;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.nio.server.JexServerSocket;
import jex.resource.net.socket.nio.server.listener.IJexAcceptListener;
import jex.sys.JexSystemClassManager;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.executer.IJexWorkerCreator;
import jex.util.executer.JexExecuter;

public class JexHttpServletServerSocketAccepter extends Thread implements IJexAcceptListener {
	private static final String KEY_WORKER_CLASS = "worker_create_class";
	
	private static final JexLogger LOG = JexLogFactory.getLogger(JexHttpServletServerSocket.class);
	
	private JexServerSocket _ssocket = null;
	
	private JexExecuter _executer = null;
	
	JexHttpServletServerSocketAccepter(JexServerSocket ssocket, Map<String, Object> attribute) throws IOException {
		super("JexHttpServletServerSocketAccepter : " + ssocket.toString());
		_ssocket = ssocket;

		_ssocket.setAcceptListener(this);
		
		_executer = new JexExecuter(
			getJexSocketCreator(attribute), 
			1, 1, Math.max(JexUtil.toInt(attribute.get("max"), 50), 50), 10000
		);
	}
	
	@SuppressWarnings("unchecked")
	private IJexWorkerCreator getJexSocketCreator(Map<String, Object> attribute) throws IOException {
		String strKey = (String) attribute.get(KEY_WORKER_CLASS);
		if(!StringUtil.isBlank(strKey)){
			try {
				Class<?> creator = JexSystemClassManager.getClass(strKey);
				// A custom creator class must have a public constructor that takes a single Map;
				// any failure to load or build it becomes the cause of an IOException.
				Constructor constructor = creator.getConstructor(new Class[] {java.util.Map.class});
				return (IJexWorkerCreator) constructor.newInstance(new Object[]{attribute});
			} catch(Throwable t){
				IOException ie = new IOException();
				ie.initCause(t);
				
				throw ie;
			}
		} else {
			return new JexHttpServletServerSocketWorkerCreator(attribute);
		}
	}
	
	public void run() {
		try {
			if(_ssocket != null){
				try{
					_ssocket.bind(true);
				}catch(Exception e){
					LOG.error("SocketAccept Error ", e);
				}
			}
			
		} finally {
			// Running close in finally shuts the executer down whether bind returns normally or
			// throws.
			close();
		}
	}
	
	public void close() {
		LOG.info("JexHttpServletServerSocketAccepter close");
		
		try { _ssocket.close(); } catch(Exception e){}
		_ssocket = null;
		_executer.shutdownNow();
	}
	
	@Override
	public void accept(ByteChannel channel) throws IOException {
		if(LOG.isDebug()){
			LOG.debug("accept :: " + channel);
		}
		
		_executer.execute(channel);
	}
}
