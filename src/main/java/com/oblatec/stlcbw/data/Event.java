/*
 * Defines an event record that Realm persists and Gson serializes, with Lombok's @Data generating
 * most accessors. Times are stored as epoch seconds, and the hand-written getters turn them into
 * Date objects. Those Dates drive the day-overlap check and the compact date label. The venue is
 * resolved on each call by querying the default Realm with venueId. The map constructor fills the
 * fields from a loosely typed attribute map in which numbers arrive as Double.
 */
package com.oblatec.stlcbw.data;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.oblatec.stlcbw.common.utilities.Common;
import com.oblatec.stlcbw.common.utilities.Constant;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
public class Event extends RealmObject implements Serializable {
	@PrimaryKey
    @SerializedName("id")
    private String id;
    private String areaId;

    private String name;
    private String photoUrl;
    private String about;

    private String fbUrl;
    private String twUrl;
    private String inUrl;
    private String uberUrl;
    private String siteUrl;
    private String brewerIds;

    /**
     * Stored in seconds; getStartAt and getEndAt multiply by 1000 to get the milliseconds Date
     * expects.
     */
    private long startAt;
    private long endAt;

    private String venueId;

    private Boolean allWeek;
    private Boolean allDay;
    private Boolean featured;


    private long createdAt;
    private long updatedAt;

    /**
     * Lombok accessors are suppressed so the explicit getShowOnMap/setShowOnMap pair below is
     * used; the field starts true.
     */
    @Setter(AccessLevel.NONE)
    @Getter(AccessLevel.NONE)
    private boolean showOnMap = true;

    private Boolean added = false;

    /**
     * Opens the default Realm on every call; findFirst yields null when no Venue has this venueId.
     */
    public Venue getVenue() {
        return Realm.getDefaultInstance().where(Venue.class).equalTo("id", venueId).findFirst();
    }

    public Date getStartAt() {
        // For example, startAt 1700000000 becomes Date(1700000000000L).
        return new Date(startAt * 1000);
    }

    public Date getEndAt() {
        return new Date(endAt * 1000);
    }

    public Boolean isAdded() {
        return added;
    }

	public boolean getShowOnMap() { return showOnMap; }
	public void setShowOnMap(boolean show) { showOnMap = show; }


    public Date getCreatedAt() {
        return new Date(createdAt * 1000);
    }

    public Date getUpdatedAt() {
        return new Date(updatedAt * 1000);
    }

    /**
     * Counts an event on the day when it spans any part of it. An end exactly at startOfDay still
     * matches, but a start exactly at endOfDay does not.
     */
    public Boolean occursOnDate(Date date) {
        Date startOfDay = Common.startOfDay(date);
        Date endOfDay = Common.endOfDay(date);

        Log.e("Date Checking", "Event Start: "+getStartAt()+" End: "+getEndAt()+" Date Start: "+startOfDay+" End: "+endOfDay);

        return !getEndAt().before(startOfDay) && !getStartAt().after(endOfDay) && !getStartAt().equals(endOfDay) ;
    }

    /**
     * Collapses repeated parts. Equal month and day give "month day", equal month gives "month
     * startDay-endDay", and otherwise both months are shown.
     */
    public String dateString() {
        String startMonthStr = Constant.monthFormat.format(getStartAt());
        String startDayStr = Constant.dayFormat.format(getStartAt());
        String endMonthStr = Constant.monthFormat.format(getEndAt());
        String endDayStr = Constant.dayFormat.format(getEndAt());

        String dateRange = "";
        if (startMonthStr.equals(endMonthStr) && startDayStr.equals(endDayStr)) {
            dateRange = startMonthStr+" "+startDayStr;
        } else if (startMonthStr.equals(endMonthStr)){
            dateRange = startMonthStr+" "+startDayStr+"-"+endDayStr;
        } else {
            dateRange = startMonthStr+" "+startDayStr+"-"+endMonthStr+" "+endDayStr;
        }

        return dateRange;
    }

    public Boolean overlaps(String filterIds) {
        return true;
    }

    public Event() {
        super();
    }

    /**
     * Numeric values must be Double, as a JSON map supplies; a missing numeric key fails when null
     * is unboxed.
     */
    public Event(String id, java.util.Map<String, Object> attributes) {
        this.id = id;
        this.areaId = (String) attributes.get("areaId");
        this.name = (String) attributes.get("name");
        this.photoUrl = (String) attributes.get("photoUrl");
        this.about = (String) attributes.get("about");

        this.fbUrl = (String) attributes.get("fbUrl");
        this.twUrl = (String) attributes.get("twUrl");
        this.inUrl = (String) attributes.get("inUrl");
        this.venueId = (String) attributes.get("venueId");

        this.uberUrl = (String) attributes.get("uberUrl");
        this.siteUrl = (String) attributes.get("siteUrl");
        this.brewerIds = (String) attributes.get("brewerIds");

        this.startAt = (long)((double) attributes.get("startAt"));
        this.endAt = (long)((double) attributes.get("endAt"));


        // Any nonzero value, such as 1.0, becomes true; only exactly 0 gives false.
        this.allDay = ((double)attributes.get("allDay") == 0)? false : true;
        this.allWeek = ((double)attributes.get("allWeek") == 0)? false : true;
        this.featured = ((double)attributes.get("featured") == 0)? false : true;

        this.createdAt = (long)((double) attributes.get("createdAt"));
        this.updatedAt = (long)((double) attributes.get("updatedAt"));
    }
}
