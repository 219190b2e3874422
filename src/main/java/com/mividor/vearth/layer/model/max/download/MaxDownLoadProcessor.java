/*
 * Post-processes one model file download into a file store, writing it at the model's cache path
 * from the layer's model service and marking that same path absent when retrieval fails.
 */
package com.mividor.vearth.layer.model.max.download;

import com.mividor.vearth.layer.model.AbstractModelInfo;
import gov.nasa.worldwind.cache.FileStore;
import gov.nasa.worldwind.retrieve.AbstractRetrievalPostProcessor;

import java.io.File;

/**
 * 模型下载处理类
 */
public class MaxDownLoadProcessor extends AbstractRetrievalPostProcessor {

	private AbstractModelInfo maxInfo;
	protected final FileStore fileStore;
	
	public MaxDownLoadProcessor(AbstractModelInfo maxInfo){
		this(maxInfo, null);
	}
	public MaxDownLoadProcessor(AbstractModelInfo maxInfo, FileStore fileStore){
		this.maxInfo = maxInfo;
		this.fileStore = fileStore;
	}
	protected FileStore getFileStore()
    {
        // Uses the layer's data file store when no store was given, which is always the case with
        // the one-argument constructor.
        return this.fileStore != null ? this.fileStore : this.maxInfo.getModelLayer().getDataFileStore();
    }
	
	@Override
	protected void markResourceAbsent() {
		this.maxInfo.getModelLayer().getModelService().markResourceAbsent(this.maxInfo.getModelLayer().getModelService().getModelChachePath(this.maxInfo));
	}

	@Override
	protected Object getFileLock() {
		// Shares the layer's lock, so writes by this processor do not overlap with other code that
		// holds the same lock.
		return this.maxInfo.getModelLayer().fileLock;
	}

	@Override
	protected File doGetOutputFile() {
		return this.getFileStore().newFile(this.maxInfo.getModelLayer().getModelService().getModelChachePath(this.maxInfo));
	}

	@Override
	protected boolean overwriteExistingFile() {
		return true;
	}

}
