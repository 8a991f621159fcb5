package com.cyteto.status.project.util;

/**
 * Empty class that declares no members.
 */
class IsybauFortranFormatMapImpl$1
{

}
