/*
 * Converts a raw parameter string into a value of the type getType reports.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.common.Datatype;

interface DataConverter
{
 Datatype getType ();


 Object fromRaw (String raw);
}
