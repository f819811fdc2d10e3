/*
 * Servlet that stores the raw POST body as a file under a configured directory and answers with
 * the stored file's name. The directory comes from the "path" init parameter, defaulting to "./",
 * and is created at init. The file name and optional subdirectory come from the FName and FPath
 * request headers.
 */
package jex.adapter.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexHttpFileServerAdapter extends HttpServlet {
	private static final long serialVersionUID = -2424054438772722355L;
	private static final JexLogger LOG = JexLogFactory.getLogger(JexHttpFileServerAdapter.class);
	private String _strFilePath = null;
	
	public JexHttpFileServerAdapter() {
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		_strFilePath = config.getInitParameter("path");
		if(StringUtil.isBlank(_strFilePath)) {_strFilePath ="./"; }
		System.out.println(JexHttpFileServerAdapter.class.getName()+" init!!");
		System.out.println(JexHttpFileServerAdapter.class.getName()+" File Path :: "+_strFilePath);
		File path = new File(_strFilePath);
		// Creates the storage directory up front so later uploads into its root can create files.
		if(!path.isDirectory()){
			path.mkdirs();
		}		
	}

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		super.service(request, response);
	}
	
	/**
	 * Synchronized so concurrent uploads on this servlet cannot pick the same free name between
	 * the existence check and creation.
	 */
	protected synchronized File getMakeFile(String subPath, String fileName) throws IOException{
		File file = new File(_strFilePath, subPath+fileName);
		// reject names that resolve outside the upload directory
		File base = new File(_strFilePath).getCanonicalFile();
		// With base /data/up, a name "../x" resolves to /data/x, fails this prefix test and is
		// rejected.
		if(!file.getCanonicalPath().startsWith(base.getPath()+File.separator)){
			throw new IOException("Invalid file path :: "+subPath+fileName);
		}
		// On a name clash it tries "0_name", "1_name" and so on in the same subdirectory until one
		// does not exist.
		if(!file.createNewFile()){
			int i=0;
			while(true){
				file = new File(_strFilePath, subPath+i+"_"+fileName);
				if(!file.exists()){
					file.createNewFile();
					break;
				}
				i++;
			}
		}
		return file;
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strFileName = request.getHeader("FName");
		String strFileSubPath = StringUtil.null2void(request.getHeader("FPath")).trim();
		// The separator is appended only when FPath is non-blank, so subPath+fileName forms a
		// relative path.
		if(!StringUtil.isBlank(strFileSubPath)) strFileSubPath+= java.io.File.separator;
		OutputStream out = null;
		try{
			InputStream in = request.getInputStream();
			File file = getMakeFile(strFileSubPath, strFileName);
			out = new FileOutputStream(file);
			JexUtil.copyStream(in, out, -1);
			out.flush();
			// The body holds only the final name, for example "0_a.txt", without the subdirectory.
			response.getWriter().print(file.getName());
		}catch(Exception e){
			if(LOG.isError()) LOG.error(e);
			// An error status can be sent only if no output was committed yet.
			if(!response.isCommitted()) response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}finally{
			if(out!=null){ 
				try { out.close(); } catch (Exception e) {}
			}
		}
	}

}
