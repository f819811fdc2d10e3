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
import jex.data.imo.JexIMOData;
import jex.data.item.JexIMODataItem;
import jex.enums.JexType;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.JexResourceSpec;
import jex.resource.cci.IJexParser;
import jex.resource.cci.imo.JexIMOPsarserStopException;
import jex.resource.cci.imo.JexRecordEndInterruptedException;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * Abstract IMO Parser class - A class for implementing the common features of
 * IMO Parsers.
 */
public abstract class JexAbstractIMOParser implements IJexParser {
	/**
	 * One instance holds the input and output streams, the format cache and the log buffer, so it
	 * handles one message at a time.
	 */
	protected static final JexLogger LOG = JexLogFactory.getLogger(JexAbstractIMOParser.class);

	private boolean _bCheckErrorCode = false;
	private boolean _bCheckMaxSize = false;
	private boolean _bRemovePadding = false;

	private ByteArrayOutputStream _output = null;
	private ByteArrayInputStream _input = null;

	private String _strSourceCharset = null;
	private String _strTargetCharset = null;

	private Map<String, DecimalFormat> _mapFormat = null;

	// Created with the instance, so the log helpers and the debug blocks can rely on it even if
	// debug logging is switched on later.
	private StringBuilder _sbLog = new StringBuilder();

	private JexIMODataItem _parserFixInfo = new JexIMODataItem();

	private JexIMOData _rootData = null;

	/**
	 * Constructor
	 */
	public JexAbstractIMOParser() {
		this(null, null);
	}

	/**
	 * Constructor
	 *
	 * @param sourceCharset the source charset
	 * @param targetCharset the target charset
	 */
	public JexAbstractIMOParser(String sourceCharset, String targetCharset) {
		this(sourceCharset, targetCharset, false, false);
	}

	/**
	 * Constructor
	 *
	 * @param sourceCharset  the source charset
	 * @param targetCharset  the target charset
	 * @param maxSizeCheck   the boolean value whether to check a max size.
	 * @param checkErrorCode the boolean value whether to check an error code.
	 */
	public JexAbstractIMOParser(String sourceCharset, String targetCharset, boolean maxSizeCheck, boolean checkErrorCode) {
		this(sourceCharset, targetCharset, maxSizeCheck, checkErrorCode, false);
	}

	/**
	 * Constructor
	 *
	 * @param sourceCharset     the source charset
	 * @param targetCharset     the target charset
	 * @param maxSizeCheck      the boolean value whether to check a max size.
	 * @param checkErrorCode    the boolean value whether to check an error code.
	 * @param resultTrim        the boolean value whether to trim a result
	 */
	public JexAbstractIMOParser(String sourceCharset, String targetCharset, boolean maxSizeCheck, boolean checkErrorCode,
								boolean resultTrim) {
		this(sourceCharset, targetCharset, maxSizeCheck, checkErrorCode, resultTrim, null, null, null);
	}

	/**
	 * Constructor
	 *
	 * @param sourceCharset       the source charset
	 * @param targetCharset       the target charset
	 * @param maxSizeCheck        the boolean value whether to check a max size.
	 * @param checkErrorCode      the boolean value whether to check an error code.
	 * @param resultTrim          the boolean value whether to trim a result
	 * @param fieldLenghtFunction the field lenght function
	 * @param fieldPreFix         the field prefix bytes
	 * @param fildSuffix          the field suffix bytes
	 */
	public JexAbstractIMOParser(String sourceCharset, String targetCharset, boolean maxSizeCheck, boolean checkErrorCode,
								boolean resultTrim, String fieldLenghtFunction, byte[] fieldPreFix, byte[] fildSuffix) {
		this(sourceCharset, targetCharset, maxSizeCheck, checkErrorCode, resultTrim, fieldLenghtFunction, fieldPreFix, fildSuffix,
				null, null, null, null);
	}

