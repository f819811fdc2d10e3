package jex.resource.net.socket.async5;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.StringTokenizer;

import jex.data.JexData;
import jex.data.item.JexIMODataItem;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemClassManager;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.ByteUtil;
import jex.util.JexTRUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * <pre>
 * ※ JexASync5SocketAdapter2를 상속받아 Header 길이 정보를 기준으로 메시지를 주고 받는 동작을 정의 한다.
 *    메시지 정보의 길이가 Header 정보안에 포함 되는 것을 구현하기 위해 사용한다.
 *    Header 클래스가 지정된 경우 Header 안의 uuid 및 ID 항목 위치 정보를 추출한다.
 * 
 * ## Header 및 Body 관련 설정 속성 
 *    KEY 									VALUE   DESC
 * length_mask         [설정값] 길이 정보 mask (mask 길이만큼 길이 정보를 처리 한다.)
 * length_position     [설정값] Body 길이가 들어가는 시작위치 Header 안에서 (기본값 : 0)
 * length_plus         [설정값] Body 길이 + Header 길이 합 여부 (기본값 : false)
 *     
 * header_class        [설정값] 요청 메시지의 Header 정보 클래스 (없을 경우 uuid, ID 위치 정보를 추출하지 않는다.) 
 * uuid_field          [설정값] 요청 메시지 Header 내용 중 uuid 항목 
 * id_field            [설정값] 요청 메시지 Header 내용 중 ID 항목 (다중 항목은 콤마로 구분)
 * 
 *    KEY 									VALUE   DESC
 * id_infos            [생성값] ID항목의 위치 정보 (offset:length, 콤마로 구분)
 *                              ex> id_field: param1, param2
 *                                  id_infos = 0:10,10:20
 * </pre>
 */
