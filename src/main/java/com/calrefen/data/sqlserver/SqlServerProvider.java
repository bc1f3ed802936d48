/*
 * Reuses MySqlProvider's data access and overrides its SQL-building hooks with T-SQL: Unicode
 * nvarchar literals, getdate() and newid(), OFFSET/FETCH paging, identity columns, and joins
 * rewritten as a key subquery. Connections come either from a c3p0 pool or from a JNDI DataSource;
 * each is created on first use and cached in fields. Table and column descriptions are kept as
 * MS_Description extended properties. getModel reads them back and splits embedded "name:value"
 * pairs out of them, an update time for tables and an encryption setting for columns. It then
 * caches and saves the rebuilt Model.
 */
package com.calrefen.data.sqlserver;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.calrefen.data.DataType;
import com.calrefen.data.Encryption;
import com.calrefen.data.Field;
import com.calrefen.data.ForeignKey;
import com.calrefen.data.Index;
import com.calrefen.data.IndexField;
import com.calrefen.data.Model;
import com.calrefen.data.PrimaryKey;
import com.calrefen.data.UniqueKey;
import com.calrefen.data.mysql.MySqlProvider;
import com.calrefen.utils.DateUtils;
import com.calrefen.utils.StringUtils;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * 实现数据访问/sqlserver数据库服务接口：T-SQL 方言，其余同 MySqlProvider。
 */
public class SqlServerProvider extends MySqlProvider {
	
	/**
	 * 数据库名称
	 */
	private String databaseName;

	/**
	 * 获取数据库名称
	 * @return 数据库名称
	 */
	public String getDatabaseName(){
		// The value is read from the connection settings once and cached; an empty result is
		// looked up again on every call.
		if(StringUtils.isNullOrEmpty(databaseName))
			databaseName =  getConnectionString("databaseName");
		return databaseName;
	};
	
	/**
	 * 数据连接池
	 */
	private ComboPooledDataSource comboPooledDataSource;
	
	/**
	 * The JNDI DataSource and its naming Context are looked up on the first "jndi" call and then
	 * reused.
	 */
	private DataSource dataSource = null;
	
	private Context context = null;
	
	/**
	 * 根据规则获取连接
	 * @return
	 */
	@Override
	public Connection getConnection(){
		
		Connection connection = null;
				
		// Only "jdbc" and "jndi" are handled; any other type returns a null connection.
		String type = getConnectionString("type");
		
		//*note: JDBC方式
		if(type.equalsIgnoreCase("jdbc")){
			// The pool is built only once. Its URL is the configured url followed by
			// ";databaseName=<name>" when a database name is set.
			if(comboPooledDataSource==null){
				comboPooledDataSource = new ComboPooledDataSource();
				try {
					comboPooledDataSource.setDriverClass("com.microsoft.sqlserver.jdbc.SQLServerDriver");
					comboPooledDataSource.setJdbcUrl(getConnectionString("url")
							+(StringUtils.isNullOrEmpty(getDatabaseName())?"":";databaseName="+getDatabaseName()));
					comboPooledDataSource.setUser(getConnectionString("username"));
					comboPooledDataSource.setPassword(getConnectionString("password"));
				} catch (PropertyVetoException e) {
					e.printStackTrace();
				}
				
			};
			try {
				// A pool error is printed and a null connection is returned.
				connection = comboPooledDataSource.getConnection();
			} catch (SQLException e) {
				e.printStackTrace();
			};
		}
		
		//*note: JNDI数据库连接方式
		else if(type.equalsIgnoreCase("jndi")){
			
			// The environment is rebuilt on every call but only matters until the context exists.
			Hashtable<String, String> hashTable = new Hashtable<String,String>();
			hashTable.put(Context.INITIAL_CONTEXT_FACTORY, getConnectionString("factory"));
			hashTable.put(Context.PROVIDER_URL, getConnectionString("url"));
			if(context == null){
				try {
					context = new InitialContext(hashTable);
				} catch (NamingException e) {
					e.printStackTrace();
					return null;
				};
			};
			
			if(context!=null&&dataSource==null){
				try {
					dataSource = (DataSource)context.lookup(getConnectionString("name"));
				} catch (NamingException e) {
					e.printStackTrace();
					return null;
				};
			};
			if(dataSource!=null)
			{
				try {
					connection = dataSource.getConnection();
				} catch (SQLException e) {
					e.printStackTrace();
					return null;
				}
			}
		
		}
		return connection;
	}

