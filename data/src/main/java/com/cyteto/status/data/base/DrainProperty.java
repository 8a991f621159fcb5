/*
 * Named enumeration type for drain properties, built only through its private constructor.
 */
package com.cyteto.status.data.base;

import org.apache.commons.lang.enums.Enum;

public final class DrainProperty extends Enum {


    private DrainProperty(String name) {
        super(name);
    }



}
