/*
 * One song entry, filled by Gson from the JSON keys in @SerializedName or built with the
 * constructor, and passed between Android components through Parcelable. writeToParcel and the
 * Parcel constructor form a matched pair. The nullable id is sent with a marker byte, and the nine
 * string fields follow in a fixed order.
 */
package com.tallalix.music8d.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SongsDatum implements Parcelable {

    /**
     * Java identifiers cannot start with a digit, so the JSON key 8d_pkid maps to a field with a
     * leading underscore, exposed through get8dPkid and set8dPkid.
     */
    @SerializedName("8d_pkid")
    @Expose
    private Integer _8dPkid;
    @SerializedName("video_id")
    @Expose
    private String videoId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("images")
    @Expose
    private String images;
    /**
     * time, views and likes are kept as strings exactly as the JSON supplies them; nothing here
     * parses them into numbers.
     */
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("views")
    @Expose
    private String views;
    @SerializedName("likes")
    @Expose
    private String likes;
    @SerializedName("owner_name")
    @Expose
    private String ownerName;
    @SerializedName("owner_channel")
    @Expose
    private String ownerChannel;
    @SerializedName("owner_image")
    @Expose
    private String ownerImage;

    /**
     * Takes every field in declaration order; any argument may be null, including the boxed id.
     */
    public SongsDatum(Integer _8dPkid, String videoId, String name, String images, String time,
                      String views, String likes, String ownerName, String ownerChannel, String ownerImage) {
        this._8dPkid = _8dPkid;
        this.videoId = videoId;
        this.name = name;
        this.images = images;
        this.time = time;
        this.views = views;
        this.likes = likes;
        this.ownerName = ownerName;
        this.ownerChannel = ownerChannel;
        this.ownerImage = ownerImage;
    }

    public Integer get8dPkid() {
        return _8dPkid;
    }

    public void set8dPkid(Integer _8dPkid) {
        this._8dPkid = _8dPkid;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerChannel() {
        return ownerChannel;
    }

    public void setOwnerChannel(String ownerChannel) {
        this.ownerChannel = ownerChannel;
    }

    public String getOwnerImage() {
        return ownerImage;
    }

    public void setOwnerImage(String ownerImage) {
        this.ownerImage = ownerImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel has no nullable int, so a marker byte comes first. For example, an id of 42
        // writes byte 1 followed by int 42, while a null id writes only byte 0.
        if (this._8dPkid == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this._8dPkid);
        }
        // writeString accepts null, so null string fields survive the round trip; their order here
        // must match the reads in the Parcel constructor.
        dest.writeString(this.videoId);
        dest.writeString(this.name);
        dest.writeString(this.images);
        dest.writeString(this.time);
        dest.writeString(this.views);
        dest.writeString(this.likes);
        dest.writeString(this.ownerName);
        dest.writeString(this.ownerChannel);
        dest.writeString(this.ownerImage);
    }

    protected SongsDatum(Parcel in) {
        // Reads the marker byte before anything else. Reading an int without checking it would
        // consume bytes that belong to videoId and shift every later field.
        if (in.readByte() == 0) {
            this._8dPkid = null;
        } else {
            this._8dPkid = in.readInt();
        }
        // These reads mirror writeToParcel field for field, so adding or reordering a field means
        // changing both places.
        this.videoId = in.readString();
        this.name = in.readString();
        this.images = in.readString();
        this.time = in.readString();
        this.views = in.readString();
        this.likes = in.readString();
        this.ownerName = in.readString();
        this.ownerChannel = in.readString();
        this.ownerImage = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild SongsDatum objects and arrays from a Parcel.
     */
    public static final Creator<SongsDatum> CREATOR = new Creator<SongsDatum>() {
        @Override
        public SongsDatum createFromParcel(Parcel source) {
            return new SongsDatum(source);
        }

        @Override
        public SongsDatum[] newArray(int size) {
            return new SongsDatum[size];
        }
    };

}
