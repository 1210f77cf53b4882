/*
 * Records update-flow statistics through AppMonitor. regist declares one count measure and
 * fourteen dimension keys under a fixed page and monitor pair, and sendData commits events against
 * that same pair. The two methods share the hasRegist flag, so regist must finish without throwing
 * before sendData records anything; until then, events are dropped silently. Each event copies its
 * values from a PublishUtRequest, puts a dash placeholder in place of null values and stamps the
 * current local time. Both methods read the dimension names from the same instance fields, so the
 * keys committed match the keys registered.
 */
package com.alibaba.emas.publish.channel.ut;

import android.annotation.SuppressLint;

import com.alibaba.emas.publish.Constants;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

/**
 * 更新统计的ut监控
 */
public class PublishUtService {
    /**
     * Pattern used by formatter below; it renders the upload time as a 19-character local
     * timestamp on a 24-hour clock.
     */
    protected static String DATE_TO_STRING_DETAIAL_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Sole measure name; sendData sets it to 1.0 for each event, so summing it gives the number of
     * events.
     */
    private final String metricCount = "updateCount";

    //Dimension key
    public String dimSourceName = "source";
    /**
     * These name fields are public and not final, so reassigning one between regist and sendData
     * would commit a key outside the registered dimension set.
     */
    public String dimProductIdName = "productId";
    public String dimApplicationIdName = "applicationId";
    public String dimBatchIdName = "batchId";
    private final String dimBizName = "biz";
    private final String dimNoticeTypeName = "noticeType";
    private final String dimStageName = "stage";
    private final String dimActionName = "action";
    private final String dimTimeName = "uploadTime";
    private final String dimHashCodeName = "hashCode";
    private final String dimHitHashBatchName = "hitHashBatch";
    private final String dimSuccessName = "isSuccess";
    private final String dimErrorCodeName = "errorCode";
    private final String dimErrorMsgName = "errorMsg";
    /**
     * Written in place of a null request value, and in place of the time when formatting fails or
     * yields an empty string, so every dimension except source always gets a non-null value.
     */
    private final String emptyDimValue = "-";

    /**
     * Set only after AppMonitor.register returns; if register throws, the flag stays false and
     * sendData drops every event.
     */
    private Boolean hasRegist = false;

    @SuppressLint("SimpleDateFormat")
    protected SimpleDateFormat formatter = new SimpleDateFormat(DATE_TO_STRING_DETAIAL_PATTERN);

    /**
     * 注册ut监控
     * 
     * @throws Exception
     */
    public void regist() throws Exception {

        //定义measure
        HashSet<String> measureNames = new HashSet<String>();
        measureNames.add(metricCount);
        MeasureSet measureSet = MeasureSet.create(measureNames);

        //定义它的整个的dimension
        HashSet<String> dimensions = new HashSet<String>();
        dimensions.add(dimSourceName);
        dimensions.add(dimProductIdName);
        dimensions.add(dimApplicationIdName);
        dimensions.add(dimBatchIdName);
        dimensions.add(dimBizName);
        dimensions.add(dimNoticeTypeName);
        dimensions.add(dimStageName);
        dimensions.add(dimActionName);
        dimensions.add(dimTimeName);
        dimensions.add(dimHashCodeName);
        dimensions.add(dimHitHashBatchName);
        dimensions.add(dimSuccessName);
        dimensions.add(dimErrorCodeName);
        dimensions.add(dimErrorMsgName);

        DimensionSet dimensionSet = DimensionSet.create(dimensions);

        // The page and monitor constants here must match the pair used by the commit in sendData,
        // which ties the committed events to this declaration.
        AppMonitor.register(Constants.ut_page_update, Constants.ut_monitor_update, measureSet, dimensionSet, true);
        hasRegist = true;
    }

