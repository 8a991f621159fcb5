package com.cyteto.status.maths.spline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * Summarized information about a mathematic spline.
 * It has the ability to process interpolations and
 * operations on it with a stateless implementation of the
 * SplineProcessor.
 *
 * This implementation - and its aggregations - is stateless.
 *
 *
 */
public class Spline {

  /**
   * A straight piece from a to b. The constructor requires a.x < b.x strictly, so pieces of zero
   * width or with reversed ends are rejected.
   */
  public static class Segment {
    private Point a;
    private Point b;

    public Segment(Point a, Point b) {
      if (a == null || b == null)
      {
	log.fatal("Segment: null arguments");
	throw new IllegalArgumentException("null arguments");
      }

      if (!(a.getX() < b.getX()))
      {
	log.fatal("Segment: not monotonic increasing x-values");
	log.debug("Segment: " + a.toString() + " " + b.toString());
	throw new IllegalArgumentException("not monotonic increasing x-values");
      }

      this.a = a;
      this.b = b;
    }

    public Point getA()
      {
	return a;
      }

    public Point getB()
      {
	return b;
      }

    public boolean equals(Object o) {
	boolean ret = (o instanceof Segment);
	if (ret) {
	    Segment s = (Segment)o;
	    ret = s.getA().equals(a) && s.getB().equals(b);
	}
	return ret;
    }

    public String toString() {
      return getA() + "->" + getB();
    }
  }

  /**
   * A data point. Enclosing tells whether the point belongs to its segment when the spline is
   * evaluated exactly at its x.
   */
  public static class Point {

      private double x, y; // this point interpolates y(X) at x
      private boolean enclosing;

    public Point(double x, double y) {
      this(x, y, true);
    }

      public Point(double x, double y, boolean enclosing) {
	  // Only NaN is rejected; infinite coordinates are accepted.
	  if (Double.isNaN(x) || Double.isNaN(y)) {
	      log.fatal("Point: not a double value");
	      throw new IllegalArgumentException("Point: not a double value");
	  }
	  this.x = x;
	  this.y = y;
	  this.enclosing = enclosing;
      }

    public double getX()
      {
	return x;
      }

    public double getY()
      {
	return y;
      }

      public boolean isEnclosing() {
	  return enclosing;
      }

      public int hashCode() {
	  return new Double(x).hashCode() ^ new Double(y).hashCode();
      }

      /**
       * Compares only x and y, so two points that differ only in enclosing are equal.
       */
      public boolean equals(Object o) {
	  boolean ret = o instanceof Point;
	  if (ret) {
	      Point p = (Point)o;
	      ret = (p.x == x) && (p.y == y);
	  }
	  return ret;
      }

      public String toString() {
	  return "P[" + getX() + "," + getY() + "," + isEnclosing() + "]";
      }
  }

/**
 * the logger
 */
private static final Log log = LogFactory.getLog( Spline.class );

  /**
   * list of all Segments
   */
  private List segments;

  /**
   * Creates a Spline of the given points.
   *
   * @param points the data points of the Spline. the points
   * must be ordered monotonic increasing.
   * @return the resulting Spline
   * @throws IllegalArgumentException if arguments are
   * null or has less than two single points.
   */
  public static Spline createSplineFromPoints(Collection points) {
    if (points == null)
      {
	log.fatal("createSpline: null arguments");
	throw new IllegalArgumentException("null arguments");
      }

    // Two points are required. If every point shares one x, no segment is built and the spline has
    // an empty segment list.
    if (points.size() < 2)
      {
	log.fatal("createSpline: too few points");
	throw new IllegalArgumentException("too few points");
      }

    List segments = new ArrayList();
    Iterator i = points.iterator();
    Point p = null, q = null;
    while (i.hasNext())
      {
	// Every element must be a Point, or the cast throws ClassCastException.
	q = (Point)i.next();

	// skip equal dots or steps
	if (p != null && !p.equals(q) && p.getX() != q.getX()) {
	  // A point with a smaller x than its predecessor makes the Segment constructor throw. Points
	  // sharing an x, such as (1,0),(1,5), give no segment; the pieces on either side then meet at
	  // x=1 with different y and must pass the enclosing rule below.
	  segments.add(new Segment(p, q));
	}

	p = q; // shift t0 next position
      }

      return createSplineFromSegments(segments);
  }

  /**
   * Creates a Spline by the segments.
   * @param segments the list of all segments that describes the Spline.
   * @return the new Spline
   * @throws IllegalArgumentException for null arguments, not monotonic
   * segments, or not adjunct segments.
   */
  private static Spline createSplineFromSegments(List segments) {
    if (segments == null)
    {
	  log.fatal("createSpline: null arguments");
	  throw new IllegalArgumentException("null arguments");
    }

      // check segments
      Segment s = null, t = null;
      Iterator i = segments.iterator();
      while (i.hasNext())
      {
	  t = (Segment)i.next();
	  if (s != null)
	  {
	      // check for disadjunct values

	      Point q = s.getB();
	      Point r = t.getA();
	      // An equal end and next start form a seam; at least one of the two must be enclosing.
	      if (r.equals(q)) {
		  if (!r.isEnclosing() && !q.isEnclosing()) {
		      log.fatal("createSpline: not continuous x-values (enclosing)");
		      log.fatal("createSpline: different enclosing values by " + s + " " + t);
		      throw new IllegalArgumentException("not continuous x-values (enclosing)");
		  }
	      } else {
		  // Neighbouring segments must meet at the same x; gaps and overlaps are rejected.
		  if (r.getX() != q.getX()) {
		      log.fatal("createSpline: not continuous x-values");
		      throw new IllegalArgumentException("not continuous x-values");
		  }
		  // A y jump at a seam needs exactly one enclosing side, so that eval finds a single value
		  // there.
		  if ((r.getY() != q.getY()) && !(r.isEnclosing() ^ q.isEnclosing())) {
		      log.fatal("createSpline: y-values not unique");
		      throw new IllegalArgumentException("y-values not unique");
		  }
	      }
	  }
	  s = t;
      }

      return new Spline(segments);
  }

  public static Spline createConstantSpline(final double xmin, final double xmax, final double c) {
      // The negated test also rejects NaN bounds.
      if (!(xmin < xmax)) {
	  log.fatal("createConstantSpline: null range");
	  throw new IllegalArgumentException("null range");
      }

      List segments = new ArrayList();
      segments.add(new Segment(new Point(xmin, c), new Point(xmax, c)));
      return new Spline(segments);
  }

  Spline(List segments) {
      // Wraps the list as a read-only view without copying or checking it. Later changes to the
      // caller's list show through.
      this.segments = Collections.unmodifiableList(segments);
  }

  /**
   * Get the segments that describes this Spline.
   *
   * @return a list of Segment of all segments of the spline.
   */
  public List getSegments()
  {
    return segments;
  }
}
