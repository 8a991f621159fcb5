/*
 * Turns a sewer or manhole property value into brief or verbose text, either directly for one
 * value or as a Format built from a given Format for that property.
 */
package com.cyteto.status.project.util;

import com.cyteto.status.data.base.ManholeProperty;
import com.cyteto.status.data.base.SewerProperty;

import java.text.Format;

public interface FixtureValueResolver
{

	String resolveBrief (SewerProperty prop, Object value);


	String resolveVerbose (SewerProperty prop, Object value);


	String resolveBrief (ManholeProperty prop, Object value);


	String resolveVerbose (ManholeProperty prop, Object value);

	
	Format getBriefResolver (SewerProperty prop, Format fmt);


	Format getVerboseResolver (SewerProperty prop, Format fmt);


	Format getBriefResolver (ManholeProperty prop, Format fmt);


	Format getVerboseResolver (ManholeProperty prop, Format fmt);
	
	
}
