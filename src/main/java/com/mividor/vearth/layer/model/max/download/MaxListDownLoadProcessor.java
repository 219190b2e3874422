/*
 * Handles a downloaded model list by saving the raw XML to the list cache path and then
 * reconciling the layer's model collection with it. Known models whose version changed are evicted
 * from the memory cache and deleted from disk. Models missing from the list are dropped from the
 * collection and from disk, and new 3ds or dae entries are added as MaxInfo or DaeInfo objects. A
 * failed retrieval marks the list cache path absent in the layer's model service, and file writes
 * use the layer's shared lock.
 */
package com.mividor.vearth.layer.model.max.download;

import com.mividor.vearth.layer.model.AbstractModelInfo;
import com.mividor.vearth.layer.model.dae.DaeInfo;
import com.mividor.vearth.layer.model.max.MaxInfo;
import com.mividor.vearth.layer.model.max.MaxLayer;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.cache.FileStore;
import gov.nasa.worldwind.retrieve.AbstractRetrievalPostProcessor;
import gov.nasa.worldwind.util.Logging;
import gov.nasa.worldwind.util.WWIO;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

public class MaxListDownLoadProcessor extends AbstractRetrievalPostProcessor {

	private MaxLayer layer;
	protected final FileStore fileStore;

	public MaxListDownLoadProcessor(MaxLayer layer) {
		this(layer, null);
	}

	public MaxListDownLoadProcessor(MaxLayer layer, FileStore fileStore) {
		super(layer);
		this.layer = layer;
		this.fileStore = fileStore;
	}

	protected FileStore getFileStore() {
		return this.fileStore != null ? this.fileStore : this.layer
				.getDataFileStore();
	}

	@Override
	protected void markResourceAbsent() {
		this.layer
				.getModelService()
				.markResourceAbsent(
						this.layer.getModelService().getModelListCachePath());
	}

	@Override
	protected Object getFileLock() {
		return this.layer.fileLock;
	}

	@Override
	protected File doGetOutputFile() {
		return this
				.getFileStore()
				.newFile(this.layer.getModelService().getModelListCachePath());
	}

	@Override
	protected boolean overwriteExistingFile() {
		return true;
	}

	@Override
	protected ByteBuffer handleXMLContent() throws IOException {
		// Returning null skips both the save and the reconciliation. This happens for an empty
		// body, or for a server ExceptionReport, which is logged with the retriever name and at
		// most its first 2048 bytes.
		ByteBuffer buffer = this.getRetriever().getBuffer();		
		String cntstr = WWIO.byteBufferToString(buffer, null);		
		if(cntstr.equals(""))
			return null;		
		// 返回的报文中含有错误信息时记录警告
		if (cntstr.contains(
				"<ExceptionReport>")) {
			StringBuilder sb = new StringBuilder(this.getRetriever().getName());
			sb.append("\n");
			sb.append(WWIO.byteBufferToString(buffer, 2048, null));
			Logging.logger().warning(sb.toString());
			return null;
		}
		// 保存文件到缓存中		
		this.saveBuffer();
		
		// 清除无用的模型信息
		this.filterModelFromList(cntstr);
		// The save comes before parsing, so the cached list is updated even if the reconciliation
		// below fails partway.
		return this.getRetriever().getBuffer();
	}

