/*
 * Holds one material as read by read3DSMaterialChunk: its name, three colours, texture file name,
 * and texture tiling, offset and rotation. These defaults remain when the texture chunk lacks the
 * matching children, and a colour stays null when its chunk is absent or its type is not handled.
 */
package com.mividor.vearth.layer.model.max.parse;

import java.awt.Color;

/**
 * <br>Description:材质表,用于存放3DS文件的材质信息
 */
public class Material {
	public Color pAmbient;//环境色
	public Color pDiffuse;//漫反射
	public Color pSpecular;//镜面反射
	
	public String strName;//材质名称
	public String strTexture;//使用到的纹理文件名称
	
	public float fOffsetU = 0;
	public float fOffsetV = 0;
	public float fTilingU = 1;
	public float fTilingV = 1;
	public float fRotationW = 0;

	public String getStrName() {
		return strName;
	}
	public void setStrName(String strName) {
		this.strName = strName;
	}
	public String getStrTexture() {
		return strTexture;
	}
	public void setStrTexture(String strTexture) {
		this.strTexture = strTexture;
	}
	
	@Override
	public String toString() {
		return "Material [fOffsetU=" + fOffsetU + ", fOffsetV=" + fOffsetV
				+ ", fRotationW=" + fRotationW + ", fTilingU=" + fTilingU
				+ ", fTilingV=" + fTilingV + ", pAmbient=" + pAmbient
				+ ", pDiffuse=" + pDiffuse + ", pSpecular=" + pSpecular
				+ ", strName=" + strName + ", strTexture=" + strTexture + "]";
	}

}
