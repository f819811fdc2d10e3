<%@ page contentType="text/plain; charset=UTF-8" import="jex.web.JexPTCommonUtil, jex.web.WebAcct" %><%
	WebAcct result = (WebAcct) JexPTCommonUtil.getInstace(request, response).getResultData();
%>other_EN:<%= result.getName() %>
