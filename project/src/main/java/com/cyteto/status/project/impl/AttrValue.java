/*
 * Pairs a LogAttr with its value, as returned by ValueShadow.toAttrValue when ConflictRecord
 * rebuilds header maps and key sets.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.data.logic.LogAttr;

class AttrValue {
    
    private LogAttr attr;
    private Object value;
    
    AttrValue( LogAttr attr, Object value ) {
	this.attr = attr;
	this.value = value;
    }
    
    LogAttr getAttr() {
	return attr;
    }
    
    Object getValue() {
	return value;
    }
    
}
