/*
 * Stand-in for the upload service (UDS, the setting UDS_URL) that receives a large file and keeps
 * it for the large-file workspace actions, which no registry serves. A multipart POST under
 * /stub/uds/ (signed in by the security filter, which parses the body) is kept for the signed-in
 * user: the first file is written into the file store (FileSystemManager) in pieces of
 * LARGE_FILE_CHUNK_SIZE bytes under the scope zuid:workspacekey, and described twice over the same
 * pieces, as the project's readers read them: a DFSFile in a new upload.Workspace (stored and listed
 * for the user) and an LFUFile in the LFUWorkspace of the import workspacekey. The optional form
 * field "encoding" names the text encoding of the file (UTF-8 when absent). The reply is
 * {"workspacekey", "fileid", "fileName", "fileSize", "chunks"}, or {"error"} with status 400.
 */
package stub.uds;

import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.sheet2app.bigdata.io.DFSChunk;
import com.zoho.sheet2app.bigdata.io.DFSFile;
import com.zoho.sheet2app.cstore.RedisDataStoreKeysManager;
import com.zoho.sheet2app.files.storage.FileSystemManager;
import com.zoho.sheet2app.importer.ImportRouter;
import com.zoho.sheet2app.largeFile.LFUChunk;
import com.zoho.sheet2app.largeFile.LFUFile;
import com.zoho.sheet2app.largeFile.LFUWorkspace;
import com.zoho.sheet2app.largeFile.utils.LFUParserUtils;
import com.zoho.sheet2app.largeFile.utils.LFUWorkspaceUtils;
import com.zoho.sheet2app.redis.RedisHelper;
import com.zoho.sheet2app.service.IAMApiWrapper;
import com.zoho.sheet2app.service.constants.SheetAppConstants;
import com.zoho.sheet2app.upload.Workspace;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;
import org.json.JSONObject;

@WebServlet("/stub/uds/*")
public class UploadServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(UploadServlet.class.getName());

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("application/json;charset=UTF-8");
		@SuppressWarnings("unchecked")
		List<UploadedFileItem> uploads = (List<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
		if (uploads == null || uploads.isEmpty()) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			response.getWriter().write(new JSONObject().put("error", "no file uploaded").toString());
			return;
		}
		String encoding = request.getParameter("encoding");
		try {
			JSONObject reply = store(uploads.get(0), encoding == null ? "UTF-8" : encoding);
			response.getWriter().write(reply.toString());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Upload could not be stored", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.getWriter().write(new JSONObject().put("error", String.valueOf(e.getMessage())).toString());
		}
	}

	private static JSONObject store(UploadedFileItem upload, String encoding) throws Exception {
		String zuid = String.valueOf(IAMApiWrapper.getZuid());
		String workspacekey = ImportRouter.generateKey();
		String fileId = UUID.randomUUID().toString();
		String scope = LFUParserUtils.getScope(zuid, workspacekey);
		long size = upload.getUploadedFile().length();

		DFSFile dfsFile = new DFSFile(fileId, upload.getFileName(), SheetAppConstants.DFS_SERVICE_NAME);
		dfsFile.setDFSStoreID(scope);
		dfsFile.setUserZUID(Long.valueOf(zuid));
		dfsFile.setFileSize(size);
		LFUFile lfuFile = new LFUFile();
		lfuFile.setFileSize(size);
		int chunk = 0;
		for (long offset = 0; offset < size; offset += SheetAppConstants.LARGE_FILE_CHUNK_SIZE, chunk++) {
			String chunkId = String.valueOf(chunk);
			String path = LFUParserUtils.getDFSFilePath(chunkId);
			InputStream in = Files.newInputStream(upload.getUploadedFile().toPath());
			IOUtils.skipFully(in, offset);
			String blockId = FileSystemManager.api.write(scope, SheetAppConstants.DFS_SERVICE_NAME, null, path,
					BoundedInputStream.builder().setInputStream(in).setMaxCount(SheetAppConstants.LARGE_FILE_CHUNK_SIZE).get());
			dfsFile.addChunk(chunkId, new DFSChunk(blockId, path));
			lfuFile.getChunks().add(new LFUChunk(chunkId, blockId));
		}

		Workspace workspace = new Workspace(workspacekey, zuid, fileId, dfsFile);
		workspace.setTimeOfCreation(System.currentTimeMillis());
		workspace.commit();
		Workspace.storeWorkspaceInRedisForUser(workspacekey, zuid, upload.getFileName());

		LFUWorkspace lfuWorkspace = new LFUWorkspace();
		lfuWorkspace.setFile(upload.getFileName(), encoding, lfuFile);
		RedisDataStoreKeysManager.createStore(null, scope, RedisHelper.LARGE_FILE_SHADOW_KEY_EXPIRY_TIME);
		LFUWorkspaceUtils.updateWorkspace(lfuWorkspace, workspacekey);
		LOGGER.log(Level.INFO, "UDS::Stored {0} ({1} bytes, {2} chunks) as workspace {3}",
				new Object[] { upload.getFileName(), size, chunk, workspacekey });
		return new JSONObject().put("workspacekey", workspacekey).put("fileid", fileId)
				.put("fileName", upload.getFileName()).put("fileSize", size).put("chunks", chunk);
	}
}
