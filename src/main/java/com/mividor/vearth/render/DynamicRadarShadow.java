/*
 * Draws an animated radar coverage fan on the globe as separate triangles around a fixed site. The
 * timer created by start sets a pending step angle on each tick while the shadow is active, then
 * asks the canvas to redraw. render calls getVertices, which adds triangles for the new slice of
 * azimuth to a growing buffer and clears the step. Each rim point comes from getVisiablePosition,
 * which walks outward along a ray tilted by scanAngle and stops where terrain reaches the ray, or
 * at the full radius. Vertices are stored relative to the radar point, which render pushes as the
 * reference center.
 */
package com.mividor.vearth.render;

import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Renderable;
import gov.nasa.worldwind.util.Logging;
import com.jogamp.common.nio.Buffers;

import java.awt.Color;
import java.nio.DoubleBuffer;
import java.util.Timer;
import java.util.TimerTask;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

// 雷达照射
public class DynamicRadarShadow implements Renderable {

    private WorldWindowGLCanvas wwc = null;
    /**
     * 唯一标识
     */
    private String id = "";
    /**
     * 中心点
     */
    private LatLon center = null;

    /**
     * 海拔
     */
    private double radarAltitude = -1d;

    /**
     * 雷达半径
     */
    private double radius = 0d;

    /**
     * 扫描角度,整个雷达的俯仰角
     */
    private double scanAngle = 0;

    /**
     * 显示范围
     */
    private double displayRange = 0;

    /**
     * Accumulated triangle vertices as x, y, z doubles relative to referenceCenter; each growth
     * step replaces it with a larger buffer.
     */
    private DoubleBuffer vertices;

    /**
     * Counts vertices, not doubles, held in vertices: three per triangle.
     */
    private int vertexCount = 0;

    /**
     * Cartesian radar point, pushed as the view's reference center so the relative vertices land
     * in place.
     */
    private Vec4 referenceCenter;
    /**
     * 步长
     */
    private double addAngle = 10;

    private Color color = Color.blue;

    private float opicity = 1f;

    private int frequency = 100;

    /**
     * 增长数量
     */
    private double increment = 0;

    /**
     * 采样间距
     */
    private double sampleInterval = 20;

    /**
     * Start azimuth of the slice being built, copied from displayRange before it advances.
     */
    private double tempRange = 0;

    /**
     * 模型的基础高度,雷达离地面的距离
     */
    private double modelHeight;
    /**
     * 是否活动
     */
    private boolean active = false;

    /**
     * Timer ticks run on the timer's own thread while render runs on the GL thread, and both touch
     * addAngle and displayRange.
     */
    private Timer timer = null;

    public DynamicRadarShadow(String id, LatLon center, double modelHeight,
                              double range, double angle) {
        this.id = id;
        this.center = center;
        this.radius = range;
        this.modelHeight = modelHeight;
        // Values at or below -90 become 0 and values at or above 90 become 90. Anything in between
        // is kept, negatives included.
        this.scanAngle = angle <= -90 ? 0 : (angle >= 90 ? 90 : angle);
    }

