/*
 * Describes a data model (its fields, primary, foreign and unique keys, indexes, table name and
 * provider) and converts it between four forms: an XML file under the config path, an entity class
 * read by reflection from its annotations, generated Java source, and a validation check for
 * entity maps. addField fills a case-insensitive name map and alias map, and getField, the key
 * builders and validate all look fields up through them. Fields must therefore be added before any
 * key that names them, which is why load reads fields first, then primary keys, foreign keys,
 * unique keys and indexes. createDocument writes the same element kinds that load reads back.
 * fromClass keeps a per-thread map of models still being built, so foreign keys between classes
 * that refer to each other resolve to the instance under construction instead of building it
 * again.
 */
package com.calrefen.data;

import com.calrefen.Result;
import com.calrefen.annotations.data.Ignore;
import com.calrefen.annotations.javascript.Expose;
import com.calrefen.javascript.Json;
import com.calrefen.log.LogLevel;
import com.calrefen.log.Logger;
import com.calrefen.utils.ClassUtils;
import com.calrefen.utils.DateUtils;
import com.calrefen.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * 模型类，用于描述数据模型
 * 
 */
public class Model {
	/**
	 * 模型文件所在的文件夹
	 */
	public static final String DIRECTORY = "models";
	/**
	 * The value setType can store and createDocument writes as the model element's type attribute.
	 */
	public static final String TYPE_TREE = "tree";
	/**
	 * Keys meant for the attributes map; createDocument writes each non-blank attributes entry as
	 * an XML attribute of the model element under its key, so these names become attribute names
	 * in the file.
	 */
	public static final String ATTR_TREE_ID = "treeId";
	public static final String ATTR_TREE_PARENTID = "treeParentId";
	public static final String ATTR_TREE_ROOTID = "treeRootId";
	public static final String ATTR_TREE_NAME = "treeName";
	public static final String ATTR_TREE_LEVEL = "treeLevel";
	public static final String ATTR_TREE_LEVEL_CODE = "treeLevelCode";
	public static final String ATTR_TREE_LEVEL_WIDTH = "treeLevelWidth";
	public static final String ATTR_TREE_LEVEL_SEPARATOR = "treeLevelSeparator";
	public static final String ATTR_TREE_CHILD_NODE = "treeChildNode";
	public static final String ATTR_USER_MODIFIER = "modifier";
	public static final String ATTR_USER_CREATER = "creater";
	/**
	 * 模型名称
	 */
	private String name;
	/**
	 * 模型描述
	 */
	private String description;
	/**
	 * 模型的数据源
	 */
	@Expose(serialize = false)
	private Provider provider;
	/**
	 * 表名前缀
	 */
	private String prefix;
	/**
	 * 数据库里存储的表名
	 */
	private String tableName;
	/**
	 * 模型的修改时间
	 */
	public Date updateTime;
	/**
	 * 模型类型
	 * 
	 */
	private String type;
	/**
	 * 实体类型
	 */
	private Class<?> entityType = null;
	/**
	 * 模型属性
	 */
	private Map<String, String> attributes = new LinkedHashMap<String, String>();
	/* 用于快速检索字段的字段映射表 */
	@Expose(serialize = false)
	private Map<String, Field> fieldMap = new CaseInsensitiveMap<String, Field>();
	/* 用于快速检索字段别名的字段映射表 */
	@Expose(serialize = false)
	private Map<String, Field> aliasMap = new CaseInsensitiveMap<String, Field>();
	/**
	 * 字段列表
	 */
	private List<Field> fields = new ArrayList<Field>();
	/**
	 * 主键列表
	 */
	private List<PrimaryKey> primaryKeys = new ArrayList<PrimaryKey>();
	/**
	 * 外键映射表
	 */
	@Expose(serialize = false)
	private Map<String, ForeignKey> foreignKeyMap = new CaseInsensitiveMap<String, ForeignKey>();
	/**
	 * 外键列表
	 */
	private List<ForeignKey> foreignKeyList = new ArrayList<ForeignKey>();
	/**
	 * 外键字段列表
	 */
	private List<ForeignField> foreignFields = new ArrayList<ForeignField>();
	/**
	 * 唯一键列表
	 */
	private List<UniqueKey> uniqueKeys = new ArrayList<UniqueKey>();
	/**
	 * 索引列表
	 */
	private List<Index> indexes = new ArrayList<Index>();
	
	/**
	 * 创建模型对象
	 */
	public Model() {
	}
	/**
	 * 创建一个指定模型名称的 <code>com.calrefen.data.Model</code> 对象
	 * @param name 模型名称，如 User
	 */
	public Model(String name) {
		this.name = name;
	}
	
	/**
	 * 获取模型名称
	 * @return 模型名称，如 User
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * 设置模型名称
	 * @param name 模型名称，如 User
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 获取模型描述信息
	 * @return 模型描述信息，如 员工
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * 设置模型描述信息
	 * @param description 模型描述信息，如 员工
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * 获取模型所在的数据源
	 * @return 模型所在的数据源，如果未设置则返回缺省数据源，参考<code>com.calrefen.data.Provider</code>
	 */
	public Provider getProvider() {
		// The default provider is looked up on every call and never stored, so the provider field
		// stays null; createDocument relies on this to tell an explicit provider from the default
		// one.
		if(this.provider != null)
			return this.provider;
		return Database.getDefaultProvider();
	}
	/**
	 * 设置模型所在的数据源
	 * @param provider 数据源，参考<code>com.calrefen.data.Provider</code>
	 */
	public void setProvider(Provider provider) {
		this.provider = provider;
	}
	/**
	 * 获取表名前缀，如果没有设置则使用数据源缺省的前缀
	 * @return 表名前缀，如 qf_
	 */
	public String getPrefix() {
		// Like getProvider, the fallback is not stored, so a later change of provider changes the
		// prefix seen here unless setPrefix was called.
		if(this.prefix != null)
			return this.prefix;
		return getProvider().getPrefix();
	}
	/**
	 * 设置表名前缀
	 * @param prefix 表名前缀，如 qf_
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	/**
	 * 添加一个字段到模型中
	 * @param field 要添加的字段
	 */
	public void addField(Field field) {
		// Names are matched ignoring case, so after adding UserId a later field named userid is
		// dropped silently and the first one wins. The alias is registered only when non-empty,
		// and an alias already used by another field is overwritten in aliasMap by the newer
		// field.
		if(!fieldMap.containsKey(field.getName())) {
			fieldMap.put(field.getName(), field);
			this.fields.add(field);
			if(field.getAlias() != null && !field.getAlias().isEmpty()) {
				aliasMap.put(field.getAlias(), field);
			}
		}
	}
	/**
	 * 根据字段名称或者别名获取一个字段
	 * @param name 字段名称或者别名
	 * @return 如果在模型中找到，则返回字段对象，否则为null
	 */
	public Field getField(String name) {
		// Null or empty input returns null before any map lookup.
		if(StringUtils.isNullOrEmpty(name))
			return null;
		// Strips leading and trailing quotes and whitespace, so the input 'UserId' with quotes and
		// a trailing space finds the field UserId.
		name = name.replaceAll("^['\"\\s]+|['\"\\s]+$", "");
		if(fieldMap.containsKey(name))
			return fieldMap.get(name);
		// Aliases are consulted only when no field has that name, so a field name wins over
		// another field's identical alias.
		if(aliasMap.containsKey(name))
			return aliasMap.get(name);
		return null;
	}
	/**
	 * 获取字段列表
	 * @return 字段列表
	 */
	public List<Field> getFields() {
		return fields;
	}
	/**
	 * 添加一个主键到模型中
	 * @param pkName 主键名称，如 pk_1
	 * @param fieldName 字段名称或者别名
	 */
	public void addPrimaryKey(String pkName, String fieldName) {
		// An unknown field name returns here before any key is looked up or created, so a key
		// whose fields are all unknown never appears in primaryKeys.
		Field field = getField(fieldName);
		if(field == null) {
			return;
		}
		PrimaryKey primaryKey = null;
		// Reuses the existing key with the same name ignoring case, so repeated calls with pk_1
		// and different fields build one composite key; load relies on this by calling once per
		// field element.
		for(PrimaryKey pk : primaryKeys) {
			if(pk.getName().equalsIgnoreCase(pkName)) {
				primaryKey = pk;
				break;
			}
		}
		if(primaryKey == null) {
			primaryKey = new PrimaryKey(pkName);
			primaryKeys.add(primaryKey);
		}
		primaryKey.addField(field);
	}
	/**
	 * 添加一个主键到模型中
	 * @param primaryKey 要添加的主键
	 */
	public void addPrimaryKey(PrimaryKey primaryKey) {
		// Appended without checking names, unlike the other overload, so two keys with the same
		// name can coexist.
		primaryKeys.add(primaryKey);
	}
	/**
	 * 获取主键列表
	 * @return 主键列表
	 */
	public List<PrimaryKey> getPrimaryKeys() {
		return primaryKeys;
	}
	