	/**
	 * Constructor
	 *
	 * @param sourceCharset       the source charset
	 * @param targetCharset       the target charset
	 * @param maxSizeCheck        the boolean value whether to check a max size.
	 * @param checkErrorCode      the boolean value whether to check an error code.
	 * @param resultTrim          the boolean value whether to trim a result
	 * @param fieldLenghtFunction the field lenght function
	 * @param fieldPreFix         the field prefix bytes
	 * @param fieldSuffix         the field suffix bytes
	 * @param recordsPreFix       the records' prefix bytes
	 * @param recordsSuffix       the records' suffix bytes
	 * @param recordPreFix        the record's prefix bytes
	 * @param recordSuffix        the record's suffix bytes
	 */
	public JexAbstractIMOParser(String sourceCharset, String targetCharset, boolean maxSizeCheck, boolean checkErrorCode,
								boolean resultTrim, String fieldLenghtFunction, byte[] fieldPreFix, byte[] fieldSuffix,
								byte[] recordsPreFix, byte[] recordsSuffix, byte[] recordPreFix, byte[] recordSuffix) {
		_bCheckErrorCode = checkErrorCode;
		_strSourceCharset = sourceCharset;
		_strTargetCharset = targetCharset;
		_bCheckMaxSize = maxSizeCheck;
		_bRemovePadding = resultTrim;

		if (!StringUtil.isBlank(fieldLenghtFunction)) {
			// The length function string is stored as bytes in the platform default charset.
			_parserFixInfo.setFixData("_key_att_fix_length_", fieldLenghtFunction.getBytes());
		}

		if (fieldPreFix != null) {
			_parserFixInfo.setFixData("_key_att_fix_pre_", fieldPreFix);
		}

		if (fieldSuffix != null) {
			_parserFixInfo.setFixData("_key_att_fix_suf_", fieldSuffix);
		}

		if (recordPreFix != null) {
			_parserFixInfo.setFixData("_key_att_fix_rec_pre_", recordPreFix);
		}

		if (recordSuffix != null) {
			_parserFixInfo.setFixData("_key_att_fix_rec_suf_", recordSuffix);
		}

		if (recordsPreFix != null) {
			_parserFixInfo.setFixData("_key_att_fix_recs_pre_", recordsPreFix);
		}

		if (recordsSuffix != null) {
			_parserFixInfo.setFixData("_key_att_fix_recs_suf_", recordsSuffix);
		}
	}

	/**
	 * Log for matches.
	 *
	 * @param depth      the depth
	 * @param item       the match item
	 * @param matchValue the matching value.
	 */
	protected void addMatchLog(int depth, JexIMODataItem item, String matchValue) {
		// Each depth level adds one leading bar, so nesting appears as indentation in the log
		// table.
		if (depth > 0) {
			for (int i = 0; i < depth; i++) {
				_sbLog.append("|");
			}
		}
		_sbLog.append(String.format("|%-20s|%-20s|%s\n", item.getId(), item.getName(), matchValue));
	}

	/**
	 * Log for records.
	 *
	 * @param depth the depth
	 * @param item  the item of records
	 * @param count the count of records
	 */
	protected void addRecordsLog(int depth, JexIMODataItem item, int count) {
		if (depth > 0) {
			for (int i = 0; i < depth; i++) {
				_sbLog.append("|");
			}
		}
		_sbLog.append(String.format("|%-20s|%-20s| Target : %s  Count : %d\n", item.getId(), item.getName(),
				item.getTarget(), count));
	}

	/**
	 * Log for a record.
	 *
	 * @param depth the depth
	 * @param item  the record item
	 * @param count the record count, -1 to log nothing
	 */
	protected void addRecordLog(int depth, JexIMODataItem item, int count) {
		if (depth > 0) {
			for (int i = 0; i < depth; i++) {
				_sbLog.append("|");
			}
		}
		// With -1 only the depth bars are written, with no line end, so they prefix the next log
		// line.
		if (count != -1) {
			_sbLog.append(String.format("|%-20s|%-20s| %d\n", item.getId(), item.getName(), count));
		}
	}

	/**
	 * Log for groups.
	 *
	 * @param depth the depth
	 * @param item  the group item.
	 */
	protected void addGroupLog(int depth, JexIMODataItem item) {
		if (depth > 0) {
			for (int i = 0; i < depth; i++) {
				_sbLog.append("|");
			}
		}
		_sbLog.append(String.format("|%-20s|%s\n", item.getId(), item.getName()));
	}

	/**
	 * Log for fields.
	 *
	 * @param depth    the depth
	 * @param item     the field item.
	 * @param orgValue the original value.
	 * @param setValue the set value.
	 */
	protected void addFieldLog(int depth, JexIMODataItem item, String orgValue, String setValue) {
		if (depth > 0) {
			for (int i = 0; i < depth; i++) {
				_sbLog.append("|");
			}
		}
		// Without an original value, the bracketed original column is left out.
		if (orgValue != null) {
			_sbLog.append(String.format("|%-20s|%s|%5d|%-20s|[%s]\n",
					item.getId(), StringUtil.setMaskString(item.getName(), 20, ' ', 'L'), item.getLength(),
					"[" + orgValue + "]", setValue));
		} else {
			_sbLog.append(String.format("|%-20s|%s|%5d|[%s]\n",
					item.getId(), StringUtil.setMaskString(item.getName(), 20, ' ', 'L'), item.getLength(),
					setValue));
		}
	}

