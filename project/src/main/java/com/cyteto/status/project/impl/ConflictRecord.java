/*
 * Converts header and line conflicts to and from a storable form made of sets of ValueShadow. The
 * constructors copy the explanation and each context, error and obmission collection into these
 * sets. toHeaderConflict and toLineConflict rebuild the collections, resolving every shadow
 * through a LogFormat. Map entries are stored as shadows carrying the attribute or field together
 * with its value. Set entries are stored with a null value, and on loading only their keys are
 * read back.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.data.logic.LogFormat;
import com.cyteto.status.format.Conflict;
import com.cyteto.status.format.HeaderConflict;
import com.cyteto.status.format.LineConflict;
import com.cyteto.status.project.ProjectSchemaException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** Model for a conflict in inspection logs.
*/
class ConflictRecord {
    
    /** This is for record identification only. */
    private Integer id;
    
    /** A textual explanation supplied by an expert. */
    private String explanation;
    
    /** ValueShadows with unparsed header conflict data.
    */
    private Set rawHeaderContext = new HashSet();
    /**
     * Obmission sets hold shadows with null values, because the source collections are plain key
     * sets rather than maps.
     */
    private Set rawHeaderErrors = new HashSet();
    private Set rawHeaderObmissions = new HashSet();
    
    /** ValueShadows with unparsed line conflict data.
    */
    private Set rawLineContext = new HashSet();
    private Set rawLineErrors = new HashSet();
    private Set rawLineObmissions = new HashSet();
    
    
    /**
     * A header conflict fills only the header sets, so the line sets stay empty.
     */
    ConflictRecord( HeaderConflict conf ) {
        storeHeaderProperties( conf );
    }
    
    /**
     * Stores the header data shared with header conflicts first, then the line-specific sets.
     */
    ConflictRecord( LineConflict conf ) {
        storeHeaderProperties( conf );
        storeLineProperties( conf );
    }
    
    private ConflictRecord() {
    }
    
    
    /**
     * Rebuilds only the header side, and the line sets are ignored. A ProjectSchemaException
     * raised while resolving a shadow against the format propagates.
     */
    HeaderConflict toHeaderConflict( LogFormat fmt )
    throws ProjectSchemaException {
        
        HeaderConflict c = new HeaderConflict();
        loadHeaderProperties( fmt, c );
        return c;
    }
    
    /**
     * Same header rebuild as toHeaderConflict, followed by the line sets, which are resolved
     * through toFieldValue.
     */
    LineConflict toLineConflict( LogFormat fmt )
    throws ProjectSchemaException {
        
        LineConflict c = new LineConflict();
        loadHeaderProperties( fmt, c );
        loadLineProperties( fmt, c );
        return c;
    }
    
    
    private Integer getId() {
        return id;
    }
    
    private void setId( Integer id ) {
        this.id = id;
    }
    
    private String getExplanation() {
        return explanation;
    }
    
    private void setExplanation( String expl ) {
        this.explanation = expl;
    }
    
    private Set getRawHeaderContext() {
        return rawHeaderContext;
    }
    
    private void setRawHeaderContext( Set ctx ) {
        rawHeaderContext = ctx;
    }
    
    private Set getRawHeaderErrors() {
        return rawHeaderErrors;
    }
    
    private void setRawHeaderErrors( Set ctx ) {
        rawHeaderErrors = ctx;
    }
    
    private Set getRawHeaderObmissions() {
        return rawHeaderObmissions;
    }
    
    private void setRawHeaderObmissions( Set ctx ) {
        rawHeaderObmissions = ctx;
    }
    
    private Set getRawLineContext() {
        return rawLineContext;
    }
    
    private void setRawLineContext( Set ctx ) {
        rawLineContext = ctx;
    }
    
    private Set getRawLineErrors() {
        return rawLineErrors;
    }
    
    private void setRawLineErrors( Set ctx ) {
        rawLineErrors = ctx;
    }
    
    private Set getRawLineObmissions() {
        return rawLineObmissions;
    }
    
