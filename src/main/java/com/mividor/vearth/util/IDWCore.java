/*
 * Builds a grid of inverse-distance-weighted values over a latitude/longitude sector, to be used
 * as texture pixels. makeGridValues first sorts the input points into one-cell buckets. For every
 * cell centre it then asks computeNearPoint for the stored points inside a 20-vertex circle of the
 * search radius, and passes their distances and values to computeIDWValue. The finished grid is
 * smoothed by smoothValues, which runs smoothBand along every column and row in both directions.
 * It is then rescaled by scaleValues and copied into a buffer from the supplied factory.
 */
package com.mividor.vearth.util;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.util.BufferFactory;
import gov.nasa.worldwind.util.BufferWrapper;
import gov.nasa.worldwind.util.WWMath;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * IDW计算核心类
 * 
 *
 */
public class IDWCore {
	
	/**
	 * 圆被分段数
	 */
	protected static final int Circle_Division =20;
	/**
	 * 根据相关距离以及对应的值返回当前的IDW插值结果
	 * 
	 * @param inDis
	 *            相关距离
	 * @param inVal
	 *            对应的值
	 * @param inPow
	 *            指数
	 * @return 计算结果
	 */
	public static double computeIDWValue(List<Double> inDis,
			List<Double> inVal, double inPow) {
		// Each weight is the distance raised to -inPow, divided by the weight sum. For example,
		// distances 1 and 2 with values 10 and 20 and power 2 give weights 1 and 0.25, a sum of
		// 1.25, and a result of 8 + 4 = 12.
		double sum = 0;
		double wiSum = 0;
		for (int i = 0; i < inDis.size(); i++) {
			if (inDis.get(i) > 0) {
				wiSum = wiSum + Math.pow(inDis.get(i), -inPow);
			}
		}
		// When no distance is positive, the first value is returned unchanged. An empty input
		// skips both loops and yields 0.
		if (wiSum == 0 && inDis.size() > 0) {
			return inVal.get(0);
		}
		for (int i = 0; i < inDis.size(); i++) {
			sum = sum + Math.pow(inDis.get(i), -inPow) / wiSum * inVal.get(i);
		}
		return sum;
	}

	/**
	 * 寻找当前点所在环形区域附近点数据
	 * 
	 * @param inGlb
	 *            当前的Globe
	 * @param inCtLoc
	 *            数据点位置
	 * @param inDirLle
	 *            数据集
	 * @param inUnitColumn
	 *            划分列数
	 * @param inLleY
	 *            起始的维度(像素坐标系)
	 * @param inLleX
	 *            起始的经度(像素坐标系)
	 * @param inHigh
	 *            每个格子纬度的跨度
	 * @param inWidth
	 *            每个格子经度的跨度
	 * @param inRadius
	 *            查找半径
	 * @return 两个List 分别代表的是查找到的距离以及查找到相应的值
	 */
	public static List<List<Double>> computeNearPoint(Globe inGlb,
			LatLon inCtLoc, Map<Integer, Map<LatLon, Double>> inDirLle,
			int inUnitColumn, double inLleY, double inLleX, double inHigh,
			double inWidth, double inRadius) {

		// Parallel lists: the distance at an index belongs to the value at the same index, and
		// they are returned in that order as the result's two entries.
		List<Double> aryDis = new ArrayList<Double>();

		List<Double> aryDValues = new ArrayList<Double>();

		List<List<Double>> aryPnt = new ArrayList<List<Double>>();

		List<LatLon> aryDsLle = new ArrayList<LatLon>();

		double tmpBGResult = 0.0;

		double tmpLastBGResult = tmpBGResult;

		// 每段对应的方位角增量(弧度)
		double tmpStep = Math.PI / 10;

		// The globe radius at the centre turns the search radius into an angle and the angular
		// distance back into a length, so inRadius must be in the globe's units; e.g. 10000 over
		// 6378137 is about 0.00157 rad.
		double tmpRadius = inGlb.getRadiusAt(inCtLoc);

		int tmpMinKx = Integer.MAX_VALUE;

		int tmpMinKy = Integer.MAX_VALUE;

		int tmpMaxKx = Integer.MIN_VALUE;

		int tmpMaxKy = Integer.MIN_VALUE;

		// 查找当前环形属性查询区域

		for (int i = 0; i < Circle_Division; i++) {

			// Azimuths run 0, π/10, up to 19π/10, so the 20 vertices go once around the centre.
			tmpBGResult = tmpLastBGResult;

			LatLon l2 = LatLon.greatCircleEndPosition(inCtLoc, tmpBGResult,
					inRadius / tmpRadius);

			// Row and column use the same origin and cell size as the buckets built in
			// makeGridValues; the cast truncates toward zero.
			int tmpkx = (int) ((l2.getLatitude().getDegrees() - inLleY) / inHigh);

			int tmpky = (int) ((l2.getLongitude().getDegrees() - inLleX) / inWidth);

			tmpMinKx = (tmpkx < tmpMinKx) ? tmpkx : tmpMinKx;

			tmpMaxKx = (tmpkx > tmpMaxKx) ? tmpkx : tmpMaxKx;

			tmpMinKy = (tmpky < tmpMinKy) ? tmpky : tmpMinKy;

			tmpMaxKy = (tmpky > tmpMaxKy) ? tmpky : tmpMaxKy;

			aryDsLle.add(l2);

			tmpLastBGResult += tmpStep;
		}

		if (aryDsLle.size() <= 0) {

			return aryPnt;
		}

		for (int jx = tmpMinKx; jx <= tmpMaxKx; jx++) {

			for (int jy = tmpMinKy; jy <= tmpMaxKy; jy++) {

				// The key row * inUnitColumn + column matches the bucket keys of makeGridValues,
				// which passes its column count as inUnitColumn.
				Map<LatLon, Double> tmpS = inDirLle.get(jx * inUnitColumn + jy);

				// Maps holding more or fewer than one entry are ignored.
				if (tmpS != null && tmpS.size() == 1) {

					Iterator<LatLon> ite = tmpS.keySet().iterator();

					if (ite.hasNext()) {

						LatLon l = ite.next();

						// The bounding box also covers corners outside the circle, so a point
						// counts only when it lies inside the 20-vertex polygon.
						if (WWMath.isLocationInside(l, aryDsLle)) {

							Angle distance = LatLon.linearDistance(inCtLoc, l);// 得到两点之间的圆心角
							
							/*
							 * 根据圆心角公式 S = aT；
							 * ，(其中a为角的弧度数，T为圆半径)得到两点之间的距离
							 */
							double realDis = distance.radians * tmpRadius;
							
							// 如果在特殊情况下计算结果为0跳过
							if (realDis <= 0.0) {
								
								continue;
							}

							aryDis.add(realDis);

							aryDValues.add(tmpS.get(l));

							if (aryDis.size() >= 0) {

								continue;
							}

						}
					}
				}
			}
		}

		aryPnt.add(aryDis);

		aryPnt.add(aryDValues);

		return aryPnt;
	}

