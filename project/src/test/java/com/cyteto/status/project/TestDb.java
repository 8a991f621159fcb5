package com.cyteto.status.project;

import com.cyteto.status.project.hibernate.StatusSessionProvider;
import com.cyteto.status.project.impl.HibernateProjectManager;
import com.cyteto.status.project.impl.ProjectConfiguration;
import com.cyteto.status.project.util.J2EEAuthContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import net.sf.hibernate.SessionFactory;

/**
 * The tests' database: the throwaway PostgreSQL that run-tests.sh starts and names in system
 * property status.jdbc.url, wired as a caller wires the project's persistence.
 */
public final class TestDb {

    private static SessionFactory factory;

    private static Connection connection;

    /**
     * The session factory; the first call makes the schema anew from impl/schema.sql.
     */
    public static synchronized SessionFactory factory() throws Exception {
        if (factory == null) {
            Connection c = connect();
            Statement s = c.createStatement();
            s.execute("drop schema public cascade; create schema public");
            s.execute(new String(TestDb.class.getResourceAsStream(
                "/com/cyteto/status/project/impl/schema.sql").readAllBytes(), "UTF-8"));
            c.commit();
            c.close();
            factory = new ProjectConfiguration(
                "com/cyteto/status/project/impl/ProjectConfiguration.properties")
                .buildSessionFactory();
        }
        return factory;
    }

    /** A new connection in a transaction (large objects need one). */
    public static Connection connect() throws SQLException {
        String url = System.getProperty("status.jdbc.url");
        if (url == null) {
            throw new IllegalStateException("no status.jdbc.url: run the tests by run-tests.sh");
        }
        Connection c = DriverManager.getConnection(url);
        c.setAutoCommit(false);
        return c;
    }

    /** A session provider on a new connection; end() rolls its work back. */
    public static StatusSessionProvider provider() throws Exception {
        StatusSessionProvider p = new StatusSessionProvider(factory());
        connection = connect();
        p.setConnection(connection);
        return p;
    }

    /** Rolls back and closes the connection of the last provider, so tests leave no data. */
    public static void end() throws SQLException {
        if (connection != null) {
            connection.rollback();
            connection.close();
            connection = null;
        }
    }

    /** A project manager for a user who holds the given container roles. */
    public static HibernateProjectManager manager(StatusSessionProvider p, String user,
            String... roles) {
        return new HibernateProjectManager(p, new J2EEAuthContext(() -> user,
            r -> Arrays.asList(roles).contains(r)));
    }
}
