package com.cyteto.status.project.data;

import com.cyteto.status.format.ExtendedDamage;

/**
 * Persistent instance of extended damage line values. An instance is created
 * when parsing values for an existing plain damage line. It thus complements
 * entity Damage.
 *
 */
public interface ExtendedDamageEntity
extends ExtendedDamage {

	public Integer getId();

	/**
	 * The existing plain damage line whose values were parsed into this entity.
	 */
	public Damage getLineEntity();

}
