/*
 * Parses a track string of "lat,lon" points separated by "|", places a 3D model layer at the first
 * point, and drives a first- or third-person car animation along the track on the globe view. A
 * start method pans the view to the first point over six seconds. It then queues a LoadCarAnimator
 * task that waits the same six seconds, builds a CarMoveAnimator from the positions and the
 * per-segment durations, and attaches it to the view. The shared state is the view, the model
 * location the animator moves, the current carMoveAnimator, and the type that restartCarAnimator
 * reads to rebuild the same kind of animator. clearPlaneNavigate stops view motion and removes the
 * model layer.
 */
package com.mividor.vearth.navigation.max.car;

import com.mividor.vearth.applet.EarthApplet;
import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.navigation.max.MaxRenderableLayer;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.util.Logging;
import gov.nasa.worldwind.view.orbit.BasicOrbitView;
import gov.nasa.worldwind.view.orbit.OrbitView;

import java.util.ArrayList;
import java.util.Iterator;

public class CarMoveTrack implements Iterable<Position>
{
    private EarthApplet earthApplet = null;
    /**
     * Track points in input order, each created with elevation 0, so the model's height comes only
     * from initEle added by the position animator.
     */
    private ArrayList<Position> positions = new ArrayList<Position>();
    // 地球视图
    private OrbitView orbitView = null;
    /**
     * Passed unchanged to both CarMoveAnimator factories.
     */
    private double planeCompassNorthSpan = 0;
    // 初始化地球显示级别
    private double initZoom = 0;
    // 初始化地球倾斜角度
    private double initPitch = 0;
    // 初始化模型海拔高度
    private double initEle = 0D;
    // 总时长
    private long timeLength = 0;

    // 3d模型动画效果
    private CarMoveAnimator carMoveAnimator = null;

    // 每一段的时长
    private long perSegmentTimeLength[] = null;

    // 3d模型文件地址
    private String modelURL = null;
    // 模型大小
    private double scale;
    // 轨迹平滑处理大小
    private double smoothScale;
    // 3d模型layer
    private MaxRenderableLayer layer = null;
    // 3d模型地理位置信息
    private ModelLocation location = null;
    // 漫游动画完成后的回调方法名称
    private String callbackFuncName = null;

    // 导航唯一标识
    private String id = null;
    private String pathLayer = null;

    // 模型类型(1，第一人称；3，第三人称)
    private int type = 1;

    /**
     * Stores the settings, parses the track, adds the model layer at the first point and only then
     * takes the view, which must be a BasicOrbitView or the cast throws ClassCastException. The
     * start methods read positions.get(0), so the track needs at least one point.
     */
    public CarMoveTrack(String id,String pathLayer,EarthApplet earthApplet, String trackPosition, double initZoom, double initPitch, double initEle
            , long timeLength, String modelURL, double scale, double smoothScale,double planeCompassNorthSpan,String callbackFuncName)
    {
        this.earthApplet = earthApplet;
        this.initZoom = initZoom;
        this.initPitch = initPitch;
        this.timeLength = timeLength;
        this.modelURL = modelURL;
        this.scale = scale;
        this.smoothScale = smoothScale;
        this.planeCompassNorthSpan = planeCompassNorthSpan;
        this.callbackFuncName = callbackFuncName;
        this.id = id;
        this.pathLayer = pathLayer;
        this.initEle = initEle;
        // Points are separated by "|" and each one is "lat,lon" in that order. An empty or
        // non-numeric part, or one with no comma, throws from the constructor, and no model is
        // added.
        String[] points = trackPosition.split("\\|");
        for (int i = 0; i < points.length; i++)
        {
            // The part is split on "," with no limit, so any fields after the longitude are
            // ignored; "30.5,114.3" gives lat 30.5 and lon 114.3.
            double lat = Double.parseDouble(points[i].split(",")[0]);
            double lon = Double.parseDouble(points[i].split(",")[1]);
            Position pos = new Position(new LatLon(Angle.fromDegrees(lat), Angle.fromDegrees(lon)), 0);
            positions.add(pos);
        }
        add3dsPlaneModel();
        // Every start, pause, resume, stop and clear call below goes through this one view.
        orbitView = (BasicOrbitView) this.earthApplet.getEwd().getView();
    }

