/*
 * Writes zip archives whose entry names start with "model", either from one source folder or from
 * several folders mapped to their place in the archive. It recurses through directories using one
 * shared ZipOutputStream. Entry names are written in gb2312, the encoding DecompressFile reads
 * with by default.
 */
package com.mividor.vearth.layer.model.util.publish.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 压缩工具类
 * 
 * 
 */
public class CompressFile {
	/**
	 * 是否终止压缩标识，默认是false
	 */
	private boolean zipStopFlag = false;

	/**
	 * 压缩
	 * 
	 * @param srcPath
	 *            源文件目录
	 * @param zipPath
	 *            压缩目的地地址
	 * @throws Exception
	 */
	public void zip(String srcPath, String zipPath) throws Exception {
		File fileZip = new File(zipPath);
		if (!fileZip.getParentFile().exists()) {
			fileZip.getParentFile().mkdirs();
		}
		File src = new File(srcPath);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(
				zipPath)));
		out.setEncoding("gb2312");
		// Every entry sits under "model": a source folder's files become model/<name>, and files
		// in nested folders become model/<sub>/<name>.
		zip(out, src, "model");
		out.close();
	}

	/**
	 * 压缩图片集
	 * @param srcMap
	 * @param zipPath
	 * @throws Exception
	 */
	public void zip(Map<String, String> srcMap, String zipPath) throws Exception {
		File fileZip = new File(zipPath);
		if (!fileZip.getParentFile().exists()) {
			fileZip.getParentFile().mkdirs();
		}
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(
				zipPath)));
		out.setEncoding("gb2312");
		for (Iterator<String> iter = srcMap.keySet().iterator(); iter.hasNext();) {
			String filePath = iter.next();
			String zipFolder = srcMap.get(filePath);
			// The map value is appended to "model" with no separator added, so a value of /tex
			// yields entries under model/tex/.
			zip(out, new File(filePath), "model" + zipFolder);
		}
		out.close();
	}

	/**
	 * 压缩
	 * 
	 * @param out
	 *            输出流
	 * @param src
	 *            源文件
	 * @param entryName
	 *            压缩文件的名称
	 * @throws Exception
	 */
	private void zip(ZipOutputStream out, File src, String entryName)
			throws Exception {
		if (src.isDirectory()) {
			File[] files = src.listFiles();
			// 添加目录
			out.putNextEntry(new ZipEntry(entryName + "/"));
			// 添加子目录
			entryName = entryName.length() == 0 ? "" : entryName + "/";
			for (int i = 0; i < files.length; i++) {
				zip(out, files[i], entryName + files[i].getName());
			}
		} else {
			// The stop flag is checked only before each file. Once it is set, the remaining files
			// are skipped while directory entries are still written and the archive is closed
			// normally.
			if (zipStopFlag) {
				return;
			}

			out.putNextEntry(new ZipEntry(entryName));
			FileInputStream in = new FileInputStream(src);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
		}
	}

	/**
	 * 设置中断打包模型压缩包标识
	 * 
	 * @param zipStopFlag
	 *            中断标识值
	 */
	public void setZipStopFlag(boolean zipStopFlag) {
		this.zipStopFlag = zipStopFlag;
	}

}
