/*
 * Holds the left, right and result fuzzy set systems for inference table subclasses, and rejects a
 * null system at construction, so the getters never return null.
 */
package com.cyteto.status.maths.fuzzy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
    Handy base class for inference table implementations.
 */
public abstract class AbstractInferenceTable implements InferenceTable
{

    private static final Log log =
        LogFactory.getLog( AbstractInferenceTable.class );


    private FuzzySetSystem leftSystem;
    private FuzzySetSystem rightSystem;
    private FuzzySetSystem resultSystem;


    /**
     * All three systems are required: a null one is logged as fatal and raises
     * IllegalArgumentException before any field is assigned.
     */
    protected AbstractInferenceTable( FuzzySetSystem left,
        FuzzySetSystem right, FuzzySetSystem result )
    {
        if ( ( left == null ) || ( right == null ) || ( result == null ) )
        {
            log.fatal( "<init>: null arguments" );
            throw new IllegalArgumentException( "null arguments" );
        }

        leftSystem = left;
        rightSystem = right;
        resultSystem = result;
    }


    public FuzzySetSystem getLeftSystem()
    {
        return leftSystem;
    }


    public FuzzySetSystem getRightSystem()
    {
        return rightSystem;
    }


    public FuzzySetSystem getResultSystem()
    {
        return resultSystem;
    }
}
