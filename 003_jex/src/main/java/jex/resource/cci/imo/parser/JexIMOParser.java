/*
 * Converts a JexIMOData message tree into bytes and parses bytes back into such a tree. Each
 * item's IMO type (field, byte, group, record list, match) and fix type decide how it is handled.
 * makeBytes walks items recursively through parseInputDataItem into one shared output buffer.
 * Fixed fields are padded or cut to width, and variable ones are wrapped in prefix, length and
 * suffix tokens. makeJexData wraps the input in a single stream cursor and walks items through
 * parseOutputDataItem, reading fixed widths or scanning for tokens and storing decoded values;
 * because match selectors and record counts come from fields read earlier, item order matters.
 * Output, input and debug-log buffers are instance fields reset at the start of each call, so
 * calls on one instance must not overlap.
 */
package jex.resource.cci.imo.parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.JexRecordDataList;
import jex.data.imo.JexIMOData;
import jex.data.item.JexIMODataItem;
import jex.enums.JexType;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.cci.IJexParser;
import jex.resource.cci.JexParserConfig;
import jex.resource.cci.imo.JexIMOPsarserStopException;
import jex.resource.cci.imo.JexRecordEndInterruptedException;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * <pre>
 * JEX 메시지정보생성기( IJexParser ) 기본 구현체
 * </pre>
 */
public class JexIMOParser implements IJexParser {
    /**
     * All trace text is built only while LOG.isDebug() holds, so the log buffer stays empty
     * otherwise.
     */
    protected final static JexLogger LOG = JexLogFactory.getLogger(JexIMOParser.class);

    /**
     * Supplies the charsets and the max-size, error-code and padding-removal flags; several paths
     * dereference it without a null check, so a parser built with the no-argument constructor
     * needs setJexPaserConfig before use.
     */
    private JexParserConfig _config = null;

    /**
     * Created on first use by initOutputBuffers with a 1024-byte start and reused across makeBytes
     * calls; appendBytes writes here, so initOutputBuffers must run before any append.
     */
    private ByteArrayOutputStream _output = null;

    /**
     * The one read cursor over the message being parsed; fixed reads, token scans, skips and the
     * mark/reset probes in isRecordEnd all move or rewind this same position.
     */
    private ByteArrayInputStream _input = null;

    /**
     * Cache of DecimalFormat instances keyed by pattern, built on first use by getDecimalFormat.
     */
    private Map<String, DecimalFormat> _mapFormat = null;

    /**
     * Debug trace gathered across the recursive walk and flushed in a single LOG.debug call at the
     * end of makeBytes or makeJexData.
     */
    private StringBuilder _sbLog = new StringBuilder();

    /**
     * Plain Java 환경에서 직접 사용하는 경우들을 위한 생성자 입니다.
     */
    public JexIMOParser() {
        this(null);
    }

    /**
     * <pre>
     * 파서 설정을 지정하여 파서를 생성합니다.
     * </pre>
     * 
     * @param config 파서 설정
     */
    public JexIMOParser(final JexParserConfig config) {
        this.setJexPaserConfig(config);
    }

    public void setJexPaserConfig(final JexParserConfig config) {
        this._config = config;
    }

    public JexParserConfig getJexParserConfig() {
        return this._config;
    }

    protected void addMatchLog(int depth, final JexIMODataItem item, final String matchValue) {
        // Each depth level adds one leading bar so nested entries indent, e.g. depth 2 gives two
        // bars before the row's own bar.
        if (depth > 0) {
            for (int i = 0; i < depth; i++) {
                this._sbLog.append("|");
            }
        }

        this._sbLog.append(String.format("|%-20s|%-20s|%s\n", item.getId(), item.getName(), matchValue));
    }

    protected void addRecordLog(int depth, final JexIMODataItem item, final int count) {
        if (depth > 0) {
            for (int i = 0; i < depth; i++) {
                this._sbLog.append("|");
            }
        }

        // With count -1 (the list header) only the depth bars are appended, with no line ending,
        // so they become the start of whatever entry is written next; other counts add a row with
        // the record number.
        if (count != -1) {
            this._sbLog.append(String.format("|%-20s|%-20s| %d\n", item.getId(), item.getName(), count));
        }
    }

    protected void addGroupLog(int depth, final JexIMODataItem item) {
        if (depth > 0) {
            for (int i = 0; i < depth; i++) {
                this._sbLog.append("|");
            }
        }

        this._sbLog.append(String.format("|%-20s|%s\n", item.getId(), item.getName()));
    }

    protected void addFieldLog(int depth, final JexIMODataItem item, final String orgValue, final String setValue) {
        if (depth > 0) {
            for (int i = 0; i < depth; i++) {
                this._sbLog.append("|");
            }
        }

        // The name is fitted to 20 characters through StringUtil.setMaskString and the declared
        // length printed in five columns; the raw-value column appears only when orgValue is
        // non-null, which is the writing side, since the reading side passes null.
        if (orgValue != null) {
            this._sbLog.append(String.format("|%-20s|%s|%5d|%-20s|[%s]\n", item.getId(), StringUtil.setMaskString(item.getName(), 20, ' ', 'L'), item.getLength(), new StringBuilder("[").append(orgValue).append("]").toString(), setValue));
        } else {
            this._sbLog.append(String.format("|%-20s|%s|%5d|[%s]\n", item.getId(), StringUtil.setMaskString(item.getName(), 20, ' ', 'L'), item.getLength(), setValue));
        }
    }

