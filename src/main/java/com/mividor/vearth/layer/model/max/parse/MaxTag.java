package com.mividor.vearth.layer.model.max.parse;

/**
 * <br>Description:标识符
 */
public interface MaxTag {
	//*********** 第一级块ID ***********//
	final  int CHUNK_RGB1 = 0x0010;//3x4 byte floats
	final  int CHUNK_RGB2 = 0x0011;//3x3 byte ints
	final  int CHUNK_RGB3 = 0x0012;//3x3 byte floats
	final  int CHUNK_AMOUNT = 0x0030;//byte int 
	
	//*********** 第二级块ID ***********//
	final  int CHUNK_MAIN = 0x4D4D;//主块
	/**
	 * Found by searching the children of CHUNK_MAIN; sibling blocks before it are skipped.
	 */
	final  int CHUNK_OBJMESH = 0x3D3D;//主数据块
	
	final  int CHUNK_BKGCOLOR = 0x1200;//背景色
	final  int CHUNK_AMBCOLOR = 0x2100;//环境颜色
	final  int CHUNK_OBJBLOCK = 0x4000;//对象块1
	/**
	 * Must be the first sub-block after an object's name, or the object is skipped.
	 */
	final  int CHUNK_TRIMESH = 0x4100;//三角形网的信息块
	final  int CHUNK_VERTLIST = 0x4110;//顶点信息
	final  int CHUNK_FACELIST = 0x4120;//三角形面
	final  int CHUNK_FACEMAT = 0x4130;//面的材质
	final  int CHUNK_MAPLIST = 0x4140;//映射信息（纹理）块
	final  int CHUNK_SMOOLIST = 0x4150;//光滑组块
	final  int CHUNK_TRMATRIX = 0x4160;//对象转换矩阵
	
	final  int CHUNK_LIGHT = 0x4600;//光线块
	final  int CHUNK_SPOTLIGHT = 0x4610;//射束光块
	final  int CHUNK_CAMERA = 0x4700;//摄像机块 
	/**
	 * Above Short.MAX_VALUE, so it only matches ids read unsigned, as loadData reads them.
	 */
	final  int CHUNK_MATERIAL = 0xAFFF;//材质块
	final  int CHUNK_KEYFRAMER = 0xB000;//关键帧块 

	//*********** 第三级块ID ***********//
	final  int CHUNK_MATNAME = 0xA000;// 材质名称块 

	final  int CHUNK_AMBIENT = 0xA010;//环境色块 
	final  int CHUNK_DIFFUSE = 0xA020;//漫射色块
	final  int CHUNK_SPECULAR = 0xA030;//镜面色块

	final  int CHUNK_SHININESS = 0xA040;
	final  int CHUNK_SHINE_STRENGTH = 0xA041;
	final  int CHUNK_DOUBLESIDED = 0xA081;

	/**
	 * Its sub-blocks are read by read3DSTextureChunk.
	 */
	final  int CHUNK_TEXTURE = 0xA200;
	final  int CHUNK_BUMPMAP = 0xA230;
	final  int CHUNK_MAPFILENAME = 0xA300;
	final  int CHUNK_MAPOPTIONS = 0xA351;
	//纹理坐标
	final  int CHUNK_TILINGU = 0xA354;
	final  int CHUNK_TILINGV = 0xA356;
	final  int CHUNK_OFFSETU = 0xA358;
	final  int CHUNK_OFFSETV = 0xA35A;
	final  int CHUNK_ROTATEW = 0xA35C;
}
