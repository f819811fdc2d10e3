package jex.resource.net.socket;

import java.io.ByteArrayOutputStream;

/**
 * 複数パケットのキャッチ用クラス.
 * 
 */
public class JexSocketContPacket {
    /** 読み込み開始位置. */
    private int _nOffset;
    /** 読み込みチェック値. */
    private String _strCheckValue;
    /** 読み込みチェック値の開始位置. */
    private int _nCheckStart;
    /** 読み込みチェック値の長さ. */
    private int _nCheckLength;
    /** パケットの終り判定. */
    private boolean _bEndPacket;
    /** データ格納バッファ. */
    private ByteArrayOutputStream _buff = new ByteArrayOutputStream(1024);

    /**
     * Constructor to Initialize.
     * 
     * @param contcheckValue
     *            継続確認電文の検査値
     * @param contcheckstart
     *            継続確認電文の検査値開始位置
     * @param offset
     *            継続確認電文のスタート位置
     */
    public JexSocketContPacket(String contcheckValue, int contcheckstart, int offset) {

        _nOffset = offset;
        _strCheckValue = contcheckValue;
        _nCheckStart = contcheckstart;

        // If the offset, the check value or the check start is missing (-1 or null), the packet
        // counts as the last one from the start, so no check is made and _nCheckLength stays 0.
        if (_nOffset == -1 || _strCheckValue == null || _nCheckStart == -1) {
            _bEndPacket = true;
        } else {
            _nCheckLength = _strCheckValue.length();
        }

    }

    /**
     * バッファデータの取得.
     * 
     * @return returns the built byte[]
     */
    public byte[] getBuffer() {
        return _buff.toByteArray();
    }

    /**
     * 継続パケットの終了判定.
     * 
     * @return true - 継続パケットの終了
     */
    public boolean isEndPacket() {
        return _bEndPacket;
    }

    /**
     * パケットデータの追加.
     * 
     * @param b
     *            読み込みデータ
     */
    public void appendByte(byte[] b) {
        // Each chunk skips its first _nOffset bytes. With offset 4, a 20-byte chunk adds bytes
        // 4..19, which is 16 bytes. An unset offset (-1) skips nothing.
        int nOffset = _nOffset < 0 ? 0 : _nOffset;
        appendByte(b, nOffset, b.length - nOffset);
    }

    /**
     * パケットデータの追加.
     * 
     * @param b
     *            読み込みデータ
     * @param offset
     *            開始位置
     * @param length
     *            読み込み長さ
     */
    private void appendByte(byte[] b, int offset, int length) {

        if (b != null) {
            int nDataSize = b.length;
            int nLength = length;
            // A chunk shorter than the offset or the check start is dropped whole and is not
            // partly appended.
            if (nDataSize < offset) {
                return;
            }
            if (nDataSize < _nCheckStart) {
                return;
            }
            // The length is clipped to the end of the chunk. With offset 4, length 30 and a
            // 20-byte chunk, 16 bytes are written.
            if (nDataSize < (offset + nLength)) {
                nLength = nDataSize - offset;
            }

            // Once the check value has matched, later chunks are still appended but are not
            // checked again. A chunk too short to hold the whole check value is appended unchecked.
            if (_bEndPacket == false && nDataSize - _nCheckStart >= _nCheckLength) {
                byte[] byteTmp = new byte[_nCheckLength];
                System.arraycopy(b, _nCheckStart, byteTmp, 0, _nCheckLength);

                // This uses the platform default charset, so the check value must match the bytes
                // as decoded in that charset.
                String strTmp = new String(byteTmp);

                if (strTmp.equals(_strCheckValue)) {
                    _bEndPacket = true;
                }
            }
            _buff.write(b, offset, nLength);

        }

    }

}
