/*
 * Hands out sequence numbers per sub key from in-memory counters that are mirrored to a properties
 * file. The constructor seeds the counters from the file if it exists, and each getSeq call bumps
 * one counter under a lock and rewrites the whole file before returning the value. A missing file
 * is created on the first draw.
 */
package jex.util.seq;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jex.util.JexUtil;

/**
 * file 을 이용하여 sequence 번호를 생성하는 객체이다.
 * 
 */
public class JexFileSeq extends JexSequence {

	public static final String KEY_SEQ = "SEQ";

	private Properties _prop = null;
	private File _file = null;
	private Map<String, AtomicInteger> _mapSEQ = new ConcurrentHashMap<String, AtomicInteger>();

	public JexFileSeq(String id, File file, int length, int max) {
		super(id, length, max);

		_prop = new Properties();

		// Only the parent folders are made here; the file itself appears on the first save.
		if (!file.exists()) {
			// file 이 존재하지 않는 경우.
			file.getAbsoluteFile().getParentFile().mkdirs();
		} else {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				_prop.load(in);
				Enumeration<Object> enu = _prop.keys();
				String strKey;
				while (enu != null && enu.hasMoreElements()) {
					strKey = (String) enu.nextElement();
					if (strKey == null)
						continue;
					// A stored value that cannot be read as a number falls back to 1.
					AtomicInteger alog = new AtomicInteger(JexUtil.toInt(_prop.getProperty(strKey, "1"), 1));
					_mapSEQ.put(strKey, alog);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						//skip
					}
				}
			}
		}
		_file = file;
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
		// A null sub key maps to the shared "SEQ" entry.
		String strSeqId = subId == null ? KEY_SEQ : subId;

		synchronized (this) {
			AtomicInteger aint = _mapSEQ.get(strSeqId);
			if (aint == null) {
				// A new counter starts at 1 and is incremented before use, so its first value is
				// 2.
				aint = new AtomicInteger(1);
				_mapSEQ.put(strSeqId, aint);
			}
			try {
				// Wraps past the maximum: with max 99, a counter at 99 becomes 100, is reset to 1,
				// and 1 is returned.
				if (aint.incrementAndGet() > getMaxValue()) {
					aint.set(1);
				}
			} finally {
				FileOutputStream out = null;
				try {
					// file 에 저장한다.
					out = new FileOutputStream(_file, false);
					_prop.setProperty(strSeqId, String.valueOf(aint.intValue()));
					// store writes every entry of _prop, so all keys are rewritten each time, with
					// "SEQ" as the header comment.
					_prop.store(out, KEY_SEQ);
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (Exception e) {
							//skip
						}
					}
				}
			}

			return aint.intValue();
		}
	}
}
