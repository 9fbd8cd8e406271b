/*
 * Stores Stock rows through a DAO taken from the shared DatabaseHelper and keeps several per-user
 * lists, keyed by suid, in that one table. Search history is the rows with nonzero search, highest
 * first; optional stocks have isSelf 1 and are ordered by sno; recommendations match a recommend
 * type and are ordered by recommendSno. Most list updates first reset a column on existing rows,
 * then write the new entries through saveFields, which updates only the named columns. Most public
 * methods catch and log exceptions, then return -1, null, false or the input instead of throwing.
 */
package com.lorneza.app.cache;

import android.content.Context;

import com.lorneza.app.stock.model.Stock;

import java.lang.reflect.Field;
import java.util.List;

import mobi.brisatia.mobile.db.Dao;
import mobi.brisatia.mobile.db.QueryBuilder;
import mobi.brisatia.mobile.db.UpdateBuilder;
import mobi.brisatia.mobile.logging.Log;

public class StockService implements BaseService<Stock> {
    private static final String TAG = "StockService";
    /**
     * Stays null if the constructor failed to get a DAO; DAO calls then fail and are logged by the
     * catching method.
     */
    private Dao<Stock, Integer> dao;
    private static Object LOCK = new Object();

    /**
     * Construction does not throw: a failure to get the DAO is logged and leaves dao null.
     */
    public StockService(Context context) {
        try {
            dao = DatabaseHelper.getInstance(context).getDao(Stock.class);
        } catch (Exception e) {
            Log.e(TAG, "StockService init fail!  ", e);
        }
    }

    /**
     * Creates a new row whatever the id is, and returns the result of dao.create, or -1 on
     * failure.
     */
    public int insert(Stock obj) {
        int result = -1;
        try {
            result = dao.create(obj);
        } catch (Exception e) {
            Log.e(TAG, "StockService save fail!", e);
        }
        return result;
    }

    @Override
    public int save(Stock obj) {
        int result = -1;
        try {
            // A positive id selects update; anything else selects create. After a successful
            // update, the row id is returned instead of the update count, so updating id 42
            // returns 42.
            if (obj.getId() > 0 && obj.getId() != -1) {
                result = dao.update(obj);
                if (result > 0) {
                    result = obj.getId();
                }
            } else {
                result = dao.create(obj);
            }
        } catch (Exception e) {
            Log.e(TAG, "StockService save fail!", e);
        }
        return result;
    }

    public void refresh(Stock obj) {
        try {
            dao.refresh(obj);
        } catch (Exception e) {
            Log.e(TAG, "StockService refresh fail! ", e);
        }
    }

    @Override
    public void deleteById(Integer id) {
        try {
            dao.deleteById(id);
        } catch (Exception e) {
            Log.e(TAG, "StockService delete fail! ", e);
        }
    }

    @Override
    public Stock findById(Integer id) {
        Stock result = null;
        try {
            result = dao.queryForId(id);
        } catch (Exception e) {
            Log.e(TAG, "StockService find fail! ", e);
        }
        return result;
    }

    @Override
    public int count() {
        int result = -1;
        try {
            result = dao.queryForAll().size();
        } catch (Exception e) {
            Log.e(TAG, "StockService getCount fail! ", e);
        }
        return result;
    }

    @Override
    public List<Stock> query(QueryBuilder qb) {
        List<Stock> result = null;
        try {
            result = dao.query(qb);
        } catch (Exception e) {
            Log.e(TAG, "StockService findList fail! ", e);
        }
        return result;
    }

    public void deleteAll() {
        try {
            dao.deleteAll();
        } catch (Exception e) {
            Log.e(TAG, "StockService deleteAll fail! ", e);
        }
    }

    /**
     * Goes through save one item at a time, so a failing item is logged and the remaining items
     * are still saved.
     */
    public void saveAll(List<Stock> items) {
        for (int i = 0; i < items.size(); i++) {
            save(items.get(i));
        }
    }

    @Override
    public List<Stock> findAll() {
        List<Stock> result = null;
        try {
            result = dao.queryForAll();
        } catch (Exception e) {
            Log.e(TAG, "StockService getAllList fail! ", e);
        }
        return result;
    }

