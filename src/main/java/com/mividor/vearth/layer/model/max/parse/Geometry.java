/*
 * Plain holder for one mesh: vertex and texture-coordinate float buffers, a face index buffer,
 * their counts, and a material with its name. The counts are stored separately from the buffers,
 * and nothing here checks them against the buffers' sizes.
 */
package com.mividor.vearth.layer.model.max.parse;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * <br>Description:over geomrete
 */
public class Geometry {
	/**
	 * Set by reference; the setter keeps the caller's buffer without copying it.
	 */
	private FloatBuffer vertices;//顶点坐标
	private FloatBuffer texCoords;//纹理坐标
	private IntBuffer faceIndexs;//面配置
	private int verNum = 0;//顶点数量
	private int texNum = 0;//纹理数量
	private int faceNum = 0;//面的数量
	
	private Material material = null;//材质
	private String matName="";

	public FloatBuffer getVertices() {
		return vertices;
	}
	public void setVertices(FloatBuffer vertices) {
		this.vertices = vertices;
	}
	public FloatBuffer getTexCoords() {
		return texCoords;
	}
	public void setTexCoords(FloatBuffer texCoords) {
		this.texCoords = texCoords;
	}
	public IntBuffer getFaceIndexs() {
		return faceIndexs;
	}
	public void setFaceIndexs(IntBuffer faceIndexs) {
		this.faceIndexs = faceIndexs;
	}
	public int getVerNum() {
		return verNum;
	}
	public void setVerNum(int verNum) {
		this.verNum = verNum;
	}
	public int getTexNum() {
		return texNum;
	}
	public void setTexNum(int texNum) {
		this.texNum = texNum;
	}
	public int getFaceNum() {
		return faceNum;
	}
	public void setFaceNum(int faceNum) {
		this.faceNum = faceNum;
	}
	
	/**
	 * Reports only the three counts, not the buffer contents or the material.
	 */
	@Override
	public String toString() {
		return "Geometry [faceNum=" + faceNum + ", texNum=" + texNum
				+ ", verNum=" + verNum + "]";
	}
	
	public void setMaterial(Material material){
		this.material = material;
	}
	
	public String getMatName() {
		return matName;
	}
	public void setMatName(String matName) {
		this.matName = matName;
	}
	public Material getMaterial(){
		return this.material;
	}

}
