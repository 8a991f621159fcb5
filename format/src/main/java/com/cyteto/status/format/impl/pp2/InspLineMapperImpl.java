package com.cyteto.status.format.impl.pp2;

import com.cyteto.status.data.inspection.InspLine;
import com.cyteto.status.data.inspection.Inspection;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.format.impl.data.CorrelationScript;
import com.cyteto.status.format.impl.data.DiscreteCorrelator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tries to determine possible mappings between two lists of {@link InspLine}s.
 * Both lists are supposed to share a normalized location based coordinate
 * system.
 *
 * The following algorithm is run in order to determine a mapping first (very
 * similar to a Levenshtein edit distance algorithm). We define a collocation
 * event to occur when the distance of two lines is within a defined interval.
 * For each pair of lines with indices (i, j), also zero-based index 0 is of
 * course allowed, we calculate:
 *
 * diag(i, j) = if (collocation(i,j) (column, row)
 * && (corr_code(i, j) >= corr_code_min)) then 0 else (if (collocation(i, j)) 1
 * else 2)
 *
 * leading to a matrix: for each row: for each column: matrix(iRow,
 * iCol)=max(matrix(iRow-1, iCol)-1, matrix(iRow, iCol-1)-1, matrix(iRow-1,
 * iCol-1)-diag(iRow, iCol))
 *
 * Taking from the matrix the element at relative position -1/-1 will give the
 * next matrix field the path originates from. If there are two equally scored
 * path, the path chosen must correspond to positive location differences of the
 * two versions. That is: The element chosen will describe a step horizontally,
 * and vertically, respectively. Versioning of the location in this case means:
 * Location difference between "from"/"to" element is positive.
 *
 * This algorithm is of quadratic complexity.
 */
class InspLineMapperImpl extends InspLineMapper {

    private static final Log log = LogFactory.getLog( InspLineMapperImpl.class );

    /**
     * These codes serve as step kinds in trace and conjunct and, through findDiagDelta, as the
     * diagonal costs 0, 1 and 2. Renumbering them changes the scores.
     */
    private static final int PS_HORIZONTAL = 0; // previous state horizontal
    private static final int PS_VERTICAL = 1; // previous state vertical
    private static final int PS_DIAGONAL = 2; // previous state diagonal
    /**
     * Number of step kinds, i.e. the size of the third conjunct dimension.
     */
    private static final int PS_ORDER = 3; // NRow, NCol order

    private CorrelationScript script;

    private NormalizedLocationAccessor fromLocator;
    private NormalizedLocationAccessor toLocator;

    private List from;
    private List to;
    private int maxSolutionCount;
    private int fromCount;
    private int toCount;

    private int[] trace; // indices to conjunct for get solutions

    /**
     * Row i and column j stand for the first i from-lines and the first j to-lines of the sorted
     * lists. Row and column 0 mean no line yet.
     */
    private int matrix[][]; // NRow, NCol
    private boolean conjunct[][][]; // NRow, NCol, PS_ORDER
    private List mappings;

    /**
     * Creates an instance.
     */
    InspLineMapperImpl( CorrelationScript script ) {
        this.script = script;
    }

    /**
     * @see #setFromLocator( NormalizedLocationAccessor )
     */
    public void setFromLocator( NormalizedLocationAccessor l ) {
        fromLocator = l;
    }

    /**
     * @see #setToLocator( NormalizedLocationAccessor )
     */
    public void setToLocator( NormalizedLocationAccessor l ) {
        toLocator = l;
    }

    /**
     * @see InspLineMapper#map( List, List, int )
     */
    public List map( List from, List to, int maxSolutionCount ) {

        log.trace( "map: enter" );

        if (fromLocator == null
                || toLocator == null) {
            log.fatal( "map: locators not set" );
            throw new IllegalStateException( "locators not set" );
        }
        if (from == null
                || to == null) {
            log.fatal( "map: null arguments" );
            throw new IllegalArgumentException( "null arguments" );
        }

        // Copies the lists so that the sorting below leaves the caller's lists in their order.
        this.from = new ArrayList( from );
        this.to = new ArrayList( to );
        this.maxSolutionCount = maxSolutionCount;
        fromCount = from.size();
        toCount = to.size();

        if (log.isDebugEnabled()) {
            log.debug( new StringBuffer()
                    .append( "map: fromCount: " )
                    .append( fromCount )
                    .append( ", toCount: " )
                    .append( toCount )
                    .toString() );
        }

        // The extra row and column 0 hold the cost of skipping every line of one side.
        this.matrix = new int[fromCount + 1][toCount + 1];
        this.conjunct = new boolean[fromCount + 1][toCount + 1][PS_ORDER];
        // A path makes at most fromCount + toCount steps, because each step consumes at least one
        // line.
        this.trace = new int[fromCount + toCount]; // maximum int steps is that
        // All working state is replaced here on every call, so results of an earlier call do not
        // carry over.
        this.mappings = new ArrayList();

        // Sorting must come before buildMatrix, since matrix indices refer to positions in the
        // sorted lists.
        sortLines( this.from, fromLocator );
        sortLines( this.to, toLocator );

        // Order matters: scores first, then candidate steps derived from scores, then pruning by
        // location order and relation, then path enumeration back from the bottom-right cell.
        buildMatrix();
        conjugate();
        filter();
        // With two empty lists this immediately commits one mapping with zero pairs.
        extractMappings( fromCount, toCount, 0 );

        log.trace( "map: exit" );
        return mappings;
    }

