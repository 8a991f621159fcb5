/*
 * Stores a 70000-byte stream and an empty stream as data store entities, then reads both back
 * after a purge. It removes the first entity and counts the rows of PostgreSQL's
 * pg_largeobject_metadata with plain SQL.
 */
package com.cyteto.status.project;

import static org.junit.Assert.*;

import com.cyteto.status.project.data.DataStoreEntity;
import com.cyteto.status.project.hibernate.StatusSessionProvider;
import com.cyteto.status.project.impl.HibernateProjectManager;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Test;

/** Uploaded files kept as large objects, removed with their entries. */
public class DataStoreManagerTest {

    @After
    public void end() throws Exception {
        TestDb.end();
    }

    @Test
    public void storeFindReadBackRemove() throws Exception {
        StatusSessionProvider p = TestDb.provider();
        HibernateProjectManager pm = TestDb.manager(p, "anna", "status-user");
        DataStoreManager m = pm.createDataStoreManager();
        // Each byte is i * 7 cut to its low 8 bits, so the content repeats with a varying pattern;
        // for example, i = 40 gives 280, stored as 24.
        byte[] data = new byte[70000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte)(i * 7);
        }
        Integer id = m.createDataStoreEntity(new ByteArrayInputStream(data)).getId();
        Integer empty = m.createDataStoreEntity(new ByteArrayInputStream(new byte[0])).getId();
        pm.purge();

        DataStoreEntity e = m.findStoreEntity(id);
        assertArrayEquals(data, e.getContent().readAllBytes());
        // The empty stream still gets an entity, and its content reads back with length 0.
        assertEquals(0, m.findStoreEntity(empty).getContent().readAllBytes().length);
        m.remove(e);
        pm.purge();
        assertThrows(ProjectStorageException.class, () -> m.findStoreEntity(id));
        ResultSet r = p.getSession().connection().createStatement().executeQuery(
            "select count(*) from pg_largeobject_metadata");
        r.next();
        // One large object is left, the empty entity's. This count holds only if the test database
        // had no other large objects at the start.
        assertEquals(1, r.getInt(1));
    }
}
