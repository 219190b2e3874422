package com.mividor.vearth.render;

import com.sldz.vearth.render.ExtrudedPolygon;

/**
 * @Description 体积
 */
public class ExtrudedPolygonEx extends ExtrudedPolygon {

}
