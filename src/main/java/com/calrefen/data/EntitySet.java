/*
 * Holds a list of entities together with paging figures and reads and writes itself as JSON. When
 * the model is of tree type, each Map entity passed to add is also linked into a parent/child
 * structure: entityMap finds nodes by id, each node gets a child list stored under a configured
 * key, and treeList keeps the nodes that currently have no known parent. fromJson feeds every
 * parsed element through add, so tree linking happens during loading only if the model was set
 * first. toJson writes the flat list, wrapped with the paging figures only when they are present.
 */
package com.calrefen.data;

import com.calrefen.javascript.Javascript;
import com.calrefen.javascript.Json;
import com.calrefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntitySet<T> extends ArrayList<T> implements Json.Serializable {

    private static final long serialVersionUID = 3698548715776598069L;
    private long count = 0;
    private long totalCount = 0;
    private int offset = 0;
    private int limit = 0;
    private Model model = null;
    /**
     * Maps each id value to its node; a later node with the same id replaces the earlier entry.
     */
    private LinkedHashMap<Object, Map<Object, Object>> entityMap = null;
    /**
     * Top-level nodes: roots, and nodes whose parent has not been added yet. Stays null until a
     * tree add gets past the attribute check, so flat sets report a null tree.
     */
    private ArrayList<T> treeList = null;

    public EntitySet() {
    }

    public EntitySet(Model model) {
        this.model = model;
    }

    public EntitySet(int start, int limit) {
        this.offset = start;
        this.limit = limit;
    }

    public EntitySet(int start, int limit, Model model) {
        this.offset = start;
        this.limit = limit;
        this.model = model;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public boolean add(T entity) {
        // Null is refused and not stored. Every other entity is appended to the flat list before
        // any tree work, so a later false return leaves it in the list but out of the tree.
        if (entity == null)
            return false;
        super.add(entity);
        if (model != null && Model.TYPE_TREE.equalsIgnoreCase(model.getType()) && entity instanceof Map) {
            String parentField = model.getAttributes().get(Model.ATTR_TREE_PARENTID);
            String idField = model.getAttributes().get(Model.ATTR_TREE_ID);
            String treeChildNode = model.getAttributes().get(Model.ATTR_TREE_CHILD_NODE);
            String treeRootId = model.getAttributes().get(Model.ATTR_TREE_ROOTID);
            // Without parent, id and child-node attribute names the set stays flat. A missing root
            // id is allowed; then every non-null parent value is looked up as an id.
            if (StringUtils.isNullOrEmpty(parentField) || StringUtils.isNullOrEmpty(idField)
                    || StringUtils.isNullOrEmpty(treeChildNode))
                return true;
            if (entityMap == null) {
                entityMap = new LinkedHashMap<>();
            }
            if (treeList == null) {
                treeList = new ArrayList<>();
            }
            @SuppressWarnings("unchecked")
            Map<Object, Object> node = (Map<Object, Object>) entity;

            Object id = node.get(idField);
            if (id == null)
                return false;

            entityMap.put(id, node);
            Object pid = node.get(parentField);
            List<Map<?, ?>> childNode = null;
            // 添加子节点
            if (!node.containsKey(treeChildNode)) {
                // The child list is put into the entity itself. An existing value that is not a
                // List leaves childNode null, and this node then adopts no children.
                childNode = new ArrayList<>();
                node.put(treeChildNode, childNode);
            } else {
                Object obj = node.get(treeChildNode);
                if (obj instanceof List<?>) {
                    childNode = (List<Map<?, ?>>) obj;
                }
            }
            // Adopts nodes that arrived before their parent. Example with root id "0": adding B
            // {id "2", parent "1"} first puts B in treeList; adding A {id "1", parent "0"} then
            // moves B into A's child list and leaves treeList = [A].
            if (childNode != null) {
                List<T> adopted = new ArrayList<>();
                for (T t : treeList) {
                    @SuppressWarnings("unchecked")
                    Map<Object, Object> item = (Map<Object, Object>) t;
                    Object parentId = item.get(parentField);
                    if (parentId != null && parentId.equals(id)) {
                        childNode.add(item);
                        adopted.add(t);
                    }
                }
                // Removal happens in a second pass so treeList is not changed while the loop above
                // iterates it.
                if (adopted.size() > 0) {
                    for (T val : adopted) {
                        treeList.remove(val);
                    }
                }
            }
            // A null parent value, or one equal to the root id, makes the node top-level. A parent
            // not yet indexed also leaves it in treeList, where a later parent adopts it.
            if (pid != null && !pid.equals(treeRootId)) {
                if (entityMap.containsKey(pid)) {
                    // Attaches the node to its parent, then repeats one level up for as long as
                    // that parent is itself top-level. It stops at a parent already nested under
                    // another node, at a null or root parent value, or at an ancestor missing from
                    // entityMap.
                    while (entityMap.containsKey(pid)) {
                        Map<Object, Object> pre = entityMap.get(pid);
                        childNode = null;
                        if (!pre.containsKey(treeChildNode)) {
                            childNode = new ArrayList<>();
                            pre.put(treeChildNode, childNode);
                        } else {
                            Object obj = pre.get(treeChildNode);
                            if (obj instanceof List<?>) {
                                childNode = (List<Map<?, ?>>) obj;
                            }
                        }
                        // The parent holds a value that is not a List under the child key, so the
                        // node cannot be attached and stays top-level.
                        if (childNode == null) {
                            treeList.add(entity);
                            return false;
                        } else {
                            childNode.add(node);
                        }
                        if (!treeList.contains(pre)) {
                            break;
                        }
                        pid = pre.get(parentField);
                        if (pid == null || pid.equals(treeRootId))
                            break;
                        node = pre;
                    }
                } else {
                    treeList.add(entity);
                }
            } else {
                treeList.add(entity);
            }
        }
        return true;
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    /**
     * Loads into a new set with no model, so no tree is built. A null parse result gives null, not
     * an empty set.
     */
    public static <T> EntitySet<T> fromJson(String jsonStr, Class<T> entityClass) {
        Json json = new Json();
        Json.Reader reader = json.new Reader();
        Javascript.JSObject jsObject = reader.read(jsonStr);
        if (jsObject != null) {
            EntitySet<T> es = new EntitySet<>();
            es.fromJson(jsObject, entityClass);
            return es;
        }
        return null;
    }

    @Override
    public void fromJson(Javascript.JSObject jsObject) {
        fromJson(jsObject, Entity.class);
    }

    @SuppressWarnings("unchecked")
    public void fromJson(Javascript.JSObject jsObject, Class<?> entityClass) {
        if (jsObject != null) {
            Javascript.Array array = null;
            // Only an object whose class is exactly Javascript.Object is read as a paging wrapper.
            // Its data key supplies the elements; a data value that is not an array leaves the set
            // empty.
            if (jsObject.getClass().equals(Javascript.Object.class)) {
                Javascript.Object infoObj = (Javascript.Object) jsObject;
                for (String p : infoObj.getKeys()) {
                    if ("count".equals(p)) {
                        setCount((Long) infoObj.get(p).cast(Long.TYPE));
                    } else if ("totalCount".equals(p)) {
                        setTotalCount((Long) infoObj.get(p).cast(Long.TYPE));
                    } else if ("offset".equals(p)) {
                        setOffset((Integer) infoObj.get(p).cast(Integer.TYPE));
                    } else if ("limit".equals(p)) {
                        setLimit((Integer) infoObj.get(p).cast(Integer.TYPE));
                    } else if ("data".equals(p)) {
                        Javascript.JSObject objData = infoObj.get(p);
                        if (objData != null && objData instanceof Javascript.Array) {
                            array = (Javascript.Array) objData;
                        }
                    }
                }

            } else if (jsObject instanceof Javascript.Array) {
                array = (Javascript.Array) jsObject;
            }
            if (array != null) {
                // Elements that cast to null are skipped.
                for (int i = 0; i < array.length(); i++) {
                    T t = (T) array.get(i).cast(entityClass);
                    if (t != null) {
                        add(t);
                    }
                }
            }
        }
    }

    @Override
    public String toJson() {
        return toJson(new Json());
    }

    @Override
    public String toJson(Json context) {
        StringBuilder builder = new StringBuilder();
        // Wraps only when totalCount is positive and offset or limit is non-zero, e.g.
        // {"count":"10","totalCount":"57","offset":"20","limit":"10","data":[...]}, with the
        // numbers written as quoted strings. Otherwise the output is the bare array.
        if (getTotalCount() > 0 && (limit != 0 || offset != 0)) {
            builder.append("{");
            builder.append(String.format("\"%s\":\"%d\",", "count", getCount()));
            builder.append(String.format("\"%s\":\"%d\",", "totalCount", getTotalCount()));
            builder.append(String.format("\"%s\":\"%d\",", "offset", getOffset()));
            builder.append(String.format("\"%s\":\"%d\",", "limit", getLimit()));
            builder.append("\"data\":");
        }
        // For a tree set, registers an exclude filter for the child-list key of type List on Map
        // values. It goes into the caller's context and remains there after this call.
        if (isTree()) {
            String treeChildNode = model.getAttributes().get(Model.ATTR_TREE_CHILD_NODE);
            if (!StringUtils.isNullOrEmpty(treeChildNode))
                context.addExcludeFilter(Map.class, treeChildNode, List.class);
        }
        builder.append("[");
        for (int k = 0; k < size(); k++) {
            T e = get(k);
            builder.append(context.serialize(e));
            if (k < size() - 1) {
                builder.append(",");
            }
        }
        builder.append("]");
        // Repeats the opening test so the braces always balance.
        if (getTotalCount() > 0 && (limit != 0 || offset != 0)) {
            builder.append("}");
        }
        return builder.toString();
    }

    public boolean isTree() {
        return model != null && Model.TYPE_TREE.equalsIgnoreCase(model.getType());
    }

    /**
     * Top-level nodes with their children nested inside them.
     */
    public List<T> getTree() {
        return treeList;
    }
}