    /**
     * Determines a diagonal delta for two lines.
     *
     * @return int 0 if related and collocated, 1 if only collocated, else 2
     */
    int findDiagDelta( InspLine fromLine, InspLine toLine ) {

        boolean related = testRelated( fromLine, toLine );
        boolean collocated = testCollocated( fromLine, toLine );

        // The PS constants are used here for their numeric values 0, 1 and 2, i.e. as costs.
        // Related lines that are not collocated also cost 2.
        int delta;
        if (related
                && collocated) {
            delta = PS_HORIZONTAL;
        } else if (!related && collocated) {
            delta = PS_VERTICAL;
        } else {
            delta = PS_DIAGONAL;
        }
        return delta;
    }

    /**
     * Checks if two lines do describe the same event.
     *
     * @param fromLine From {@link InspLine}.
     * @param toLine To {@link InspLine}.
     * @return <code>true</code> if they are related.
     */
    private boolean testRelated( InspLine fromLine, InspLine toLine ) {

        DiscreteCorrelator codeCorrelator = script.getCodeCorrelator();
        LogField field = codeCorrelator.getField();
        Double value = null;

        // Both code values are cast to String. A line without a code value is never related to
        // anything.
        String fromCode = (String) fromLine.getValue( field );
        String toCode = (String) toLine.getValue( field );
        if (fromCode != null
                && toCode != null) {
            value = codeCorrelator.getValue( fromCode, toCode );
        } else {
            log.warn( "testRelated: null code value" );
        }

        // The threshold is inclusive: a correlator value equal to getCodeThreshold counts as
        // related.
        return value != null && script.getCodeThreshold() <= value;
    }

    /**
     * Checks if two lines are within the locations tolerance.
     *
     * @param fromLine From {@link InspLine}.
     * @param toLine To {@link InspLine}.
     * @return <code>true</code> if so.
     */
    private boolean testCollocated( InspLine fromLine, InspLine toLine ) {

        BigDecimal fromLocation = fromLocator
                .getNormalizedLocation( fromLine );
        BigDecimal toLocation = toLocator.getNormalizedLocation( toLine );
        try {
            // The tolerance is inclusive. For example, locations 3.5 and 3.0 with tolerance 0.5
            // are collocated.
            BigDecimal difference = fromLocation.subtract( toLocation );
            boolean collocated = Math
                    .abs( difference.doubleValue() ) <= script.getVersatzToleranz();

            if (!collocated && log.isDebugEnabled()) {
                log.debug( new StringBuffer()
                        .append( "testCollocated: failed: " )
                        .append( difference )
                        .toString() );
            }
            return collocated;

        } catch (ClassCastException ex) {
            log.fatal( new StringBuffer()
                    .append( "testCollocated: illegal location values: " )
                    .append( fromLocation )
                    .append( ", " )
                    .append( toLocation )
                    .toString() );
            throw new RuntimeException( "illegal location values" );
        }
    }

