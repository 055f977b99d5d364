/*
 * Displays the page named by the url extra in a WebViewSuite, titled by the title extra, once
 * connectivity is confirmed; offline it only shows a toast. The up arrow closes the screen, while
 * back first steps through the page's own history.
 */
package com.tallalix.music8d.views.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.asksira.webviewsuite.WebViewSuite;
import com.tallalix.music8d.R;
import com.tallalix.music8d.utils.AppEnums;
import com.tallalix.music8d.utils.Constants;

public class WebView extends AppCompatActivity {

    private WebViewSuite webViewSuite;

    private void init() {
        webViewSuite = findViewById(R.id.webView_webViewSuite);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        init();

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra(AppEnums.title.name()));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Offline, nothing is loaded and the suite is not made visible here.
        if (Constants.getInstance().isInternetConnected(this)) {
            webViewSuite.startLoading(getIntent().getStringExtra(AppEnums.url.name()));
            webViewSuite.setVisibility(View.VISIBLE);
        } else
            Toast.makeText(this, Constants.NO_INTERNET_MESSAGE, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // goBackIfPossible returns false when there is no earlier page, and only then is the
        // activity closed.
        if (!webViewSuite.goBackIfPossible())
            finish();
    }
}
