/*
 * Rebuilds an existing zip archive so that it holds one named entry with new content. Every other
 * entry is copied into a temp.zip beside the archive, and the given file is written last under the
 * entry name. The original archive is then deleted and temp.zip is renamed to its name. Entry
 * names are read and written in the configured encoding, which is gb2312 unless the two-argument
 * constructor sets another.
 */
package com.mividor.vearth.layer.model.util.publish.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZipEntryEdit {
	private String zipFilePath = null;

	private String zipEncoding = "gb2312";

	public ZipEntryEdit() {

	}

	public ZipEntryEdit(String fileName, String encoding) {
		zipEncoding = encoding;
		zipFilePath = fileName;
	}

	public String getZipFilePath() {
		return zipFilePath;
	}

	public String getZipEncoding() {
		return zipEncoding;
	}

	/* 解决乱码 */
	public boolean addNewEntryIntoZip(String entryFilePath,String entryName) {
		File zipFile = new File(zipFilePath);
		File entryFile = new File(entryFilePath);
		// Both files must exist; otherwise nothing is touched and false is returned.
		if (zipFile.exists() && entryFile.exists()) {
			ZipFile zip_file = null;
			ZipOutputStream zip_out_stream = null;
			InputStream in_stream = null;
			InputStream instream = null;
			try {
				zip_file = new ZipFile(zipFile, zipEncoding //$NON-NLS-1$
						);

				String saveZipFileName = zipFile.getParent()
						+ File.separator + "temp.zip"; //$NON-NLS-1$
				zip_out_stream = new ZipOutputStream(
						new FileOutputStream(saveZipFileName));
				zip_out_stream.setEncoding(zipEncoding);

				// 获取压缩文件中的所有ZipEntry
				for (Enumeration entries = zip_file.getEntries(); entries
						.hasMoreElements();) {
					// 照搬原有ZipEntry
					ZipEntry current_entity = (ZipEntry) entries.nextElement();

					// Skipping every existing entry with the target name leaves exactly one entry
					// of that name, the one appended below; if none existed, the call simply adds
					// it.
					if (current_entity.getName().equals(entryName)) {
						continue;
					}

					// The original entry object is reused, so its name and stored metadata carry
					// over; only the bytes are recopied, in 1 KB chunks.
					zip_out_stream.putNextEntry(current_entity);

					in_stream = zip_file
							.getInputStream(current_entity);
					byte buf[] = new byte[1024];
					int numRead = 0;
					while ((numRead = in_stream.read(buf)) != -1) {
						zip_out_stream.write(buf, 0, numRead);
					}
					in_stream.close();

				}
				zip_file.close();

				instream = new FileInputStream(entryFile);
				byte buf[] = new byte[1024];
				int numRead = 0;
				ZipEntry newEntry = new ZipEntry(entryName);
				zip_out_stream.putNextEntry(newEntry);
				while ((numRead = instream.read(buf)) != -1) {
					zip_out_stream.write(buf, 0, numRead);
				}
				instream.close();

				zip_out_stream.close();
				// Nulling the stream after closing it keeps the finally block from closing it a
				// second time.
				zip_out_stream = null;

				String oldFileName = zipFile.getName();
				// The original can only be replaced once the output stream is closed; if the
				// delete or the rename fails, false is returned and temp.zip stays in the folder.
				if (zipFile.delete()) {
					File newFile = new File(saveZipFileName);
					if (!newFile.renameTo(new File(new File(zipFilePath).getParent()
							+ File.separator + oldFileName)))
						return false;
				} else {
					System.out.println("删除失败"); //$NON-NLS-1$
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try { if (in_stream != null) in_stream.close(); } catch (Exception ignore) { }
				try { if (instream != null) instream.close(); } catch (Exception ignore) { }
				try { if (zip_out_stream != null) zip_out_stream.close(); } catch (Exception ignore) { }
				try { if (zip_file != null) zip_file.close(); } catch (Exception ignore) { }
			}
			return true;
		} else {
			System.out.println("文件不存在"); //$NON-NLS-1$
			return false;
		}

	}

	
}
