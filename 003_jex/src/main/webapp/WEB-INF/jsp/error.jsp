<%@ page contentType="text/plain; charset=UTF-8" %>Error <%= request.getAttribute("_ERROR_CODE_") %>: <%= request.getAttribute("_ERROR_MESSAGE_") %>
