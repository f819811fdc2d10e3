/*
 * Turns a resource's attribute map into the framing and routing settings a JexSocket reads: the
 * length header mask, width, position and length_plus flag, the continuation checks, the timeout,
 * and where the transaction id and uuid sit in a message. Parsed instances are cached in a static
 * pool keyed by the JexResourceSpec or by the id string, so callers that use the same key share
 * one instance. The id and uuid locations come either from a header class, whose data items laid
 * end to end give each field's offset, or from explicit start and length keys. toTRXId, toTRXUUId,
 * getLengthFormat and getTransactionLength then apply these settings to message bytes or an input
 * stream.
 */
package jex.resource.net.socket;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import jex.adapter.IJexAdapterResultMaker;
import jex.data.JexData;
import jex.data.item.JexIMODataItem;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.JexResourceSpec;
import jex.sys.JexSystemClassManager;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexSocketConfig {

    protected static final JexLogger LOG = JexLogFactory.getLogger(JexSocketConfig.class);

    /**
     * Shared across threads through ConcurrentHashMap; this class only adds entries, and getPool
     * exposes the map to subclasses.
     */
    private static Map<Object, JexSocketConfig> _pool = new ConcurrentHashMap<Object, JexSocketConfig>();

    /** continue 시작 위치 */
    public static final String KEY_CONT_START        = "cont_start";

    /** continue 값 */
    public static final String KEY_CONT_VALUE        = "cont_value";

    /** cut off set */
    public static final String KEY_CUT_OFFSET        = "cut_offset";

    /** length mask */
    public static final String KEY_LENGTH_MASK       = "length_mask";

    /** length 의 위치 */
    public static final String KEY_LENGTH_POSITION   = "length_position";

    /** socket timeout */
    public static final String KEY_TIME_OUT          = "timeout";

    /** Length Plus */
    public static final String KEY_LENGTH_PLUS       = "length_plus";

    /** id 시작 위치 */
    public static final String KEY_TRX_ID_START      = "id_start";

    /** id 길이 정보 */
    public static final String KEY_TRX_ID_LENGTH     = "id_length";

    /**
     * Class name that parseConfig instantiates as a JexData; its data items give the offsets of
     * the fields named by id_field and uuid_field.
     */
    public static final String KEY_TRX_HEADER_CLASS  = "header_class";

    /**
     * Comma-separated item ids looked up in the header class to locate the transaction id
     * segments.
     */
    public static final String KEY_TRX_FIELD_ID      = "id_field";

    /**
     * Text put before the extracted transaction id in toTRXId; a blank value leaves no prefix.
     */
    public static final String KEY_TRX_ID_PREFIX     = "id_prefix";

    /**
     * Text appended after the extracted transaction id in toTRXId.
     */
    public static final String KEY_TRX_ID_SUFFIX     = "id_suffix";

    /**
     * Comma-separated item ids for the uuid segments, read only when a header class is configured.
     */
    private static final String KEY_TRX_FIELD_UUID   = "uuid_field";

    /** uuid 시작 위치 */
    public static final String KEY_TRX_UUID_START    = "uuid_start";

    /** uuid 길이 정보 */
    public static final String KEY_TRX_UUID_LENGTH   = "uuid_length";

    /**
     * <pre>
     * KEY_TRX_UUID_DELIMIT
     * </pre>
     */
    public static final String KEY_TRX_UUID_DELIMIT  = "uuid_delimit";

    /**
     * <pre>
     * KEY_TRX_ID_DELIMIT
     * </pre>
     */
    public static final String KEY_TRX_ID_DELIMIT    = "id_delimit";

    /**
     * Class name loaded with Class.forName and instantiated as the IJexAdapterResultMaker that
     * getResultMaker returns.
     */
    public static final String RESULT_MAKER          = "result_maker";

    private String _strId;

    // trx header field info
    // trx id
    private int[] _naIdPosition;
    /**
     * Index-aligned with the id start offsets, so entry i is the byte length of segment i; the
     * uuid arrays are paired the same way.
     */
    private int[] _naIdLength;
    private String _strIdDelimit;
    private String _strIdPrefix;
    private String _strIdSuffix;

    // uuid info
    private int[] _naUUIDPosition;
    private int[] _naUUIDLength;
    private String _strUUIdDelimit;

    // property
    private int _nContinueCheckStart = -1;
    /**
     * Null unless cont_value is non-blank; together with the cut offset it can turn on
     * continuation framing.
     */
    private String _strContinueCheckValue = null;
    private int _nCutOffSet = -1;
    private int _nTimeout = 0;
    /**
     * Offset of the length digits inside an outgoing message; parseConfig sets 0 when the key is
     * blank, and JexSocket treats a negative value as a header placed in front.
     */
    private int _nLengthPosition = -1;

    // 연속 전문 체크 여부
    private boolean _bContSocket = false;

    // format
    private String _strLengthMask;
    /**
     * Width of the length header, equal to the trimmed mask's character count; 0 means there is no
     * length header.
     */
    private int _nLengthMaskSize;
    private boolean _bLengthPlus;
    /**
     * Null when no mask is configured; every user of a pooled config shares it, which is why
     * getLengthFormat(byte[]) locks on it.
     */
    private DecimalFormat _format = null;

    private IJexAdapterResultMaker _resultMaker = null;
    private Map<?, ?> _config = null;

    /**
     * <pre>
     * parser config
     * </pre>
     * @param spec
     * @return
     */

    public static JexSocketConfig parserConfig(JexResourceSpec spec) {

        // Uses the spec object as the map key; a hit returns the cached instance without parsing
        // again.
        JexSocketConfig result = _pool.get(spec);

        if (result == null) {
            result = new JexSocketConfig(spec);
            _pool.put(spec, result);
        }
        return result;
    }

    /**
     * <pre>
     * parser config
     * </pre>
     * @param id
     * @param config
     * @return
     */

    public static JexSocketConfig parserConfig(String id, Map<?, ?> config) {
        // A non-null id is cached like the spec overload; a null id cannot be a ConcurrentHashMap
        // key, so each such call builds a new instance that is not pooled.
        JexSocketConfig result = null;
        if (id != null) {
            result = _pool.get(id);

            if (result == null) {

                result = new JexSocketConfig(id, config);

                _pool.put(id, result);

            }
        } else {
            result = new JexSocketConfig(id, config);
        }// end if
        return result;
    }

    /**
     * Gives subclasses direct access to the shared cache.
     */
    protected static Map<Object, JexSocketConfig> getPool() {
        return _pool;
    }

    /**
     * Any exception from parseConfig propagates out of the constructor, so parserConfig puts
     * nothing in the pool for that spec.
     */
    protected JexSocketConfig(JexResourceSpec spec) {

        _strId = spec.getResourceId();

        parseConfig(spec.getAttribute());

    }

    protected JexSocketConfig(String id, Map<?, ?> config) {

        _strId = id;
        parseConfig(config);

    }

    public String getId() {
        return _strId;
    }

    /**
     * <pre>
     * get config
     * </pre>
     * @return
     */

    public Map<?, ?> getConfig() {
        return _config;
    }

    /**
     * <pre>
     * config parser
     * </pre>
     * @param config
     */
    protected void parseConfig(Map<?, ?> config) {
        // field value
        _config = config;

        // continue check config
        if (LOG.isDebug()) {
            LOG.debug(getId() + ":" + config);
        }
        // The map must not be null, and the keys read here are cast to String, so a non-String
        // value raises ClassCastException. For cont_start, -1 is passed as the fallback and means
        // unset.
        _nContinueCheckStart = StringUtil.toInt((String) config.get(KEY_CONT_START), -1);

        if (StringUtil.isBlank((String) config.get(KEY_CONT_VALUE)) == false) {
            _strContinueCheckValue = (String) config.get(KEY_CONT_VALUE);
        }// end if

        _nCutOffSet = StringUtil.toInt((String) config.get(KEY_CUT_OFFSET), -1);

        // Example: mask "0000" gives a header width of 4 and a DecimalFormat that pads to four
        // digits; without a mask, width 0 turns off length framing both for sending and for
        // receiving.
        if (StringUtil.isBlank((String) config.get(KEY_LENGTH_MASK)) == false) {
            _strLengthMask = ((String) config.get(KEY_LENGTH_MASK)).trim();
            _bLengthPlus = StringUtil.toBoolean((String) config.get(KEY_LENGTH_PLUS));
            _nLengthMaskSize = getLengthMask().length();
            _format = new DecimalFormat(_strLengthMask);
        } else {
            _nLengthMaskSize = 0;
            _strLengthMask = null;
            _bLengthPlus = false;
        }

        // length position
        if (StringUtil.isBlank((String) config.get(KEY_LENGTH_POSITION)) == false) {
            _nLengthPosition = StringUtil.toInt((String) config.get(KEY_LENGTH_POSITION), 0);

        } else {
            _nLengthPosition = 0;
        }// end if

        // socket timeout
        _nTimeout = JexUtil.toInt((String) config.get(KEY_TIME_OUT));

        // Continuation framing is on when both the cut offset and the check value are set, or when
        // a check start is set alone. Example: cont_start "10" alone gives true, and cut_offset
        // "5" without cont_value gives false.
        _bContSocket = (getCutOffSet() != -1 && getContinueCheckValue() != null) ||
                       (getContinueCheckStart() != -1);

        if (StringUtil.isBlank((String) config.get(KEY_TRX_ID_PREFIX)) == false) {
            _strIdPrefix = (String) config.get(KEY_TRX_ID_PREFIX);

        }

        if (StringUtil.isBlank((String) config.get(KEY_TRX_ID_SUFFIX)) == false) {
            _strIdSuffix = (String) config.get(KEY_TRX_ID_SUFFIX);

        }

        if (StringUtil.isBlank((String) config.get(KEY_TRX_ID_DELIMIT)) == false) {
            _strIdDelimit = (String) config.get(KEY_TRX_ID_DELIMIT);

        }

        JexData header;
        JexIMODataItem[] items;
        // process uuid info
        // processIdField
        String strTmp = (String) config.get(KEY_TRX_HEADER_CLASS);
        // With a header class, the id and uuid locations are looked up by field name; they stay
        // null if the name key is blank or no named field is found, and toTRXId or toTRXUUId then
        // return null.
        if (StringUtil.isBlank(strTmp) == false) {
            try {
                // Any failure from loading the class to reading its items is logged and rethrown
                // as a runtime exception, so construction fails.
                header = (JexData) JexSystemClassManager.getClass(strTmp.trim()).newInstance();
                items = (JexIMODataItem[]) header.get_JexDataItems();
                if (items != null) {
                    strTmp = (String) config.get(KEY_TRX_FIELD_UUID);
                    if (StringUtil.isBlank(strTmp) == false) {
                        int[][] naIds = getFieldInfo(items, strTmp);
                        if (naIds != null) {
                            _naUUIDPosition = naIds[0];
                            _naUUIDLength = naIds[1];
                        }
                    }

                    strTmp = (String) config.get(KEY_TRX_FIELD_ID);
                    if (StringUtil.isBlank(strTmp) == false) {
                        int[][] naIds = getFieldInfo(items, strTmp);
                        if (naIds != null) {
                            _naIdPosition = naIds[0];
                            _naIdLength = naIds[1];
                        }
                    }
                }
            } catch (Exception e) {
                if (LOG.isError()) {
                    LOG.error("Header \uc815\ubcf4 \ubd84\uc11d\uc911 \uc624\ub958 \ubc1c\uc0dd", e);
                }
                throw JexExceptionManager.toJexRuntimeException(e);
            }
        } else {

            // Without a header class, one-segment arrays are always built from the start and
            // length keys, so on this path toTRXId and toTRXUUId never return null early.
            _naIdPosition = new int[] { StringUtil.toInt(StringUtil.null2void((String) config.get(KEY_TRX_ID_START))
                .trim()) };

            _naIdLength = new int[] { StringUtil.toInt(StringUtil.null2void((String) config.get(KEY_TRX_ID_LENGTH))
                .trim()) };

            // uuid 정보
            _naUUIDPosition = new int[] { StringUtil.toInt(StringUtil.null2void((String) config.get(KEY_TRX_UUID_START))
                .trim()) };

            _naUUIDLength = new int[] { StringUtil.toInt(StringUtil.null2void((String) config.get(KEY_TRX_UUID_LENGTH))
                .trim()) };
        } // end if

        try {
            // A class name that fails to load is printed and ignored, leaving the result maker
            // null; unlike the header class, it does not fail construction.
            if (StringUtil.isBlank(config.get(RESULT_MAKER)) == false) {

                _resultMaker = (IJexAdapterResultMaker) Class.forName(config.get(RESULT_MAKER).toString().trim())
                    .newInstance();
            } // end if
        } catch (Exception e) {
            e.printStackTrace();
        } // end try

        if (LOG.isInfo()) {
            LOG.info(getId() + ":ContinueCheckStart:" + _nContinueCheckStart);
            LOG.info(getId() + ":ContinueCheckValue:" + _strContinueCheckValue);
            LOG.info(getId() + ":CutOffSet:" + _nCutOffSet);
            LOG.info(getId() + ":LengthMask:" + _strLengthMask);
            LOG.info(getId() + ":LengthPlus:" + _bLengthPlus);
            LOG.info(getId() + ":LengthMaskSize:" + _nLengthMaskSize);
            LOG.info(getId() + ":LengthPosition:" + _nLengthPosition);
            LOG.info(getId() + ":Timeout:" + _nTimeout);
            LOG.info(getId() + ":IdPrefix:" + _strIdPrefix);
            LOG.info(getId() + ":IdSuffix:" + _strIdSuffix);
            LOG.info(getId() + ":IdDelimit:" + _strIdDelimit);
            LOG.info(getId() + ":ContSocket:" + _bContSocket);
            LOG.info(getId() + ":UUIDPosition:" + _naUUIDPosition);
            LOG.info(getId() + ":UUIDLength:" + _naUUIDLength);
            LOG.info(getId() + ":ContSocket:" + _bContSocket);
            LOG.info(getId() + ":RESULT_MAKER : " + _resultMaker);
        }// end if
    }

    /**
     * Resolves each comma-separated name to a byte offset by adding up the lengths of the items
     * before its first match, since the items are laid end to end. Example: items A(4), B(10),
     * C(8) and names "C,A" give starts [14, 0] and lengths [8, 4], in the order listed. Unknown
     * names are logged and skipped; if none match the result is null, otherwise row 0 holds the
     * starts and row 1 the lengths.
     */
    private int[][] getFieldInfo(JexIMODataItem[] items, String id) {

        int nIndex = 0;
        String strField = null;
        int[][] naResult = (int[][]) null;

        int[] naStart = (int[]) null;
        int[] naLength = (int[]) null;
        boolean bFind = false;

        StringTokenizer st = new StringTokenizer(id, ",");

        while (st.hasMoreTokens()) {

            // The offset restarts at 0 for each name because the scan walks the items from the
            // first one again.
            nIndex = 0;
            strField = st.nextToken().trim();
            bFind = false;
            for (JexIMODataItem item : items) {

                if (LOG.isInfo()) {
                    LOG.info("\uac80\uc0ac \ub300\uc0c1 id : " + strField + ":" + item.getId() + ":" + nIndex);
                }
                if (strField.equals(item.getId()) == false) {
                    nIndex += item.getLength();
                    continue;
                } else {
                    bFind = true;
                    // The first match creates one-element arrays; later matches copy into arrays
                    // one entry longer, so starts and lengths stay index-aligned. A name listed
                    // twice adds two entries.
                    if (naStart == null) {
                        naStart = new int[] { nIndex };
                        naLength = new int[] { item.getLength() };
                    } else {
                        // 시작 위치
                        int[] naTmp = new int[naStart.length + 1];
                        System.arraycopy(naStart, 0, naTmp, 0, naStart.length);
                        naTmp[naTmp.length - 1] = nIndex;
                        naStart = naTmp;
                        // 길이
                        naTmp = new int[naLength.length + 1];
                        System.arraycopy(naLength, 0, naTmp, 0, naLength.length);
                        naTmp[naTmp.length - 1] = item.getLength();
                        naLength = naTmp;
                    }// end if
                    // Only the first item with a matching id is used.
                    break;
                }// end if
            }
            if (!bFind) {
                if (LOG.isError()) {
                    LOG.error("id \ub300\uc0c1 \ud544\ub4dc\ub97c \ucc3e\uc744\uc218 \uc5c6\uc74c  : " + strField);
                }
            }// end if
        }// end while

        if (naStart != null) {
            naResult = new int[2][];
            naResult[0] = naStart;
            naResult[1] = naLength;
        }

        return naResult;
    }

    /**
     * <pre>
     * 연속 패킷 유무 반환
     * </pre>
     * @return
     */

    public boolean isContSocket() {
        // Set once in parseConfig; JexSocket.receiveTransaction uses it to choose between a single
        // frame and the continuation loop.
        return _bContSocket;
    }

    /**
     * <pre>
     * length plus
     * </pre>
     * @return
     */

    public boolean isLengthPlus() {
        return _bLengthPlus;
    }

    /**
     * <pre>
     * getLengthPosition
     * </pre>
     * @return
     */

    public int getLengthPosition() {
        // 0 by default; JexSocket uses it both for sending and for reading the receive header.
        return _nLengthPosition;
    }

    /**
     * <pre>
     * getLengthMaskSize
     * </pre>
     * @return
     */

    public int getLengthMaskSize() {
        // Zero when no mask is set; JexSocket and getTransactionLength treat a positive value as
        // meaning a length header is present.
        return _nLengthMaskSize;
    }

    /**
     * <pre>
     * length mask
     * </pre>
     * @return
     */

    public String getLengthMask() {
        return _strLengthMask;
    }

    /**
     * <pre>
     * socket timeout
     * </pre>
     * @return
     */

    public int getTimeout() {
        return _nTimeout;
    }

    /**
     * <pre>
     * getContinueCheckStart
     * </pre>
     * @return
     */

    public int getContinueCheckStart() {
        return _nContinueCheckStart;
    }

    /**
     * <pre>
     * getCutOffSet
     * </pre>
     * @return
     */

    public int getCutOffSet() {
        return _nCutOffSet;
    }

    /**
     * <pre>
     * getContinueCheckValue
     * </pre>
     * @return
     */

    public String getContinueCheckValue() {
        return _strContinueCheckValue;
    }

    /**
     * <pre>
     * get trx id info
     * </pre>
     * @return
     */

    public int[] getIdPosition() {
        return _naIdPosition;
    }

    /**
     * <pre>
     * get trx id info
     * </pre>
     * @return
     */

    public int[] getIdLength() {
        return _naIdLength;
    }

    /**
     * <pre>
     * get uuid info
     * </pre>
     * @return
     */

    public int[] getUUIdPosition() {
        return _naUUIDPosition;
    }

    /**
     * <pre>
     * get uuid info
     * </pre>
     * @return
     */

    public int[] getUUIdLength() {
        return _naUUIDLength;
    }

    /**
     * <pre>
     * get uuid delemit
     * </pre>
     * @return
     */

    public String getUUIdDelimit() {
        return _strUUIdDelimit;
    }

    /**
     * <pre>
     * get id delemit
     * </pre>
     * @return
     */

    public String getIdDelimit() {
        return _strIdDelimit;
    }

    /**
     * <pre>
     * get id prefix
     * </pre>
     * @return
     */

    public String getIdPrfix() {
        return _strIdPrefix;
    }

    /**
     * <pre>
     * get id suffix
     * </pre>
     * @return
     */

    public String getIdSuffix() {
        return _strIdSuffix;
    }

    /**
     * <pre>
     * convert tarnsaction id
     * </pre>
     * @param buff
     * @return
     */

    public String toTRXId(byte[] buff) {

        // Copies each configured segment out of buff, decodes it with the platform default charset
        // and trims it, then joins the segments with the id delimiter when one is set. The prefix
        // and suffix are added last and the whole string is trimmed again. Example: segments "AB
        // " and "01", delimiter "_" and prefix "S" give "SAB_01". buff must cover every start plus
        // length, or System.arraycopy throws IndexOutOfBoundsException.
        if (_naIdPosition == null) {
            return null;
        }// end if

        StringBuilder sbServiceId = new StringBuilder();

        byte[] buffId = (byte[]) null;

        if (LOG.isDebug()) {
            LOG.debug("id pos size : " + _naIdPosition.length);
        } // end if
        for (int i = 0; i < _naIdPosition.length; i++) {

            buffId = new byte[_naIdLength[i]];

            if (LOG.isDebug()) {
                LOG.debug("id pos: " + _naIdPosition[i] + "," + _naIdLength[i]);
            } // end if

            System.arraycopy(buff, _naIdPosition[i], buffId, 0, buffId.length);

            // Checking the builder length keeps the delimiter from coming before the first
            // segment; a first segment that trims to empty also adds no delimiter before the next
            // one.
            if (sbServiceId.length() > 0 && getIdDelimit() != null) {
                sbServiceId.append(getIdDelimit());
            } // end if

            sbServiceId.append(new String(buffId).trim());
        } // end for

        if (getIdPrfix() != null) {
            sbServiceId.insert(0, getIdPrfix());
        } // end if

        if (getIdSuffix() != null) {
            sbServiceId.append(getIdSuffix());
        } // end if

        return sbServiceId.toString().trim();
    }

    /**
     * <pre>
     * convert transaction uuid
     * </pre>
     * @param buff
     * @return
     */

    public String toTRXUUId(byte[] buff) {

        // Same extraction as toTRXId, except that segments are not trimmed and no prefix or suffix
        // is added; segments are joined with the delimiter from id_delimit.
        if (_naUUIDPosition == null) {
            return null;
        }// end if

        StringBuilder sbUUid = new StringBuilder();

        for (int i = 0; i < _naUUIDPosition.length; i++) {
            byte[] buffId = new byte[_naUUIDLength[i]];

            System.arraycopy(buff, _naUUIDPosition[i], buffId, 0, buffId.length);

            if (sbUUid.length() > 0 && getIdDelimit() != null) {
                sbUUid.append(getIdDelimit());
            } // end if

            sbUUid.append(new String(buffId));
        } // end for

        return sbUUid.toString();
    }

    /**
     * <pre>
     * 전문 길이 반환
     * </pre>
     * @param buff
     * @return
     */

    public byte[] getLengthFormat(byte[] buff) {

        // Returns the length header bytes for buff. Example: mask "0000" and a 96-byte buff give
        // "0100" with length_plus and "0096" without it. Returns null when no mask is configured.
        if (getLengthMaskSize() > 0) {

            int nLength = getTransactionLength(buff);
            if (LOG.isInfo()) {
                LOG.info("ContentLength :: " + nLength);
            }

            // DecimalFormat is not thread-safe and pooled configs are shared, so calls that format
            // with it take turns on the formatter's lock.
            synchronized (_format) {
                return _format.format(nLength).getBytes();
            }

        }

        return null;
    }

    /**
     * <pre>
     * get tansaction Length
     * </pre>
     * @param buff
     * @return
     */

    public int getTransactionLength(byte[] buff) {

        // -1 signals that no length header is configured.
        if (getLengthMaskSize() > 0) {
            return isLengthPlus() ? getLengthMaskSize() + buff.length : buff.length;
        }
        return -1;
    }

    /**
     * <pre>
     * get tansaction Length
     * </pre>
     * @param input
     * @return
     */

    public int getTransactionLength(java.io.InputStream input) throws java.io.IOException {

        // Reads a header of the mask width from the stream through JexUtil.loadStream and parses
        // it as a number. With length_plus the mask width is subtracted, so a header read as 100
        // with width 4 gives 96.
        if (getLengthMaskSize() < 1) {
            return -1;
        }

        byte[] buffLength = JexUtil.loadStream(input, getLengthMaskSize());

        String strLength = new String(buffLength);

        return isLengthPlus() ? StringUtil.toInt(strLength) - getLengthMaskSize() : StringUtil.toInt(strLength);
    }

    /**
     * <pre>
     * get formatter
     * </pre>
     * @return
     */

    public DecimalFormat getLengthFormat() {
        // Null when no mask is configured.
        return _format;
    }

    /**
     * Null when result_maker is blank or fails to load.
     */
    public IJexAdapterResultMaker getResultMaker() {
        return _resultMaker;
    }

    /**
     * Multi-line dump of the parsed settings, followed by one line per id and uuid segment when
     * those arrays are set.
     */
    @Override
    public String toString() {

        String result;
        // field value
        result = super.toString() + "\nid : " + _strId + "\nLength Mask : " + _strLengthMask + "\nLength Plus : " +
                 _bLengthPlus + "\ncontinue check start : " + _nContinueCheckStart + "\ncontinue check value : " +
                 _strContinueCheckValue + "\ncontinue cut off set : " + _nCutOffSet + "\nsocket timeout : " +
                 _nTimeout + "\nlength position : " + _nLengthPosition + "\nid delimt : " + _strIdDelimit +
                 "\nuuid delimt : " + _strUUIdDelimit + "\nuuid delimt : " + _strUUIdDelimit + "\nid prefix : " +
                 _strIdPrefix + "\nid suffix : " + _strIdSuffix;

        if (_naIdPosition != null) {
            for (int i = 0; i < _naIdPosition.length; i++) {
                result += "\n, id[" + i + "][" + _naIdPosition[i] + "," + _naIdLength[i] + "]";
            }

        }

        if (_naUUIDPosition != null) {
            for (int i = 0; i < _naUUIDPosition.length; i++) {
                result += "\n, uuid[" + i + "][" + _naUUIDPosition[i] + "," + _naUUIDLength[i] + "]";
            }

        }

        return result;
    }
}
