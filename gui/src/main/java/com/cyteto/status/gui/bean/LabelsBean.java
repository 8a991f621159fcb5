package com.cyteto.status.gui.bean;

import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.data.logic.LogField;

import java.util.ResourceBundle;

/**
 * Provides constant GUI labels from resource bundles.
 */
public class LabelsBean
{


   /**
    * Both bundles load when the class initialises, so a missing bundle makes the class unusable
    * rather than failing per lookup.
    */
   private static final ResourceBundle fieldLabels = ResourceBundle.getBundle( "com.cyteto.status.gui.FieldNames" );
   private static final ResourceBundle attrLabels = ResourceBundle.getBundle( "com.cyteto.status.gui.AttrNames" );


   /**
    * Converts ISYBAU field to label by resource bundle lookup.
    * @param field Field singleton.
    * @return Label.
    */
   public static String fieldToLabel( LogField field )
   {
      String id = field.getId();
      // An id with no entry in the bundle throws MissingResourceException; the field id must match
      // a bundle key exactly.
      return fieldLabels.getString( id );
   }


   /**
    * Converts log file attribut to label by resource bundle lookup.
    * @param attr Attribut object.
    * @return Label.
    */   
   public static String attrToLabel( LogAttr attr )
   {
      String id = attr.getId();
      // Same rule as for fields: the attribute id must be a key in the AttrNames bundle.
      return attrLabels.getString( id );
   }
}
