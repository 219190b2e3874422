/*
 * Draws a flood surface as a layer, built step by step around a centre polyline. The constructor
 * divides the polyline into sample points. Each enabled render pass then processes one batch of
 * samples. For each sample it scans left and right for runs of ground at or below the water level,
 * joins runs that connect across neighbouring samples into pairs of triangles, and appends their
 * vertices to a growing buffer. Between batches the layer waits until a caller sets the dynamic
 * flag again. It keeps drawing the triangles built so far, and isOver reports when every sample
 * has been processed.
 */
package com.mividor.vearth.buffer;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.layers.AbstractLayer;
import gov.nasa.worldwind.render.DrawContext;
import com.jogamp.common.nio.Buffers;

import java.awt.Color;
import java.nio.DoubleBuffer;
import java.util.ArrayList;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

/**
 *  洪峰图
 */
public class FloodPeak extends AbstractLayer{
	/**
	 * Direct buffer of x,y,z doubles relative to refcenter, three vertices per triangle; each
	 * batch replaces it with a larger copy.
	 */
	private DoubleBuffer vertices;			// 洪水顶点
	private int vertexCount = 0;			// 顶点数目
	private Color color = Color.blue;		// 洪水颜色
	private float opicity = 1.0f;			// 透明度
	/**
	 * When false, getVertices does no work and rendering repeats the current buffer;
	 * setDynamicFlag(true) releases the next batch.
	 */
	boolean dynamicFlag = true;				// 是否要动态更新洪水
	/**
	 * Only read and written through its accessors in this class.
	 */
	private int frequency = 0;				// 上次动态更新之后的帧数计数，为0表示需要刷新洪水
	/**
	 * Water height, passed as the elevation when vertices are computed and compared against
	 * terrain elevation in isUnderLevel.
	 */
	private float level;					// 洪水水位
	/**
	 * How far, as a great-circle angle, the side scans reach from each sample.
	 */
	private Angle radius;					// 洪峰分析半径

	/**
	 * Grows only; getAllTriangleVertices converts the entries from curTriangleNum-1 onward, so
	 * earlier triangles must never be reordered or removed.
	 */
	private ArrayList<Triangle> visibleTriangle = new ArrayList<Triangle>();				// 可视三角形集合
	/**
	 * Runs from the last sample that touched the connected flood region on the left; once this
	 * list is empty after the first scan, left scanning stops.
	 */
	private ArrayList<Segment> curLeftVisibleSegment = new ArrayList<Segment>();			// 当前左侧可视边集合
	/**
	 * One list per earlier scan of runs that were not connected when found, newest last; later
	 * runs may link back into them recursively.
	 */
	private ArrayList<ArrayList<Segment>> inVisibleLeftSegment = new ArrayList<ArrayList<Segment>>();	// 不可视的左侧边集合
	private ArrayList<Segment> curRightVisibleSegment = new ArrayList<Segment>();			// 当前右侧可视边集合
	private ArrayList<ArrayList<Segment>> inVisibleRightSegment = new ArrayList<ArrayList<Segment>>();	// 不可视的右侧边集合

	/**
	 * The first scan on each side seeds the visible list with its first run, whatever its
	 * connection.
	 */
	private boolean firstLeftFlag = true;	// 第一次运算左侧
	private boolean firstRightFlag = true;	// 第一次运算右侧

	/**
	 * Total sample points produced by the constructor; processing is over once curDynaicOrderNum
	 * reaches it.
	 */
	private int allSampleNum = 0;

	/*------------动态绘制变量--------------*/
	private int dynamicNum = 0;	// 每次动态扫描的样本点的个数
	/**
	 * Index of the next sample to process; it advances by dynamicNum per batch and may step past
	 * allSampleNum on the last one.
	 */
	private int curDynaicOrderNum = 0;	// 当前动态绘制的样本点的次序号
	