	/**
	 * 获取所有模型名称列表
	 * @return 当前数据源下所有模型名称列表
	 */
	@Override
	public List<String> getModelNames(){
		// The result is null when no connection is available, the statement cannot be prepared, or
		// the query fails part way.
		Connection connection = getConnection();
		if(connection == null)
			return null;
		PreparedStatement statement = null;
		try {
			// sys.objects rows with type 'U' are user tables.
			statement = connection.prepareStatement("select name from sys.objects where type='U'");
		} catch (SQLException e1) {
			e1.printStackTrace();
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		List<String> modelNames = null;
		if(statement!=null){
			ResultSet rs = null;
			modelNames = new ArrayList<String>();
			try {
				rs = statement.executeQuery();
				while(rs.next()){
					modelNames.add(getModelName(rs.getString(1)));
				};
			} catch (SQLException e) {
				e.printStackTrace();
				// A list cut short is no answer.
				modelNames = null;
			}
			finally{
				// Result set, statement and connection are closed whatever happened above.
				try {
					if(rs!=null)
						rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					statement.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					connection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		};
		return modelNames;
	};

	@Override
	protected String getUuidFunction() {
		return "newid()";
	}

	@Override
	protected String getNowFunction() {
		return "getdate()";
	}

	@Override
	protected String getValueCommand(String expression) {
		return "select " + expression;
	}

	/**
	 * OFFSET ... FETCH, which needs an order by.
	 */
	@Override
	protected String getPageCommand(String sqlText, boolean ordered, int offset, int limit) {
		// T-SQL only accepts OFFSET/FETCH after an order by, so an unordered query gets the
		// neutral "order by (select null)". Offset 20 with limit 10 appends "offset 20 rows fetch
		// next 10 rows only".
		return sqlText + (ordered ? "" : "\norder by (select null)") + String.format("\noffset %d rows fetch next %d rows only", offset, limit);
	}

	@Override
	protected String getJoinedTable(Model model, Map<String, ForeignKey> joinMap) {
		// Joins are left out of the table list and applied through getJoinedWhere instead.
		return model.getTableName();
	}

	@Override
	protected String getDeleteCommand(Model model, Map<String, ForeignKey> joinMap) {
		return String.format("delete from %s\n", model.getTableName());
	}

	/**
	 * With a join, the rows are those whose key the joined select finds.
	 */
	@Override
	protected String getJoinedWhere(Model model, Map<String, ForeignKey> joinMap, String where) {
		// With no join or no primary key, the where clause is used unchanged. Otherwise rows are
		// matched on the first column of the first primary key: for key "userId", the clause
		// becomes "<table>."userId" in (select <table>."userId" from <table> <joins>where …)".
		if (joinMap.size() == 0 || model.getPrimaryKeys().size() == 0)
			return where;
		String key = model.getTableName() + ".\"" + model.getPrimaryKeys().get(0).getFields().get(0).getName() + "\"";
		return String.format("%s in (select %s from %s\n%swhere %s)", key, key, model.getTableName(), getJoinString(joinMap), where);
	}

	@Override
	public String formatDate(String dateText) {
		// Both now() and getdate() map to getdate(). Parseable dates become CONVERT(datetime,
		// 'yyyy-MM-ddTHH:mm:ss'), and anything else is passed through as given.
		if (dateText.equalsIgnoreCase("now()") || dateText.equalsIgnoreCase("getdate()"))
			return "getdate()";
		Date date = DateUtils.valueOf(dateText);
		return date != null ? "CONVERT(datetime, '" + DateUtils.format(date, "yyyy-MM-dd'T'HH:mm:ss") + "')" : dateText;
	}

	@Override
	protected String getColumnString(Field field) {
		return "\"" + field.getName() + "\" " + getColumnType(field) + (field.isAutoIncrement() ? " identity(1,1)" : "")
				+ (field.isNullable() ? "" : " not null") + getDefaultClause(field);
	}

	@Override
	protected String getColumnType(Field field) {
		// Integer, Float and Date use the MySQL provider's types. Strings of length 1 to 4000
		// become nvarchar(n), so 50 gives nvarchar(50), while 0 or 8000 gives nvarchar(max).
		switch (field.getType()) {
		case Integer:
		case Float:
		case Date:
			return super.getColumnType(field);
		case Boolean:
			return "bit";
		case Binary:
			return "varbinary(max)";
		default:
			return field.getLength() > 0 && field.getLength() <= 4000 ? String.format("nvarchar(%d)", field.getLength()) : "nvarchar(max)";
		}
	}

	/**
	 * Unicode text literals.
	 */
	@Override
	protected String formatString(String value) {
		// The N prefix makes the inherited literal a Unicode string.
		return "N" + super.formatString(value);
	}

	/**
	 * The table, its keys, then its indexes; descriptions, encryption and the update time are
	 * kept as MS_Description extended properties.
	 */
	@Override
	protected List<String> getCreateCommands(Model model) {
		// Columns, primary keys, unique keys and foreign keys go inside the single create table.
		// Indexes follow as separate statements, and then the descriptions are added. The table
		// description is always added, while column descriptions are added only when non-empty.
		List<String> items = new ArrayList<String>();
		for (Field field : model.getFields())
			items.add(getColumnString(field));
		for (PrimaryKey pk : model.getPrimaryKeys())
			items.add(String.format("constraint \"%s\" primary key (%s)", pk.getName(), getColumnNames(pk.getFields())));
		for (UniqueKey uk : model.getUniqueKeys())
			items.add(String.format("constraint \"%s\" unique (%s)", uk.getName(), getColumnNames(uk.getFields())));
		for (ForeignKey fk : model.getForeignKeys().values()) {
			// Only foreign keys of type Export produce a constraint here.
			if (fk.getType() == ForeignKey.Type.Export)
				items.add(String.format("constraint \"%s\" foreign key (\"%s\") references \"%s\" (\"%s\")",
						fk.getFkName(), fk.getFkFieldName(), getTableName(fk.getPkModelName(), null), fk.getPkFieldName()));
		}
		List<String> commands = new ArrayList<String>();
		commands.add(String.format("create table \"%s\" (\n\t%s\n)", model.getTableName(), StringUtils.join(items.toArray(), ",\n\t")));
		for (Index index : model.getIndexes()) {
			List<String> indexFields = new ArrayList<String>();
			for (IndexField indexField : index.getFields())
				indexFields.add("\"" + indexField.getName() + "\"" + (StringUtils.isNullOrEmpty(indexField.getOrder()) ? "" : " " + indexField.getOrder()));
			commands.add(String.format("create %sindex \"%s\" on \"%s\" (%s)", index.isUnique() ? "unique " : "", index.getName(), model.getTableName(), StringUtils.join(indexFields.toArray(), ",")));
		}
		commands.add(getPropertyCommand("sp_addextendedproperty", model, null, getTableComment(model)));
		for (Field field : model.getFields()) {
			String comment = getColumnComment(field);
			if (!comment.isEmpty())
				commands.add(getPropertyCommand("sp_addextendedproperty", model, field, comment));
		}
		return commands;
	}

	@Override
	protected List<String> getUpgradeCommands(Model model, Model present) {
		List<String> commands = new ArrayList<String>();
		for (Field field : model.getFields()) {
			// An upgrade only adds columns missing from the present table, with their
			// descriptions. Existing columns are neither altered nor dropped.
			if (present.getField(field.getName()) == null) {
				commands.add(String.format("alter table \"%s\" add %s", model.getTableName(), getColumnString(field)));
				String comment = getColumnComment(field);
				if (!comment.isEmpty())
					commands.add(getPropertyCommand("sp_addextendedproperty", model, field, comment));
			}
		}
		// The table description is updated in place, relying on the property that
		// getCreateCommands added.
		commands.add(getPropertyCommand("sp_updateextendedproperty", model, null, getTableComment(model)));
		return commands;
	}

	/**
	 * The MS_Description of the model's table, or of one of its columns.
	 */
	private String getPropertyCommand(String procedure, Model model, Field field, String value) {
		// JDBC escape call syntax. Level 1 is schema dbo and level 2 is either the column or null
		// for the table itself.
		return String.format("{call %s('MS_Description', %s, 'SCHEMA', 'dbo', 'TABLE', %s, %s, %s)}", procedure, formatString(value),
				formatString(model.getTableName()), field == null ? "null" : "'COLUMN'", field == null ? "null" : formatString(field.getName()));
	}

	/**
	 * The MS_Description properties of a table: under "" the table's, under a column's name its.
	 */
	private Map<String, String> getDescriptions(Connection connection, String tableName) throws SQLException {
		// Lookups ignore the case of column names. The table-level row has no matching column, so
		// its null name is stored under "".
		Map<String, String> descriptions = new CaseInsensitiveMap<String, String>();
		PreparedStatement statement = connection.prepareStatement("select c.name, ep.value from sys.extended_properties ep"
				+ " left join sys.columns c on c.object_id = ep.major_id and c.column_id = ep.minor_id"
				+ " where ep.major_id = object_id(?) and ep.name = 'MS_Description'");
		statement.setString(1, tableName);
		ResultSet rs = statement.executeQuery();
		while (rs.next())
			descriptions.put(rs.getString(1) == null ? "" : rs.getString(1), rs.getString(2));
		statement.close();
		return descriptions;
	}

	/**
	 * The text before a name:value pair of a description, and the pair's value.
	 */
	private static String[] splitComment(String comment, String name) {
		if (comment == null)
			return new String[] { null, null };
		// The name is used as a regex, followed by optional blanks, a colon and a word. "Card
		// number encryption : abc" splits into "Card number" and "abc".
		Matcher matcher = Pattern.compile(name + "[ \\t]*:[ \\t]*(\\w+)").matcher(comment);
		if (!matcher.find())
			return new String[] { comment, null };
		// The text before the pair is trimmed, and anything after the pair is dropped.
		return new String[] { comment.substring(0, matcher.start()).trim(), matcher.group(1) };
	}

	/**
	 * Reads the model's table through the JDBC metadata and its extended properties. Null when
	 * there is no such table.
	 */
	@Override
	public Model getModel(Connection connection, Model model) {
		String tableName = getTableName(model.getName(), null);
		Model found = null;
		try {
			ResultSet rs = connection.getMetaData().getColumns(null, null, tableName, null);
			while (rs.next()) {
				if (found == null)
					found = new Model(model.getName());
				int sqlType = rs.getInt("DATA_TYPE");
				DataType type = getDataType(sqlType);
				Field field = new Field(rs.getString("COLUMN_NAME"), type, found);
				field.setAlias(StringUtils.toCamelCase(field.getName()));
				if (type == DataType.Integer) {
					// Integer lengths are digit counts per type: tinyint 3, smallint 5, int 10,
					// and anything else 19.
					field.setLength(sqlType == Types.TINYINT ? 3 : sqlType == Types.SMALLINT ? 5 : sqlType == Types.INTEGER ? 10 : 19);
				} else if (type == DataType.Float) {
					field.setLength(rs.getInt("COLUMN_SIZE"));
					field.setScale(rs.getInt("DECIMAL_DIGITS"));
				} else if (type == DataType.String && rs.getInt("COLUMN_SIZE") <= 4000) {
					field.setLength(rs.getInt("COLUMN_SIZE"));
				}
				field.setNullable("YES".equalsIgnoreCase(rs.getString("IS_NULLABLE")));
				field.setAutoIncrement("YES".equalsIgnoreCase(rs.getString("IS_AUTOINCREMENT")));
				if (!StringUtils.isBlankString(rs.getString("COLUMN_DEF")))
					field.setDefaultValue(rs.getString("COLUMN_DEF").trim());
				found.addField(field);
			}
			rs.close();
			// No columns means no such table.
			if (found == null)
				return null;
			found.setProvider(this);
			Map<String, String> descriptions = getDescriptions(connection, tableName);
			String[] table = splitComment(descriptions.get(""), ATTR_UPDATE_TIME);
			found.setDescription(table[0]);
			// The table description carries the update time as milliseconds; a non-numeric value
			// is ignored.
			if (table[1] != null && StringUtils.isNumber(table[1]))
				found.setUpdateTime(new Date(Long.valueOf(table[1])));
			for (Field field : found.getFields()) {
				String[] column = splitComment(descriptions.get(field.getName()), "encryption");
				// An empty column description is stored as null.
				field.setDescription(StringUtils.isNullOrEmpty(column[0]) ? null : column[0]);
				if (column[1] != null)
					field.setEncryption(Encryption.toEncryption(column[1]));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		// Keys are read after the columns, and the model is then cached in the provider's map
		// under its name and saved.
		readKeys(connection, found, tableName);
		this.getModels().put(found.getName(), found);
		found.save();
		return found;
	}

	private static DataType getDataType(int sqlType) {
		// Any JDBC type not listed here, such as char or nvarchar, is read as String.
		switch (sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
			return DataType.Integer;
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			return DataType.Float;
		case Types.DATE:
		case Types.TIMESTAMP:
		case Types.TIME:
			return DataType.Date;
		case Types.BIT:
		case Types.BOOLEAN:
			return DataType.Boolean;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return DataType.Binary;
		default:
			return DataType.String;
		}
	}

	/**
	 * The tables with their MS_Description.
	 */
	@Override
	protected String getTableCommentsCommand() {
		// Every user table with its table-level description (minor_id 0); the left join yields
		// null for tables without one.
		return "select o.name, ep.value from sys.objects o"
				+ " left join sys.extended_properties ep on ep.major_id = o.object_id and ep.minor_id = 0 and ep.name = 'MS_Description'"
				+ " where o.type = 'U'";
	}
}
