package com.mividor.vearth.layer.model.max.parse;

import java.util.List;

/**
 * One mesh object of a 3ds file: the geometry's vertices and texture coordinates, its faces grouped
 * by material, and the GL buffer ids they are uploaded to (null until uploaded).
 */
public class Object3D extends Geometry {
	private List<FaceMaterial> faceMaterialsList = null;
	private Integer verAddres = null;
	private Integer texAddres = null;
	private boolean hasBuffer = false;

	public List<FaceMaterial> getFaceMaterialsList() {
		return faceMaterialsList;
	}
	public void setFaceMaterialsList(List<FaceMaterial> faceMaterialsList) {
		this.faceMaterialsList = faceMaterialsList;
	}
	public Integer getVerAddres() {
		return verAddres;
	}
	public void setVerAddres(Integer verAddres) {
		this.verAddres = verAddres;
	}
	public Integer getTexAddres() {
		return texAddres;
	}
	public void setTexAddres(Integer texAddres) {
		this.texAddres = texAddres;
	}
	public boolean isHasBuffer() {
		return hasBuffer;
	}
	public void setHasBuffer(boolean hasBuffer) {
		this.hasBuffer = hasBuffer;
	}

	/**
	 * 4 bytes per float of vertices and texture coordinates, plus each face material's size.
	 */
	public long getSizeInBytes() {
		long size = 0;
		if (getVertices() != null)
			size += getVertices().capacity() * 4;
		if (getTexCoords() != null)
			size += getTexCoords().capacity() * 4;
		if (faceMaterialsList != null)
			for (FaceMaterial fm : faceMaterialsList)
				size += fm.getSizeInBytes();
		return size;
	}
}
