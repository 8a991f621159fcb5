/*
 * Replacement of the maker's library com.cyteto.techinfo.data, which cannot be had: written from
 * this project's callers (the format readers and correlators of format), members they use
 * only.
 */
package com.cyteto.techinfo.data;

import java.math.BigDecimal;

/**
 * An arithmetic expression over named arguments, each taken in its own unit, with a result in
 * the formula's unit. It knows + - * / ^ (right-associative), unary minus, parentheses, decimal
 * numbers, the argument names and the functions abs, sqrt, min and max.
 */
public class Formula implements InfoGroupMember {

    private String text;
    private String[] names;
    private Unit[] argUnits;
    private Unit unit;

    /**
     * Throws IllegalArgumentException when the text is no expression over these names.
     */
    public Formula( String text, String[] names, Unit[] argUnits, Unit unit ) {
        this.text = text;
        this.names = names;
        this.argUnits = argUnits;
        this.unit = unit;
        new Run( new double[names.length] ).all();
    }

    public int getArgCount() {
        return names.length;
    }

    public Unit getArgUnit( int i ) {
        return argUnits[i];
    }

    /**
     * Converts each argument into its argument unit, computes, and gives the result in the unit
     * asked for. Division by zero, the root of a negative number and results that are not finite
     * are undefined.
     */
    public TechNumber evaluate( TechNumber[] args, Unit resultUnit ) throws ValueUndefinedException {
        if ( args.length != names.length )
            throw new IllegalArgumentException( "expected arguments: " + names.length );
        double[] v = new double[args.length];
        for ( int i = 0; i < v.length; i++ )
            v[i] = args[i].in( argUnits[i] ).doubleValue();
        Run r = new Run( v );
        double d = r.all();
        if ( r.undefined || Double.isNaN( d ) || Double.isInfinite( d ) )
            throw new ValueUndefinedException( "undefined: " + text );
        TechNumber n = new TechNumber( BigDecimal.valueOf( d ), unit );
        return new TechNumber( n.in( resultUnit ), resultUnit );
    }

    public String toString() {
        return text;
    }

    /**
     * One pass of a recursive-descent parser that computes as it reads.
     */
    private class Run {

        private double[] v;
        private int p;
        private boolean undefined;

        Run( double[] v ) {
            this.v = v;
        }

        double all() {
            double r = sum();
            if ( more() )
                fail();
            return r;
        }

        private double sum() {
            double r = product();
            while ( true ) {
                if ( eat( '+' ) )
                    r += product();
                else if ( eat( '-' ) )
                    r -= product();
                else
                    return r;
            }
        }

        private double product() {
            double r = unary();
            while ( true ) {
                if ( eat( '*' ) )
                    r *= unary();
                else if ( eat( '/' ) ) {
                    double d = unary();
                    undefined |= d == 0;
                    r /= d;
                } else
                    return r;
            }
        }

        private double unary() {
            if ( eat( '-' ) )
                return -unary();
            double r = atom();
            return eat( '^' ) ? Math.pow( r, unary() ) : r;
        }

        private double atom() {
            if ( eat( '(' ) ) {
                double r = sum();
                expect( ')' );
                return r;
            }
            if ( !more() )
                fail();
            int s = p;
            if ( Character.isDigit( text.charAt( p ) ) || text.charAt( p ) == '.' ) {
                while ( p < text.length() && ( Character.isDigit( text.charAt( p ) ) || text.charAt( p ) == '.' ) )
                    p++;
                return Double.parseDouble( text.substring( s, p ) );
            }
            while ( p < text.length() && ( Character.isLetterOrDigit( text.charAt( p ) ) || text.charAt( p ) == '_' ) )
                p++;
            String id = text.substring( s, p );
            if ( eat( '(' ) )
                return call( id );
            for ( int i = 0; i < names.length; i++ ) {
                if ( names[i].equals( id ) )
                    return v[i];
            }
            throw new IllegalArgumentException( "unknown name '" + id + "' in: " + text );
        }

        private double call( String f ) {
            double r = sum();
            int n = 1;
            for ( ; eat( ',' ); n++ ) {
                double a = sum();
                r = f.equals( "min" ) ? Math.min( r, a ) : Math.max( r, a );
            }
            expect( ')' );
            if ( f.equals( "abs" ) && n == 1 )
                return Math.abs( r );
            if ( f.equals( "sqrt" ) && n == 1 ) {
                undefined |= r < 0;
                return Math.sqrt( r );
            }
            if ( !f.equals( "min" ) && !f.equals( "max" ) )
                throw new IllegalArgumentException( "unknown function " + f + "/" + n + " in: " + text );
            return r;
        }

        private boolean more() {
            while ( p < text.length() && Character.isWhitespace( text.charAt( p ) ) )
                p++;
            return p < text.length();
        }

        private boolean eat( char c ) {
            if ( more() && text.charAt( p ) == c ) {
                p++;
                return true;
            }
            return false;
        }

        private void expect( char c ) {
            if ( !eat( c ) )
                fail();
        }

        private void fail() {
            throw new IllegalArgumentException( "syntax error at " + p + " in: " + text );
        }

    }

}
