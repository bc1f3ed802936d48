/*
 * Holds a named query: its type (Text unless set), its text and its parameter list, plus the
 * provider and query package it belongs to. save puts a query that has no package into its
 * provider's default package and then writes the whole package. createXMLElement produces the
 * element layout that QueryPackage.load reads back.
 */
package com.calrefen.data;

import com.calrefen.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class Query {
    /**
     * Subdirectory under each provider's config directory where QueryPackage.save writes its
     * files.
     */
    public static final String DIRECTORY = "query";// 查询配置文件存放目录

    private String name;
    private Provider provider;
    private QueryPackage queryPackage;
    private QueryType type = QueryType.Text;
    private String text;
    private List<Parameter> parameters;

    public Query() {
    }

    public Query(QueryType type, String name) {
        this.name = name;
        this.type = type;
    }

    public Query(QueryType type, String name, String text) {
        this.name = name;
        this.type = type;
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The query's own provider wins; otherwise its package's provider is used, and the result is
     * null if it has neither.
     */
    public Provider getProvider() {
        if (provider == null && this.getQueryPackage() != null) {
            return this.getQueryPackage().getProvider();
        }
        return provider;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public QueryPackage getQueryPackage() {
        return queryPackage;
    }

    public void setQueryPackage(QueryPackage queryPackage) {
        this.queryPackage = queryPackage;
    }

    public QueryType getType() {
        return type;
    }

    public void setType(QueryType type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Created on first access, also after setParameters(null), so callers always get a list they
     * can add to.
     */
    public List<Parameter> getParameters() {
        if (parameters == null) {
            parameters = new ArrayList<Parameter>();
        }
        return parameters;
    }

    public void addParameter(Parameter parameter) {
        getParameters().add(parameter);
    }

    public void setParameters(List<Parameter> parameters) {
        this.parameters = parameters;
    }

    // 保存查询设置
    public void save() {
        // A query outside any package needs a provider. The default package (empty name) is taken
        // from that provider, or created and registered with it if absent, and the query joins it.
        if (queryPackage == null) {
            if (provider == null) {
                Logger.error("Save query failure,the provider is not set.");
                return;
            }
            QueryPackage defaultPackage = provider.getQueryPackage(QueryPackage.DEFAULT);
            if (defaultPackage == null) {
                defaultPackage = new QueryPackage(QueryPackage.DEFAULT);
                provider.addQueryPackage(defaultPackage);
            }
            defaultPackage.addQuery(this);
        }
        // addQuery has set the package field through setQueryPackage, so this saves the package
        // the query was just added to.
        queryPackage.save();
    }

    public Element createXMLElement(Element parent) {
        Element queryElement = parent.addElement("query");
        queryElement.addAttribute("name", getName());
        queryElement.addAttribute("type", getType().toString());
        // The text element is always written. This matters because load reads parameters only when
        // a text child is present.
        Element textElement = queryElement.addElement("text");
        textElement.setText(this.getText());
        for (Parameter parameter : this.getParameters()) {
            Element parameterElement = queryElement.addElement("parameter");
            parameterElement.addAttribute("name", parameter.getName());
            parameterElement.addAttribute("type", parameter.getType().toString());
            // Optional attributes are written only when set: length above zero, direction only for
            // Output, default and entity-type only when non-null. load treats a missing direction
            // as the default one.
            if (parameter.getLength() > 0)
                parameterElement.addAttribute("length", String.valueOf(parameter.getLength()));
            if (parameter.getDirection() == Parameter.Direction.Output)
                parameterElement.addAttribute("direction", parameter.getDirection().toString());
            if (parameter.getDefaultValue() != null)
                parameterElement.addAttribute("default", parameter.getDefaultValue());
            if (parameter.getEntityType() != null)
                parameterElement.addAttribute("entity-type", parameter.getEntityType().getName());
        }
        return queryElement;
    }

}
