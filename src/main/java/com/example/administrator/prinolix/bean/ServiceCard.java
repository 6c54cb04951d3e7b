/*
 * A Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so each pass through a Parcel yields a new, empty ServiceCard.
 */
package com.example.administrator.prinolix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable part of a card bundle; its neighbours only carry it through a Parcel.
 */
public class ServiceCard implements Parcelable {

    public ServiceCard() {
    }

    protected ServiceCard(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds objects and arrays of them through CREATOR; its reads must match
     * writeToParcel's writes, in the same order.
     */
    public static final Creator<ServiceCard> CREATOR = new Creator<ServiceCard>() {
        @Override
        public ServiceCard createFromParcel(Parcel in) {
            return new ServiceCard(in);
        }

        @Override
        public ServiceCard[] newArray(int size) {
            return new ServiceCard[size];
        }
    };
}
