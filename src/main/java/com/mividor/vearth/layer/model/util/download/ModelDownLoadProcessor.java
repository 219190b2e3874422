/*
 * Writes a downloaded model to the path that the layer's model service gives for that model,
 * inside the file store passed in or, when none was passed, the layer's data file store. Writes go
 * under the layer's shared file lock, and an existing file is always replaced.
 */
package com.mividor.vearth.layer.model.util.download;

import com.mividor.vearth.layer.model.AbstractModelInfo;
import gov.nasa.worldwind.cache.FileStore;
import gov.nasa.worldwind.retrieve.AbstractRetrievalPostProcessor;

import java.io.File;

/**
 * 下载具体的模型
 */
public class ModelDownLoadProcessor extends AbstractRetrievalPostProcessor 
{
    private AbstractModelInfo maxInfo;
    //用于指定输出路径
    protected final FileStore fileStore;

    public ModelDownLoadProcessor(AbstractModelInfo maxInfo)
    {
        this(maxInfo, null);
    }

    public ModelDownLoadProcessor(AbstractModelInfo maxInfo, FileStore fileStore)
    {
        this.maxInfo = maxInfo;
        this.fileStore = fileStore;
    }

    protected FileStore getFileStore()
    {
        // A null store given to the constructor falls back to the layer's data file store.
        return (this.fileStore != null) ? this.fileStore : this.maxInfo.getModelLayer().getDataFileStore();
    }
    


    protected void markResourceAbsent()
    {
        // Marks absent the same cache path that doGetOutputFile writes to, so a failed download is
        // recorded against that model's file.
        this.maxInfo.getModelLayer().getModelService().markResourceAbsent(this.maxInfo.getModelLayer().getModelService().getModelChachePath(maxInfo));
    }

    protected Object getFileLock()
    {
        return this.maxInfo.getModelLayer().fileLock;
    }


    protected File doGetOutputFile()
    {
        return getFileStore().newFile(this.maxInfo.getModelLayer().getModelService().getModelChachePath(maxInfo));
    }

    protected boolean overwriteExistingFile()
    {
        return true;
    }
    
}
