/*
 * Carries one record made of twenty-four text fields, a numeric id and seven optional whole-number
 * values, and lets it cross Android component boundaries as a Parcelable. The full constructor
 * sets every field at once, the no-argument constructor leaves all of them null, and getters and
 * setters reach them one by one. writeToParcel and the protected Parcel constructor, reached
 * through CREATOR, mirror each other field for field, so a record written and read back keeps its
 * values, nulls included.
 */
package com.example.administrator.prinolix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel layout: nullable Integer id, then 24 strings in field order, then seven nullable
 * Integers; each nullable Integer is written as a presence byte optionally followed by an int.
 * Adding or moving a field means changing writeToParcel and the parcel constructor at the same
 * position.
 */
public class Manage implements Parcelable {
    /**
     * Leaves every field null, id included, so setId must run before getId is called.
     */
    public Manage() {
    }

    /**
     * Reached through CREATOR. Each read consumes exactly what the matching write produced; a slip
     * in order would shift every later value, for example putting the manageName text into
     * password.
     */
    protected Manage(Parcel in) {
        // id is read the same way as the nullable Integers at the end, so a null id stays null.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        // readString gives back null wherever writeString was given null, so absent text stays
        // absent.
        password = in.readString();
        manageName = in.readString();
        shortname = in.readString();
        logo = in.readString();
        tip = in.readString();
        wxpayName = in.readString();
        wxpayAccount = in.readString();
        alipayName = in.readString();
        aliAccount = in.readString();
        manageAdr = in.readString();
        managePic = in.readString();
        serviceTime = in.readString();
        serviceMobile = in.readString();
        tips = in.readString();
        resName = in.readString();
        resJob = in.readString();
        resMobile = in.readString();
        invoiceTitle = in.readString();
        invoiceId = in.readString();
        invoiceAdr = in.readString();
        invoiceMobile = in.readString();
        // The bank fields are the last of the twenty-four strings; the nullable Integers start
        // right after.
        bank = in.readString();
        bankName = in.readString();
        bankAccount = in.readString();
        // Example: a value of 300 was written as byte 1 then int 300 and reads back as 300; a null
        // was written as byte 0 alone, so no int is read and the next byte belongs to init4sprice.
        if (in.readByte() == 0) {
            initdealerprice = null;
        } else {
            initdealerprice = in.readInt();
        }
        // Same presence-byte pattern as initdealerprice, repeated for each of the remaining six
        // values in declaration order.
        if (in.readByte() == 0) {
            init4sprice = null;
        } else {
            init4sprice = in.readInt();
        }
        if (in.readByte() == 0) {
            newcaravgodds = null;
        } else {
            newcaravgodds = in.readInt();
        }
        if (in.readByte() == 0) {
            midcarodds = null;
        } else {
            midcarodds = in.readInt();
        }
        if (in.readByte() == 0) {
            highcarodds = null;
        } else {
            highcarodds = in.readInt();
        }
        if (in.readByte() == 0) {
            ishelprecord = null;
        } else {
            ishelprecord = in.readInt();
        }
        // Last entry in the layout; nothing in the parcel after it belongs to this object.
        if (in.readByte() == 0) {
            isconsultrecord = null;
        } else {
            isconsultrecord = in.readInt();
        }
    }

