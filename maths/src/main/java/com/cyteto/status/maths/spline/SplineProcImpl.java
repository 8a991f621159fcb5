package com.cyteto.status.maths.spline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.cyteto.status.maths.spline.Spline.Point;
import com.cyteto.status.maths.spline.Spline.Segment;

/**
 * Holds no per-call state in its own fields; max and min use a fresh SplineMaximum each time.
 */
class SplineProcImpl implements SplineProcessor {

    static class Implementation extends SplineImplementation {
	public SplineProcessor createProcessor() {
	    return new SplineProcImpl();
	}
    }

/**
 * the logger
 */
private static final Log log = LogFactory.getLog( SplineProcImpl.class );

  /**
   * Calculates y values of the spline at a given point of x.
   *
   * @param s the Spline
   * @param x the x index
   * @return the y value
   * @throws IllegalArgumentException identification of the input data failed
   */
  public double eval(Spline s, double x)
  {
    if (s == null)
      {
	log.fatal("eval: null spline");
	throw new IllegalArgumentException("null spline");
      }

    // A NaN x is not rejected. Every comparison below is false for it, so no segment matches and
    // NaN is returned.
    if (Double.isNaN(x))
      {
	log.warn("eval: argument not a number");
      }

    double y = Double.NaN;

    Segment ss = null;
    Iterator i = s.getSegments().iterator();
    Point pos0 = null, pos1 = null;
    // The first match wins: x strictly inside, or exactly on an enclosing endpoint. At a jump the
    // enclosing side supplies the value; if both sides are enclosing, the earlier segment is used.
    // An x outside the range yields NaN. Since the loop stops once ss is set, pos0 and pos1 still
    // hold that segment's ends.
    while (ss == null && i.hasNext())
      {
	Segment t = (Segment)i.next();

	pos0 = t.getA();
	pos1 = t.getB();

	if (pos0.getX() < x && x < pos1.getX()) {
	  ss = t;
	} else if ((x == pos0.getX() && pos0.isEnclosing()) || (x == pos1.getX() && pos1.isEnclosing())) {
	    ss = t;
	}

      }

    if (ss != null)
      {
	// Linear interpolation. On (0,0)->(2,4) at x=0.5, factor is 0.25 and y is 1.
	double factor = (x - pos0.getX()) / (pos1.getX() - pos0.getX());
	y = (1.0d - factor) * pos0.getY() + factor * pos1.getY();
      }
    else
      {
	log.debug("eval: no segment found");
      }

    if ( Double.isNaN(y) )
      {
	log.warn("eval: result not a number: x: " + x);
      }

    return y;
  }

  /**
   * Calculates the first moment of the spline with respect
   * to the axis 0.
   *
   * @param s the Spline
   * @return the result
   * @throws IllegalArgumentException if s is null
   */
  public double firstMoment(Spline s)
  {
    if (s == null)
      {
	log.fatal("firstMoment: null argument");
	throw new IllegalArgumentException("null argument");
      }

    double m = 0.0d;
    Iterator i = s.getSegments().iterator();
    Point p = null, q = null;
    while (i.hasNext())
      {
	Segment t = (Segment)i.next();
	p = t.getA();
	q = t.getB();
	if (p != null) {
	  double a = q.getX() - p.getX();
	  double b = q.getY() - p.getY();
	  double x = p.getX() + q.getX();
	  double y = p.getY() + q.getY();
	  // Exact integral of x*y over one linear piece. With a=dx, b=dy, x=x0+x1, y=y0+y1 it equals
	  // a*(a*b/12 + x*y/4). For (0,0)->(1,1) this is 1/12 + 1/4 = 1/3.
	  m += a * (a * b / 12d + x * y / 4d);
	}
	p = q;
      }

    return m;
  }

