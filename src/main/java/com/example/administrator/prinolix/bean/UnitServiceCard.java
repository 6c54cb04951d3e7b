/*
 * Carries one service card's fields (ids, codes, texts, a url and integer counters) and lets
 * Android pass it between components as a Parcel. writeToParcel writes the fifteen fields in a
 * fixed order and the Parcel constructor, reached through CREATOR, reads them back in exactly that
 * order; the two lists must stay aligned field for field and type for type. The remaining members
 * are plain getters and setters with no checks.
 */
package com.example.administrator.prinolix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UnitServiceCard implements Parcelable {
    private int id;
    private String code;
    private int type;
    private String unitcode;
    private String icon;
    private String servicename;
    private String servicetip;
    private String servicemsg;
    private String serviceurl;
    private int value;
    private int effstatus;
    private int status;
    private int classtype;
    private int money;
    private int num;

    /**
     * Leaves every int at 0 and every String at null; writeString and readString carry null
     * strings through the parcel.
     */
    public UnitServiceCard() {
    }

    /**
     * Assigns all fifteen fields from arguments in declaration order, the same order the parcel
     * methods use.
     */
    public UnitServiceCard(int id, String code, int type, String unitcode, String icon, String servicename, String servicetip, String servicemsg, String serviceurl, int value, int effstatus, int status, int classtype, int money, int num) {
        this.id = id;
        this.code = code;
        this.type = type;
        this.unitcode = unitcode;
        this.icon = icon;
        this.servicename = servicename;
        this.servicetip = servicetip;
        this.servicemsg = servicemsg;
        this.serviceurl = serviceurl;
        this.value = value;
        this.effstatus = effstatus;
        this.status = status;
        this.classtype = classtype;
        this.money = money;
        this.num = num;
    }

    /**
     * Reads are positional: a Parcel keeps no field names, so each call consumes the next value
     * written. If writeToParcel wrote code before id, the int read for id would take data meant
     * for code and every later field would shift.
     */
    protected UnitServiceCard(Parcel in) {
        id = in.readInt();
        code = in.readString();
        type = in.readInt();
        unitcode = in.readString();
        icon = in.readString();
        servicename = in.readString();
        servicetip = in.readString();
        servicemsg = in.readString();
        serviceurl = in.readString();
        value = in.readInt();
        effstatus = in.readInt();
        status = in.readInt();
        classtype = in.readInt();
        money = in.readInt();
        num = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild instances; createFromParcel delegates
     * to the Parcel constructor.
     */
    public static final Creator<UnitServiceCard> CREATOR = new Creator<UnitServiceCard>() {
        @Override
        public UnitServiceCard createFromParcel(Parcel in) {
            return new UnitServiceCard(in);
        }

        @Override
        public UnitServiceCard[] newArray(int size) {
            return new UnitServiceCard[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUnitcode() {
        return unitcode;
    }

    public void setUnitcode(String unitcode) {
        this.unitcode = unitcode;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getServicename() {
        return servicename;
    }

    public void setServicename(String servicename) {
        this.servicename = servicename;
    }

    public String getServicetip() {
        return servicetip;
    }

    public void setServicetip(String servicetip) {
        this.servicetip = servicetip;
    }

    public String getServicemsg() {
        return servicemsg;
    }

    public void setServicemsg(String servicemsg) {
        this.servicemsg = servicemsg;
    }

    public String getServiceurl() {
        return serviceurl;
    }

    public void setServiceurl(String serviceurl) {
        this.serviceurl = serviceurl;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getEffstatus() {
        return effstatus;
    }

    public void setEffstatus(int effstatus) {
        this.effstatus = effstatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getClasstype() {
        return classtype;
    }

    public void setClasstype(int classtype) {
        this.classtype = classtype;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Returns 0 because no field is a file descriptor, the only case that needs a flag here.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(code);
        dest.writeInt(type);
        dest.writeString(unitcode);
        dest.writeString(icon);
        dest.writeString(servicename);
        dest.writeString(servicetip);
        dest.writeString(servicemsg);
        dest.writeString(serviceurl);
        dest.writeInt(value);
        dest.writeInt(effstatus);
        dest.writeInt(status);
        dest.writeInt(classtype);
        dest.writeInt(money);
        dest.writeInt(num);
    }
}
