/*
 * Describes one row of playlist_songs for Room and can also be written to and read from an Android
 * Parcel. The public constructor leaves the key at 0, so Room assigns one on insert; rows read
 * back by the DAO get their key through the setter. The Parcel constructor and writeToParcel must
 * handle the same fields in the same order.
 */
package com.tallalix.music8d.Databases;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "playlist_songs")
public class PlaylistSongsModel implements Parcelable {
    /**
     * With autoGenerate, a value of 0 counts as unset on insert, and the database picks the key.
     */
    @PrimaryKey(autoGenerate = true)
    private int playlist_songs_pkId;

    /**
     * A field without ColumnInfo is stored under its own name, so queries refer to this one as
     * playlist_id.
     */
    private int playlist_id;
    /**
     * This column's name differs from the field's, and SQL in the DAO must use video_id.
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
     * The key is not a parameter and stays 0, so inserting an object built here always produces a
     * new row.
     */
    public PlaylistSongsModel(int playlist_id,String videoId,String name,String images,String time,String views,String likes,String ownerName,String ownerChannel,String ownerImage){
        this.playlist_id=playlist_id;
        this.videoId=videoId;
        this.name=name;
        this.images=images;
        this.time=time;
        this.views=views;
        this.likes=likes;
        this.ownerName=ownerName;
        this.ownerChannel=ownerChannel;
        this.ownerImage=ownerImage;
    }

    /**
     * Reads two ints and then nine strings in exactly the order writeToParcel writes them;
     * changing the order in only one of them would load values into the wrong fields.
     */
    protected PlaylistSongsModel(Parcel in) {
        playlist_songs_pkId = in.readInt();
        playlist_id = in.readInt();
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

    /**
     * The static CREATOR is the factory Android's Parcelable contract uses to rebuild objects and
     * typed arrays from a Parcel.
     */
    public static final Creator<PlaylistSongsModel> CREATOR = new Creator<PlaylistSongsModel>() {
        @Override
        public PlaylistSongsModel createFromParcel(Parcel in) {
            return new PlaylistSongsModel(in);
        }

        @Override
        public PlaylistSongsModel[] newArray(int size) {
            return new PlaylistSongsModel[size];
        }
    };

    public int getPlaylist_songs_pkId() {
        return playlist_songs_pkId;
    }

    public void setPlaylist_songs_pkId(int playlist_songs_pkId) {
        this.playlist_songs_pkId = playlist_songs_pkId;
    }

    public int getPlaylist_id() {
        return playlist_id;
    }

    public void setPlaylist_id(int playlist_id) {
        this.playlist_id = playlist_id;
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
        // 0 declares that the parceled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The key is written too, so a parceled row keeps its identity and can still be passed to
        // deletePlaylistSong after it is unparceled.
        dest.writeInt(playlist_songs_pkId);
        dest.writeInt(playlist_id);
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
}
