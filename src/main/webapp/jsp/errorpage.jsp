<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Error</title></head>
<body><p><%= org.apache.commons.text.StringEscapeUtils.escapeHtml4(request.getParameter("msg")) %></p></body>
</html>
