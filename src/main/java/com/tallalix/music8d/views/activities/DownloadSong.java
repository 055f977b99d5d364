/*
 * Shows the download formats the server lists for one song and turns a tap on a format into a
 * system download. onCreate creates the list and adapter, then, if online, asks the Presenter for
 * the "id" extra. The Presenter replies through the IData callbacks: showProgress and hideProgress
 * toggle the loader, and displayData parses the JSON reply into arrayList, the same list the
 * adapter shows. onClick reads the tapped format from that list, so it can only act on formats
 * displayData has already added.
 */
package com.tallalix.music8d.views.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IData;
import com.tallalix.music8d.interfaces.IViewClickListener;
import com.tallalix.music8d.models.DownloadVideoData;
import com.tallalix.music8d.presenters.Presenter;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.PresenterEnums;
import com.tallalix.music8d.views.adapters.DownloadSongAdapter;
import com.tuyenmonkey.mkloader.MKLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the formats the server holds for the "id" extra. A tap hands that format's url to the
 * system DownloadManager, saved as <app name>/<name>.<format> on external storage.
 */
public class DownloadSong extends AppCompatActivity implements IData, IViewClickListener {

    /**
     * Shared by reference with the adapter: displayData appends to it and onClick indexes it, so
     * it must stay this one instance and every change needs a notify on the adapter.
     */
    private ArrayList<DownloadVideoData> arrayList;
    private DownloadSongAdapter adapter;
    private MKLoader loader;
    /**
     * Taken from the "name" extra and used three times: as the bar title, passed to the adapter,
     * and as the base of the saved file name.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_song);
        name = getIntent().getStringExtra("name");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(name);
        }
        arrayList = new ArrayList<>();
        adapter = new DownloadSongAdapter(arrayList, name, this);
        loader = findViewById(R.id.downloadSong_loader);
        RecyclerView rvFormats = findViewById(R.id.downloadSong_rvFormats);
        rvFormats.setLayoutManager(new LinearLayoutManager(this));
        rvFormats.setAdapter(adapter);
        // When offline no request is made, so the loader is hidden here and a toast explains why
        // the list stays empty.
        if (Constants.getInstance().isInternetConnected(this)) {
            new Presenter(this).setPresenter(PresenterEnums.DownloadVideo, getIntent().getStringExtra("id"));
        } else {
            hideProgress();
            displayError(Constants.NO_INTERNET_MESSAGE);
        }
    }

    @Override
    public void onClick(int position) {
        // A negative position is ignored; any other value is assumed to index arrayList.
        if (position < 0)
            return;
        DownloadVideoData data = arrayList.get(position);
        // Locale.ENGLISH keeps the result independent of the device language; a name "Song" with
        // format "mp3" gives "Song.mp3".
        String fileName = String.format(Locale.ENGLISH, "%s.%s", name, data.getFormat());
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
        // The folder is created on the first download, and later downloads find it already there.
        if (!folder.exists())
            folder.mkdirs();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(data.getUrl()));
        request.setTitle(fileName);
        request.setDescription(getResources().getString(R.string.app_name));
        // The system notification stays visible after the download finishes, not only while it
        // runs.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(new File(folder, fileName)));
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        // The user is told once the download completes; this screen stays open to show it.
        Constants.getInstance().notifyDownloaded(this);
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
            JsonObject object = new Gson().fromJson(response, JsonObject.class);
            // The reply must carry a boolean "success"; when true, "data" is parsed as a list of
            // formats, otherwise "message" is shown. A missing field or a null reply throws, and
            // the catch below reports the generic error.
            if (object.get("success").getAsBoolean()) {
                List<DownloadVideoData> formats = new Gson().fromJson(object.get("data"),
                        new TypeToken<List<DownloadVideoData>>() {
                        }.getType());
                // Formats are appended rather than replacing the list, which holds because
                // onCreate sends one request per screen.
                arrayList.addAll(formats);
                adapter.notifyDataSetChanged();
            } else
                displayError(object.get("message").getAsString());
        } catch (Exception e) {
            e.printStackTrace();
            displayError(Constants.SOMETHING_WENT_WRONG);
        }
    }

    @Override
    public void displayError(String message) {
        Constants.showToast(this, message);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
