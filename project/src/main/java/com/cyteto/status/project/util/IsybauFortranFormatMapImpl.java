/*
 * Parses, once when the class is initialized, a bundled XML document that assigns a FortranFormat
 * to sewer properties, manhole properties and Isybau log fields, and answers lookups from three
 * maps. The static initializer fetches the Isybau format and then builds the single instance,
 * whose constructor runs a validating SAX parse. The nested Handler remembers the property or
 * field from a start tag, takes the format from the nested fixed, integer or alpha element, and
 * stores the pair at the end tag. At the root end tag it checks that nothing is missing and
 * freezes the field map; any recorded error makes the constructor throw.
 */
package com.cyteto.status.project.util;

import com.cyteto.status.common.FortranFormat;
import com.cyteto.status.data.base.ManholeProperty;
import com.cyteto.status.data.base.SewerProperty;
import com.cyteto.status.data.logic.IsybauFormatDescription;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.data.logic.LogFormat;
import com.cyteto.status.data.logic.LogFormatImplementation;
import com.cyteto.status.data.logic.LogFormatSchemaException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class IsybauFortranFormatMapImpl implements IsybauFortranFormatMap
{
    private static final Log log = LogFactory.getLog (IsybauFortranFormatMap.class);

    private static final String DOC_PATH = "com/cyteto/status/project/util/isybauFortranFormatMapImpl.xml";
	private static final String DTD_PATH = "com/cyteto/status/project/util/isybauFortranFormatMapImpl.dtd";
	/**
	 * The document is parsed under DOC_SYSID; resolveEntity answers DTD_SYSID with the DTD read
	 * from DTD_PATH on the classpath.
	 */
	private static final String DOC_SYSID = "http://status.example/status/web/util/isybauFortranFormatMapImpl.xml";
	private static final String DTD_SYSID = "http://status.example/status/web/util/isybauFortranFormatMapImpl.dtd";
	
	/**
	 * Attribute names that getPositive reads on the format elements; only fixed uses prc.
	 */
	private static final String AN_LEN = "len";
	private static final String AN_PRC = "prc";
	
	private static final IsybauFormatDescription isybau;
	private static final LogFormat isybauFormat;
	private static final IsybauFortranFormatMap instance;
	
	/**
	 * The order matters: isybauFormat must be set before the instance is built, because the
	 * Handler reads it for sewer-insp-format elements and for the root completeness check.
	 */
	static
	{
		isybau = LogFormatImplementation.getInstance ().getIsybauDescription ();
		isybauFormat = isybau.getIsybauFormat ();
		instance = new IsybauFortranFormatMapImpl ();
	}
	
	public static IsybauFortranFormatMap getInstance ()
	{
		return instance;
	}
	
	
	/**
	 * Filled by the Handler during the constructor's parse: the keys are SewerProperty,
	 * ManholeProperty and LogField values, and the values are FortranFormat. fieldFormats is
	 * replaced by an unmodifiable view at the root end tag.
	 */
	private Map sewerPropFormats = new HashMap ();
	private Map manholePropFormats = new HashMap ();
	private Map fieldFormats = new HashMap ();
	
	
    /**
     * Every failure while loading or parsing ends in a RuntimeException; since the constructor
     * runs from the static initializer, callers see an ExceptionInInitializerError when the class
     * is first initialized.
     */
    private IsybauFortranFormatMapImpl ()
    {
    	InputStream s = getClass ().getClassLoader ().getResourceAsStream (DOC_PATH);
    	
    	if (s == null)
    	{
    		log.fatal ("<init>: missing resource: " + DOC_PATH);
    		throw new RuntimeException ("missing resource: " + DOC_PATH);
    	}
    	try
    	{

	    	SAXParserFactory f;
			f = SAXParserFactory.newInstance ();
	    	// With validation on, the parser reports structural errors to the Handler's error
	    	// callbacks; with namespaces off, elements are matched by qName.
	    	f.setValidating (true);
	    	f.setNamespaceAware (false);
	    	SAXParser p;
			p = f.newSAXParser ();
	    	Handler h = new Handler (this);
	    	p.parse (s, h, DOC_SYSID);
	    	// Errors recorded by the Handler do not stop the parse; they only set a flag, which is
	    	// checked here once parsing ends.
	    	if (h.hasError ())
	    	{
	    		log.fatal ("<init>: internal resource broken (look for preceding error messages)");
	    		throw new RuntimeException ("internal resources broken");
	    	}
    	}
    	catch (ParserConfigurationException e)
    	{
    		log.error ("<init>: ", e);
  			throw new RuntimeException (e);
    	}
    	catch (SAXException e)
    	{
    		log.error ("<init>: ", e);
			throw new RuntimeException (e);
    	}
    	catch (IOException e)
    	{
    		log.error ("<init>: ", e);  		
			throw new RuntimeException (e);
    	}
    	finally
    	{
    		try
			{
    			s.close ();
			}
			catch (IOException e)
			{
				log.error ("<init>: ", e);   		
				throw new RuntimeException (e);
			}    		
    	}

		
    }


	/**
	 * Returns null for a property that has no entry; SewerProperty.BEDEUTUNG is left out of the
	 * completeness check, so it may have none.
	 */
	public FortranFormat getFormat (SewerProperty p)
	{
		return (FortranFormat) this.sewerPropFormats.get (p);
	}

	
	public FortranFormat getFormat (ManholeProperty prop)
	{
		return (FortranFormat) this.manholePropFormats.get (prop);
	}

	
	/**
	 * Unlike the property lookups, a field with no entry throws instead of returning null; after a
	 * successful construction, every field of the Isybau format has an entry.
	 */
	public FortranFormat getFormat (LogField f)
	{
		FortranFormat format = (FortranFormat) this.fieldFormats.get (f);
		
		if (format == null)
		{
			log.fatal ("getFormat(LogField): not an Isybau field: " + f);
			throw new IllegalArgumentException ("not an Isybau field");
		}
		return format;
	}


	/**
	 * Returns the unmodifiable view installed at the root end tag, so callers cannot change it.
	 */
	public Map getIsybauFieldFormats ()
	{
		return this.fieldFormats;
	}


	/**
	 * Builds the outer maps from SAX callbacks. Validation errors, duplicates and bad numbers are
	 * logged with a position and set a flag; unknown elements, properties or fields and missing
	 * attributes throw at once.
	 */
	private static class Handler extends DefaultHandler
	{
		private Locator locator;
		private boolean error;
		/**
		 * These hold the property or field opened by the last wrapper element and the format set
		 * by its nested element; endElement stores them as a pair.
		 */
		private SewerProperty sewerProperty;
		private ManholeProperty manholeProperty;
		private LogField field;
		private FortranFormat format;
		
		private final IsybauFortranFormatMapImpl outer;
		
		private Handler (IsybauFortranFormatMapImpl outer)
		{
			this.outer = outer; 
		}

		public void setDocumentLocator (Locator locator)
		{
			this.locator = locator;
		}


		public void startElement (String namespaceURI, String localName,
			String qName, Attributes atts)
		{
			// After the first error, every later element is ignored, so no further entries reach
			// the maps.
			if (this.error)
			{
				return;
			}
			if (qName.equals ("isybau-fortran-format-map"))
			{
				return;
			}
			else if (qName.equals ("sewer-base-format"))
			{
				String v = atts.getValue ("prop");
									
				this.sewerProperty = SewerProperty.getEnum (v);
				if (this.sewerProperty == null)
				{
					log.fatal ("unknown sewer property: " + v);
					throw new RuntimeException ("unknown sewer property");
				}
				// A duplicate is only flagged; because the flag makes endElement return early, the
				// first definition stays in the map.
				if (this.outer.sewerPropFormats.containsKey (this.sewerProperty))
				{
					handleError ("format already defined: " + v);
				}
				return;
			}
			else if (qName.equals ("manhole-base-format"))
			{
				String v = atts.getValue ("prop");				
				
				this.manholeProperty = ManholeProperty.getEnum (v);
				if (this.manholeProperty == null)
				{
					log.fatal ("unknown manhole property: " + v);
					throw new RuntimeException ("unknown manhole property");
				}
				if (this.outer.manholePropFormats.containsKey (this.manholeProperty))
				{
					handleError ("format already defined: " + v);
				}
				return;
			}
			else if (qName.equals ("sewer-insp-format"))
			{
				try
				{
					String v = atts.getValue ("field");
					this.field = isybauFormat.fieldFromName (v);
					
					if (outer.fieldFormats.containsKey (this.field))
					{
						handleError ("field already defined: " + v);
					}
				}
				catch (LogFormatSchemaException e)
				{
					log.fatal ("startElement: " + e);
					throw new RuntimeException (e);
				}
				return;
			}
			else if (qName.equals ("fixed"))
			{
				// On error, getPositive returns -1, so no format is built, and the error flag then
				// keeps the enclosing end tag from storing anything.
				int len = getPositive (atts, AN_LEN);
				int prc = getPositive (atts, AN_PRC);
				
				if (0 < len && 0 < prc) // omit in case of error
				{
					this.format = FortranFormat.createFixedFormat (len, prc);
				}
				return;				
			}
			else if (qName.equals ("integer"))
			{
				int len = getPositive (atts, AN_LEN);
				
				if (0 < len) // omit in case of error
				{
					this.format = FortranFormat.createIntegerFormat (len);
				}
				return;				
			}
			else if (qName.equals ("alpha"))
			{
				int len = getPositive (atts, AN_LEN);
				
				if (0 < len) // omit in case of error
				{
					this.format = FortranFormat.createAlphaFormat  (len);
				}
				return;				
			}
			else
			{
				log.fatal ("startElement: illegal element");
				throw new RuntimeException ("illegal element");
			}		
		}


		public void endElement (String namespaceURI, String localName,
			String qName)
		{
			if (this.error)
			{
				return;
			}
			// Completeness is checked only here, after all entries are read; the sewer, manhole
			// and field checks each log their own missing keys, so a single run reports all three.
			if (qName.equals ("isybau-fortran-format-map"))
			{
				Set missing;
				
				// check sewer properties except BEDEUTUNG
				missing = new HashSet (SewerProperty.getEnumList ());
				missing.remove (SewerProperty.BEDEUTUNG);
				// Whatever remains in the set has no entry. Each of these sets must end up empty.
				missing.removeAll (this.outer.sewerPropFormats.keySet ());
				if (!missing.isEmpty ())
				{
					handleError ("formats undefined for sewer properties: " + missing);
				}

				missing = new HashSet (ManholeProperty.getEnumList ());
				missing.removeAll (this.outer.manholePropFormats.keySet ());
				if (!missing.isEmpty ())
				{
					handleError ("formats undefined for manhole properties: " + missing);
				}
				
				missing = new HashSet (isybauFormat.getFields ());
				missing.removeAll (this.outer.fieldFormats.keySet ());
				if (!missing.isEmpty ())
				{
					handleError ("formats undefined for isybau fields: " + missing);
				}
				
				// The map is wrapped only after the checks and after every put, so
				// getIsybauFieldFormats hands out a view that cannot change.
				this.outer.fieldFormats = Collections.unmodifiableMap (this.outer.fieldFormats);
				return;
			}
			else if (qName.equals ("sewer-base-format"))
			{
				// Pairs the property from the start tag with the format set by the nested element;
				// both fields keep their values until the next element overwrites them.
				this.outer.sewerPropFormats.put (this.sewerProperty, this.format);
				return;
			}
			else if (qName.equals ("manhole-base-format"))
			{
				this.outer.manholePropFormats.put (this.manholeProperty, this.format);
				return;
			}
			else if (qName.equals ("sewer-insp-format"))
			{
				this.outer.fieldFormats.put (this.field, this.format);
				return;				
			}
			else if (qName.equals ("fixed") || qName.equals ("integer") || qName.equals ("alpha"))
			{
				return;				
			}
			else
			{
				log.fatal ("startElement: illegal element");
				throw new RuntimeException ("illegal element");
			}		
		}
		
		
		/**
		 * Serves the DTD from the classpath when its system identifier matches; returning null for
		 * any other identifier lets the parser resolve it in the default way.
		 */
		public InputSource resolveEntity (String publicId, String systemId)
		{
			InputSource r = null;
			
			if (systemId.equals (DTD_SYSID))
			{
				InputStream s = getClass ().getClassLoader ().getResourceAsStream (DTD_PATH);
				
				if (s == null)
				{
					log.fatal ("resolveEntity: internal resource broken: " + DTD_PATH);
					throw new RuntimeException ("internal resource broken");
				}
				r = new InputSource ();
				r.setSystemId (systemId);
				r.setByteStream (s);
			}		
			return r;
		}
		
		
		/**
		 * All three severities go through handleError, so even a parser warning makes construction
		 * fail.
		 */
		public void warning (SAXParseException exception)
		{
			handleError (exception);
		}

		
		public void error (SAXParseException exception)
		{
			handleError (exception);			
		}

		
		public void fatalError (SAXParseException exception)
		{
			handleError (exception);			
		}

		
		boolean hasError ()
		{
			return this.error;
		}
		
		
		/**
		 * Reads a required integer attribute that must be at least 1; a missing attribute throws.
		 * For example, len="0" parses to 0, fails p < 1, records an error and returns -1, and
		 * "abc" stays at -1 after the failed parse and takes the same path.
		 */
		private int getPositive (Attributes atts, String name)
		{
			final String v;
			int p = -1;
			
			v = atts.getValue (name);
			if (v == null)
			{
				log.fatal ("getPositive: required attribute missing: " + name);
				throw new RuntimeException ("required attribute missing");
			}
			try
			{
				p = Integer.parseInt (v);
			}
			catch (NumberFormatException e)
			{
				// p remains -1
			}
			if (p < 1)
			{
				handleError ("expected positive number for attribute: " + name);
				p = -1;  
			}
			return p;
		}

		
		/**
		 * Takes the position from the locator when there is one, else uses -1 for both values,
		 * which the three-argument form then leaves out.
		 */
		private void handleError (String msg)
		{
			int line, col;
			
			line = -1;
			col = -1;
			if (this.locator != null)
			{
				line = this.locator.getLineNumber ();
				col = this.locator.getColumnNumber ();
			}
			handleError (msg, line, col);
		}
		
		
		private void handleError (SAXParseException e)
		{
			handleError (e.getMessage (), e.getLineNumber (), e.getColumnNumber ());
		}
		
		
		private void handleError (String msg, int line, int col)
		{ 
			this.error = true;
			
			StringBuffer b = new StringBuffer ();
			
			if (line != -1)
			{
				b.append (line);
				b.append (":");
			}
			if (col != -1)
			{
				b.append (col);
				b.append (":");
			}
			if (0 < b.length ())
			{
				b.append (" ");
			}
			b.append (msg);
			log.error (b.toString ());
		}
		
		
	}
	
	
}
