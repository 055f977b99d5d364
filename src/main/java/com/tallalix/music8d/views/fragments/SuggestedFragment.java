/*
 * Builds a screen of horizontal song rows: a recently played row read from the local Room-style
 * DAO, and most viewed, most liked, bollywood, hollywood and lollywood rows filled from one
 * Top5MostLikedViewed server response. On every onResume, all rows are emptied and hidden, then
 * refilled. The server part reuses Constants.suggestedFragmentData when it holds a non-empty
 * string, and otherwise goes through the Presenter, which calls back into displayData. A row is
 * made visible only when its list ends up non-empty. Tapping a row header opens SuggestedSongs
 * with that row's type key and title. The back key returns to HomeActivity.
 */
package com.tallalix.music8d.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallalix.music8d.Databases.DatabaseInjection;
import com.tallalix.music8d.Databases.RecentlyPlayedDAO;
import com.tallalix.music8d.Databases.RecentlyPlayedSongs;
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IData;
import com.tallalix.music8d.interfaces.IViewClickListenerSuggested;
import com.tallalix.music8d.models.MostLikedViewedModel;
import com.tallalix.music8d.models.SongsDatum;
import com.tallalix.music8d.presenters.Presenter;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.PresenterEnums;
import com.tallalix.music8d.views.activities.HomeActivity;
import com.tallalix.music8d.views.activities.SuggestedSongs;
import com.tallalix.music8d.views.adapters.RecentlyPlayedSongsAdapter;
import com.tallalix.music8d.views.adapters.SuggestedSongsAdapter;
import com.google.gson.Gson;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.List;

public class SuggestedFragment extends Fragment implements IData, IViewClickListenerSuggested {
    private Context context;
    private View view;
    private Presenter presenter;
    /**
     * One list per server section, each owned by the adapter built on it in init; these lists are
     * filled by displayData.
     */
    private ArrayList<SongsDatum> bollywoodDataArrayList,hollywoodDataArrayList,lollywoodDataArrayList;

    /**
     * Filled from the DAO's LiveData, not from the server response.
     */
    private ArrayList<RecentlyPlayedSongs> recentlyPlayedSongsArrayList;
    private ArrayList<SongsDatum> mostLikedDataArrayList,mostViewedDataArrayList;

    private SuggestedSongsAdapter mostLikedAdapter,mostViewedAdapter,bollywoodAdapter,hollywoodAdapter,lollywoodAdapter;
    private RecentlyPlayedSongsAdapter recentlyPlayedSongsAdapter;
    private RelativeLayout rlMostViewed,rlMostLiked,rlBollywood,rlHollywood,rlLollywood,rlRecentlyPlayed;
    private MKLoader loader;
    private RecentlyPlayedDAO dao;
    private NestedScrollView nestedScrollView;

