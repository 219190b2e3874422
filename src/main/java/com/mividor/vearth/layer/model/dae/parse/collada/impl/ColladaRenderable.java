/*
 * Declares the two passes a COLLADA scene part provides: preRender first, then render, which also
 * receives the matrix to draw under.
 */
package com.mividor.vearth.layer.model.dae.parse.collada.impl;

import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.ogc.collada.impl.ColladaTraversalContext;
import gov.nasa.worldwind.render.DrawContext;

public interface ColladaRenderable
{
    public void preRender(ColladaTraversalContext tc, DrawContext dc);

    public void render(ColladaTraversalContext tc, DrawContext dc, Matrix matrix);
}
