package com.mividor.vearth.placemark;

import com.mividor.vearth.annotation.AnnotationAttributes;
import gov.nasa.worldwind.geom.Sphere;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.render.WWTexture;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * With keepSeparated on, placemarks whose images overlap on screen are merged into
 * ClusterPlaceMark objects and only those are drawn and picked. Otherwise the layer behaves like
 * RenderableLayer.
 */
public class PlaceMarkLayer extends RenderableLayer{

	/**
	 * 保持独立
	 */
	private boolean isKeepSeparated = false;
	// 聚合数量
	private int clusterMarkAnnoMax = 8;
	// 标注属性赋值
	private AnnotationAttributes clusterMarkAnnAttrs = new AnnotationAttributes();
	// 便签属性赋值
	private PlaceMarkAttributes clusterMarkAttrs = new PlaceMarkAttributes();
	
	// 聚合点列表
	List<ClusterPlaceMark> clusterlist = new ArrayList<ClusterPlaceMark>();
	
	/**
	 * 重写预渲染函数，如果保持独立，添加聚合功能
	 */
	@Override
	protected void doPreRender(DrawContext dc)
    {
		// The cluster list is rebuilt here and again in doRender, so each pass holds fresh
		// ClusterPlaceMark objects.
		if(isKeepSeparated){
			this.doPreRender(dc, this.getClusterRenderables(dc));
		}else{
			super.doPreRender(dc);
		}
    }
	
	/**
	 * 重写拾取函数，如果保持独立
	 */
	@Override
	 protected void doPick(DrawContext dc, Point pickPoint)
    {
        // Reuses the cluster list built during pre-rendering.
        if(isKeepSeparated){
            this.doPick(dc, clusterlist, pickPoint);
        }else{
        	super.doPick(dc, pickPoint);
        }
    }
	
	/**
	 * 重写渲染函数，如果保持独立
	 */
	@Override
    protected void doRender(DrawContext dc)
    {
		if(isKeepSeparated){
			this.doRender(dc, this.getClusterRenderables(dc));
		} else{
			super.doRender(dc);
		}
    }
	
	/**
     * Computes the marker radius used to detect clustering conflicts. This approximates the lateral size of the
     * placemark image at the placemark's distance from the eye.
     *
     * @param dc       the current draw context
     * @param placemark the current placemark
     *
     * @return the marker radius
     */
    protected double computeMarkerRadius(DrawContext dc, PlaceMark placemark)
    {
        double d = placemark.getPlacePoint().distanceTo3(dc.getView().getEyePoint());

        WWTexture texture = placemark.chooseTexture(placemark.normalAttrs);
        // A shape mark has no texture; its shape is drawn with the scale as radius.
        double width = texture != null ? texture.getWidth(dc) : 2 * placemark.normalAttrs.getScale();
        double height = texture != null ? texture.getHeight(dc) : width;

        // The radius is the image's smaller side divided by 2.5, then converted to model units at
        // the eye distance. A 64x32 texture with 10 m per pixel gives 32 / 2.5 * 10 = 128 m.
        return (width < height) ? width / 2.5 * dc.getView().computePixelSizeAtDistance(d)
            : height / 2.5 * dc.getView().computePixelSizeAtDistance(d);
    }
    
    
    /**
     * Determines whether a specified placemark intersects the view frustum. This determines visibility in the
     * rendering and pick frustums separately if the draw context is in picking mode.
     *
     * @param dc       the current draw context
     * @param p        the placemark's placepoint in Cartesian coordinates
     * @param altitude the radius of the sphere tested against the pick frustums
     *
     * @return true if the placemark intersects the frustum, otherwise false
     */
    protected boolean intersectsFrustum(DrawContext dc, Vec4 p, double altitude)
    {
        // Test against either the current rendering frustum or the current pick frustum depending on what mode the draw
        // context is in.
        if (dc.isPickingMode())
        {
            return dc.getPickFrustums().intersectsAny(new Sphere(p, altitude));
        }
        else
        {
            // Outside picking, only the centre point is tested and the radius is not used. A
            // placemark centred just off-screen is therefore skipped even if part of its image
            // would be visible.
            return dc.getView().getFrustumInModelCoordinates().contains(p);
        }
    }
    
