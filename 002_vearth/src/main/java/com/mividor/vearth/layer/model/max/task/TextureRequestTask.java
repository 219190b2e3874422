/*
 * Runs in the background after MaxRender finds a face material's texture neither loaded nor
 * cached, and reads the image into TextureData on the material. The next render call turns that
 * data into a GPU texture. If the material's base directory ends in .zip, the task scans the
 * archive for an entry ending with the texture name; otherwise it loads the file at the texture
 * path. Both branches hold Model3D.fileLock while reading and record the outcome as an absent
 * mark, which MaxRender checks before queuing again.
 */
package com.mividor.vearth.layer.model.max.task;

import com.mividor.vearth.layer.model.max.parse.FaceMaterial;
import com.mividor.vearth.layer.model.max.parse.Model3D;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.util.Logging;
import com.sun.opengl.util.texture.TextureData;
import com.sun.opengl.util.texture.TextureIO;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * 下载纹理线程类
 * 
 */
public class TextureRequestTask implements Runnable {
    /**
     * The material is the shared hand-off point: this task writes TextureData into it and the
     * render thread reads it.
     */
    DrawContext dc;
    FaceMaterial fm;
    Model3D model3d;

    /**
     * 构造方法
     * 
     * @param dc
     *            DrawContext
     * @param fmi
     *            FaceMaterial
     * @param model
     *            Model3D
     */
    public TextureRequestTask(final DrawContext dc, final FaceMaterial fmi,
	    final Model3D model) {
	this.dc = dc;
	this.fm = fmi;
	this.model3d = model;
    }

    /**
     * 重写run方法
     */
    @SuppressWarnings("resource")
    public void run() {
	// Interruption is checked only once, before any file access starts.
	if (Thread.currentThread().isInterrupted()) {
	    Logging.logger().severe(fm.getTexturePath() + "线程中断");
	    return;
	}
	if (fm.getBaseDir() != null
		&& fm.getBaseDir().toLowerCase().endsWith(".zip")) {

	    synchronized (Model3D.fileLock) {
		ZipFile utilzipFile = null;
		try {
		    String zipName = fm.getBaseDir();
		    utilzipFile = new ZipFile(zipName);
		    Enumeration<?> enumeration = utilzipFile.getEntries();
		    while (enumeration.hasMoreElements()) {
			ZipEntry zipEntry = (ZipEntry) enumeration
				.nextElement();

			if (fm.getTextureName() != null) {
			    // Case-insensitive suffix match, and the first match wins. For example, entry
			    // "maps/WALL.JPG" matches texture name "wall.jpg".
			    if (zipEntry.getName().toUpperCase()
				    .endsWith(fm.getTextureName().toUpperCase())) {
				// Requests mipmaps and passes no file suffix, so the image format is detected from
				// the stream content.
				TextureData textureData = TextureIO
					.newTextureData(
						utilzipFile
							.getInputStream(zipEntry),
						true, null);
				fm.setTextureData(textureData);
				break;
			    }
			}
		    }
		} catch (IOException e) {
		    e.printStackTrace();
		} finally {
		    // This runs in the finally block, so an archive with no matching entry, or an
		    // IOException, still marks the path absent.
		    if (fm.getTextureData() == null) {
			model3d.getMaxInfo()
				.getMaxLayer()
				.getMaxService()
				.markResourceAbsent(fm.getTexturePath());
		    } else {
			model3d.getMaxInfo()
				.getMaxLayer()
				.getMaxService()
				.unmarkResourceAbsent(fm.getTexturePath());
		    }
		    try {
			if (utilzipFile != null) {
			    utilzipFile.close();
			}
		    } catch (IOException e) {
			e.printStackTrace();
		    }
		}
	    }

	} else {// 外面
	    // The texture path is treated as a local file and converted to a URL for loading.
	    File input = new File(fm.getTexturePath());
	    synchronized (Model3D.fileLock) {
		try {
		    TextureData textureData = TextureIO.newTextureData(
			    input.toURI().toURL(), true, null);
		    fm.setTextureData(textureData);
		} catch (MalformedURLException e) {
		    Logging.logger()
			    .severe(fm.getTexturePath());
		} catch (Exception e) {
		    Logging.logger()
			    .severe(fm.getTexturePath());
		} finally {
		    if (fm.getTextureData() == null) {
			model3d.getMaxInfo()
				.getMaxLayer()
				.getMaxService()
				.markResourceAbsent(fm.getTexturePath());
		    } else {
			model3d.getMaxInfo()
				.getMaxLayer()
				.getMaxService()
				.unmarkResourceAbsent(fm.getTexturePath());
		    }
		}
	    }
	}

    }

    @Override
    public String toString() {
	return fm.getTexturePath();
    }
}
