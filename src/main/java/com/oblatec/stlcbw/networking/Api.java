/*
 * Pulls model records from the REST API through Volley and mirrors them into the default Realm.
 * Each request builds its URL from Constant.API_URL plus endpointForClass. It sends a vendor
 * Accept header, and adds a bearer token when the current user is logged in. A successful response
 * does three things in turn: it stores the response etag under the lowercase simple class name,
 * replaces the stored set of that class through parseData, and upserts sideloaded records through
 * parseIncluded. save POSTs one object and then re-fetches the full list of its class.
 */
package com.oblatec.stlcbw.networking;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblatec.stlcbw.common.utilities.Constant;
import com.oblatec.stlcbw.data.Area;
import com.oblatec.stlcbw.data.Brewer;
import com.oblatec.stlcbw.data.Event;
import com.oblatec.stlcbw.data.Help;
import com.oblatec.stlcbw.data.Map;
import com.oblatec.stlcbw.data.MenuSlide;
import com.oblatec.stlcbw.data.Message;
import com.oblatec.stlcbw.data.MessageType;
import com.oblatec.stlcbw.data.Sponsor;
import com.oblatec.stlcbw.data.Tier;
import com.oblatec.stlcbw.data.User;
import com.oblatec.stlcbw.data.Venue;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Api {
    /**
     * Queues eleven independent list requests with empty query strings; none waits for another,
     * and a failing one leaves the others and their stored data unaffected.
     */
    public static void refreshAll(Context context){
        Api.all(context, Area.class, "");
        Api.all(context, Event.class, "");
        Api.all(context, Venue.class, "");
        Api.all(context, Help.class, "");
        // Map here is the data model, which is why java.util.Map is written fully qualified
        // throughout this class.
        Api.all(context, Map.class, "");
        Api.all(context, MenuSlide.class, "");
        Api.all(context, Message.class, "");
        Api.all(context, MessageType.class, "");
        Api.all(context, Sponsor.class, "");
        Api.all(context, Tier.class, "");
        Api.all(context, Brewer.class, "");
    }

    /**
     * Same flow as all, but Gson reads the body as a single ApiObject; queryString is appended
     * verbatim after the endpoint, so it must carry its own separator.
     */
    public static <T extends RealmObject> void single(final Context context, final Class<T> clazz, String queryString) {
        // E.g. MenuSlide gives Constant.API_URL + "menu_slide" + queryString.
        String path = Constant.API_URL + endpointForClass(clazz.getSimpleName()) + queryString;
        java.util.Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/vnd.p3.v1+json");
        headers.put("Content-Type", "application/json");

        User user = User.current(context);
        // Without a logged-in user the request goes out with no Authorization header.
        if(user.loggedIn()) {
            headers.put("Authorization", "Bearer " + user.getToken());
        }

        Realm realm = Realm.getDefaultInstance();
        // Same key saveETag writes: the lowercase simple class name, e.g. "menuslide" for
        // MenuSlide, not the endpoint name "menu_slide".
        final ApiEtag etag = realm
                .where(ApiEtag.class)
                .equalTo("id", clazz.getSimpleName().toLowerCase())
                .findFirst();
        realm.close();

        Log.d("API CONNECTION", "STARTING");
        GsonRequest request = new GsonRequest(path, ApiObject.class, new Response.Listener<ApiObject>() {
            @Override
            public void onResponse(ApiObject apiResponse) {
                // A null body stores nothing, not even the etag.
                if (apiResponse != null) {
                    Log.e("API SUCCESS ", clazz.getSimpleName() + " " + apiResponse.getObjects().toString() + " items.");
                    // Each of these three calls opens and commits its own transaction, so a
                    // failure in a later one leaves the earlier commits in place.
                    Api.saveETag(clazz, apiResponse.getEtag());
                    // parseData deletes stored records absent from the list it receives, so
                    // whatever getObjects returns becomes the complete stored set of clazz.
                    Api.parseData(context, clazz, apiResponse.getObjects());
                    Api.parseIncluded(apiResponse.getIncluded());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("API FAIL ", clazz.getSimpleName());
                if(error != null && error.getMessage() != null) {
                    Log.e("MainActivity", error.getMessage());
                }
            }
        }, headers);

        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    public static <T extends RealmObject> void all(final Context context, final Class<T> clazz, String queryString) {
        String path = Constant.API_URL + endpointForClass(clazz.getSimpleName()) + queryString;
        java.util.Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/vnd.p3.v1+json");
        headers.put("Content-Type", "application/json");

        User user = User.current(context);
        if(user.loggedIn()) {
            headers.put("Authorization", "Bearer " + user.getToken());
        }

        Realm realm = Realm.getDefaultInstance();
        final ApiEtag etag = realm
                .where(ApiEtag.class)
                .equalTo("id", clazz.getSimpleName().toLowerCase())
                .findFirst();
        realm.close();

        Log.d("API CONNECTION", "STARTING");
        // ApiObjects maps the top-level "data" and "included" arrays.
        GsonRequest request = new GsonRequest(path, ApiObjects.class, new Response.Listener<ApiObjects>() {
            @Override
            public void onResponse(ApiObjects apiResponse) {
                if (apiResponse != null) {
                    Log.e("API SUCCESS ", clazz.getSimpleName() + " " + apiResponse.getObjects().toString() + " items.");
                    Api.saveETag(clazz, apiResponse.getEtag());
                    Api.parseData(context, clazz, apiResponse.getObjects());
                    Api.parseIncluded(apiResponse.getIncluded());
                }
            }
        }, new Response.ErrorListener() {
            // Failures are dropped here; stored records and the etag stay as they were.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, headers);

        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Nothing in the POST response is read; success only triggers all for the same class, so the
     * local store is rebuilt from the server's full list rather than from object.
     */
    public static <T extends RealmObject> void save(final Context context, final Class<T> clazz, T object) {
        // No query string here; POST always targets the bare collection endpoint.
        String path = Constant.API_URL + endpointForClass(clazz.getSimpleName());
        java.util.Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/vnd.p3.v1+json");
        headers.put("Content-Type", "application/json");

        User user = User.current(context);
        if(user.loggedIn()) {
            headers.put("Authorization", "Bearer " + user.getToken());
        }

        GsonRequest request = new GsonRequest(Request.Method.POST, path, ApiObjects.class, object, new Response.Listener<ApiObjects>() {
            @Override
            public void onResponse(ApiObjects apiResponse) {
                Api.all(context, clazz, "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error != null) {
                    // Guarded because getMessage can be null, and the catch logs the secondary
                    // failure instead of letting it escape the callback.
                    try{
                        Log.e("MainActivity", error.getMessage());
                    } catch (Exception e) {
                        Log.e("Volley Error",e.getLocalizedMessage());
                    }

                }
            }
        }, headers);

        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * copyToRealmOrUpdate keeps one row per class key and overwrites its etag on each successful
     * fetch.
     */
    private static <T extends RealmObject> void saveETag(final Class<T> clazz, final String etag){
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ApiEtag newEtag = new ApiEtag(clazz.getSimpleName().toLowerCase(), etag);
                realm.copyToRealmOrUpdate(newEtag);
            }
        });
        realm.close();
    }

    /**
     * Upserts sideloaded records in a single transaction. Only the type "tier" is mapped to a
     * model here; records of other types are skipped, and a null list does nothing.
     */
    private static <T extends RealmObject> void parseIncluded(final List<ApiObject> objects){
        if(objects != null){
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (ApiObject object : objects) {
                        RealmObject pojo = null;

                        switch(object.getType()){
                            case "tier": {
                                // Upserting by id replaces any stored tier with the same id field
                                // for field.
                                pojo = new Tier(object.getId(), object.getAttributes());
                                break;
                            }
                            default:
                                break;
                        }
                        if (pojo != null) {
                            realm.copyToRealmOrUpdate(pojo);
                        }
                    }
                }
            });
            realm.close();
        }
    }

    /**
     * objects must not be null: the id loop below dereferences it before any transaction opens.
     * Deletion and upserts share one transaction and commit together.
     */
    private static <T extends RealmObject> void parseData(final Context context, final Class<T> clazz, final List<ApiObject> objects) {
        Realm realm = Realm.getDefaultInstance();

        List<String> ids = new ArrayList<>();

        for(ApiObject object : objects){
            ids.add(object.getId());
        }

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Log.d("LOADING OBJECTS: ", "STARTING LOAD" + clazz.getName());
                // Remove stored objects that the server no longer returns
                RealmResults<T> existingObjects = realm.where(clazz).findAll();
                // Realm ANDs chained conditions: ids ["3","7"] give id != "3" AND id != "7", so
                // stored 3, 5, 7 leave only 5 to delete. An empty id list adds no condition and
                // deletes every stored record of clazz.
                RealmQuery q = existingObjects.where();
                for (String id : ids) {
                    q = q.notEqualTo("id", id);
                }
                RealmResults<T> toBeDeleted = q.findAll();
                toBeDeleted.deleteAllFromRealm();

                // A true boolean preference stored under an event's id marks it as added. The
                // flag is reapplied to the rebuilt event because the upsert replaces every field.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

                for (ApiObject apiObject : objects) {
                    String id = apiObject.getId();
                    java.util.Map<String, Object> attributes = apiObject.getAttributes();

                    // Each model class must provide a (String, Map) constructor.
                    try{
                        // getConstructor finds only public constructors. Failures are caught per
                        // record, so one bad record is skipped and the rest still load; if the
                        // constructor is missing, nothing is inserted, but the deletions above
                        // still commit.
                        Constructor<?> con = clazz.getConstructor(String.class, java.util.Map.class);
                        RealmObject obj = (RealmObject) con.newInstance(id, attributes);
                        // The flag is checked only for Event instances; a missing preference
                        // defaults to false, leaving the event not added.
                        if(obj instanceof Event && pref.getBoolean(id, false)){
                            Log.d("API Update", "Adding parameter to " + clazz.getName() + " object with id: " + id);
                            Event e = (Event) obj;
                            e.setAdded(true);
                        }
                        // Upsert by primary key: an existing row with this id is replaced, and a
                        // new id is inserted.
                        realm.copyToRealmOrUpdate(obj);
                    } catch (Exception e) {
                        Log.e("Class Error", clazz.getSimpleName() + " " + e.getLocalizedMessage());
                    }

                }
            }
        });
        realm.close();
    }

    /**
     * Explicit cases insert underscores, e.g. "MessageType" gives "message_type". Any other name
     * is only lowercased, e.g. "Area" gives "area" and "FooBar" gives "foobar".
     */
    private static String endpointForClass(String className) {
        switch (className) {
            case "MainEvent": return "main_event";
            case "UserBrewer": return "user_brewer";
            case "UserBeer": return "user_beer";
            case "BeerType": return "beer_type";
            case "MessageType": return "message_type";
            case "MapPoint": return "map_point";
            case "MenuSlide": return "menu_slide";
            case "Other": return "other";
            default: return className.toLowerCase();
        }
    }
}