	/**
	 * 添加一个外键到模型中
	 * @param fkName 外键名称，如 fk_1
	 * @param pkName 主键名称，如 pk_1
	 * @param pkModelName 主键模型名称，如 User
	 * @param pkFieldName 主键字段名称或者别名
	 * @param fkModelName 外键模型名称
	 * @param fkFieldName 外键字段名称或者别名
	 * @param updateRule 更新规则
	 * @param deleteRule 删除规则
	 */
	public void addForeignKey(String fkName, String pkName, String pkModelName, String pkFieldName, String fkModelName, String fkFieldName, short updateRule, short deleteRule) {
		// Import when this model is the primary-key side, otherwise Export.
		ForeignKey.Type type = pkModelName.equalsIgnoreCase(getName()) ? ForeignKey.Type.Import : ForeignKey.Type.Export;
		ForeignKey foreignKey = new ForeignKey(fkName, pkName, pkModelName, pkFieldName, fkModelName, fkFieldName, updateRule, deleteRule, type);
		// Only one side is bound to this model object, and the pk side is checked first; the other
		// side keeps only its model and field names.
		if(pkModelName.equalsIgnoreCase(this.getName())) {
			foreignKey.setPkModel(this);
			// getField returns null when the field has not been added yet, which is why load adds
			// all fields before foreign keys.
			foreignKey.setPkField(this.getField(pkFieldName));
		}
		else if(fkModelName.equalsIgnoreCase(this.getName())) {
			foreignKey.setFkModel(this);
			foreignKey.setFkField(this.getField(fkFieldName));
		}
		foreignKey.setModel(this);
		foreignKeyList.add(foreignKey);
		// The map is keyed by fkName ignoring case, so a second key with the same name replaces
		// the first in the map while the list keeps both; createDocument writes from the list.
		foreignKeyMap.put(fkName, foreignKey);
	}
	
	/**
	 * 添加一个外键到模型中
	 * @param foreignKey 要添加的外键
	 */
	public void addForeignKey(ForeignKey foreignKey) {
		foreignKey.setModel(this);
		foreignKeyList.add(foreignKey);
		foreignKeyMap.put(foreignKey.getFkName(), foreignKey);
	}
	/**
	 * 根据模型名称获取一个外键对象
	 * @param modelName 模型名称，如 User
	 * @return 如果找到这个外键则返回该外键对象，否则为null
	 */
	public ForeignKey getForeignKey(String modelName) {
		// Builds fk_ plus the lowercased underscore form of this model's name plus _; a key named
		// that way followed by modelName or its underscore form matches in the third test.
		String fkPrefix = "fk_" + StringUtils.toUnderScoreCase(this.getName()).toLowerCase() + "_";
		String uscName = StringUtils.toUnderScoreCase(modelName);
		for(Map.Entry<String, ForeignKey> entry : foreignKeyMap.entrySet()) {
			ForeignKey fk = entry.getValue();
			// Either side of the key is accepted and the map's iteration order decides which of
			// several matching keys comes back first.
			if(fk.getFkModelName().equalsIgnoreCase(modelName) || fk.getPkModelName().equalsIgnoreCase(modelName)) {
				return fk;
			}
			// Tries the underscore form of the requested name against the stored model names, so a
			// key stored with underscore names is found by a camel-case request.
			if(uscName.equalsIgnoreCase(fk.getFkModelName()) || uscName.equalsIgnoreCase(fk.getPkModelName())) {
				return fk;
			}
			if(fk.getFkName().toLowerCase().startsWith(fkPrefix)) {
				String fkModelName = fk.getFkName().substring(fkPrefix.length());
				if(fkModelName.equalsIgnoreCase(modelName) || fkModelName.equalsIgnoreCase(uscName)) {
					return fk;
				}
			}
		}
		return null;
	}
	/**
	 * 获取外键映射表
	 * @return 外键映射表
	 */
	public Map<String, ForeignKey> getForeignKeys() {
		return foreignKeyMap;
	}
	/**
	 * 添加一个外键字段到模型中
	 * @param name 字段名称，如 UserId
	 * @param alias 字段别名，如 id
	 * @param foreignKeyName 外键名称，如 fk_product_user
	 */
	public void addForeignField(String name, String alias, String foreignKeyName) {
		// Foreign fields go to their own list and never into fieldMap or aliasMap, so getField and
		// validate do not see them.
		ForeignField foreignField = new ForeignField(name, alias, foreignKeyName, this);
		foreignFields.add(foreignField);
	}
	/**
	 * 获取外键字段列表
	 * @return 外键字段列表
	 */
	public List<ForeignField> getForeignFields() {
		return foreignFields;
	}
	/**
	 * 获取唯一键列表
	 * @return 唯一键列表
	 */
	public List<UniqueKey> getUniqueKeys() {
		return uniqueKeys;
	}
	/**
	 * 添加一个唯一键
	 * @param uniqueKey 要添加的唯一键
	 */
	public void addUniqueKey(UniqueKey uniqueKey) {
		uniqueKeys.add(uniqueKey);
	}
	/**
	 * 获取索引列表
	 * @return 索引列表
	 */
	public List<Index> getIndexes() {
		return indexes;
	}
	
