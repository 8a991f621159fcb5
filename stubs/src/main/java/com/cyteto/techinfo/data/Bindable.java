/*
 * Replacement of the maker's library com.cyteto.techinfo.data, which cannot be had: written from
 * this project's callers (the format readers and correlators of format), members they use
 * only.
 */
package com.cyteto.techinfo.data;

/**
 * What a technical-information bag can hold.
 */
public interface Bindable {
}
