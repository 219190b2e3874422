/*
 * Parses a 3DS model into a list of Object3D meshes whose face groups carry texture file names;
 * the model is read directly or from the first .3ds entry of a zip. getModeFromPath opens a
 * little-endian stream, finds the main chunk and its mesh-data child with getChunk, and hands that
 * child to loadData. loadData sends object blocks to read3DSObjectChunk, which uses
 * read3DSFaceListChunk, and material blocks to read3DSMaterialChunk, which uses readColor and
 * read3DSTextureChunk. Every reader pulls from the one shared stream in file order, so each
 * handler must leave the stream at its chunk's end by reading or skipping the declared length
 * minus the 6-byte header. reBuildMaterial then links face groups to materials by name.
 */
package com.mividor.vearth.layer.model.max.parse;

import com.sun.opengl.util.BufferUtil;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * <br>Description:model load
 */
public class MaxLoader{

	/**
	 * The one stream that every read helper consumes from; it is replaced on each load and closed
	 * in getModeFromPath's finally block.
	 */
	private DataInputStream maxDataInputStream;//max解析的数据输入流
	/**
	 * Non-null only while loading from a zip archive, so the finally block knows to close it.
	 */
	private ZipFile  zip=null;//解压文件的zip
	/**
	 * Prefix later joined to each texture name: the folder part of the 3DS path with its trailing
	 * separator, or the whole archive path for a zip.
	 */
	private String baseDir;//model的基础路径
	/**
	 * Filled by loadData; each load on the same loader starts with new lists.
	 */
	List<Material> materialList = new ArrayList<Material>();//max的材质表,3ds中的材质表示总体的材质
	List<Object3D> geometryList = new ArrayList<Object3D>();//max中所保存的面信息,3ds文件中每个面保存的是自己使用到的材质ID
	
	/**
	 * Result slot for get3dsInFolder; its recursive calls report matches through this field.
	 */
	private String filePath =null;
	public MaxLoader()
	{
	}