    /**
     * Deletes by id when the id is positive. Otherwise it deletes only the first row matching
     * suid, symbol and exchange.
     */
    private void delete(Stock obj) {
        try {
            if (obj.getId() > 0) {
                Stock old = dao.queryForId(obj.getId());
                if (old != null) {
                    dao.delete(old);
                }
            } else {
                QueryBuilder qb = new QueryBuilder(Stock.class);
                qb.addQuery("suid", obj.getSuid(), "=");
                qb.addQuery("symbol", obj.getSymbol(), "=");
                qb.addQuery("exchange", obj.getExchange(), "=");
                List<Stock> list = dao.query(qb);
                if (list.size() > 0) {
                    dao.delete(list.get(0));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "StockService delete fail! ", e);
        }
    }

    /**
     * Inserts or updates only the named columns, without its own catch, so exceptions reach the
     * caller's try. A positive id is looked up directly; otherwise the row is found by symbol and
     * exchange, ignoring suid. A missing row is created with all its fields, while an existing row
     * passes its id to brif and only the named columns are written. Example: brif with id 0
     * matching stored row 7 becomes id 7.
     */
    private void saveFields(Stock brif, String... fields) {
        if (brif.getId() > 0) {
            Stock old = dao.queryForId(brif.getId());
            if (old == null) {
                dao.create(brif);
            } else {
                brif.setId(old.getId());
                dao.update(brif, fields);
            }
        } else {
            Stock old = findBySymbol(brif.getSymbol(), brif.getExchange());
            if (old == null) {
                dao.create(brif);
            } else {
                brif.setId(old.getId());
                dao.update(brif, fields);
            }
        }
    }

    public void updateAll(List<Stock> brifs, String... fields) {
        try {
            dao.update(brifs, fields);
        } catch (Exception e) {
            Log.e(TAG, "StockService update fail! ", e);
        }
    }

    /**
     * Finds or creates the row for the quote's symbol and exchange, then copies that row's
     * non-null QUOTE_FIELDS values onto quote and gives quote the row id. If the re-query finds
     * nothing, copyFields fails, the error is logged and quote is returned without an id.
     */
    public Stock fillQuote(Stock quote) {
        try {
            Stock old = findBySymbol(quote.getSymbol(), quote.getExchange());
            if (old == null) {
                dao.create(quote);
                old = findBySymbol(quote.getSymbol(), quote.getExchange());
            }
            copyFields(old, quote, QUOTE_FIELDS);
            quote.setId(old.getId());
        } catch (Exception e) {
            Log.e(TAG, "StockService load fail! ", e);
        }
        return quote;
    }

    /**
     * Returns the first row with this symbol and exchange, whatever its suid, or null when nothing
     * matches or the query fails.
     */
    public Stock findBySymbol(String symbol, String exchange) {
        try {
            QueryBuilder qb = new QueryBuilder(Stock.class);
            qb.addQuery("symbol", symbol, "=");
            qb.addQuery("exchange", exchange, "=");
            List<Stock> list = dao.query(qb);
            if (list.size() >= 1) {
                return list.get(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "StockService findBy fail! ", e);
        }
        return null;
    }

    /**
     * Caps history at about 20 entries. The list comes sorted by search descending, so rows from
     * index 19 on have search reset to 0 before the quote is written with its suid and search.
     * Example: with 25 entries, indices 19 to 24 (six rows) are cleared. The quote's search value
     * is set by the caller.
     */
    public void addSearchHistory(String suid, Stock quote) {
        try {

            List<Stock> searchList = findSearchHistory(suid);
            Log.e(TAG, "findSearchHistory size " + searchList.size());
            if (searchList != null && searchList.size() > 19) {
                List<Stock> subList = searchList.subList(19, searchList.size());
                for (int i = 0; i < subList.size(); i++) {
                    Stock brif = subList.get(i);
                    brif.setSearch(0);
                }
                dao.update(subList, "search");
            }
            quote.setSuid(suid);
            saveFields(quote, "suid", "search");
        } catch (Exception e) {
            Log.e(TAG, "StockService delOptional fail! ", e);
        }
    }

    /**
     * Returns null on failure, which callers here reach through a caught exception.
     */
    public List<Stock> findSearchHistory(String suid) {
        List<Stock> list = null;
        try {
            QueryBuilder qb = new QueryBuilder(Stock.class);
            qb.addQuery("suid", suid, "=");
            qb.addQuery("search", 0, "!=");
            qb.orderBy("search desc");
            list = dao.query(qb);
        } catch (Exception e) {
            Log.e(TAG, "StockService findSearchHistory fail! ", e);
        }
        return list;
    }

    /**
     * Sets search to 0 on each history row and writes only that column, so the rows stay in the
     * table.
     */
    public void clearSearchHistory(String suid) {
        try {
            List<Stock> his = findSearchHistory(suid);
            for (int i = 0; i <his.size() ; i++) {
                his.get(i).setSearch(0);
            }
            dao.update(his,"search");
        } catch (Exception e) {
            Log.e(TAG, "StockService clearSearchHistory fail! ", e);
        }
    }

    /**
     * Renumbers the current optional stocks to sno 1..n in their existing order and gives the
     * added one sno 0, so it sorts first under sno asc. Example: three stocks get 1, 2 and 3, and
     * the new one gets 0.
     */
    public void addOptional(String suid, Stock quote) {
        try {
            List<Stock> list = findOptionalByUid(suid);
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSno(i + 1);
            }
            dao.update(list, "sno");
            quote.setSno(0);
            quote.setSuid(suid);
            quote.setIsSelf(1);
            saveFields(quote, "suid", "isSelf", "sno");
        } catch (Exception e) {
            Log.e(TAG, "StockService addOptional fail! ", e);
        }
    }

    /**
     * Keeps the row but writes isSelf 0, so findOptionalByUid no longer returns it. The quote's
     * current sno is written as well.
     */
    public void removeOptional(String suid, Stock quote) {
        try {
            quote.setSuid(suid);
            quote.setIsSelf(0);
            saveFields(quote, "suid", "isSelf", "sno");
        } catch (Exception e) {
            Log.e(TAG, "StockService delOptional fail! ", e);
        }
    }

    /**
     * Writes isSelf 0 for exactly the given rows, touching only that column.
     */
    public void clearOptionalList(String uid, List<Stock> list) {
        try {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setIsSelf(0);
            }
            dao.update(list, "isSelf");
        } catch (Exception e) {
            Log.e(TAG, "StockService delOptional fail! ", e);
        }
    }

