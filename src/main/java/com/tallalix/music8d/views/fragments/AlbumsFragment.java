/*
 * Shows a channel list in a RecyclerView backed by arrayList, filled either from the static
 * Constants.albumsArrayList cache or by a Presenter request whose result comes back through the
 * IData callbacks. onCreateView inflates, wires the adapter, then fetches, in that order, since
 * init needs the view and fetchData needs the adapter. A successful response fills both the
 * screen's list and the shared cache, so later instances skip the request. Taps come back as
 * adapter positions through IViewClickListener and open that channel's songs.
 */
package com.tallalix.music8d.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IData;
import com.tallalix.music8d.interfaces.IViewClickListener;
import com.tallalix.music8d.models.AlbumsDatum;
import com.tallalix.music8d.models.AlbumsModel;
import com.tallalix.music8d.presenters.Presenter;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.PresenterEnums;
import com.tallalix.music8d.views.activities.AlbumSongs;
import com.tallalix.music8d.views.activities.SearchSongChannels;
import com.tallalix.music8d.views.adapters.AlbumsAdapter;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;

/**
 * The Channels tab: lists the channels Splash preloaded, or asks the server when it did not.
 * Tapping one opens that channel's songs.
 */
public class AlbumsFragment extends Fragment implements IData, IViewClickListener {
    private View view;
    /**
     * Null outside onAttach to onDetach; fetchData, the search action, displayError and onClick
     * test it, so callbacks arriving after detach do nothing.
     */
    private Context context;
    /**
     * The same list object the adapter was built with, so addAll followed by notifyDataSetChanged
     * is how rows appear.
     */
    private ArrayList<AlbumsDatum> arrayList;
    private AlbumsAdapter adapter;
    private MKLoader loader;

    public AlbumsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * Needs view already inflated; builds a fresh list and adapter each time the view is created.
     */
    private void init() {
        arrayList = new ArrayList<>();
        adapter = new AlbumsAdapter(arrayList, this);
        loader = view.findViewById(R.id.albums_loader);
        RecyclerView rvAlbums = view.findViewById(R.id.albums_rvAlbums);
        rvAlbums.setLayoutManager(new LinearLayoutManager(context));
        rvAlbums.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_albums, container, false);
        init();
        setHasOptionsMenu(true);
        // Runs after init, which supplies the arrayList and adapter it fills.
        fetchData();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        // The search action always consumes the click, even when detached and no screen opens.
        menuItem.setOnMenuItemClickListener(item -> {
            if (context != null)
                startActivity(new Intent(context, SearchSongChannels.class)
                        .putExtra("name", getResources().getString(R.string.search_channels))
                        .putExtra("type", "channels"));
            return true;
        });
    }

    /**
     * Without a connection nothing is shown, even when the cache holds channels; only a toast
     * appears.
     */
    private void fetchData() {
        if (context != null && Constants.getInstance().isInternetConnected(context)) {
            // Channels that Splash preloaded are shown without a network call.
            if (Constants.albumsArrayList.size() > 0) {
                // Copies the cached items into this screen's list; the else branch asks the
                // Presenter instead.
                arrayList.addAll(Constants.albumsArrayList);
                adapter.notifyDataSetChanged();
            } else new Presenter(this).setPresenter(PresenterEnums.Albums);
        } else displayError(Constants.NO_INTERNET_MESSAGE);
    }

    @Override
    public void showProgress() {
        loader.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        loader.setVisibility(View.GONE);
    }

    @Override
    public void displayData(String response) {
        try {
            AlbumsModel model = new Gson().fromJson(response, AlbumsModel.class);
            // On success the data goes to both the screen's list and the static cache, so the next
            // AlbumsFragment takes the cached branch of fetchData; a failure message goes to
            // displayError, and a response Gson can't parse is only printed.
            if (model.getSuccess()) {
                arrayList.addAll(model.getData());
                adapter.notifyDataSetChanged();
                Constants.albumsArrayList.addAll(model.getData());
            } else displayError(model.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void displayError(String error) {
        if (context != null) Constants.showToast(context, error);
    }

    @Override
    public void onClick(int position) {
        // Positions below zero are ignored, as is any tap after detach.
        if (position < 0 || context == null) return;
        AlbumsDatum datum = arrayList.get(position);
        // The next screen is told the channel by id and name, both read from the tapped item.
        startActivity(new Intent(context, AlbumSongs.class)
                .putExtra("channel_id", datum.getOwnerChannel())
                .putExtra("channel_name", datum.getOwnerName()));
    }
}
