/*
 * Static planar geometry on latitude/longitude degrees, with no earth curvature. Bezier fitting
 * samples the Bernstein form of all given points, with binomial weights built from getFactorial.
 * getThirdPoint offsets a point from a line end along an azimuth from getAumbAzimuth.
 * wholeDistance and computeDistance give Euclidean lengths in degrees. A private B-spline fitter
 * blends windows of consecutive points through getBSplineFFactor.
 */
package com.mividor.vearth.util.figure;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;

import java.util.ArrayList;
import java.util.List;

/*
 * 曲线线工具类
 * 提供：1贝塞尔拟合；2B样条曲线拟合；3正平行线取点工具
 */
public class CurveLineUtil {
	
	/**
	 * 贝塞尔拟合：点集采用list<LatLon>
	 * @param pt 曲线数据点集合
	 * @return 拟合后曲线点集集合
	 */
	public static List<LatLon> getBezierPoints(List<LatLon> pt) {
		// Two or fewer points come back as the same list object, not a copy.
		if (pt.size() <= 2) {return pt;}
		
	    List<LatLon> list = new ArrayList<LatLon>();
	    int nCount = pt.size() - 1;
	    double xCenter= 0.0d;
	    double yCenter= 0.0d;
	    
	    // i steps 0, 0.1, ... by repeated addition, so the last sample lands just below 1. That
	    // gives 11 samples, followed by the exact last input point. Example: for (lat,lon) points
	    // (0,0), (0,2), (2,2), i=0.5 weighs them 0.25, 0.5, 0.25 and gives (0.5, 1.5).
	    for (double i = 0d; i <= 1; i += 0.1) {	    	
	        for (int k = 0; k <= nCount; k++) {	        	
	            double nFactorial = getBinomialFactor(nCount, k);
	            double pow1 = Math.pow(i, k);
	            double pow2 = Math.pow(1 - i, nCount - k);
	            xCenter += nFactorial * pow1 * pow2 * (pt.get(k).getLongitude().degrees);
	            yCenter += nFactorial * pow1 * pow2 * (pt.get(k).getLatitude().degrees);
	        }

            list.add(new LatLon(Angle.fromDegrees(yCenter),Angle.fromDegrees(xCenter)));
	        xCenter = 0d; yCenter= 0d;
	    }
	    list.add(pt.get(nCount));
		return list;
	}
	
	/**
	 * 贝塞尔拟合：点集采用List<Position>
	 * @param pt 曲线数据点集合
	 * @return 拟合后曲线点集集合
	 */
	public static List<Position> getBezierPoints2(List<Position> pt){
		if(pt.size() <= 2){return pt;}
		
		List<Position> list = new ArrayList<Position>();
		int nCount = pt.size() - 1;
		double xCenter= 0.0d;
		double yCenter= 0.0d;
		
		for(double i = 0d; i <= 1; i += 0.1){
			for(int k = 0; k <= nCount; k++){
				double nFactorial = getBinomialFactor(nCount, k);
				double pow1 = Math.pow(i, k);
			    double pow2 = Math.pow(1 - i, nCount - k);
			    xCenter += nFactorial * pow1 * pow2 * (pt.get(k).getLongitude().degrees);
			    yCenter += nFactorial * pow1 * pow2 * (pt.get(k).getLatitude().degrees);
			}
			// Samples get elevation 0; only the appended last point keeps its own elevation.
			list.add(new Position(new LatLon(Angle.fromDegrees(yCenter),Angle.fromDegrees(xCenter)),0));
			xCenter = 0d; yCenter= 0d;
		}
		list.add(pt.get(nCount));
		return list;
	}
	
	/**
	 * 求取二项式系数
	 * @param n
	 * @param k
	 * @return n!/(k!*(n-k)!)
	 */
	private static double getBinomialFactor(int n, int k) {
	    // Factorials are doubles and overflow to Infinity from 171!, so a curve with more than 171
	    // points gets NaN weights and NaN coordinates.
	    return getFactorial(n) / (getFactorial(k) * getFactorial(n - k));
	}
	
