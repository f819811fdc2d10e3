/*
 * Dispatches standard-protocol requests to sub-works chosen by the header's transaction id. The
 * constructor loads every configured sub-work into a map once. processWork accepts a socket, a
 * bare input stream or a ready packet, reads the framed header where needed, runs the matching
 * sub-work and closes the packet in a finally block. The helper methods read and write the same
 * frame: an 8-digit decimal byte count followed by the header as JSON.
 */
package jex.matrix.standard.woker;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.matrix.standard.JexStandardHeader;
import jex.matrix.standard.JexStandardPacket;
import jex.matrix.worker.JexMatrixWorker;
import jex.sys.JexSystemConfig;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * 매트릭스 표준 프로토콜을 처리하는 워커클래스
 * 
 */
public class JexStandardMatrixWorker extends JexMatrixWorker
{

	public static final String KEY_SUBWORKS = "matrix/subworks";
	public static final JexLogger LOG = JexLogFactory.getLogger(JexStandardMatrixWorker.class);

	private Map<String, JexStandardSubWork> _pool = null;

	public JexStandardMatrixWorker()
	{
		loadWorks();
	}

	/**
	 * Each child of matrix/subworks maps an id to a class name. The class is built through its
	 * no-argument constructor and initialised with that node's attributes, and a class that fails
	 * to load or initialise is logged and left out. The map is assigned to the field only after
	 * the loop, so a partly built map is never stored there.
	 */
	public void loadWorks()
	{
		List<String> list = JexSystemConfig.keys( KEY_SUBWORKS );
		if( list == null ){
			return;
		}

		Iterator<String> ite = list.iterator();
		Map<String,JexStandardSubWork> pool = new ConcurrentHashMap<String,JexStandardSubWork>();
		String strId = null;

		while( ite.hasNext() ){

			strId = ite.next();
			if( StringUtil.isBlank(strId) ){
				continue;
			}

			String strClass = JexSystemConfig.get( KEY_SUBWORKS, strId );
			Map<String, String> config = JexSystemConfig.getAttributes( KEY_SUBWORKS + "/" + strId );

			try{
				JexStandardSubWork work = (JexStandardSubWork) Class.forName( strClass ).newInstance();
				work.initiation( config );
				pool.put( strId, work );
			}
			catch( Throwable t ){
				LOG.error( strId, t );
			}
		}

		_pool = pool;
	}

	@Override
	public void changeConfig(Map<String, String> config)
	{
	}

	@Override
	public boolean initiation(Map<String, String> config)
	{
		return true;
	}

	@Override
	public void processWork(Object obj) throws Throwable
	{
		JexStandardPacket packet = null;

		// A socket supplies both streams. A bare input stream gives a packet with no socket and no
		// output stream.
		if( obj instanceof Socket ){
			packet = makeJexStandardPacket( (Socket)obj );
		}
		else if( obj instanceof InputStream ){
			packet = makeJexStandardPacket( null, (InputStream)obj, null );
		}
		else if( obj instanceof JexStandardPacket ){
			packet = (JexStandardPacket) obj;
		}
		else{
			LOG.error( "undefined type  ::: " + obj );
			return ;
		}

		JexStandardHeader header = null;

		try{
			header = packet.getJexStandardHeader();
			JexStandardSubWork work = _pool.get( header.getTrscId() );
			work.processWork( header, packet );
		}
		catch( Throwable e ){
			LOG.error( header.getTrscId(), e );
		}
		finally{
			if( packet != null ){
				try{
					// For an async packet this is a no-op, so its connection stays open for the
					// robot's next request.
					packet.close();
				}
				catch( Exception e ){}
			}
		}
	}

	@Override
	public void destroyWork() {
	}

	public void processWhiteObject(boolean coreWorker) {
		// nothing to do
	}

	public JexStandardPacket makeJexStandardPacket(Socket socket) throws Throwable
	{
		return makeJexStandardPacket(socket, socket.getInputStream(), socket.getOutputStream()) ;
	}

	/**
	 * Example: the bytes 00000042 followed by 42 bytes of JSON yield a header filled from that
	 * JSON. The length is a byte count, and both conversions use the platform default charset.
	 */
	public JexStandardPacket makeJexStandardPacket(Socket socket, InputStream in, OutputStream out) throws Throwable
	{
		JexStandardHeader header = null;
		byte[] buff = JexUtil.loadStream(in, 8);
		String strLength = new String( buff );
		int nLength = StringUtil.toInt( strLength );
		buff = JexUtil.loadStream(in, nLength);
		String strHead = new String( buff );
		header = new JexStandardHeader();
		JexDomainUtil.setJSON2JexData( header, strHead );
		return new JexStandardPacket(header, socket, in, out);
	}

	/**
	 * Builds the same frame as sendJexStandardPacket, but as a string. The prefix counts encoded
	 * bytes, so when the JSON holds multi-byte characters the prefix exceeds the string's
	 * character count.
	 */
	public String makeJexStandardPacketData( JexStandardHeader header )
	{
		String strHeader = JexDomainUtil.toJSONString( header );
		byte[] sendBuff = strHeader.getBytes();
		DecimalFormat df = new DecimalFormat( "00000000" );
		StringBuilder sbResult = new StringBuilder();
		sbResult.append( df.format( sendBuff.length ) );
		sbResult.append( strHeader );
		return sbResult.toString();
	}

	/**
	 * The prefix stays at 8 bytes only while the JSON is under 100,000,000 bytes; larger counts
	 * print more digits.
	 */
	public void sendJexStandardPacket( JexStandardHeader header, OutputStream out ) throws Throwable
	{
		byte[] sendBuff = JexDomainUtil.toJSONString( header ).getBytes();
		DecimalFormat df = new DecimalFormat( "00000000" );
		out.write( df.format( sendBuff.length ).getBytes() );
		out.write( sendBuff );
		out.flush();
	}

}
