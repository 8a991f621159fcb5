package com.cyteto.status.format;

/**
 * Rule applied when validating an inspection line formally.
 */
public interface FormalLineRule 
{
}
