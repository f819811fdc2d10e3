/*
 * Handles one framed request end to end. It reads the raw bytes from the reader, derives the
 * service id, parses the bytes into an input object and runs the service. The reply is built by
 * the configured result maker, the error manager or an empty response type, then serialized by the
 * same parser and written back through the reader. The reader and its streams are put on the
 * current JexContext before the service runs.
 */
package jex.adapter;

import java.util.Date;

import jex.JexContext;
import jex.data.imo.JexIMOData;
import jex.enums.JexType;
import jex.exception.JexBIZException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.cci.JexParserConfig;
import jex.resource.cci.imo.parser.JexIMOParser;
import jex.resource.net.socket.JexSocketConfig;
import jex.resource.net.socket.JexSocketReader;
import jex.sys.JexSystem;
import jex.sys.JexSystemClassManager;
import jex.sys.JexTaskUtil;
import jex.util.JexDomainUtil;
import jex.util.StringUtil;

public class JexAdapterPerform {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexAdapterPerform.class);

	/**
	 * Exceptions from building the parser propagate to the caller; everything after it is caught
	 * and logged here.
	 */
	public static void performAdapter(JexSocketReader reader, JexSocketConfig config) throws Throwable {
		byte[] buff = null;
		JexIMOData in = null;
		JexIMOData out = null;
		// the parser settings (padding, charsets, checks) come from the same attributes as the socket's
		JexIMOParser parser = new JexIMOParser(JexParserConfig.parserConfig(config.getConfig()));

		try {
			if (LOG.isDebug()) {
				LOG.debug(new StringBuilder("JexAdapterPerform start ").append(config).toString());
			}

			buff = reader.getTransactionData(config);
			if (LOG.isDebug()) {
				LOG.debug(
						new StringBuilder("Receive data")
								.append(StringUtil.setMessageDump(
										new StringBuilder("Receive data [").append(reader).append("]").toString(),
										buff, new Date()))
								.toString());
			}
			// The service id is taken from the received bytes, so it decides which input type is
			// created on the next lines.
			final String strServiceId = config.toTRXId(buff);
			if (LOG.isDebug()) {
				LOG.debug(new StringBuilder("Service id :: ").append(strServiceId).toString());
			}
			try {
				in = (JexIMOData) JexSystem.createJexData(strServiceId, JexType.TYPE_SERVICE, JexType.IO_INPUT);
				in.setAttribute("_UUID_", reader.getUUID());
				in.setAttribute("_TRSC_BR_NO_", "1");
				in.setAttribute("_BIZ_USR_IP_", reader.getRemoteAddr());
				parser.makeJexData(in, buff);
				// Publishing the reader and its streams on the context lets service code reach the
				// raw connection.
				final JexContext context = JexContext.getJexContext();
				context.setSocketReader(reader);
				context.setAttribute("_UUID_", in.getAttribute("_UUID_"));
				context.setAttribute("_TRSC_BR_NO_", in.getAttribute("_TRSC_BR_NO_"));
				if (reader.getInputStream() != null) {
					context.setAttribute("_INPUT_STREAM_", reader.getInputStream());
				}
				if (reader.getOutputStream() != null) {
					context.setAttribute("_OUTPUT_STREAM_", reader.getOutputStream());
				}

				out = (JexIMOData) JexTaskUtil.performService(in);
				if (out != null) {
					if (LOG.isDebug()) {
						LOG.debug(new StringBuilder("TASK RESULT :: ").append(JexDomainUtil.toJSONString(out))
								.toString());
					}
					// A result carrying an error trace is rethrown so it takes the same error path
					// as a thrown exception.
					if (JexDomainUtil.getErrorTrace(out) != null) {
						throw JexDomainUtil.getErrorTrace(out);
					}
					if (config.getResultMaker() != null) {
						out = (JexIMOData) config.getResultMaker().makeResult(in, out);
					}
				}
			} catch (Throwable t) {
				// Business exceptions are expected outcomes and are not logged as errors.
				if (LOG.isError() && !(t instanceof JexBIZException)) {
					LOG.error("요청 전문 처리중 오류", t);
				}
				if (config.getResultMaker() != null) {
					out = (JexIMOData) config.getResultMaker().makeExceptionResult(in, t);
				} else {
					// When the error came from an error trace, out already holds the service
					// result and is sent as is.
					if (out == null) {
						if (JexSystem.getClassManager().getJexErrorManager() != null) {
							out = (JexIMOData) JexSystem.getClassManager().getJexErrorManager().makeErrorResult(in,
									t);
						} else {
							// Last resort is an empty instance of the input's reverse (response)
							// class.
							out = (JexIMOData) JexSystemClassManager
									.getClass(in.get_ReverseClass().getName()).newInstance();
						}
					}
				}
			}
			// A null result means nothing is sent back on the connection.
			if (out == null) {
				return;
			}
			if (LOG.isDebug()) {
				LOG.debug(new StringBuilder("RESULT ::").append(JexDomainUtil.toJSONString(out)).toString());
			}

			buff = parser.makeBytes(out);
			// An empty serialization also sends nothing.
			if (buff == null || buff.length < 1) {
				return;
			}
			reader.sendTransactionData(buff, config);
		} catch (Throwable t) {
			if (LOG.isError()) {
				LOG.error("응답 전송중 오류", t);
			}
		}
	}

}
