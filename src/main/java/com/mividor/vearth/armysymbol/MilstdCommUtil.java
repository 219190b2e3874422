/*
 * Builds outlines for military arrow symbols on WorldWind LatLon points, treating latitude and
 * longitude degrees as flat y/x coordinates throughout. Small helpers for bearing, planar
 * distance, offset point, midpoint and path length feed samplers for Bezier and uniform B-spline
 * curves. The nested SwallowUtil combines them in a fixed order. It places a head at the last
 * control point and offsets body sides from interior points, with a width that narrows toward the
 * head. It sets a flat or notched tail at the first point, then joins the pieces into one outline
 * list. The double arrow builds two half-arrows that share the base midpoint and stitches them
 * together.
 */
package com.mividor.vearth.armysymbol;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 军标工具类
 *
 */
public class MilstdCommUtil {

	/**
	 * Offsets from snPnt2 by dDistance degrees along the bearing from snPnt2 back toward snPnt1.
	 * That bearing is turned by dAngle one way or the other, depending on whether the ==
	 * comparison with "left" holds. With dAngle 0 the result lies on the line through both points.
	 */
	private static LatLon getThirdPoint(LatLon snPnt1, LatLon snPnt2, double dAngle, double dDistance, String strSense) {
		double swapGroup = getAumbAzimuth(snPnt1, snPnt2);
		double swapGroup2 = 0;
		if (strSense.toLowerCase() == "left") {
			swapGroup2 = swapGroup + dAngle;
		} else {
			swapGroup2 = swapGroup - dAngle;
		}
		// Latitude takes the cosine and longitude the sine because bearings run clockwise from
		// north. Example: snPnt1 (0,0), snPnt2 (1,0), dAngle 0 and distance 0.3 give bearing π, so
		// the result is latitude 0.7, longitude 0. Adding 3π/2 to π gives 5π/2, which points east;
		// subtracting it gives -π/2, which points west.
		double dSinTheta = Math.cos(swapGroup2) * dDistance;
		double dCosTheta = Math.sin(swapGroup2) * dDistance;
		double dPntLat = snPnt2.getLatitude().degrees + dSinTheta;
		double dPntLon = snPnt2.getLongitude().degrees + dCosTheta;

		LatLon snPnt3 = new LatLon(Angle.fromDegrees(dPntLat), Angle.fromDegrees(dPntLon));

		return snPnt3;
	}

	/**
	 * 获取自北起顺时针的方位角
	 *
	 * @param snPnt1 点1
	 * @param snPnt2 点2
	 * @return 方位角
	 */
	private static double getAumbAzimuth(LatLon snPnt1, LatLon snPnt2) {
		// Returns the bearing of the direction from snPnt2 toward snPnt1, in radians clockwise
		// from north. asin of |Δlon|/distance gives the angle off the north-south axis, and the
		// quadrant tests place it in [0, 2π]. Example: snPnt2 north-east of snPnt1 gives π plus
		// that angle, a south-west bearing. Coincident points divide 0 by 0 and yield NaN.
		double dTheta = 0.0;
		double dY2 = snPnt2.getLatitude().degrees;
		double dX2 = snPnt2.getLongitude().degrees;
		double dY1 = snPnt1.getLatitude().degrees;
		double dX1 = snPnt1.getLongitude().degrees;

		double distance = computeDistance(dY2, dX2, dY1, dX1);
		double dAngle1 = Math.abs(dX2 - dX1) / distance;
		dAngle1 = Math.asin(dAngle1);
		if (dX2 >= dX1 && dY2 >= dY1)
			dTheta = Math.PI + dAngle1;
		else if (dX2 >= dX1 && dY2 < dY1)
			dTheta = 2 * Math.PI - dAngle1;
		else if (dX2 < dX1 && dY2 < dY1)
			dTheta = dAngle1;
		else if (dX2 < dX1 && dY2 >= dY1)
			dTheta = Math.PI - dAngle1;

		return dTheta;
	}

	/**
	 * 计算两点之间的距离
	 *
	 * @param dY2,dX2,dY1,dX1
	 * @return 距离
	 */
	private static double computeDistance(double dY2, double dX2, double dY1, double dX1) 
	{
		// Euclidean distance in degree units; swapping the two points does not change the result.
		return Math.sqrt(Math.pow((dY2 - dY1), 2) + Math.pow((dX2 - dX1), 2));
	}

