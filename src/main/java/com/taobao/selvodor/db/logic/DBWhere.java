/*
 * Fluent condition builder for statement classes: each and, or and where method forwards to the
 * currently held SqlWhere and returns this for chaining. linkAnd and linkOr swap the held SqlWhere
 * for a new child group, so later conditions land inside that group until linkEnd swaps back to
 * its parent. Calls must therefore be balanced, because getWhere() returns whichever group is
 * current, and a statement rendered while a group is still open shows only that group.
 */
package com.taobao.selvodor.db.logic;

public class DBWhere extends DBClass {

    /**
     * The group that receives new conditions. linkAnd, linkOr and linkEnd change it, so it is not
     * always the root group.
     */
    private SqlWhere where;

    public DBWhere(Class cls) {
        super(cls);
        where = new SqlWhere();
    }

    public DBWhere andEquals(String field, Object object) {
            where.andEquals(field, object);
        return this;
    }

    public DBWhere andGreaterThan(String field, Object object) {
            where.andGreaterThan(field, object);
        return this;
    }

    public DBWhere andGreaterThanOrEqualTo(String field, Object object) {
            where.andGreaterThanOrEqualTo(field, object);
        return this;
    }

    public DBWhere andLessThan(String field, Object object) {
            where.andLessThan(field, object);
        return this;
    }

    public DBWhere andLessThanOrEqualTo(String field, Object object) {

            where.andLessThanOrEqualTo(field, object);

        return this;
    }

    public DBWhere andLike(String field, Object object) {
            where.andLike(field, object);

        return this;
    }

    /**
     * Forwards to andNotLike, so the value is wrapped as %value% and matched with NOT LIKE.
     */
    public DBWhere andNotContains(String field, Object object) {
            where.andNotLike(field, object);

        return this;
    }

    public DBWhere andNotEquals(String field, Object object) {
            where.andNotEquals(field, object);

        return this;
    }

    public SqlWhere getWhere() {
        return where;
    }

    /**
     * Opens a child group joined with AND. For example,
     * whereEquals("a",1).linkAnd().whereEquals("b",2).orEquals("c",3).linkEnd() renders as (a = 1
     * AND (b = 2 OR c = 3)), apart from spacing.
     */
    public DBWhere linkAnd() {
        this.where = this.where.linkAnd();
        return this;
    }

    /**
     * Returns to the enclosing group. SqlWhere.linkEnd throws a RuntimeException when the current
     * group is the root, that is, when no linkAnd or linkOr is open.
     */
    public DBWhere linkEnd() {
        this.where = this.where.linkEnd();
        return this;
    }

    public DBWhere linkOr() {
        this.where = this.where.linkOr();
        return this;
    }


    public DBWhere orEquals(String field, Object object) {
            where.orEquals(field, object);

        return this;
    }

    public DBWhere orGreaterThan(String field, Object object) {
            where.orGreaterThan(field, object);

        return this;
    }

    public DBWhere orGreaterThanOrEqualTo(String field, Object object) {
            where.orGreaterThanOrEqualTo(field, object);
        return this;
    }

    public DBWhere orLessThan(String field, Object object) {
            where.orLessThan(field, object);
        return this;
    }

    public DBWhere orLessThanOrEqualTo(String field, Object object) {
            where.orLessThanOrEqualTo(field, object);
        return this;
    }

    public DBWhere orLike(String field, Object object) {
            where.orLike(field, object);

        return this;
    }

    public DBWhere orNotEquals(String field, Object object) {
            where.orNotEquals(field, object);

        return this;
    }

    public DBWhere orNotLike(String field, Object object) {
            where.orNotLike(field, object);

        return this;
    }

    /**
     * Replaces the current group outright. After this, linkEnd climbs from the given object's own
     * parent.
     */
    public void setWhere(SqlWhere where) {
        this.where = where;
    }

    /**
     * The where methods add a condition with no leading AND or OR, so they suit the first
     * condition of a group; a later one would be appended with no connector between them.
     */
    public DBWhere whereEquals(String field, Object object) {
            where.whereEquals(field, object);

        return this;
    }

    public DBWhere whereGreaterThan(String field, Object object) {
            where.whereGreaterThan(field, object);

        return this;
    }

    public DBWhere whereGreaterThanOrEqualTo(String field, Object object) {
            where.whereGreaterThanOrEqualTo(field, object);

        return this;
    }

    public DBWhere whereLessThan(String field, Object object) {
            where.whereLessThan(field, object);
        return this;
    }

    public DBWhere whereLessThanOrEqualTo(String field, Object object) {
            where.whereLessThanOrEqualTo(field, object);
        return this;
    }

    public DBWhere whereLike(String field, Object object) {
            where.whereLike(field, object);

        return this;
    }

    public DBWhere whereNotEquals(String field, Object object) {
            where.whereNotEquals(field, object);

        return this;
    }

    public DBWhere whereNotLike(String field, Object object) {
            where.whereNotLike(field, object);

        return this;
    }
}
