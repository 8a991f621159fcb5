/*
 * Holds an attribute or field value as two strings: the id of the LogAttr or LogField, and the
 * value's toString form. toAttrValue and toFieldValue rebuild a typed AttrValue or FieldValue.
 * Each looks the key string up by name in a LogFormat, converts the value string with a fresh
 * ValueHelper set to that attribute's or field's Datatype, and wraps the result. A null key, an
 * unconvertible value and an unknown name all surface as ProjectSchemaException.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.data.logic.LogFormat;
import com.cyteto.status.data.logic.LogFormatSchemaException;
import com.cyteto.status.project.ProjectSchemaException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
   Stores an attribute or field value as a key string and a value string.
   Given a format, it can be turned back into an AttrValue or a FieldValue.
  */

class ValueShadow {

   private static final Log     log = LogFactory.getLog (ValueShadow.class);
   
   protected ValueShadow() 
   {
      }
   
   /**
    * A null value leaves valueString null. On conversion that yields a null value, which the
    * helper still reports as valid.
    */
   protected ValueShadow(LogAttr attr,Object value) 
   {
      setKeyString (attr.getId());
      if (value != null) {
         setValueString (value.toString());
         }
      }
   
   protected ValueShadow (LogField field,Object value) 
   {
      setKeyString (field.getId());
      if (value != null) {
         setValueString (value.toString());
         }
      }
   
   protected String getKeyString ()
   {
      return keyString;
      }
   
   protected String getValueString ()
   {
      return valueString;
      }
   
   protected void setValueString (String v)
   {
      valueString = v;
      }
   
   protected void setKeyString (String k)
   {
      keyString = k;
      }
   
   /**
    * Converting back requires a key. The format supplies the attribute and its type, which decide
    * whether the string becomes a BigDecimal or stays a String.
    */
   AttrValue toAttrValue (LogFormat fmt)
         throws  ProjectSchemaException
   {
      if (getKeyString() == null) {
         log.error("toAttrValue: null attribute");
         throw new ProjectSchemaException ("null attribute");
         }
      try {
         LogAttr           a = fmt.attrFromName (getKeyString());
         // A new helper is used on each call, so isValid reflects only this conversion.
         ValueHelper       h = new ValueHelper();
         h.setType (a.getType());
         Object            val = h.fromString (getValueString());
         // For a NUMERIC attribute with value string "abc", the BigDecimal parse fails and the
         // helper returns null with valid false, so this throws instead of storing null.
         if (!h.isValid()) {
            log.error("toAttrValue: " +getKeyString()+": invalid value: "
                   +getValueString());
            throw new ProjectSchemaException ("invalid value");
            }
         return new AttrValue (a,val);
         }
      catch (LogFormatSchemaException e) {
         log.error("unrecognized attribute name: "+getKeyString(),e);
         throw new ProjectSchemaException (e);
         }
      }
      
   /**
    * Works like toAttrValue but resolves a LogField through fieldFromName.
    */
   FieldValue toFieldValue (LogFormat fmt)
         throws  ProjectSchemaException
   {
      if (getKeyString() == null) {
         log.error("toFieldValue: null field");
         throw new ProjectSchemaException ("null field");
         }
      try {
         LogField          f = fmt.fieldFromName (getKeyString());
         ValueHelper       h = new ValueHelper();
         h.setType (f.getType());
         Object            val = h.fromString (getValueString());
         if (!h.isValid()) {
            // The guard skips building the message string when error logging is off.
            if (log.isErrorEnabled())
               log.error("toFieldValue: " +getKeyString()
                   +": invalid value: "+getValueString());
            throw new ProjectSchemaException ("invalid value");
            }
         return new FieldValue (f,val);
         }
      catch (LogFormatSchemaException e) {
         if (log.isErrorEnabled())
            log.error("unrecognized field name: "+getKeyString());
         throw new ProjectSchemaException (e);
         }
      }

   private Integer getId ()
   {
      return id;
      }
   
   private void setId (Integer id)
   {
      this.id = id;
      }
   
   /**
    * Not part of the key/value pair and not touched by the conversion methods.
    */
   private Integer               id;
   private String                keyString;
   private String                valueString;
   
   }
