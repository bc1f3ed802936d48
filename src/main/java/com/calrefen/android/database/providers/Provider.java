package com.calrefen.android.database.providers;

import com.calrefen.data.Model;
import com.calrefen.data.Query;
import com.calrefen.data.QueryPackage;
import com.calrefen.utils.StringUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * 数据提供者抽象类
 */
public abstract class Provider {

    /**
     * 数据提供者名称
     */
    private String name;

    /**
     * 数据提供者类型
     */
    private String type;

    /**
     * 表前缀
     */
    private String prefix;

    /**
     * 数据模型列表
     */
    private Map<String, Model> models;

    /**
     * 查询列表
     */
    private Map<String, Query> queries;

    /**
     * 查询包列表
     */
    private Map<String, QueryPackage> queryPackages;

    /**
     * 获取数据模型名称列表
     *
     * @return 数据模型列表
     */
    public abstract List<String> getModelNames();

    /**
     * 获取数据模型
     *
     * @param modelName 模型名
     * @return 数据模型对象
     */
    public abstract Model getModel(String modelName);

    /**
     * 获取数据模型列表
     *
     * @return 数据模型列表
     */
    public Map<String, Model> getModels() {
        // Each map is created on first access, so these getters never return null.
        if (this.models == null) {
            // CaseInsensitiveMap makes lookups ignore case, so "User" and "user" find the same
            // model.
            this.models = new CaseInsensitiveMap<String, Model>();
        }
        return this.models;
    }

    /**
     * 获取查询包列表
     *
     * @return 查询包列表
     */
    public Map<String, QueryPackage> getQueryPackages() {
        if (this.queryPackages == null) {
            this.queryPackages = new CaseInsensitiveMap<String, QueryPackage>();
        }
        return queryPackages;
    }

    /**
     * 获取查询列表
     *
     * @return 查询列表
     */
    public Map<String, Query> getQueries() {
        if (this.queries == null) {
            this.queries = new CaseInsensitiveMap<String, Query>();
        }
        return this.queries;
    }

    /**
     * 获取查询对象
     *
     * @param packageName 包名
     * @param queryName  查询名
     * @return 查询对象
     */
    public Query getQuery(String packageName, String queryName) {
        // With a package name, the query is searched only in that package. A missing package gives
        // null, with no fallback to the top-level queries. With a null or empty package name, the
        // top-level queries are searched.
        if (!StringUtils.isNullOrEmpty(packageName)) {
            QueryPackage queryPackage = getQueryPackages().get(packageName);
            if (queryPackage != null) {
                return queryPackage.getQuery(queryName);
            } else {
                return null;
            }
        } else {
            return getQuery(queryName);
        }
    }

    /**
     * 获取查询对象
     *
     * @param queryName 查询名
     * @return 查询对象
     */
    public Query getQuery(String queryName) {
        // The lookup ignores case and returns null for an unknown name.
        return getQueries().get(queryName);
    }

    /**
     * 获取表前缀
     *
     * @return 前缀
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * 设置前缀
     *
     * @param prefix 前缀
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * 获取类型
     *
     * @return 类型字符串
     */
    public String getType() {
        return type;
    }

    /**
     * 设置类型
     *
     * @param type 类型字符串
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 数据提供者名称
     *
     * @return 名称字符串
     */
    public String getName() {
        return name;
    }

    /**
     * 数据提供者名称
     *
     * @param name 名称字符串
     */
    public void setName(String name) {
        this.name = name;
    }
}
