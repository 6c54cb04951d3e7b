/*
 * Bundles a Unit, a ServiceCard and a UnitServiceCard into one Parcelable. writeToParcel writes
 * them with writeParcelable in the order unit, ServiceCard, UnitServiceCard, and the protected
 * Parcel constructor, reached through CREATOR, reads them back in that order with each class's own
 * loader.
 */
package com.example.administrator.prinolix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceCards implements Parcelable {
    public ServiceCards() {
    }

    public Unit getUnit() {
        return unit;
    }

    /**
     * Fills all three members; the no-argument constructor leaves them null.
     */
    public ServiceCards(Unit unit, ServiceCard ServiceCard, UnitServiceCard UnitServiceCard) {
        this.unit = unit;
        this.ServiceCard = ServiceCard;
        this.UnitServiceCard = UnitServiceCard;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public ServiceCard getServiceCard() {
        return ServiceCard;
    }

    public void setServiceCard(ServiceCard ServiceCard) {
        this.ServiceCard = ServiceCard;
    }

    public UnitServiceCard getUnitServiceCard() {
        return UnitServiceCard;
    }

    public void setUnitServiceCard(UnitServiceCard UnitServiceCard) {
        this.UnitServiceCard = UnitServiceCard;
    }

    /**
     * Must read in the same order as writeToParcel; swapping two lines would hand one member's
     * data to another's class loader.
     */
    protected ServiceCards(Parcel in) {
        unit = in.readParcelable(Unit.class.getClassLoader());
        ServiceCard = in.readParcelable(ServiceCard.class.getClassLoader());
        UnitServiceCard = in.readParcelable(UnitServiceCard.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(unit, flags);
        dest.writeParcelable(ServiceCard, flags);
        dest.writeParcelable(UnitServiceCard, flags);
    }

    @Override
    public int describeContents() {
        // 0 means there are no file descriptors among the contents.
        return 0;
    }

    public static final Creator<ServiceCards> CREATOR = new Creator<ServiceCards>() {
        @Override
        public ServiceCards createFromParcel(Parcel in) {
            return new ServiceCards(in);
        }

        @Override
        public ServiceCards[] newArray(int size) {
            return new ServiceCards[size];
        }
    };

    /**
     * Declared after the methods; each is null until set, and a null member is written and read
     * back as null.
     */
    private Unit unit;
    private com.example.administrator.prinolix.bean.ServiceCard ServiceCard;
    private com.example.administrator.prinolix.bean.UnitServiceCard UnitServiceCard;
}
