/*
 * Shows the user's song requests in a pull-to-refresh list and lets them send a new request from a
 * bottom sheet dialog. A single Presenter serves three calls: fetching the list (on resume and on
 * refresh), sending a new request, and loading one song by ID when a row is tapped. All replies
 * arrive through displayData, showProgress and hideProgress. The isNewRequestCall flag is set just
 * before a send and cleared when its reply is handled; it tells those callbacks whether the sheet
 * or the list is waiting. Creating the view may also show reward, interstitial and banner ads,
 * driven by shared counters and the saved ad type.
 */
package com.tallalix.music8d.views.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallalix.music8d.BuildConfig;
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IData;
import com.tallalix.music8d.interfaces.IViewClickListener;
import com.tallalix.music8d.models.MyRequestsData;
import com.tallalix.music8d.models.MyRequestsModel;
import com.tallalix.music8d.models.SongsModel;
import com.tallalix.music8d.presenters.Presenter;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.PresenterEnums;
import com.tallalix.music8d.utils.SharePreferences;
import com.tallalix.music8d.views.activities.HomeActivity;
import com.tallalix.music8d.views.activities.SongDetails;
import com.tallalix.music8d.views.adapters.RequestsAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;

public class RequestsFragment extends Fragment implements IData, IViewClickListener {

    private View view;
    /**
     * Set in onAttach and cleared in onDetach; fetchData, displayError and the FAB handler check
     * it so work after detach does nothing.
     */
    private Context context;
    private Presenter presenter;
    private FloatingActionButton fab;
    private MKLoader loader;
    private SwipeRefreshLayout srlSongs;
    private RequestsAdapter adapter;
    /**
     * Rows owned by the fragment and handed to RequestsAdapter. The list is cleared and refilled
     * in place, so the adapter shows the new rows after notifyDataSetChanged.
     */
    private ArrayList<MyRequestsData> arrayList;
    private com.google.android.gms.ads.AdView mAdView;
    private AdView adView;
    /** Runs the delayed banner task; onDestroy drops it if it is still pending. */
    private final Handler handler = new Handler();
    /**
     * Non-null only while the sheet dialog is open, because the dismiss listener resets it.
     * displayData and the cancel button test it before dismissing.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetBehavior mBehavior;
    private EditText etTitle;
    private MKLoader loaderBottomSheet;
    /**
     * True from the moment Send passes validation until displayData handles that reply; it routes
     * progress and data callbacks to the sheet instead of the list.
     */
    private boolean isNewRequestCall = false;
    private Button btnSend;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    /**
     * Every lookup here goes through view, so this must run after inflation. It sets the activity
     * window to resize for the keyboard, ties the recycler to the adapter and arrayList, and finds
     * the behaviour of the sheet embedded in the layout. The token read here is not stored.
     */
    private void init() {
        if (getActivity() != null) {
            if (getActivity().getWindow() != null) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
        presenter = new Presenter(this);
        arrayList = new ArrayList<>();
        adapter = new RequestsAdapter(arrayList, this);
        fab = view.findViewById(R.id.requests_fab);
        loader = view.findViewById(R.id.requests_loader);
        srlSongs = view.findViewById(R.id.requests_srl);
        RecyclerView rvSongs = view.findViewById(R.id.requests_rvRequests);
        rvSongs.setLayoutManager(new LinearLayoutManager(context));
        rvSongs.setAdapter(adapter);
        Constants.getInstance().getFirebaseToken(context);
        FirebaseAnalytics.getInstance(context).logEvent("RequestsFragment", new Bundle());
        mBehavior = BottomSheetBehavior.from(view.findViewById(R.id.bottomSheetNewRequest_Layout));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_requests, container, false);
        init();
        setHasOptionsMenu(true);
        if (BuildConfig.showAds) {
            bannerAd();
        }
        if (getActivity() != null) {
            // Constants.adVideoCount and adCount are static and shared across screens. With
            // adVideoCount at 0, this creation only raises it to 1; at 1 or more, the reward ad is
            // shown and the count stays as it is.
            if (Constants.adVideoCount >= 1) {
                Constants.getInstance().showRewardAd(context);
            } else {
                Constants.adVideoCount++;
            }
            // The interstitial is shown whenever adCount is zero or more; only a negative count is
            // incremented instead.
            if (Constants.adCount >= 0) {
                Constants.getInstance().showInterstitial(context);
            } else {
                Constants.adCount++;
            }
        }
        // Empties the rows and stops the refresh spinner at once, then relies on fetchData and the
        // reply in displayData to fill the list again.
        srlSongs.setOnRefreshListener(() -> {
            arrayList.clear();
            adapter.notifyDataSetChanged();
            srlSongs.setRefreshing(false);
            fetchData();
        });
        fab.setOnClickListener(v -> {
            if (context != null) {
                showBottomSheet();
            }
        });
        setupBackButton();
        return view;
    }

