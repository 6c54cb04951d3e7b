/*
 * Holds one card record as thirty-four mutable fields, mostly Strings with several ints, and lets
 * Android pass it between components inside a Parcel. Values can be set through the full-argument
 * constructor, through the setters or by writing the public fields directly. writeToParcel
 * flattens every field in a fixed order, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order, so the two lists must stay aligned. No method checks,
 * converts or derives any value; what goes in comes out unchanged.
 */
package com.example.administrator.prinolix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implementing Parcelable requires describeContents, writeToParcel and a public static field named
 * exactly CREATOR, which the framework looks up by that name when it rebuilds an instance.
 */
public class SubsidyCard implements Parcelable {
    /**
     * icode through dealer are the first fourteen values in the Parcel layout; their order here
     * happens to match, but only the order inside writeToParcel and the Parcel constructor counts.
     */
    public String icode; //激活码
    public String personcode; //业务员代码
    public String unitcode; //保险公司代码
    /**
     * The id fields and the slots insa, insb and insc are plain ints, so after the no-argument
     * constructor an unset one reads as 0 rather than null.
     */
    public int insagreementid; //保险协议id
    public int brandid; //品牌id
    public String brand; //品牌
    public int seriesid; //车系id
    public String serires; //车系
    public int insa;//保险a
    public String acode;//保险代码a
    public int insb;//保险b
    public String bcode;//保险代码b
    public int insc;//保险c
    public String dealer;//激活经销商

    /**
     * Each accessor returns or assigns its field with no check and no copy; since the fields are
     * also public, a value written directly is what the getter returns, and the reverse.
     */
    public String getIcode() {
        return icode;
    }

    public void setIcode(String icode) {
        this.icode = icode;
    }

    public String getPersoncode() {
        return personcode;
    }

    public void setPersoncode(String personcode) {
        this.personcode = personcode;
    }

    public String getUnitcode() {
        return unitcode;
    }

    public void setUnitcode(String unitcode) {
        this.unitcode = unitcode;
    }

    public int getInsagreementid() {
        return insagreementid;
    }

    public void setInsagreementid(int insagreementid) {
        this.insagreementid = insagreementid;
    }

    public int getBrandid() {
        return brandid;
    }

