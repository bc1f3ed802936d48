/*
 * Describes a field reached through a foreign key. It stores the key's name and its owning model,
 * and lazily resolves and caches both the key and the matching field on the other side of that
 * key.
 */
package com.calrefen.data;

public class ForeignField {
    private String name;
    private String alias;
    private String foreignKeyName;
    private ForeignKey foreignKey;
    private Field foreignField;
    private Model model;

    public ForeignField(String name, String alias, String foreignKeyName, Model model) {
        this.name = name;
        this.alias = alias;
        this.foreignKeyName = foreignKeyName;
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getForeignKeyName() {
        return foreignKeyName;
    }

    public void setForeignKeyName(String foreignKeyName) {
        this.foreignKeyName = foreignKeyName;
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    /**
     * Found by name in the model's foreign keys when not set.
     */
    public ForeignKey getForeignKey() {
        if (foreignKey == null && model != null)
            foreignKey = model.getForeignKeys().get(foreignKeyName);
        return foreignKey;
    }

    public void setForeignKey(ForeignKey foreignKey) {
        this.foreignKey = foreignKey;
    }

    public Field getForeignField() {
        // Picks the model opposite this one: the primary-key side when this model is the
        // foreign-key side (the same instance), otherwise the foreign-key side. It then looks up
        // this field's own name there. A null result is not cached, so the lookup runs again on
        // the next call.
        if (foreignField == null) {
            ForeignKey fk = getForeignKey();
            Model foreignModel = fk.getFkModel() == this.getModel() ? fk.getPkModel() : fk.getFkModel();
            if (foreignModel != null) {
                foreignField = foreignModel.getField(getName());
            }
        }
        return foreignField;
    }

    public void setForeignField(Field foreignField) {
        this.foreignField = foreignField;
    }

}