	/**
	 * Make bytes from the IMO data.
	 *
	 * @param data the IMO data.
	 * @return the bytes, or null if the data is null.
	 * @throws IOException an I/O error occurs.
	 */
	public byte[] makeBytes(JexIMOData data) throws IOException {
		if (data == null) {
			return null;
		}

		// The output buffer is reused across calls, and reset drops the previous message.
		// toByteArray returns a copy, so a returned array stays valid after the next call.
		initOutputBuffers();
		_rootData = data;

		if (LOG.isDebug()) {
			getLogBuffer().setLength(0);
			getLogBuffer().append("\n================================================================================\n");
			getLogBuffer().append(StringUtil.setMaskString(data.get_Id(), 80, ' ', 'C')).append("\n");
			getLogBuffer().append("================================================================================\n");
		}

		try {
			for (JexIMODataItem item : data.get_JexDataItems()) {
				parseInputDataItem(data, item, 0);
			}

			// Runs after every item is written and before the bytes are taken, so a subclass can
			// add trailing bytes for the whole message.
			processSuffixFunction();

			return getOutputBuffers().toByteArray();
		} finally {
			// The debug log is flushed and cleared even when writing fails, so the next message
			// starts with an empty log.
			if (LOG.isDebug()) {
				getLogBuffer().append("================================================================================\n");
				LOG.debug(getLogBuffer().toString());
				getLogBuffer().setLength(0);
			}
		}
	}

	/**
	 * Return the Log buffer.
	 * @return the log buffer.
	 */
	protected StringBuilder getLogBuffer() {
		return _sbLog;
	}

