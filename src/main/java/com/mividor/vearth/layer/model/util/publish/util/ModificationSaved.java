package com.mividor.vearth.layer.model.util.publish.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.zip.ZipOutputStream;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * Saves edited placement values for a model that is already packed. modifyModelFile rebuilds
 * model.xml from the string fields and puts it into the zip, while modifyListXML and
 * modifyListXMLName rewrite the matching model elements of a list.xml. Values are kept as strings
 * and written as given, with no number parsing. A failure in any step is printed and not rethrown.
 */
public class ModificationSaved {
	private String lon = null;
	private String lat = null;
	private String eve = null;
	private String head = null;
	private String scaleX = null;
	private String scaleY = null;
	private String scaleZ = null;
	private String zipFileName = null;

	public ModificationSaved(String lon, String lat, String eve, String head,
			String scaleX, String scaleY, String scaleZ) {
		this.lon = lon;
		this.lat = lat;
		this.eve = eve;
		this.head = head;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.scaleZ = scaleZ;
	}

	public ModificationSaved() {
	}

	/**
	 * 修改缓存和打包文件中的model.xml文件
	 * 
	 * @param modelPath
	 *            缓存或者打包文件存储路径
	 */
	public void modifyModelFile(String modelPath) {
		this.zipFileName = new File(modelPath).getName();
		String path = new File(modelPath).getParent();
		// 先创造用于修改的xml文件存储在模型压缩包同一目录下
		createNewModelXml(path);
		// createNewModelXml deletes the file when writing fails, so a missing model.xml here means
		// there is nothing to add and the zip is left unchanged.
		if (!new File(path + File.separator + "model.xml").exists())
			return;

		ZipOutputStream out = null;
		FileInputStream is = null;
		try {
			// The temporary model.xml beside the zip is added as the entry model.xml with gb2312
			// names and then deleted; it stays on disk if adding throws.
			ZipEntryEdit entryEdit = new ZipEntryEdit(modelPath, "gb2312");
			entryEdit
					.addNewEntryIntoZip(path + File.separator + "model.xml",
							"model.xml");
			new File(path + File.separator + "model.xml").delete();

		} catch (Exception e) {
			if (is != null)
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			if (out != null)
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			e.printStackTrace();
		}
	}

	/**
	 * 创建model.xml文件
	 * 
	 * @param path
	 */
	private void createNewModelXml(String path) {
		// The root and child names match those of ModelFileTransfer.createModelDescriptionFile, so
		// the rewritten entry has the same layout as the one made at packing time.
		Document myDocument = new Document();
		Element modelLocation = new Element("location");
		myDocument.setRootElement(modelLocation);
		// 节点lon
		modelLocation.addContent(new Element("lon").setText(lon));
		// 节点lat
		modelLocation.addContent(new Element("lat").setText(lat));
		// 节点ele
		modelLocation.addContent(new Element("ele").setText(eve));
		// 节点heading
		modelLocation.addContent(new Element("heading").setText(head));
		// 节点x
		modelLocation.addContent(new Element("x").setText(scaleX));
		// 节点y
		modelLocation.addContent(new Element("y").setText(scaleY));
		// 节点z
		modelLocation.addContent(new Element("z").setText(scaleZ));
		OutputStream modelstream = null;
		try {
			// Writes into the zip's folder, replacing any model.xml already there.
			modelstream = new FileOutputStream(new File(path + File.separator
					+ "model.xml"));
			XMLOutputter modelout = new XMLOutputter();
			modelout.output(myDocument, modelstream);
			modelstream.close();
		} catch (Exception e) {
			if (modelstream != null)
				try {
					modelstream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			// A partly written file is removed so that modifyModelFile sees no model.xml and skips
			// the zip update.
			new File(path + File.separator + "model.xml").delete();
			e.printStackTrace();
		}
	}

	/**
	 * 根据模型名称修改list
	 * 
	 * @param listPath
	 *            list文件路径
	 * @param name
	 *            模型名称
	 */
	public void modifyListXML(String listPath, String name) {
		SAXBuilder builder = new SAXBuilder();
		Document document = null;
		try {
			// 禁止解析外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			document = builder.build(new File(listPath));
			// 模型名称作为变量传入，避免拼接表达式
			XPath xpath = XPath.newInstance("//model[name = $name]");
			xpath.setVariable("name", name);
			// Matches model elements at any depth whose name child's text equals the given name.
			List<?> links = xpath.selectNodes(document);
			// 如果不为空则修改list中的model节点
			if (!links.isEmpty()) {
				for (Iterator<?> iter = links.iterator(); iter.hasNext();) {
					Element model = (Element) iter.next();
					// A matched model without a lon or lat child throws here, before the file is
					// opened for writing, so list.xml is left unchanged.
					model.getChild("lon").setText(this.lon);
					model.getChild("lat").setText(this.lat);
				}
				// The file is rewritten only when at least one model matched; with no match it is
				// not touched.
				OutputStream stream = new FileOutputStream(new File(listPath));
				try {
					XMLOutputter out = new XMLOutputter();
					out.output(document, stream);
				} finally {
					stream.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 根据模型名称修改list的对应的模型显示名称
	 * 
	 * @param newName
	 *            修改后模型名称
	 * @param oldName
	 *            修改前模型名称
	 * @param listPath
	 *            list文件路径
	 */
	public void modifyListXMLName(String newName, String oldName, String listPath) {
		SAXBuilder builder = new SAXBuilder();
		Document document = null;
		try {
			// 禁止解析外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			document = builder.build(new File(listPath));
			// 模型名称作为变量传入，避免拼接表达式
			XPath xpath = XPath.newInstance("//model[name = $name]");
			xpath.setVariable("name", oldName);
			// The lookup uses the old name, and every matching model gets the new name, duplicates
			// included.
			List<?> links = xpath.selectNodes(document);
			// 如果不为空则修改list中的model节点
			if (!links.isEmpty()) {
				for (Iterator<?> iter = links.iterator(); iter.hasNext();) {
					Element model = (Element) iter.next();
					// A match always has a name child, since the XPath predicate needs one, so
					// this getChild cannot return null.
					model.getChild("name").setText(newName);
				}
				OutputStream stream = new FileOutputStream(new File(listPath));
				try {
					XMLOutputter out = new XMLOutputter();
					out.output(document, stream);
				} finally {
					stream.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
