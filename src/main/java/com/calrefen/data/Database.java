/*
 * Static facade that loads database providers from the application configuration and forwards data
 * operations to one of them. On first use, or on init, the /config/database element is read. Each
 * provider child of a known type is built by reflection, filled from its attributes, given its
 * models and query packages, and stored by name in a case-insensitive map, while the
 * default-provider attribute picks the default. Nearly every other method resolves the default
 * provider through getDefaultProvider and calls the same-named provider method. When no default
 * resolves, most of them log one error and return a fallback that depends on the return type:
 * null, a failed Result, false or 0, or they throw.
 */
package com.calrefen.data;

import com.calrefen.Config;
import com.calrefen.Path;
import com.calrefen.Result;
import com.calrefen.annotations.test.Test;
import com.calrefen.annotations.test.TestMethod;
import com.calrefen.log.LogLevel;
import com.calrefen.log.Logger;
import com.calrefen.utils.ClassUtils;
import com.calrefen.utils.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Holds only static state and has no instance members, so all callers in the process share the
 * same provider map and default.
 */
@Test("数据库访问类")
public class Database {
	/**
	 * One text serves both as the logged error and as the message inside the failed Result objects
	 * that the write and query methods return, so a caller sees the same wording in the log and in
	 * the result.
	 */
	private static final String DEFAULT_PROVIDER_NOT_FOUND="Can't found default database provider,Get connection failure!";
	/**
	 * Public placeholder token with the same text as the table-name prefix in the TestMethod SQL
	 * samples below, for example {$prefix}log; it is declared here, and this class does not read
	 * it.
	 */
	public static final String VAR_PREFIX = "{$prefix}";
	/**
	 * Reset to null at the start of every load and set only when a loaded provider's name matches
	 * defaultProviderName, so it never points at a provider from an earlier load.
	 */
	private static Provider defaultProvider = null;
	
	/**
	 * The default-provider attribute of the last load; while it names a provider, no other one
	 * stands in for it.
	 */
	private static String defaultProviderName = null;
	
	/**
	 * Stays null until the first load. Keys are compared without regard to case, so "MySql" and
	 * "mysql" find the same entry, and a second provider element with the same name replaces the
	 * first. Each load assigns a new map, so a map a caller obtained earlier keeps the old
	 * providers.
	 */
	private static Map<String, Provider> providers;
	
	/**
	 * The first call reads the configuration; later calls return the same map until init replaces
	 * it. A load holds the class lock, so other threads wait for it instead of seeing a map that
	 * is still being filled.
	 */
	public static synchronized Map<String, Provider> getProviders() {
		if (providers == null)
			loadProviders();
		// The map is returned as is, not copied, so an entry a caller adds or removes is seen by
		// getProvider and getDefaultProvider until the next init replaces the map.
		return providers;
	}
	
	/**
	 * Looks up a provider by its configured name, ignoring case. The lookup may trigger the first
	 * configuration load through getProviders. An unknown name gives null, and nothing is logged.
	 */
	public static Provider getProvider(String name) {
		return getProviders().get(name);
	}
	
	/**
	 * Resolution order: the configured default, else, when none is configured, any loaded
	 * provider, else null. Every delegating method goes through here, so a missing or empty
	 * configuration surfaces at this point.
	 */
	public static synchronized Provider getDefaultProvider() {
		// Reads the field directly instead of calling getProviders. Both methods hold the same
		// class lock, so the lazy first load still happens only once.
		if (providers == null)
			loadProviders();
		if (defaultProvider != null)
			return defaultProvider;
		// With no configured default, the first entry the map yields is used. CaseInsensitiveMap
		// iterates in hash order, so with several providers this is not necessarily the first
		// provider written in the config file. A configured default that failed to load leaves
		// null, not another database.
		if (providers.size() > 0 && StringUtils.isNullOrEmpty(defaultProviderName))
			return providers.values().iterator().next();
		// Reached when the map is empty, or when a default name is configured but no loaded
		// provider carries that name, for example because its type attribute was unknown or its
		// name attribute was empty.
		return null;
	}
	
