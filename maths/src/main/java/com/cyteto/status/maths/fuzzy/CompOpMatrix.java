package com.cyteto.status.maths.fuzzy;

/**
    Assigns a compensatory operator to each pair of sets
    of a left and a right fuzzy set system.
 */
public interface CompOpMatrix
{

    /**
        Gets system for the
        left argument.

        @return System.
     */
    public FuzzySetSystem getLeftSystem();
    
    
    /**
        Gets system for the
        right argument.

        @return System.
     */
    public FuzzySetSystem getRightSystem();
        
        
    /**
        Gets the joining compensatory for a pair of sets. The sets must
        be members of the respective set systems of this matrix.

        @param s Left class.
        @param t Right class.
        @return Join gamma value.
     */
    public CompensatoryOperator getGamma( FuzzySet s, FuzzySet t );
}