	/**
	 * 通过给定的控制点进行离散绘制贝塞尔曲线，返回贝塞尔点
	 *
	 * @param ctrlPoints 贝塞尔控制点
	 * @return 贝塞尔点
	 */
	public static List<LatLon> getBezierPoints(List<LatLon> ctrlPoints) {
		// Evaluates the Bernstein form Σ C(n,j) t^j (1-t)^(n-j) P_j with t stepping by 0.01,
		// giving about a hundred samples. Lists of two or fewer points are returned as the same
		// list object.
		if (ctrlPoints.size() <= 2)
			return ctrlPoints;

		List<LatLon> latlst = new ArrayList<LatLon>();
		int nCount = ctrlPoints.size() - 1;
		for (double i = 0; i <= 1; i += 0.01) {
			double x = 0, y = 0;
			for (int j = 0; j <= nCount; j++) {
				double fc = getBinomialFactor(nCount, j);
				double fb = Math.pow(i, j);
				double fd = Math.pow(1 - i, nCount - j);
				x += fc * fb * fd * ctrlPoints.get(j).getLongitude().degrees;
				y += fc * fb * fd * ctrlPoints.get(j).getLatitude().degrees;
			}
			latlst.add(new LatLon(Angle.fromDegrees(y), Angle.fromDegrees(x)));
		}
		// The floating-point t may stop just short of 1, so the last control point is appended to
		// make the curve end exactly on it.
		latlst.add(ctrlPoints.get(nCount));
		return latlst;
	}

	/**
	 * 根据阶乘的商得到二项式系数
	 *
	 * @param n 总数
	 * @param i 第i项
	 * @return 二项式系数
	 */
	private static double getBinomialFactor(int n, int i) {
		// n! / (i! (n-i)!); for n 3 and i 1 that is 6 / (1 × 2) = 3.
		return getFactorial(n) / (getFactorial(i) * getFactorial(n - i));
	}

	/**
	 * 阶乘
	 *
	 * @param n 阶乘数
	 * @return 阶乘结果
	 */
	private static double getFactorial(int n) {
		// The product accumulates in an int and is widened on return; n of 0 or less skips the
		// loop and gives 1.
		int nTotal = 1;
		for (int i = 1; i <= n; i++) {
			nTotal *= i;
		}
		return nTotal;
	}

	/**
	 * b样条曲线
	 *
	 * @param ctrlPnts B样条控制点
	 * @param k 曲线阶数
	 * @return B样条点集坐标
	 */
	public static List<LatLon> getBSplinePoints(List<LatLon> ctrlPnts, int k) {
		// Returns the same input list when there is no full segment of k+1 points.
		if (ctrlPnts.size() <= 2 || ctrlPnts.size() <= k)
			return ctrlPnts;

		List<LatLon> latlst = new ArrayList<LatLon>();

		// Segment i blends points i through i+k, so i runs up to size-k-1 and the last segment
		// ends at the final point. Example: five points with k 2 give segments using points 0-2,
		// 1-3 and 2-4.
		int nSegments = ctrlPnts.size() - k - 1;

		latlst.add(ctrlPnts.get(0));
		// 平滑步长
		double smoothStep = 0.05;

		for (int i = 0; i <= nSegments; i++) {
			// u steps by 0.05, about 21 samples per segment. The first and last control points are
			// added separately because the uniform curve does not pass through them.
			for (double u = 0; u <= 1; u += smoothStep)
			{
				double dx = 0, dy = 0;
				for (int h = 0; h <= k; h++) {
					double fc = getBSplineFFactor(h, k, u);
					dx += fc * ctrlPnts.get(i + h).getLongitude().degrees;
					dy += fc * ctrlPnts.get(i + h).getLatitude().degrees;
				}

				LatLon latLng = new LatLon(Angle.fromDegrees(dy), Angle.fromDegrees(dx));

				latlst.add(latLng);
			}
		}
		latlst.add(ctrlPnts.get(ctrlPnts.size() - 1));
		return latlst;
	}
	
	 /// 根据给定的控制点和平滑步长，获取B样条曲线坐标点
	 public static List<Position> getBSplinePoints2(List<Position> ctrlPnts, int k) {
        // Samples like getBSplinePoints but yields Position values; short input returns the input
        // list as is.
        if (ctrlPnts.size() <= 2 || ctrlPnts.size() <= k)
            return ctrlPnts;

        List<Position> posList = new ArrayList<Position>();

        /// k次b样条曲线点集共控制点个数-k次控制点的次数-1
        int nSegments = ctrlPnts.size() - k - 1;

        /// 第一个控制点
        posList.add(ctrlPnts.get(0));
        /// 平滑步长
        double smoothStep = 0.05;
        /// 两两控制点之间绘制b样条曲线点集
        for (int i = 0; i <= nSegments; i++) {
            for (double u = 0; u <= 1; u = u + (double) smoothStep)
            {
                double dx = 0, dy = 0;
                for (int h = 0; h <= k; h++) {
                    /// 计算BSpline基函数
                    double fc = getBSplineFFactor(h, k, u);
                    dx += fc * ctrlPnts.get(i + h).getLongitude().degrees;
                    dy += fc * ctrlPnts.get(i + h).getLatitude().degrees;
                }

                // Control point elevations are not read; every sampled position gets elevation 0.
                Position p = new Position(Angle.fromDegrees(dy), Angle.fromDegrees(dx), 0);
                posList.add(p);
            }
        }
        posList.add(ctrlPnts.get(ctrlPnts.size() - 1));
        return posList;
    }
	
