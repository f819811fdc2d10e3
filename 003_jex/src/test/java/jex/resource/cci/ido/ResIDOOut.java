/*
 * Shared base for the tests' IDO output beans. It fixes creator "test", version "1", package "res"
 * and target "RES_DB", which cannot be changed. Values are set by invoking the given method
 * reflectively on the bean.
 */
package jex.resource.cci.ido;

import java.lang.reflect.Method;

import jex.data.ido.JexIDOOutputData;

/**
 * What the tests' IDO outputs share.
 */
public abstract class ResIDOOut extends JexIDOOutputData {
	private static final long serialVersionUID = 1L;

	public String get_Creator() {
		return "test";
	}
	public String get_Version() {
		return "1";
	}
	public String get_Target() {
		return "RES_DB";
	}
	public String get_PackgeName() {
		return "res";
	}
	@Override
	public void invokeValue(Object bean, Method fnMethod, Object... values) throws Exception {
		fnMethod.invoke(bean, values);
	}
}
