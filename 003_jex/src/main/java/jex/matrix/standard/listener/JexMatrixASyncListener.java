/*
 * Accepts TCP connections and hands each one to a pooled robot, which keeps reading framed
 * requests from that connection until the peer stops sending. initiation builds the pool and binds
 * the server socket, and must run before executeListen. Each executeListen call blocks in accept
 * and queues a robot for the new socket. A frame is an 8-byte decimal length followed by that many
 * bytes of header JSON. The robot turns each frame into an async packet that shares the
 * connection's output stream, passes it to callWorker and then reads the next frame. Only the
 * robot closes the connection, because the async packet's close does nothing.
 */
package jex.matrix.standard.listener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jex.matrix.listener.JexMatrixListener;
import jex.matrix.standard.JexStandardHeader;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * 비동기방식의 클라이언트 커넥션을 처리하는 클래스
 * 
 */
public class JexMatrixASyncListener extends JexMatrixListener
{

	/**
	 * Owns one accepted socket for the life of the connection and keeps its pool thread for that
	 * whole time.
	 */
	class JexMatrixAsyncRobot implements Runnable
	{

		private Socket _socket = null;

		JexMatrixAsyncRobot(Socket socket){
			_socket = socket;					
		}

		public void run()
		{
			if( _socket == null ){
				return; 
			}

			int 		  nLength = 0;
			byte[]        buff = (byte[])null;
			InputStream      input = null;
			OutputStream      output = null;
			String 		  strLength = null;
			JexStandardHeader header = null;

			try{

				input  = _socket.getInputStream();
				output = _socket.getOutputStream();

				while( !_socket.isClosed() ){

					buff = JexUtil.loadStream(input, 8);
					strLength = new String( buff );
					nLength = StringUtil.toInt( strLength );

					// A length below 1 ends the connection. The return still runs the finally
					// block, which closes output, input and socket.
					if( nLength < 1 ){
						return;
					}

					buff = JexUtil.loadStream(input, nLength);
					String strHead = new String( buff );

					header = new JexStandardHeader();
					header.setJSONData(strHead);
					// Every packet made here wraps the same output stream, so replies to several
					// requests on one connection may be written by different threads. Writers lock
					// that stream.
					callWorker( new JexMatrixASyncPacket(header, output) );
				}
			}
			catch( Throwable e ){
				e.printStackTrace();
			}
			finally{

				if (output != null){
					try{
						output.close();
					}
					catch (Exception e){}
				}
				if (input != null){
					try{
						input.close();
					}
					catch (Exception e){}
				}
				if (_socket != null){
					try{
						_socket.close();
					}
					catch (Exception e){}
				}
			}
		}
	}

	public static final String KEY_MAX_CLIENT = "max_client";
	public static final String KEY_BUIND_IP   = "buind_ip";
	public static final String KEY_BUIND_PORT = "buind_port";

	private ThreadPoolExecutor _executer = null;

	private ServerSocket _ssocket = null;
	private String _strIP   = null;
	private int    _nPort   = 0;

	@Override
	public void changeConfig(Map<String, String> config)
	{
		int nMax = StringUtil.toInt( config.get(KEY_MAX_CLIENT), 0 );
		// A missing or non-positive max_client means no limit, as in initiation.
		if (nMax < 1){
			nMax = Integer.MAX_VALUE;
		}
		// core and max move together (one client, one thread); the pool never holds core above max
		if (nMax > _executer.getMaximumPoolSize()){
			_executer.setMaximumPoolSize(nMax);
			_executer.setCorePoolSize(nMax);
		}
		else{
			_executer.setCorePoolSize(nMax);
			_executer.setMaximumPoolSize(nMax);
		}
	}

	@Override
	public void destory()
	{
		if (_ssocket != null){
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
		try{
			// Blocks until a client connects. An IOException, such as the one accept throws when
			// destory closes the server socket, is printed and the call returns null.
			Socket socket = _ssocket.accept();
			if (socket != null){
				_executer.execute( new JexMatrixAsyncRobot(socket) );
			}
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
		_strIP = config.get( KEY_BUIND_IP );
		_nPort = StringUtil.toInt( config.get( KEY_BUIND_PORT ), -1 );

		int nMax = StringUtil.toInt( config.get( KEY_MAX_CLIENT ), 0 );

		// A pool with an unbounded queue grows only up to its core size, so core is max_client: each
		// robot holds a thread for its whole connection, and idle threads end after 10 seconds.
		if( nMax < 1 ){
			_executer = new ThreadPoolExecutor(Integer.MAX_VALUE, Integer.MAX_VALUE, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		}
		else{
			_executer = new ThreadPoolExecutor(nMax, nMax, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		}
		_executer.allowCoreThreadTimeOut(true);

		try{
			if (!StringUtil.isBlank(_strIP)){
				_ssocket = new ServerSocket(_nPort, 50, InetAddress.getByName(_strIP));
			}
			else{
				_ssocket = new ServerSocket(_nPort);
			}

			return true;
		}
		catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	
}