    /**
     * flags is not consulted, as only bytes, ints and strings are written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id may still be null, as after the no-argument constructor, so it takes a presence byte.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // Reached only when id is non-null, so this unboxing cannot fail.
            dest.writeInt(id);
        }
        // Strings go out directly, since writeString accepts null.
        dest.writeString(password);
        dest.writeString(manageName);
        dest.writeString(shortname);
        dest.writeString(logo);
        dest.writeString(tip);
        dest.writeString(wxpayName);
        dest.writeString(wxpayAccount);
        dest.writeString(alipayName);
        dest.writeString(aliAccount);
        dest.writeString(manageAdr);
        dest.writeString(managePic);
        dest.writeString(serviceTime);
        dest.writeString(serviceMobile);
        dest.writeString(tips);
        dest.writeString(resName);
        dest.writeString(resJob);
        dest.writeString(resMobile);
        dest.writeString(invoiceTitle);
        dest.writeString(invoiceId);
        dest.writeString(invoiceAdr);
        dest.writeString(invoiceMobile);
        // After bankAccount the layout switches from strings to presence-byte integers.
        dest.writeString(bank);
        dest.writeString(bankName);
        dest.writeString(bankAccount);
        // The presence byte must come before the int, because the reader decides from it whether
        // an int follows.
        if (initdealerprice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // Unboxing happens only in this branch, where the value is known not to be null.
            dest.writeInt(initdealerprice);
        }
        // Each following block repeats the same byte-then-int pattern, in the same order as the
        // reads in the Parcel constructor.
        if (init4sprice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(init4sprice);
        }
        if (newcaravgodds == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(newcaravgodds);
        }
        if (midcarodds == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(midcarodds);
        }
        if (highcarodds == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(highcarodds);
        }
        if (ishelprecord == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(ishelprecord);
        }
        // Final slot, matching the last read in the Parcel constructor.
        if (isconsultrecord == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(isconsultrecord);
        }
    }

    @Override
    public int describeContents() {
        // 0 tells the framework the contents hold no file descriptors.
        return 0;
    }

    /**
     * The Parcelable framework looks up this static field by name to recreate Manage objects.
     */
    public static final Creator<Manage> CREATOR = new Creator<Manage>() {
        @Override
        public Manage createFromParcel(Parcel in) {
            // Delegates to the protected constructor, which consumes the parcel fields in order.
            return new Manage(in);
        }

        @Override
        public Manage[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new Manage[size];
        }
    };

    /**
     * Unboxes id to int, so it throws NullPointerException while id is still null; callers need an
     * id set by setId, by the full constructor or by a parcel that carried one.
     */
    public int getId() {
        return id;
    }

    /**
     * Takes id as int, so an object built here always has an id; the parameters follow the field
     * order, and the seven trailing Integers may be null.
     */
    public Manage(int id, String password, String manageName, String shortname, String logo, String tip, String wxpayName, String wxpayAccount, String alipayName, String aliAccount, String manageAdr, String managePic, String serviceTime, String serviceMobile, String tips, String resName, String resJob, String resMobile, String invoiceTitle, String invoiceId, String invoiceAdr, String invoiceMobile, String bank, String bankName, String bankAccount, Integer initdealerprice, Integer init4sprice, Integer newcaravgodds, Integer midcarodds, Integer highcarodds, Integer ishelprecord, Integer isconsultrecord) {
        // Autoboxed into the Integer field.
        this.id = id;
        this.password = password;
        this.manageName = manageName;
        this.shortname = shortname;
        this.logo = logo;
        this.tip = tip;
        this.wxpayName = wxpayName;
        this.wxpayAccount = wxpayAccount;
        this.alipayName = alipayName;
        this.aliAccount = aliAccount;
        this.manageAdr = manageAdr;
        this.managePic = managePic;
        this.serviceTime = serviceTime;
        this.serviceMobile = serviceMobile;
        this.tips = tips;
        this.resName = resName;
        this.resJob = resJob;
        this.resMobile = resMobile;
        this.invoiceTitle = invoiceTitle;
        this.invoiceId = invoiceId;
        this.invoiceAdr = invoiceAdr;
        this.invoiceMobile = invoiceMobile;
        this.bank = bank;
        this.bankName = bankName;
        this.bankAccount = bankAccount;
        // Stored as given, null included; writeToParcel then records a null as a lone 0 byte.
        this.initdealerprice = initdealerprice;
        this.init4sprice = init4sprice;
        this.newcaravgodds = newcaravgodds;
        this.midcarodds = midcarodds;
        this.highcarodds = highcarodds;
        this.ishelprecord = ishelprecord;
        this.isconsultrecord = isconsultrecord;
    }

