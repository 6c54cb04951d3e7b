/*
 * Bundles four related records, a Unit, a SubsidyCard, a SubsidyAgreement and a SubsidyClaim, into
 * one Parcelable so they travel together. writeToParcel writes each with writeParcelable, which
 * records the class name before the contents, and the Parcel constructor reads them back in the
 * same order with readParcelable, passing each class's loader so the named class and its CREATOR
 * can be found.
 */
package com.example.administrator.prinolix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SubsidyCards implements Parcelable {
    /**
     * Here unitcode holds a Unit object, whereas SubsidyCard and SubsidyClaim keep their own
     * unitcode as a String. Any of the four may be null: writeParcelable writes a null marker and
     * readParcelable returns null for it.
     */
    private Unit unitcode;
    private SubsidyCard InsCodeDetail;
    private SubsidyAgreement InsAgreement;
    private SubsidyClaim InsClaim;



    public SubsidyCards(){
    }

    public SubsidyCards(Unit unitcode, SubsidyCard insCodeDetail, SubsidyAgreement insAgreement, SubsidyClaim insClaim) {
        this.unitcode = unitcode;
        InsCodeDetail = insCodeDetail;
        InsAgreement = insAgreement;
        InsClaim = insClaim;
    }

    /**
     * Reads must follow the write order; swapping two of these lines would hand one record's data
     * to another class.
     */
    protected SubsidyCards(Parcel in) {
        unitcode = in.readParcelable(Unit.class.getClassLoader());
        InsCodeDetail = in.readParcelable(SubsidyCard.class.getClassLoader());
        InsAgreement = in.readParcelable(SubsidyAgreement.class.getClassLoader());
        InsClaim = in.readParcelable(SubsidyClaim.class.getClassLoader());
    }

    public static final Creator<SubsidyCards> CREATOR = new Creator<SubsidyCards>() {
        @Override
        public SubsidyCards createFromParcel(Parcel in) {
            return new SubsidyCards(in);
        }

        @Override
        public SubsidyCards[] newArray(int size) {
            return new SubsidyCards[size];
        }
    };

    public Unit getUnitcode() {
        return unitcode;
    }

    public void setUnitcode(Unit unitcode) {
        this.unitcode = unitcode;
    }

    public SubsidyCard getInsCodeDetail() {
        return InsCodeDetail;
    }

    public void setInsCodeDetail(SubsidyCard insCodeDetail) {
        InsCodeDetail = insCodeDetail;
    }

    public SubsidyAgreement getInsAgreement() {
        return InsAgreement;
    }

    public void setInsAgreement(SubsidyAgreement insAgreement) {
        InsAgreement = insAgreement;
    }

    public SubsidyClaim getInsClaim() {
        return InsClaim;
    }

    public void setInsClaim(SubsidyClaim insClaim) {
        InsClaim = insClaim;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(unitcode, flags);
        dest.writeParcelable(InsCodeDetail, flags);
        dest.writeParcelable(InsAgreement, flags);
        dest.writeParcelable(InsClaim, flags);
    }
}
