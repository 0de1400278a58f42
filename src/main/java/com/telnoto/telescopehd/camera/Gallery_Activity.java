/*
 * Shows every file held by File_Manager as a grid of square thumbnails and opens the tapped item
 * in Photo_View_Activity. onCreate builds the grid with 3 columns, or 5 when the display is
 * rotated 90 or 270 degrees. GalleryAdapter reads the count, URIs and positions straight from the
 * File_Manager singleton on each bind. The scroll position is carried through
 * lastFirstVisiblePosition across saved state and onResume. newSharedPos carries the page the
 * viewer returns into the exit shared-element callback. Closing through btnClose may show an
 * interstitial ad first.
 */
package com.telnoto.telescopehd.camera;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnoto.telescopehd.camera.file_u.File_Manager;
import com.telnoto.telescopehd.camera.file_u.Grid_Spacing_Item_Decoration;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Gallery_Activity extends AppCompatActivity {

    /**
     * Bundle key under which onSaveInstanceState stores the first fully visible grid position and
     * onCreate reads it back.
     */
    private static String LASTPOS = "lastPos";
    private GridLayoutManager manager;
    private GalleryAdapter adapter;
    /**
     * Grid position to restore; -1 means none is known yet, which makes onResume jump near the end
     * of the list.
     */
    private int lastFirstVisiblePosition = -1;
    /**
     * Position handed back by the viewer; -1 means no shared-element mapping is pending.
     */
    private int newSharedPos = -1;
    /**
     * One retriever is reused for every video cell's duration lookup and released in onDestroy.
     */
    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private int screenWidth;
    private int spanCount = 3;
    /**
     * Ad shown on close; it is reloaded each time it is dismissed so a fresh one is ready for the
     * next close.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_gallery);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertitial));
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });

        initScreenWidth();
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayInterstitial();
                finish();
            }
        });
        // A fresh start keeps -1 here, so onResume picks the start position.
        if (savedInstanceState != null) {
            lastFirstVisiblePosition = savedInstanceState.getInt(LASTPOS, -1);
        }
        spanCount = 3;
        // Example: a phone held upright reports ROTATION_0 and gets 3 columns; turned sideways it
        // reports ROTATION_90 or ROTATION_270 and gets 5.
        int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            spanCount = 5;
        }
        RecyclerView recView = findViewById(R.id.recView);
        recView.setHasFixedSize(true);

        manager = new GridLayoutManager(this, spanCount);
        recView.setLayoutManager(this.manager);

        adapter = new GalleryAdapter();
        recView.setAdapter(adapter);

        recView.addItemDecoration(new Grid_Spacing_Item_Decoration(spanCount, 10, false));

        this.manager.scrollToPosition(lastFirstVisiblePosition);
        // Runs when coming back from the viewer. If onActivityReenter stored a position, the
        // "photo" transition name is mapped to the grid cell at that position. The pending value
        // is then cleared, so later transitions use the default mapping.
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                if (Gallery_Activity.this.newSharedPos > -1) {
                    sharedElements.put("photo",
                            manager.findViewByPosition(newSharedPos));
                    Gallery_Activity.this.newSharedPos = -1;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so the grid reloads once each time it is set.
        if (File_Manager.getInstance().fileDeleted) {
            File_Manager.getInstance().fileDeleted = false;
            adapter.notifyDataSetChanged();
        }

        // With no saved position, scrolls so the last items are in view; for example, 20 files
        // gives position 17.
        if (lastFirstVisiblePosition == -1) {
            lastFirstVisiblePosition = File_Manager.getInstance().getFilesCount() - 3;
            this.manager.scrollToPosition(lastFirstVisiblePosition);
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // "newPosition" is the pager page Photo_View_Activity was on when it went back; if the
        // extra is missing, the saved grid position is used. Scrolling brings that cell into the
        // grid so findViewByPosition in the exit callback can find it.
        newSharedPos = data.getIntExtra("newPosition", lastFirstVisiblePosition);
        manager.scrollToPosition(newSharedPos);
    }

    public void initScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Full display width in pixels, divided by spanCount in RegularViewHolder to size the
        // square cells.
        screenWidth = displayMetrics.widthPixels;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared retriever is released when the activity is destroyed; any exception is only
        // logged.
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //保存当前位置
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Returns RecyclerView.NO_POSITION (-1) when no item is fully visible; onResume then
        // treats that as no saved position.
        lastFirstVisiblePosition = manager.findFirstCompletelyVisibleItemPosition();

        outState.putInt(LASTPOS, lastFirstVisiblePosition);
    }

    /**
     * Binds each grid cell to the file at the same position in File_Manager. The item count is
     * read live from the singleton, so the adapter must be notified whenever that list changes.
     */
    public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            return new RegularViewHolder(layoutInflater.inflate(R.layout.item_gallery, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RegularViewHolder vh = (RegularViewHolder) holder;

            String uri = File_Manager.getInstance().getUriForPosition(position);
            ImageLoader.getInstance().displayImage(uri, vh.img);

            // Any URI not ending in jpg or png is treated as a video and gets the play icon and
            // the duration label.
            if (!uri.endsWith("jpg") && !uri.endsWith("png")) {
                vh.iconVideo.setVisibility(View.VISIBLE);
                vh.txtLength.setVisibility(View.VISIBLE);
                long seconds;
                try {
                    // Stays as "00:00" if the file cannot be read or the duration is missing,
                    // because the catch below leaves the text unchanged.
                    vh.txtLength.setText("00:00");

                    Uri videoURI = Uri.parse(uri);
                    retriever.setDataSource(_Janvi_Application.getContext(), videoURI);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // METADATA_KEY_DURATION is in milliseconds; integer division drops the
                    // fraction of a second.
                    seconds = Long.parseLong(time) / 1000;

                    // Example: 3,725,000 ms gives 3725 s, hours 1, minutes (3725 - 3600) / 60 = 2,
                    // seconds 5, shown as "01:02:05". 75,000 ms gives 75 s, hours 0, minutes 1,
                    // seconds 15, shown as "01:15".
                    long hours = seconds / 3600;
                    long minutes;
                    if (hours != 0) {
                        minutes = (seconds - 3600 * hours) / 60;
                        seconds = seconds - (hours * 3600 + minutes * 60);
                    } else {
                        minutes = seconds / 60;
                        seconds = seconds - minutes * 60;
                    }
                    String minutesTxt = "";
                    String secondTxt = "";
                    // Pads single digits to two places, so 5 becomes "05".
                    if (minutes < 10)
                        minutesTxt = String.format(Locale.US, "0%d", minutes);
                    else minutesTxt = String.valueOf(minutes);
                    if (seconds < 10)
                        secondTxt = String.format(Locale.US, "0%d", seconds);
                    else secondTxt = String.valueOf(seconds);

                    if (hours == 0) {
                        vh.txtLength.setText(minutesTxt + ":" + secondTxt);

                    } else {
                        vh.txtLength.setText("0" + hours + ":" + minutesTxt + ":" + secondTxt);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                vh.iconVideo.setVisibility(View.GONE);
                vh.txtLength.setVisibility(View.GONE);
            }
            // The click handler below reads the position back from this tag.
            vh.img.setTag(position);
            vh.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Gallery_Activity.this, Photo_View_Activity.class);
                    i.putExtra("pos", (Integer) view.getTag());
                    // On API 23 and up, the tapped thumbnail is shared as "photo" and the viewer
                    // is started for a result, so coming back can deliver its "newPosition" to
                    // onActivityReenter. Older versions open the viewer plainly, with no
                    // transition.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(Gallery_Activity.this,
                                view, "photo");
                        startActivityForResult(i, 100, optionsCompat.toBundle());
                    } else {
                        startActivity(i);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return File_Manager.getInstance().getFilesCount();
        }


        private class RegularViewHolder extends RecyclerView.ViewHolder {
            ImageView img;
            ImageView iconVideo;
            TextView txtLength;

            RegularViewHolder(View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.img);
                iconVideo = itemView.findViewById(R.id.iconVideo);
                txtLength = itemView.findViewById(R.id.txtLength);
                // Makes the cells square; for example, a 1080-pixel-wide screen with 3 columns
                // gives 360 × 360.
                img.getLayoutParams().width = screenWidth / spanCount;
                img.getLayoutParams().height = img.getLayoutParams().width;
            }
        }
    }

    /**
     * The back key does nothing here; btnClose is what finishes this activity.
     */
    @Override
    public void onBackPressed() {

    }
    private void displayInterstitial() {
        // An ad shows only when the stored flag "value" is true (true when never stored) and an ad
        // has finished loading; otherwise the close goes ahead without one.
        boolean shown = getApplication().getSharedPreferences("HayYaNaheaaa", MODE_PRIVATE).getBoolean("value", true);
        if (shown && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Called at start and after every dismissal so the single InterstitialAd keeps a loaded ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

    }
}
