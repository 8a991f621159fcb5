/*
 * Finds extended damages in one inspection, meaning damages that span a stretch of the pipe or
 * sewer rather than a single point. One pass over the lines records where the sewer and pipe start
 * and end. The same pass files damage start and end lines by damage id. A second pass turns each
 * global sewer or pipe damage line into a damage spanning that whole stretch. The start and end
 * marks are then paired by id, with a missing side filled from the pipe bounds, and everything is
 * sorted by start location. A finder is built for one call of findExtendedDamage, and its getters
 * read the state that call leaves behind.
 */
package com.cyteto.status.format.impl;

import com.cyteto.status.data.inspection.InspLine;
import com.cyteto.status.data.inspection.Inspection;
import com.cyteto.status.data.inspection.LengthMark;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.format.DamageExtensionResult;
import com.cyteto.status.format.ExtendedDamage;
import com.cyteto.status.format.impl.data.Constraint;
import com.cyteto.status.format.impl.data.CorrelationScript;
import com.cyteto.status.format.impl.data.EnumerationScript;
import com.cyteto.status.format.impl.data.EnumeratorScript;
import com.cyteto.status.format.impl.data.FormatScript;
import com.cyteto.status.format.impl.data.LinePredicate;
import com.cyteto.status.format.impl.data.ValidationScript;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serves as its own result: the caller gets this finder back and reads the topology and damages
 * from it.
 */
