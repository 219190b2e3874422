/*
 * Handles the downloaded model catalog XML and brings the layer's model collection into line with
 * it. handleXMLContent, the base post-processor's hook for XML responses, saves the catalog to the
 * list cache path and passes the text to filterModelFromList. That method matches catalog nodes to
 * known models by name. It evicts from memory and deletes from disk any model whose version
 * changed or that the catalog no longer lists. Nodes that match no known model become new MaxInfo
 * or DaeInfo entries. The layer's model list is changed in place, and file writes use the layer's
 * file lock.
 */
package com.mividor.vearth.layer.model.util.download;

import com.mividor.vearth.layer.model.AbstractModelInfo;
import com.mividor.vearth.layer.model.AbstractModelLayer;
import com.mividor.vearth.layer.model.dae.DaeInfo;
import com.mividor.vearth.layer.model.max.MaxInfo;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.cache.FileStore;
import gov.nasa.worldwind.retrieve.AbstractRetrievalPostProcessor;
import gov.nasa.worldwind.util.Logging;
import gov.nasa.worldwind.util.WWIO;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * 下载模型目录
 */
public class ModelListDownLoadProcessor extends AbstractRetrievalPostProcessor
{
    /**
     * Supplies the model collection that filterModelFromList edits in place, plus the model
     * service, file store and lock.
     */
    private AbstractModelLayer layer;
    //用于指定输出路径
    protected final FileStore fileStore;

    public ModelListDownLoadProcessor(AbstractModelLayer maxLayer)
    {
        this(maxLayer, null);
    }

    public ModelListDownLoadProcessor(AbstractModelLayer maxLayer, FileStore fileStore)
    {
        super(maxLayer);

        this.layer = maxLayer;
        this.fileStore = fileStore;
    }

    protected FileStore getFileStore()
    {
        // A null store given to the constructor falls back to the layer's data file store.
        return (this.fileStore != null) ? this.fileStore : this.layer.getDataFileStore();
    }



    protected void markResourceAbsent()
    {
        // Marks absent the same list cache path that doGetOutputFile writes to.
        this.layer.getModelService().markResourceAbsent(this.layer.getModelService().getModelListCachePath());
    }

    protected Object getFileLock()
    {
        return this.layer.fileLock;
    }


    protected File doGetOutputFile()
    {
        return getFileStore().newFile(this.layer.getModelService().getModelListCachePath());
    }

    protected boolean overwriteExistingFile()
    {
        return true;
    }


    protected ByteBuffer handleXMLContent() throws IOException
    {
        String xmlResponse = null;

        xmlResponse = WWIO.byteBufferToString(this.getRetriever().getBuffer(), null);
        // An empty response returns null before anything is saved, so the model list and its
        // loaded flag stay unchanged.
        if (xmlResponse.equals("")) return null;
        else if (xmlResponse.contains("<ExceptionReport>"))
        {
            StringBuilder message = new StringBuilder(getRetriever().getName());
            message.append("\n");
            // Only the first 2048 characters of the exception report are logged after the
            // retriever's name.
            message.append(WWIO.byteBufferToString(this.getRetriever().getBuffer(), 2048, null));
            Logging.logger().warning(message.toString());
            return null;
        }

        // 保存下载的XML文件
        saveBuffer();
        //过滤模型
        filterModelFromList(xmlResponse);
        // The list is in, so the layer stops asking for it (a second read of the saved copy would
        // add every model again).
        layer.setModelListLoaded(true);

        // filterModelFromList catches its own exceptions. A catalog that fails to parse is
        // therefore still saved, and the list is still marked loaded.
        return this.getRetriever().getBuffer();
    }

