package com.cyteto.status.project.impl;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Toplevel implementation type.
 * <p>
 * This is a 'hidden extra'. Hibernate can't cope with the interface
 * and impl type dichotomy of Java, so these are mapped instead.
 */
class BaseEntityImpl implements Serializable {
    
    private static Log _log = LogFactory.getLog( BaseEntityImpl.class );

    
    private Integer _id;
    
    /**
     * A cache of the hash code. In order to allow storing in a Java set,
     * the hash code must not change. However, it is supposed to be unique
     * based on the entity ID. 
     */
    private Integer _hashCode = null;
    
    
    /**
     * This is for identifying this element in the underlying persistance store.
     * @return ID
     */
    public Integer getId() {
        return _id;
    }
    
    /**
     * We compare based on ID and entity type.
     */
    public boolean equals( Object o ) {
        if (o == null) {
            if (_log.isDebugEnabled()) {
                _log.debug( this + " " + getId() + " does not equals to null" );
            }
            return false;
        }
        else {
            // The same object, or one of the same class with the same ID. Unsaved entities (null
            // ID) are equal only to themselves.
            boolean eq = this == o || ( o.getClass() == getClass() && _id != null &&
                                        _id.equals( ((BaseEntityImpl)o).getId() ) );
            if (_log.isDebugEnabled()) {
                _log.debug( this + " " + getId() + " does " +
                            " equals to " + o + ":" + eq );
            }
            return eq;
        }
    }
    
    /**
     * We compare based on ID and entity type.
     */
    public int hashCode() {
        // The hash is computed once and cached, and a later setId does not change it. Example: if
        // hashCode is called while _id is null and setId(5) follows, the hash still reflects the
        // null ID.
        if (null==_hashCode) {
            _hashCode = new Integer( new HashCodeBuilder( 17, 37 ).
                    append( _id ).
                    append( this.getClass() ).
                    toHashCode() );
        }
        return _hashCode.intValue();
    }


    /**
     * This is for identifying this element in the underlying persistance store.
     * @param id ID
     */
    void setId( Integer id ) {
        _id = id;
    }
    
}