	/**
	 * 计算阶乘
	 * @param n
	 * @return
	 */
	private static double getFactorial(int n) {
        // An n of 0 or less returns 1.
        double nReturn = 1;
        for (int i = 1; i <= n; i++) {
            nReturn *= i;
        }
        return nReturn;
    }
    
	/**
	 * 平行线取点：根据两点及偏转角、距离求第三点
	 * @param startPos 中间线的起点
	 * @param endPos  中间线的终点
	 * @param baseAngle 相对方位角的偏转角（弧度）
	 * @param distance  第三点与终点的距离
	 * @param leftOrright 偏转方向，"left"为加，其余为减
	 * @return
	 */
	public static LatLon getThirdPoint(LatLon startPos, LatLon endPos, double baseAngle, double distance, String leftOrright){
			
		// With baseAngle 0 the result lies distance degrees from endPos back toward startPos.
		// Example: start (0,0), end (1,1) and distance 1 give about (0.293, 0.293). "left" in any
		// case adds baseAngle, and any other string subtracts it.
		double g_angle = getAumbAzimuth(startPos ,endPos);
		double angle = 0.0d;
		if("left".equals(leftOrright.toLowerCase())){
			angle = g_angle + baseAngle;
		}else{
			angle = g_angle - baseAngle;
		}
		
		double x = distance * Math.cos(angle);
		double y = distance * Math.sin(angle);
		
		return new LatLon(Angle.fromDegrees(endPos.getLatitude().degrees + x), Angle.fromDegrees(endPos.getLongitude().degrees + y));
	}
	
	/**
	 * 计算两点连线的方位角（弧度）
	 * @param startPos
	 * @param endPos
	 * @return 
	 */
	private static double getAumbAzimuth(LatLon startPos ,LatLon endPos){
		// Returns the direction from endPos back to startPos, in a frame where the cosine moves
		// latitude and the sine moves longitude. The quadrant decides how asin(|Δlon| / planar
		// distance) is offset. Example: start (0,0), end (1,1) gives π/4 + π = 5π/4. Identical
		// points divide 0 by 0 and give NaN.
		double angle = 0.0d;
		double endLat = endPos.getLatitude().degrees;
		double endLon = endPos.getLongitude().degrees;
		double startLat = startPos.getLatitude().degrees;
		double startLon = startPos.getLongitude().degrees;		
		
		double xy = computeDistance(endLat,endLon,startLat,startLon);
		double pNum = Math.abs(endLon - startLon);
		double arcSin = Math.asin(pNum/xy);
		
		if(endLon >= startLon && endLat >= startLat){
			angle = arcSin + Math.PI;
		}else if(endLon >= startLon && endLat < startLat){
			angle = 2 * Math.PI - arcSin;
		}else if(endLon < startLon && endLat < startLat){
			angle = arcSin;
		}else if(endLon < startLon && endLat >= startLat){
			angle = Math.PI - arcSin;
		}
		
		return angle;
	}
	
	/**
	 *  提供两点值，返回平面距离值
	 *  
	 * @param endLat	
	 * @param endLon
	 * @param startLat
	 * @param startLon
	 * @return
	 */
	public static double computeDistance(double endLat, double endLon,double startLat,double startLon ){
		
		// Euclidean distance in degrees; argument order does not matter, e.g. (3,4) and (0,0) give
		// 5.
		double a = Math.pow((endLat - startLat), 2);
		double b = Math.pow((endLon - startLon), 2);
		return Math.sqrt(a + b);
	}
		