    /**
     * JexData를 입력받아 그에 대한 Byte Array 값을 반환한다.
     * 
     * @param data JexData
     * @return byte array
     */
    public byte[] makeBytes(final JexIMOData data) throws IOException {
        // A null message returns null without touching the buffers.
        if (data == null) {
            return null;
        }

        // Clears bytes left by a previous call, since the same output stream is reused.
        initOutputBuffers();

        if (LOG.isDebug()) {
            this.getLogBuffer().setLength(0);
            this.getLogBuffer().append("\n================================================================================\n");
            this.getLogBuffer().append(StringUtil.setMaskString(data.get_Id(), 80, ' ', 'C')).append("\n");
            this.getLogBuffer().append("================================================================================\n");
        }

        try {
            // Top-level items are written in declared order at depth 0, and every nested call
            // appends directly to the shared output buffer.
            for (final JexIMODataItem item : data.get_JexDataItems()) {
                parseInputDataItem(data, item, 0);
            }

            // 전문 출력 후 처리할 내용을 수행한다.
            processSuffixFunction();

            // toByteArray returns a copy, so a later reset of the reused buffer does not change
            // the returned array.
            return this.getOutputBuffers().toByteArray();
        } finally {
            // Runs on failure too, so a partial trace of what was written is still logged.
            if (LOG.isDebug()) {
                this.getLogBuffer().append("================================================================================\n");
                LOG.debug(this.getLogBuffer().toString());
                this.getLogBuffer().setLength(0);
            }
        }
    }

    protected StringBuilder getLogBuffer() {
        return this._sbLog;
    }

    /**
     * <pre>
     * 할당된 Data Item 자료형에 맞추어 전문 항목값들을 시스템 고정값에 따라 생성하여 출력 Stream Buffer에 저장하는 메소드( 재귀적 호출 메소드 )
     * </pre>
     * 
     * @param data 현재 스택의 JexData 인스턴스
     * @param item JexDatItem의 인스턴스
     * @throws IOException
     */
    protected void parseInputDataItem(final JexIMOData data, final JexIMODataItem item, final int depth) throws IOException {
        // IMO_FIELD and IMO_BYTE share one writer; groups, record lists and match items each have
        // their own. Any other type aborts the whole write with a JexRuntimeException carrying the
        // type.
        if (item.getIMODataType() == JexType.IMO_FIELD) {
            processInputDataItem(data, item, depth);
        } else if (item.getIMODataType() == JexType.IMO_RECORD) {
            processInputDataRecord(data, item, depth);
        } else if (item.getIMODataType() == JexType.IMO_COMMON) {
            processInputDataGroup(data, item, depth);
        } else if (item.getIMODataType() == JexType.IMO_MATCH) {
            processInputDataMatch(data, item, depth);
        } else if (item.getIMODataType() == JexType.IMO_BYTE) {
            processInputDataItem(data, item, depth);
        } else {
            throw new JexRuntimeException("JEXS0000001", String.valueOf(item.getIMODataType()));
        }
    }

    protected void processInputDataItem(final JexIMOData data, final JexIMODataItem item, final int depth) throws IOException {
        // Reads the item's value from the message through JexDomainUtil and hands it to the writer
        // below.
        processInputDataItem(data, item, JexDomainUtil.getValue(data, item), depth);
    }

    protected void processInputDataItem(final JexIMOData data, final JexIMODataItem item, final Object value, final int depth) throws IOException {
        // Turns the value into bytes, applying the default value, full-width conversion, charset
        // and max-size check; byte arrays pass through unchanged.
        byte[] buff = getFunctionValue(data, item, value); // 오버라이드된 Function 개체 정보 호출

        // FIX means a fixed-width slot; any other fix type is treated as a set of VARIABLE_FIELD_*
        // bits tested one by one below.
        if (item.getFixType() == JexIMODataItem.FIX) {
            // 새로운 길이를 갖는 버퍼를 생성한다.
            if (item.getLength() > 0) { // 길이가 0인 것은 패딩을 하지 않는다.
                final int nValueLength = buff.length;
                byte[] buffTmp = new byte[item.getLength()];

                // 길이를 채워준다( 패딩을 적용한다. )
                if (nValueLength < item.getLength()) {
                    // The pad count is the shortfall, e.g. length 10 with a 3-byte value gives 7
                    // pad bytes; left alignment puts them after the value, any other alignment
                    // before it.
                    final byte[] baPadding = getBytePaddingValue(item.isFullChar(), item.getPaddingChar(), item.getLength() - nValueLength);

                    if (item.getAlign() == JexIMODataItem.ALIGN_LEFT) {
                        System.arraycopy(buff, 0, buffTmp, 0, nValueLength);
                        System.arraycopy(baPadding, 0, buffTmp, nValueLength, baPadding.length);
                    } else {
                        System.arraycopy(baPadding, 0, buffTmp, 0, baPadding.length);
                        System.arraycopy(buff, 0, buffTmp, baPadding.length, nValueLength);
                    }
                }
                // 정해진 길이보다 긴 경우 정해진 길이만큼 잘라낸다.
                else {
                    // Longer values keep only their first getLength() bytes; strings over the
                    // limit have already failed in getFunctionValue when max-size checking is on,
                    // so this cut applies to byte arrays or unchecked configs.
                    System.arraycopy(buff, 0, buffTmp, 0, item.getLength());
                }

                buff = buffTmp;
                buffTmp = null;
            }

            // A length of 0 writes the value at its own size.
            appendBytes(buff);
        } else {
            // Fix Pre Text 출력
            if ((item.getFixType() & JexIMODataItem.VARIABLE_FIELD_PRE) != 0) {
                appendBytes(item.getFixValue("_key_att_fix_pre_"));
            }

            // Fix Length Text 출력
            if ((item.getFixType() & JexIMODataItem.VARIABLE_FIELD_LENGTH) != 0) {
                // Writes the value's byte count formatted with the item's pattern, e.g. pattern
                // "0000" and a 12-byte value give "0012"; the reader reads as many bytes as the
                // pattern has characters.
                appendBytes(getDecimalFormat((String)item.getAttribute("_key_att_fix_length_")).format(buff.length).getBytes());
            }

            // 실제 길이로 영역을 잡는다.
            appendBytes(buff);

            // Fix Suffix Text 출력
            if ((item.getFixType() & JexIMODataItem.VARIABLE_FIELD_SUF) != 0) {
                appendBytes(item.getFixValue("_key_att_fix_suf_"));
            }
        }

        if (LOG.isDebug()) {
            if (value instanceof byte[]) {
                // Byte values are traced by length rather than content.
                addFieldLog(depth, item, value == null ? "" : String.valueOf(value), new StringBuilder("byte array length : ").append(((byte[])value).length).toString());
            } else {
                // The trace shows the padded bytes decoded with the platform default charset.
                addFieldLog(depth, item, value == null ? "" : String.valueOf(value), new String(buff));
            }
        }
    }

