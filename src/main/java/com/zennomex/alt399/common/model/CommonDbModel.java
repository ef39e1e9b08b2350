package com.zennomex.alt399.common.model;

import org.melmerel.ttframework.shareapi.FinalApi;

import java.io.Serializable;
import java.util.List;

/**
 * Base of the models kept in the local database. Each subclass is a table of its own (see
 * FinalDb); of the base only id is a column. Where clauses are SQL fragments, "" means all rows.
 */
public class CommonDbModel<T> implements Serializable {
    private int id;
    /**
     * Rows of the latest queryWithWhere, a list the caller may add to.
     */
    public transient List<T> lastQueryResult;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Saves this object as a new row of the subclass's table.
     */
    public void insert() {
        FinalApi.getInitApi().getFinalDb().save(this);
    }

    public void queryWithWhere(String where) {
        queryWithWhere(where, null);
    }

    @SuppressWarnings("unchecked")
    public void queryWithWhere(String where, String orderBy) {
        // The table is the runtime subclass, so rows come back as that class. The unchecked cast
        // assumes T is that same class.
        lastQueryResult = (List<T>) FinalApi.getInitApi().getFinalDb().findAllByWhere(getClass(), where, orderBy);
    }

    /**
     * Writes this object's values (all but id) into the rows the where clause matches.
     */
    public void updateWithWhere(String where) {
        FinalApi.getInitApi().getFinalDb().update(this, where);
    }

    public void deleteWithWhere(String where) {
        // Deletes from this subclass's table. An empty where clause removes every row.
        FinalApi.getInitApi().getFinalDb().deleteByWhere(getClass(), where);
    }
}
