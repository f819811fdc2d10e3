<%@ page import="jex.web.JexPTCommonUtil, jex.data.JexDataList, jex.web.WebAcct, jex.web.WebRec" %><%
	// action of WECHO: NAME becomes "Hello NAME", MEMO the codes of the RECS records; PIN is the
	// result type, and PIN "fail" fails the action; PIN "buffer" adds to MEMO what the action
	// printed between startBuffer and endBuffer
	JexPTCommonUtil util = JexPTCommonUtil.getInstace(request, response);
	WebAcct in = (WebAcct) util.getInputDomain();
	if ("fail".equals(in.getPin())) {
		throw new IllegalStateException("echo failed");
	}
	StringBuilder codes = new StringBuilder();
	JexDataList recs = in.getRecs();
	if (recs != null) {
		recs.beforeFirst();
		while (recs.next()) {
			codes.append(codes.length() > 0 ? "," : "").append(((WebRec) recs.get()).getCode());
		}
	}
	if ("buffer".equals(in.getPin())) {
		util.startBuffer(out);
		out.print("kept");
		util.endBuffer(out);
		codes.append(util.getBufferString(out));
	}
	WebAcct result = (WebAcct) util.createJexData(WebAcct.class);
	result.setName("Hello " + in.getName());
	result.setMemo(codes.toString());
	util.setResult(result, in.getPin() == null ? "default" : in.getPin());
%>action output, dropped
