/*
 * Turns property values of sewers and manholes into brief and verbose texts. The constructor
 * parses a classpath XML resource with a validating SAX parser, and the nested handler fills two
 * maps keyed by property enum; each holds an inner map from value (BigDecimal for numeric, String
 * for alpha) to a two-element array of brief and verbose text. The resolve methods read that array
 * directly and return null when nothing matches. The resolver methods instead wrap one inner map
 * in a Format that falls back to a caller-supplied delegate. The maps are written only by the
 * handler during construction and are read-only afterwards.
 */
package com.cyteto.status.project.util;

import com.cyteto.status.data.base.ManholeProperty;
import com.cyteto.status.data.base.SewerProperty;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Map;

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

/**
 * Default implementation for human readable description of sewers and
 * manholes.
 *
 * <p>Create an instance. This loads the mapping between allowed enum values
 * and their name-resolved counterparts from the internal resource
 * <code>$CLASSPATH/com/cyteto/status/project/util/fixtureValueNames.xml
 * </code>.</p>
 *
 * <h4>Localization</h4>
 *
 * <p>Uses {@link LongtextFormat} for the brief and verbose format resolvers
 * and simply exposes literal Strings from the resource via {@link #resolveBrief}
 * and {@link #resolveVerbose}.</p>
 *
 * @see #StandAloneFixtValResolver
 * @see #DescHandler for the resource file grammar
 */
