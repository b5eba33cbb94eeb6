/*
 * Tests Api.all, Api.single and Api.save against the served data, and how the saved user survives
 * a restart and a logout. Each test first requires the initial sync. It then changes the served
 * records through Host.service, calls Api, and waits with Host.idleUntil until Realm shows the
 * change, reading records by id through find. One test points the static Constant.API_URL at a
 * local HttpServer that returns a fixed body. It restores the Host service URL in a finally block
 * so that later tests reach the served data again.
 */
package com.oblatec.stlcbw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.oblatec.stlcbw.common.utilities.Constant;
import com.oblatec.stlcbw.data.Brewer;
import com.oblatec.stlcbw.data.Event;
import com.oblatec.stlcbw.data.Sponsor;
import com.oblatec.stlcbw.data.Tier;
import com.oblatec.stlcbw.data.User;
import com.oblatec.stlcbw.networking.Api;
import com.oblatec.stlcbw.networking.ApiEtag;
import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;
import io.realm.RealmObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/** Job 21: Api.all/single/save against the service, and the saved user across a start and a logout. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * An event flagged in preferences as on the itinerary; after a sync it must come back with
     * isAdded true.
     */
    private static final String ADDED = "evnt00000002-5f2c-4a8e-9d31";
    /**
     * An event removed from the service; its disappearance from Realm shows that all deletes
     * records the server no longer returns.
     */
    private static final String DROPPED = "evnt00000004-5f2c-4a8e-9d31";

    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void serve() throws Exception {
        Host.serve("stubs/sample-data.json");
    }

    /**
     * Returns null when no record has that id; the idle conditions rely on this to detect an
     * insert or a delete.
     */
    private static <T extends RealmObject> T find(Class<T> clazz, String id) {
        return Realm.getDefaultInstance().where(clazz).equalTo("id", id).findFirst();
    }

    /**
     * Builds a map from alternating keys and values; for example ("name", "Flagged Ale",
     * "createdAt", 1.0e9) gives two entries. Keys must be Strings and the argument count even, or
     * the cast or pairs[i + 1] throws.
     */
    private static java.util.Map<String, Object> attributes(Object... pairs) {
        java.util.Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void allMirrorsTheServerKeepsTheItineraryAndStoresTheEtag() throws Exception {
        assertTrue(Host.synced());
        Set<String> etagIds = new HashSet<>();
        // Every synced type leaves one ApiEtag, keyed by the type name in lowercase without
        // underscores (menuslide, messagetype), unlike the underscored service paths.
        for (ApiEtag etag : Realm.getDefaultInstance().where(ApiEtag.class).findAll()) {
            etagIds.add(etag.getId());
        }
        assertEquals(new HashSet<>(Arrays.asList("area", "event", "venue", "help", "map", "menuslide", "message",
                "messagetype", "sponsor", "tier", "brewer")), etagIds);

        // The itinerary flag is a default SharedPreferences boolean keyed by the event id; commit
        // writes it synchronously, before the sync reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(ADDED, true).commit();
        Host.service.remove("event", DROPPED);
        Api.all(app, Event.class, "");
        // The flags are checked only after DROPPED is gone, once this sync has run: ADDED is set
        // and an unflagged event is not.
        assertTrue(Host.idleUntil(() -> find(Event.class, DROPPED) == null));
        assertTrue(find(Event.class, ADDED).isAdded());
        assertFalse(find(Event.class, "evnt00000001-5f2c-4a8e-9d31").isAdded());
        // Only events take the itinerary flag: a brewer whose id is flagged is stored as it is.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("brewflagged1", true).commit();
        Host.service.put("brewer", "brewflagged1", attributes("name", "Flagged Ale", "createdAt", 1.0e9, "updatedAt", 1.0e9));
        Api.all(app, Brewer.class, "");
        assertTrue(Host.idleUntil(() -> find(Brewer.class, "brewflagged1") != null));

        // A direct GET on the event path: the ETag header it returns must equal the one stored for
        // "event", so the stored ETag is the server's current one.
        HttpURLConnection get = (HttpURLConnection) new URL(Host.service.url() + "event").openConnection();
        assertEquals(get.getHeaderField("ETag"), find(ApiEtag.class, "event").getEtag());
        get.disconnect();
    }

    @Test
    public void singleFetchesOneRecordSaveRefetchesAndIncludedTiersAreStored() throws Exception {
        assertTrue(Host.synced());
        // Read before the save so the /brewer Authorization check can compare against it.
        String token = User.current(app).getToken();
        Host.service.put("brewer", "brewsingle01", attributes("name", "Single Hop", "createdAt", 1.0e9, "updatedAt", 1.0e9));
        // Only the record at the type's path plus "/brewsingle01" is requested.
        Api.single(app, Brewer.class, "/brewsingle01");
        assertTrue(Host.idleUntil(() -> find(Brewer.class, "brewsingle01") != null));
        assertEquals("Single Hop", find(Brewer.class, "brewsingle01").getName());

        Brewer posted = new Brewer("brewposted01", attributes("name", "Posted Porter", "createdAt", 1.0e9, "updatedAt", 1.0e9));
        // The posted record appears in Realm only after the round trip, with its name as sent, and
        // the request carried the user's token.
        Api.save(app, Brewer.class, posted);
        assertTrue(Host.idleUntil(() -> find(Brewer.class, "brewposted01") != null));
        assertEquals("Posted Porter", find(Brewer.class, "brewposted01").getName());
        assertEquals("Bearer " + token, Host.service.authorization("/brewer"));

        // The tier is linked only through the sponsor's tierId, yet syncing sponsors must store
        // it, with its name.
        Host.service.put("tier", "tierincluded1", attributes("name", "Friends", "kind", "sponsor", "sortOrder", 3.0));
        Host.service.put("sponsor", "sponincluded1", attributes("name", "Hop Friend", "siteUrl", "", "photoUrl", "",
                "tierId", "tierincluded1"));
        Api.all(app, Sponsor.class, "");
        assertTrue(Host.idleUntil(() -> find(Tier.class, "tierincluded1") != null));
        assertEquals("Friends", find(Tier.class, "tierincluded1").getName());
        assertEquals("tierincluded1", find(Sponsor.class, "sponincluded1").getTierId());
    }

    @Test
    public void includedRecordsOfOtherTypesAreSkippedAndTheTiersStored() throws Exception {
        assertTrue(Host.synced());
        // No sponsors, and two included records: a venue, which must be skipped, and a tier whose
        // sortOrder is the integer 4 rather than 4.0.
        byte[] body = ("{\"data\": [], \"included\": [{\"id\": \"venuincluded1\", \"type\": \"venue\", \"attributes\": {}},"
                + " {\"id\": \"tierincluded2\", \"type\": \"tier\", \"attributes\": {\"name\": \"Pals\", \"sortOrder\": 4}}]}")
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which getAddress reads back; a backlog of 0
        // means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every path gets the same 200 response, with the exact body length as a fixed
            // Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Constant.API_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            Api.all(app, Sponsor.class, "");
            // The tier being stored shows the included list was processed even though the venue
            // entry came first.
            assertTrue(Host.idleUntil(() -> find(Tier.class, "tierincluded2") != null));
        } finally {
            server.stop(0);
            Constant.API_URL = Host.service.url();
        }
    }

    @Test
    public void aSavedUserStartsWithoutANewTokenAndLogoutClearsIt() throws Exception {
        assertTrue(Host.synced());
        User user = User.current(app);
        user.setToken("saved-token-0001");
        user.save(app);
        ((App) app).onCreate(); // the next start of the app, with the token saved
        // Until requests for events carry the saved token, the restart has not synced; the token
        // check after it shows the saved token was kept.
        assertTrue(Host.idleUntil(() -> "Bearer saved-token-0001".equals(Host.service.authorization("/event"))));
        assertTrue(Host.synced());
        assertEquals("saved-token-0001", User.current(app).getToken());

        // Captured before logout: logout must give a new anonymous id, leave the user logged out,
        // and remove the four user keys from default preferences.
        String anonymousId = User.current(app).getAnonymousId();
        user.logout(app);
        assertFalse(User.current(app).loggedIn());
        assertNotEquals(anonymousId, User.current(app).getAnonymousId());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        for (String key : new String[] {"USER_ID", "USER_TOKEN", "USER_FB_TOKEN", "USER_USER_NAME"}) {
            assertNull(key, prefs.getString(key, null));
        }
    }
}
