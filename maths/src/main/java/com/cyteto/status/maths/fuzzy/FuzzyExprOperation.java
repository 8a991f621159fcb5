package com.cyteto.status.maths.fuzzy;

/**
 * Operation interface of a fuzzy expression.
 * <p>
 *
 */
public interface FuzzyExprOperation
{
	/**
		Dispatches a fluzzy inferemce event.

		@param i Inference to process.
	*/
	public void dispatch( Inference i );


	/**
		Dispatches a fuzzification of a numeric expression.

		@param f Fuzzification to process.
	*/
	public void dispatch( Fuzzification f );
	

        /**
                Dispatches an expression bound sensor value.

                @param v Value source value.
         */
        public void dispatch( FuzzyValueSource v );
}
