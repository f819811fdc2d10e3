/*
 * Decides whether a failure should roll back the thread's resources, and turns a failure into an
 * error response through subclass hooks. Each public makeXxxErrorResult entry point first runs any
 * rollback, then hands off to the matching abstract Impl method. The BCS path also rolls back
 * child resources and passes on the innermost framework exception. Rollback is skipped only when
 * the cause chain holds a business exception and no rollback exception. Static helpers fill
 * message text from the code table under RSPS_CD, map system codes under SYS_ERR_CD, and read the
 * code and message of the framework exception found in a chain.
 */
package jex.sys;

import java.util.Map;

import jex.JexContext;
import jex.data.JexData;
import jex.enums.JexLANG;
import jex.exception.IJexExceptionInfo;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.exception.JexRuntimeException;
import jex.exception.JexTransactionRollbackException;
import jex.resource.JexResourceManager;
import jex.util.StringUtil;
import jex.util.code.JexCodeManager;

public abstract class JexErrorManager {
	private static final String[] NULL_STRING_PARAM = new String[0];
	private static final int EXCEPTION_TRANS = 1;
	private static final int EXCEPTION_BIZ = 2;
	private static final int EXCEPTION_ETC = 4;
	
	public static final String KEY_ERROR_MSG_CODE = "RSPS_CD";
	public static final String KEY_SYSTEM_ERROR_CODE = "SYS_ERR_CD";
	public static final String KEY_SYSTEM_ERROR_MSG = "SYS_ERR_MSG";

	/**
	 * Null when the thread has no context; asking never makes one (a service that failed before it
	 * had a context would leave it open).
	 */
	public static JexResourceManager getResourceManager() {
		JexContext context = JexContext.getJexContext(false);
		return context == null ? null : context.getJexResourceManager();
	}

	/**
	 * Rollback runs before the subclass builds the result, so it has already happened even if the
	 * Impl method throws.
	 */
	public final JexData makeErrorResult(JexData request, Throwable e) {
		checkRunTransactionRollback(e);

		return makeErrorResultImpl(request, e);
	}
	
	public final Map<String, Object> makeErrorResult(Map<String, Object> request, Throwable e) {
		checkRunTransactionRollback(e);

		return makeErrorResultImpl(request, e);
	}
	
	public final JexData makeBCSErrorResult(JexData request, Throwable e) {
		checkRunTransactionRollback(e, true);
		
		// The subclass gets the innermost framework exception rather than the wrapper; e.g. a
		// RuntimeException wrapping a JexBIZException passes on the JexBIZException.
		Throwable tt = getOriginalException(e);
		
		return makeBCSErrorResultImpl(request, tt);
	}

	/**
	 * No rollback is attempted on this path, and the exception is passed on unchanged.
	 */
	public final JexData makeCCSErrorResult(JexData request, Throwable e) {

		return makeCCSErrorResultImpl(request, e);
	}
	
	/**
	 * True for every chain not classed as business: a plain RuntimeException (ETC) and a
	 * JexBIZException wrapping a JexTransactionRollbackException (TRANS) both give true, while a
	 * RuntimeException wrapping a JexBIZException gives false.
	 */
	public static boolean checkTransactionRollback(Throwable e) {
		if (getRollbackState(e) != EXCEPTION_BIZ) {
			return true;
		}
		
		return false;
	}

	public static final void checkRunTransactionRollback(Throwable t) {
		if (JexErrorManager.checkTransactionRollback(t)) {
			JexResourceManager manager = JexErrorManager.getResourceManager();
			if (manager != null) {
				manager.rollback();
			}
		}
	}

	/**
	 * With sub true, child resources are rolled back before the main one; with false it acts like
	 * the one-argument form.
	 */
	public static final void checkRunTransactionRollback(Throwable t, boolean sub) {
		if (JexErrorManager.checkTransactionRollback(t)) {
			JexResourceManager manager = JexErrorManager.getResourceManager();
			if (manager != null) {
				if(sub) manager.childRollback();
				manager.rollback();
			}
		}
	}
	
	// A rollback exception anywhere in the cause chain wins over a business exception.
	private static int getRollbackState(Throwable t) {
		if (t instanceof JexTransactionRollbackException) {
			return EXCEPTION_TRANS;
		}
		
		int nSubResult = EXCEPTION_ETC;
		if (t.getCause() != null) {
			nSubResult = getRollbackState(t.getCause());
		}
		
		// The deepest result is settled first, so TRANS from any cause beats BIZ at any level, and
		// a BIZ cause makes a non-business wrapper count as BIZ.
		return nSubResult == EXCEPTION_TRANS ? EXCEPTION_TRANS : (nSubResult == EXCEPTION_BIZ ? EXCEPTION_BIZ : (t instanceof JexBIZException ? EXCEPTION_BIZ : EXCEPTION_ETC));
	}
	
