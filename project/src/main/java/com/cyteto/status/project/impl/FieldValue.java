package com.cyteto.status.project.impl;

import com.cyteto.status.data.logic.LogField;

/**
 * Represents the value of an inspection value that is the result
 * of a filter operation. It holds the field descriptor itself
 * and the value.
 */

class FieldValue
{
 /**
  * Both values are stored as given, null included, and never change since there are no setters.
  */
 FieldValue (LogField field, Object value)
 {
  this.field = field;
  this.value = value;
 }


 private LogField field;
 private Object value;

 LogField getField ()
 {
  return this.field;
 }

 Object getValue ()
 {
  return this.value;
 }

}