    /**
     * Ends at heading 0, pitch initPitch and zoom initZoom after a 6 * 1000 ms pan; the
     * LoadCarAnimator task sleeps 6000 ms so the car animation begins once the pan has had that
     * time.
     */
    public void startCarAnimatorByFirstPerson() {
        Position position = this.positions.get(0);
        // Current view animations and motion are halted first so they do not compete with the pan.
        orbitView.stopAnimations();
        orbitView.stopMovement();
        orbitView.stopMovementOnCenter();
        ((BasicOrbitView) orbitView).addPanToAnimator(Position.fromDegrees(position.latitude.degrees, position.longitude.degrees),
                Angle.fromDegrees(0), Angle.fromDegrees(this.initPitch), this.initZoom, 6 * 1000, true);
        earthApplet.getEwd().redrawNow();
        orbitView.setPitch(Angle.fromDegrees(this.initPitch));
        //启动导航
        LoadCarAnimator runnable = new LoadCarAnimator(1);
        // The task runs on another thread, so this method returns before the new animator exists;
        // until the task finishes, carMoveAnimator is still the previous one or null.
        WorldWind.getTaskService().addTask(runnable);
    }

    // 第三人称视角的导航的开始
    public void startCarAnimatorByThirdPerson() {
        Position position = this.positions.get(0);
        orbitView.stopAnimations();
        orbitView.stopMovement();
        orbitView.stopMovementOnCenter();
        ((BasicOrbitView) orbitView).addPanToAnimator(Position.fromDegrees(position.latitude.degrees, position.longitude.degrees),
                Angle.fromDegrees(0), Angle.fromDegrees(this.initPitch), this.initZoom, 6 * 1000, true);
        earthApplet.getEwd().redrawNow();
        orbitView.setPitch(Angle.fromDegrees(this.initPitch));
        //启动导航
        LoadCarAnimator runnable = new LoadCarAnimator(3);
        WorldWind.getTaskService().addTask(runnable);
    }

    /**
     * 获取每一段路程所占的时间
     */
    private long[] getPerTrackTimeLength()
    {
        if (positions != null && positions.size() > 1)
        {
            int length = positions.size() - 1;
            perSegmentTimeLength = new long[length];
            // 每段长度
            double[] perLength = new double[length];
            // 总长度
            double sumLength = 0;
            for (int i = 0; i < length; i++)
            {
                perLength[i] = earthApplet.getEwd().getModel().getGlobe().computePointFromPosition(positions.get(i)).distanceTo3(
                        earthApplet.getEwd().getModel().getGlobe().computePointFromPosition(positions.get(i + 1)));
            }
            for (double d : perLength)
            {
                sumLength += d;
            }
            // If all points coincide, sumLength is 0 and each ratio is NaN, which Math.round turns
            // into 0, so every segment gets 0 ms.
            for (int i = 0; i < length; i++)
            {
                //计算每一段应有的时长
                perSegmentTimeLength[i] = Math.round(perLength[i] / sumLength * timeLength);
            }
            return perSegmentTimeLength;
        }
        return null;
    }

    /**
     * 添加模型
     */
    private void add3dsPlaneModel()
    {
        // With no model URL nothing is added, and layer and location stay null; location is then
        // passed as null to the animator factories.
        if (this.modelURL != null && !this.modelURL.equals(""))
        {
            try
            {
                layer = new MaxRenderableLayer();
                // The model starts at the first track point at elevation 0 with the same scale on
                // all three axes; CarPositionAnimator later moves this same location object.
                location = new ModelLocation(this.positions.get(0).getLatitude().degrees, this.positions.get(0).getLongitude().degrees, 0, 0, scale, scale, scale);
                layer.setLocation(location);
                layer.setFilePath(modelURL);
                layer.setEleType(1);
                earthApplet.getEwd().getModel().getLayers().add(layer);
                earthApplet.getEwd().redraw();
            }
            catch (Exception e)
            {
                // A failure is only logged, so construction still goes on without a model layer in
                // the globe's layers.
                Logging.logger().severe(e.getMessage());
            }
        }
    }

    /**
     * Read-only iteration over the parsed track; remove always throws
     * UnsupportedOperationException.
     */
    public Iterator<Position> iterator()
    {
        return new Iterator<Position>()
        {
            private Iterator<Position> iter = positions.iterator();

            public boolean hasNext()
            {
                return this.iter.hasNext();
            }

            public Position next()
            {
                return this.iter.next();
            }

            public void remove()
            {
                throw new UnsupportedOperationException("Remove operation not supported for SARTrack iterator");
            }
        };
    }