  /**
   * Calculates the zero moment (the area size) of the spline.
   *
   * @param s the Spline
   * @return the result
   * @throws IllegalArgumentException if s is null
   */
  public double zeroMoment(Spline s)
  {
    if (s == null)
      {
	log.fatal("zeroMoment: null argument");
	throw new IllegalArgumentException("null argument");
      }

    double m = 0.0d;
    Iterator i = s.getSegments().iterator();
    Point p = null, q = null;
    while (i.hasNext())
      {
	Segment t = (Segment)i.next();
	p = t.getA();
	q = t.getB();

	if (p != null) {
	  // Trapezoid area: (0,1)->(2,3) adds 0.5*4*2 = 4. Negative y lowers the sum, and an empty
	  // spline gives 0.
	  m += 0.5d * (p.getY() + q.getY()) * (q.getX() - p.getX());
	  }

	p = q;
      }

    return m;
  }

  /**
   * Like Math.max, only for splines.
   *
   * @param s the first spline
   * @param t the other spline
   * @return the resulting spline
   * @throws IllegalArgumentException for null arguments or not compatible ranges of s and t
   */
    public Spline max(final Spline s, final Spline t) {
	if (s == null || t == null) {
	    log.fatal("max: null argument");
	    throw new IllegalArgumentException("null argument");
	}

	// check if range of s and t can be compared
	if (!equalRange(s, t)) {
	    log.fatal("max: incompatible domains");
	    throw new IllegalArgumentException("incompatible domains");
	}

	// A new SplineMaximum is needed per call because it keeps its loop state in fields.
	SplineMaximum sm = new SplineMaximum();
	// The reversed comparator makes SplineMaximum keep the larger piece. min passes the natural
	// order and keeps the smaller piece.
	return sm.max(s, t, new Comparator() { public int compare(final Object o1, final Object o2){ Double a = (Double)o1; Double b = (Double)o2; return -a.compareTo(b);}});
    }

  /**
   * Like Math.min, only for splines.
   *
   * @param s the first spline
   * @param t the other spline
   * @return the resulting spline
   * @throws IllegalArgumentException for null arguments or not compatible ranges of s and t
   */
  public Spline min(final Spline s, final Spline t)
  {
    if (s == null || t == null)
      {
	log.fatal("max: null argument");
	throw new IllegalArgumentException("null argument");
      }

    // check if range of s and t can be compared
    if (!equalRange(s, t))
      {
	log.fatal("max: incompatible domains");
	throw new IllegalArgumentException("incompatible domains");
      }

    SplineMaximum sm = new SplineMaximum();
    return sm.max(s, t, new Comparator() { public int compare(final Object o1, final Object o2){ final Double a = (Double)o1; final Double b = (Double)o2; return a.compareTo(b);}});
  }  

  /**
   * Compares only the x of the first start and the last end. Both splines need at least one
   * segment, or get() throws.
   */
  private boolean equalRange(Spline s, Spline t) {
      List segS = s.getSegments();
      Point s0 = ((Segment)segS.get(0)).getA();
      Point s1 = ((Segment)segS.get(segS.size() - 1)).getB();
      List segT = t.getSegments();
      Point t0 = ((Segment)segT.get(0)).getA();
      Point t1 = ((Segment)segT.get(segT.size() - 1)).getB();

      return (s0.getX() == t0.getX()) && (s1.getX() == t1.getX());
  }

  private double interpolate(Spline s, int index, double x) {
      return interpolate((Segment)s.getSegments().get(index), x);
  }

  private double interpolate(Segment s, double x) {
      Point p = s.getA();
      Point q = s.getB();
      log.trace("interpolate: " + s + " x=" + x);
      double lambda = (x - p.getX()) / (q.getX() - p.getX());
      double y = (1.0d - lambda) * p.getY() + lambda * q.getY();
      log.trace("interpolate: y=" + y);
      return y;
  }

  private Point findCrossing(Spline s, int i_s, Spline t, int i_t) {
      return findCrossing((Segment)s.getSegments().get(i_s), (Segment)t.getSegments().get(i_t));
  }

