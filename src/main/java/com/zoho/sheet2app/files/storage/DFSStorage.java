/*
 * Implements FileSystem on the local disk. Each file resolves to
 * root/service/userid/blockid/filepath. write creates a new block when no id is given and returns
 * the block id. read, isExists and deleteFile take that id back to find the same file.
 * getDiskUsage reports how full the partition holding the user's directory is, as a whole
 * percentage.
 */
package com.zoho.sheet2app.files.storage;

import com.zoho.sheet2app.service.constants.SheetAppConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * Keeps the files on local disk under the directory of the setting DFS_STORAGE_PATH, laid out as
 * service/user/block/filepath.
 */
public class DFSStorage implements FileSystem {

	private static final Logger LOGGER = Logger.getLogger(DFSStorage.class.getName());

	private final File root;

	public DFSStorage() {
		// The root is read from the setting once, when the object is built.
		this.root = new File(SheetAppConstants.DFS_STORAGE_PATH);
	}

	private File getUserDirectory(String userid, String service) {
		return new File(new File(root, service), userid);
	}

	private File getFile(String userid, String service, String blockid, String filepath) {
		return new File(new File(getUserDirectory(userid, service), blockid), filepath);
	}

	@Override
	public String write(String userid, String service, String fileid, String filepath, InputStream in) throws IOException {
		// A null fileid gets a random UUID as its new block id, and the caller must keep that id
		// to read the file back.
		String blockid = fileid != null ? fileid : UUID.randomUUID().toString();
		File file = getFile(userid, service, blockid, filepath);
		// Creates the service, user and block directories, plus any directories inside filepath,
		// because Files.copy needs the parent to exist.
		Files.createDirectories(file.getParentFile().toPath());
		// try-with-resources closes the caller's stream after the copy, even when the copy fails.
		try (InputStream input = in) {
			// REPLACE_EXISTING lets a write to a known block and path overwrite the file instead
			// of throwing FileAlreadyExistsException.
			Files.copy(input, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return blockid;
	}

	@Override
	public InputStream read(String userid, String service, String fileid, String filepath) throws IOException {
		return Files.newInputStream(getFile(userid, service, fileid, filepath).toPath());
	}

	@Override
	public boolean isExists(String userid, String service, String filepath, String fileid) {
		// Note the parameter order: filepath comes before fileid here. isFile returns false both
		// for a missing path and for a directory.
		return getFile(userid, service, fileid, filepath).isFile();
	}

	@Override
	public boolean deleteFile(String userid, String service, List<String> files, String blockid) {
		boolean deleted = true;
		for (String filepath : files) {
			// &= keeps trying every file after a failure, but the result stays false. An empty
			// list returns true.
			deleted &= getFile(userid, service, blockid, filepath).delete();
		}
		return deleted;
	}

	@Override
	public boolean deleteDirectory(String userid, String service, String path) {
		// The path is resolved under the user's directory, and the whole tree is removed.
		// deleteQuietly returns false instead of throwing.
		return FileUtils.deleteQuietly(new File(getUserDirectory(userid, service), path));
	}

	@Override
	public boolean deleteUser(String userid, String service) {
		// A blank user names no one (it would resolve to the service directory): nothing is deleted.
		return !userid.isEmpty() && FileUtils.deleteQuietly(getUserDirectory(userid, service));
	}

	@Override
	public long getDiskUsage(String userid, String service) {
		File dir = getUserDirectory(userid, service).getAbsoluteFile();
		// Walks up to the nearest existing ancestor, since getTotalSpace gives 0 for a path that
		// does not exist.
		while (!dir.exists() && dir.getParentFile() != null) {
			dir = dir.getParentFile();
		}
		long total = dir.getTotalSpace();
		// Returning 0 here keeps the division below from dividing by zero.
		if (total == 0) {
			LOGGER.log(Level.INFO, "No disk found for {0}", dir);
			return 0;
		}
		// Integer division truncates. Example: total 1000 and usable 255 give 745*100/1000 = 74.
		return (total - dir.getUsableSpace()) * 100 / total;
	}
}
