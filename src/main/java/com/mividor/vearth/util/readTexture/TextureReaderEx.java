/*
 * Turns an image into a direct buffer of packed RGB bytes plus its width and height, ready to hand
 * to OpenGL as texture data. The String form resolves the name on the class path first and falls
 * back to a file path; both forms end in the URL form. That form fills the buffer bottom row
 * first, flips it and wraps it in a Texture.
 */
package com.mividor.vearth.util.readTexture;

import com.jogamp.common.nio.Buffers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

/**
 * 读取图片为纹理数据：RGB，每个分量一个字节，自图片底行起逐行排列（OpenGL的行序）。
 */
public class TextureReaderEx {

	/**
	 * 先在类路径中查找，找不到时按文件路径读取。
	 */
	public static Texture readTexture(String filename) throws IOException {
		URL url = TextureReaderEx.class.getClassLoader().getResource(filename);
		return readTexture(url != null ? url : new File(filename).toURI().toURL());
	}

	public static Texture readTexture(URL url) throws IOException {
		BufferedImage img = ImageIO.read(url);
		if (img == null)
			throw new IOException("Unsupported image format: " + url);
		int width = img.getWidth();
		int height = img.getHeight();
		// Three bytes per pixel, with no alpha; a 4x2 image needs 24 bytes.
		ByteBuffer pixels = Buffers.newDirectByteBuffer(width * height * 3);
		// Image rows start at the top while OpenGL's first row is the bottom, so the rows are
		// walked from the last one up.
		for (int row = height - 1; row >= 0; row--) {
			for (int col = 0; col < width; col++) {
				int argb = img.getRGB(col, row);
				// The shifts bring red, green and blue into the low byte, and the byte cast keeps
				// only those eight bits, so alpha is dropped; 0xFF336699 gives 0x33, 0x66, 0x99.
				pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb);
			}
		}
		// The flip sets the limit to the bytes written and the position back to 0, so a reader
		// starts at the first pixel.
		pixels.flip();
		return new Texture(pixels, width, height);
	}

	public static class Texture {
		private final ByteBuffer pixels;
		private final int width;
		private final int height;

		public Texture(ByteBuffer pixels, int width, int height) {
			this.pixels = pixels;
			this.width = width;
			this.height = height;
		}

		public ByteBuffer getPixels() {
			return pixels;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}
}
