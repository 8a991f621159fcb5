package com.cyteto.status.gui.util;

import com.cyteto.status.format.LineConflict;

import java.text.DateFormat;
import java.text.Format;
import java.util.Collection;

/**
 * Formatter factory used in GUI.
 * Provides number and date formats as well as convenient
 * formatting methods for collections and as well as for conflict fields.
 */
public interface FormatHelper
{

   /**
    * The getters return formats that only format for display; the implementation in this package
    * throws on parse.
    */
   Format getAlphaFormat();

   Format getIntegerFormat();

   Format getLengthFormat();

   Format getFractionFormat();

   Format getPrecisionFormat();

   /**
    * Typed as DateFormat, unlike the other getters, so callers get the date-specific API.
    */
   DateFormat getDateFormat();

   Format getProcessingStateFormat();

   Format getChangeStateFormat();

   Format getImportPhaseFormat();

   Format getCorrelationPhaseFormat();


   /**
    * Delegates formatting of a Collection to this helper instance.
    * The formatter is called for each element in the collection.
    * @param c Display collection.
    * @param f Formatter for one collection item.
    * @return Comma-separated list of item labels.
    * @throws IllegalArgumentException Collection argument or format is null.
    */
   String formatList( Collection c, Format f );


   /**
    * In a line conflict object display the labels of fields with errors or obmissions.
    * @param conflict Line conflict object.
    * @return Comma-separated list.
    * @throws IllegalArgumentException Argument null.
    */
   String formatConflictFields( LineConflict conflict );
}