    protected void processInputDataMatch(final JexIMOData data, final JexIMODataItem item, final int depth) throws IOException {
        // The selector value from the target field is mapped to the id of the field that holds the
        // chosen sub-message, whose items are then written one level deeper; when that value is
        // not a JexIMOData, nothing is written for this item.
        final String strMatchValue = (String)JexDomainUtil.getValue(data, item.getTarget());
        final String strMatchDataId = item.getMatchFieldId(strMatchValue);
        final Object objValue = JexDomainUtil.getValue(data, strMatchDataId);

        if (LOG.isDebug()) {
            addMatchLog(depth, item, strMatchValue);
        }

        final int nDepth = depth + 1;

        if (objValue instanceof JexIMOData) {
            final JexIMOData group = (JexIMOData)objValue;

            for (final JexIMODataItem groupItem : group.get_JexDataItems()) {
                parseInputDataItem(group, groupItem, nDepth);
            }
        }
    }

    protected void processInputDataRecord(final JexIMOData data, final JexIMODataItem item, final int depth) throws IOException {
        final Object objValue = JexDomainUtil.getValue(data, item);
        JexDataList records = null;

        // Records Pre Text 출력
        if ((item.getFixType() & JexIMODataItem.VARIABLE_RECORDS_PRE) != 0) {
            appendBytes(item.getFixValue("_key_att_fix_recs_pre_"));
        }

        if (LOG.isDebug()) {
            // Header line for the list; see addRecordLog for the -1 case.
            addRecordLog(depth, item, -1);
        }

        if (objValue instanceof JexDataList) {
            records = (JexDataList)objValue;

            // Rewinds lists that allow it, so a list already iterated elsewhere is written from
            // its first record.
            if (records.isSupportPrevious()) {
                records.beforeFirst();
            }

            JexIMODataItem[] recorditems = null;
            final int nDepth = depth + 1;
            final int nDepthField = nDepth + 1;
            // Counts only for the trace; the record count itself is never written, because the
            // reading side takes it from the target field or the item length.
            int nCount = 0;

            // Each record gets its own pre and suffix tokens around its items, which sit two
            // levels below the list so the trace nests under the record line.
            while (records.next()) {
                final JexIMOData record = (JexIMOData)records.get();
                recorditems = record.get_JexDataItems();

                if (LOG.isDebug()) {
                    addRecordLog(nDepth, item, nCount++);
                }

                // Record Pre Text 출력
                if ((item.getFixType() & JexIMODataItem.VARIABLE_RECORD_PRE) != 0) {
                    appendBytes(item.getFixValue("_key_att_fix_rec_pre_"));
                }

                for (final JexIMODataItem recitem : recorditems) {
                    parseInputDataItem(record, recitem, nDepthField);
                }

                // Record Suffix Text 출력
                if ((item.getFixType() & JexIMODataItem.VARIABLE_RECORD_SUF) != 0) {
                    appendBytes(item.getFixValue("_key_att_fix_rec_suf_"));
                }
            }
        }

        // Records Suffix Text 출력
        if ((item.getFixType() & JexIMODataItem.VARIABLE_RECORDS_SUF) != 0) {
            // The outer tokens are written even when the value is not a list, so an absent list
            // still yields its pre and suffix bytes.
            appendBytes(item.getFixValue("_key_att_fix_recs_suf_"));
        }
    }

    protected void processInputDataGroup(final JexIMOData data, final JexIMODataItem item, final int depth) throws IOException {
        // A missing or non-JexIMOData group value writes nothing, not even padding for its fields,
        // whereas the reader always consumes a group's bytes.
        final Object objValue = JexDomainUtil.getValue(data, item);

        if (LOG.isDebug()) {
            addGroupLog(depth, item);
        }

        if (objValue instanceof JexIMOData) {
            final JexIMOData group = (JexIMOData)objValue;
            final int nDepth = depth + 1;

            for (final JexIMODataItem groupItem : group.get_JexDataItems()) {
                parseInputDataItem(group, groupItem, nDepth);
            }
        }
    }

    protected void processGroupSuffixFunction() {
    };

    /**
     * Hook called by makeBytes after all items are written and before the bytes are taken; it does
     * nothing here, and an override can use appendBytes to add trailing bytes.
     */
    protected void processSuffixFunction() {
    };