	 /// 获取BSpline基函数
	 private static double getBSplineFFactor(int i, int k, double u) {
        if (k == 2) // 如果为2次B样条，转为二次b样条计算方式
        {
            return getQuadricBSplineFactor(i, u);
        }

        /// 式中符号常量
        int sign;

        /// 分子累加和
        double numeratorSum = 0;

        /// 分母
        double denominator = getFactorial(k);

        // General uniform basis of degree k: Σ_{j=0}^{k-i} (-1)^j C(k+1, j) (u+k-i-j)^k / k!.
        // Example: k 3, i 3, u 0.5 leaves only j 0, giving 0.5³/6 ≈ 0.0208.
        for (int nIndex = 0; nIndex <= k - i; nIndex++) {
            if (nIndex % 2 == 0)
                sign = 1;
            else
                sign = -1;
            /// 二项式系数
            double bin = getBinomialFactor(k + 1, nIndex);
            double powerItem = Math.pow((u + k - i - nIndex), k);
            numeratorSum += sign * bin * powerItem;
        }

        return numeratorSum / denominator;
    }
	 
	 /// 获取二次B样条基函数
	 private static double getQuadricBSplineFactor(int i, double u) {
        // Closed-form quadratic weights for the three points of a segment. At u 0 they are 0.5,
        // 0.5 and 0, and at any u they sum to 1. Any other index gets weight 0.
        if (i == 0)
            return Math.pow(u - 1, 2) / 2;

        if (i == 1)
            return (-2 * Math.pow(u, 2) + 2 * u + 1) / 2;

        if (i == 2)
            return Math.pow(u, 2) / 2;

        return 0;
	 }

	/**
	 * 计算总距离长度
	 *
	 * @param ctrlPoints 控制点坐标
	 * @return 总长度
	 */
	public static double wholeDistance(List<? extends LatLon> ctrlPoints) {
		// Sums planar degree distances between consecutive points; null, empty or single-point
		// lists give 0. Example: (0,0) then (3,4) gives 5.
		if (ctrlPoints == null || ctrlPoints.size() <= 1)
			return 0;

		double dDistance = 0;

		for (int i = 0; i < ctrlPoints.size() - 1; i++) {
			double dIncrement = Math.sqrt(Math.pow((ctrlPoints.get(i).getLatitude().degrees - ctrlPoints.get(i + 1).getLatitude().degrees), 2)
					+ Math.pow((ctrlPoints.get(i).getLongitude().degrees - ctrlPoints.get(i + 1).getLongitude().degrees), 2));
			dDistance += dIncrement;
		}

		return dDistance;
	}

	/**
	 * 获得三个点之间的角度
	 *
	 * @param p1 点1
	 * @param p2 点2
	 * @param p3 点3
	 * @return 角
	 */
	public static double getAngleOfThreePoints(LatLon p1, LatLon p2, LatLon p3) {
		// 两个向量
		double dTheta = getAumbAzimuth(p2, p1) - getAumbAzimuth(p2, p3);

		// Difference of the bearing from p1 toward p2 and the bearing from p3 toward p2, wrapped
		// by one turn when negative. Example: p1 (0,-1), p2 (0,0), p3 (1,0) give π/2 - π, returned
		// as 3π/2. Three collinear points taken in order give π.
		if (dTheta < 0)
			dTheta += 2 * Math.PI;

		return dTheta;
	}

	public static LatLon getMidPoint(LatLon p1, LatLon p2) {
		// Averages latitude and longitude degrees separately.
		return LatLon.fromDegrees((p1.latitude.degrees + p2.latitude.degrees) / 2,
				(p1.longitude.degrees + p2.longitude.degrees) / 2);
	}

