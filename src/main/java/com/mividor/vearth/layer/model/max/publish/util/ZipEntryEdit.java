/*
 * Adds a file to an existing zip, or replaces one, by rewriting the whole archive. Every entry
 * except one with the same name is copied into temp.zip in the same directory, then the new file
 * is appended under the given entry name. Finally the original is deleted and the temp file
 * renamed to its name. Entry names use the configured encoding, gb2312 unless given to the
 * constructor. The result is true only when every step, including the delete and the rename,
 * succeeds.
 */
package com.mividor.vearth.layer.model.max.publish.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZipEntryEdit {
	/**
	 * ZIP文件路径
	 */
	private String zipFilePath = null;
	/**
	 * ZIP文件编码
	 */
	private String zipEncoding = "gb2312";

	/**
	 * This constructor leaves the path null; only the two-argument constructor sets one, and there
	 * is no setter.
	 */
	public ZipEntryEdit() {

	}

	public ZipEntryEdit(final String zipFilePath, final String zipEncoding) {
		this.zipEncoding = zipEncoding;
		this.zipFilePath = zipFilePath;
	}

	/**
	 * @return the zipFilePath
	 */
	public String getZipFilePath() {
		return zipFilePath;
	}

	/**
	 * @return the zipEncoding
	 */
	public String getZipEncoding() {
		return zipEncoding;
	}

	/**
	 * 在ZIP中加入文件
	 * 
	 * @param newFilePath
	 *            新增文件在硬盘中的路径
	 * @param entryName
	 *            ZIP中的文件名
	 */
	@SuppressWarnings("unchecked")
	public boolean addNewEntryIntoZip(final String newFilePath,
			final String entryName) {

		File zipFile = new File(zipFilePath);
		File newFile = new File(newFilePath);
		ZipFile oldZip = null;
		ZipOutputStream Out = null;
		InputStream InputStream = null;
		InputStream newFileInput = null;

		// If either file is missing, false is returned and nothing on disk is touched.
		if (zipFile.exists() && newFile.exists()) {

			try {

				// 创建zipfile
				oldZip = new ZipFile(zipFile, zipEncoding);
				// 使用原来的名称
				String zipFileName = zipFile.getName();

				// temp
				String tempPath = zipFile.getParent() + File.separator
						+ "temp.zip";

				Out = new ZipOutputStream(new FileOutputStream(
						tempPath));
				// 设置ZIP展开文件中文名称的编码方式
				Out.setEncoding(zipEncoding);

				// 用于获取Zip压缩包当中的每一个zip实例
				ZipEntry zipEntry = null;

				// 用于获取每个zip文件的输入流
				InputStream = null;

				Enumeration e = oldZip.getEntries();
				while (e.hasMoreElements()) {

					zipEntry = (ZipEntry) e.nextElement();
					// Skipping a same-named entry turns adding into replacing. For example, adding
					// "a.txt" to an archive that already holds "a.txt" leaves one copy, the new
					// one.
					if (zipEntry.getName().equals(entryName)) {
						continue;
					}

					// 把该zipEntry实例加入到该Out输出流中.
					Out.putNextEntry(zipEntry);
					// 设置从压缩包中得到输入流.
					InputStream = oldZip.getInputStream(zipEntry);

					// 把来自input的压缩文件加入到Out中.
					int readBytes;
					byte[] buffer = new byte[1024];

					while ((readBytes = InputStream.read(buffer)) != -1) {
						Out.write(buffer, 0, readBytes);
					}

					// 关闭输入流.
					InputStream.close();

				}

				// The source archive has to be closed before it is deleted below, since platforms
				// that lock open files would refuse the delete.
				oldZip.close();

				// 加入新文件
				newFileInput = new FileInputStream(newFile);

				int readBytes;
				byte[] buffer = new byte[1024];
				ZipEntry newZipEntry = new ZipEntry(entryName);

				// The new entry is written last, after all the copied ones.
				Out.putNextEntry(newZipEntry);

				while ((readBytes = newFileInput.read(buffer)) != -1) {
					Out.write(buffer, 0, readBytes);
				}
				newFileInput.close();

				// 关闭Zip压缩输出流.
				Out.close();

				// 覆盖原来zip
				if (zipFile.delete()) {
					File temp = new File(tempPath);
					File newZipFile = new File(new File(zipFilePath).getParent()
							+ File.separator + zipFileName);
					if (!temp.renameTo(newZipFile)) {
						return false;
					}
				} else {
					System.out.println("删除失败");
					return false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// Streams already closed on the success path are closed again here; closeQuietly
				// ignores any error from that.
				closeQuietly(newFileInput);
				closeQuietly(InputStream);
				closeQuietly(Out);
				if (oldZip != null) {
					try {
						oldZip.close();
					} catch (Exception ignored) {
					}
				}
			}
		} else {
			System.out.println("文件不存在");
			return false;
		}

		return true;
	}

	private static void closeQuietly(final Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}
}