    /**
     * <pre>
     * Function 개체의 <b>getValue</b> Method를 수행하여 그 결과를 Byte Array로 반환한다. 컨버팅 처리를 기본으로 한다<br>
     * <pre>
     * 변환을 수행할 때 변환성공 컨버징 후 Byte 배열 생성에 실패하면 처리되지 않는 Exception이 발생할 수 있다.<br>
     * 예를 들어 영문 문자열을 한글자세트로 변환 후 이 Byte로 getByte()하면 ????? 와 같은 형태로 변환되어 전혀 엉뚱한 Byte 배열이 구성된다. 
     * <br>
     * 물론 이를 방지하려면 충분한 변환 길이를 확보해야 하지만 이를 정확하게 계산하기는 어렵다. 
     * 
     * @param data 현재 스택의 JexData 인스턴스
     * @param item 현재 스택의 JexDataItem 인스턴스
     * @return byte[] 변환결과
     * @throws UnsupportedEncodingException 
     */
    protected byte[] getFunctionValue(final JexIMOData data, final JexIMODataItem item, final Object userValue) throws UnsupportedEncodingException {
        Object value = userValue;

        // A null value fails when the item is required; otherwise the item's default, or an empty
        // string, is encoded, and for a fixed item that empty string ends up as pure padding.
        if (value == null) {
            if (item.isRequired()) {
                throw new JexRuntimeException("JEXU3000003", item.getId());
            }

            value = (item.getDefaultValue() != null) ? item.getDefaultValue() : "";
        } else {
            if (value instanceof byte[]) {
                // Byte arrays skip full-width conversion, charset encoding and the max-size check.
                return (byte[])value;
            }

            // 전각문자로 변환한다.
            if (item.isFullChar()) {
                // Full-width conversion turns any value into a String through String.valueOf;
                // without it the value must already be a String for the cast below.
                value = StringUtil.toFullChar(String.valueOf(value));
            }
        }

        byte[] buffResult = null;
        // The message's own charset wins over the configured client charset; with neither, the
        // platform default is used.
        final String strCharSet = (data.get_CharSet() != null) ? data.get_CharSet() : this.getJexParserConfig().getClientCharset();

        if (strCharSet != null) {
            buffResult = ((String)value).getBytes(strCharSet);
        } else {
            buffResult = ((String)value).getBytes();
        }

        // 설정된 최대 길이가 넘었을 때 오류를 처리한다.
        if ((item.getLength() > 0) && this.getJexParserConfig().isCheckMaxSize()) {
            if (item.getLength() < buffResult.length) {
                throw new JexRuntimeException("JEXU4000001", item.getId());
            }
        }

        return buffResult;
    }

    protected void setInputBuffer(final byte[] buff) {
        // Wraps the given array as the parse cursor; ByteArrayInputStream reads the array in
        // place, starting at offset 0.
        this._input = new ByteArrayInputStream(buff);
    }

    protected ByteArrayInputStream getInputBuffer() {
        return this._input;
    }

    /**
     * JexData를 생성하기 위해 Parser가 처리 중 발생한 Byte Array 값을 저장하는 버퍼를 사용하기위해 버퍼를 초기화
     */
    protected void initOutputBuffers() {
        // Resetting instead of recreating keeps the stream's grown capacity between calls.
        if (this._output != null) {
            this._output.reset();
        } else {
            this._output = new ByteArrayOutputStream(1024);
        }
    }

    /** JexData를 생성하기 Parser가의 처리 중 발생한 Byte Array를 OutputStream 반환 */
    protected ByteArrayOutputStream getOutputBuffers() {
        return this._output;
    }

    /**
     * <pre>
     * JexData를 생성하기 Parser가의 처리 중 생성된 byte array의 크기 반환
     * </pre>
     * 
     * @return {@link int}
     */
    protected int getOutputBuffSize() {
        // Bytes written so far; valid only once initOutputBuffers has created the stream.
        return this._output.size();
    }

    protected void appendBytes(final byte[] buff) throws IOException {
        this._output.write(buff);
    }

    protected void appendBytes(final byte buff) throws IOException {
        this._output.write(buff);
    }

    private DecimalFormat getDecimalFormat(final String format) {
        // Patterns come from item attributes; each distinct pattern is parsed once and then
        // reused.
        if (this._mapFormat == null) {
            this._mapFormat = new HashMap<String, DecimalFormat>();
        }

        DecimalFormat result = this._mapFormat.get(format);

        if (result == null) {
            result = new DecimalFormat(format);
            this._mapFormat.put(format, result);
        }

        return result;
    }

    protected byte[] getBytePaddingValue(final boolean doublebyte, final char c, final int length) {
        final int nCount;
        final char char2Byte;

        // 2Byte문자열의 채움문자열을 생성해야 하는 경우 길이를 절반으로 나눈다.( 기본문자에 대하여 전각문자로 변환하면 길이가 2Byte이동한다. 2글자를 채워 넣는다는 개념 )
        if (doublebyte) {
            nCount = length / 2;
            char2Byte = StringUtil.toFullChar(c);
        } else {
            nCount = length;
            char2Byte = c;
        }

        final StringBuffer sb = new StringBuffer();
        final byte[] byteaRet = new byte[length];

        for (int i = 0; i < nCount; i++) {
            sb.append(char2Byte);
        }

        // The filler is encoded with the platform default charset, so bytes per full-width
        // character depend on it; the result is cut or topped up with the plain character cast to
        // a byte, giving exactly length bytes, e.g. length 7 full-width yields 3 characters, at 2
        // bytes each 6 bytes, plus one byte of c.
        final byte[] baChars = sb.toString().getBytes();
        final int nCopy = Math.min(baChars.length, length);
        System.arraycopy(baChars, 0, byteaRet, 0, nCopy);

        for (int i = nCopy; i < length; i++) {
            byteaRet[i] = (byte)c;
        }

        return byteaRet;
    }

