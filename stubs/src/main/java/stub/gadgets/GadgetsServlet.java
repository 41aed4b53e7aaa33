/*
 * Stand-in for the cloud-file gadgets service (Docs, Dropbox, Google Drive and its integration,
 * OneDrive, Box, Office 365, WorkDrive) and for the sheet service's workbook download, which cannot
 * be had here. It serves the files put into it, kept in memory:
 * - POST /stub/gadgets/files/<id>?name=<file name>, the file as the body: keeps the file under id.
 * - POST with mode=writeDoc (Google Drive integration), fname and parentId: keeps an empty file
 *   named fname under a new id and answers {"gdocId": id}.
 * - any other request (GET, or the sheet service's POST): answers the bytes of the file it names by
 *   the parameter docId, fileId, gdocId or filePath, else by the path segment after the service's
 *   own (/docs/<id>, /office365/<id>/download, /sheet/<id>), with its name in Content-Disposition;
 *   404 for a file it does not hold.
 */
package stub.gadgets;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

@WebServlet("/stub/gadgets/*")
public class GadgetsServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(GadgetsServlet.class.getName());
	private static final String[] ID_PARAMS = {"docId", "fileId", "gdocId", "filePath"};

	private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
	private static final Map<String, String> NAMES = new ConcurrentHashMap<>();

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		serve(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String[] path = segments(request);
		if (path.length > 2 && "files".equals(path[1])) {
			// The body is read before any parameter, so a form-encoded content type does not eat it.
			byte[] bytes = request.getInputStream().readAllBytes();
			keep(path[2], request.getParameter("name"), bytes);
			response.setContentType("application/json");
			response.getWriter().write(new JSONObject().put("id", path[2]).put("size", bytes.length).toString());
		} else if ("writeDoc".equals(request.getParameter("mode"))) {
			String id = UUID.randomUUID().toString();
			// parentId is ignored and the new file is empty and held only in this process's
			// memory; Google Drive creates the document inside the folder that parentId names.
			keep(id, request.getParameter("fname"), new byte[0]);
			response.setContentType("application/json");
			response.getWriter().write(new JSONObject().put("gdocId", id).toString());
		} else {
			serve(request, response);
		}
	}

	private static void keep(String id, String name, byte[] bytes) {
		FILES.put(id, bytes);
		NAMES.put(id, name != null ? name : id);
		LOGGER.log(Level.INFO, "Gadgets stand-in keeps {0} ({1}, {2} bytes)", new Object[]{id, name, bytes.length});
	}

	private static void serve(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String id = null;
		for (String param : ID_PARAMS) {
			if (id == null) {
				id = request.getParameter(param);
			}
		}
		String[] path = segments(request);
		if (id == null && path.length > 2) {
			id = path[2];
		}
		byte[] bytes = id == null ? null : FILES.get(id);
		if (bytes == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No such file: " + id);
			return;
		}
		response.setContentType("application/octet-stream");
		String name = URLEncoder.encode(NAMES.get(id), "UTF-8").replace("+", "%20");
		response.setHeader("Content-Disposition", "attachment;filename=\"" + name + "\"");
		response.setContentLength(bytes.length);
		response.getOutputStream().write(bytes);
	}

	/**
	 * The path inside the servlet split at '/', e.g. "/office365/abc/download" gives
	 * ["", "office365", "abc", "download"].
	 */
	private static String[] segments(HttpServletRequest request) {
		String path = request.getPathInfo();
		return path == null ? new String[0] : path.split("/");
	}
}
