package com.mividor.vearth.render;

import gov.nasa.worldwind.render.ExtrudedPolygon;

/**
 * @Description 体积
 */
public class ExtrudedPolygonEx extends ExtrudedPolygon {

}