    /**
     * <pre>
     * 전문 ID로 JexIMOData를 생성하고 Byte 정보를 Parsing하여 채운다.
     * </pre>
     * 
     * @param id 전문 ID
     * @param buff 전문 Byte 정보
     * @return {@link JexIMOData}
     * @throws IOException
     */
    public JexIMOData makeJexData(final String id, final byte[] buff) throws IOException {
        // Builds an empty output-direction IMO message for the id, then fills it from the bytes.
        final JexIMOData data = (JexIMOData)JexSystem.createJexData(id, JexType.TYPE_IMO, JexType.IO_OUTPUT);
        this.makeJexData(data, buff);

        return data;
    }

    /**
     * <pre>
     * Byte 정보를 Parsing하여 JexIMOData에 채운다.
     * </pre>
     * 
     * @param data 결과를 채울 JexIMOData
     * @param buff 전문 Byte 정보
     * @throws IOException
     */
    public void makeJexData(final JexIMOData data, final byte[] buff) throws IOException {
        // Null data returns without reading the bytes.
        if (data == null) {
            return;
        }

        // Replaces any earlier input, so parsing always starts at the beginning of buff.
        setInputBuffer(buff);

        if (LOG.isDebug()) {
            this._sbLog.setLength(0);
            this._sbLog.append("\n================================================================================\n");
            this._sbLog.append(StringUtil.setMaskString(data.get_Id(), 80, ' ', 'C')).append("\n");
            this._sbLog.append("================================================================================\n");
        }

        try {
            // Top-level items consume the stream strictly in declared order with parentUse true;
            // values are stored as each item is read, so fields parsed before a stop or failure
            // remain set on data, and a JexIMOPsarserStopException simply ends the walk.
            for (final JexIMODataItem item : data.get_JexDataItems()) {
                parseOutputDataItem(data, item, 0, true);
            }

        } catch (final JexIMOPsarserStopException e) {
        } catch (final NumberFormatException ne) {
            // A malformed or negative length prefix surfaces as NumberFormatException; it is
            // swallowed only when the values parsed so far already mark data as an error.
            if (!JexDomainUtil.isError(data)) {
                throw ne;
            }
        } catch (final ArrayIndexOutOfBoundsException ae) {
            // This check goes through the registered data checker rather than
            // JexDomainUtil.isError; with no checker registered the exception always propagates.
            if ((JexSystem.getClassManager().getJexDataChecker() == null) || !JexSystem.getClassManager().getJexDataChecker().isError(data)) {
                throw ae;
            }
        } finally {
            if (LOG.isDebug()) {
                this._sbLog.append("================================================================================\n");
                LOG.debug(this._sbLog.toString());
                this._sbLog.setLength(0);
            }
        }

    }

    /**
     * <pre>
     * 전문 항목에 대한  Byte 정보에 대하여 전문 항목에 대한 규칙을 기준으로 각 항목들을 Parsing<br>
     * 구분되어진 Byte 정보중 문자열 정보로 변환 할수 있는 자료형에 대하여 기본 변환 처리를 수행한다. ( toStringField() 참조 )
     * 
     * <b>Parameters</b>
     * 
     * @param data JexIMOData
     * @param item JexIMODataItem
     * @param depth int 오류 로그 처리
     * @param parentUse boolean 단일 항목처리 결정
     * @throws IOException
     */
    protected void parseOutputDataItem(final JexIMOData data, final JexIMODataItem item, final int depth, final boolean parentUse) throws IOException {
        if (item.getIMODataType() == JexType.IMO_FIELD) {
            processOutputDataItem(data, item, depth, parentUse);
        } else if (item.getIMODataType() == JexType.IMO_RECORD) {
            processOutputDataRecord(data, item, depth, parentUse);
        } else if (item.getIMODataType() == JexType.IMO_COMMON) {
            processOutputDataGroup(data, item, depth, parentUse);

            // After a group is read, and only when error-code checking is configured, an error
            // state on the parent message ends parsing through JexIMOPsarserStopException, which
            // makeJexData catches, leaving later items unread and unset.
            if (this.getJexParserConfig().isCheckErrorCode()) {
                if (JexDomainUtil.isError(data)) {
                    throw new JexIMOPsarserStopException();
                }
            }
        } else if (item.getIMODataType() == JexType.IMO_MATCH) {
            processOutputDataMatch(data, item, depth, parentUse);
        } else if (item.getIMODataType() == JexType.IMO_BYTE) {
            processOutputDataItem(data, item, depth, parentUse);
        } else {
            throw new JexRuntimeException("JEXS0000001", String.valueOf(item.getIMODataType()));
        }
    }

    protected void processOutputDataItem(final JexIMOData data, final JexIMODataItem item, final int depth, final boolean parentUse) throws IOException {

        byte[] buff = null;

        // Fixed items read a set width; variable items read a length prefix when
        // VARIABLE_FIELD_LENGTH is set, otherwise scan up to the suffix token.
        if (item.getFixType() == JexIMODataItem.FIX) {
            buff = getNextValue(data, item);
        } else {
            if ((item.getFixType() & JexIMODataItem.VARIABLE_FIELD_LENGTH) != 0) {
                buff = getNextValueVariableLength(item);
            } else {
                buff = getNextValueVariable(item);
            }
        }

        // Bytes are consumed even when this item or an ancestor is unused, keeping later offsets
        // aligned; only storing and tracing are skipped.
        if (parentUse && item.isUse()) {
            String setValue = null;
            if (item.getIMODataType() == JexType.IMO_FIELD) {
                // Fields are decoded and padding-stripped into Strings, while IMO_BYTE items are
                // stored as raw bytes.
                setValue = toStringField(data, item, buff);
                JexDomainUtil.setValue(data, item, setValue);
            } else {
                JexDomainUtil.setValue(data, item, buff);
            }

            if (LOG.isDebug()) {
                if (item.getIMODataType() == JexType.IMO_BYTE) {
                    addFieldLog(depth, item, null, new StringBuilder("byte array length : ").append((buff != null) ? buff.length : null).toString());
                } else {
                    addFieldLog(depth, item, null, setValue);
                }
            }
        }

    }

