/*
 * Hands out sequence numbers kept in a database row, one row per key, with every draw going
 * through its own system connection and transaction. getSeq() uses the pooled request for the
 * sequence id, while getSeq(subId) keys a separate row as id + "_" + subId. The private getSeq
 * raises the row through raise(), creates it when nothing was raised, then reads the new number
 * back with the same request object before committing. Request objects are cached per key in
 * _pools and reused on later calls.
 */
package jex.util.seq;

import java.util.concurrent.ConcurrentHashMap;

import jex.data.ido.JexCountIDOData;
import jex.exception.JexRuntimeException;
import jex.resource.cci.JexConnection;
import jex.resource.cci.JexSystemConnectionManager;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.DateTime;
import jex.util.JexDomainUtil;
import jex.util.StringUtil;
import jex.util.seq.ido.DJex_NGMG_P_A_FIn;
import jex.util.seq.ido.DJex_NGMG_P_A_FOut;

public class JexDBDefaultSeq extends JexSequence {

	/**
	 * Pool key for the request built in the constructor, which targets the plain sequence id.
	 */
	private final static String DEFAULT = "__DEFAULT__";

	private String _strConnectionId = null;
	private String _strPvdate = null;
	private String _strPvtime = null;

	private ConcurrentHashMap<String, DJex_NGMG_P_A_FIn> _pools = new ConcurrentHashMap<>();

	/**
	 * Blank pvdate or pvtime stay null, so each draw sends a null date or time for that field.
	 */
	public JexDBDefaultSeq(String id, String connectionId, String pvdate, String pvtime, int length, int max) {
		super(id, length, max);
		_strConnectionId = connectionId;
		if (!StringUtil.isBlank(pvdate)) {
			_strPvdate = pvdate;
		}
		if (!StringUtil.isBlank(pvtime)) {
			_strPvtime = pvtime;
		}

		DJex_NGMG_P_A_FIn dbin = new DJex_NGMG_P_A_FIn(_strConnectionId);
		dbin.setNogtId(getId());
		_pools.put(DEFAULT, dbin);
	}

	/**
	 * Fills the date and time fields from the configured formats on each call, so the stamp
	 * reflects the moment of the draw, not of construction.
	 */
	private int getSeq(DJex_NGMG_P_A_FIn dbin) {
		JexConnection con = null;
		try {
			if (!StringUtil.isBlank(_strPvdate)) {
				dbin.setNogtDt(DateTime.getInstance().getDate(_strPvdate));
			} else {
				dbin.setNogtDt(null);
			}
			if (!StringUtil.isBlank(_strPvtime)) {
				dbin.setNogtTm(DateTime.getInstance().getDate(_strPvtime));
			} else {
				dbin.setNogtTm(null);
			}

			con = JexSystemConnectionManager.createSystemConnection();
			// The row is raised (or made at 1) and read in one transaction, so it stays locked
			// until the commit and no two callers read the same number.
			con.beginTransaction();
			// The && means Create runs only when the raise changed no row; a failed Create is
			// taken as a row made by someone else in between.
			if (raise(con, dbin) < 1 && JexDomainUtil.isError(con.execute(new DJex_NGMG_P_A_FIn.Create(dbin)))) {
				// Another caller made the row first: start over and raise it.
				con.rollback();
				// If the second raise still finds no row, the key is reported with error
				// JEXD3000000.
				if (raise(con, dbin) < 1) throw new JexRuntimeException("JEXD3000000", dbin.getNogtId());
			}
			// Reads the number the raise just wrote; the result's NogtSeq string is turned into
			// the int returned.
			DJex_NGMG_P_A_FOut out = (DJex_NGMG_P_A_FOut) con.execute(dbin);
			if (JexDomainUtil.isError(out)) {
				Throwable t = JexDomainUtil.getErrorTrace(out);
				// The stored error trace is rethrown when there is one, otherwise only the error
				// code is wrapped.
				if (t != null) {
					throw t;
				} else {
					throw new JexRuntimeException(JexDomainUtil.getErrorCode(out));
				}
			} else {
				con.endTransaction();
				return StringUtil.toInt(out.getNogtSeq());
			}
		} catch (Throwable e) {
			// Any failure, including a number that cannot be read, undoes the transaction before
			// being rethrown as a JexRuntimeException.
			if (con != null) {
				try {
					con.rollback();
				} catch (Exception e2) {
					// skip ...
				}
			}
			throw JexExceptionManager.toJexRuntimeException(e);
		} finally {
			// ------------------------------------------------------------
			// SYSTEM 컨넥션을 종료한다.
			// ------------------------------------------------------------
			if (con != null) {
				try {
					con.close();
				} catch (Exception e2) {
					// skip ...
				}
			}
		}
	}

	/**
	 * Adds one to the number of the key and returns the count of rows changed, 0 when the row
	 * does not exist yet.
	 */
	private int raise(JexConnection con, DJex_NGMG_P_A_FIn dbin) throws Throwable {
		// Runs the Raise statement built from the same request, so it targets the same NogtId.
		JexCountIDOData cnt = (JexCountIDOData) con.execute(new DJex_NGMG_P_A_FIn.Raise(dbin));
		if (JexDomainUtil.isError(cnt)) {
			Throwable t = JexDomainUtil.getErrorTrace(cnt);
			throw t != null ? t : new JexRuntimeException(JexDomainUtil.getErrorCode(cnt));
		}
		return cnt.getCount();
	}

	@Override
	public int getSeq() {
		return getSeq(_pools.get(DEFAULT));
	}

	@Override
	public int getSeq(String subId) {
		// For id "ORD" and subId "A" the row key becomes "ORD_A"; a null subId gives "ORD_null".
		String strId = new StringBuilder(String.valueOf(getId())).append("_").append(subId).toString();
		DJex_NGMG_P_A_FIn dbin = _pools.get(strId);
		// The first call for a sub key builds and caches its request; later calls reuse it.
		if (dbin == null) {
			dbin = new DJex_NGMG_P_A_FIn(_strConnectionId);
			dbin.setNogtId(strId);
			_pools.put(strId, dbin);
		}
		return getSeq(dbin);
	}

}