	//燕尾箭头相关
	public static class SwallowUtil {
		/**
		 * 获取燕尾箭头控制点
		 *
		 * @param snPnts 控制点
		 * @param tfIndeX 头部起始位置控制点比例数
		 * @param tfIndeW 头部起始位置宽度比例数
		 * @param decIndeX 尾部起始位置控制点比例数
		 * @param decIndeW 尾部起始位置宽度比例数
		 * @return 燕尾箭头控制点坐标
		 */
		public static List<LatLon> getDoubleArrowPoints(List<LatLon> snPnts, double tfIndeX, double tfIndeW, double decIndeX, double decIndeW) {
			// Expects the two base corners, then the right head point, then optionally the left
			// head point; with only three points the left head is derived. Returns an empty list
			// when fewer than three points are given or when the last two coincide.
			List<LatLon> latlst = new ArrayList<LatLon>();
			int nCount = snPnts.size();
			if (nCount < 3)
				return new ArrayList<LatLon>();

			// 最后两点重合，不符合条件
			if (LatLon.equals(snPnts.get(nCount - 1), snPnts.get(nCount - 2)))
				return new ArrayList<LatLon>();

			LatLon point1 = snPnts.get(0);
			LatLon point2 = snPnts.get(1);
			LatLon point3 = snPnts.get(2);
			LatLon point4 = null;

			if (nCount == 3) {
				point4 = getTempPnt4(point1, point2, point3);
			} else {
				point4 = snPnts.get(3);
			}

			// Each half-arrow spans half the base, so the halves meet at the base midpoint.
			LatLon midPnt = MilstdCommUtil.getMidPoint(point1, point2);
			List<LatLon> leftArrowPnts = getSimpleArrowPoints(point1, midPnt, point4, "left", tfIndeX, tfIndeW, decIndeX, decIndeW);
			List<LatLon> rightArrowPnts = getSimpleArrowPoints(midPnt, point2, point3, "right", tfIndeX, tfIndeW, decIndeX, decIndeW);

			int nLen = leftArrowPnts.size();
			// 提取左右两面的点
			int nIndexDec = (int) Math.ceil((nLen - 5) / 2);
			List<LatLon> leftPnts1 = new ArrayList<LatLon>();
			List<LatLon> leftPnts2 = new ArrayList<LatLon>();
			List<LatLon> rightPnts1 = new ArrayList<LatLon>();
			List<LatLon> rightPnts2 = new ArrayList<LatLon>();
			List<LatLon> rightPnts3 = new ArrayList<LatLon>();

			latlst.addAll(leftArrowPnts.subList(0, nIndexDec));
			leftPnts1.addAll(leftArrowPnts.subList(nIndexDec, nIndexDec + 5));
			leftPnts2.addAll(leftArrowPnts.subList(nIndexDec + 5, nLen));

			rightPnts1.addAll(rightArrowPnts.subList(0, nIndexDec));
			rightPnts2.addAll(rightArrowPnts.subList(nIndexDec, nIndexDec + 5));
			rightPnts3.addAll(rightArrowPnts.subList(nIndexDec + 5, nLen));

			// 左面曲线平滑
			latlst = MilstdCommUtil.getBezierPoints(latlst);
			// 左面尾部部分点集添加右面中的第一部分点
			for (int i = 0; i < rightPnts1.size(); i++) {
				leftPnts2.add(rightPnts1.get(i));
			}
			// The left trailing side ends at the shared midpoint and the right leading side starts
			// there. Joining them before smoothing gives one curve through the notch between the
			// heads.
			List<LatLon> latlst2 = MilstdCommUtil.getBezierPoints(leftPnts2);
			// 右面部分曲线平滑
			List<LatLon> latlst3 = MilstdCommUtil.getBezierPoints(rightPnts3);

			// 添加左面平直部分点
			for (int i = 0; i < leftPnts1.size(); i++) {
				// Head points are added unsmoothed so their corners stay sharp. The outline runs:
				// left side, left head, notch curve, right head, right trailing side.
				latlst.add(leftPnts1.get(i));
			}

			// 添加左面曲线点
			for (int i = 0; i < latlst2.size(); i++) {
				latlst.add(latlst2.get(i));
			}

			// 右面平直部分点
			for (int i = 0; i < rightPnts2.size(); i++) {
				latlst.add(rightPnts2.get(i));
			}

			// 右面曲线点
			for (int i = 0; i < latlst3.size(); i++) {
				latlst.add(latlst3.get(i));
			}

			// Closes the ring by repeating the first point unless the last one already equals it.
			if (latlst.size() > 0 && !LatLon.equals(latlst.get(0), latlst.get(latlst.size() - 1))) {
				latlst.add(latlst.get(0));
			}

			return latlst;
		}