    /**
     * Tests order of two lines in a side of the coordinates system. The case
     * described here is: a horizontal step in the matrix, meaning that a line
     * may not be <b>before</b> any other line of its side.
     *
     * @param fromLoc From {@link NormalizedLocationAccessor}.
     * @param toLoc To {@link NormalizedLocationAccessor}.
     * @param fromLine From {@link InspLine}.
     * @param toLine To {@link InspLine}.
     * @param eq <code>true</code> if the two lines which are to be tested may
     * be in exactly the same position according to the {@link Comparable#compareTo(Object)}
     * rule.
     * @return <code>true</code> if a position change is according to the most
     *         probable case for versioned coordinates, that is: no major
     *         position jump (check for locations delta has to be done
     *         elsewhere).
     */
    private boolean testOrder(
            NormalizedLocationAccessor fromLoc,
            NormalizedLocationAccessor toLoc,
            InspLine fromLine,
            InspLine toLine,
            boolean eq ) {

        BigDecimal fromLocation = fromLoc.getNormalizedLocation( fromLine );
        BigDecimal toLocation = toLoc.getNormalizedLocation( toLine );
        int cmp = fromLocation.compareTo( toLocation );
        // A strictly earlier location always passes. Equal locations pass only when eq is true.
        boolean ordered = cmp < 0 || (cmp == 0 && eq);

        if (!ordered && log.isDebugEnabled()) {
            log.debug( new StringBuffer()
                    .append( "testOrder: failed: from: " )
                    .append( fromLocation )
                    .append( ", to: " )
                    .append( toLocation )
                    .toString() );
        }
        return ordered;
    }

    /**
     * Sorts a List of {@link InspLine}s according to the specified
     * {@link NormalizedLocationAccessor}.
     *
     * @param lines List of {@link InspLine}. Not null.
     */
    private void sortLines( List lines, NormalizedLocationAccessor loc ) {

        final NormalizedLocationAccessor locator = loc;

        // Collections.sort is stable, so lines at equal locations keep their input order.
        Collections.sort( lines, new Comparator() {
            
            public int compare( Object o1, Object o2 ) {
            
                InspLine line1 = (InspLine) o1;
                InspLine line2 = (InspLine) o2;
                
                BigDecimal location1 = locator.getNormalizedLocation( line1 );
                BigDecimal location2 = locator.getNormalizedLocation( line2 );
                
                return location1.compareTo( location2 );
            }

            public boolean equals( Object o ) {
                
                return false;
            }
        });
    }

    /**
     * Fills the scoring-matrix. There will be an additional 0-row and column to
     * avoid array index out of bound exception.
     */
    private void buildMatrix() {

        matrix[0][0] = 0;
        for (int i = 1; i <= fromCount; i++) {
            // Border cells cost one per skipped line, e.g. matrix[3][0] = -3. Scores never rise
            // above 0.
            matrix[i][0] = -i;
        }
        for (int j = 1; j <= toCount; j++) {
            matrix[0][j] = -j;
        }
        // Example: with matrix[0][0] = 0 and borders of -1, a related, collocated first pair gives
        // matrix[1][1] = max(-2, 0 - 0) = 0. An unrelated pair that is not collocated gives
        // max(-2, 0 - 2) = -2.
        for (int i = 1; i <= fromCount; i++) {
            for (int j = 1; j <= toCount; j++) {
                int upOrLeft = Math
                        .max( matrix[i - 1][j] - 1, matrix[i][j - 1] - 1 );
                int diagDelta = findDiagDelta( (InspLine) from.get( i - 1 ),
                        (InspLine) to.get( j - 1 ) );
                int diagonal = matrix[i - 1][j - 1] - diagDelta;
                matrix[i][j] = Math.max( upOrLeft, diagonal );
            }
        }

        if (log.isDebugEnabled()) {
            log.debug( "buildMatrix: matrix: " );
            StringBuffer b = new StringBuffer();
            for (int i = 0; i <= fromCount; i++) {
                b.setLength( 0 );
                for (int j = 0; j <= toCount; j++) {
                    String s = Integer.toString( matrix[i][j] );
                    // Right-aligns each value in a six-character column.
                    b.append( "      ".substring( s.length() ) );
                    b.append( s );
                    b.append( " " );
                }
                log.debug( new StringBuffer( "buildMatrix: " )
                    .append( b.toString() ).toString() );
            }
        }
    }

    /**
     * Fetches the target number of conjugates for a matrix field. If the field
     * is in a column/row with a smaller value, then the value has to be
     * increased.
     *
     * @param i N-rows
     * @param j N-cols
     * @return int target number of conjunction
     */
    private int findTargetValue( int i, int j ) {

        // The target is one above this cell's score when any of the three predecessor cells holds
        // exactly that value. For example, score -1 with matrix[i-1][j] = 0 gives target 0.
        // Otherwise the target equals the score.
        int score = matrix[i][j];
        int target = score;
        if (i > 0) {
            if (matrix[i - 1][j] == score + 1) { // not in first row
                target = score + 1;
            }
        }
        if (j > 0) { // not in first column
            if (matrix[i][j - 1] == score + 1) {
                target = score + 1;
            }
        }
        if (i > 0 && j > 0) {
            if (matrix[i - 1][j - 1] == score + 1) { // not in first row, nor
                               // column
                target = score + 1;
            }
        }
        return target;
    }

