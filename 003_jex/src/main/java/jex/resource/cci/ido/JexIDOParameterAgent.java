/*
 * Binds IDO data items to JDBC statement parameters and leaves LOB binding and result reading to
 * subclasses. setPreparedStatementData converts an item's value by its IDO data type and returns
 * the next free parameter index, so a caller can chain one call per item. setCallableStatementData
 * first registers an out parameter for items flagged as callable results. The crypto helpers turn
 * a value into bytes and encrypt or decrypt it. The DES and DESede helpers wrap any failure in an
 * SQLException.
 */
package jex.resource.cci.ido;

import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import jex.data.ido.JexDynamicIDOData;
import jex.data.ido.JexIDOData;
import jex.data.item.JexIDODataItem;
import jex.util.DateTime;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.crypto.JexCryptoUtil;

public abstract class JexIDOParameterAgent {
    /**
     * Obtained once per agent; every crypto helper reaches it through getJexCryptoUtil, so a
     * subclass can supply a different instance by overriding that getter.
     */
    private JexCryptoUtil _cryptoUtil = JexCryptoUtil.getInstance();

    /**
     * Fetches the item's value from data through JexDomainUtil and binds it with the value-based
     * overload below.
     */
    public int setPreparedStatementData(PreparedStatement state, int index, JexIDOData data, JexIDODataItem item) throws SQLException {
        return setPreparedStatementData(state, index, item, JexDomainUtil.getValue(data, item));
    }

    /**
     * Returns the index for the next parameter. Single-value types advance it by one, while a
     * dynamic item advances it by its parameter count: index 3 with two dynamic parameters binds 3
     * and 4 and returns 5.
     */
    protected int setPreparedStatementData(PreparedStatement state, int index, JexIDODataItem item, Object data) throws SQLException {
        Object obj = data;

        switch(item.getIDODataType()) {
            case IDO_String:
            case IDO_VARCHAR:
                if(obj == null) {
                    state.setNull(index, Types.VARCHAR);
                } else {
                    // Any non-null value is bound as its String.valueOf text, so an Integer 5
                    // becomes "5"; null is bound as a typed VARCHAR null.
                    state.setString(index, String.valueOf(obj));
                }

                break;
            case IDO_CHAR:
                if(obj == null) {
                    state.setNull(index, Types.CHAR);
                } else {
                    // Non-null values go through StringUtil.setMask with the item's length, a
                    // space and 'L' before binding; null becomes a typed CHAR null.
                    state.setString(index, StringUtil.setMask(String.valueOf(obj), item.getLength(), ' ', 'L'));
                }

                break;
            case IDO_Boolean:
                // The boolean and numeric cases have no null check: the value, null included, goes
                // to the JexUtil converter and its result is bound.
                state.setBoolean(index, JexUtil.toBoolean(obj));

                break;
            case IDO_Int:
                state.setInt(index, JexUtil.toInt(obj));

                break;
            case IDO_Long:
                state.setLong(index, JexUtil.toLong(obj));

                break;
            case IDO_Double:
                state.setDouble(index, JexUtil.toDouble(obj));

                break;
            case IDO_Datetime:
                if(obj instanceof String) {
                    String strObj = (String)obj;

                    // 13 digits: epoch milliseconds
                    if(strObj.length() == 13) {
                        // Any 13-character string is parsed as a long, whatever its content.
                        state.setTimestamp(index, new Timestamp(JexUtil.toLong(obj)));
                    } else {
                        // Every other string length is parsed by the DateTime calendar helper, and
                        // its millisecond time is bound as a Timestamp.
                        state.setTimestamp(index, new Timestamp(DateTime.getInstance().getCalendar(String.valueOf(obj)).getTimeInMillis()));
                    }
                } else if(obj instanceof java.util.Date) {
                    // Subclasses of java.util.Date, such as java.sql.Date and Timestamp, also take
                    // this branch and are rebuilt from getTime.
                    state.setTimestamp(index, new Timestamp(((java.util.Date)obj).getTime()));
                } else if(obj == null) {
                    // A value of any other type gets no bind call here, yet the index still
                    // advances by one at the end.
                    state.setNull(index, Types.DATE);
                }

                break;
            case IDO_Float:
                state.setFloat(index, JexUtil.toFloat(obj));

                break;
            case IDO_CLOB:
                // The runtime check picks the overload, because Java resolves overloads statically
                // and a CallableStatement held as a PreparedStatement would otherwise reach the
                // PreparedStatement version.
                if(state instanceof CallableStatement) setCLOBData(item, (CallableStatement)state, index, obj);
                else setCLOBData(item, state, index, obj);

                break;
            case IDO_BLOB:
                if(state instanceof CallableStatement) setBLOBData(item, (CallableStatement)state, index, obj);
                else setBLOBData(item, state, index, obj);

                break;
            case IDO_Dynamic:
                // Break leaves the switch, so a null dynamic value binds nothing but still
                // advances the index by one.
                if(obj == null) break;

                JexDynamicIDOData dynamic = (JexDynamicIDOData)obj;

                // Each parameter is bound as text, with index moving in step. When the loop ends,
                // index already points at the first unused slot, which is why it is returned
                // without the final increment.
                for(int i=0; i<dynamic.size(); i++, index++) {
                    state.setString(index, String.valueOf(dynamic.getParameter(i)));
                }

                return index;
        }

        return ++index;
    }