  private Point findCrossing(Segment s_segment, Segment t_segment) {
      double s_x1, s_y1, s_x2, s_y2, t_x1, t_y1, t_x2, t_y2, s_dx, t_dx, s_dy, t_dy, x_cross, a, b;

      s_x1 = s_segment.getA().getX();
      s_y1 = s_segment.getA().getY();
      s_x2 = s_segment.getB().getX();
      s_y2 = s_segment.getB().getY();

      t_x1 = t_segment.getA().getX();
      t_y1 = t_segment.getA().getY();
      t_x2 = t_segment.getB().getX();
      t_y2 = t_segment.getB().getY();

      s_dx = s_x2 - s_x1;
      s_dy = s_y2 - s_y1;
      t_dx = t_x2 - t_x1;
      t_dy = t_y2 - t_y1;

      a = s_dy / s_dx;
      b = t_dy / t_dx;
      // Intersection of the lines through both segments, from s_y1 + a(x - s_x1) = t_y1 + b(x -
      // t_x1). For (0,0)->(2,2) and (0,2)->(2,0), a=1, b=-1 and x_cross=1. Taken as an offset from
      // s_x1, so segments that start at one point give exactly s_x1 and no crossing.
      x_cross = s_x1 + (t_y1 - s_y1 + b * (s_x1 - t_x1) ) / (a - b);

      // Parallel segments make a-b zero, so x_cross becomes infinite and fails here, or NaN and
      // stays NaN. A crossing on or beyond an end of either segment is dropped, so touching at an
      // end is not a crossing.
      if (x_cross <= s_x1 || x_cross >= s_x2 ||
	    x_cross <= t_x1 || x_cross >= t_x2) {
	  x_cross = Double.NaN;
      }
      log.trace("crossing: " + s_segment + " " + t_segment + " x_cross=" + x_cross);
      log.debug("crossing: a: " + a + " b: " + b);

      if (!Double.isNaN(x_cross)) {
	  return new Point(x_cross, interpolate(s_segment, x_cross));
      } else {
	  return null;
      }
  }

  /**
   * Walks both splines from left to right in pieces that each lie within one segment of s and one
   * of t. It splits further at crossings and keeps the preferred piece of every pair.
   */
  private class SplineMaximum {

      private List max_segments;
      private Comparator comp;
      private Spline s, t, current;
      private int        i_s, i_t;
      private double    x1, x2, xc, xmax, xmin;
      private Segment s_segment, t_segment;

