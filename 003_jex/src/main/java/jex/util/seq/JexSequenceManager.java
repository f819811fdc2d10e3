/*
 * Builds every configured sequence once, when the class loads, and lets callers look them up by
 * id. The constructor reads each key under "sequence" in the system configuration and picks the
 * memory, file or database kind from its type. It passes length, max and resource from that entry
 * to the chosen class. The pool is filled only during construction and afterwards is only read by
 * hasSeq and getSeq.
 */
package jex.util.seq;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jex.exception.JexResourceNotFoundException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

/**
 * sequence 자원을 관리한다.
 * 
 */
public class JexSequenceManager {

	/**
	 * sequence 에 대한 log file Name s
	 */
	public final static String KEY_LOG_FILE_NAME = "sequence";

	/** Logger */
	private final static JexLogger LOG = JexLogFactory.getLogger(KEY_LOG_FILE_NAME, JexSequenceManager.class);

	/**
	 * Configuration path prefix; each entry's fields are read from "sequence/<key>".
	 */
	private static String KEY_JEX_SEQUENCE = "sequence";

	/** singleton 을 위한 변수 */
	private static JexSequenceManager _instance = new JexSequenceManager();

	/** pool 을 가지고 있는다. */
	private Map<String, JexSequence> _pool = new HashMap<String, JexSequence>();

	/**
	 * constructor
	 */
	private JexSequenceManager() {
		initiation();
	}

	/**
	 * 초기화한다.
	 */
	@SuppressWarnings("unchecked")
	private void initiation() {
		List<String> list = JexSystemConfig.keys(KEY_JEX_SEQUENCE);
		if (list == null)
			return;
		Iterator<String> ite = list.iterator();
		String strKey = null;
		String strLength = null;
		String strMax = null;
		String strType = null;
		String strResouce = null;
		int nCount = 0;
		JexSequence seq = null;
		while (ite.hasNext()) {
			strKey = ite.next();
			// Counted before validation, so the logged position matches the entry's place in the
			// configuration even when earlier entries were skipped.
			nCount++;

			// type 값을 읽어온다.
			strType = JexSystemConfig.get(KEY_JEX_SEQUENCE + "/" + strKey, "type");
			// An entry without a type or length is logged as fatal and skipped, leaving it out of
			// the pool.
			if (StringUtil.isBlank(strType)) {
				LOG.fatal(nCount + " 번째 Sequence 정보에 type 이 선언되지 않았습니다.");
				continue;
			}

			// length 값을 읽어온다.
			strLength = JexSystemConfig.get(KEY_JEX_SEQUENCE + "/" + strKey, "length");
			if (StringUtil.isBlank(strLength)) {
				LOG.fatal(nCount + " 번째 Sequence 정보에 length 가 선언되지 않았습니다.");
				continue;
			}
			strResouce = JexSystemConfig.get(KEY_JEX_SEQUENCE + "/" + strKey, "resource");
			// A max below 1 lets JexSequence derive the ceiling from length, for example 9999 for
			// length 4.
			strMax = JexSystemConfig.get(KEY_JEX_SEQUENCE + "/" + strKey, "max");

			// Type names are compared without case, and "database" and "db" both select the
			// database kind.
			if ("memory".equalsIgnoreCase(strType)) {
				seq = new JexMemorySeq(strKey, StringUtil.toInt(strLength), StringUtil.toInt(strMax));
			} else if ("file".equalsIgnoreCase(strType)) {
				// For the file kind, resource is the path of the properties file.
				seq = new JexFileSeq(strKey, new File(strResouce), StringUtil.toInt(strLength), StringUtil.toInt(strMax));
			} else if ("database".equalsIgnoreCase(strType) || "db".equalsIgnoreCase(strType)) {
				// For the database kind, resource is the connection id, and the optional pvdate
				// and pvtime are date and time formats.
				seq = new JexDBDefaultSeq(strKey, strResouce, JexSystemConfig.get(KEY_JEX_SEQUENCE + "/" + strKey, "pvdate"), JexSystemConfig.get(KEY_JEX_SEQUENCE + "/" + strKey, "pvtime"), StringUtil.toInt(strLength), StringUtil.toInt(strMax));
			} else {
				LOG.fatal(nCount + " 번째 Sequence 정보에 type 을 알수가 없습니다.[" + strType + "]");
				continue;
			}

			// 현 객체를 pool 에 넣어준다.
			_pool.put(seq.getId(), seq);
		}
	}

	/**
	 * 등록된 seq 가 있는지 확인한다.
	 * 
	 * @param id
	 *            sequence id
	 * @return 등록데이터 유무
	 */
	public static boolean hasSeq(String id) {
		// Lets callers test for an id before getSeq, which throws when the id is absent.
		if (_instance._pool.get(id) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * sequence 객체를 얻어온다.
	 * 
	 * @param id
	 *            sequence id
	 * @return sequence 객체
	 * @throws JexResourceNotFoundException
	 *             등록되지 않은 sequence
	 */
	public static JexSequence getSeq(String id) {
		JexSequence seq = _instance._pool.get(id);
		if (seq == null)
			throw new JexResourceNotFoundException("JEXR0000002", id);
		else
			return seq;
	}
}
