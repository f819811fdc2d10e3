package jex.web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import jex.sys.JexSystem;

/**
 * The web tests' server: one embedded Jetty 9.4 with JSP per JVM, on 127.0.0.1 and a free port,
 * serving the webapp of test resources (002_jex/src/test/resources/webapp, context /app). While it
 * starts, JEX_CONTEXT_HOME is that folder (JexPTSystem finds the JSPs there), and the plugin archive
 * of JexTestPlugin is written to $JEX_HOME/plugins/pt before. The web.xml has no
 * JexWASContextListener: JEX is started by the tests' JVM, and stopping would fire the context
 * listeners of every area.
 */
public class JexTestWebServer {

	public static final File WEBAPP = new File("002_jex/src/test/resources/webapp").getAbsoluteFile();

	private static String _strBase = null;

	/**
	 * Base URL with the context path, e.g. http://127.0.0.1:port/app
	 */
	public static synchronized String start() throws Exception {
		if (_strBase != null) {
			return _strBase;
		}
		String strContextHome = System.getProperty("JEX_CONTEXT_HOME");
		System.setProperty("JEX_CONTEXT_HOME", WEBAPP.getPath());
		writePlugin(new File(JexSystem.getJexHome(), "plugins/pt/testplugin.zip"));

		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);

		WebAppContext context = new WebAppContext(WEBAPP.getPath(), "/app");
		context.setParentLoaderPriority(true);
		context.setTempDirectory(Files.createTempDirectory("h11-jetty").toFile());
		context.setAttribute("org.eclipse.jetty.containerInitializers",
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		context.addBean(new ServletContainerInitializersStarter(context), true);
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
		server.start();
		_strBase = "http://127.0.0.1:" + connector.getLocalPort() + "/app";

		// JexPTSystem starts with the first request (here the plugin, whose info it then keeps even
		// if another test fires the JEX context-destroyed event); then JEX_CONTEXT_HOME is as before
		request("/start/WPLUG.jex", "GET");
		if (strContextHome == null) {
			System.clearProperty("JEX_CONTEXT_HOME");
		} else {
			System.setProperty("JEX_CONTEXT_HOME", strContextHome);
		}
		return _strBase;
	}

	/**
	 * A zip with META-INF/jex.plugin.xml declaring plugin WPLUG (class JexTestPlugin, parameter
	 * greeting) and the class file of JexTestPlugin, which the plugin loader loads from the zip.
	 */
	private static void writePlugin(File zip) throws Exception {
		zip.getParentFile().mkdirs();
		String strClass = "jex/web/sys/plugin/JexTestPlugin.class";
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()));
				InputStream in = JexTestWebServer.class.getClassLoader().getResourceAsStream(strClass)) {
			out.putNextEntry(new ZipEntry("META-INF/jex.plugin.xml"));
			out.write(("<jex><plugin><WPLUG><class>jex.web.sys.plugin.JexTestPlugin</class><name>test plugin</name>"
					+ "<parameters><greeting>hi</greeting></parameters></WPLUG></plugin></jex>").getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry(strClass));
			copy(in, out);
		}
	}

	/**
	 * Status and body of a GET (query null) or a form POST.
	 */
	public static String[] request(String path, String method, String... params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			sb.append(sb.length() > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		String strURL = start() + path + ("GET".equals(method) && sb.length() > 0 ? "?" + sb : "");
		HttpURLConnection con = (HttpURLConnection) new URL(strURL).openConnection();
		con.setRequestMethod(method);
		if (!"GET".equals(method)) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = con.getOutputStream()) {
				out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		return read(con);
	}

	/**
	 * Status and body of a multipart/form-data POST with one text field and one file field.
	 */
	public static String[] upload(String path, String field, String value, String fileField, String fileName, byte[] content) throws Exception {
		String strBoundary = "----jex" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + strBoundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"\r\n\r\n" + value + "\r\n"
				+ "--" + strBoundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(content);
		body.write(("\r\n--" + strBoundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection con = (HttpURLConnection) new URL(start() + path).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + strBoundary);
		try (OutputStream out = con.getOutputStream()) {
			body.writeTo(out);
		}
		return read(con);
	}

	private static String[] read(HttpURLConnection con) throws Exception {
		int nStatus = con.getResponseCode();
		InputStream in = nStatus < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			copy(in, out);
			in.close();
		}
		return new String[] { String.valueOf(nStatus), out.toString("UTF-8").trim(), con.getContentType(), con.getHeaderField("JEX_STATE") };
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}
}
