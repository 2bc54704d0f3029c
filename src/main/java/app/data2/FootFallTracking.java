/*
 * Records indoor location readings (coordinates, floor level, signal strength, beacon major) and
 * later uploads them in batches. Each reading is written to the FootFallTracking table on the disk
 * thread pool through saveAsync. uploadPending first checks the network and a configured interval,
 * using the static lastUploadTime that all callers share. It then loads every stored row in
 * timestamp order, posts the rows as one JSON array and, on a "success" status, removes the
 * uploaded rows through deleteUploaded.
 */
package app.data2;

import android.content.ContentValues;
import android.os.Build;

import app.config.AppConfig;
import app.core.ThreadPools;
import app.util.DateUtil;
import app.util.ApiSupport;
import app.util.LogUtil;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ModelSetup;
import com.selbero.azimov.services.ApiRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.sqlcipher.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model for storing foot fall tracking.
 */
public class FootFallTracking extends LiveBaseModel{
    private static final String TAG = "FootFallTracking";

    /**
     * Static and shared by all callers. Starting at 0, the first check after process start passes
     * the interval test. It is set when the check passes, before any request is made.
     */
    private static long lastUploadTime=0;

    private String  uuid;
    private String  beaconMajor;
    private String pid;
    private double latitude;
    private double longitude;
    private int rssi,level;
    private long timestamp;

    public FootFallTracking(double latitude, double longitude, int level, int rssi, String beaconMajor, long timeStamp){
        // Each reading gets a fresh random uuid. deleteUploaded() keys rows by it.
        this.uuid= UUID.randomUUID().toString();
        this.latitude=latitude;
        this.longitude=longitude;
        this.level=level;
        this.rssi=rssi;
        this.beaconMajor=beaconMajor;
        this.timestamp=timeStamp;
        // The pid comes from the event title, or empty, rather than from the app info provider
        // used by the other stores here.
        this.pid= ModelSetup.getEventTitleOrEmpty();
    }

    public static boolean isTrackingEnabled(){
        return AppConfig.isIndoorFootfallTrackingEnabled();
    }

    private void save(){
        ContentValues values= new ContentValues();

        values.put("uuid",getUuid());
        values.put("lat",getLatitude());
        values.put("lng",getLongitude());
        values.put("level",getLevel());
        values.put("rssi",getRssi());
        values.put("beacon_major",getBeaconMajor());
        // Stored as ISO-8601 text. loadAll() and deleteUploaded() sort on this text, which
        // orders correctly only while every row uses the same format.
        values.put("timestamp",DateUtil.DateWrapper.of(new Date(getTimestamp())).toIso8601());
        values.put("pid",getPid());

        getDatabase3().insert("FootFallTracking",null,values);
    }

    public void saveAsync() {
        // Returns before the row is written, so a loadAll called straight after may not yet see
        // it.
        ThreadPools.getDiskPool().executeRunnable(() -> save());
    }

    private static boolean shouldUpload(){
        // Returns without touching lastUploadTime, so the next call that has a network connection
        // can upload at once.
        if(!ApiSupport.isNetworkAvailable()) return false;

        long currentTime=System.currentTimeMillis();
        // The comparison is strictly greater. For example, with a 60 s delay the interval is 60000
        // ms; with the last upload at 50000 and now at 110000, the gap is 60000 and this returns
        // false.
        if((currentTime-lastUploadTime)>getUploadIntervalMillis()) {
            // The timer restarts even if the table turns out empty or the request later fails, so
            // the next attempt waits a full interval.
            lastUploadTime = currentTime;
            return true;
        } else return false;
    }

