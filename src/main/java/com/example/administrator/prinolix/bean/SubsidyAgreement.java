/*
 * Parcelable that carries no fields: the Parcel constructor ignores its input and writeToParcel
 * leaves the Parcel untouched, so any two instances are alike after a trip.
 */
package com.example.administrator.prinolix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable part of a card bundle; its neighbours only carry it through a Parcel.
 */
public class SubsidyAgreement implements Parcelable {

    public SubsidyAgreement() {
    }

    protected SubsidyAgreement(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel reading finds this factory by its field name CREATOR; createFromParcel goes through
     * the protected constructor, which reads nothing.
     */
    public static final Creator<SubsidyAgreement> CREATOR = new Creator<SubsidyAgreement>() {
        @Override
        public SubsidyAgreement createFromParcel(Parcel in) {
            return new SubsidyAgreement(in);
        }

        @Override
        public SubsidyAgreement[] newArray(int size) {
            return new SubsidyAgreement[size];
        }
    };
}
