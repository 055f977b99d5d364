/*
 * Holds one favourite song both as a Room row of my_favourites and as a Parcelable, so the same
 * object can be put into Intents and Bundles. Room and MyFavouritesDAO reach it through its
 * columns. The Parcel constructor, writeToParcel and CREATOR carry all ten fields, key included,
 * across a Parcel.
 */
package com.tallalix.music8d.Databases;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A row of my_favourites, shaped like RecentlyPlayedSongs. song_pkId stays 0 until read from the
 * database, and 0 makes an insert generate a key.
 */
@Entity(tableName = "my_favourites")
public class MyFavourites implements Parcelable {

    /**
     * Sorting on this key in descending order is how MyFavouritesDAO.getAllSongs lists the newest
     * favourite first.
     */
    @PrimaryKey(autoGenerate = true)
    private int song_pkId;
    /**
     * MyFavouritesDAO's count and delete queries match on the column name video_id, so renaming
     * the column means changing those queries too.
     */
    @ColumnInfo(name = "video_id")
    private String videoId;
    private String name;
    private String images;
    private String time;
    private String views;
    private String likes;
    @ColumnInfo(name = "owner_name")
    private String ownerName;
    @ColumnInfo(name = "owner_channel")
    private String ownerChannel;
    @ColumnInfo(name = "owner_image")
    private String ownerImage;

    /**
     * Takes every column except the key, which is set through setSong_pkId or the Parcel
     * constructor.
     */
    public MyFavourites(String videoId, String name, String images,
                        String time, String views, String likes,
                        String ownerName, String ownerChannel, String ownerImage) {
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

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Reading them out of order
     * would silently put, for example, the name into videoId.
     */
    protected MyFavourites(Parcel in) {
        song_pkId = in.readInt();
        videoId = in.readString();
        name = in.readString();
        images = in.readString();
        time = in.readString();
        views = in.readString();
        likes = in.readString();
        ownerName = in.readString();
        ownerChannel = in.readString();
        ownerImage = in.readString();
    }

    public int getSong_pkId() {
        return song_pkId;
    }

    public void setSong_pkId(int song_pkId) {
        this.song_pkId = song_pkId;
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
    public void writeToParcel(Parcel dest, int flags) {
        // song_pkId is written too, so a row read from the database keeps its key after a round
        // trip through a Parcel.
        dest.writeInt(song_pkId);
        dest.writeString(videoId);
        dest.writeString(name);
        dest.writeString(images);
        dest.writeString(time);
        dest.writeString(views);
        dest.writeString(likes);
        dest.writeString(ownerName);
        dest.writeString(ownerChannel);
        dest.writeString(ownerImage);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * Android looks up this public static field to rebuild MyFavourites from a Parcel and to make
     * typed arrays of it.
     */
    public static final Creator<MyFavourites> CREATOR = new Creator<MyFavourites>() {
        @Override
        public MyFavourites createFromParcel(Parcel in) {
            return new MyFavourites(in);
        }

        @Override
        public MyFavourites[] newArray(int size) {
            return new MyFavourites[size];
        }
    };
}
