/*
 * Single contract each DAO subclass fills to read every row of its table.
 */
package app.database;

import java.util.List;

public interface Queryable<T> {

    List<T> queryAll();
}
