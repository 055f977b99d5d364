/*
 * Describes one row of recently_searched for Room, holding the searched text, an extra-info string
 * and an image string under a key that Room generates.
 */
package com.tallalix.music8d.Databases;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "recently_searched")
public class RecentSearchesModel {

    /**
     * The constructor leaves this at 0, so Room assigns the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int search_pkId;
    /**
     * The fields text and extraInfo are stored as search_text and extra_info, and queries must use
     * those column names.
     */
    @ColumnInfo(name = "search_text")
    private String text;
    @ColumnInfo(name = "extra_info")
    private String extraInfo;
    private String image;

    public RecentSearchesModel(String text, String extraInfo, String image) {
        this.text = text;
        this.extraInfo = extraInfo;
        this.image = image;
    }

    public int getSearch_pkId() {
        return search_pkId;
    }

    public void setSearch_pkId(int search_pkId) {
        this.search_pkId = search_pkId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