	/**
	 * 添加一个索引
	 * @param index 要添加的索引
	 */
	public void addIndex(Index index) {
		this.indexes.add(index);
	}
	/**
	 * 获取模型的更新时间
	 * @return 模型的更新时间，未设置时为 1970-01-01
	 */
	public Date getUpdateTime() {
		// When unset, the epoch is returned on each call without storing it, so createDocument
		// writes that instant rather than omitting update-time.
		if(updateTime == null)
			return new Date(0);
		return updateTime;
	}
	/**
	 * 设置模型的更新时间
	 * @param updateTime 模型的更新时间
	 */
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	/**
	 * 获取模型类型
	 * @return 模型类型
	 */
	public String getType() {
		return type;
	}
	/**
	 * 设置模型类型
	 * @param type 模型类型
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * 获取实体类型
	 * @return 实体类型
	 */
	public Class<?> getEntityType() {
		return entityType;
	}
	/**
	 * 设置实体类型
	 * @param entityType 实体类型
	 */
	public void setEntityType(Class<?> entityType) {
		this.entityType = entityType;
	}
	/**
	 * 获取模型属性
	 * @return 模型属性
	 */
	public Map<String, String> getAttributes() {
		return attributes;
	}
	/**
	 * 设置模型属性
	 * @param name 属性名称，如 createdby
	 * @param value 属性值，如 2
	 */
	public void setAttribute(String name, String value) {
		// attributes keeps insertion order, so createDocument writes them in the order set;
		// setting an existing name replaces its value in place.
		attributes.put(name, value);
	}
	