	//---------------------------------------B样条拟合曲线---------------------------------------
	/**
	 * B样条拟合曲线
	 * 
	 * @param list
	 * @param nOrder
	 * @return list
	 */
	@SuppressWarnings("unused")
	private List<LatLon> getBSplinePoints(List<LatLon> list, int nOrder) {
		// Returns the input list itself when it has two or fewer points, or no more points than
		// nOrder.
		if (list.size() <= 2 || list.size() <= nOrder)return list;
		
		List<LatLon> listNew = new ArrayList<LatLon>();
		// Windows start at i = 0 .. size-nOrder-1, and each takes nOrder+1 consecutive points, so
		// the last window ends at the final point. The first and last input points are added
		// unchanged around the samples.
		int nControlCount = list.size() - nOrder - 1;
		listNew.add(list.get(0));
		for (int i = 0; i <= nControlCount; i++) {
			for (double u = 0d; u <= 1; u += 0.05) {
				double xCenter = 0;
				double yCenter = 0;
				for (int k = 0; k <= nOrder; k++) {
					double dBspFactor = getBSplineFFactor(k, nOrder, u);

					xCenter += dBspFactor * (list.get(i + k).getLongitude().degrees);
					yCenter += dBspFactor * (list.get(i + k).getLatitude().degrees);
				}
				listNew.add(new LatLon(Angle.fromDegrees(yCenter),Angle.fromDegrees(xCenter)));
			}
		}
		listNew.add(list.get(list.size()-1));
		return listNew;
	}

	/**
	 * B样条基函数
	 * 
	 * @param i
	 * @param nOrder
	 * @param u
	 * @return
	 */
	private double getBSplineFFactor(int i, int nOrder, double u) {
		// Order 2 uses the closed form. Other orders evaluate an alternating sum of
		// binomial-weighted powers, truncated at nOrder-i, and divide it by nOrder!.
		if (nOrder == 2) {
			return getQuadricBSplineFactor(i, u);
		} else {
			double dSum = 0.0;
			double dFactorial = getFactorial(nOrder);
			for (int k = 0; k <= nOrder - i; k++) {
				dSum += (k % 2 == 0 ? 1 : -1) * getBinomialFactor(nOrder + 1, k)* Math.pow(u + nOrder - i - k, nOrder);
			}
			return dSum / dFactorial;
		}
	}

	/**
	 * 计算二次B样条基函数
	 * 
	 * @param i
	 * @param u
	 * @return
	 */
	private double getQuadricBSplineFactor(int i, double u) {
		// The three quadratic weights sum to 1 for any u. At u=0 they are 0.5, 0.5 and 0, which is
		// the midpoint of the window's first two points. Any other i gives 0.
		if (i == 0) {
			return Math.pow(u - 1, 2) / 2;
		} else if (i == 1) {
			return (-2 * Math.pow(u, 2) + 2 * u + 1) / 2;
		} else if (i == 2) {
			return Math.pow(u, 2) / 2;
		}
		return 0d;
	}

	/**
	 * 计算折线各段长度之和
	 * @param pt
	 * @return
	 */
	public static double wholeDistance(ArrayList<LatLon> pt){
		double sub  = 0d;
		double xy = 0d;
		// Null or single-point lists give 0. Otherwise segment lengths in degrees are summed, e.g.
		// (0,0), (3,4), (3,7) gives 5 + 3 = 8.
		if (pt != null && pt.size() > 1){
			for (int i = 0 ; i < pt.size() - 1; i++){
				xy = Math.pow(Math.abs(pt.get(i).getLatitude().degrees - pt.get(i + 1).getLatitude().degrees), 2);
				xy += Math.pow(Math.abs(pt.get(i).getLongitude().degrees - pt.get(i + 1).getLongitude().degrees), 2);
				sub += Math.sqrt(xy);
			}
			return sub;
		}
		return 0;
	}
	
	/**
	 * 获取 mid点角度
	 * @param startp
	 * @param midp
	 * @param endp
	 * @return
	 */
	public static double getAngleOfThreePoints(LatLon startp, LatLon midp, LatLon endp){
		
		double angle1 = getAumbAzimuth(midp,startp);
		double angle2 = getAumbAzimuth(midp,endp);
	    
		// The difference is wrapped to a non-negative value, so argument order matters. Example:
		// midp (0,0) with startp (1,0) and endp (0,1) gives π − 3π/2 + 2π = 3π/2, and swapping
		// startp and endp gives π/2.
		double angle3 = angle1 - angle2;
		
	    if (angle3 < 0){
	        angle3 += Math.PI*2;
	    }
	    return angle3;
	}
}