    private void setRawLineObmissions( Set ctx ) {
        rawLineObmissions = ctx;
    }
    
    
    /**
     * Clears dest first, so storing again replaces the old contents instead of merging with them.
     * Adds one shadow per map entry, keyed by the attribute and carrying its value.
     */
    private void storeHeaderProperties( Map src, Set dest ) {
        
        dest.clear();
        Iterator i = src.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry)i.next();
            LogAttr a = (LogAttr)e.getKey();
            ValueShadow s = new ValueShadow( a, e.getValue() );
            dest.add( s );
        }
    }
    
    
    /**
     * Overload for key-only sets: each attribute becomes a shadow with a null value. An element
     * that is not a LogAttr fails the cast with ClassCastException.
     */
    private void storeHeaderProperties( Set src, Set dest ) {
        
        dest.clear();
        Iterator i = src.iterator();
        while (i.hasNext()) {
            LogAttr a = (LogAttr)i.next();
            ValueShadow s = new ValueShadow( a, null );
            dest.add( s );
        }
    }
    
    
    /**
     * The explanation is copied as given, null included.
     */
    private void storeHeaderProperties( Conflict conf ) {
        
        this.explanation = conf.getExplanation();
        storeHeaderProperties( conf.getHeaderContext(), rawHeaderContext );
        storeHeaderProperties( conf.getHeaderErrors(), rawHeaderErrors );
        storeHeaderProperties( conf.getHeaderObmissions(), rawHeaderObmissions );
    }
    
    
    /**
     * Line counterpart of the header map overload, with LogField keys instead of LogAttr.
     */
    private void storeLineProperties( Map src, Set dest ) {
        
        dest.clear();
        Iterator i = src.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry)i.next();
            LogField f = (LogField)e.getKey();
            ValueShadow s = new ValueShadow( f, e.getValue() );
            dest.add( s );
        }
    }
    
    
    /**
     * Key-only line sets are stored with null values, after dest is cleared.
     */
    private void storeLineProperties( Set src, Set dest ) {
        
        dest.clear();
        Iterator i = src.iterator();
        while (i.hasNext()) {
            LogField f = (LogField)i.next();
            ValueShadow s = new ValueShadow( f, null );
            dest.add( s );
        }
    }
    
    
    private void storeLineProperties( LineConflict conf ) {
        
        storeLineProperties( conf.getLineContext(), rawLineContext );
        storeLineProperties( conf.getLineErrors(), rawLineErrors );
        storeLineProperties( conf.getLineObmissions(), rawLineObmissions );
    }
    
    
    /**
     * If two shadows resolve to the same attribute, the one iterated later overwrites the earlier,
     * and HashSet iteration order is unspecified.
     */
    private Map toHeaderValues( LogFormat fmt, Set rawValues )
    throws ProjectSchemaException {
        
        Map m = new HashMap();
        Iterator i = rawValues.iterator();
        while (i.hasNext()) {
            ValueShadow s = (ValueShadow)i.next();
            AttrValue v = s.toAttrValue( fmt );
            m.put( v.getAttr(), v.getValue() );
        }
        return m;
    }
    
    
    /**
     * Keeps only the resolved attributes and drops the stored values, which are null for
     * obmissions.
     */
    private Set toHeaderKeys( LogFormat fmt, Set rawValues )
    throws ProjectSchemaException {
        
        Set k = new HashSet();
        Iterator i = rawValues.iterator();
        while (i.hasNext()) {
            ValueShadow s = (ValueShadow)i.next();
            AttrValue v = s.toAttrValue( fmt );
            k.add( v.getAttr() );
        }
        return k;
    }
    
    
    /**
     * Context and errors come back as attribute-to-value maps and obmissions as attribute sets,
     * mirroring how they were stored.
     */
    private void loadHeaderProperties( LogFormat fmt, Conflict dest ) throws ProjectSchemaException {
        
        dest.setExplanation( explanation );
        dest.setHeaderContext( toHeaderValues( fmt, rawHeaderContext ) );
        dest.setHeaderErrors( toHeaderValues( fmt, rawHeaderErrors ) );
        dest.setHeaderObmissions( toHeaderKeys( fmt, rawHeaderObmissions ) );
    }
    
    
    /**
     * Resolves each shadow through toFieldValue and keys the map by field, with a later duplicate
     * overwriting an earlier one.
     */
    private Map toLineValues( LogFormat fmt, Set rawValues )
    throws ProjectSchemaException {
        
        Map m = new HashMap();
        Iterator i = rawValues.iterator();
        while (i.hasNext()) {
            ValueShadow s = (ValueShadow)i.next();
            FieldValue v = s.toFieldValue( fmt );
            m.put( v.getField(), v.getValue() );
        }
        return m;
    }
    
    
    /**
     * Collects only the resolved fields, because obmissions were stored without values.
     */
    private Set toLineKeys( LogFormat fmt, Set rawValues )
    throws ProjectSchemaException {
        
        Set k = new HashSet();
        Iterator i = rawValues.iterator();
        while (i.hasNext()) {
            ValueShadow s = (ValueShadow)i.next();
            FieldValue v = s.toFieldValue( fmt );
            k.add( v.getField() );
        }
        return k;
    }
    
    
    /**
     * Called only from toLineConflict, after loadHeaderProperties has filled the shared header
     * data.
     */
    private void loadLineProperties( LogFormat fmt, LineConflict dest ) throws ProjectSchemaException {
        
        dest.setLineContext( toLineValues( fmt, rawLineContext ) );
        dest.setLineErrors( toLineValues( fmt, rawLineErrors ) );
        dest.setLineObmissions( toLineKeys( fmt, rawLineObmissions ) );
    }
    
}