    public SuggestedFragment() {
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
     * Each list is handed to its adapter by reference, so later addAll/clear calls followed by
     * notifyDataSetChanged update the rows in place. Every adapter also takes this fragment as its
     * click listener, and the string tag names the section.
     */
    private void init(){
        presenter = new Presenter(this);
        dao = DatabaseInjection.getRecentlyPlayedDAO(context);
        recentlyPlayedSongsArrayList = new ArrayList<>();
        recentlyPlayedSongsAdapter = new RecentlyPlayedSongsAdapter(recentlyPlayedSongsArrayList,this);
        mostLikedDataArrayList = new ArrayList<>();
        mostLikedAdapter = new SuggestedSongsAdapter(mostLikedDataArrayList,this,"most_liked");
        mostViewedDataArrayList = new ArrayList<>();
        mostViewedAdapter = new SuggestedSongsAdapter(mostViewedDataArrayList,this,"most_viewed");
        bollywoodDataArrayList = new ArrayList<>();
        bollywoodAdapter = new SuggestedSongsAdapter(bollywoodDataArrayList,this,"bollywood");
        hollywoodDataArrayList = new ArrayList<>();
        hollywoodAdapter = new SuggestedSongsAdapter(hollywoodDataArrayList,this,"hollywood");
        lollywoodDataArrayList = new ArrayList<>();
        lollywoodAdapter = new SuggestedSongsAdapter(lollywoodDataArrayList,this,"lollywood");
        rlRecentlyPlayed = view.findViewById(R.id.suggested_rlRecentlyPlayed);
        rlMostLiked = view.findViewById(R.id.suggested_rlMostLiked);
        rlMostViewed = view.findViewById(R.id.suggested_rlMostViewed);
        rlBollywood = view.findViewById(R.id.suggested_rlBollywood);
        rlHollywood = view.findViewById(R.id.suggested_rlHollywood);
        // The lollywood row is bound to the suggested_rlPakistani view id.
        rlLollywood = view.findViewById(R.id.suggested_rlPakistani);

        RecyclerView rvRecentlyPlayed = view.findViewById(R.id.suggested_rvRecentlyPlayed);
        // Each row scrolls horizontally inside the shared NestedScrollView.
        rvRecentlyPlayed.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
        rvRecentlyPlayed.setAdapter(recentlyPlayedSongsAdapter);

        RecyclerView rvMostViewed = view.findViewById(R.id.suggested_rvMostViewed);
        rvMostViewed.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
        rvMostViewed.setAdapter(mostViewedAdapter);

        RecyclerView rvMostLiked = view.findViewById(R.id.suggested_rvMostLiked);
        rvMostLiked.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
        rvMostLiked.setAdapter(mostLikedAdapter);

        RecyclerView rvBollywood = view.findViewById(R.id.suggested_rvBollywood);
        rvBollywood.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
        rvBollywood.setAdapter(bollywoodAdapter);

        RecyclerView rvHollywood = view.findViewById(R.id.suggested_rvHollywood);
        rvHollywood.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
        rvHollywood.setAdapter(hollywoodAdapter);

        RecyclerView rvLollywood = view.findViewById(R.id.suggested_rvPakistani);
        rvLollywood.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
        rvLollywood.setAdapter(lollywoodAdapter);
        loader = view.findViewById(R.id.suggested_loader);
        nestedScrollView = view.findViewById(R.id.suggested_nestedScroll);
    }

    /**
     * Row data is not loaded here; onResume does that, so every return to this screen reloads the
     * rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_suggested, container, false);
        init();
        setHasOptionsMenu(true);

        rlMostViewed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Header taps reuse the IViewClickListenerSuggested onClick with the same type
                // keys the adapters use.
                SuggestedFragment.this.onClick("most_viewed");
            }
        });

        rlMostLiked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuggestedFragment.this.onClick("most_liked");
            }
        });

        rlRecentlyPlayed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuggestedFragment.this.onClick("recently_played");
            }
        });

        rlBollywood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuggestedFragment.this.onClick("bollywood");
            }
        });

        rlHollywood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuggestedFragment.this.onClick("hollywood");
            }
        });

        rlLollywood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuggestedFragment.this.onClick("lollywood");
            }
        });

        setupBackButton();
        return view;
    }

    /**
     * The LiveData observer is tied to this fragment's lifecycle, and emissions can arrive after
     * the server rows are drawn. Without a connection, the recently played row can still fill,
     * because the DAO is observed before the connection check.
     */
    private void fetchData(){
        dao.getAllSongs().observe(this, new Observer<List<RecentlyPlayedSongs>>() {
            @Override
            public void onChanged(List<RecentlyPlayedSongs> recentlyPlayedSongs) {
                // Only the first non-null emission after clearAll fills the row; later emissions
                // are ignored while the list has items, so the row is not appended twice.
                if (recentlyPlayedSongs != null && recentlyPlayedSongsArrayList.size() <= 0){
                    recentlyPlayedSongsArrayList.addAll(recentlyPlayedSongs);
                    recentlyPlayedSongsAdapter.notifyDataSetChanged();
                    // An empty table leaves the row hidden.
                    if (recentlyPlayedSongsArrayList.size() <= 0)rlRecentlyPlayed.setVisibility(View.GONE);
                    else rlRecentlyPlayed.setVisibility(View.VISIBLE);
                }
            }
        });
        if (Constants.getInstance().isInternetConnected(context)) {

            // Parsing the held string avoids a network request; an empty or null string falls
            // through to the Presenter.
            if (Constants.suggestedFragmentData != null && !Constants.suggestedFragmentData.isEmpty()) displayData(Constants.suggestedFragmentData);
            else presenter.setPresenter(PresenterEnums.Top5MostLikedViewed);
        }
        else displayError(Constants.NO_INTERNET_MESSAGE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must run before fetchData, because displayData appends with addAll; without clearing,
        // each resume would duplicate every row.
        clearAll();
        fetchData();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes any items inflated into the shared options menu, so this screen shows none.
        menu.clear();
    }

    /**
     * Hides every row and empties each list with its adapter, so rows stay hidden until fresh data
     * marks them visible.
     */
    private void clearAll(){
        rlLollywood.setVisibility(View.GONE);
        rlHollywood.setVisibility(View.GONE);
        rlBollywood.setVisibility(View.GONE);
        rlMostLiked.setVisibility(View.GONE);
        rlMostViewed.setVisibility(View.GONE);
        rlRecentlyPlayed.setVisibility(View.GONE);
        recentlyPlayedSongsArrayList.clear();
        recentlyPlayedSongsAdapter.notifyDataSetChanged();
        mostLikedDataArrayList.clear();
        mostLikedAdapter.notifyDataSetChanged();
        mostViewedDataArrayList.clear();
        mostViewedAdapter.notifyDataSetChanged();
        bollywoodDataArrayList.clear();
        bollywoodAdapter.notifyDataSetChanged();
        hollywoodDataArrayList.clear();
        hollywoodAdapter.notifyDataSetChanged();
        lollywoodDataArrayList.clear();
        lollywoodAdapter.notifyDataSetChanged();
    }

    /**
     * The loader and the scroll content swap places, so rows are hidden while a request runs.
     */
    @Override
    public void showProgress() {
        loader.setVisibility(View.VISIBLE);
        nestedScrollView.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        loader.setVisibility(View.GONE);
        nestedScrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayData(String response) {
        try {
            MostLikedViewedModel model = new Gson().fromJson(response, MostLikedViewedModel.class);
            // A model lacking any section list would throw on addAll and end in the catch below.
            if (model.getSuccess()){
                mostViewedDataArrayList.addAll(model.getMostViewed());
                mostLikedDataArrayList.addAll(model.getMostLiked());
                bollywoodDataArrayList.addAll(model.getBollywood());
                hollywoodDataArrayList.addAll(model.getHollywood());
                lollywoodDataArrayList.addAll(model.getLollywood());
                if (mostViewedDataArrayList.size() <= 0) rlMostViewed.setVisibility(View.GONE);
                else {
                    rlMostViewed.setVisibility(View.VISIBLE);
                    mostViewedAdapter.notifyDataSetChanged();
                }
                if (mostLikedDataArrayList.size() <= 0) rlMostLiked.setVisibility(View.GONE);
                else {
                    rlMostLiked.setVisibility(View.VISIBLE);
                    mostLikedAdapter.notifyDataSetChanged();
                }
                if (bollywoodDataArrayList.size() <= 0) rlBollywood.setVisibility(View.GONE);
                else {
                    rlBollywood.setVisibility(View.VISIBLE);
                    bollywoodAdapter.notifyDataSetChanged();
                }
                if (hollywoodDataArrayList.size() <= 0) rlHollywood.setVisibility(View.GONE);
                else {
                    rlHollywood.setVisibility(View.VISIBLE);
                    hollywoodAdapter.notifyDataSetChanged();
                }
                if (lollywoodDataArrayList.size() <= 0) rlLollywood.setVisibility(View.GONE);
                else {
                    rlLollywood.setVisibility(View.VISIBLE);
                    lollywoodAdapter.notifyDataSetChanged();
                }
            } else displayError(Constants.SOMETHING_WENT_WRONG);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void displayError(String error) {
        // Null messages are dropped so no empty toast is shown.
        if (context != null && error != null)Constants.showToast(context,error);
    }

    private void setupBackButton(){
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key release only: it starts HomeActivity, finishes the host activity,
                // and consumes the event.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                    if (context != null){
                        startActivity(new Intent(context, HomeActivity.class));
                        ((Activity)context).finish();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(String type) {
        if (context != null) {
            if (type.equalsIgnoreCase("most_liked")) startActivity(new Intent(context, SuggestedSongs.class)
                    .putExtra("type","most_liked")
                    .putExtra("name",getResources().getString(R.string.most_liked)));
            else if (type.equalsIgnoreCase("most_viewed")) startActivity(new Intent(context, SuggestedSongs.class)
                    .putExtra("type","most_viewed")
                    .putExtra("name",getResources().getString(R.string.most_viewed)));
            else if (type.equalsIgnoreCase("recently_played")) startActivity(new Intent(context, SuggestedSongs.class)
                    .putExtra("type","recently_played")
                    .putExtra("name",getResources().getString(R.string.recently_played)));
            else if (type.equalsIgnoreCase("bollywood")) startActivity(new Intent(context, SuggestedSongs.class)
                    .putExtra("type","bollywood")
                    .putExtra("name",getResources().getString(R.string.indian_bollywood_songs)));
            else if (type.equalsIgnoreCase("hollywood")) startActivity(new Intent(context, SuggestedSongs.class)
                    .putExtra("type","hollywood")
                    .putExtra("name",getResources().getString(R.string.english_hollywood_songs)));
            else if (type.equalsIgnoreCase("lollywood")) startActivity(new Intent(context, SuggestedSongs.class)
                    .putExtra("type","lollywood")
                    .putExtra("name",getResources().getString(R.string.pakistani_songs_osts)));
        }
    }
}
