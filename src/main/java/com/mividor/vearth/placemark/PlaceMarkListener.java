/*
 * Handles World Wind select events on the globe for placemarks, place names and annotations. A
 * left click opens a mark's annotation, calls a JavaScript callback, or expands a cluster mark. A
 * rollover sets the cursor and highlights custom marks. A cluster is expanded in one of two ways:
 * when it holds too many marks the view flies to fit them, otherwise their images are fanned out
 * as annotations around the cluster in a lazily created layer. The listener keeps state across
 * events, namely the highlighted mark and the expanded cluster, and hideClusterMark undoes the
 * expansion before each click is handled.
 */
package com.mividor.vearth.placemark;

import com.mividor.vearth.annotation.Annotation;
import com.mividor.vearth.annotation.AnnotationAttributes;
import com.mividor.vearth.annotation.AnnotationLayer;
import com.mividor.vearth.annotation.NormalAnnotation;
import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.placename.PlaceName;
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.event.SelectListener;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.pick.PickedObject;
import gov.nasa.worldwind.render.WWTexture;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * 标注图标选中监听类
 */
public class PlaceMarkListener implements SelectListener
{
    /**
     * 浏览器实例
     */
    private EarthApplet earthApplet=null;

    /**
     * 主视口窗口
     */
    private WorldWindowGLCanvas ewg=null;

    /**
     * 选中高亮的标注图标
     */
    private PlaceMark highlightMark=null;

    /**
     * 选中的聚合标注图标
     */
    private ClusterPlaceMark selectedClusterMark=null;

    /**
     * 存放聚合标注文字标注划分的图层
     */
    private AnnotationLayer clusterMarkAnnoLayer=null;

    /**
     * 获取显示聚合标注文字标注Layer
     */
    public AnnotationLayer getClusterMarkAnnoLayer()
    {
        // The layer is created and inserted before the compass only on the first call, and later
        // calls return the same layer, so it is added to the applet's layers just once.
        if(this.clusterMarkAnnoLayer==null){
            this.clusterMarkAnnoLayer=new AnnotationLayer();
            this.earthApplet.getLayerOption().insertBeforeCompass(this.clusterMarkAnnoLayer);
        }
        return this.clusterMarkAnnoLayer;
    }

    /**
     * 构造函数
     */
    public PlaceMarkListener(EarthApplet earthApplet)
    {
        this.earthApplet=earthApplet;
        // The canvas is cached here because the highlight code repaints it on every highlight
        // change.
        ewg=earthApplet.getCommonOption().getEW();
    }