public class JexASync5SocketAdapter3 extends JexASync5SocketAdapter2 {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexASync5SocketAdapter2.class);

	// Request Message Header Class
	private static final String KEY_ATTRIBUTE_HEADER_CLASS = "header_class";
	// Request Message Header UUId field
	private static final String KEY_ATTRIBUTE_FIELD_UUID = "uuid_field";
	// Request Message Header ID field
	private static final String KEY_ATTRIBUTE_FIELD_ID = "id_field";

	// ID field Info
	public static final String KEY_TRX_ID_INFO = "id_infos";
	public static final String KEY_TRX_ID_DELIMIT = "id_delimit";

	// Socket Message Header Length mask String
	private String _strLengthMask = null;
	/**
	 * Width of the length field, taken from the mask's character count. It stays 0 when
	 * length_mask is unset, and readData then reads without a length prefix.
	 */
	private int _nMaskLength = 0;
	// Body 길이 + Header 길이 합 여부
	private boolean _bLengtPlus = false;

	/**
	 * Offset of the length field inside the header. readData reads the bytes in front of it first
	 * and keeps them at the start of the result.
	 */
	private int _nLengthPosition = 0;
	// Request Message Header UUID Position
	private int _nUUIDPosition = -1;
	// Request Message Header UUID Length
	private int _nUUIDLength = -1;
	// 길이 정보 format
	private DecimalFormat _format = null;

	public JexASync5SocketAdapter3() {
		super();
	}

	/* (non-Javadoc)
	 * @see jex.resource.net.socket.async5.JexASync5SocketAdapter#getUUId(java.lang.Object)
	 */
	@Override
	public String getUUId(byte[] buff) {
		// Both values stay -1 unless initiation found uuid_field in the header class, so no UUID
		// can be read without a header_class.
		if (_nUUIDPosition == -1 || _nUUIDLength == -1) {
			return null;
		}
		byte[] buffTmp = new byte[_nUUIDLength];
		// The buffer must hold at least position + length bytes, or arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(buff, _nUUIDPosition, buffTmp, 0, _nUUIDLength);

		if (LOG.isDebug()) {
			LOG.debug("Send UUId : " + new String(buffTmp) + ":" + new String(buff));
		}

		// The bytes are decoded with the platform default charset.
		return new String(buffTmp);
	}

	/* (non-Javadoc)
	 * @see jex.resource.net.socket.async5.JexASync5SocketAdapter#initiation()
	 */
	@Override
	public void initiation() {
		_strLengthMask = (String) getAttribute().get("length_mask");
		if (_strLengthMask != null) {
			_strLengthMask = _strLengthMask.trim();
			_nMaskLength = _strLengthMask.length();
			// The mask is used as a number pattern, e.g. "0000" formats 42 as "0042".
			_format = new DecimalFormat(_strLengthMask);
		}

		_bLengtPlus = JexUtil.toBoolean(getAttribute().get("length_plus"), false);
		_nLengthPosition = JexUtil.toInt(getAttribute().get("length_position"), 0);

		// 서비스 체크를 위한 값 추출 
		String strTmp = (String) getAttribute().get(KEY_ATTRIBUTE_HEADER_CLASS);
		if (!StringUtil.isBlank(strTmp)) {
			try {
				// The header class is instantiated only to read its item layout. Any failure stops
				// initiation as a runtime exception.
				JexData header = (JexData) JexSystemClassManager.getClass(strTmp).newInstance();

				JexIMODataItem[] items = (JexIMODataItem[]) header.get_JexDataItems();
				if (items != null) {
					boolean bFind = false;

					// uuid 정보  추출  
					strTmp = (String) getAttribute().get(KEY_ATTRIBUTE_FIELD_UUID);
					if (!StringUtil.isBlank(strTmp)) {
						for (JexIMODataItem item : items) {
							if (strTmp.equals(item.getId())) {
								bFind = true;
								_nUUIDLength = item.getLength();
								break;
							}
							// Sums the lengths of the fields before the UUID field. For example,
							// preceding fields of 4 and 8 bytes leave 11 here, and the increment
							// below turns that into offset 12.
							_nUUIDPosition += item.getLength();
						}
					}

					// This also covers a blank uuid_field, because then the loop never runs.
					if (!bFind) {
						// UUID를 추출 하지 못함  오류가 발생하지는 안음 
						_nUUIDPosition = -1;
						_nUUIDLength = -1;
					} else {
						// 시작값이 -1 이기 때문에 +1을 해야함.
						_nUUIDPosition++;
					}

					// id 정보 추출
					bFind = false;

					// Each id_field token is looked up on its own. Tokens with no matching item
					// are skipped without error, and duplicates add duplicate entries.
					strTmp = (String) getAttribute().get(KEY_ATTRIBUTE_FIELD_ID);
					if (!StringUtil.isBlank(strTmp)) {
						// 서비스 정보가 있다면 정보 추출
						int nIndex = 0;
						String strField = null;

						String strValue = null;
						// 다중 키 정보 지정인 경우 콤마로 구분함. 
						StringTokenizer st = new StringTokenizer(strTmp, ",");
						while (st.hasMoreTokens()) {
							// The offset restarts for every token because each token scans the
							// header from its first item.
							nIndex = 0;
							strField = st.nextToken().trim();
							for (JexIMODataItem item : items) {
								if (LOG.isError()) {
									LOG.error("id 대상 필드 : " + strField + ":" + item.getId() + ":" + nIndex);
								}
								if (strField.equals(item.getId())) {
									if (strValue != null) {
										strValue += ",";
									} else {
										strValue = "";
									}
									// Each entry is "offset:length". For example, a 10-byte field
									// that follows a 10-byte field adds "10:10". Entries keep the
									// order of id_field, not header order.
									strValue += nIndex + ":" + item.getLength();

									if (LOG.isError()) {
										LOG.error("id 최종 : " + strValue);
									}
									break;
								}
								nIndex += item.getLength();
							}
						}

						// id_infos is written only when at least one token matched; otherwise any
						// existing value is left as it is.
						if (strValue != null) {
							getAttribute().put(KEY_TRX_ID_INFO, strValue);
						}
					}
				}
			} catch (Exception e) {
				if (LOG.isError()) {
					LOG.error("Header 정보 분석중 오류 발생", e);
				}
				throw JexExceptionManager.toJexRuntimeException(e);
			}
		}

		if (LOG.isDebug()) {
			LOG.debug("================================================================================================");
			LOG.debug("length_mask:" + _strLengthMask);
			LOG.debug("length_plus:" + _bLengtPlus);
			LOG.debug("length_position:" + _nLengthPosition);
			LOG.debug("header_class:" + getAttribute().get(KEY_ATTRIBUTE_HEADER_CLASS));
			LOG.debug("send uuid position : " + _nUUIDPosition);
			LOG.debug("send uuid length   : " + _nUUIDLength);
			LOG.debug("================================================================================================");
		}
	}

	/* (non-Javadoc)
	 * @see jex.resource.net.socket.async5.JexASync5SocketAdapter#processUnregisteData(java.lang.Object)
	 */
	@Override
	public void processUnregisteData(byte[] receiveByte) {
		// User Overide mode
	}

	/* (non-Javadoc)
	 * @see jex.resource.net.socket.async5.JexASync5SocketAdapter#readData(java.nio.channels.ByteChannel)
	 */
	@Override
	public byte[] readData(ByteChannel channel) throws IOException {
		byte[] receiveByte = null;
		//----------
		// 길이 정보 추출 
		//----------
		if (_nMaskLength > 0) {
			byte[] buffTmp = null;
			// The third argument to loadChannelHeader differs between the two branches. It is true
			// only when the bytes before the length field were already read.
			if (_nLengthPosition > 0) {
				buffTmp = JexUtil.loadChannel(channel, _nLengthPosition);
				receiveByte = ByteUtil.appendByte(buffTmp, JexTRUtil.loadChannelHeader(_nMaskLength, _bLengtPlus, true, channel));
			} else {
				receiveByte = JexTRUtil.loadChannelHeader(_nMaskLength, _bLengtPlus, false, channel);
			}
		} else {
			// 길이 정보가 없다면 일단 모두 불러 들임.
			receiveByte = JexUtil.loadChannel(channel, 0);
		}

		if (LOG.isDebug()) {
			LOG.debug(StringUtil.setMessageDump("read data", receiveByte, new Date()));
		}

		return receiveByte;
	}

	/* (non-Javadoc)
	 * @see jex.resource.net.socket.async5.JexASync5SocketAdapter#makeSendData(java.lang.Object)
	 */
	@Override
	public synchronized byte[] makeSendData(byte[] buff) {
		if (_format != null) {
			if (_bLengtPlus) {
				// With length_plus the prefix counts itself. For example, a 100-byte body with
				// mask "0000" gets "0104", and without length_plus it gets "0100".
				return ByteUtil.appendByte(_format.format(buff.length + _nMaskLength).getBytes(), buff);
			} else {
				return ByteUtil.appendByte(_format.format(buff.length).getBytes(), buff);
			}
		} else {
			// Without a mask the same array is returned unchanged.
			return buff;
		}
	}
}
