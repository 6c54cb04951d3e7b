/*
 * Groups a SubsidyCard, a ServicePerson, a Unit and a SubsidyClaim into one Parcelable so the four
 * can pass through an Android Parcel together. writeToParcel writes each member with
 * writeParcelable in a fixed order, and the protected Parcel constructor, reached through CREATOR,
 * reads them back in that same order using each member class's loader.
 */
package com.example.administrator.prinolix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class InsClaim implements Parcelable {

    private SubsidyCard InsCodeDetail;

    private ServicePerson ServicePerson;

    private Unit Unit;

    private SubsidyClaim InsClaim;

    public InsClaim() {
    }

    public InsClaim(SubsidyCard InsCodeDetail, ServicePerson ServicePerson, Unit Unit, SubsidyClaim InsClaim) {
        this.InsCodeDetail = InsCodeDetail;
        this.ServicePerson = ServicePerson;
        this.Unit = Unit;
        this.InsClaim = InsClaim;
    }

    public SubsidyCard getInsCodeDetail() {
        return InsCodeDetail;
    }

    public void setInsCodeDetail(SubsidyCard InsCodeDetail) {
        this.InsCodeDetail = InsCodeDetail;
    }

    public ServicePerson getServicePerson() {
        return ServicePerson;
    }

    public void setServicePerson(ServicePerson ServicePerson) {
        this.ServicePerson = ServicePerson;
    }

    public Unit getUnit() {
        return Unit;
    }

    public void setUnit(Unit Unit) {
        this.Unit = Unit;
    }

    public SubsidyClaim getInsClaim() {
        return InsClaim;
    }

    public void setInsClaim(SubsidyClaim InsClaim) {
        this.InsClaim = InsClaim;
    }

    /**
     * The read order must match writeToParcel exactly; a member written as null comes back as
     * null.
     */
    protected InsClaim(Parcel in) {
        InsCodeDetail = in.readParcelable(SubsidyCard.class.getClassLoader());
        ServicePerson = in.readParcelable(ServicePerson.class.getClassLoader());
        Unit = in.readParcelable(Unit.class.getClassLoader());
        InsClaim = in.readParcelable(SubsidyClaim.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(InsCodeDetail, flags);
        dest.writeParcelable(ServicePerson, flags);
        dest.writeParcelable(Unit, flags);
        dest.writeParcelable(InsClaim, flags);
    }

    @Override
    public int describeContents() {
        // 0 declares that the written contents hold no file descriptors.
        return 0;
    }

    /**
     * The framework finds this field by name to rebuild single objects and arrays from a Parcel.
     */
    public static final Creator<InsClaim> CREATOR = new Creator<InsClaim>() {
        @Override
        public InsClaim createFromParcel(Parcel in) {
            return new InsClaim(in);
        }

        @Override
        public InsClaim[] newArray(int size) {
            return new InsClaim[size];
        }
    };
}
