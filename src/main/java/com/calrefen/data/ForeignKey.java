/*
 * Describes one foreign-key relation between a primary-key model and field and a foreign-key model
 * and field, plus update and delete rule codes and an Import or Export type. It can be built from
 * resolved objects or from names only. Name getters prefer a resolved object's name, and object
 * getters resolve names lazily: fields through their model, and models through the provider of the
 * owning model. Resolved values are cached, so a lookup is done once per side.
 */
package com.calrefen.data;

import java.sql.SQLException;

public class ForeignKey {
    /**
     * 外键类型
     *
     */
    public enum Type {
        Import, Export
    }

    private String fkName;
    private String pkName;
    /**
     * The owning model's provider is the only route by which model names resolve, so a key built
     * from names needs setModel before getPkModel or getFkModel can find anything.
     */
    private Model model;
    private String pkModelName;
    private Model pkModel;
    private String pkFieldName;
    private Field pkField;
    private String fkModelName;
    private Model fkModel;
    private String fkFieldName;
    private Field fkField;
    /**
     * Rule codes are stored and returned as given; nothing here interprets them.
     */
    private short updateRule;
    private short deleteRule;
    private Type type;

    public ForeignKey() {
    }

    /**
     * Type is Import when this model is the primary-key side (the same instance), otherwise
     * Export, as Model.addForeignKey decides.
     */
    public ForeignKey(String fkName, Model pkModel, Field pkField, Model fkModel, Field fkField,
            Model model) {
        this.fkName = fkName;
        this.pkModel = pkModel;
        this.pkField = pkField;
        this.fkModel = fkModel;
        this.fkField = fkField;
        this.model = model;
        type = (pkModel == model) ? Type.Import : Type.Export;
    }

    /**
     * Name-based form: sets neither the owning model nor any resolved object, so each object
     * getter resolves from these names. The type is taken as given, not derived.
     */
    public ForeignKey(String fkName, String pkName, String pkModelName, String pkFieldName, String fkModelName,
            String fkFieldName, short updateRule, short deleteRule, ForeignKey.Type type) {
        this.fkName = fkName;
        this.pkName = pkName;
        this.pkModelName = pkModelName;
        this.pkFieldName = pkFieldName;
        this.fkModelName = fkModelName;
        this.fkFieldName = fkFieldName;
        this.updateRule = updateRule;
        this.deleteRule = deleteRule;
        this.type = type;
    }

    public String getFkName() {
        return fkName;
    }

    public void setFkName(String name) {
        this.fkName = name;
    }

    public String getPkName() {
        return pkName;
    }

    public void setPkName(String pkName) {
        this.pkName = pkName;
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    /**
     * A resolved model's name wins over the stored name, so the two can differ after setPkModel.
     */
    public String getPkModelName() {
        if (pkModel != null)
            return pkModel.getName();
        return pkModelName;
    }

    public void setPkModelName(String pkModelName) {
        this.pkModelName = pkModelName;
    }

    /**
     * Returns null when the name is empty or missing, when the owning model or provider is
     * missing, or when a SQLException is printed. Nothing is cached in those cases, so the next
     * call tries again.
     */
    public Model getPkModel() {
        if (pkModel == null && pkModelName != null && !pkModelName.isEmpty()) {
            if (this.getModel() != null && this.getModel().getProvider() != null) {
                try {
                    pkModel = getModel().getProvider().getModel(pkModelName);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return pkModel;
    }

    public void setPkModel(Model pkModel) {
        this.pkModel = pkModel;
    }

    public String getPkFieldName() {
        if (pkField != null)
            return pkField.getName();
        return pkFieldName;
    }

    public void setPkFieldName(String pkFieldName) {
        this.pkFieldName = pkFieldName;
    }

    /**
     * Calls getPkModel, so this can also trigger model resolution. The field is cached once it is
     * found.
     */
    public Field getPkField() {
        if (pkField == null && pkFieldName != null && !pkFieldName.isEmpty()) {
            Model model = this.getPkModel();
            if (model != null)
                pkField = model.getField(this.pkFieldName);
        }
        return pkField;
    }

    public void setPkField(Field pkField) {
        this.pkField = pkField;
    }

    public String getFkModelName() {
        if (fkModel != null)
            return fkModel.getName();
        return fkModelName;
    }

    public void setFkModelName(String fkModelName) {
        this.fkModelName = fkModelName;
    }

    /**
     * Like the primary-key side, this resolves through the owning model's provider. Failures are
     * printed and leave null for a later retry.
     */
    public Model getFkModel() {
        if (fkModel == null && fkModelName != null && !fkModelName.isEmpty()) {
            if (this.getModel() != null && this.getModel().getProvider() != null) {
                try {
                    fkModel = getModel().getProvider().getModel(fkModelName);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return fkModel;
    }

    public void setFkModel(Model fkModel) {
        this.fkModel = fkModel;
    }

    public String getFkFieldName() {
        if (fkField != null)
            return fkField.getName();
        return fkFieldName;
    }

    public void setFkFieldName(String fkFieldName) {
        this.fkFieldName = fkFieldName;
    }

    /**
     * Same pattern as getPkField, on the foreign-key side.
     */
    public Field getFkField() {
        if (fkField == null && fkFieldName != null && !fkFieldName.isEmpty()) {
            Model fkModel = this.getFkModel();
            if (fkModel != null) {
                this.fkField = fkModel.getField(fkFieldName);
            }
        }
        return fkField;
    }

    public void setFkField(Field fkField) {
        this.fkField = fkField;
    }

    public short getUpdateRule() {
        return updateRule;
    }

    public void setUpdateRule(short updateRule) {
        this.updateRule = updateRule;
    }

    public short getDeleteRule() {
        return deleteRule;
    }

    public void setDeleteRule(short deleteRule) {
        this.deleteRule = deleteRule;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

}
