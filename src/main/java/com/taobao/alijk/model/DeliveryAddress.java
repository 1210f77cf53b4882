/*
 * Holds one delivery address as a plain data object that can be passed between Android components
 * in a Parcel. writeToParcel writes every field in a fixed order, and the protected Parcel
 * constructor reads them back in the same order; CREATOR calls that constructor when a Parcel is
 * unmarshalled. Nullable number fields go through writeValue and readValue so that null survives,
 * and booleans travel as single bytes. The public no-argument constructor and the setters build an
 * instance field by field.
 */
package com.taobao.alijk.model;

import android.os.Parcel;
import android.os.Parcelable;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 地址信息
 */
public class DeliveryAddress implements Parcelable, IMTOPDataObject {

    private String Id; //	收货地址ID
    private String name; //	姓名
    private String citycode; //	城市编码
    private String cityName;
    private String address; //	地址快捷信息
    private String detailAddr; //	地址详细信息
    private String mobile; //	手机号码
    private String defaulted; //	是否是默认地址 1:是
    private long createTime; //	收货地址创建时间
    private long modifyTime; //	收货地址修改时间
    /**
     * Boxed, so an unknown coordinate can be null. That is why writeToParcel uses writeValue for
     * both coordinates.
     */
    private Double latitude; //	纬度
    private Double longitude; //	经度
    private int confidence;
    /**
     * Boxed like the coordinates and parceled with writeValue, so null stays distinct from any
     * number.
     */
    private Integer inDeliveryArea; // 配送范围
    private boolean mIsPoi = false;

    /**
     * Public and parceled like the other fields, so a selection made on one side survives a Parcel
     * round trip.
     */
    public boolean _UserSelected = false;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getDetailAddr() {
        return detailAddr;
    }

    public void setDetailAddr(String detailAddr) {
        this.detailAddr = detailAddr;
    }

    public String getDefaulted() {
        return defaulted;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public DeliveryAddress() {
    }

    public String getName() {
        return name;
    }

    public String getCitycode() {
        return citycode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Only the exact string "1" counts as default. null, "0", " 1" and "true" all give false.
     */
    public boolean isDefaulted() {
        if ("1".equals(defaulted)) {
            return true;
        }
        return false;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format. The Parcel constructor must read the same types
        // in the same order, so adding, removing or reordering a field needs the same change in
        // both places; otherwise every later field is read from the wrong bytes.
        dest.writeString(this.Id);
        dest.writeString(this.name);
        dest.writeString(this.citycode);
        dest.writeString(this.cityName);
        dest.writeString(this.address);
        dest.writeString(this.detailAddr);
        dest.writeString(this.mobile);
        dest.writeString(this.defaulted);
        // writeValue writes a type tag before the number, or only a null tag. These fields must
        // therefore be read with readValue, not readDouble.
        dest.writeValue(this.latitude);
        dest.writeValue(this.longitude);
        dest.writeLong(this.createTime);
        dest.writeLong(this.modifyTime);
        dest.writeInt(this.confidence);
        dest.writeValue(this.inDeliveryArea);
        dest.writeByte(mIsPoi ? (byte) 1 : (byte) 0);
        dest.writeByte(_UserSelected ? (byte) 1 : (byte) 0);
    }

    protected DeliveryAddress(Parcel in) {
        this.Id = in.readString();
        this.name = in.readString();
        this.citycode = in.readString();
        this.cityName = in.readString();
        this.address = in.readString();
        this.detailAddr = in.readString();
        this.mobile = in.readString();
        this.defaulted = in.readString();
        // readValue returns null when null was written, so a missing coordinate stays null after
        // the round trip.
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.longitude = (Double) in.readValue(Double.class.getClassLoader());
        this.createTime = in.readLong();
        this.modifyTime = in.readLong();
        this.confidence = in.readInt();
        this.inDeliveryArea = (Integer) in.readValue(Integer.class.getClassLoader());
        // Any non-zero byte reads as true; writeToParcel only writes 0 or 1.
        this.mIsPoi = in.readByte() != 0;
        this._UserSelected = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel, and newArray
     * lets it allocate typed arrays.
     */
    public static final Parcelable.Creator<DeliveryAddress> CREATOR = new Parcelable.Creator<DeliveryAddress>() {
        @Override
        public final DeliveryAddress createFromParcel(Parcel in) {
            return new DeliveryAddress(in);
        }

        @Override
        public final DeliveryAddress[] newArray(int size) {
            return new DeliveryAddress[size];
        }
    };

    public void setName(String name) {
        this.name = name;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setDefaulted(String defaulted) {
        this.defaulted = defaulted;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    /** 定位信度 */
    public int getConfidence() {
        return confidence;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    public boolean ismIsPoi() {
        return mIsPoi;
    }

    public void setmIsPoi(boolean mIsPoi) {
        this.mIsPoi = mIsPoi;
    }

    public Integer getInDeliveryArea() {
        return inDeliveryArea;
    }

    public void setInDeliveryArea(Integer inDeliveryArea) {
        this.inDeliveryArea = inDeliveryArea;
    }
}
