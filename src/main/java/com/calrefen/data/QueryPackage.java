/*
 * Groups the named queries of one provider and stores them as one XML file per package. Queries
 * sit in a case-insensitive map, and addQuery links each one back to its package. save writes the
 * package under config path / provider name / query / name.xml, and load parses such a file back,
 * creating each query through the provider. The two mirror each other: the default package (empty
 * name) is saved as _Default_.xml without a name attribute, and load restores the empty name from
 * that file name.
 */
package com.calrefen.data;

import com.calrefen.Path;
import com.calrefen.log.LogLevel;
import com.calrefen.log.Logger;
import com.calrefen.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class QueryPackage {
    private String name;
    private String prefix;
    private Provider provider;
    private Map<String, Query> queries;
    /**
     * Set only through setUpdateTime; getUpdateTime reports the epoch while it is unset.
     */
    private Date updateTime; // 最后一次更新时间

    /**
     * The empty string names the default package. save maps it to DEFAULT_FILENAME, and load maps
     * that file name back.
     */
    public static final String DEFAULT = ""; // 默认查询包名称
    public static final String DEFAULT_FILENAME = "_Default_"; // 默认查询包名称的文件名称

    public QueryPackage() {
    }

    public QueryPackage(String name) {
        this.name = name;
    }

    public QueryPackage(String name, Provider provider) {
        this.name = name;
        this.provider = provider;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public Provider getProvider() {
        return provider;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    /**
     * Keys ignore case: "Orders" and "orders" refer to the same entry, so adding one replaces the
     * other.
     */
    public Map<String, Query> getQueries() {
        if (queries == null) {
            // 不区分大小写
            queries = new CaseInsensitiveMap<String, Query>();
        }
        return queries;
    }

    public Query getQuery(String queryName) {
        return getQueries().get(queryName);
    }

    /**
     * Null queries are ignored, and nameless ones are logged and dropped, so they get no package.
     * Otherwise the package is set on the query before the query is stored under its name.
     */
    public void addQuery(Query query) {
        if (query == null) {
            return;
        }
        if (StringUtils.isNullOrEmpty(query.getName())) {
            Logger.error("Query name is null.");
            return;
        }
        query.setQueryPackage(this);
        getQueries().put(query.getName(), query);
    }

    public Date getUpdateTime() {
        if (updateTime == null) {
            // Returns a new epoch Date on each call while unset, never null.
            return new Date(0);
        }
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void save() {
        String name = getName();
        // A null or empty name is written as _Default_.xml; any other name is used as the file
        // name unchanged.
        if (StringUtils.isNullOrEmpty(name) || "".equalsIgnoreCase(name))
            name = DEFAULT_FILENAME;
        // Requires a provider, because its name forms the directory between the config path and
        // the query directory.
        File queryFile = new File(Database.getConfigPath() + File.separator + provider.getName() + File.separator
                + Query.DIRECTORY + File.separator + name + ".xml");

        // Missing directories are created, and an existing file is overwritten.
        if (!queryFile.getParentFile().exists()) {
            queryFile.getParentFile().mkdirs();
        }
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        // Write errors are printed, not rethrown, and the success message is logged only when the
        // write completes.
        try (FileOutputStream stream = new FileOutputStream(queryFile)) {
            XMLWriter writer = new XMLWriter(stream, format);
            writer.write(createDocument());
            writer.close();
            Logger.info("QueryPackage %s save at %s success!", getName(), queryFile.getPath());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static QueryPackage load(File file, Provider provider) {
        SAXReader saxReader = new SAXReader();
        Document document = null;
        try {
            // 禁止解析外部实体
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Also stops the loading of an external DTD, which the two entity features above do
            // not cover.
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            document = saxReader.read(file);
            Element packageElement = document.getRootElement();
            String packageName = packageElement.attributeValue("name");
            // Without a name attribute the file name decides: _Default_ (any case) becomes the
            // default package, and any other file uses its file name without the extension.
            if (StringUtils.isNullOrEmpty(packageName)) {
                String fileName = Path.getFileName(file.getName(), false);
                // 默认查询包名称用空字符串表示
                if (DEFAULT_FILENAME.equalsIgnoreCase(fileName)) {
                    packageName = QueryPackage.DEFAULT;
                } else {
                    packageName = fileName;
                }
            }
            QueryPackage queryPackage = new QueryPackage(packageName, provider);
            // The prefix is set whenever the attribute exists, so an empty attribute gives an
            // empty prefix rather than null.
            Attribute prefixAttribute = packageElement.attribute("prefix");
            if (prefixAttribute != null)
                queryPackage.setPrefix(prefixAttribute.getValue());

            List<?> queryNodes = packageElement.selectNodes("query");
            for (Object obj : queryNodes) {
                Element queryElement = (Element) obj;
                String name = queryElement.attributeValue("name");
                String queryTypeValue = queryElement.attributeValue("type");
                // Queries without a type attribute default to Text.
                QueryType queryType = QueryType.Text;
                if (!StringUtils.isNullOrEmpty(queryTypeValue))
                    queryType = QueryType.toQueryType(queryTypeValue);
                String queryText;
                // Text comes from a text child when one exists. Otherwise the query element's own
                // text is used, and in that case parameters are not read.
                Node text = queryElement.selectSingleNode("text");
                if (text == null) {
                    queryText = queryElement.getText();
                } else {
                    queryText = text.getText();
                }
                // Blank text skips only this query, with an error that names it and its package.
                if (StringUtils.isBlankString(queryText)) {
                    Logger.error("Can't find query text for %s in packaged %s", name, packageName);
                    continue;
                }
                // addQuery below attaches the query, and it drops a query with no name attribute.
                Query query = provider.createQuery(queryType, name, queryText);
                if (text != null) {// parameters
                    List<?> parameterNodes = queryElement.selectNodes("parameter");
                    for (Object objParameter : parameterNodes) {
                        Element parameterElement = (Element) objParameter;
                        String parameterName = parameterElement.attributeValue("name");
                        if (StringUtils.isNullOrEmpty(parameterName)) {
                            continue;
                        }
                        String length = parameterElement.attributeValue("length");
                        String parameterType = parameterElement.attributeValue("type");
                        String direction = parameterElement.attributeValue("direction");
                        String entityType = parameterElement.attributeValue("entity-type");
                        String defaultValue = parameterElement.attributeValue("default");
                        Parameter parameter = new Parameter();
                        parameter.setName(parameterName);
                        if (!StringUtils.isNullOrEmpty(length)) {
                            // A length that is not numeric throws NumberFormatException, which the
                            // outer catch turns into a null result for the whole package.
                            parameter.setLength(Integer.valueOf(length));
                        }
                        if (!StringUtils.isNullOrEmpty(parameterType)) {
                            parameter.setType(DataType.toType(parameterType));
                        }
                        // Only "output", in any case, changes the direction; other values leave
                        // the Parameter's default.
                        if (!StringUtils.isNullOrEmpty(direction) && "output".equalsIgnoreCase(direction)) {
                            parameter.setDirection(Parameter.Direction.Output);
                        }
                        if (!StringUtils.isNullOrEmpty(entityType)) {
                            try {
                                // A class that cannot be found is printed, and the parameter is
                                // kept without an entity type.
                                parameter.setEntityType(Class.forName(entityType));
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!StringUtils.isNullOrEmpty(defaultValue)) {
                            parameter.setDefaultValue(defaultValue);
                        }
                        query.getParameters().add(parameter);
                    }
                }
                queryPackage.addQuery(query);
            }
            Logger.write(LogLevel.Info,
                    String.format("Load query package %s from %s success", queryPackage.getName(), file.getPath()));
            return queryPackage;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the document that load reads back. The name attribute is left out when empty so that
     * the default package is identified by its file name, and the prefix is written whenever it is
     * non-null, even if empty.
     */
    private Document createDocument() {
        Document document = null;
        try {
            document = DocumentHelper.createDocument();
            document.setXMLEncoding("UTF-8");
            Element packageElement = document.addElement("package");
            if (!StringUtils.isNullOrEmpty(getName())) {
                packageElement.addAttribute("name", getName());
            }
            if (this.getPrefix() != null)
                packageElement.addAttribute("prefix", getPrefix());
            // Queries are written in the map's iteration order; none are written if the map was
            // never created.
            if (queries != null) {
                Iterator<Map.Entry<String, Query>> q = queries.entrySet().iterator();
                while (q.hasNext()) {
                    Map.Entry<String, Query> entry = q.next();
                    Query query = entry.getValue();
                    query.createXMLElement(packageElement);
                }
            }
        } catch (Exception e) {
            // A failure is only logged at debug level, and the document built so far is returned,
            // or null if creating it failed.
            Logger.debug(e.getMessage());
        }
        return document;
    }
}