    public void setBrandid(int brandid) {
        this.brandid = brandid;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public int getSeriesid() {
        return seriesid;
    }

    public void setSeriesid(int seriesid) {
        this.seriesid = seriesid;
    }

    /**
     * These accessors are named getSeries and setSeries but read and write the field serires; the
     * Parcel code uses serires directly, so both paths touch the same value.
     */
    public String getSeries() {
        return serires;
    }

    public void setSeries(String serires) {
        this.serires = serires;
    }

    public int getInsa() {
        return insa;
    }

    public void setInsa(int insa) {
        this.insa = insa;
    }

    public String getAcode() {
        return acode;
    }

    public void setAcode(String acode) {
        this.acode = acode;
    }

    public int getInsb() {
        return insb;
    }

    public void setInsb(int insb) {
        this.insb = insb;
    }

    public String getBcode() {
        return bcode;
    }

    public void setBcode(String bcode) {
        this.bcode = bcode;
    }

    public int getInsc() {
        return insc;
    }

    public void setInsc(int insc) {
        this.insc = insc;
    }

    public String getDealer() {
        return dealer;
    }

    public void setDealer(String dealer) {
        this.dealer = dealer;
    }

    /**
     * These accessors use fields declared further down, from policyno onward; Java resolves
     * members regardless of where they are declared, so their position has no effect.
     */
    public String getPolicyno() {
        return policyno;
    }

    public void setPolicyno(String policyno) {
        this.policyno = policyno;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUsercert() {
        return usercert;
    }

    public void setUsercert(String usercert) {
        this.usercert = usercert;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUseridnumber() {
        return useridnumber;
    }

    public void setUseridnumber(String useridnumber) {
        this.useridnumber = useridnumber;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getInvoicepic() {
        return invoicepic;
    }

    public void setInvoicepic(String invoicepic) {
        this.invoicepic = invoicepic;
    }

    /**
     * Amounts are ints with no scaling or rounding here: whatever unit the supplier used is
     * carried through as is, and a value beyond the int range cannot be stored.
     */
    public int getAminmoney() {
        return aminmoney;
    }

    public void setAminmoney(int aminmoney) {
        this.aminmoney = aminmoney;
    }

    public int getApaymoney() {
        return apaymoney;
    }

    public void setApaymoney(int apaymoney) {
        this.apaymoney = apaymoney;
    }

    public int getMinmoney() {
        return minmoney;
    }

    public void setMinmoney(int minmoney) {
        this.minmoney = minmoney;
    }

    public int getPaymoney() {
        return paymoney;
    }

    public void setPaymoney(int paymoney) {
        this.paymoney = paymoney;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Times are kept as raw strings; nothing in this class parses or compares them, so any format
     * passes through unchanged.
     */
    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getServicetime() {
        return servicetime;
    }

    public void setServicetime(String servicetime) {
        this.servicetime = servicetime;
    }

    public String getSortcode() {
        return sortcode;
    }

    public void setSortcode(String sortcode) {
        this.sortcode = sortcode;
    }

    /**
     * Second half of the Parcel layout, written from policyno down to sortcode; moving these
     * declarations changes nothing, but changing their order in writeToParcel without doing the
     * same in the Parcel constructor would.
     */
    public String  policyno; //保单编号
    public String status; //状态
    public String user; //激活用户
    public String usercert; //证件号
    public String username;//用户姓名
    public String useridnumber;//车主身份证正反面
    public String vin;//VIN
    public String mobile;//激活用户手机号
    public String invoicepic;//付款凭证
    public int aminmoney;//a保额
    public int apaymoney;//a保费
    public int minmoney;//c保额
    public int paymoney;//c保费
    public String service;//上门服务h5
    public int value;
    public String ctime;//时间
    public String starttime;//开通时间
    public String endtime;//失效时间
    public String servicetime;//服务器当前时间
    public String sortcode;
    /**
     * Leaves every String null and every int 0, for code that then fills the object through
     * setters or fields.
     */
    public SubsidyCard(){

    }
    /**
     * Copies all thirty-four values positionally; many neighbouring parameters share a type, so
     * swapping two String arguments still compiles and stores each in the other's field.
     */
    public SubsidyCard(String icode, String personcode, String unitcode, int insagreementid, int brandid, String brand, int seriesid, String serires, int insa, String acode, int insb, String bcode, int insc, String dealer, String policyno, String status, String user, String usercert, String username, String useridnumber, String vin, String mobile, String invoicepic, int aminmoney, int apaymoney, int minmoney, int paymoney, String service, int value, String ctime, String starttime, String endtime, String servicetime, String sortcode) {
        this.icode = icode;
        this.personcode = personcode;
        this.unitcode = unitcode;
        this.insagreementid = insagreementid;
        this.brandid = brandid;
        this.brand = brand;
        this.seriesid = seriesid;
        this.serires = serires;
        this.insa = insa;
        this.acode = acode;
        this.insb = insb;
        this.bcode = bcode;
        this.insc = insc;
        this.dealer = dealer;
        this.policyno = policyno;
        this.status = status;
        this.user = user;
        this.usercert = usercert;
        this.username = username;
        this.useridnumber = useridnumber;
        this.vin = vin;
        this.mobile = mobile;
        this.invoicepic = invoicepic;
        this.aminmoney = aminmoney;
        this.apaymoney = apaymoney;
        this.minmoney = minmoney;
        this.paymoney = paymoney;
        this.service = service;
        this.value = value;
        this.ctime = ctime;
        this.starttime = starttime;
        this.endtime = endtime;
        this.servicetime = servicetime;
        this.sortcode = sortcode;
    }

    /**
     * Rebuilds an instance by reading in exactly the order writeToParcel wrote, starting String,
     * String, String, int, int, String, int, String. A read one step out of line would consume
     * another field's bytes and shift every later read, so a field added or moved must change here
     * and in writeToParcel together.
     */
    protected SubsidyCard(Parcel in) {
        icode = in.readString();
        personcode = in.readString();
        unitcode = in.readString();
        insagreementid = in.readInt();
        brandid = in.readInt();
        brand = in.readString();
        seriesid = in.readInt();
        serires = in.readString();
        insa = in.readInt();
        acode = in.readString();
        insb = in.readInt();
        bcode = in.readString();
        insc = in.readInt();
        dealer = in.readString();
        policyno = in.readString();
        status = in.readString();
        user = in.readString();
        usercert = in.readString();
        username = in.readString();
        useridnumber = in.readString();
        vin = in.readString();
        mobile = in.readString();
        invoicepic = in.readString();
        aminmoney = in.readInt();
        apaymoney = in.readInt();
        minmoney = in.readInt();
        paymoney = in.readInt();
        service = in.readString();
        value = in.readInt();
        ctime = in.readString();
        starttime = in.readString();
        endtime = in.readString();
        servicetime = in.readString();
        sortcode = in.readString();
    }

    /**
     * createFromParcel hands the Parcel to the protected constructor; newArray returns an array of
     * the requested size whose slots are all null.
     */
    public static final Creator<SubsidyCard> CREATOR = new Creator<SubsidyCard>() {
        @Override
        public SubsidyCard createFromParcel(Parcel in) {
            return new SubsidyCard(in);
        }

        @Override
        public SubsidyCard[] newArray(int size) {
            return new SubsidyCard[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor, which is what this bit mask reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all thirty-four fields in the order the Parcel constructor reads them; flags is not
     * used. writeString accepts null and readString gives null back for it, so unset String fields
     * survive the round trip, while ints always carry a value, 0 if never set.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icode);
        dest.writeString(personcode);
        dest.writeString(unitcode);
        dest.writeInt(insagreementid);
        dest.writeInt(brandid);
        dest.writeString(brand);
        dest.writeInt(seriesid);
        dest.writeString(serires);
        dest.writeInt(insa);
        dest.writeString(acode);
        dest.writeInt(insb);
        dest.writeString(bcode);
        dest.writeInt(insc);
        dest.writeString(dealer);
        dest.writeString(policyno);
        dest.writeString(status);
        dest.writeString(user);
        dest.writeString(usercert);
        dest.writeString(username);
        dest.writeString(useridnumber);
        dest.writeString(vin);
        dest.writeString(mobile);
        dest.writeString(invoicepic);
        dest.writeInt(aminmoney);
        dest.writeInt(apaymoney);
        dest.writeInt(minmoney);
        dest.writeInt(paymoney);
        dest.writeString(service);
        dest.writeInt(value);
        dest.writeString(ctime);
        dest.writeString(starttime);
        dest.writeString(endtime);
        dest.writeString(servicetime);
        dest.writeString(sortcode);
    }
}
