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
        return this.fileStore != null ? this.fileStore : this.maxInfo.getMaxLayer().getDataFileStore();
    }
	
	@Override
	protected void markResourceAbsent() {
		this.maxInfo.getMaxLayer().getMaxService().markResourceAbsent(this.maxInfo.getMaxLayer().getMaxService().getMaxChachePath(this.maxInfo));
	}

	@Override
	protected Object getFileLock() {
		return this.maxInfo.getMaxLayer().fileLock;
	}

	@Override
	protected File doGetOutputFile() {
		return this.getFileStore().newFile(this.maxInfo.getMaxLayer().getMaxService().getMaxChachePath(this.maxInfo));
	}

	@Override
	protected boolean overwriteExistingFile() {
		return true;
	}

}