	/**
	 * 创建模型的Document对象
	 * @return 模型的Document对象
	 */
	private Document createDocument() {
		// Builds the XML tree that save pretty-prints and toXML returns; every element written
		// here is one that load reads back.
		Document document = DocumentHelper.createDocument();
		document.setXMLEncoding("UTF-8");
		Element modelElement = document.addElement("model").addAttribute("name", getName());
		// Compared by reference, so the provider attribute appears only for an explicitly set
		// provider object other than the default instance.
		if(this.provider != null && this.provider != Database.getDefaultProvider()) {
			modelElement.addAttribute("provider", this.provider.getName());
		}
		// The prefix is written only when it differs, ignoring case, from the provider's prefix;
		// otherwise getPrefix gives the same result after load.
		if(this.prefix != null && !this.prefix.equalsIgnoreCase(this.getProvider().getPrefix())) {
			modelElement.addAttribute("prefix", this.prefix);
		}
		if(!StringUtils.isNullOrEmpty(this.getType())) {
			modelElement.addAttribute("type", this.getType());
		}
		if(entityType != null) {
			modelElement.addAttribute("entity-type", this.entityType.getName());
		}
		// Always written; load passes this text to DateUtils.valueOf and falls back to the file's
		// modification time when that yields null.
		modelElement.addAttribute("update-time", DateUtils.format(this.getUpdateTime(), "yyyy-MM-dd HH:mm:ss"));
		for(Map.Entry<String, String> entry : this.attributes.entrySet()) {
			String name = entry.getKey();
			// Blank values are skipped, so an attribute set to blank text does not survive a save
			// and load.
			if(!StringUtils.isBlankString(entry.getValue())) {
				modelElement.addAttribute(name, entry.getValue());
			}
		}
		if(getDescription() != null && !getDescription().isEmpty()) {
			modelElement.addAttribute("description", getDescription());
		}
		for(Field field : fields) {
			//<field name="group" alias="GroupName" type="" length="20" nullable="false" />
			Element fieldElement = modelElement.addElement("field").addAttribute("name", field.getName()).addAttribute("type", field.getType().toString());
			if(field.getAlias() != null && !field.getAlias().isEmpty()) {
				fieldElement.addAttribute("alias", field.getAlias());
			}
			// Length is written only when positive and scale only for Float with positive scale,
			// so zero values come back from load as Field's unset values.
			if(field.getLength() > 0) {
				fieldElement.addAttribute("length", String.valueOf(field.getLength()));
			}
			if(field.getType() == DataType.Float && field.getScale() > 0) {
				fieldElement.addAttribute("scale", String.valueOf(field.getScale()));
			}
			// Written only when false, because load treats a missing nullable attribute as true.
			if(!field.isNullable()) {
				fieldElement.addAttribute("nullable", String.valueOf(field.isNullable()));
			}
			if(field.getDefaultValue() != null && !field.getDefaultValue().isEmpty()) {
				fieldElement.addAttribute("default", field.getDefaultValue());
			}
			if(field.getDescription() != null && !field.getDescription().isEmpty()) {
				fieldElement.addAttribute("description", field.getDescription());
			}
			if(field.getType() == DataType.String) {
				// Only the Char unit of a String field is written; other units are not kept in the
				// file.
				if(field.getUnit() == Unit.Char) {
					fieldElement.addAttribute("unit", "char");
				}
			}
			if(field.getEncryption() != null && field.getEncryption() != Encryption.None) {
				fieldElement.addAttribute("encryption", field.getEncryption().toString());
			}
			if(field.isAutoIncrement()) {
				fieldElement.addAttribute("auto-increment", "true");
			}
			// Enum items are written only for Enum fields, and load reads enum children only for
			// that type, so the two stay symmetric.
			if(field.getType() == DataType.Enum && field.getEnumItems() != null && field.getEnumItems().size() > 0) {
				for(int i = 0 ;i < field.getEnumItems().size(); i++) {
					EnumItem item = field.getEnumItems().get(i);
					Element enumElement = fieldElement.addElement("enum");
					if(!StringUtils.isNullOrEmpty(item.getName())) {
						enumElement.addAttribute("name", item.getName());
					}
					if(!StringUtils.isNullOrEmpty(item.getValue())) {
						enumElement.addAttribute("value", item.getValue());
					}
					if(!StringUtils.isNullOrEmpty(item.getAlias())) {
						enumElement.addAttribute("alias", item.getAlias());
					}
				}
			}
		}
		// Foreign fields are written as field elements too; the foreign-key attribute is what
		// makes load route them to addForeignField instead of addField.
		for(ForeignField field : foreignFields) {
			modelElement.addElement("field").addAttribute("name", field.getName()).addAttribute("alias", field.getAlias()).addAttribute("foreign-key", field.getForeignKeyName());
		}
		// Key members are written by field name, not alias; load resolves them with getField,
		// which accepts both.
		for(PrimaryKey pk : primaryKeys) {
			Element pkElement = modelElement.addElement("primary-key").addAttribute("name", pk.getName());
			for(Field field : pk.getFields()) {
				pkElement.addElement("field").addAttribute("name", field.getName());
			}
		}
		for(ForeignKey fk : foreignKeyList) {
			Element fkElement = modelElement.addElement("foreign-key").addAttribute("name", fk.getFkName());
			if(fk.getPkName() != null && !fk.getPkName().isEmpty()) {
				fkElement.addAttribute("pkname", fk.getPkName());
			}
			// Rules are written only when positive, and load reads a missing rule as 0.
			if(fk.getUpdateRule() > 0) {
				fkElement.addAttribute("update-rule", String.valueOf(fk.getUpdateRule()));
			}
			if(fk.getDeleteRule() > 0) {
				fkElement.addAttribute("delete-rule", String.valueOf(fk.getDeleteRule()));
			}
			// Both sides are written from the stored names, so a key whose field objects were
			// never resolved still round-trips.
			fkElement.addElement("fkfield").addAttribute("name", fk.getFkFieldName()).addAttribute("model", fk.getFkModelName());
			fkElement.addElement("pkfield").addAttribute("name", fk.getPkFieldName()).addAttribute("model", fk.getPkModelName());
		}
		for(UniqueKey uk : uniqueKeys) {
			Element ukElement = modelElement.addElement("unique-key").addAttribute("name", uk.getName());
			for(Field field : uk.getFields()) {
				ukElement.addElement("field").addAttribute("name", field.getName());
			}
		}
		for(Index index : this.getIndexes()) {
			// unique is always written as true or false, and load accepts only true, ignoring
			// case, as unique.
			Element idxElement = modelElement.addElement("index").addAttribute("name", index.getName()).addAttribute("unique", index.isUnique() ? "true" : "false");
			if(!StringUtils.isNullOrEmpty(index.getType())) {
				idxElement.addAttribute("type", index.getType());
			}
			if(index.getFields() != null && index.getFields().size() > 0) {
				for(IndexField field : index.getFields()) {
					Element idxFieldElement = idxElement.addElement("field");
					if(!StringUtils.isNullOrEmpty(field.getName())) {
						idxFieldElement.addAttribute("name", field.getName());
					}
					if(!StringUtils.isNullOrEmpty(field.getExpression())) {
						idxFieldElement.addAttribute("expression", field.getExpression());
					}
					if(!StringUtils.isNullOrEmpty(field.getOrder())) {
						idxFieldElement.addAttribute("order", field.getOrder());
					}
				}
			}
		}
		return document;
	}
	/**
	 * 获取XML格式的模型信息
	 * @return XML格式的模型信息
	 */
	public String toXML() {
		// Returns the tree as one compact string; only save applies pretty printing.
		return createDocument().asXML();
	}
	/**
	 * 将模型保存到配置文件中
	 */
	public void save() {
		// The layout is <config path>/<provider name>/models/<model_name>.xml, the name that load
		// reads. Missing folders are created first.
		File file = new File(Database.getConfigPath() + File.separator + this.getProvider().getName() + File.separator + Model.DIRECTORY + File.separator + StringUtils.toUnderScoreCase(this.getName()) + ".xml");
		// Parent folders are created when missing so the writer below can open the file.
		if(!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		try {
			// I/O failures are printed and swallowed, so the caller gets no signal that the file
			// was not written.
			XMLWriter writer = new XMLWriter(new FileOutputStream(file),format);
			writer.write(createDocument());
			writer.close();
			// Logged only after the writer closed without throwing.
			Logger.info("Model %s save at %s success!", this.getName(), file.getPath());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 载入一个模型
	 * @param provider 模型所在的数据源
	 * @param modelName 模型名称
	 * @return 如果载入成功则返回对应的模型对象，否则为null
	 */
	public static Model load(Provider provider, String modelName) {
		// The file name is the underscore form of modelName, as save writes it.
		File modelFile = new File(Database.getConfigPath() + File.separator + provider.getName() + File.separator + Model.DIRECTORY + File.separator + StringUtils.toUnderScoreCase(modelName) + ".xml");
		// A missing file returns null without touching the parser.
		if(!modelFile.exists()) {
			return null;
		}
		return load(modelFile);
	}
	/**
	 * 载入一个模型
	 * @param file 配置文件
	 * @return 如果载入成功则返回对应的模型对象，否则为null
	 */
	public static Model load(File file){
		// Reads a model file back into a Model; returns null when the root has no name or the
		// document cannot be parsed.
		SAXReader saxReader = new SAXReader();
		// 禁止解析外部实体
		try {
			// Turns off external general and parameter entities and external DTD loading; if the
			// parser rejects a feature, the exception is printed and parsing continues.
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		Model model = null;
		try {
			// Only DocumentException is caught around the parse; a parse failure leaves model
			// null, so the method returns null.
			Document document = saxReader.read(file);
			Element modelElement = document.getRootElement();
			String name = modelElement.attributeValue("name");
			String modelType = modelElement.attributeValue("type");
			String entityType = modelElement.attributeValue("entity-type");
			String updateTime = modelElement.attributeValue("update-time");
			// A root element without a name yields null.
			if(name == null || name.isEmpty())
				return null;
			model = new Model(name);
			if(modelType != null)
				model.setType(modelType);
			// The entity class is loaded by its fully qualified name; an unknown class is printed
			// and entityType stays null.
			if(!StringUtils.isBlankString(entityType)) {
				try {
					Class<?> entityClass = Class.forName(entityType);
					model.setEntityType(entityClass);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			model.setDescription(modelElement.attributeValue("description"));
			Date dateTime = null;
			// A missing or unreadable update-time falls back to the file's last modification time.
			if(!StringUtils.isNullOrEmpty(updateTime)) {
				dateTime = DateUtils.valueOf(updateTime);
			}
			if(dateTime == null)
				dateTime = new Date(file.lastModified());
			model.setUpdateTime(dateTime);
			// Copies every root attribute outside the fixed list into attributes; prefix and
			// provider are not in the list, so they land in attributes as well as in their own
			// fields.
			for(int i = 0; i < modelElement.attributes().size(); i++) {
				Attribute attribute = modelElement.attributes().get(i);
				if(attribute != null) {
					String attributeName = attribute.getName();
					String[] excludeNames = new String[] { "name", "type", "description", "entity-type", "update-time" };
					if(StringUtils.indexOf(excludeNames, attributeName) < 0) {
						model.setAttribute(attributeName, attribute.getValue());
					}
				}
			}
			String prefix = modelElement.attributeValue("prefix");
			if(prefix != null)
				model.setPrefix(prefix);
			String providerName = modelElement.attributeValue("provider");
			if(providerName != null && !providerName.isEmpty()) {
				// Assigned to the field directly, so this provider is treated as explicit by
				// getProvider and createDocument.
				model.provider = Database.getProvider(providerName);
			}
			// Only field elements directly under the root; field elements nested in keys and
			// indexes are read by their own loops.
			List<?> fieldNodes = document.selectNodes("/model/field");
			for(int i = 0; i < fieldNodes.size(); i++) {
				Element fieldNode = (Element) fieldNodes.get(i);
				String fieldName = fieldNode.attributeValue("name");
				String alias = fieldNode.attributeValue("alias");
				String fieldType = fieldNode.attributeValue("type");
				String length = fieldNode.attributeValue("length");
				String scale = fieldNode.attributeValue("scale");
				String nullable = fieldNode.attributeValue("nullable");
				String defaultValue = fieldNode.attributeValue("default");
				String unit = fieldNode.attributeValue("unit");
				String autoIncrement = fieldNode.attributeValue("auto-increment");
				String encryption = fieldNode.attributeValue("encryption");
				String description = fieldNode.attributeValue("description");
				String foreignKeyName = fieldNode.attributeValue("foreign-key");
				// A field with a foreign-key attribute becomes a ForeignField and gets none of the
				// type, length or other settings below.
				if(foreignKeyName != null && !foreignKeyName.isEmpty()) {
					model.addForeignField(fieldName, alias, foreignKeyName);
				}
				else {
					Field field = new Field(fieldName, DataType.toType(fieldType), model);
					if(alias != null && !alias.isEmpty())
						field.setAlias(alias);
					if(length != null && !length.isEmpty())
						field.setLength(Integer.valueOf(length));
					if(scale != null && !scale.isEmpty())
						field.setScale(Integer.valueOf(scale));
					// A missing nullable means true; otherwise Boolean.valueOf gives true only for
					// true in any case, so nullable="yes" becomes false.
					field.setNullable(nullable != null && !nullable.isEmpty() ? Boolean.valueOf(nullable) : true);
					if(defaultValue != null && !defaultValue.isEmpty())							
						field.setDefaultValue(defaultValue);
					if(unit != null && !unit.isEmpty())
						field.setUnit(Unit.toUnit(unit));
					if(encryption != null && !encryption.isEmpty())
						field.setEncryption(Encryption.toEncryption(encryption));
					if(!StringUtils.isNullOrEmpty(autoIncrement)) {
						field.setAutoIncrement(Boolean.valueOf(autoIncrement));
					}
					
					// The field's type decides whether enum children are read at all; enum
					// elements under other types are ignored.
					if(field.getType() == DataType.Enum) {
						List<?> enumItemNodes = fieldNode.selectNodes("enum");
						for(int j = 0; j < enumItemNodes.size(); j++) {
							Element enumItemNode = (Element) enumItemNodes.get(j);
							String itemName = enumItemNode.attributeValue("name");
							String itemAlias = enumItemNode.attributeValue("alias");
							String itemValue = enumItemNode.attributeValue("value");
							field.addEnumItem(new EnumItem(itemName, itemAlias, itemValue));
						}
					}
					field.setDescription(description);
					// addField drops a second field with the same name ignoring case, so the first
					// definition in the file wins.
					model.addField(field);
				}
			}
			// Primary keys are read after all fields so getField can resolve their member names;
			// each field element adds one member through addPrimaryKey, and unknown names are
			// skipped there.
			List<?> pkNodes = document.selectNodes("/model/primary-key");
			for(int i = 0; i < pkNodes.size(); i++) {
				Element pkNode = (Element) pkNodes.get(i);
				String pkName = pkNode.attributeValue("name");
				List<?> pkFieldNodes = pkNode.selectNodes("field");
				for(int j = 0; j < pkFieldNodes.size(); j++) {
					Element pkFieldNode = (Element) pkFieldNodes.get(j);
					String pkFieldName = pkFieldNode.attributeValue("name");
					model.addPrimaryKey(pkName, pkFieldName);
				}
			}
			List<?> fkNodes = document.selectNodes("/model/foreign-key");
			for(int i = 0; i < fkNodes.size(); i++) {
				Element fkNode = (Element) fkNodes.get(i);
				String fkName = fkNode.attributeValue("name");
				String pkName = fkNode.attributeValue("pkname");
				String updateRule = fkNode.attributeValue("update-rule");
				String deleteRule = fkNode.attributeValue("delete-rule");
				
				// Each foreign-key element is read through its fkfield and pkfield children.
				Element fkFieldNode = (Element) fkNode.selectSingleNode("fkfield");
				String fkFieldName = fkFieldNode.attributeValue("name");
				String fkModelName = fkFieldNode.attributeValue("model");

				Element pkFieldNode = (Element) fkNode.selectSingleNode("pkfield");
				String pkFieldName = pkFieldNode.attributeValue("name");
				String pkModelName = pkFieldNode.attributeValue("model");
				
				// The rule texts are parsed as shorts, with 0 when missing or empty, matching
				// createDocument, which omits non-positive rules.
				model.addForeignKey(
						fkName,
						pkName,
						pkModelName,
						pkFieldName,
						fkModelName,
						fkFieldName,
						updateRule != null && !updateRule.isEmpty() ? Short.valueOf(updateRule) : 0,
						deleteRule != null && !deleteRule.isEmpty() ? Short.valueOf(deleteRule) : 0
				);
			}
			List<?> ukNodes = document.selectNodes("/model/unique-key");
			for(int i = 0; i < ukNodes.size(); i++) {
				Element ukNode = (Element) ukNodes.get(i);
				String ukName = ukNode.attributeValue("name");
				UniqueKey uk = new UniqueKey();
				uk.setName(ukName);
				List<?> ukFieldNodes = ukNode.selectNodes("field");
				for(int j = 0; j < ukFieldNodes.size(); j++) {
					Element ukFieldNode = (Element) ukFieldNodes.get(j);
					String ukFieldName = ukFieldNode.attributeValue("name");
					// getField returns null for an unknown name, and that null is passed to
					// addField of the unique key as is.
					Field field = model.getField(ukFieldName);
					uk.addField(field);
				}
				model.addUniqueKey(uk);
			}
			List<?> idxNodes = document.selectNodes("/model/index");
			if(idxNodes != null && idxNodes.size() > 0) {
				for(int i = 0; i < idxNodes.size(); i++) {
					Element idxNode = (Element) idxNodes.get(i);
					String indexName = idxNode.attributeValue("name");
					String isUnique = idxNode.attributeValue("unique");
					String indexType = idxNode.attributeValue("type");
					Index index = new Index(indexName);
					// Any value other than true in any case, including a missing attribute, makes
					// the index non-unique.
					index.setUnique("true".equalsIgnoreCase(isUnique));
					if(!StringUtils.isNullOrEmpty(indexType)) {
						index.setType(indexType);
					}
					List<?> idxFieldNodes = idxNode.selectNodes("field");
					if(idxFieldNodes != null && idxFieldNodes.size() > 0) {
						for(int j = 0; j < idxFieldNodes.size(); j++) {
							Element idxFieldNode = (Element) idxFieldNodes.get(j);
							String idxFieldName = idxFieldNode.attributeValue("name");
							String expression = idxFieldNode.attributeValue("expression");
							String order = idxFieldNode.attributeValue("order");
							// The index field keeps its written name and expression even when no
							// model field matches.
							Field field = model.getField(idxFieldName);
							IndexField indexField = new IndexField(idxFieldName);
							indexField.setExpression(expression);
							indexField.setField(field);
							indexField.setOrder(order);
							index.addField(indexField);
						}
					}
					model.addIndex(index);
				}
			}
			// Reached only when the whole document was read without a DocumentException.
			Logger.write(LogLevel.Info, String.format("Load model %s from %s success", model.getName(), file.getPath()));
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return model;
	}
	
	/**
	 * 获取数据库里存储的表名
	 * @return 表名
	 */
	public String getTableName() {
		// Computed once and cached in tableName, so later changes of prefix or provider do not
		// change it until setTableName. With no provider set it is the effective prefix plus the
		// name, so prefix qf_ and name User give qf_User.
		if(tableName == null || tableName.isEmpty()) {
			if(provider != null) {
				tableName = provider.getTableName(this.getName(), null);
			}
			else {
				tableName = (this.getPrefix() == null ? "" : this.getPrefix()) + this.getName();
			}
		}
		return tableName;
	}
	
	/**
	 * 设置表名
	 * @param tableName 表名
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * 验证实体是否符合当前模型的要求
	 * @param entity 实体
	 * @param isNewEntity 是否是新增实体
	 * @return 返回验证结果
	 */
	public <T> Result<T> validate(Map<?, ?> entity, boolean isNewEntity) {
		// A null or empty entity fails at once, with a message built from the model description.
		if(entity == null || entity.size() == 0)
			return new Result<T>(false).addError(new com.calrefen.Error(String.format("%s是空对象", this.getDescription())));
		List<com.calrefen.Error> errors = new ArrayList<com.calrefen.Error>();
		// For a new entity every model field is checked, including absent ones whose value is
		// null, so Field.validate sees missing required values; the alias is tried only when the
		// name gives null.
		if(isNewEntity) {
			for(Field field : getFields()) {
				String name = field.getName();
				Object value = entity.get(name);
				if(value == null && !StringUtils.isNullOrEmpty(field.getAlias())) {
					name = field.getAlias();
					value = entity.get(field.getAlias());
				}
				com.calrefen.Error error = field.validate(value);
				if(error != null) {
					error.setTarget(name);
					errors.add(error);
				}
			}
		}
		else {
			// For an existing entity only the keys present are checked, and keys that match no
			// field by name or alias are skipped.
			for(Map.Entry<?, ?> entry : entity.entrySet()) {
				Field field = getField(entry.getKey().toString());
				if(field == null) {
					continue;
				}
				com.calrefen.Error error = field.validate(entry.getValue());
				if(error != null) {
					// The error target is the key as the caller wrote it, not the field's
					// canonical name.
					error.setTarget(entry.getKey().toString());
					errors.add(error);
				}
			}
		}
		// Valid exactly when no field produced an error.
		return new Result<T>(errors.size() == 0, null, null, errors);
	}
	
	/**
	 * 自动生成一个Java类
	 * @param packageName 包名
	 * @return 生成的Java类代码
	 */
	public String generateClass(String packageName) {
		// The generated class gets a default constructor that assigns default values, and a
		// required-arguments constructor only when some, but not every, field is non-nullable
		// without a default.
		// It also gets an all-arguments constructor and a getter and setter for each field.
		String className = StringUtils.toPascalCase(this.getName());
		StringBuilder builder = new StringBuilder();
		builder.append("package " + packageName + ";\n");
		builder.append("import java.sql.Date;\n");
		builder.append("/**\n");
		builder.append(" *  " + getDescription() + "\n");
		// The author tag is taken from the user.name system property at generation time.
		builder.append(" * @author " + System.getProperty("user.name") + "\n");
		builder.append(" * \n");
		builder.append(" */\n");
		builder.append(String.format("public class %s {\n", className));
		for(Field field : getFields()) {
			if(!StringUtils.isBlankString(field.getDescription())) {
				builder.append("\t/**\n");
				// Every line break in a multi-line description starts a new line under the
				// member's comment.
				builder.append(String.format("\t * %s\n", field.getDescription().replace("\r\n", "\n").replace("\n", "\n\t *  ")));
				builder.append("\t */\n");
			}
			builder.append(String.format("\tprivate %s %s;\n", field.getJavaTypeName(), StringUtils.toCamelCase(field.getName())));
		}
		builder.append("\t/**\n");
		builder.append("\t * 构造函数(默认)\n");
		builder.append("\t */\n");
		builder.append(String.format("\tpublic %s() {\n", className));
		// Only fields with a non-empty default get an assignment, each rendered by formatValue.
		for(Field field : getFields()) {
			if(!StringUtils.isNullOrEmpty(field.getDefaultValue())) {
				builder.append(String.format("\t\tthis.%s = %s;\n", StringUtils.toCamelCase(field.getName()), formatValue(field, field.getDefaultValue())));
			}
		}
		builder.append("\t}\n");
		List<String> parameters = new ArrayList<String>();
		List<String> setFields = new ArrayList<String>();
		List<String> comments = new ArrayList<String>();
		for(Field field : getFields()) {
			String fieldName = StringUtils.toCamelCase(field.getName());
			//必填字段&&没有默认值
			if(!field.isNullable() && (field.getDefaultValue() == null || field.getDefaultValue().isEmpty())) {
				parameters.add(String.format("%s %s", field.getJavaTypeName(), fieldName));
				setFields.add(String.format("\t\tthis.%s = %s;\n", fieldName, fieldName));
				comments.add(String.format("\t * @param %s %s\n", fieldName, StringUtils.isBlankString(field.getDescription()) ? field.getName() : StringUtils.getFirstLine(field.getDescription())));
			}
		}
		// Emitted only when some, but not every, field is required: with three fields of which one
		// is required, a one-argument constructor appears. With none it would duplicate the
		// default constructor, and with all it would have the same parameters as the all-arguments
		// one.
		if(parameters.size() > 0 && parameters.size() < getFields().size()) {
			builder.append("\t/**\n");
			builder.append("\t * 构造函数(必要参数)\n");
			builder.append(StringUtils.join(comments.toArray(), ""));
			builder.append("\t */\n");
			// Parameters are joined with space-comma, in field order.
			builder.append(String.format("\tpublic %s(%s) {\n", className, StringUtils.join(parameters.toArray(), " ,")));
			builder.append(StringUtils.join(setFields.toArray(), ""));
			builder.append("\t}\n");
		}
		parameters = new ArrayList<String>();
		setFields = new ArrayList<String>();
		comments = new ArrayList<String>();
		for(Field field : getFields()) {
			String fieldName = StringUtils.toCamelCase(field.getName());
			parameters.add(String.format("%s %s", field.getJavaTypeName(), fieldName));
			setFields.add(String.format("\t\tthis.%s = %s;\n", fieldName, fieldName));
			// With a blank description the parameter text is the camel-case name, whereas the
			// required-arguments constructor above falls back to the raw field name.
			comments.add(String.format("\t * @param %s %s\n", fieldName, StringUtils.isBlankString(field.getDescription()) ? fieldName : StringUtils.getFirstLine(field.getDescription())));
		}
		builder.append("\t/**\n");
		builder.append("\t * 构造函数(全部参数)\n");
		builder.append(StringUtils.join(comments.toArray(), ""));
		builder.append("\t */\n");
		builder.append(String.format("\tpublic %s(%s) {\n", className, StringUtils.join(parameters.toArray(), " ,")));
		builder.append(StringUtils.join(setFields.toArray(), ""));
		builder.append("\t}\n");
		for(Field field : getFields()) {
			String methodName = StringUtils.toPascalCase(field.getName());
			String fieldName = StringUtils.toCamelCase(field.getName());
			// The first line of the trimmed description names the field in the getter and setter
			// comments, or the camel-case name when the description is blank.
			String descriptionName = StringUtils.isBlankString(field.getDescription()) ? fieldName : StringUtils.getFirstLine(field.getDescription() != null ? field.getDescription().trim() : "");
			builder.append("\t/**\n");
			builder.append(String.format("\t * 获取%s\n", descriptionName));
			builder.append(String.format("\t * @return 返回%s\n", descriptionName));
			builder.append("\t */\n");
			builder.append(String.format("\tpublic %s get%s() {\n", field.getJavaTypeName(), methodName));
			builder.append(String.format("\t\treturn this.%s;\n", fieldName));
			builder.append("\t}\n");
			builder.append("\t/**\n");
			builder.append(String.format("\t * 设置%s\n", descriptionName));
			builder.append(String.format("\t * @param %s 指定要设置的%s\n", fieldName, descriptionName));
			builder.append("\t */\n");
			builder.append(String.format("\tpublic void set%s(%s %s) {\n", methodName, field.getJavaTypeName(), fieldName));
			builder.append(String.format("\t\tthis.%s = %s;\n", fieldName, fieldName));
			builder.append("\t}\n");
		}
		builder.append("}\n");
		return builder.toString();
	}
	/**
	 * 自动生成一个Java类并写入到指定的源文件路径下
	 * @param packageName 包名
	 * @param sourcePath 源文件路径下，如 D:\Java Project\DemoProject\src
	 */
	public void generateClass(String packageName, String sourcePath) {
		// Writes the source of generateClass to sourcePath, under the package's folders, as
		// ClassName.java.
		String source = generateClass(packageName);
		String className = StringUtils.toPascalCase(this.getName());
		// Package dots become folder separators and a separator is added only when sourcePath
		// lacks one, so package com.demo under src becomes src/com/demo.
		File path = new File(sourcePath + (sourcePath.endsWith(File.separator) ? "" : File.separator) + packageName.replace(".", File.separator));
		if(!path.exists()) {
			path.mkdirs();
		}
		String filename = path.getPath() + File.separator + className + ".java";
		OutputStreamWriter writer = null;
		try {
			// The file is overwritten, not appended to, and written as UTF-8.
			writer = new OutputStreamWriter(new FileOutputStream(filename, false),"utf-8");
			writer.append(source);
			writer.flush();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// A failure to close is swallowed so that it cannot replace an earlier
					// exception.
					writer = null;
				}
			}
		}
	}
	
	/**
	 * 将字段的缺省值格式化为Java代码中的表达式
	 */
	private String formatValue(Field column, String value) {
		// Non-empty defaults are trimmed. For date types, sysdate or now() in any case becomes the
		// current time. Strings are wrapped in double quotes as-is, so abc becomes "abc". A number
		// for a Long or Double gets the literal's suffix, so 0 becomes 0L or 0D. Anything else is
		// emitted verbatim.
		if(StringUtils.isNullOrEmpty(value)) {
			// An empty default yields empty text; generateClass calls this only for non-empty
			// defaults.
			return "";
		}
		value = value.trim();
		// Both java.sql.Date and java.util.Date are covered; other default texts for dates fall
		// through and are emitted verbatim.
		if(column.getJavaType() == java.sql.Date.class || column.getJavaType() == Date.class) {
			if(value.equalsIgnoreCase("sysdate") || value.equalsIgnoreCase("now()"))
				return "new Date(System.currentTimeMillis())";
		}
		if(column.getJavaType() == String.class) {
			return String.format("\"%s\"", value);
		}
		// Only Long and Double get a suffix; Integer and Float defaults are emitted without one.
		if(StringUtils.isNumber(value) && column.getJavaType() == Long.class)
			return value + "L";
		if(StringUtils.isNumber(value) && column.getJavaType() == Double.class)
			return value + "D";
		return value;
	}
	
	/**
	 * Uses the name of the Model annotation when it is present and non-empty, otherwise the simple
	 * class name, so a class named User without a name gives User.
	 */
	public static String getModelName(Class<?> c) {
		com.calrefen.annotations.data.Model modelAnnotation = c.getAnnotation(com.calrefen.annotations.data.Model.class);
		if(modelAnnotation != null && !StringUtils.isNullOrEmpty(modelAnnotation.name())) {
			return modelAnnotation.name();
		}
		return c.getSimpleName();
	}

	/**
	 * The models that fromClass is building on this thread, by class.
	 */
	private static final ThreadLocal<Map<Class<?>, Model>> BUILDING = ThreadLocal.withInitial(LinkedHashMap::new);

	/**
	 * 根据实体类及其注解创建模型
	 * @param c 实体类
	 * @param modelName 模型名称，为空时从注解或类名获取
	 * @return 创建的模型
	 */
	public static Model fromClass(Class<?> c, String modelName) {
		// Builds a model from an entity class: the model annotation, then each non-ignored field
		// with its foreign key, then the class-level unique key, primary key and index.
		Model model = new Model(StringUtils.isNullOrEmpty(modelName) ? getModelName(c) : modelName);
		model.setEntityType(c);
		// The model is registered before any field is read, so a foreign key on a class built
		// further down the recursion finds it instead of building it again.
		BUILDING.get().put(c, model);
		com.calrefen.annotations.data.Model modelAnnotation = c.getAnnotation(com.calrefen.annotations.data.Model.class);
		com.calrefen.annotations.data.UniqueKey uniqueKeyAnnotation = c.getAnnotation(com.calrefen.annotations.data.UniqueKey.class);
		com.calrefen.annotations.data.PrimaryKey primaryKeyAnnotation = c.getAnnotation(com.calrefen.annotations.data.PrimaryKey.class);
		com.calrefen.annotations.data.Index indexAnnotation = c.getAnnotation(com.calrefen.annotations.data.Index.class);
		
		Class<?> superClass = c.getSuperclass();
		Class<?> modelAnnotationDeclaring = c;
		// When c lacks the Model annotation the search climbs the superclasses and stops at the
		// first one that has it; the UniqueKey, PrimaryKey and Index annotations are read only
		// from c itself.
		while(superClass != null && superClass != Object.class && modelAnnotation == null) {
			modelAnnotation = superClass.getAnnotation(com.calrefen.annotations.data.Model.class);
			modelAnnotationDeclaring = superClass;
			superClass = superClass.getSuperclass();
		}
		
		if(modelAnnotation != null) {
			if(!StringUtils.isNullOrEmpty(modelAnnotation.description()))
				model.setDescription(modelAnnotation.description());
			if(!StringUtils.isNullOrEmpty(modelAnnotation.updateTime())) {
				Date updateTime = DateUtils.valueOf(modelAnnotation.updateTime());
				if(updateTime != null)
					model.setUpdateTime(updateTime);
			}
			if(!StringUtils.isNullOrEmpty(modelAnnotation.type())) {
				model.setType(modelAnnotation.type());
			}
			if(modelAnnotation.attributes() != null && modelAnnotation.attributes().length > 0) {
				for(com.calrefen.annotations.data.Attribute attribute : modelAnnotation.attributes()) {
					model.attributes.put(attribute.name(), attribute.value());
				}
			}
		}
		
		// The class where the Model annotation was found is passed to ClassUtils.getFields only
		// when its inherited flag is false; otherwise null is passed.
		List<java.lang.reflect.Field> fields = ClassUtils.getFields(c, modelAnnotation != null && !modelAnnotation.inherited() ? modelAnnotationDeclaring : null);
		for(java.lang.reflect.Field field : fields) {
			// Fields marked Ignore get no model field and no foreign key.
			Ignore ignoreAnnotation = field.getAnnotation(com.calrefen.annotations.data.Ignore.class);
			if(ignoreAnnotation != null) {
				continue;
			}
			com.calrefen.annotations.data.Field fieldAnnotation = field.getAnnotation(com.calrefen.annotations.data.Field.class);
			Field f = new Field();
			f.setModel(model);
			// The annotation name wins when non-empty; otherwise the Java field name is used.
			f.setName(fieldAnnotation != null && !StringUtils.isNullOrEmpty(fieldAnnotation.name()) ? fieldAnnotation.name() : field.getName());
			f.setType(fieldAnnotation != null && fieldAnnotation.dataType() != null ? fieldAnnotation.dataType() : DataType.fromJavaType(field.getType()));
			if(fieldAnnotation != null) {
				f.setAutoIncrement(fieldAnnotation.isAutoIncrement());
				// The annotation's default value, description aside, is copied as given, with no
				// emptiness check.
				f.setDefaultValue(fieldAnnotation.defaultValue());
				if(!StringUtils.isNullOrEmpty(fieldAnnotation.description())) {
					f.setDescription(fieldAnnotation.description());
				}
				if(fieldAnnotation.length() > 0) {
					f.setLength(fieldAnnotation.length());
				}
				f.setNullable(fieldAnnotation.nullable());
				f.setScale(fieldAnnotation.scale());
				f.setUnit(fieldAnnotation.unit());
				f.setEncryption(fieldAnnotation.encryption());
			}
			// When no positive length was set, whole-number types get 3, 5, 10 or 20 for byte,
			// short, int and long; float gets length 18 with scale 6 and double length 38 with
			// scale 12; other types keep their length.
			if(f.getLength() <= 0) {
				if(f.getType() == DataType.Integer) {
					if(field.getType().equals(byte.class) || field.getType().equals(Byte.class)) {
						f.setLength(3);
					}
					else if(field.getType().equals(short.class) || field.getType().equals(Short.class)) {
						f.setLength(5);
					}
					else if(field.getType().equals(int.class) || field.getType().equals(Integer.class)) {
						f.setLength(10);
					}
					else if(field.getType().equals(long.class) || field.getType().equals(Long.class)) {
						f.setLength(20);
					}
				}
				else if(f.getType() == DataType.Float) {
					if(field.getType().equals(float.class) || field.getType().equals(Float.class)) {
						f.setLength(18);
						f.setScale(6);
					}
					else if(field.getType().equals(double.class) || field.getType().equals(Double.class)) {
						f.setLength(38);
						f.setScale(12);
					}
				}
			}
			
			// A key that refers back to the same class reuses the model being built instead of
			// calling fromClass again on c, and so does a key to a class whose model is still being
			// built further up, as when two classes refer to each other. Because f is added only
			// after this block, such a reference can only find fields declared earlier. Other
			// target classes are rebuilt from their annotations on every call.
			com.calrefen.annotations.data.ForeignKey fkAnnotation = field.getAnnotation(com.calrefen.annotations.data.ForeignKey.class);
			if(fkAnnotation != null) {
				Model pkModel = null;
				if(fkAnnotation.model().equals(c)) {
					pkModel = model;
				}
				else if(BUILDING.get().containsKey(fkAnnotation.model())) {
					pkModel = BUILDING.get().get(fkAnnotation.model());
				}
				else {
					pkModel = Model.fromClass(fkAnnotation.model(), null);
				}
				// The referenced field can be missing, for example when it is declared later in a
				// class that is still being built; a warning is logged and the key is added with a
				// null field.
				Field pkField = pkModel.getField(fkAnnotation.field());
				if(pkField == null) {
					Logger.warn("Can't find pk field from foreignkey %s in entity %s", fkAnnotation.name(), c.getName());
				}
				model.addForeignKey(new ForeignKey(fkAnnotation.name(), 
						pkModel, 
						pkField,
						model,
						f,
						model)
				);
			}
			// The field is added after its foreign key was built, so a self-reference to this same
			// field cannot resolve it.
			model.addField(f);
			
			
		}
		// Class-level keys are built after every field has been added, so their names resolve
		// against the full field list; unknown names add null members.
		if(uniqueKeyAnnotation != null) {
			UniqueKey uk = new UniqueKey();
			uk.setName(uniqueKeyAnnotation.name());
			for(String fieldName : uniqueKeyAnnotation.fields()) {
				uk.addField(model.getField(fieldName));
			}
			model.addUniqueKey(uk);
		}
		
		if(primaryKeyAnnotation != null) {
			PrimaryKey pk = new PrimaryKey(primaryKeyAnnotation.name());
			for(String fieldName : primaryKeyAnnotation.fields()) {
				pk.addField(model.getField(fieldName));
			}
			model.addPrimaryKey(pk);
		}
		// 初始化索引
		if(indexAnnotation != null) {
			// The index is bound to the model object and its name so that it does not need a later
			// lookup.
			Index index = new Index(indexAnnotation.name());
			index.setType(indexAnnotation.type());
			index.setUnique(indexAnnotation.isUnique());
			index.setModel(model);
			index.setModelName(model.getName());
			// 初始化索引字段
			if(indexAnnotation.fields() != null) {
				for(int i = 0; i < indexAnnotation.fields().length; i++) {
					com.calrefen.annotations.data.IndexField indexFieldAnnotation = indexAnnotation.fields()[i];
					IndexField indexField = new IndexField(indexFieldAnnotation.name());
					indexField.setExpression(indexFieldAnnotation.expression());
					indexField.setOrder(indexFieldAnnotation.order());
					// Each index field is resolved by its annotation name; an expression-only
					// entry keeps a null field.
					indexField.setField(model.getField(indexFieldAnnotation.name()));
					index.addField(indexField);
				}
			}
			model.addIndex(index);
		}
		
		// Removed before returning, so a later call on the same thread builds the class again
		// instead of reusing this instance.
		BUILDING.get().remove(c);
		return model;
	}
	/**
	 * 将模型序列化为JSON字符串
	 * @return 模型的JSON字符串
	 */
	@Override
	public String toString() {
		// Serialized through Json.toJson with the flags given here; the members marked with
		// Expose(serialize = false) carry that marker for the serializer.
		return Json.toJson(this, false, true, false);
	}
	
	/**
	 * @param args 参数
	 */
	public static void main(String[] args) {
	}

}
