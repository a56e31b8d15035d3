// Stand-in for the customwidgets library's YoutubeVideoPlayer activity. No player can run here: it
// shows the video id and the url given in the extra "url", and a button that opens the url with
// ACTION_VIEW (a browser or the YouTube app).
package com.example.user.customwidgets;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class YoutubeVideoPlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String url = getIntent().getStringExtra("url");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView idView = new TextView(this);
        idView.setGravity(Gravity.CENTER);
        idView.setTextSize(20);
        idView.setText(videoId(url));
        layout.addView(idView);

        TextView urlView = new TextView(this);
        urlView.setGravity(Gravity.CENTER);
        urlView.setText(url);
        layout.addView(urlView);

        Button openButton = new Button(this);
        openButton.setText("Open video");
        openButton.setEnabled(url != null && url.length() > 0);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(YoutubeVideoPlayer.this, "No app can open " + url, Toast.LENGTH_SHORT).show();
                }
            }
        });
        layout.addView(openButton);

        setContentView(layout);
    }

    /**
     * The id of a watch url (v=...), of a short youtu.be/ID or embed/ID url, or "" for anything else.
     */
    static String videoId(String url) {
        if (url == null) {
            return "";
        }
        Uri uri = Uri.parse(url);
        String id = uri.isHierarchical() ? uri.getQueryParameter("v") : null;
        if (id == null && uri.getHost() != null
                && (uri.getHost().endsWith("youtu.be") || url.contains("/embed/"))) {
            id = uri.getLastPathSegment();
        }
        return id == null ? "" : id;
    }
}
