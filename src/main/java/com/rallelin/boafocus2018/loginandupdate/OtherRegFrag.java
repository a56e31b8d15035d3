/*
 * Shows one of five posters chosen by the "type" argument, then shows either a website button or a
 * three-part entertainment text block. The arguments must carry "type" (1 to 5, default 1) and a
 * non-null "url". The url is split on commas, and the button opens only its first part.
 */
package com.rallelin.boafocus2018.loginandupdate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;

public class OtherRegFrag extends Fragment implements View.OnClickListener {
    ImageView posterImage;
    TextView visitButton;
    String[] urlParts;
    TextView topText;
    TextView centerText;
    TextView lastText;

    private LinearLayout entertainmentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wrapping the activity context makes this layout inflate with PollsTheme, whatever theme
        // the host activity uses.
        LayoutInflater customInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollsTheme));
        View v = customInflater.inflate(R.layout.other_reg_frag, container, false);

        // Only urlParts[0] is used later; for example, "a,b" opens "a". A url with no comma is
        // used whole.
        urlParts = getArguments().getString("url").split(",");

        visitButton = (TextView) v.findViewById(R.id.btnClickHere);
        topText = (TextView) v.findViewById(R.id.txtTop);
        centerText = (TextView) v.findViewById(R.id.txtCenter);
        lastText = (TextView) v.findViewById(R.id.txtLast);
        entertainmentLayout = (LinearLayout) v.findViewById(R.id.entertainmentLayout);

        posterImage = (ImageView) v.findViewById(R.id.imgPoster);

        // A type from 1 to 5 maps to poster index type minus 1. Any other value leaves the image
        // view as the layout defines it.
        int position = getArguments().getInt("type", 1);

        if (position == 1) {
            showPoster(0);
        } else if (position == 2) {
            showPoster(1);
        } else if (position == 3) {
            showPoster(2);
        } else if (position == 4) {
            showPoster(3);
        }else if (position == 5) {
            showPoster(4);
        }

        // Type 5 shows the HTML entertainment texts and hides the button. Every other type,
        // including values outside 1 to 5, shows the button instead.
        if (position == 5) {
            entertainmentLayout.setVisibility(View.VISIBLE);
            visitButton.setVisibility(View.GONE);
            topText.setText(Html.fromHtml(getString(R.string.entertainment_top)));
            centerText.setText(Html.fromHtml(getString(R.string.entertainment_center)));
            lastText.setText(Html.fromHtml(getString(R.string.entertainment_last)));
        } else {
            visitButton.setText(Html.fromHtml(getString(R.string.visitWebsite)));
            visitButton.setOnClickListener(this);
            visitButton.setVisibility(View.VISIBLE);
            entertainmentLayout.setVisibility(View.GONE);
        }
        setHasOptionsMenu(false);

        return v;
    }

    /**
     * Index i must be between 0 and 4; the callers above pass only those values.
     */
    private void showPoster(int i) {
        // Showing poster
        int posters[] = new int[]{
                R.drawable.agenda, R.drawable.other_reg_poster_2, R.drawable.other_reg_poster_3,
                R.drawable.other_reg_poster_4, R.drawable.other_reg_poster_5
        };

        posterImage.setImageResource(posters[i]);
    }


    @Override
    public void onClick(View v) {
        // Only the visit button registers this listener, so the default branch does nothing.
        switch (v.getId()) {
            case R.id.btnClickHere:
                AppConstant.openUrl(getActivity(), urlParts[0]);
                break;
            default:
                break;
        }
    }
}