		// 获取燕尾箭头坐标点
		private static List<LatLon> getSimpleArrowPoints(LatLon snPnt1, LatLon snPnt2, LatLon snPnt3, String srtSens, double tfIndeX, double tfIndeW, double decIndeX, double decIndeW) {
			// 中间点
			LatLon midPnt = MilstdCommUtil.getMidPoint(snPnt1, snPnt2);
			// Builds one half-arrow from base corners snPnt1 and snPnt2 to head snPnt3 along a
			// bowed guide path.
			double distance = MilstdCommUtil.computeDistance(midPnt.getLatitude().degrees, midPnt.getLongitude().degrees, snPnt3.getLatitude().degrees, snPnt3.getLongitude().degrees);

			// 断言点
			LatLon mPnts1 = MilstdCommUtil.getThirdPoint(snPnt3, midPnt, 0, distance * 0.3, srtSens);
			// mPnts1 to mPnts3 lie on the axis from the base midpoint toward the head, at 30%, 50%
			// and 70% of its length.
			LatLon mPnts2 = MilstdCommUtil.getThirdPoint(snPnt3, midPnt, 0, distance * 0.5, srtSens);
			LatLon mPnts3 = MilstdCommUtil.getThirdPoint(snPnt3, midPnt, 0, distance * 0.7, srtSens);

			// 向平行线两端扩展的尖锐点
			LatLon mPnts4 = MilstdCommUtil.getThirdPoint(midPnt, mPnts1, (3 * Math.PI) / 2, distance / 4, srtSens);
			// The 3π/2 turn makes a perpendicular, so each axis point is pushed a quarter of the
			// axis length toward the side chosen by srtSens.
			LatLon mPnts5 = MilstdCommUtil.getThirdPoint(midPnt, mPnts2, (3 * Math.PI) / 2, distance / 4, srtSens);
			LatLon mPnts6 = MilstdCommUtil.getThirdPoint(midPnt, mPnts3, (3 * Math.PI) / 2, distance / 4, srtSens);

			List<LatLon> tempPnts1 = new ArrayList<LatLon>();
			tempPnts1.add(midPnt);
			tempPnts1.add(mPnts4);
			tempPnts1.add(mPnts5);
			tempPnts1.add(mPnts6);
			tempPnts1.add(snPnt3);

			// Head points 0 and 4 are the inner neck corners where the body sides end.
			List<LatLon> tailArrows = getArrowHeadPoints(tempPnts1, tfIndeX, tfIndeW, decIndeX, decIndeW);
			LatLon point1 = tailArrows.get(0);
			LatLon point2 = tailArrows.get(4);
			// rate is half the base width over the guide length, so the tail half-width in
			// getArrowBodyPoints equals half the base width. Example: base 2 and guide 10 give
			// rate 0.1, and 10 × 0.1 = 1.
			double rate = MilstdCommUtil.computeDistance(snPnt1.getLatitude().degrees, snPnt1.getLongitude().degrees, snPnt2.getLatitude().degrees, snPnt2.getLongitude().degrees) / MilstdCommUtil.wholeDistance(tempPnts1) / 2;
			// 获取燕尾尾部/头部尖端点
			List<LatLon> biasPnts = getArrowBodyPoints(tempPnts1, point1, point2, rate, srtSens == "left" ? 1 : 0.01, srtSens == "left" ? 0.01 : 1);

			// The side scales 1 and 0.01 keep one side at full width and pull the other almost
			// onto the guide path. The body list holds three right offsets, then three left ones.
			int nLen2 = biasPnts.size();
			List<LatLon> leftPnts = new ArrayList<LatLon>();
			List<LatLon> rghtPnts = new ArrayList<LatLon>();
			leftPnts.addAll(biasPnts.subList(0, (int) Math.ceil(nLen2 / 2)));
			rghtPnts.addAll(biasPnts.subList((int) Math.ceil(nLen2 / 2), nLen2));

			// 尾部与头部尖锐点分别与断缩点的连线
			leftPnts.add(point1);
			rghtPnts.add(point2);

			//反转添加到结果点集中
			Collections.reverse(leftPnts);
			// After the reversals, the left part runs snPnt1, body, point1 and the right part runs
			// point2, body, snPnt2. Placed around the five head points, they give the 15-point
			// half outline.
			leftPnts.add(snPnt1);
			Collections.reverse(rghtPnts);
			rghtPnts.add(snPnt2);
			Collections.reverse(leftPnts);

			for (int i = 0; i < tailArrows.size(); i++) {
				leftPnts.add(tailArrows.get(i));
			}
			for (int i = 0; i < rghtPnts.size(); i++) {
				leftPnts.add(rghtPnts.get(i));
			}

			return leftPnts;
		}