    /**
     * 选中事件
     */
    @Override
    public void selected(SelectEvent event)
    {
        //单击
        if (event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.LeftClick")){
            try {
                //隐藏聚合标注文字标注
                this.hideClusterMark();

                //选中为标注图标时
                if (event.getTopObject() instanceof PlaceMark) {
                    //选中为聚合标注图标
                    if (event.getTopObject() instanceof ClusterPlaceMark) {
                        // A ClusterPlaceMark also passes the PlaceMark test above, so it has to be
                        // separated here before the plain-mark handling.
                        this.selectedClusterMark = (ClusterPlaceMark) event.getTopObject();

                        if (this.selectedClusterMark == null)
                            return;

                        //判断是否存在被聚合标注
                        if (this.selectedClusterMark.getM_list().size() <= 0) {
                            // A cluster with no clustered marks acts like a single mark, with its
                            // main mark getM_c handled as a plain click.
                            PlaceMark pm = this.selectedClusterMark.getM_c();
                            if (!pm.isCustomMark())//判断标注是否属于自定义标注，不是则返回
                                return;
                            //判断自定义标注是否具有文字标注属性
                            if (pm.getAnnotationAttributes() != null)
                                this.earthApplet.getAnnotationOption().addMarkAnnation(pm);//添加选择的聚合标注中的主标注文字标注标注
                            else
                                this.earthApplet.callJavascript(pm.getBackFun(),pm.getSendInfo());
                        } else
                            this.showClusterMark(this.selectedClusterMark);         //显示聚合标注
                    }
                    //选中为标注显示
                    else {
                        // Non-custom marks are ignored. Marks with annotation attributes open
                        // their annotation; otherwise the callback runs only when its name is
                        // non-empty.
                        PlaceMark pm = (PlaceMark) event.getTopObject();
                        if (!pm.isCustomMark())//判断标注是否属于自定义标注，不是则返回
                            return;
                        //判断自定义标注是否具有文字标注属性
                        if (pm.getAnnotationAttributes() != null)
                            this.earthApplet.getAnnotationOption().addMarkAnnation(pm);//添加选择的标注中的文字标注标注
                        else {
                            if (pm.getBackFun() != null && !pm.getBackFun().equals(""))
                                this.earthApplet.callJavascript(pm.getBackFun(), pm.getSendInfo());
                        }
                        /**
                         * 输出点击测试文字对应的内容
                         */
                        System.out.println(pm.getSendInfo());

                    }
                }
                //选中为注记显示
                else if (event.getTopObject() instanceof PlaceName) {
                    // Any failure of the page call is caught here and reported as a missing
                    // callback, so it never reaches the outer catch.
                    try {
                        //回调javascript
                        this.earthApplet.callJavascript("callbackPlaceNameInfo", ((PlaceName) event.getTopObject()).toJson());
                    }
                    catch (Exception e)
                    {
                        System.out.println("回调函数不存在");
                    }

                }
                else if (event.getTopObject() instanceof Annotation) {
                    // The branches are tested in order: a fanned cluster annotation, then a close
                    // button, then text that carries a URL.
                    PickedObject pickedObject = event.getTopPickedObject();
                    Annotation anno = (Annotation) event.getTopObject();
                    //从标注注记属性中获取聚合标注
                    if(anno.getValue("CLUSTER_MARK_ANNO")!=null&&anno.getValue("CLUSTER_MARK_ANNO") instanceof PlaceMark) {
                        // Annotations built by showClusterMark store their mark under
                        // CLUSTER_MARK_ANNO, so clicking one acts like clicking that mark.
                        PlaceMark pm = (PlaceMark) anno.getValue("CLUSTER_MARK_ANNO");
                        if(pm==null)
                            return;
                        if(pm.isCustomMark()) {
                            if (pm !=null&&pm.getAnnotationAttributes() != null)
                                this.earthApplet.getAnnotationOption().addMarkAnnation(pm);     //添加标注文字标注
                            else
                                this.earthApplet.callJavascript(pm.getBackFun(),pm.getSendInfo());
                        }
                    }
                    //关闭按钮
                    else if (pickedObject.getValue("gov.nasa.worldwind.avkey.Close") != null && "close".equalsIgnoreCase(pickedObject.getValue("gov.nasa.worldwind.avkey.Close").toString()))
                    {
                        // The close button only hides the annotation and leaves it in its layer.
                        anno.setVisible(false);
                    }
                    //处理文字
                    else if (pickedObject.getValue("gov.nasa.worldwind.avkey.Text") != null && pickedObject.getValue("gov.nasa.worldwind.avkey.URL") != null)
                    {
                        //解析回调函数名和参数
                        String orginBackFun = pickedObject.getValue("gov.nasa.worldwind.avkey.URL").toString();
                        System.out.println(orginBackFun);
                        // For example, "js:showInfo(12, a)" splits into ["js", "showInfo(12, a)"],
                        // which gives funcName "showInfo" and params "12, a". A URL with no colon
                        // returns here, and anything after a second colon is dropped.
                        String[] backFuns = orginBackFun.split(":");
                        if(backFuns.length <= 1)
                            return;
                        String funcName = backFuns[1];
                        String params = "";
                        if (backFuns[1].contains("(") && backFuns[1].contains(")"))
                        {   //解析
                            funcName = backFuns[1].substring(0, backFuns[1].indexOf("("));
                            int funcBegin = backFuns[1].indexOf("(");
                            int funcEnd = backFuns[1].lastIndexOf(")");
                            // The name is cut at the first "(", and params are taken between the
                            // first "(" and the last ")", then trimmed. For "f()" the indexes are
                            // 1 and 2, so the check 1 >= 2 fails and params stays "".
                            if (funcEnd - 1 >= funcBegin + 1)
                            {
                                params = backFuns[1].substring(backFuns[1].indexOf("(") + 1, backFuns[1].lastIndexOf(")")).trim();
                            }
                        }
                        this.earthApplet.callJavascript(funcName,params);
                    }
                }
            }catch (Exception e)
            {
                // Any exception during click handling is printed and the event is otherwise
                // dropped.
                e.printStackTrace();
            }
        }
        //鼠标悬停高亮
        else if("gov.nasa.worldwind.SelectEvent.Rollover" != null && event.getEventAction().equals("gov.nasa.worldwind.SelectEvent.Rollover"))
        {
            // A non-custom mark returns early without clearing an existing highlight or changing
            // the cursor.
            if (event.getTopObject() instanceof PlaceMark) {
                PlaceMark pm = (PlaceMark)event.getTopObject();
                if(!pm.isCustomMark())//判断标注是否属于自定义标注，不是则返回
                    return;
                this.earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));//设置鼠标样式
                this.highLightMark(pm);
            }
            else if (event.getTopObject() instanceof PlaceName) {
                // Place names get the hand cursor but are never highlighted.
                this.earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
            else if (event.getTopObject() instanceof Annotation) {
                Annotation anno = (Annotation) event.getTopObject();
                // Only custom annotations change the cursor: the hand over a close button or
                // linked text, the default elsewhere.
                if(!anno.isCustom())
                    return;
                PickedObject pickedObject = event.getTopPickedObject();
                //关闭按钮
                if (pickedObject.getValue("gov.nasa.worldwind.avkey.Close") != null && "close".equalsIgnoreCase(pickedObject.getValue("gov.nasa.worldwind.avkey.Close").toString()))
                {
                    this.earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));//设置鼠标样式
                }
                //处理文字
                else if (pickedObject.getValue("gov.nasa.worldwind.avkey.Text") != null) {
                    if (pickedObject.getValue("gov.nasa.worldwind.avkey.URL") != null) {
                        this.earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    } else {
                        this.earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                } else {
                    this.earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            } else {
                // Rolling over anything else clears the highlight and hides the temporary label
                // unless the label is shown permanently. The window is then repainted, and the
                // cursor is reset either way.
                if (this.highlightMark != null) {
                    this.highlightMark.setHighlighted(false); // Turn off highlight if on.
                    if(!this.highlightMark.isShowLable()){
                        this.highlightMark.setTempShowLabe(false);
                    }
                    this.highlightMark = null;
                    this.earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    this.ewg.repaint();
                }

                this.earthApplet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    //高亮标注
    protected void highLightMark(PlaceMark pickedMark)
    {
        // Manage highlighting of placemarks.
        if (this.highlightMark == pickedMark)
            return;

        // Turn off highlight if on.
        if (this.highlightMark != null)
        {
            // The label flag is cleared only when isShowLable is false, so permanently labelled
            // marks keep their labels.
            this.highlightMark.setHighlighted(false);
            if(!this.highlightMark.isShowLable()){
                this.highlightMark.setTempShowLabe(false);
            }
            this.highlightMark = null;
        }

        // Turn on highlight if just highlighted.
        if (pickedMark != null)
        {
            // The new mark is remembered, so a repeated rollover on the same mark returns early
            // without a repaint.
            pickedMark.setHighlighted(true);
            pickedMark.setTempShowLabe(true);
            this.highlightMark = pickedMark;
        }

        // 重绘窗口
        this.ewg.repaint();
    }

    /**
     * @param cpm 显示聚合标注中被聚合的标注
     */
    private void showClusterMark(ClusterPlaceMark cpm)
    {
        // An empty cluster has nothing to show. The caller only reaches here with a non-empty
        // list, but the check also guards other uses.
        if(cpm.getM_list().size()<=0)
            return;
        //判断聚合数量是否大于一定数量，超过一定数量则进行定位放大显示子标注
        if(cpm.getM_list().size()>cpm.getClusterMarkAnnoMax()-1) {//如果聚合标注中点数量超过一定数量则放大到聚合节点覆盖的范围内

            // This branch runs when size > max - 1, that is size >= getClusterMarkAnnoMax. With a
            // max of 10, ten clustered marks fly the view and nine fan out.
            View view = this.earthApplet.getEwd().getView();
            Rectangle rectangle = view.getViewport();
            int size = rectangle.width<rectangle.height?rectangle.width:rectangle.height;       //视口较小的边长度
            double le = view.getCurrentEyePosition().elevation;//海拔高
            double aimScale = view.computePixelSizeAtDistance(le);//计算该距离处一个像素对应的实地长度

            double[] maxDis=this.computeMaxDistanceOfLocations(cpm);     //计算被聚合标注点的纬度(maxDis[0])、经度(maxDis[1])和范围大小(maxDis[2])
            if(maxDis==null||maxDis.length<3)
                return;
            // maxDis[2]/aimScale gives how many pixels the span covers at the current eye
            // elevation; multiplying by le/size gives the elevation at which the span fills the
            // viewport's smaller side. Example: a 20000 m span at 10 m/px is 2000 px, and 2000 *
            // 100000 / 800 = 250000 m. Heading and pitch are kept for the flight.
            double ratio = (maxDis[2]/aimScale)*le/size;     //根据两点的实际距离与屏幕上两点之间的比，计算目标点的海拔高度

            //飞行到聚合范围
            this.earthApplet.getBaseOption().flyToLocation(
                    maxDis[0],
                    maxDis[1],
                    ratio,
                    view.getHeading().degrees,
                    view.getPitch().degrees);
        }
        else
        {
            // The length includes the main mark, which takes the last index, so it is fanned out
            // along with the clustered marks.
            int lenth=cpm.getM_list().size()+1;
            for(int i=0;i<lenth;i++)
            {
                PlaceMark m=null;
                if(i==lenth-1)
                    m=cpm.getM_c();
                else
                    m=cpm.getM_list().get(i);
                double locLa=cpm.getPosition().getLatitude().degrees;
                double locLo=cpm.getPosition().getLongitude().degrees;
                double locAl=cpm.getPosition().getAltitude();
                //设置左右偏移量
                double angle=Math.PI/lenth;
                WWTexture aTexture = m.chooseTexture(m.normalAttrs);
                if (aTexture == null) // a shape mark has no image to fan out
                    continue;
                // The radius grows as the sectors narrow. For example, with a 32 px image and
                // lenth 3, the radius is 32/sin(π/3) ≈ 36.9, so i=0 gives an offset of (32, 18)
                // and i=1 gives (0, 36).
                double radius=(aTexture.getHeight(null))/Math.sin(angle);
                int xOffset=(int)(radius*Math.cos(angle*i+angle/2));
                int yOffset=(int)(radius*Math.sin(angle*i+angle/2));

                // Convert the textual or user-specified image source to a WWTexture.
                WWTexture texture = m.chooseTexture(m.normalAttrs);

                // Set the new image source into the Annotation's attributes.
                AnnotationAttributes newAttrs = new AnnotationAttributes();
                // The cluster's style is copied first, and then only the offset, image and size
                // are replaced. A 24x32 image gets a square 32x32 size.
                newAttrs.copy(cpm.getAnnotationAttributes());           //拷贝聚合点的注记样式
                newAttrs.setDrawOffset(new Point(xOffset,yOffset));     //设置注记偏移量
                newAttrs.setImageSource(texture.getImageSource());
                int widthAndHeight=texture.getWidth(null)>texture.getHeight(null)?texture.getWidth(null):texture.getHeight(null);
                newAttrs.setSize(new Dimension(widthAndHeight, widthAndHeight));    //注记大小等于文字标注图片的宽度或高度最大值

                // Setup the Annotation and place it at the specified screen coordinates from the placemark.
                NormalAnnotation a1 = new NormalAnnotation();
                // Stores the mark so a later click on this annotation reaches the branch that
                // reads CLUSTER_MARK_ANNO.
                a1.setValue("CLUSTER_MARK_ANNO",m);
                a1.setIsdrawCloseImage(false);
                a1.setAlwaysOnTop(true);
                a1.setText("");
                a1.setAttributes(newAttrs);
                // Every annotation sits at the cluster's position, so only the draw offsets spread
                // them apart.
                a1.setPosition(Position.fromDegrees(locLa,locLo,locAl));
                this.getClusterMarkAnnoLayer().addAnnotation(a1);//显示标注文字标注
                // The original mark is hidden while its annotation stands in for it. Marks skipped
                // for having no texture stay visible.
                m.setVisible(false);
            }
        }
    }

    /**
     * 隐藏聚合标注文字标注
     */
    private void hideClusterMark()
    {
        // Calling the getter also creates the layer the first time a click arrives.
        this.getClusterMarkAnnoLayer().removeAllAnnotations();
        if (this.selectedClusterMark != null)
        {
            // The loop covers the same list plus main mark as showClusterMark and makes each one
            // visible, including marks the fly-to branch never hid.
            int lenth=this.selectedClusterMark.getM_list().size()+1;
            for(int i=0;i<lenth;i++)
            {
                PlaceMark m=null;
                if(i==lenth-1)
                    m=this.selectedClusterMark.getM_c();
                else
                    m=this.selectedClusterMark.getM_list().get(i);
                m.setVisible(true);
            }
            // Cleared so the next click does not restore this cluster again.
            this.selectedClusterMark = null;
        }
    }

    /**
     * 计算给定聚合标注中被聚合标注的中心点和最大距离
     *
     * @param cp
     *            给定的聚合标注
     * @return 返回元组数组maxLocation其中maxLocation[0]表示纬度、maxLocation[1]表示经度、maxLocation[2]表示范围大小
     */
    private double[] computeMaxDistanceOfLocations(ClusterPlaceMark cp)
    {
        // The bounds start at inverted extremes, so the first clustered position sets both the
        // minimum and the maximum.
        double[] maxLocation=new double[3];
        double minLa=90.0,maxLa=-90.0,minLo=180,maxLo=-180.0;
        // Only getM_list positions are used; the main mark does not affect the box. An empty list
        // returns null, and showClusterMark stops on that.
        if(cp.getM_list().size()<=0)
            return null;
        for(int i=0;i<cp.getM_list().size();i++)
        {
            Position p=cp.getM_list().get(i).getPosition();
            minLa=p.latitude.degrees<minLa?p.latitude.degrees:minLa;
            maxLa=p.latitude.degrees>maxLa?p.latitude.degrees:maxLa;
            minLo=p.longitude.degrees<minLo?p.longitude.degrees:minLo;
            maxLo=p.longitude.degrees>maxLo?p.longitude.degrees:maxLo;
        }

        Position minPos=Position.fromDegrees(minLa, minLo);
        Position maxPos=Position.fromDegrees(maxLa, maxLo);
        // The centre is the plain midpoint of the bounding box, with latitude and longitude each
        // averaged.
        maxLocation[0]=(minLa+maxLa)/2;//中心点纬度
        maxLocation[1]=(minLo+maxLo)/2;//中心点经度
        // The globe radius is taken at the box centre to turn the angular distance into metres.
        double radius=this.earthApplet.getEwd().getView().getGlobe().getRadiusAt(Angle.fromDegrees((minLa+maxLa)/2),Angle.fromDegrees((minLo+maxLo)/2));
        // The span is the great-circle distance between opposite corners of the box. For corners
        // (0,0) and (0,1) that is about 0.01745 rad times a radius of about 6378000 m, or roughly
        // 111 km.
        maxLocation[2]= Position.greatCircleDistance(minPos, maxPos).radians*radius;//最大距离

        return maxLocation;
    }
}
