/*
 * Keeps the signed-in doctor's profile, department fields, working mode and a set of named boolean
 * flags in one private SharedPreferences file, reached through a lazily created shared instance.
 * The preferences handle sits in a static field, so the static getDoctorInfoJson works only after
 * getInstance has run, and onDestroy drops both statics until the next getInstance reopens the
 * file. saveInfo writes the whole profile through one editor and skips everything when its JSON
 * matches the last one it saved. saveInfo and saveDoctorId compare the new doctor id with the
 * stored one and send a local broadcast before writing. Getters return an empty string when a key
 * was never written.
 */
package com.taobao.selvodor.storage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taobao.selvodor.GlobalConfig;

import java.util.HashMap;

public class DoctorStorage {
    /**
     * Name of the preferences file; the other string constants are keys inside it.
     */
    private static final String DOCTOR_STORAGE = "DOCTOR_PREFERENCE";
    private static final String DOCTOR_INFO_JSON = "doctor_info_json";
    private static final String DOCTOR_ID = "doctor_id";
    private static final String SIGNED_STATUS = "signed_status";
    private static final String HOSPITAL_ID = "hospital_id";
    private static final String FIRST_ST_DEPART_ID = "firstStDepartId";
    private static final String IS_REVISIT_PRESCRIBE_ISV_DOCTOR = "isRevisitPrescribeIsvDoctor";
    private static final String WORKING_MODE = "working_mode";
    /**
     * Sent through LocalBroadcastManager with the extra "doctorId" holding the new id as a string.
     */
    public static final String ACTION_DOCTOR_ID_CHANGE = "com.briretec.manager.DOCTOR_ID_CHANGE";
    /**
     * Static so the static getDoctorInfoJson can reach it; the constructor sets it and onDestroy
     * clears it.
     */
    private static SharedPreferences mSharedPreference;
    private static DoctorStorage mDoctorStorage = null;
    private static final String TB_USER_ID = "tb_user_id";
    private static final String PERF_BOOLEAN_MAP = "perf_boolean_map";
    /**
     * Last JSON passed to saveInfo on this instance, used only to skip repeats; it is not loaded
     * from the file, so the first saveInfo on a new instance always writes.
     */
    private String mDoctorInfoJson;
    private static final String DOCTOR_NAME = "doctor_name";
    private static final String DOCTOR_PIC_URL = "docotor_pic_url";
    private static final String DOCTOR_ORG_TYPE = "orgType";
    private static final String DOCTOR_SETTLE_PATTERN = "settlePattern";
    private static final String DOCTOR_ORG_SHORT_NAME = "orgShortName";
    private static final String DOCTOR_ORG_SERVICE_PHONE = "orgServicePhone";

    private static final String DEPART_NAME = "departName";

    private static final String SECOND_DEPART_NAME = "secondStDepartName";
    private static final String SECOND_DEPART_ID = "secondStDepartId";
    private static final String FIRST_DEPART_NAME = "firstStDepartName";


    private DoctorStorage() {

        mSharedPreference = GlobalConfig.getApplication().getApplicationContext()
                .getSharedPreferences(DOCTOR_STORAGE, Context.MODE_PRIVATE);

    }

    /**
     * Creates the instance, and opens the file, on the first call and on the first call after
     * onDestroy.
     */
    public static DoctorStorage getInstance() {
        if (mDoctorStorage == null) {
            mDoctorStorage = new DoctorStorage();
        }

        return mDoctorStorage;
    }

    public void saveInfo(String doctorInfoJson, long doctorId, String signed_status,long tbId,String hospitalId,String firstStDepartId,boolean isRevisitPrescribeIsvDoctor, String doctorName,String doctorPicUrl,String orgType,String settlePattern,String orgShortName,String orgServicePhone) {
        // doctorInfoJson must not be null because equals is called on it. Equal JSON returns
        // before any write or broadcast, so new values in the other arguments are not stored in
        // that case.
        if (doctorInfoJson.equals(mDoctorInfoJson)) {
            return;
        }

        mDoctorInfoJson = doctorInfoJson;

        SharedPreferences.Editor e = mSharedPreference.edit();

        e.putString(DOCTOR_NAME, doctorName);
        e.putString(DOCTOR_PIC_URL, doctorPicUrl);
        e.putString(DOCTOR_ORG_TYPE, orgType);
        e.putString(DOCTOR_SETTLE_PATTERN, settlePattern);
        e.putString(DOCTOR_ORG_SHORT_NAME, orgShortName);
        e.putString(DOCTOR_ORG_SERVICE_PHONE, orgServicePhone);
        // Runs before apply, so it compares against the id still stored; e.g. stored "12" and
        // doctorId 34 broadcast "34". The id is stored as a decimal string so getDoctorId can read
        // it with getString.
        checkAndNotifyDoctorChange(String.valueOf(doctorId));
        e.putString(DOCTOR_INFO_JSON, doctorInfoJson);
        e.putString(DOCTOR_ID, "" + doctorId);
        e.putString(SIGNED_STATUS, signed_status);
        e.putString(HOSPITAL_ID, hospitalId);
        e.putString(FIRST_ST_DEPART_ID, firstStDepartId);
        e.putBoolean(IS_REVISIT_PRESCRIBE_ISV_DOCTOR, isRevisitPrescribeIsvDoctor);
        e.putLong(TB_USER_ID, tbId);
        e.apply();
    }


