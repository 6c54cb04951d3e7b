/*
 * Parcelable with no state: writeToParcel writes no bytes and the Parcel constructor reads none,
 * so unparcelling gives a new, empty object.
 */
package com.example.administrator.prinolix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable part of a card bundle; its neighbours only carry it through a Parcel.
 */
public class ServicePerson implements Parcelable {

    public ServicePerson() {
    }

    protected ServicePerson(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR when it reads the class from a
     * Parcel; newArray returns an array whose slots are all null.
     */
    public static final Creator<ServicePerson> CREATOR = new Creator<ServicePerson>() {
        @Override
        public ServicePerson createFromParcel(Parcel in) {
            return new ServicePerson(in);
        }

        @Override
        public ServicePerson[] newArray(int size) {
            return new ServicePerson[size];
        }
    };
}