	/**
	 * Parse input data item.
	 *
	 * Dispatches the data item by its type (field, record, group, match or byte data)
	 * to the matching process method, such as processInputDataItem,
	 * processInputDataRecord, processInputDataGroup, etc.
	 *
	 * @param data  the IMO data.
	 * @param item  the IMO data item.
	 * @param depth the nested depth.
	 * @throws IOException    throws IOException.
	 */
	protected void parseInputDataItem(JexIMOData data, JexIMODataItem item, int depth) throws IOException {
		// Byte items go through the same atomic handler as fields.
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
		} else if (item.getIMODataType() == JexType.IMO_MATCH_FIELD) {
			// match fields are not processed here
		} else {
			throw new JexRuntimeException("JEXS0000001", String.valueOf(item.getIMODataType()));
		}
	}

	/**
	 * Process input data item as atomic data such as simple data or byte data.
	 * This method should be implemented by subclasses.
	 *
	 * @param data  the IMO data.
	 * @param item  the IMO data item.
	 * @param depth the nested depth.
	 * @throws IOException    throws IOException.
	 */
	protected abstract void processInputDataItem(JexIMOData data, JexIMODataItem item, int depth) throws IOException;

	/**
	 * Process input data item as record data.
	 * This method should be implemented by subclasses.
	 *
	 * @param data  the IMO data.
	 * @param item  the IMO data item.
	 * @param depth the nested depth.
	 * @throws IOException    throws IOException.
	 */
	protected abstract void processInputDataRecord(JexIMOData data, JexIMODataItem item, int depth) throws IOException;

	/**
	 * Process input data item as group data.
	 * This method should be implemented by subclasses.
	 *
	 * @param data  the IMO data.
	 * @param item  the IMO data item.
	 * @param depth the nested depth.
	 * @throws IOException    throws IOException.
	 */
	protected abstract void processInputDataGroup(JexIMOData data, JexIMODataItem item, int depth) throws IOException;

	/**
	 * Process input data item as match data.
	 * This method should be implemented by subclasses.
	 *
	 * @param data  the IMO data.
	 * @param item  the IMO data item.
	 * @param depth the nested depth.
	 * @throws IOException    throws IOException.
	 */
	protected abstract void processInputDataMatch(JexIMOData data, JexIMODataItem item, int depth) throws IOException;

	/**
	 * Hook for group suffix processing; does nothing by default.
	 */
	protected void processGroupSuffixFunction() {
	}

	/**
	 * Hook called after all items are written by makeBytes; does nothing by default.
	 */
	protected void processSuffixFunction() {
	}

	/**
	 * Return the function value.
	 *
	 * @param data      the Jex Data( the IMO Data )
	 * @param item      the Jex Data Item( the IMO Data Item ).
	 * @param userValue the user editting value ( byte array or object ).
	 * @return the function value.
	 * @throws UnsupportedEncodingException throws UnsupportedEncodingException.
	 */
	protected byte[] getFunctionValue(JexIMOData data, JexIMODataItem item, Object userValue)
			throws UnsupportedEncodingException {
		Object value = userValue;
		// A null value fails for required items. Otherwise the default value, or an empty string,
		// is encoded in its place.
		if (value == null) {
			if (item.isRequired()) {
				throw new JexRuntimeException("JEXU3000003", item.getId());
			} else {
				value = item.getDefaultValue() != null ? item.getDefaultValue() : "";
			}
		} else if (value instanceof byte[]) {
			return (byte[]) value;
		} else if (item.isFullChar()) {
			value = StringUtil.toFullChar(String.valueOf(value));
		}

		byte[] buffResult = null;
		// Encoding prefers the data's charset, then the source charset, then the platform default.
		// Any other non-null value must already be a String unless the item is full-char, because
		// it is cast before encoding.
		String strCharSet = data.get_CharSet() != null ? data.get_CharSet() : getSourceCharset();
		if (strCharSet != null) {
			buffResult = ((String) value).getBytes(strCharSet);
		} else {
			buffResult = ((String) value).getBytes();
		}

		// The limit is compared with encoded bytes, not chars, so a multi-byte char counts once
		// per byte. A length of 0 or less disables the check.
		if (item.getLength() > 0 && isCheckMaxSize() && item.getLength() < buffResult.length) {
			throw new JexRuntimeException("JEXU4000001", item.getId());
		}

		return buffResult;
	}

	/**
	 * Set input stream into a local variable.
	 *
	 * @param buff the buffer to set.
	 */
	protected void setInputBuffer(byte[] buff) {
		_input = new ByteArrayInputStream(buff);
	}

	/**
	 * Return the current input stream.
	 *
	 * @return the input stream, which is represented by
	 * java.io.ByteArrayInputStream.
	 */
	protected ByteArrayInputStream getInputBuffer() {
		return _input;
	}

	/**
	 * Initialize a output stream, which is represented by
	 * java.io.ByteArrayOutputStream.
	 */
	protected void initOutputBuffers() {
		if (_output != null) {
			_output.reset();
		} else {
			_output = new ByteArrayOutputStream(1024);
		}
	}

	/**
	 * Return the current output stream.
	 *
	 * @return the output stream, which is represented by
	 * java.io.ByteArrayOutputStream
	 */
	protected ByteArrayOutputStream getOutputBuffers() {
		return _output;
	}

	/**
	 * Return the current output stream size.
	 *
	 * @see java.io.ByteArrayOutputStream
	 * @return the output stream size.
	 */
	protected int getOutputBuffSize() {
		return _output.size();
	}

	/**
	 * Append bytes array into the output stream.
	 *
	 * @param buff the bytes array.
	 * @throws IOException an I/O error occurs.
	 * @see java.io.ByteArrayOutputStream
	 */
	protected void appendBytes(byte buff[]) throws IOException {
		_output.write(buff);
	}

	/**
	 * Append a byte into the output stream.
	 *
	 * @param buff a byte character.
	 * @throws IOException an I/O error occurs.
	 * @see java.io.ByteArrayOutputStream
	 */
	protected void appendBytes(byte buff) throws IOException {
		_output.write(buff);
	}

	/**
	 * Return the decimal format instance with format pattern.
	 *
	 * @param format the pattern to format.
	 * @return the decimal format instance.
	 */
	protected DecimalFormat getDecimalFormat(String format) {
		// Formats are cached per pattern on this instance. DecimalFormat is not synchronized,
		// which is another reason an instance serves one thread.
		if (_mapFormat == null) {
			_mapFormat = new HashMap<>();
		}

		DecimalFormat result = _mapFormat.get(format);
		if (result == null) {
			result = new DecimalFormat(format);
			_mapFormat.put(format, result);
		}

		return result;
	}

	/**
	 * Return the Byte padding value.
	 *
	 * @param doublebyte the boolean value whether to convert into double-byte
	 *                   character.
	 * @param c          the padding value
	 * @param length     the padding length
	 * @return the byte array.
	 */
	protected byte[] getBytePaddingValue(boolean doublebyte, char c, int length) {

		// In double-byte mode, length/2 full-width chars are built, each expected to encode as two
		// bytes in the platform default charset. In single-byte mode, '0' with length 4 gives four
		// '0' bytes.
		int nCount = 0;
		char char2Byte = 0x0;

		if (doublebyte) {
			nCount = length / 2;
			char2Byte = StringUtil.toFullChar(c);
		} else {
			nCount = length;
			char2Byte = c;
		}

		StringBuffer sb = new StringBuffer();

		byte[] byteaRet = new byte[length];

		for (int i = 0; i < nCount; i++) {
			sb.append(char2Byte);
		}

		// At most length bytes are copied; a shorter encoding, e.g. double-byte with length 5
		// (two chars, four bytes), is filled up with the padding value.
		byte[] baChars = sb.toString().getBytes();
		int nCopy = Math.min(baChars.length, length);
		System.arraycopy(baChars, 0, byteaRet, 0, nCopy);
		for (int i = nCopy; i < length; i++) {
			byteaRet[i] = (byte) c;
		}
		return byteaRet;
	}

	/**
	 * Return source charset.
	 *
	 * @return the source charset.
	 */
	public String getSourceCharset() {
		return _strSourceCharset;
	}

	/**
	 * Return the boolean value whether to check a max size.
	 *
	 * @return the boolean value whether to check a max size.
	 */
	public boolean isCheckMaxSize() {
		return _bCheckMaxSize;
	}

	/**
	 * Create an IMO data with the given id and fill it from the buffer.
	 *
	 * @param id   the data id.
	 * @param buff the source data buffer.
	 * @return the IMO data.
	 * @throws IOException an I/O error occurs.
	 */
	public JexIMOData makeJexData(String id, byte[] buff) throws IOException {
		JexIMOData data = (JexIMOData) JexSystem.createJexData(id, JexType.TYPE_IMO, JexType.IO_OUTPUT);
		makeJexData(data, buff);

		return data;
	}

	/**
	 * Make a jex data IMO.
	 *
	 * @param data the IMO data.
	 * @param buff the source data buffer.
	 * @throws IOException an I/O error occurs.
	 */
	public void makeJexData(JexIMOData data, byte[] buff) throws IOException {

		if (data == null) {
			return;
		}

		// The input stream belongs to this instance, so one instance must not parse two buffers at
		// the same time.
		setInputBuffer(buff);
		_rootData = data;

		if (LOG.isDebug()) {
			_sbLog.setLength(0);
			_sbLog.append("\n================================================================================\n");
			_sbLog.append(StringUtil.setMaskString(data.get_Id(), 80, ' ', 'C')).append("\n");
			_sbLog.append("================================================================================\n");
		}

		// Every top-level item reads from the one shared input stream in turn, so item order must
		// match the byte layout.
		try {
			for (JexIMODataItem item : data.get_JexDataItems()) {
				parseOutputDataItem(data, item, 0, true);
			}
		} catch (JexIMOPsarserStopException e) {
			// parsing stopped on an error code
		} catch (NumberFormatException ne) {
			// The exception is swallowed only when the data is already marked as an error. The
			// fields parsed before the bad number then stay in data; otherwise the exception
			// propagates.
			if (!JexDomainUtil.isError(data)) {
				throw ne;
			}
		} catch (ArrayIndexOutOfBoundsException ae) {
			// Running out of input ends parsing quietly when no data checker is registered or the
			// checker reports an error. Fields parsed so far are kept.
			if (JexSystem.getClassManager().getJexDataChecker() == null
					|| JexSystem.getClassManager().getJexDataChecker().isError(data)) {
				return;
			} else {
				throw ae;
			}
		} finally {
			if (LOG.isDebug()) {
				_sbLog.append("================================================================================\n");
				LOG.debug(_sbLog.toString());
				_sbLog.setLength(0);
			}
		}
	}

	/**
	 * Parsing the data which is extracted from the socket.
	 * Into jex data model, it transforms raw bytes data, which is extracted from the socket.
	 * Note that, this method is intended to serve as a template for transforming
	 * raw bytes data.
	 *
	 * @param data   the IMO data model instance.
	 * @param item   the IMO data item(field, record, group or byte)
	 * @param depth  the nested depth
	 * @param parentUse the perent use
	 * @throws IOException an I/O error occurs.
	 */
	protected void parseOutputDataItem(JexIMOData data, JexIMODataItem item, int depth, boolean parentUse)
			throws IOException {
		// Byte items share the field handler here as well.
		if (item.getIMODataType() == JexType.IMO_FIELD) {
			processOutputDataItem(data, item, depth, parentUse);
		} else if (item.getIMODataType() == JexType.IMO_RECORD) {
			processOutputDataRecord(data, item, depth, parentUse);
		} else if (item.getIMODataType() == JexType.IMO_COMMON) {
			processOutputDataGroup(data, item, depth, parentUse);

			// The error code is checked only after a group item. The stop exception is caught in
			// makeJexData, which then returns with the data parsed up to this group.
			if (_bCheckErrorCode) {
				if (JexDomainUtil.isError(data)) {
					throw new JexIMOPsarserStopException();
				}
			}
		} else if (item.getIMODataType() == JexType.IMO_MATCH) {
			processOutputDataMatch(data, item, depth, parentUse);
		} else if (item.getIMODataType() == JexType.IMO_BYTE) {
			processOutputDataItem(data, item, depth, parentUse);
		} else if (item.getIMODataType() == JexType.IMO_MATCH_FIELD) {
			// match fields are not processed here
		} else {
			throw new JexRuntimeException("JEXS0000001", String.valueOf(item.getIMODataType()));
		}
	}

	/**
	 * Process output data item as atomic data such as simple data or byte data.
	 * This method should be implemented by subclasses.
	 *
	 * @param data       the IMO data.
	 * @param item       the IMO data item.
	 * @param depth      the nested depth.
	 * @param parentUse  the boolean value whether parent use.
	 * @throws IOException    throws IOException.
	 */
	protected abstract void processOutputDataItem(JexIMOData data, JexIMODataItem item, int depth, boolean parentUse)
			throws IOException;

	/**
	 * Process output data item as record data.
	 * This method should be implemented by subclasses.
	 *
	 * @param data       the IMO data.
	 * @param item       the IMO data item.
	 * @param depth      the nested depth.
	 * @param parentUse  the boolean value whether parent use.
	 * @throws IOException    throws IOException.
	 */
	protected abstract void processOutputDataRecord(JexIMOData data, JexIMODataItem item, int depth, boolean parentUse)
			throws IOException;

	/**
	 * Process output data item as group data.
	 * This method should be implemented by subclasses.
	 *
	 * @param data       the IMO data.
	 * @param item       the IMO data item.
	 * @param depth      the nested depth.
	 * @param parentUse  the boolean value whether parent use.
	 * @throws IOException    throws IOException.
	 */
	protected abstract void processOutputDataGroup(JexIMOData data, JexIMODataItem item, int depth, boolean parentUse)
			throws IOException;

	/**
	 * Process output data item as match data.
	 * This method should be implemented by subclasses.
	 *
	 * @param data       the IMO data.
	 * @param item       the IMO data item.
	 * @param depth      the nested depth.
	 * @param parentUse  the boolean value whether parent use.
	 * @throws IOException    throws IOException.
	 */
	protected abstract void processOutputDataMatch(JexIMOData data, JexIMODataItem item, int depth, boolean parentUse)
			throws IOException;

	/**
	 * Return the boolean value whether to remove padding.
	 *
	 * @return the boolean value whether to remove padding.
	 */
	public boolean isRemovePadding() {
		return _bRemovePadding;
	}

	/**
	 * Set the boolean value whether to remove padding.
	 *
	 * @param b the boolean value whether to remove padding.
	 */
	public void setRemovePadding(boolean b) {
		_bRemovePadding = b;
	}

	/**
	 * Return the boolean value whether to check an error code.
	 *
	 * @return the boolean value whether to check an error code.
	 */
	public boolean isCheckErrorCode() {
		return _bCheckErrorCode;
	}

	/**
	 * Collect bytes buffer, which is extracted from input stream, into string.
	 *
	 * @param data the IMO data.
	 * @param item the IMO data item.
	 * @param buff the source data buffer.
	 * @return the final string, which is collected from the bytes buffer.
	 * @throws UnsupportedEncodingException the charset is not supported.
	 */
	protected String toStringField(JexIMOData data, JexIMODataItem item, byte[] buff)
			throws UnsupportedEncodingException {

		// Decoding prefers the data's own charset, then the target charset, then the platform
		// default. trim() runs first, so whitespace at both ends is removed regardless of
		// alignment or padding settings.
		String strCharSet = data.get_CharSet() != null ? data.get_CharSet() : getTargetCharset();
		String strResult = null;
		if (strCharSet != null) {
			strResult = new String(buff, strCharSet).trim();
		} else {
			strResult = new String(buff).trim();
		}

		// Only the side chosen by align is stripped. Align values other than 0 and 1 leave the
		// trimmed string unchanged.
		if (isRemovePadding() && !"".equals(strResult)) {

			char[] chars = strResult.toCharArray();

			int nIndex = -1;

			// align 0 strips trailing padding, align 1 strips leading padding
			if (item.getAlign() == JexIMODataItem.ALIGN_LEFT) {
				for (int i = chars.length - 1; i >= 0; i--) {
					if (chars[i] != item.getPaddingChar()) {
						nIndex = i;
						break;
					}
				}

				// A value made only of padding collapses to one padding char, not to an empty
				// string. For example, with '0' padding and align 0, "12300" becomes "123" and
				// "000" becomes "0".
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
		return strResult;
	}

	/**
	 * Return the target's value.
	 *
	 * @param data   the IMO data.
	 * @param target the target path.
	 * @return the value which is obtained by target path.
	 */
	protected Object getTargetValue(JexIMOData data, final String target) {
		if (target == null) {
			return null;
		}

		JexIMOData imoData = data;
		String strTarget = target;

		// A leading '/' resolves the path from the root data instead of data.
		if (target.charAt(0) == '/') {
			strTarget = target.substring(1);
			imoData = _rootData;
		}

		int nIndex = strTarget.indexOf("/");

		// Each '/' step looks up a child IMO data and recurses. For example, "a/b/c" reads child
		// "a", then child "b" from it, then value "c".
		if (nIndex != -1) {
			String strChild = strTarget.substring(0, nIndex);
			JexIMOData subData = (JexIMOData) JexDomainUtil.getValue(imoData, strChild);
			return getTargetValue(subData, strTarget.substring(nIndex + 1));
		}

		return JexDomainUtil.getValue(imoData, strTarget);
	}

	/**
	 * Return the next value with variable length.
	 *
	 * @param item the IMO data item.
	 * @return the next value with variable length.
	 * @throws IOException an I/O error occurs.
	 */
	protected byte[] getNextValueVariableLength(JexIMODataItem item) throws IOException {
		byte[] result = null;
		byte[] buffLength = null;
		int nTmp = 0;

		// The fix type is a bit set: 2 is the field prefix, 4 the length header and 8 the field
		// suffix. The suffix follows the data.
		if ((item.getFixType() & JexIMODataItem.VARIABLE_FIELD_PRE) != 0) {
			nTmp = item.getFixValue("_key_att_fix_pre_").length;
			getInputBuffer().skip(nTmp);
		}

		if ((item.getFixType() & JexIMODataItem.VARIABLE_FIELD_LENGTH) != 0) {
			// The header width is the length of the length attribute string. For example, an
			// attribute of "0000" reads four bytes, and a header of "0012" then yields a 12-byte
			// value.
			buffLength = new byte[((String) item.getAttribute("_key_att_fix_length_")).length()];
			getInputBuffer().read(buffLength);
		}

		int nDataLength = Integer.parseInt(new String(buffLength).trim());

		// A negative length, or one beyond the remaining input, is rejected before the array is
		// allocated. A bad header therefore cannot force a large allocation or a short read.
		if (nDataLength < 0 || nDataLength > getInputBuffer().available()) {
			throw new IOException("Invalid field length " + nDataLength + " for " + item.getId());
		}

		result = new byte[nDataLength];

		getInputBuffer().read(result);

		if ((item.getFixType() & JexIMODataItem.VARIABLE_FIELD_SUF) != 0) {
			nTmp = item.getFixValue("_key_att_fix_suf_").length;
			getInputBuffer().skip(nTmp);
		}

		return result;
	}

	/**
	 * Return the next value delimited by the field suffix.
	 *
	 * @param item the IMO data item.
	 * @return the next value.
	 */
	protected byte[] getNextValueVariable(JexIMODataItem item) {
		// A record boundary ahead of the field raises JexRecordEndInterruptedException, so the
		// caller can end the current record instead of reading this field into it.
		if (isRecordEnd(item)) {
			throw new JexRecordEndInterruptedException("");
		}

		byte[] result = null;
		byte[] buffToken = null;

		int nTmp = 0;
		int nChar;

		if ((item.getFixType() & JexIMODataItem.VARIABLE_FIELD_PRE) != 0) {
			nTmp = item.getFixValue("_key_att_fix_pre_").length;
			getInputBuffer().skip(nTmp);
		}

		if ((item.getFixType() & JexIMODataItem.VARIABLE_FIELD_SUF) != 0) {
			buffToken = item.getFixValue("_key_att_fix_suf_");
		}

		ByteArrayOutputStream buffTmp = new ByteArrayOutputStream();

		// Bytes are collected until the field suffix appears, and the suffix is left out of the
		// result. If the stream ends first, everything read so far is returned.
		while ((nChar = getInputBuffer().read()) != -1) {
			if (isRecordEnd(item)) {
				throw new JexRecordEndInterruptedException("");
			}

			if (buffToken != null && nChar == buffToken[0]) {
				int nIndex = buffTmp.size();
				buffTmp.write(nChar);

				boolean bTokenfind = true;
				for (int i = 1; i < buffToken.length; i++) {
					nChar = getInputBuffer().read();
					buffTmp.write(nChar);
					if (nChar != buffToken[i]) {
						bTokenfind = false;
						break;
					}
				}

				if (bTokenfind) {
					// nIndex is the buffer size before the first suffix byte was written, so only
					// the field content is copied.
					result = new byte[nIndex];
					System.arraycopy(buffTmp.toByteArray(), 0, result, 0, result.length);
					return result;
				}
			} else {
				buffTmp.write(nChar);
			}
		}

		return buffTmp.toByteArray();
	}

	/**
	 * Return whether the input stream is the end of IMO record item.
	 *
	 * @param item the IMO record item.
	 * @return true if the input stream is the end of IMO record item, otherwise false.
	 */
	protected boolean isRecordEnd(JexIMODataItem item) {
		int nChar = 0;
		byte[] buffToken = null;

		// ByteArrayInputStream ignores the read limit, so every reset below returns here. A true
		// result leaves the stream after the matched marker, so the marker is consumed; every
		// false result resets the stream first.
		getInputBuffer().mark(0);

		// The record suffix (bit 0x80) is tested before the record prefix (bit 0x40). An exhausted
		// stream at either test throws IndexOutOfBoundsException instead of returning false.
		if ((item.getFixType() & JexIMODataItem.VARIABLE_RECORD_SUF) != 0) {
			buffToken = item.getFixValue("_key_att_fix_rec_suf_");
			if ((nChar = getInputBuffer().read()) == -1) throw new IndexOutOfBoundsException();

			if (nChar == buffToken[0]) {
				for (int i = 1; i < buffToken.length; i++) {
					if ((nChar = getInputBuffer().read()) != buffToken[i]) {
						getInputBuffer().reset();
						return false;
					}
				}

				return true;
			}
		}

		if ((item.getFixType() & JexIMODataItem.VARIABLE_RECORD_PRE) != 0) {
			buffToken = item.getFixValue("_key_att_fix_rec_pre_");

			getInputBuffer().reset();
			if ((nChar = getInputBuffer().read()) == -1) throw new IndexOutOfBoundsException();
			if (nChar == buffToken[0]) {
				for (int i = 1; i < buffToken.length; i++) {
					if ((nChar = getInputBuffer().read()) != buffToken[i]) {
						getInputBuffer().reset();
						return false;
					}
				}

				return true;
			}
		}

		getInputBuffer().reset();
		return false;
	}

	/**
	 * Return the next value.
	 *
	 * @param data the IMO data.
	 * @param item the IMO data item.
	 * @return the next value.
	 * @throws IOException an I/O error occurs.
	 */
	protected byte[] getNextValue(JexIMOData data, JexIMODataItem item) throws IOException {
		byte[] result = null;

		// A byte item with a target takes its length from the value of another field already
		// parsed into data. A value that is not numeric becomes -1.
		if (item.getIMODataType() == JexType.IMO_BYTE && !StringUtil.isBlank(item.getTarget())) {
			return JexUtil.loadStream(getInputBuffer(),
					JexUtil.toInt(JexDomainUtil.getValue(data, item.getTarget()), -1));
		}

		// A length below 1 takes all remaining input, so such an item consumes everything after
		// it.
		if (item.getLength() < 1) {
			result = JexUtil.loadStream(getInputBuffer(), getInputBuffer().available());
		} else {
			result = JexUtil.loadStream(getInputBuffer(), item.getLength());
		}

		return result;
	}

	/**
	 * Set the resource spec; does nothing by default.
	 *
	 * @param spec the resource spec.
	 */
	public void setSpec(JexResourceSpec spec) {}

	/**
	 * Return target charset.
	 *
	 * @return the target charset.
	 */
    public String getTargetCharset() {
		return _strTargetCharset;
	}

    /*
	 * (non-Javadoc)
	 * @see jex.resource.cci.IJexParser#makeBytes(jex.data.JexData)
	 */
	@Override
	public byte[] makeBytes(JexData data) throws IOException {
		// Non-IMO data fails the cast with ClassCastException.
		return makeBytes((JexIMOData) data);
	}

	/*
	 * (non-Javadoc)
	 * @see jex.resource.cci.IJexParser#makeJexData(jex.data.JexData, byte[])
	 */
	@Override
	public void makeJexData(JexData data, byte[] buff) throws IOException {
		makeJexData((JexIMOData) data, buff);
	}

	/*
	 * (non-Javadoc)
	 * @see jex.resource.cci.IJexParser#makeJexDataList(jex.data.JexDataList,
	 * java.lang.Class, byte[])
	 */
	@Override
	public void makeJexDataList(JexDataList reault, Class<?> sourceClass, byte[] buff) throws IOException {
	}

	/**
	 * Set the boolean value whether to check a max size.
	 *
	 * @param b the boolean value whether to check a max size.
	 */
	public void setMaxSizeCheck( boolean b ) {
		_bCheckMaxSize = b;
	}

	/**
	 * Set the source charset.
	 *
	 * @param charset the source charset.
	 * @throws IOException an I/O error occurs.
	 */
	public void setSourceCharset(String charset) throws IOException {
		_strSourceCharset = charset;
	}

	/**
	 * Set the target charset.
	 *
	 * @param charset the target charset.
	 * @throws IOException an I/O error occurs.
	 */
	public void setTargetCharset(String charset) throws IOException {
		_strTargetCharset = charset;
	}

}
