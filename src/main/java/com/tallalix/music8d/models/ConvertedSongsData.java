/*
 * Holds a Bitmap with a title and brief text, and implements Parcelable so instances can be placed
 * in a Bundle or Intent. writeToParcel and the Parcel constructor must agree on field order, and
 * CREATOR ties them together when Android rebuilds an object.
 */
package com.tallalix.music8d.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ConvertedSongsData implements Parcelable {

    private Bitmap imageDrw;
    private String title;
    private String brief;

    public ConvertedSongsData(Bitmap imageDrw, String title, String brief) {
        this.imageDrw = imageDrw;
        this.title = title;
        this.brief = brief;
    }

    public Bitmap getImageDrw() {
        return imageDrw;
    }

    public void setImageDrw(Bitmap imageDrw) {
        this.imageDrw = imageDrw;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes image, then title, then brief; the Parcel constructor reads in this same order,
        // and any mismatch puts values into the wrong fields.
        dest.writeParcelable(this.imageDrw, flags);
        dest.writeString(this.title);
        dest.writeString(this.brief);
    }

    protected ConvertedSongsData(Parcel in) {
        // Bitmap's class loader lets readParcelable rebuild the Bitmap that writeParcelable
        // stored.
        this.imageDrw = in.readParcelable(Bitmap.class.getClassLoader());
        this.title = in.readString();
        this.brief = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<ConvertedSongsData> CREATOR = new Creator<ConvertedSongsData>() {
        @Override
        public ConvertedSongsData createFromParcel(Parcel source) {
            return new ConvertedSongsData(source);
        }

        @Override
        public ConvertedSongsData[] newArray(int size) {
            return new ConvertedSongsData[size];
        }
    };

}
