package com.mividor.vearth.layer.model.util.publish.util;

import gov.nasa.worldwind.util.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * Packs a model into a zip and writes the placement file that goes inside it. One of the zip
 * methods builds the archive at outputFolderPath through a CompressFile. Then
 * createModelDescriptionFile writes model.xml into the zip's folder, adds it to the archive as
 * model.xml and deletes the loose copy, so it must run after the zip exists. Errors in these steps
 * are logged or printed and are not passed to the caller.
 */
public class ModelFileTransfer {
	private String inputFolderPath = null;
	private String outputFolderPath = null;
	private double lon;
	private double lat;
	private String modelName;
	/**
	 * Holds the CompressFile of the last zip call and is null until zipModelFolder or
	 * zipModelFolderMap has run.
	 */
	private CompressFile compress = null;

	/**
	 * Maps each source folder to its archive folder name; used only by zipModelFolderMap.
	 */
	private Map<String, String> inputFolderPathMap = null;

	public ModelFileTransfer(String inputFolderPath, String outputFolderPath) {
		this.inputFolderPath = inputFolderPath;
		this.outputFolderPath = outputFolderPath;
		// The model name is the zip's file name up to its first dot, so house.v2.zip gives house.
		this.modelName = new File(this.outputFolderPath).getName().split("\\.")[0];
	}

	public ModelFileTransfer(Map<String, String> inputFolderPathMap,
			String outputFolderPath, String modelName) {
		this.inputFolderPathMap = inputFolderPathMap;
		this.outputFolderPath = outputFolderPath;
		this.modelName = modelName;
	}

	public ModelFileTransfer(String inputFolderPath, String outputFolderPath,
			String modelName) {
		this.inputFolderPath = inputFolderPath;
		this.outputFolderPath = outputFolderPath;
		this.modelName = modelName;
	}

	/**
	 * 打包模型文件
	 */
	public void zipModelFolder() {
		try {
			long start = System.currentTimeMillis();
			this.compress = new CompressFile();
			// The folder's contents are written under the model entry prefix; a failure is logged
			// here and not rethrown.
			compress.zip(this.inputFolderPath, this.outputFolderPath);
			System.out.println("压缩完成,所消耗的时间为" + (System.currentTimeMillis() - start));
		} catch (Exception e) {
			Logging.logger().severe(e.getMessage());
		}
	}

	/**
	 * 打包模型文件集
	 */
	public void zipModelFolderMap() {
		try {
			long start = System.currentTimeMillis();
			this.compress = new CompressFile();
			compress.zip(this.inputFolderPathMap, this.outputFolderPath);
			System.out.println("压缩完成,所消耗的时间为" + (System.currentTimeMillis() - start));
		} catch (Exception e) {
			Logging.logger().severe(e.getMessage());
		}
	}

