/*
 * Holds one claim record as thirty-nine private fields, thirty-seven Strings and two ints, and
 * carries it across Android components inside a Parcel. Callers fill it through the full
 * constructor or the setters and read it through the getters; no method validates or transforms a
 * value. writeToParcel and the Parcel constructor walk the fields in one shared order ending with
 * shareurl, and CREATOR links the framework to that constructor. Times, dates and picture fields
 * are all plain strings, so their format is whatever the supplier provided.
 */
package com.example.administrator.prinolix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SubsidyClaim implements Parcelable {

    /**
     * Unlike SubsidyCard, the fields here are private, so outside code can reach them only through
     * the constructors and the accessors.
     */
    private String licenseA;
    private String licenseB;
    private String id;
    private String icode;
    private String insnumber;
    /**
     * repairmoney and carid are the only int fields; every other value, id included, is a String
     * that may be null, while these two default to 0.
     */
    private int repairmoney;
    private String personcode;
    private int carid;
    private String unitcode;
    private String servicecode;
    private String insperson;
    private String status;
    private String casedate;
    private String accidentdate;
    private String accidentpics;
    private String policepics;
    private String powerofattorney;
    private String permit;
    private String drivelicense;
    private String invoice;
    private String otherpic;
    private String subunitdate;
    private String submangedate;
    /**
     * The back, fail and cancel stages each keep three strings: a time, a reason type and a
     * reason. They are separate fields, and nothing in this class ties them to one another or to
     * status.
     */
    private String backtime;
    private String backreasontype;
    private String backreason;
    private String failtime;
    private String failreasontype;
    private String failreason;
    private String canceltime;
    private String cancelreasontype;
    private String cancelreason;
    private String firstchecktime;
    private String paytime;
    private String entrytime;
    private String entrypics;
    private String chargeofftime;
    private String chargeoffpics;

    /**
     * shareurl's accessors and field sit after the other fields in the source, yet it is still the
     * last value both written and read, so where it appears in the source does not affect the
     * Parcel layout.
     */
    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    private String shareurl;

    /**
     * Leaves all thirty-seven Strings null and both ints 0.
     */
    public SubsidyClaim() {
    }

    /**
     * Takes the thirty-nine values positionally, in the same order as the Parcel layout. Because
     * thirty-seven of them are Strings, two arguments given in the wrong order still compile and
     * land in each other's fields.
     */
    public SubsidyClaim(String licenseA, String licenseB, String id, String icode, String insnumber, int repairmoney, String personcode, int carid, String unitcode, String servicecode, String insperson, String status, String casedate, String accidentdate, String accidentpics, String policepics, String powerofattorney, String permit, String drivelicense, String invoice, String otherpic, String subunitdate, String submangedate, String backtime, String backreasontype, String backreason, String failtime, String failreasontype, String failreason, String canceltime, String cancelreasontype, String cancelreason, String firstchecktime, String paytime, String entrytime, String entrypics, String chargeofftime, String chargeoffpics, String shareurl) {
        this.licenseA = licenseA;
        this.licenseB = licenseB;
        this.id = id;
        this.icode = icode;
        this.insnumber = insnumber;
        this.repairmoney = repairmoney;
        this.personcode = personcode;
        this.carid = carid;
        this.unitcode = unitcode;
        this.servicecode = servicecode;
        this.insperson = insperson;
        this.status = status;
        this.casedate = casedate;
        this.accidentdate = accidentdate;
        this.accidentpics = accidentpics;
        this.policepics = policepics;
        this.powerofattorney = powerofattorney;
        this.permit = permit;
        this.drivelicense = drivelicense;
        this.invoice = invoice;
        this.otherpic = otherpic;
        this.subunitdate = subunitdate;
        this.submangedate = submangedate;
        this.backtime = backtime;
        this.backreasontype = backreasontype;
        this.backreason = backreason;
        this.failtime = failtime;
        this.failreasontype = failreasontype;
        this.failreason = failreason;
        this.canceltime = canceltime;
        this.cancelreasontype = cancelreasontype;
        this.cancelreason = cancelreason;
        this.firstchecktime = firstchecktime;
        this.paytime = paytime;
        this.entrytime = entrytime;
        this.entrypics = entrypics;
        this.chargeofftime = chargeofftime;
        this.chargeoffpics = chargeoffpics;
        this.shareurl = shareurl;
    }

    /**
     * Reads in write order: five Strings, an int for repairmoney, a String, an int for carid, then
     * only Strings to the end. A field added to one side but not the other makes every later read
     * pick up another field's bytes, and reading past the written data yields default values
     * rather than an error.
     */
    protected SubsidyClaim(Parcel in) {
        licenseA = in.readString();
        licenseB = in.readString();
        id = in.readString();
        icode = in.readString();
        insnumber = in.readString();
        repairmoney = in.readInt();
        personcode = in.readString();
        carid = in.readInt();
        unitcode = in.readString();
        servicecode = in.readString();
        insperson = in.readString();
        status = in.readString();
        casedate = in.readString();
        accidentdate = in.readString();
        accidentpics = in.readString();
        policepics = in.readString();
        powerofattorney = in.readString();
        permit = in.readString();
        drivelicense = in.readString();
        invoice = in.readString();
        otherpic = in.readString();
        subunitdate = in.readString();
        submangedate = in.readString();
        backtime = in.readString();
        backreasontype = in.readString();
        backreason = in.readString();
        failtime = in.readString();
        failreasontype = in.readString();
        failreason = in.readString();
        canceltime = in.readString();
        cancelreasontype = in.readString();
        cancelreason = in.readString();
        firstchecktime = in.readString();
        paytime = in.readString();
        entrytime = in.readString();
        entrypics = in.readString();
        chargeofftime = in.readString();
        chargeoffpics = in.readString();
        shareurl = in.readString();
    }

    /**
     * The framework finds this by the name CREATOR; createFromParcel calls the Parcel constructor
     * and newArray returns an array of the requested size with every slot null.
     */
    public static final Creator<SubsidyClaim> CREATOR = new Creator<SubsidyClaim>() {
        @Override
        public SubsidyClaim createFromParcel(Parcel in) {
            return new SubsidyClaim(in);
        }

        @Override
        public SubsidyClaim[] newArray(int size) {
            return new SubsidyClaim[size];
        }
    };

    /**
     * No field holds a file descriptor, so the content mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used, because every value is a primitive or a String. A null String is written
     * as a marker that readString turns back into null, so unset fields arrive unset.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(licenseA);
        dest.writeString(licenseB);
        dest.writeString(id);
        dest.writeString(icode);
        dest.writeString(insnumber);
        dest.writeInt(repairmoney);
        dest.writeString(personcode);
        dest.writeInt(carid);
        dest.writeString(unitcode);
        dest.writeString(servicecode);
        dest.writeString(insperson);
        dest.writeString(status);
        dest.writeString(casedate);
        dest.writeString(accidentdate);
        dest.writeString(accidentpics);
        dest.writeString(policepics);
        dest.writeString(powerofattorney);
        dest.writeString(permit);
        dest.writeString(drivelicense);
        dest.writeString(invoice);
        dest.writeString(otherpic);
        dest.writeString(subunitdate);
        dest.writeString(submangedate);
        dest.writeString(backtime);
        dest.writeString(backreasontype);
        dest.writeString(backreason);
        dest.writeString(failtime);
        dest.writeString(failreasontype);
        dest.writeString(failreason);
        dest.writeString(canceltime);
        dest.writeString(cancelreasontype);
        dest.writeString(cancelreason);
        dest.writeString(firstchecktime);
        dest.writeString(paytime);
        dest.writeString(entrytime);
        dest.writeString(entrypics);
        dest.writeString(chargeofftime);
        dest.writeString(chargeoffpics);
        dest.writeString(shareurl);
    }

    /**
     * Every getter and setter below only reads or assigns its matching field, with no copy and no
     * check, so they may be called at any time and in any order.
     */
    public String getLicenseA() {
        return licenseA;
    }

    public void setLicenseA(String licenseA) {
        this.licenseA = licenseA;
    }

    public String getLicenseB() {
        return licenseB;
    }

    public void setLicenseB(String licenseB) {
        this.licenseB = licenseB;
    }

    /**
     * id is a String, unlike carid, so comparing ids compares text: "10" and "010" are different
     * values here.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcode() {
        return icode;
    }

    public void setIcode(String icode) {
        this.icode = icode;
    }

    public String getInsnumber() {
        return insnumber;
    }

    public void setInsnumber(String insnumber) {
        this.insnumber = insnumber;
    }

    /**
     * Returns the stored int as is; if nothing set it the result is 0, which cannot be told apart
     * from a real zero.
     */
    public int getRepairmoney() {
        return repairmoney;
    }

    public void setRepairmoney(int repairmoney) {
        this.repairmoney = repairmoney;
    }

    public String getPersoncode() {
        return personcode;
    }

    public void setPersoncode(String personcode) {
        this.personcode = personcode;
    }

    public int getCarid() {
        return carid;
    }

    public void setCarid(int carid) {
        this.carid = carid;
    }

    public String getUnitcode() {
        return unitcode;
    }

    public void setUnitcode(String unitcode) {
        this.unitcode = unitcode;
    }

    public String getServicecode() {
        return servicecode;
    }

    public void setServicecode(String servicecode) {
        this.servicecode = servicecode;
    }

    public String getInsperson() {
        return insperson;
    }

    public void setInsperson(String insperson) {
        this.insperson = insperson;
    }

    /**
     * status is an unconstrained String; this class attaches no meaning to any value and does not
     * change it when other fields change.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The date and time getters from here through chargeofftime return raw strings; how they sort
     * or compare depends on the format the supplier used, which nothing here enforces.
     */
    public String getCasedate() {
        return casedate;
    }

    public void setCasedate(String casedate) {
        this.casedate = casedate;
    }

    public String getAccidentdate() {
        return accidentdate;
    }

    public void setAccidentdate(String accidentdate) {
        this.accidentdate = accidentdate;
    }

    /**
     * Picture and document fields such as accidentpics, policepics and entrypics each hold a
     * single String exactly as given; nothing here splits it into several items.
     */
    public String getAccidentpics() {
        return accidentpics;
    }

    public void setAccidentpics(String accidentpics) {
        this.accidentpics = accidentpics;
    }

    public String getPolicepics() {
        return policepics;
    }

    public void setPolicepics(String policepics) {
        this.policepics = policepics;
    }

    public String getPowerofattorney() {
        return powerofattorney;
    }

    public void setPowerofattorney(String powerofattorney) {
        this.powerofattorney = powerofattorney;
    }

    public String getPermit() {
        return permit;
    }

    public void setPermit(String permit) {
        this.permit = permit;
    }

    public String getDrivelicense() {
        return drivelicense;
    }

    public void setDrivelicense(String drivelicense) {
        this.drivelicense = drivelicense;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getOtherpic() {
        return otherpic;
    }

    public void setOtherpic(String otherpic) {
        this.otherpic = otherpic;
    }

    public String getSubunitdate() {
        return subunitdate;
    }

    public void setSubunitdate(String subunitdate) {
        this.subunitdate = subunitdate;
    }

    public String getSubmangedate() {
        return submangedate;
    }

    public void setSubmangedate(String submangedate) {
        this.submangedate = submangedate;
    }

    /**
     * Setters in this group change only their own field: setting backtime does not clear failtime
     * or canceltime, so times for several stages can exist side by side.
     */
    public String getBacktime() {
        return backtime;
    }

    public void setBacktime(String backtime) {
        this.backtime = backtime;
    }

    public String getBackreasontype() {
        return backreasontype;
    }

    public void setBackreasontype(String backreasontype) {
        this.backreasontype = backreasontype;
    }

    public String getBackreason() {
        return backreason;
    }

    public void setBackreason(String backreason) {
        this.backreason = backreason;
    }

    public String getFailtime() {
        return failtime;
    }

    public void setFailtime(String failtime) {
        this.failtime = failtime;
    }

    public String getFailreasontype() {
        return failreasontype;
    }

    public void setFailreasontype(String failreasontype) {
        this.failreasontype = failreasontype;
    }

    public String getFailreason() {
        return failreason;
    }

    public void setFailreason(String failreason) {
        this.failreason = failreason;
    }

    public String getCanceltime() {
        return canceltime;
    }

    public void setCanceltime(String canceltime) {
        this.canceltime = canceltime;
    }

    public String getCancelreasontype() {
        return cancelreasontype;
    }

    public void setCancelreasontype(String cancelreasontype) {
        this.cancelreasontype = cancelreasontype;
    }

    public String getCancelreason() {
        return cancelreason;
    }

    public void setCancelreason(String cancelreason) {
        this.cancelreason = cancelreason;
    }

    public String getFirstchecktime() {
        return firstchecktime;
    }

    public void setFirstchecktime(String firstchecktime) {
        this.firstchecktime = firstchecktime;
    }

    public String getPaytime() {
        return paytime;
    }

    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }

    public String getEntrytime() {
        return entrytime;
    }

    public void setEntrytime(String entrytime) {
        this.entrytime = entrytime;
    }

    public String getEntrypics() {
        return entrypics;
    }

    public void setEntrypics(String entrypics) {
        this.entrypics = entrypics;
    }

    public String getChargeofftime() {
        return chargeofftime;
    }

    public void setChargeofftime(String chargeofftime) {
        this.chargeofftime = chargeofftime;
    }

    public String getChargeoffpics() {
        return chargeoffpics;
    }

    public void setChargeoffpics(String chargeoffpics) {
        this.chargeoffpics = chargeoffpics;
    }

    /**
     * Static accessor returning the same CREATOR instance the framework uses; it creates nothing
     * new.
     */
    public static Creator<SubsidyClaim> getCREATOR() {
        return CREATOR;
    }
}
