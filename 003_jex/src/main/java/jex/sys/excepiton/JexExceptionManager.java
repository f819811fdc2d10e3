package jex.sys.excepiton;

import jex.exception.JexException;
import jex.exception.JexRuntimeException;

/**
 * Exception 생성 헬퍼 클래스. 
 */
public class JexExceptionManager {

    /**
     * Static helpers only; this class is never instantiated.
     */
    private JexExceptionManager() {
    }
    
    /**
     * JexException 객체를 생성하는 메소드  
     * @param code 예외 코드
     * @param args 메세지 변환 인자
     * @return JexException 객체
     */
    public static JexException toJexException(String code, String... args) {
        // Passes a null cause, so the exception carries only the code and the message arguments.
        return toJexException(code, null, args);
    }

    /**
     * JexException 객체를 생성하는 메소드  
     * @param e 원인 예외 객체
     * @return JexException 객체
     */
    public static JexException toJexException(Throwable e) {
        // Resolves to the three-argument overload with an empty code and no message arguments; the
        // cause is kept.
        return toJexException("", e);
    }

    
    /**
     * JexException 객체를 생성하는 메소드  
     * @param code 예외 코드
     * @param e 원인 예외 객체
     * @param args 메세지 변환 인자
     * @return JexException 객체
     */
    public static JexException toJexException(String code, Throwable e, String... args) {
        // Every JexException built by these helpers goes through this constructor, which receives
        // code, cause and arguments as given.
        return new JexException(code, e, args);
    }

    /**
     * 아무 처리도 하지 않는 메소드
     * @param e 예외 객체
     * @param code 예외 코드
     * @param args 메세지 변환 인자
     */
    @Deprecated
    public static void setJexException(JexException e, String code, String... args) {

    }

    /**
     * 아무 처리도 하지 않는 메소드
     * @param ie 예외 객체
     * @param e 원인 예외 객체
     */
    @Deprecated
    public static void setJexException(JexException ie, Throwable e) {

    }

    /**
     * 아무 처리도 하지 않는 메소드
     * @param ie 예외 객체
     * @param code 예외 코드
     * @param e 원인 예외 객체
     * @param args 메세지 변환 인자
     */
    public static void toJexException(JexException ie, String code, Throwable e, String... args) {

    }

    /**
     * JexRuntimeException 객체를 생성하는 메소드  
     * @param code 예외 코드
     * @param args 메세지 변환 인자
     * @return JexRuntimeException 객체
     */
    public static JexRuntimeException toJexRuntimeException(String code, String... args) {
        return new JexRuntimeException(code, args);
    }

    /**
     * JexRuntimeException 객체를 생성하는 메소드  
     * @param e 원인 예외 객체
     * @return JexRuntimeException 객체
     */
    public static JexRuntimeException toJexRuntimeException(Throwable e) {
        // Resolves to the three-argument overload with an empty code and the given cause.
        return toJexRuntimeException("", e);
    }
    
    /**
     * JexRuntimeException 객체를 생성하는 메소드  
     * @param code 예외 코드
     * @param e 원인 예외 객체
     * @param args 메세지 변환 인자
     * @return JexRuntimeException 객체
     */
    public static JexRuntimeException toJexRuntimeException(String code, Throwable e, String... args) {
        return new JexRuntimeException(code, e, args);
    }

    /**
     * 아무 처리도 하지 않는 메소드
     * @param ie 예외 객체
     * @param code 예외 코드
     * @param e 원인 예외 객체
     * @param args 메세지 변환 인자
     */
    @Deprecated
    public static void setJexRuntimeException(JexRuntimeException ie, String code, Throwable e, String... args) {

    }

}
