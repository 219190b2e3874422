/*
 * Finds the first .dae file in a folder tree, searching depth-first, and parses it into a
 * ColladaRoot. getModeFromPath returns null for a null or empty path, a missing path, or a
 * non-directory, and also when no .dae file exists. A parse exception is logged and also yields
 * null. The recursive search reports its match through the filePath field rather than its return
 * chain alone.
 */
package com.mividor.vearth.layer.model.dae.parse;

import com.mividor.vearth.layer.model.dae.parse.collada.ColladaRoot;
import gov.nasa.worldwind.util.Logging;

import java.io.File;

/**
 * 从指定路径加载dae文件
 *
 */
public class DaeLoader {
	private String filePath = null;

	/**
	 * 返回Collada信息
	 *
	 * @param folderPath
	 * @return
	 */
	public ColladaRoot getModeFromPath(String folderPath) {
		ColladaRoot root = null;
		// Only the null or empty case is logged; the other early exits return null silently.
		if ((folderPath == null) || (folderPath.equalsIgnoreCase(""))) {
			Logging.logger().severe("File path unaccessable");
			return null;
		}
		// 该路径不存在
		if (!(new File(folderPath)).exists()) {
			return null;
		}
		// 该路径非文件夹模式
		if (!(new File(folderPath)).isDirectory()) {
			return null;
		}
		try {
			// 在文件夹中获取dae文件
			filePath = null;
			// filePath was just cleared, so a path found by an earlier call cannot leak into this
			// result.
			String modelPath = getDaeInFolder(folderPath);
			if (modelPath == null) {
				return null;
			}
			root = ColladaRoot.createAndParse(new File(modelPath));
		} catch (Exception ex) {
			Logging.logger().severe(ex.getMessage());
		}
		return root;
	}

	/**
	 * 在文件夹中获取dae文件
	 *
	 * @param path
	 * @return
	 */
	private String getDaeInFolder(String path) {
		if (!(new File(path)).exists()) {
			return null;
		}
		File[] files = (new File(path)).listFiles();
		for (File fi : files) {
			if (fi.isFile()) {
				// The match is a case-insensitive suffix test, so "a.DAE" matches; files are
				// checked in whatever order listFiles returns them.
				if (fi.getName().toLowerCase().endsWith("dae")) {
					filePath = fi.getPath();
					break;
				}
			} else {
				// The recursive result lands in the filePath field; the search stops at the first hit.
				if (getDaeInFolder(fi.getPath()) != null) {
					break;
				}
			}
		}
		return filePath;
	}

	/**
	 * Standalone check that prints the path found under a fixed folder.
	 */
	public static void main(String[] args) {
		DaeLoader load = new DaeLoader();
		String folderPath = "C:/ProgramData/VirtualEarthData/MaxLayer/MaxLayer/model";
		String path = load.getDaeInFolder(folderPath);
		System.out.println("返回的值是" + path);

	}
}
