package com.cyteto.status.project.impl;

import com.cyteto.status.common.Datatype;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
   Helper class for converting strings to Java object values.
   
   @see     com.cyteto.status.data.logic.LogField
  */
  
class ValueHelper {

    private final static Log log = LogFactory.getLog (ValueHelper.class);
   
   /**
      Reports <code>true</code> if and only if the most recent call to
      <code>fromString</code> was successful.
     */
   boolean isValid ()
   {
      return valid;
      }
   
   /**
      Sets the format (<i>ALPHA</i> or <i>NUMERIC</i>) for subsequent conversions.
     */
   void setType (Datatype type)
   {
      this.type = type;
      }
   
   /**
      Returns the <i>Object</i> value for the input string according to the 
      currently configured type.
      
      @param   s         The <i>String</i> representation of the value.
      @return  The <i>Object</i> (<i>BigDecimal</i> or <i>String</i>) 
               corresponding to the input string.
      
      @see     #setType
     */
   Object fromString (String s)
   {
      // setType must be called before the first conversion.
      if (type == null) {
         log.fatal("fromString: null type");
         throw new IllegalStateException("null type");
         }
      Object               v = null;
      
      // The flag is reset before the null check, so a null input counts as valid and yields null.
      valid = true;
      if (s == null)
         return null;
      
      try {
         // The BigDecimal string constructor keeps the scale: "12.50" has scale 2. Surrounding
         // blanks or an empty string cause a NumberFormatException.
         if (type.equals (Datatype.NUMERIC))
            v = new BigDecimal (s);
         else if (type.equals (Datatype.ALPHA))
            v = s;
         else {
            // This exception is not caught below, so valid stays true.
            log.fatal("fromString: unknown type: "+type.getName());
            throw new RuntimeException("unknown type");
            }
         }
      catch (NumberFormatException e) {
         log.error("fromString: illegal value: "+s);
         valid = false;
         v = null;
         }
      return v;
      }
   
   private Datatype           type;
   private boolean               valid;
   
   }
