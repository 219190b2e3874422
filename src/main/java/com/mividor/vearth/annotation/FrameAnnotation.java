/*
 * Draws an annotation as a bare screen-space frame anchored to a geographic position and reports
 * its screen rectangle and visibility to the host page through a JavaScript callback. doRenderNow
 * projects the anchor, builds screenRect, culls against the view frustum, draws, then calls
 * sendClientMessage. That method compares against the last rectangle and visibility it sent, so
 * the page hears only about changes. getCallBackMessage reads screenRect, so it needs a render to
 * have set it first.
 */
package com.mividor.vearth.annotation;

import com.mividor.vearth.applet.EarthApplet;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.render.DrawContext;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

//描    述：地球窗口
public class FrameAnnotation extends AbstractAnnotation {
	private EarthApplet earthApplet = null;
	// 窗口的上一次的屏幕范围
	private Rectangle oldScreenRect;
	// 上一次通知的可见状态
	private boolean oldVisible;
	// 回调的javascript函数名称
	private String callBackFunction = "";

	public FrameAnnotation(EarthApplet earthApplet, String callBackFunction) {
		this.earthApplet = earthApplet;
		this.callBackFunction = callBackFunction;
	}

	@Override
	public void doRenderNow(DrawContext dc) {
		// 标注不可见时
		if (!isVisible()) {
			// A hidden annotation reports false, but only once a rectangle exists and the state
			// changed.
			sendClientMessage(false);
			return;
		}

		// In picking mode, nothing is drawn without pick support.
        if (dc.isPickingMode()) {
            if (this.getPickSupport() == null) {
                return;
            }
        }
        placePoint = getAnnotationDrawPoint(dc);
        if (placePoint == null)
            return;
        Vec4 screenPoint = dc.getView().project(placePoint);
        if (screenPoint == null)
            return;
        Dimension size = this.getPreferredSize(dc);
        Point offset = this.getAttributes().getDrawOffset();
        // The frame is centred horizontally on the projected anchor, but its top edge sits at the
        // anchor: an anchor at x 300 with width 100 and zero offset gives x 250.
        screenRect = new Rectangle((int) (screenPoint.x + offset.x - size.width / 2), (int) (screenPoint.y + offset.y),
                size.width, size.height);
        screenExtent = new Rectangle(screenRect);
        // The extent is widened to include the anchor point itself.
        screenExtent.add(screenPoint.x, screenPoint.y);

        // 标注区域不在可视范围内时
        if (!intersectsFrustum(dc)) {
        	// Picking passes send nothing, so only normal rendering drives notifications.
        	if (!dc.isPickingMode())
        		sendClientMessage(false);
        	return;
        }
        // 设置深度缓存
        this.setDepthFunc(dc, screenPoint);

        // Scale and opacity are both fixed at 1.
        drawTopLevelAnnotation(dc, (int) screenPoint.x, (int) screenPoint.y, size.width, size.height, 1, 1,
                this.getPosition());
        if (!dc.isPickingMode())
            sendClientMessage(true);
	}

	@Override
	protected void drawContent(DrawContext dc, int x, int y, double scale, Position pickPos) {
		// Only background and border are drawn, with no text.
		drawBackground(dc, x, y, scale, pickPos);
        drawBorder(dc, x, y, this.getAttributes().getBdOpacity(), pickPos);
	}

	private void sendClientMessage(boolean visible) {
		// Notifies the page only when the screen rectangle or the visibility differs from the last
		// one sent, and never before the first successful projection leaves screenRect non-null.
		if(screenRect != null && (!screenRect.equals(oldScreenRect) || visible != oldVisible)){
			// The stored copy keeps the values that were actually sent for the next comparison.
			oldScreenRect = new Rectangle(screenRect);
			oldVisible = visible;
			earthApplet.callJavascript(callBackFunction, getCallBackMessage(visible));
		}
	}

	public String getCallBackMessage(boolean visible) {
		// {"name":"curAnno","layerName":"AnnTest","width":"100","height":"100","x":"50","y":"200","visible":"true"}
		StringBuilder sb = new StringBuilder();
		// Every value, numbers included, is written as a quoted string.
		sb.append("{\"name\":\"");
		sb.append(getId());
		sb.append("\",\"layerName\":\"");
		sb.append(getLayerName());
		sb.append("\",\"width\":\"");
		sb.append(screenRect.width);
		sb.append("\",\"height\":\"");
		sb.append(screenRect.height);
		sb.append("\",\"x\":\"");
		sb.append(screenRect.x);
		sb.append("\",\"y\":\"");
		sb.append(screenRect.y);
		sb.append("\",\"visible\":\"");
		sb.append(String.valueOf(visible));
		sb.append("\"}");
		return sb.toString();
	}

	@Override
	public Dimension getPreferredSize(DrawContext dc) {
		return new Dimension(getAttributes().getSize());
	}

}
