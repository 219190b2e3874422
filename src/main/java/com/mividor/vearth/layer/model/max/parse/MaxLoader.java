/*
 * Reads a 3DS model from a local file, from the first .3ds file found under a folder, or from an
 * http/file: URL, and returns its triangle meshes as Object3D objects. The stream is walked as
 * nested chunks, each headed by a little-endian 2-byte id and a 4-byte length that counts its own
 * 6 header bytes. getModeFromPath finds the main and editor chunks, loadData passes mesh and
 * material chunks to their readers, and every other chunk is skipped by its length. All readers
 * share maxDataInputStream, so each must consume exactly its chunk's bytes or the next header is
 * read from the wrong place. After parsing, reBuildMaterial gives face groups the texture file and
 * baseDir of their named material.
 */
package com.mividor.vearth.layer.model.max.parse;

import com.jogamp.common.nio.Buffers;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.zip.ZipFile;

public class MaxLoader {
	private DataInputStream maxDataInputStream;
	private ZipFile zip;
	
	/**
	 * Directory prefix of the model, ending in a separator, handed to each textured FaceMaterial.
	 */
	private String baseDir;
	
	/**
	 * Materials from every 0xAFFF chunk, matched by name against face groups in reBuildMaterial;
	 * never cleared between loads.
	 */
	List<Material> materialList = new ArrayList<Material>();
	/**
	 * Meshes from every 0x4000 chunk in stream order; this list itself is returned, and it is
	 * never cleared between loads.
	 */
	List<Object3D> geometryList = new ArrayList<Object3D>();

	/**
	 * Being a field, it carries a match found in a nested get3dsInFolder call back up to the outer
	 * call.
	 */
	private String filePath = null;
	

