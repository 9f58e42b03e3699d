/*
 * Edits the auto wallpaper changer settings, stores them in PrefManager under fixed string keys,
 * and on save either schedules or cancels a periodic WorkManager job that runs
 * WallpaperChangeWorker. onCreate wires the views, fills both spinners, attaches the home/lock
 * switch listeners, and only then restores saved values, since the restore looks up positions in
 * the spinner lists. Tapping the category chooser fetches categories through Retrofit and shows a
 * multi-choice dialog, whose choice is kept in selectedCategories until save writes it out as
 * JSON. The running request is kept so onDestroy can cancel it.
 */
package com.selvatra.hdwallpaper.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvatra.hdwallpaper.R;
import com.selvatra.hdwallpaper.WallpaperChangeWorker;
import com.selvatra.hdwallpaper.api.apiClient;
import com.selvatra.hdwallpaper.api.apiRest;
import com.selvatra.hdwallpaper.entity.Category;
import com.selvatra.hdwallpaper.entity.Section;
import com.selvatra.hdwallpaper.entity.TimeOption;
import com.selvatra.hdwallpaper.manager.PrefManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AutoWallpaperChangerActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private PrefManager prefManager;
    private SwitchCompat activate_sc, homeScreen_sc, lockScreen_sc;
    private Spinner time_spin, options_spin;
    private ProgressBar progressbar;
    private TextView chooseCategories_tv, selectedCategories_tv;
    /**
     * Parallel to the time spinner's rows: spinner position i is the option at index i here, which
     * saveSettings relies on to turn the selection into minutes.
     */
    private List<TimeOption> timeOptionList;
    /**
     * categoriesList is refilled on each successful fetch; selectedCategories stays null until a
     * saved list is restored or the dialog's Ok is pressed.
     */
    private List<Section> categoriesList, selectedCategories;
    private List<String> wallOptions;
    private LinearLayout categoriesLayout;
    /**
     * The latest categories request, kept only so onDestroy can cancel it.
     */
    private Call<List<Category>> categoriesCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.activity_auto_wallpaper_changer);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle(getResources().getString(R.string.auto_wallpaper_changer));

        prefManager = new PrefManager(context);
        categoriesList = new ArrayList<>();

        setViews();
        setContent();

    }

    private void setViews() {
        activate_sc = findViewById(R.id.activate_switch);
        homeScreen_sc = findViewById(R.id.homeScreen_switch);
        lockScreen_sc = findViewById(R.id.lockScreen_switch);
        time_spin = findViewById(R.id.time_spin);
        options_spin = findViewById(R.id.options_spin);
        progressbar = findViewById(R.id.progressbar);
        chooseCategories_tv = findViewById(R.id.chooseCategories_tv);
        selectedCategories_tv = findViewById(R.id.selectedCategories_tv);
        categoriesLayout = findViewById(R.id.categoriesLayout);

        findViewById(R.id.saveSettings_tv).setOnClickListener(this);
        chooseCategories_tv.setOnClickListener(this);

    }

    /**
     * setSavedValues must run last: it reads wallOptions and timeOptionList, which the spinner
     * setup creates, and its switch changes go through the listeners attached just before.
     */
    private void setContent() {
        setOptionsSpinner();
        setTimesSpinner();
        setSetAsToggleListener();
        setSavedValues();
    }

    private void showProgressBar() {
        progressbar.setVisibility(View.VISIBLE);
        // Blocks all touches while a request runs, so no second tap starts another load; both
        // Retrofit callbacks clear it through hideProgressBar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void hideProgressBar() {
        progressbar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * These exact strings are what saveSettings stores and setSavedValues matches
     * case-insensitively, so changing one stops an older saved choice from being restored.
     */
    private void setOptionsSpinner() {
        wallOptions = new ArrayList<>();
        wallOptions.add("Latest Wallpapers");
        wallOptions.add("Random");
        wallOptions.add("Categories");
        wallOptions.add("Favorites");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, wallOptions);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        options_spin.setAdapter(dataAdapter);
        dataAdapter.notifyDataSetChanged();

        options_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The category chooser is shown only while "Categories" is the selected option.
                categoriesLayout.setVisibility(wallOptions.get(position).equalsIgnoreCase("Categories") ? View.VISIBLE : View.GONE);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Minute counts per label, e.g. "1 day" is 24 × 60 = 1440 and "1 month" counts 30 days, 30 ×
     * 1440 = 43200. The shortest, 15, matches WorkManager's minimum periodic interval.
     */
    private List<TimeOption> getTimeOptions() {

        List<TimeOption> timeOptionList = new ArrayList<>();
        timeOptionList.add(new TimeOption("15 mins", 15));
        timeOptionList.add(new TimeOption("30 mins", 30));
        timeOptionList.add(new TimeOption("1 hour", 60));
        timeOptionList.add(new TimeOption("2 hours", 120));
        timeOptionList.add(new TimeOption("3 hours", 180));
        timeOptionList.add(new TimeOption("6 hours", 360));
        timeOptionList.add(new TimeOption("1 day", 1440));
        timeOptionList.add(new TimeOption("2 days", 2880));
        timeOptionList.add(new TimeOption("1 week", 10080));
        timeOptionList.add(new TimeOption("1 month", 43200));

        return timeOptionList;
    }

    private void setTimesSpinner() {
        timeOptionList = getTimeOptions();

        // Titles are added in list order, keeping spinner positions aligned with timeOptionList.
        List<String> times = new ArrayList<String>();
        for (TimeOption option : timeOptionList) {
            times.add(option.getTitle());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, times);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        time_spin.setAdapter(dataAdapter);
        dataAdapter.notifyDataSetChanged();
    }

    /**
     * Unchecking either switch checks the other, so the user cannot turn both off and at least one
     * target screen stays set.
     */
    private void setSetAsToggleListener() {
        homeScreen_sc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    lockScreen_sc.setChecked(true);
                }
            }
        });

        lockScreen_sc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    homeScreen_sc.setChecked(true);
                }
            }
        });
    }

    private void setSavedValues() {
        activate_sc.setChecked(prefManager.getBoolean("IS_AUTO_WALLPAPER_CHANGER_ACTIVE", false));

        // An empty value, meaning nothing was saved yet, checks both switches. For "HOME_SCREEN",
        // unchecking lock first fires its listener and checks home, which the next line then keeps
        // checked.
        String oldSetAs = prefManager.getString("WALLPAPER_SET_AS", "");
        lockScreen_sc.setChecked(oldSetAs.isEmpty() || oldSetAs.equalsIgnoreCase("BOTH_SCREEN") || oldSetAs.equalsIgnoreCase("LOCK_SCREEN"));
        homeScreen_sc.setChecked(oldSetAs.isEmpty() || oldSetAs.equalsIgnoreCase("BOTH_SCREEN") || oldSetAs.equalsIgnoreCase("HOME_SCREEN"));

        // If the saved minutes match no option, the spinner keeps its default position.
        int mins = prefManager.getInt("WALLPAPER_CHANGE_TIME");
        for (int i = 0; i < timeOptionList.size(); i++) {
            if (mins == timeOptionList.get(i).getMinutes()) {
                time_spin.setSelection(i);
                break;
            }
        }

        // Matched by text against wallOptions; an unknown or empty value leaves the spinner on its
        // first row.
        String opt = prefManager.getString("AUTO_WALLPAPER_CATEGORY_OPTION", "");
        if (wallOptions != null) {
            for (int i = 0; i < wallOptions.size(); i++) {
                if (wallOptions.get(i).equalsIgnoreCase(opt)) {
                    options_spin.setSelection(i);
                    break;
                }
            }
        }

        // The list is stored as Gson JSON; the TypeToken gives Gson the generic List<Section> type
        // to rebuild, e.g. three saved sections show "3 Categories selected."
        String jsonString = prefManager.getString("SELECTED_CATEGORIES", null);
        if (jsonString != null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<Section>>() {
            }.getType();
            selectedCategories = gson.fromJson(jsonString, listType);
            selectedCategories_tv.setText(Html.fromHtml("<b>" + selectedCategories.size() + "</b>" + (selectedCategories.size() > 1 ? " Categories selected." : " Category selected.")));
        }
    }

    /**
     * Builds one row per fetched category and pre-checks rows already in selectedCategories.
     */
    public void showChooseCategoriesDialog(final List<Section> categoriesList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        // category titles and their checked state
        final CharSequence[] titles = new CharSequence[categoriesList.size()];
        // Shared with the click listener below, which records each toggle here; nothing reaches
        // selectedCategories until Ok.
        final boolean[] checkedItems = new boolean[categoriesList.size()];
        for (int i = 0; i < categoriesList.size(); i++) {
            titles[i] = categoriesList.get(i).getTitle();
        }

        if (selectedCategories != null) {
            for (int i = 0; i < selectedCategories.size(); i++) {
                for (int j = 0; j < titles.length; j++) {
                    // Matching is by title ignoring case, not by id, so a saved "Nature" checks a
                    // fetched row titled "nature".
                    if (selectedCategories.get(i).getTitle().equalsIgnoreCase(titles[j].toString())) {
                        checkedItems[j] = true;
                    }
                }

            }
        }


        builder.setTitle("Choose Categories");
        // Not cancelable, so the dialog closes only through Ok or Cancel; Cancel drops the toggles
        // and leaves selectedCategories as it was.
        builder.setCancelable(false);
        builder.setMultiChoiceItems(titles, checkedItems,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        // Update the current focused item's checked status
                        checkedItems[which] = isChecked;
                    }
                }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rebuilt from scratch so unchecked rows are dropped; order follows the dialog's
                // rows. It may end up empty, which isValid rejects when "Categories" is chosen.
                selectedCategories = new ArrayList<>();
                for (int i = 0; i < titles.length; i++) {
                    if (checkedItems[i]) {
                        selectedCategories.add(categoriesList.get(i));
                    }
                }

                selectedCategories_tv.setText(Html.fromHtml("<b>" + selectedCategories.size() + "</b>" + (selectedCategories.size() > 1 ? " Categories selected." : " Category selected.")));
                dialog.dismiss();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        AlertDialog multiChoiceDialog = builder.create();
        multiChoiceDialog.show();
    }

    @Override
    protected void onDestroy() {
        // A categories load still running is cancelled, so its response opens no dialog on this
        // finished screen.
        if (categoriesCall != null)
            categoriesCall.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same exit animation as the Up button below.
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar Up arrow behaves like the back key with the same slide animation.
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Returns false and shows a toast on the first rule broken; saveSettings writes nothing in
     * that case.
     */
    private boolean isValid() {

        if (!homeScreen_sc.isChecked() && !lockScreen_sc.isChecked()) {
            Toast.makeText(context, "You must choose at least 1 Set As option", Toast.LENGTH_LONG).show();
            return false;
        }

        // A category list is demanded only for the "Categories" option; other options save
        // whatever list is held.
        if (options_spin.getSelectedItem().toString().equalsIgnoreCase("Categories") && (selectedCategories == null || selectedCategories.size() == 0)) {
            Toast.makeText(context, "Choose at least 1 Category.", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private void saveSettings() {
        if (!isValid())
            return;

        prefManager.setBoolean("IS_AUTO_WALLPAPER_CHANGER_ACTIVE", activate_sc.isChecked());

        // Maps the two switches to one stored value; since isValid has ensured at least one is
        // checked, one branch always assigns it.
        String setAs = null;
        if (homeScreen_sc.isChecked() && lockScreen_sc.isChecked()) {
            setAs = "BOTH_SCREEN";
        } else if (homeScreen_sc.isChecked()) {
            setAs = "HOME_SCREEN";
        } else if (lockScreen_sc.isChecked()) {
            setAs = "LOCK_SCREEN";
        }

        prefManager.setString("WALLPAPER_SET_AS", setAs);

        // Converts the spinner position back to minutes, e.g. position 2 gives 60.
        int minutes = timeOptionList.get(time_spin.getSelectedItemPosition()).getMinutes();
        prefManager.setInt("WALLPAPER_CHANGE_TIME", minutes);
        prefManager.setString("AUTO_WALLPAPER_CATEGORY_OPTION", options_spin.getSelectedItem().toString());

        // Written only when a list exists, so a previously saved list is never overwritten with
        // nothing.
        if (selectedCategories != null) {
            Gson gson = new Gson();
            String json = gson.toJson(selectedCategories);
            prefManager.setString("SELECTED_CATEGORIES", json);
        }

        // Must follow the preference writes above, because scheduleAutoChangeWorker reads the
        // interval back from WALLPAPER_CHANGE_TIME.
        if (activate_sc.isChecked())
            scheduleAutoChangeWorker("AutoWallpaperWorker", WallpaperChangeWorker.class);
        else
            WorkManager.getInstance().cancelAllWorkByTag("AutoWallpaperWorker");

        Toast.makeText(context, "Saved Successfully!", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.chooseCategories_tv:
                loadCategoriesApiCall();
                break;

            case R.id.saveSettings_tv:
                saveSettings();
                break;
        }

    }


    /**
     * The tag serves both as the unique work name and as the tag that saveSettings cancels by, so
     * both paths address the same job.
     */
    private void scheduleAutoChangeWorker(String tag, Class<? extends Worker> worker) {

        // The worker runs only while a network connection is available.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        int repeatTime = prefManager.getInt("WALLPAPER_CHANGE_TIME");
        PeriodicWorkRequest DownloadRequest = new PeriodicWorkRequest.Builder(worker, repeatTime, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .addTag(tag)
                .build();
        // REPLACE swaps any existing job of the same name, so saving a new interval takes effect
        // instead of being ignored.
        WorkManager.getInstance()
                .enqueueUniquePeriodicWork(tag, ExistingPeriodicWorkPolicy.REPLACE, DownloadRequest);
    }

    /**
     * Each tap creates a new request from the shared client; the progress bar stays up and touches
     * are blocked until one of the callbacks runs.
     */
    private void loadCategoriesApiCall() {
        // start call to load categories
        showProgressBar();
        apiRest service = apiClient.getClient().create(apiRest.class);
        Call<List<Category>> call = service.categoryAll();
        // Stored before enqueue so onDestroy can cancel it while in flight.
        categoriesCall = call;
        call.enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                hideProgressBar();
                // Cleared before the checks, so an unsuccessful or empty reply leaves the list
                // empty and simply returns, with no dialog and no message.
                categoriesList.clear();
                if (!response.isSuccessful() || response.body().size() == 0)
                    return;


                for (int i = 0; i < response.body().size(); i++) {
                    // Each Category is copied into a Section, the type the dialog and the saved
                    // JSON work with.
                    Section section = new Section();
                    section.setId(response.body().get(i).getId());
                    section.setImage(response.body().get(i).getImage());
                    section.setTitle(response.body().get(i).getTitle());
                    section.setViewType(3);
                    categoriesList.add(section);
                }

                showChooseCategoriesDialog(categoriesList);
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                // Touches are re-enabled on every failure, including a cancelled call.
                hideProgressBar();
                // A call cancelled in onDestroy has not failed, so the screen left says nothing.
                if (!call.isCanceled())
                    Toast.makeText(context, "Couldn't load Categories!", Toast.LENGTH_SHORT).show();

            }
        });
    }
}
