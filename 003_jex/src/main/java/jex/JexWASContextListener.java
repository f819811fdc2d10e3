/*
 * Bootstraps the framework when the web application starts. It finds a properties file named by a
 * context init parameter and copies its common section, then one named section, into JVM system
 * properties. It then defaults the context-home and framework-home settings, checks the license,
 * triggers a redeploy and signals context start. Shutdown only forwards the destroy event to
 * JexContext.
 */
package jex;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import jex.sys.JexDeployManager;
import jex.sys.license.JexLincenseManager;
import jex.util.JexProperties;

public class JexWASContextListener implements ServletContextListener {
	/**
	 * Init parameter holding the path of the properties file; without it no file is loaded.
	 */
	private static final String JEX_INIT_PARAMETER = "JEX.init.parameter.file";
	/**
	 * Init parameter naming a system property whose value picks the per-node section of the file.
	 */
	private static final String JEX_SYSTEM_NAME = "JEX.sys.name";
	public JexWASContextListener() {
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		JexContext.eventContextDestroyed();
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		System.out.println("JexWASContextListener contextInitialized "+event+"::"+event.getServletContext());
		ServletContext servletContext = event.getServletContext();
		if(servletContext!=null) {
			String strParamterFile = servletContext.getInitParameter(JEX_INIT_PARAMETER);
			String strSysteNameKey = servletContext.getInitParameter(JEX_SYSTEM_NAME);
			System.out.println("JEX_INIT_PARAMETER :: "+strParamterFile);
			System.out.println("JEX_SYSTEM_NAME_KEY :: "+strSysteNameKey);
			if(strParamterFile!=null && strParamterFile.trim().length()>0) {
				// Two-step lookup: with JEX.sys.name set to "node.id" and the JVM started with
				// -Dnode.id=A, the section used is "A".
				String strNameSpace = (strSysteNameKey!=null && strSysteNameKey.length()>0)
						? System.getProperty(strSysteNameKey) : null;
				System.out.println("JEX_SYS_NAME ["+strSysteNameKey+"] :: "+strNameSpace);
				JexProperties prop = new JexProperties();
				File file = null;
				InputStream in = null;
				try {
					file = new File(strParamterFile);
					System.out.println("다음 경로에서 파일을 찾습니다. ["+file.getAbsolutePath()+"]");
					// Lookup order is the path as given, then a servlet context resource, then
					// WEB-INF under the real path; the first hit wins.
					if(!file.exists()) {
						in = servletContext.getResourceAsStream(strParamterFile);
						System.out.println("다음 경로에서 파일을 찾습니다. [servletContext.getResourceAsStream("+strParamterFile+")]");
						if(in==null) {
							String strRealPath = servletContext.getRealPath("");
							if(strRealPath!=null) {
								file = new File(servletContext.getRealPath(""), "WEB-INF"+File.separator+strParamterFile);
								System.out.println("다음 경로에서 파일을 찾습니다. ["+file.getAbsolutePath()+"]");
								if(file.exists()) {
									in = new FileInputStream(file);
								}else {
									// This message prints only when the WEB-INF fallback also
									// misses; a null real path skips it and loading is silently
									// skipped.
									System.out.println("설정 파일을 찾을수 없습니다. ["+strParamterFile+"]");
								}
							}
						}
					}else {
						in = new FileInputStream(file);
					}
					if(in!=null) {
						//설정 로딩
						prop.load(in);
						System.out.println("공통 옵션 설정을 합니다.");
						// Common keys are applied first so that the named section, applied second,
						// overwrites any key both sections define.
						setProperty(prop, null);
						if(strNameSpace!=null && strNameSpace.trim().length()>0) {
							System.out.println("개별 옵션 설정을 ."+"["+strNameSpace+"]");
							setProperty(prop, strNameSpace);
						}
					}
				} catch (Throwable t) {
					// Any load failure is printed and swallowed, so startup still continues with
					// the defaults below.
					t.printStackTrace();
				}finally {
					if(in!=null) {
						try {
							in.close();
						} catch (Exception e) {}
					}
				}
			}
		}
		
		// Only filled in when not already set, so a value from the file or the JVM takes
		// precedence over the deployment directory.
		if(JexConst.getProperty("JEX_CONTEXT_HOME")==null 
				|| "".equals(JexConst.getProperty("JEX_CONTEXT_HOME").trim()) ) {
			String strContextPath = event.getServletContext().getRealPath("");
			if(strContextPath!=null) JexConst.setProperty("JEX_CONTEXT_HOME", strContextPath.trim());
		}
		if(JexConst.getProperty("JEX_HOME")==null 
				|| "".equals(JexConst.getProperty("JEX_HOME").trim())) {
			File file = new File(System.getProperty("JEX_CONTEXT_HOME"), "APP-INF");
			// An APP-INF directory under the context home takes priority; otherwise the home falls
			// back to WEB-INF/jex.
			if(file.isDirectory() && file.exists()) {
				file = new File (file, "jex");
			}else {
				file = new File(JexConst.getProperty("JEX_CONTEXT_HOME"),
						"WEB-INF"+java.io.File.separator+"jex");				
			}
			JexConst.setProperty("JEX_HOME", file.getAbsolutePath());			
		}
		JexLincenseManager.getInstance().checkLicense();
		// told on every start, so after a redeploy in the same JVM the listeners drop what they cached
		JexDeployManager.redeploy();
		JexContext.eventContextInitialized();
	}
	
	/**
	 * Copies every key of one section (null means the common section) into system properties,
	 * skipping null keys and null values.
	 */
	private void setProperty(JexProperties prop, String nameSpace) {
		Iterator<String> ite = prop.getItemKey(nameSpace); 
		if(ite!=null) {
			String strKey = null;			
			while(ite.hasNext()) {
				strKey = ite.next();
				if(strKey==null) continue;
				String strValue = prop.getProperty(nameSpace, strKey, null);
				if(strValue==null) continue;
				System.setProperty(strKey, strValue);
				System.out.println("System.setProperty(\""+strKey+"\", \""+strValue+"\");");
			}
		}		
	}
}
