package com.cyteto.status.project.data;

/**
 * A persistent manhole.
 *
 */
public interface Manhole
extends Fixture, com.cyteto.status.data.base.Manhole {
}
