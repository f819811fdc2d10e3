package jex.resource.net.socket.nio.server.ext;

import jex.util.executer.IJexWorker;
import jex.util.executer.IJexWorkerCreator;

/**
 * <pre>
 * DESC   : JexNIOSocketReaderWorker 생성기 
 * </pre>
 * 
 */
public class JexNIOSocketReaderWorkerCreater implements IJexWorkerCreator {
	
	private JexNIOSocketReader _reader = null;

	
	public JexNIOSocketReaderWorkerCreater(JexNIOSocketReader reader) {
		_reader = reader;
	}


	/**
	 * <pre>
	 * [KR]
	 * 작업 객체(JexNIOSocketReaderWorker)를 생성하여 반환한다.
	 * [US]
	 * </pre>
	 * @return
	 */
	@Override
	public IJexWorker createWorker() {
		// Every worker shares this one reader, so all re-registrations go to the same selector.
		return new JexNIOSocketReaderWorker(_reader);
	}

}
