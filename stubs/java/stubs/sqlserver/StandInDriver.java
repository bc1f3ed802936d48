/*
 * SQL Server stand-in for the tests: no SQL Server can be had here. This JDBC driver takes the
 * URLs jdbc:sqlserver-standin:<name> and hands the SQL to an in-memory H2 database in its
 * MSSQLServer compatibility mode, after sqlserver-standin.sql has added the parts of SQL
 * Server's catalog that SqlServerProvider uses and H2 lacks. As on SQL Server, SCOPE_IDENTITY()
 * in a statement without an insert of its own is NULL (H2 keeps the value for the session).
 */
package stubs.sqlserver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class StandInDriver implements Driver {
	private static final String PREFIX = "jdbc:sqlserver-standin:";

	static {
		try {
			DriverManager.registerDriver(new StandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String name = url.substring(PREFIX.length());
		Connection h2 = DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE"
				+ ";NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:sqlserver-standin.sql'", "sa", "");
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, (proxy, method, args) -> {
			if (args != null && args.length > 0 && args[0] instanceof String && !((String) args[0]).matches("(?is).*\\binsert\\b.*"))
				args[0] = ((String) args[0]).replaceAll("(?i)scope_identity\\(\\)", "null");
			try {
				return method.invoke(h2, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
