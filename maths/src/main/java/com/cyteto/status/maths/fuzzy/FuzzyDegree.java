/*
 * Reports no system and a degree of 0.0 for every set, and its setters store nothing.
 */
package com.cyteto.status.maths.fuzzy;

public class FuzzyDegree
{

    public FuzzySetSystem getSystem()
    {
        return null;
    }


    public void setSystem( FuzzySetSystem system ) {}


    public double getDegree( FuzzySet s )
    {
        return 0.0;
    }


    void setDegree( FuzzySet s, double degree ) {}


}
