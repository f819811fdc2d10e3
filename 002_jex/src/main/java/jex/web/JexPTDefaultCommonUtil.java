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
	 * A constructor fits when it has as many parameters as args and each non-null argument is an
	 * instance of the (boxed) parameter type; a varargs parameter takes an array. No fitting
	 * constructor, or a failing one, throws runtime error JEXS3000002.
	 */
	protected JexData createJexData(Class<?> domainClass, Object... args) {
		if (args == null || args.length == 0) {
			return JexSystem.createJexData(domainClass.getName());
		}
		try {
			for (Constructor<?> con : domainClass.getConstructors()) {
				if (fits(con.getParameterTypes(), args)) {
					return (JexData) con.newInstance(args);
				}
			}
		} catch (Exception e) {
			throw JexExceptionManager.toJexRuntimeException("JEXS3000002", e);
		}
		throw JexExceptionManager.toJexRuntimeException("JEXS3000002", new NoSuchMethodException(domainClass.getName()));
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			if (args[i] != null && !box(types[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive()) return type;
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == boolean.class) return Boolean.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		return Character.class;
	}
}