public class StandAloneFixtValResolver
  implements FixtureValueResolver {

    private static final Log log =
      LogFactory.getLog(StandAloneFixtValResolver.class);

    /**
     * Both resources are looked up through this class's class loader, so the paths are relative to
     * the classpath root, not to this package.
     */
    private static final String DOC_PATH =
      "com/cyteto/status/project/util/fixtureValueNames.xml";
    private static final String DTD_PATH =
      "com/cyteto/status/project/util/fixtureValueNames.dtd";

    /**
     * Passed as the system id of the parsed document, so the parser has a base against which
     * references inside it are resolved.
     */
    private static final String DOC_SYSID =
      "http://status-vendor.example/status/web/util/fixtureValueNames.xml";  //sort of
    /**
     * A DTD reference carrying exactly this system id is served from DTD_PATH by
     * DescHandler.resolveEntity and is not fetched from the network.
     */
    private static final String DTD_SYSID =
      "http://status-vendor.example/status/web/util/fixtureValueNames.dtd";

    /**
     * Positions inside each stored String[]: the brief text sits at index 0 and the verbose text
     * at index 1.
     */
    private static final int IDX_BRIEF = 0;
    private static final int IDX_VERBOSE = 1;

    // sewer and manhole enum texts
    private Map sewerPropNames = new HashMap();
    /**
     * Outer key is the property enum; each inner map goes from BigDecimal or String value to a
     * String[2] of brief and verbose text.
     */
    private Map manholePropNames = new HashMap();

  /************************** PUBLIC INTERFACE *****************************/

    /**
     * Loads the name description for sewers and manholes from the internal
     * resource <code>$CLASSPATH/com/cyteto/status/project/util/
     * fixtureValueNames.xml</code>.
     *
     * @throws RuntimeException if the and verbose format cannot be
     *  initialized.  This implies a broken resource, documented error at
     *  FATAL level.
     *
     * @throws RuntimeException if the resource cannot be loaded.
     *
     * @see DescHandler for the resource file grammar
     */
    public StandAloneFixtValResolver() {

      InputStream s =
        this.getClass().getClassLoader().getResourceAsStream(DOC_PATH);
      if (s == null) {
          log.fatal("<init>: missing resource: " + DOC_PATH);
          throw new RuntimeException("missing resource: " + DOC_PATH);
      }

      try {

          SAXParserFactory f = SAXParserFactory.newInstance();
          // Validation against the DTD is on, and the handler records warnings as well as errors,
          // so any validation message makes the constructor fail.
          f.setValidating(true);
          f.setNamespaceAware(false);
          SAXParser p = f.newSAXParser();
          // The handler gets this instance so it can put entries straight into sewerPropNames and
          // manholePropNames.
          DescHandler h = new DescHandler(this);
          p.parse(s, h, DOC_SYSID);

          // Handler problems are logged and flagged rather than thrown, so parse can return
          // normally and this flag is what reveals a rejected resource.
          if (h.hasError()) {
            log.fatal("<init>: internal resource broken" +
              " (look for preceding error messages)");
            throw new RuntimeException("internal resources broken");
          }

      }
      catch (ParserConfigurationException e) {
        log.error("<init>: ", e);
        throw new RuntimeException(e);
      }
      catch (SAXException e) {
        log.error("<init>: ", e);
        throw new RuntimeException(e);
      }
      catch (IOException e) {
        log.error("<init>: ", e);
        throw new RuntimeException(e);
      }
      finally {
        // Runs whether parsing succeeded or threw, so the resource stream is closed on every path.
        try {
          s.close();
        }
        catch (IOException e) {
            log.error("<init>: ", e);
            throw new RuntimeException(e);
        }
      }
    }


    public String resolveBrief(SewerProperty p, Object value) {
      if (p == null || value == null) {  // value cannot be null
          log.fatal("resolveBrief(SewerProperty, ...): null arguments");
          throw new IllegalArgumentException("null arguments");
      }

      String name = null;
      // A null result covers both a property with no block in the resource and a value with no
      // maplet; either way the caller gets null.
      String[] names = (String[])lookup(sewerPropNames, p, value);
      if (names != null) {
        name = names[IDX_BRIEF];
      }

      return name;
    }

    public String resolveVerbose(SewerProperty p, Object value) {
      if (p == null || value == null) {  // value cannot be null
          log.fatal("resolveVerbose(SewerProperty, ...): null arguments");
          throw new IllegalArgumentException("null arguments");
      }

      String name = null;
      String[] names = (String[])lookup(sewerPropNames, p, value);
      if (names != null) {
        name = names[IDX_VERBOSE];
      }

      return name;
    }

    public String resolveBrief(ManholeProperty p, Object value) {
      if (p == null || value == null) {  // value cannot be null
          log.fatal("resolveBrief(ManholeProperty, ...): null arguments");
          throw new IllegalArgumentException("null arguments");
      }

      String name = null;
      String[] names = (String[])lookup(manholePropNames, p, value);
      if (names != null) {
        name = names[IDX_BRIEF];
      }

      return name;
    }

    public String resolveVerbose(ManholeProperty p, Object value) {
      if (p == null || value == null) {  // value cannot be null
          log.fatal("resolveVerbose(ManholeProperty, ...): null arguments");
          throw new IllegalArgumentException("null arguments");
      }

      String name = null;
      String[] names = (String[])lookup(manholePropNames, p, value);
      if (names != null) {
        name = names[IDX_VERBOSE];
      }

      return name;
    }

    public Format getBriefResolver(SewerProperty p, Format delegate) {
      if (p == null || delegate == null) {
        log.fatal("getBriefResolver: null arguments");
        throw new NullPointerException("null arguments");
      }

      // get(p) is null when the resource has no block for p; the returned format then sends every
      // value to the delegate.
      return new LongtextFormat((Map)sewerPropNames.get(p),
                                IDX_BRIEF, delegate);
    }

    public Format getVerboseResolver(SewerProperty p, Format delegate) {
      if (p == null || delegate == null) {
        log.fatal("getVerboseResolver: null arguments");
        throw new NullPointerException("null arguments");
      }

      return new LongtextFormat((Map)sewerPropNames.get(p),
                                IDX_VERBOSE, delegate);
    }

    public Format getBriefResolver(ManholeProperty p, Format delegate) {
      if (p == null || delegate == null) {
        log.fatal("getBriefResolver: null arguments");
        throw new NullPointerException("null arguments");
      }

      return new LongtextFormat((Map)manholePropNames.get(p),
                                IDX_BRIEF, delegate);
    }

    public Format getVerboseResolver(ManholeProperty p, Format delegate) {
      if (p == null || delegate == null) {
        log.fatal("getVerboseResolver: null arguments");
        throw new NullPointerException("null arguments");
      }

      return new LongtextFormat((Map)manholePropNames.get(p),
                                IDX_VERBOSE, delegate);
    }


  /************************** PRIVATE INTERFACE ****************************/


    /** Nested out & in maps */
    private Object lookup(Map m, Object outer, Object inner) {

      Object v = null;
      // Two-level lookup: first the property's inner map, then the value inside it; a missing
      // inner map yields null without throwing.
      Map n = (Map)m.get(outer);
      if (n != null) {
        v = n.get(inner);
      }

      return v;
    }


  /*********************** PRIVATE AND INTERNAL DEFINITIONS ****************/

    /** Consumes the resource. */
    private static class DescHandler extends DefaultHandler {

      // current state
      private Locator locator;
      /**
       * Set by handleError and checked first in startElement and endElement, so after the first
       * problem the rest of the document is skipped and the maps stay partially filled.
       */
      private boolean error;

      // temporary
      private StringBuffer charBuffer;
      /**
       * Inner map of the property block currently open; each closing maplet puts its entry here.
       */
      private Map mapping;
      private BigDecimal numericValue;
      private String alphaValue;

      // finalized
      private Object value;
      private String briefText;
      private String verboseText;

      // outer container
      private final StandAloneFixtValResolver outer;

      private DescHandler(StandAloneFixtValResolver outer) {

        this.outer = outer;
        charBuffer = new StringBuffer();
      }

      public void setDocumentLocator(Locator locator) {

        this.locator = locator;
      }

      // type grammar
      public void startElement(String namespaceURI, String localName,
                               String qName, Attributes atts) {

        // The root element carries no data and needs no action.
        if (error  // ignore everything after an error occurred
                || qName.equals("fixt-prop-names")) {
          return;
        }

        // process the current element
        if (qName.equals("sewer-prop-names")) {

          String v = atts.getValue("prop");
          SewerProperty p = SewerProperty.getEnum(v);
          if (p == null) {
              handleError("unknown property: " + v);
          }

          // A second block for the same property counts as an error, and the first block's mapping
          // is kept.
          if (outer.sewerPropNames.containsKey(p)) {
            handleError("property names already defined: " + v);
          }
          else {
            // Registered at once, before any maplet is read, so maplets are added to the map
            // already stored in the outer instance.
            mapping = new HashMap();
            outer.sewerPropNames.put(p, mapping);
          }

        }
        else if (qName.equals("manhole-prop-names")) {

          String v = atts.getValue("prop");
          ManholeProperty p = ManholeProperty.getEnum(v);
          if (p == null) {
              handleError("unknown property: " + v);
          }

          if (outer.manholePropNames.containsKey(p)) {
            handleError("property names already defined: " + v);
          }
          else {
            mapping = new HashMap();
            outer.manholePropNames.put(p, mapping);
          }

        }
        else if (qName.equals("maplet")) {

          // Cleared per maplet so texts from the previous maplet cannot leak in; a maplet without
          // brief then falls back to verbose when it ends.
          briefText = null;
          verboseText = null;

        }
        else if (qName.equals("numeric")) {

          String v = atts.getValue("value");
          try {
            // BigDecimal equality includes scale, so a resource value of "2.0" is a different key
            // from "2" and will not match a lookup with BigDecimal 2.
            numericValue = new BigDecimal(v);
            value = numericValue;
          }
          catch (NumberFormatException e) {
            handleError("expected number for numeric@value, found: " + v);
          }

        }
        else if (qName.equals("alpha")) {

          // characters appends all text, including whitespace between elements; clearing here
          // keeps only this element's own text.
          charBuffer.setLength(0);

        }
        else if (qName.equals("brief")) {

          charBuffer.setLength(0);

        }
        else if (qName.equals("verbose")) {

          charBuffer.setLength(0);

        }
        else {
            log.fatal("startElement: illegal element: " + qName);
            throw new RuntimeException("illegal element: " + qName);
        }
      }

      public void endElement(String namespaceURI, String localName,
                             String qName) {

        if (error  // ignore everything after an error occurred
                || qName.equals("fixt-prop-names")
                || qName.equals("sewer-prop-names")
                || qName.equals("manhole-prop-names")) {
          return;
        }

        // process the current element
        if (qName.equals("maplet")) {

          // A maplet with only verbose text uses it for both, e.g. verbose "Concrete pipe" stores
          // {"Concrete pipe", "Concrete pipe"}.
          if (briefText == null) {
            briefText = verboseText;
          }
          // The key is the last numeric or alpha value seen; a repeated value in the same block
          // replaces the earlier pair.
          mapping.put(value, new String[]{briefText, verboseText});

        }
        else if (qName.equals("numeric")) {

          // ok

        }
        else if (qName.equals("alpha")) {

          // Taken verbatim, so whitespace around the text becomes part of the key.
          alphaValue = charBuffer.toString();
          value = alphaValue;

        }
        else if (qName.equals("brief")) {

          briefText = charBuffer.toString();

        }
        else if (qName.equals("verbose")) {

          verboseText = charBuffer.toString();

        }
        else {
            log.fatal("endElement: illegal element: " + qName);
            throw new RuntimeException("illegal element: " + qName);
        }
      }

      /**
       * The parser may deliver one element's text in several chunks; appending joins them.
       */
      public void characters(char[] ch, int start, int length) {

        charBuffer.append(ch, start, length);
      }

      public InputSource resolveEntity(String publicId, String systemId) {

        InputSource r = null;

        // Any other system id returns null, which tells the parser to use its default resolution.
        if (systemId.equals(DTD_SYSID)) {
          // local dtd

          InputStream s = this.getClass().getClassLoader().
            getResourceAsStream(DTD_PATH);
          if (s == null) {
            log.fatal("resolveEntity: internal resource broken: " + DTD_PATH);
            throw new RuntimeException("internal resource broken");
          }
          r = new InputSource();
          r.setSystemId(systemId);
          r.setByteStream(s);
        }

        return r;
      }


      /**
       * Warnings are treated like errors, so even they make the constructor fail.
       */
      public void warning(SAXParseException exception) {

        handleError(exception);
      }

      public void error(SAXParseException exception) {

        handleError(exception);
      }

      public void fatalError(SAXParseException exception) {

        handleError(exception);
      }

      boolean hasError() {

        return error;
      }

      private void handleError(String msg) {

        int line = -1;
        int col = -1;

        if (locator != null) {
            line = locator.getLineNumber();
            col = locator.getColumnNumber();
        }

        handleError(msg, line, col);
      }

      private void handleError(SAXParseException e) {

        handleError(e.getMessage(), e.getLineNumber(), e.getColumnNumber());
      }

      private void handleError(String msg, int line, int col) {

        error = true;

        StringBuffer b = new StringBuffer();
        if (line != -1) {
          b.append(line);
          b.append(":");
        }
        if (col != -1) {
          b.append(col);
          b.append(":");
        }
        if (0 < b.length()) {
          b.append(" ");
        }
        b.append(msg);

        log.error(b.toString());
      }
    }


  /****************************** NESTED CLASSES ***************************/


    /** Format that uses a lookup table and a default format. */
    private static class LongtextFormat extends Format {

      /**
       * Null when the resource has no block for the property, which sends every value to the
       * delegate.
       */
      private Map values;

      private int nameIndex;  // brief or verbose

      private Format delegate;

      LongtextFormat(Map values, int idx, Format delegate) {

        this.values = values;
        nameIndex = idx;
        this.delegate = delegate;
      }

      public StringBuffer format(Object obj, StringBuffer toAppendTo,
          FieldPosition pos) {

        if (toAppendTo == null || pos == null) {
          log.fatal("BriefFormat.format: null parameters");
          throw new NullPointerException("null parameters");
        }

        // A null object appends nothing and the buffer is returned unchanged.
        if (obj != null) {

          // With a matching entry, the text at nameIndex is appended; otherwise the delegate
          // writes into the same buffer with the same FieldPosition.
          String[] names = (values == null) ? null : (String[])values.get(obj);
          if (names == null) {
            delegate.format(obj, toAppendTo, pos);
          }
          else {
            toAppendTo.append(names[nameIndex]);
          }
        }

        return toAppendTo;
      }

      public Object parseObject(String source, ParsePosition pos) {

        // Only formatting is supported; parsing through this method, or through
        // Format.parseObject(String), which calls it, throws.
        throw new UnsupportedOperationException();
      }
    }
}