	/**
	 * 根据传入的参数计算绘制纹理的像素值
	 * 
	 * @param inGlb
	 *            所在的Globe
	 * @param inData
	 *            用于计算的数据集，该数据集中主要有3点组成：经度，维度以及对应的某个属性
	 * @param inLleRct
	 *            用于绘制的纹理所在的经纬度范围
	 * @param inWidth
	 *            纹理所附贴的矩形区域的预设宽度
	 * @param inHeight
	 *            纹理所附贴的矩形区域的预设高度
	 * @param inRadius
	 *            用于计算的查找半径
	 * @param inPow
	 *            指数
	 * @param inMin
	 *            标准化最小值
	 * @param inMax
	 *            标准化最大值
	 * @param inUnion
	 *            Buffer工厂接口
	 * @return 纹理像素值缓冲区
	 */
	public static BufferWrapper makeGridValues(Globe inGlb,
			List<Map<LatLon, Double>> inData, Sector inLleRct,
			int inWidth, int inHeight, double inRadius,
			double inPow, double inMin, double inMax,
			BufferFactory inUnion) {

		// inWidth acts as the number of latitude rows and inHeight as the number of longitude
		// columns, as the cell sizes below show.
		int tmpImgSize = inWidth * inHeight;

		double[] tmpDstImg = new double[tmpImgSize];

		double tmpHeight = inLleRct.getDeltaLatDegrees();

		double tmpWidth = inLleRct.getDeltaLonDegrees();

		double tmpNetLleY = inLleRct.getMinLatitude().getDegrees();// 纬度最小值

		double tmpNetLleX = inLleRct.getMinLongitude().getDegrees();// 经度最小值

		// For example, a sector 4 degrees tall and 3 degrees wide with inWidth 4 and inHeight 3
		// gives 1-degree cells in both directions.
		double tmpHighK = tmpHeight / inWidth;

		double tmpWKWidth = tmpWidth / inHeight;

		// Maps a cell index to the input map whose first location falls in that cell; a later
		// point in the same cell replaces an earlier one.
		Map<Integer, Map<LatLon, Double>> tLleS = new Hashtable<Integer, Map<LatLon, Double>>();

		double lonEngPt = 0;

		double latEngPt = 0;

		// 为加速查找将地图分为多个大格子 重新存储数据
		for (Map<LatLon, Double> iD : inData) {

			Iterator<LatLon> ite = iD.keySet().iterator();

			if (ite.hasNext()) {

				LatLon l = ite.next();

				int k = (int) ((l.getLatitude().getDegrees() - tmpNetLleY) / tmpHighK);
				int k1 = (int) ((l.getLongitude().getDegrees() - tmpNetLleX) / tmpWKWidth);

				int kt = k * inHeight;

				kt += k1;

				// Indices at or past the pixel count, such as those of points north of the sector,
				// are not stored.
				if (kt < tmpImgSize) {

					tLleS.put(kt, iD);
				}
			}
		}

		latEngPt = tmpNetLleY + tmpHighK / 2;

		// Row i counts down while latitude climbs, so row 0 of the buffer is the northernmost;
		// with the 4-row example starting at latitude 0, i = 3 samples 0.5 and i = 0 samples 3.5.
		for (int i = inWidth - 1; i >= 0; i--, latEngPt += tmpHighK) {

			lonEngPt = tmpNetLleX + tmpWKWidth / 2;

			for (int j = 0; j < inHeight; j++, lonEngPt += tmpWKWidth) {

				// 在这里去获取附近点值得范围

				List<List<Double>> nearPnt = computeNearPoint(inGlb,
						LatLon.fromDegrees(latEngPt, lonEngPt),
						tLleS, inHeight, tmpNetLleY, tmpNetLleX, tmpHighK,
						tmpWKWidth, inRadius);

				double value = computeIDWValue(nearPnt.get(0),
						nearPnt.get(1), inPow);

				tmpDstImg[j + i * inHeight] = value;
			}
		}

		// Smoothing runs before scaling, so the output still spans exactly inMin..inMax (all inMin
		// when the values are constant).
		double scaler = 0.5;

		smoothValues(inHeight, inWidth, tmpDstImg, scaler);

		scaleValues(tmpDstImg, tmpImgSize, inMin, inMax);

		BufferWrapper oTmpP = inUnion.newBuffer(tmpImgSize);

		oTmpP.putDouble(0, tmpDstImg, 0, tmpDstImg.length);

		return oTmpP;
	}

