/*
 * Records where the line from the reference position to a target position meets the terrain, but
 * only when the first terrain hit lies nearer to the reference point than the target's own point.
 * Each hit is converted to a geographic position with its altitude forced to 0, and the whole list
 * is stored in allIntersections under the target position.
 */
package com.mividor.vearth.lineofsight;

import gov.nasa.worldwind.geom.Intersection;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.terrain.Terrain;
import gov.nasa.worldwindx.examples.lineofsight.LineIntersector;

import java.util.ArrayList;
import java.util.List;

public class TerrainLineIntersector extends LineIntersector {

	public TerrainLineIntersector(Terrain terrain, int rootResolution) {
		super(terrain, rootResolution);		
	}
	
	@Override
	protected void doPerformIntersection(Position position)
		throws InterruptedException {		

		Intersection[] inters = 
				this.terrain.intersect(this.referencePosition, position);
						
		// No terrain hit means the line is clear, so nothing is stored for this target.
		if (inters == null || inters.length == 0) {
			return;
		}
		
		Vec4 interPoint0 = inters[0].getIntersectionPoint();
		Vec4 sp = this.terrain.getSurfacePoint(position.getLatitude(),
				position.getLongitude(), position.getAltitude());
		
		// If the first hit is at least as far from the reference point as the target is, the
		// terrain lies at or beyond the target and does not block it.
		if (interPoint0.distanceTo3(this.referencePoint)
				>= sp.distanceTo3(this.referencePoint)) {
			return;
		}
	
		Position pos0 = this.terrain.getGlobe()
				.computePositionFromPoint(interPoint0);
		List<Intersection> list = new ArrayList<Intersection>();
		
		// The position altitude is replaced with 0 and the intersection is marked as not tangent;
		// the later hits are built the same way.
		Intersection interNew 
		= new Intersection(interPoint0, new Position(pos0, 0), false, null);
		
		list.add(interNew);
		
		// 增加后续交点
		for (int i = 1; i < inters.length; i++) {
			Vec4 interPoint = inters[i].getIntersectionPoint();
			Position pos = this.terrain.getGlobe()
					.computePositionFromPoint(interPoint);
			
			interNew 
			= new Intersection(interPoint, new Position(pos, 0), false, null);
			
			list.add(interNew);
		}
		
		this.allIntersections.put(position, list);
	}
}