	/**
	 * The first loop handles models already in the collection, matched to list entries by name.
	 * The second loop turns the entries left unmatched into new model objects.
	 */
	private void filterModelFromList(String listXml) {
		try {
			String path;			
			if (listXml == null || listXml.equals(""))
				return;
			StringReader reader = new StringReader(listXml);
			InputSource xmlSource = new InputSource(reader);
			SAXBuilder parser = new SAXBuilder();
			Document listXmlDoc;
			listXmlDoc = parser.build(xmlSource);

			Element element = listXmlDoc.getRootElement();
			List elements = element.getChildren();
			Collection<AbstractModelInfo> markList = this.layer.getModelList();
			boolean hasGot;
			for (AbstractModelInfo maxInfo : markList) {
				hasGot = false;
				for (Element e : (List<Element>) elements) {
					if (maxInfo.getModelName().equals(e.getChildText("name"))) {
						if (!maxInfo.getVersion().equals(
								e.getChildText("version"))) {							
							if (maxInfo.isModelLoaded())
								this.removeMaxFromMemory(maxInfo);
							
							// The old files are deleted after the memory eviction. The new version
							// is stored only when the disk removal reports success, so a failed
							// delete keeps the old version and the mismatch is found again with
							// the next list.
							path = this.getMaxDiskPath(maxInfo);
							if (this.removeMaxFromDisk(path))
								maxInfo.setVersion(e.getChildText("version"));
						}
						// Removing the matched element leaves only unseen names for the add loop
						// below. The break right after stops iterating the list that was just
						// changed.
						elements.remove(e);
						hasGot = true;
						break;
					}
				}
				// A model with no entry in the list is removed from the collection, and only when
				// that removal succeeds are its memory and disk copies cleared.
				if (!hasGot) {
					path = this.getMaxDiskPath(maxInfo);
					if (markList.remove(maxInfo) == true) {
						if (maxInfo.isModelLoaded())
							this.removeMaxFromMemory(maxInfo);
						this.removeMaxFromDisk(path);
					}					
				}
			}
			for (Element e : (List<Element>) elements) {
				AbstractModelInfo maxInfo = null;					
				// Only the types 3ds and dae produce a model object; an entry with any other type,
				// or with no type, is skipped.
				if (e.getChildText("type") != null && e.getChildText("type").equalsIgnoreCase("3ds")) {
					maxInfo = new MaxInfo(Double.parseDouble(e.getChildText("lat")), Double.parseDouble(e.getChildText("lon")), e
							.getChildText("name"), e.getChildText("version"), e.getChildText("type"), this.layer);
				}
				if (e.getChildText("type") != null && e.getChildText("type").equalsIgnoreCase("dae")) {
					maxInfo = new DaeInfo(Double.parseDouble(e.getChildText("lat")), Double.parseDouble(e.getChildText("lon")), e
							.getChildText("name"), e.getChildText("version"), e.getChildText("type"), this.layer);
				}
				if (maxInfo != null) {
					// Both cache paths are computed only as a check. If either one throws
					// IllegalArgumentException, the entry is logged by name and not added.
					try {
						this.layer.getModelService().getModelChachePath(maxInfo);
						this.layer.getModelService().getModelFolderChachePath(maxInfo);
					} catch (IllegalArgumentException ex) {
						Logging.logger().warning(String.valueOf(e.getChildText("name")));
						continue;
					}
				}
				if (maxInfo != null)
					markList.add(maxInfo);				
			}				
			
		} catch (Exception e) {
			// Any other failure, such as malformed XML or an unparsable lat or lon, ends the whole
			// pass here with only a printed stack trace, leaving the collection partly updated.
			e.printStackTrace();
		}

	}
	
	private void removeMaxFromMemory(AbstractModelInfo maxInfo) {
		
		// Each model type has its own named memory cache, keyed by the model's cache key; types
		// other than 3ds and dae are left untouched.
		if(maxInfo.getModelType().equalsIgnoreCase("3ds"))
			WorldWind.getMemoryCache("3ds model").remove(maxInfo.getModelCacheKey());
		if(maxInfo.getModelType().equalsIgnoreCase("dae"))
		WorldWind.getMemoryCache("dae model").remove(maxInfo.getModelCacheKey());
	}

	private boolean removeMaxFromDisk(String path) {
		// getMaxDiskPath returns an empty string when nothing is cached, and that counts as a
		// successful removal.
		if (path.equals(""))
			return true;
		System.out.println("要删除的文件是"+path);
		// The contents are deleted depth-first first, because a directory can only be deleted once
		// it is empty.
		this.deleteChildren(new File(path));
		if(!new File(path).delete()){
			System.out.println("删除失败");
		}
		
		// The result is true once the path no longer exists; otherwise it is the result of one
		// more delete attempt.
		return !new File(path).exists() ? true :(new File(path).delete());
	}

	private void deleteChildren(File file) {
		// listFiles returns null for a plain file or an unreadable directory, which ends the
		// recursion.
		File[] children = file.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			deleteChildren(child);
			child.delete();
		}
	}

	private String getMaxDiskPath(AbstractModelInfo maxInfo) {
		// The model's folder path is looked up first and its file path second; false keeps the
		// lookup out of the class path. An empty string means neither is present.
		URL url = maxInfo.getModelLayer().getDataFileStore().
			findFile(maxInfo.getModelLayer().getModelService().getModelFolderChachePath(maxInfo), false);
		if(url == null){
			url = maxInfo.getModelLayer().getDataFileStore().
				findFile(maxInfo.getModelLayer().getModelService().getModelChachePath(maxInfo), false);
			if(url == null)
				return "";
		}
		try {
			return new File(url.toURI()).getPath();
		} catch (URISyntaxException ex) {
			// When the URL is not a valid URI, the raw URL path is used with only %20 turned back
			// into spaces.
			return url.getFile().replaceAll("%20", " ");
		}
	}
}
