/*
 * Loads an XML layer configuration and turns its sections into lists of layer descriptions, held
 * by one instance created when the class loads. An initialize overload builds and caches the JDOM
 * document from the WebConfigURL system property, a default path, or a given file or URL.
 * parseLayerInfo then clears the five lists and refills them one section at a time. Every getter
 * initialises lazily on first use from the default source. A common layer named ElevationLayer is
 * kept apart from the common list.
 */
package com.mividor.vearth.util;

import com.mividor.vearth.layer.BasicLayerInfo;
import com.mividor.vearth.layer.CommLayerInfo;
import com.mividor.vearth.layer.CustomLayerInfo;
import com.mividor.vearth.layer.LableLayerInfo;
import com.mividor.vearth.layer.ModelLayerInfo;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Sector;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class LayersConfigurationParser {

	/**
	 * The cached parsed document; null means the next documentBuilder call must read a source.
	 */
	private Document doc = null;
	
	private List<BasicLayerInfo> basicLayerInfoList = new ArrayList<BasicLayerInfo>();
	
	private List<CommLayerInfo> commLayerInfoList = new ArrayList<CommLayerInfo>();
	
	private List<CustomLayerInfo> customLayerInfoList = new ArrayList<CustomLayerInfo>();
	
	private List<LableLayerInfo> lableLayerInfoList = new ArrayList<LableLayerInfo>();
	
	private List<ModelLayerInfo> modelLayerInfoList = new ArrayList<ModelLayerInfo>();

	/**
	 * Created when the class loads; the private constructor leaves getInstance as the only way in.
	 */
	private static LayersConfigurationParser instance = new LayersConfigurationParser();
	
	/**
	 * Set by parseCommonLayerInfo to the last common layer named ElevationLayer, ignoring case;
	 * null until such a layer is parsed.
	 */
	private CommLayerInfo elevationLayer = null;
	
	/**
	 * Set only after a document was obtained and every section parsed without throwing; the
	 * getters retry initialisation while it is false.
	 */
	private boolean initialized = false;

	private LayersConfigurationParser() {
	
	}

	public static LayersConfigurationParser getInstance() {
		return instance;
	}
	
	/**
	 * 获取高程图层信息
	 * @return 高程图层信息
	 */
	public CommLayerInfo getElevationLayerInfo() {
		// A failed parse leaves initialized false, so the next getter call tries again and this
		// may still return null.
		if(!initialized){
			try {
				this.initialize();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return elevationLayer;
	}
	
	
	/**
	 * 清空原有数据
	 */
	public void clean(){
		// Must be called before initializing again from another source. The parsed document is
		// cached, and each parse refills the existing lists.
		this.doc = null;
		this.basicLayerInfoList = new ArrayList<BasicLayerInfo>();
		this.commLayerInfoList = new ArrayList<CommLayerInfo>();
		this.customLayerInfoList = new ArrayList<CustomLayerInfo>();
		this.lableLayerInfoList = new ArrayList<LableLayerInfo>();
		this.modelLayerInfoList = new ArrayList<ModelLayerInfo>();
		this.initialized = false;
	}
	
	/**
	 * 初始化图层信息
	 */
	public void initialize(){
		// If no document can be obtained from any source, the lists are left as they were and
		// initialized stays false.
		if (documentBuilder()) {
			parseLayerInfo();		
			this.initialized = true;
		}
	}
	
	/**
	 * 初始化图层信息
	 */
	public void initialize(URL url){
		// The URL is read only when no document is cached yet.
		if (documentBuilder(url)) {
			parseLayerInfo();		
			this.initialized = true;
		}
	}
	
	/**
	 * 根据配置文件初始化图层信息
	 * @param file
	 */
	public void initialize(File file){
		// The file is read only when no document is cached yet; an exception inside a section
		// propagates and leaves initialized false.
		if(documentBuilder(file)){
			parseLayerInfo();
			this.initialized = true;
		}
	}

	/**
	 * 创建不加载外部实体的解析器
	 */
	private static SAXBuilder createBuilder() {
		// Every documentBuilder overload gets its parser here, with external general entities,
		// external parameter entities and external DTD loading switched off.
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}

	/**
	 * read out each layers information
	 * 
	 * @return whether the config document is available
	 */
	private boolean documentBuilder() {
		if (this.doc == null) {
			SAXBuilder builder = createBuilder();
			try {
				// A WebConfigURL system property takes precedence over the working-directory file
				// config/EarthConfig.xml.
				if((System.getProperty("WebConfigURL")!=null)){
					this.doc = builder.build(new URL(System.getProperty("WebConfigURL")));
				} else {
					this.doc = builder.build(new File("config/EarthConfig.xml"));
				}
			} catch (Exception e) {
				// Any failure of the first source, including a malformed URL or a bad document,
				// falls back to src/config/EarthConfig.xml; false is returned only if that also
				// fails.
				try {
					this.doc = builder.build(new File("src/config/EarthConfig.xml"));
				} catch (Exception e1) {
					e1.printStackTrace();
					return false;
				}
			}
		}
		// Also true when a document was already cached, without rereading any source.
		return true;
	}
	
	private boolean documentBuilder(File configFile){
		if(this.doc == null){
			try{
				SAXBuilder builder = createBuilder();
				this.doc = builder.build(configFile);	
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	private boolean documentBuilder(URL configURL){
		if(this.doc == null){
			try{
				SAXBuilder builder = createBuilder();
				this.doc = builder.build(configURL);	
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * parse config informations of each layer
	 */
	private void parseLayerInfo() {
		// The lists are cleared in place, so list references already handed out by the getters
		// change along with the reparse.
		this.basicLayerInfoList.clear();
		this.commLayerInfoList.clear();
		this.customLayerInfoList.clear();
		this.lableLayerInfoList.clear();
		this.modelLayerInfoList.clear();
		// The sections are parsed in this order; an exception in one stops the rest and leaves the
		// later lists empty.
		parseBasicLayerInfo();
		parseCommonLayerInfo();
		parseCustomLayerInfo();
		parseLableLayerInfo();
		parseModelLayerInfo();
	}

	/**
	 * 根据配置获取模型图层
	 */
	@SuppressWarnings("unchecked")
	private void parseModelLayerInfo() {
		Element rootEle = doc.getRootElement();

		// ModelLayers is required, because a missing element makes the getChildren call below
		// throw a NullPointerException.
		Element modellayers = rootEle.getChild("ModelLayers");

		// Each child of ModelLayers is a service group whose url attribute is shared by the layer
		// elements nested inside it.
		Iterator<Element> iterator = modellayers.getChildren().iterator();

		while (iterator.hasNext()){
			Element layers = (Element)iterator.next();
			String service = layers.getAttribute("url").getValue();
			Iterator<Element> its = layers.getChildren().iterator();
			while(its.hasNext()){
				ModelLayerInfo modelLayerInfo = new ModelLayerInfo();
				Element modellayer = (Element)its.next();
				modelLayerInfo.setService(service);
				
				String dataType = modellayer.getChildText("DataType");
				// DataType, Version, MinVisibleDistance and MaxVisibleDistance must be present and
				// numeric, or parsing throws.
				modelLayerInfo.setDataType(Integer.parseInt(dataType));
				
				String aliasName = modellayer.getChildText("AliasName");
				modelLayerInfo.setAliasName(aliasName);
				
				String layerName = modellayer.getChildText("LayerName");
				modelLayerInfo.setLayerName(layerName);
				
				String version = modellayer.getChildText("Version");
				modelLayerInfo.setVersion(Integer.parseInt(version));
				
				String sector = modellayer.getChildText("Sector");
				// The Sector text lists west longitude, south latitude, east longitude, north
				// latitude. Sector.fromDegrees takes min latitude, max latitude, min longitude,
				// max longitude, hence the indices 1, 3, 0, 2; e.g. "100,20,120,40" gives
				// latitudes 20 to 40 and longitudes 100 to 120.
				String[] coordinates = sector.split(",");
				Sector modelSector = Sector.fromDegrees(Double.valueOf(coordinates[1]),
									Double.valueOf(coordinates[3]),
									Double.valueOf(coordinates[0]),
									Double.valueOf(coordinates[2]));
				modelLayerInfo.setSector(modelSector);
				
				String visible = modellayer.getChildText("Visible");
				// Only the text true, in any case, makes the layer visible; a missing Visible
				// element throws.
				modelLayerInfo.setVisible(visible.equalsIgnoreCase("true"));
				
				String minVisibleDistance = modellayer.getChildText("MinVisibleDistance");
				modelLayerInfo.setMinVisibleDistance(Double.parseDouble(minVisibleDistance));
				
				String maxVisibleDistance = modellayer.getChildText("MaxVisibleDistance");
				modelLayerInfo.setMaxVisibleDistance(Double.parseDouble(maxVisibleDistance));
				
				String modelType = modellayer.getChildText("ModelType");
				modelLayerInfo.setModelType(modelType);
				
				String requestPage = modellayer.getChildText("RequestPage");
				modelLayerInfo.setRequestPage(requestPage);
				
				String delta = modellayer.getChildText("Delta");				
				// Delta is optional; a missing or blank value skips the setter.
				if(delta!=null&&!delta.trim().equals("")){
					modelLayerInfo.setDelta(Double.parseDouble(delta));
				}
				this.modelLayerInfoList.add(modelLayerInfo);
			}		
		}
	}

	/**
	 * 根据配置文件获取注记图层
	 */
	@SuppressWarnings("unchecked")
	private void parseLableLayerInfo() {
		Element rootEle = doc.getRootElement();

		Element lablelayers = rootEle.getChild("LableLayers");

		// A missing LableLayers element makes this call throw before the model section is parsed.
		Iterator<Element> iterator = lablelayers.getChildren().iterator();
		
		while(iterator.hasNext()){
			Element layers = iterator.next();
			String service = layers.getAttribute("url").getValue();
			// Prints each service url to standard output while parsing.
			System.out.println("url"+service);
			
			Iterator<Element> its = layers.getChildren().iterator();
			while (its.hasNext()) {
				LableLayerInfo lableLayerInfo = new LableLayerInfo();
				Element lablelayer = (Element) its.next();

				// get service name
				lableLayerInfo.setService(service);

				// get dataType
				String dataType = lablelayer.getChildText("DataType");
				lableLayerInfo.setDateType(Integer.parseInt(dataType));

				String aliasName = lablelayer.getChildText("AliasName");
				lableLayerInfo.setAliasName(aliasName);

				String layerName = lablelayer.getChildText("LayerName");
				lableLayerInfo.setLayerName(layerName);
				
				String font = lablelayer.getChildText("Font");
				lableLayerInfo.setFont(font);
				
				String color = lablelayer.getChildText("Color");
				lableLayerInfo.setColor(color);
				
				String bgColor = lablelayer.getChildText("BgColor");
				lableLayerInfo.setBgColor(bgColor);

				// get minVisibleDistance
				String minVisibleDistance = lablelayer
						.getChildText("MinVisibleDistance");
				lableLayerInfo.setMinVisibleDistance(Double
						.parseDouble(minVisibleDistance));

				// get maxVisibleDistance
				String maxVisibleDistance = lablelayer
						.getChildText("MaxVisibleDistance");
				lableLayerInfo.setMaxVisibleDistance(Double
						.parseDouble(maxVisibleDistance));

				// get Sector
				String sector = lablelayer.getChildText("Sector");
				// Uses the same west, south, east, north text layout and reordering as the model
				// sector.
				String[] coordinates = sector.split(",");
				Sector lableSector = Sector.fromDegrees(Double
						.valueOf(coordinates[1]), Double
						.valueOf(coordinates[3]), Double
						.valueOf(coordinates[0]), Double
						.valueOf(coordinates[2]));
				lableLayerInfo.setSector(lableSector);

				// get visible
				String visible = lablelayer.getChildText("Visible");
				lableLayerInfo.setVisible(visible.equalsIgnoreCase("true"));
				
				String pickEnable = lablelayer.getChildText("PickEnable");
				// Picking defaults to on: only the text false, in any case, turns it off, but the
				// element itself must exist.
				lableLayerInfo.setPickEnable(!pickEnable.equalsIgnoreCase("false"));

				// get requestPage
				String requestPage = lablelayer.getChildText("RequestPage");
				lableLayerInfo.setRequestPage(requestPage);
				
				// The optional Grid element is read in degrees and stored as an Angle.
				String detal = lablelayer.getChildText("Grid");	
				if(detal!=null&&!detal.trim().equals("")){
					Angle detalAngle = Angle.fromDegrees(Double.parseDouble(detal));
					lableLayerInfo.setDetal(detalAngle);
				}
				
				this.lableLayerInfoList.add(lableLayerInfo);
			}
		}
	}

	/**
	 * 获取基本图层信息
	 */
	@SuppressWarnings("unchecked")
	private void parseBasicLayerInfo() {
		Element rootEle = doc.getRootElement();
		Element baseLayers = rootEle.getChild("BasicLayers");
		// BasicLayers alone is optional: without it the basic list stays empty and parsing
		// continues with the other sections.
		if (baseLayers == null) {
			return;
		}

		Iterator<Element> iterator = baseLayers.getChildren().iterator();
		
		while (iterator.hasNext()) {
			BasicLayerInfo layerInfo = new BasicLayerInfo();
			Element ele = iterator.next();
			String layerName = ele.getChildText("LayerName");
			String aliasName = ele.getChildText("AliasName");
			String visible = ele.getChildText("Visible");
			String resource = ele.getChildText("Resource");
			
			layerInfo.setLayerName(layerName);
			layerInfo.setAliasName(aliasName);
			layerInfo.setVisible(visible.equalsIgnoreCase("true"));
			layerInfo.setResource(resource);
			
			this.basicLayerInfoList.add(layerInfo);
		}
	}

	/**
	 * parse common layer information
	 */
	@SuppressWarnings("unchecked")
	private void parseCommonLayerInfo() {
		Element rootEle = doc.getRootElement();
		Element commonLayers = rootEle.getChild("CommonLayers");
		
		// CommonLayers must exist; each child is a service whose url attribute is shared by the
		// layers inside it.
		Iterator<Element> iterator = commonLayers.getChildren().iterator();
		while (iterator.hasNext()){
			Element layers = (Element)iterator.next();
			String service = layers.getAttribute("url").getValue();
			// A trailing slash is appended when missing, so the stored service always ends with
			// "/".
			if(!service.endsWith("/")){
				service += "/";
			}
			
			Iterator<Element> its = layers.getChildren().iterator();
			while(its.hasNext()){
				CommLayerInfo commLayerInfo = new CommLayerInfo();
				Element commLayer = (Element)its.next();
				String layerName = commLayer.getChildText("LayerName");
				String aliasName = commLayer.getChildText("AliasName");
				String visible = commLayer.getChildText("Visible");
				String requestPage = commLayer.getChildText("RequestPage");
				
				commLayerInfo.setLayerName(layerName);
				commLayerInfo.setAliasName(aliasName);
				// Common layers carry no DataType element, so -1 is stored instead.
				commLayerInfo.setDateType(-1);
				commLayerInfo.setService(service);
				commLayerInfo.setRequestPage(requestPage);
				commLayerInfo.setVisible(visible.equalsIgnoreCase("true"));
				
				// A layer named ElevationLayer, in any case, goes to the elevationLayer field
				// instead of the list; if several match, the last one wins.
				if(layerName.equalsIgnoreCase("ElevationLayer")){
					this.elevationLayer = commLayerInfo;
				} else {
					this.commLayerInfoList.add(commLayerInfo);
				}
			}
		}
	}
	
	/**
	 * parse custom layer information
	 */
	@SuppressWarnings("unchecked")
	private void parseCustomLayerInfo() {
		Element rootEle = doc.getRootElement();
		// CustomLayers must exist, as a missing element makes the following getChildren call
		// throw.
		Element customLayers = rootEle.getChild("CustomLayers");
		// get all custom service and parse them one by one
		Iterator<Element> iterator = customLayers.getChildren().iterator();
		while(iterator.hasNext()){
			Element layers = iterator.next();
			String service = layers.getAttribute("url").getValue();
			Iterator<Element> its = layers.getChildren().iterator();
			while(its.hasNext()){
				CustomLayerInfo customLayerInfo = new CustomLayerInfo();
				
				// get each layerName and its informations in the custom service
				Element customLayer = (Element)its.next();
				customLayerInfo.setService(service);
				
				String dataType = customLayer.getChildText("DataType");
				customLayerInfo.setDataType(Integer.parseInt(dataType));
				
				String aliasName = customLayer.getChildText("AliasName");
				customLayerInfo.setAliasName(aliasName);
				
				String layerName = customLayer.getChildText("LayerName");
				customLayerInfo.setLayerName(layerName);
				
				String version = customLayer.getChildText("Version");
				customLayerInfo.setVersion(Integer.parseInt(version));
				
				String startLevel = customLayer.getChildText("VisibleStartLevel");
				// DataType, Version, VisibleStartLevel, VisibleEndLevel, Opacity and all four
				// Sector numbers are required and must be numeric.
				customLayerInfo.setVisibleStartLevel(Integer.valueOf(startLevel));
				
				String endLevel = customLayer.getChildText("VisibleEndLevel");
				customLayerInfo.setVisibleEndLevel(Integer.valueOf(endLevel));
				
				String sector = customLayer.getChildText("Sector");
				String[] coordinates = sector.split(",");
				// The sector is stored as separate corner values, in the same west, south, east,
				// north order as the other sections.
				customLayerInfo.setSWLongitude(Double.valueOf(coordinates[0]));
				customLayerInfo.setSWLatitude(Double.valueOf(coordinates[1]));
				customLayerInfo.setNELongitude(Double.valueOf(coordinates[2]));
				customLayerInfo.setNELatitude(Double.valueOf(coordinates[3]));
				
				String visible = customLayer.getChildText("Visible");
				customLayerInfo.setVisible(visible.equalsIgnoreCase("true"));
				
				String drawType = customLayer.getChildText("DrawType");
				customLayerInfo.setDrawType(drawType);
				
				String opacity = customLayer.getChildText("Opacity");
				customLayerInfo.setOpacity(Double.parseDouble(opacity));
				
				String requestPage = customLayer.getChildText("RequestPage");
				customLayerInfo.setRequestPage(requestPage);
				
				String tileSize = customLayer.getChildText("TileSize");
				
				String delta = customLayer.getChildText("Delta");
				
				String dataStartLevel = customLayer.getChildText("DataStartLevel");
				
				String bigPicSize = customLayer.getChildText("BigPicSize");
				
				// TileSize, Delta, DataStartLevel and BigPicSize are optional; a blank or missing
				// value skips its setter.
				if(tileSize!=null&&!tileSize.trim().equals("")){
					customLayerInfo.setTileSize(Integer.parseInt(tileSize));
				}
				if(delta!=null&&!delta.trim().equals("")){
					customLayerInfo.setDelta(Double.parseDouble(delta));
				}
				if(dataStartLevel!=null&&!dataStartLevel.trim().equals("")){
					customLayerInfo.setDataStartLevel(Integer.parseInt(dataStartLevel));
				}

				if(bigPicSize!=null&&!bigPicSize.trim().equals("")){
					customLayerInfo.setBigPicSize(Integer.valueOf(bigPicSize));
				}
				
				// add this new layer info into custom layer list
				this.customLayerInfoList.add(customLayerInfo);
			}
		}
	}

	/**
	 * Returns the list field itself, not a copy. Lazy initialisation uses the default source, and
	 * exceptions thrown during it are printed rather than passed on.
	 */
	public List<CommLayerInfo> getCommLayerInfoList() {
		if(!this.initialized){
			try {
				this.initialize();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return commLayerInfoList;
	}

	/**
	 * Uses the same lazy initialisation as the other getters; the list is empty when the document
	 * lacks BasicLayers.
	 */
	public List<BasicLayerInfo> getBasicLayerInfoList() {
		if(!this.initialized){
			try {
				this.initialize();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return basicLayerInfoList;
	}
	
	/**
	 * The model list is filled last, so it stays empty if parsing stops in any earlier section.
	 */
	public List<ModelLayerInfo> getModelLayerInfoList() {
		if(!this.initialized){
			try {
				this.initialize();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return modelLayerInfoList;
	}

	/**
	 * After clean() this field is a new, empty list, so a reference taken earlier keeps the old
	 * entries.
	 */
	public List<CustomLayerInfo> getCustomLayerInfoList() {
		if(!this.initialized){
			try {
				this.initialize();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return customLayerInfoList;
	}

	/**
	 * Uses the same lazy initialisation as the other getters; the label list is parsed after the
	 * basic, common and custom sections.
	 */
	public List<LableLayerInfo> getLableLayerInfoList() {
		if(!this.initialized){
			try {
				this.initialize();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lableLayerInfoList;
	}

	/**
	 * Prints every common, custom, label and model entry. The first getter call parses the default
	 * source, and the later getters reuse that result when it succeeded.
	 */
	public static void main(String[] args) {
		try {
			for (CommLayerInfo info : getInstance().getCommLayerInfoList()) {
				System.out.println(info.toString());
			}
			for (CustomLayerInfo info : getInstance().getCustomLayerInfoList()) {
				System.out.println(info.toString());
			}
			for (LableLayerInfo info : getInstance().getLableLayerInfoList()) {
				System.out.println(info.toString());
			}
			
			for (ModelLayerInfo info : getInstance().getModelLayerInfoList()) {
				System.out.println(info.toString());
			}
						
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