	ArrayList<SamplePoint> samplePointArr = new ArrayList<SamplePoint>();		// 所有的邻域扫描线的样本点的集合
	/**
	 * One-based index of the first triangle not yet converted to vertices.
	 */
	private int curTriangleNum = 1;	// 当前动态绘制的三角形的次序号
	/**
	 * Cartesian point of the centre sample at terrain height, computed once on the first batch;
	 * vertices are stored as offsets from it to keep the numbers small.
	 */
	private Vec4 refcenter;
	
	private LatLon center = null;	// 分析点中心
	/**
	 * Scan step in radians: the radius divided by distReso. For example, a 0.01 rad radius and
	 * distReso 100 give 0.0001 rad.
	 */
	private float density = 0.0f;			// 样点密度
	
	/**
	 * angleReso is used as the number of sections along the centre line, so it sets both the
	 * sample spacing and the batch size.
	 */
	public FloodPeak(Angle radius, ArrayList<LatLon> centerPoints, int angleReso, float level, 
			int distReso, Color color){
		this.density = (float) (radius.radians / distReso);
		// 设置洪水的基准高度
		this.radius = radius;
		this.level = level;
		this.color = color;
		// With fewer than two points no samples are made, so center stays null and dynamicNum
		// stays 0.
		getAllCenterSamples(centerPoints, angleReso);
	}

	/**
	 * 获得洪峰分析中心轴上的所有采样点
	 * @param centerStraight 中心轴上的点
	 * @param sectionNum 中心轴的分段数
	 */
	private void getAllCenterSamples(ArrayList<LatLon> centerStraight, int sectionNum) {
		// A null or one-point line gives no samples.
		if (centerStraight == null)
			return;
		int pointSize = centerStraight.size();
		if (pointSize < 2)
			return;
		// Takes the middle point as centre: 5 points pick index 2, 4 points pick index 1, since
		// (int)(3/2f) is 1.
		this.center = centerStraight.get((int) ((pointSize - 1) / (float) 2));

		ArrayList<CenterSegment> segments = new ArrayList<CenterSegment>();
		for (int i = 0; i < pointSize - 1; i++)
			segments.add(parseLatLonsToSegment(centerStraight.get(i), centerStraight.get(i + 1)));
		// The spacing is the total arc length divided by sectionNum. For example, two legs of 0.02
		// rad with sectionNum 4 give 0.01 rad.
		double totalDis = getCenterDistanceInterval(segments, sectionNum);
		// 计算洪水分析的样点
		getAllCenterSamples(segments, totalDis); // 两样点之间的弧长delta

		// 计算动态绘制一次过程中，最后的绘制的点的个数
		dynamicNum = (int) (allSampleNum / sectionNum);
	}

	/**
	 * 在一条线段中，赋予足够数量的样本点
	 * @param samples
	 * @param delta：两个点之间的弧长，单位:弧度
	 */
	private void getAllCenterSamples(ArrayList<CenterSegment> samples, double delta) {
		int number = samples.size();
		for(int i=0; i<number; i++)
			getSegmentSamples(samples.get(i), delta);
	}

	/**
	 * 在一线段中，获得足够数量的样本点
	 * @param aSegment
	 * @param delta
	 */
	private void getSegmentSamples(CenterSegment aSegment, double delta) {
		// Samples run from the segment start at each multiple of delta below the segment length;
		// the end point itself is left to the next segment.
		double dis = aSegment.circleDistance;
		Angle azimuth = aSegment.azimuth;
		float r;
		LatLon p;

		for (r = 0.f; r < dis; r +=delta) {
			if (r == 0)
				p = aSegment.start;
			else
				p = LatLon.greatCircleEndPosition(aSegment.start, azimuth.getRadians(), r);
			// Each sample records the arc it covers. For example, a 0.025 rad leg with delta 0.01
			// gives samples at 0, 0.01 and 0.02; the last one covers 0.005.
			if (r + delta < dis)
				samplePointArr.add(new SamplePoint(p, azimuth, delta));
			else
				samplePointArr.add(new SamplePoint(p, azimuth, dis - r));
			allSampleNum++;
		}
		}
	
