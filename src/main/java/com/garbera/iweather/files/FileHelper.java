/*
 * Resolves relative paths against one base directory and reads, writes, copies, moves and deletes
 * files there, alongside static helpers that take paths as given. The base directory is fixed when
 * an instance is built. It is the parent of the app's files directory when internal storage is
 * asked for, forced by the static flag, or when external storage isn't mounted. Otherwise it is
 * the app's folder under Android/data on external storage. Most instance methods pass their path
 * through resolvePath, and writes go through createFile so parent folders and the file exist
 * before a stream opens. Streams returned by open and readAssetFile belong to the caller.
 */
package com.garbera.iweather.files;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.garbera.iweather.log.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileHelper {

	/**
	 * Application context, used for the files directory, the package name and the assets.
	 */
	private Context context;
	/**
	 * Root that resolvePath puts in front of every relative path; set at construction and
	 * replaceable through setBaseDir.
	 */
	private String baseDir;
	private boolean internalStorage;
	/**
	 * Shared by all instances; when true, resolveBaseDir picks internal storage whatever was
	 * asked. Helpers built before setSystemFlag keep the base directory they already resolved.
	 */
	private static boolean forceInternal = false;

	/**
	 * Defaults to external storage when it is mounted, unless the static flag forces internal.
	 */
	public FileHelper(Context context) {
		this.context = context.getApplicationContext();
		this.internalStorage = false;
		baseDir = resolveBaseDir();
	}

	public FileHelper(Context context, boolean internalStorage) {
		this(context);

		this.internalStorage = forceInternal ? true : internalStorage;

		// The chained constructor already resolved a base with internalStorage false, so the base
		// is resolved again now that the wanted flag is set; without this call the flag would not
		// change the directory.
		baseDir = resolveBaseDir();
	}

	/**
	 * copy one file to another file.
	 *
	 * @param src
	 * @param des
	 * @throws IOException
	 */
	public static void copy(String src, String des) throws IOException {
		// Paths are used as given, not resolved against the base directory.
		File srcFile = new File(src);

		if (!srcFile.exists()) {
			throw new IOException("The file " + src + " is not exist!");
		}
		File desFile = new File(des);
		File desPath = desFile.getParentFile();
		if (!desPath.exists()) {
			desPath.mkdirs();
		}

		// An existing destination is removed and recreated, so the copy replaces it instead of
		// overlaying old bytes.
		if (desFile.exists()) {
			desFile.delete();
		}
		desFile.createNewFile();

		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			byte[] bs = new byte[2048];
			int len;

			in = new FileInputStream(srcFile);
			out = new FileOutputStream(desFile);
			while ((len = in.read(bs)) != -1) {
				out.write(bs, 0, len);
			}
			out.flush();
		} catch (Exception ex) {
			// Any failure is printed and rethrown as an IOException carrying only the message, so
			// the original exception type is lost.
			ex.printStackTrace();
			throw new IOException(ex.getMessage());
		} finally {
			// Output is closed before input, and a close failure also surfaces as an IOException.
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new IOException(ex.getMessage());
			}
		}
	}

	/**
	 * @param input
	 * @param targetFile
	 * @throws IOException
	 */
	public static void copyInputStreamToFile(InputStream input, File targetFile)
			throws IOException {

		FileOutputStream output = null;
		FileChannel fileOut = null;
		try {
			// Opens the target for overwrite without creating parent folders, so its directory
			// must already exist.
			output = new FileOutputStream(targetFile);
			fileOut = output.getChannel();

			byte[] buf = new byte[1024];
			int len;

			// The loop ends at end of stream (-1) or on a read that returns 0; each chunk is
			// wrapped and written through the file's channel.
			while ((len = input.read(buf)) > 0) {
				fileOut.write(ByteBuffer.wrap(buf, 0, len));
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// The input stream is closed here as well, so the caller gives up ownership of it.
			if (input != null) {
				input.close();
			}
			if (fileOut != null) {
				fileOut.close();
			}
			if (output != null) {
				output.close();
			}
		}
	}

	/**
	 * Removes a tree depth first: children go before their parent because a directory must be
	 * empty to delete. Results of delete are ignored.
	 */
	public static void deleteDirectory(File path) {
		if (path != null) {
			File files[] = path.listFiles();
			// A missing path or a plain file lists null; only the path itself is deleted then.
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
			path.delete();
		}
	}

	/**
	 * Deletes a file or an empty directory at the path as given, not under the base directory.
	 */
	public static boolean delte(String path) {
		File file = new File(path);
		return file.delete();
	}

	/**
	 * Only affects base directories resolved afterwards, when later helpers are constructed.
	 */
	public static void setSystemFlag(boolean forceInternal) {
		FileHelper.forceInternal = forceInternal;
	}

	private String resolveBaseDir() {
		if (forceInternal) {
			internalStorage = true;
		}
		String dir = "";
		// The parent of the files directory is the app's own data directory, one level above
		// files; it is also the fallback when external storage isn't mounted.
		if (internalStorage || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = context.getFilesDir().getParent();
		} else {
			// External storage root, then Android/data/, then the package name.
			dir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/Android/data/" + context.getPackageName();
		}
		Logger.d(2, "T_LOG", "getCurrentBaseDir: dir=" + dir);
		return dir;
	}

	private String resolvePath(String path) {
		// Plain string join without normalising: with base B, cache/a.txt becomes B/cache/a.txt,
		// and a leading separator in path gives a doubled one.
		String p = baseDir + File.separator + path;
		return p;
	}

	/**
	 * @param assetFile
	 *            the file in asset dir.
	 * @param desFile
	 *            the file in normal file system.
	 * @throws IOException
	 */
	public void copyAssetFile(String assetFile, String desFile)
			throws IOException {
		// Null or empty names return without copying or throwing.
		if (assetFile == null || TextUtils.isEmpty(assetFile)) {
			return;
		}
		if (TextUtils.isEmpty(desFile)) {
			return;
		}
		InputStream inputStream;
		// Asset names are relative to the assets folder; the destination is resolved under the
		// base directory by writeFile.
		inputStream = context.getResources().getAssets().open(assetFile);

		boolean r = writeFile(desFile, inputStream);
		inputStream.close();
		// writeFile reports failure as false, which is turned into an IOException with no message
		// once the asset stream is closed.
		if (!r) {
			throw new IOException();
		}
	}

	public boolean copyFile(String assetfile, String desFile)
			throws FileNotFoundException {
		// The source goes through open, so it is resolved under the base directory, not read from
		// assets; a missing source throws FileNotFoundException before anything is written.
		InputStream inputStream = open(assetfile);
		boolean written = writeFile(desFile, inputStream);
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return written;
	}

	/**
	 * Returns the File whether or not mkdirs succeeds; null input gives null.
	 */
	public File createDir(String dir) {
		if (dir == null) {
			return null;
		}
		String path = resolvePath(dir);
		File file = new File(path);
		Logger.d(2, "T_LOG", "createDir:3 " + path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * Creates missing parent folders, then an empty file if none exists; an existing file is left
	 * as it is, not truncated.
	 */
	public File createFile(String path) throws IOException {
		if (path == null) {
			return null;
		}

		String p = resolvePath(path);
		File file = new File(p);
		File parentFile = file.getParentFile();
		if (parentFile != null && !parentFile.exists()) {
			parentFile.mkdirs();
		}

		Logger.d(2, "createFile: " + file.getAbsolutePath());
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	public File createFile(String dir, String name) throws IOException {
		// dir and name are joined before resolution, so both are relative to the base directory.
		String path = dir + File.separator + name;
		return createFile(path);
	}

	/**
	 * Deletes only direct children; a subdirectory that still has content stays because delete
	 * fails on it, and the result is true either way.
	 */
	public boolean delteDirFiles(String dir) {
		String path = resolvePath(dir);
		File file = new File(path);
		File[] files = file.listFiles();
		// A directory that doesn't exist yet has no files to delete.
		if (files == null) {
			return true;
		}
		for (File f : files) {
			f.delete();
		}
		return true;
	}
	
	/**
	 * Resolved under the base directory; false when nothing was deleted.
	 */
	public boolean delteFile(String path) {
		String p = resolvePath(path);
		File file = new File(p);
		return file.delete();
	}

	public String getBaseDir() {
		return baseDir;
	}

	/**
	 * Null maps to an empty string rather than to the base directory.
	 */
	public String getFullPath(String filepath) {
		if (filepath == null) {
			return "";
		}
		String path = resolvePath(filepath);
		File file = new File(path);
		return file.getAbsolutePath();
	}

	/**
	 * Strips every occurrence of the base plus a separator: with base /b, /b/x/y gives x/y, and a
	 * path outside the base comes back unchanged.
	 */
	public String getRelativePath(String path) {
		String baseDirWithSeparator = baseDir.endsWith("" + File.separator) ? baseDir
				: baseDir + File.separator;
		return path.replace(baseDirWithSeparator, "");
	}

	public boolean isFileExist(String path) {
		if (path == null) {
			return false;
		}
		String desFile = resolvePath(path);
		File file = new File(desFile);
		return file.exists();
	}

	/**
	 * Move a file
	 *
	 * @param src
	 * @param des
	 * @throws FileNotFoundException
	 */
	public boolean moveFile(String src, String des)
			throws FileNotFoundException {
		// A copy followed by deleting the source, so it also works when src and des lie in
		// different folders.
		InputStream inputStream = open(src);
		boolean written = writeFile(des, inputStream);
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The source is deleted only once the copy is written.
		if (written) {
			delteFile(src);
		}
		return written;
	}

	/**
	 * The caller must close the returned stream; a missing file throws FileNotFoundException.
	 */
	public InputStream open(String path) throws FileNotFoundException {
		String p = resolvePath(path);
		File file = new File(p);
		InputStream input = new FileInputStream(file);
		return input;
	}

	/**
	 * Path is relative to the assets folder; the caller closes the stream.
	 */
	public InputStream readAssetFile(String path) throws IOException {
		InputStream inputStream = null;
		inputStream = context.getResources().getAssets().open(path);
		return inputStream;
	}

	public String[] readDir(String path, FileFilter fileFilter) {
		String p = resolvePath(path);
		File dir = new File(p);
		// A null filter lists every entry; null comes back when the resolved path isn't a
		// directory or can't be listed.
		File[] listFiles = dir.listFiles(fileFilter);
		if (listFiles == null) {
			return null;
		}
		String[] fs = new String[listFiles.length];
		int i = 0;
		for (File file : listFiles) {
			// Children of a File built from the full path report full paths, not names relative to
			// path.
			fs[i++] = file.getPath();
		}

		return fs;
	}

	public byte[] readFile(InputStream inputStream) throws IOException {
		if (inputStream == null) {
			return null;
		}
		// The buffer is sized from available() and filled by one read, then the stream is closed
		// here.
		byte[] file = new byte[inputStream.available()];
		inputStream.read(file);
		inputStream.close();
		return file;
	}

	public byte[] readFile(String file) {
		try {
			// Any failure, including a missing file, is printed and gives null.
			return readFile(open(file));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Affects every later relative call of this instance; resolveBaseDir isn't run again.
	 */
	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	public boolean writeFile(String path, byte[] data) {
		OutputStream os = null;
		try {
			// createFile keeps an existing file and FileOutputStream then truncates it, so data
			// replaces the old content.
			File file = createFile(path);
			os = new FileOutputStream(file);
			os.write(data, 0, data.length);
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * The input stream is left open; copyFile, moveFile and copyAssetFile close it after this
	 * returns.
	 */
	public boolean writeFile(String path, InputStream inputStream) {
		byte[] bs = new byte[2048];
		int len;
		OutputStream os = null;
		try {
			File file = createFile(path);
			if (file == null) {
				return false;
			}
			os = new FileOutputStream(file);
			while ((len = inputStream.read(bs)) != (-1)) {
				os.write(bs, 0, len);
				Logger.d(2, "len: " + len);
			}
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(e);
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
					// A failed close also makes the result false, even after every byte was
					// written.
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Writes the stream from offset seekIndex without truncating: bytes before the offset and
	 * after the written range stay, and writing after a seek past the end grows the file. The
	 * input stream is left open.
	 */
	public boolean writeRandomFile(String path, InputStream inputStream,
				    		int seekIndex) {
		RandomAccessFile random = null;
		try {
			File file = createFile(path);
			random = new RandomAccessFile(file, "rw");
			random.seek(seekIndex);
			byte[] bs = new byte[2048];
			int len;
			while ((len = inputStream.read(bs)) != (-1)) {
				random.write(bs, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (random != null) {
				try {
					random.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
}