	/**
	 * Unlike the other getModel overloads, this one uses the named provider and never falls back
	 * to the default. It returns null silently for an unknown provider name. Because the method is
	 * synchronized, the class lock is held for the whole provider call, and every other thread
	 * that reaches getDefaultProvider waits until it returns.
	 */
	public static synchronized Model getModel(String providerName, String name) throws SQLException {
		Provider provider = getProvider(providerName);
		if (provider != null)
			return provider.getModel(name);
		return null;
	}
	
	/**
	 * Forces a fresh read of the configuration. It replaces the map and clears the default even
	 * when a load has already happened. Provider objects that callers obtained earlier stay
	 * usable, but they are no longer reachable through this class.
	 */
	public static synchronized void init() {
		loadProviders();
	}
	
	/**
	 * Not synchronized itself; it is reached only from getProviders, getDefaultProvider and init,
	 * which all hold the class lock. All three fields are reset first, so a configuration without
	 * a database element ends with an empty map and no default, and nothing is logged in that
	 * case.
	 */
	private static void loadProviders() {
		providers = new CaseInsensitiveMap<>();
		defaultProvider = null;
		defaultProviderName = null;
		Node databaseNode = Config.selectSingleNode("/config/database");
		if (databaseNode != null) {
			// dom4j returns null for a missing attribute. The fallback in getDefaultProvider
			// treats null and an empty string the same way: both let any loaded provider serve as
			// the default.
			defaultProviderName = ((Element) databaseNode).attributeValue("default-provider");
			// A relative path, so only provider elements that are direct children of the database
			// element are read.
			List<?> providerNodes = databaseNode.selectNodes("provider");
			String type, name, value;
			Provider provider;
			for (int i = 0; i < providerNodes.size(); i++) {
				// Cleared on each pass, so an element with an unknown type cannot reuse the
				// instance built for the element before it.
				provider = null;
				Element providerNode = (Element) providerNodes.get(i);
				// The type is compared without regard to case. A missing or unrecognised type
				// leaves provider null, and the element is skipped without a log entry.
				type = providerNode.attributeValue("type");
				try {
					// Implementation classes are resolved by name only when an element asks for
					// that type, so a configuration that uses only mysql never loads the Oracle or
					// SQL Server classes.
					if ("oracle".equalsIgnoreCase(type))
						provider = (Provider) ClassUtils
								.createInstance(Class.forName("com.calrefen.data.oracle.OracleProvider"));
					else if ("mysql".equalsIgnoreCase(type))
						provider = (Provider) ClassUtils
								.createInstance(Class.forName("com.calrefen.data.mysql.MySqlProvider"));
					else if ("sqlserver".equalsIgnoreCase(type))
						provider = (Provider) ClassUtils
								.createInstance(Class.forName("com.calrefen.data.sqlserver.SqlServerProvider"));
				} catch (ClassNotFoundException e) {
					// A missing implementation class only prints a stack trace; loading goes on
					// with the next element, and when it is the default, there is none.
					e.printStackTrace();
				}
				
				if (provider != null) {
					// Every attribute is walked, including type, which is stored through setType
					// in its written case. Attribute names are matched without regard to case, so
					// Connection-String works too. Any other attribute goes to setAttribute under
					// its original name. debug is true only for the text "true" in any case; any
					// other value gives false.
					List<?> attributes = providerNode.attributes();
					for (Object attribute : attributes) {
						name = ((Attribute) attribute).getName();
						value = ((Attribute) attribute).getStringValue();
						if ("name".equalsIgnoreCase(name))
							provider.setName(value);
						else if ("connection-string".equalsIgnoreCase(name))
							provider.setConnectionString(value);
						else if ("prefix".equalsIgnoreCase(name))
							provider.setPrefix(value);
						else if ("debug".equalsIgnoreCase(name))
							provider.setDebug("true".equalsIgnoreCase(value));
						else if ("type".equalsIgnoreCase(name))
							provider.setType(value);
						else
							provider.setAttribute(name, value);
					}
					// A provider without a name is logged and dropped. It never receives its
					// config element, never loads models and never enters the map, so it cannot
					// become the default either.
					if (StringUtils.isNullOrEmpty(provider.getName())) {
						Logger.error("The provider name can't null.");
					} else {
						// The match ignores case. If two elements carry the matching name, the
						// later one wins both here and in the map put below, so the default and
						// the map entry stay the same object.
						if (defaultProviderName != null && !defaultProviderName.isEmpty())
							if (provider.getName().equalsIgnoreCase(defaultProviderName))
								defaultProvider = provider;
						// The provider receives its own element only after its attributes are
						// applied, and only when it has a name.
						provider.setConfig(providerNode);
						// Both loads share one try block, so a failure in loadModels skips
						// loadQueryPackages. The error is only printed, and the provider is still
						// registered below, possibly without models or queries.
						try {
							provider.loadModels();
							provider.loadQueryPackages();
						} catch (SQLException e) {
							e.printStackTrace();
						} catch (ModelNotFoundException e) {
							e.printStackTrace();
						}
						// Stored under the name it was configured with; the case-insensitive map
						// replaces an earlier provider with an equal name.
						providers.put(provider.getName(), provider);
					}
				}
			}
			
			// Counts map entries, not elements. For example, three provider elements where one has
			// an unknown type and two share a name report 1.
			Logger.write(LogLevel.Info,
				String.format("Load %d database provider from config file.", providers.size()));
		}
	}
	
