/*
 * Builds a TLS server socket. The constructor loads a JKS keystore into an SSLContext, and
 * getSocketAccepter then gives that context to an SSL accepter in place of the plain one. The
 * parent's bind gets its accepter through getSocketAccepter, so the context is ready before
 * binding starts.
 */
package jex.resource.net.socket.nio.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jex.resource.net.socket.nio.server.ext.JexNIOSocketAccepter;
import jex.resource.net.socket.nio.server.ssl.JexNIOSSLSocketAccepter;

/**
 * <pre>
 * Server SSL Socket 
 * 
 * JexServerSocket.createSSLServerSocket(...) 으로 생성한다.
 * </pre>
 */
public class JexSSLServerSocket extends JexServerSocket {
	private SSLContext _sslContext = null;

	/**
	 * @param address
	 * @param executeSize
	 * @param certFile
	 * @param certpasswd
	 * @param att
	 * @throws Exception
	 */
	JexSSLServerSocket(InetSocketAddress address, int executeSize, String certFile, String certpasswd, Map<String, Object> att) throws Exception {
		super(address, executeSize, att);

		// Runs after the parent constructor, so the attribute map is already set when the
		// algorithm keys are read.
		initSSLContext(certFile, certpasswd);
	}

	/**
	 * JKS keystore 파일로 SSLContext 초기화
	 */
	void initSSLContext(String file, String password) throws GeneralSecurityException, IOException {
		InputStream input = null;
		try {
			char[] passphrase = password.toCharArray();

			input = new FileInputStream(file);
			KeyStore ks = KeyStore.getInstance("JKS");
			// A wrong password or a keystore that is not JKS throws here, and the constructor
			// fails.
			ks.load(input, passphrase);

			// The key_algorithe attribute overrides the key manager algorithm. When it is absent,
			// or there is no attribute map, the platform default is used.
			String strAlgorithm = getAttribute("key_algorithe", KeyManagerFactory.getDefaultAlgorithm());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(strAlgorithm);
			kmf.init(ks, passphrase);

			strAlgorithm = getAttribute("trust_algorithe", TrustManagerFactory.getDefaultAlgorithm());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(strAlgorithm);
			// Peer certificates are checked against the entries in this same keystore.
			tmf.init(ks);

			_sslContext = SSLContext.getInstance("TLS");
			// Passing null for the random source makes the default one be used.
			_sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		} finally {
			// Closes the file even when load or init throws.
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * @return
	 * @throws IOException
	 */
	@Override
	protected JexNIOSocketAccepter getSocketAccepter() throws IOException {
		// Built once and reused. The parent's close resets it to null, so a later bind builds a
		// fresh one.
		if (_accepter == null) {
			_accepter = new JexNIOSSLSocketAccepter(_sslContext, getSocketReader(), this, this, getAttribute());
		}
		return _accepter;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder msg = new StringBuilder();

		msg.append(JexSSLServerSocket.class).append("::").append(getInetSocketAddress());
		return msg.toString();
	}
}