	/**
	 * read base path 
	 */
	public List<Object3D> getModeFromPath(String pFileName){
		materialList = new ArrayList<Material>();
		geometryList = new ArrayList<Object3D>();
		// Null handles let the finally block tell what this call opened.
		maxDataInputStream = null;
		zip = null;
		try{
			File file = new File(pFileName);
			if(!file.exists())
				return null;
			
			//获取该3ds模型的基础路径,以及模型的名称
			baseDir = pFileName.substring(0, pFileName.lastIndexOf("/")+1);
			// With no '/' lastIndexOf gives -1, so the prefix is empty and the backslash search
			// runs; e.g. "C:\models\a.3ds" yields "C:\models\", while a bare "a.3ds" stays "".
			if("".equals(baseDir)){
				baseDir = pFileName.substring(0, pFileName.lastIndexOf("\\")+1);
			}

			//读取max文件
			if(pFileName.toLowerCase().endsWith("zip")){
				zip = new ZipFile(file);
				// For an archive the base becomes the archive path itself rather than its folder.
				baseDir=pFileName;
				Enumeration<ZipEntry> entries = zip.getEntries();
				// Only the first entry whose name ends in .3ds in any case is read; with none the
				// stream stays null and the call returns null.
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					String mxdName=entry.getName().toLowerCase();
					if(mxdName.endsWith(".3ds")){
						maxDataInputStream = new DataInputStream(zip.getInputStream(entry));
						break;
					}
				}
			}else{
				maxDataInputStream = new DataInputStream(new FileInputStream(file));
			}
			
			if(maxDataInputStream==null)
				return null;

			//一个块文件中可能存在多个其他块但是一个3ds文件中只有唯一的主块
			Chunk topChunk = getChunk(MaxTag.CHUNK_MAIN, maxDataInputStream.available());
			// On a match getChunk leaves the stream just past the main chunk's 6-byte header, so
			// the next search starts at its first child.
			if(topChunk==null){
				System.err.println("读取3ds文件出错:找不到主块!");
				return null;
			}

			//读取max的主要的数据，有可能是主要分块，也有可能是设置分块等。
			Chunk maindata = getChunk(MaxTag.CHUNK_OBJMESH, topChunk.length); //从基本对象数据块里分离出对象块 
			if (maindata == null) {
				System.err.println("读取3ds文件出错:找不到主数据块!");
				return null;
			}
			
			//将模型、材质等数据存放到内存中
			loadData(maindata);
			
			//建立材质、图元关联的数据关系
			reBuildMaterial();
		}catch(Exception e){
			// Any parse failure, including the IOExceptions from checkChunkLength and the face
			// index check, lands here, and the method still returns geometryList, possibly holding
			// only the objects read before the failure.
			e.printStackTrace();
		}finally{
			if (maxDataInputStream != null) {
				try {
					maxDataInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(zip!=null){
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return geometryList;
	}

	//组织模型和材质的关系
	private void reBuildMaterial() {
		//根据不同的材质下的三角形信息，配置使用到的材质
		int idx =0;
		// For each face group with a non-empty name, the first material with the same name and a
		// non-null texture supplies the texture name and base folder; groups with no such material
		// keep an empty texture name.
		for (Object3D obj : geometryList) {
			
			if(obj.getFaceMaterialsList()==null)
				continue;
			
			//查询所有material的名字，找到对应的材质
			for(FaceMaterial faceMaterial: obj.getFaceMaterialsList()){
				String faceMatName = faceMaterial.getMaterialName();
				if("".equals(faceMatName)){
					continue;
				}

				//查询对应的材质信息
				for(Material mat:materialList){
					if(faceMatName.equals(mat.getStrName())&&mat.getStrTexture()!=null){
						faceMaterial.setTextureName(mat.getStrTexture());
						//设置题的基础路径
						faceMaterial.setBaseDir(this.baseDir);
						break;
					}
				}
			}
			idx++;
		}
		System.out.println(geometryList.size());
	}

	//读取块中的数据
	private void loadData(Chunk maindata) throws IOException {
		Chunk tempChunk = null;
		int bytesRead = 0;
		// bytesRead counts whole child chunks, headers included, against the mesh-data body
		// length; it advances by each declared length whatever the handler read, so handlers must
		// consume exactly length minus 6 bytes to keep the stream aligned.
		while(bytesRead < maindata.length-6){
			int id=readUnsignShort();//块ID
			int length=checkChunkLength(readInt());//块长
			
			switch (id) 
			{
			case MaxTag.CHUNK_OBJBLOCK: //读取模型对象信息
				tempChunk = new Chunk(id,length);
				Object3D tempObj = read3DSObjectChunk(tempChunk); //读取了对象
				if(tempObj!=null)
					geometryList.add(tempObj);
				break;
			case MaxTag.CHUNK_MATERIAL: // 读取模型材质信息
				tempChunk = new Chunk(id,length);
				Material tmpMaterial = read3DSMaterialChunk(tempChunk);
				if(tmpMaterial!=null)
					materialList.add(tmpMaterial); 
				break;
			default: //如果不是需要读取的块数据，直接跳过不读取
				skip(length-6);
				break;
			}
			bytesRead+=length;
		}

	}
	
	//读取对象的块
	private Object3D read3DSObjectChunk(Chunk chunk) throws IOException {

		Chunk objDataRead = null;
		Object3D tempObj = null;
		
		//偏移量
		int readByte = 0;//读取的字节数
		// totalLength excludes the 6-byte header already read; readByte counts body bytes consumed
		// so far.
		int totalLength = chunk.length - 6;//全部长度

		//注意是否读取的为模型的名称
		TempInfo tempInfo = new TempInfo();
		readString(tempInfo);//read the name of Object3D
		// readString counts the terminating zero, so a name "box" adds 4.
		readByte+=tempInfo.length;
		
		//判断块的长度
		int objDataTag=readUnsignShort();//get the tag of next data;
		int objDataLength=readInt();//get the length of next data
		readByte+=(2+4);
		
		//如果不是模型的顶点块,直接跳过读取
		if(objDataTag!=MaxTag.CHUNK_TRIMESH){
			skip(totalLength - readByte);
			return tempObj;
		}else if(readByte>=totalLength){//如果块长度不够，直接返回
			return tempObj;
		}
		
		tempObj = new Object3D();

		while (readByte < totalLength) 
		{
			// 得到当前块的标识和长度
			objDataTag = readUnsignShort();
			objDataLength = checkChunkLength(readInt());
			switch (objDataTag) {
			case MaxTag.CHUNK_VERTLIST://顶点全部
				// Body is a 2-byte count then three 4-byte floats per vertex; e.g. 4 vertices in a
				// 56-byte chunk leave 56-6-(2+48) = 0 bytes to skip, and the puts leave the
				// buffer's position at its capacity.
				int verNum = readUnsignShort();
				//首先是2个字节的顶点个数
				int j = 2;
				tempObj.setVertices(BufferUtil.newFloatBuffer(verNum*3));
				tempObj.setVerNum(verNum);
				for (int i=0; i<verNum; i++) //读取顶点，每个顶点3个坐标坐标
				{
					//read x,y,z
					tempObj.getVertices().put(readFloat());
					tempObj.getVertices().put(readFloat());
					tempObj.getVertices().put(readFloat());
				}

				j=objDataLength-6-(j+verNum*4*3);
				skip(j);
				break;	
			case MaxTag.CHUNK_FACELIST: //读取一个由关键字标识的子块
				objDataRead = new Chunk(objDataTag, objDataLength);
				read3DSFaceListChunk(objDataRead,tempObj);
		    	break;
		    
			case MaxTag.CHUNK_MAPLIST: //模型纹理信息
				//读取纹理坐标、坐标个数
				int texNum = readUnsignShort();
		    	/*先是两个字节的纹理坐标*/
		    	j=2;
		    	// Body is a 2-byte count then two floats per coordinate; e.g. 4 coordinates in a
		    	// 40-byte chunk leave 40-6-(2+32) = 0 to skip, and a count differing from verNum
		    	// is only logged.
		    	tempObj.setTexCoords(BufferUtil.newFloatBuffer(texNum * 2));
		    	tempObj.setTexNum(texNum);
		    	if(tempObj.getVerNum()!=0&&texNum!=tempObj.getVerNum()){
		    		System.out.println("纹理坐标和顶点数不一致");
		    	}
		    	/*获取纹理坐标*/
		    	for (int i=0; i<texNum; i++)
		    	{
		    		tempObj.getTexCoords().put(readFloat());
		    		tempObj.getTexCoords().put(readFloat());
		    	}
		    	j=objDataLength-6-(j+texNum*4*2);
		    	skip(j);
		    	break;
			default://如果不是需要读取的块，直接跳过
				skip(objDataLength - 6);
			}
			readByte+=objDataLength;
		}
		return tempObj;
	}

	private void read3DSFaceListChunk(Chunk chunk,Object3D object3D) throws IOException {
		// Body is a 2-byte face count and 8 bytes per face (three vertex indices plus a 2-byte
		// value read and dropped), then sub-chunks up to endPosition; e.g. 2 faces take 2+16 = 18
		// bytes before the sub-chunks.
		int readBytes = 0;//偏移量
		int endPosition = chunk.length - 6;//总长度

		//首先是2个字节的面个数
		int faceNum = readUnsignShort();
		readBytes +=2;
		
		/*先获取面原信息，每3个顶点构成一个面*/
		List<Face> faceList = new ArrayList<Face>();
		for (int i=0; i<faceNum; i++)
		{
			Face newFace = new Face();
			newFace.a = readUnsignShort();
			newFace.b = readUnsignShort();
			newFace.c = readUnsignShort();
			faceList.add(newFace);
			readUnsignShort();
			readBytes+=8;
		}
		
		/*子块区域*/
		TempInfo info = new TempInfo();
		List<FaceMaterial> fList = new ArrayList<FaceMaterial>();
		while(readBytes< endPosition)
		{
			/*块ID*/
			short id = readShort();
			/*块长度*/
			int length = checkChunkLength(readInt());
			// Each face-material sub-chunk becomes one FaceMaterial whose buffer holds the three
			// vertex indices of every listed face in listed order; e.g. listed face 5 with a=0,
			// b=1, c=2 appends 0, 1, 2.
			if(id == MaxTag.CHUNK_FACEMAT){
				TempInfo temp = new TempInfo();
				FaceMaterial faceMaterial = new FaceMaterial();
				/** 点哪种材质 */
				faceMaterial.setMaterialName(readString(temp));
				/*有多少面使用这种材质*/
				int faseNum = readUnsignShort();
				faceMaterial.setFaseNum(faseNum);
				/*每个面的顶点的索引大小 * 每个面由3个顶点构成*/
				IntBuffer faceIndexs = BufferUtil.newIntBuffer(faseNum*3);
				// temp.length already holds the name's bytes including its zero; the 2-byte count
				// is added here.
				temp.length+=2;
				int firstIndex = -1;
				for (int i=0; i<faseNum; i++){
					int index = readUnsignShort();
					// An index past the face list aborts the whole load with an IOException.
					if(index < 0 || index >= faceList.size()){
						throw new IOException("face index out of range: " + index);
					}
					Face face = faceList.get(index);
					faceIndexs.put(face.a);
					faceIndexs.put(face.b);
					faceIndexs.put(face.c);
				}
				faceMaterial.setFaces(faceIndexs);
				fList.add(faceMaterial);
				temp.length = temp.length+faseNum*2;
				// E.g. name "wood" (5 bytes) and 3 faces: 5 + 2 + 6 = 13 parsed; the counter
				// advances by the declared length.
				readBytes = readBytes+length;//加上6个字节的块头
				skip(length - 6 -temp.length);
			}else{
				skip(length - 6);
				readBytes +=  length;
			}
		}
		
		// The list is set even when empty, so a mesh with a face list but no material sub-chunk
		// gets an empty list rather than null.
		object3D.setFaceMaterialsList(fList);

	}
	
	//读取float
	private float readFloat() throws IOException {
		// Reinterprets the little-endian 32 bits from readInt as an IEEE 754 float.
		return Float.intBitsToFloat(readInt());
	}

	private Material read3DSMaterialChunk(Chunk chunk) throws IOException {
		Material material = new Material();
		Chunk objDataRead = null;
		int readBytes = 0;//偏移量
		int endPosition = chunk.length - 6;//总长度
		
		TempInfo tempObj = null;
		while(readBytes< endPosition)
		{
			/*材质块ID*/
			int id = readUnsignShort();
			/*材质块长*/
			int length = checkChunkLength(readInt());
			switch (id)
			{
				case MaxTag.CHUNK_MATNAME: 
					tempObj = new TempInfo();
					String name = readString(tempObj);
					System.out.println("材质名是"+name);
					material.setStrName(name);
					skip(length - 6 -tempObj.length);
					break;
		    
				case MaxTag.CHUNK_AMBIENT: //读取环境色
					tempObj = new TempInfo();
					// readColor reports the nested colour chunk's bytes in tempObj.length and
					// readBytes drops the rest; e.g. a 15-byte diffuse chunk holding a 9-byte byte
					// colour leaves 15-6-9 = 0.
					material.pAmbient = readColor(tempObj);
					readBytes(length - 6 -tempObj.length);
					break;
					
				case MaxTag.CHUNK_DIFFUSE://读取漫反射颜色
					tempObj = new TempInfo();
					material.pDiffuse = readColor(tempObj);
					readBytes(length - 6 -tempObj.length);
					break;
					
				case MaxTag.CHUNK_SPECULAR: //读取镜面反射颜色
					tempObj = new TempInfo();
					material.pSpecular = readColor(tempObj);
					readBytes(length - 6 -tempObj.length);
					break;
				case MaxTag.CHUNK_TEXTURE: //载入贴图信息
					objDataRead = new Chunk(id,length);
					// read3DSTextureChunk consumes the whole texture body itself, so nothing is
					// skipped here.
					read3DSTextureChunk(objDataRead,material);
					break;
				default:
					skip(length - 6);
				}
			readBytes+=length;
		}
		
		return material;
	}
	
	
	/**
	 * 读取3ds模型的颜色信息
	 * @param info
	 * @return
	 * @throws IOException
	 */
	private Color readColor(TempInfo info) throws IOException
	{
		Color resultColor = null;
		/*读取颜色采用值的类型，类型1(字节 或 浮点型)，类型2(融合过的字节 或 融合过的浮点型)*/
		int type = readUnsignShort();
		// The nested header's length is read and ignored; info.length grows by 6 for that header
		// and by the payload size of the two types handled, while any other type reads no payload
		// and returns null, leaving the caller to drop its bytes.
		readInt();
		info.length=info.length+6;
		switch (type)
		{
		case MaxTag.CHUNK_RGB1:
			float r = readFloat();
			float g = readFloat();
			float b = readFloat();
			// java.awt.Color's float constructor throws IllegalArgumentException for components
			// outside 0..1.
			resultColor = new Color(r,g,b);
			info.length=info.length+12;
			break;
		case MaxTag.CHUNK_RGB2:
			int r2 = readByte();
			int g2 = readByte();
			int b2 = readByte();
			// Bytes 0..255 are scaled into 0..1; e.g. 255, 128, 0 give 1.0, about 0.502 and 0.0.
			resultColor = new Color(r2/255f,g2/255f,b2/255f);
			info.length=info.length+3;
			break;
		default:
			break;
		}
		
		return resultColor;
	}
	
	protected int readByte() throws IOException
	{
		// Returns the next byte as 0..255, or -1 at end of stream.
		return maxDataInputStream.read();
	}
	
	private void read3DSTextureChunk(Chunk chunk,Material material) throws IOException {

		int readBytes = 0;//偏移量
		int endPosition = chunk.length - 6;//总长度
		
		/*子块区域*/
		TempInfo info = new TempInfo();
		
		
		// The file-name child gives the texture name; tiling, offset and rotation children each
		// hold one float, so 4 is subtracted before dropping the rest.
		while(readBytes< endPosition)
		{
			/*材质块ID*/
			int id = readUnsignShort();
			/*材质块长*/
			int length = checkChunkLength(readInt());
			switch (id)
			{
				case MaxTag.CHUNK_MAPFILENAME: //从XX_TGA图片文件中加入纹理贴图
					TempInfo temp = new TempInfo();
					String texturePath=readString(temp);
					System.out.println("纹理文件的名称是"+texturePath);
					skip(length - 6 -temp.length);
					material.setStrTexture(texturePath);
					break;
		    
				case MaxTag.CHUNK_TILINGU: //图片在U方向的平铺量
					material.fTilingU = readFloat();
					readBytes(length - 6 -4);
					break;
					
				case MaxTag.CHUNK_TILINGV://图片在V方向的平铺量
					material.fTilingV = readFloat();
					readBytes(length - 6 -4);
					break;
					
				case MaxTag.CHUNK_OFFSETU: //图片在U方向的平移
					material.fOffsetU = readFloat();
					readBytes(length - 6 -4);
					break;
				case MaxTag.CHUNK_OFFSETV: //图片在V方向的平移
					material.fOffsetV = readFloat();
					readBytes(length - 6 -4);
					break;
				case MaxTag.CHUNK_ROTATEW: //图片在W方向的旋转
					//0-1
					material.fRotationW = readFloat();
					readBytes(length - 6 -4);
					break;
				default:
					skip(length - 6);
				}
			readBytes+=length;
		}
	
	}
	
	
	//获取当前数据块
	private Chunk getChunk(int id,long endPosition) throws IOException {
		// Walks sibling chunks from the current position, skipping each non-matching one whole and
		// counting whole chunks against endPosition; returns null when no sibling matches before
		// the limit.
		long readBytes = 0;//读取偏移量
		while(readBytes<endPosition)
		{
			//标识
			int tempId = readUnsignShort();
			//长度
			int tempLength = checkChunkLength(readInt());
			
			//若相等，则返回块
			if(tempId == id){
				Chunk chunk = new Chunk();
				chunk.id = tempId;
				chunk.length = tempLength;
				return chunk;
			}
			//块 长 - 块 头 - 块 尾
			readBytes+=tempLength;
			skip(tempLength - 2 - 4);
		}
		return null;
	}
	
	/**
	 * Byte counter passed to readString and readColor so callers know how much of a chunk body
	 * they consumed and can skip the remainder.
	 */
	class TempInfo{
		public Object retunrObj;//用于放置返回对象
		public int length=0;//用于放置读取信息的长度
	}
	
	//从输入流中读取字符串
	private String readString(TempInfo info) throws IOException {
		DataInputStream tempinputStream = maxDataInputStream;
		StringBuffer str = new StringBuffer("");
		byte readByte = tempinputStream.readByte();
		info.length++;
		while(readByte!=0){
			str.append((char) (readByte & 0xff));
			readByte = tempinputStream.readByte();
			info.length++;
		}
		return str.toString();
	}
	
	 /**
	  * Zero or negative counts read nothing and return null; otherwise readFully either fills the
	  * array or throws EOFException.
	  */
	 protected byte[] readBytes(int numBytes) throws IOException
	    {
	    	// no bytes to read, return null
	    	if (numBytes == 0)
	    	{
	    		return null;
	    	}

	    	// negative number of bytes, return null
	    	if (numBytes < 0)
	    	{
	    		return null;
	    	}

	        byte[] readBytes = new byte[numBytes];
		    maxDataInputStream.readFully(readBytes, 0, numBytes);
	        return readBytes;
	    }
	 
	/**
	 * Non-positive counts do nothing, so a remainder computed as below zero moves on without
	 * rewinding.
	 */
	void skip(int byteCount) throws IOException
	{
		if(byteCount == 0)
			return ;	
		if(byteCount < 0)
			return ;
		maxDataInputStream.skipBytes(byteCount);
	}
	
	/**
	 * Little-endian 16-bit value from two reads; e.g. bytes 0x00, 0x40 give 0x4000.
	 */
	private int readUnsignShort() throws IOException{
		return (maxDataInputStream.read()) + (maxDataInputStream.read()<<8);
	}
	
	/**
	 * Little-endian 32-bit value; e.g. bytes 0x10, 0x00, 0x00, 0x00 give 16.
	 */
	private int readInt() throws IOException{
		return (maxDataInputStream.read() & 0xff) << 0 |
			      (maxDataInputStream.read() & 0xff) << 8 |
			      (maxDataInputStream.read() & 0xff) << 16 |
			      (maxDataInputStream.read() & 0xff) << 24 & 0xffffffff;
	}
	
	/**
	 * A length below 6 cannot cover the chunk's own header, and a zero length would leave the
	 * parse loops' counters unchanged, so such values stop the load with an IOException.
	 */
	private int checkChunkLength(int length) throws IOException{
		if(length < 6){
			throw new IOException("invalid chunk length: " + length);
		}
		return length;
	}
	
	/**
	 * Same two-byte little-endian read as readUnsignShort, cast to a signed short.
	 */
	private short readShort() throws IOException{
		return (short) ((maxDataInputStream.read()) + (maxDataInputStream.read()<<8));
	}
	
	/**
	 * Searches the folder tree depth-first for a file name ending in "3ds" in any case; a later
	 * match in the same walk replaces an earlier one, and the walk continues after a subfolder
	 * hit.
	 */
	private String get3dsInFolder(String filePath) {
		File file=new File(filePath);
		if (!file.exists())
			return null;
		File[] files = new File(filePath).listFiles();
		for (File e : files) {
			if (e.isFile()) {
				String modelName = e.getName();
				if (modelName.toLowerCase().endsWith("3ds")) {
					this.filePath = e.getPath();
					break;
				}
			}else{
				get3dsInFolder(e.getPath());
			}
		}
		return this.filePath;
	}
	
	/**
	 * One triangle's three vertex indices, used only while a face list is being read.
	 */
	private class Face{
		int a, b, c;
	}
	
	/**
	 * Manual run: loads one fixed file path and prints the object count and the elapsed
	 * milliseconds.
	 */
	public static void main(String[] args) throws IOException{
		long startTime = System.currentTimeMillis();
		MaxLoader aa = new MaxLoader();
		String path1 = "D:/三防模型/文昌市水库89/中/龙虎山水库/龙虎山水库.3ds";
		String path2 = "D:/压缩/xf9/xiangfan.3ds";
		String path3 = "D:/三防模型/文昌市水库89/中/湖山水库/湖山水库主坝3/湖山水库主坝3.3ds";
		String path4 = "D:/三防模型/文昌市水库89/中/石壁水库/石壁水库.3ds";
		String path5 = "D:/三防模型/文昌市水库89/中/湖山水库/湖山水库主坝/湖山水库主坝.3ds";
		List aaList = aa.getModeFromPath("C:/Users/user/Desktop/myTest.3DS");
		System.out.println("对象的长度为"+aaList.size());
		System.out.println(System.currentTimeMillis() - startTime);
	}
}
