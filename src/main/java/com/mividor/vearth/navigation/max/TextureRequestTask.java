/*
 * Loads the texture image of one FaceMaterial, as a task run on a worker thread. A path starting
 * with "http" is used directly as a URL, and any other path is treated as a local file. The read
 * happens under the shared Model3D.fileLock, and the result is stored on the material. The outcome
 * then updates the owning model's absent-resource service: a path that yields no data is marked
 * absent, and a loaded path is cleared.
 */
package com.mividor.vearth.navigation.max;

import com.mividor.vearth.layer.model.max.parse.FaceMaterial;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.util.Logging;
import com.jogamp.opengl.util.texture.TextureData;
import com.jogamp.opengl.util.texture.TextureIO;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class TextureRequestTask implements Runnable
{
    DrawContext drawContext;
    FaceMaterial faceMaterial;
    Model3D model;

    public TextureRequestTask(DrawContext dc, FaceMaterial fm, Model3D m)
    {
        this.drawContext = dc;
        this.faceMaterial = fm;
        this.model = m;
    }

    public void run()
    {
        // An interrupted task logs the path and returns before touching the material or the absent
        // list.
        if (Thread.currentThread().isInterrupted())
        {
        	String message = faceMaterial.getTexturePath()+"线程中断";
            Logging.logger().severe(message);
            return;
        }
        URL url = null;
        try
        {
        	// The "http" prefix also matches "https" paths.
        	if(faceMaterial.getTexturePath().startsWith("http"))
        		url = new URL(faceMaterial.getTexturePath());
        	else
        		url = new File(faceMaterial.getTexturePath()).toURI().toURL();
        }
        catch (Exception e)
        {
            Logging.logger().severe(e.getMessage());
        }

        // Holding this lock means only one task holding Model3D.fileLock reads a texture at a
        // time.
        synchronized(Model3D.fileLock) 
        {
        	try
        	{
        		// Passing true asks for mipmaps, and a null suffix leaves the image format to
        		// TextureIO to detect.
        		TextureData data = TextureIO.newTextureData(drawContext.getGL().getGLProfile(), url, true, null);
        		faceMaterial.setTextureData(data);
        	}catch(MalformedURLException e)
        	{
        		Logging.logger().severe(faceMaterial.getTexturePath());
        	}catch(Exception e)
        	{
        		Logging.logger().severe(faceMaterial.getTexturePath());
        	}finally
        	{
        		// This runs whether the load returned or threw, so every attempt that reaches the
        		// lock updates the absent list from the material's current texture data.
        		if(faceMaterial.getTextureData() == null)
        			this.model.getService().markResourceAbsent(faceMaterial.getTexturePath());
        		else
        			this.model.getService().unmarkResourceAbsent(faceMaterial.getTexturePath());
        	}
        }
    }

    public String toString()
    {
        return faceMaterial.getTexturePath();
    }
}
