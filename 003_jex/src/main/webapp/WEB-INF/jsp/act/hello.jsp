<%@ page import="jex.data.JexData, jex.sys.JexTaskUtil, jex.web.JexPTCommonUtil" %><%
	// action of HELLO (output dropped): runs task HELLO with the request's input and keeps its result
	JexPTCommonUtil util = JexPTCommonUtil.getInstace(request, response);
	JexData result = JexTaskUtil.performTask(util.getInputDomain());
	util.setResult(result, "default");
%>
