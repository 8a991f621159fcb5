package com.cyteto.status.format.impl.data;

import com.cyteto.status.common.Datatype;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Constraint met by a String that is a valid date written dd.MM.yyyy, such as 29.02.2004. A null
 * value, another form such as 1.2.2004, or a date that does not exist such as 31.04.2004 fails.
 */
class DateFormatConstraint implements Constraint {
  
  public Datatype getType() {
    
    return Datatype.ALPHA;
    
  }
  
  
  public String getResolvedText() { return null; }
  
  
  public boolean appliesTo( Object field ) {
    
    boolean ok = false;
    
    if ( field != null ) {
      
      String val = (String)field;
      SimpleDateFormat f = new SimpleDateFormat( "dd.MM.yyyy" );
      f.setLenient( false );
      ok = val.matches( "\\d\\d\\.\\d\\d\\.\\d\\d\\d\\d" )
           && f.parse( val, new ParsePosition( 0 ) ) != null;
      
    }
    
    return ok;
    
  }
  
}  // DateFormatConstraint
