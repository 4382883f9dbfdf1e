package org.forestxutils.db;

import org.forestxutils.ex.DbException;

/** Stand-in for org.forestxutils' query builder (not served): the members called, handed on to org.xutils'. */
public final class Selector<T> {
    private final org.xutils.db.Selector<T> selector;

    public Selector(org.xutils.db.Selector<T> selector) {
        this.selector = selector;
    }

    public Selector<T> where(String columnName, String op, Object value) {
        selector.where(columnName, op, value);
        return this;
    }

    public Selector<T> orderBy(String columnName) {
        selector.orderBy(columnName);
        return this;
    }

    public Selector<T> orderBy(String columnName, boolean desc) {
        selector.orderBy(columnName, desc);
        return this;
    }

    public T findFirst() throws DbException {
        try {
            return selector.findFirst();
        } catch (org.xutils.ex.DbException e) {
            throw new DbException(e);
        }
    }

    public long count() throws DbException {
        try {
            return selector.count();
        } catch (org.xutils.ex.DbException e) {
            throw new DbException(e);
        }
    }
}