    @Override
    public void render(DrawContext context) {

        if (context == null) {
            String message = Logging.getMessage("nullValue.DrawContextIsNull");
            Logging.logger().severe(message);
            throw new IllegalStateException(message);
        }

        // Adds any pending step before drawing, so the sweep grows by at most one step per frame.
        getVertices(context);
        if (vertices == null)
            return;

        GL2 gl = context.getGL().getGL2();

        gl.glPushAttrib(GL2.GL_HINT_BIT | GL.GL_COLOR_BUFFER_BIT
                | GL2.GL_CURRENT_BIT);
        gl.glPushClientAttrib(GL2.GL_CLIENT_VERTEX_ARRAY_BIT);
        context.getView().pushReferenceCenter(context, referenceCenter);

        try {
            gl.glEnable(GL.GL_BLEND);
            // Additive blending adds the color, scaled by opicity, onto what is already drawn, so
            // terrain shows through and gets brighter.
            gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE);

            gl.glColor4f(color.getRed() / 255f, color.getGreen() / 255f,
                    color.getBlue() / 255f, opicity);

            gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
            // rewind sets the position to zero so GL reads from the first vertex.
            gl.glVertexPointer(3, GL2.GL_DOUBLE, 0, vertices.rewind());
            gl.glDrawArrays(GL.GL_TRIANGLES, 0, vertexCount);

        } finally {
            gl.glPopClientAttrib();
            gl.glPopAttrib();
            context.getView().popReferenceCenter(context);

        }
    }

    /**
     * Adds the triangles for azimuths from the previous displayRange up to the new one. With the
     * defaults, displayRange 0 and addAngle 10 give tempRange 0, displayRange 10, count 1 and
     * vertexCount 3. The buffer then holds 9 doubles: one triangle from 0 to 10 degrees.
     */
    private void getVertices(DrawContext context) {

        double tempAddAngle = addAngle;

        // 顶点不为空且步长为0则表示计算过了
        if (vertices != null && tempAddAngle == 0) {
            // A zero step with an existing buffer means no new slice was requested since the last
            // build, so the cached triangles are reused.
            return;
        }

        tempRange = displayRange;

        // Moves the sweep end forward by one step; once it has reached 360 it is held there.
        displayRange = displayRange >= 360 ? 360 : displayRange + tempAddAngle;

        // The buffer keeps the earlier triangles and adds the ones built for this step.
        int count = (int) Math.ceil((displayRange - tempRange) / tempAddAngle);

        // Uses up the step, so later frames reuse the buffer until the timer sets a new one.
        addAngle = 0;

        // 每个三角形由雷达中心点和圆上相邻的两个顶点组成
        vertexCount = (vertices != null ? vertexCount : 0) + count * 3;

        DoubleBuffer vertexCache = Buffers
                .newDirectDoubleBuffer(vertexCount * 3);

        // 之前已经有了
        if (vertices != null) {
            vertexCache.put(vertices);
        }

        radarAltitude = context
                .getModel()
                .getGlobe()
                .getElevation(center.getLatitude(), center.getLongitude())
                + modelHeight;

        Vec4 tmpCenter = context.getGlobe().computePointFromPosition(
                center.getLatitude(), center.getLongitude(), radarAltitude);

        double vAngle = scanAngle * Math.PI / 180d;


        // Each step of k makes one triangle: the site, the rim point at k, and the rim point at k
        // plus the step. The number of steps matches count above.
        for (double k = tempRange; k < displayRange; ) {

            // This point equals tmpCenter, so the first vertex of each triangle is the origin of
            // the relative frame.
            Vec4 pointBorder = context.getGlobe().computePointFromPosition(
                    center.getLatitude(), center.getLongitude(), radarAltitude);

            // 中心点
            vertexCache.put(pointBorder.x - tmpCenter.x);
            vertexCache.put(pointBorder.y - tmpCenter.y);
            vertexCache.put(pointBorder.z - tmpCenter.z);

            Vec4 perVPonit = getVisiablePosition(radius, sampleInterval, k
                    * Math.PI / 180, vAngle, context);

            vertexCache.put(perVPonit.x - tmpCenter.x);
            vertexCache.put(perVPonit.y - tmpCenter.y);
            vertexCache.put(perVPonit.z - tmpCenter.z);

            // The far edge of this triangle is the near edge of the next, so neighbouring
            // triangles share rim points and leave no gaps.
            k += tempAddAngle;

            perVPonit = getVisiablePosition(radius, sampleInterval, k
                    * Math.PI / 180, vAngle, context);

            vertexCache.put(perVPonit.x - tmpCenter.x);
            vertexCache.put(perVPonit.y - tmpCenter.y);
            vertexCache.put(perVPonit.z - tmpCenter.z);
        }

        this.referenceCenter = tmpCenter;

        this.vertices = vertexCache;

    }

    /**
     * Steps outward along the ray in sampleInterval metres and returns the first sample where
     * terrain reaches the ray height. If no sample does, it returns the point at the full range.
     * With range 1000 and interval 20, samples are taken at 20, 40 and so on up to 980. The loop
     * then stops and the point at 1000 is returned whatever the terrain.
     */
    private Vec4 getVisiablePosition(double range, double sampleInterval,
                                     double hAngle, double vAngle, DrawContext dc) {
        double size = 0;
        while (true) {
            if (range > size + sampleInterval) {

                size += sampleInterval;

                Vec4 p = getPoistion(size, hAngle, vAngle, dc, false);
                if (p != null)
                    return p;

            } else {
                // 到了边缘,直接返回顶点
                size = range;

                break;
            }
        }

        return getPoistion(size, hAngle, vAngle, dc, true);
    }

    /**
     * Converts sampleRange metres to degrees at 111130 metres per degree, so 1111.3 m gives 0.01
     * degrees. The sine of hAngle goes to latitude and the cosine to longitude, so azimuth 0
     * points east and 90 degrees points north. The longitude term is divided by the cosine of the
     * site latitude to keep east-west spacing in metres. The ray height rises by sampleRange times
     * the sine of vAngle above radarAltitude. Returns null when the terrain is below the ray and
     * needResult is false.
     */
    private Vec4 getPoistion(double sampleRange, double hAngle,
                             double vAngle, DrawContext dc, boolean needResult) {

        // 从中心点开始采样海拔高,距离换算成度数
        double loAngle = sampleRange / 111130;
        // 转换到经纬度
        double lat = center.getLatitude().degrees + loAngle
                * Math.sin(hAngle);
        double lon = center.getLongitude().degrees + loAngle
                * Math.cos(hAngle) / Math.cos(center.getLatitude().radians);
        Angle alat = Angle.fromDegrees(lat);
        Angle alon = Angle.fromDegrees(lon);
        // 该点实际的海拔高
        double abElevation = dc.getGlobe().getElevation(alat, alon);

        // 该点起始海拔高度
        double tmpAltitude = sampleRange * Math.sin(vAngle) + radarAltitude;
        // 地形高过光线了,返回交点,否则服务于最后一个点
        if (abElevation >= tmpAltitude || needResult) {
            return dc.getGlobe().computePointFromPosition(alat, alon,
                    tmpAltitude);
        }

        return null;
    }

    /**
     * Cancels any earlier timer first, so only the new one drives the sweep. Once displayRange
     * reaches 360, the timer cancels itself.
     */
    public void start() {

        stop();

        timer = new Timer("RadarScanTimer");

        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                if (getDisplayRange() >= 360) {
                    timer.cancel();
                    return;
                }

                if (isActive()) {
                    // The tick replaces addAngle rather than adding to it. If frames come less
                    // often than ticks, only one step is applied per frame.
                    setAddAngle(getIncrement());
                    if (wwc != null) {
                        wwc.redraw();
                    }
                }

            }
        }, 0, getFrequency());

    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public double getDisplayRange() {
        return displayRange;
    }

    public void setDisplayRange(double displayRange) {
        this.displayRange = displayRange;
    }

    public double getAddAngle() {
        return addAngle;
    }

    public void setAddAngle(double addAngle) {
        this.addAngle = addAngle;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public double getIncrement() {
        return increment;
    }

    public void setIncrement(float increment) {
        this.increment = increment;
    }

    public double getSampleInterval() {
        return sampleInterval;
    }

    public void setSampleInterval(double sampleInterval) {
        // Clamps the sampling step to between 20 and 1000 metres; for example, 5 becomes 20.
        this.sampleInterval = sampleInterval < 20 ? 20 : (sampleInterval > 1000 ? 1000 : sampleInterval);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public WorldWindowGLCanvas getWwc() {
        return wwc;
    }

    public void setWwc(WorldWindowGLCanvas wwc) {
        this.wwc = wwc;
    }

}