	/**
	 * 获取洪水分析中心的样点间隔
	 * @param segments
	 * @param pointSize
	 */
	private double getCenterDistanceInterval(ArrayList<CenterSegment> segments, int pointSize) {
		double totalDis = 0.0;
		int size = segments.size();
		for (int j = 0; j < size; j++)
			totalDis += segments.get(j).circleDistance;
		double delta = totalDis / pointSize;
		return delta;
	}

	private CenterSegment parseLatLonsToSegment(LatLon p1, LatLon p2) {
		Angle azimuth = LatLon.greatCircleAzimuth(p1, p2);
		Angle dis = LatLon.greatCircleDistance(p1, p2);
		return new CenterSegment(p1, p2, azimuth, dis.radians);
	}

	/**
	 * True once the batch index has passed every sample, even if the last batch was shorter than
	 * dynamicNum.
	 */
	public boolean isOver() {
		if(curDynaicOrderNum >= allSampleNum)
			return true;
		return false;
	}

	public int getFrequency() {
		return frequency;
	}


	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	@Override
	protected void doRender(DrawContext dc) {
		// 分析当前洪水的状态，获取洪水的顶点，动态绘制算法用来维护当前的边和三角形的状态
		this.getVertices(dc);			// 获得洪水的顶点矩阵
		// The buffer stays null until the first batch has produced triangles.
		if(this.vertices==null)
			return;

		if(visibleTriangle.size()<=0)
			return;
		GL2 gl = dc.getGL().getGL2();

		gl.glPushAttrib(GL2.GL_HINT_BIT | GL2.GL_CURRENT_BIT | GL.GL_COLOR_BUFFER_BIT);
	    gl.glPushClientAttrib(GL2.GL_CLIENT_VERTEX_ARRAY_BIT);
	    
	    // Vertices are offsets from refcenter, so the view's reference centre must be set to it
	    // before drawing and restored afterwards.
	    dc.getView().pushReferenceCenter(dc, refcenter);
    	try {
    		gl.glEnable(GL.GL_BLEND);
    		// Additive blending with source alpha means overlapping triangles and the terrain
    		// behind them brighten the water rather than hide it.
    		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE);
			gl.glColor4f(color.getRed() / 255f,	color.getGreen() / 255f, color.getBlue() / 255f, opicity);
    		
			gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
    		// The buffer is rewound because the copy in getAllTriangleVertices reads it to its
    		// end.
    		gl.glVertexPointer(3, GL2.GL_DOUBLE, 0, vertices.rewind());       //渲染水
            gl.glDrawArrays(GL.GL_TRIANGLES, 0, this.vertexCount);            
		} finally {
    	// Restoring in finally keeps the GL and view state balanced even if drawing throws.
    	gl.glPopClientAttrib();
		gl.glPopAttrib();
		dc.getView().popReferenceCenter(dc);
		}
	}

	/**
	 * 获取洪水中所有渲染的顶点
	 */
	private void getVertices(DrawContext dc) {
		/* 在浏览器中动态绘制洪水，每次只处理 dynamicNum 个样点，
		 * 处理完成后等待 dynamicFlag 被重新置位
		 */
		if(!dynamicFlag) return;	// 表征洪水无需继续动态更新
		if(this.curDynaicOrderNum >= this.allSampleNum)
			return;
		// Needs center, so it relies on the constructor having produced samples.
		if(this.refcenter == null) {
			double centerHeight = dc.getModel().getGlobe().getElevation(center.getLatitude(), center.getLongitude());
			this.refcenter = dc.getGlobe().computePointFromPosition(center.getLatitude(), center.getLongitude(), centerHeight);
		}
		
		// Clamps the batch end to the sample count. For example, at index 8 with dynamicNum 3 and
		// 10 samples, the batch covers samples 8 and 9.
		int bound = curDynaicOrderNum + dynamicNum;
		if(bound < samplePointArr.size())
			bound = (curDynaicOrderNum + dynamicNum);
		else
			bound = samplePointArr.size();
		
		// 调用水位分析程序，得到邻域是水的点集合
		
		int preCurPointNum = this.curDynaicOrderNum;	// 记录绘制开始之前的动态扫描点的次序号
		// 把每次动态扫描程序的结果用于分析洪水的水位
		for(int i=preCurPointNum; i<bound; i++) {
			ArrayList<Segment> allSegs = null;	// X方向的运算结果
			
			// Right is the sample's azimuth plus 90 degrees. The side is scanned only on the first
			// pass or while the previous pass left runs connected to the region.
			if(curRightVisibleSegment.size()>0 || firstRightFlag) {	// 右侧扫描
				/* 运算右侧扫描点 X的方向角为90度*/
				allSegs = getUnderLevelSegmentsPerSample(dc, samplePointArr.get(i),
						Angle.fromDegrees(90.0));
				
				if(allSegs!=null && allSegs.size()>0)
					manageRightSegment(dc, allSegs);
			}

			if(curLeftVisibleSegment.size()>0||firstLeftFlag) {		// 左侧扫描
				/*  运算左侧扫描点 X的方向角为-90度*/
				allSegs = getUnderLevelSegmentsPerSample(dc, samplePointArr.get(i),
						Angle.fromDegrees(-90.0));
				if(allSegs!=null && allSegs.size()>0)
					manageLeftSegment(dc, allSegs);
			}
		}
		
		// Runs once per batch, after both sides for every sample, so only triangles added in this
		// batch are converted.
		getAllTriangleVertices(dc);
		this.curDynaicOrderNum = this.curDynaicOrderNum + this.dynamicNum;
		// 动态绘制算法每次只维护一次到可视三角形集合，等待渲染算法渲染完成
		dynamicFlag = false;
	}

	/**
	 * 获取三角形的顶点坐标
	 */
	private void getAllTriangleVertices(DrawContext dc) {
		int triangleSize = visibleTriangle.size();
		if(triangleSize<=0)
			return;

		// Three vertices per triangle and three doubles per vertex, so 10 triangles need 90
		// doubles.
		this.vertexCount = triangleSize*3;
		DoubleBuffer ret = Buffers.newDirectDoubleBuffer(vertexCount*3);
		// Earlier vertices are copied first so that the new triangles follow them in the same
		// order as visibleTriangle.
		if(this.vertices!=null)
			ret.put(vertices);
		
		for(int i=(curTriangleNum-1);i<triangleSize;i++) {
			Triangle curTriangle = visibleTriangle.get(i);
			// Each corner is placed at the flood level, not at ground height, so the triangles
			// form a flat water surface.
			Vec4 p1 = dc.getGlobe().computePointFromPosition(curTriangle.p1.getLatitude(), curTriangle.p1.getLongitude(), level);
			ret.put(p1.x-this.refcenter.x);
			ret.put(p1.y-this.refcenter.y);
			ret.put(p1.z-this.refcenter.z);

			Vec4 p2 = dc.getGlobe().computePointFromPosition(curTriangle.p2.getLatitude(), curTriangle.p2.getLongitude(), level);
			ret.put(p2.x-this.refcenter.x);
			ret.put(p2.y-this.refcenter.y);
			ret.put(p2.z-this.refcenter.z);

			Vec4 p3 = dc.getGlobe().computePointFromPosition(curTriangle.p3.getLatitude(), curTriangle.p3.getLongitude(), level);
			ret.put(p3.x-this.refcenter.x);
			ret.put(p3.y-this.refcenter.y);
			ret.put(p3.z-this.refcenter.z);
		}
		curTriangleNum = triangleSize + 1;	// 记录下次需要计算的三角形次序号
		vertices = ret;
	}
	
	/**
	 * On the first call the first run becomes visible and the rest form one pending group. After
	 * that, runs connected to the visible list replace it and are also linked back into the
	 * pending groups, while unconnected runs become a new pending group.
	 */
	private void manageRightSegment(DrawContext dc, ArrayList<Segment> allSegs) {
		int allSegNumber = allSegs.size();

		// 把第一个线段加入到可视线段中，同时，从该可视集合的第一个元素的上一个邻域线开始，更新集合
		if(firstRightFlag){
			this.curRightVisibleSegment.add(allSegs.get(0));
			allSegs.remove(0);
			// 更新可视线段集合的右侧邻域线集合
			if(allSegNumber>1)
				this.inVisibleRightSegment.add(allSegs);
			
			firstRightFlag = false;
		} else  {
			ArrayList<Segment> newVisibleSegments = new ArrayList<Segment>();
			ArrayList<Segment> newInVisibleSegments = new ArrayList<Segment>();
			// 使用当前的邻域线和当前的可视线远集合的邻域线关系对比，分别
			// 构造出新的可视线集合，和新的可视线集合的邻域线集合
			for(int i=0; i<allSegNumber; i++){
				Segment curSeg = allSegs.get(i);

				// 判断当前线段是否跟可视集合的线段连接
				if(isConjoint(curSeg, curRightVisibleSegment, dc)) {
					// 获得当前线段的在邻接线段集合中的上一个的邻接线段集合位置
					int inVisibleSize = this.inVisibleRightSegment.size();

					// 判断当前线段是否跟邻接集合的线段连接
					this.isConjointWithInVisibleList(curSeg, this.inVisibleRightSegment, inVisibleSize, dc);

					newVisibleSegments.add(curSeg);	// 新的较为可视的线段集合
				} else 
					newInVisibleSegments.add(curSeg);				
			}
			// 更新可视集合
			this.curRightVisibleSegment.clear();
			this.curRightVisibleSegment = newVisibleSegments;
			if(newInVisibleSegments.size()>0)
				this.inVisibleRightSegment.add(newInVisibleSegments);
		}
	}

	/**
	 * inVisibleSize is a count; after it is decremented it names the group to search. The
	 * recursion passes the decremented value, so each level looks one group further back, and it
	 * stops below index 0.
	 */
	private void isConjointWithInVisibleList(Segment curSeg,
			ArrayList<ArrayList<Segment>> inVisibleSegment,
			int inVisibleSize, DrawContext dc) {
		
		inVisibleSize--;
		if(inVisibleSize<0)
			return;
		
		ArrayList<Segment> tempInVisibleSegment = inVisibleSegment.get(inVisibleSize);

		int j = 0;
		while(j<tempInVisibleSegment.size()) {
			Segment tempSeg = tempInVisibleSegment.get(j);	// 取当前邻接集合中的第j个线段

			// 判断该邻接线段是否跟当前线段连接
			if(isConjoint(curSeg, tempSeg, dc)) {
				// 构建出可视三角形加入三角形链表
				this.visibleTriangle.add(new Triangle(curSeg.start, curSeg.end, tempSeg.start));
				this.visibleTriangle.add(new Triangle(tempSeg.start, curSeg.end, tempSeg.end));
				// 将当前被加入三角形的线段剔除出上一层的邻域线列表
				tempInVisibleSegment.remove(j);

				// 递归调用当前的线段中，继续找邻域之邻域
				isConjointWithInVisibleList(tempSeg, inVisibleSegment, inVisibleSize, dc);
			} else j++;
		}
	}

	/**
	 * 判断线段curSeg是否跟当前的可视线段集合连接，连接时生成可视三角形
	 * @param curSeg,当前线段
	 * @param visibleSegment,当前的可视线段集合
	 * @param dc
	 */
	private boolean isConjoint(Segment curSeg, ArrayList<Segment> visibleSegment, DrawContext dc) {
		boolean isConjoint = false;
		int visibleSize = visibleSegment.size();
		for (int i = 0; i < visibleSize; i++) {
			Segment curSegment = visibleSegment.get(i);
			if (isConjoint(curSeg, curSegment, dc)) {
				// 生成三角形
				this.visibleTriangle.add(new Triangle(curSeg.start,
						curSeg.end, curSegment.start));
				this.visibleTriangle.add(new Triangle(curSegment.start,
						curSeg.end, curSegment.end));
				isConjoint = true;
			}
		}
		return isConjoint;
	}

	/**
	 * Two runs count as connected if any of the four endpoint pairings has water-level ground all
	 * along the great circle between them.
	 */
	private boolean isConjoint(Segment segment, Segment curSegment, DrawContext dc) {
		if(isConjoint(segment.start, curSegment.start, dc))
			return true;
		if(isConjoint(segment.start, curSegment.end, dc))
			return true;
		if(isConjoint(segment.end, curSegment.start, dc))
			return true;
		if(isConjoint(segment.end, curSegment.end, dc))
			return true;
		return false;
	}

	/**
	 * 判断顶点p1和顶点p2所组成的线段内，是否所有的点都不高于洪水位
	 * @param p1
	 * @param p2
	 */
	private boolean isConjoint(LatLon p1, LatLon p2, DrawContext dc) {
		// Checks the points at each density step strictly between p1 and p2. The endpoints are
		// assumed under water, since they come from the scans.
		Angle azimuth = LatLon.greatCircleAzimuth(p1, p2);
		double dis = LatLon.greatCircleDistance(p1, p2).radians;
		// Points closer together than one step are connected with no terrain check.
		if(this.density>dis)
			return true;
		float delta = this.density;
		float r = delta;
		while(r<dis) {
			LatLon p0 = LatLon.greatCircleEndPosition(p1, azimuth.getRadians(), r);
			if(!isUnderLevel(dc, p0, this.level))
				return false;
			r += delta;
		}
		return true;
	}

	/**
	 * Mirror of manageRightSegment for the side at minus 90 degrees, with its own lists and
	 * first-pass flag.
	 */
	private void manageLeftSegment(DrawContext dc, ArrayList<Segment> allSegs) {
		int allSegNumber = allSegs.size();

		// 把第一个线段加入到可视线段中，同时，从该可视集合的第一个元素的上一个邻域线开始，更新集合
		if(firstLeftFlag){
			this.curLeftVisibleSegment.add(allSegs.get(0));
			allSegs.remove(0);
			// 更新可视线段集合的左侧邻域线集合
			if(allSegNumber>1)
				this.inVisibleLeftSegment.add(allSegs);
			
			firstLeftFlag = false;
		} else  {
			ArrayList<Segment> newVisibleSegments = new ArrayList<Segment>();
			ArrayList<Segment> newInVisibleSegments = new ArrayList<Segment>();
			// 使用当前的邻域线和当前的可视线远集合的邻域线关系对比，分别
			// 构造出新的可视线集合，和新的可视线集合的邻域线集合
			for(int i=0; i<allSegNumber; i++){
				Segment curSeg = allSegs.get(i);

				// 判断当前线段是否跟可视集合的线段连接
				if(isConjoint(curSeg, curLeftVisibleSegment, dc)) {
					// 获得当前线段的在邻接线段集合中的上一个的邻接线段集合位置
					int inVisibleSize = this.inVisibleLeftSegment.size();

					// 判断当前线段是否跟邻接集合的线段连接
					this.isConjointWithInVisibleList(curSeg, this.inVisibleLeftSegment, inVisibleSize, dc);

					newVisibleSegments.add(curSeg);	// 新的较为可视的线段集合
				} else 
					newInVisibleSegments.add(curSeg);				
			}
			// 更新可视集合
			this.curLeftVisibleSegment.clear();
			this.curLeftVisibleSegment = newVisibleSegments;
			if(newInVisibleSegments.size()>0)
				this.inVisibleLeftSegment.add(newInVisibleSegments);
		}
	}

	/**
	 * 获取指定采样点在周围的邻域扫描过程中，低于洪水水位的邻域线段集合
	 * @param dc
	 * @param sample
	 * @param ofsAngle 扫描方向相对采样点方位角的偏移
	 */
	private ArrayList<Segment> getUnderLevelSegmentsPerSample(DrawContext dc,SamplePoint sample, Angle ofsAngle) {
		ArrayList<Segment> ret = new ArrayList<Segment>();
		float r = 0.f;
		LatLon p;

		while (r < this.radius.radians) {
			if (r == 0)
				p = sample.p;
			else
				p = LatLon.greatCircleEndPosition(sample.p, sample.azimuth.add(ofsAngle).getRadians(), r);
			// 获得低于水位线的邻域点的起点
			if (isUnderLevel(dc, p, this.level)) { 
				// 解决孤立点
				r += this.density;
				// 寻找所有的邻域低于水位点
				LatLon pStart = p;
				// The search starts one step past the run start, so a single wet point is still
				// joined to the next point and gives a segment, not a zero-length one.
				while (r < this.radius.radians) {
					p = LatLon.greatCircleEndPosition(sample.p, sample.azimuth.add(ofsAngle).getRadians(), r);
					// 当前点不是低于水位点，或已到达扫描半径的末端
					if (!isUnderLevel(dc, p, this.level) || r + this.density > this.radius.radians) {
						// 保存邻域线段
						ret.add(new Segment(pStart, p));
						break;
					}
					r += this.density;
				}
			}
			// This step also skips the dry point that ended a run, so the next run starts at least
			// one step later.
			r += this.density;
		}
		return ret;
	}

	/**
	 * 判断当前的点是否不高于指定的洪水基准面
	 * @param p
	 * @param level2
	 */
	private boolean isUnderLevel(DrawContext dc, LatLon p, float level2) {
		// Uses the globe's elevation at the point, so the result depends on the terrain data
		// loaded at render time. Ground exactly at the level counts as flooded.
		double curHeight = dc.getGlobe().getElevation(p.getLatitude(),
				p.getLongitude());
		if (curHeight <= level2)
			return true;
		return false;
	}

	public boolean isDynamicFlag() {
		return dynamicFlag;
	}


	public void setDynamicFlag(boolean dynamicFlag) {
		this.dynamicFlag = dynamicFlag;
	}

	/**
	 * 洪水线段的中心轴的结构
	 */
	private class CenterSegment {
		public LatLon start, end;
		Angle azimuth;
		double circleDistance;
		public CenterSegment(LatLon start, LatLon end, Angle azimuth,
				double circleDis) {
			this.start = start;
			this.end = end;
			this.azimuth = azimuth;
			this.circleDistance = circleDis;
		}
	}

	/**
	 * arcDistance is the arc covered by the sample; nothing in this class reads it after
	 * construction.
	 */
	private class SamplePoint {
		public LatLon p;
		Angle azimuth;
		double arcDistance;
	
		public SamplePoint(LatLon pos, Angle az, double dis) {
			this.p = pos;
			this.azimuth = az;
			this.arcDistance = dis;
		}
	}
	/**
	 * 线段结构
	 */
	private class Segment {
		private LatLon start;	// 起点
		private LatLon end;		// 终点

		public LatLon getStart() {
			return start;
		}
		
		public LatLon getEnd() {
			return end;
		}
		
		public Segment(LatLon sta, LatLon ent) {
			this.start = sta;
			this.end = ent;
		}
	}
	/**
	 * 渲染图像组成的三角形
	 */
	private class Triangle {
		public LatLon p1, p2, p3;
		public Triangle(LatLon p1, LatLon p2, LatLon p3) {
			this.p1 = p1;
			this.p2 = p2;
			this.p3 = p3;
		}
	}
}
