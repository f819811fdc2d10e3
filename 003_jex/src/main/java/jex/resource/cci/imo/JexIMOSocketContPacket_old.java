package jex.resource.cci.imo;

import java.io.ByteArrayOutputStream;

/**
 * 연속 패킷 수신용 클래스
 */
public class JexIMOSocketContPacket_old {
	private int _nOffset;
	private String _strCheckValue;
	private int _nCheckStart, _nCheckLength;
	private boolean _bEndPacket;
	private ByteArrayOutputStream _buff = new ByteArrayOutputStream(1024);

	/**
	 * An offset of -1, a null check value or a check start of -1 marks the first packet as the
	 * last, so no check is ever made.
	 */
	public JexIMOSocketContPacket_old(String contcheckValue, int contcheckstart, int offset){
		_nOffset = offset;
		_strCheckValue = contcheckValue;
		_nCheckStart = contcheckstart;
		if(	(_nOffset == -1) ||
				(_strCheckValue == null) ||
				(_nCheckStart == -1)){
			_bEndPacket = true;
		}else{
			_nCheckLength = _strCheckValue.length(); // check value length
		}
	}

	public byte[] getBuffer(){
		return _buff.toByteArray();
	}

	/**
	 * @return 마지막 패킷 여부
	 */
	public boolean isEndPacket(){
		return _bEndPacket;
	}

	public void appendByte(byte[] b){
			// Copies the bytes from _nOffset (0 when no offset is set) to the end of the packet.
			int nOffset = Math.max(_nOffset, 0);
			appendByte(b, nOffset, b.length - nOffset);
	}

	private void appendByte(byte[] b, int offset, int length){
		if(b == null) return;

		int nDataSize = b.length;
		int nLength = length;

		// A packet shorter than the offset or the end of the check field is dropped silently. A
		// length that runs past the end is clipped.
		if(nDataSize < offset || nDataSize < _nCheckStart + _nCheckLength) return;
		if(nDataSize < offset+nLength) nLength = nDataSize - offset;

		// check value at _nCheckStart marks the last packet
		if(!_bEndPacket){
			byte[] byteTmp = new byte[_nCheckLength];
			// For example, check value "END" at start 4 ends the sequence when bytes 4 to 6 read
			// END.
			System.arraycopy(b, _nCheckStart, byteTmp, 0, _nCheckLength);
			String strTmp = new String(byteTmp);
			if(strTmp.equals(_strCheckValue)) _bEndPacket = true;
		}
		_buff.write(b, offset, nLength);
	}
}