    /**
     * 返回经过处理，能够渲染的Renderable对象
     */
    protected  List<ClusterPlaceMark> getClusterRenderables(DrawContext dc){
    	// The same list instance is reused because doPick reads whatever the last build left in
    	// it.
    	clusterlist.clear();
    	for (Renderable r : this.renderables){
    		// In clustering mode only PlaceMark renderables reach the returned list; any other
    		// renderable in the layer is neither drawn nor picked.
    		if(r instanceof PlaceMark){
    			boolean isClusterlist = true;
    			PlaceMark m = (PlaceMark) r;
    			if(!m.isVisible())
    				continue;
    			// Must run before placePoint is read, since it computes the point for the current
    			// view.
    			m.computePlacemarkPoints(dc);
    			double markerRadius = this.computeMarkerRadius(dc, m);
    			Vec4 point = m.placePoint;
    			if (!this.intersectsFrustum(dc, point, markerRadius))
                    continue;
    			// First fit: a placemark joins the first cluster whose representative lies within
    			// the sum of both radii. Other members are not compared, so the result depends on
    			// the order of the renderables.
    			for(int i=0;i<clusterlist.size();i++){
    				 PlaceMark mc = clusterlist.get(i).getM_c();
    				 mc.computePlacemarkPoints(dc);
    				 double mcmarkerRadius = this.computeMarkerRadius(dc, mc);
    				 
    				 if (point.distanceTo3(mc.placePoint) <= markerRadius + mcmarkerRadius)
                     {
    					 clusterlist.get(i).getM_list().add(m);
    					 // The representative is not stored in M_list, hence the +1. The first
    					 // placemark to join shows "2".
    					 clusterlist.get(i).setLabelText(""+(clusterlist.get(i).getM_list().size() + 1));
    					 clusterlist.get(i).setShowLable(true);
    					 isClusterlist = false;
    					 break;
                     }
    			}
    			if(!isClusterlist)
    				continue;
    			// No cluster was close enough, so this placemark becomes a new representative. It
    			// keeps its own label until another placemark joins.
    			ClusterPlaceMark cmt = new ClusterPlaceMark();
    			cmt.setClusterMarkAnnoMax(clusterMarkAnnoMax);
    			cmt.setLayerName(m.getLayerName());
    			cmt.setM_c(m);
    			cmt.setPosition(m.getPosition());
    			cmt.setLabelText(m.labelText);
    			cmt.setShowLable(m.isShowLable());
    			// Every cluster shares these same two attribute instances, so changing them
    			// affects all clusters.
    			cmt.setNormalAttrs(clusterMarkAttrs);
    			cmt.setAnnotationAttributes(clusterMarkAnnAttrs);
    			clusterlist.add(cmt);
    		}
    	}
    	return clusterlist;
    }

    public boolean isKeepSeparated() {
		return isKeepSeparated;
	}

	public void setKeepSeparated(boolean isKeepSeparated) {
		this.isKeepSeparated = isKeepSeparated;
	}

	public int getClusterMarkAnnoMax() {
		return clusterMarkAnnoMax;
	}

	public void setClusterMarkAnnoMax(int clusterMarkAnnoMax) {
		this.clusterMarkAnnoMax = clusterMarkAnnoMax;
	}

	public void setClusterMarkAnnAttrs(AnnotationAttributes clusterMarkAnnAttrs) {
		this.clusterMarkAnnAttrs = clusterMarkAnnAttrs;
	}

	public AnnotationAttributes getClusterMarkAnnAttrs() {
		return clusterMarkAnnAttrs;
	}

	public void setClusterMarkAttrs(PlaceMarkAttributes clusterMarkAttrs) {
		this.clusterMarkAttrs = clusterMarkAttrs;
	}

	public PlaceMarkAttributes getClusterMarkAttrs() {
		return clusterMarkAttrs;
	}
}
