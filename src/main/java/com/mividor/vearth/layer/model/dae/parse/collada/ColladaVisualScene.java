/*
 * Collects the node children of a COLLADA visual scene as the parser hands them in, and forwards
 * both rendering passes to those nodes in the order they were added. setField routes each "node"
 * element into the list and passes any other key to the base class. render wraps the nodes'
 * drawing in the given model-view matrix on the traversal context's matrix stack.
 */
package com.mividor.vearth.layer.model.dae.parse.collada;

import com.mividor.vearth.layer.model.dae.parse.collada.impl.ColladaRenderable;
import gov.nasa.worldwind.ogc.collada.ColladaAbstractObject;
import gov.nasa.worldwind.ogc.collada.ColladaNode;
import gov.nasa.worldwind.ogc.collada.impl.ColladaTraversalContext;
import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.render.DrawContext;

import java.util.ArrayList;
import java.util.List;

public class ColladaVisualScene extends ColladaAbstractObject implements ColladaRenderable
{
    protected List<ColladaNode> nodes = new ArrayList<ColladaNode>();

    public ColladaVisualScene(String ns)
    {
        super(ns);
    }

    public List<ColladaNode> getNodes()
    {
        return nodes;
    }

    @Override
    public void setField(String keyName, Object value)
    {
        // Every "node" key appends, so a scene with several nodes keeps all of them in document
        // order.
        if (keyName.equals("node"))
            this.nodes.add((ColladaNode) value);
        else
            super.setField(keyName, value);
    }

    public void preRender(ColladaTraversalContext tc, DrawContext dc)
    {
        for (ColladaNode node : this.getNodes())
        {
            node.preRender(tc, dc);
        }
    }

    public void render(ColladaTraversalContext tc, DrawContext dc, Matrix modelView)
    {
        // Pushing the matrix first makes each node draw relative to this scene's transform.
        tc.pushMatrix(modelView);
        for (ColladaNode node : this.getNodes())
        {
            node.render(tc, dc);
        }
        // Popping after the loop returns the traversal context's stack to the depth the caller
        // had.
        tc.popMatrix();
    }
}