    protected String toStringField(final JexIMOData data, final JexIMODataItem item, final byte[] buff) throws UnsupportedEncodingException {
        // Decodes with the message's charset, else the configured server charset, else the
        // platform default.
        final String strCharSet = (data.get_CharSet() != null) ? data.get_CharSet() : this.getJexParserConfig().getServerCharset();
        String strResult = null;

        if (strCharSet != null) {
            // trim() already removes leading and trailing spaces and control characters, so space
            // padding is gone before the padding step.
            strResult = new String(buff, strCharSet).trim();
        } else {
            strResult = new String(buff).trim();
        }

        if (this.getJexParserConfig().isRemovePadding()) {
            // Left-aligned items lose trailing padding characters and right-aligned ones leading
            // ones, e.g. right-aligned with '0' turns "000123" into "123", and "0000" into "0"
            // since an all-padding value keeps one padding character; other alignments stay as
            // trimmed.
            if (!"".equals(strResult)) {
                char[] chars = strResult.toCharArray();
                int nIndex = -1;
                if (item.getAlign() == JexIMODataItem.ALIGN_LEFT) {
                    for (int i = chars.length - 1; i >= 0; i--) {
                        if (chars[i] != item.getPaddingChar()) {
                            nIndex = i;
                            break;
                        }
                    }
                    if (nIndex == -1) {
                        strResult = String.valueOf(item.getPaddingChar());
                    } else {
                        strResult = new String(chars, 0, nIndex + 1);
                    }
                } else if (item.getAlign() == JexIMODataItem.ALIGN_RIGHT) {
                    for (int i = 0; i < chars.length; i++) {
                        if (chars[i] != item.getPaddingChar()) {
                            nIndex = i;
                            break;
                        }
                    }
                    if (nIndex == -1) {
                        strResult = String.valueOf(item.getPaddingChar());
                    } else {
                        strResult = new String(chars, nIndex, chars.length - nIndex);
                    }
                }
            }
        }

        return strResult;
    }

    protected void processOutputDataGroup(final JexIMOData data, final JexIMODataItem item, final int depth, final boolean parentUse) throws IOException {
        // The group's layout comes from a fresh instance built from the item's resource id; its
        // children are always read, so the group's bytes are consumed even when it is not stored.
        final JexIMOData groupRule = (JexIMOData)JexSystem.createJexData(item.getResourceId());

        if (parentUse && item.isUse()) {
            JexDomainUtil.setValue(data, item, groupRule);

            if (LOG.isDebug()) {
                addGroupLog(depth, item);
            }
        }

        JexIMODataItem[] items = null;

        items = groupRule.get_JexDataItems();
        final int nDepth = depth + 1;
        for (final JexIMODataItem recorceItem : items) {
            // An unused group passes false down, so no descendant stores values.
            parseOutputDataItem(groupRule, recorceItem, nDepth, parentUse && item.isUse());
        }
    }

    protected void processOutputDataMatch(final JexIMOData data, final JexIMODataItem item, final int depth, final boolean parentUse) throws IOException {
        // The selector field must have been read earlier in this message, since its stored value
        // picks the rule; the rule name resolves to method info whose resource name gives the
        // layout to instantiate.
        final String strMatchValue = (String)JexDomainUtil.getValue(data, item.getTarget());
        final String strRuleName = item.getMatchFieldId(strMatchValue);
        final JexMethodInfo matchMethodInfo = data.get_MethodInfo(strRuleName);

        final JexIMOData matchRule = (JexIMOData)JexSystem.createJexData(matchMethodInfo.getResourceName());

        // Storing follows the use flag of the item behind the method info, while the children
        // below follow this match item's own flag.
        if (parentUse && matchMethodInfo.getJexDataItem().isUse()) {
            JexDomainUtil.setValue(data, matchRule);
        }

        if (LOG.isDebug()) {
            addMatchLog(depth, item, strMatchValue);
        }

        JexIMODataItem[] items = null;

        items = matchRule.get_JexDataItems();
        final int nDepth = depth + 1;
        for (final JexIMODataItem recorceItem : items) {
            parseOutputDataItem(matchRule, recorceItem, nDepth, parentUse && item.isUse());
        }
    }

