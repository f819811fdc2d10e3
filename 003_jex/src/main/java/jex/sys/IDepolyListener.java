package jex.sys;

/**
 * Told by JexDeployManager when the application is redeployed, so it can drop what it cached.
 */
public interface IDepolyListener {

	public void redepoly();
}