	/**
	 * Min-max rescaling in place over the first nCount entries; e.g. 2, 4, 6 with range 0 to 100
	 * become 0, 50, 100.
	 */
	protected static void scaleValues(double[] idVal, int nCount,
			double inMin, double inMax) {

		double tmpMin = Double.MAX_VALUE;

		double tmpMax = -Double.MAX_VALUE;

		// 第一步首先 计算当前的值域范围
		for (int i = 0; i < nCount; i++) {

			if (tmpMin > idVal[i]) {

				tmpMin = idVal[i];
			}

			if (tmpMax < idVal[i]) {

				tmpMax = idVal[i];
			}
		}

		for (int i = 0; i < nCount; i++) {

			idVal[i] = (tmpMax > tmpMin) ? (idVal[i] - tmpMin) / (tmpMax - tmpMin) : 0;

			idVal[i] = inMin + (idVal[i] * (inMax - inMin));
		}
	}

	/**
	 * nCols is the row length and nRows the row count of the row-major grid. Pairing each
	 * direction with its reverse keeps the smoothing from trailing one way.
	 */
	protected static void smoothValues(int nCols, int nRows, double[] idVal,
			double dfAlpha) {
		// Apply the forward pass of the filter
		for (int i = 0; i < nCols; i++) {
			smoothBand(idVal, i, nCols, nRows, dfAlpha);
		}
		int j = nCols * (nRows - 1);
		// Apply the backward pass of the filter
		for (int i = 0; i < nCols; i++) {
			smoothBand(idVal, i + j, -nCols, nRows, dfAlpha);
		}
		j = 0;
		// Apply the left to right pass of the filter
		for (int i = 0; i < nRows; i++, j += nCols) {
			smoothBand(idVal, j, 1, nCols, dfAlpha);
		}
		j = nCols - 1;
		// Apply the right to left pass of the filter
		for (int i = 0; i < nRows; i++, j += nCols) {
			smoothBand(idVal, j, -1, nCols, dfAlpha);
		}
	}

	/**
	 * A first-order recursive filter along one line. The first element is left as is, and each
	 * later one becomes alpha times the filtered previous element plus (1 - alpha) times itself;
	 * e.g. 0, 4, 4 with alpha 0.5 becomes 0, 2, 3.
	 */
	protected static void smoothBand(double arrUI[], int i, int increment,
			int nCount, double dfAlpha) {
		double j = arrUI[i];
		i += increment;
		// Runs nCount - 1 times, once per element after the first, so a line of one element is
		// left unchanged.
		for (int k = nCount - 1; --k >= 0; i += increment) {
			double d1 = dfAlpha;
			double u = arrUI[i];
			u = d1 * j + (1.0 - d1) * u;
			arrUI[i] = u;
			j = u;
		}

	}
}
