package jex.resource.net.socket.nio.server.ext;

import java.nio.channels.ByteChannel;

/**
 * The reader implements this so that workers can hand a channel back to its selector after
 * processing.
 */
public interface IJexNIOSocketReregister {
	/**
	 * <pre>
	 * [KR]
	 * 입출력 선택자에 채널 등록
	 * [US]
	 * regist channel to selector
	 * </pre>
	 * @param nioChannel
	 */
	public void registration(ByteChannel nioChannel);
}
