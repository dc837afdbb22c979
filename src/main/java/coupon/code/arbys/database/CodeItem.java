/*
 * Value object for one coupon code row, with a getter and setter per field, that can be passed
 * between Android components as a Parcelable. writeToParcel and the private Parcel constructor
 * must handle the fields in the same order, since a Parcel holds no field names. DatabaseHelper
 * fills it from columns and reads it back when writing.
 */
package coupon.code.arbys.database;

import android.os.Parcel;
import android.os.Parcelable;

public class CodeItem implements Parcelable {

    /**
     * Required by Parcelable; rebuilds an item through the private Parcel constructor and sizes
     * arrays for unparceling.
     */
    public static final Creator<CodeItem> CREATOR = new Creator<CodeItem>() {
        @Override
        public CodeItem createFromParcel(Parcel in) {
            return new CodeItem(in);
        }

        @Override
        public CodeItem[] newArray(int size) {
            return new CodeItem[size];
        }
    };
    /**
     * Row key; zero on a new item until set, and DatabaseHelper matches updates against it.
     */
    private long id;
    private String detail;
    private String code;
    private String basket;
    private String deal;
    private int used;
    private int liked;
    /**
     * These may be null on the object, but the table declares every column not null, so a null
     * here makes a database write fail.
     */
    private String status, success, worked, expiration;

    public CodeItem() {

    }







    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }


    public String getBasket() {
        return basket;
    }

    public void setBasket(String basket) {
        this.basket = basket;
    }


    public String getDeal() {
        return deal;
    }

    public void setDeal(String deal) {
        this.deal = deal;
    }


    public int getUsed() {
        return used;
    }

    public void setUsed(int used) {
        this.used = used;
    }


    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }


    public String getStatus() {return status;}

    public void setStatus(String status) {this.status = status;}


    public String getSuccess() {return success;}

    public void setSuccess(String success) {this.success = success;}


    public String getWorked() {return worked;}

    public void setWorked(String worked) {this.worked = worked;}


    public String getExpiration() {return expiration;}

    public void setExpiration(String expiration) {this.expiration = expiration;}


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.detail);
        dest.writeString(this.code);
        dest.writeString(this.basket);
        dest.writeString(this.deal);
        dest.writeInt(this.used);
        dest.writeInt(this.liked);
        dest.writeString(this.status);
        dest.writeString(this.success);
        dest.writeString(this.worked);
        dest.writeString(this.expiration);
    }

    private CodeItem(Parcel in) {
        this.id = in.readLong();
        this.detail = in.readString();
        this.code = in.readString();
        this.basket = in.readString();
        this.deal = in.readString();
        this.used = in.readInt();
        this.liked = in.readInt();
        this.status = in.readString();
        this.success = in.readString();
        this.worked = in.readString();
        this.expiration = in.readString();
    }
}
