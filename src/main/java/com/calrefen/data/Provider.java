package com.calrefen.data;

import com.calrefen.Document;
import com.calrefen.DocumentType;
import com.calrefen.KeyValuePair;
import com.calrefen.Path;
import com.calrefen.Result;
import com.calrefen.javascript.Json;
import com.calrefen.log.LogLevel;
import com.calrefen.log.Logger;
import com.calrefen.utils.ClassUtils;
import com.calrefen.utils.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.dom4j.Element;

/**
 * 数据提供者基类
 * 
 * 解析操作指定的模型和查询以及数据库连接
 * 
 */
abstract public class Provider {

	public static final Pattern REGEXP_WHERE = Pattern.compile("\\{([^}]((\\\\})|(\\\\')|(\\\\\"))*)+\\}");
	public static final Pattern REGEXP_COMMENT = Pattern.compile("([\\S]+)[ \\t]*(:|：)[ \\t]*(\\S+)");
	public static final Pattern PATTERN_QUERY_MODEL = Pattern.compile("\\{\\$([\\w_]+)\\}", Pattern.CASE_INSENSITIVE);
	public static final Pattern PATTERN_WHERE_STRING = Pattern.compile("^[:?]('|\")(.|\\s)*\\1");

	private Map<String, Model> models;
	private Map<String, QueryPackage> queryPackages;
	private String name;
	private String type;
	private String connectionString;
	private String prefix;
	private boolean isDebug = false;
	private Map<String, String> connectionStringMap;
	private Map<String, String> attributes;
	private Element config;
	
