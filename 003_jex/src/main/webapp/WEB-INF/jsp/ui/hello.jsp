<%@ page contentType="text/plain; charset=UTF-8" import="biz.hello.HELLOOut, jex.web.JexPTCommonUtil" %><%
	HELLOOut result = (HELLOOut) JexPTCommonUtil.getInstace(request, response).getResultData();
%><%= result.getMsg() %>
