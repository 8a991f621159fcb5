package com.cyteto.status.format;

/**
 * Contradictions between description fields and/or derived attributes in an 
 * <code>InspHeader</code>.
 *
 */
public final class HeaderConflict extends Conflict
{
}
