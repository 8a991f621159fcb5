package com.cyteto.status.project;

/**
 * Base interface for all Conflict managers
 */
public interface BaseConflictManager
{
}
