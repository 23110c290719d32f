/*
 * Builds a three-layer 3D theme: the user picks a background JPG and two transparent PNG layers,
 * which are copied into a per-theme folder under the app's external files directory and shown in
 * the preview view. Spinners pick two layer blend modes, a special effect and a category; the
 * first three are locked unless the user is rewarded, has full VIP access or ads are off, and are
 * persisted under current_theme_* preference keys. Save writes marker files and path names that
 * encode the theme name and settings, submit also starts UploadService, and both finish with the
 * upload type in the result. While the screen is resumed, a background loop feeds gyroscope
 * orientation to the preview about every 15 ms. Back press deletes the theme folder and resets the
 * stored modes.
 */
package com.altator.hologram.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.improved.sensor.provider.CalibratedGyroscopeProvider;
import com.improved.sensor.provider.OrientationProvider;
import com.improved.sensor.provider.Quaternion;
import com.altator.hologram.MainActivity;
import com.altator.hologram.R;
import com.altator.hologram.UploadService;
import com.altator.hologram.utils.Helper;
import com.altator.hologram.utils.MLRoundedImageView;
import com.altator.hologram.utils.MyCustomBoldTextView;
import com.altator.hologram.utils.MyCustomTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AddThemeActivity extends AppCompatActivity {

    @BindView(R.id.coordinatorLayout) public CoordinatorLayout parentLayout;
    @BindView(R.id.feedImageView) CustomPreviewView previewImage;
    @BindView(R.id.theme_name) AppCompatEditText editThemeNameText;
    @BindView(R.id.theme_tags) AppCompatEditText editTagsText;
    @BindView(R.id.theme_author) AppCompatEditText editThemeAuthorText;
    @BindView(R.id.submitLayout) LinearLayout submitButton;
    @BindView(R.id.submitText) MyCustomTextView submitText;
    @BindView(R.id.saveLayout) LinearLayout saveButton;
    @BindView(R.id.previewLayout) LinearLayout previewButton;
    @BindView(R.id.saveText) MyCustomTextView saveText;
    @BindView(R.id.addThemeButton) ImageButton addLayerButton;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.toolbar_title) TextView toolbarTitle;
    @BindView(R.id.add_layer_text) MyCustomTextView addLayerText;
    @BindView(R.id.layer1Mode) AppCompatSpinner layer1ModeSpinner;
    @BindView(R.id.layer2Mode) AppCompatSpinner layer2ModeSpinner;
    @BindView(R.id.spefcialFx) AppCompatSpinner specialFxSpinner;
    @BindView(R.id.special_fx_title) MyCustomTextView specialFxTitle;
    @BindView(R.id.special_fx_unlock) MyCustomTextView specialFxUnlockText;
    @BindView(R.id.categoriesSpinner) AppCompatSpinner categoriesSpinner;
    @BindView(R.id.thumbnail) MLRoundedImageView thumbnailView;
    @BindView(R.id.toolbar_text_logo) ImageView toolbarTexLogo;
    @BindView(R.id.action_search) SearchView searchView;
    @BindView(R.id.toolbar_filter_icon) ImageView filterIcon;
    @BindView(R.id.toolbar_token_icon) ImageView toolbarTokenIcon;
    @BindView(R.id.toolbar_token_count) MyCustomBoldTextView toolbarTokenCount;

    /**
     * The three modes hold the selected spinner row ids, not positions; each starts at 0 and ends
     * up in the createThemeFiles paths and the upload extras.
     */
    private int layer1Mode;
    private int layer2Mode = 0;
    private int specialFxMode = 0;
    /**
     * Number of accepted layer images, from 0 to 3; it picks the next file name in
     * onActivityResult and gates save, submit and preview once it reaches 3.
     */
    private int layerCount = 0;

    private int category;

    /**
     * Index that names this theme's folder ".<index>"; onCreate loads it from preferences and
     * decrements it.
     */
    private int userThemeIndex;
    private boolean fullVipAccess;
    private String themeName;

    private OrientationProvider orientationProvider = null;
    private Quaternion quaternion = new Quaternion();
    /**
     * Filled by the orientation provider on the main thread at each preview tick and passed to
     * updateTilt.
     */
    float[] eulerAngles = new float[4];
    private SensorManager sensorManager;
    private SharedPreferences preferences;
    private FirebaseAnalytics analytics;

    /**
     * Volatile because the preview thread reads these in its loop condition while onResume and
     * onPause write them on the main thread.
     */
    private volatile boolean isRunning;
    private volatile Thread previewUpdates;
    /**
     * These start at 0, the row a spinner preselects, so the first selection callback and any
     * reset to row 0 leave the mode unchanged.
     */
    private int lastSpecialFxPosition;
    private int lastLayer1Position;
    private int lastLayer2Position = 0;
    public static boolean isRewarded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_theme);

        ButterKnife.bind(this);

        setupToolbar();
        analytics = FirebaseAnalytics.getInstance(this);

        toolbarTitle.setText("3D Theme Editor");
        addLayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasStoragePermission()) {
                    openImagePicker();
                } else {
                    requestStoragePermission();
                }
            }
        });

        toolbarTexLogo.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        filterIcon.setVisibility(View.GONE);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        addLayerText.setText("Add background layer\n2048x2048 JPG");

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default -1 becomes -2 after the decrement, so a first theme uses folder ".-2". The
        // decremented value is written back only on save or submit, so the next session starts one
        // lower, while a discarded session reuses the same index.
        userThemeIndex = preferences.getInt("key_user_theme_index", -1);
        userThemeIndex--;

        // The buttons are only dimmed and stay clickable, so a tap too early reaches the handlers,
        // which show a toast naming what is missing.
        saveButton.setAlpha(0.3f);
        previewButton.setAlpha(0.3f);
        submitButton.setAlpha(0.3f);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeName = editThemeNameText.getText().toString();

                // The dimming is only visual, so both rules are checked again here: layerCount
                // above 2 means all three layers were accepted, and the name needs at least 4
                // characters.
                if(layerCount > 2) {
                    if(themeName != null && themeName.length() >= 4) {
                        // Storing the decremented index claims this folder, so a later session
                        // does not write over the saved theme.
                        preferences.edit().putInt("key_user_theme_index", userThemeIndex).apply();
                        themeName = editThemeNameText.getText().toString();

                        createThemeFiles(themeName);

                        // The launching intent is reused as the result; upload type 0 marks a
                        // local save, while submit sends 1.
                        Intent resultIntent = getIntent();
                        resultIntent.putExtra("key_upload_type", 0);
                        setResult(Activity.RESULT_OK, resultIntent);

                        finish();
                    } else {
                        Toast.makeText(AddThemeActivity.this, "You need to provide theme name. Min. 4 characters.", Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(AddThemeActivity.this, "Please add all layer images first.", Toast.LENGTH_LONG).show();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeName = editThemeNameText.getText().toString();

                if(layerCount > 2) {
                    if(themeName != null && themeName.length() >= 4) {
                        preferences.edit().putInt("key_user_theme_index", userThemeIndex).apply();

                        themeName = editThemeNameText.getText().toString();

                        // The marker files are written before uploadTheme starts the service, and
                        // uploadTheme reads themeName, so it must follow the assignment above.
                        createThemeFiles(themeName);

                        uploadTheme();

                        Intent resultIntent = getIntent();
                        resultIntent.putExtra("key_upload_type", 1);
                        setResult(Activity.RESULT_OK, resultIntent);

                        finish();
                    } else {
                        Toast.makeText(AddThemeActivity.this, "You need to provide theme name. Min. 4 characters.", Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(AddThemeActivity.this, "Please add all layer images first.", Toast.LENGTH_LONG).show();
                }
            }
        });

        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(layerCount > 2) {
                    themeName = editThemeNameText.getText().toString();

                    // The preview target is given both through preferences and as an extra; the
                    // name is the fixed "UserCustomTheme" and the price -1.
                    preferences.edit().putInt("current_preview_id", userThemeIndex).putString("current_preview_name", "UserCustomTheme").apply();

                    Intent i = new Intent(AddThemeActivity.this, FullPreviewActivity.class);
                    i.putExtra("current_preview_id", userThemeIndex);
                    i.putExtra("current_preview_price", -1);

                    // isGuru is set under the same rule that unlocks the spinners, apart from the
                    // rewarded flag.
                    if(fullVipAccess || !MainActivity.adsEnabled) {
                        i.putExtra("isGuru", true);
                    }

                    startActivity(i);
                }
            }
        });

        editThemeNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                // Under 4 characters the buttons dim; at 4 or more they brighten only if all three
                // layers are present, otherwise the early return leaves them dimmed.
                if(sequence.length() < 4) {
                    saveButton.setAlpha(0.3f);
                    submitButton.setAlpha(0.3f);
                }
                else {
                    if(layerCount < 3) return;
                    saveButton.setAlpha(1f);
                    submitButton.setAlpha(1f);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        layer1ModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                adapterView.getItemAtPosition(position).toString();

                // A locked user never moves lastLayer1Position off 0, so the reset to row 0 in
                // showUnlockDialog lands here and returns instead of opening the dialog again.
                if(lastLayer1Position == position)
                    return;

                // Same unlock rule as the other effect spinners and the badge check at the end of
                // onCreate.
                if(isRewarded || fullVipAccess || !MainActivity.adsEnabled) {
                    // Both modes are written together so the two preference keys always match the
                    // preview.
                    layer1Mode = (int) id;
                    previewImage.setLayerModes(layer1Mode, layer2Mode);
                    preferences.edit().putInt("current_theme_layer1_mode", layer1Mode).putInt("current_theme_layer2_mode", layer2Mode).apply();
                    lastLayer1Position = position;
                } else {
                    showUnlockDialog();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        layer2ModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                adapterView.getItemAtPosition(position).toString();

                if(lastLayer2Position == position)
                    return;

                if(isRewarded || fullVipAccess || !MainActivity.adsEnabled) {
                    // Mirrors the layer 1 handler; layer1Mode is written along with it so the
                    // stored pair stays consistent.
                    layer2Mode = (int) id;
                    previewImage.setLayerModes(layer1Mode, layer2Mode);
                    preferences.edit().putInt("current_theme_layer1_mode", layer1Mode).putInt("current_theme_layer2_mode", layer2Mode).apply();
                    lastLayer2Position = position;
                } else {
                    showUnlockDialog();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        specialFxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if(lastSpecialFxPosition == position) {
                    return;
                }

                // Besides updating the preview and preferences, an accepted effect is logged to
                // analytics through logSelectedFxMode.
                if(isRewarded || fullVipAccess || !MainActivity.adsEnabled) {
                    adapterView.getItemAtPosition(position).toString();
                    specialFxMode = (int) id;
                    previewImage.setSpecialFxMode(specialFxMode);
                    preferences.edit().putInt("current_theme_specialfx_mode", specialFxMode).apply();
                    logSelectedFxMode();
                    lastSpecialFxPosition = position;
                } else {
                    showUnlockDialog();
                    return;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        categoriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                adapterView.getItemAtPosition(position).toString();
                // The category is kept only in memory and sent with the upload; with nothing
                // selected it falls back to 0.
                category = (int) id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                category = 0;
            }
        });

        saveButton.setEnabled(true);
        previewButton.setEnabled(true);
        submitButton.setEnabled(true);

        SpannableString ss = new SpannableString(" By submitting your theme you agree to Terms of Service.");
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.premium_text_color)), " By submitting your theme you agree to Terms of Service.".length() - "Terms of Service.".length(),
                " By submitting your theme you agree to Terms of Service.".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without the isFullVipAccess extra the token icon is hidden, and the token count is
        // hidden in both cases.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("isFullVipAccess", false)) {
            fullVipAccess = true;
            toolbarTokenIcon.setImageResource(R.drawable.ic_vip_shadow);
        }
        else {
            toolbarTokenIcon.setVisibility(View.INVISIBLE);
        }

        toolbarTokenCount.setVisibility(View.INVISIBLE);
        // The static flag is reloaded on every create, so it reflects the stored reward state each
        // time the editor opens.
        isRewarded = preferences.getBoolean("isRewarded", false);

        // When unlocked, the lock drawable and the unlock text are removed from the special effect
        // section.
        if(isRewarded || fullVipAccess || !MainActivity.adsEnabled) {
            specialFxTitle.setCompoundDrawables(null, null, null, null);
            specialFxUnlockText.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all three spinners to row 0 first, so a locked choice is never left on screen while
     * the dialog is up. The dialog cannot be cancelled; Yes closes the editor with result code 10
     * and without the folder cleanup that onBackPressed does, and No resets the spinners once
     * more.
     */
    private void showUnlockDialog() {
        layer2ModeSpinner.setSelection(0);
        layer1ModeSpinner.setSelection(0);
        specialFxSpinner.setSelection(0);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Unlock feature");
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.reward_video_prompt));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setResult(10, new Intent());
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                specialFxSpinner.setSelection(0);
                layer1ModeSpinner.setSelection(0);
                layer2ModeSpinner.setSelection(0);
            }
        });
        builder.show();
    }

    /**
     * Depth first: children are deleted before their directory, because File.delete removes only
     * empty directories. Any exception, including a null from listFiles, ends the walk silently.
     */
    private void deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);

            fileOrDirectory.delete();
        } catch (Exception e) {  }
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or -1. Both streams are closed, and a failure
     * goes on to the caller, which then keeps the step.
     */
    public static void copyStreamToFile(InputStream inputStream, File outputFile) throws IOException {
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(outputFile)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    private void createThemeFiles(String name) {
        // Same folder path as onActivityResult and onBackPressed; all three must change together.
        String internalStorageDir = getExternalFilesDir(null) + "/" + "." + userThemeIndex + "/";
        File themeNameDirectory = new File(internalStorageDir + "name");
        // The settings are encoded in path names: name "Ocean" with layer modes 1 and 2 gives the
        // empty file name/Ocean12, and effect mode 3 gives the directory fx/3.
        File themeNameFile = new File(internalStorageDir + "name" + "/"  + name + layer1Mode + layer2Mode);
        File specialFxDirectory = new File(internalStorageDir + "fx" + "/" + specialFxMode);

        if(!specialFxDirectory.exists()) {
            specialFxDirectory.mkdirs();
        }

        if(!themeNameDirectory.exists()) {
            themeNameDirectory.mkdirs();
        }

        if(!themeNameDirectory.exists()) {
            themeNameDirectory.mkdirs();
        }

        // The file is created only if absent, so saving twice with the same name and modes leaves
        // one marker; if creation fails, the stack trace is printed and the method returns
        // normally.
        if(!themeNameFile.exists()) {
            try {
                themeNameFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Index 0 is the background and 1 and 2 are the transparent layers, matching the file names
     * 0.jpg, 1.png and 2.png.
     */
    public void setLayerImage(int index, File file) {
        previewImage.setLayerFile(index, file);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 comes from openImagePicker.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    String fileName = "tempGalleryPickFile";
                    try {
                        // layerCount picks the target name, so each accepted pick fills the next
                        // layer in order: background first, then middle, then top.
                        if (layerCount == 0) {
                            fileName = "0.jpg";
                        }

                        // The type may be null; only a known type other than image/png is rejected
                        // below.
                        String mimeType = getContentResolver().getType(data.getData());

                        if (layerCount == 1) {
                            fileName = "1.png";

                            // Transparency is checked before the type, so a PNG without any fully
                            // transparent pixel gets the transparency message rather than the type
                            // message.
                            if(!hasTransparentPixels(data.getData())) {
                                Helper.showMessage(parentLayout, R.string.no_png_transparency_error,200);
                                return;
                            }

                            if(mimeType != null && !mimeType.equals("image/png")) {
                                Helper.showMessage(parentLayout, R.string.incorrect_fle_type, 200);
                                return;
                            }
                        }

                        if (layerCount == 2) {
                            fileName = "2.png";

                            if(!hasTransparentPixels(data.getData())) {
                                Helper.showMessage(parentLayout, R.string.no_png_transparency_error,200);
                                return;
                            }

                            if(mimeType != null && !mimeType.equals("image/png")) {
                                Helper.showMessage(parentLayout, R.string.incorrect_fle_type, 200);
                                return;
                            }

                            // Preview is brightened as soon as the third layer passes its checks,
                            // whatever the name length.
                            previewButton.setAlpha(1f);
                            previewButton.setEnabled(true);
                        }

                        String internalStorageDir = getExternalFilesDir(null) + "/" + "." + userThemeIndex + "/";
                        File folder = new File(internalStorageDir);

                        if (!folder.exists()) {
                            folder.mkdirs();
                        }

                        File outFile = new File(internalStorageDir + fileName);
                        // The file is created here and the copy then overwrites it, so a repeated
                        // pick at the same layer replaces the earlier file.
                        outFile.createNewFile();

                        copyStreamToFile(getContentResolver().openInputStream(data.getData()), outFile);

                        // Integer division floors the size: a 3.9 MB file gives 3 and passes, and
                        // a 4.0 MB file gives 4 and is rejected.
                        long sizeMb = outFile.length() / 1024 / 1024;

                        // The 3 MB limit applies to all three layers. A rejected file stays on
                        // disk, but layerCount does not advance, so the next pick writes over it.
                        if(layerCount < 3 && sizeMb > 3) {
                            Helper.showTextMessage(parentLayout, String.format(getString(R.string.incorrect_fle_size),  (double) sizeMb, 3));
                            return;
                        }

                        // The layer is handed to the preview with the index it had before the
                        // increment.
                        setLayerImage(layerCount, outFile);

                        layerCount++;

                        if (layerCount == 1) {
                            addLayerText.setText("Add transparent middle layer\n2048x2048 PNG Max. 3MB");
                        }

                        if (layerCount == 2) {
                            addLayerText.setText("Add transparent top layer\n2048x2048 PNG Max. 3MB");
                        }

                        if(layerCount == 3) {
                            // The buttons are brightened only if the name field already holds the
                            // 4 characters that the save and submit handlers need.
                            if(editThemeNameText.length() >= 4) {
                                saveButton.setEnabled(true);
                                saveButton.setAlpha(1f);
                                previewButton.setEnabled(true);
                                previewButton.setAlpha(1f);
                                submitButton.setEnabled(true);
                                submitButton.setAlpha(1f);
                            }
                        }

                        // With three layers the picker is hidden, so no fourth image can be added.
                        if (layerCount > 2) {
                            addLayerButton.setVisibility(View.GONE);
                            addLayerText.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Helper.showMessage(parentLayout, R.string.error_open_selected_file, 200);
                    }
                }
            }
        }
    }

    /**
     * Returns true only if a downsampled copy of the image has at least one fully transparent
     * pixel. It returns false if none is found or if an IOException occurs.
     */
    private boolean hasTransparentPixels(Uri imageUri) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // This first pass reads only the dimensions, without allocating pixels.
        o.inJustDecodeBounds = true;
        try {
            InputStream bounds = getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(bounds, null, o);
            bounds.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE = 100;

            // Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            // For a 2048x2048 image the loop halves to 1024, 512, 256 and 128, giving scale 16,
            // and stops because 64 is below 100; the check then scans about 128x128 pixels.
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            InputStream pixels = getContentResolver().openInputStream(imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(pixels, null, o2);
            pixels.close();

            for (int x = 0; x < bitmap.getWidth(); x++) {
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    // getPixel returns ARGB, and the signed shift fills from the sign bit: alpha
                    // 255 gives -1 and alpha 0 gives 0, so only a fully transparent pixel matches.
                    int alpha = bitmap.getPixel(x, y) >> 24;
                    if (alpha == 0) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Back press discards the unsaved theme: the folder with all copied layers and any marker
        // files is deleted.
        String internalStorageDir = getExternalFilesDir(null) + "/" + "." + userThemeIndex + "/";
        File folder = new File(internalStorageDir);

        deleteRecursive(folder);

        // The stored modes are reset so the next editor or preview session starts from 0.
        preferences.edit().putInt("current_theme_layer1_mode", 0).putInt("current_theme_layer2_mode", 0).putInt("current_theme_specialfx_mode", 0).apply();
        super.onBackPressed();
    }

    @OnClick(R.id.special_fx_unlock)
    public void onUnlockTextClick() {
        showUnlockDialog();
    }

    /**
     * Sends the chosen effect mode as the "mode" parameter of a selected_fx_mode analytics event.
     */
    private void logSelectedFxMode() {
        Bundle params = new Bundle();

        params.putInt("mode", specialFxMode);
        analytics.logEvent("selected_fx_mode", params);
    }

    @Override
    protected void onDestroy() {
        // Resets the modes on every destroy, including after save or submit.
        preferences.edit().putInt("current_theme_layer1_mode", 0).putInt("current_theme_layer2_mode", 0).putInt("current_theme_specialfx_mode", 0).apply();
        super.onDestroy();
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation only finishes; it does not delete the theme folder the way back press
        // does.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Any image type is offered, with an empty chooser title; the result returns to
     * onActivityResult with request code 2.
     */
    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, ""), 2);
    }

    /**
     * Hands the upload to UploadService with the folder index, text fields and all selected modes;
     * the layer files stay in the folder named by themeId.
     */
    private void uploadTheme() {
        Intent i = new Intent(this, UploadService.class);
        i.putExtra("themeId", userThemeIndex);
        i.putExtra("themeName", themeName);
        i.putExtra("themeAuthor", editThemeAuthorText.getText().toString());
        // Tags are padded with one space on each side, so "a b" becomes " a b ".
        i.putExtra("themeTags", " " + editTagsText.getText().toString() + " ");
        i.putExtra("isFullVipAccess", fullVipAccess);
        i.putExtra("layer1Mode", layer1Mode);
        i.putExtra("layer2Mode", layer2Mode);
        i.putExtra("specialFx", specialFxMode);
        i.putExtra("category", category);
        startService(i);

        // The buttons are disabled right after the service starts, so a second tap cannot start
        // another upload before the activity finishes.
        saveButton.setEnabled(false);
        previewButton.setEnabled(false);
        submitButton.setEnabled(false);
    }

    /**
     * Starts a background loop that posts an orientation read and a preview redraw to the main
     * thread about every 15 ms, until onPause clears isRunning.
     */
    private void startPreviewUpdates() {
        isRunning = true;

        // The handler binds to the looper of the calling thread, the main thread when called from
        // onResume, so the posted work touches views on that thread.
        final Handler handler = new Handler();
        // Only the latest loop runs on: one that a quick pause and resume outlived stops as well.
        previewUpdates = new Thread(new Runnable() {
            @Override
            public void run() {
                while(isRunning && previewUpdates == Thread.currentThread()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            orientationProvider.getQuaternion(quaternion);
                            orientationProvider.getEulerAngles(eulerAngles);
                            if(previewImage != null) {
                                previewImage.updateTilt(eulerAngles, 0f);
                                previewImage.invalidate();
                            }
                        }
                    });

                    try {
                        // A 15 ms sleep gives roughly 66 updates per second; an interrupt is only
                        // logged, and the loop goes on while its condition holds.
                        Thread.sleep(15);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        previewUpdates.start();
    }

    private boolean hasStoragePermission() {
        // The image picker opens only when write access to external storage is granted.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission() {
        // Request code 1 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // A denial does nothing; the user must tap the add button again to ask once more.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new provider is built on every resume because onPause stops the previous one, and the
        // preview loop reads this field.
        orientationProvider = new CalibratedGyroscopeProvider(sensorManager);
        orientationProvider.start();
        startPreviewUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The provider is null only if onPause runs before the first onResume; clearing isRunning
        // ends the preview loop after its current sleep.
        if(orientationProvider != null) {
            orientationProvider.stop();
        }
        isRunning = false;
    }
}