    /**
     * The four department keys are written together; clearInfo leaves them as they are.
     */
    public void saveDepartInfo(String departName,String secondStDepartName,String firstStDepartName,String secondStDepartId){
        SharedPreferences.Editor e = mSharedPreference.edit();
        e.putString(DEPART_NAME, departName);
        e.putString(SECOND_DEPART_NAME, secondStDepartName);
        e.putString(SECOND_DEPART_ID, secondStDepartId);
        e.putString(FIRST_DEPART_NAME, firstStDepartName);
        e.apply();
    }

    public String getDepartName(){
        return mSharedPreference.getString(DEPART_NAME,"");
    }

    public String getSecondStDepartName(){
        return mSharedPreference.getString(SECOND_DEPART_NAME,"");
    }

    public String getSecondStDepartId(){
        return mSharedPreference.getString(SECOND_DEPART_ID,"");
    }


    public String getFirstStDepartName(){
        return mSharedPreference.getString(FIRST_DEPART_NAME,"");
    }


    /**
     * Resets profile keys to "", false, and -1 for the user id, so getTbUserId then returns -1
     * rather than its default 0. Emptying the cached JSON lets the next saveInfo write even with
     * the same JSON as before. Name and picture URL keys are left as stored.
     */
    public void clearInfo(){
        mDoctorInfoJson = "";
        SharedPreferences.Editor e = mSharedPreference.edit();
        e.putString(DOCTOR_INFO_JSON, "");
        e.putString(DOCTOR_ID, "");
        e.putString(SIGNED_STATUS, "");
        e.putString(HOSPITAL_ID, "");
        e.putString(FIRST_ST_DEPART_ID, "");
        e.putBoolean(IS_REVISIT_PRESCRIBE_ISV_DOCTOR, false);
        e.putLong(TB_USER_ID, -1);
        e.putString(DOCTOR_ORG_TYPE, "");
        e.putString(DOCTOR_SETTLE_PATTERN, "");
        e.putString(DOCTOR_ORG_SHORT_NAME, "");
        e.putString(DOCTOR_ORG_SERVICE_PHONE, "");
        e.putString(WORKING_MODE, "");
        e.apply();

    }

    public void saveWorkingMode(String workingMode) {
        SharedPreferences.Editor e = mSharedPreference.edit();
        e.putString(WORKING_MODE, workingMode);
        e.apply();
    }

    /**
     * Checks before writing, while the old id is still stored.
     */
    public void saveDoctorId(String doctorId) {
        checkAndNotifyDoctorChange(doctorId);
        SharedPreferences.Editor e = mSharedPreference.edit();
        e.putString(DOCTOR_ID, doctorId);
        e.apply();
    }

    /**
     * Stores its argument, named doctorId, under the first-level department key.
     */
    public void saveFirstStDepartId(String doctorId) {
        SharedPreferences.Editor e = mSharedPreference.edit();
        e.putString(FIRST_ST_DEPART_ID, doctorId);
        e.apply();
    }

    public void saveIsRevisitPrescribeIsvDoctor(boolean isRevisitPrescribeIsvDoctor) {
        SharedPreferences.Editor e = mSharedPreference.edit();
        e.putBoolean(IS_REVISIT_PRESCRIBE_ISV_DOCTOR, isRevisitPrescribeIsvDoctor);
        e.apply();
    }


    /**
     * Static but reads the static handle, which is null until getInstance runs and again after
     * onDestroy.
     */
    public static String getDoctorInfoJson() {

        return mSharedPreference.getString(DOCTOR_INFO_JSON, "");
    }

    public String getDoctorId() {


        return mSharedPreference.getString(DOCTOR_ID, "");
    }

    public String getWorkingMode() {


        return mSharedPreference.getString(WORKING_MODE, "");
    }

