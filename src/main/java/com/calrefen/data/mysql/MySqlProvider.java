/*
 * Connects the data layer to MySQL: it opens connections from a c3p0 pool or a JNDI DataSource,
 * reads tables into Model objects from INFORMATION_SCHEMA and the JDBC metadata, and writes models
 * back as create table or alter table statements. Select, count, update and delete build SQL text
 * from a model plus field, where and order-by strings; parseFields, parseWhere and parseOrderBy
 * are handed a join map and a parameter list, which later become join clauses and bound '?'
 * values. A model's update time is stored in its table comment as updateTime:millis, and saveModel
 * compares it with the model's own time to decide whether columns must be added. Models that are
 * read or saved are cached in the provider's model map and written out through Model.save. Paging,
 * the now and uuid functions, and the delete and join forms are kept in small overridable methods.
 */
package com.calrefen.data.mysql;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.calrefen.Document;
import com.calrefen.DocumentType;
import com.calrefen.KeyValuePair;
import com.calrefen.Result;
import com.calrefen.data.DataType;
import com.calrefen.data.Encryption;
import com.calrefen.data.Entity;
import com.calrefen.data.EntitySet;
import com.calrefen.data.EnumItem;
import com.calrefen.data.Field;
import com.calrefen.data.ForeignField;
import com.calrefen.data.ForeignKey;
import com.calrefen.data.Model;
import com.calrefen.data.ModelNotFoundException;
import com.calrefen.data.Parameter;
import com.calrefen.data.Index;
import com.calrefen.data.IndexField;
import com.calrefen.data.PrimaryKey;
import com.calrefen.data.Provider;
import com.calrefen.data.Query;
import com.calrefen.data.QueryPackage;
import com.calrefen.data.QueryParseException;
import com.calrefen.data.QueryType;
import com.calrefen.data.UniqueKey;
import com.calrefen.data.Unit;
import com.calrefen.data.Where;
import com.calrefen.log.LogLevel;
import com.calrefen.log.Logger;
import com.calrefen.utils.ClassUtils;
import com.calrefen.utils.DateUtils;
import com.calrefen.utils.StringUtils;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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

public class MySqlProvider extends Provider{

	/**
	 * JNDI data source, looked up by getConnection on the first jndi call and reused for every
	 * later connection.
	 */
	private DataSource dataSource = null;
	/**
	 * Naming context built on the first jndi call; later calls reuse it, so a changed factory or
	 * url setting is not seen once it exists.
	 */
	private Context context = null;
	/**
	 * c3p0 pool created on the first jdbc call from the url, username and password settings; those
	 * settings are read only that once.
	 */
	private ComboPooledDataSource comboPooledDataSource;
	/**
	 * Catalog name cached by getDatabaseName after the first successful read.
	 */
	private String databaseName;
	/**
	 * The name under which the model's update time (ms) rides in the table comment.
	 */
	protected static final String ATTR_UPDATE_TIME = "updateTime";
	/**
	 * Text template with {name} placeholders for the table, id, parent-id and level-code columns,
	 * the separator and the parent value; the inner query keeps one child row of the parent with
	 * the largest numeric max_code, and the full join adds the parent's own level code as
	 * parent_code.
	 */
	private static String sqlQueryMaxLevel = "select * from (\n\tselect * from (\n\t\tselect \n\t\t\t{parentid} as parentid,\n\t\t\tto_number(\n\t\t\t\tcase instr({level_code},'{separator}',-1,1) \n\t\t\t\t\twhen 0 then {level_code}\n \t\t\t\t\telse substr({level_code},instr({level_code},',',-1,1)+1)\n \t\t\t\tend) as max_code \n\t\tfrom \n\t\t\t{table_name}\n\t\twhere\n \t\t\t{level_code} is not null\n\t\t\tand {parentid}='{parent_value}'\t\torder by max_code desc\n\t)\n\twhere \n\t\trownum = 1\n)c full join ( \n\tselect {id} as id,{level_code} as parent_code from {table_name} where {id}='{parent_value}'\n)p on c.parentid = p.id";
	
