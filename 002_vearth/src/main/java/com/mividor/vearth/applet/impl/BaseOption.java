/*
 * Turns calls from the applet's host page into camera moves and view queries on the WorldWind
 * window reached through EarthApplet's CommonOption. Most movers cast the view to BasicOrbitView,
 * stop running animations and queue a WorldWind animator, so a new call replaces motion already
 * under way. The string getters return comma-joined degrees, or the literal "null", for script
 * callers. Click capture keeps one MouseAdapter in clickPosListener on the window's input handler
 * until a single-shot click or cancelGetPositionByClick removes it. Multi-point navigate drives
 * flyToLocation from a Timer thread.
 */
package com.mividor.vearth.applet.impl;

import com.mividor.vearth.applet.EarthApplet;
import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.Version;
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.view.orbit.BasicOrbitView;
import gov.nasa.worldwind.view.orbit.OrbitView;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public final class BaseOption {
	private EarthApplet earthApplet = null;
	/**
	 * Non-null only while click capture is active, and cleared whenever the listener is removed,
	 * so a later getPositionByClick can register a fresh one.
	 */
	protected MouseAdapter clickPosListener = null;

	public BaseOption(EarthApplet theEarthApplet) {
		earthApplet = theEarthApplet;
	}

	public void setVerticalExaggeration(double exaggeration) {
		earthApplet.getEwd().getSceneController().setVerticalExaggeration(exaggeration);
	}

	/**
	 * A call made while a listener is already registered does nothing, so the callback name and
	 * isContinue of the earlier call stay in force.
	 */
	public void getPositionByClick(final String jsonpFunction, final boolean isContinue) {
		if (jsonpFunction == null) {
			return;
		}
		if (clickPosListener == null) {
			clickPosListener = new MouseAdapter() {
				public void mouseClicked(MouseEvent mouseEvent) {
					// Only left clicks are handled; other buttons pass through unconsumed.
					if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
						Position pos = earthApplet.getCommonOption().getEW().getCurrentPosition();
						Vec4 center = earthApplet.getCommonOption().getEW().getView().getCenterPoint();
						Double distance = earthApplet.getCommonOption().getEW().getView().getEyePoint()
								.distanceTo3(center);

						// The reported radius is two pixels' worth of ground size at the
						// eye-to-center distance, so it shrinks as the view zooms in.
						final double radius = 2
								* earthApplet.getCommonOption().getEW().getView().computePixelSizeAtDistance(distance);

						if (pos != null) {
							// The script receives a query-style string such as
							// "shape=point&latitude=30.5&longitude=114.3&altitude=12.0&radius=84.2".
							StringBuilder sb = new StringBuilder();
							sb.append("shape=point&");
							sb.append("latitude=").append(pos.getLatitude().getDegrees()).append("&");
							sb.append("longitude=").append(pos.getLongitude().getDegrees()).append("&");
							sb.append("altitude=").append(pos.getElevation()).append("&");
							sb.append("radius=").append(radius);

							try {
								earthApplet.callJavascript(jsonpFunction, sb.toString());
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// Runs in finally, so a single-shot capture ends after the first
								// click with a position even if the script call throws; a click
								// that misses the globe leaves the listener in place.
								if (!isContinue) {
									earthApplet.getCommonOption().getEW().getInputHandler().removeMouseListener(this);
									clickPosListener = null;
								}
							}
						}

						// Consumed even when no position was found, so the left click does not
						// reach other handlers.
						mouseEvent.consume();
					}
				}
			};
			earthApplet.getCommonOption().getEW().getInputHandler().addMouseListener(clickPosListener);
		}
	}

	public void cancelGetPositionByClick() {
		if (clickPosListener != null) {
			earthApplet.getCommonOption().getEW().getInputHandler().removeMouseListener(clickPosListener);
			clickPosListener = null;
		}
	}

	public void flyToLocation(double lat, double lng) {
		// Heading and pitch 0 are passed, so this form also turns the view north and looks
		// straight down; the NaN alt keeps the current zoom.
		flyToLocation(lat, lng, Double.NaN, 0, 0);
	}

	public void flyToLocation(double lat, double lng, double alt, double heading, double pitch) {
		BasicOrbitView orbitView = (BasicOrbitView) earthApplet.getCommonOption().getOrbitView();

		// Stopping animations and movement first keeps an earlier pan or glide from fighting the
		// new animator.
		orbitView.stopAnimations();
		orbitView.stopMovement();
		orbitView.stopMovementOnCenter();

		// Each NaN or out-of-range argument falls back to the view's current value: latitude
		// beyond ±90, longitude beyond ±180, heading beyond ±180, pitch outside 0 to 90. A NaN alt
		// keeps the current zoom.
		lat = Double.isNaN(lat) || Math.abs(lat) > 90 ? orbitView.getCenterPosition().getLatitude().degrees : lat;
		lng = Double.isNaN(lng) || Math.abs(lng) > 180 ? orbitView.getCenterPosition().getLongitude().degrees : lng;
		alt = Double.isNaN(alt) ? orbitView.getZoom() : alt;
		heading = Double.isNaN(heading) || Math.abs(heading) > 180 ? orbitView.getHeading().degrees : heading;
		pitch = Double.isNaN(pitch) || pitch < 0 || pitch > 90 ? orbitView.getPitch().degrees : pitch;

		// The target sits at elevation 0; alt travels separately as the orbit zoom, the eye's
		// distance from that center.
		Position pos = Position.fromDegrees(lat, lng, 0);

		orbitView.addPanToAnimator(pos, Angle.fromDegrees(heading), Angle.fromDegrees(pitch), alt, true);
	}

	private void panToLocation(final Position pos) {
		// Reads the view through getEwd rather than CommonOption, and keeps the current heading,
		// pitch and zoom, so only the center changes.
		BasicOrbitView orbitView = (BasicOrbitView) earthApplet.getEwd().getView();

		orbitView.stopAnimations();
		orbitView.stopMovement();
		orbitView.addPanToAnimator(pos, orbitView.getHeading(), orbitView.getPitch(), orbitView.getZoom(), true);
	}

	public void panToLocation(final double lat, final double lng, final double alt) {
		panToLocation(Position.fromDegrees(lat, lng, alt));
	}

	/**
	 * locations has the form "lat,lng|lat,lng|..." in degrees. An alt of NaN or 0 keeps the
	 * current zoom, and timeout is clamped to 500 to 5000 ms and used as the polling period.
	 */
	public void navigate(String locations, double alt, final double heading, final double pitch, long timeout) {
		final double altitude = Double.isNaN(alt) || alt == 0
				? earthApplet.getCommonOption().getOrbitView().getZoom() : alt;
		timeout = Double.isNaN(timeout) ? 2000 : timeout;
		timeout = timeout > 5000 ? 5000 : timeout;
		timeout = timeout < 500 ? 500 : timeout;

		final long period = timeout;
		final double[] latArr, lngArr;

		try {
			String[] vertexs = locations.split("\\|");
			latArr = new double[vertexs.length];
			lngArr = new double[vertexs.length];
			for (int i = 0; i < vertexs.length; i++) {
				latArr[i] = Double.parseDouble(vertexs[i].split(",")[0].trim());
				lngArr[i] = Double.parseDouble(vertexs[i].split(",")[1].trim());
			}
		} catch (Exception e) {
			// Any malformed vertex, such as one missing a comma or holding a non-number, is
			// reported as IllegalArgumentException before the view moves or the timer starts.
			throw new IllegalArgumentException("位置序列参数不正确，无法解析为浮点数");
		}

		// Timer(String) starts a non-daemon thread that runs until cancel is called.
		final Timer timer = new Timer("navigate");
		final int len = latArr.length;
		flyToLocation(latArr[0], lngArr[0], altitude, heading, pitch);

		// 到达上一个点后再飞往下一个点，等待超时则停止
		timer.schedule(new TimerTask() {
			private int counter = 1;
			private int tries = 0;

			@Override
			public void run() {
				// tries counts polls since the last arrival. With integer division a 2000 ms
				// period allows 5 polls and a 500 ms period allows 20, about ten seconds either
				// way before the timer is cancelled. A single-point list cancels on the first
				// poll.
				if (len > counter && tries < 10000 / period) {
					double lat = earthApplet.getCommonOption().getOrbitView().getCenterPosition().getLatitude()
							.getDegrees();
					double lng = earthApplet.getCommonOption().getOrbitView().getCenterPosition().getLongitude()
							.getDegrees();
					double al = earthApplet.getCommonOption().getOrbitView().getZoom();

					// Arrival at the previous point is judged from the view center and zoom:
					// within 1e-4 degrees of latitude, 1e-3 degrees of longitude and 0.01 of zoom.
					if (Math.abs(lat - latArr[counter - 1]) < 1e-4 && Math.abs(lng - lngArr[counter - 1]) < 1e-3
							&& Math.abs(al - altitude) < 1e-2) {
						flyToLocation(latArr[counter], lngArr[counter], altitude, heading, pitch);
						counter++;
						tries = 0;
					}
					tries++;
				} else {
					timer.cancel();
				}
			}
		}, 0, period);
	}

	/**
	 * Pans in one animator from pos1 to pos2 with fixed heading, pitch and zoom alt; unlike
	 * flyToLocation, no argument is checked or replaced and running animations are not stopped.
	 */
	public void navigate(final double lat1, final double lng1, final double lat2, final double lng2, double alt,
			final double heading, final double pitch) {
		Position pos1 = Position.fromDegrees(lat1, lng1, 0);
		Position pos2 = Position.fromDegrees(lat2, lng2, 0);

		BasicOrbitView orbitView = (BasicOrbitView) earthApplet.getCommonOption().getOrbitView();

		orbitView.addPanToAnimator(pos1, pos2, Angle.fromDegrees(heading), Angle.fromDegrees(heading),
				Angle.fromDegrees(pitch), Angle.fromDegrees(pitch), alt, alt, true);
	}

	/**
	 * alt is used as the target heading and tilt as the target pitch, both in degrees. A NaN keeps
	 * the current value, and if both are NaN nothing is animated.
	 */
	public void setHeadingAndPitch(final double alt, final double tilt) {
		BasicOrbitView orbitView = (BasicOrbitView) earthApplet.getCommonOption().getOrbitView();

		if (!Double.isNaN(alt) || !Double.isNaN(tilt)) {
			double heading = Double.isNaN(alt) ? orbitView.getHeading().degrees : alt;
			double pitch = Double.isNaN(tilt) ? orbitView.getPitch().degrees : tilt;

			orbitView.addHeadingPitchAnimator(orbitView.getHeading(), Angle.fromDegrees(heading), orbitView.getPitch(),
					Angle.fromDegrees(pitch));
		}
	}

	public void setViewAltitude(final double alt) {
		BasicOrbitView orbitView = (BasicOrbitView) earthApplet.getCommonOption().getOrbitView();

		// Motion is stopped even when alt is NaN, so a NaN call just halts the view.
		orbitView.stopAnimations();
		orbitView.stopMovement();

		if (!Double.isNaN(alt)) {
			orbitView.addZoomAnimator(orbitView.getZoom(), alt);
		}
	}

	public void ctrlZoom(boolean zoomIn, int length) {
		double zoom = earthApplet.getCommonOption().getOrbitView().getZoom();
		// Zoom changes on a log scale by a factor of e^(0.05*length): from 1,000,000 with zoomIn
		// and length 2 the target is 1,000,000 * e^-0.1, about 904,837.
		zoom = Math.exp(Math.log(zoom) + (zoomIn ? -1 : 1) * (Float.isNaN(length) ? 1 : length) * 0.05);
		setViewAltitude(zoom);
	}

	public void ctrlPitch(boolean plus, int step) {
		BasicOrbitView orbitView = (BasicOrbitView) earthApplet.getCommonOption().getOrbitView();

		// Each step is a tenth of a degree, so step 10 tilts the view by 1 degree.
		Angle amount = Angle.fromDegrees((Float.isNaN(step) ? 1 : step) * 0.1D);
		orbitView.addPitchAnimator(orbitView.getPitch(),
				plus ? orbitView.getPitch().add(amount) : orbitView.getPitch().subtract(amount));
	}

	public void ctrlHeading(boolean plus, int step) {
		BasicOrbitView orbitView = (BasicOrbitView) earthApplet.getCommonOption().getOrbitView();

		Angle amount = Angle.fromDegrees((Float.isNaN(step) ? 1 : step) * 0.1D);
		orbitView.addHeadingAnimator(orbitView.getHeading(),
				plus ? orbitView.getHeading().add(amount) : orbitView.getHeading().subtract(amount));
	}

	public void resetPitch() {
		BasicOrbitView orbitView = (BasicOrbitView) earthApplet.getCommonOption().getOrbitView();

		orbitView.addPitchAnimator(orbitView.getPitch(), Angle.ZERO);
	}

	public void resetHeading() {
		BasicOrbitView orbitView = (BasicOrbitView) earthApplet.getCommonOption().getOrbitView();

		orbitView.addHeadingAnimator(orbitView.getHeading(), Angle.ZERO);
	}

	public void resetEarth() {
		BasicOrbitView orbitView = (BasicOrbitView) earthApplet.getCommonOption().getOrbitView();

		// Returns heading and pitch to zero together in one animator, leaving center and zoom
		// unchanged.
		orbitView.addHeadingPitchAnimator(orbitView.getHeading(), Angle.ZERO, orbitView.getPitch(), Angle.ZERO);
	}

	public void resetView() {
		// The default latitude comes from WorldWind configuration, else 0.
		Double initialLatitude = Configuration.getDoubleValue("gov.nasa.worldwind.avkey.InitialLatitude", 0d);
		Double initialLongitude = 0d;
		Calendar cal = Calendar.getInstance();
		TimeZone timeZone = cal.getTimeZone();
		final double ZONE_MILLIS = 1000.0D * 60.0D * 60.0D;
		// 按本地时区偏移估算默认经度
		if (timeZone != null) {
			int milliseconds = timeZone.getOffset(System.currentTimeMillis());
			// Longitude follows the local UTC offset at 15 degrees per hour, so an offset of +8
			// hours gives 180 * 8 / 12 = 120 degrees; a configured InitialLongitude overrides it.
			initialLongitude = 180.0D * milliseconds / (12.0D * ZONE_MILLIS);
		}
		initialLongitude = Configuration.getDoubleValue("gov.nasa.worldwind.avkey.InitialLongitude", initialLongitude);
		flyToLocation(initialLatitude, initialLongitude, 1.9134e7, 0, 0);
	}

	/**
	 * Corners are taken at the viewport's top-left and bottom-right, so with a north-up view the
	 * result reads "southLat,westLng;northLat,eastLng". Returns "null" when either corner yields
	 * no globe position.
	 */
	public String getViewRectangle() {
		View view = earthApplet.getCommonOption().getEW().getView();
		java.awt.Rectangle rect = view.getViewport();
		Position pos1 = view.computePositionFromScreenPoint(rect.getMinX(), rect.getMinY());
		Position pos2 = view.computePositionFromScreenPoint(rect.getMaxX(), rect.getMaxY());

		if (pos1 != null && pos2 != null) {
			final double lat1 = pos1.getLatitude().getDegrees();
			final double lng1 = pos1.getLongitude().getDegrees();
			final double lat2 = pos2.getLatitude().getDegrees();
			final double lng2 = pos2.getLongitude().getDegrees();

			return lat2 + "," + lng1 + ";" + lat1 + "," + lng2;
		}

		return "null";
	}

	public String getRectangle() {
		java.awt.Rectangle rect = earthApplet.getCommonOption().getEW().getView().getViewport();
		// Width and height are doubles, so the result reads like "800.0,600.0".
		String width = String.valueOf(rect.getWidth());
		String height = String.valueOf(rect.getHeight());

		return width + "," + height;
	}

	/**
	 * Takes any screen point in pixels and returns "lat,lon" in degrees, or "null" when the point
	 * yields no globe position.
	 */
	public String computePositionFromScreenPoint(double maxX, double maxY) {
		WorldWindowGLCanvas ww = earthApplet.getCommonOption().getEW();
		View view = ww.getView();
		Position position = view.computePositionFromScreenPoint(maxX, maxY);

		if (position == null) {
			return "null";
		} else {
			double lat = position.getLatitude().getDegrees();
			double lon = position.getLongitude().getDegrees();

			return lat + "," + lon;
		}
	}

	public String getInfo() {
		return Version.getVersion();
	}

	/**
	 * Returns "lat,lon,zoom,pitch,heading", with angles in degrees. Any failure, such as a view
	 * that is not an OrbitView, is printed and rethrown as IllegalStateException.
	 */
	public String getViewPoint() {
		try {
			OrbitView orbitView = earthApplet.getCommonOption().getOrbitView();

			String lat = String.valueOf(orbitView.getCenterPosition().getLatitude().getDegrees());
			String lon = String.valueOf(orbitView.getCenterPosition().getLongitude().getDegrees());
			String AlTitude = String.valueOf(orbitView.getZoom());
			String AzTitude = String.valueOf(orbitView.getPitch().getDegrees());
			String heading = String.valueOf(orbitView.getHeading().getDegrees());

			return lat + "," + lon + "," + AlTitude + "," + AzTitude + "," + heading;
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The heading is the great-circle azimuth from p1 to p2, so the view faces along the p1-to-p2
	 * direction while panning to p2 at zoom 80000 with the current pitch; the center is then also
	 * set to p2 directly.
	 */
	public void flyToLocation1(Position p1, Position p2) {
		BasicOrbitView orbitView = (BasicOrbitView) earthApplet.getCommonOption().getOrbitView();

		Angle angle = LatLon.greatCircleAzimuth(p1, p2);

		orbitView.stopAnimations();
		orbitView.addPanToAnimator(p2, angle, orbitView.getPitch(), 80000);
		orbitView.setCenterPosition(p2);
	}
}