	/**
	 * Returns the application path from Path unchanged. No configuration-file lookup happens here.
	 */
	public static String getConfigPath() {
		return Path.getApplicationPath();
	}
	
	/**
	 * 获取数据库连接对象。
	 * @return 数据库连接对象。
	 * @throws SQLException 连接错误。
	 *
	 */
	public static Connection getConnection() throws SQLException {
		// Returns null instead of throwing when no default provider resolves, so a caller must
		// check for null before using the connection; the failure appears only in the log.
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.getConnection();
	}
	
	/**
	 * 获取模型名称列表。
	 * @return 由模型名称组成的列表。
	 * @throws SQLException 数据库访问错误。
	 */
	public static List<String> getModelNames() throws SQLException {
		// Gives null when no default provider resolves, which a caller cannot tell from a provider
		// that has no models without reading the log.
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.getModelNames();
	}
	
	/**
	 * 通过模型名称获取模型类。
	 * @param name 模型名称。
	 * @return 模型类。
	 * @throws SQLException 数据库访问错误。
	 */
	public static synchronized Model getModel(String name) throws SQLException {
		// Synchronized like getModel(providerName, name), so the class lock is held for the
		// provider call as well. The other model lookups below are not synchronized and take the
		// lock only briefly inside getDefaultProvider.
		Provider provider = getDefaultProvider();
		if (provider != null)
			return provider.getModel(name);
		else
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
		return null;
	}
	
	/**
	 * 根据实体类获取模型类。
	 * @param modelClass 实体类。
	 * @return 模型类。
	 * @throws SQLException 数据库访问错误。
	 * @throws ModelNotFoundException 找不到模型。
	 */
	public static Model getModel(Class<?> modelClass) throws SQLException, ModelNotFoundException {
		// Resolves the model through the default provider from the class alone. The next overload
		// adds an explicit model name for the same lookup.
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.getModel(modelClass);
	}
	
