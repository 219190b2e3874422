/*
 * Keeps the project's annotations in a thread-safe collection and, each frame, hands a snapshot of
 * them to WorldWind's basic annotation renderer for drawing and picking, passing this layer to the
 * renderer.
 */
package com.mividor.vearth.annotation;

import gov.nasa.worldwind.layers.AbstractLayer;
import gov.nasa.worldwind.render.AnnotationRenderer;
import gov.nasa.worldwind.render.BasicAnnotationRenderer;
import gov.nasa.worldwind.render.DrawContext;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds the project's annotations and draws and picks them with WorldWind's annotation renderer,
 * as WorldWind's AnnotationLayer does.
 */
public class AnnotationLayer extends AbstractLayer {
	/**
	 * A concurrent queue lets annotations be added or removed while a render or pick is iterating,
	 * without a ConcurrentModificationException.
	 */
	protected final Collection<Annotation> annotations = new ConcurrentLinkedQueue<Annotation>();
	protected AnnotationRenderer annotationRenderer = new BasicAnnotationRenderer();

	public void addAnnotation(Annotation annotation) {
		this.annotations.add(annotation);
	}

	public void removeAnnotation(Annotation annotation) {
		this.annotations.remove(annotation);
	}

	public void removeAllAnnotations() {
		this.annotations.clear();
	}

	/**
	 * Returns the live collection, not a copy.
	 */
	public Iterable<Annotation> getAnnotations() {
		return this.annotations;
	}

	@Override
	protected void doPick(DrawContext dc, Point pickPoint) {
		// Copying into a list typed with WorldWind's Annotation lets the renderer accept it, and
		// freezes the set for this pass.
		this.annotationRenderer.pick(dc, new ArrayList<gov.nasa.worldwind.render.Annotation>(this.annotations),
				pickPoint, this);
	}

	@Override
	protected void doRender(DrawContext dc) {
		this.annotationRenderer.render(dc, new ArrayList<gov.nasa.worldwind.render.Annotation>(this.annotations),
				this);
	}
}