    public static void uploadPending(){
        if(!shouldUpload()) return;
        // Reads the whole table on the calling thread, including rows kept back by an earlier
        // deleteUploaded, so those rows are sent again.
        List<FootFallTracking> list=loadAll();
        if(list.isEmpty()) return;
        JSONArray jsonArray= new JSONArray();
        for(FootFallTracking tracking:list) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("beacon_major", tracking.getBeaconMajor());
                // Epoch milliseconds parsed back from the stored ISO text; -1 when that parse
                // failed in the cursor constructor.
                jsonObject.put("lastUpdated", tracking.getTimestamp());
                jsonObject.put("latitude", tracking.getLatitude());
                jsonObject.put("longitude", tracking.getLongitude());
                jsonObject.put("pid", tracking.getPid());
                jsonObject.put("cid", ModelSetup.getEventTitle(Controller.getContext()));
                jsonObject.put("level", tracking.getLevel());
                jsonObject.put("uuid", tracking.getUuid());
                // The accuracy field carries the stored RSSI value.
                jsonObject.put("accuracy", tracking.getRssi());
                jsonObject.put("name", Build.MODEL);
                jsonArray.put(jsonObject);
            }catch(JSONException e){
                LogUtil.logWarning(TAG,"Error while writing FootFallTracking JSON Array");
            }
        }
        String url= AppConfig.indoorFootfallTrackUrl();
        ApiRequest.create(Controller.getContext(),url)
                .withJsonArray(jsonArray)
                .withObjectCallback(new ApiRequest.ObjectResponseCallback() {
                    @Override
                    public void onResponse(boolean success, ApiRequest origin, JSONObject response) {
                        // Rows are deleted only when the request succeeds and the body's status is
                        // exactly "success". A missing status defaults to "error", which keeps the
                        // rows for the next upload.
                        if(success && response!=null){
                            String status=response.optString("status","error");
                            if(status.equals("success"))
                                deleteUploaded(list);
                        }
                    }
                }).enqueue();
    }

    /**
     * Deletes the given uploaded rows, except any among the five newest rows by timestamp. These
     * survive a successful upload and are sent again with the next batch.
     */
    private static void deleteUploaded(List<FootFallTracking> uploaded){
        // Runs one delete per uploaded reading, and each delete evaluates the newest-five subquery
        // again.
        for(FootFallTracking tracking:uploaded)
            getDatabase3().delete("FootFallTracking",
                    "uuid=? AND uuid NOT IN (SELECT uuid FROM FootFallTracking ORDER BY timestamp DESC LIMIT 5)",
                    new String[]{tracking.getUuid()});
    }

    public static List<FootFallTracking> loadAll(){
        // No selection, so all rows are returned, ordered by the ISO timestamp text.
        Cursor cursor=getDatabase3().query("FootFallTracking",getColumns(),null,null,null,null,"timestamp ASC");
        List<FootFallTracking> list=new ArrayList<>(cursor.getCount());
        while(cursor.moveToNext())
            list.add(new FootFallTracking(cursor));
        cursor.close();
        return list;
    }

    public static String[] getColumns(){
        return new String[]{"uuid","lat","lng","level","rssi","beacon_major","timestamp","pid"};
    }

    private static long getUploadIntervalMillis() {
        // Converts the configured seconds to milliseconds. The 1000L literal makes the product
        // long, avoiding int overflow for large delays.
        return AppConfig.indoorFootfallTrackSyncDelay()* 1000L;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUuid() {
        return uuid;
    }

    public String getBeaconMajor() {
        return beaconMajor;
    }

    public double getLatitude() {
        return latitude;
    }

    @Override
    public String toString() {
        return "FootFallTracking{" +
                "mPid='" + pid + '\'' +
                ", mTimestamp=" + timestamp +
                ", mBeaconMajor='" + beaconMajor + '\'' +
                ", mRssi=" + rssi +
                ", mLevel=" + level +
                ", mLong=" + longitude +
                ", mLat=" + latitude +
                ", mUUID='" + uuid + '\'' +
                '}';
    }

    public int getLevel() {
        return level;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPid() {
        return pid;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * The cursor must already be on a row. On any exception this logs and stops, so fields set
     * before the failure keep their values and the rest stay null or 0.
     */
    public FootFallTracking(Cursor cursor){
        try {
            this.uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
            this.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("lat"));
            this.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("lng"));
            this.level = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
            this.rssi = cursor.getInt(cursor.getColumnIndexOrThrow("rssi"));
            this.beaconMajor = cursor.getString(cursor.getColumnIndexOrThrow("beacon_major"));
            Date date= DateUtil.parseUtc(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
            // An unparseable or missing timestamp is stored as -1 instead of failing the whole
            // row.
            this.timestamp= date ==null?-1: date.getTime();
            this.pid = cursor.getString(cursor.getColumnIndexOrThrow("pid"));
        }catch (Exception e){
            LogUtil.logDebug(TAG,"Error in FootFallTracking constructor");
        }
    }
}
