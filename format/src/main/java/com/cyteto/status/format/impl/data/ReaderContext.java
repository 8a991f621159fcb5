/*
 * Callback interface through which handlers read typed values from groups of technical data and
 * report problems. Each extract method takes a parent group and a key, and error records a message
 * for the data being read, with pushKey and popKey marking which key it belongs to.
 */
package com.cyteto.status.format.impl.data;

import com.cyteto.status.data.base.SewerProperty;
import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.maths.fuzzy.CompensatoryOperator;
import com.cyteto.status.maths.fuzzy.FuzzySet;
import com.cyteto.techinfo.data.Formula;
import com.cyteto.techinfo.data.IncludedPredicate;
import com.cyteto.techinfo.data.InfoGroup;
import com.cyteto.techinfo.data.MatchPredicate;
import com.cyteto.techinfo.data.TechValueRange;
import com.cyteto.techinfo.data.Unit;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Callback interface.
 */
interface ReaderContext {
  
  /**
   * In the shown use, each pushKey is matched by a popKey around the checks of one group, so every
   * push needs a matching pop.
   */
  void pushKey( String key );
  
  void popKey();
  
  void error( String msg );
  
  boolean checkTag( InfoGroup group, String tag );
  
  String extractOptExpl( InfoGroup group, String key, String textKey );
  
  InfoGroup extractGroup( InfoGroup group, String key );
  
  Double extractDouble( InfoGroup group, String key );
  
  BigDecimal extractBigDecimal( InfoGroup group, String key );
  
  TechValueRange extractRange( InfoGroup group, String key );
  
  /**
   * argCount gives the number of arguments the formula is read for.
   */
  Formula extractFormula( InfoGroup group, String key, int argCount );
  
  Unit extractUnit( InfoGroup group, String key );
  
  CompensatoryOperator extractCompOp( InfoGroup group, String key );
  
  MatchPredicate extractMatch( InfoGroup group, String key );
  
  IncludedPredicate extractIncluded( InfoGroup group, String key );
  
  SewerProperty extractSewerProperty( InfoGroup group, String key );
  
  LogAttr extractLogAttr( LogFormatHandler format, InfoGroup group, String key );
  
  LogField extractLogField( LogFormatHandler format, InfoGroup group, String key );
  
  EnumeratorScript extractEnumerator( EnumHandler handler, InfoGroup group, String key );
  
  FuzzySet extractFuzzySet( FuzzySetSystemHandler handler, InfoGroup group, String key );
  
  Map getFuzzySetSystemRegistry();
  
}  // ReaderContext