    protected void processOutputDataRecord(final JexIMOData data, final JexIMODataItem item, final int depth, final boolean parentUse) throws IOException {
        // An empty list is stored on data before any record is read, whatever the use flag, so
        // data holds it even when the count is zero or reading fails.
        final JexRecordDataList<JexIMOData> records = new JexRecordDataList<JexIMOData>();
        JexDomainUtil.setValue(data, item, records);

        if (LOG.isDebug()) {
            addRecordLog(depth, item, -1);
        }

        byte[] bTmp = null;
        int nCount = 0;
        final int nDepth = depth + 1;
        final int nDepthField = nDepth + 1;

        // 고정 길이 레코드는 target 값 또는 길이 설정으로 반복횟수를 계산한다.
        if (item.getFixType() == JexIMODataItem.FIX) {
            // The count comes from the target path's value, e.g. a target "head/cnt" whose field
            // holds " 3" gives 3 records; without a target the item length is the count.
            if (!StringUtil.isBlank(item.getTarget())) {
                nCount = getRecordCount(data, item.getTarget());
            } else {
                nCount = item.getLength();
            }

            if (LOG.isDebug()) {
                LOG.debug(new StringBuilder("Record id : ").append(item.getId()).append(" : ").append(item.getTarget()).append(" : ").append(nCount).toString());
            }

            JexIMOData record = null;
            JexIMODataItem[] items = null;

            for (int i = 0; i < nCount; i++) {
                // A used list gets a fresh record each iteration; an unused one reuses a single
                // scratch record just to consume bytes.
                if (parentUse && item.isUse()) {
                    record = (JexIMOData)JexSystem.createJexData(item.getResourceId());
                    records.add(record);
                    items = record.get_JexDataItems();

                    if (LOG.isDebug()) {
                        addRecordLog(nDepth, item, i + 1);
                    }
                } else {
                    if (record == null) {
                        record = (JexIMOData)JexSystem.createJexData(item.getResourceId());
                        items = record.get_JexDataItems();
                    }
                }
                for (final JexIMODataItem recorceItem : items) {
                    parseOutputDataItem(record, recorceItem, nDepthField, parentUse && item.isUse());
                }
            }

            // Fixed lists carry no delimiter tokens, so they end here.
            return;
        } else {
            if (!StringUtil.isBlank(item.getTarget())) {
                nCount = getRecordCount(data, item.getTarget());
            } else {
                nCount = item.getLength();
            }
            // skip() advances by the token's length without comparing the bytes to the token.
            if ((item.getFixType() & JexIMODataItem.VARIABLE_RECORDS_PRE) != 0) {
                bTmp = item.getFixValue("_key_att_fix_recs_pre_");
                this._input.skip(bTmp.length);
            }
        }

        JexIMOData record = null;
        JexIMODataItem[] items = null;

        // The loop always runs nCount times; a JexRecordEndInterruptedException from a field scan
        // abandons the rest of the current record, which stays in the list, and moves on to the
        // next iteration.
        for (int i = 0; i < nCount; i++) {
            try {
                if ((item.getFixType() & JexIMODataItem.VARIABLE_RECORD_PRE) != 0) {
                    bTmp = item.getFixValue("_key_att_fix_rec_pre_");
                    this._input.skip(bTmp.length);
                }

                if (parentUse && item.isUse()) {
                    record = (JexIMOData)JexSystem.createJexData(item.getResourceId());
                    records.add(record);
                    items = record.get_JexDataItems();

                    if (LOG.isDebug()) {
                        addRecordLog(nDepth, item, i + 1);
                    }
                } else {
                    if (record == null) {
                        record = (JexIMOData)JexSystem.createJexData(item.getResourceId());
                        items = record.get_JexDataItems();
                    }
                }

                for (final JexIMODataItem recorceItem : items) {
                    parseOutputDataItem(record, recorceItem, nDepthField, parentUse && item.isUse());
                }

                // Not reached when the record was interrupted; then the token matched by
                // isRecordEnd has already been consumed.
                if ((item.getFixType() & JexIMODataItem.VARIABLE_RECORD_SUF) != 0) {
                    bTmp = item.getFixValue("_key_att_fix_rec_suf_");
                    this._input.skip(bTmp.length);
                }
            } catch (final JexRecordEndInterruptedException e) {
            }
        }

        // recs 종료 토큰을 처리한다.
        if ((item.getFixType() & JexIMODataItem.VARIABLE_RECORDS_SUF) != 0) {
            bTmp = item.getFixValue("_key_att_fix_recs_suf_");
            this._input.skip(bTmp.length);
        }

    }

    private int getRecordCount(final JexIMOData data, final String target) {
        // Walks a slash path one segment at a time, each segment naming a nested JexIMOData, and
        // converts the final field's trimmed string with JexUtil.toInt.
        final int nIndex = target.indexOf("/");

        if (nIndex != -1) {
            final String strChild = target.substring(0, nIndex).trim();
            final JexIMOData subData = (JexIMOData)JexDomainUtil.getValue(data, strChild);

            return getRecordCount(subData, target.substring(nIndex + 1).trim());
        }

        return JexUtil.toInt(((String)JexDomainUtil.getValue(data, target)).trim());
    }

    private byte[] getNextValueVariableLength(final JexIMODataItem item) throws IOException {
        byte[] result = null;
        byte[] buffLength = null;

        if ((item.getFixType() & JexIMODataItem.VARIABLE_FIELD_PRE) != 0) {
            final int nTmp = item.getFixValue("_key_att_fix_pre_").length;
            this._input.skip(nTmp);
        }

        if ((item.getFixType() & JexIMODataItem.VARIABLE_FIELD_LENGTH) != 0) {
            // The prefix width is the length of the format pattern, matching the DecimalFormat
            // output on the writing side, e.g. pattern "0000" reads 4 bytes and "0012" gives 12.
            buffLength = new byte[((String)item.getAttribute("_key_att_fix_length_")).length()];
            this._input.read(buffLength);
        }

        // Non-numeric text or a negative value raises NumberFormatException, which makeJexData
        // handles.
        final int nDataLength = Integer.parseInt(new String(buffLength).trim());

        if (nDataLength < 0) {
            throw new NumberFormatException(new StringBuilder("invalid length : ").append(nDataLength).toString());
        }

        // Reads at most what remains, so a length beyond the end of the message returns a shorter
        // array instead of failing.
        result = new byte[Math.min(nDataLength, this._input.available())];
        this._input.read(result);

        if ((item.getFixType() & JexIMODataItem.VARIABLE_FIELD_SUF) != 0) {
            final int nTmp = item.getFixValue("_key_att_fix_suf_").length;
            this._input.skip(nTmp);
        }

        return result;
    }