    public int setCallableStatementData(CallableStatement state, int index, JexIDOData data, JexIDODataItem item) throws SQLException {
        // A result item only registers its out parameter and takes one slot; it binds no input
        // value.
        if(item.isCallableResult()) {
            setCallableResultType(state, index, item);

            return ++index;
        }

        return setPreparedStatementData(state, index, data, item);
    }
    
    /**
     * Registers the out parameter's JDBC type from the IDO type. String, VARCHAR, CHAR, Dynamic
     * and any other unlisted type fall to VARCHAR, and Datetime is registered as DATE.
     */
    protected void setCallableResultType(CallableStatement state, int index, JexIDODataItem item) throws SQLException {
        switch(item.getIDODataType()) {
            case IDO_Boolean:
                state.registerOutParameter(index, Types.BOOLEAN);

                break;
            case IDO_Int:
                state.registerOutParameter(index, Types.INTEGER);

                break;
            case IDO_Long:
                state.registerOutParameter(index, Types.BIGINT);

                break;
            case IDO_Double:
                state.registerOutParameter(index, Types.DOUBLE);

                break;
            case IDO_Datetime:
                state.registerOutParameter(index, Types.DATE);

                break;
            case IDO_Float:
                state.registerOutParameter(index, Types.FLOAT);

                break;
            case IDO_CLOB:
                state.registerOutParameter(index, Types.CLOB);

                break;
            case IDO_BLOB:
                state.registerOutParameter(index, Types.BLOB);

                break;
            default:
                state.registerOutParameter(index, Types.VARCHAR);
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // Crypto Implements (start)
    //------------------------------------------------------------------------------------------------------------------
    protected JexCryptoUtil getJexCryptoUtil() {
        return _cryptoUtil;
    }

    protected String encryptForSeed(Object data) throws SQLException {
        // The SEED helpers do not catch, so crypto failures propagate as thrown, unlike the DES
        // and DESede helpers.
        return getJexCryptoUtil().encryptSEEDString(toBytes(data));
    }

    protected String decryptForSeed(String data) throws SQLException {
        // new String uses the platform default charset, the same one toBytes uses for non-byte
        // values, so text round-trips only under the same default.
        return new String(getJexCryptoUtil().decryptSEEDString(data));
    }

    protected byte[] decryptForSeed(byte[] data) throws SQLException {
        return getJexCryptoUtil().decryptSEED(data);
    }

    protected String encryptForDESede(Object data) throws SQLException {
        try {
            return getJexCryptoUtil().encryptDESedeString(toBytes(data));
        } catch(Throwable t) {
            // Any Throwable, Errors included, becomes the cause of an SQLException with no
            // message, so callers need to handle only SQLException.
            SQLException se = new SQLException();

            se.initCause(t);

            throw se;
        }
    }

    protected String decryptForDESede(String data) throws SQLException {
        try {
            return new String(getJexCryptoUtil().decryptDESedeString(data));
        } catch(Throwable t) {
            SQLException se = new SQLException();

            se.initCause(t);

            throw se;
        }
    }

    protected byte[] decryptForDESede(byte[] data) throws SQLException {
        try {
            return getJexCryptoUtil().decryptDESede(data);
        } catch(Throwable t) {
            SQLException se = new SQLException();

            se.initCause(t);

            throw se;
        }
    }

    protected String encryptForDES(Object data) throws SQLException {
        try {
            return getJexCryptoUtil().encryptDESString(toBytes(data));
        } catch(Throwable t) {
            SQLException se = new SQLException();

            se.initCause(t);

            throw se;
        }
    }

    protected String decryptForDES(String data) throws SQLException {
        try {
            return new String(getJexCryptoUtil().decryptDESString(data));
        } catch(Throwable t) {
            SQLException se = new SQLException();

            se.initCause(t);

            throw se;
        }
    }

    protected byte[] decryptForDES(byte[] data) throws SQLException {
        try {
            return getJexCryptoUtil().decryptDES(data);
        } catch(Throwable t) {
            SQLException se = new SQLException();

            se.initCause(t);

            throw se;
        }
    }

    /**
     * Streams are read through JexUtil.loadStream and byte arrays are returned as given. Any other
     * object is converted with toString and the platform default charset, so a null argument
     * throws NullPointerException, not SQLException.
     */
    protected byte[] toBytes(Object obj) throws SQLException {
        try {
            if(obj instanceof InputStream) return JexUtil.loadStream((InputStream)obj, -1);
            else if(obj instanceof byte[]) return (byte[])obj;

            return obj.toString().getBytes();
        } catch(IOException e) {
           // Only an IOException from reading the stream is wrapped here.
           SQLException se = new SQLException();

           se.initCause(e);

           throw se;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // Crypto Implements (end)
    //------------------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------------------
    // Getters Implements (start)
    //------------------------------------------------------------------------------------------------------------------
    public abstract String getString(JexIDODataItem item, ResultSet rs, String columnName) throws SQLException;
    /**
     * Readers for a single value: the ResultSet forms look the column up by name, and the
     * CallableStatement forms read an out parameter by index.
     */
    public abstract String getString(JexIDODataItem item, CallableStatement state, int index) throws SQLException;
    /**
     * CLOB contents are returned as a String, while BLOB readers return an Object whose form the
     * subclass decides.
     */
    public abstract String getCLOBData(JexIDODataItem item, ResultSet rs, String columnName) throws SQLException;
    public abstract String getCLOBData(JexIDODataItem item, CallableStatement state, int index) throws SQLException;
    public abstract Object getBLOBData(JexIDODataItem item, ResultSet rs, String columnName) throws SQLException;
    public abstract Object getBLOBData(JexIDODataItem item, CallableStatement state, int index) throws SQLException;
    //------------------------------------------------------------------------------------------------------------------
    // Getters Implements (end)
    //------------------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------------------
    // Setters Implements (start)
    //------------------------------------------------------------------------------------------------------------------
    public abstract void setCLOBData(JexIDODataItem item, PreparedStatement state, int index, Object data) throws SQLException;
    /**
     * Each LOB setter has a PreparedStatement and a CallableStatement form;
     * setPreparedStatementData picks between them with its instanceof check.
     */
    public abstract void setCLOBData(JexIDODataItem item, CallableStatement state, int index, Object data) throws SQLException;

    public abstract void setBLOBData(JexIDODataItem item, PreparedStatement state, int index, Object data) throws SQLException;
    public abstract void setBLOBData(JexIDODataItem item, CallableStatement state, int index, Object data) throws SQLException;
    //------------------------------------------------------------------------------------------------------------------
    // Setters Implements (end)
    //------------------------------------------------------------------------------------------------------------------
}