	/**
	 * Returns the deepest JexBIZException, JexException or JexRuntimeException in the cause chain,
	 * or t itself when there is none. E.g. an IOException caused by a JexException caused by an
	 * SQLException yields the JexException, and an IOException caused by an SQLException yields
	 * the IOException.
	 */
	public static Throwable getOriginalException(Throwable t) {
		if(t == null)
			return t;
		
		Throwable check = null;
		if(t.getCause() != null) {
			check = getOriginalException(t.getCause());
		}
		
		return (check instanceof JexBIZException || check instanceof JexException || check instanceof JexRuntimeException)? check: t;
	}
	
	public static String getErrorMessage(String code) {
		return getErrorMessage(code, null);
	}
	
	public static String getErrorMessage(String code, JexLANG lang){
		return getErrorMessage(code, null, NULL_STRING_PARAM);
	}
	
	/**
	 * The message template comes from the code table under group RSPS_CD and is filled in by
	 * parseMessage.
	 */
	public static String getErrorMessage(String code, JexLANG lang, String... usermsg) {
		return parseMessage(JexCodeManager.getCode(KEY_ERROR_MSG_CODE, code), usermsg);
	}
	
	/**
	 * Placeholders %0%, %1%, … are replaced in argument order until the first one missing from the
	 * text. That argument and all later ones are joined with ", " and appended directly after the
	 * message, so "Err %0% at %1%" with A, B, C gives "Err A at BC". A blank message just joins
	 * the arguments with commas.
	 */
	private static String parseMessage(String msg, String... usermsg) {
		StringBuilder sb = new StringBuilder();
		
		if (!StringUtil.isBlank(msg)){
			String strKey;
			if (usermsg != null){
				boolean b = true;
				for (int i = 0; i < usermsg.length; i++) {
					if (b && msg.indexOf(strKey = ("%" + i + "%")) != -1) {
						msg = StringUtil.replace(msg, strKey, usermsg[i]);
					} else {
						b = false;
						if (sb.length() > 0) {
							sb.append(", ");
						}
						sb.append(usermsg[i]);
					}
				}
				sb.insert(0 ,msg);
			} else {
				sb.append(msg);
			}
		} else {
			if(usermsg != null) {
				for(int i = 0; i < usermsg.length; i++) {
					if(i != 0) sb.append(", ");
					sb.append(usermsg[i]);
				}
			}
		}
		
		// Null rather than an empty string when neither the message nor the arguments produce any
		// text.
		if (sb.length() < 1) return null;
		else return sb.toString();
	}
	
	/**
	 * Only codes starting with "JEX" are looked up under SYS_ERR_CD; null, other codes and codes
	 * whose mapping is blank come back unchanged.
	 */
	public static String toSiteErrorCode(String systemcode) {
		if(systemcode == null) return systemcode;
		if(!systemcode.startsWith("JEX")) return systemcode;
		String result = JexCodeManager.getCode(KEY_SYSTEM_ERROR_CODE, systemcode);
		return StringUtil.isBlank(result)? systemcode: result;
	}
	
	/**
	 * Reads the code of the exception chosen by getOriginalException; null when that exception
	 * does not implement IJexExceptionInfo.
	 */
	public static String getJexErrorCode(Throwable t) {
		Throwable orgT = JexErrorManager.getOriginalException(t);
		if(orgT instanceof IJexExceptionInfo) {
			IJexExceptionInfo je = (IJexExceptionInfo)orgT;
			return je.getCode();
		}
		return null;
	}
	
	/**
	 * Same lookup as getJexErrorCode, returning the message instead of the code.
	 */
	public static String getJexErrorMessage(Throwable t) {
		Throwable orgT = JexErrorManager.getOriginalException(t);
		if(orgT instanceof IJexExceptionInfo) {
			IJexExceptionInfo je = (IJexExceptionInfo)orgT;
			return je.getMessage();
		}
		return null;
	}

	/**
	 * The final entry points above call these after any rollback; the BCS hook receives the
	 * innermost framework exception.
	 */
	public abstract JexData makeErrorResultImpl(JexData request, Throwable e);
	public abstract JexData makeBCSErrorResultImpl(JexData request, Throwable e);
	public abstract JexData makeCCSErrorResultImpl(JexData request, Throwable e);
	public abstract Map<String, Object> makeErrorResultImpl(Map<String, Object> request, Throwable e);
}
