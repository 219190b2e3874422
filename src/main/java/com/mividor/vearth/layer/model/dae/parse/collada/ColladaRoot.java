package com.mividor.vearth.layer.model.dae.parse.collada;

import com.mividor.vearth.layer.model.ModelLocation;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;

import java.io.File;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;

/**
 * WorldWind's COLLADA root with the project's additions: the model's name and its ModelLocation,
 * which places (lat, lon, ele above the ground), turns (heading, pitch, roll) and scales (x, y, z)
 * the model.
 */
public class ColladaRoot extends gov.nasa.worldwind.ogc.collada.ColladaRoot {
	private ModelLocation location = null;
	private String modelName = null;

	public ColladaRoot(File docSource) throws IOException {
		super(docSource);
	}

	public static ColladaRoot createAndParse(File docSource) throws IOException, XMLStreamException {
		ColladaRoot root = new ColladaRoot(docSource);
		root.parse();
		return root;
	}

	public ModelLocation getLocation() {
		return location;
	}

	/**
	 * Applies the location to the model; call it again after changing the location's values.
	 */
	public void setLocation(ModelLocation location) {
		this.location = location;
		this.setPosition(Position.fromDegrees(location.getLat(), location.getLon(), location.getEle()));
		this.setHeading(Angle.fromDegrees(location.getHeading()));
		this.setPitch(Angle.fromDegrees(location.getPitch()));
		this.setRoll(Angle.fromDegrees(location.getRoll()));
		this.setModelScale(new Vec4(location.getX(), location.getY(), location.getZ()));
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
}
