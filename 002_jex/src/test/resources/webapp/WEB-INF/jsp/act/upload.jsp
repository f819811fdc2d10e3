<%@ page import="java.io.File, java.nio.file.Files, jex.web.JexPTCommonUtil, jex.web.WebAcct" %><%
	// action of WUP: MEMO holds the saved name of the uploaded file; answers the original name and
	// content (NAME), the saved path (MEMO) and the filters that ran (PIN)
	JexPTCommonUtil util = JexPTCommonUtil.getInstace(request, response);
	WebAcct in = (WebAcct) util.getInputDomain();
	File file = util.getUPLoadFile(request, in.getMemo());
	WebAcct result = (WebAcct) util.createJexData(WebAcct.class);
	result.setName(util.getUPLoadFileName(request, in.getMemo()) + ":" + new String(Files.readAllBytes(file.toPath()), "UTF-8") + ":" + in.getName());
	result.setMemo(file.getAbsolutePath());
	result.setPin(String.valueOf(request.getAttribute("FILTERS")));
	util.setResult(result, "default");
%>
