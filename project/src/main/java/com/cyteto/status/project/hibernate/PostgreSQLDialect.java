package com.cyteto.status.project.hibernate;

import java.sql.Types;

/** Postgres dialect suited for the status data model.
*/
public class PostgreSQLDialect
extends net.sf.hibernate.dialect.PostgreSQLDialect {
    
    /**
     * JDBC BLOB columns are stored as PostgreSQL OID large-object references.
     */
    public PostgreSQLDialect() {
        
        // Large objects:
        registerColumnType( Types.BLOB, "OID" );
    }
    
}
