/*
 * Collects a title, a description, a target folder and an MP4 video chosen from the system photo
 * picker, then hands them to UploadingUtils to compress and upload. The folder spinner is built
 * from the shared CombineObjAdapter's list and current entry, with a parallel list that maps each
 * spinner position back to its folder. Picking a video stores its Uri and a derived file name and
 * shows a thumbnail. Submit checks that all three text values are present, resolves the folder id
 * and asks for confirmation before uploading when Wi-Fi is not connected.
 */
package com.galtetia.vcom.activity.sharing;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.galtetia.vcom.R;
import com.galtetia.vcom.activity.WeComActivity;
import com.galtetia.vcom.adapter.CombineObjAdapter;
import com.galtetia.vcom.model.CombineObj;
import com.galtetia.vcom.utils.UploadingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SharingUploadVideoActivity extends WeComActivity {

    private Button btnBrowser;
    /**
     * Request code that onActivityResult responds to; videos chosen through mPickVideoFile come
     * back in its callback instead.
     */
    private static final int SELECT_VIDEO = 3;
    float density;
    ImageView ivMicro;
    /**
     * Null until an MP4 is picked, and reset to null when a picked file has the wrong type.
     */
    Uri selectedVideoUri = null;
    String url;
    String title;
    String desc;
    String fn;
    private ActivityResultLauncher<PickVisualMediaRequest> mPickVideoFile;
    private ActivityResultLauncher<String> mPermissionRequest;
    /**
     * Stays empty until an MP4 is accepted, so the submit check treats an empty name as "no video
     * selected".
     */
    private String fileName = "";
    // layout
    private FrameLayout flUploadFrame;
    private Spinner spSelectFolder;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sharing_uploadvideo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        density = this.getResources().getDisplayMetrics().density;

        ivMicro = findViewById(R.id.img_thumb);
        flUploadFrame = findViewById(R.id.fl_upload_frame);
        spSelectFolder = findViewById(R.id.sp_select_folder);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        // Tapping anywhere on the folder row opens the spinner's dropdown.
        findViewById(R.id.ll_select_folder_container).setOnClickListener(
                v -> {
                    spSelectFolder.performClick();
                });

        btnBrowser = findViewById(R.id.btn_browse);
        btnBrowser.setOnClickListener(view -> {
            openGalleryVideo();
        });

        // list holds the spinner labels and choices holds the matching folders, so index i of one
        // always belongs with index i of the other.
        List<CombineObj> folderList = CombineObjAdapter.getInstance(this).getList();
        List<String> list = new ArrayList<>();
        // the folder behind each choice of the spinner
        final List<CombineObj> choices = new ArrayList<>();
        CombineObj currCombObj = CombineObjAdapter.getInstance(this).getCurrentCombineObj();
        // The current folder comes first with a suffix when its id is non-zero; for example,
        // current A(5) and list [A(5), B(0), C(7)] give labels "A (current)", "A", "C", and B is
        // left out because its id is 0.
        if (isNotNullFolder(currCombObj)
                && currCombObj.folder.folderId != 0) {
            list.add(CombineObjAdapter.getInstance(this).getCurrentCombineObj().folder.folderName
                    + " (" + getString(R.string.curr_folder) + ")");
            choices.add(currCombObj);
        }
        if (folderList != null) {
            for (int i = 0; i < folderList.size(); i++) {
                if (isNotNullFolder(folderList.get(i)) && folderList.get(i).folder.folderId != 0) {
                    list.add(folderList.get(i).folder.folderName);
                    choices.add(folderList.get(i));
                }
            }
            // Only when the adapter list exists but nothing qualified is the current folder added,
            // even if its id is 0; a null adapter list leaves the spinner empty.
            if (list.size() == 0) {
                CombineObj comb = CombineObjAdapter.getInstance(this).getCurrentCombineObj();
                if (isNotNullFolder(comb)) {
                    list.add(comb.folder.folderName);
                    choices.add(comb);
                }
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.dropdown_layout, list);
        adapter.setDropDownViewResource(R.layout.dropdown_item);
        spSelectFolder.setAdapter(adapter);

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EditText etName = findViewById(R.id.et_Name);
                title = etName.getText().toString().trim();

                EditText etDescription = findViewById(R.id.et_description);
                desc = etDescription.getText().toString().trim();

                fn = fileName.trim();

                // The message names the first empty value in the order title, description, video;
                // for example, a filled title with a blank description asks for the introduction.
                if (title.equals("") || desc.equals("") || fn.equals("")) {
                    String msg = getString(R.string.plz_enter_info);

                    // pick the message for the first missing field
                    if (title.isEmpty()) {
                        msg = getString(R.string.plz_enter_topic);

                    } else if (desc.isEmpty()) {
                        msg = getString(R.string.plz_enter_intro);
                    } else if (fn.isEmpty()) {
                        msg = getString(R.string.plz_select_video);
                    }

                    showMessageDialog(SharingUploadVideoActivity.this, msg);

                } else {
                    int fromWhichFolder = -1;
                    List<CombineObj> folders = CombineObjAdapter
                            .getInstance(SharingUploadVideoActivity.this)
                            .getList();
                    CombineObj combineObj;
                    // An empty spinner reports -1, which fails the range check and falls back to
                    // the adapter's current folder.
                    int folderPos = spSelectFolder.getSelectedItemPosition();
                    if (folders != null && folders.size() > 0 && folderPos >= 0 && folderPos < choices.size()) {
                        combineObj = choices.get(folderPos);
                    } else {
                        combineObj = CombineObjAdapter
                                .getInstance(SharingUploadVideoActivity.this)
                                .getCurrentCombineObj();
                    }

                    // fromWhichFolder stays -1 when neither the chosen entry nor the current
                    // folder has a usable folder.
                    if (isNotNullFolder(combineObj)) {
                        fromWhichFolder = combineObj.folder.folderId;
                    }

                    Log.e("UploadingUtils", "combineObj = " + combineObj);
                    Log.e("UploadingUtils", "folderId = " + fromWhichFolder);
                    // Only the Wi-Fi network's state is checked; without Wi-Fi a dialog that
                    // cannot be dismissed by tapping outside asks before mobile data is used, and
                    // Cancel uploads nothing.
                    boolean isWIFIConnected = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
                    if (!isWIFIConnected) {
                        // fromWhichFolder is reassigned above, so the lambda needs this final
                        // copy.
                        final int finalFromWhichFolder = fromWhichFolder;
                        AlertDialog.Builder builder = new AlertDialog.Builder(SharingUploadVideoActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.wifi_not_yet))
                                .setMessage(getString(R.string.wifi_not_yet_use_data))
                                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                    // title, desc and selectedVideoUri are fields, read when OK is
                                    // tapped rather than when the dialog opened.
                                    new UploadingUtils(SharingUploadVideoActivity.this, finalFromWhichFolder, title, desc, selectedVideoUri).compressAndupload();
                                })
                                .setNegativeButton(getString(R.string.cancel), null);
                        builder.create().show();
                    } else {
                        new UploadingUtils(SharingUploadVideoActivity.this, fromWhichFolder, title, desc, selectedVideoUri).compressAndupload();
                    }
                }
            }
        });

        // Registered in onCreate because androidx requires result launchers to be registered
        // before the activity is started.
        mPickVideoFile = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            if (uri != null) {
                selectedVideoUri = uri;
                // The MIME type reported by the content resolver is mapped to an extension, and
                // only "mp4" is accepted, in any letter case.
                if (MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(selectedVideoUri)).equalsIgnoreCase("mp4")) {
                    // The name is the Uri's last path segment plus ".mp4"; for example, a segment
                    // "abc" gives "abc.mp4".
                    fileName = selectedVideoUri.getLastPathSegment() + ".mp4";
                    Bitmap bitmap = createMediaThumbnail(selectedVideoUri);
                    ivMicro.setImageBitmap(bitmap);
                    ivMicro.invalidate();
                } else {
                    selectedVideoUri = null;
                    fileName = "";
                    ivMicro.setImageBitmap(null);
                    ivMicro.invalidate();
                    showMessageDialog(this, getString(R.string.wrong_format));
                }
                Log.e("UploadingUtils", "selectedVideoUri = " + selectedVideoUri);

                // Glide then loads the Uri into the same view at 1000x1000 with a centre crop,
                // replacing the scaled frame when it succeeds.
                Glide.with(getApplicationContext()).
                        load(selectedVideoUri).
                        apply(new RequestOptions()
                                .override(1000, 1000)
                                .centerCrop()
                                .format(DecodeFormat.PREFER_RGB_565))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning true marks the failure as handled, so Glide does not
                                // put its own error drawable into the view.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide set the loaded drawable on the view.
                                return false;
                            }
                        })
                        .into(ivMicro);
            }
        });
    }

    // check folder not null
    private boolean isNotNullFolder(CombineObj combObj) {
        // Requires a folder and its name; the folderId is checked separately by callers.
        return combObj != null && combObj.folder != null && combObj.folder.folderName != null;
    }

    /**
     * Opens the system photo picker limited to videos; the chosen Uri arrives in the
     * mPickVideoFile callback.
     */
    public void openGalleryVideo() {
        mPickVideoFile.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE)
                .build());
    }

    /**
     * Applies the same MP4 check to results returned with SELECT_VIDEO; any exception, such as
     * missing result data, shows the cannot-get-video message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_VIDEO) {
                try {
                    selectedVideoUri = data.getData();
                    ContentResolver contentResolver = getContentResolver();
                    if (MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(selectedVideoUri)).equalsIgnoreCase("mp4")) {
                        fileName = selectedVideoUri.getLastPathSegment() + ".mp4";
                        Bitmap bitmap = createMediaThumbnail(selectedVideoUri);
                        ivMicro.setImageBitmap(bitmap);
                        ivMicro.invalidate();
                    } else {
                        selectedVideoUri = null;
                        fileName = "";
                        ivMicro.setImageBitmap(null);
                        ivMicro.invalidate();
                        showMessageDialog(this, getString(R.string.wrong_format));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessageDialog(this, getString(R.string.cannot_get_video));
                }
            }
        }
    }

    /**
     * Grabs a frame with getFrameAtTime and scales it to 178x120 dp without filtering; if the
     * source cannot be read or no frame is returned, the exception is caught and null is returned,
     * which clears the view.
     */
    private Bitmap createMediaThumbnail(Uri selectedVideoUri) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            metaRetriever.setDataSource(this, selectedVideoUri);
            bitmap = Bitmap.createScaledBitmap(metaRetriever.getFrameAtTime(),convertDP(178.0F),convertDP(120.0F),false);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // release() declares IOException, so it is rethrown as an unchecked exception.
                metaRetriever.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return bitmap;
    }
}
