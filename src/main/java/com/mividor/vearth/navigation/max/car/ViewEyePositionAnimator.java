/*
 * Moves the globe view's eye along a track for the third-person view. It reads the same segment
 * index from CarMoveAnimator's shared timeInterpolator as CarPositionAnimator, so eye and model
 * follow the same segment and fraction. The eye stays at altitude viewZoom and pitch initPitch
 * while only its latitude and longitude change.
 */
package com.mividor.vearth.navigation.max.car;

import com.mividor.vearth.navigation.ScheduledInterpolatorEx;
import gov.nasa.worldwind.animation.BasicAnimator;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.util.Logging;
import gov.nasa.worldwind.view.orbit.OrbitView;

import java.util.List;

public class ViewEyePositionAnimator extends BasicAnimator
{
    // 经纬度信息列表
    private List<Position> posList = null;
    // 地球视图
    private OrbitView view = null;
    // 视点高度
    private double viewZoom;
    private double initPitch;

    public ViewEyePositionAnimator(OrbitView orbitView, double viewZoom, List<Position> posList, double initPitch)
    {
        super();

        if (posList == null)
        {
            String message = Logging.getMessage("nullValue.PositionIsNull");
            Logging.logger().severe(message);
            throw new IllegalArgumentException(message);
        }

        this.posList = posList;
        this.view = orbitView;
        this.viewZoom = viewZoom;
        this.initPitch = initPitch;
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

    protected Position nextPosition(double interpolant)
    {
        //  获取当前的下标数据索引
        int index = ((ScheduledInterpolatorEx)(ScheduledInterpolatorEx)CarMoveAnimator.timeInterpolator).getCurTrackIndex();

        // At or past the last point there is no following point to interpolate toward, so null is
        // returned and the step is skipped.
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
            // A missing view counts as a failed step, which setImpl flags as invalid.
            if (this.view == null){
                return false;
            }
            // The track point's own elevation is dropped in favour of viewZoom as the eye
            // altitude, and the pitch is reapplied at a fixed value on every step.
            this.view.setEyePosition(new Position(position.getLatitude(),position.getLongitude(), viewZoom));//第三人称
            this.view.setPitch(Angle.fromDegrees(initPitch));
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }
}
