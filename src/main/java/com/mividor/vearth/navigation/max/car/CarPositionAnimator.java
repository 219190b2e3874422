/*
 * Moves a 3D model's ModelLocation along a list of track positions, taking the segment to use from
 * the static timeInterpolator of CarMoveAnimator, which must be a ScheduledInterpolatorEx for the
 * cast to work. Each step sets the model's latitude, longitude, and elevation plus a fixed offset.
 */
package com.mividor.vearth.navigation.max.car;

import com.mividor.vearth.layer.model.ModelLocation;
import com.mividor.vearth.navigation.ScheduledInterpolatorEx;
import gov.nasa.worldwind.animation.BasicAnimator;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.util.Logging;

import java.util.List;

/**
 * 动态设置3D模型图层animator计算
 *
 */
public class CarPositionAnimator  extends BasicAnimator
{
    // 经纬度信息列表
    private List<Position> posList = null;
    // 模型位置
    private ModelLocation model3d = null;
    // 起始高度
    private double initEle;

    public CarPositionAnimator(ModelLocation model3d, List<Position> posList, double initEle)
    {
        super();

        if (posList == null)
        {
            String message = Logging.getMessage("nullValue.PositionIsNull");
            Logging.logger().severe(message);
            throw new IllegalArgumentException(message);
        }

        this.posList = posList;
        this.model3d = model3d;
        this.initEle = initEle;
    }

    protected void setImpl(double interpolant)
    {
        // 获取动画位置
        Position nextPos = nextPosition(interpolant);
        if (nextPos == null)
        {
            return;
        }



        if (!this.setPosition(nextPos))
        {
            this.flagLastStateInvalid();
        }

        if (interpolant >= 1.0){
            stop();
        }
    }

    /**
     * The interpolant is the great-circle fraction from posList[index] to posList[index+1]; index
     * 2 with 0.5 gives the midpoint of points 2 and 3. Once the index reaches the last point there
     * is no segment left, so null is returned and setImpl changes nothing.
     */
    protected Position nextPosition(double interpolant)
    {
        //  获取当前的下标数据索引
        int index = ((ScheduledInterpolatorEx)(ScheduledInterpolatorEx)CarMoveAnimator.timeInterpolator).getCurTrackIndex();

        if (index >= posList.size()-1) {
            return null;
        }
        return Position.interpolateGreatCircle(interpolant, posList.get(index), posList.get(index+1));
    }

    public void next()
    {
        this.set(this.interpolator.nextInterpolant());
    }

    private boolean setPosition(Position position)
    {
        try
        {
            this.model3d.setLat(position.getLatitude().degrees);
            this.model3d.setLon(position.getLongitude().degrees);
            // initEle is added to the interpolated elevation; CarMoveTrack builds its points at 0,
            // so the model height equals initEle.
            this.model3d.setEle(position.getElevation() + initEle);
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

}
