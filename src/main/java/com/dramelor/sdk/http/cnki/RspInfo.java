/*
 * Holds a query response made of a start offset, a row count, a processing time, an error code
 * with its message, a description, and the rows, each of which holds named cells. Every value is a
 * public field with a plain getter and setter.
 */
package com.dramelor.sdk.http.cnki;

import java.io.Serializable;
import java.util.List;

public class RspInfo implements Serializable {

    public int Count;
    public String Description;
    /**
     * Nothing in this class interprets ErrorCode; a response whose fields were never set reads 0
     * here and null for the message.
     */
    public int ErrorCode;
    public String ErrorMessage;
    public int ProcessingTime;
    public List<RowInfo> Rows;
    public int Start;

    public int getCount() {
        return Count;
    }

    public String getDescription() {
        return Description;
    }

    public int getErrorCode() {
        return ErrorCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public int getProcessingTime() {
        return ProcessingTime;
    }

    public List<RowInfo> getRows() {
        return Rows;
    }

    public int getStart() {
        return Start;
    }

    public void setCount(int count) {
        Count = count;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setErrorCode(int errorCode) {
        ErrorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public void setProcessingTime(int processingTime) {
        ProcessingTime = processingTime;
    }

    public void setRows(List<RowInfo> rows) {
        Rows = rows;
    }

    public void setStart(int start) {
        Start = start;
    }

    @Override
    public String toString() {
        // Rows is printed through the list's own toString, and RowInfo has no toString of its own.
        // Each row therefore appears as a class name and hash rather than as its cells, and a null
        // list prints as "null".
        return "RspInfo{" +
                "Start=" + Start +
                ", Count=" + Count +
                ", ProcessingTime=" + ProcessingTime +
                ", ErrorCode=" + ErrorCode +
                ", ErrorMessage='" + ErrorMessage + '\'' +
                ", Description='" + Description + '\'' +
                ", Rows=" + Rows +
                '}';
    }
}