	/**
	 * Chooses the source by the type setting: jdbc takes a connection from the lazily built pool,
	 * jndi looks up a DataSource once; any other type, or a failed lookup or checkout, gives null.
	 * The caller owns the returned connection and must close it.
	 */
	@Override
	public Connection getConnection(){
		Connection connection=null;
		String type = getConnectionString("type");
		if(type.equalsIgnoreCase("jdbc")){
			
			// The pool is built once; a PropertyVetoException from a setter is only printed, and
			// the pool is still kept and asked for a connection.
			if(comboPooledDataSource == null){
				comboPooledDataSource =new ComboPooledDataSource();
				try {
					comboPooledDataSource.setDriverClass("com.mysql.jdbc.Driver");
					comboPooledDataSource.setJdbcUrl(getConnectionString("url"));
					comboPooledDataSource.setUser(getConnectionString("username"));
					comboPooledDataSource.setPassword(getConnectionString("password"));
				} catch (PropertyVetoException e) {
					e.printStackTrace();
				}
			}
			try {
				connection = comboPooledDataSource.getConnection();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}else if(type.equalsIgnoreCase("jndi")){
			// The environment is rebuilt on every jndi call but is only used while the context is
			// still null.
			Hashtable<String, String> hashTable = new Hashtable<String, String>();
			hashTable.put(Context.INITIAL_CONTEXT_FACTORY,getConnectionString("factory"));  
            hashTable.put(Context.PROVIDER_URL,getConnectionString("url"));  
			// A naming failure returns null and leaves the context null, so the next call tries to
			// build it again.
			if(context == null){
				try {
					context = new InitialContext(hashTable);
				} catch (NamingException e) {
					e.printStackTrace();
					return null;
				}
			}
			// The data source is looked up by the name setting only when the context exists and no
			// data source is cached yet.
			if(context !=null && dataSource == null){
				try {
					dataSource = (DataSource) context.lookup(getConnectionString("name"));
				} catch (NamingException e) {
					e.printStackTrace();
					return null;
				}
			}
			if(dataSource != null){
				try {
					connection = dataSource.getConnection();
				} catch (SQLException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		// Null when no branch produced a connection.
		return connection;
	}
	
	public String getDatabaseName(){
		// A connection is opened only while the name is still unknown; an SQL error leaves the
		// name null, so the next call asks the database again.
		if(StringUtils.isNullOrEmpty(databaseName)){
			Connection connection = getConnection();
			if(connection == null){
				Logger.write(LogLevel.Debug, "Get database connection failure!", true);
				return null;
			}
			try {
				databaseName = connection.getCatalog();
			} catch (SQLException e) {
				Logger.write(LogLevel.Debug, e.getMessage(), true);
			}
		}
		return databaseName;
	}
	
	/**
	 * Lists the tables with show tables and turns each table name into a model name with
	 * getModelName. Returns null when there is no connection, when the statement cannot be
	 * prepared, or when reading the rows fails.
	 */
	@Override
	public List<String> getModelNames() {
		Connection connection = getConnection();
		if(connection == null) return null;
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement("show tables;");
		} catch (SQLException e1) {
			e1.printStackTrace();
			// When preparing fails the connection is closed here, because the finally block below
			// runs only when a statement exists.
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		List<String> modelNames = null;
		if(statement != null){
			modelNames = new ArrayList<String>();
			ResultSet rs = null;
			try {
				rs = statement.executeQuery();
				while(rs.next()){
					modelNames.add(getModelName(rs.getString(1)));
				}
			} catch (SQLException e) {
				e.printStackTrace();
				// A list cut short is no answer.
				modelNames = null;
			}finally{
				// Result set, statement and connection are closed in that order, whether or not
				// the read failed.
				if(rs != null)
				try {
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
		}
		return modelNames;
	}
	
	/**
	 * 
	 * Load model from cache, saved model or database
	 */
	@Override
	public Model getModel(Connection connection,String modelName) {
		// Lookup order: the cache, then a model saved by Model.load, and only when both miss, the
		// table itself through the overload below.
		if(this.getModels().containsKey(modelName))
			return this.getModels().get(modelName);
		Model model = Model.load(this, modelName);
		if(model != null){
			// A loaded model gets this provider and is cached under model.getName(), the same key
			// the overload below uses.
			model.setProvider(this);
			this.getModels().put(model.getName(), model);
			return model;
		}
		// The overload reads the table and returns null when no such table exists, so this method
		// can return null as well.
		return getModel(connection, new Model(modelName));
	}

	/**
	 * Reads the model's table from the database: columns, primary key and foreign keys; the
	 * update time rides in the table comment. Null when there is no such table.
	 */
	@SuppressWarnings("resource")
	@Override
	public Model getModel(Connection connection, Model model) {
		// Only the name of the passed model is used; its fields and keys are discarded and a new
		// Model is built from the table.
		String modelName = model.getName();
		// Stays null unless the table is found.
		model = null;
		Date updateTime = null;
		PreparedStatement statement = null;
		try {
			// Schema and table name are written into the text, not bound; getDatabaseName opens
			// its own connection the first time it is needed.
			statement = connection.prepareStatement(String.format("select table_name,table_comment FROM INFORMATION_SCHEMA.TABLES where table_schema = '%s' and table_name='%s'", getDatabaseName(),getTableName(modelName,null)));
		} catch (SQLException e) {
			Logger.write(LogLevel.Debug, "Create preparedStatement failure!" + e.getMessage(),true);
		}
		// If preparing failed, statement is null, model stays null and the method returns null.
		if(statement != null){
			String tableName=null,modelComments=null,modelDescription = null;
			try {
				ResultSet rs = statement.executeQuery();
				// The schema and table name pin at most one row.
				if(rs.next()){
					tableName = rs.getString("table_name");
					modelComments = rs.getString("table_comment");
				}
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// An empty or null table name means no such table: nothing is built and null is
			// returned.
			if(!StringUtils.isNullOrEmpty(tableName)){
				ResultSet result = null;
				// REGEXP_COMMENT finds name:value attributes, with the name in group 1 and the
				// value in group 3. The text before the current match becomes the description, so
				// with several attributes it ends as everything before the last one.
				if(modelComments != null && !modelComments.trim().isEmpty()){
					Matcher commentsMatcher = REGEXP_COMMENT.matcher(modelComments.trim());
					while(commentsMatcher.find()){
						modelDescription = modelComments.substring(0,commentsMatcher.start()).trim();
						String name = commentsMatcher.group(1),value = commentsMatcher.group(3);
						if(name == null || name.isEmpty()||value==null||value.isEmpty())continue;
						// A value written as word(args) is cut to its leading word; for
						// updateTime:1234 the value 1234 is a number and becomes new Date(1234),
						// the time in milliseconds.
						Pattern pattern = Pattern.compile("^(\\w+)(\\([\\w=,'\"]+\\))?$");
						Matcher matcher = pattern.matcher(value);
						if(matcher.find()){
							value = matcher.group(1);
						}
						if(ATTR_UPDATE_TIME.equalsIgnoreCase(name) && StringUtils.isNumber(value))
							updateTime = new Date(Long.valueOf(value));
					}
				}
				// The model name comes from the real table name through getModelName, so its case
				// follows the database.
				model = new Model(this.getModelName(tableName));
				if(updateTime != null)
					model.setUpdateTime(updateTime);
				// With no attribute in the comment, the whole comment is the description.
				model.setDescription(StringUtils.isNullOrEmpty(modelDescription) ? modelComments : modelDescription);
				model.setProvider(this);
				// The prefix is blank when the table name equals the model name ignoring case,
				// otherwise it is the provider's prefix.
				model.setPrefix(tableName.equalsIgnoreCase(model.getName())?"":this.getPrefix());
				// One row per column, selected by the same schema and table name as the table
				// query above.
				String commandText = String.format("select \n"
						+ "	column_name,"     //The column in the table
						+ "	column_default,\n"  //Default value of the column
						+ "	is_nullable,\n"     //YES if the column is nullable, NO if not
						+ "	data_type,\n"       //The column data type, just the type, for example int. See column type for details
						+ "	column_type,\n"     //The full column type, for example: varchar(50)
						+ "	character_maximum_length,\n"  //The maximum character length if applicable, otherwise NULL (applicable to char and varchar)
						+ "	character_octet_length,\n"    //The maximum byte length if applicable, otherwise NULL. This number is the same as xx_length unless it's a multibyte character type, where xx_length is characters and this value is bytes (applicable to char and varchar)
						+ "	numeric_precision,\n"         //The numeric precision if applicable, otherwise NULL (int, decimal)
						+ "	numeric_scale,\n"             //The numeric scale if applicable, otherwise NULL (for example, decimal(8,2) gives 2 here)
						+ "	column_key,\n"                //PRI for primary keys, MUL for indexes, UNI for unique indexes
						+ "	extra,\n"                     //Extra information, for example auto_increment
						+ "	column_comment\n"           //Extra comment for storage
						+ "from\n"
						+ "	INFORMATION_SCHEMA.columns\n"
						+ "where\n"
						+ "  	table_schema='%s' \n"
						+ "	and table_name='%s'",getDatabaseName(),getTableName(modelName,null));
				try {
					result = connection.prepareStatement(commandText).executeQuery();
					while(result.next()){
						String dataType = result.getString("data_type");
						String columnName = result.getString("column_name");
						// getInt returns 0 for a NULL numeric_scale, as for string columns.
						int scale = result.getInt("numeric_scale");
						// The alias is the camel-case form of the column name, which is also the
						// key that Entity.getValue can match in insert and update.
						Field field = new Field(columnName,getFieldType(dataType,scale),model);
						field.setAlias(StringUtils.toCamelCase(columnName));
						// Integer and decimal columns take numeric_precision as their length and
						// the scale read above; getColumnType turns that length back into a type
						// when the table is written.
						if(field.getType() == DataType.Float || field.getType() == DataType.Integer){
							field.setLength(result.getInt("numeric_precision"));
							field.setScale(scale);
						}
						else if(field.getType() == DataType.Integer){
							field.setLength(result.getInt("numeric_precision"));
						}
						else if(field.getType() == DataType.String && !"text".equalsIgnoreCase(dataType)){
							field.setLength(result.getInt("character_maximum_length"));
						}
						// is_nullable holds YES or NO.
						field.setNullable(result.getString("is_nullable").equalsIgnoreCase("YES"));
						// An empty default, or the word null, leaves the field without a default.
						String defaultValue = result.getString("column_default");
						if(defaultValue != null)defaultValue = defaultValue.trim();
						if(defaultValue != null && !defaultValue.isEmpty() && !defaultValue.equalsIgnoreCase("null"))
							field.setDefaultValue(defaultValue);
						// The unit is Char when the byte and character lengths are equal,
						// otherwise Byte; varchar(50) in a four-byte charset reports 200 and 50
						// and gives Byte, in a one-byte charset both are 50 and give Char.
						if(field.getType() == DataType.String)
							field.setUnit(result.getInt("character_octet_length") == result.getInt("character_maximum_length")?Unit.Char:Unit.Byte);
						// The auto_increment flag is only read for integer columns.
						if(field.getType() == DataType.Integer && result.getString("extra").equalsIgnoreCase("auto_increment"))
							field.setAutoIncrement(true);
						// Enum items are read from column_type: enum('a','b') gives two items with
						// values a and b and no names.
						if(field.getType() == DataType.Enum){
							String columnType = result.getString("column_type");
							Pattern regexpEnum = Pattern.compile("enum\\((('\\S+'\\,?)*)\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
							Matcher matcher = regexpEnum.matcher(columnType);
							if(matcher.find() && matcher.groupCount() > 1){
								String group = matcher.group(1);
								Pattern regexpEnumValue = Pattern.compile("'([^']+)'");
								matcher = regexpEnumValue.matcher(group);
								while(matcher.find()){
									String value = matcher.group(1);
									EnumItem item = new EnumItem();
									item.setValue(value);
									field.addEnumItem(item);
								}
							}
						}
						// Column comments use the same name:value form as the table comment; only
						// encryption is acted on, and the description is the text before the first
						// attribute, or the whole comment when there is none.
						String comments = result.getString("column_comment");
						if(comments != null && !comments.isEmpty()){
							String description = null;
							Matcher commentsMatcher = REGEXP_COMMENT.matcher(comments);
							while(commentsMatcher.find()){
								if(StringUtils.isNullOrEmpty(description))
									description = comments.substring(0,commentsMatcher.start()).trim();
								String name = commentsMatcher.group(1),value = commentsMatcher.group(3);
								if(name == null || name.isEmpty()||value==null||value.isEmpty())continue;
								switch(name.toLowerCase()){
									case "encryption":
										field.setEncryption(Encryption.toEncryption(value));
									break;
								}
							}
							field.setDescription(StringUtils.isNullOrEmpty(description)?comments:description);
						}
						model.addField(field);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}finally {
					if(result != null)
					try {
						result.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				// Primary and foreign keys come from the JDBC metadata, not from column_key, and
				// are added once all fields are on the model.
				readKeys(connection, model, tableName);
			}
			try {
				statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// A model read from the database is cached and saved, so the next getModel by name finds
		// it without querying the table.
		if(model != null){
			this.getModels().put(model.getName(), model);
			model.save();
		}
		return model;
	}
	
	/**
	 * Reads the primary key and the foreign keys of the model's table through the JDBC metadata.
	 */
	protected void readKeys(Connection connection, Model model, String tableName){
		ResultSet result = null;
		DatabaseMetaData dbMeta = null;
		try {
			dbMeta = connection.getMetaData();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Without metadata the model keeps no keys; a metadata error is only printed.
		if(dbMeta != null){
			try {
				// Each row is one column of the primary key under its constraint name, so a
				// composite key gives several calls with the same name.
				result = dbMeta.getPrimaryKeys(null,null,tableName);
				while(result.next()){
					model.addPrimaryKey(result.getString("PK_NAME"), result.getString("COLUMN_NAME"));
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				if(result != null)
					try {
						result.close();
					} catch (SQLException e) {
						e.printStackTrace();
				}
			}
			// The keys that point at this table, then those that it holds.
			for(boolean exported : new boolean[]{true, false}){
				try {
					// Both lists go through addForeignKey with the same argument order; table
					// names are turned into model names, and the update and delete rules are the
					// JDBC short codes.
					result = exported ? dbMeta.getExportedKeys(null,null,tableName) : dbMeta.getImportedKeys(null,null,tableName);
					while(result.next()){
						model.addForeignKey(result.getString("FK_NAME"), 
								result.getString("PK_NAME"), 
								this.getModelName(result.getString("PKTABLE_NAME")),
								result.getString("PKCOLUMN_NAME"), 
								this.getModelName(result.getString("FKTABLE_NAME")), 
								result.getString("FKCOLUMN_NAME"),
								result.getShort("UPDATE_RULE"),
								result.getShort("DELETE_RULE"));
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}finally{
					if(result != null)
						try {
							result.close();
						} catch (SQLException e) {
							e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Creates the model's table, or, when the table is older than the model, adds the columns it
	 * lacks. Tables that its foreign keys reference are created first. Afterwards the model is
	 * cached and saved to its file.
	 */
	@Override
	public Result<?> saveModel(Model model){
		// The models that its foreign keys name live in this database too.
		for(ForeignKey fk : model.getForeignKeys().values()){
			// Self-references are skipped so that the model itself is not touched here.
			if(fk.getPkModel() != null && fk.getPkModel() != model)
				fk.getPkModel().setProvider(this);
		}
		Connection connection = getConnection();
		if(connection == null)
			return new Result<Object>(false, "Get database connection failure!");
		List<String> commands = new ArrayList<String>();
		try {
			// Re-reading the table also refreshes the cached copy; null means the table does not
			// exist yet.
			Model present = getModel(connection, new Model(model.getName()));
			if(present == null){
				// Before the create, each Export key that points at another model whose table is
				// missing and whose model object is at hand has that model saved first,
				// recursively; keys with no pkModel are skipped.
				for(ForeignKey fk : model.getForeignKeys().values()){
					if(fk.getType() == ForeignKey.Type.Export && !fk.getPkModelName().equalsIgnoreCase(model.getName())
							&& getModel(connection, new Model(fk.getPkModelName())) == null && fk.getPkModel() != null)
						saveModel(fk.getPkModel());
				}
				commands.addAll(getCreateCommands(model));
			}else if(present.getUpdateTime().getTime() < model.getUpdateTime().getTime()){
				commands.addAll(getUpgradeCommands(model, present));
			}
			// Commands run in order; the first SQLException ends the loop and comes back as a
			// failed Result with its message.
			for(String commandText : commands){
				Logger.debug("Executing : %s", commandText);
				PreparedStatement statement = connection.prepareStatement(commandText);
				statement.execute();
				statement.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return new Result<Object>(false, e.getMessage());
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// The cache is updated only on success, and the passed model replaces the copy that
		// getModel cached above.
		this.getModels().put(model.getName(), model);
		model.save();
		return new Result<Object>(true, null);
	}

	/**
	 * The statements that create the model's table.
	 */
	protected List<String> getCreateCommands(Model model){
		// One statement for the table; keys, indexes and foreign keys are inside it rather than
		// separate statements.
		List<String> commands = new ArrayList<String>();
		commands.add(getCreateTableString(model));
		return commands;
	}

	/**
	 * The statements that bring an older table up to the model: its new columns and update time.
	 */
	protected List<String> getUpgradeCommands(Model model, Model present){
		List<String> commands = new ArrayList<String>();
		for(Field field : model.getFields()){
			// Columns are matched by name; columns the table has and the model lacks, and changed
			// column types, are left as they are.
			if(present.getField(field.getName()) == null)
				commands.add(String.format("alter table \"%s\" add column %s", model.getTableName(), getColumnString(field)));
		}
		// The comment is rewritten even when no column is added, so it carries the model's update
		// time and the next saveModel finds the times equal.
		commands.add(String.format("alter table \"%s\" comment=%s", model.getTableName(), formatString(getTableComment(model))));
		return commands;
	}

	protected String getTableComment(Model model){
		// Description, a space, then updateTime:millis: description Orders with time 1234 gives
		// 'Orders updateTime:1234'; with no description the trim leaves 'updateTime:1234'.
		// getModel and prepareModels read the number back.
		return String.format("%s %s:%d", StringUtils.isNullOrEmpty(model.getDescription()) ? "" : model.getDescription(), ATTR_UPDATE_TIME, model.getUpdateTime().getTime()).trim();
	}

	private String getCreateTableString(Model model){
		// Items in order: columns, then each primary key, unique constraints, indexes and foreign
		// keys this table holds (Export keys), joined by a comma and a newline.
		List<String> items = new ArrayList<String>();
		for(Field field : model.getFields()){
			items.add(getColumnString(field));
		}
		for(PrimaryKey pk : model.getPrimaryKeys()){
			items.add(String.format("primary key (%s)", getColumnNames(pk.getFields())));
		}
		for(UniqueKey uk : model.getUniqueKeys()){
			items.add(String.format("constraint \"%s\" unique (%s)", uk.getName(), getColumnNames(uk.getFields())));
		}
		for(Index index : model.getIndexes()){
			List<String> indexFields = new ArrayList<String>();
			for(IndexField indexField : index.getFields()){
				// An index field is either a quoted column name or a parenthesised expression,
				// followed by its order when one is set: name with order desc gives "name" desc.
				String item = StringUtils.isNullOrEmpty(indexField.getExpression()) ? "\"" + indexField.getName() + "\"" : "(" + indexField.getExpression() + ")";
				indexFields.add(StringUtils.isNullOrEmpty(indexField.getOrder()) ? item : item + " " + indexField.getOrder());
			}
			items.add(String.format("%s \"%s\" (%s)", index.isUnique() ? "unique index" : "index", index.getName(), StringUtils.join(indexFields.toArray(), ",")));
		}
		for(ForeignKey fk : model.getForeignKeys().values()){
			if(fk.getType() != ForeignKey.Type.Export)
				continue;
			// Import keys are skipped: they describe keys held by other tables that point at this
			// one.
			items.add(String.format("constraint \"%s\" foreign key (\"%s\") references \"%s\" (\"%s\")",
					fk.getFkName(), fk.getFkFieldName(), getTableName(fk.getPkModelName(), null), fk.getPkFieldName()));
		}
		// The table comment carries the update time, so a later getModel knows which model version
		// built the table.
		return String.format("create table \"%s\" (\n\t%s\n) comment=%s", model.getTableName(), StringUtils.join(items.toArray(), ",\n\t"), formatString(getTableComment(model)));
	}

	protected String getColumnNames(List<Field> fields){
		// Quoted field names joined by commas: id and code give "id","code".
		List<String> names = new ArrayList<String>();
		for(Field field : fields){
			names.add("\"" + field.getName() + "\"");
		}
		return StringUtils.join(names.toArray(), ",");
	}

	/**
	 * Column definition: name, type, nullability, default, auto increment and comment (the
	 * description, with encryption:name when the field is encrypted).
	 */
	protected String getColumnString(Field field){
		// Clause order is name and type, not null, default, auto_increment, then the comment.
		StringBuilder builder = new StringBuilder("\"" + field.getName() + "\" " + getColumnType(field));
		if(!field.isNullable())
			builder.append(" not null");
		builder.append(getDefaultClause(field));
		if(field.isAutoIncrement())
			builder.append(" auto_increment");
		String comment = getColumnComment(field);
		// An empty comment adds no clause at all.
		if(!comment.isEmpty())
			builder.append(" comment " + formatString(comment));
		return builder.toString();
	}

	/**
	 * The column type of a field, by its data type and length.
	 */
	protected String getColumnType(Field field){
		int length = field.getLength();
		switch(field.getType()){
			case Integer:
				// Integer length picks the type: 1 to 3 give tinyint, 4 and 5 smallint, 6 to 10
				// int, and 0 or 11 and up bigint; length 10 gives int.
				return length > 0 && length < 4 ? "tinyint" : length > 0 && length < 6 ? "smallint" : length > 0 && length < 11 ? "int" : "bigint";
			case Float:
				// Without a length the column is decimal(18,6); with one it uses the field's own
				// scale, so length 10 with scale 2 gives decimal(10,2).
				return String.format("decimal(%d,%d)", length > 0 ? length : 18, length > 0 ? field.getScale() : 6);
			case Date:
				return "datetime";
			case Boolean:
				return "bit(1)";
			case Binary:
				return "longblob";
			case Enum:
				List<String> values = new ArrayList<String>();
				for(EnumItem item : field.getEnumItems()){
					// Each item adds its value, or its name when the value is empty, as a quoted
					// string.
					values.add(formatString(StringUtils.isNullOrEmpty(item.getValue()) ? item.getName() : item.getValue()));
				}
				return String.format("enum(%s)", StringUtils.join(values.toArray(), ","));
			default:
				// String and any other type: varchar for lengths 1 to 4000, text for 0 or more
				// than 4000, so a text column read back with length 0 is written as text again.
				return length > 0 && length <= 4000 ? String.format("varchar(%d)", length) : "text";
		}
	}

	/**
	 * The default of a column: the current time for a date, a number, 1 or 0, or a text; a
	 * function call other than the current time is left to the insert.
	 */
	protected String getDefaultClause(Field field){
		// Returns a clause starting with a space, or an empty string when no default applies, so
		// getColumnString can append it directly.
		String defaultValue = field.getDefaultValue();
		if(StringUtils.isNullOrEmpty(defaultValue))
			return "";
		// Date defaults such as now(), sysdate or CURRENT_TIMESTAMP, compared ignoring case and
		// with "()" removed, become getNowFunction().
		if(field.getType() == DataType.Date && defaultValue.trim().replaceAll("\\(\\)", "").matches("(?i)now|sysdate|current_timestamp|getdate"))
			return " default " + getNowFunction();
		// A non-numeric default for a number column gives no default clause.
		if(field.getType() == DataType.Integer || field.getType() == DataType.Float)
			return StringUtils.isNumber(defaultValue) ? " default " + defaultValue : "";
		// Boolean defaults go through ClassUtils.valueOf; a value it turns into true gives default
		// 1, any other value gives 0.
		if(field.getType() == DataType.Boolean)
			return " default " + (ClassUtils.valueOf(defaultValue, boolean.class).equals(true) ? "1" : "0");
		// Other values are quoted with formatString; a date default that is not a now function,
		// and a value ending in ')', give no clause.
		if(field.getType() != DataType.Date && !defaultValue.trim().endsWith(")"))
			return " default " + formatString(defaultValue);
		return "";
	}

	/**
	 * The description of a column, with encryption:name when the field is encrypted.
	 */
	protected String getColumnComment(Field field){
		// Description text, then ' encryption:' and the encryption's string form; with no
		// description the trim leaves just 'encryption:' and the value, which getModel reads back
		// through REGEXP_COMMENT.
		String comment = StringUtils.isNullOrEmpty(field.getDescription()) ? "" : field.getDescription();
		if(field.getEncryption() != null && field.getEncryption() != Encryption.None)
			comment += " encryption:" + field.getEncryption();
		return comment.trim();
	}
	
	/**
	 * Maps a MySQL data_type name to a DataType ignoring case; any other name, such as double or
	 * json, is logged as an error with its scale and treated as String. The scale argument is only
	 * used in that log line.
	 */
	private DataType getFieldType(String typeName,int scale){
		if("int".equalsIgnoreCase(typeName) 
				|| "tinyint".equalsIgnoreCase(typeName)
				|| "smallint".equalsIgnoreCase(typeName)
				|| "bigint".equalsIgnoreCase(typeName))
			return DataType.Integer;
		if("enum".equalsIgnoreCase(typeName))
			return DataType.Enum;
		if( "varchar".equalsIgnoreCase(typeName) 
				|| "text".equalsIgnoreCase(typeName) 
				|| "char".equalsIgnoreCase(typeName))
			return DataType.String;
		if("timestamp".equalsIgnoreCase(typeName) 
				|| "date".equalsIgnoreCase(typeName)
				|| "datetime".equalsIgnoreCase(typeName))
			return DataType.Date;
		if("decimal".equalsIgnoreCase(typeName))
			return DataType.Float;
		if("bit".equalsIgnoreCase(typeName))
			return DataType.Boolean;
		if("longblob".equalsIgnoreCase(typeName) || "blob".equalsIgnoreCase(typeName))
			return DataType.Binary;
		Logger.write(LogLevel.Error, "无法解析的类型" + typeName + ",scale:" + scale, true);
		return DataType.String;
	}
	
	/**
	 * Turns a comma list into the select list: one tab-indented line per column, written as
	 * table."name" with its alias and ending in a comma and newline. A name with a dot is resolved
	 * by parse on the part before the last dot, which returns the qualifier and its model. A null
	 * or empty list means *. Text that is not a model field is passed through unchanged.
	 */
	@Override
	public String parseFields(Model model,String fields,Map<String,ForeignKey> joinMap) throws ModelNotFoundException{
		CaseInsensitiveMap<String, Field> selectFields = new CaseInsensitiveMap<String, Field>();
		if(fields==null || fields.isEmpty()) fields = "*";
		StringBuilder builder = new StringBuilder();
		String[] array = fields.split(",");
		for(String field : array){
			int index = field.lastIndexOf(".");
			String fieldName = (index > 0 ? field.substring(index + 1) : field).trim();
			Model m = null;
			String tableName = null;
			if(index > 0){
				KeyValuePair<String,Model> keyValuePair = parse(field.substring(0,index),model,joinMap);
				if(keyValuePair != null){
					m = keyValuePair.getValue();
					// A key that differs from the model name is an alias and qualifies the column;
					// otherwise the model's table name does.
					if(!keyValuePair.getKey().equalsIgnoreCase(m.getName()))
						tableName = keyValuePair.getKey();
					else tableName = m.getTableName();
				}
			}else{
				m = model;
				tableName = m.getTableName();
			}
			if(m != null){
				// * expands to all fields of that model and then its foreign fields; a Field
				// object already among the map's values is skipped.
				if(fieldName.equals("*")){
					List<Field> fieldList = m.getFields();
					for(Field f:fieldList){
						if(selectFields.containsValue(f))continue;
						builder.append(String.format("\t%s.\"%s\"%s,\n",tableName,f.getName(),(f.getAlias()== null || f.getAlias().isEmpty() ? "" : " as \"" + f.getAlias() + "\"")));
						// Keyed by alias in a case-insensitive map.
						selectFields.put(f.getAlias(),f);
					}
					// A foreign field is qualified with its own model's table name, and its key
					// goes into joinMap once per primary table, so the select joins that table.
					for(ForeignField ff : m.getForeignFields()){
						Field f = ff.getForeignField();
						if(f == null || selectFields.containsValue(f))continue;
						builder.append(String.format("\t%s.\"%s\"%s,\n", f.getModel().getTableName(), f.getName(),(ff.getAlias()== null || ff.getAlias().isEmpty() ? "" : " as \"" + ff.getAlias() + "\"")));
						if(!selectFields.containsValue(f))selectFields.put(ff.getAlias(),f);
						ForeignKey fk = ff.getForeignKey();
						if(!joinMap.containsKey(fk.getPkModel().getTableName()))
							joinMap.put(fk.getPkModel().getTableName(), fk);
					}
				}else {
					String alias = null;
					// A trailing 'as x' sets the alias: code as c selects "code" as "c"; without
					// one the field's own alias is used.
					Matcher matcher = Pattern.compile("\\bas\\b",Pattern.CASE_INSENSITIVE).matcher(fieldName);
					if(matcher.find()){
						alias = fieldName.substring(matcher.end()).trim();
						fieldName = fieldName.substring(0,matcher.start()).trim();
					}
					Field f = m.getField(fieldName);
					if(f != null){
						if(StringUtils.isNullOrEmpty(alias) && !StringUtils.isNullOrEmpty(f.getAlias())) alias = f.getAlias();
						// The duplicate check comes after the alias is chosen, so a field already
						// selected is dropped even under a different alias.
						if(selectFields.containsValue(f))continue;
						builder.append(String.format("\t%s.\"%s\"%s,\n",tableName, f.getName(),StringUtils.isNullOrEmpty(alias)? "" : " as \"" + alias + "\""));
						selectFields.put(alias,f);
					}else{
						//Not a model field: pass the expression through as is
						builder.append(String.format("\t%s,\n",fieldName));
					}
				}
			}

		}
		// Removes the last comma and keeps the final newline, so the text placed before 'from'
		// ends cleanly.
		if(builder.length() > 0)
			builder.delete(builder.length()-2, builder.length() -1);
		return builder.toString();
	}
	
	/**
	 * The from, join and where part is built once and shared by the count and the select. With
	 * offset or limit non-zero it first counts the matches, runs the select only when the count is
	 * above zero, and pages it through getPageCommand; with both zero it selects every match in
	 * one query.
	 */
	@Override
	public <T> EntitySet<T> selects(Connection connection, Model model, String fields, String wheres, String orderby,
			int offset, int limit, Class<T> entityType) throws ModelNotFoundException {
		Map<String,ForeignKey> joinMap = new HashMap<String,ForeignKey>();
		List<Parameter> parameters = new ArrayList<Parameter>();
		String selectList = this.parseFields(model,fields, joinMap);
		String whereClause = parseWhere(model, wheres, joinMap,parameters);
		String orderBy = parseOrderBy(model, orderby,joinMap);
		StringBuilder builder = new StringBuilder();
		builder.append("from\n");
		builder.append("\t" + model.getTableName() + "\n");
		if(joinMap.size() > 0)
			builder.append(getJoinString(joinMap));
		if(whereClause.length() > 0){
			builder.append("where\n");
			builder.append(String.format("\t%s\n",whereClause));
		}
		PreparedStatement statement = null;
		EntitySet<T> entitySet = new EntitySet<T>(offset,limit);
		entitySet.setModel(model);
		// Offset 20 with limit 10 and 35 matches: the total is 35, the select ends in limit 20,10
		// and returns up to 10 rows.
		if(offset != 0 || limit != 0){
			StringBuilder sqlCountBuilder = new StringBuilder();
			sqlCountBuilder.append("select\n");
			sqlCountBuilder.append("\tcount(*)\n");
			sqlCountBuilder.append(builder.toString());
			try {
				statement = connection.prepareStatement(sqlCountBuilder.toString());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if(statement != null){
				try {
					// The count and the select bind the same parameter list in the same order,
					// because both use the same where text.
					for(int i=0;parameters.size() >0 && i < parameters.size(); i++){
						Parameter parameter = parameters.get(i);
						this.setParameter(statement, i + 1, parameter);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				ResultSet result = null;
				try {
					result = statement.executeQuery();
					if(result.next()){
						entitySet.setTotalCount(result.getLong(1));
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}finally {
					if(result != null)
					try {
						result.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				try {
					statement.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// On a paged call, zero matches skip the select and return an empty set that still carries
		// the total.
		if(entitySet.getTotalCount()>0 || (offset == 0 && limit == 0) ){
			StringBuilder sqlSelectBuilder = new StringBuilder();
			sqlSelectBuilder.append("select\n");
			sqlSelectBuilder.append(selectList);
			sqlSelectBuilder.append(builder.toString());
			// The count leaves the order out, which T-SQL refuses there.
			if(orderBy.length()>0){
				sqlSelectBuilder.append("order by \n");
				sqlSelectBuilder.append(orderBy);
			}
			if(offset != 0 || limit != 0)
				sqlSelectBuilder = new StringBuilder(getPageCommand(sqlSelectBuilder.toString(), orderBy.length() > 0, offset, limit));
			try {
				Logger.debug("Get %s,fields: %s,where: %s,order by: %s, offset : %d,limit : %d, Sql text: %s",model.getName(),fields,wheres,orderby,offset,limit,sqlSelectBuilder);
				statement = connection.prepareStatement(sqlSelectBuilder.toString());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if(statement != null){
				try {
					for(int i=0;parameters.size() >0 && i < parameters.size(); i++){
						Parameter parameter = parameters.get(i);
						this.setParameter(statement, i + 1, parameter);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				ResultSet result = null;
				try {
					result = statement.executeQuery();
					// Provider.read fills the set with rows of entityType.
					Provider.read(result, entitySet, model, entityType);
				} catch (SQLException e) {
					e.printStackTrace();
				}finally {
					if(result != null)
					try {
						result.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				try {
					statement.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return entitySet;
	}

	/**
	 * Builds the same query as selects and always pages it to one row with offset 0 and limit 1.
	 * With c equal to Entity.class the row is read as an Entity against the model, otherwise into
	 * c. Null when nothing was read or a step failed.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T select(Connection connection, Model model, String fields, String wheres, String orderBy, Class<T> c) throws ModelNotFoundException {
		Map<String,ForeignKey> joinMap = new HashMap<String,ForeignKey>();
		List<Parameter> parameters = new ArrayList<Parameter>();
		String selectList = this.parseFields(model,fields, joinMap);
		String whereClause = parseWhere(model, wheres, joinMap,parameters);
		String orderByClause = parseOrderBy(model, orderBy, joinMap);
		StringBuilder builder = new StringBuilder();
		builder.append("select\n");
		builder.append(selectList);
		builder.append("from\n");
		builder.append("\t" + model.getTableName() + "\n");
		if(joinMap.size() > 0)
			builder.append(getJoinString(joinMap));
		if(whereClause.length() > 0){
			builder.append("where\n");
			builder.append(String.format("\t%s\n",whereClause));
		}
		if(orderByClause.length() > 0){
			builder.append("order by \n");
			builder.append(orderByClause);
		}
		PreparedStatement statement = null;
		T entity = null;
		try {
			statement = connection.prepareStatement(getPageCommand(builder.toString(), orderByClause.length() > 0, 0, 1));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(statement != null){
			try {
				for(int i=0;parameters.size() >0 && i < parameters.size(); i++){
					Parameter parameter = parameters.get(i);
					this.setParameter(statement, i + 1, parameter);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ResultSet result = null;
			try {
				result = statement.executeQuery();
				entity = c.equals(Entity.class) ? (T) Provider.read(result, model) : Provider.read(result, c);
			} catch (SQLException e) {
				e.printStackTrace();
			}finally {
				if(result != null)
				try {
					result.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			try {
				statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return entity;
	}

	/**
	 * Returns null for any arguments.
	 */
	public <T> T get(Class<T> c,String wheres){
		return null;
	}
	
	/**
	 * Returns null for any arguments.
	 */
	public <T> T get(Model model,Class<T> c,String wheres){
		return null;
	}
	
	/**
	 * Validates the entity as a new row, builds an insert of the fields that have a value or a
	 * default, learns the new key (a uuid fetched beforehand, or the auto-increment key the driver
	 * returns), and reads the new row back by that key. The result is successful when a row was
	 * inserted, and carries the row as an Entity when it was read back.
	 */
	public Result<?> insert(Connection connection, Model model, Map<String, ?> entity) {
		Result<?> validateResult = model.validate(entity, true);
		if(!validateResult.isSuccess()){
			Logger.debug("Validate entity failure when insert,reason:" + validateResult.getMessage());
			return validateResult;
		}
			
		PreparedStatement statement = null;
		StringBuilder columnsBuilder = new StringBuilder();
		StringBuilder valuesBuilder = new StringBuilder();
		List<Parameter> parameters = new ArrayList<Parameter>();
		String idValue = null,generatedIDValue=null;
		Field idField = null;
		for(Field field : model.getFields()){
			// Level-code fields are never written by insert.
			if(field.isLevelCode())continue;
			String value = Entity.getValue(entity, field.getName(),field.getAlias());
			// An empty or missing value falls back to the field's default text, which may be a
			// function name handled below.
			if(StringUtils.isNullOrEmpty(value) && field.getDefaultValue() != null && !field.getDefaultValue().isEmpty())
				value = field.getDefaultValue();
			
			// An auto-increment integer column is left out even when a value is given, and becomes
			// the id field so that its generated key can be read back.
			if(field.getType() == DataType.Integer && field.isAutoIncrement()){
				
				idField = field;
				continue;
			}
			
				
			// Fields with neither a value nor a default are left out, so the database applies its
			// own default.
			if(value == null || value.isEmpty())continue;
			columnsBuilder.append("\"" + field.getName() + "\",");
			// For uuid-style values the first such field gets the placeholder '{:IDValue}', filled
			// with a value fetched before the insert, and becomes the id field; later ones call
			// getUuidFunction() inline.
			if(field.getType() == DataType.String && 
					value.trim().equalsIgnoreCase("sys_guid()") || value.trim().equalsIgnoreCase("newid()") || value.trim().equalsIgnoreCase("uuid()") ){
				
				if(idValue != null)
					valuesBuilder.append(getUuidFunction() + ",");
				else{
					valuesBuilder.append("'{:IDValue}',");
					idValue = getUuidFunction();
					idField = field;
				}
					
			}else if(value.trim().equalsIgnoreCase("now()") 
					|| value.trim().equalsIgnoreCase("sysdate") 
					|| value.trim().replaceAll("\\)|\\(", "")
					.equalsIgnoreCase("current_timestamp"))
				valuesBuilder.append(getNowFunction() + ",");
			else{
				// now(), sysdate and current_timestamp (with or without parentheses) are written
				// inline as getNowFunction(); every other value is bound as a parameter after
				// getFieldValue converts it for the field's type.
				valuesBuilder.append("?,");
				parameters.add(new Parameter(field.getName(),getFieldValue(field,value),field.getType(),field.getLength()));
			}
		}
		
		// Removes the trailing comma of each list.
		columnsBuilder.deleteCharAt(columnsBuilder.length()-1);
		valuesBuilder.deleteCharAt(valuesBuilder.length()-1);
		String commandText = String.format("insert into %s(%s) values(%s)",
								model.getTableName(),
								columnsBuilder.toString(),
								valuesBuilder.toString());
		// The uuid is fetched with select uuid() from dual and pasted into the quoted placeholder,
		// so the same key is known after the insert for the read-back.
		if(idValue != null){
			try {
				statement = connection.prepareStatement(getValueCommand(idValue));
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if(statement != null){
				ResultSet result = null;
				try {
					result = statement.executeQuery();
					if(result.next()){
						generatedIDValue = result.getString(1);
						commandText = commandText.replace("{:IDValue}", generatedIDValue);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}finally{
					if(result != null)
					try {
						result.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				try {
					statement.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			// RETURN_GENERATED_KEYS lets the driver return the auto-increment key from the insert
			// itself.
			statement = connection.prepareStatement(commandText, Statement.RETURN_GENERATED_KEYS);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		int result = 0;
		if(statement != null){
			try {
				for(int i=0;parameters.size() >0 && i < parameters.size(); i++){
					Parameter parameter = parameters.get(i);
					this.setParameter(statement, i + 1, parameter);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				result = statement.executeUpdate();
				// The new identity from the insert itself: a query of its own would run outside
				// the insert's scope on SQL Server.
				if(result > 0 && idField != null && idField.isAutoIncrement()){
					ResultSet rs = statement.getGeneratedKeys();
					if(rs.next())generatedIDValue = rs.getString(1);
					rs.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		Entity dataEntity = null;
		// The row is read back only when a key is known; the key is written into the where text,
		// quoted unless the id field is an integer, so id 42 gives table.id=42 and a uuid gives
		// table.id='value'.
		if(result > 0 && generatedIDValue != null){
			commandText = getSelectString(model, 
					model.getTableName() + "." + idField.getName() + "=" +
					String.format(idField.getType()==DataType.Integer ? "%s" : "'%s'", generatedIDValue),null);
			try {
				statement = connection.prepareStatement(commandText);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if(statement != null){
				ResultSet rs = null;
				try {
					rs = statement.executeQuery();
					dataEntity = Provider.read(rs);
				} catch (SQLException e) {
					e.printStackTrace();
				}finally{
					if(rs != null)
					try {
						rs.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				try {
					statement.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// A failed or missing read-back still gives success when the insert changed a row, with a
		// null return value.
		return new Result<Entity>(result > 0,null,dataEntity);
	}

	@Override
	public <T> Result<T> insert(Connection connection, Model model, T entity) {
		// Objects and maps go through the map insert; toResult then copies the read-back row into
		// the object.
		return toResult(insert(connection, model, toMap(entity)), model, entity);
	}

	/**
	 * A Map as it is, an object as the Entity of its fields.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, ?> toMap(Object entity) {
		// Maps are passed as they are, so a map entity is never converted.
		return entity instanceof Map ? (Map<String, ?>) entity : Entity.fromObject(entity);
	}

	/**
	 * The result for an object: the row the database returned is copied into its fields, but for
	 * the stored hash of an encrypted field, and the object is the return value.
	 */
	private static <T> Result<T> toResult(Result<?> result, Model model, T entity) {
		Object row = result.getReturnValue();
		// A map entity, or a result without a single Entity row, such as an update that matched
		// several rows and returned an EntitySet, is returned with no fields copied.
		if(row instanceof Entity && !(entity instanceof Map)){
			for(java.lang.reflect.Field f : ClassUtils.getFields(entity.getClass())){
				Field field = model.getField(f.getName());
				// Copied only for Java fields whose name is a key of the row, and only when no
				// model field has that name or that model field is not encrypted, so an encrypted
				// field keeps the value the object holds.
				if(((Entity)row).containsKey(f.getName()) && (field == null || field.getEncryption() == null || field.getEncryption() == Encryption.None))
					ClassUtils.setValue(f, entity, ((Entity)row).get(f.getName()));
			}
		}
		return new Result<T>(result.isSuccess(), result.getMessage(), entity, result.getErrors());
	}

	/**
	 * Validates the entity as a partial row and rewrites the where text. It sets each field that
	 * has a value, except primary-key fields and fields used in the where, and adds the
	 * primary-key values to the where. It then runs the update and selects the rows that the where
	 * names.
	 */
	public Result<?> update(Connection connection, Model model, Map<String, ?> entity, String wheres) throws ModelNotFoundException {
		Result<?> validateResult = model.validate(entity, false);
		if(!validateResult.isSuccess()){
			Logger.debug("Validate entity failure when update,reason:" + validateResult.getMessage());
			return validateResult;
		}
		Map<String,ForeignKey> joinMap = new HashMap<String,ForeignKey>();
		List<Parameter> parameters = new ArrayList<Parameter>();
		List<Field> whereFields = new ArrayList<Field>();
		StringBuffer whereBuffer = new StringBuffer();
		if(wheres != null && !wheres.isEmpty()){
			// REGEXP_WHERE finds braced tokens: {name} or {alias.name} is a field, {:value} an
			// inline value and {?value} a bound value. A value token belongs to the field named by
			// the last field token before it, so {code}={?A1} becomes table."code"=? with A1 bound
			// as a code parameter.
			Matcher matcher = REGEXP_WHERE.matcher(wheres);
			Field field = null;
			while(matcher.find()){
				String group = matcher.group();
				// An escaped \} inside a token becomes }, and the outer braces are then removed.
				group = group.replaceAll("(\\\\})", "}");
				group = group.substring(1,group.length()-1);
				if(group.startsWith(":")){
					String replacement = group.substring(1);
					if(field != null){
						// A value wrapped in matching quotes is unwrapped: for {:'x'} the text
						// between the quotes, x, is taken.
						if(Pattern.matches("^('|\")(.|\\s)*\\1", replacement))
							replacement = group.substring(2,group.length()-1);
						// Inline values become SQL literals through formatFieldValue; both kinds
						// add the field to whereFields, so that field is not also set by the
						// update.
						replacement = formatFieldValue(field,replacement);
						whereFields.add(field);
					}
					// Before any field token, a value is written as it stands: {:...} keeps its
					// quotes and {?...} gets no '?' and no parameter.
					matcher.appendReplacement(whereBuffer, Matcher.quoteReplacement(replacement));
					continue;
				}
				if(group.startsWith("?")){
					String replacement = group.substring(1);
					if(field != null){
						if(Pattern.matches("^('|\")(.|\\s)*\\1", replacement))
							replacement = group.substring(2,group.length()-1);
						parameters.add(new Parameter(field.getName(),getFieldValue(field,replacement),field.getType(),field.getLength()));
						replacement = "?";
						whereFields.add(field);
					}
					matcher.appendReplacement(whereBuffer, Matcher.quoteReplacement(replacement));
					continue;
				}
				// A dotted name is resolved by parse as in parseFields; when the model is found
				// but the field is not, field becomes null and the token's own text stays in the
				// where.
				int index = group.lastIndexOf(".");
				String fieldName = (index > 0 ? group.substring(index + 1) : group);
				Model m = null;
				String tableName = null;
				if(index > 0){
					KeyValuePair<String,Model> keyValuePair = parse(group.substring(0,index),model,joinMap);
					if(keyValuePair != null){
						m = keyValuePair.getValue();
						if(!keyValuePair.getKey().equalsIgnoreCase(m.getName()))
							tableName = keyValuePair.getKey();
						else tableName = m.getTableName();
					}
				}else{
					m = model;
					tableName = m.getTableName();
				}
				String replacement= group;
				if(m!=null){
					field = m.getField(fieldName);
					if(field != null)
						replacement = tableName + ".\"" + field.getName() + "\"";
				}
				matcher.appendReplacement(whereBuffer, Matcher.quoteReplacement(replacement));
			}
			matcher.appendTail(whereBuffer);
		}
		StringBuilder builder = new StringBuilder();
		// A join makes a multi-table update, so the where is tied to each row it updates.
		builder.append("update " + getJoinedTable(model, joinMap) + " set \n");
		// Length before the set list, used below to tell whether any column was set.
		int setLength = builder.length();
		List<Parameter> valueParameters = new ArrayList<Parameter>();
		List<String> whereList = new ArrayList<String>();
		for(Field field : model.getFields()){
			
			String value = Entity.getValue(entity, field.getName(),field.getAlias());
			// Fields without a value, and fields already used in the where, are not set.
			if(whereFields.contains(field) || value == null || value.isEmpty())continue;
			// A primary-key field is never set: its value is added to the where as table."name"=?
			// and bound after the where's own parameters.
			if(field.getPrimaryKey() != null){
				whereList.add(model.getTableName() + ".\"" + field.getName() + "\"=?");
				whereFields.add(field);
				parameters.add(new Parameter(field.getName(), getFieldValue(field, value), field.getType(), field.getLength()));
				continue;
			}
			builder.append("\t" + model.getTableName() + ".\"" + field.getName() + "\"=");
			// Function values are written inline as in insert; here a field of any type may take
			// the uuid function.
			if(value.trim().equalsIgnoreCase("sys_guid()") || value.trim().equalsIgnoreCase("newid()") || value.trim().equalsIgnoreCase("uuid()") ){
				builder.append(getUuidFunction() + ",\n");
			}else if(value.trim().equalsIgnoreCase("now()") 
					|| value.trim().equalsIgnoreCase("sysdate") 
					|| value.trim().replaceAll("\\)|\\(", "")
					.equalsIgnoreCase("current_timestamp")){
				builder.append(getNowFunction() + ",\n");
			}else{
				builder.append("?,\n");
				valueParameters.add(new Parameter(field.getName(),getFieldValue(field,value),field.getType(),field.getLength()));
			}
		}
		
		// When nothing is left to set, a failure is returned before any SQL runs.
		if(builder.length() == setLength)
			return new Result<Object>(false, "No field to update.");
		// Removes the last comma, which sits before the final newline.
		builder.deleteCharAt(builder.length()-2);
		builder.append("\n");
		// A user where is parenthesised and joined to the key conditions with and: where (x) plus
		// key id gives (x) and t."id"=?.
		if(whereBuffer.length() > 0 || whereList.size() > 0){
			builder.append("where\n");
			String whereTab="\t";
			if(whereList.size()>0){
				if(whereBuffer.length()>0){
					whereBuffer.insert(0, "(");
					whereBuffer.append(")\n " + whereTab + " and ");
				}
				whereBuffer.append(StringUtils.join(whereList.toArray(), "\n" + whereTab + "and "));
			}
			builder.append(getJoinedWhere(model, joinMap, whereBuffer.toString()));
		}
		
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement(builder.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		int result = 0;
		if(statement != null){
			try {
				// Set-list parameters are bound first and where parameters after them, matching
				// the order of the '?' marks in the text.
				int index = 1;
				for(int i=0;valueParameters.size() >0 && i < valueParameters.size(); i++){
					Parameter parameter = valueParameters.get(i);
					this.setParameter(statement, i + index, parameter);
				}
				index += valueParameters.size();
				for(int i=0;parameters.size() >0 && i < parameters.size(); i++){
					Parameter parameter = parameters.get(i);
					this.setParameter(statement, i + index, parameter);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				result = statement.executeUpdate();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// The rows are read back with the same where and joins and only the where parameters
		// bound, so they hold the values after the update.
		EntitySet<Entity> entitySet = new EntitySet<Entity>(0,0,model);
		try {
			statement = connection.prepareStatement(getSelectString(model, whereBuffer.toString(), joinMap));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(statement != null){
			ResultSet rs = null;
			try {
				for(int i=1;parameters.size() >0 && i <= parameters.size(); i++){
					Parameter parameter = parameters.get(i-1);
					this.setParameter(statement, i, parameter);
				}
				rs = statement.executeQuery();
				Provider.read(rs, entitySet, model, Entity.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				if(rs != null)
					try {
						rs.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
			}
			try {
				statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// One row read back gives an Entity, several give an EntitySet; no rows read back, or no
		// row updated, give a bare success flag.
		if(result > 0){
			if(entitySet.size() > 1)
				return new Result<EntitySet<Entity>>(true,null,entitySet);
			if(entitySet.size() == 1)
				return new Result<Entity>(true,null,(Entity)entitySet.get(0));
		}
		
		return new Result<Object>(result > 0,null);
	}

	@Override
	public <T> Result<T> update(Connection connection, Model model, T entity, String wheres) throws ModelNotFoundException {
		// Same path as insert for objects: the map update, then toResult copies a single read-back
		// row into the object.
		return toResult(update(connection, model, toMap(entity), wheres), model, entity);
	}

	/**
	 * True only when the entity has a value for at least one primary-key column and count finds a
	 * row with those values, written as literals by formatFieldValue; with no key values it
	 * returns false without a query.
	 */
	public boolean exists(Connection connection, Model model, Map<String, ?> entity) throws ModelNotFoundException {
		List<String> wheres = new ArrayList<String>();
		List<Field> whereFields = new ArrayList<Field>();
		for(PrimaryKey pk : model.getPrimaryKeys()){
			for(Field field : pk.getFields()){
				String value = Entity.getValue(entity, field.getName(),field.getAlias());
				if(whereFields.contains(field) || value == null || value.isEmpty())continue;
				wheres.add(model.getTableName() + "." + field.getName() + "=" + formatFieldValue(field, value));
				whereFields.add(field);
			}
		}
		return wheres.size() > 0 && this.count(connection, model, StringUtils.join(wheres.toArray(), " and ")) > 0;
	}

	@Override
	public <T> boolean exists(Connection connection, Model model, T entity) throws ModelNotFoundException {
		return exists(connection, model, toMap(entity));
	}

	/**
	 * Deletes by a where text parsed as in selects; getDeleteCommand gives 'delete t from t' plus
	 * any joins, so only the model's own table loses rows. With an empty where no clause is added
	 * and every row of the table is deleted. Success means more than zero rows, and the count is
	 * the return value.
	 */
	@Override
	public Result<Integer> delete(Connection connection, Model model,String wheres) throws ModelNotFoundException {
		Map<String,ForeignKey> joinMap = new HashMap<String,ForeignKey>();
		List<Parameter> parameters = new ArrayList<Parameter>();
		String whereClause = parseWhere(model, wheres, joinMap,parameters);
		StringBuilder builder = new StringBuilder();
		// A join makes a multi-table delete of this table's rows alone.
		builder.append(getDeleteCommand(model, joinMap));
		if(whereClause.length() > 0){
			builder.append("where\n");
			builder.append(getJoinedWhere(model, joinMap, whereClause));
		}
		
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement(builder.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		int result = 0;
		if(statement != null){
			try {
				for(int i=0;parameters.size() >0 && i < parameters.size(); i++){
					Parameter parameter = parameters.get(i);
					this.setParameter(statement, i + 1, parameter);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				result = statement.executeUpdate();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return new Result<Integer>(result > 0,null,result);
	}

	/**
	 * Deletes the row that the entity's primary key values name, within the where text if any.
	 */
	@Override
	public <T> Result<Integer> delete(Connection connection, Model model, T entity, String wheres) throws ModelNotFoundException {
		Map<String, ?> map = toMap(entity);
		List<String> keys = new ArrayList<String>();
		for(PrimaryKey pk : model.getPrimaryKeys()){
			for(Field field : pk.getFields()){
				// Each key column with a value adds table."name"=literal, joined with and.
				String value = Entity.getValue(map, field.getName(), field.getAlias());
				if(!StringUtils.isNullOrEmpty(value))
					keys.add(model.getTableName() + ".\"" + field.getName() + "\"=" + formatFieldValue(field, value));
			}
		}
		// Without any key value nothing is deleted, instead of deleting by the where text alone.
		if(keys.size() == 0)
			return new Result<Integer>(false, "No primary key value to delete by.", 0);
		String keyWheres = StringUtils.join(keys.toArray(), " and ");
		// The key conditions and the where text are each parenthesised and joined with and, so an
		// or inside the where cannot widen the delete beyond the key.
		return delete(connection, model, StringUtils.isBlankString(wheres) ? keyWheres : "(" + keyWheres + ") and (" + wheres + ")");
	}

	@Override
	public <T> Result<T> query(Connection connection, String sqlText, Class<T> c, Object[] parameters) throws SQLException, QueryParseException {
		// Raw SQL text is run as QueryType.Text through execute with positional parameters.
		return execute(connection, sqlText, QueryType.Text, c, parameters);
	}

	/**
	 * Builds the same from, join and where part as selects and returns count(*); 0 when preparing
	 * or running fails.
	 */
	@Override
	public long count(Connection connection, Model model, String wheres) throws ModelNotFoundException {
		Map<String,ForeignKey> joinMap = new HashMap<String,ForeignKey>();
		List<Parameter> parameters = new ArrayList<Parameter>();
		String whereClause = parseWhere(model, wheres, joinMap,parameters);
		StringBuilder builder = new StringBuilder();
		builder.append("select\n");
		builder.append("\tcount(*)\n");
		builder.append("from\n");
		builder.append("\t" + model.getTableName() + "\n");
		if(joinMap.size() > 0)
			builder.append(getJoinString(joinMap));
		if(whereClause.length() > 0){
			builder.append("where\n");
			builder.append(String.format("\t%s\n",whereClause.toString()));
		}
		long count = 0;
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement(String.format("%s",builder.toString()));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(statement != null){
			try {
				for(int i=0;parameters.size() >0 && i < parameters.size(); i++){
					Parameter parameter = parameters.get(i);
					this.setParameter(statement, i + 1, parameter);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ResultSet result = null;
			try {
				result = statement.executeQuery();
				if(result.next()){
					count =  result.getLong(1);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}finally {
				if(result != null){
				try {
					result.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				}
			}
			try {
				statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return count;
	}
	
	/**
	 * The table an update or delete names: with a join, the multi-table form.
	 */
	protected String getJoinedTable(Model model, Map<String, ForeignKey> joinMap){
		// Table orders with a join gives 'orders', a newline, then getJoinString's join lines.
		return model.getTableName() + (joinMap.size() > 0 ? "\n" + getJoinString(joinMap) : "");
	}

	/**
	 * The start of a delete of the model's rows.
	 */
	protected String getDeleteCommand(Model model, Map<String, ForeignKey> joinMap){
		// For table t with no joins: 'delete t from t' and a newline.
		return String.format("delete %s from %s\n", model.getTableName(), getJoinedTable(model, joinMap));
	}

	/**
	 * The where of an update or delete; the multi-table form needs nothing more.
	 */
	protected String getJoinedWhere(Model model, Map<String, ForeignKey> joinMap, String where){
		return where;
	}

	/**
	 * A page of the rows of a select.
	 */
	protected String getPageCommand(String sqlText, boolean ordered, int offset, int limit){
		// MySQL form 'limit offset,count' appended after the text; ordered is not used here.
		// Offset 20 with limit 10 adds a tab and 'limit 20,10'.
		return sqlText + String.format("\tlimit %d,%d", offset, limit);
	}

	protected String getUuidFunction(){
		// Function text written inline by insert and update for uuid-style values, and fetched by
		// insert through getValueCommand.
		return "uuid()";
	}

	protected String getNowFunction(){
		// Function text written for now-style values in inserts, updates and column defaults.
		return "current_timestamp()";
	}

	protected String getValueCommand(String expression){
		// uuid() gives 'select uuid() from dual', a one-row query whose single column insert
		// reads.
		return "select " + expression + " from dual";
	}

	@Override
	public String formatDate(String dateString){
		// now(), compared ignoring case, passes through as now().
		if(dateString.equalsIgnoreCase("now()"))
			return "now()";
		Date date = DateUtils.valueOf(dateString);
		if(date!=null){
			// A date DateUtils can parse is printed as yyyy-MM-dd HH:mm:ss and read back by
			// str_to_date with the matching MySQL pattern; anything it cannot parse is returned
			// unchanged.
			return "str_to_date('" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date) + "','%Y-%m-%d %H:%i:%s')";
		}else
			return dateString;
	}
	public static void main(String[] args) {
	}


	@Override
	public <T> EntitySet<T> selects(Connection connection, Query query, Class<T> c, Parameter[] parameters) {
		// Runs the query text unpaged with the values declare builds; SQL and parse errors are
		// logged with the query name and give null.
		try {
			return selects(connection, query.getText(), 0, 0, c, declare(query, parameters));
		} catch (SQLException | QueryParseException e) {
			Logger.error("Query %s failure,%s", query.getName(), e.getMessage());
			return null;
		}
	}

	@Override
	public <T> T select(Connection connection, Query query, Class<T> c, Parameter[] parameters) {
		// Same as the query selects above, returning one object or null on error.
		try {
			return select(connection, query.getText(), c, declare(query, parameters));
		} catch (SQLException | QueryParseException e) {
			Logger.error("Query %s failure,%s", query.getName(), e.getMessage());
			return null;
		}
	}

	@Override
	public <T> Result<T> query(Connection connection, Query query, Class<T> c, Parameter[] parameters) throws SQLException, QueryParseException {
		// Like the text query, but the query's own type is passed to execute.
		return execute(connection, query.getText(), query.getType(), c, declare(query, parameters));
	}

	@Override
	public <T> T select(Connection connection, String sqlText, Class<T> c, Object[] parameters) throws SQLException, QueryParseException {
		// Asks selects for offset 0 and limit 1, which also runs a count query, and returns the
		// first row or null.
		EntitySet<T> rows = selects(connection, sqlText, 0, 1, c, parameters);
		return rows.size() > 0 ? rows.get(0) : null;
	}

	/**
	 * The rows of sql text (see prepareStatement) in c; a page (offset, limit) also counts all.
	 */
	@Override
	public <T> EntitySet<T> selects(Connection connection, String sqlText, int offset, int limit, Class<T> c,
			Object[] parameters) throws SQLException, QueryParseException {
		// An offset and limit of 0 mean one unpaged query with no count.
		EntitySet<T> rows = new EntitySet<T>(offset, limit);
		PreparedStatement statement;
		ResultSet rs;
		if(offset != 0 || limit != 0){
			// A trailing order by is left out of the count.
			Matcher orderBy = Pattern.compile("(?is)\\border\\s+by\\s[^)]*$").matcher(sqlText);
			boolean ordered = orderBy.find();
			// The count wraps the text as a derived table: 'select a from t order by a' is counted
			// as 'select count(*) from (select a from t ) t'. An order by followed by a ')' lies
			// inside parentheses and stays in the text.
			statement = prepareStatement(connection, "select count(*) from (" + (ordered ? sqlText.substring(0, orderBy.start()) : sqlText) + ") t", QueryType.Text, parameters, new ArrayList<Parameter>());
			rs = statement.executeQuery();
			if(rs.next())
				rows.setTotalCount(rs.getLong(1));
			statement.close();
			// The paged text keeps its order by.
			sqlText = getPageCommand(sqlText, ordered, offset, limit);
		}
		statement = prepareStatement(connection, sqlText, QueryType.Text, parameters, new ArrayList<Parameter>());
		rs = statement.executeQuery();
		// Rows are read into c with no model attached.
		Provider.read(rs, rows, null, c);
		statement.close();
		return rows;
	}

	/**
	 * The tables of this database as models that carry only their name and update time.
	 */
	@Override
	public Map<String, Model> prepareModels() {
		// Null when no connection can be had.
		Connection connection = getConnection();
		if(connection == null)
			return null;
		// Case-insensitive keys, so a lookup by model name ignores case.
		Map<String, Model> models = new CaseInsensitiveMap<String, Model>();
		try {
			PreparedStatement statement = connection.prepareStatement(getTableCommentsCommand());
			ResultSet rs = statement.executeQuery();
			while(rs.next()){
				Model model = new Model(getModelName(rs.getString(1)));
				// The time is taken from updateTime:digits anywhere in the comment, with spaces or
				// tabs allowed around the colon; 'Orders updateTime:1234' gives time 1234, and a
				// comment without it leaves setUpdateTime uncalled.
				Matcher matcher = Pattern.compile(ATTR_UPDATE_TIME + "[ \\t]*:[ \\t]*(\\d+)").matcher(rs.getString(2) == null ? "" : rs.getString(2));
				if(matcher.find())
					model.setUpdateTime(new Date(Long.valueOf(matcher.group(1))));
				model.setProvider(this);
				models.put(model.getName(), model);
			}
			rs.close();
			statement.close();
		} catch (SQLException e) {
			// An SQL error is only printed, and the models read so far are returned.
			e.printStackTrace();
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return models;
	}

	/**
	 * The tables of this database with their comments: name, then comment.
	 */
	protected String getTableCommentsCommand(){
		// database() limits the list to the connection's current schema, while getModel filters by
		// getDatabaseName().
		return "select table_name,table_comment from INFORMATION_SCHEMA.TABLES where table_schema = database()";
	}

	@Override
	public Document getDocument(DocumentType documentType) {
		return null;
	}

	@Override
	public Where createWhere() {
		return new MySqlWhere();
	}

	/**
	 * MySQL keeps no query packages: there are none to compare with the files.
	 */
	@Override
	public Map<String, QueryPackage> prepareQueryPackages() throws SQLException {
		// An empty map, never null, so callers can iterate it.
		return new CaseInsensitiveMap<String, QueryPackage>();
	}

	@Override
	public QueryPackage getQueryPackage(Connection connection, String packageName) {
		return null;
	}

	@Override
	public String getStringValue(Object value) {
		// Turns a Java value into SQL literal text: null as null, booleans as 1 or 0, numbers as
		// written, dates through formatDate as a str_to_date call, and anything else quoted by
		// formatString.
		if(value == null)
			return "null";
		if(value instanceof Boolean)
			return (Boolean)value ? "1" : "0";
		if(value instanceof Number)
			return value.toString();
		if(value instanceof Date)
			return formatDate(DateUtils.format((Date)value, "yyyy-MM-dd HH:mm:ss"));
		return formatString(String.valueOf(value));
	}

	@Override
	public String formatFieldName(String tableName, String filedName) {
		// orders and id give orders."id"; only the field name is quoted.
		return String.format("%s.\"%s\"", tableName, filedName);
	}

	@Override
	public Query createQuery(QueryType type, String name, String text) {
		return new Query(type, name, text);
	}

}
