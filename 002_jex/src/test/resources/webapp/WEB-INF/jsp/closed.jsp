<%@ page contentType="text/plain; charset=UTF-8" %>closed:<%= request.getAttribute("_ERROR_CODE_") %>