    /**
     * Ad type 0 loads the Google banner from the layout at once. Any other type schedules the
     * Facebook banner on the handler, so onDestroy can cancel it before it runs.
     */
    private void bannerAd() {
        if (SharePreferences.getInstance().getAdType(context).equals(0)) {
            mAdView = view.findViewById(R.id.requests_adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            // the Facebook banner is created and loaded after a delay
            handler.postDelayed(() -> {
                adView = new AdView(context, getResources().getString(R.string.test_banner_ad_id_facebook), AdSize.BANNER_HEIGHT_50);
                LinearLayout adViewContainer = view.findViewById(R.id.requests_adViewFb);
                adViewContainer.setVisibility(View.VISIBLE);
                adViewContainer.addView(adView);
                Log.e("facebook_ad_test", "loading banner ad");
                // The listener is attached before loadAd, so the result of the first load reaches
                // it; an error makes the same ad load again.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e("facebook_ad_test", "error");
                        if (ad != null) {
                            ad.loadAd();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.e("facebook_ad_test", "loaded");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.e("facebook_ad_test", "ad clicked");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Log.e("facebook_ad_test", "onLoggingImpression");
                    }
                });
                adView.loadAd();
            }, 2000);
        }
    }

    /**
     * Requests the list only when attached, online and holding a non-empty token, sending the
     * token and the unique ID. With no token it shows a generic toast; offline, it routes the
     * no-internet message through displayError.
     */
    private void fetchData() {
        if (context != null && Constants.getInstance().isInternetConnected(context)) {
            String token = Constants.getInstance().getFirebaseToken(context);
            if (token != null && !token.isEmpty()) {
                presenter.setPresenter(PresenterEnums.MyRequests, token, Constants.getUniqueID(context));
            } else {
                Constants.showToast(context, Constants.SOMETHING_WENT_WRONG);
            }
        } else {
            displayError(Constants.NO_INTERNET_MESSAGE);
        }
    }

    /**
     * Builds a new sheet view and dialog on each call. The token is read once when the sheet
     * opens, and read again at send time only if it was null or empty. Any exception during setup
     * is printed and swallowed.
     */
    private void showBottomSheet() {
        try {
            if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            }
            @SuppressLint("InflateParams")
            View sheetView = getLayoutInflater().inflate(R.layout.activity_new_request, null);
            String token = Constants.getInstance().getFirebaseToken(context);
            etTitle = sheetView.findViewById(R.id.newRequest_etVideoName);
            final EditText etUrl = sheetView.findViewById(R.id.newRequest_etVideoUrl);
            final EditText etDescription = sheetView.findViewById(R.id.newRequest_etVideoDescription);
            btnSend = sheetView.findViewById(R.id.newRequest_btnSend);
            TextView tvCancel = sheetView.findViewById(R.id.tv_cancel);
            loaderBottomSheet = sheetView.findViewById(R.id.newRequest_loader);
            // The flag is set before the call so that the progress callbacks and displayData treat
            // the reply as the result of this send.
            btnSend.setOnClickListener(v -> {
                if (validate()) {
                    isNewRequestCall = true;
                    presenter.setPresenter(PresenterEnums.NewRequest, etTitle.getText().toString(), etUrl.getText().toString(),
                            etDescription.getText().toString(),
                            token == null || token.isEmpty() ? Constants.getInstance().getFirebaseToken(context) : token, Constants.getUniqueID(context));
                }
            });
            tvCancel.setOnClickListener(v -> {
                if (mBottomSheetDialog != null) {
                    mBottomSheetDialog.dismiss();
                }
            });

            mBottomSheetDialog = new BottomSheetDialog(context);
            mBottomSheetDialog.setContentView(sheetView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mBottomSheetDialog.getWindow() != null) {
                    mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
            if (mBottomSheetDialog.getWindow() != null) {
                mBottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            mBottomSheetDialog.show();
            // The listener is attached after show. Resetting the field on dismiss is how
            // displayData and the cancel button learn that no sheet is open.
            mBottomSheetDialog.setOnDismissListener(dialogInterface -> mBottomSheetDialog = null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only that the title is non-empty and the device is online; the URL and description
     * may be empty. The title check comes first, so an empty title while offline shows only the
     * title toast.
     */
    private boolean validate() {
        boolean isValid = true;
        if (etTitle.getText().toString().isEmpty()) {
            isValid = false;
            Constants.showToast(context, "Please enter song title.");
        } else if (!Constants.getInstance().isInternetConnected(context)) {
            isValid = false;
            displayError(Constants.NO_INTERNET_MESSAGE);
        }
        return isValid;
    }

    /**
     * Fetches the list every time the fragment resumes, including on return from the song screen,
     * so the rows reflect the latest server state.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchData();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item from the options menu, so this screen shows none of the host's menu
        // entries.
        menu.clear();
    }

    /**
     * During a send, the sheet's loader replaces the Send button; otherwise the list loader shows.
     * loaderBottomSheet and btnSend exist only after showBottomSheet, and the flag is set only
     * from that sheet's Send handler.
     */
    @Override
    public void showProgress() {
        if (isNewRequestCall) {
            loaderBottomSheet.setVisibility(View.VISIBLE);
            btnSend.setVisibility(View.GONE);
        } else {
            loader.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void hideProgress() {
        if (isNewRequestCall) {
            loaderBottomSheet.setVisibility(View.GONE);
            btnSend.setVisibility(View.VISIBLE);
        } else {
            loader.setVisibility(View.GONE);
        }
    }

    /**
     * Responses are routed first by the flag, then by whether the text contains the literal
     * list-success message. Everything else is treated as a SongsById result. Only a fetched list
     * replaces the rows shown.
     */
    @Override
    public void displayData(String data) {
        try {
            if (isNewRequestCall) {
                isNewRequestCall = false;
                SongsModel songsModel = new Gson().fromJson(data, SongsModel.class);
                // The server message is toasted on both success and failure; only success closes
                // the sheet.
                if (songsModel.getSuccess() && mBottomSheetDialog != null) {
                    mBottomSheetDialog.dismiss();
                }
                displayError(songsModel.getMessage());
            } else if (data.contains("Requests fetched successfully.")) {
                MyRequestsModel myRequestsModel = new Gson().fromJson(data, MyRequestsModel.class);
                if (myRequestsModel.getSuccess()) {
                    arrayList.clear();
                    arrayList.addAll(myRequestsModel.getData());
                    adapter.notifyDataSetChanged();
                    // An empty result replaces the list area with the placeholder, using
                    // request-specific image and texts. A non-empty result hides the placeholder
                    // and shows the list again.
                    if (arrayList.size() <= 0) {
                        if (context != null && view != null) {
                            ((ImageView) view.findViewById(R.id.ivNoItemImage))
                                    .setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.no_request, context.getTheme()));
                            ((TextView) view.findViewById(R.id.tvNoItemTitle)).setText(getResources().getString(R.string.no_requests));
                            ((TextView) view.findViewById(R.id.tvNoItemDescription)).setText(getResources().getString(R.string.click_on_to_add_request));
                            view.findViewById(R.id.llNoItem).setVisibility(View.VISIBLE);
                            srlSongs.setVisibility(View.INVISIBLE);
                        }
                    } else if (view != null) {
                        view.findViewById(R.id.llNoItem).setVisibility(View.GONE);
                        srlSongs.setVisibility(View.VISIBLE);
                    }
                } else {
                    displayError(myRequestsModel.getMessage());
                }
            } else {
                SongsModel songsModel = new Gson().fromJson(data, SongsModel.class);
                if (context != null && songsModel != null && (songsModel.getData() != null && songsModel.getData().size() > 0)) {
                    // Constants.map stores one seek value per video ID. A known ID reuses its
                    // stored value; a new ID is recorded with "0", which is also the value sent.
                    String video_seek = "0";
                    if (Constants.map.containsKey(songsModel.getData().get(0).getVideoId())) {
                        video_seek = Constants.map.get(songsModel.getData().get(0).getVideoId());
                    } else {
                        Constants.map.put(songsModel.getData().get(0).getVideoId(), "0");
                    }
                    // Only the first song in the result is opened, tagged as coming from
                    // SongsFragment so the details screen sees that origin.
                    startActivity(new Intent(context, SongDetails.class)
                            .putExtra("video_seek", video_seek)
                            .putExtra("from", SongsFragment.class.getName())
                            .putExtra("data", songsModel.getData().get(0)));
                } else {
                    displayError("Couldn't play this song. Send request again.");
                }
            }
        } catch (Exception e) {
            // Malformed JSON or a null field such as a missing success value ends up here and is
            // only printed; for a send, the flag was already cleared before parsing.
            e.printStackTrace();
        }
    }

    /**
     * Messages become toasts only while attached, so replies arriving after detach are dropped
     * silently.
     */
    @Override
    public void displayError(String errorMsg) {
        if (context != null) {
            Constants.showToast(context, errorMsg);
        }
    }

    /**
     * Negative positions are ignored. A valid row requests its song by uploaded video ID, and that
     * reply falls through to the SongsById branch of displayData.
     */
    @Override
    public void onClick(int position) {
        if (position < 0)
            return;
        presenter.setPresenter(PresenterEnums.SongsById, arrayList.get(position).getUploadedVideoId());
    }

    /**
     * Cancels any pending banner task first, so the delayed Facebook banner cannot be created
     * after destruction. It then destroys whichever banner exists.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (adView != null) {
            adView.destroy();
        } else if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();

    }

    /**
     * Back is handled only on key release and is consumed even when detached. While attached, it
     * opens HomeActivity and finishes the host, treating context as an Activity.
     */
    private void setupBackButton() {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (context != null) {
                    startActivity(new Intent(context, HomeActivity.class));
                    ((Activity) context).finish();
                }
                return true;
            }
            return false;
        });
    }
}