    private void filterModelFromList(String xmlResponse)
    {
        try
        {
            if (xmlResponse == null || xmlResponse.equals("")) return;


            Reader characterStream = new StringReader(xmlResponse);
            InputSource source = new InputSource(characterStream);

            SAXBuilder builder = new SAXBuilder();
            // 禁止解析外部实体
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // External general and parameter entities are switched off before the catalog is
            // parsed.
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document = builder.build(source);

            Element modelXml = document.getRootElement();

            // JDOM returns the live child list, so nodes removed from it below are gone from the
            // document. Whatever remains after the first loop counts as a new model.
            List lstModelXml = modelXml.getChildren();

            // The layer's own collection is iterated here and edited in place: stale models are
            // removed below, and new ones are added at the end.
            Collection<AbstractModelInfo> lstModel = layer.getModelList();
            for (AbstractModelInfo maxInfo : lstModel)
            {
                // Stays false if no catalog node carries this model's name, and the model is then
                // dropped from the layer.
                boolean findNode = false;
                for (int i = 0; i < lstModelXml.size(); i++)
                {
                    Element maxXml = (Element) lstModelXml.get(i);

                    //找到相同名称节点,判断版本是否相同，若不同则重新下载并更新版本信息；若相同，则直接略过
                    if (maxInfo.getModelName().equals(maxXml.getChildText("name")))
                    {
                        findNode = true;

                        // For example, with local version "1" and catalog "2", the model is
                        // evicted, its files are deleted, and its version becomes "2". If the
                        // deletion fails, the version stays "1", so the next catalog load tries
                        // again. A node with no version child also counts as changed.
                        if (!maxInfo.getVersion().equals(maxXml.getChildText("version")))
                        {
                            //判断模型是否被加载到内存
                            if (maxInfo.isModelLoaded())
                            {
                                removeMaxFromMemory(maxInfo);

                            }
                            //删除硬盘上的模型文件
                            if (removeMaxFromDisk(getMaxDiskPath(maxInfo)))
                                maxInfo.setVersion(maxXml.getChildText("version"));
                        }
                        // The matched node is removed so it is not built as a new model. Only the
                        // first node with that name is used.
                        lstModelXml.remove(maxXml);
                        break;
                    }
                }

                //说明目录中已经没有对应节点
                if (!findNode)
                {
                    String maxdiskpath = "";
                    maxdiskpath = getMaxDiskPath(maxInfo);
                    // Memory and disk cleanup only run when the collection actually held the
                    // model.
                    if (lstModel.remove(maxInfo))
                    {
                        if (maxInfo.isModelLoaded()) removeMaxFromMemory(maxInfo);
                        removeMaxFromDisk(maxdiskpath);
                    }
                }
            }


            //剩下的节点代表新添加的图层，需要进行实例化
            for (int i = 0; i < lstModelXml.size(); i++)
            {
                // Only nodes with type "3ds" or "dae", compared ignoring case, become models;
                // other types are skipped. A missing or malformed lat or lon throws in
                // parseDouble. The catch below then stops the loop, keeping the models already
                // added.
                Element modelElement = (Element) lstModelXml.get(i);
                AbstractModelInfo model = null;

                //目前只处理3ds模型/dae模型
                if (modelElement.getChildText("type") != null && modelElement.getChildText("type").equalsIgnoreCase("3ds"))
                {
                    model = new MaxInfo(Double.parseDouble(modelElement.getChildText("lat")),
                            Double.parseDouble(modelElement.getChildText("lon")),
                            modelElement.getChildText("name"),
                            modelElement.getChildText("version"),
                            modelElement.getChildText("type"),
                            this.layer);
                }
                
               
                //目前只处理3ds模型/dae模型
                if (modelElement.getChildText("type") != null && modelElement.getChildText("type").equalsIgnoreCase("dae"))
                {
                    model = new DaeInfo(Double.parseDouble(modelElement.getChildText("lat")),
                            Double.parseDouble(modelElement.getChildText("lon")),
                            modelElement.getChildText("name"),
                            modelElement.getChildText("version"),
                            modelElement.getChildText("type"),
                            this.layer);
                }
                
                // New models are appended to the layer's collection. They are not downloaded here.
                if (model != null) lstModel.add(model);
            }

        } catch (Exception e)
        {
            // Exceptions are printed and swallowed, so handleXMLContent still goes on to mark the
            // list loaded.
            e.printStackTrace();
            return;
        }
    }

    private void removeMaxFromMemory(AbstractModelInfo maxInfo)
    {
        //判断类型

        if (maxInfo.getModelType().equalsIgnoreCase("3ds"))
        {
            // Loaded models sit in World Wind memory caches named by type and keyed by the model's
            // cache key.
            WorldWind.getMemoryCache("3ds model").remove(maxInfo.getModelCacheKey());
        }

        if (maxInfo.getModelType().equalsIgnoreCase("dae"))
        {
            WorldWind.getMemoryCache("dae model").remove(maxInfo.getModelCacheKey());
        }
    }

    private boolean removeMaxFromDisk(String maxdiskpath)
    {
        // An empty path means getMaxDiskPath found nothing on disk. That counts as a successful
        // delete, so the caller still updates the version.
        if (maxdiskpath.equals("")) return true;
        System.out.println("要删除的文件是" + maxdiskpath);
        //判断是文件还是目录，分别处理
        if (new File(maxdiskpath).isFile())
            return deleteFile(maxdiskpath);

        // Anything that is not a regular file goes to deleteDirectory, which returns false if the
        // path does not exist.
        return deleteDirectory(maxdiskpath);
    }

    private String getMaxDiskPath(AbstractModelInfo maxInfo)
    {

        //判断是否是目录
        URL maxdir = maxInfo.getModelLayer().getDataFileStore().findFile(maxInfo.getModelLayer().getModelService()
                .getModelFolderChachePath(maxInfo), false);
        // The model's folder is preferred. The single model file is used only when no folder is
        // found, and "" is returned when neither exists in the layer's data file store.
        if (maxdir == null)
        {
            URL maxf = maxInfo.getModelLayer().getDataFileStore().findFile(maxInfo.getModelLayer().getModelService().getModelChachePath(maxInfo), false);
            if (maxf == null)
                return "";
            return WWIO.convertURLToFile(maxf).getPath();
        }

        return WWIO.convertURLToFile(maxdir).getPath();
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     *
     * @param sPath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    private boolean deleteDirectory(String sPath)
    {
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator))
            sPath = sPath + File.separator;

        File dirFile = new File(sPath);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory())
            return false;

        // The first failed child delete stops the loop and leaves the remaining contents in place.
        // The directory itself is deleted only when every child went.
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // Subdirectories are emptied by recursion before the delete below, because a directory
        // must be empty to be removed.
        for (int i = 0; i < files.length; i++)
        {
            //删除子文件
            if (files[i].isFile())
            {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } //删除子目录
            else
            {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }

        if (!flag) return false;

        //删除当前目录
        if (dirFile.delete()) return true;
        else return false;
    }

    /**
     * 删除单个文件
     *
     * @param sPath 被删除文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    private boolean deleteFile(String sPath)
    {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists())
        {
            // Returns false for a missing path or a directory, and otherwise the result of
            // File.delete.
            flag = file.delete();
        }
        return flag;
    }

}
