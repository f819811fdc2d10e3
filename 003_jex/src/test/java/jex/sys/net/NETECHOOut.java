/*
 * Output message of NETECHO, and the reverse class of NETECHOIn.
 */
package jex.sys.net;

public class NETECHOOut extends NetData {
	private static final long serialVersionUID = 1L;
}
