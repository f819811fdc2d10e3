package jex.log.impl.ido;

/**
 * Jex log ido interface
 */
public interface IJEX_IDO_LOG {

    /**
     * The input class stores the target exactly as given, including null.
     */
    public void set_Target(String target);
    
    public String get_Target();
}
