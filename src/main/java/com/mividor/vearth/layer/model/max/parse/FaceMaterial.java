/*
 * Holds one group of faces that share a material: the material name, a face count, and an index
 * buffer with three vertex indices per face. After parsing, the loader fills in the texture name
 * and base folder. Texture data, a buffer address and two flags are held for callers that prepare
 * the group for drawing.
 */
package com.mividor.vearth.layer.model.max.parse;

import com.jogamp.opengl.util.texture.TextureData;

import java.nio.IntBuffer;

public class FaceMaterial {
	/** 材质的名称 */
	String materialName ="";
	/** 存放面的数据 */
	IntBuffer faces;
	private Integer faceIndexsAddres;
	IntBuffer verCoord = null;
	/** 面的数量 */
	int faseNum = 0;
	/**
	 * Declared volatile so that a value written on one thread is visible to reads on another.
	 */
	private volatile TextureData textureData;
	
	private String baseDir="";
	private String textureName="";
	private boolean hasTexture=false;
	private boolean hasBuff=false;

	public String getMaterialName() {
		return materialName;
	}
	public void setMaterialName(String materialName) {
		this.materialName = materialName;
	}
	public IntBuffer getFaces() {
		return faces;
	}
	public void setFaces(IntBuffer faces) {
		this.faces = faces;
	}
	public int getFaseNum() {
		return faseNum;
	}
	public void setFaseNum(int faseNum) {
		this.faseNum = faseNum;
	}
	
	public String getTexturePath() {
		// Plain concatenation, so the base folder must end with a separator; e.g. "C:/models/" +
		// "wood.jpg".
		return baseDir+textureName;
	}
	public String getBaseDir() {
		return baseDir;
	}
	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}
	public String getTextureName() {
		return textureName;
	}
	public void setTextureName(String textureName) {
		this.textureName = textureName;
	}
	public boolean isHasTexture() {
		return hasTexture;
	}
	public void setHasTexture(boolean hasTexture) {
		this.hasTexture = hasTexture;
	}
	public boolean isHasBuff() {
		return hasBuff;
	}
	public void setHasBuff(boolean hasBuff) {
		this.hasBuff = hasBuff;
	}
	public TextureData getTextureData() {
		return textureData;
	}
	public void setTextureData(TextureData textureData) {
		this.textureData = textureData;
	}
	public Integer getFaceIndexsAddres() {
		return faceIndexsAddres;
	}
	public void setFaceIndexsAddres(Integer faceIndexsAddres) {
		this.faceIndexsAddres = faceIndexsAddres;
	}
	public IntBuffer getVerCoord() {
		return verCoord;
	}
	public void setVerCoord(IntBuffer verCoord) {
		this.verCoord = verCoord;
	}

	
	
	/**
	 * Estimate: 4 bytes per int of buffer capacity, 2 per char of each string, plus 8; e.g. 30
	 * indices and name "wood" with empty folder and texture give 120+8+0+0+8 = 136.
	 */
	public long getSizeInBytes() {
		long byteSize=0;
		if(faces!=null){
			byteSize += faces.capacity()*4;
		}
		if(materialName!=null){
			byteSize += materialName.length() * 2;
		}
		if(baseDir!=null){
			byteSize += baseDir.length() * 2;
		}
		if(textureName!=null){
			byteSize += textureName.length() * 2;
		}
		
		byteSize += 8;
		return byteSize;
	}

}