	/**
	 * 根据指定模型类名称获取模型类。
	 * @param modelClass 模型类。
	 * @param modelName 模型类名称。
	 * @throws SQLException 数据库访问错误。
	 * @throws ModelNotFoundException 找不到模型。
	 * @return 与指定实体类名称相对应的模型。
	 */
	public static Model getModel(Class<?> modelClass, String modelName) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.getModel(modelClass, modelName);
	}
	
	/**
	 * 从实体类获取模型类。
	 * @param connection 数据库连接对象。
	 * @param modelClass 实体类。
	 * @return 模型类。
	 * @throws SQLException 获取数据库连接对象错误。
	 * @throws ModelNotFoundException 找不到模型。
	 */
	public static Model getModel(Connection connection, Class<?> modelClass) throws SQLException,
		ModelNotFoundException {
		// Uses the caller's connection with the default provider. The two overloads that follow
		// add a model name or use the name alone.
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.getModel(connection, modelClass);
	}
	
	/**
	 * 从指定模型名称获取模型类。
	 * @param connection 数据库连接对象。
	 * @param modelClass 实体类。
	 * @param modelName 模型名称。
	 * @return 模型类。
	 * @throws SQLException 获取数据库连接对象错误。
	 * @throws ModelNotFoundException 找不到模型。
	 */
	public static Model getModel(Connection connection, Class<?> modelClass, String modelName) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.getModel(connection, modelClass, modelName);
	}
	
	/**
	 * 从模型名称获取模型类。
	 * @param connection 数据库连接对象。
	 * @param modelName 模型名称。
	 * @return 模型类。
	 */
	public static Model getModel(Connection connection, String modelName) {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		// Of the model lookups, only this overload declares no checked exception; the no-provider
		// path still logs and returns null.
		return provider.getModel(connection, modelName);
	}
	
	/**
	 * Returns null when no default provider resolves, unlike insert, update and save, which return
	 * a failed Result carrying the message.
	 */
	public static Result<?> saveModel(Model model) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.saveModel(model);
	}
	
	@TestMethod(parameters = { "Log", "*", "", "LogId desc" }, assertReturnNull = true)
	public static EntitySet<Entity> selects(String modelName, String fields, String wheres, String orderby)
		throws SQLException, ModelNotFoundException {
		// All selects overloads return null, not an empty set, when no default provider resolves,
		// so code that iterates the result must check for null first.
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.selects(modelName, fields, wheres, orderby);
	}
	
	@TestMethod(name = "按模型分页查询", parameters = { "log", "logid", "", "logid desc", "0", "100" })
	public static EntitySet<Entity> selects(String modelName, String fields, String wheres, String orderby, int offset,
		int limit) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.selects(modelName, fields, wheres, orderby, offset, limit);
	}
	
	/**
	 * The sample SQL writes the table name with the {$prefix} token declared as VAR_PREFIX.
	 */
	@TestMethod(parameters = { "select * from {$prefix}log order by logid desc" })
	public static EntitySet<Entity> selects(String sqlText, Object[] parameters) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.selects(sqlText, parameters);
	}
	
	@TestMethod(parameters = { "select * from {$prefix}log order by logid desc", "0", "100" })
	public static EntitySet<Entity> selects(String sqlText, int offset, int limit, Object[] parameters)
		throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.selects(sqlText, offset, limit, parameters);
	}
	
	/**
	 * Runs a Query object with typed Parameter values, where the two overloads above take raw SQL
	 * text with an Object array.
	 */
	public static EntitySet<Entity> selects(Query query, Parameter[] parameters) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.selects(query, parameters);
	}
	
	public static <T> EntitySet<T> selects(String modelName, String wheres, String orderby, Class<T> c)
		throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		// Fixes the field list to "*", so every column is selected; the next overload lets the
		// caller choose the fields.
		return provider.selects(modelName, "*", wheres, orderby, c);
	}
	
	public static <T> EntitySet<T> selects(String modelName, String fields, String wheres, String orderby, Class<T> c)
		throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.selects(modelName, fields, wheres, orderby, c);
	}
	
	public static <T> EntitySet<T> selects(String modelName, String wheres, String orderby, int offset, int limit,
		Class<T> c) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		// Same as the overload below but with "*" as the field list. offset and limit are passed
		// on unchanged, so any range check happens in the provider.
		return provider.selects(modelName, "*", wheres, orderby, offset, limit, c);
	}
	
	public static <T> EntitySet<T> selects(String modelName, String fields, String wheres, String orderby,
		int offset, int limit, Class<T> c) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.selects(modelName, fields, wheres, orderby, offset, limit, c);
	}
	
	/**
	 * 在指定的实体类中以参数化查询方式查询符合条件的实体数据。
	 * @param sqlText 查询字符串。
	 * @param c 实体类。
	 * @param parameters 参数集合。
	 * @return 符合条件的实体数据。
	 * @throws SQLException
	 * @throws ModelNotFoundException
	 */
	public static <T> EntitySet<T> selects(String sqlText, Class<T> c, Object[] parameters) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		// Maps rows onto the caller's class c instead of the generic Entity used by the untyped
		// overloads.
		return provider.selects(sqlText, c, parameters);
	}
	
	public static <T> EntitySet<T> selects(String sqlText, int offset, int limit, Class<T> c, Object[] parameters)
		throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.selects(sqlText, offset, limit, c, parameters);
	}
	
	public static <T> EntitySet<T> selects(Query query, Class<T> c, Parameter[] parameters) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.selects(query, c, parameters);
	}
	
	public static Entity select(String modelName, String fields, String wheres, String orderBy) throws SQLException,
		ModelNotFoundException {
		// Each select overload returns a single result and gives null when no default provider
		// resolves.
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.select(modelName, fields, wheres, orderBy);
	}
	
	public static <T> T select(Class<T> modelClass, String wheres, String orderBy) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.select(modelClass, wheres, orderBy);
	}
	
	public static <T> T select(String modelName, String wheres, String orderBy, Class<T> c) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		// The field list is fixed to "*", as in the model-name selects overloads.
		return provider.select(modelName, "*", wheres, orderBy, c);
	}
	
	public static <T> T select(String modelName, String fields, String wheres, String orderBy, Class<T> c)
		throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.select(modelName, fields, wheres, orderBy, c);
	}
	
	public static <T> T select(Model model, String wheres, String orderBy, Class<T> c) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		// Takes a Model the caller already holds instead of a model name, again with all fields.
		return provider.select(model, "*", wheres, orderBy, c);
	}
	
	public static <T> T select(Model model, String fields, String wheres, String orderBy, Class<T> c)
		throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.select(model, fields, wheres, orderBy, c);
	}
	
	public static Entity select(String sqlText, Object[] parameters) throws SQLException, ModelNotFoundException,
		QueryParseException {
		// Together with the other raw-SQL select and first overloads, this one also declares
		// QueryParseException.
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.select(sqlText, parameters);
	}
	
	public static Entity select(Query query, Parameter[] parameters) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.select(query, parameters);
	}
	
	public static <T> T select(String sqlText, Class<T> c, Object[] parameters) throws SQLException,
		ModelNotFoundException, QueryParseException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.select(sqlText, c, parameters);
	}
	
	public static <T> T select(Query query, Class<T> c, Parameter[] parameters) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.select(query, c, parameters);
	}
	
	/**
	 * Returns Object, so the caller must cast; the overloads below add a class argument.
	 */
	public static Object first(String sqlText, Object[] parameters) throws SQLException, ModelNotFoundException,
		QueryParseException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.first(sqlText, parameters);
	}
	
	/**
	 * c is typed Class<?>, so the compiler does not tie T to c; T is inferred from the call site.
	 */
	public static <T> T first(String sqlText, Class<?> c, Object[] parameters) throws SQLException,
		ModelNotFoundException, QueryParseException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.first(sqlText, c, parameters);
	}
	
	public static <T> T first(Connection connection, String sqlText, Class<?> c, Object[] parameters)
		throws ModelNotFoundException, SQLException, QueryParseException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.first(connection, sqlText, c, parameters);
	}
	
	/**
	 * Same as first(sqlText, parameters) but runs on the caller's connection.
	 */
	public static Object first(Connection connection, String sqlText, Object[] parameters)
		throws ModelNotFoundException, SQLException, QueryParseException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.first(connection, sqlText, parameters);
	}
	
	/**
	 * Every insert overload returns a failed Result carrying the message when no default provider
	 * resolves, never null, so callers can read the reason from the result.
	 */
	public static Result<?> insert(String modelName, Map<String, ?> entity) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.insert(modelName, entity);
	}
	
	/**
	 * Overloads that take a Connection declare no SQLException here, as they match the provider
	 * methods they call.
	 */
	public static Result<?> insert(Connection connection, String modelName, Map<String, ?> entity)
		throws ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.insert(connection, modelName, entity);
	}
	
	public static Result<?> insert(Model model, Map<String, ?> entity) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.insert(model, entity);
	}
	
	/**
	 * Passes only the object, with no model or model name, to the provider.
	 */
	public static <T> Result<T> insert(T t) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.insert(t);
	}
	
	public static <T> Result<T> insert(Connection connection, T o) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.insert(connection, o);
	}
	
	public static <T> Result<?> insert(Connection connection, String modelName, T o) throws ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.insert(connection, modelName, o);
	}
	
	public static <T> Result<T> insert(String modelName, T entity) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.insert(modelName, entity);
	}
	
	public static <T> Result<T> insert(Model model, T o) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.insert(model, o);
	}
	
	/**
	 * Same as the overload above, but the caller's connection is used.
	 */
	public static <T> Result<T> insert(Connection connection, Model model, T o) throws ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.insert(connection, model, o);
	}
	
	public static Result<?> insert(Connection connection, Model model, Map<String, ?> entity)
		throws ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.insert(connection, model, entity);
	}
	
	/**
	 * update overloads take a where clause when the entity is a Map; for typed objects there are
	 * forms with and without one.
	 */
	public static Result<?> update(String modelName, Map<String, ?> entity, String wheres) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.update(modelName, entity, wheres);
	}
	
	public static Result<?> update(Connection connection, String modelName, Map<String, ?> entity, String wheres)
		throws ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.update(connection, modelName, entity, wheres);
	}
	
	public static Result<?> update(Model model, Map<String, ?> entity, String wheres) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.update(model, entity, wheres);
	}
	
	/**
	 * Only the object is given; the provider receives no model and no where clause.
	 */
	public static <T> Result<T> update(T object) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.update(object);
	}
	
	public static <T> Result<T> update(String modelName, T entity) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.update(modelName, entity);
	}
	
	public static <T> Result<T> update(Model model, T object) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.update(model, object);
	}
	
	public static <T> Result<T> update(Connection connection, T object) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.update(connection, object);
	}
	
	public static <T> Result<?> update(Connection connection, Model model, T entity) throws ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		// Passes null as the where clause to the same provider method the overload below uses with
		// a caller-supplied one.
		return provider.update(connection, model, entity, null);
	}
	
	public static <T> Result<?> update(Connection connection, Model model, T entity, String wheres)
		throws ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.update(connection, model, entity, wheres);
	}
	
	/**
	 * save overloads follow the insert pattern: a failed Result when no default provider resolves,
	 * otherwise whatever the provider returns.
	 */
	public static Result<?> save(String modelName, Map<String, ?> entity) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.save(modelName, entity);
	}
	
	public static Result<?> save(Connection connection, String modelName, Map<String, ?> entity) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.save(connection, modelName, entity);
	}
	
	public static Result<?> save(Model model, Map<String, ?> entity) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.save(model, entity);
	}
	
	public static Result<?> save(Connection connection, Model model, Map<String, ?> entity) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.save(connection, model, entity);
	}
	
	public static <T> Result<T> save(Model model, T object) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.save(model, object);
	}
	
	public static <T> Result<T> save(Connection connection, Model model, T object) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.save(connection, model, object);
	}
	
	/**
	 * Only the object is handed on; the overload below adds the caller's connection.
	 */
	public static <T> Result<T> save(T object) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.save(object);
	}
	
	public static <T> Result<T> save(Connection connection, T object) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.save(connection, object);
	}
	
	/**
	 * Every delete overload returns Result<Integer>, and the failure case is built with the same
	 * message as the insert and update overloads.
	 */
	public static Result<Integer> delete(String modelName, String wheres) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.delete(modelName, wheres);
	}
	
	public static Result<Integer> delete(Connection connection, String modelName, String wheres)
		throws ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.delete(connection, modelName, wheres);
	}
	
	public static Result<Integer> delete(Model model, String wheres) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.delete(model, wheres);
	}
	
	public static Result<Integer> delete(Model model, Map<String, ?> entity) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.delete(model, entity);
	}
	
	public static <T> Result<Integer> delete(T object) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.delete(object);
	}
	
	public static <T> Result<Integer> delete(Model model, T object) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.delete(model, object);
	}
	
	public static Result<Integer> delete(Connection connection, Model model, String wheres)
		throws ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.delete(connection, model, wheres);
	}
	
	public static Result<Integer> delete(Connection connection, Model model, Map<String, ?> entity)
		throws ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		// Passes null as the fourth argument to the four-argument provider delete.
		return provider.delete(connection, model, entity, null);
	}
	
	public static <T> Result<Integer> delete(Connection connection, Model model, T object)
		throws ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		// Passes null as the fourth argument, as in the Map overload above, but with a typed
		// object.
		return provider.delete(connection, model, object, null);
	}
	
	/**
	 * Every exists overload returns false when no default provider resolves, which a caller cannot
	 * tell from "no matching row" without reading the log.
	 */
	public static boolean exists(String modelName, Map<String, ?> entity) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return false;
		}
		return provider.exists(modelName, entity);
	}
	
	public static <T> boolean exists(String modelName, T object) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return false;
		}
		return provider.exists(modelName, object);
	}
	
	public static boolean exists(Connection connection, String modelName, Map<String, ?> entity) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return false;
		}
		return provider.exists(connection, modelName, entity);
	}
	
	public static <T> boolean exists(Connection connection, String modelName, T object) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return false;
		}
		return provider.exists(connection, modelName, object);
	}
	
	public static boolean exists(Model model, Map<String, ?> entity) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return false;
		}
		return provider.exists(model, entity);
	}
	
	public static <T> boolean exists(T object) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return false;
		}
		return provider.exists(object);
	}
	
	public static <T> boolean exists(Model model, T object) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return false;
		}
		return provider.exists(model, object);
	}
	
	/**
	 * Checks raw SQL text. The overload below runs the same check on the caller's connection.
	 */
	public static boolean exists(String sqlText) throws SQLException, ModelNotFoundException, QueryParseException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return false;
		}
		return provider.exists(sqlText);
	}
	
	public static boolean exists(Connection connection, String sqlText) throws ModelNotFoundException, SQLException,
		QueryParseException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return false;
		}
		return provider.exists(connection, sqlText);
	}
	
	public static boolean exists(Connection connection, Model model, Map<String, ?> entity) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return false;
		}
		return provider.exists(connection, model, entity);
	}
	
	public static <T> boolean exists(Connection connection, T object) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return false;
		}
		return provider.exists(connection, object);
	}
	
	public static <T> boolean exists(Connection connection, Model model, T object) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return false;
		}
		return provider.exists(connection, model, object);
	}
	
	/**
	 * The argument order is package then query, the reverse of query(queryName, packageName, ...)
	 * below. Returns null when no default provider resolves.
	 */
	public static Query getQuery(String packageName, String queryName) throws SQLException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return null;
		}
		return provider.getQuery(packageName, queryName);
	}
	
	/**
	 * Every query overload returns a failed Result with the message when no default provider
	 * resolves.
	 */
	public static Result<?> query(Query query, Parameter[] parameters) throws SQLException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.query(query, parameters);
	}
	
	public static Result<?> query(String queryText, Object[] parameters) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.query(queryText, parameters);
	}
	
	/**
	 * The query name comes first and the package second here, the opposite of getQuery.
	 */
	public static Result<?> query(String queryName, String packageName, Parameter[] parameters) throws SQLException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.query(queryName, packageName, parameters);
	}
	
	public static <T> Result<T> query(String queryName, String packageName, Class<T> c, Parameter[] parameters)
		throws SQLException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.query(queryName, packageName, c, parameters);
	}
	
	public static <T> Result<T> query(Query query, Class<T> c, Parameter[] parameters) throws SQLException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.query(query, c, parameters);
	}
	
	@TestMethod(parameters = { "select * from mishu_log order by logid desc", "com.calrefen.log.Log", "" })
	public static <T> Result<T> query(String queryText, Class<T> c, Object[] parameters) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.query(queryText, c, parameters);
	}
	
	/**
	 * The array argument fixes T for the Result<T[]> return type; it is passed to the provider as
	 * is.
	 */
	public static <T> Result<T[]> query(Query query, T[] a, Parameter[] parameters) throws SQLException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.query(query, a, parameters);
	}
	
	public static <T> Result<T[]> query(String queryText, T[] a, Object[] parameters) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.query(queryText, a, parameters);
	}
	
	/**
	 * Declares ProviderNotFoundException, yet a missing default still yields a failed Result here
	 * rather than that exception.
	 */
	public static Result<?> query(Connection connection, Query query, Parameter[] parameters)
		throws QueryParseException, SQLException, ProviderNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.query(connection, query, parameters);
	}
	
	public static Result<?> query(Connection connection, String queryText, Object[] parameters)
		throws SQLException, ModelNotFoundException, QueryParseException, ProviderNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.query(connection, queryText, parameters);
	}
	
	public static <T> Result<T> query(Connection connection, Query query, Class<T> c, Parameter[] parameters)
		throws QueryParseException, SQLException, ProviderNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.query(connection, query, c, parameters);
	}
	
	public static <T> Result<T> query(Connection connection, String queryText, Class<T> c, Object[] parameters)
		throws SQLException, ModelNotFoundException, QueryParseException, ProviderNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.query(connection, queryText, c, parameters);
	}
	
	public static <T> Result<T[]> query(Connection connection, Query query, T[] a, Parameter[] parameters)
		throws QueryParseException, SQLException, ProviderNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.query(connection, query, a, parameters);
	}
	
	public static <T> Result<T[]> query(Connection connection, String sqlText, T[] a, Object[] parameters)
		throws SQLException, ModelNotFoundException, QueryParseException, ProviderNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return new Result<>(false, DEFAULT_PROVIDER_NOT_FOUND);
		}
		return provider.query(connection, sqlText, a, parameters);
	}
	
	/**
	 * The only method that throws ProviderNotFoundException when no default provider resolves; the
	 * other count overloads return 0.
	 */
	public static long count(String modelName, String wheres) throws ProviderNotFoundException,
		ModelNotFoundException, SQLException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			throw new ProviderNotFoundException("找不到默认的数据提供程序。");
		}
		return provider.count(modelName, wheres);
	}
	
	/**
	 * Returns 0 when no default provider resolves, the same value a matching count of zero rows
	 * gives, so only the log tells the two apart.
	 */
	public static long count(Connection connection, String modelName, String wheres) throws ModelNotFoundException,
		SQLException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return 0;
		}
		return provider.count(connection, modelName, wheres);
	}
	
	public static long count(Model model, String wheres) throws SQLException, ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return 0;
		}
		return provider.count(model, wheres);
	}
	
	public static long count(Connection connection, Model model, String wheres) throws SQLException,
		ModelNotFoundException {
		Provider provider = getDefaultProvider();
		if (provider == null) {
			Logger.error(DEFAULT_PROVIDER_NOT_FOUND);
			return 0;
		}
		return provider.count(connection, model, wheres);
	}
	
	/**
	 * Returns null without logging when no default provider resolves, unlike the other delegating
	 * methods.
	 */
	public static Where createWhere() {
		Provider provider = getDefaultProvider();
		if (provider != null)
			return provider.createWhere();
		return null;
	}
	
	public static void main(String[] args) {
	}
	
}
