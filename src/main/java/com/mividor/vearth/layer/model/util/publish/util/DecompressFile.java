/*
 * Extracts a zip archive into a target directory, reading entry names in an encoding that can be
 * set and defaults to gb2312. Each entry's destination is checked by entryFile, which throws if
 * the resolved path falls outside the target, and that exception ends the whole extraction.
 */
package com.mividor.vearth.layer.model.util.publish.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * 解压工具类
 * 
 * 
 */
public class DecompressFile {
	/**
	 * 定义缓冲区
	 */
	private static final int buffer = 2048;
	/**
	 * 压缩包编码格式，默认gb2312
	 */
	private String zipEncoding = "gb2312";

	/**
	 * 构造函数
	 * 
	 * @param zipEncoding
	 */
	public DecompressFile(String zipEncoding) {
		this.zipEncoding = zipEncoding;
	}

	/**
	 * 无参数构造函数
	 */
	public DecompressFile() {
	}

	/**
	 * 解压
	 * 
	 * @param zipPath
	 *            文件名
	 * @param descDir
	 *            定义目录
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void unZip(String zipPath, String descDir) throws Exception {
		ZipFile zipFile = null;
		InputStream in = null;
		FileOutputStream out = null;

		try {
			// 定义到文件名对象
			File pathFile = new File(zipPath);
			if (!pathFile.exists()) {
				throw new Exception("解压文件不存在!");
			}
			// zip格式文件
			zipFile = new ZipFile(pathFile, getZipEncoding());
			Enumeration<ZipEntry> emu = zipFile.getEntries();
			// 循环所有文件
			while (emu.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) emu.nextElement();
				// 文件夹，则创建之
				if (entry.isDirectory()) {
					// Directory entry names end in "/", which is cut off before the folder is
					// created.
					String name = entry.getName();
					// 去掉后面 "/"
					name = name.substring(0, name.length() - 1);
					File decompressDirFile = entryFile(descDir, name);
					decompressDirFile.mkdirs();
					continue;
				}

				// 建立文件目录
				File fileDescFile = entryFile(descDir, entry.getName());
				// Parent folders are created for every file, since an archive need not list its
				// directories before their files.
				fileDescFile.getParentFile().mkdirs();
				fileDescFile.createNewFile();
				// 读写文件
				in = zipFile.getInputStream(entry);

				// 定义输出流
				out = new FileOutputStream(fileDescFile);
				int realLength;
				byte[] content = new byte[1024];
				// 读文件写文件
				while ((realLength = in.read(content, 0, 1024)) != -1) {
					out.write(content, 0, realLength);
				}
				in.close();
				out.close();
				in = null;
				out = null;
				fileDescFile = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is printed and rethrown, so callers see the failure; files written
			// before it stay on disk.
			throw e;
		} finally {
			// The streams are also closed here so that an entry failing mid-copy does not leave
			// them open; after a normal copy they are already null.
			if (zipFile != null) {
				zipFile.close();
			}
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 得到压缩包条目在解压目录下对应的文件，条目须位于解压目录之内
	 * 
	 * @param descDir
	 *            解压目录
	 * @param name
	 *            条目名称
	 * @return 条目对应的文件
	 * @throws IOException
	 */
	private File entryFile(String descDir, String name) throws IOException {
		// descDir and name are joined without a separator, so descDir must end with one. For
		// example, descDir /c/m/ and name ../x resolve to /c/x, which lacks the prefix /c/m/ and
		// so throws.
		File file = new File(descDir + name);
		String base = new File(descDir).getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		if (!target.equals(base) && !target.startsWith(prefix)) {
			throw new IOException("压缩包条目路径超出解压目录: " + name);
		}
		return file;
	}

	/**
	 * 获取zip读取编码
	 * 
	 * @return the zipEncoding
	 */
	public String getZipEncoding() {
		return zipEncoding;
	}

	/**
	 * 设置zip读取编码
	 * 
	 * @param zipEncoding
	 *            the zipEncoding to set
	 */
	public void setZipEncoding(String zipEncoding) {
		this.zipEncoding = zipEncoding;
	}

}