		//获取广义燕尾箭头第四个点
		private static LatLon getTempPnt4(LatLon snPnt1, LatLon snPnt2, LatLon snPnt3) {
			// Splits the distance from the base midpoint to snPnt3, using the angle at the
			// midpoint, into a part perpendicular to the base (sine) and a part along it (cosine).
			LatLon snPnt4 = null;
			double dTheta1 = 0;
			double dTheta2 = 0;
			//其他两点的中点
			LatLon midPnt = MilstdCommUtil.getMidPoint(snPnt1, snPnt2);
			//中点与第三点之间的距离
			double dDistance = MilstdCommUtil.computeDistance(midPnt.getLatitude().degrees, midPnt.getLongitude().degrees, snPnt3.getLatitude().degrees, snPnt3.getLongitude().degrees);
			//三点所成夹角
			double dAngle = MilstdCommUtil.getAngleOfThreePoints(snPnt1, midPnt, snPnt3);

			// The angle's quadrant picks the senses. The first call steps off the midpoint
			// perpendicular to the base by dTheta1, and the second steps from there parallel to
			// the base by dTheta2.
			if (dAngle < Math.PI * 0.5) {
				dTheta1 = dDistance * Math.sin(dAngle);
				dTheta2 = dDistance * Math.cos(dAngle);
				// 向垂线左端扩展距离dTheta1，向垂线右端扩展距离dTheta2
				LatLon pPnts1 = MilstdCommUtil.getThirdPoint(snPnt1, midPnt, 3 * Math.PI / 2, dTheta1, "left");

				LatLon pPnts2 = MilstdCommUtil.getThirdPoint(midPnt, pPnts1, 3 * Math.PI / 2, dTheta2, "right");
				snPnt4 = pPnts2;
			} else if (dAngle >= Math.PI * 0.5 && dAngle < Math.PI) {
				// Each branch folds the angle into the first quadrant so sine and cosine stay
				// non-negative; for example, 2π/3 uses π/3.
				dTheta1 = dDistance * Math.sin(Math.PI - dAngle);
				dTheta2 = dDistance * Math.cos(Math.PI - dAngle);

				LatLon pPnts1 = MilstdCommUtil.getThirdPoint(snPnt1, midPnt, 3 * Math.PI / 2, dTheta1, "left");
				LatLon pPnts2 = MilstdCommUtil.getThirdPoint(midPnt, pPnts1, 3 * Math.PI / 2, dTheta2, "left");
				snPnt4 = pPnts2;
			} else if (dAngle >= Math.PI && dAngle < 3 * Math.PI / 2) {
				dTheta1 = dDistance * Math.sin(dAngle - Math.PI);
				dTheta2 = dDistance * Math.cos(dAngle - Math.PI);

				LatLon pPnts1 = MilstdCommUtil.getThirdPoint(snPnt1, midPnt, 3 * Math.PI / 2, dTheta1, "right");
				LatLon pPnts2 = MilstdCommUtil.getThirdPoint(midPnt, pPnts1, 3 * Math.PI / 2, dTheta2, "right");
				snPnt4 = pPnts2;
			} else {
				dTheta1 = dDistance * Math.sin(2 * Math.PI - dAngle);
				dTheta2 = dDistance * Math.cos(2 * Math.PI - dAngle);

				LatLon pPnts1 = MilstdCommUtil.getThirdPoint(snPnt1, midPnt, 3 * Math.PI / 2, dTheta1, "right");
				LatLon pPnts2 = MilstdCommUtil.getThirdPoint(midPnt, pPnts1, 3 * Math.PI / 2, dTheta2, "left");
				snPnt4 = pPnts2;
			}

			return snPnt4;
		}