    private byte[] getNextValueVariable(final JexIMODataItem item) {
        // Checked before any byte is consumed, so a record boundary right at the field start ends
        // the record.
        if (isRecordEnd(item)) {
            throw new JexRecordEndInterruptedException("");
        }

        byte[] result = null;
        byte[] buffToken = null;

        if ((item.getFixType() & JexIMODataItem.VARIABLE_FIELD_PRE) != 0) {
            final int nTmp = item.getFixValue("_key_att_fix_pre_").length;
            this._input.skip(nTmp);
        }

        if ((item.getFixType() & JexIMODataItem.VARIABLE_FIELD_SUF) != 0) {
            // Without a suffix token the scan has no terminator and reads to the end of input or
            // to a record boundary.
            buffToken = item.getFixValue("_key_att_fix_suf_");
        }

        int nChar;
        boolean bTokenfind;
        final ByteArrayOutputStream buffTmp = new ByteArrayOutputStream();

        while ((nChar = this._input.read()) != -1) {
            // After each byte, the bytes that follow are probed for a record boundary; a match
            // abandons this field and its partial value.
            if (isRecordEnd(item)) {
                throw new JexRecordEndInterruptedException("");
            }

            // On a first-byte match the candidate bytes are buffered and compared in turn; on a
            // full match the value is everything before the token, which stays consumed, e.g.
            // suffix "||" over "ab||" returns "ab"; on a mismatch all bytes read so far, the
            // mismatching one included, stay in the value and scanning resumes after them.
            if ((buffToken != null) && (nChar == buffToken[0])) {
                final int nIndex = buffTmp.size();

                buffTmp.write(nChar);
                bTokenfind = true;

                for (int k = 1; k < buffToken.length; k++) {
                    nChar = this._input.read();
                    buffTmp.write(nChar);

                    if (nChar != buffToken[k]) {
                        bTokenfind = false;
                        break;
                    }
                }

                if (bTokenfind) {
                    result = new byte[nIndex];

                    System.arraycopy(buffTmp.toByteArray(), 0, result, 0, result.length);
                    return result;
                }
            } else {
                buffTmp.write(nChar);
            }
        }

        // Input ran out without a terminator, so everything read is returned.
        return buffTmp.toByteArray();
    }

    private boolean isRecordEnd(final JexIMODataItem item) {
        // Marks the current position so each probe can rewind; ByteArrayInputStream ignores the
        // read limit.
        this._input.mark(0);

        // The record suffix is tried first; a partial suffix match returns false at once, while a
        // first-byte miss falls through to the record prefix from the same start; true leaves the
        // matched token consumed, false restores the position.
        if ((item.getFixType() & JexIMODataItem.VARIABLE_RECORD_SUF) != 0) {
            final byte[] buffToken = item.getFixValue("_key_att_fix_rec_suf_");
            int nChar;

            // Having no byte left to probe is reported as IndexOutOfBoundsException rather than
            // false.
            if ((nChar = this._input.read()) == -1) {
                throw new IndexOutOfBoundsException();
            }

            if (nChar == buffToken[0]) {
                for (int k = 1; k < buffToken.length; k++) {
                    nChar = this._input.read();

                    if (nChar != buffToken[k]) {
                        this._input.reset();
                        return false;
                    }
                }

                return true;
            }
        }

        if ((item.getFixType() & JexIMODataItem.VARIABLE_RECORD_PRE) != 0) {
            final byte[] buffToken = item.getFixValue("_key_att_fix_rec_pre_");
            int nChar;

            this._input.reset();

            if ((nChar = this._input.read()) == -1) {
                throw new IndexOutOfBoundsException();
            }

            if (nChar == buffToken[0]) {
                for (int k = 1; k < buffToken.length; k++) {
                    nChar = this._input.read();

                    if (nChar != buffToken[k]) {
                        this._input.reset();
                        return false;
                    }
                }

                return true;
            }
        }

        this._input.reset();

        return false;
    }

    protected byte[] getNextValue(final JexIMOData data, final JexIMODataItem item) throws IOException {
        // IMO_BYTE items with a target read as many bytes as the earlier target field holds, with
        // -1 passed as the fallback to JexUtil.toInt.
        byte[] result = null;

        // byte 자료형일 경우 결과 길이만큼 읽는다.
        if ((item.getIMODataType() == JexType.IMO_BYTE) && !StringUtil.isBlank(item.getTarget())) {
            // Target의 설정값 길이만큼을 설정한다.
            result = JexUtil.loadStream(getInputBuffer(), JexUtil.toInt(JexDomainUtil.getValue(data, item.getTarget()), -1));
        } else if (item.getLength() < 1) {
            // A fixed item with length 0 or less takes all remaining input, leaving nothing for
            // later items.
            result = JexUtil.loadStream(getInputBuffer(), getInputBuffer().available());
        } else {
            result = JexUtil.loadStream(getInputBuffer(), item.getLength());
            // A reply shorter than the layout; makeJexData lets it pass only when the data read so
            // far is already an error.
            if (result.length < item.getLength()) {
                throw new ArrayIndexOutOfBoundsException(item.getId() + " : " + result.length + " of " + item.getLength() + " bytes");
            }
        }

        return result;
    }

    /**
     * JexParser 인터페이스 구현 메소드
     */
    public byte[] makeBytes(final JexData data) throws IOException {
        // Casts to JexIMOData, so other JexData types fail with ClassCastException.
        return this.makeBytes((JexIMOData)data);
    }

    /**
     * JexParser 인터페이스 구현 메소드
     */
    public void makeJexData(final JexData data, final byte[] buff) throws IOException {
        this.makeJexData((JexIMOData)data, buff);
    }

    /**
     * JexParser 인터페이스 구현 메소드
     */
    public void makeJexDataList(final JexDataList reault, final Class<?> sourceClass, final byte[] buff) throws IOException {
    }

}