	public MaxLoader(){
		zip = null;
	}
	
	
	/**
	 * Returns null when the path names nothing, no .3ds file is found under a folder, the main or
	 * editor chunk is missing, or any exception is thrown; the stream is closed in every case.
	 */
	public List<Object3D> getModeFromPath(String path){
		try {
			File file = new File(path);
			// A model named by a URL (http, or file under a file: code base) is read through the URL.
			if(file.exists()||path.startsWith("http")||path.startsWith("file:")){
				
				// Keeps everything up to the last '/', e.g. "a/b/m.3ds" gives "a/b/"; with no '/'
				// lastIndexOf gives -1, the prefix is empty and the Windows separator is tried.
				baseDir = path.substring(0,path.lastIndexOf("/")+1);
				if ("".equals(baseDir)) {
					baseDir = path.substring(0,path.lastIndexOf("\\")+1);
				}

				if(path.startsWith("http")||path.startsWith("file:")){
					URL url = new URL(path);
					maxDataInputStream = new DataInputStream(url.openConnection().getInputStream());
				}else if (file.isFile()) {
					maxDataInputStream = new DataInputStream(new FileInputStream(file));
				}else{
					// For a folder, the first .3ds file found becomes the path and its parent
					// folder becomes baseDir.
					path = get3dsInFolder(path);
					if(path == null){
						return null;
					}
					baseDir = new File(path).getParent()+File.separator;
					maxDataInputStream = new DataInputStream(new FileInputStream(path));
				}
				
				if(maxDataInputStream == null){
					return null;
				}
				
				//首先获得主块 (0x4D4D)
				Chunk chunk = getChunk(0x4D4D, maxDataInputStream.available());
				// getChunk returns after consuming only the 0x4D4D header, so the stream now sits
				// at the start of that chunk's body.
				if(chunk == null){
					System.err.println("读取3ds文件出错:找不到主块!");
					return null;
				}
				
				//取得主数据 (0x3D3D)
				chunk = getChunk(0x3D3D, chunk.length);
				// The editor chunk is searched for only among the main chunk's children, bounded
				// by the main chunk's length.
				if(chunk == null){
					System.err.println("读取3ds文件出错:找不到主数据块!");
					return null;
				}
				// Both lists are filled before reBuildMaterial runs, since materials may come
				// after the objects that use them.
				loadData(chunk);
				
				reBuildMaterial();
				
			}else{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(maxDataInputStream != null){
				try {
					maxDataInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(zip != null){
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}
		return geometryList;
	}
	
	/**
	 * For each face group with a non-empty name, the first material of that name whose texture
	 * passes isRelativeToBase supplies the texture name and baseDir; other groups, and objects
	 * without a face list, are left unchanged.
	 */
	private void reBuildMaterial(){
		int n=0;
		for (Object3D obj : geometryList) {
			if(obj.getFaceMaterialsList() == null){
				continue;
			}
			for (FaceMaterial facemat : obj.getFaceMaterialsList()) {
				if(!"".equals(facemat.getMaterialName())){
					for (Material mat : materialList) {
						if(facemat.getMaterialName().equals(mat.getStrName())&&(mat.getStrTexture()!=null)&&isRelativeToBase(mat.getStrTexture())){
							facemat.setTextureName(mat.getStrTexture());
							facemat.setBaseDir(baseDir);
							break;
						}
					}
				}
			}
			n++;
		}
		System.out.println(geometryList.size());
	}
	
	/**
	 * After turning backslashes into slashes, rejects a leading slash, any colon and any ".."
	 * segment: "maps\wood.jpg" passes, while "C:\wood.jpg", "/wood.jpg" and "../wood.jpg" fail.
	 */
	private static boolean isRelativeToBase(String name){
		String n = name.replace('\\', '/');
		if(n.startsWith("/") || n.indexOf(':') >= 0){
			return false;
		}
		for (String part : n.split("/")) {
			if("..".equals(part)){
				return false;
			}
		}
		return true;
	}
	/**
	 * Reads children until their summed full lengths reach the body size (length - 6); each case
	 * must leave the stream at its child's end so the next header lines up.
	 */
	private void loadData(Chunk chunk) throws IOException{
		int nFileBytesLength = chunk.length;
		int temp = nFileBytesLength - 6;
		int nTempLength = 0;
		int nChunkID;
		int nChunkLength;
		while (nTempLength < temp) {
			nChunkID = readUnsignShort();
			nChunkLength = readInt();

			switch (nChunkID) 
			{
			case 0x4000: // object block
				Chunk newChunk = new Chunk(nChunkID, nChunkLength);
				Object3D object = read3DSObjectChunk(newChunk);
				if(object != null){
					geometryList.add(object);
				}
				
				break;
			case 0xAFFF: // material block
				newChunk = new Chunk(nChunkID, nChunkLength);
				Material material = read3DSMaterialChunk(newChunk);
				if(material != null){
					materialList.add(material);
				}
				break;
			default:
				skip(nChunkLength - 6);
				break;
			}
			// The full child length, header included, is added, matching how the body size is
			// measured.
			nTempLength += nChunkLength;
		}
	}
	/**
	 * The body is a zero-terminated name then one sub-chunk; any kind other than 0x4100 is skipped
	 * to the end of the object and null is returned, so loadData adds nothing.
	 */
	private Object3D read3DSObjectChunk(Chunk chunk) throws IOException{
		Object3D object = null;
		int nTempLength = 0;
		int nBytesCount = chunk.length - 6;
		int nOldTempLength;
		nOldTempLength = 0;
		TempInfo info = new TempInfo();
		readString(info);
		nTempLength+=info.length;
		int nChunkID = readUnsignShort();
		int nChunkLength = readInt();
		// The loop below reads the mesh chunk's children directly, bounded by the object chunk's
		// body rather than the mesh chunk's own length.
		nTempLength+=6;
		// only triangular mesh objects (0x4100) are read
		if(nChunkID != 0x4100){
			skip(nBytesCount - nTempLength);
			return null;
		}
		
		// A mesh header that reaches the end of the object body leaves nothing to read.
		if(nTempLength >= nBytesCount){
			return null;
		}
		object = new Object3D();
		
		while (nTempLength < nBytesCount) 
		{
			nChunkID = readUnsignShort();
			nChunkLength = readInt();
			switch (nChunkID) 
			{
			case 0x4110: // vertex list
				// A 2-byte count, then x, y, z floats of 12 bytes per vertex; e.g. 100 vertices
				// take 2 + 1200 bytes, and anything the chunk holds beyond that is skipped.
				int num = readUnsignShort();
				int vertTemp = 2;
				object.setVertices(Buffers.newDirectFloatBuffer(num*3));
				object.setVerNum(num);
				for(int i = 0; i < num; i++){
					object.getVertices().put(readFloat());
					object.getVertices().put(readFloat());
					object.getVertices().put(readFloat());
				}
				
				skip(nChunkLength - 6 - (vertTemp + 12 * num));
				break;
			case 0x4120: // face list
				read3DSFaceListChunk(new Chunk(nChunkID,nChunkLength), object);
				break;
			case 0x4140: // texture coordinates
				// u, v pairs of 8 bytes each; the count is compared with the vertex count only if
				// vertices came first, and a mismatch is only printed.
				num = readUnsignShort();
				int unTemp = 2;
				object.setTexCoords(Buffers.newDirectFloatBuffer(num*2));
				object.setTexNum(num);
				if(object.getVerNum() != 0&&(num != object.getVerNum())){
					System.out.println("纹理坐标和顶点数不一致");
				}
				for(int i = 0; i < num; i++){
					object.getTexCoords().put(readFloat());
					object.getTexCoords().put(readFloat());
				}
				
				skip(nChunkLength - 6 - (unTemp + 8 * num));
				break;
			default:
				skip(nChunkLength - 6);
				break;
			}
			nTempLength += nChunkLength;
			
		}
		
		return object;
	}
	

	
	/**
	 * One triangle's vertex indices, kept until the face material chunks turn face numbers into
	 * index triples.
	 */
	private class Face{
		int vertexA;
		int vertexB;
		int vertexC;
	}
	
	/**
	 * The body holds a 2-byte face count, then 8 bytes per face (three 2-byte indices and a flag
	 * word), then sub-chunks; temp counts bytes used against face_temp, which is length - 6.
	 */
	private void read3DSFaceListChunk(Chunk chunk, Object3D _object)throws IOException {
		int temp = 0;
		
		int face_temp = chunk.length - 6;
		int faceNum = readUnsignShort();
		temp+=2;
		
		List<Face> listFace = new ArrayList<Face>();
		for (int i = 0; i < faceNum; i++) {
			Face face = new Face();
			face.vertexA = readUnsignShort();
			face.vertexB = readUnsignShort();
			face.vertexC = readUnsignShort();
			listFace.add(face);
			// face flags
			readUnsignShort();
			temp+=8;
		}
		
		TempInfo info2 = new TempInfo();
		List<FaceMaterial> facemat_temp = new ArrayList<FaceMaterial>();
		while (temp < face_temp) {
			// The id is read signed, so ids of 0x8000 or more come out negative; 0x4130 is below
			// that and still compares equal.
			short shiChunkID = readShort();
			int nChunkLength = readInt();
			// only face material chunks (0x4130) are read
			if(shiChunkID != 0x4130){
				skip(nChunkLength - 6);
				temp += nChunkLength;
				continue;
			}
			
			info2 = new TempInfo();
			FaceMaterial facemat = new FaceMaterial();
			facemat.setMaterialName(readString(info2));
								
			// Each face number is expanded to its three vertex indices, so a group of 2 faces
			// gives 6 ints; a number not below faceNum makes listFace.get throw, and the load
			// returns null.
			int matFaceNum = readUnsignShort();
			facemat.setFaseNum(matFaceNum);
			IntBuffer indexs = Buffers.newDirectIntBuffer(matFaceNum*3);
			info2.length += 2;
			int index = -1;
			for (int i = 0; i < matFaceNum; i++) {
				index = readUnsignShort();
				Face face = listFace.get(index);
				indexs.put(face.vertexA);
				indexs.put(face.vertexB);
				indexs.put(face.vertexC);
			}
			facemat.setFaces(indexs);
			facemat_temp.add(facemat);
			// info2.length now counts name, terminator, count and 2 bytes per face, so the skip
			// drops only bytes beyond them.
			info2.length += 2*matFaceNum;
			temp += nChunkLength;
			skip(nChunkLength - 6 - info2.length);	
		}
		
		// Set even without any 0x4130 chunk, giving an empty list.
		_object.setFaceMaterialsList(facemat_temp);
	}
	
	/**
	 * Reinterprets the little-endian int as IEEE 754 float bits.
	 */
	private float readFloat() throws IOException {
		return Float.intBitsToFloat( readInt());
	}
	
	/**
	 * A Material is returned even without a name chunk; its null name then never matches in
	 * reBuildMaterial.
	 */
	private Material read3DSMaterialChunk(Chunk chunk) throws IOException
	{
		Material material = new Material();
        int nTempLength = 0;
        int nBytesCount = chunk.length -6;
        int nChunkID;
        int nChunkLength;
        String name;
        TempInfo info;
        while (nTempLength < nBytesCount) 
        {
            nChunkID	= readUnsignShort();
            nChunkLength = readInt();
            switch (nChunkID) 
            {
                case 0xA000: // material name
                	info = new TempInfo();
                	name = readString(info); 
                	System.out.println("材质名是"+name);
                	material.strName = name;
                	skip(nChunkLength-6-info.length);
                     break;            
                case 0xA010: // ambient color
                	info = new TempInfo();
                	material.pAmbient = readColor(info);
                	// info.length holds the bytes readColor consumed from the nested colour chunk;
                	// the rest of this chunk is dropped.
                	readBytes((nChunkLength - 6) - info.length);
                    break;
                case 0xA020: // diffuse color
                	info = new TempInfo();
                	material.pDiffuse = readColor(info);
                	readBytes((nChunkLength - 6) - info.length);
                    break;
                case 0xA030: // specular color
                	info = new TempInfo();
                	material.pSpecular = readColor(info);
                	readBytes((nChunkLength - 6) - info.length);
                    break;
                case 0xA200: // texture map
                	read3DSTextureChunk(new Chunk(nChunkID,nChunkLength), material);
                	break;
                default:
                	skip(nChunkLength - 6);
                	break;
            }

            nTempLength	+= nChunkLength;

        }

        return material;
    }
	
	/**
	 * 0x0010 holds three floats used as 0..1 components, and one outside that range makes Color
	 * throw; 0x0011 holds three bytes scaled by 255, e.g. 255,128,0 becomes 1.0,0.502,0.0. Any
	 * other id gives null and counts only 6 bytes, so the caller's readBytes consumes its body.
	 */
	private Color readColor(TempInfo info) throws IOException{
		int	nRed;
		int nGreen;
		int nBlue;
		
		Color colorTemp = null;
        int	nChunkID;
        int	nLength;
		nChunkID	= readUnsignShort();
		nLength	= readInt();
		info.length +=6;
        switch (nChunkID) 
        {
            //float format
            case 0x0010:
            	float orlR, orlG, orlB; 
            	orlR = readFloat();
            	orlG = readFloat();
            	orlB = readFloat();
            	colorTemp = new Color(orlR,orlG,orlB);
				info.length += 12;
            	break;
            //byte format
            case 0x0011:
            	nRed = readByte();
            	nGreen = readByte();
            	nBlue = readByte();
            	colorTemp = new Color(nRed/255f,nGreen/255f,nBlue/255f);
                info.length += 3;
                break;
        }

        return colorTemp ;
    }
	
	/**
	 * Returns 0..255, or -1 at end of stream, unlike DataInputStream.readByte.
	 */
	protected int readByte() throws IOException {
		return maxDataInputStream.read();
	}

	/**
	 * The map file name is lower-cased before being stored; each tiling, offset or rotation chunk
	 * starts with one float, and its remaining length - 10 bytes are dropped.
	 */
	private void read3DSTextureChunk(Chunk chunk, Material material)throws IOException{
		TempInfo info2;
		int nBytesCount = chunk.length - 6;
		int nTempLength = 0;
		info2 = new TempInfo();
		while (nTempLength < nBytesCount) 
		{
			int nChunkID = readUnsignShort();
			int nChunkLength = readInt();
			String str2DMapName;
			switch (nChunkID) 
			{
			case 0xA300: // map file name
				info2 = new TempInfo();
				str2DMapName = readString(info2);
				System.out.println("纹理文件的名称是"+str2DMapName);
				skip(nChunkLength - 6 - info2.length);
				material.strTexture = str2DMapName.toLowerCase();
				break;
			case 0xA354: // u scale
				material.fTilingU = readFloat();
				readBytes(nChunkLength - 10);
				break;
			case 0xA356: // v scale
				material.fTilingV = readFloat();
				readBytes(nChunkLength - 10);
				break;
			case 0xA358: // u offset
				material.fOffsetU = readFloat();
				readBytes(nChunkLength - 10);
				break;
			case 0xA35A: // v offset
				material.fOffsetV = readFloat();
				readBytes(nChunkLength - 10);
				break;
				
			case 0xA35C: // rotation angle
				material.fRotationW = readFloat();
				readBytes(nChunkLength - 10);
				break;
			default:			
				skip(nChunkLength-6);
				break;
			}

			nTempLength += nChunkLength;

		}
	}
	
	/**
	 * A byte counter passed by reference so readString and readColor can report what they
	 * consumed; callers subtract it to skip the rest of a chunk.
	 */
	class TempInfo {
		public Object retunrObj;
		public int length = 0;
	}

	/**
	 * On a match only the 6-byte header is consumed; otherwise the body is skipped and cur grows
	 * by the full length, so null is returned once the byte budget is spent.
	 */
	private Chunk getChunk(int id,long length) throws IOException{
		long cur = 0;
		int chunkID, chunkLength;
		while (cur < length) {
			chunkID = readUnsignShort();
			chunkLength = readInt();
			if(chunkID == id){
				Chunk chunk = new Chunk();
				chunk.id = chunkID;
				chunk.length = chunkLength;
				return chunk;
			}
			cur += chunkLength;
			skip(chunkLength - 2 - 4);
		}
		return null;
	}
	
	/**
	 * Each byte up to a zero maps to the char of the same value; the terminator is counted but not
	 * appended, so "box" plus its zero adds 4, and end of stream throws EOFException.
	 */
	private String readString(TempInfo info) throws IOException{
		DataInputStream ds = maxDataInputStream;
		int c;
		StringBuffer sb = new StringBuffer("");
		c = ds.readByte();
		info.length++;
		while (c != 0) {
			sb.append( (char) (c & 0xff));
			c = ds.readByte();
			info.length++;
		}
		return sb.toString();
	}
	

	

	/**
	 * Reads exactly size bytes or throws EOFException; zero or negative sizes read nothing and
	 * return null.
	 */
	protected byte[] readBytes(int size) throws IOException {
		if(size == 0){
			return null;
		}
		if(size < 0){
			return null;
		}
		byte[] bytes = new byte[size];
		maxDataInputStream.readFully(bytes,0,size);
		return bytes;
	}
	
	/**
	 * skipBytes may skip fewer bytes than asked, so it loops; when it skips none, one byte is read
	 * to tell a stall from end of stream.
	 */
	void skip(int size) throws IOException{
		if(size == 0){
			return ;
		}
		if(size < 0){
			return;
		}
		while (size > 0) {
			int n = maxDataInputStream.skipBytes(size);
			if (n <= 0) {
				if (maxDataInputStream.read() < 0) {
					throw new EOFException();
				}
				n = 1;
			}
			size -= n;
		}
	}
	
	/**
	 * Low byte first: bytes 0x4D,0x4D give 0x4D4D and 0x00,0x40 give 0x4000.
	 */
	private int readUnsignShort()throws IOException {
		return (int) (maxDataInputStream.read() + (maxDataInputStream.read() << 8));
	}
	
	/**
	 * Least significant byte first, e.g. 0x10,0x00,0x00,0x00 gives 16; a -1 from any read() means
	 * end of stream.
	 */
	private int readInt() throws IOException{
		int b1 = maxDataInputStream.read();  
        int b2 = maxDataInputStream.read(); 
        int b3 = maxDataInputStream.read(); 
        int b4 = maxDataInputStream.read(); 
        if ((b1 | b2 | b3 | b4) < 0) {
        	throw new EOFException();
        }
        return ((b4 & 0xFF) << 24) | ((b3 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | ((b1 & 0xFF) << 0); 
	}
	
	/**
	 * Same byte order as readUnsignShort, narrowed to a signed 16-bit value.
	 */
	private short readShort() throws IOException{
		return (short)(maxDataInputStream.read() + (maxDataInputStream.read() << 8));
	}
	

	/**
	 * Walks the folder tree in listFiles order, stopping a folder's loop at its first file whose
	 * lower-cased name ends in "3ds"; returns null for a missing path, otherwise whatever filePath
	 * holds afterwards.
	 */
	private String get3dsInFolder(String path){
		
		if(!(new File(path).exists())){
			return null;
		}
		
		for (File f: new File(path).listFiles()) {
			if(f.isFile()){
				if(f.getName().toLowerCase().endsWith("3ds")){
					filePath = f.getPath();
					break;
				}
			}else{
				get3dsInFolder(f.getPath());
			}
		}
		
		return filePath;
	}
	
	
	/**
	 * Loads one model by URL and prints the object count and elapsed milliseconds.
	 */
	public static void main(String[] args) throws IOException {
		long t = System.currentTimeMillis();
		MaxLoader loader = new MaxLoader();
				
		String url = "D:/三防模型/文昌市水库89/中/龙虎山水库/龙虎山水库.3ds";
		String url2 = "D:/压缩/xf9/xiangfan.3ds";
		String url3 = "D:/三防模型/文昌市水库89/中/湖山水库/湖山水库主坝3/湖山水库主坝3.3ds";
		
		String dengshi = "D:/三防模型/文昌市水库89/中/石壁水库/石壁水库.3ds";
		String dengshi2 = "D:/三防模型/文昌市水库89/中/湖山水库/湖山水库主坝/湖山水库主坝.3ds";
		String myTest = "C:/Users/user/Desktop/myTest.3DS";
		
		String plane = "http://localhost:8080/VEDemo/model/plane/RaytheonA36Bonanza.3ds";
		
		List<Object3D> objList = loader.getModeFromPath(plane);
		
		System.out.println("对象的长度为"+objList.size());
		
		System.out.println(System.currentTimeMillis() - t);
	}

}