class DamageExtensionFinder
   implements DamageExtensionResult
{

   private static final Log log = LogFactory.getLog( DamageExtensionFinder.class );

   /**
    * Supplies the predicates, the damage id field, the location field and the direction settings
    * that every step reads.
    */
   private FormatScript script;

   /**
    * collection of ExtendedDamages
    */
   private List extendedDamages;

   /**
    * Collection of LineConflicts.
    */
   private List lineConflicts;

   /**
    * For each of these four bounds, the last line carrying the matching length mark sets it. A
    * bound stays null when no line carries its mark, and any damage that needs a null bound is
    * then not produced.
    */
   private BigDecimal startOfSewer;
   private BigDecimal endOfSewer;
   private BigDecimal startOfPipe;
   private BigDecimal endOfPipe;
   private Inspection inspection;

   /**
    * True when the header's inspection direction value matches any enumerator of the
    * counter-direction enumeration. It swaps the start and end of every damage and reverses the
    * sort order.
    */
   private boolean reversed;

   DamageExtensionFinder( FormatScript script ) {
      this.script = script;
   }

   /**
    * Order matters: reversed must be set before the loops because classifyGlobal uses it,
    * classifyGlobal needs the topology of all lines, and pairing and sorting need the complete mark
    * maps. Topology is taken from every line, including ignorable ones; only non-ignorable lines
    * are classified.
    */
   void findExtendedDamage( Inspection insp ) {
      ValidationScript s = script.getValidationScript();
      inspection = insp;
      setUpReversal();
      /*
       *  classify all messages
       */
      startMarks = new TreeMap();
      endMarks = new TreeMap();
      extendedDamages = new ArrayList();
      lineConflicts = new ArrayList();

      Iterator i = insp.getLines().iterator();
      while ( i.hasNext() ) {
         InspLine l = (InspLine) i.next();
         findTopology( l );
         if ( !( l.isIgnorable() ) ) {
            classify( startMarks, s.getStartOfDamagePredicate(), l );
            classify( endMarks, s.getEndOfDamagePredicate(), l );
         }
      }
      for ( i = insp.getLines().iterator(); i.hasNext(); ) {
         InspLine l = (InspLine) i.next();
         if ( !( l.isIgnorable() ) )
            classifyGlobal( l );
      }
      composeExtDamages();
      sortDamages();
   }

   public BigDecimal getStartOfSewer() {
      return startOfSewer;
   }

   public BigDecimal getEndOfSewer() {
      return endOfSewer;
   }

   public BigDecimal getStartOfPipe() {
      return startOfPipe;
   }

   public BigDecimal getEndOfPipe() {
      return endOfPipe;
   }

   public List getExtendedDamages() {
      return extendedDamages;
   }

   private void setUpReversal() {
      CorrelationScript s = script.getCorrelationScript();
      // With no direction value in the header, the inspection counts as not reversed.
      Object dir = inspection.getHeader().getValue( s.getInspRichtung() );
      reversed = false;
      if ( dir != null ) {
         EnumerationScript ggr = s.getGegenrichtung();
         Iterator i = ggr.getValues().iterator();
         // The loop stops at the first enumerator that applies, so reversed cannot be reset to
         // false by a later one.
         while ( !reversed && i.hasNext() ) {
            EnumeratorScript e = (EnumeratorScript) i.next();
            reversed = e.applies( dir );
         }
      }
   }

   /**
    * Reads the line's value for the predicate's field and lets the predicate's constraint decide;
    * a missing value is passed to the constraint as null.
    */
   private boolean test( LinePredicate p, InspLine l ) {
      Constraint t = p.getTest();
      LogField f = p.getField();
      Object v = l.getValue( f );
      return t.appliesTo( v );
   }

   /**
    * Both maps key a damage id to its first qualifying line. Because they are TreeMaps, all ids
    * must be mutually Comparable, and keys iterate in ascending order for the merge in
    * composeExtDamages.
    */
   private SortedMap startMarks;
   private SortedMap endMarks;

   private void findTopology( InspLine l ) {
      BigDecimal loc = l.getLocation();
      LengthMark m = l.getLengthMark();
      // A line without a length mark aborts the whole search, including for ignorable lines.
      if ( m == null ) {
         log.fatal( "findTopology: null length mark" );
         throw new RuntimeException( "null length mark" );
      }
      if ( m.equals( LengthMark.START_OF_SEWER ) ) {
         startOfSewer = loc;
      } else if ( m.equals( LengthMark.END_OF_SEWER ) ) {
         endOfSewer = loc;
      } else if ( m.equals( LengthMark.START_OF_PIPE ) ) {
         startOfPipe = loc;
      } else if ( m.equals( LengthMark.END_OF_PIPE ) ) {
         endOfPipe = loc;
      }
   }

   /**
    * Classify start and end marks
    */
   private void classify( Map marks,  LinePredicate pred, InspLine line ) {
      if ( test( pred, line ) ) {
         LogField f = script.getValidationScript().getDamageIdField();
         Object id = line.getValue( f );
         // A line without an id is skipped, and for a duplicate id only the first line in
         // inspection order is kept. For example, two start lines with id 7 leave only the earlier
         // one in startMarks.
         if ( id != null && !marks.containsKey( id ) ) {
            marks.put( id, line );
         }
      }
   }

   /**
    * Classify global extended damage
    */
   private void classifyGlobal( InspLine l ) {
      ValidationScript s = script.getValidationScript();
      BigDecimal a = null;
      BigDecimal b = null;
      // The sewer predicate is tested first, so a line matching both predicates gets only the
      // sewer span.
      if ( test( s.getSewerDamagePredicate(), l ) ) {
         a = startOfSewer;
         b = endOfSewer;
      } else  if ( test( s.getPipeDamagePredicate(), l ) ) {
         a = startOfPipe;
         b = endOfPipe;
      }
      if ( a != null && b != null ) {
         ExtendedDamage d;
         if ( reversed ) {
            d = new ExtDamageImpl(b, a, l );
         } else {
            d = new ExtDamageImpl(a, b, l );
         }
         extendedDamages.add( d );
      }
   }

   /**
    * The location comes from the correlation script's longitudinal field, not from getLocation; a
    * value of another type fails the cast.
    */
   private BigDecimal locate( InspLine l ) {
      LogField f = script.getCorrelationScript().getLongitudinalLocation();
      return (BigDecimal) l.getValue( f );
   }

   /**
    * The start line is preferred as the damage's line, and the end line is used only when there is
    * no start line. For example, a start at 12.5 with no end and endOfPipe 40 gives 12.5 to 40;
    * when reversed it gives start 40 and end 12.5.
    */
   private void addLine( InspLine start, InspLine end ) {
      InspLine l = null;
      BigDecimal a;
      if ( start != null ) {
         a = locate( start );
         l = start;
      } else {
         a = startOfPipe;
      }
      BigDecimal b;
      if ( end != null ) {
         b = locate( end );
         if ( l == null ) {
            l = end;
         }
      } else {
         b = endOfPipe;
      }
      if ( a != null && b != null ) {
         ExtendedDamage d;
         if ( reversed ) {
            d = new ExtDamageImpl( b, a, l );
         } else {
            d = new ExtDamageImpl( a, b, l );
         }
         extendedDamages.add( d );
      }
   }

   /**
    * Compose Extended Damages
    */
   private void composeExtDamages() {
      // The keys come from TreeMaps, so both arrays are in ascending id order, which the merge
      // below relies on. The values arrays follow the same order, so startLines[i] belongs to
      // startIds[i].
      Comparable[] startIds = (Comparable[]) ( new ArrayList( startMarks.keySet() ) ).toArray( new Comparable[ startMarks.size() ] );
      Comparable[] endIds = (Comparable[]) ( new ArrayList( endMarks.keySet() ) ).toArray( new Comparable[ endMarks.size() ] );
      InspLine[] startLines = (InspLine[]) ( new ArrayList( startMarks.values() ) ).toArray( new InspLine[ startIds.length ] );
      InspLine[] endLines = (InspLine[]) ( new ArrayList( endMarks.values() ) ).toArray( new InspLine[ endIds.length ] );
      int i = 0;
      int j = 0;
      while ( i < startIds.length || j < endIds.length ) {
         // c stays 0 once either array is used up; the two length checks below then pick the
         // branch. Example: startIds [1, 3] and endIds [2, 3] give id 1 as start-only, then id 2
         // as end-only, then id 3 as a pair.
         int c = 0;
         if ( i < startIds.length && j < endIds.length ) {
            c = startIds[i].compareTo( endIds[j] );
         }
         if ( j == endIds.length || c < 0 ) {
            // start mark without matching end mark -> from start mark to end of pipe
            addLine( startLines[i++], null );
            continue;
         }
         if ( i == startIds.length || c > 0 ) {
            // end mark without matching start mark -> from start of pipe to end mark
            addLine( null, endLines[j++] );
            continue;
         }
         // matching start and end mark
         addLine( startLines[i++], endLines[j++] );
      }
   }

   private void sortDamages() {
      Collections.sort( extendedDamages, new Comparator() {
         public int compare( Object o1, Object o2 ) {
            ExtendedDamage d1 = (ExtendedDamage) o1;
            ExtendedDamage d2 = (ExtendedDamage) o2;
            // Start locations are never null here, since damages are only added with both bounds
            // set. Collections.sort is stable, so damages with equal starts keep their order:
            // global ones first, then composed ones.
            int c = d1.getStartLocation().compareTo( d2.getStartLocation() );
            if ( reversed ) {
               c *= -1;
            }
            return c;
         }
         public boolean equals( Object obj ) {
            return false;
         }
      } );
   }

   /**
    * Holds one damage's span and its line; it has no setters, so a damage does not change after
    * construction.
    */
   private static class ExtDamageImpl implements ExtendedDamage {

      private BigDecimal startLocation;
      private BigDecimal endLocation;
      private InspLine line;

      ExtDamageImpl( BigDecimal startLoc, BigDecimal endLoc, InspLine line ) {
         this.startLocation = startLoc;
         this.endLocation = endLoc;
         this.line = line;
      }

      public BigDecimal getStartLocation() {
         return startLocation;
      }

      public BigDecimal getEndLocation() {
         return endLocation;
      }

      public InspLine getLine() {
         return line;
      }
   }

}
