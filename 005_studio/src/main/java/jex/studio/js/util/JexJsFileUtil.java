package jex.studio.js.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class JexJsFileUtil {
    /**
     * Any failure while opening or reading is caught, the stream is closed, and the failure is then
     * thrown as an IOException.
     */
    public static String readFileString(File f, String encoding) throws IOException{
        InputStream in = null;
        String fileStr = "";
        try{
            in = new FileInputStream(f);
            // available() fixes the buffer size, and the loop reads until exactly that many bytes
            // are filled.
            int nMaxSize = in.available();
            int nReadSize = 0;
            int nTmp = 0;
            byte[] buff = new byte[nMaxSize];
            while (nMaxSize > nReadSize) {
                nTmp = in.read(buff, nReadSize, nMaxSize - nReadSize);
                // Reaching end of stream before the buffer is full aborts the read, which ends in
                // an IOException.
                if (nTmp == -1) {
                    throw new IOException("Data Read failed -1");
                } else {
                    nReadSize += nTmp;
                }
            }
            fileStr = new String(buff, encoding);
            in.close();
            in = null;
        } catch (Exception e) {
            if (in != null)
                in.close();
            if (e instanceof IOException)
                throw (IOException) e;
            throw new IOException(e);
        }
        
        return fileStr; 
    }
}