    /**
     * 发送更新统计
     * 
     * @throws Exception
     */
    public void sendData(PublishUtRequest request) throws Exception {
        // Before a successful regist, this guard makes sendData return without committing or
        // reporting anything.
        if (!hasRegist) {
            return;
        }
        MeasureValueSet valueSet = MeasureValueSet.create();
        valueSet.setValue(metricCount, 1.0);

        DimensionValueSet dimensionValueSet = DimensionValueSet.create();
        // Source is the one dimension passed through without a null check, so a null
        // dimSourceValue reaches AppMonitor unchanged.
        dimensionValueSet.setValue(dimSourceName, request.dimSourceValue);

        // Example: a request with productId set and batchId null commits the real productId but
        // "-" for batchId.
        if(request.dimProductIdValue != null){
            dimensionValueSet.setValue(dimProductIdName, request.dimProductIdValue);
        }else {
            dimensionValueSet.setValue(dimProductIdName, emptyDimValue);
        }
        if(request.dimApplicationIdValue != null){
            dimensionValueSet.setValue(dimApplicationIdName, request.dimApplicationIdValue);
        }else {
            dimensionValueSet.setValue(dimApplicationIdName, emptyDimValue);
        }
        if(request.dimBatchIdValue != null){
            dimensionValueSet.setValue(dimBatchIdName, request.dimBatchIdValue);
        }else {
            dimensionValueSet.setValue(dimBatchIdName, emptyDimValue);
        }
        if(request.dimBizValue != null){
            dimensionValueSet.setValue(dimBizName, request.dimBizValue);
        }else {
            dimensionValueSet.setValue(dimBizName, emptyDimValue);
        }
        if(request.dimNoticeTypeValue != null){
            dimensionValueSet.setValue(dimNoticeTypeName, request.dimNoticeTypeValue);
        }else {
            dimensionValueSet.setValue(dimNoticeTypeName, emptyDimValue);
        }
        if(request.dimStageValue != null){
            dimensionValueSet.setValue(dimStageName, request.dimStageValue);
        }else {
            dimensionValueSet.setValue(dimStageName, emptyDimValue);
        }
        if(request.dimActionValue != null){
            dimensionValueSet.setValue(dimActionName, request.dimActionValue);
        }else {
            dimensionValueSet.setValue(dimActionName, emptyDimValue);
        }

        //设置时间
        String time = null;
        // A formatting failure is only printed, and the upload time then falls back to the
        // placeholder below.
        try {
            Date date = new Date();
            time = formatter.format(date);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        if(time != null && time.length() > 0){
            dimensionValueSet.setValue(dimTimeName, time);
        }else {
            dimensionValueSet.setValue(dimTimeName, emptyDimValue);
        }

        if(request.dimHashCodeValue != null){
            dimensionValueSet.setValue(dimHashCodeName, request.dimHashCodeValue);
        }else {
            dimensionValueSet.setValue(dimHashCodeName, emptyDimValue);
        }
        if(request.dimHitHashBatchValue != null){
            dimensionValueSet.setValue(dimHitHashBatchName, request.dimHitHashBatchValue);
        }else {
            dimensionValueSet.setValue(dimHitHashBatchName, emptyDimValue);
        }
        if(request.dimSuccessValue != null){
            dimensionValueSet.setValue(dimSuccessName, request.dimSuccessValue);
        }else {
            dimensionValueSet.setValue(dimSuccessName, emptyDimValue);
        }
        if(request.dimErrorCodeValue != null){
            dimensionValueSet.setValue(dimErrorCodeName, request.dimErrorCodeValue);
        }else {
            dimensionValueSet.setValue(dimErrorCodeName, emptyDimValue);
        }
        if(request.dimErrorMsgValue != null){
            dimensionValueSet.setValue(dimErrorMsgName, request.dimErrorMsgValue);
        }else {
            dimensionValueSet.setValue(dimErrorMsgName, emptyDimValue);
        }

        // Commits one event whose updateCount is 1.0 under the same page and monitor pair that
        // regist declared.
        AppMonitor.Stat.commit(Constants.ut_page_update, Constants.ut_monitor_update, dimensionValueSet, valueSet);
    }

}