    /**
     * Conjugates row/column pairs which are SCR(i, j) + 1 = SCR point to same.
     * After this method has been called, every conjugate that is <code>true</code>
     * will stand for a possible way to map lines between the coordinate
     * systems.
     */
    private void conjugate() {

        // Each cell reads only matrix, so the loop direction does not affect the result. Cell
        // (0,0) gets no flag and ends every path. Row 0 can only get PS_VERTICAL, and column 0
        // only PS_HORIZONTAL.
        for (int i = fromCount + 1; i-- > 0;) {
            for (int j = toCount + 1; j-- > 0;) {

                int target = findTargetValue( i, j );
                // PS_HORIZONTAL points to the row above and consumes one from-line. PS_VERTICAL
                // points to the column to the left and consumes one to-line.
                if (i > 0) {
                    conjunct[i][j][PS_HORIZONTAL] = matrix[i - 1][j] == target;
                }
                if (j > 0) {
                    conjunct[i][j][PS_VERTICAL] = matrix[i][j - 1] == target;
                }
                if (i > 0 && j > 0) {
                    conjunct[i][j][PS_DIAGONAL] = matrix[i - 1][j - 1] == target;
                }
            }
        }

        if (log.isDebugEnabled()) {
            log.debug( "conjugate: conjunct: " );
            StringBuffer b = new StringBuffer();
            for (int i = 0; i <= fromCount; i++) {
                b.setLength( 0 );
                for (int j = 0; j <= toCount; j++) {

                    StringBuffer t = new StringBuffer();
                    if (conjunct[i][j][PS_HORIZONTAL]) {
                        t.append( "H" );
                    }
                    if (conjunct[i][j][PS_VERTICAL]) {
                        t.append( "V" );
                    }
                    if (conjunct[i][j][PS_DIAGONAL]) {
                        t.append( "D" );
                    }
                    String s = t.toString();
                    b.append( "      ".substring( s.length() ) );
                    b.append( s );
                    b.append( " " );
                }
                log.debug( new StringBuffer( "conjugate: " )
                        .append( b.toString() ).toString() );
            }
        }
    }

    /**
     * Checks if determined lines are ordered (a jump-back should never occur)
     * and have a distance within allowed range (Versatz).
     */
    private void filter() {

        // Cells left without any flag become dead ends. Paths reaching them produce no mapping, so
        // the result can be empty.
        for (int i = 0; i <= fromCount; i++) {
            InspLine fromLine = i > 0 ? (InspLine) from.get( i - 1 ) : null;
            for (int j = 0; j <= toCount; j++) {
                InspLine toLine = j > 0 ? (InspLine) to.get( j - 1 ) : null;

                // A horizontal step survives only if the to-line lies strictly before the
                // from-line. In column 0 the step is kept without testing.
                if (conjunct[i][j][PS_HORIZONTAL] && toLine != null) {
                    conjunct[i][j][PS_HORIZONTAL] = testOrder( toLocator, fromLocator, toLine,
                            fromLine, false ); // no automatic jumps to top
                }
                // A vertical step survives only if the from-line lies at or before the to-line. In
                // row 0 the step is kept without testing.
                if (conjunct[i][j][PS_VERTICAL] && fromLine != null) {
                    conjunct[i][j][PS_VERTICAL] = testOrder( fromLocator, toLocator, fromLine,
                            toLine, true );
                }
                // Diagonal flags exist only for i, j > 0, so both lines are non-null here. Only
                // collocated pairs remain; unrelated ones are scored as replaced.
                if (conjunct[i][j][PS_DIAGONAL]) {
                    conjunct[i][j][PS_DIAGONAL] = testCollocated( fromLine, toLine );
                }
            }
        }

        if (log.isDebugEnabled()) {
            log.debug( "filter: conjunct: " );
            StringBuffer b = new StringBuffer();
            for (int i = 0; i <= fromCount; i++) {
                b.setLength( 0 );
                for (int j = 0; j <= toCount; j++) {

                    StringBuffer t = new StringBuffer();
                    if (conjunct[i][j][PS_HORIZONTAL]) {
                        t.append( "H" );
                    }
                    if (conjunct[i][j][PS_VERTICAL]) {
                        t.append( "V" );
                    }
                    if (conjunct[i][j][PS_DIAGONAL]) {
                        t.append( "D" );
                    }
                    String s = t.toString();
                    b.append( "      ".substring( s.length() ) );
                    b.append( s );
                    b.append( " " );
                }
                log.debug( new StringBuffer( "filter: " )
                        .append( b.toString() ).toString() );
            }
        }
    }

