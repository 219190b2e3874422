/*
 * Reads a COLLADA file with SAX and collects the text of each init_from element nested in an image
 * element, which are texture paths relative to the dae. The calls run in this order:
 * getImagePathList, then getUniqueImageFolder to reduce the paths to distinct folders, then
 * calZipFolders to map the dae and each folder to a path relative to their deepest shared ancestor
 * directory, then getCommonFolderPath. getImagePathList parses with a fresh handler, so it does
 * not touch this instance's parse flags. The folder set and the common path are kept on the
 * instance that is called, and newInstance hands out one static instance.
 */
package com.mividor.vearth.layer.model.util.publish.parse;

import gov.nasa.worldwind.util.Logging;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DaeImagePathParser extends DefaultHandler
{
	private String IMAGE_TAG="image";
	private String IMAGE_PATH_TAG="init_from";
	/**
	 * True between an image start tag and its end tag. Only init_from elements inside an image are
	 * collected.
	 */
	private boolean beginImage=false;
	private boolean beginImagePath=false;
	private List<String> imagePathList=new ArrayList<String>();
	private Set<String> imageFolderList=new HashSet<String>();
	/**
	 * Gathers text across several characters callbacks, since SAX may deliver one element's text
	 * in pieces.
	 */
	private StringBuilder imagePath=new StringBuilder();
	private static DaeImagePathParser parser=new DaeImagePathParser();
	/**
	 * Set by calZipFolders and returned as a platform path, without the slash conversion used for
	 * the map.
	 */
	private String CommonFolderPath=null;

    public static DaeImagePathParser newInstance()
    {
        return parser;
    }

	/**
	 * 获取dae模型文件中图片的路径,路径以相对路径的形式存在，相对于dae文件的路径
	 */
	public List<String> getImagePathList(String filePath)
	{
	    // Returns null for a null, empty or missing path. A parse failure is logged, and the paths
	    // collected before it are returned.
	    if (filePath == null || filePath.equals("")) return null;

        File file = new File(filePath);
        if (!file.exists()) return null;

        BufferedInputStream bis = null;
        // A new handler per call keeps the flags and buffer from earlier parses out of this
        // result.
        DaeImagePathParser handler = new DaeImagePathParser();

        try
        {
            bis = new BufferedInputStream(new FileInputStream(filePath));
            SAXParserFactory parserf = SAXParserFactory.newInstance();
            // 禁止解析外部实体
            parserf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // External general and parameter entities are switched off before the dae is parsed.
            parserf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = parserf.newSAXParser();

            // 使用parse()方法完成XML文档内容的读取,将会触发相对应的事件方法,他们的功能是在方法中决定的,
            // 而方法是在继承DefaultHandler类重写的方法. 参数2为继承重写DefaultHandler类的对象
            parser.parse(bis, handler);

        } catch (Exception e)
        {
            Logging.logger().severe(e.getMessage());
        } finally
        {
            if (null != bis)
            {
                try
                {
                    bis.close();
                } catch (IOException e)
                {
                    Logging.logger().severe(e.getMessage());
                }

            }
        }
        return handler.imagePathList;
	}
	
	/**
	 * 获取去重后的图片路径列表，列表中的字符串表示的路径是指向图片的文件夹，该文件夹下存放的就是dae模型文件所要的图片
	 */
	public Set<String> getUniqueImageFolder(List<String> lstImagePath)
	{
		// Returns null for a null or empty list, not an empty set.
		if (lstImagePath == null || lstImagePath.size() == 0) return null;
		
		// The shared instance is used for one model after another: only this model's folders count.
		imageFolderList.clear();
		for(String path:lstImagePath)
		{
			// A texture beside the dae has no folder of its own and is zipped as a file.
			imageFolderList.add(new File(path).getParent()==null?path:new File(path).getParent());
		}
		// The returned set is this instance's field, so the next call on the same instance clears
		// it.
		return imageFolderList;
	}

	/**
	 * 根据这些图片需要的文件夹路径，放在模型目录中，计算需要放入模型压缩包目录下的绝对路径
	 * @return dae模型以及所有图片的文件夹在模型压缩包目录下的绝对路径
	 */
	public Map<String, String> calZipFolders(String fileName,Set<String> setFolders)
	{
		try {
		//设置相对路径为绝对路径
		Set<String> newFolderSet=new HashSet<String>();
		if(setFolders!=null)
		for(String folder:setFolders)
		{
			// Each folder is resolved against the dae's directory and canonicalized, with
			// backslashes turned into slashes. For example, the dae /m/a/model.dae with folder
			// "../tex" gives /m/tex.
			newFolderSet.add(new File(new File(fileName).getParentFile(),folder).getCanonicalPath().replaceAll("\\\\", "/"));
		}
		
		// The search starts at the dae's own directory. With no folders, the loop below accepts it
		// at once.
		String common=new File(fileName).getParent();
		boolean isCommon;
		//计算集合中所有路径的最长的公共子路径
		while(new File(common).getParent()!=null)
		{
			// Each round tests whether every folder lies at or below common, and otherwise climbs
			// one level. For /m/a/model.dae and /m/tex, /m/a fails, and /m is then accepted. The
			// search ends at a root.
			isCommon=true;
			for(String folder:newFolderSet)
			{
				String temp=folder;
				boolean isMatched=false;
				do
				{
					// File.compareTo compares pathnames as strings, so this does not check whether
					// the two are the same file on disk.
					if(new File(common).compareTo(new File(temp))==0)
					{
						isMatched=true;
						break;
					}
					else
					{
						temp=new File(temp).getParent();
					}
				}while(temp!=null);
				
				if(isMatched==false)
				{
					isCommon=false;
					break;
				}
			}
			
			if(isCommon)
			{
				break;
			}
			else
			{
				common=new File(common).getParent();
			}
		}
		
		Map<String, String> zipFolderMap=new HashMap<String, String>();
		// The value is the part of the path after the common prefix, so it keeps its leading
		// slash. In the example above, the dae maps to "/a/model.dae" and /m/tex maps to "/tex".
		zipFolderMap.put(fileName, fileName.substring(common.replaceAll("\\\\", "/").length()));
		for(String folder:newFolderSet)
		{
			zipFolderMap.put(folder, folder.substring(common.replaceAll("\\\\", "/").length()));
		}
		CommonFolderPath=common;
		return zipFolderMap;
		}
		catch(Exception ex)
		{
		    Logging.logger().severe(ex.getMessage());
			// An I/O failure while resolving canonical paths gives null and leaves
			// CommonFolderPath unchanged.
			return null;
		}
	}
	
	 public void characters(char[] ch, int start, int length) throws SAXException {
		 // Text is kept only while inside an init_from that belongs to an image.
		 if(beginImagePath) {
			 String value=new String(ch, start, length);
			 imagePath.append(value);
		 }
     }
	 /**
	  * 遇到结束标记的时候，会调用这个方法。qName为结束标签名字
	  */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String name=qName.intern();
		// Leaving an image clears the flag, so an init_from outside any image is ignored.
		if(name.equalsIgnoreCase(IMAGE_TAG))
		{
			beginImage=false;
		}
		if(beginImage&&name.equalsIgnoreCase(IMAGE_PATH_TAG))
		{
			// The raw element text is stored as-is, and the buffer is cleared for the next path.
			imagePathList.add(imagePath.toString());
			imagePath.delete(0, imagePath.length());
			beginImagePath=false;
		}
	}

	/**
	 * 遇到开始标记的时候，会调用这个方法。qName为标签的名字，atts: 以键值对的形式返回属性值列表
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		String name=qName.intern();
		if(name.equalsIgnoreCase(IMAGE_TAG))
		{
			beginImage=true;
		}
		if(beginImage&&name.equalsIgnoreCase(IMAGE_PATH_TAG))
		{
			beginImagePath=true;
		}
	}

	public String getCommonFolderPath() {
		return CommonFolderPath;
	}
	/**
	 * Runs the three steps on a fixed local dae file and prints a completion message.
	 */
	public static void main(String[] args)
	{
		String filePath="C:/Users/user/Desktop/新建文件夹/model.dae";
		
		DaeImagePathParser daeIMagePathParser=new DaeImagePathParser();
		List<String> lstpath=daeIMagePathParser.getImagePathList(filePath);
		Set<String> set=daeIMagePathParser.getUniqueImageFolder(lstpath);
		daeIMagePathParser.calZipFolders(filePath, set);
		System.out.println("解析完成");
	}
}
