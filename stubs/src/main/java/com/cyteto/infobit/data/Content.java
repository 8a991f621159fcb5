/*
 * Replacement of the maker's library com.cyteto.infobit.data, which cannot be had: written from
 * this project's callers (FormatImplementor), members they use only.
 */
package com.cyteto.infobit.data;

/**
 * The content of a version.
 */
public interface Content {
}
