package com.mividor.vearth.placemark;

import java.util.ArrayList;
import java.util.List;

/**
 * One place mark drawn for several that overlap on screen: M_c is the first of them, whose place
 * it takes, and M_list holds the others (PlaceMarkLayer builds the clusters each frame).
 */
public class ClusterPlaceMark extends PlaceMark {
	private PlaceMark m_c;
	private List<PlaceMark> m_list = new ArrayList<PlaceMark>();
	// From this many marks on, a click zooms to the cluster instead of fanning its marks out.
	private int clusterMarkAnnoMax;

	public PlaceMark getM_c() {
		return m_c;
	}

	public void setM_c(PlaceMark m_c) {
		this.m_c = m_c;
	}

	public List<PlaceMark> getM_list() {
		return m_list;
	}

	public int getClusterMarkAnnoMax() {
		return clusterMarkAnnoMax;
	}

	public void setClusterMarkAnnoMax(int clusterMarkAnnoMax) {
		this.clusterMarkAnnoMax = clusterMarkAnnoMax;
	}
}
