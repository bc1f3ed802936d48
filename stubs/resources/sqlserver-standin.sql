-- SQL Server stand-in for the tests (see stubs/java/stubs/sqlserver/StandInDriver.java): the parts
-- of SQL Server's catalog that SqlServerProvider uses and H2 lacks. Tables live in PUBLIC, which
-- plays dbo; an object id is the hash of the lower-case table name.
CREATE SCHEMA IF NOT EXISTS sys;
CREATE ALIAS IF NOT EXISTS OBJECT_ID AS $$
int objectId(String name) {
    return name.replaceFirst("(?i)^(\\[?dbo\\]?\\.)", "").replaceAll("[\\[\\]\"]", "").toLowerCase().hashCode();
} $$;
CREATE VIEW IF NOT EXISTS sys.objects AS
    SELECT TABLE_NAME AS name, OBJECT_ID(TABLE_NAME) AS object_id, 'U' AS type
    FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_TYPE = 'BASE TABLE';
CREATE VIEW IF NOT EXISTS sys.columns AS
    SELECT OBJECT_ID(TABLE_NAME) AS object_id, ORDINAL_POSITION AS column_id, COLUMN_NAME AS name
    FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'PUBLIC';
CREATE TABLE IF NOT EXISTS sys.extended_properties (major_id INT, minor_id INT, name VARCHAR(128), value VARCHAR(7500));
-- sp_addextendedproperty and sp_updateextendedproperty for a table (level 1) or a column (level 2).
CREATE ALIAS IF NOT EXISTS sp_addextendedproperty AS $$
void add(java.sql.Connection c, String name, String value, String level0type, String level0name,
        String level1type, String level1name, String level2type, String level2name) throws java.sql.SQLException {
    java.sql.PreparedStatement s = c.prepareStatement("INSERT INTO sys.extended_properties SELECT OBJECT_ID(?), "
            + "COALESCE((SELECT column_id FROM sys.columns WHERE object_id = OBJECT_ID(?) AND name = ?), 0), ?, ?");
    s.setString(1, level1name);
    s.setString(2, level1name);
    s.setString(3, level2name);
    s.setString(4, name);
    s.setString(5, value);
    s.execute();
} $$;
CREATE ALIAS IF NOT EXISTS sp_updateextendedproperty AS $$
void update(java.sql.Connection c, String name, String value, String level0type, String level0name,
        String level1type, String level1name, String level2type, String level2name) throws java.sql.SQLException {
    java.sql.PreparedStatement s = c.prepareStatement("UPDATE sys.extended_properties SET value = ? WHERE major_id = OBJECT_ID(?) "
            + "AND minor_id = COALESCE((SELECT column_id FROM sys.columns WHERE object_id = OBJECT_ID(?) AND name = ?), 0) AND name = ?");
    s.setString(1, value);
    s.setString(2, level1name);
    s.setString(3, level1name);
    s.setString(4, level2name);
    s.setString(5, name);
    s.execute();
} $$;
