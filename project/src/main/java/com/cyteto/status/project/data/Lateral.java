package com.cyteto.status.project.data;

/**
 * A persistent lateral.
 *
 */
public interface Lateral
extends Fixture {

}