    public String getDoctorName() {
        return mSharedPreference.getString(DOCTOR_NAME, "");
    }

    public String getDoctorPicUrl() {
        return mSharedPreference.getString(DOCTOR_PIC_URL, "");
    }

    public String getDoctorOrgType() {
        return mSharedPreference.getString(DOCTOR_ORG_TYPE, "");
    }

    public String getDoctorSettlePattern() {
        return mSharedPreference.getString(DOCTOR_SETTLE_PATTERN, "");
    }

    public String getDoctorOrgShortName() {
        return mSharedPreference.getString(DOCTOR_ORG_SHORT_NAME, "");
    }

    public String getDoctorOrgServicePhone() {
        return mSharedPreference.getString(DOCTOR_ORG_SERVICE_PHONE, "");
    }

    /**
     * If the key holds an int, getString throws ClassCastException and the int is read instead:
     * stored 2 gives "2", a negative value gives "".
     */
    public String getSignedStatus() {
        String status = "";
        try{
            status = mSharedPreference.getString(SIGNED_STATUS, "");
        }catch (ClassCastException ce){
            int temp = mSharedPreference.getInt(SIGNED_STATUS, -1);
            if(temp >= 0) status = String.valueOf(temp);
        }
        return status;
    }

    public String getHospitalIdId() {
        return mSharedPreference.getString(HOSPITAL_ID, "");
    }

    public String getFirstStDepartId() {
        return mSharedPreference.getString(FIRST_ST_DEPART_ID, "");
    }

    public boolean isRevisitPrescribeIsvDoctor() {
        return mSharedPreference.getBoolean(IS_REVISIT_PRESCRIBE_ISV_DOCTOR, false);
    }

    /**
     * All flags live in one JSON object under PERF_BOOLEAN_MAP; each call reads, updates and
     * rewrites the whole map, e.g. {"a":true} with ("b", false) becomes {"a":true,"b":false}.
     * commit writes synchronously, unlike the apply calls elsewhere. If stored JSON parses to
     * null, nothing is written.
     */
    public void saveBooleanWithKey(String key, boolean value) {
        String map = mSharedPreference.getString(PERF_BOOLEAN_MAP, "");
        Gson gson = new Gson();
        SharedPreferences.Editor e = mSharedPreference.edit();
        if (TextUtils.isEmpty(map)) {
            HashMap<String, Boolean> bMap = new HashMap<String, Boolean>();
            bMap.put(key, value);

            e.putString(PERF_BOOLEAN_MAP, gson.toJson(bMap));
            e.commit();
        } else {
            // The TypeToken carries the generic type so Gson builds a HashMap<String, Boolean>.
            HashMap<String,Boolean> bMap = gson.fromJson(map, new TypeToken<HashMap<String, Boolean>>() {}.getType());
            if (bMap != null) {
                bMap.put(key, value);
                e.putString(PERF_BOOLEAN_MAP, gson.toJson(bMap));
                e.commit();
            }
        }
    }

    /**
     * defaultValue is returned when no map is stored, the map parses to null, or the key is
     * absent.
     */
    public boolean getBooleanWithKey(String key, boolean defaultValue) {
        String map = mSharedPreference.getString(PERF_BOOLEAN_MAP, "");
        Gson gson = new Gson();
        if (TextUtils.isEmpty(map)) {
            return defaultValue;
        } else {
            HashMap<String,Boolean> bMap = gson.fromJson(map, new TypeToken<HashMap<String, Boolean>>() {}.getType());
            if (bMap != null) {
                Boolean rBoolean = bMap.get(key);
                if (rBoolean != null) {
                    return rBoolean;
                } else {
                    return defaultValue;
                }
            } else {
                return defaultValue;
            }
        }
    }

    /**
     * Returns 0 when never saved.
     */
    public long getTbUserId() {
        return mSharedPreference.getLong(TB_USER_ID, 0);
    }

    public static void onDestroy() {
        mSharedPreference = null;
        mDoctorStorage = null;
    }

    /**
     * Broadcasts only for a non-null id that differs from the stored one; with nothing stored the
     * comparison is against "", so any non-empty id triggers it.
     */
    private void checkAndNotifyDoctorChange(String doctorId) {
        String currentDoctorId = getDoctorId();

        if (null != doctorId && !doctorId.equals(currentDoctorId)) {
            Intent intent = new Intent(ACTION_DOCTOR_ID_CHANGE);
            intent.putExtra("doctorId", doctorId);
            LocalBroadcastManager.getInstance(GlobalConfig.getApplication()).sendBroadcast(intent);
        }
    }

}