    /**
     * Write a trace value array as mapping solution.
     *
     * @param pathLength Number of integers in trace which are to be used.
     */
    private void commitPath( int pathLength ) {

        log.trace( "commitPath: enter" );
        List pairs = new ArrayList();

        int i = 0; // NRow
        int j = 0; // NCol
        // trace was filled while walking back from the end, so reading it backwards replays the
        // steps from the start. i and j then count up through the sorted lists.
        for (int k = pathLength; k-- > 0;) {

            InspLine fromLine = null;
            InspLine toLine = null;
            switch (trace[k]) {
            // A horizontal step yields a pair with only a from-line; a vertical step yields a pair
            // with only a to-line.
            case PS_HORIZONTAL: // horizontal
                fromLine = (InspLine) from.get( i++ );
                break;
            case PS_VERTICAL: // vertical
                toLine = (InspLine) to.get( j++ );
                break;
            case PS_DIAGONAL: // diagonal
                fromLine = (InspLine) from.get( i++ );
                toLine = (InspLine) to.get( j++ );
                break;
            }
            pairs.add( new LinePair( fromLine, toLine ) );
        }
        mappings.add( new InspMappingImpl( pairs ) );
        log.trace( "commitPath: exit" );
    }

    /**
     * Recurses through all conjugate paths supporting the matrix maximum.
     * 
     * @param i N-side: row
     * @param j M-side: column
     * @param l Current length of path.
     */
    private void extractMappings( int i, int j, int l ) {

        log.trace( "extractMappings: enter" );
        // The limit is checked on entry, so no further mapping is added once maxSolutionCount are
        // found. A value <= 0 enumerates every surviving path, which can be very many.
        if (maxSolutionCount > 0
                && mappings.size() == maxSolutionCount) { // if limit is
                                      // reached
            ;
        } else if (i == 0 && j == 0) { // if point is at intersection of start
                               // of lists

            commitPath( l );
        } else {
            // Branches are tried in the order horizontal, vertical, diagonal, which fixes the
            // order of the mappings. trace[l] is overwritten per branch, and commitPath reads only
            // the first l entries. Recursion depth reaches fromCount + toCount.
            if (conjunct[i][j][PS_HORIZONTAL]) {
                trace[l] = PS_HORIZONTAL;
                extractMappings( i - 1, j, l + 1 );
            }
            if (conjunct[i][j][PS_VERTICAL]) {
                trace[l] = PS_VERTICAL;
                extractMappings( i, j - 1, l + 1 );
            }
            if (conjunct[i][j][PS_DIAGONAL]) {
                trace[l] = PS_DIAGONAL;
                extractMappings( i - 1, j - 1, l + 1 );
            }
        }
        log.trace( "extractMappings: exit" );
    }

    /**
     * Implements a line mapping pair. At least one of the two lines must be
     * given.
     */
    private static class LinePair {

        private InspLine from;
        private InspLine to;

        /**
         * Creates an instance. 
         */
        LinePair( InspLine from, InspLine to ) {

            // Every step kind consumes at least one line, so commitPath always passes a non-null
            // line here.
            if (from == null && to == null) {
                log.fatal( "LinePair.<init>: null lines" );
                throw new RuntimeException( "null lines" );
            }
            this.from = from;
            this.to = to;
        }
        InspLine getFrom() {
            return from;
        }
        InspLine getTo() {
            return to;
        }
    }

    /**
     * Mapping of two {@link Inspection} with possibility to access by index.
     */
    private static class InspMappingImpl implements InspMapping {

        private Inspection from;
        private Inspection to;
        private List pairs;

        /**
         * Creates an instance.
         * 
         * @param pairs List of {@link LinePair}s.
         */
        InspMappingImpl( List pairs ) {

            // The list is stored as passed. commitPath builds a new list for each mapping.
            this.pairs = pairs;
        }
        /**
         * @see InspMapping#pairCount()
         */
        public int pairCount() {
            return pairs.size();
        }
        /**
         * @see InspMapping#fromLine(int)
         */
        public InspLine fromLine( int index ) {
            // index runs from 0 to pairCount() - 1. The returned line is null on the side the pair
            // lacks.
            LinePair p = (LinePair) pairs.get( index );
            return p.getFrom();
        }
        /**
         * @see InspMapping#toLine(int)
         */
        public InspLine toLine( int index ) {
            LinePair p = (LinePair) pairs.get( index );
            return p.getTo();
        }
    }
}