		/// 获取箭头图元集坐标（包含箭头主体、箭头尾部、箭头头部）
		public static List<LatLon> getArrowPos(List<LatLon> snPnts, double tfIndeX, double tfIndeW, double decIndeX, double decIndeW, boolean IsTail, double decIndeN, double stepT) {
			// Needs at least two control points so that the head list has five entries.
			List<LatLon> latlst = new ArrayList<LatLon>();
			List<LatLon> arrowHead = getArrowHeadPoints(snPnts, tfIndeX, tfIndeW, decIndeX, decIndeW);
			LatLon headPnt1 = arrowHead.get(4);
			LatLon headPnt2 = arrowHead.get(0);
			//箭头主体两侧点集
			List<LatLon> biasPnts = getArrowBodyPoints(snPnts, headPnt1, headPnt2, decIndeN, 1.0, 1.0);
			//箭头尾部点集
			List<LatLon> tailArrow = getArrowTailPoints(snPnts, decIndeN, IsTail, stepT);

			//箭头尾部尖锐点
			LatLon tailPnt1 = tailArrow.get(0);
			LatLon tailPnt2 = null;
			LatLon tailPnt3 = null;
			//getArrowTailPoints根据IsTail产生2或3个点
			if (tailArrow.size() == 3) {
				tailPnt2 = tailArrow.get(1);
				tailPnt3 = tailArrow.get(2);
			} else {
				tailPnt2 = tailArrow.get(1);
				tailPnt3 = tailArrow.get(1);
			}

			int nLen1 = biasPnts.size();
			List<LatLon> leftPnts = new ArrayList<LatLon>();
			List<LatLon> rightPnts = new ArrayList<LatLon>();
			try
			{
				// 1.左面、右面点集
				for (int i = 0; i < Math.ceil(nLen1 / 2); i++) {
					leftPnts.add(biasPnts.get(i));
					rightPnts.add(biasPnts.get(((int) Math.ceil(nLen1 / 2)) + i));
				}
			} catch (Exception e) { }

			// 2. 头部点
			leftPnts.add(headPnt2);
			rightPnts.add(headPnt1);
			// 3. 尾部点
			Collections.reverse(leftPnts);
			leftPnts.add(tailPnt1);
			Collections.reverse(rightPnts);
			rightPnts.add(tailPnt3);
			// 左右两边点集b样条平滑
			List<LatLon> leftLst = MilstdCommUtil.getBSplinePoints(leftPnts, 2);
			List<LatLon> rightLst = MilstdCommUtil.getBSplinePoints(rightPnts, 2);

			// 4. 平滑后尾部点
			if (tailPnt2 != null) {
				// tailPnt2 ends both sides: it is the notch for a swallowtail or the left corner
				// for a flat tail.
				leftLst.add(tailPnt2);
				rightLst.add(tailPnt2);
			}

			// Reversing makes the outline run from the tail up one side, across the five head
			// points, and down the other side back to the tail.
			Collections.reverse(leftLst);
			// 加入头部箭头点
			leftLst.addAll(arrowHead);

			// 左右两面结果集整合
			leftLst.addAll(rightLst);

			latlst = leftLst;

			return latlst;
		}

		/// 获取尾部坐标，包含两点的尾部和三点的尾部
		private static List<LatLon> getArrowTailPoints(List<LatLon> snPnts, double tailWidthFactor, boolean isTail, double stepT) {
			// The tail half-width is the path length times tailWidthFactor, set perpendicular to
			// the first segment at the first point. Fewer than two points return the input list
			// itself.
			List<LatLon> latlst = new ArrayList<LatLon>();
			if (snPnts.size() < 2)
				return snPnts;
			//获取控制点对的总的长度
			double dDistance = MilstdCommUtil.wholeDistance(snPnts) * tailWidthFactor;
			//得到起点后一个点的垂直向右的点集
			LatLon pPntsRight = MilstdCommUtil.getThirdPoint(snPnts.get(1), snPnts.get(0), (3 * Math.PI) / 2, dDistance, "right");
			//左边的点
			LatLon pPntsLeft = MilstdCommUtil.getThirdPoint(snPnts.get(1), snPnts.get(0), (3 * Math.PI) / 2, dDistance, "left");

			// 平尾箭头
			if (!isTail) {
				// The swallowtail notch sits on the first segment, dDistance × stepT from the
				// first point toward the second.
				latlst.add(pPntsRight);
				latlst.add(pPntsLeft);
			} else {
				// 燕尾箭头，在第一个点和第二个点之间定义一个点，来控制燕尾箭头比例
				LatLon midPnt = MilstdCommUtil.getThirdPoint(snPnts.get(1), snPnts.get(0), 0, dDistance * stepT, "left");

				latlst.add(pPntsRight);
				latlst.add(midPnt);
				latlst.add(pPntsLeft);
			}

			return latlst;
		}

