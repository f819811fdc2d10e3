package jex.resource.cci.ido;

import java.lang.reflect.Method;

import jex.data.ido.JexIDOInputData;

/**
 * What the tests' IDO inputs share: they run on the spec RES_DB unless given another target.
 */
public abstract class ResIDOIn extends JexIDOInputData {
	private static final long serialVersionUID = 1L;

	private String _strTarget = "RES_DB";

	public String get_Creator() {
		return "test";
	}
	public String get_Version() {
		return "1";
	}
	public String get_Target() {
		return _strTarget;
	}
	public void set_Target(String strTarget) {
		_strTarget = strTarget;
	}
	public String get_PackgeName() {
		return "res";
	}
	@Override
	public void invokeValue(Object bean, Method fnMethod, Object... values) throws Exception {
		fnMethod.invoke(bean, values);
	}
}