      Spline max(final Spline s, final Spline t, final Comparator c) {
	  this.s = s;
	  this.t = t;
	  this.comp = c;
	  i_t = i_s = 0;
	  max_segments = new ArrayList();
	  s_segment = (Segment)s.getSegments().get(i_s);
	  t_segment = (Segment)t.getSegments().get(i_t);
	  x1 = s_segment.getA().getX();
	  // x2 is the nearer end of the two current parts, so no step passes a segment end of either
	  // spline.
	  x2 = Math.min(s_segment.getB().getX(), t_segment.getB().getX());
	  // The range comes from s alone; callers check equalRange first, so t has the same range.
	  xmax = ((Segment)s.getSegments().get(s.getSegments().size() - 1)).getB().getX();
	  xmin = ((Segment)s.getSegments().get(0)).getA().getX();
	  Segment s_seg_part = s_segment;
	  Segment t_seg_part = t_segment;
	  while (x1 < xmax) {
	      log.trace  ("while: x1=" + x1 + " x2=" + x2 + " xmax=" + xmax);
	      Point crosspoint = findCrossing(s_seg_part, t_seg_part);
	      if (!(crosspoint == null ||
		    (crosspoint.getX() > xmax) ||
		    (crosspoint.getX() < xmin))) {
		  xc = crosspoint.getX();
	      } else {
		  xc = Double.NaN;
		  crosspoint = null;
	      }
	      Segment s_seg_tmp, t_seg_tmp;
	      if (!Double.isNaN(xc)) {
		  // x1 < xc holds here because a crossing lies strictly inside parts that start at x1.
		  s_seg_tmp = new Segment(new Point(x1, interpolate(s_seg_part, x1)), crosspoint);
		  t_seg_tmp = new Segment(new Point(x1, interpolate(t_seg_part, x1)), crosspoint);
		  addSegment(s_seg_tmp, t_seg_tmp, comp);
		  x1 = xc;
	      } else {
		  s_seg_tmp = new Segment(new Point(x1, interpolate(s_seg_part, x1)), new Point(x2, interpolate(s_seg_part, x2)));
		  t_seg_tmp = new Segment(new Point(x1, interpolate(t_seg_part, x1)), new Point(x2, interpolate(t_seg_part, x2)));
		  addSegment(s_seg_tmp, t_seg_tmp, comp);
		  x1 = x2;
	      }
	      log.trace("while1: x1=" + x1 + " x2=" + x2 + " xmax=" + xmax);

	      // At least one current segment ends at x2. The spline whose segment ends there moves to
	      // its next segment; the other restarts at x1 with its interpolated y. The index check
	      // keeps the last segment from being passed.
	      if (x1 == x2 && x1 != xmax)
		  {
		      if (!(s_seg_part.getB().getX() == x2 && i_s < s.getSegments().size() - 1)) {
			  s_seg_part = new Segment(new Point(x1, interpolate(s_seg_part, x1)), s_seg_part.getB());
		      } else {
			  i_s++;
			  s_segment = (Segment)s.getSegments().get(i_s);
			  s_seg_part = s_segment;
		      }
		      if (!(t_seg_part.getB().getX() == x2 && i_t < t.getSegments().size() - 1)) {
			  t_seg_part = new Segment(new Point(x1, interpolate(t_seg_part, x1)), t_seg_part.getB());
		      } else {
			  i_t++;
			  t_segment = (Segment)t.getSegments().get(i_t);
			  t_seg_part = t_segment;
		      }
		  } else if (!(x1 == xmax)) {
		      if (crosspoint != null) {
			  // Both parts restart at the crossing. That point is then no longer strictly inside
			  // them, so it is not found again.
			  s_seg_part = new Segment(crosspoint, s_seg_part.getB());
			  t_seg_part = new Segment(crosspoint, t_seg_part.getB());
		      } else {
			  s_seg_part = new Segment(new Point(x1, interpolate(s_seg_part, x1)), s_seg_part.getB());
			  t_seg_part = new Segment(new Point(x1, interpolate(t_seg_part, x1)), t_seg_part.getB());
		      }
		  } // else x1 == xmax, will exit while loop

	      x2 = Math.min(s_seg_part.getB().getX(), t_seg_part.getB().getX());
	      log.trace("Splines: " + s_seg_part.toString() + " und " + t_seg_part.toString());
	  }

	  // Built with the package constructor, so the seam checks of createSplineFromSegments are not
	  // applied to the result.
	  return new Spline(max_segments);
      }

      private void addSegment(Segment s, Segment t, Comparator comp) {
	  if (log.isTraceEnabled()) {
	      log.trace("addSegment: enter");
	  }
	  log.info("addSegment: " + s + " " + t);
	  // No crossing lies strictly inside the piece, so the sum of its end values (twice its middle)
	  // decides, and an end where both meet up to rounding does not. t is taken if the comparator
	  // ranks it at least as high, so ties go to t. For max this means s.y <= t.y in the middle.
	  if (comp.compare(new Double(s.getA().getY() + s.getB().getY()), new Double(t.getA().getY() + t.getB().getY())) >= 0) {
	      max_segments.add(t);
	      log.info("addSegment: add: " + t);
	  } else {
	      max_segments.add(s);
	      log.info("addSegment: add: " + s);
	  }
	  log.trace("addSegment: exit");
      }
  }
}