		/// 获取箭头主体两侧坐标
		private static List<LatLon> getArrowBodyPoints(List<LatLon> snPnts, LatLon headPnt1, LatLon headPnt2, double decIndeN, double decIndeN1, double decIndeN2) {
			// Fewer than two points return the input list; exactly two skip the loop and give an
			// empty list.
			List<LatLon> latlst = new ArrayList<LatLon>();
			if (snPnts.size() < 2)
				return snPnts;
			//计算控制点总线段长度
			double dDistance = MilstdCommUtil.wholeDistance(snPnts);
			//单边尾部宽度
			double dTailWidth = MilstdCommUtil.wholeDistance(snPnts) * decIndeN;
			double dHalfHeadDist = MilstdCommUtil.computeDistance(headPnt1.getLatitude().degrees, headPnt1.getLongitude().degrees, headPnt2.getLatitude().degrees, headPnt2.getLongitude().degrees) / 2;
			// Width tapers linearly, by cumulative length, from dTailWidth at the start toward the
			// half neck width at the end.
			double dTempDist = dTailWidth - dHalfHeadDist; //实际尾部宽度与头部宽度差值
			double dRateStep = 0;
			List<LatLon> leftLst = new ArrayList<LatLon>();
			List<LatLon> rightLst = new ArrayList<LatLon>();
			for (int i = 1; i < snPnts.size() - 1; i++) {
				double dAngle = MilstdCommUtil.getAngleOfThreePoints(snPnts.get(i - 1), snPnts.get(i), snPnts.get(i + 1)) / 2;
				dRateStep += MilstdCommUtil.computeDistance(snPnts.get(i - 1).getLatitude().degrees, snPnts.get(i - 1).getLongitude().degrees, snPnts.get(i).getLatitude().degrees, snPnts.get(i).getLongitude().degrees);
				// Dividing by the sine of half the turn angle places the offset along the
				// bisector. Example: tail 2 and half neck 1 give 2 - 0.5 × 1 = 1.5 halfway along.
				// On a straight run the angle is π and its half is π/2, so the sine is 1.
				double dW = (dTailWidth - dRateStep / dDistance * dTempDist) / Math.sin(dAngle);
				LatLon pntRight = MilstdCommUtil.getThirdPoint(snPnts.get(i - 1), snPnts.get(i), dAngle, dW * decIndeN1, "right");
				LatLon pntLeft = MilstdCommUtil.getThirdPoint(snPnts.get(i - 1), snPnts.get(i), Math.PI - dAngle, dW * decIndeN2, "left");
				rightLst.add(pntRight);
				leftLst.add(pntLeft);
			}
			// The result is all right points followed by all left points, n-2 of each; callers
			// split it in half.
			rightLst.addAll(leftLst);

			latlst = rightLst;

			return latlst;
		}

		/// 获取头部坐标
		private static List<LatLon> getArrowHeadPoints(List<LatLon> snPnts, double tfIndeX, double tfIndeW, double decIndeX, double decIndeW) {
			// Fewer than two points return the input list itself.
			List<LatLon> latlst = new ArrayList<LatLon>();
			if (snPnts.size() < 2)
				return snPnts;
			//计算控制点点对之间总的长度
			double dDistance = MilstdCommUtil.wholeDistance(snPnts) * tfIndeX;
			//头部宽度
			double dHeight = dDistance * tfIndeW;
			// Both widths come from the length before it is capped below, so the cap shortens the
			// head without narrowing it. Example: path 10 and tfIndeX 0.2 give 2, and tfIndeW 0.5
			// gives dHeight 1.
			double dTailWidth = dDistance * decIndeW; //箭头尖端宽度
			int nLen = snPnts.size();
			//头部尖点坐标
			LatLon snPntHead = new LatLon(snPnts.get(nLen - 1).getLatitude(), snPnts.get(nLen - 1)
					.getLongitude());
			//求取头部点与紧接着的点之间的距离
			double d1 = MilstdCommUtil.computeDistance(snPntHead.getLatitude().degrees, snPntHead.getLongitude().degrees, snPnts.get(nLen - 2).getLatitude().degrees, snPnts
					.get(nLen - 2).getLongitude().degrees);

			// The head length cannot exceed the last segment; with a last segment of 1.5, the 2
			// above becomes 1.5.
			if (dDistance > d1) {
				dDistance = d1;
			}
			//燕尾头长度
			double dTheta1 = dDistance * decIndeX;
			// pPnts1 marks the base of the head and pPnts2 the neck, both measured back from the
			// tip; decIndeX 0.8 puts the neck at 1.2 in the example.
			LatLon pPnts1 = MilstdCommUtil.getThirdPoint(snPnts.get(nLen - 2), snPntHead, 0, dDistance, "left");
			LatLon pPnts2 = MilstdCommUtil.getThirdPoint(snPnts.get(nLen - 2), snPntHead, 0, dTheta1, "left");
			LatLon headPnt1 = MilstdCommUtil.getThirdPoint(snPntHead, pPnts1, (3 * Math.PI) / 2, dHeight, "right");
			LatLon headPnt2 = MilstdCommUtil.getThirdPoint(snPntHead, pPnts2, (3 * Math.PI) / 2, dTailWidth, "right");
			LatLon headPnt3 = MilstdCommUtil.getThirdPoint(snPntHead, pPnts1, (3 * Math.PI) / 2, dHeight, "left");
			LatLon headPnt4 = MilstdCommUtil.getThirdPoint(snPntHead, pPnts2, (3 * Math.PI) / 2, dTailWidth, "left");

			// 头部顺时针排序
			latlst.add(headPnt2);
			latlst.add(headPnt1);
			latlst.add(snPntHead);
			latlst.add(headPnt3);
			latlst.add(headPnt4);

			return latlst;
		}

	}

}
