/*
 * Builds the home screen: it inflates the layout, may place one banner ad chosen by the saved ad
 * type, and fills a three-tab pager with songs, suggested and channels pages. The first time it
 * runs in a process, it also sends the device token, unique ID and version number through a
 * Presenter that gets this fragment as its IData receiver. Of those callbacks, only displayData
 * does anything: it reads a pro value from the reply. The context field is set in onAttach and
 * cleared in onDetach, so code that uses it checks for null first.
 */
package com.tallalix.music8d.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tallalix.music8d.BuildConfig;
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IData;
import com.tallalix.music8d.models.DeviceIdModel;
import com.tallalix.music8d.presenters.Presenter;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.PresenterEnums;
import com.tallalix.music8d.utils.SharePreferences;
import com.tallalix.music8d.views.activities.HomeActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements IData {

    private View view;
    /**
     * Host context from onAttach; it is null after onDetach, which is why init and the device
     * upload test it before use.
     */
    private Context context;
    /**
     * Only one of these two banners is created in a view creation, picked by the saved ad type.
     * onDestroy destroys whichever is non-null, checking the Facebook banner first.
     */
    private com.google.android.gms.ads.AdView mAdView;
    private AdView adView;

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
     * Runs the rate-app prompt in Constants only when the fragment was created with an arguments
     * bundle and is still attached.
     */
    private void init() {
        if (getArguments() != null) {
            if (context != null) {
                Constants.getInstance().rateApp(context);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        init();
        if (BuildConfig.showAds) {
            // An ad type equal to 0 shows the Google banner already placed in the layout. Any
            // other value builds a Facebook banner in code and adds it to an empty container that
            // starts hidden.
            if (SharePreferences.getInstance().getAdType(context).equals(0)) {
                mAdView = view.findViewById(R.id.home_adView);
                mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } else {
                adView = new AdView(context, getResources().getString(R.string.test_banner_ad_id_facebook), AdSize.BANNER_HEIGHT_50);
                LinearLayout adViewContainer = view.findViewById(R.id.home_adViewFb);
                adViewContainer.setVisibility(View.VISIBLE);
                adViewContainer.addView(adView);
                adView.loadAd();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // On a load error, the listener asks the same ad to load again, so each
                        // failure starts another attempt.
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
            }
        }

        ViewPager viewPager = view.findViewById(R.id.home_viewpager);
        setupViewPager(viewPager);
        // Keeps up to two pages on either side of the current one alive, so with three tabs every
        // page stays created while the user switches.
        viewPager.setOffscreenPageLimit(2);
        TabLayout tabLayout = view.findViewById(R.id.home_tabs);
        tabLayout.setupWithViewPager(viewPager);

        String token = Constants.getInstance().getFirebaseToken(context);
        Log.e("token", token.isEmpty() ? "token is empty" : "token received");
        // Constants.uploadedDeviceId is static, so the upload runs at most once per process even
        // if this fragment is recreated. The flag is set right after the request is sent, not when
        // a reply arrives.
        if (context != null && !Constants.uploadedDeviceId) {
            Presenter presenter = new Presenter(this);
            // Reads the token a second time only when the first read gave null or an empty string.
            presenter.setPresenter(PresenterEnums.UploadDeviceID, token == null || token.isEmpty() ? Constants.getInstance().getFirebaseToken(context) : token,
                    Constants.getUniqueID(context), Constants.getInstance().getVersionNumber(context));
            Constants.uploadedDeviceId = true;
        }
        setupBackButton();
        return view;
    }

    private void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getChildFragmentManager());
        adapter.addFragment(new SongsFragment(), getResources().getString(R.string.songs));
        adapter.addFragment(new SuggestedFragment(), getResources().getString(R.string.suggested));
        adapter.addFragment(new AlbumsFragment(), getResources().getString(R.string.channels));
        viewPager.setAdapter(adapter);
    }

    /**
     * Holds pages and titles in two parallel lists. addFragment appends to both, so one position
     * indexes the same page in each. Pages are added before setAdapter because getCount reports
     * the list size.
     */
    static class Adapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * Parses the reply as a DeviceIdModel. When it carries a pro value, that value is passed to
     * proVersion on a HomeActivity instance; any parsing exception is printed and otherwise
     * ignored.
     */
    @Override
    public void displayData(String data) {
        try {
            DeviceIdModel deviceIdModel = new Gson().fromJson(data, DeviceIdModel.class);
            if (deviceIdModel.getPro() != null) {
                new HomeActivity().proVersion(deviceIdModel.getPro());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void displayError(String errorMsg) {

    }

    /**
     * The root view must be focusable and hold focus to receive key events. Back is consumed only
     * on key release (ACTION_UP), and the press event returns false so it passes on.
     */
    private void setupBackButton() {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        } else if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();

    }
}
