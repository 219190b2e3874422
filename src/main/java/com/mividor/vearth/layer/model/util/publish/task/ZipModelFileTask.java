package com.mividor.vearth.layer.model.util.publish.task;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.model.AbstractModelInfo;
import com.mividor.vearth.layer.model.AbstractModelLayer;
import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.layer.model.dae.LocalDaeInfo;
import com.mividor.vearth.layer.model.max.LocalMaxInfo;
import com.mividor.vearth.layer.model.util.publish.parse.DaeImagePathParser;
import com.mividor.vearth.layer.model.util.publish.util.HttpPostUtil;
import com.mividor.vearth.layer.model.util.publish.util.ModelFileTransfer;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Publishes a local 3ds or dae model to the server. The constructor works out which files to pack
 * and where the zip goes. Then run zips them, adds a model.xml holding the placement values, posts
 * the zip to the server's upload servlet and reports success or failure to a JavaScript callback.
 * The zip is deleted after every attempt that got as far as naming it, whatever the outcome.
 */
public class ZipModelFileTask implements Runnable {
	private AbstractModelInfo info = null;
	private ModelLocation location = null;
	private String modelLayerName = "";
	private ModelFileTransfer transfer = null;
	private EarthApplet earth = null;
	private String callbackFunc = null;
	private AbstractModelLayer layer = null;
	private String filePath = null;
	private Set<String> imageFileFolders = null;
	private String zipFilePath = null;
	/**
	 * Maps each source folder to the name it gets in the archive; it is filled only for dae models
	 * and is handed through ModelFileTransfer to CompressFile.zip(Map, String).
	 */
	Map<String, String> zipFolderMap = new HashMap<String, String>();
	
	public ZipModelFileTask(AbstractModelLayer layer, EarthApplet earth,
			AbstractModelInfo info, ModelLocation location, String callbackFunc) {
		this.earth = earth;
		this.info = info;
		this.location = location;
		this.callbackFunc = callbackFunc;
		this.layer = layer;

		if (this.info.getModelType().equalsIgnoreCase("3ds")) {
			// 获取模型本地文件路径
			this.filePath = ((LocalMaxInfo) this.info).getPath();
			// The zip goes two levels above the model file: for /data/house/house.3ds the zip
			// folder is /data, and the whole /data/house folder is packed.
			String folderPath = new File(filePath).getParentFile().getParent();
			this.zipFilePath = folderPath;
			this.modelLayerName = "MaxLayer";
		}
		if (this.info.getModelType().equalsIgnoreCase("dae")) {
			// 获取模型本地文件路径
			this.filePath = ((LocalDaeInfo) this.info).getPath();
			// 得到图片相对路径
			DaeImagePathParser parser = DaeImagePathParser.newInstance();
			List<String> imagePathList = parser.getImagePathList(filePath);
			// 获取所有带压缩图片的文件夹
			imageFileFolders = parser.getUniqueImageFolder(imagePathList);
			this.zipFolderMap = parser.calZipFolders(filePath, imageFileFolders);
			this.zipFilePath = parser.getCommonFolderPath();
			this.modelLayerName = "DaeLayer";
		}
	}

	@Override
	public void run() {
		// zipFileName stays null if the path below cannot be built, as happens when zipFilePath is
		// null for types other than 3ds and dae, so the catch then deletes nothing.
		String zipFileName = null;
		try {
			zipFileName = new File(zipFilePath) + File.separator
					+ info.getModelName() + ".zip";

			if (info.getModelType().equalsIgnoreCase("3ds")) {
				this.transfer = new ModelFileTransfer(
						new File(this.filePath).getParent(), zipFileName,
						info.getModelName());
				transfer.zipModelFolder();
			} else {
				this.transfer = new ModelFileTransfer(zipFolderMap, zipFileName,
						info.getModelName());
				transfer.zipModelFolderMap();
			}
			// This must run after zipping because it adds model.xml into the finished archive.
			this.transfer.createModelDescriptionFile(location.getLon(),
					location.getLat(), location.getEle(), location.getHeading(),
					location.getX(), location.getY(), location.getZ());
			String service = this.layer.getModelService().getService();
			URL url1 = new URL(service);
			String url = url1.getProtocol() + "://" + url1.getAuthority()
					+ "/VEServer/MaxFileUploadServlet";// 由模型服务地址得到上传地址
			HttpPostUtil httpPostUtil = new HttpPostUtil(url);
			httpPostUtil.addTextParameter("layerName", this.modelLayerName);
			httpPostUtil.addFileParameter("zip", new File(zipFileName),
					info.getModelName());
			int result = httpPostUtil.send();
			// Any status other than 200 counts as failure, and the zip is removed in both
			// branches.
			if (result == 200) {// 文件上传成功后删除压缩包
				new File(zipFileName).delete();
				this.earth.callJavascript(this.callbackFunc, "success");
			} else {
				new File(zipFileName).delete();
				this.earth.callJavascript(this.callbackFunc, "failure");
			}
		} catch (Exception e) {
			// An exception removes any zip left on disk and reports "failure" to the page.
			e.printStackTrace();
			if (zipFileName != null) {
				new File(zipFileName).delete();
			}
			this.earth.callJavascript(this.callbackFunc, "failure");
		}
	}
}
