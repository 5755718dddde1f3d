/*
 * Settings screen that sends taps on six rows to one click handler. onClick maps each row id to an
 * action. Four rows start activities, the share row sends the app's store link, and the time row
 * opens the host's sleep timer dialog. Favourites and recently played both open FavouriteActivity
 * and differ only in the boolean TYPE extra.
 */
package com.solbevel.uzbekmuzika.surakahaba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbevel.uzbekmuzika.surakahaba.FavouriteActivity;
import com.solbevel.uzbekmuzika.surakahaba.MainActivity;
import com.solbevel.uzbekmuzika.surakahaba.MyMusicActivity;
import com.solbevel.uzbekmuzika.surakahaba.PlaylistActivity;
import com.solbevel.uzbekmuzika.surakahaba.R;
import com.solbevel.uzbekmuzika.surakahaba.util.DimenUtils;

public class SettingFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container,
                false);
        view.findViewById(R.id.nav_my_music).setOnClickListener(this);
        view.findViewById(R.id.nav_favourites).setOnClickListener(this);
        view.findViewById(R.id.nav_my_playlist).setOnClickListener(this);
        view.findViewById(R.id.nav_recently_played).setOnClickListener(this);
        view.findViewById(R.id.nav_share).setOnClickListener(this);
        view.findViewById(R.id.nav_time).setOnClickListener(this);
        return view;
    }

    /**
     * The host activity must be MainActivity, whose sleepTimerDialog has its views refreshed
     * before it is shown.
     */
    public void openSleepTimer() {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.sleepTimerDialog.refreshViews();
        mainActivity.sleepTimerDialog.show();
    }

    /**
     * The boolean goes into the "TYPE" extra; onClick passes true for favourites and false for
     * recently played.
     */
    public void openFavourites(boolean type) {

        Intent intent = new Intent(getActivity(), FavouriteActivity.class);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        Bundle bundle = new Bundle();
        bundle.putBoolean("TYPE", type);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    public void openMyMusic() {
        Intent intent = new Intent(getActivity(), MyMusicActivity.class);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivity(intent);
    }

    public void openPlaylist() {

        Intent intent = new Intent(getActivity(), PlaylistActivity.class);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtras(new Bundle());
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.nav_my_music) {
            openMyMusic();
        } else if (id == R.id.nav_favourites) {
            openFavourites(true);
        } else if (id == R.id.nav_my_playlist) {
            openPlaylist();
        } else if (id == R.id.nav_recently_played) {
            openFavourites(false);
        } else if (id == R.id.nav_share) {
            // The shared text is the application_url string with this app's package name appended.
            DimenUtils.share(getActivity(), getString(R.string.share), getString(R.string.application_url) + getActivity().getPackageName());
        } else if (id == R.id.nav_time) {
            this.openSleepTimer();
        }
    }
}
