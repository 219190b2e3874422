/*
 * Finds the first XML file under a model folder and parses it with SAX into a single
 * ModelLocation. getModelLocation(String) searches the folder tree, then feeds the file to a fresh
 * handler instance. The SAX callbacks push each element name on a stack and, while inside a
 * location element, collect the text of known child elements into per-field buffers. The closing
 * location tag builds the ModelLocation. Only the last location element in a file is kept, because
 * each one overwrites the previous result.
 */
package com.mividor.vearth.layer.model.util.xml;

import com.mividor.vearth.layer.model.ModelLocation;
import gov.nasa.worldwind.util.Logging;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.logging.Level;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ModelLocationSaxHandler extends DefaultHandler  {
    private static final String LOCATION_TAG = "location";
    private static final String LAT_TAG = "lat";
    private static final String LON_TAG = "lon";
    private static final String ELE_TAG = "ele";
    
    private static final String X_TAG = "x";
    private static final String Y_TAG = "y";
    private static final String Z_TAG = "z";
    private static final String HEADING_TAG = "heading";
    private static final String PITCH_TAG = "PITCH";
    
    /**
     * Result of the most recently closed location element; null until one closes.
     */
    ModelLocation modelLocation = null;


    /**
     * Innermost open element first. Names are interned so they can be compared to the tag
     * constants with ==, which makes matching case-sensitive: "Lat" matches no constant.
     */
    private final LinkedList<String> internedQNameStack = new LinkedList<String>();
    
    /**
     * True only between the start and end tags of a location element, so text outside one is
     * ignored.
     */
    private boolean inBeginEndPair = false;

	private StringBuilder latBuffer = new StringBuilder();
    private StringBuilder lonBuffer = new StringBuilder();
    private StringBuilder eleBuffer = new StringBuilder();
    
    private StringBuilder xBuffer = new StringBuilder();
    private StringBuilder yBuffer = new StringBuilder();
    private StringBuilder zBuffer = new StringBuilder();
    private StringBuilder headingBuffer = new StringBuilder();
    private StringBuilder pitchBuffer = new StringBuilder();
    
    /**
     * Set by getXmlInFolder when it finds a match; it is shared across the recursive calls, so the
     * hit found deep in the tree survives as the calls unwind.
     */
    private String filePath = null;

    @Override
    public void characters(char[] chars, int start, int length) {
        if (!this.inBeginEndPair) return;

        // Only the innermost open element picks the buffer, so text nested one level deeper inside
        // lat or the other fields is not collected. Several characters calls for one element all
        // append to the same buffer.
        String parent = this.internedQNameStack.getFirst();

        StringBuilder currentBuffer = null;

        // Avoid string comparisons by relying on string interning.
        if (LAT_TAG == parent) {
            currentBuffer = this.latBuffer;
        }
        else if (LON_TAG == parent) {
            currentBuffer = this.lonBuffer;
        }
        else if (ELE_TAG == parent) {
            currentBuffer = this.eleBuffer;
        }
        else if (X_TAG == parent) {
        	currentBuffer = this.xBuffer;
        }
        else if (Y_TAG == parent) {
        	currentBuffer = this.yBuffer;
        }
        else if (Z_TAG == parent) {
            currentBuffer = this.zBuffer;
        }
        else if (HEADING_TAG == parent) {
            currentBuffer = this.headingBuffer;
        }
        else if (PITCH_TAG == parent) {
            currentBuffer = this.pitchBuffer;
        }
        

        if (currentBuffer != null) {
            currentBuffer.append(chars, start, length);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String sn = qName.intern();

        if (LOCATION_TAG == sn) {
            this.beginEntry();
        }

        this.internedQNameStack.addFirst(sn);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (LOCATION_TAG == qName.intern()) {
            this.endEntry();
        }

        this.internedQNameStack.removeFirst();
    }

    protected void beginEntry() {
        this.inBeginEndPair = true;
    	
    }

    protected void endEntry() {
    	 // A field missing from the location element leaves its buffer empty, and it parses as 0.
    	 double lat = this.parseDouble(this.latBuffer);
         double lon = this.parseDouble(this.lonBuffer);
         double ele = this.parseDouble(this.eleBuffer);
         
         double x = this.parseDouble(this.xBuffer);
         double y = this.parseDouble(this.yBuffer);
         double z = this.parseDouble(this.zBuffer);
         double heading = this.parseDouble(this.headingBuffer);
         double pitch = this.parseDouble(this.pitchBuffer);
         
         this.modelLocation = new ModelLocation(lat,lon,ele,heading,x,y,z);

        // Reuse the buffers.
        this.latBuffer.delete(0, this.latBuffer.length());
        this.lonBuffer.delete(0, this.lonBuffer.length());
        this.eleBuffer.delete(0, this.eleBuffer.length());
        
        this.xBuffer.delete(0, this.xBuffer.length());
        this.yBuffer.delete(0, this.yBuffer.length());
        this.zBuffer.delete(0, this.zBuffer.length());
        this.headingBuffer.delete(0, this.headingBuffer.length());
        this.pitchBuffer.delete(0, this.pitchBuffer.length());
        // Clearing the flag stops any text after the closing tag from landing in the buffers.
        this.inBeginEndPair = false;
    }

    protected double parseDouble(StringBuilder sb) {
        // Empty or non-numeric text yields 0 and is only logged at FINE level; Double.parseDouble
        // ignores surrounding whitespace, so " 12.5 " gives 12.5.
        double value = 0;
        try {
            value = Double.parseDouble(sb.toString());
        }
        catch (NumberFormatException e) {
            Logging.logger().log(Level.FINE,
                Logging.getMessage("layers.PlaceNameLayer.ExceptionAttemptingToReadFile", ""), e);
        }

        return value;
    }
    
    

	public ModelLocation getModelLocation(String filePath) {
		String path=null;
		if(filePath==null||filePath.equals("")){
			return null;
		}
		// URL-style %20 sequences become spaces, so a folder given as "my%20models" is searched as
		// "my models".
		String filePa=filePath.replaceAll("%20"," ");
		try {
			// Resetting the shared field before searching stops a path found by an earlier call
			// from being returned.
			this.filePath = null;
			path=getXmlInFolder(filePa);
			if(path==null){
				return null;
			}
			BufferedInputStream input = new BufferedInputStream(
					new FileInputStream(path));
			try {
				// A separate handler does the parsing, so this instance's own modelLocation stays
				// unchanged and the result comes from the parsing handler.
				ModelLocationSaxHandler handler = new ModelLocationSaxHandler();
				SAXParserFactory.newInstance().newSAXParser().parse(input, handler);
				return handler.getModelLocation();
			} finally {
				input.close();
			}
		} catch (Exception e) {
			Logging.logger().severe(e.getMessage());
		}
		return null;
	}
	
	private String getXmlInFolder(String rootPath) {
		// The search is depth-first in listFiles order. The first file whose name ends in xml, in
		// any case, wins. A subfolder is searched before its later siblings, and a hit inside it
		// ends the loop at this level too.
		if (!new File(rootPath).exists())
			return null;
		for (File f : new File(rootPath).listFiles()) {
			if (f.isFile()) {
				if (f.getName().toLowerCase().endsWith("xml")) {
					filePath=f.getPath();
					break;
				}
			}
			else{
				if (getXmlInFolder(f.getPath()) != null) {
					break;
				}
			}
		}
		return filePath;
	}
	

	public ModelLocation getModelLocation(){
		return modelLocation;
	}

	public void setModelLocation(ModelLocation modelLocation) {
		this.modelLocation = modelLocation;
	}
	

	/**
	 * Prints the location read from a fixed local folder.
	 */
	public static void main(String[] args) {
		ModelLocation m=new ModelLocationSaxHandler().getModelLocation("C:/ProgramData/VirtualEarthData/MaxLayer/MaxLayer/model");
		System.out.println(m);
	}
    
    
    
}
