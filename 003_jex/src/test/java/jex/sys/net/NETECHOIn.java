/*
 * Input message of network service NETECHO, in NetData's fixed layout.
 */
package jex.sys.net;

public class NETECHOIn extends NetData {
	private static final long serialVersionUID = 1L;
}