    /**
     * 暂停漫游动画
     */
    public boolean pauseCarAnimator()
    {
        // Before any animator is built, carMoveAnimator is null, so the call throws and the method
        // returns false.
        try
        {
            carMoveAnimator.pause();
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * 继续漫游动画
     */
    public boolean resumeCarAnimator()
    {
        try
        {
            // The animator is added to the view again before it resumes; with no animator built,
            // resume() throws and the method returns false.
            orbitView.addAnimator(carMoveAnimator);
            carMoveAnimator.resume();
            earthApplet.getEwd().redraw();
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * 停止漫游动画
     */
    public boolean stopCarAnimator()
    {
        try
        {
            // Halts the view's animations and motion but keeps carMoveAnimator, so
            // restartCarAnimator can still stop and replace it.
            orbitView.stopAnimations();
            orbitView.stopMovement();
            orbitView.stopMovementOnCenter();
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * 重启漫游动画
     */
    public boolean restartCarAnimator()
    {
        try
        {
            // Any existing animator is stopped and dropped before a new one is built from freshly
            // computed segment durations.
            if (carMoveAnimator != null)
            {
                carMoveAnimator.stop();
                earthApplet.getEwd().redraw();
                carMoveAnimator = null;
            }
            // 第一人称
            if(type == 1) {
                carMoveAnimator = CarMoveAnimator.createCarMoveAnimatorByFirstPerson(earthApplet, location, orbitView, positions, this.initPitch, this.initEle, getPerTrackTimeLength(), this.smoothScale, this.scale, this.planeCompassNorthSpan, callbackFuncName);
            }
            // 第三人称
            if(type == 3) {
                carMoveAnimator = CarMoveAnimator.createCarMoveAnimatorByThirdPerson(earthApplet, orbitView, location, orbitView, positions, this.initPitch, this.initEle,this.initZoom, getPerTrackTimeLength(), this.smoothScale, this.scale, this.planeCompassNorthSpan, callbackFuncName);
            }

            carMoveAnimator.start();
            orbitView.addAnimator(carMoveAnimator);
            earthApplet.getEwd().redraw();
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Stops view motion, then clears the layer's cache, expires it and removes it from the globe.
     * Nulling layer makes a second call skip the removal; carMoveAnimator is left as it is.
     */
    public boolean clearPlaneNavigate()
    {
        try
        {
            orbitView.stopAnimations();
            orbitView.stopMovement();
            orbitView.stopMovementOnCenter();
            if (this.layer != null)
            {
                this.layer.removeAllCache();
                this.layer.setExpiryTime(System.currentTimeMillis());
                this.earthApplet.getEwd().getModel().getLayers().remove(this.layer);
                this.layer = null;
            }
            System.gc();
            return true;
        }
        catch(Exception ex)
        {
            return false;
        }
    }
    /**
     * 获得导航唯一标识
     */
    public String getId() {
        return id;
    }

    public String getPathLayer() {
        return pathLayer;
    }

    /**
     * Queued on the WorldWind task service by the start methods; it waits out the pan, then
     * replaces any current animator with a new one of the requested type.
     */
    private class LoadCarAnimator implements Runnable
    {
        // 模型类型(1，第一人称；3，第三人称)
        private int animatorType = 1;
        public LoadCarAnimator(int animatorType)
        {
            this.animatorType = animatorType;
            // restartCarAnimator builds the same kind of animator again.
            type = animatorType;
        }
        @Override
        public void run()
        {
            try
            {
                // 6000 matches the 6 * 1000 ms pan; if the sleep is interrupted, the trace is
                // printed and the animator is built at once.
                Thread.sleep(6000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            if (carMoveAnimator != null)
            {
                carMoveAnimator.stop();
                earthApplet.getEwd().redraw();
                carMoveAnimator = null;
            }

            // 第一人称动画
            if(animatorType == 1) {
                carMoveAnimator = CarMoveAnimator.createCarMoveAnimatorByFirstPerson(earthApplet, location, orbitView, positions, initPitch, initEle, getPerTrackTimeLength(), smoothScale, scale, planeCompassNorthSpan, callbackFuncName);
            }
            // 第三人称动画
            if(animatorType == 3) {
                carMoveAnimator = CarMoveAnimator.createCarMoveAnimatorByThirdPerson(earthApplet, orbitView, location, orbitView, positions, initPitch, initEle, initZoom, getPerTrackTimeLength(), smoothScale, scale, planeCompassNorthSpan, callbackFuncName);
            }

            carMoveAnimator.start();
            orbitView.addAnimator(carMoveAnimator);
            earthApplet.getEwd().redraw();
        }
    }
}