	/**
	 * 获取本数据提供者已载入的模型集合
	 * @return 模型集合
	 */
	public Map<String, Model> getModels() {
		if(models == null) {
			try {
				loadModels();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (ModelNotFoundException e) {
				e.printStackTrace();
			}
		}
		return models;
		
	}
	
	//<query>: queryName -> this.getQueryPackage(packageName).getQuery(queryName);
	public Map<String, QueryPackage> getQueryPackages() {
		if(queryPackages == null) {
			try {
				loadQueryPackages();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return queryPackages;
	}

	public QueryPackage getQueryPackage(String packageName) {
		Map<String, QueryPackage> queryPackages = getQueryPackages();
		if(queryPackages != null) {
			return queryPackages.get(packageName);
		}
		return null; 
	}

	public void addQueryPackage(QueryPackage queryPackage) {
		if(queryPackage == null) return;
		// The default package is named "".
		if(queryPackage.getName() == null) {
			Logger.error("Query package name is null.");
			return;
		}
		
		queryPackage.setProvider(this);
		
		Map<String, QueryPackage> queryPackages = getQueryPackages();
		queryPackages.put(queryPackage.getName(), queryPackage);
	}
	
	/**
	 * 获取指定的查询对象
	 * @param packageName 查询包名称
	 * @param queryName 查询名称
	 * @return 符合条件的查询对象
	 * @throws SQLException 
	 */
	public Query getQuery(String packageName, String queryName) throws SQLException {
		if(StringUtils.isNullOrEmpty(packageName)) {
			packageName = "";
		}
		QueryPackage queryPackage = getQueryPackage(packageName);
		if(queryPackage != null) {
			return queryPackage.getQuery(queryName);
		}
		return null;
	}
		
	
	/**
	 * 根据查询类型QueryType获取指定的查询对象 
	 * @param type 查询类型常量
	 * @param name 查询名称
	 * @param text 查询文本
	 * @return 符合条件的查询
	 */
	abstract public Query createQuery(QueryType type, String name, String text);

	/**
	 * 获取当前数据提供者名称
	 * @return 当前名称
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 设置当前数据提供者对象的名称
	 * @param name 名称字符串
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * 获取当前数据提供者类别
	 * @return 数据提供者类别,常见类别有 mssql,mysql,oracle,sqlite等
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * 设置当前数据提供者类别
	 * @param type 类别
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * 获取数据库连接字符串
	 * @return 连接字符串
	 */
	public String getConnectionString() {
		return connectionString;
	}

	/**
	 * 设置数据库连接字符串,并根据此解析出连接字符串集合
	 * @param connectionString 连接字符串
	 */
	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
		connectionStringMap = new HashMap<String, String>();
		String[] array = this.connectionString.split(";");
		for(String s : array) {
			int index = s.indexOf("=");
			if(index > 0) {
				String name = s.substring(0, index);
				String value = s.substring(index + 1);
				connectionStringMap.put(name, value);
			}
		}
	}
	
	/**
	 * 获取指定的连接字符串
	 * @param name 指定的连接字符串名称
	 * @return 连接字符串值
	 */
	public String getConnectionString(String name) {
		return connectionStringMap.get(name);
	}
	
	/**
	 * 获取当前数据提供者数据表名前缀
	 * @return 数据表名前缀
	 */
	public String getPrefix() {
		return prefix;
	}
	
	/**
	 * 设置当前数据提供者数据表名前缀
	 * @param prefix 前缀字符串
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	
	/**
	 * 获取数据库连接
	 * @return 数据库连接
	 */
	abstract public Connection getConnection() throws SQLException;
	
	/**
	 * 获取或设置当前数据提供者是否处于Debug模式
	 * @return true表示处于,false表示否
	 */
	public boolean isDebug() {
		return isDebug;
	}

	/**
	 * 获取或设置当前数据提供者是否处于Debug模式
	 * @param isDebug 为true表示处于,false表示否
	 */
	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	/**
	 * 设置属性
	 * @param name 属性名称
	 * @param value 属性值
	 */
	public void setAttribute(String name, String value) {
		if(attributes == null) {
			attributes = new CaseInsensitiveMap<String, String>();
		}
		attributes.put(name, value);
	}

	/**
	 * 获取属性值
	 * @param name 属性名称
	 * @return 属性值
	 */
	public String getAttribute(String name) {
		if(attributes != null) {
			return attributes.get(name);
		} else {
			return null;
		}
	}

	/**
	 * 获取提供者配置文件中提供者的配置节点
	 * @return 配置节点
	 */
	public Element getConfig() {
		return config;
	}

	/**
	 * 设置提供者配置文件中提供者的配置节点
	 * @param config 配置节点
	 */
	public void setConfig(Element config) {
		this.config = config;
	}

	/**
	 * 加载所有模型集合
	 */
	public void loadModels() throws SQLException,
			ModelNotFoundException {
		
		//加载数据库内所有模型集合
		Map<String, Model> prepareModels = prepareModels();
		if(models == null) {
			models = new CaseInsensitiveMap<String,Model>();
		}
		//收集需要保存的模型(数据库中不存在或数据库版本低于配置文件版本)
		Map<String, Model> saveModels = new CaseInsensitiveMap<String,Model>();
		//加载Models下面配置文件中的模型集合
		File modelDir = new File(Database.getConfigPath() 
				+ File.separator 
				+ getName() + File.separator + Model.DIRECTORY);
		if(modelDir.exists()) {
			File[] files = modelDir.listFiles();
			for(File file : files) {
				//加载Models下的xml配置文件
				if(file.isFile() && !file.isHidden()
						&& "xml".equalsIgnoreCase(Path.getExtension(file.getName()))) {
					Model model = Model.load(file);
					if(model != null) {
						model.setProvider(this);
						Model prepareModel = null;
						//查找数据库中的同名模型
						if(prepareModels != null && prepareModels.size() > 0) {
							prepareModel = prepareModels.get(model.getName());
						} 
						//数据库中已存在该模型，比较版本
						if(prepareModel != null){
							if(model.getUpdateTime() != null && prepareModel.getUpdateTime() != null) {
								long timespan = prepareModel.getUpdateTime().getTime() - model.getUpdateTime().getTime();
								//数据库版本和文件版本相同，则不升级
								if(timespan == 0) {
									this.models.put(model.getName(), model);
									prepareModels.remove(model.getName());
								} 
								//数据库版本低于文件版本，则需要升级，不载入配置
								//否则即视为旧版本模型
								else if(timespan < 0) {
									saveModels.put(model.getName(), model);
									prepareModels.remove(model.getName());
								}
							}
						}
						//数据库中不存在该模型，需要保存
						else if(prepareModels != null) {
							saveModels.put(model.getName(), model);
						}
						//未获取到数据库模型集合，直接载入
						else {
							models.put(model.getName(), model);
						}
					} //end if(model != null) 
				}
			} //end for
		}
		
		//加载配置信息中的模型配置集合
		if(config != null) {
			List<?> modelNodes = config.selectNodes("model");
			if(modelNodes != null && modelNodes.size() > 0) {
				for(int j = 0; j < modelNodes.size(); j++) {
					Element modelNode = (Element)modelNodes.get(j);
					String modelName = modelNode.attributeValue("name");
					String modelType = modelNode.attributeValue("type");
					if(!StringUtils.isNullOrEmpty(modelType)) {
						Class<?> modelClass = null;
						try {
							modelClass = Class.forName(modelType);
						} catch (ClassNotFoundException e) {
							Logger.error("Can't find class %s, %s", modelType, e.getMessage());
						}
						if(modelClass != null) {
							Model model = Model.fromClass(modelClass, modelName);
							model.setProvider(this);
							if(prepareModels != null && prepareModels.size() > 0
									&& prepareModels.containsKey(model.getName())) {
								Model prepareModel = prepareModels.get(model.getName());
								//数据库版本低于配置文件版本，用配置文件中的版本进行升级
								if(model.getUpdateTime() != null && prepareModel.getUpdateTime() != null
										&& prepareModel.getUpdateTime().getTime() < model.getUpdateTime().getTime()) {
									saveModels.put(model.getName(), model);
									prepareModels.remove(model.getName());
								}
							} else {
								Model presentModel = models.get(model.getName());
								//配置文件中的模型版本低于内存中的版本，则放弃
								if(presentModel == null
										|| presentModel.getUpdateTime() == null
										|| model.getUpdateTime() == null
										|| presentModel.getUpdateTime().getTime() < model.getUpdateTime().getTime()) {
									
									//配置文件中的模型版本低于保存队列中的版本，则放弃
									Model saveModel = saveModels.get(model.getName());
									if(saveModel == null || 
											(//配置文件中的模型版本高于保存队列中版本，则替换
											saveModel != null 
											&& model.getUpdateTime() != null
											&& saveModel.getUpdateTime() != null
											&& model.getUpdateTime().getTime() > saveModel.getUpdateTime().getTime())) {
										saveModels.put(model.getName(), model);
									}
								}
							}
						}
					}
				}
			}
		}
		
		Connection connection = getConnection();
		if(connection != null) {
			//对比数据库内最新版本
			if(prepareModels != null && prepareModels.size() > 0) {
				for (Map.Entry<String, Model> entry : prepareModels.entrySet()) {
				    getModel(connection, entry.getValue());
				}
			}
			//保存需要新增和升级的模型
			if(saveModels.size() > 0) {
				for (Map.Entry<String, Model> entry : saveModels.entrySet()) {
				    saveModel(entry.getValue());
				}
			}
			
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		
	}

	/**
	 * 获取数据库中的所有模型名称
	 * @return 名称集合
	 */
	abstract public List<String> getModelNames() throws SQLException;
	/**
	 * 获取数据库中最新的所有模型集合，用于后继用配置文件的模型动态更新数据库中的模型
	 * 配置文件中的模型版本号大于数据库版本的将用配置文件的中的模型作为目标，更新数据库中的模型
	 * 否则完全采用数据库的中的模型
	 * @return 模型集合
	 * @throws SQLException 
	 */
	abstract public Map<String, Model> prepareModels() throws SQLException;
	
	/**
	 * 获取指定的模型
	 * @param modelClass 指定的模型类型
	 * @return 模型
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public Model getModel(Class<?> modelClass) throws SQLException, ModelNotFoundException {
		String modelName = Model.getModelName(modelClass);
		return getModel(modelClass, modelName);
	}

	
	/**
	 * 根据指定的名称，获取模型
	 * @param modelName 指定的模型名字
	 * @return 模型
	 * @throws SQLException 
	 */
	public Model getModel(String modelName) throws SQLException {
		if(getModels() != null && getModels().containsKey(modelName)) {
			return getModels().get(modelName);	
		}
		
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return null;
		}
		Model model = getModel(connection, modelName);
		try {
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return model;
	} 

	/**
	 * 获取指定的模型
	 * @param modelClass 模型类
	 * @param modelName 指定的模型名字
	 * @return 模型
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public Model getModel(Class<?> modelClass, String modelName) throws SQLException, ModelNotFoundException {
		Model model = getModel(modelName);
		if(model == null) {
			model = Model.fromClass(modelClass, modelName);
			model.setProvider(this);
			saveModel(model);
			return getModel(model.getName());
		}
		return model;
	}

	/**
	 * 获取指定的模型
	 * @param modelClass 指定的模型类型
	 * @return 模型
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public Model getModel(Connection connection, Class<?> modelClass) throws SQLException, ModelNotFoundException {
		String modelName = Model.getModelName(modelClass);
		return getModel(connection, modelClass, modelName);
	}

	
	/**
	 * 获取指定的模型
	 * @param modelClass 指定的模型类型
	 * @param modelName 模型在系统中名称
	 * @return 模型
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public Model getModel(Connection connection, 
			Class<?> modelClass, 
			String modelName) throws SQLException, ModelNotFoundException {
		
		Model model = getModel(connection, modelName);
		if(model == null) {
			model = Model.fromClass(modelClass, modelName);
			model.setProvider(this);
			saveModel(model);
			return getModel(connection, model.getName());
		}
		return model;
	}
	
	/**
	 * 根据指定的名称，获取模型
	 * @param connection 指定的数据库连接
	 * @param modelName 指定的模型名字
	 * @return 模型
	 */
	abstract public Model getModel(Connection connection, String modelName);
	
	/**
	 * 根据编辑后的模型完整信息，更新当前版本
	 * @param model 最新的模型
	 * @return 更新结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	abstract public Result<?> saveModel(Model model) throws SQLException, ModelNotFoundException;
	/**
	 * 把模型信息转换为数据库表
	 * @param connection 指定的数据库连接
	 * @param model 模型
	 */
	abstract public Model getModel(Connection connection, Model model);
	/**
	 * 加载该数据提供者的所有查询信息
	 * @throws SQLException 
	 */
	public void loadQueryPackages() throws SQLException {
		//加载数据库内所有查询包集合
		Map<String, QueryPackage> prepareQueryPackages = prepareQueryPackages();
		if(queryPackages == null) {
			queryPackages = new CaseInsensitiveMap<String, QueryPackage>();
		}
		//加载Query下面配置文件中的查询集合
		File queryDir = new File(Database.getConfigPath() 
				+ File.separator 
				+ getName() + File.separator + Query.DIRECTORY);
		if(queryDir.exists()) {
			File[] files = queryDir.listFiles();
			for(File file : files) {
				//加载Query下的xml配置文件
				if(file.isFile() && !file.isHidden()
						&& "xml".equalsIgnoreCase(Path.getExtension(file.getName()))) {
					QueryPackage queryPackage = QueryPackage.load(file, this);
					if(queryPackage != null) {
						QueryPackage prepareQueryPackage = null;
						//查找数据库中的同名查询包
						if(prepareQueryPackages != null 
								&& prepareQueryPackages.size() > 0) {
							prepareQueryPackage = prepareQueryPackages.get(queryPackage.getName());
						} 
						//数据库中已存在该查询包，比较版本
						if(prepareQueryPackage != null){
							if(queryPackage.getUpdateTime() != null && prepareQueryPackage.getUpdateTime() != null) {
								long timespan = prepareQueryPackage.getUpdateTime().getTime() - queryPackage.getUpdateTime().getTime();
								//数据库版本和文件版本相同，则不升级
								if(timespan == 0) {
									this.queryPackages.put(queryPackage.getName(), queryPackage);
									prepareQueryPackages.remove(queryPackage.getName());
								} 
								//数据库版本低于文件版本，则载入文件中的版本
								//否则即视为旧版本
								else if(timespan < 0) {
									this.queryPackages.put(queryPackage.getName(), queryPackage);
									prepareQueryPackages.remove(queryPackage.getName());
								}
							}
						}
						//数据库中不存在该查询包，直接载入
						else {
							queryPackages.put(queryPackage.getName(), queryPackage);
						}
					}
				}
			}
		}
		
		Connection connection = getConnection();
		if(connection != null) {		
			//对比数据库内最新版本
			if(prepareQueryPackages != null && prepareQueryPackages.size() > 0) {
				for (Map.Entry<String, QueryPackage> entry : prepareQueryPackages.entrySet()) {
					QueryPackage queryPackage = null;
					try {
						queryPackage = getQueryPackage(connection, entry.getValue().getName());
					} catch (QueryParseException e) {
						e.printStackTrace();
					}
					if(queryPackage != null) {
						queryPackage.setProvider(this);
						queryPackage.save();
						addQueryPackage(queryPackage);
					}
				}
			}
			
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		
	}
	
	/**
	 * 准备所有数据库内最新的查询包，用于与配置文件中的查询包进行对比，选择版本高的进行升级
	 * @throws SQLException 
	 */
	abstract public Map<String, QueryPackage> prepareQueryPackages() throws SQLException;
	
	/**
	 * 获取指定名字的查询包
	 * @param packageName 指定的名字
	 * @return 查询包
	 * @throws QueryParseException 
	 */
	abstract public QueryPackage getQueryPackage(Connection connection, String packageName) throws QueryParseException;
	
	
	/**
	 * 读取数据集
	 * @param result 数据集
	 * @param entitySet 结果存储集合
	 * @param model 模型
	 * @param entityType 实体类型
	 * @throws SQLException 该异常表示字段读取错误
	 */
	public static <T> void read(	ResultSet result,
									EntitySet<T> entitySet,
									Model model,
									Class<T> entityType) throws SQLException {
		if(model != null) {
			entitySet.setModel(model);
		}
		while(result.next()) {
			if(entityType.equals(Entity.class)) {
				Entity entity = new Entity();
				if(model != null) {
					entity.setModel(model);
				}
				read(result, entity);
				@SuppressWarnings("unchecked")
				T entity1 = (T)entity;
				entitySet.add(entity1);
			} else {
				T t = ClassUtils.createInstance(entityType);
				if(t != null) {
					read(result, t);
				}
				entitySet.add(t);
			}
		}
		entitySet.setCount(entitySet.size());
	}
	
	public static Map<String, Object> read(ResultSet resultSet, Map<String, Object> map) throws SQLException {
		ResultSetMetaData metaData = resultSet.getMetaData();
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			String name = metaData.getColumnLabel(i);
			Object value = read(resultSet, metaData, i);
			if(map instanceof Entity 
					&& ((Entity) map).getModel() != null 
					&& value != null
					&& value instanceof String) {
				Class<?> entityType = ((Entity) map).getModel().getEntityType();
				if(entityType != null) {
					java.lang.reflect.Field field = ClassUtils.getField(entityType, name, StringUtils.toCamelCase(name));
					if(field != null 
							&& 
							(field.getType().isArray() 
							|| Collection.class.isAssignableFrom(field.getType()) 
							|| Map.class.isAssignableFrom(field.getType()))
							&& Json.isJsonObject((String)value)) {
							value = Json.fromJson((String)value, field.getType());
					}
				}
			}
			map.put(name, value);
		}
		return map;
	}
	
	/**
	 * 从ResultSet读取数据库到对象
	 * @param result 数据集
	 * @param obj 要返回的数据对象
	 */
	public static Object read(ResultSet result, Object obj){
		if(obj == null) return null;
		
		List<java.lang.reflect.Field> fields = ClassUtils.getFields(obj.getClass());
		if(fields == null || fields.size() == 0) {
			return null;
		}
		
		try {
			ResultSetMetaData meta = result.getMetaData();
			for(int i = 1; i <= meta.getColumnCount(); i++){
				String columnName = meta.getColumnLabel(i);
				java.lang.reflect.Field field = null;
				for(java.lang.reflect.Field f : fields) {
					if(f.getName().equalsIgnoreCase(columnName)
							||f.getName().equalsIgnoreCase(StringUtils.toCamelCase(columnName))) {
						field = f;
						break;
					}
				}
				if(field != null) {
					field.setAccessible(true);
					
					int columnType = meta.getColumnType(i);
					switch(columnType){
					case Types.BIT:
					case Types.BOOLEAN:
						// BIT(1) reads as 1 or 0 in text, which Boolean.valueOf takes for false.
						field.set(obj, ClassUtils.valueOf(String.valueOf(result.getBoolean(columnName)), field.getType()));
						break;
					case Types.TINYINT:
					case Types.SMALLINT:
					case Types.INTEGER:
					case Types.BIGINT:
					case Types.FLOAT:
					case Types.REAL:
					case Types.DOUBLE:
					case Types.NUMERIC:
					case Types.DECIMAL:
					case Types.NVARCHAR:
					case Types.VARCHAR:
					case Types.LONGVARCHAR:
					case Types.LONGNVARCHAR:
					case Types.CLOB:
						String s = result.getString(columnName);
						if(!StringUtils.isBlankString(s)) {
							field.set(obj, ClassUtils.valueOf(result.getString(columnName), field.getType()));
						}
						break;
					case Types.CHAR:
					case Types.NCHAR:
						if(field.getType().equals(char.class)) {
							String c = result.getString(columnName);
							if(c != null && c.length() > 0) {
								field.set(obj, c.charAt(0));
							}
						}
						break;
					case Types.DATE:
					case Types.TIMESTAMP:
						if(Date.class.equals(field.getType())){
							Timestamp timestamp = result.getTimestamp(columnName);
							field.set(obj, timestamp);
						}
						break;
					case Types.BLOB: 
						Blob blob = result.getBlob(columnName);
						if(blob != null && blob.length() > 0){
							if(field.getType().equals(InputStream.class)){
								field.set(obj, blob.getBinaryStream());
							} else if(field.getType().isArray() 
									&& field.getType().getComponentType().equals(byte.class)){
								byte[] b = blob.getBytes(1, (int) blob.length());
								field.set(obj, b);
							} else if(field.getType().equals(String.class)){
								field.set(obj, new String(blob.getBytes(1, (int) blob.length()), "utf-8"));
							}
						}
						break;
					default: Logger.debug("Can't support this type.");
					}
				}
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
		}
		return obj;
	}

	public static Object read(ResultSet resultSet, ResultSetMetaData metaData, int columnIndex) throws SQLException {
		int columnType = metaData.getColumnType(columnIndex);
		Object value = resultSet.getObject(columnIndex);
		if(value == null) return null;
		switch(columnType){
		case Types.BIT:
			value = resultSet.getBoolean(columnIndex);
			break;
		case Types.BOOLEAN:
			value = resultSet.getBoolean(columnIndex);
			break;
		case Types.NVARCHAR:
			
		case Types.VARCHAR:
			
		case Types.LONGVARCHAR:
			
		case Types.CHAR:
			
		case Types.NCHAR:
			
		case Types.LONGNVARCHAR: 
			break;
		case Types.NUMERIC:
			
		case Types.FLOAT: 
			
		case Types.REAL:
			
			
		case Types.DOUBLE: 
			
		case Types.DECIMAL:
			double doubleValue;
			if(value instanceof BigDecimal) {
				doubleValue = ((BigDecimal)value).doubleValue();
			} else {
				doubleValue = resultSet.getDouble(columnIndex);
			}
			if(doubleValue != 0 && doubleValue % (long)doubleValue != 0) {
				return doubleValue;
			}
			return (long)doubleValue;
		case Types.INTEGER:
			return resultSet.getInt(columnIndex);
		case Types.BIGINT:
			return resultSet.getLong(columnIndex);
		case Types.SMALLINT:
			return resultSet.getShort(columnIndex);
		case Types.TINYINT:
			return value;
		case Types.BLOB: 
			Blob blob = resultSet.getBlob(columnIndex);
			return blob.length() > 0 ? blob.getBytes(1, (int) blob.length()) : null;
		case Types.CLOB: 
			Clob clob = (Clob)value;
			Reader reader = clob.getCharacterStream();  
			BufferedReader br = new BufferedReader(reader);  
			int c;  
			StringBuffer buffer = new StringBuffer(); 
			try {
				while((c=br.read())!=-1){  
				    buffer.append((char)c);  
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return buffer.toString();
		case Types.DATE:
			
		case Types.TIMESTAMP: 
			return resultSet.getTimestamp(columnIndex);
		case Types.ARRAY:
			
		case Types.BINARY:
			
		case Types.DATALINK:
			
		case Types.DISTINCT:
			
		case Types.NCLOB:
			
		case Types.OTHER:
			
		case Types.REF: 
			
		case Types.ROWID: 
			
		case Types.STRUCT: 
			
		case Types.VARBINARY: 
			
		case Types.LONGVARBINARY: 
			
		case Types.TIME:
			
		default: 
			return value;
		}
		return value;
	}
	
	/**
	 * 读取数据集
	 * @param resultSet 数据集
	 * @return 结果
	 */
	public static Entity read(ResultSet resultSet){
		return read(resultSet, (Model)null);
	}
	/**
	 * 读取数据库当前数据行到Mole对象
	 * @param resultSet 数据集
	 * @param model 状态结果集
	 * @return 结果
	 */
	public static Entity read(ResultSet resultSet, Model model){
		try {
			if(!resultSet.next()) return null;
			
			Entity entity = new Entity();
			if(model != null) {
				entity.setModel(model);
			}
			read(resultSet, entity);
			return entity;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 从ResultSet中读取数据到对应的对象
	 * @param resultSet 数据集
	 * @param entityClass 要返回的对象类
	 * @return 数据对象
	 */
	public static <T> T read(ResultSet resultSet, Class<T> entityClass){
		try {
			if(!resultSet.next()) return null;
			
			T t = ClassUtils.createInstance(entityClass);
			if(t != null) {
				read(resultSet, t);
			}
			return t;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 从数据源中获取指定的实体的所有实例列表
	 * @param modelName 模型名称
	 * @param fields 需要读取的模型中的字段名称,以逗号分隔,当为null或空字符串时，认为选取表中的所有字段
	 * @param wheres where条件
	 * @param orderby 排序条件
	 * @return 实体的所有实例列表
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public EntitySet<Entity> selects(String modelName, 
			String fields, 
			String wheres, 
			String orderby) throws SQLException, ModelNotFoundException {
		return selects(modelName, fields, wheres, orderby, 0, 0);
	}
	
	/**
	 * 从数据源中获取指定的实体分页数据
	 * @param modelName 模型名称
	 * @param fields 需要读取的模型中的字段名称,以逗号分隔,当为null或空字符串时，认为选取表中的所有字段
	 * @param wheres where条件
	 * @param orderby 排序条件
	 * @param offset 偏移量,用于分页.0表示不分页
	 * @param limit 查询的记录最大条数
	 * @return 实体的分页数据
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public EntitySet<Entity> selects(String modelName, 
			String fields, 
			String wheres, 
			String orderby,
			int offset,
			int limit) throws SQLException, ModelNotFoundException {
		Model model = getModel(modelName);
		if(model == null) {
			Logger.debug("Can't found model " + modelName + "!");
			return null;
		}
		return selects(model, fields, wheres, orderby, offset, limit);
	}

	/**
	 * 从数据源中获取指定的实体分页数据
	 * @param model 模型
	 * @param fields 需要读取的模型中的字段名称,以逗号分隔,当为null或空字符串时，认为选取表中的所有字段
	 * @param wheres where条件
	 * @param orderby 排序条件
	 * @param offset 偏移量,用于分页.0表示不分页
	 * @param limit 查询的记录最大条数
	 * @return 实体的分页数据
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public EntitySet<Entity> selects(Model model, 
			String fields, 
			String wheres, 
			String orderby,
			int offset,
			int limit) throws SQLException, ModelNotFoundException {
		if(model == null) {
			Logger.debug("Model can't be null");
			return null;
		}
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return null;
		}
		EntitySet<Entity> es = null;
		try {
			es = selects(connection, model, fields, wheres, orderby, offset, limit, Entity.class);
		} catch (ModelNotFoundException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		}finally {
			try {
				connection.close();
			} catch (SQLException e) {
				Logger.error("Close connection error:%s", e.getMessage());
			}
		}
		return es;
	}

	/**
	 * 从数据源中获取指定的实体的所有实例列表
	 * @param modelName 模型名称
	 * @param fields 需要读取的模型中的字段名称,以逗号分隔,当为null或空字符串时，认为选取表中的所有字段
	 * @param wheres where条件
	 * @param orderby 排序条件
	 * @return 实体的所有实例列表
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> EntitySet<T> selects(String modelName, 
			String fields, 
			String wheres, 
			String orderby,
			Class<T> entityType) throws SQLException, ModelNotFoundException {
		return selects(modelName, fields, wheres, orderby, 0, 0, entityType);
	}

	/**
	 * 根据提供的实体类，从数据源中获取指定实体的分页数据
	 * @param entityClass 实体类
	 * @param wheres where条件
	 * @param orderby 排序条件
	 * @param offset 偏移量,用于分页.0表示不分页
	 * @param limit 查询的记录最大条数
	 * @return 实体的分页数据
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> EntitySet<T> selects(Class<T> entityClass, 
			String wheres, 
			String orderby,
			int offset,
			int limit) throws SQLException, ModelNotFoundException {
		Model model = getModel(entityClass);
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return null;
		}
		EntitySet<T> es = null;
		try {
			es = selects(connection, model, "*", wheres, orderby, offset, limit, entityClass);
		} catch (ModelNotFoundException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		}finally {
			try {
				connection.close();
			} catch (SQLException e) {
				Logger.error("Close connection error:%s", e.getMessage());
			}
		}
		return es;
	}
	
	/**
	 * 从数据源中获取指定的实体分页数据
	 * @param modelName 模型名称
	 * @param fields 需要读取的模型中的字段名称,以逗号分隔,当为null或空字符串时，认为选取表中的所有字段
	 * @param wheres where条件
	 * @param orderby 排序条件
	 * @param offset 偏移量,用于分页.0表示不分页
	 * @param limit 查询的记录最大条数
	 * @return 实体的分页数据
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> EntitySet<T> selects(String modelName, 
			String fields, 
			String wheres, 
			String orderby,
			int offset,
			int limit,
			Class<T> entityType) throws SQLException, ModelNotFoundException {
		Model model = getModel(modelName);
		if(model == null) {
			Logger.debug("Can't found model " + modelName + "!");
			return null;
		}
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return null;
		}
		EntitySet<T> es = null;
		try {
			es = selects(connection, model, fields, wheres, orderby, offset, limit, entityType);
		} catch (ModelNotFoundException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		}finally {
			try {
				connection.close();
			} catch (SQLException e) {
				Logger.error("Close connection error:%s", e.getMessage());
			}
		}
		return es;
	}

	/**
	 * 从数据源中获取指定的实体分页数据
	 * @param connection 数据库连接
	 * @param model 模型
	 * @param fields 需要读取的模型中的字段名称,以逗号分隔,当为null或空字符串时，认为选取表中的所有字段
	 * @param wheres where条件
	 * @param orderBy 排序条件
	 * @param offset 偏移量,用于分页.0表示不分页
	 * @param limit 查询的记录最大条数
	 * @param entityType 实体类型
	 * @return 实体的分页数据
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	 abstract public <T> EntitySet<T> selects(Connection connection, 
			Model model, 
			String fields, 
			String wheres, 
			String orderBy, 
			int offset, 
			int limit,
			Class<T> entityType) throws ModelNotFoundException, SQLException ;

	 /**
	 * 从数据源中获取指定的实体分页数据
	 * @param sqlText 查询语句
	 * @param parameters 参数列表
	 * @return 实体的分页数据
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public EntitySet<Entity> selects(String sqlText, 
			Object[] parameters) throws SQLException, ModelNotFoundException {
		return selects(sqlText, 0, 0, parameters);
	}
	 
	 /**
	 * 从数据源中获取指定的实体分页数据
	 * @param sqlText 查询语句
	 * @param parameters 参数列表
	 * @return 实体的分页数据
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> EntitySet<T> selects(String sqlText, 
			Class<T> entityType,
			Object[] parameters) throws SQLException, ModelNotFoundException {
		return selects(sqlText, 0, 0, entityType, parameters);
	}
	
	 /**
	 * 从数据源中获取指定的实体分页数据
	 * @param query 查询语句
	 * @param parameters 参数列表
	 * @return 实体的分页数据
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public EntitySet<Entity> selects(Query query, 
			Parameter[] parameters) throws SQLException, ModelNotFoundException {
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return null;
		}
		EntitySet<Entity> es = null;
		try {
			es = selects(connection, query, Entity.class, parameters);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				Logger.error("Close connection error:%s", e.getMessage());
			}
		}
		return es;
	}
	 
	 /**
	 * 从数据源中获取指定的实体分页数据
	 * @param query 查询语句
	 * @param parameters 参数列表
	 * @return 实体的分页数据
	 * @throws SQLException 
	 */
	public <T> EntitySet<T> selects(Query query, 
			Class<T> entityType,
			Parameter[] parameters) throws SQLException {
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return null;
		}
		EntitySet<T> es = null;
		try {
			es = selects(connection, query, entityType, parameters);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				Logger.error("Close connection error:%s", e.getMessage());
			}
		}
		return es;
	}
	
	/**
	 * 从数据源中获取指定的实体分页数据
	 * @param sqlText 查询语句
	 * @param offset 偏移量,用于分页.0表示不分页
	 * @param limit 查询的记录最大条数
	 * @param parameters 参数列表
	 * @return 实体的分页数据
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public EntitySet<Entity> selects(String sqlText, 
			int offset, 
			int limit, 
			Object[] parameters) throws SQLException, ModelNotFoundException {
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return null;
		}
		EntitySet<Entity> es = null;
		try {
			es = selects(connection, sqlText, offset, limit, Entity.class, parameters);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				Logger.error("Close connection error:%s", e.getMessage());
			}
		}
		return es;
	}
	
	/**
	 * 从数据源中获取指定的实体分页数据
	 * @param sqlText 查询语句
	 * @param offset 偏移量,用于分页.0表示不分页
	 * @param limit 查询的记录最大条数
	 * @param parameters 参数列表
	 * @return 实体的分页数据
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> EntitySet<T> selects(String sqlText, 
			int offset, 
			int limit,
			Class<T> entityType,
			Object[] parameters) throws SQLException, ModelNotFoundException {
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return null;
		}
		EntitySet<T> es = null;
		try {
			es = selects(connection, sqlText, offset, limit, entityType, parameters);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				Logger.error("Close connection error:%s", e.getMessage());
			}
		}
		return es;
	}

	 /**
	 * 从数据源中获取指定的实体分页数据
	 * @param connection 数据库连接
	 * @param sqlText 查询语句
	 * @param offset 偏移量,用于分页.0表示不分页
	 * @param limit 查询的记录最大条数
	 * @param parameters 参数列表
	 * @return 实体的分页数据
	 * @throws ProviderNotFoundException 
	 * @throws SQLException 
	 * @throws QueryParseException 
	 * @throws ModelNotFoundException 
	 */
	 abstract public <T> EntitySet<T> selects(Connection connection, 
			String sqlText, 
			int offset, 
			int limit,
			Class<T> entityType,
			Object[] parameters) throws ModelNotFoundException, SQLException, QueryParseException, ProviderNotFoundException;
	/**
	 * 从数据源中获取指定的实体分页数据
	 * @param connection 数据库连接
	 * @param query 查询对象
	 * @param entityType 实体类型
	 * @return 实体的分页数据
	 */
	 abstract public <T> EntitySet<T> selects(Connection connection, 
			Query query,
			Class<T> entityType,
			Parameter[] parameters);
	
	/**
	 * 从数据源中获取指定的实体对应的实例数据
	 * @param modelName 模型名称
	 * @param fields 需要读取的模型中的字段名称,以逗号分隔,当为null或空字符串时，认为选取表中的所有字段
	 * @param wheres where条件
	 * @param orderBy 排序条件
	 * @return 实体的实例
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public Entity select(String modelName, 
			String fields, 
			String wheres, 
			String orderBy) throws SQLException, ModelNotFoundException {
		Entity entity = null;
		Model model = getModel(modelName);
		if(model == null) {
			Logger.debug("Can't found model " + modelName + "!");
			return null;
		}
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return null;
		}
		try {
			entity = select(connection, model, fields, wheres, orderBy, Entity.class);
		} catch (ModelNotFoundException e) {
			throw e;
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				Logger.error("Close connection error:%s", e.getMessage());
			}
		}
		return entity;
	}

	/**
	 * 从数据源中获取指定的实体对应的实例数据
	 * @param model 模型
	 * @param fields 需要读取的模型中的字段名称,以逗号分隔,当为null或空字符串时，认为选取表中的所有字段
	 * @param wheres where条件
	 * @param orderBy 排序条件
	 * @return 实体的实例
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public Entity select(Model model, 
			String fields, 
			String wheres, 
			String orderBy) throws SQLException, ModelNotFoundException {
		if(model == null) {
			Logger.debug("Model can't be null");
			return null;
		}
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return null;
		}
		Entity entity = null;
		try {
			entity = select(connection, model, fields, wheres, orderBy, Entity.class);
		} catch (ModelNotFoundException e) {
			throw e;
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				Logger.error("Close connection error:%s", e.getMessage());
			}
		}
		return entity;
	}

	/**
	 * 根据提供的实体类，从数据源中获取指定的实体第一条数据
	 * @param entityClass 实体类
	 * @param wheres where条件
	 * @param orderBy 排序条件
	 * @return 实体的第一条数据
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> T select(Class<T> entityClass, 
			String wheres, 
			String orderBy) throws SQLException, ModelNotFoundException {
		T entity = null;
		Model model = getModel(entityClass);
		if(model == null) {
			Logger.debug("Can't found model " + entityClass.getSimpleName() + "!");
			return null;
		}
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return null;
		}
		try {
			entity = select(connection, model, "*", wheres, orderBy, entityClass);
		} catch (ModelNotFoundException e) {
			throw e;
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				Logger.error("Close connection error:%s", e.getMessage());
			}
		}
		return entity;
	}

	/**
	 * 从数据源中获取指定的实体对应的实例数据
	 * @param modelName 模型名称
	 * @param fields 需要读取的模型中的字段名称,以逗号分隔,当为null或空字符串时，认为选取表中的所有字段
	 * @param wheres where条件
	 * @param orderBy 排序条件
	 * @return 实体的实例
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> T select(String modelName, 
			String fields, 
			String wheres, 
			String orderBy,
			Class<T> entityType) throws SQLException, ModelNotFoundException {
		Model model = getModel(modelName);
		if(model == null) {
			Logger.debug("Can't found model " + modelName + "!");
			return null;
		}
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return null;
		}
		T entity = null;
		try {
			entity = select(connection, model, fields, wheres, orderBy, entityType);
		} catch (ModelNotFoundException e) {
			throw e;
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				Logger.error("Close connection error:%s", e.getMessage());
			}
		}
		return entity;
	}

	/**
	 * 从数据源中获取指定的实体对应的实例数据
	 * @param model 模型
	 * @param fields 需要读取的模型中的字段名称,以逗号分隔,当为null或空字符串时，认为选取表中的所有字段
	 * @param wheres where条件
	 * @param orderBy 排序条件
	 * @param entityType 实体类型
	 * @return 实体的实例
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> T select(Model model, 
			String fields, 
			String wheres, 
			String orderBy,
			Class<T> entityType) throws SQLException, ModelNotFoundException {
		if(model == null) {
			Logger.debug("Model can't be null");
			return null;
		}
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return null;
		}
		T entity = null;
		try {
			entity = select(connection, model, fields, wheres, orderBy, entityType);
		} catch (ModelNotFoundException e) {
			throw e;
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				Logger.error("Close connection error:%s", e.getMessage());
			}
		}
		return entity;
	}


	/**
	 * 从数据源中获取指定的实体对应的实例数据
	 * @param connection 数据库连接
	 * @param model 模型
	 * @param fields 需要读取的模型中的字段名称,以逗号分隔,当为null或空字符串时，认为选取表中的所有字段
	 * @param wheres where条件
	 * @param orderBy 排序条件
	 * @param entityType 实体类型
	 * @return 实体的实例
	 * @throws ModelNotFoundException 
	 */
	 abstract public <T> T select(Connection connection, 
			Model model, 
			String fields, 
			String wheres, 
			String orderBy,
			Class<T> entityType) throws ModelNotFoundException;
	
	/**
	 * 从数据源中获取指定的实体对应的实例数据
	 * @param sqlText 查询语句
	 * @param parameters 参数列表
	 * @return 实体的实例
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 * @throws QueryParseException 
	 */
	public Entity select(String sqlText, 
			Object[] parameters) throws SQLException, ModelNotFoundException, QueryParseException {
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return null;
		}
		Entity entity = null;
		try {
			entity = select(connection, sqlText, Entity.class, parameters);
		} catch (ModelNotFoundException e) {
			throw e;
		} catch (QueryParseException e) {
			throw e;
		} catch (ProviderNotFoundException e) {
			entity = null;
		}finally {
			try {
				connection.close();
			} catch (SQLException e) {
				Logger.error("Close connection error:%s", e.getMessage());
			}
		}
		return entity;
	}
	
	/**
	 * 从数据源中获取指定的实体对应的实例数据
	 * @param query 查询对象
	 * @param parameters 参数列表
	 * @return 实体的实例
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public Entity select(Query query, 
			Parameter[] parameters) throws SQLException, ModelNotFoundException {
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return null;
		}
		Entity entity = null;
		try {
			entity = select(connection, query, Entity.class, parameters);
		} catch (ModelNotFoundException e) {
			throw e;
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				Logger.error("Close connection error:%s", e.getMessage());
			}
		}
		return entity;
	}
	
	/**
	 * 从数据源中获取指定的实体对应的实例数据
	 * @param sqlText 查询语句
	 * @param parameters 参数列表
	 * @param entityType 实体类型
	 * @return 实体的实例
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 * @throws QueryParseException 
	 */
	public <T> T select(String sqlText, 
			Class<T> entityType,
			Object[] parameters) throws SQLException, ModelNotFoundException, QueryParseException {
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return null;
		}
		T entity = null;
		try {
			entity = select(connection, sqlText, entityType, parameters);
		} catch (ModelNotFoundException e) {
			throw e;
		} catch (QueryParseException e) {
			throw e;
		} catch (ProviderNotFoundException e) {
			entity = null;
		}finally {
			try {
				connection.close();
			} catch (SQLException e) {
				Logger.error("Close connection error:%s", e.getMessage());
			}
		}
		return entity;
	}
	
	/**
	 * 从数据源中获取指定的实体对应的实例数据
	 * @param query 查询对象
	 * @param parameters 参数列表
	 * @return 实体的实例
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> T select(Query query, 
			Class<T> entityType,
			Parameter[] parameters) throws SQLException, ModelNotFoundException {
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return null;
		}
		T entity = null;
		try {
			entity = select(connection, query, entityType, parameters);
		} catch (ModelNotFoundException e) {
			throw e;
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				Logger.error("Close connection error:%s", e.getMessage());
			}
		}
		return entity;
	}
	
	/**
	 * 从数据源中获取指定的实体对应的实例数据
	 * @param connection 数据库连接
	 * @param sqlText 查询语句
	 * @param parameters 参数列表
	 * @param entityType 实体类型
	 * @return 实体的实例
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	 abstract public <T> T select(Connection connection, 
			String sqlText, 
			Class<T> entityType,
			Object[] parameters) 
					throws ModelNotFoundException, QueryParseException, SQLException, ProviderNotFoundException;
	/**
	 * 从数据源中获取指定的实体对应的实例数据
	 * @param connection 数据库连接
	 * @param query 查询对象
	 * @param parameters 参数列表
	 * @param entityType 实体类型
	 * @return 实体的实例
	 * @throws ModelNotFoundException 
	 */
	 abstract public <T> T select(Connection connection, 
			Query query, 
			Class<T> entityType,
			Parameter[] parameters) 
					throws ModelNotFoundException;
	
	/**
	 * 从数据源中获取指定的实体对应的实例数据首列数据
	 * @param sqlText 查询语句
	 * @param parameters 参数列表
	 * @return 实体的实例
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 * @throws QueryParseException 
	 */
	public Object first(String sqlText, 
			Object[] parameters) throws SQLException, ModelNotFoundException, QueryParseException {
		Connection connection = getConnection();
		if(connection == null) {
			return null;
		}
		Object o = null;
		try {
			o = first(connection, sqlText, parameters);
		} catch (ModelNotFoundException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return o;
	}
	
	/**
	 * 从数据源中获取指定的实体对应的实例数据首列数据
	 * @param sqlText 查询语句
	 * @param parameters 参数列表
	 * @return 实体的实例
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 * @throws QueryParseException 
	 */
	public <T> T first(String sqlText, 
			Class<?> entityType, 
			Object[] parameters) throws SQLException, ModelNotFoundException, QueryParseException {
		Connection connection = getConnection();
		if(connection == null) {
			return null;
		}
		T o = null;
		try {
			o = first(connection, sqlText, entityType, parameters);
		} catch (ModelNotFoundException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return o;
	}
	
	/**
	 * 从数据源中获取指定的实体对应的实例数据首列数据
	 * @param connection 数据库连接
	 * @param sqlText 查询语句
	 * @param parameters 参数列表
	 * @param entityType 实体类型
	 * @return 实体的实例
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	 public <T> T first(Connection connection, String sqlText, 
			Class<?> entityType,
			Object[] parameters) 
					throws ModelNotFoundException, SQLException, QueryParseException {
		
		 Object o = first(connection, sqlText, parameters);
		
		 if(o != null) {
			 return ClassUtils.cast(o, entityType);
		 }
		 return null;
	 }

	/**
	 * 从数据源中获取指定的实体对应的实例数据首列数据
	 * @param connection 数据库连接
	 * @param sqlText 查询语句
	 * @param parameters 参数列表
	 * @return 实体的实例
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	 public Object first(Connection connection, String sqlText, 
						Object[] parameters) 
						throws ModelNotFoundException, SQLException, QueryParseException {
		 return first(connection, sqlText, isDebug(), parameters);
	 }
	 
		/**
		 * 从数据源中获取指定的实体对应的实例数据首列数据
		 * @param connection 数据库连接
		 * @param sqlText 查询语句
		 * @param parameters 参数列表
		 * @return 实体的实例
		 * @throws SQLException 
		 * @throws ModelNotFoundException 
		 */
		 public Object first(Connection connection, String sqlText, 
				 boolean isDebug,
				 Object[] parameters) 
						 throws ModelNotFoundException, SQLException, QueryParseException {
			 if(connection == null) return null;
			 Object o = null;
			 if(isDebug) {
				 Logger.trace(LogLevel.Debug, "sqlText : \n%s", sqlText);
			 }
			 PreparedStatement statement = prepareStatement(connection, sqlText, QueryType.Text, parameters, new ArrayList<Parameter>());
			 ResultSet result = statement.executeQuery();
			 if(result.next()) {
				o = read(result, result.getMetaData(), 1);
			 }
			 try {
				 result.close();
				 statement.close();
			 }catch(SQLException e) {
				 e.printStackTrace();
			 }
			 
			 return o;
		 }
	 
	/**
	 * 添加实体数据实例
	 * @param modelName 模型名称
	 * @param entity 新增的实体实例
	 * @return 处理结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public Result<?> insert(String modelName, Map<String, ?> entity) throws SQLException, ModelNotFoundException {
		Model model = getModel(modelName);
		if(model == null) {
			Logger.debug("Can't found model " + modelName + "!");
			return new Result<Object>(false, "Can't found model " + modelName + "!");
		}
		return insert(model, entity);
	}

	/**
	 * 添加实体数据实例
	 * @param model 模型
	 * @param entity 新增的实体实例
	 * @return 处理结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public Result<?> insert(Model model, Map<String, ?> entity) throws SQLException, ModelNotFoundException {
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return new Result<Object>(false, "Get database connection failure!");
		}
		Result<?> result = null;
		try {
			result = insert(connection, model, entity);
		} catch (ModelNotFoundException e) {
			throw e;
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
			}
		}
		return result;
	}

	/**
	 * 添加实体数据实例
	 * @param entity 新增的实体实例
	 * @return 处理结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> Result<T> insert(T entity) throws SQLException, ModelNotFoundException {
		if(entity == null) return new Result<T>(false);
		Model model = getModel(entity.getClass());
		return insert(model, entity);
	}

	/**
	 * 添加实体数据实例
	 * @param entity 新增的实体实例
	 * @param modelName 模型名称
	 * @return 处理结果
	 * @throws ModelNotFoundException 
	 * @throws SQLException 
	 */
	public <T> Result<T> insert(String modelName, T entity) throws SQLException, ModelNotFoundException {
		Model model = getModel(modelName);
		if(model == null) {
			Logger.debug("Can't found model " + modelName + "!");
			throw new ModelNotFoundException("Can't found model " + modelName + "!");
		}
		return insert(model, entity);
	}
	
	/**
	 * 添加实体数据实例
	 * @param model 模型
	 * @param entity 新增的实体实例
	 * @return 处理结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> Result<T> insert(Model model, T entity) throws SQLException, ModelNotFoundException {
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return new Result<T>(false, "Get database connection failure!");
		}
		Result<T> result = null;
		try {
			result = insert(connection, model, entity);
		} catch (ModelNotFoundException e) {
			throw e;
		}
		try {
			connection.close();
		} catch (SQLException e) {
		}
		return result;
	}	
	
	/**
	 * 添加实体数据实例
	 * @param connection 指定的数据库连接
	 * @param entity 新增的实体实例
	 * @return 处理结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> Result<T> insert(Connection connection, T entity) throws SQLException, ModelNotFoundException {
		if(entity == null) return new Result<T>(false);
		Model model = getModel(entity.getClass());
		return insert(connection, model, entity);
	}
	
	/**
	 * 添加实体数据实例
	 * @param connection 指定的数据库连接
	 * @param entity 新增的实体实例
	 * @param modelName 模型名称
	 * @return 处理结果
	 * @throws ModelNotFoundException 
	 */
	public Result<?> insert(Connection connection, String modelName, Map<String, ?> entity) throws ModelNotFoundException{
		Model model = getModel(connection, modelName);
		if(model == null) {
			Logger.debug("Can't found model " + modelName + "!");
			return new Result<Object>(false, "Can't found model " + modelName + "!");
		}
		return insert(connection, model, entity);
	}

	/**
	 * 添加实体数据实例
	 * @param connection 指定的数据库连接
	 * @param entity 新增的实体实例
	 * @param modelName 模型名称
	 * @return 处理结果
	 * @throws ModelNotFoundException 
	 */
	public <T> Result<?> insert(Connection connection, String modelName, T entity) throws ModelNotFoundException{
		Model model = getModel(connection, modelName);
		if(model == null) {
			Logger.debug("Can't found model " + modelName + "!");
			return new Result<Object>(false, "Can't found model " + modelName + "!");
		}
		return insert(connection, model, entity);
	}

	/**
	 * 添加实体数据实例
	 * @param connection 指定的数据库连接
	 * @param entity 新增的实体实例
	 * @param model 模型信息
	 * @return 处理结果
	 * @throws ModelNotFoundException 
	 */
	 abstract public <T> Result<T> insert(Connection connection, 
			Model model,
			T entity) throws ModelNotFoundException;

	/**
	 * 添加实体数据实例
	 * @param connection 指定的数据库连接
	 * @param model 模型信息
	 * @param entity 新增的实体实例
	 * @return 处理结果，成功时为新增的记录
	 * @throws ModelNotFoundException 
	 */
	 abstract public Result<?> insert(Connection connection, 
			Model model,
			Map<String, ?> entity) throws ModelNotFoundException;
	
	/**
	 * 更新实体数据实例
	 * @param modelName 模型名称
	 * @param entity 新的实体实例
	 * @param wheres 更新条件
	 * @return 处理结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public Result<?> update(String modelName, 
			Map<String, ?> entity,
			String wheres) throws SQLException, ModelNotFoundException {

		Model model = getModel(modelName);
		if(model == null) {
			Logger.debug("Can't found model " + modelName + "!");
			return new Result<Object>(false, "Can't found model " + modelName + "!");
		}
		return update(model, entity, wheres);
	}

	/**
	 * 更新实体数据实例
	 * @param model 模型
	 * @param entity 新的实体实例
	 * @param wheres 更新条件
	 * @return 处理结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public Result<?> update(Model model, Map<String,?> entity, String wheres) throws SQLException, ModelNotFoundException {

		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return new Result<Object>(false, "Get database connection failure!");
		}
		Result<?> result = null;
		try {
			result = update(connection, model, entity, wheres);
		} catch (ModelNotFoundException e) {
			throw e;
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
			}
		}
		return result;
	}


	/**
	 * 更新实体数据实例
	 * @param connection 指定的数据库连接
	 * @param entity 新的实体实例
	 * @param wheres 更新条件
	 * @param modelName 模型名称
	 * @return 处理结果
	 * @throws ModelNotFoundException 
	 */
	public Result<?> update(Connection connection, String modelName, 
			Map<String,?> entity,
			String wheres) throws ModelNotFoundException {
		Model model = getModel(connection, modelName);
		if(model == null) {
			Logger.debug("Can't found model " + modelName + "!");
			return new Result<Object>(false, "Can't found model " + modelName + "!");
		}
		return update(connection, model, entity, wheres);
	}

	/**
	 * 更新实体数据实例
	 * @param entity 新的实体实例
	 * @return 处理结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> Result<T> update(T entity) throws SQLException, ModelNotFoundException {
		if(entity == null) return new Result<T>(false);
		Model model = getModel(entity.getClass());
		return update(model, entity);
	}

	/**
	 * 更新实体数据实例
	 * @param entity 新的实体实例
	 * @param modelName 模型名称
	 * @return 处理结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> Result<T> update(String modelName, T entity) throws SQLException, ModelNotFoundException {
		Model model = getModel(modelName);
		if(model == null) {
			Logger.debug("Can't found model " + modelName + "!");
			return new Result<T>(false, "Can't found model " + modelName + "!");
		}
		return update(model, entity);
	}

	/**
	 * 更新实体数据实例
	 * @param model 模型
	 * @param object 要更新的实体对象
	 * @return 处理结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> Result<T> update(Model model, T object) throws SQLException, ModelNotFoundException {
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return new Result<T>(false, "Get database connection failure!");
		}
		Result<T> result = null;
		try {
			result = update(connection, model, object, null);
		} catch (ModelNotFoundException e) {
			throw e;
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 更新实体数据实例
	 * @param connection 指定的数据库连接
	 * @param object 新的实体实例
	 * @return 处理结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> Result<T> update(Connection connection, T object) throws SQLException, ModelNotFoundException {
		if(object == null) return new Result<T>(false);
		Model model = getModel(connection, object.getClass());
		return update(connection, model, object, null);
	}

	/**
	 * 更新实体数据实例
	 * @param connection 指定的数据库连接
	 * @param object 要更新的实体对象
	 * @param model 模型信息
	 * @param wheres 更新条件
	 * @return 处理结果
	 * @throws ModelNotFoundException 
	 */
	 abstract public <T> Result<T> update(Connection connection, 
			Model model,
			T object, 
			String wheres) throws ModelNotFoundException;

	/**
	 * 更新实体数据实例
	 * @param connection 指定的数据库连接
	 * @param model 模型信息
	 * @param entity 新的实体实例
	 * @param wheres 更新条件
	 * @return 处理结果，成功时为更新后的记录
	 * @throws ModelNotFoundException 
	 */
	 abstract public Result<?> update(Connection connection, 
			Model model,
			Map<String, ?> entity, 
			String wheres) throws ModelNotFoundException;


	/**
	 * 保存实体数据实例
	 * @param modelName 模型名称
	 * @param entity 新增的实体实例
	 * @return 处理结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public Result<?> save(String modelName, Map<String, ?> entity) throws SQLException, ModelNotFoundException{
		return exists(modelName, entity) ? update(modelName, entity, null) : insert(modelName, entity);
	}
	
	/**
	 * 保存实体数据实例
	 * @param connection 指定的数据库连接
	 * @param modelName 模型名称
	 * @param entity 新增的实体实例
	 * @return 处理结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public Result<?> save(Connection connection, String modelName, Map<String, ?> entity) 
			throws SQLException, ModelNotFoundException{
		
		return exists(connection, modelName, entity) ? update(connection, modelName, entity, null) : insert(connection, modelName, entity);
	}
	
	/**
	 * 保存实体数据实例
	 * @param model 模型
	 * @param entity 新增的实体实例
	 * @return 处理结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public Result<?> save(Model model, Map<String, ?> entity) throws SQLException, ModelNotFoundException{
		return exists(model, entity) ? update(model, entity, null) : insert(model, entity);
	}
	
	/**
	 * 保存实体数据实例
	 * @param connection 指定的数据库连接
	 * @param model 模型
	 * @param entity 新增的实体实例
	 * @return 处理结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public Result<?> save(Connection connection, Model model, Map<String, ?> entity) 
			throws SQLException, ModelNotFoundException{
		
		return exists(connection, model, entity) ? update(connection, model, entity, null) : insert(connection, model, entity);
	}
	
	/**
	 * 保存实体数据实例
	 * @param model 模型
	 * @param object 要保存的实体对象
	 * @return 处理结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> Result<T> save(Model model, T object) throws SQLException, ModelNotFoundException{
		return exists(model, object) ? update(model, object) : insert(model, object);
	}
	
	/**
	 * 保存实体数据实例
	 * @param connection 指定的数据库连接
	 * @param model 模型
	 * @param object 要保存的实体对象
	 * @return 处理结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> Result<T> save(Connection connection, Model model, T object) 
			throws SQLException, ModelNotFoundException{
		
		return exists(connection, model, object) ? update(connection, model, object, null) : insert(connection, model, object);
	}
	
	/**
	 * 保存实体数据实例
	 * @param entity 新的实体实例
	 * @return 处理结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> Result<T> save(T entity) throws SQLException, ModelNotFoundException{
		if(entity == null) return new Result<T>(false);
		Model model = getModel(entity.getClass());
		return save(model, entity);
	}
	
	/**
	 * 保存实体数据实例
	 * @param connection 指定的数据库连接
	 * @param entity 新的实体实例
	 * @return 处理结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> Result<T> save(Connection connection, T entity) 
			throws SQLException, ModelNotFoundException{
		if(entity == null) return new Result<T>(false);
		Model model = getModel(connection, entity.getClass());
		return save(connection, model, entity);
	}
	
	/**
	 * 删除实体数据实例
	 * @param modelName 模型名称
	 * @param wheres 删除条件
	 * @return 删除结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public Result<Integer> delete(String modelName, String wheres) 
			throws SQLException, ModelNotFoundException {
		Model model = getModel(modelName);
		if(model == null) {
			Logger.debug("Can't found model " + modelName + "!");
			return new Result<Integer>(false, "Can't found model " + modelName + "!", 0);
		}
		return delete(model, wheres);
	}

	/**
	 * 删除实体数据实例
	 * @param connection 指定的数据库连接
	 * @param modelName 模型名称
	 * @param wheres 删除条件
	 * @return 删除结果
	 * @throws ModelNotFoundException 
	 */
	public Result<Integer> delete(Connection connection, String modelName, String wheres) 
			throws ModelNotFoundException {
		Model model = getModel(connection, modelName);
		if(model == null) {
			Logger.debug("Can't found model " + modelName + "!");
			return new Result<Integer>(false, "Can't found model " + modelName + "!", 0);
		}
		return delete(connection, model, wheres);
	}
	
	/**
	 * 删除实体数据实例
	 * @param model 模型
	 * @param wheres 删除条件
	 * @return 删除结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public Result<Integer> delete(Model model, String wheres) 
			throws SQLException, ModelNotFoundException {
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return new Result<Integer>(false, "Get database connection failure!", 0);
		}
		Result<Integer> result = null;
		try {
			result = delete(connection, model, wheres);
		} catch (ModelNotFoundException e) {
			throw e;
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 删除实体数据实例
	 * @param model 模型
	 * @param entity 要操作的实例对象
	 * @return 删除结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public Result<Integer> delete(Model model, Map<String, ?> entity) 
			throws SQLException, ModelNotFoundException {
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return new Result<Integer>(false, "Get database connection failure!", 0);
		}
		Result<Integer> result = null;
		result = delete(connection, model, entity, null);
		try {
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * 删除实体数据实例
	 * @param object 要操作的实体对象
	 * @return 删除结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> Result<Integer> delete(T object) 
			throws SQLException, ModelNotFoundException {
		if(object == null) {
			return new Result<Integer>(false, "The entity to delete is null");
		}
		Model model = getModel(object.getClass());
		return delete(model, object);
	}

	/**
	 * 删除实体数据实例
	 * @param model 模型
	 * @param object 要操作的实体对象
	 * @return 删除结果
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> Result<Integer> delete(Model model, T object) 
			throws SQLException, ModelNotFoundException {
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return new Result<Integer>(false, "Get database connection failure!", 0);
		}
		Result<Integer> result = null;
		try {
			result = delete(connection, model, object, null);
		} catch (ModelNotFoundException e) {
			throw e;
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 删除实体数据实例
	 * @param connection 指定的数据库连接
	 * @param wheres 删除条件
	 * @param model 模型
	 * @return 删除结果
	 * @throws ModelNotFoundException 
	 */
	 abstract public Result<Integer> delete(Connection connection, 
			Model model,
			String wheres) throws ModelNotFoundException;

	 /**
	 * 删除实体数据实例
	 * @param connection 指定的数据库连接
	 * @param object 要操作的实体对象
	 * @param model 模型
	 * @param wheres 删除条件
	 * @return 删除结果
	 * @throws ModelNotFoundException 
	 */
	 abstract public <T> Result<Integer> delete(Connection connection, 
			Model model,
			T object,
			String wheres) throws ModelNotFoundException;

	/**
	 * 判断指定的实例是否存在
	 * @param modelName 模型名称
	 * @param entity 要查询的实例
	 * @return 如果存在 true,否则false
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public boolean exists(String modelName, Map<String, ?> entity) 
			throws SQLException, ModelNotFoundException {
		Model model = getModel(modelName);
		if(model == null) {
			Logger.debug("Can't found model " + modelName + "!");
			return false;
		}
		return exists(model, entity);
	}
	
	/**
	 * 判断指定的实例是否存在
	 * @param modelName 模型名称
	 * @param object 要查询的实体对象
	 * @return 如果存在 true,否则false
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> boolean exists(String modelName, T object) 
			throws SQLException, ModelNotFoundException {
		Model model = getModel(modelName);
		if(model == null) {
			Logger.debug("Can't found model " + modelName + "!");
			return false;
		}
		return exists(model, object);
	}

	/**
	 * 判断指定的实例是否存在
	 * @param connection 指定的数据库连接
	 * @param modelName 模型名称
	 * @param entity 要查询的实例
	 * @return 如果存在 true,否则false
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public boolean exists(Connection connection, String modelName, Map<String, ?> entity) 
			throws SQLException, ModelNotFoundException {
		Model model = getModel(connection, modelName);
		if(model == null) {
			Logger.debug("Can't found model " + modelName + "!");
			return false;
		}
		return exists(connection, model, entity);
	}
	
	/**
	 * 判断指定的实例是否存在
	 * @param connection 指定的数据库连接
	 * @param modelName 模型名称
	 * @param object 要查询的实体对象
	 * @return 如果存在 true,否则false
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> boolean exists(Connection connection, String modelName, T object) 
			throws SQLException, ModelNotFoundException {
		Model model = getModel(connection, modelName);
		if(model == null) {
			Logger.debug("Can't found model " + modelName + "!");
			return false;
		}
		return exists(connection, model, object);
	}
	
	/**
	 * 判断指定的实例是否存在
	 * @param model 模型
	 * @param entity 要查询的实例
	 * @return 如果存在 true,否则false
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public boolean exists(Model model, Map<String, ?> entity) throws SQLException, ModelNotFoundException {
		boolean result = false;
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return result;
		}
		try {
			result = exists(connection, model, entity);
		} catch (SQLException e) {
			throw e;
		} catch (ModelNotFoundException e) {
			throw e;
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
			}
		}
		return result;
	}
	
	/**
	 * 判断指定的实例是否存在
	 * @param object 要查询的实体对象
	 * @return 如果存在 true,否则false
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> boolean exists(T object) throws SQLException, ModelNotFoundException {
		if(object == null) return false;
		Model model = getModel(object.getClass());
		return exists(model, object);
	}
	
	/**
	 * 判断指定的实例是否存在
	 * @param model 模型
	 * @param object 要查询的实体对象
	 * @return 如果存在 true,否则false
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> boolean exists(Model model, T object) throws SQLException, ModelNotFoundException {
		boolean result = false;
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return result;
		}
		try {
			result = exists(connection, model, object);
		} catch (SQLException e) {
			throw e;
		} catch (ModelNotFoundException e) {
			throw e;
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
			}
		}
		return result;
	}
	
	/**
	 * 执行SQL查询语句，判断结果是否非空,是则返回true,否则返回false
	 * @param sqlText 查询语句
	 * @return true/false
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 * @throws QueryParseException 
	 */
	public boolean exists(String sqlText) throws SQLException, ModelNotFoundException, QueryParseException {
		return first(sqlText, null) != null;
	}
	/**
	 * 执行SQL查询语句，判断结果是否非空,是则返回true,否则返回false
	 * @param connection 指定的数据库连接
	 * @param sqlText 查询语句
	 * @return true/false
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 * @throws QueryParseException 
	 */
	public boolean exists(Connection connection, String sqlText) 
			throws ModelNotFoundException, SQLException, QueryParseException {
		return first(connection, sqlText, null) != null;
	}
	
	/**
	 * 判断指定的实例是否存在
	 * @param connection 指定的数据库连接
	 * @param object 要查询的实体对象
	 * @return 如果存在 true,否则false
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> boolean exists(Connection connection, T object) 
			throws SQLException, ModelNotFoundException {
		if(object == null) return false;
		Model model = getModel(object.getClass());
		return exists(connection, model, object);
	}

	/**
	 * 判断指定的实例是否存在
	 * @param connection 指定的数据库连接
	 * @param object 要查询的实体对象
	 * @param model 模型
	 * @return 如果存在 true,否则false
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	 abstract public <T> boolean exists(Connection connection, 
			Model model, 
			T object) 
					throws SQLException, ModelNotFoundException;

	/**
	 * 按主键判断实体数据实例是否存在
	 * @param connection 指定的数据库连接
	 * @param model 模型信息
	 * @param entity 实体实例
	 * @return 是否存在
	 */
	 abstract public boolean exists(Connection connection, 
			Model model, 
			Map<String, ?> entity) 
					throws SQLException, ModelNotFoundException;

	/**
	 * 执行指定的查询
	 * @param query 要查询的实例
	 * @return 查询结果, 如果成功，查询结果在字段value中，否则错误信息在字符串response中
	 * @throws SQLException 
	 */
	public Result<?> query(Query query, 
			Parameter[] parameters) throws SQLException {
		if(query == null) {
			Logger.debug("Query can't be null.");
			return new Result<Object>(false, "Query is null.");
		}
		Result<?> result = null;
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return new Result<Object>(false, "Get database connection failure!");
		}
		try {
			result = query(connection, query, parameters);
		} catch (Exception e) {
			e.printStackTrace();
			result = new Result<Object>(false, e.getMessage());
		}
		try {
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
			result = new Result<Object>(false, e.getMessage());
		}
		return result;
	}

	/**
	 * 执行指定的查询
	 * @param queryText 要查询的实例
	 * @param parameters 参数列表
	 * @return 查询结果, 如果成功，查询结果在字段value中，否则错误信息在字符串response中
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public Result<?> query(String queryText, 
			Object[] parameters) throws SQLException, ModelNotFoundException {

		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return new Result<Object>(false, "Get database connection failure!");
		}
		
		Result<?> result = null;
		try {
			result = query(connection, queryText, parameters);
		} catch (Exception e) {
			e.printStackTrace();
			result = new Result<Object>(false, e.getMessage());
		}
		try {
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
			result = new Result<Object>(false, e.getMessage());
		}
		return result;
	}	

	/**
	 * 执行指定的查询
	 * @param queryName 要查询的实例名字
	 * @param packageName 查询包名称
	 * @param parameters 参数列表
	 * @return 查询结果, 如果成功，查询结果在字段value中，否则错误信息在字符串response中
	 * @throws SQLException
	 */
	public Result<?> query(String queryName, 
			String packageName, 
			Parameter[] parameters) throws SQLException {
		Query query = getQuery(packageName, queryName);
		if(query != null) {
			return query(query, Object.class, parameters);
		}
		return new Result<Object>(false, String.format("Can't find the query %s", queryName));
	}

	/**
	 * 执行指定的查询
	 * @param queryName 要查询的实例名字
	 * @param packageName 查询包名称
	 * @param parameters 参数列表
	 * @param entityType 实体类型
	 * @return 查询结果, 如果成功，查询结果在字段value中，否则错误信息在字符串response中
	 * @throws SQLException
	 */
	public <T> Result<T> query(String queryName, 
			String packageName, 
			Class<T> entityType,
			Parameter[] parameters) throws SQLException {
		Query query = getQuery(packageName, queryName);
		if(query != null) {
			return query(query, entityType, parameters);
		}
		return new Result<T>(false, String.format("Can't find the query %s", queryName));
	}
	
	/**
	 * 执行指定的查询
	 * @param query 要查询的实例
	 * @param parameters 参数列表
	 * @param entityType 实体类型
	 * @return 查询结果, 如果成功，查询结果在字段value中，否则错误信息在字符串response中
	 * @throws SQLException 
	 */
	public <T> Result<T> query(Query query, 
			Class<T> entityType, 
			Parameter[] parameters) throws SQLException {
		if(query == null) {
			Logger.debug("Query can't be null.");
			return new Result<T>(false, "Query is null.");
		}
		Result<T> result = null;
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return new Result<T>(false, "Get database connection failure!");
		}
		try {
			result = query(connection, query, entityType, parameters);
		} catch (Exception e) {
			e.printStackTrace();
			result = new Result<T>(false, e.getMessage());
		}
		try {
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
			result = new Result<T>(false, e.getMessage());
		}
		return result;
	}

	/**
	 * 执行指定的查询
	 * @param queryText 要查询的实例
	 * @param parameters 参数列表
	 * @param entityType 实体类型
	 * @return 查询结果, 如果成功，查询结果在字段value中，否则错误信息在字符串response中
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> Result<T> query(String queryText, 
			Class<T> entityType,
			Object[] parameters) throws SQLException, ModelNotFoundException {

		Result<T> result = null;
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return new Result<T>(false, "Get database connection failure!");
		}

		try {
			result = query(connection, queryText, entityType, parameters);
		} catch (Exception e) {
			e.printStackTrace();
			result = new Result<T>(false, e.getMessage());
		}
		try {
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
			result = new Result<T>(false, e.getMessage());
		}
		return result;
	}	
	
	/**
	 * 执行指定的查询
	 * @param query 要查询的实例
	 * @param parameters 参数列表
	 * @param a 指定的实体类型
	 * @return 查询结果, 如果成功，查询结果在字段value中，否则错误信息在字符串response中
	 * @throws SQLException 
	 */
	public <T> Result<T[]> query(Query query, 
			T[] a, 
			Parameter[] parameters) throws SQLException {
		if(query == null) {
			Logger.debug("Query can't be null.");
			return new Result<T[]>(false, "Query is null.");
		}
		Result<T[]> result = null;
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return new Result<T[]>(false, "Get database connection failure!");
		}
		try {
			result = query(connection, query, a, parameters);
		} catch (Exception e) {
			e.printStackTrace();
			result = new Result<T[]>(false, e.getMessage());
		}
		try {
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
			result = new Result<T[]>(false, e.getMessage());
		}
		return result;
	}

	/**
	 * 执行指定的查询
	 * @param queryText 要查询的实例
	 * @param parameters 参数列表
	 * @param a 指定的实体类型
	 * @return 查询结果, 如果成功，查询结果在字段value中，否则错误信息在字符串response中
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public <T> Result<T[]> query(String queryText, 
			T[] a,
			Object[] parameters) throws SQLException, ModelNotFoundException {
		
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			return new Result<T[]>(false, "Get database connection failure!");
		}
		Result<T[]> result = null;
		try {
			result = query(connection, queryText, a, parameters);
		} catch (Exception e) {
			e.printStackTrace();
			result = new Result<T[]>(false, e.getMessage());
		}
		try {
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
			result = new Result<T[]>(false, e.getMessage());
		}
		return result;
	}	
	
	
	/**
	 * 执行指定的查询,可以返回多条记录,如果没有Select语句，则返回受影响的行数,如果成功，查询结果在字段value中，否则错误信息在字符串response中
	 * @param connection 指定的数据库连接
	 * @param query 要查询的实例
	 * @param parameters 参数列表
	 * @return 查询结果
	 * @throws QueryParseException 
	 * @throws SQLException 
	 * @throws ProviderNotFoundException 
	 */
	public Result<?> query(Connection connection, 
			Query query, 
			Parameter[] parameters) throws QueryParseException, 
										SQLException,
										ProviderNotFoundException {
		return query(connection, query, Object.class, parameters);
	}

	/**
	 * 根据提交的SQL语句，查询数据源,可以返回多条记录 ,如果没有Select语句，则返回受影响的行数
	 * @param connection 指定的数据库连接
	 * @param sqlText 要查询的实例
	 * @param parameters 参数列表
	 * @return 查询结果，如果成功，查询结果在字段value中，否则错误信息在字符串response中
	 * @throws SQLException 
	 * @throws QueryParseException 
	 * @throws ModelNotFoundException 
	 * @throws ProviderNotFoundException 
	 */
	public Result<?> query(Connection connection, String sqlText, 
			Object[] parameters) throws SQLException, ModelNotFoundException, QueryParseException, ProviderNotFoundException {
		return query(connection, sqlText, Object.class, parameters);
	}
	
	/**
	 * 执行指定的查询,可以返回多条记录,如果没有Select语句，则返回受影响的行数
	 * @param connection 指定的数据库连接
	 * @param query 要查询的实例
	 * @param a 指定的实体类型
	 * @param parameters 参数列表
	 * @return 查询结果
	 * @throws QueryParseException 
	 * @throws SQLException 
	 * @throws ProviderNotFoundException 
	 */
	public <T> Result<T[]> query(Connection connection, 
			Query query, 
			T[] a,
			Parameter[] parameters) throws QueryParseException, 
										SQLException,
										ProviderNotFoundException {
		@SuppressWarnings("unchecked")
		Class<T[]> c = (Class<T[]>) a.getClass();
		return query(connection, query, c, parameters);
	}
	
	/**
	 * 根据提交的SQL语句，查询数据源,可以返回多条记录 ,如果没有Select语句，则返回受影响的行数
	 * @param connection 指定的数据库连接
	 * @param sqlText 要查询的实例
	 * @param a 指定的实体类型
	 * @param parameters 参数列表
	 * @return 查询结果，如果成功，查询结果在字段value中，否则错误信息在字符串response中
	 * @throws SQLException 
	 * @throws QueryParseException 
	 * @throws ModelNotFoundException 
	 * @throws ProviderNotFoundException 
	 */
	public <T> Result<T[]> query(Connection connection, String sqlText, 
			T[] a,
			Object[] parameters) 
					throws SQLException, ModelNotFoundException,
							QueryParseException, ProviderNotFoundException {
		
		@SuppressWarnings("unchecked")
		Class<T[]> c = (Class<T[]>) a.getClass();
		return query(connection, sqlText, c, parameters);
	}
	
	 /**
	 * 执行指定的查询,可以返回多条记录,如果没有Select语句，则返回受影响的行数,如果成功，查询结果在字段value中，否则错误信息在字符串response中
	 * @param connection 指定的数据库连接
	 * @param query 要查询的实例
	 * @param entityType 指定的实体类型
	 * @param parameters 参数列表
	 * @return 查询结果
	 * @throws QueryParseException 
	 * @throws SQLException 
	 * @throws ProviderNotFoundException 
	 */
	 abstract public <T> Result<T> query(Connection connection, 
			Query query, 
			Class<T> entityType,
			Parameter[] parameters) 
					throws QueryParseException, 
							SQLException,
							ProviderNotFoundException;

	 /**
	 * 根据提交的SQL语句，查询数据源,可以返回多条记录 ,如果没有Select语句，则返回受影响的行数
	 * @param connection 指定的数据库连接
	 * @param sqlText 要查询的实例
	 * @param entityType 指定的实体类型
	 * @param parameters 参数列表
	 * @return 查询结果，如果成功，查询结果在字段value中，否则错误信息在字符串response中
	 * @throws SQLException 
	 * @throws QueryParseException 
	 * @throws ModelNotFoundException 
	 * @throws ProviderNotFoundException 
	 */
	 abstract public <T> Result<T> query(Connection connection,
			String sqlText,
			Class<T> entityType,
			Object[] parameters) 
					throws SQLException, ModelNotFoundException,
							QueryParseException, ProviderNotFoundException;

	/**
	 * 根据提交的模型和查询条件，查询相应的行数
	 * @param modelName 模型名称
	 * @param wheres 查询条件
	 * @return 查询的行数
	 * @throws ModelNotFoundException 
	 * @throws SQLException 
	 */
	public long count(String modelName, String wheres) throws ModelNotFoundException, SQLException {
		Model model = getModel(modelName);
		if(model == null) {
			Logger.debug("Can't found model " + modelName + "!");
			throw new ModelNotFoundException(String.format("找不到名称为%s的模型", modelName));
		}
		return count(model, wheres);
	}
	
	/**
	 * 根据提交的模型和查询条件，查询相应的行数
	 * @param connection 指定的数据库连接
	 * @param modelName 模型名称
	 * @param wheres 查询条件
	 * @return 查询的行数
	 * @throws SQLException 
	 */
	public long count(Connection connection, 
			String modelName, String wheres) throws ModelNotFoundException, SQLException {
		Model model = getModel(connection, modelName);
		if(model == null) {
			Logger.debug("Can't found model " + modelName + "!");
			throw new ModelNotFoundException(String.format("找不到名称为%s的模型", modelName));
		}
		return count(connection, model, wheres);
	}
	
	/**
	 * 根据提交的模型和查询条件，查询相应的行数
	 * @param model 模型
	 * @param wheres 查询条件
	 * @return 查询的行数
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	public long count(Model model, String wheres) throws SQLException, ModelNotFoundException {
		Connection connection = getConnection();
		if(connection == null) {
			Logger.debug("Get database connection failure!");
			throw new SQLException("获取接数据库连接失败。");
		}
		long count = 0;
		try {
			count = count(connection, model, wheres);
		} catch (SQLException e) {
			throw e;
		} catch (ModelNotFoundException e) {
			throw e;
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
			}
		}
		return count;
	}

	/**
	 * 根据提交的模型和查询条件，查询相应的行数
	 * @param connection 指定的数据库连接
	 * @param model 模型
	 * @param wheres 查询条件
	 * @return 查询的行数
	 * @throws SQLException 
	 * @throws ModelNotFoundException 
	 */
	 abstract public long count(Connection connection, Model model, String wheres) 
			 throws SQLException, ModelNotFoundException;
	
	/**
	 * 获取包含前缀的表名称，如果alias参数为非空字符串，则返回的名称为"table_name as alias_name"格式
	 * @param modelName 表名
	 * @param alias 似有名称
	 * @return 真正的表名称
	 */
	public String getTableName(String modelName, String alias) {
		String tableName = ((!StringUtils.isNullOrEmpty(getPrefix())) ? getPrefix() : "") + modelName;
		if(!StringUtils.isNullOrEmpty(alias)) {
			return String.format("%s as %s", tableName, alias);
		}
		return tableName;
	}
	
	/**
	 * 根据表名获取模型名称
	 * @param tableName 表名
	 * @return 模型名称
	 */
	protected String getModelName(String tableName) {
		if(!StringUtils.isNullOrEmpty(getPrefix()) 
				&& tableName.toLowerCase().startsWith(getPrefix().toLowerCase())) {
			return tableName.substring(getPrefix().length());
		}
		return tableName;
	}

	/**
	 * 根据表名和模型字段名称获得真正的字段名称，字段名称通常用与数联表关联查询时
	 * @param tableName 表名
	 * @param fieldName 字段名称
	 * @return 真正的字段名称
	 */
	abstract public String formatFieldName(String tableName, String fieldName);

	/**
	 * 设置sql参数的值
	 * @param statement sql语句
	 * @param index 参数索引
	 * @param parameter 参数值
	 * @throws SQLException 
	 */
	protected void setParameter(PreparedStatement statement, int index, Parameter parameter) throws SQLException {
		Object value = parameter != null ? parameter.getValue() : null;
		if(value == null && parameter != null) {
			value = parameter.getDefaultValue();
		}
		if(parameter != null && value != null) {
			if(parameter.getType() == DataType.String) {
				statement.setString(index, String.valueOf(value));
			} else if(parameter.getType() == DataType.Date){
				statement.setTimestamp(index, (Timestamp)ClassUtils.cast(value, DataType.Date));
			} else if(parameter.getType() == DataType.Float) {
				Object floatValue = ClassUtils.cast(value, DataType.Float);
				if(floatValue != null ){
					statement.setDouble(index, 
						floatValue instanceof Number 
							? ((Number)floatValue).doubleValue() 
							: ((Double)floatValue).doubleValue());
				}
			} else if(parameter.getType() == DataType.Integer) {
				Object intValue = ClassUtils.cast(value, DataType.Integer);
				if(intValue != null ){
					Class<?> valueClass = intValue.getClass();
					if(valueClass.equals(int.class)) {
						statement.setInt(index, (Integer)intValue);
					} else if(valueClass.equals(Integer.class)) {
						statement.setInt(index, (Integer)intValue);
					} else if(valueClass.equals(short.class)) {
						statement.setShort(index, (Short)intValue);
					} else if(valueClass.equals(Short.class)) {
						statement.setShort(index, (Short)intValue);
					} else if(valueClass.equals(byte.class)) {
						statement.setByte(index, (Byte)intValue);
					} else if(valueClass.equals(Byte.class)) {
						statement.setByte(index, (Byte)intValue);
					} else {
						statement.setLong(index, 
							intValue instanceof Number
									? ((Number)intValue).longValue() 
									: ((Long)intValue).longValue());
					}
				}
			} else if(parameter.getType() == DataType.Binary) {
				byte[] data = (byte[])ClassUtils.cast(value, DataType.Binary);
				statement.setBinaryStream(index, new ByteArrayInputStream(data), data.length); 
			} else if(parameter.getType() == DataType.Boolean) {
				statement.setBoolean(index, (Boolean)ClassUtils.valueOf(String.valueOf(value), boolean.class));
			} else {
				Logger.error("Unhandled type,%s", parameter.getType().toString());
			}
		} else {
			statement.setObject(index, null);
		}
	}

	/**
	 * 获取执行结果
	 * @param statement sql语句
	 * @param index 参数索引
	 * @param parameter 参数值
	 * @return 结果值
	 * @throws SQLException 
	 */
	protected Parameter getParameter(CallableStatement statement, 
			int index,  Parameter parameter) throws SQLException {
		if(parameter == null) return null;
		if(parameter.getType() == DataType.String) {
			parameter.setValue(statement.getString(index));
		} else if(parameter.getType() == DataType.Date){
			Timestamp timestamp = statement.getTimestamp(index);
			if(timestamp != null) {
				parameter.setValue(timestamp);
			}
		} else if(parameter.getType() == DataType.Float) {
			parameter.setValue(statement.getDouble(index));
		} else if(parameter.getType() == DataType.Integer) {
			parameter.setValue(statement.getLong(index));
		} else if(parameter.getType() == DataType.Binary) {
			Blob blob = statement.getBlob(index);
			if(blob != null && blob.length() > 0) {
				parameter.setValue(blob.getBytes(1, (int) blob.length()));
			}
		} else if(parameter.getType() == DataType.Object) {
			Object object = statement.getObject(index);
			if(object instanceof ResultSet) {
				ResultSet rs = (ResultSet)object;
				if(rs.next()) {
					if(parameter.getEntityType() != null) {
						parameter.setValue(read(rs, (Object)ClassUtils.createInstance(parameter.getEntityType())));
					} else {
						parameter.setValue(read(rs, new Entity()));
					}
				}
				rs.close();
			} else {
				parameter.setValue(object);
			}
		} else {
			Logger.error("Unhandled type,%s", parameter.getType().toString());
		}
		return parameter;
	}
	protected void registerParameter(CallableStatement statement,
					int index, Parameter parameter) throws SQLException {
		if(parameter.getType() == DataType.String) {
			statement.registerOutParameter(index, Types.NVARCHAR);
		} else if(parameter.getType() == DataType.Date){
			statement.registerOutParameter(index, Types.TIMESTAMP);
		} else if(parameter.getType() == DataType.Float) {
			statement.registerOutParameter(index, Types.FLOAT);
		} else if(parameter.getType() == DataType.Integer) {
			statement.registerOutParameter(index, Types.INTEGER);
		} else if(parameter.getType() == DataType.Binary) {
			statement.registerOutParameter(index, Types.BLOB);
		} else {
			Logger.error("Unhandled type,%s", parameter.getType().toString());
		}
	}


	/**
	 * 设置sql参数的值
	 * @param statement sql语句
	 * @param index 参数索引
	 * @param value 参数值
	 * @throws SQLException 
	 */
	protected void setParameter(PreparedStatement statement, int index, Object value) throws SQLException {
		if(value != null) {
			Class<?> c = value.getClass();
			if(c.equals(String.class) || c.equals(char.class)) {
				statement.setString(index, String.valueOf(value));
			} else if(Date.class.isAssignableFrom(c)){
				statement.setTimestamp(index, new Timestamp(((Date)value).getTime()));
			} else if(c.equals(int.class)) {
				statement.setInt(index, (Integer)value);
			} else if(c.equals(Integer.class)) {
				statement.setInt(index, (Integer)value);
			} else if(c.equals(long.class)) {
				statement.setLong(index, (Long)value);
			} else if(c.equals(Long.class)) {
				statement.setLong(index, (Long)value);
			} else if(c.equals(BigInteger.class)) {
				statement.setLong(index, ((BigInteger)value).longValue());
			} else if(c.equals(boolean.class)) {
				statement.setBoolean(index, (Boolean)value);
			} else if(c.equals(Boolean.class)) {
				statement.setBoolean(index, (Boolean)value);
			} else if(c.equals(byte.class)) {
				statement.setByte(index, (Byte)value);
			} else if(c.equals(Byte.class)) {
				statement.setByte(index, (Byte)value);
			} else if(c.equals(short.class)) {
				statement.setShort(index, (Short)value);
			} else if(c.equals(Short.class)) {
				statement.setShort(index, (Short)value);
			} else if(c.equals(double.class)) {
				statement.setDouble(index, (Double)value);
			} else if(c.equals(Double.class)) {
				statement.setDouble(index, (Double)value);
			} else if(c.equals(BigDecimal.class)) {
				statement.setDouble(index, ((BigDecimal)value).doubleValue());
			} else if(c.equals(float.class)) {
				statement.setFloat(index, (Float)value);
			} else if(c.equals(Float.class)) {
				statement.setFloat(index, (Float)value);
			} else if(c.isArray() && c.getComponentType().equals(byte.class)) {
				byte[] data = (byte[])value;
				statement.setBinaryStream(index, new ByteArrayInputStream(data), data.length); 
			} else if(Parameter.class.isAssignableFrom(c)) {
				setParameter(statement, index, (Parameter)value);
			} else {
				statement.setObject(index, value);
				Logger.error("Unhandled type,%s", c.toString());
			}
		} else {
			statement.setObject(index, null);
		}
	}
	
	/**
	 * 解析指定字段数组
	 * @param model 模型
	 * @param fields 指定字段数组,以逗号分隔,当为null或空字符串时，认为选取表中的所有字段
	 * @param joinMap 关联关系映射表,关联操作时（fields，where, orderby）用到
	 * @return 格式化后的字段
	 * @throws ModelNotFoundException 
	 */
	abstract protected String parseFields(Model model, 
			String fields, 
			Map<String, ForeignKey> joinMap) throws ModelNotFoundException;
	
	protected String getSelectString(Model model, String whereClause, Map<String, ForeignKey> joinMap) {
		StringBuilder builder = new StringBuilder();
		Map<String,ForeignKey> joinList = joinMap == null 
				? new HashMap<String,ForeignKey>() 
				: joinMap;
		builder.append("select\n");
		for(Field f : model.getFields()) {
			builder.append("\t" + model.getTableName() + ".\"" +
					f.getName() + "\"" + (f.getAlias() != null && !f.getAlias().isEmpty() ? " as \"" + f.getAlias() + "\"" : "") + ",\n");
		}
		for(ForeignField ff : model.getForeignFields()) {
			Field f = ff.getForeignField(); 
			if(f == null) continue;
			builder.append("\t" + f.getModel().getTableName() + "." +
					f.getName() + (ff.getAlias() != null && !ff.getAlias().isEmpty() ? " as \"" + ff.getAlias() + "\"" : "") + ",\n");
			ForeignKey fk = ff.getForeignKey();
			if(!joinList.containsKey(fk.getPkModel().getTableName())) {
				joinList.put(fk.getPkModel().getTableName(), fk);
			}
		}
		
		builder.delete(builder.length() - 2, builder.length() - 1);
		builder.append("from\n");
		builder.append("\t" + model.getTableName() + "\n");
		if(joinList.size() > 0) {
			builder.append(getJoinString(joinList));
		}
		if(whereClause != null && !whereClause.isEmpty()) {
			builder.append("where\n");
			builder.append("\t" + whereClause);
		}
		return builder.toString();
	}
	
	/**
	 * 解析指定的查询条件，以KV对方式表示
	 * @param model 模型
	 * @param wheres 查询条件
	 * @param joinMap 关联关系映射表,关联操作时（fields，where, orderby）用到
	 * @param parameters 参数列表
	 * @return 解析后的查询条件,{xxx = 1111}
	 * @throws ModelNotFoundException 
	 */
	protected String parseWhere(Model model, 
			String wheres, 
			Map<String, ForeignKey> joinMap,
			List<Parameter> parameters) throws ModelNotFoundException {
		StringBuffer whereBuffer = new StringBuffer();
		if(wheres != null && !wheres.isEmpty()) {
			Matcher matcher = REGEXP_WHERE.matcher(wheres);
			Field field = null;
			while(matcher.find()){
				String group = matcher.group();	
				//'兼容转义
				group = group.replaceAll("(\\\\})", "}");
				group = group.substring(1, group.length() - 1);
				if(group.startsWith(":")) { 
					String replacement;
					if(PATTERN_WHERE_STRING.matcher(group).matches()) {
						replacement = group.substring(2, group.length() - 1);
					} else {
						replacement = group.substring(1); 
					}
					
					if(field != null) {
						replacement = formatFieldValue(field, replacement);
					}
					matcher.appendReplacement(whereBuffer, Matcher.quoteReplacement(replacement));
				} else if(group.startsWith("?")) {
					String replacement;
					if(PATTERN_WHERE_STRING.matcher(group).matches()) {
						replacement = group.substring(2, group.length() - 1);
					} else {
						replacement = group.substring(1); 
					}
					if(field != null) {
						parameters.add(new Parameter(field.getName(), getFieldValue(field, replacement), field.getType(), field.getLength()));
						replacement = "?";
					}
					matcher.appendReplacement(whereBuffer, Matcher.quoteReplacement(replacement));
				} else {
					int index = group.lastIndexOf(".");
					String fieldName = (index > 0 ? group.substring(index + 1) : group).trim();
					Model m = null;
					String tableName = null;
					if(index > 0) {
						KeyValuePair<String, Model> keyValuePair = 
								parse(group.substring(0, index), model, joinMap);
						if(keyValuePair != null) {
							m = keyValuePair.getValue(); 
							if(!keyValuePair.getKey().equalsIgnoreCase(m.getName())) {
								tableName = keyValuePair.getKey();
							} else {
								tableName = m.getTableName();
							}
						}
					} else {
						m = model;
						tableName = m.getTableName();
					}
					String replacement = group;
					if(m != null) {
						field = m.getField(fieldName);
						if(field != null) {
							replacement = tableName + ".\"" + field.getName().toUpperCase() + "\"";
						}
					}
					matcher.appendReplacement(whereBuffer, Matcher.quoteReplacement(replacement));
				}
			}
			matcher.appendTail(whereBuffer);
		}
		return whereBuffer.toString();
	}

	/**
	 * 解析指定的排序条件，并以KV对方式表示
	 * @param model 模型
	 * @param orderby 排序条件
	 * @param joinMap 关联关系映射表,关联操作时（fields，where, orderby）用到
	 * @return 解析后的排序条件,{begindate desc, enddate asc}
	 * @throws ModelNotFoundException 
	 */
	protected String parseOrderBy(Model model, 
			String orderby, 
			Map<String, ForeignKey> joinMap) throws ModelNotFoundException {
		StringBuilder builder = new StringBuilder();
		if(orderby != null && !orderby.isEmpty()) {
			String[] array = orderby.split(",");
			for(String s : array) {
				String[] parts = s.trim().split("\\s+");
				if(parts == null || parts.length < 1 || parts.length > 2) continue;
				int index = parts[0].lastIndexOf(".");
				String fieldName = (index > 0 ? parts[0].substring(index + 1) : parts[0]).trim();
				Model m = null;
				String tableName = null;
				if(index > 0) {
					KeyValuePair<String, Model> keyValuePair = parse(parts[0].substring(0, index), model, joinMap);
					if(keyValuePair != null) {
						m = keyValuePair.getValue();
						if(!keyValuePair.getKey().equalsIgnoreCase(m.getName())) {
							tableName = keyValuePair.getKey();
						} else {
							tableName = m.getTableName();
						}
					}
				} else {
					m = model;
					tableName = m.getTableName();
				}
				if(m != null) {
					Field field = m.getField(fieldName);
					if(field != null) {
						builder.append(String.format("\t%s.%s %s,\n", 
								tableName, field.getName(),
								parts.length >= 2 && !parts[1].equalsIgnoreCase("asc") ? "desc" : "asc"));
					}
				}
			}
			if(builder.length() > 0) {
				builder.delete(builder.length() - 2, builder.length() - 1);
			}
		}

		return builder.toString();
	}

	/**
	 * 获取关联查询用的 join字符串
	 * @param joinMap 关联关系映射表,关联操作时（fields，where, orderby）用到
	 * @return join字符串
	 */
	protected String getJoinString(Map<String, ForeignKey> joinMap) {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, ForeignKey> entry : joinMap.entrySet()) {
			String[] joinNames = entry.getKey().split("\\.");
			String joinName = joinNames[joinNames.length - 1];
			
			ForeignKey fk = entry.getValue();
			String tableName = fk.getType() == ForeignKey.Type.Export ? fk.getPkModel().getTableName() : fk.getFkModel().getTableName();
			
			if(joinName.equalsIgnoreCase(tableName) && joinNames.length == 1) {
				builder.append("\tleft join " + tableName + 
					" on " + fk.getFkModel().getTableName() + "." + fk.getFkFieldName() + "=" + fk.getPkModel().getTableName() + "." + fk.getPkFieldName() + "\n");
				continue;
			} else {
				String fkTableName = fk.getType() == ForeignKey.Type.Import ? joinName : (joinNames.length > 1 ? joinNames[0] : fk.getFkModel().getTableName());
				String pkTableName = fk.getType() == ForeignKey.Type.Export ? joinName : (joinNames.length > 1 ? joinNames[0] : fk.getPkModel().getTableName());
				builder.append("\tleft join " + tableName + (!joinName.equalsIgnoreCase(tableName) ? " " + joinName : "") +
					" on " + fkTableName + "." + fk.getFkFieldName() + "=" + pkTableName + "." + fk.getPkFieldName() + "\n");
			}
		}
		return builder.toString();
	}

	/**
	 * 解析
	 * @param s 指定的查询参数
	 * @param model 模型
	 * @param joinMap 关联关系映射表,关联操作时（fields，where, orderby）用到
	 * @return 对应于参数表述的最后一个模型名称
	 * @throws ModelNotFoundException 
	 */
	protected KeyValuePair<String, Model> parse(
			String s, 
			Model model,
			Map<String, ForeignKey> joinMap) throws ModelNotFoundException{
		Model m = model;
		String joinName = null;
		String[] array = s.trim().split("\\.");
		for(int i = 0; i < array.length; i++) {
			String name = joinName = array[i].trim();
			if(name.equalsIgnoreCase(m.getName()) || StringUtils.toUnderScoreCase(name).equalsIgnoreCase(model.getName())) continue;
			ForeignKey fk = m.getForeignKey(name);
			if(fk == null) {
				throw new ModelNotFoundException(String.format("Can't find model %s in %s", name, s));
			}
			m = fk.getType() == ForeignKey.Type.Export ? fk.getPkModel() : fk.getFkModel();
			array[i] = m.getTableName();
			if(!name.equalsIgnoreCase(array[i]) && !name.equalsIgnoreCase(m.getName())) {
				Model fkModel = fk.getFkModel();
				if(fkModel != null) {
					String fkName = fk.getFkName().toLowerCase();
					String fkModelName = fkModel.getName();
					if(!StringUtils.isNullOrEmpty(fkModelName)) {
						String prefix = "fk_" + StringUtils.toUnderScoreCase(fkModelName).toLowerCase() + "_";
						if(fkName.startsWith(prefix)) {
							fkName = fkName.substring(prefix.length());
							if(fkName.equalsIgnoreCase(name) 
									|| StringUtils.toUnderScoreCase(name).equalsIgnoreCase(fkName)) {
								array[i] = name;
							}
						}
					}
				}
			}
			if(!joinMap.containsKey(array[i]))  {
				joinName = array[i];
				String pkName = "";
				if(i > 0) {
					String prevName = array[i - 1];
					for (Map.Entry<String, ?> entry : joinMap.entrySet()) {
					    String key = entry.getKey();
					    int index = key.lastIndexOf(".");
					    if(index >= 0) {
					    	key = key.substring(index + 1);
					    }
					    if(key.equalsIgnoreCase(prevName)) {
					    	pkName = prevName;
							break;
					    }
					}

				}
				joinMap.put(String.format("%s%s", 
						(!StringUtils.isNullOrEmpty(pkName) ? pkName + "." : ""), 
								joinName), fk);
			}
				
	
		}
		return new KeyValuePair<String, Model>(joinName, m);
	}
	
	/**
	 * 将字段值格式化为符合数据库标准值,字符串类型需要加单引号,数字保持不变
	 * @param field 字段
	 * @param value 表示的值
	 * @return 格式化后的值
	 */
	protected String formatFieldValue(Field field, String value){
		if(field.getType() == DataType.String) {
			value = formatString(value);
		} else if(field.getType() == DataType.Date){
			value = formatDate(value);
		} else if(field.getType() == DataType.Integer) {
			value =  Pattern.matches("^-?\\d+$", value) ? value : "0";
		} else if(field.getType() == DataType.Float) {
			value = Pattern.matches("^-?\\d+(\\.\\d+)?$", value) ? value : "0";
		}
		return value;
	}
	/**
	 * 将字符串按照数据库格式要求进行格式化
	 */
	protected String formatString(String value){
		return String.format("'%s'", value != null ? value.replace("'", "''") : value);
	}
	protected Object getFieldValue(Field field, Object value) {
		if(value == null || field == null) return null;
		Class<?> valueClass = value.getClass();
		if(field.getType() == DataType.String
				&&
				(valueClass.isArray() 
						|| Collection.class.isAssignableFrom(valueClass) 
						|| Map.class.isAssignableFrom(valueClass))){
			return Json.toJson(value);
		}
		Object o = ClassUtils.cast(value, field.getType());
		if(o != null && field.getEncryption() != Encryption.None) {
			String s = field.getEncryption().encrypt(String.valueOf(value));
			if(field.getType() == DataType.Binary) {
				try {
					return s.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					return null;
				}
			} 
			return s;
		}
		
		return value;
	}
	/**
	 * 将实体类字段值格式化为sql需要的文本值（用户过滤，排序和插入字段等）
	 * @param value 字段值
	 * @return 格式化后的文本
	 */
	abstract public String getStringValue(Object value);
	
	/**
	 * 将日期值转换为数据库指定的日期字符串表达式
	 * @param value 表示的值
	 * @return 格式化后的值
	 */
	abstract protected String formatDate(String value);
	
	/**
	 * 对SQL语句指定参数进行格式化
	 * @param sqlText SQL语句
	 * @param variables 参数列表
	 * @return 格式化后的SQL语句
	 * @throws ModelNotFoundException 
	 * @throws QueryParseException 
	 */
	protected String parseSqlText(String sqlText, Map<String, Object> variables) throws ModelNotFoundException, QueryParseException, SQLException {
		QueryParser queryParser = new QueryParser(this, sqlText);
		try {
			return queryParser.parse(variables);
		} catch (ProviderNotFoundException e) {
			e.printStackTrace();
		}
		return sqlText;
	}

	/**
	 * Parses sql text as a template, with {$prefix} and the named Parameters among parameters as
	 * its variables, and binds its marks in text order: a template parameter by its own value, else
	 * by the value of the named Parameter of its name, else by its default; a plain ? by the next
	 * of the other values. The type, direction and default that a template parameter sets none of
	 * come from the named Parameter of its name. A stored procedure is called, its output
	 * parameters registered. The parameters bound go into bound.
	 */
	protected PreparedStatement prepareStatement(Connection connection, String sqlText, QueryType type,
			Object[] parameters, List<Parameter> bound) throws SQLException, QueryParseException {
		Map<String, Object> variables = new CaseInsensitiveMap<String, Object>();
		variables.put("prefix", getPrefix() == null ? "" : getPrefix());
		List<Object> values = new ArrayList<Object>();
		for(int i = 0; parameters != null && i < parameters.length; i++) {
			Object value = parameters[i];
			if(value instanceof Parameter && !StringUtils.isNullOrEmpty(((Parameter) value).getName())) {
				variables.put(((Parameter) value).getName(), value);
			} else {
				values.add(value instanceof Parameter ? ((Parameter) value).getValue() : value);
			}
		}
		QueryParser parser = new QueryParser(this, sqlText);
		String text;
		try {
			text = parser.parse(variables);
		} catch (ProviderNotFoundException e) {
			throw new QueryParseException(e.getMessage());
		}
		if(isDebug()) {
			Logger.debug("Executing : %s", text);
		}
		PreparedStatement statement = type == QueryType.StoredProcedure
				? connection.prepareCall("{call " + text.trim() + "}")
				: connection.prepareStatement(text);
		int next = 0;
		for(Parameter parameter : parser.getParameters()) {
			if(parameter == null) {
				Object value = next < values.size() ? values.get(next++) : null;
				parameter = new Parameter(null, value, value == null ? DataType.String : DataType.fromJavaType(value.getClass()));
			} else if(variables.get(parameter.getName()) instanceof Parameter) {
				fill(parameter, (Parameter) variables.get(parameter.getName()));
			}
			bound.add(parameter);
			if(parameter.getDirection() == Parameter.Direction.Output) {
				registerParameter((CallableStatement) statement, bound.size(), parameter);
			} else {
				setParameter(statement, bound.size(), parameter);
			}
		}
		return statement;
	}

	/**
	 * Gives parameter the value, type, direction and default of from that it sets none of.
	 */
	private static void fill(Parameter parameter, Parameter from) {
		if(parameter.getValue() == null)
			parameter.setValue(from.getValue());
		if(parameter.getType() == DataType.String)
			parameter.setType(from.getType());
		if(parameter.getDirection() == Parameter.Direction.Input)
			parameter.setDirection(from.getDirection());
		if(parameter.getDefaultValue() == null)
			parameter.setDefaultValue(from.getDefaultValue());
	}

	/**
	 * The caller's parameters, then one for each parameter that the query declares: what the
	 * caller's Parameter of that name sets, else the declaration's type, direction and default.
	 */
	protected static Parameter[] declare(Query query, Parameter[] parameters) {
		List<Parameter> list = new ArrayList<Parameter>();
		if(parameters != null)
			list.addAll(Arrays.asList(parameters));
		for(Parameter declared : query.getParameters()) {
			Parameter given = new Parameter(declared.getName(), null, DataType.String, declared.getLength());
			for(int i = 0; parameters != null && i < parameters.length; i++) {
				if(parameters[i] != null && declared.getName().equalsIgnoreCase(parameters[i].getName()))
					fill(given, parameters[i]);
			}
			fill(given, declared);
			list.add(given);
		}
		return list.toArray(new Parameter[0]);
	}

	/**
	 * Runs sql text (see prepareStatement). Rows come back as an array when c is an array class,
	 * as an EntitySet of Entity when c is Object or EntitySet, else as the first row in c; with no
	 * rows the value is the update count. A stored procedure's output values are also set on the
	 * named Parameters of the same name.
	 */
	@SuppressWarnings("unchecked")
	protected <T> Result<T> execute(Connection connection, String sqlText, QueryType type, Class<T> c,
			Object[] parameters) throws SQLException, QueryParseException {
		List<Parameter> bound = new ArrayList<Parameter>();
		PreparedStatement statement = prepareStatement(connection, sqlText, type, parameters, bound);
		try {
			Object value;
			if(statement.execute()) {
				ResultSet rs = statement.getResultSet();
				if(c.isArray()) {
					EntitySet<Object> rows = new EntitySet<Object>();
					read(rs, rows, null, (Class<Object>) c.getComponentType());
					value = rows.toArray((Object[]) java.lang.reflect.Array.newInstance(c.getComponentType(), 0));
				} else if(c.equals(Object.class) || c.equals(EntitySet.class)) {
					EntitySet<Entity> rows = new EntitySet<Entity>();
					read(rs, rows, null, Entity.class);
					value = rows;
				} else {
					value = c.equals(Entity.class) ? read(rs) : read(rs, c);
				}
				rs.close();
			} else {
				value = statement.getUpdateCount();
			}
			for(int i = 0; i < bound.size(); i++) {
				Parameter parameter = bound.get(i);
				if(parameter.getDirection() == Parameter.Direction.Output) {
					getParameter((CallableStatement) statement, i + 1, parameter);
					for(int j = 0; parameters != null && j < parameters.length; j++) {
						if(parameters[j] instanceof Parameter && parameters[j] != parameter
								&& parameter.getName() != null && parameter.getName().equalsIgnoreCase(((Parameter) parameters[j]).getName())) {
							((Parameter) parameters[j]).setValue(parameter.getValue());
						}
					}
				}
			}
			return new Result<T>(true, null, (T) value);
		} finally {
			statement.close();
		}
	}

	abstract public Document getDocument(DocumentType documentType);
	abstract public Where createWhere();
}
