/*
 * Hands out sequence numbers per sub key from counters held only in memory, so all values restart
 * after the process ends. A null sub key uses the shared "SEQ" counter.
 */
package jex.util.seq;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 메모리상에서 sequence 번호를 생성하는 객체이다.
 * 
 */
public class JexMemorySeq extends JexSequence {

	public static final String KEY_SEQ = "SEQ";

	private Map<String, AtomicInteger> _mapSEQ = new ConcurrentHashMap<String, AtomicInteger>();

	public JexMemorySeq(String id, int length, int max) {
		super(id, length, max);
	}

	/**
	 * next 값을 리턴한다.
	 * 
	 * @return next 값
	 */
	public int getSeq() {
		return getSeq(null);
	}

	@Override
	public int getSeq(String subId) {
		String strSeqId = subId == null ? KEY_SEQ : subId;
		synchronized (this) {
			AtomicInteger aint = _mapSEQ.get(strSeqId);
			// A new counter starts at 1 and is incremented first, so its first value is 2.
			if (aint == null) {
				aint = new AtomicInteger(1);
				_mapSEQ.put(strSeqId, aint);
			}
			// With max 9, a counter at 9 becomes 10, is reset to 1, and 1 is returned.
			if (aint.incrementAndGet() > getMaxValue()) {
				aint.set(1);
			}

			return aint.intValue();
		}
	}
}
