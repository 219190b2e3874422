/*
 * Loads one material's texture image into TextureData and stores it on the material, where
 * MaxRender later turns it into a GPU texture. The image comes either from an entry of a zip
 * archive named by the material's base directory or directly from the texture path on disk. All
 * file reads share the Model3D.fileLock monitor. Every outcome is reported to the model service:
 * no data marks the path absent, loaded data clears that mark.
 */
package com.mividor.vearth.layer.model.max.task;

import com.mividor.vearth.layer.model.max.parse.FaceMaterial;
import com.mividor.vearth.layer.model.max.parse.Model3D;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.util.Logging;
import com.jogamp.opengl.util.texture.TextureData;
import com.jogamp.opengl.util.texture.TextureIO;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class TextureRequestTask implements Runnable {

	DrawContext context;// opengl 上下文
	FaceMaterial material;// 材质数据
	Model3D model3d;

	public TextureRequestTask(DrawContext context, FaceMaterial material, Model3D model3d) {
		this.context = context;
		this.material = material;
		this.model3d = model3d;
	}

	@Override
	public void run() {
		if (Thread.currentThread().isInterrupted()) {
			Logging.logger().severe(material.getTexturePath() + "线程中断");
			return; // the task was cancelled , if that's possible
		}

		// A base directory ending in .zip, in any case, is treated as the archive holding the
		// texture.
		if (material.getBaseDir() != null && material.getBaseDir().toLowerCase().endsWith(".zip")) {// 压缩包情况
			synchronized (Model3D.fileLock) {
				ZipFile zf = null;
				try {
					String filepath = material.getBaseDir();
					zf = new ZipFile(filepath);
					for (Enumeration<?> e = zf.getEntries(); e.hasMoreElements() && material.getTextureName() != null;) {
						ZipEntry zipEntry = (ZipEntry) e.nextElement();
						// Case-insensitive suffix match, and the first match wins; for example, an
						// entry named maps/WALL.JPG matches the texture name wall.jpg.
						if (zipEntry.getName().toUpperCase().endsWith(material.getTextureName().toUpperCase())) {
							TextureData td = TextureIO.newTextureData(context.getGL().getGLProfile(), zf.getInputStream(zipEntry), true, null);
							material.setTextureData(td);

							break;
						}					
					}

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// This also runs after an IOException or a loop with no match, so any failure
					// leaves the path marked absent.
					if (material.getTextureData() == null) {
						this.model3d.getMaxInfo().getModelLayer().getModelService()
								.markResourceAbsent(material.getTexturePath());
					} else {
						this.model3d.getMaxInfo().getModelLayer().getModelService()
								.unmarkResourceAbsent(material.getTexturePath());
					}
					try {
						if (zf != null) {
							zf.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			// Outside archives, the texture path itself is the file to read, and the base
			// directory is not used.
			File fil = new File(material.getTexturePath());

			synchronized (Model3D.fileLock) {
				try {
					TextureData td = TextureIO.newTextureData(context.getGL().getGLProfile(), fil.toURI().toURL(), true, null);
					material.setTextureData(td);

				} catch (MalformedURLException e) {
					Logging.logger().severe(material.getTexturePath());
				} catch (Exception e) {
					Logging.logger().severe(material.getTexturePath());
				} finally {
					if (material.getTextureData() == null) {
						this.model3d.getMaxInfo().getModelLayer().getModelService()
								.markResourceAbsent(material.getTexturePath());
					} else {
						this.model3d.getMaxInfo().getModelLayer().getModelService()
								.unmarkResourceAbsent(material.getTexturePath());
					}
				}
			}
		}

	}

	@Override
	public String toString() {
		return this.material.getTexturePath();
	}

}
