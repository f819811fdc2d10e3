/*
 * For multipart/form-data requests, parses the body with the cos MultipartRequest, which saves
 * uploaded files into a directory. Form fields and the saved file names are copied into the
 * request's parameters, and maps of the saved files are stored as request attributes before the
 * next chain node runs. Other requests go on unchanged. init must run first, because it sets the
 * save path, the encoding and the size limit from the filter configuration. The filter is also the
 * rename policy, so each saved file gets a generated name.
 */
package jex.web.filter.impl;

import com.oreilly.servlet.MultipartRequest;
import com.oreilly.servlet.multipart.FileRenamePolicy;

import java.io.File;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import jex.JexContext;
import jex.data.JexData;
import jex.data.item.JexDataItem;
import jex.enums.JexType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.JexResourceManager;
import jex.util.FileUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.seq.JexMemorySeq;
import jex.web.JexPTSystem;
import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;
import jex.web.filter.IJexFilter;
import jex.web.filter.JexFilterChain;

/**
 * MultipartRequest 를 필터형태로 설정
 *************************************************************************
 * 간단 디자인 설명
 *************************************************************************
 * Multipart/form-data 타입 포멧에 대한 처리 담당
 * form 데이터를 jex 내부 포맷으로 변환한다.
 ************************************************************************
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class JexMultipartFilter implements IJexFilter, FileRenamePolicy
{
    private static final JexLogger LOG          = JexLogFactory.getLogger(JexMultipartFilter.class);
    // Static, so all instances draw from one sequence for the suffix of generated file names.
    private static JexMemorySeq     _fileSeq      = new JexMemorySeq("FILE", 6, 0);
    
    private String              _strSavePath     = null;
    // Default limit of 1073741824 bytes (1024*1024*1024); it is passed as the fallback when
    // maxsize is converted in init.
    private int                  _nMaxSize         = 1073741824;
    // When this is null, the response's character encoding at request time is used for parsing.
    private String              _strEncoding     = null;        
    
        
    public void destroy() {} 

    /**
     * @param config
     */
    public void init(Map<String, String> config)
    {
        // 설정값 로딩
        _strSavePath = config.get("tmppath");
        // With no tmppath, a temporary directory is created; if that fails, files go to the
        // process's working directory.
        if (StringUtil.isBlank(_strSavePath))
        {
            // 설정파일에 tmppath 라벨에 대한 설정값이 없을 경우 기본 디렉토리 생성함.
            try {
                _strSavePath = FileUtil.createTempDirectory("fileuploader", null, null).getAbsolutePath();
            } catch( Exception e ) {
                e.printStackTrace();
                // 실행 디렉토리 밑에 생성
                _strSavePath = "./";
            }
        }
        
        // 파일 업로드 시 인코딩 설정 (default : PTSystem 인코딩 table)
        _strEncoding = config.get("encoding");
        // Encoding comes from the config, then from the system charset; if both are blank it stays
        // null, so each request falls back to the response encoding.
        if( StringUtil.isBlank(_strEncoding) ) {
            _strEncoding = JexPTSystem.getCharSet();
            if( StringUtil.isBlank(_strEncoding) ) 
                _strEncoding = null;
        }
            
        // 최대 파일 사이즈
        _nMaxSize = JexUtil.toInt(config.get("maxsize"), _nMaxSize);
    }
    
    
    
    
    // The Content-Type header is checked when getContentType is blank. The prefix match is
    // case-sensitive, so "Multipart/form-data" is not treated as multipart.
    private boolean isMultipart(JexWebRequest request) {
        // 멀티파트 폼 검색 및 처리
        String strContentType = request.getContentType();  // ex> contentType="multipart/form-data; boundary=----jhfkldsf;jklsfj;askljfskadf"
        if( StringUtil.isBlank(strContentType) )
            strContentType = request.getHeader("content-type");
            
        // content-type 이 multipart/form-data 인지 확인
        if( strContentType != null && 
            strContentType.startsWith("multipart/form-data") )
            return true;
        
        return false;
    }
    
    
    

    /**
     * @param request
     * @return
     */
    private boolean hasFileUploadField(JexWebRequest request) {
        // Returns true only when the request data has at least one item of type DOM_File; missing
        // data or items give false.
        JexData data       = request.getJexData();
        if( data == null ) return false;
        
        JexDataItem items[] = data.get_JexDataItems();
        if( items == null ) return false;
        
        for( JexDataItem item : items )
            if( item.getDataType() == JexType.DOM_File ) return true;
        
        return false;
    }
    
    
    
    /**
     * @param request
     * @param resonse
     * @param chain
     */
    public void doFilter(ServletContext context, JexWebRequest request, JexWebResponse resonse, JexFilterChain chain) throws Throwable
    {
        // Non-multipart requests skip parsing entirely.
        if( !isMultipart(request) ) {
        	chain.doFilter(context, request, resonse);
        	return;
        }
        
        if( LOG.isDebug() )
            LOG.debug( "doFilter :: MultipartRequest start path :: " + _strSavePath + 
                        " maxsize :: " + _nMaxSize + "  encoding :: " + (_strEncoding != null ? _strEncoding : resonse.getCharacterEncoding() ));
  
        MultipartRequest mrequest = null;
        // Construction reads the whole body and writes each file under _strSavePath, naming it
        // through rename. Any exception thrown here leaves doFilter, and the chain is not
        // continued.
        mrequest = new com.oreilly.servlet.MultipartRequest(
                        request, 
                        _strSavePath, 
                        _nMaxSize, 
                        (_strEncoding != null ? _strEncoding : resonse.getCharacterEncoding()), 
                        this);
  
        
        // 리소스 리스트 얻기
        JexResourceManager resourceManager = null;
        // Without a JexContext, saved files are not registered with any resource manager.
        if( JexContext.getJexContext(false) != null )
        	resourceManager = JexContext.getJexContext(false).getJexResourceManager();
        
        // parameter set
        Enumeration enu = mrequest.getParameterNames();
        if (enu != null)
        {
            Object objKey = null;
            while (enu.hasMoreElements())
            {
                objKey = enu.nextElement();
                // set Parameter
                request.setParameter(objKey.toString(), mrequest.getParameterValues(objKey.toString()));
                
                if( LOG.isDebug() )
                    LOG.debug("doFilter :: MultipartRequest set :: " + objKey);
            }
        }

        enu=mrequest.getFileNames();
        if (enu!=null)
        {
            Object  objKey      = null;
            String  strOrgFile  = null;
            // Both maps are stored as attributes whenever getFileNames is non-null, so a request
            // without saved files still gets empty maps.
            Map<String, File>   fileMap     = new ConcurrentHashMap<String, File>();
            Map<String, String> fileNames   = new ConcurrentHashMap<String, String>();
            File    uploadFile  = null;
            while(enu.hasMoreElements())
            {
                objKey=enu.nextElement();
                
                if( LOG.isDebug() )
                    LOG.debug("doFilter :: MultipartRequest file start :: " + objKey);

                if (objKey==null) continue;

                // create file map: cos keeps one file per field name (the last one sent)
                strOrgFile = mrequest.getOriginalFileName(objKey.toString());
                uploadFile = mrequest.getFile(objKey.toString());
                    
                // A file field sent empty yields null and is skipped. For a saved file, the
                // parameter is set to the generated name, replacing any same-named value set in
                // the loop above. Both maps are keyed by that generated name.
                if (strOrgFile!=null && uploadFile != null) {
                    // 파일 맵에 등록
                    fileMap.put(uploadFile.getName(),  uploadFile);
                    // 원본파일이름 등록
                    fileNames.put(uploadFile.getName(), strOrgFile);
                    // 파라미터에 설정
                    request.setParameter(objKey.toString(), uploadFile.getName());

                    if( resourceManager != null )
                    	resourceManager.addExtResource(uploadFile);
                }
            }
            // 파일 맵을 등록
            request.setAttribute("__FILE_LIST__",  fileMap);
            request.setAttribute("__FILE_NAME__",  fileNames);
            
            if( LOG.isDebug() )
                LOG.debug("doFilter :: MultipartRequest file :: " + fileMap);
        }
      
    	// Runs after parameters and attributes are set, so later filters and the service see the
    	// parsed data.
    	chain.doFilter(context, request, resonse);
    }
    
    
    
    /**
     * @param f
     * @return
     */
    public File rename(File f)
    {
        // The new name keeps the parent directory but drops the original name and extension:
        // "File_" plus the current millisecond time plus the sequence text. The original name is
        // kept only in the __FILE_NAME__ map.
        return new File(f.getParentFile(), "File_" + System.currentTimeMillis() + "_" + _fileSeq.getSeqFormat()); 
    }
}
