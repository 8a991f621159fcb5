/*
 * Replacement of the maker's library com.cyteto.pico.hibernate, which cannot be had: written
 * from this project's callers (StatusSessionProvider and the Hibernate managers), members they
 * use only.
 */
package com.cyteto.pico.hibernate;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/**
 * Hands out Hibernate sessions to the managers and takes them back.
 */
public interface SessionProvider {

    Session getSession() throws HibernateException;

    void returnSession( Session session ) throws HibernateException;

    void returnCloseSession( Session session );

    void resetSession();

    void rollback() throws HibernateException;

    void start();

    void stop();
}