    /**
     * Boxes the int into id, after which getId no longer fails.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Stores the text as given; nothing here checks or transforms it before it is parcelled.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getManageName() {
        return manageName;
    }

    public void setManageName(String manageName) {
        this.manageName = manageName;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getWxpayName() {
        return wxpayName;
    }

    public void setWxpayName(String wxpayName) {
        this.wxpayName = wxpayName;
    }

    public String getWxpayAccount() {
        return wxpayAccount;
    }

    public void setWxpayAccount(String wxpayAccount) {
        this.wxpayAccount = wxpayAccount;
    }

    public String getAlipayName() {
        return alipayName;
    }

    public void setAlipayName(String alipayName) {
        this.alipayName = alipayName;
    }

    public String getAliAccount() {
        return aliAccount;
    }

    public void setAliAccount(String aliAccount) {
        this.aliAccount = aliAccount;
    }

    public String getManageAdr() {
        return manageAdr;
    }

    public void setManageAdr(String manageAdr) {
        this.manageAdr = manageAdr;
    }

    public String getManagePic() {
        return managePic;
    }

    public void setManagePic(String managePic) {
        this.managePic = managePic;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getServiceMobile() {
        return serviceMobile;
    }

    public void setServiceMobile(String serviceMobile) {
        this.serviceMobile = serviceMobile;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getResJob() {
        return resJob;
    }

    public void setResJob(String resJob) {
        this.resJob = resJob;
    }

    public String getResMobile() {
        return resMobile;
    }

    public void setResMobile(String resMobile) {
        this.resMobile = resMobile;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getInvoiceAdr() {
        return invoiceAdr;
    }

    public void setInvoiceAdr(String invoiceAdr) {
        this.invoiceAdr = invoiceAdr;
    }

    public String getInvoiceMobile() {
        return invoiceMobile;
    }

    public void setInvoiceMobile(String invoiceMobile) {
        this.invoiceMobile = invoiceMobile;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    /**
     * Unlike getId, the seven Integer getters return null when a value is absent, so callers that
     * unbox must check first.
     */
    public Integer getInitdealerprice() {
        return initdealerprice;
    }

    public void setInitdealerprice(Integer initdealerprice) {
        this.initdealerprice = initdealerprice;
    }

    public Integer getInit4sprice() {
        return init4sprice;
    }

    public void setInit4sprice(Integer init4sprice) {
        this.init4sprice = init4sprice;
    }

    public Integer getNewcaravgodds() {
        return newcaravgodds;
    }

    public void setNewcaravgodds(Integer newcaravgodds) {
        this.newcaravgodds = newcaravgodds;
    }

    public Integer getMidcarodds() {
        return midcarodds;
    }

    public void setMidcarodds(Integer midcarodds) {
        this.midcarodds = midcarodds;
    }

    public Integer getHighcarodds() {
        return highcarodds;
    }

    public void setHighcarodds(Integer highcarodds) {
        this.highcarodds = highcarodds;
    }

    public Integer getIshelprecord() {
        return ishelprecord;
    }

    public void setIshelprecord(Integer ishelprecord) {
        this.ishelprecord = ishelprecord;
    }

    public Integer getIsconsultrecord() {
        return isconsultrecord;
    }

    /**
     * Last accessor pair; its field is also the last value written and read in the parcel.
     */
    public void setIsconsultrecord(Integer isconsultrecord) {
        this.isconsultrecord = isconsultrecord;
    }

    /**
     * id is an Integer although getId and setId use int; it is null only until set, and the
     * parcel format keeps it so.
     */
    private Integer id;
    /**
     * The string fields default to null, and each fills one writeString and readString slot, in
     * the order declared here.
     */
    private String password;
    private String manageName;
    private String shortname;
    private String logo;
    private String tip;
    private String wxpayName;
    private String wxpayAccount;
    private String alipayName;
    private String aliAccount;
    private String manageAdr;
    private String managePic;
    private String serviceTime;
    private String serviceMobile;
    private String tips;
    private String resName;
    private String resJob;
    private String resMobile;
    private String invoiceTitle;
    private String invoiceId;
    private String invoiceAdr;
    private String invoiceMobile;
    private String bank;
    private String bankName;
    private String bankAccount;
    /**
     * The seven nullable Integers keep null and 0 apart across a parcel: 0 is written as byte 1
     * then int 0, and null as byte 0 only.
     */
    private Integer initdealerprice;
    private Integer init4sprice;
    private Integer newcaravgodds;
    private Integer midcarodds;
    private Integer highcarodds;
    private Integer ishelprecord;
    private Integer isconsultrecord;
}
