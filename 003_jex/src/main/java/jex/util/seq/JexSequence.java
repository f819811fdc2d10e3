package jex.util.seq;

import jex.util.StringUtil;

/**
 * Sequence 를 생성하는 객체이다.
 * 
 */
public abstract class JexSequence {

	private String _strId = "";
	private int _nSize = 0;
	private int _nMax = 0;

	public JexSequence(String id, int length, int max) {
		_strId = id;
		_nSize = Math.max(length, 0);
		// A max below 1 is taken from length: 4 gives 9999. Length 0 parses "" and fails, and
		// length 10 or more, or below 0, also gives Integer.MAX_VALUE.
		if (max < 1) {
			// 현재값의 자리수로 max 값을 계산한다.
			if (length > 9 || length < 0) {
				// 10 의 자리수 부터는 integer max 값을 넘어서는 경우가 있다.
				_nMax = Integer.MAX_VALUE;
			} else {
				final String MAX_VALUE = "999999999999999999999999999999";
				String strTmp = MAX_VALUE.substring(0, _nSize);
				try {
					_nMax = Integer.parseInt(strTmp);
				} catch (Exception e) {
					_nMax = Integer.MAX_VALUE;
				}
			}
		} else {
			_nMax = max;
		}
	}

	/**
	 * sequence id 를 리턴한다.
	 * 
	 * @return id
	 */
	public String getId() {
		return _strId;
	}

	/**
	 * sequence 의 최대값을 리턴한다.
	 * 
	 * @return max value
	 */
	public int getMaxValue() {
		return _nMax;
	}

	/**
	 * sequence 의 자리수를 리턴한다.
	 * 
	 * @return length
	 */
	public int getLength() {
		return _nSize;
	}

	/**
	 * next 의 값을 format 하여 리턴한다.
	 * 
	 * @return value
	 */
	public String getSeqFormat() {
		// With a length of 1 or more, the value is masked to that many characters with '0'. A
		// length of 0 returns the bare number.
		String strSeq = String.valueOf(getSeq());
		if (_nSize < 1)
			return strSeq;
		else
			return StringUtil.setMaskString(strSeq, _nSize, '0', 'R');
	}

	public String getSeqFormat(String subId) {
		String strSeq = String.valueOf(getSeq(subId));
		if (_nSize < 1)
			return strSeq;
		else
			return StringUtil.setMaskString(strSeq, _nSize, '0', 'R');
	}

	public abstract int getSeq(String subId);

	public abstract int getSeq();

}
