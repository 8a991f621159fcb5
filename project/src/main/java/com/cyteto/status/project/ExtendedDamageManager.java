/*
 * Creates extended-damage entities for a Damage from an int code and a lower and upper BigDecimal
 * distance, and finds them by ID or per inspection.
 */
package com.cyteto.status.project;

import com.cyteto.status.project.data.Damage;
import com.cyteto.status.project.data.ExtendedDamageEntity;

import java.math.BigDecimal;
import java.util.List;

public interface ExtendedDamageManager
{
    
    ExtendedDamageEntity createExtendedDamage( Damage d, int code, BigDecimal lowerVDist, BigDecimal upperVDist )
      throws ProjectException;
    
    ExtendedDamageEntity findById( Integer id )
      throws ProjectException;
    
    List findForInspection( Integer inspId )
      throws ProjectStorageException;

}
