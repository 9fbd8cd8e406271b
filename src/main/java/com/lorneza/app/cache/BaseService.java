/*
 * Generic persistence contract for one entity type T: lookup by integer id, counting, saving,
 * deleting, refreshing, listing, and filtered queries built with a QueryBuilder.
 */
package com.lorneza.app.cache;

import android.database.SQLException;

import java.util.List;

import mobi.brisatia.mobile.db.QueryBuilder;

public interface BaseService<T> {

    public T findById(Integer id) throws SQLException;

    public int count() throws SQLException;

    public int save(T data);

    public void deleteById(Integer id) throws SQLException;

    public void refresh(T t) throws SQLException;

    public List<T> findAll() throws SQLException;

    /**
     * 跟QueryBuilder相结合查询数据
     *
     * @param qb
     * @return
     */
    public List<T> query(QueryBuilder qb);


}
