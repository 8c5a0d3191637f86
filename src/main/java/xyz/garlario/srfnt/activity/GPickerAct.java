/*
 * Lets the user choose six genres and saves them as categ_title1 to categ_title6 in the "categ"
 * preferences. The user either taps genres in a grid or accepts a random set of six. Grid taps go
 * through onGenreClick, which adds a genre to selectedGenres or scrolls to it if it is already
 * there; the horizontal strip shows that same list, and its delete icon removes entries. pickCount
 * is kept one above the number of selections, and updateProgress turns it into the progress value
 * and decides whether the next button confirms or only shows a toast. The "repick" extra decides
 * whether back and exit are allowed and where saving leads.
 */
package xyz.garlario.srfnt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ItemListHelper;
import xyz.garlario.srfnt.R;
import xyz.garlario.srfnt.util.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class GPickerAct extends androidx.appcompat.app.AppCompatActivity {
    public static String appSalt = "%902f5^#H";
    /**
     * Runs the single delayed reveal scheduled in onCreate and is cancelled in onDestroy.
     */
    private final Timer timer = new Timer();
    private Button randomizeButton;
    private LinearLayout bottomLayout;
    private GridView genreGrid;
    private SharedPreferences categPrefs;
    private SharedPreferences loginPrefs;
    /**
     * selectedCount is a scan cursor reused by onGenreClick; pickIndex1 to pickIndex6 hold the
     * random draw that onRandomizeClick saves, each shifted by one when used as a list index.
     */
    private double selectedCount, pickIndex1, pickIndex2, pickIndex3, pickIndex4, pickIndex5, pickIndex6;
    private ProgressBar progressBar;
    private RecyclerView selectedRecycler;
    /**
     * Starts at 1 with an empty list and is incremented on each add and decremented on each
     * remove, so 1 means nothing chosen and 7 means six chosen.
     */
    private double pickCount = 1;
    private final ArrayList<HashMap<String, Object>> genres = new ArrayList<>();
    /**
     * Shared with SelectedGenreAdapter; each entry holds one chosen genre name under the key
     * "selected".
     */
    private final ArrayList<HashMap<String, Object>> selectedGenres = new ArrayList<>();
    private Button nextButton;

    @Override
    public void onBackPressed() {
        // When repick is "no", back presses are swallowed so the user has to finish choosing;
        // otherwise default back handling applies.
        if (getIntent().getStringExtra("repick").equals("no")) {
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_genre_chooser);

        randomizeButton = findViewById(R.id.randomize);
        bottomLayout = findViewById(R.id.bottom);
        ImageView exitButton = findViewById(R.id.exit);
        progressBar = findViewById(R.id.progressbar1);
        nextButton = findViewById(R.id.button1);
        selectedRecycler = findViewById(R.id.recyclerview1);
        categPrefs = getSharedPreferences("categ", MODE_PRIVATE);
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        genreGrid = findViewById(R.id.gridview1);

        // The adapter holds the same list object that loadGenres is given, so the grid shows
        // whatever entries that call leaves in it.
        genreGrid.setAdapter(new GenreGridAdapter(genres));
        ItemListHelper.loadGenres(genres);

        LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        selectedRecycler.setLayoutManager(selectedLayoutManager);
        selectedRecycler.setAdapter(new SelectedGenreAdapter(selectedGenres));

        randomizeButton.setOnClickListener(this::onRandomizeClick);

        exitButton.setOnClickListener(this::onExitClick);

        nextButton.setOnClickListener(this::showSelectSixToast);

        // The exit button is made visible only when re-picking; during first-time picking it stays
        // as the layout defines it.
        if (!getIntent().getStringExtra("repick").equals("no")) {
            exitButton.setVisibility(View.VISIBLE);
        }

        // Draws the random set up front; the randomize button is made visible only once the six
        // draws are distinct.
        pickRandomGenres();

        // The task runs on the timer's thread, so the view changes are posted with runOnUiThread;
        // 150 ms after creation the grid is shown and the bottom bar's weight is set to 0 so it
        // only wraps its content.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(this::revealViews);
            }

            private void revealViews() {
                genreGrid.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        0.0f
                );
                bottomLayout.setLayoutParams(params);
            }
        };
        timer.schedule(timerTask, 150);
    }

    private void onExitClick(View v) {
        finish();
    }

    private void showSelectSixToast(View v) {
        Toast.makeText(GPickerAct.this, "Please select 6 genres.", Toast.LENGTH_SHORT).show();
    }

    private void onRandomizeClick(View v) {
        // Disabled first so a second tap cannot save and open the next screen twice.
        randomizeButton.setEnabled(false);
        // Each draw is shifted by one before indexing genres: if pickIndex1 is 3, the genre at
        // index 4 is stored as categ_title1.
        categPrefs.edit()
                .putString("categ_title1", Objects.requireNonNull(genres.get((int) (pickIndex1 + 1)).get("genre")).toString())
                .putString("categ_title2", Objects.requireNonNull(genres.get((int) (pickIndex2 + 1)).get("genre")).toString())
                .putString("categ_title3", Objects.requireNonNull(genres.get((int) (pickIndex3 + 1)).get("genre")).toString())
                .putString("categ_title4", Objects.requireNonNull(genres.get((int) (pickIndex4 + 1)).get("genre")).toString())
                .putString("categ_title5", Objects.requireNonNull(genres.get((int) (pickIndex5 + 1)).get("genre")).toString())
                .putString("categ_title6", Objects.requireNonNull(genres.get((int) (pickIndex6 + 1)).get("genre")).toString())
                .apply();
        // On first-time picking this path opens FragmentAct, while confirmSelection opens MainAct.
        if (getIntent().getStringExtra("repick").equals("no")) {
            loginPrefs.edit().putString("pick_genres", "yes").apply();
            startActivity(new Intent().setClass(GPickerAct.this, FragmentAct.class));
        } else {
            Toast.makeText(GPickerAct.this, getString(R.string.effective_next_app_open), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void confirmSelection(View view) {
        if (getIntent().getStringExtra("repick").equals("no")) {
            // Needs six entries in selectedGenres; this method is only attached to the next button
            // once pickCount reaches 7. The key i + 1 maps list order to categ_title1 through
            // categ_title6.
            for (int i = 0; i < 6; i++)
                categPrefs.edit().putString("categ_title".concat(String.valueOf((long) i + 1)), Objects.requireNonNull(selectedGenres.get(i).get("selected")).toString()).apply();
            loginPrefs.edit().putString("pick_genres", "yes").apply();
            startActivity(new Intent().setClass(GPickerAct.this, MainAct.class));
        } else {
            for (int i = 0; i < 6; i++)
                categPrefs.edit().putString("categ_title".concat(String.valueOf((long) i + 1)), Objects.requireNonNull(selectedGenres.get(i).get("selected")).toString()).apply();
            Toast.makeText(GPickerAct.this, getString(R.string.effective_next_app_open), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void showSelectMoreToast(View v) {
        Toast.makeText(GPickerAct.this, "Please select 6 genres.", Toast.LENGTH_SHORT).show();
    }

    private void updateProgress() {
        // Any count below seven resets the next button to its disabled look and toast, which
        // matters when a removal drops the count from 7 to 6.
        if (pickCount < 7) {
            nextButton.setBackgroundResource(R.drawable.drawable_red_more_radius_button_disabled);
            nextButton.setOnClickListener(this::showSelectMoreToast);
        }
        // The strip is hidden while nothing is selected and shown otherwise.
        if (pickCount == 1) {
            progressBar.setProgress(0);
            selectedRecycler.setVisibility(View.GONE);
        } else {
            selectedRecycler.setVisibility(View.VISIBLE);
        }
        // Each selection adds about a sixth: 2 gives 16, 3 gives 33, and so on up to 7 giving 100.
        if (pickCount == 2) {
            progressBar.setProgress(16);
        }
        if (pickCount == 3) {
            progressBar.setProgress(33);
        }
        if (pickCount == 4) {
            progressBar.setProgress(49);
        }
        if (pickCount == 5) {
            progressBar.setProgress(66);
        }
        if (pickCount == 6) {
            progressBar.setProgress(83);
        }
        if (pickCount == 7) {
            progressBar.setProgress(100);
            nextButton.setBackgroundResource(R.drawable.drawable_red_more_radius_button);
            nextButton.setOnClickListener(this::confirmSelection);
        }
    }

    // Draws six indices and retries until all of them are distinct.
    private void pickRandomGenres() {
        // Values come from MediaUtils.randomInt(1, 6) and are stored as doubles.
        pickIndex1 = MediaUtils.randomInt(1, 6);
        pickIndex2 = MediaUtils.randomInt(1, 6);
        pickIndex3 = MediaUtils.randomInt(1, 6);
        pickIndex4 = MediaUtils.randomInt(1, 6);
        pickIndex5 = MediaUtils.randomInt(1, 6);
        pickIndex6 = MediaUtils.randomInt(1, 6);
        // Checks all fifteen pairs; any equal pair falls into an else branch that recurses and
        // draws a fresh set of six, so the method only returns after a set with no repeats.
        if (pickIndex1 != pickIndex2 && pickIndex1 != pickIndex3 && pickIndex1
                != pickIndex4 && pickIndex1 != pickIndex5 && pickIndex1 != pickIndex6) {
            if (pickIndex2 != pickIndex3 && pickIndex2 != pickIndex4 && pickIndex2
                    != pickIndex5 && pickIndex2 != pickIndex6) {
                if (pickIndex3 != pickIndex4 && pickIndex3 != pickIndex5 && pickIndex3
                        != pickIndex6) {
                    if (pickIndex4 != pickIndex5 && pickIndex4 != pickIndex6) {
                        if (pickIndex5 != pickIndex6) {
                            randomizeButton.setVisibility(View.VISIBLE);
                        } else {
                            pickRandomGenres();
                        }
                    } else {
                        pickRandomGenres();
                    }
                } else {
                    pickRandomGenres();
                }
            } else {
                pickRandomGenres();
            }
        } else {
            pickRandomGenres();
        }
    }

    /**
     * Backs the genre grid. Its genres field is the activity's list, and each cell's tap is routed
     * to onGenreClick with that cell's position.
     */
    public class GenreGridAdapter extends BaseAdapter {
        ArrayList<HashMap<String, Object>> genres;

        public GenreGridAdapter(ArrayList<HashMap<String, Object>> genres) {
            this.genres = genres;
        }

        // Adds the genre unless it is already selected; otherwise scrolls to the existing entry.
        private void onGenreClick(int position, View v) {
            // selectedCount starts at the list size and counts down as a 1-based cursor, so
            // selectedGenres.get(selectedCount - 1) walks from the last entry to the first.
            selectedCount = selectedGenres.size();
            // A pickCount below 7 means fewer than six genres are chosen, so a new genre may still
            // be added.
            if (pickCount < 7) {
                // With an empty list there is nothing to scan, so the genre is added with no call
                // to smoothScrollToPosition.
                if (selectedCount == 0) {
                    HashMap<String, Object> singleSelected = new HashMap<>();
                    singleSelected.put("selected", Objects.requireNonNull(genres.get(position).get("genre")).toString());
                    selectedGenres.add(singleSelected);
                    pickCount++;
                    updateProgress();
                    Objects.requireNonNull(selectedRecycler.getAdapter()).notifyDataSetChanged();
                    return;
                } else {
                    // Scans backwards for the tapped genre. With A, B, C selected and B tapped,
                    // the cursor starts at 3 and compares C, drops to 2, matches B and breaks, and
                    // the scroll after the loop goes to index 1.
                    while (true) {
                        // The cursor reached zero without a match, so the genre is new: it is
                        // appended, progress is updated and the strip scrolls toward its end.
                        if (selectedCount == 0) {
                            HashMap<String, Object> singleSelected = new HashMap<>();
                            singleSelected.put("selected", Objects.requireNonNull(genres.get(position).get("genre")).toString());
                            selectedGenres.add(singleSelected);
                            pickCount++;
                            updateProgress();
                            Objects.requireNonNull(selectedRecycler.getAdapter()).notifyDataSetChanged();
                            selectedRecycler.smoothScrollToPosition(selectedGenres.size());
                            return;
                        } else if (Objects.requireNonNull(selectedGenres.get((int) selectedCount -
                                1).get("selected")).toString().equals(Objects.requireNonNull(genres.get(position).get("genre")).toString())) {
                            break;
                        } else {
                            selectedCount--;
                        }
                    }
                }
                // After a match, selectedCount - 1 is the index of the entry already in the list.
                selectedRecycler.smoothScrollToPosition((int) selectedCount - 1);
            } else {
                // Six are already chosen: a new genre is refused, and an existing one is still
                // found and passed to smoothScrollToPosition.
                while (true) {
                    // No match among the six chosen, so the tap is refused with a toast and the
                    // list is left unchanged.
                    if (selectedCount == 0) {
                        Toast.makeText(GPickerAct.this, getString(R.string.six_gen_only), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (Objects.requireNonNull(selectedGenres.get((int) selectedCount -
                            1).get("selected")).toString().equals(Objects.requireNonNull(genres.get(position).get("genre")).toString())) {
                        break;
                    } else {
                        selectedCount--;
                    }
                }
                selectedRecycler.smoothScrollToPosition((int) selectedCount - 1);
            }
        }

        @Override
        public int getCount() {
            return genres.size();
        }

        @Override
        public HashMap<String, Object> getItem(int position) {
            return genres.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Reuses the recycled cell when one is given and inflates only otherwise; the text
                // and listener are set on every call because a reused cell may have shown another
                // position.
                view = ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_genre_picker, parent, false);
            }
            TextView textView = view.findViewById(R.id.textView12);
            LinearLayout base = view.findViewById(R.id.base);
            textView.setText(Objects.requireNonNull(genres.get(position).get("genre")).toString());
            base.setOnClickListener(v -> onGenreClick(position, v));
            return view;
        }
    }

    /**
     * Shows selectedGenres as removable pills; items and selectedGenres are the same list, as
     * wired in onCreate.
     */
    public class SelectedGenreAdapter extends RecyclerView.Adapter<GPickerAct.SelectedGenreAdapter.SelectedGenreViewHolder> {
        ArrayList<HashMap<String, Object>> items;

        public SelectedGenreAdapter(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        /**
         * Removes by the position captured at bind time; notifyDataSetChanged rebinds the rows so
         * later taps use current positions. updateProgress runs after the decrement, so below six
         * the next button falls back to its toast.
         */
        private void removeSelected(int position, View v) {
            selectedGenres.remove(position);
            pickCount--;
            updateProgress();
            Objects.requireNonNull(selectedRecycler.getAdapter()).notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public SelectedGenreViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.layout_selected_genre, viewGroup, false);
            return new SelectedGenreViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SelectedGenreViewHolder holder, int position) {
            View view = holder.itemView;
            LinearLayout home = view.findViewById(R.id.home);
            TextView textView = view.findViewById(R.id.textView14);
            ImageView delete = view.findViewById(R.id.imageView2);
            textView.setText(Objects.requireNonNull(selectedGenres.get(position).get("selected")).toString());
            // Both gradient colours are equal, giving a solid dark fill with a 1 px grey outline;
            // 360 on all eight radii, an x and a y for each corner, rounds the ends into a pill.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor("#1a1a1a"), Color.parseColor("#1a1a1a")});
            gd.setCornerRadii(new float[]{360.0f, 360.0f, 360.0f, 360.0f, 360.0f, 360.0f, 360.0f, 360.0f});
            gd.setStroke(1, Color.parseColor("#9e9e9e"));
            home.setElevation(5);
            home.setBackground(gd);
            delete.setOnClickListener(v -> removeSelected(position, v));
        }

        public class SelectedGenreViewHolder extends RecyclerView.ViewHolder {
            public SelectedGenreViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so a pending reveal does not run against a destroyed activity.
        timer.cancel();
    }
}
