/*
 * Maps a pair of sets from two systems to a set in a result system.
 */
package com.cyteto.status.maths.fuzzy;

public interface InferenceTable {

    FuzzySetSystem getLeftSystem();
    FuzzySetSystem getRightSystem();
    FuzzySetSystem getResultSystem();

    FuzzySet combine( FuzzySet a, FuzzySet b );
}
