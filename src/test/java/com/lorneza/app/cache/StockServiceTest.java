/*
 * Checks the SQLite stock cache behind StockService. Search history keeps only 20 entries per
 * user, newest first. Watchlists are kept apart by uid, listed newest first, and looked up by uid,
 * symbol and exchange.
 */
package com.lorneza.app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorneza.app.stock.model.Stock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** D1: the local stock cache in SQLite through DatabaseHelper and StockService. */
@RunWith(RobolectricTestRunner.class)
public class StockServiceTest {

    /**
     * Symbol doubles as the second constructor argument, and the exchange is HK, matching the
     * isOptional lookups below.
     */
    private static Stock stock(String symbol) {
        Stock stock = new Stock(symbol, symbol, "HK");
        stock.setExchange("HK");
        return stock;
    }

    @Test
    public void searchHistoryKeepsTwentyAndWatchlistsArePerUser() {
        // A new service over the application context opens the same database each time.
        StockService service = new StockService(RuntimeEnvironment.getApplication());

        for (int i = 1; i <= 25; i++) {
            Stock quote = stock("S" + i);
            quote.setSearch(i);
            service.addSearchHistory("u1", quote);
        }
        List<Stock> history = service.findSearchHistory("u1");
        // After 25 additions per user only 20 remain, with S25, the last added and highest search
        // value, first.
        assertEquals(20, history.size());
        assertEquals("S25", history.get(0).getSymbol());
        // History belongs to its uid; another user sees none of it.
        assertTrue(service.findSearchHistory("u2").isEmpty());

        service.addOptional("u1", stock("A"));
        service.addOptional("u1", stock("B"));
        service.addOptional("u2", stock("C"));
        List<Stock> u1 = service.findOptionalByUid("u1");
        assertEquals(2, u1.size());
        // Later additions come first: B added after A is at index 0.
        assertEquals("B", u1.get(0).getSymbol());
        assertEquals("A", u1.get(1).getSymbol());
        assertEquals(1, service.findOptionalByUid("u2").size());
        assertTrue(service.isOptional("u2", "C", "HK"));
        assertFalse(service.isOptional("u2", "A", "HK"));

        // Removal matches by uid and the stock's symbol and exchange, not by object identity,
        // since a new Stock is passed.
        service.removeOptional("u1", stock("A"));
        assertEquals(1, service.findOptionalByUid("u1").size());
        assertFalse(service.isOptional("u1", "A", "HK"));
    }
}
