/*
 * Checks three framework helpers under Robolectric. ObserverManager delivers named posts to
 * @Subscribe methods, JsonUtils fills plain model classes from org.json values, and TimeUtils
 * converts and formats yyyy-MM-dd dates. Watcher and Item are the fixtures handed to the first
 * two.
 */
package mobi.brisatia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.parser.Element;
import mobi.brisatia.mobile.parser.JSONParserException;
import mobi.brisatia.mobile.parser.JsonUtils;
import mobi.brisatia.mobile.service.event.ObserverManager;
import mobi.brisatia.mobile.service.event.Subscribe;
import mobi.brisatia.mobile.utils.TimeUtils;

/** The rules that ObserverManager, JsonUtils and TimeUtils promise their callers. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

    static class Watcher {
        /**
         * Records each delivered payload, so its size counts deliveries.
         */
        final List<Object> got = new ArrayList<>();
        ObserverManager manager;

        @Subscribe("selfRefresh")
        public void onRefresh(boolean refresh) {
            got.add(refresh);
        }

        @Subscribe("unregister")
        public void onUnregister(boolean b) {
            // Unregisters from inside its own callback, so the removal happens during a post.
            manager.unregister(this);
        }
    }

    @Test
    public void observerManagerCallsTheNamedSubscribersWhileRegistered() {
        ObserverManager manager = new ObserverManager();
        Watcher watcher = new Watcher();
        watcher.manager = manager;
        manager.register(watcher);
        // Registering twice must not double delivery. Of the three posts below, only the first
        // matches both the name and the boolean parameter, so the count is 1.
        manager.register(watcher);

        manager.post("selfRefresh", true);
        manager.post("other", true);
        manager.post("selfRefresh", "not a boolean");
        assertEquals(1, watcher.got.size());

        manager.post("unregister", true);
        // After unregistering, a matching post reaches nothing.
        manager.post("selfRefresh", false);
        assertEquals(1, watcher.got.size());
    }

    static class Item {
        @Element("item_name")
        String name;
        int count;
        double price;
        List<Item> children;
    }

    @Test
    public void jsonUtilsFillsModelsByElementNames() throws Exception {
        JSONObject json = new JSONObject("{\"item_name\":\"a\",\"count\":\"3\",\"price\":1.5,"
                + "\"children\":[{\"item_name\":\"b\"}],\"name\":\"ignored\"}");
        // name is bound to item_name, so the JSON key name is ignored. children are parsed into
        // Items the same way.
        Item item = JsonUtils.parserToObject(Item.class, json, true);
        assertEquals("a", item.name);
        assertEquals(3, item.count);
        assertEquals(1.5, item.price, 0);
        assertEquals("b", item.children.get(0).name);
        // With the last argument true, a key the JSON lacks leaves the field at its default: 0 for
        // the child's count.
        assertEquals(0, item.children.get(0).count);

        assertEquals(2, JsonUtils.parserToList(Item.class, new JSONArray("[{},{}]"), true).size());
        assertEquals("d", JsonUtils.getString(json, "missing", "d"));
        assertEquals(-2, JsonUtils.getInt(json, "missing", -2));
        try {
            // A count that does not parse as an int makes the call throw JSONParserException.
            JsonUtils.parserToObject(Item.class, new JSONObject("{\"count\":\"x\"}"), true);
            fail();
        } catch (JSONParserException expected) {
        }
        try {
            // With the last argument false, the empty object throws instead of leaving defaults.
            JsonUtils.parserToObject(Item.class, new JSONObject("{}"), false);
            fail();
        } catch (JSONParserException expected) {
        }
    }

    @Test
    public void timeUtilsFormatsAndParsesDates() {
        // addDay counts the leap day when crossing month ends, forwards and backwards.
        assertEquals("2024-03-01", TimeUtils.addDay("2024-02-28", 2));
        assertEquals("2024-01-31", TimeUtils.addDay("2024-03-01", -30));
        // Month 13 and empty input give null rather than a rolled-over date.
        assertNull(TimeUtils.convertToDate("2024-13-01"));
        assertNull(TimeUtils.convertToDate(""));
        assertEquals("2024-02-28", TimeUtils.convertToString(TimeUtils.convertToDate("2024-02-28")));
        String time = TimeUtils.formatYmdHms(TimeUtils.convertToDate("2024-02-28").getTime());
        // A date parsed from yyyy-MM-dd falls at midnight. Characters 11 to 16 of the full form
        // are its HH:mm.
        assertEquals("2024-02-28 00:00:00", time);
        assertEquals("00:00", time.substring(11, 16));
        // The first ten characters of getCurrentTime match getCurrentDate.
        assertEquals(TimeUtils.getCurrentDate(), TimeUtils.getCurrentTime().substring(0, 10));
        // convert8Bit drops the dashes.
        assertEquals("20240228", TimeUtils.convert8Bit("2024-02-28"));
    }
}