	/**
	 * 创建模型说明文件
	 * 
	 * @param lon
	 * @param lat
	 * @param ele
	 * @param heading
	 * @param x
	 * @param y
	 * @param z
	 */
	public void createModelDescriptionFile(double lon, double lat, double ele,
			double heading, double x, double y, double z) {
		this.lat = lat;
		this.lon = lon;
		// 模型说明文件
		Document myDocument = new Document();
		// 根节点Location
		Element modelLocation = new Element("location");
		myDocument.setRootElement(modelLocation);
		// 节点lon
		Element modelLon = new Element("lon");
		modelLon.setText(Double.toString(lon));
		modelLocation.addContent(modelLon);
		// 节点lat
		Element modelLat = new Element("lat");
		modelLat.setText(Double.toString(lat));
		modelLocation.addContent(modelLat);
		// 节点ele
		Element modelEle = new Element("ele");
		modelEle.setText(Double.toString(ele));
		modelLocation.addContent(modelEle);
		// 节点heading
		Element modelHeading = new Element("heading");
		modelHeading.setText(Double.toString(heading));
		modelLocation.addContent(modelHeading);
		// 节点x
		Element modelX = new Element("x");
		modelX.setText(Double.toString(x));
		modelLocation.addContent(modelX);
		// 节点y
		Element modelY = new Element("y");
		modelY.setText(Double.toString(y));
		modelLocation.addContent(modelY);
		// 节点z
		Element modelZ = new Element("z");
		modelZ.setText(Double.toString(z));
		modelLocation.addContent(modelZ);

		OutputStream modelstream = null;
		try {
			// model.xml is written next to the zip, so any model.xml already in that folder is
			// overwritten and then deleted below.
			modelstream = new FileOutputStream(new File(new File(
					this.outputFolderPath).getParent()
					+ File.separator + "model.xml"));
			XMLOutputter modelout = new XMLOutputter();
			modelout.output(myDocument, modelstream);
			modelstream.close();

			// ZipEntryEdit is given gb2312, the same encoding CompressFile uses for entry names.
			ZipEntryEdit entryEdit = new ZipEntryEdit(this.outputFolderPath,
					"gb2312");
			entryEdit.addNewEntryIntoZip(new File(this.outputFolderPath)
					.getParent()
					+ File.separator + "model.xml", "model.xml");
			new File(new File(this.outputFolderPath).getParent()
					+ File.separator + "model.xml").delete();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the stream again when writing failed before the close in the try block.
			if (modelstream != null) {
				try {
					modelstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 修改模型列表文件
	 * 
	 * @param cityName
	 * @param lon
	 * @param lat
	 * @throws IOException
	 * @throws JDOMException
	 */
	private void ModifyModelListFile(String cityName, double lon, double lat)
			throws IOException, JDOMException {
		// Keeps list.xml beside the zip. A new file gets a list root, while an existing one first
		// loses matching model elements whose name equals this.modelName. Then a new model element
		// named cityName, with lon and lat, is appended and the whole file is rewritten.
		String path = new File(this.outputFolderPath).getParent();
		// 获取ListXML路径
		File listFile = new File(path + File.separator + "list.xml");
		Document myDocument = null;
		Element rootM = null;
		// 如果文件不存在则创建list.xml文件并写入
		if (!listFile.exists()) {
			// 不存在则创建
			listFile.createNewFile();
			// 模型说明文件
			myDocument = new Document();
			// 根节点List
			Element ListElement = new Element("list");
			myDocument.setRootElement(ListElement);
		} else {// list文件存在的话，如果增加的说明文件的名称已经存在于已有list文件中则先删除该节点
			SAXBuilder builder = new SAXBuilder();
			// 禁止解析外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = builder.build(listFile);
			// 模型名称作为变量传入，避免拼接表达式
			XPath xpath = XPath.newInstance("//model[name = $name]");
			xpath.setVariable("name", this.modelName);
			List<?> links = xpath.selectNodes(document);
			if (links.size() > 0) {
				for (int i = 0; i < links.size(); i++) {
					Element model = (Element) links.get(i);
					// The // axis finds matches at any depth, but removeContent on the root only
					// detaches those that are its direct children.
					document.getRootElement().removeContent(model);
				}
			}
			myDocument = document;
		}
		// 节点model
		rootM = new Element("model");
		// 节点name
		Element modelName = new Element("name");
		modelName.setText(cityName);
		rootM.addContent(modelName);
		// 节点lon
		Element modelLon = new Element("lon");
		modelLon.setText(Double.toString(lon));
		rootM.addContent(modelLon);
		// 节点lat
		Element modelLat = new Element("lat");
		modelLat.setText(Double.toString(lat));
		rootM.addContent(modelLat);
		myDocument.getRootElement().addContent(rootM);

		OutputStream stream;
		stream = new FileOutputStream(listFile);
		XMLOutputter out = new XMLOutputter();
		out.output(myDocument, stream);
		stream.close();
	}

	public CompressFile getCompress() {
		return compress;
	}

	public static void main(String[] args) {
		// The two-argument constructor derives the model name from the zip name, and the call
		// below writes model.xml beside that zip and adds it to the archive.
		ModelFileTransfer f = new ModelFileTransfer(
				"D:/三防模型/白沙县水库41/小型39/邦溪镇草头水库/邦溪镇草头水库.3ds",
				"D:/三防模型/白沙县水库41/小型39/邦溪镇草头水库.zip");
		f.createModelDescriptionFile(0, 0, 0, 0, 0, 0, 0);
	}
}
