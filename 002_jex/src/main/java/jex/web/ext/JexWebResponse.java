/*
 * Wraps an HTTP response so that, in action mode, getWriter returns a PrintWriter over a
 * JexActionWriter and getOutputStream returns a JexPauseServletOutputStream instead of the
 * container's writer and stream. setActionMode, setUIMode and setJctMode switch two flags that
 * later getter calls read, and setUIMode restores pass-through. In JCT mode, setContentType calls
 * are dropped. sendJSONResult switches to UI mode before writing, so its bytes reach the real
 * output stream. clon copies the whole mode and writer state into another wrapper.
 */
package jex.web.ext;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.ServletResponseWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import jex.json.JSONObject;

/**
 * response를 대신함.
 * 액션 모드에서는 getOutputStream / getWriter 호출시
 * 별도의 스트림/라이터를 돌려준다.
 */
public class JexWebResponse extends HttpServletResponseWrapper
{
    /**
     * The wrapped response with one wrapper level removed; it is the given response itself when
     * that is not a wrapper or when the wrapper holds null.
     */
    private ServletResponse                _response       = null;
    private ServletOutputStream            _pauseStream    = null;
    private JexPausePrintWriter                    _pauseWriter    = null;
    private JexActionWriter                       _out            = null;
    private PrintWriter                      _actionPrintWriter      = null;
    private PrintWriter                       _jctWriter             = null;
    private boolean                          _bActionStream         = false;
    private boolean                          _bJctMode                = false;
    
    public JexWebResponse(HttpServletResponse response)
    {
        super(response);
        if( response instanceof ServletResponseWrapper ) {
            _response = ((ServletResponseWrapper)response).getResponse();
            if( _response == null ) _response = response;
        } else {
            _response = response;
        }
    }
    
    
    
    /**
     * In action mode the action writer is created here if getWriter has not created it yet (an
     * action JSP calls startBuffer before its JspWriter first flushes); otherwise it may be null.
     */
    public JexActionWriter getJexActionWriter() {
    	// Calling getActionPrintWriter here creates _out if needed, so in action mode this never
    	// returns null.
    	if( _bActionStream ) getActionPrintWriter();
    	return _out;
    }

    
    /**
     * (non-Javadoc)
     * @see javax.servlet.ServletResponse#getOutputStream()
     */
    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        // In action mode every call returns the same pause stream, created on first use; the
        // container's stream is not touched.
        if( _bActionStream )
            return getPauseStream();
        else
            return super.getOutputStream();
    }
    
    
    

    /**
     * (non-Javadoc)
     * @see javax.servlet.ServletResponse#getWriter()
     */
    @Override
    public PrintWriter getWriter() throws IOException {
        if( _bActionStream )
            return getActionPrintWriter();
        else
            return super.getWriter();
    }

    

    /**
     * @return
     */
    private PrintWriter getActionPrintWriter() {
    	// _out and the PrintWriter around it are created together and only once, so
    	// getJexActionWriter returns the writer that getWriter's output actually flows into.
    	if( _actionPrintWriter == null ) {
    		_out = new JexActionWriter();
    		_actionPrintWriter = new PrintWriter(_out);
    	}
    	return _actionPrintWriter;
    }
    
    

    /**
     * @return
     */
    private ServletOutputStream getPauseStream() {
        if( _pauseStream == null ) {
            _pauseStream = new JexPauseServletOutputStream();
        }
        return _pauseStream;
    }
    


    /**
     * (non-Javadoc)
     * @see javax.servlet.ServletResponse#setContentType(java.lang.String)
     */
    @Override
    public void setContentType(String type) {
        // While JCT mode is on, content type changes are ignored until setUIMode clears the flag.
        if( !_bJctMode )
            super.setContentType(type);
    }
    
    
    

    /**
     * Only later getWriter and getOutputStream calls are affected; a writer or stream obtained
     * before this call keeps its target.
     */
    public void setActionMode() {
        _bActionStream = true;
    }
    
    
    
    /**
     * Clears both flags but keeps any action writer and pause stream already created, which are
     * returned again if action mode is turned back on.
     */
    public void setUIMode() {
        _bActionStream = false;
        _bJctMode = false;
    }
    
    
    
    
    public void setJctMode() {
        _bJctMode = true;
    }
    
   

    /**
     * @return
     */
    public boolean isActionStream() {
        return _bActionStream;
    }
    
   

    public void sendJSONResult(JSONObject json) throws IOException {
        // Must come first: with action mode off, getOutputStream below returns the real stream,
        // and with JCT mode off, setContentType is applied.
        setUIMode();
        
        // 문자셋으로 변환
        byte[] buffResult = json.toString().getBytes(getCharacterEncoding());
     
        // 컨텐트 타입 설정
        setContentType("text/json; charset=" + getCharacterEncoding());
        
        // The length is the encoded byte count, not the character count; for example, three Hangul
        // characters in UTF-8 give 9 bytes.
        setContentLength(buffResult.length);
        
        // 결과값 전송
        getOutputStream().write(buffResult);
    }
    


    /**
     * Copies each field by reference, so both wrappers then share the same writer, action writer
     * and pause stream; a null target is ignored, and the response held by the wrapper superclass
     * is left as it was.
     */
    public void clon(JexWebResponse response) {
        if( response == null ) return;
        
        response._response      = _response;
        response._pauseStream   = _pauseStream;
        response._pauseWriter   = _pauseWriter;
        response._out           = _out;
        response._actionPrintWriter = _actionPrintWriter;
        response._jctWriter     = _jctWriter;
        response._bActionStream  = _bActionStream;
        response._bJctMode      = _bJctMode;
    }
    
}