    /**
     * Replaces the user's optional list. One update first sets isSelf 0 on all of uid's optional
     * rows, then each given stock is written with its suid, isSelf, sno and is_top. Because of
     * this order, rows left out of list stay cleared, and items reappear only if they carry isSelf
     * 1 themselves.
     */
    public void updateOptionalList(String uid, List<Stock> list) {
        try {
            UpdateBuilder qb = new UpdateBuilder(Stock.class);
            qb.addQuery("suid", uid, "=");
            qb.addQuery("isSelf", 1, "=");
            qb.setValue("isSelf", 0);
            dao.update(qb);
            for (int i = 0; i < list.size(); i++) {
                saveFields(list.get(i), "suid", "isSelf", "sno", "is_top");
            }
        } catch (Exception e) {
            Log.e(TAG, "StockService updateOptionalList fail! ", e);
        }
    }

    public List<Stock> findOptionalByUid(String uid) {
        List<Stock> list = null;
        try {
            QueryBuilder qb = new QueryBuilder(Stock.class);
            qb.addQuery("suid", uid, "=");
            qb.addQuery("isSelf", 1, "=");
            qb.orderBy("sno asc");
            list = dao.query(qb);
        } catch (Exception e) {
            Log.e(TAG, "StockService findOptionalByUid fail! ", e);
        }
        return list;
    }

