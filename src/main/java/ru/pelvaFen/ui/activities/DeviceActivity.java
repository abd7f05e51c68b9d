/*
 * Shows the device's brand, model and screen size, and lets the user pick a wallpaper resolution
 * from a server list before moving on to MainActivity. onCreate binds the views and calls setup,
 * which fills the labels; the size label holds "shortSide x longSide" from screenSide. Tapping the
 * resolution label runs openDialog, which gets a sorted list from getDevicesResolution and shows
 * it through ResolutionAdapter and ResolutionHolder. Picking a row writes its width and height to
 * SettingsPref and to the size label, which getActivePosition reads to highlight the matching row.
 * Both buttons, and any exception in onCreate, finish this activity and start MainActivity.
 */
package ru.pelvaFen.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.responses.SectionRes;

public class DeviceActivity extends BaseActivity {

    /**
     * Intent extra key; the skip button puts a message string under it for MainActivity.
     */
    public static final String EXTRA_SNACKBAR = "extra_snackbar";
    TextView mTvDevice;
    TextView mTvSize;
    TextView mTvResolution;
    RelativeLayout mRoot;
    Button btnSkip;
    Button btnNext;
    ViewGroup viewGroup;

    /**
     * Returns one side of the full display in pixels, always in portrait terms: "w" gives the
     * shorter side and "h" the longer, so a landscape 1920x1080 screen gives w=1080, h=1920. Any
     * other argument gives 0.
     */
    private int screenSide(String side) {
        Display display = ((WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // getRealSize counts the area taken by system bars too, while getSize on older releases
        // gives only the app's usable area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        int width, height;
        // Orders the two values by length so the result does not depend on the current rotation.
        if (size.y > size.x) {
            width = size.x;
            height = size.y;
        } else {
            width = size.y;
            height = size.x;
        }
        int result = 0;
        if (side == "h") {
            result = height;
        } else if (side == "w") {
            result = width;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup skips this screen and goes straight to MainActivity through
        // the catch below.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_device);
            mRoot = findViewById(R.id.root);
            mTvDevice = findViewById(R.id.tvDevice);
            mTvSize = findViewById(R.id.tvSize);
            mTvResolution = findViewById(R.id.tvResolution);
            btnSkip = findViewById(R.id.btnSkip);
            btnNext = findViewById(R.id.btnNext);

            // Lets the layout draw behind the status bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Only non-tablets get these calls; each call replaces the previous request, so
            // UNSPECIFIED is the one left in effect.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            // The first child of the content frame is the root of activity_device.
            viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            setup();
            // Skip opens MainActivity with a snackbar message and closes this screen, so back does
            // not return here.
            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent t = new Intent(DeviceActivity.this, MainActivity.class);
                    t.putExtra(EXTRA_SNACKBAR, getString(R.string.displays_all_sizes_of_wallpaper));
                    startActivity(t);
                    finish();
                }
            });
            // Next opens MainActivity without the extra; any resolution the user chose is already
            // stored by the adapter's click handler.
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startMainActivity();
                }
            });
        } catch (Exception ex) {
            startMainActivity();
        }
    }

    /**
     * Returns the index of the first entry equal to the size label, ignoring case, or 0 when none
     * match. With the label "1080x1920" and sections ["720x1280", "1080x1920"], it returns 1.
     */
    private int getActivePosition(List<String> sections) {
        int actPos = 0;
        String title = mTvSize.getText().toString();
        for (int i = 0; i < sections.size(); i++) {
            String fromSection = sections.get(i);
            if (title.equalsIgnoreCase(fromSection)) {
                actPos = i;
                break;
            }
        }
        return actPos;
    }

    /**
     * Converts dp to pixels with the system density, truncating; with density 2.0, 250 dp gives
     * 500 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Shows the dialog at once with its progress bar, then swaps in the list when the request
     * finishes.
     */
    public void openDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);

        final View root = getLayoutInflater().inflate(R.layout.dialog_device_resolution_layout, mRoot, false);

        builder.setView(root);
        final AlertDialog dialog = builder.show();
        // The window size can only be set after show(), which creates the window; 250x400 dp fixes
        // the dialog size whatever the list length.
        dialog.getWindow().setLayout(dpToPx(250), dpToPx(400));
        dialog.setCanceledOnTouchOutside(true);
        // A null list (none sent, or the request failed) closes the dialog with a toast.
        getDevicesResolution(new DeviceResolutionLoaderCallback() {
            @Override
            public void onLoad(List<String> deviceResolutions) {
                // The progress bar is hidden and the list shown even on the null path, which
                // dismisses the dialog right after.
                root.findViewById(R.id.pb_dialog_device_resolution).setVisibility(View.GONE);
                RecyclerView rv = root.findViewById(R.id.rv_dialog_device_resolution);
                rv.setVisibility(View.VISIBLE);
                rv.setLayoutManager(new LinearLayoutManager(DeviceActivity.this));
                if (deviceResolutions != null) {
                    ResolutionAdapter resolutionAdapter = new ResolutionAdapter(deviceResolutions, dialog);
                    rv.setAdapter(resolutionAdapter);
                    resolutionAdapter.notifyDataSetChanged();
                } else {
                    dialog.dismiss();
                    Toast.makeText(DeviceActivity.this, "No available resolutions", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sorts the returned sections by length, then lexicographically, before handing them on.
     * Example: "720x1280" (8 chars) comes before "1080x1920" (9 chars). On failure the callback
     * gets null.
     */
    public void getDevicesResolution(final DeviceResolutionLoaderCallback deviceResolutionLoaderCallback) {
        // Request parameters are built from the app's current and default language fields.
        Map<String, String> section = RequestHelper.getSectionData(FonApplication.Lang, FonApplication.mLangDef);
        HttpHelper.getInstance().getHttpService().getSections(section, new Callback<SectionRes>() {
            @Override
            public void success(SectionRes sectionRes, Response response) {
                // Collections.sort reorders this list in place, so the callback gets the same list
                // object, now sorted.
                List<String> sections = sectionRes.getRes();
                if (sections != null) {
                    // shorter resolutions first, then lexicographic
                    Collections.sort(sections, new Comparator<String>() {
                        @Override
                        public int compare(String s, String t1) {
                            // Equal lengths fall back to String.compareTo, so "1080x1920" comes
                            // before "1440x2560".
                            if (s.length() == t1.length())
                                return s.compareTo(t1);
                            else
                                return s.length() - t1.length();
                        }
                    });
                }
                // A null list is passed on unchanged; openDialog treats it like a failed request.
                deviceResolutionLoaderCallback.onLoad(sections);
            }

            @Override
            public void failure(RetrofitError error) {
                deviceResolutionLoaderCallback.onLoad(null);
            }
        });
    }


    /**
     * finish() removes this activity from the back stack after MainActivity starts.
     */
    private void startMainActivity() {
        startActivity(new Intent(DeviceActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Fills the device label as "brand model" and the size label as "width x height" from
     * screenSide, the same form as the server entries, so getActivePosition can match it.
     */
    private void setup() {
        String model = Build.MODEL;
        String brand = Build.BRAND;
        // Removes every "Lenovo " (with its trailing space) from the model text, so brand "Lenovo"
        // is not printed twice.
        if (model.contains("Lenovo"))
            model = model.replace("Lenovo ", "");
        mTvDevice.setText(brand + " " + model);
        mTvSize.setText(screenSide("w") + "x" + screenSide("h"));
        mTvResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog();
            }
        });
    }


    /**
     * Row view for one resolution; the pressed state marks the current size, and the idle state is
     * the default look.
     */
    class ResolutionHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        View divider;
        View root;

        public ResolutionHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.title);
            mTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.bg_pane_dark));
            root = itemView;
            divider = itemView.findViewById(R.id.divider);
        }

        private void setText(String text) {
            mTextView.setText(text);
        }

        private String getText() {
            return mTextView.getText().toString();
        }

        private void hideDivider() {
            divider.setVisibility(View.GONE);
        }

        private void showDivider() {
            divider.setVisibility(View.VISIBLE);
        }

        /**
         * Pressed rows also lose their divider; setIdleState brings it back.
         */
        private void setPressedState() {
            root.setBackgroundColor(ContextCompat.getColor(root.getContext(), R.color.bg_menu_dark_pressed));
            hideDivider();
        }


        private void setIdleState() {
            root.setBackgroundColor(ContextCompat.getColor(root.getContext(), R.color.bg_pane_dark));
            showDivider();
        }

        /**
         * A null listener leaves any earlier listener in place.
         */
        public void setSelectListener(View.OnClickListener listener) {
            if (listener != null) root.setOnClickListener(listener);
        }
    }

    /**
     * Lists resolutions in the dialog and applies the tapped one; it keeps the dialog so it can
     * close it after a pick.
     */
    class ResolutionAdapter extends RecyclerView.Adapter<ResolutionHolder> {
        List<String> resolutions;
        AlertDialog mAlertDialog;
        /**
         * Computed once in the constructor from the size label at the time the dialog opens.
         */
        int currentResolutionPos = 0;

        public ResolutionAdapter(List<String> resolutions, AlertDialog dialog) {
            this.resolutions = resolutions;
            this.mAlertDialog = dialog;
            currentResolutionPos = getActivePosition(resolutions);

        }

        @Override
        public ResolutionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section2, parent, false);
            return new ResolutionHolder(view);
        }


        /**
         * Sets the state on every bind, because recycled holders keep the colours and divider of
         * the row they showed before.
         */
        @Override
        public void onBindViewHolder(final ResolutionHolder holder, final int position) {
            holder.setText(resolutions.get(position));
            holder.setSelectListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each entry must be two integers joined by "x"; for "1080x1920", split gives
                    // ["1080", "1920"]. Any other form makes the split or Integer.valueOf throw.
                    String resolution = holder.getText();
                    String[] splitted = resolution.split("x");
                    mTvSize.setText(resolution);
                    SettingsPref.setScreenWidth(DeviceActivity.this, Integer.valueOf(splitted[0]));
                    SettingsPref.setScreenHeight(DeviceActivity.this, Integer.valueOf(splitted[1]));
                    mAlertDialog.dismiss();
                }
            });

            // Only the row that matches the size label at dialog open is highlighted.
            if (position == currentResolutionPos) {
                holder.setPressedState();
            } else {
                holder.setIdleState();
            }

            // Runs after the state call, since setIdleState would show the divider again; the last
            // row never has one below it.
            if (position == resolutions.size() - 1) {
                holder.hideDivider();
            }

        }

        @Override
        public int getItemCount() {
            return resolutions.size();
        }
    }

    /**
     * Receives the sorted resolution list, or null when the request fails.
     */
    interface DeviceResolutionLoaderCallback {
        public void onLoad(List<String> resolution);
    }
}
