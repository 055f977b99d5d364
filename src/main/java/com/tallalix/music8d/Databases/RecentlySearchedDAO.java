/*
 * Declares the operations on stored recent searches: insert, delete by key, observe all, look up
 * by text, fetch one, and count.
 */
package com.tallalix.music8d.Databases;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface RecentlySearchedDAO {

    void addNewSearch(RecentSearchesModel search);

    int deleteSearch(int id);

    LiveData<List<RecentSearchesModel>> getAllSearches();

    RecentSearchesModel getSearch(String name);

    RecentSearchesModel getLastSearch();

    int getSearchesCount();
}
