/*
 * Represents one inspection of a fixture in an inspection area and serves as its own InspHeader.
 * Header values are kept as raw strings in a parameter map keyed by fixed names. getValue looks up
 * an ISYBAU attribute's key and converter in two static tables built once in the static block,
 * then converts the raw string on each read. defineDerivedValue writes derived values into the
 * same map as strings. Damage lines, plausibility, admissibility, direction and pipe positions are
 * plain fields.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.data.inspection.InspHeader;
import com.cyteto.status.data.logic.IsybauFormatDescription;
import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.data.logic.LogFormatId;
import com.cyteto.status.data.logic.LogFormatImplementation;
import com.cyteto.status.project.data.Fixture;
import com.cyteto.status.project.data.InspArea;
import com.cyteto.status.project.data.Inspection;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class InspectionData extends BaseEntityImpl implements Inspection,InspHeader {
    private static final Log _log = LogFactory.getLog( InspectionData.class );
    private static final IsybauFormatDescription _isybau = LogFormatImplementation.getInstance().getIsybauDescription();
    /**
     * Both tables are keyed by the same ISYBAU attribute objects, so an attribute must appear in
     * both for getValue to succeed; they become unmodifiable after class initialisation.
     */
    private static final Map _isybauAttrToKey;
    private static final Map _isybauAttrToType;

    private Fixture _fixture;
    private InspArea _area;

	private List _damages = new ArrayList();
    private Map _parameters = new HashMap();

    private Set headerConflicts = new HashSet();
    private boolean admissible = true;
    private Date date;
    private boolean plausible = true;
    private String textUntersuchungsrichtung;
    private String textUntersuchungsart;
    private boolean reverseToFlow;
    private BigDecimal startOfSewer;
    private BigDecimal endOfSewer;
    private BigDecimal startOfPipe;
    private BigDecimal endOfPipe;

    static {
        Map m = new HashMap();
        m.put( _isybau.getH1Datum(), "h-1-datum" );
        m.put( _isybau.getH1FirmaBesatzung(), "h-1-firma-besatzung" );
        m.put( _isybau.getH3Bezeichnung(), "h-3-bezeichnung" );
        m.put( _isybau.getH3VonSchacht(), "h-3-von-schacht" );
        m.put( _isybau.getH3NachSchacht(), "h-3-nach-schacht" );
        m.put( _isybau.getH3Profilart(), "h-3-profilart" );
        m.put( _isybau.getH3Profilhoehe(), "h-3-profilhoehe" );
        m.put( _isybau.getH3Profilbreite(), "h-3-profilbreite" );
        m.put( _isybau.getH3Material(), "h-3-material" );
        m.put( _isybau.getH3Innenschutz(), "h-3-innenschutz" );
        m.put( _isybau.getH3Untersuchungsart(), "h-3-untersuchungsart" );
        m.put( _isybau.getH3Untersuchungsrichtung(), "h-3-untersuchungsrichtung" );
        m.put( _isybau.getH3Untersuchungslaenge(), "h-3-untersuchungslaenge" );
        m.put( _isybau.getH3Video(), "h-3-video" );
        m.put( _isybau.getHHProfildurchmesser(), "h-h-profildurchmesser" );
        _isybauAttrToKey = Collections.unmodifiableMap( m );

        m = new HashMap();
        // Alpha converters pad to the given length; the date key uses 10, so an 8-character raw
        // date comes back with two trailing spaces.
        m.put( _isybau.getH1Datum(), new IsybauAlphaConverter( 10 ) );
        m.put( _isybau.getH1FirmaBesatzung(), new IsybauAlphaConverter( 36 ) );
        m.put( _isybau.getH3Bezeichnung(), new IsybauAlphaConverter( 10 ) );
        m.put( _isybau.getH3VonSchacht(), new IsybauAlphaConverter( 10 ) );
        m.put( _isybau.getH3NachSchacht(), new IsybauAlphaConverter( 10 ) );
        m.put( _isybau.getH3Profilart(), new IsybauFixedConverter( 2, -1 ) );
        m.put( _isybau.getH3Profilhoehe(), new IsybauFixedConverter( 4, -1 ) );
        m.put( _isybau.getH3Profilbreite(), new IsybauFixedConverter( 4, -1 ) );
        m.put( _isybau.getH3Material(), new IsybauAlphaConverter( 4 ) );
        m.put( _isybau.getH3Innenschutz(), new IsybauAlphaConverter( 7 ) );
        m.put( _isybau.getH3Untersuchungsart(), new IsybauFixedConverter( 1, -1 ) );
        m.put( _isybau.getH3Untersuchungsrichtung(), new IsybauAlphaConverter( 1 ) );
        m.put( _isybau.getH3Untersuchungslaenge(), new IsybauFixedConverter( 6, 2 ) );
        m.put( _isybau.getH3Video(), new IsybauAlphaConverter( 3 ) );
        m.put( _isybau.getHHProfildurchmesser(), new IsybauFixedConverter( 6, 2 ) );
        _isybauAttrToType = Collections.unmodifiableMap( m );
    }

    /**
     * Takes the fixture and area directly. The parameter map, damage list and header conflicts
     * start empty, and admissible and plausible start true.
     */
    InspectionData( FixtureData fixt, InspAreaData area, Date date ) {
        _fixture = fixt;
        _area = area;
        this.date = date;
    }

    InspectionData() {}

    public void setStartOfSewer( BigDecimal l ) { startOfSewer = l; }
    public void setEndOfSewer( BigDecimal l ) { endOfSewer = l; }
    public void setStartOfPipe( BigDecimal l ) { startOfPipe = l; }
    public void setEndOfPipe( BigDecimal l ) { endOfPipe = l; }
    
    /**
     * Wraps the live map read-only, so callers see later changes but cannot modify the map; writes
     * go through defineDerivedValue or setParametersImpl.
     */
    public Map getParameters() { return Collections.unmodifiableMap( getParametersImpl() ); }
    public Set getHeaderConflicts() { return headerConflicts; }
    public boolean isAdmissible() { return admissible; }
    public void setAdmissible( boolean adm ) { admissible = adm; }
    public boolean isPlausible() { return plausible; }
    public Date getDate() { return date; }
    void setDate( Date d ) { date = d; }
    public Fixture getFixture() { return _fixture; }
    /**
     * Returns the stored list itself, unlike getLines, so callers can change the damages directly.
     */
    public List getDamages() { return _damages; }

	public InspHeader  getHeader() { return this; }
	/**
	 * Copies the damages into a new list before wrapping it, so the result is a read-only snapshot
	 * that later changes to the damages do not affect.
	 */
	public List getLines() {
    	List l = new ArrayList();
    	l.addAll( _damages );
    	return Collections.unmodifiableList( l );
    }
	public BigDecimal getStartOfSewer() { return startOfSewer; }
    public BigDecimal getEndOfSewer() { return endOfSewer; }
    public BigDecimal getStartOfPipe() { return startOfPipe; }
    public BigDecimal getEndOfPipe() { return endOfPipe; }
    public Inspection getInspection() { return this; }


    /**
     * Checks run in this order: null attribute, ISYBAU format, known key and converter, then
     * matching datatype. Each failure is logged as fatal and thrown. A missing parameter gives a
     * null raw value, which both converter types in the table turn into null.
     */
    public Object getValue( LogAttr attr ) {
        if (attr == null) {
            _log.fatal( "getValue: null attr" );
            throw new IllegalArgumentException( "null attr" );
        }

        // for the time being, support ISYBAU only
        LogFormatId id = attr.getFormat().getId();
        if (!id.equals( IsybauFormatDescription.FORMAT_ID )) {
            _log.fatal( "getValue: format not supported" );
            throw new RuntimeException( "format not supported" );
        }

        // get the id and type of the attribute
        String k = (String)_isybauAttrToKey.get( attr );
        DataConverter c = (DataConverter)_isybauAttrToType.get( attr );
        if ((k == null) || (c == null)) {
            _log.fatal( "getValue: unrecognized attr: " + attr.getId() );
            throw new RuntimeException( "unrecognized attr" );
        }

        // sanity check
        if (!c.getType().equals( attr.getType() )) {
            _log.fatal( "getValue: type mismatch" );
            throw new RuntimeException( "type mismatch" );
        }

        // convert and return value
        String raw = (String)_parameters.get( k );
        // Example: a stored length of " 12.50" is trimmed and returned as BigDecimal 12.50, while
        // text that cannot be parsed returns null after a warning.
        return c.fromRaw( raw );
    }


    public boolean isReverseToFlow() { return reverseToFlow; }
    public void setPlausible( boolean p ) { plausible = p; }
    public String getTextUntersuchungsart() { return textUntersuchungsart; }
    public void setTextUntersuchungsart( String t ) { textUntersuchungsart = t; }
    public String getTextUntersuchungsrichtung() { return textUntersuchungsrichtung; }
    public void setTextUntersuchungsrichtung( String t ) { textUntersuchungsrichtung = t; }
    public void setReverseToFlow( boolean r ) { reverseToFlow = r; }

    /**
     * Stores the value's toString under the attribute's key and replaces any earlier value, so a
     * later getValue for the same attribute converts it back from that string.
     */
    public void defineDerivedValue( LogAttr attr, Object val ) {
        if ((attr == null) || (val == null)) {
            _log.fatal( "defineDerivedValue: null arguments" );
            throw new IllegalArgumentException( "null arguments" );
        }

        // Only derived attributes may be set this way, so values taken from the source header
        // cannot be overwritten through this method.
        if (!attr.isDerived()) {
            _log.fatal( "defineDerivedValue: attr not derived" );
            throw new IllegalArgumentException( "attr not derived" );
        }

        // The attribute only needs a key in the key table; no format, converter or type check is
        // made here.
        String k = (String)_isybauAttrToKey.get( attr );
        if (k == null) {
            _log.trace( "defineDerivedValue: illegal format of attr" );
            throw new IllegalArgumentException( "illegal format of attr" );
        }

        _parameters.put( k, val.toString() );
    }


//	ALL HIBERNATE CRAP BELOW


    Map getParametersImpl() { return _parameters; }
    /**
     * Replaces the whole parameter map; defineDerivedValue later edits the given map in place.
     */
    void setParametersImpl( Map parameters ) { _parameters = parameters; } // for services
    void setDamages( List damages ) { _damages = damages; } // for services
    private InspArea getArea() { return _area; } // for hibernate
    /**
     * Sets only this side of the link; InspAreaData.addInspection calls it and does not add to the
     * area's inspection set itself.
     */
    void setArea( InspArea a ) { _area = a; } // for services
    private void setFixture( Fixture fixture ) { _fixture = fixture; } // for hibernate
    private void setHeaderConflicts( Set c ) { headerConflicts = c; }
}