    /**
     * Returns true only when exactly one row matches. No match, duplicates or a query failure all
     * give false.
     */
    public boolean isOptional(String uid, String symbol, String exchange) {
        try {
            QueryBuilder qb = new QueryBuilder(Stock.class);
            qb.addQuery("suid", uid, "=");
            qb.addQuery("symbol", symbol, "=");
            qb.addQuery("exchange", exchange, "=");
            qb.addQuery("isSelf", 1, "=");
            List<Stock> list = dao.query(qb);
            if (list.size() == 1) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "StockService findOptionalByUid fail! ", e);
        }
        return false;
    }

    public List<Stock> findRecommendListByType(String uid, String type) {
        List<Stock> list = null;
        try {
            QueryBuilder qb = new QueryBuilder(Stock.class);
            qb.addQuery("suid", uid, "=");
            qb.addQuery("recommend", type, "=");
            qb.orderBy("recommendSno asc");
            list = dao.query(qb);
        } catch (Exception e) {
            Log.e(TAG, "StockService findRecommendListByType fail! ", e);
        }
        return list;
    }

    /**
     * Follows the same reset-then-write order as updateOptionalList: this type's rows for uid get
     * recommend set to empty, then each item is written.
     */
    public void updateRecommendList(String uid, String type, List<Stock> list) {
        try {
            UpdateBuilder qb = new UpdateBuilder((Stock.class));
            qb.addQuery("suid", uid, "=");
            qb.addQuery("recommend", type, "=");
            qb.setValue("recommend", "");
            dao.update(qb);
            for (int i = 0; i < list.size(); i++) {
                // Only suid, recommend and recommendSno are written to existing rows.
                saveFields(list.get(i), "suid", "recommend", "recommendSno");
            }
        } catch (Exception e) {
            Log.e(TAG, "StockService updateRecommendList fail! ", e);
        }
    }

    /**
     * Writes only the QUOTE_FIELDS columns, so an existing row keeps its list membership columns.
     */
    public void updateQuote(Stock quote) {
        try {
            saveFields(quote, QUOTE_FIELDS);
        } catch (Exception e) {
            Log.e(TAG, "StockService updateQuote fail! ", e);
        }
    }

    /**
     * Unlike updateQuote, there is no lookup or create step; each item is passed straight to
     * dao.update.
     */
    public void updateQuoteList(List<Stock> list) {
        try {
            dao.update(list, QUOTE_FIELDS);
        } catch (Exception e) {
            Log.e(TAG, "StockService updateQuoteList fail! ", e);
        }
    }

    /**
     * These names must be fields declared on Stock itself, because copyFields looks them up with
     * getDeclaredField.
     */
    private static final String[] QUOTE_FIELDS = {"name", "symbol", "level", "exchange", "market", "ei", "rate", "change", "lastPrice"};

    /**
     * With keys, copies those fields by reflection; with no keys, copies every primitive or String
     * field declared on src's class. Only non-null values of identical type are set, so null
     * Strings never overwrite dst, while primitives are boxed and always copied. getDeclaredField
     * sees only the runtime class's own fields and throws for unknown names, and that exception
     * reaches the caller.
     */
    public <T> void copyFields(T src, T dst, String... keys) throws Exception {
        if (keys != null && keys.length > 0) {
            for (int i = 0, l = keys.length; i < l; i++) {
                String k = keys[i];
                Field from = src.getClass().getDeclaredField(k);
                from.setAccessible(true);
                Object value = from.get(src);
                Field to = dst.getClass().getDeclaredField(k);
                if (value != null && to != null && from.getType() == to.getType()) {
                    to.setAccessible(true);
                    to.set(dst, value);
                }
            }
        } else {
            Field[] fields = src.getClass().getDeclaredFields();
            for (int i = 0, l = fields.length; i < l; i++) {
                Field field = fields[i];
                field.setAccessible(true);
                String key = field.getName();
                if (field.getType().isPrimitive() || field.getType() == String.class) {
                    Object value = field.get(src);
                    Field to = dst.getClass().getDeclaredField(key);
                    if (value != null && to != null && field.getType() == to.getType()) {
                        to.setAccessible(true);
                        to.set(dst, value);
                    }
                }
            }
        }
    }

}
