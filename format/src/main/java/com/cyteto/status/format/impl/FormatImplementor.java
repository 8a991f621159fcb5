/*
 * Serves as both the manager that loads inspection formats and the format and processor built from
 * a loaded script. A manager instance, made from an infobit pool, turns a format id into an
 * infobit name and reads that infobit's current version. It parses the version's content as a
 * tech-info table and builds a FormatScript from it. A format instance holds that id and script.
 * It answers each derivation, validation, damage-extension and correlation call with a fresh
 * helper built from the script. Manager instances have no script and format instances have no
 * infobit manager, so resolve belongs on the first kind and the script-based methods on the
 * second.
 */
package com.cyteto.status.format.impl;

import com.cyteto.infobit.InfobitException;
import com.cyteto.infobit.InfobitManager;
import com.cyteto.infobit.InfobitPool;
import com.cyteto.infobit.InfobitSecurityException;
import com.cyteto.infobit.data.Content;
import com.cyteto.infobit.data.Infobit;
import com.cyteto.infobit.data.PrimitiveContent;
import com.cyteto.infobit.data.Version;
import com.cyteto.status.data.base.Sewer;
import com.cyteto.status.data.inspection.InspHeader;
import com.cyteto.status.data.inspection.InspLine;
import com.cyteto.status.data.inspection.Inspection;
import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.data.logic.LogFormat;
import com.cyteto.status.format.AttrDerivResult;
import com.cyteto.status.format.DamageExtensionResult;
import com.cyteto.status.format.FormalHeaderValidationResult;
import com.cyteto.status.format.FormalLineValidationResult;
import com.cyteto.status.format.HeaderConflict;
import com.cyteto.status.format.HeaderCrossValResult;
import com.cyteto.status.format.HeaderValidationResult;
import com.cyteto.status.format.InspFormatProcessor;
import com.cyteto.status.format.InspFormatStorageException;
import com.cyteto.status.format.InspectionFormat;
import com.cyteto.status.format.InspectionFormatId;
import com.cyteto.status.format.InspectionFormatImplementation;
import com.cyteto.status.format.InspectionFormatManager;
import com.cyteto.status.format.LineConflict;
import com.cyteto.status.format.LineValidationResult;
import com.cyteto.status.format.impl.data.FormatReader;
import com.cyteto.status.format.impl.data.FormatScript;
import com.cyteto.techinfo.data.Bindable;
import com.cyteto.techinfo.data.InfoGroup;
import com.cyteto.techinfo.store.TechInfoBag;
import com.cyteto.techinfo.store.TechInfoImpl;
import com.cyteto.techinfo.store.TechInfoManager;
import com.cyteto.techinfo.store.TechInfoStorageException;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormatImplementor
   implements InspectionFormatManager, InspFormatProcessor, InspectionFormat
{

   private static final Log log = LogFactory.getLog( FormatImplementor.class );

   /**
    * Set only by the pool constructor; it stays null on instances made from an id and a script.
    */
   private InfobitManager infobitManager;

   /**
    * The format id and script are set only by the id-and-script constructor.
    */
   private InspectionFormatId formatId;
   private FormatScript script;

   /**
    * The infobit name is this prefix followed by the id's toString; for an id printing "abc" the
    * name is "status-format-abc".
    */
   private static final String INFOBIT_PFX = "status-format-";

   FormatImplementor( InfobitPool pool ) {
      infobitManager = pool.getInfobitManager();
   }

   FormatImplementor( InspectionFormatId id, FormatScript script ) {
      this.formatId = id;
      this.script = script;
   }

   public InspectionFormatId getId() {
      return formatId;
   }

   public LogFormat getLogFormat() {
      return script.getLogicFormat();
   }

   /**
    * Returns a new format instance built from the stored script, or null when no infobit has the
    * derived name. A missing version, content that is not primitive, a content that is not an
    * InfoGroup, or a table the reader cannot parse each raise InspFormatStorageException.
    */
   public InspectionFormat resolve( InspectionFormatId id )
   throws InspFormatStorageException
   {
      if ( id == null ) {
         log.fatal( "resolve: null id" );
         throw new IllegalArgumentException( "null id" );
      }
      InspectionFormat f = null;
      String ibname = new StringBuffer( INFOBIT_PFX ).append( id ).toString();
      try {
         if ( infobitManager.hasInfobit( ibname ) ) {
            Infobit b = infobitManager.getInfobit( ibname );
            Version v = b.getActualVersion();
            if ( v == null ) {
               if ( log.isErrorEnabled() ) {
                  log.error( new StringBuffer( "resolve: " ).
                     append( id ).append( ": missing version" ).toString()
                  );
               }
               throw new InspFormatStorageException(
                  new StringBuffer( "missing version: " ).append( id ).toString()
               );
            }
            Content c = v.getContent();
            if ( !( c instanceof PrimitiveContent ) ) {
               if ( log.isErrorEnabled() ) {
                  log.error( new StringBuffer( "resolve: " ).
                     append( id ).append( ": illegal content type" ).toString()
                  );
               }
               throw new InspFormatStorageException(
                  new StringBuffer( "illegal content type: " ).append( id ).toString()
               );
            }
            PrimitiveContent p = (PrimitiveContent) c;
            InputStream s = infobitManager.getContent( p );
            TechInfoManager techMan = TechInfoImpl.createManager();
            TechInfoBag t;
            // The stream is closed in the finally block even when reading the table throws.
            try {
               t = techMan.read( s );
            } finally {
               s.close();
            }
            Bindable tb = t.getContent();
            if ( !( tb instanceof InfoGroup ) ) {
               log.error( new StringBuffer( "resolve: " ).
                   append( id ).append( ": content not a table" ).toString()
               );
               throw new InspFormatStorageException(
                  new StringBuffer( "content not a table: " ).append( id ).toString()
               );
            }
            InfoGroup g = (InfoGroup) tb;
            FormatReader fr = FormatReader.getInstance();
            FormatScript script = fr.fromTable( g );
            // A null script means the reader rejected the table, and its collected errors go into
            // both the log and the exception message.
            if ( script == null ) {
               log.error( new StringBuffer( "resolve: " ).
                  append( fr.getErrors() ).toString()
               );
               throw new InspFormatStorageException(
                  new StringBuffer( "illegal format stored: " ).append( id ).
                      append( ": " ).append( fr.getErrors() ).toString()
               );
            }
            f = new FormatImplementor( id, script );
         } else {
            // A missing infobit is only logged; f is still null, so resolve returns null rather
            // than throwing.
            log.error( new StringBuffer( "resolve: " ).
               append( id ).append( ": missing infobit" ).toString()
            );
         }
         return f;
      }
      catch ( InfobitException e ) {
         log.error( new StringBuffer( "resolve: " ).append( id ).toString(), e );
         throw new InspFormatStorageException( id.toString(), e );
      }
      catch ( InfobitSecurityException e ) {
         log.error( new StringBuffer( "resolve: " ).append( id ).toString(), e );
         throw new InspFormatStorageException( id.toString(), e );
      }
      catch ( TechInfoStorageException e ) {
         log.error( new StringBuffer( "resolve: " ).append( id ).
            append( ": cannot read table" ).toString(), e
         );
         throw new InspFormatStorageException(
            new StringBuffer( "cannot read table: " ).append( id ).toString(), e
         );
      } catch ( IOException e ) {
         log.error( new StringBuffer( "resolve: " ).append( id ).toString(), e );
         throw new InspFormatStorageException( id.toString(), e );
      }
   }

   public AttrDerivResult deriveAttr( InspHeader header ) {
      if ( header == null ) {
         log.fatal( "deriveAttr: null inspection header" );
         throw new IllegalArgumentException( "null inspection header" );
      }
      // Each call builds its own derivator, so no state carries over between calls.
      InspDerivator d = new InspDerivator( script );
      return d.deriveAttr( header );
   }
   
   public FormalHeaderValidationResult validateFormally( InspHeader header ) {
      // The validator is itself the result, so the same object that ran the checks is returned to
      // the caller.
      InspValidator v = new InspValidator( script );
      v.validateFormally( header );
      return v;
   }   

   public HeaderCrossValResult crossValidateHeaders( Sewer sewer, List headers ) {
      if ( headers == null ) {
         log.fatal( "crossValidateHeaders: null headers" );
      }
      // Cross validation is built from the validation part of the script only.
      InspCrossValidator p = new InspCrossValidator( script.getValidationScript() );
      return p.validate( sewer, headers );
   }

   public HeaderValidationResult validateLogically( InspHeader header ) {
      InspValidator v = new InspValidator( script );
      v.validateLogically( header );
      return v;
   }

   public FormalLineValidationResult validateFormally( InspLine line ) {
      InspValidator v = new InspValidator( script );
      v.validateFormally( line );
      return v;
   }

   public LineValidationResult validateLogically( InspHeader header, InspLine line ) {
      InspValidator v = new InspValidator( script );
      v.validateLogically( header, line );
      return v;
   }

   /**
    * True when the header holds every value the conflict records, in its context and its errors,
    * and no value for the attributes it records as omitted.
    */
   public boolean matchesConflict( HeaderConflict conflict, InspHeader header ) {
      if ( conflict == null || header == null ) {
         log.fatal( "matchesConflict: null arguments" );
         throw new IllegalArgumentException( "null arguments" );
      }
      // The recorded errors are checked with an empty omission set, so only the context carries
      // omission rules.
      return holds( header, conflict.getHeaderContext(), conflict.getHeaderObmissions() )
         && holds( header, conflict.getHeaderErrors(), Collections.EMPTY_SET );
   }

   /**
    * The same test for the header part of the conflict, and for its line part on the line.
    */
   public boolean matchesConflict( LineConflict conflict, InspHeader header, InspLine line ) {
      if ( conflict == null || header == null || line == null ) {
         log.fatal( "matchesConflict: null arguments" );
         throw new IllegalArgumentException( "null arguments" );
      }
      return holds( header, conflict.getHeaderContext(), conflict.getHeaderObmissions() )
         && holds( header, conflict.getHeaderErrors(), Collections.EMPTY_SET )
         && holds( line, conflict.getLineContext(), conflict.getLineObmissions() )
         && holds( line, conflict.getLineErrors(), Collections.EMPTY_SET );
   }

   /**
    * Values compare with compareTo, so 1.0 and 1.00 are the same. The source is an InspHeader
    * (keys LogAttr) or an InspLine (keys LogField).
    */
   private static boolean holds( Object source, Map values, Set omitted ) {
      // Both loops stop at the first mismatch, and empty values and omissions give true. Example:
      // values {A: 1.0} against A = 1.00 matches. A missing A fails, and an omitted B that holds 5
      // fails.
      boolean m = true;
      for ( Iterator i = values.entrySet().iterator(); m && i.hasNext(); ) {
         Map.Entry e = (Map.Entry) i.next();
         // Each stored value must be Comparable, and each key must be a LogAttr for a header or a
         // LogField for a line; otherwise a cast fails.
         Comparable v = (Comparable) valueOf( source, e.getKey() );
         m = v != null && v.compareTo( e.getValue() ) == 0;
      }
      for ( Iterator i = omitted.iterator(); m && i.hasNext(); ) {
         m = valueOf( source, i.next() ) == null;
      }
      return m;
   }

   private static Object valueOf( Object source, Object key ) {
      // Any source that is not an InspHeader is cast to InspLine.
      if ( source instanceof InspHeader ) {
         return ( (InspHeader) source ).getValue( (LogAttr) key );
      }
      return ( (InspLine) source ).getValue( (LogField) key );
   }

   public DamageExtensionResult findExtendedDamage( Inspection insp ) {
      // A fresh finder per call; the finder itself is returned as the result and holds all
      // computed state.
      DamageExtensionFinder f = new DamageExtensionFinder( script );
      f.findExtendedDamage( insp );
      return f;
   }

   public List correlate( Sewer sewer, BigDecimal length, Inspection from, Inspection to ) {
      log.trace( "correlate: enter" );
      if ( length == null || from == null || to == null ) {
         log.fatal( "correlate: null arguments" );
         throw new IllegalArgumentException( "null arguments" );
      }
      // A new correlator is built for each call, after length, from and to are checked for null;
      // sewer is not checked.
      InspCorrelator c = new InspCorrelator( script );
      List l = c.process( sewer, length, from, to );
      log.trace( "correlate: exit" );
      return l;
   }

   /**
    * Factory used by the format framework to obtain managers and processors of this
    * implementation.
    */
   public static class Implementation extends InspectionFormatImplementation {

      public InspectionFormatManager createManager( InfobitPool pool ) {
         return new FormatImplementor( pool );
      }

      public InspFormatProcessor createProcessor( InspectionFormat format ) {
         // Only formats created by this class carry a script, so any other InspectionFormat is
         // rejected.
         if ( !( format instanceof FormatImplementor ) ) {
            log.fatal( "Implementation.createProcessor: stale format" );
            throw new IllegalArgumentException( "stale format" );
         }
         FormatImplementor f = (FormatImplementor) format;
         // The processor is a new instance sharing the format's id and script, and it has no
         // infobit manager.
         return new FormatImplementor( f.formatId, f.script );
      }

   }

}
