/*
 * Full-screen pager over the same File_Manager list the grid shows, with an "n/total" title, share
 * and delete buttons, and bars that toggle on tap. Photos become zoomable PhotoView pages; videos
 * show a thumbnail with a play button that hands the file to an external player. When other files
 * remain, deleting happens in two steps: the confirm handler scrolls to a neighbour and sets
 * needReload and deletePos. The page-scroll listener then removes the file once scrolling goes
 * idle. Going back returns the current page as "newPosition" for the grid's return transition.
 */
package com.telnoto.telescopehd.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnoto.telescopehd.camera.file_u.File_Manager;

import java.io.File;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class Photo_View_Activity extends AppCompatActivity {

    private ViewPager pager;
    private SamplePagerAdapter adapter;
    private View bottomBar;
    private View layBar;
    private TextView txtTitle;
    /**
     * Index of the file waiting to be removed; only meaningful while needReload is true.
     */
    private int deletePos = 0;
    /**
     * Set by the delete confirmation and used up on the next idle scroll state, so the file is
     * removed only after the pager has moved off it.
     */
    private boolean needReload = false;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_photo_view);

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

        txtTitle = findViewById(R.id.txtTitle);
        layBar = findViewById(R.id.layBar);
        bottomBar = findViewById(R.id.bottomBar);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayInterstitial();
                onBackPressed();
            }
        });

        pager = findViewById(R.id.viewPager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the "n/total" title in step with swipes.
                updateTitleText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        //刷新
                        if (needReload) {
                            // Cleared first so the removal runs once per confirmation.
                            needReload = false;
                            deleteFile(deletePos);
                            // setAdapter inside deleteFile puts the pager back on page 0, so the
                            // page is set again here without animation. Example with 5 files,
                            // deleting index 2: the pager has moved to 3; removing index 2 leaves
                            // 4 files and shifts the shown file to index 2. When index 4, the last
                            // one, is deleted, ViewPager clamps item 4 to the new last index, 3.
                            pager.setCurrentItem(deletePos, false);
                            updateTitleText(pager.getCurrentItem());
                        }
                        break;
                }
            }
        });
        adapter = new SamplePagerAdapter();
        pager.setAdapter(adapter);
        // Starts at the tapped grid position from the "pos" extra, or at 0 when there are no
        // extras.
        int position = 0;
        Intent intent = getIntent();
        if (intent != null && getIntent().getExtras() != null) {
            position = getIntent().getIntExtra("pos", 0);
        }
        // The title is set directly because the page the pager already starts on fires no
        // onPageSelected, as with position 0. For example, position 0 of 12 files reads "1/12".
        updateTitleText(position);
        pager.setCurrentItem(position);

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete();
            }
        });
    }

    private void updateTitleText(int position) {
        // Turns the 0-based position into a 1-based count.
        txtTitle.setText(String.format(Locale.US, "%d/%d", position + 1,
                File_Manager.getInstance().getFilesCount()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings the bars back on return, for example after the share chooser, which hid them.
        showBars();
    }

    private void share() {
        hideBars();

        String path = File_Manager.getInstance().getPath(pager.getCurrentItem());

        // The authority must match the app's declared FileProvider; the content URI lets the
        // receiving app read the file without a raw file path.
        Uri uri = FileProvider.getUriForFile(this, "com.telnoto.telescopehd.camera.provider", new File(path));

        // The extension picks the MIME type with the same test as the grid: anything not jpg or
        // png is shared as video.
        if (path.endsWith("jpg") || path.endsWith("png")) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/*");
            i.putExtra(Intent.EXTRA_STREAM, uri);
            Intent chooser = Intent.createChooser(i, "Share Image");
            startActivity(chooser);
        } else {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("video/*");
            i.putExtra(Intent.EXTRA_STREAM, uri);
            Intent chooser = Intent.createChooser(i, "Share Video");
            startActivity(chooser);
        }
    }

    private void delete() {
        String fileType;
        String path = File_Manager.getInstance().getPath(pager.getCurrentItem());
        if (path.endsWith("jpg") || path.endsWith("png"))
            fileType = "photo";
        else fileType = "video";

        new AlertDialog.Builder(this)
                .setTitle("Delete " + fileType)
                .setMessage("Are you sure you want to delete this " + fileType + "?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int currentPosition = pager.getCurrentItem();
                        // With one file left there is no neighbour to scroll to, so it is removed
                        // at once and the viewer closes.
                        if (File_Manager.getInstance().getFilesCount() == 1) {
                            deleteFile(currentPosition);
                            finish();
                        } else {
                            needReload = true;
                            deletePos = currentPosition;
                            // Moves to the previous page when deleting the last one, otherwise to
                            // the next. The actual removal waits for the scroll to settle in
                            // onPageScrollStateChanged.
                            if (currentPosition == File_Manager.getInstance().getFilesCount() - 1)
                                pager.setCurrentItem(currentPosition - 1);
                            else
                                pager.setCurrentItem(currentPosition + 1);
                        }
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * The path is read before File_Manager drops the entry. The MediaStore row goes first, then
     * the file on disk, then the list entry. Resetting the adapter rebuilds every page from the
     * shortened list.
     */
    private void deleteFile(int position) {
        File f = new File(File_Manager.getInstance().getPath(position));
        deleteFromGallery(f);
        f.delete();
        File_Manager.getInstance().deleteFile(position);
        adapter.notifyDataSetChanged();
        pager.setAdapter(adapter);
    }

    /**
     * Gallery_Activity reads "newPosition" in onActivityReenter to scroll to this file's cell and
     * animate back into it.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("newPosition", pager.getCurrentItem());
        setResult(RESULT_OK, i);
        super.onBackPressed();
    }

    /**
     * A tap on a page switches between white with bars and black without them.
     */
    private void toggleViewVisible() {
        if (layBar.getVisibility() == View.VISIBLE) {
            hideBars();
        } else {
            showBars();
        }
    }

    private void showBars() {
        layBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        pager.setBackgroundColor(Color.WHITE);
    }

    private void hideBars() {
        layBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        pager.setBackgroundColor(Color.BLACK);
    }

    private void deleteFromGallery(File fileFullName) {
        try {
            String path = fileFullName.getAbsolutePath();
            // Picks the images or video table by extension. Both tables name their path column
            // "_data", so one selection works for either. Exceptions are only logged, so the file
            // on disk is still deleted afterwards.
            getContentResolver().delete(path.endsWith("jpg") || path.endsWith("png") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA
                    + "=?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages are created per position from File_Manager. getItemPosition always returns
     * POSITION_NONE, so notifyDataSetChanged discards and rebuilds every page after a delete.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return File_Manager.getInstance().getFilesCount();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            final String uri = File_Manager.getInstance().getUriForPosition(position);
            View pageView;
            // The same jpg/png test decides between a zoomable photo page and a video page with a
            // play button.
            if (uri.endsWith("jpg") || uri.endsWith("png")) {
                PhotoView photoView = new PhotoView(container.getContext());

                ImageLoader.getInstance().displayImage(uri, photoView);

                photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        toggleViewVisible();
                    }
                });

                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                pageView = photoView;
            } else {
                FrameLayout frameLayout = new FrameLayout(container.getContext());

                ImageView photoView = new ImageView(container.getContext());
                ImageView btnPlay = new ImageView(container.getContext());
                btnPlay.setImageResource(R.drawable.ic_play);

                frameLayout.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageLoader.getInstance().displayImage(uri, photoView);


                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                btnPlay.setLayoutParams(layoutParams);

                frameLayout.addView(btnPlay);
                // The tag holds the file path so the click handler can build the content URI for
                // the player.
                btnPlay.setTag(File_Manager.getInstance().getPath(position));
                btnPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            Uri uri = FileProvider.getUriForFile(Photo_View_Activity.this, "com.telnoto.telescopehd.camera.provider", new File((String) view.getTag()));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setDataAndType(uri, "video/*");
                            // Grants the player read access to the content URI; if no app handles
                            // it or the URI cannot be built, the toast reports that the video
                            // cannot be played.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(Photo_View_Activity.this, "Unable to play this video.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleViewVisible();
                    }
                });

                container.addView(frameLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                pageView = frameLayout;
            }
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, which isViewFromObject compares
            // by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
    /**
     * Same rule as in the grid: an ad shows only when the stored "value" flag is true or unset and
     * an ad is loaded.
     */
    private void displayInterstitial() {
        boolean shown = getApplication().getSharedPreferences("HayYaNaheaaa", MODE_PRIVATE).getBoolean("value", true);
        if (shown && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Requested at start and after each dismissal.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

    }
}
