package jex.web;

import java.lang.reflect.Constructor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.data.JexData;
import jex.sys.JexSystem;
import jex.sys.excepiton.JexExceptionManager;

/**
 * Default per-request helper, made by JexPTDefaultClassManager. IMO and IDO data are plain JexData
 * of the given class: without arguments made as JexSystem.createJexData does, with arguments
 * through the first public constructor that takes them (for example JexDynamicIDOData(sql, params)).
 */
public class JexPTDefaultCommonUtil extends JexPTCommonUtil {

	public JexPTDefaultCommonUtil(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	public JexData createIMOData(Class<?> domainClass) {
		return createJexData(domainClass);
	}

	public JexData createIMOData(Class<?> domainClass, Object... args) {
		return createJexData(domainClass, args);
	}

	public JexData createIDOData(Class<?> domainClass) {
		return createJexData(domainClass);
	}

	public JexData createIDOData(Class<?> domainClass, Object... args) {
		return createJexData(domainClass, args);
	}

	/**
	 * Tries each public constructor with as many parameters as args; the first that takes them
	 * (Constructor.newInstance unboxes; a varargs parameter takes an array) makes the data. No
	 * fitting constructor, or a failing one, throws runtime error JEXS3000002.
	 */
	protected JexData createJexData(Class<?> domainClass, Object... args) {
		if (args == null || args.length == 0) {
			return JexSystem.createJexData(domainClass.getName());
		}
		try {
			for (Constructor<?> con : domainClass.getConstructors()) {
				if (con.getParameterTypes().length == args.length) {
					try {
						return (JexData) con.newInstance(args);
					} catch (IllegalArgumentException e) {
						// the arguments are not of this constructor's types
					}
				}
			}
		} catch (Exception e) {
			throw JexExceptionManager.toJexRuntimeException("JEXS3000002", e);
		}
		throw JexExceptionManager.toJexRuntimeException("JEXS3000002", new NoSuchMethodException(domainClass.getName()));
	}
}
