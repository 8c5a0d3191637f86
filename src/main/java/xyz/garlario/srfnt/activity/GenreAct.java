/*
 * Shows the genre list as a two-column grid and opens CategAct for the tapped genre, passing its
 * name in the "genre" extra. The adapter shares the list that ItemListHelper.loadGenres is given,
 * and each cell gets a background picked at random from the g_images array.
 */
package xyz.garlario.srfnt.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.BottomSpacingDecoration;
import app.ui.ItemListHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;

import xyz.garlario.srfnt.R;

public class GenreAct extends androidx.appcompat.app.AppCompatActivity {
    private final ArrayList<HashMap<String, Object>> genres = new ArrayList<>();
    private TypedArray imageResources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_genres);

        // Kept as a field because onBindViewHolder picks from it on every bind.
        imageResources = getResources().obtainTypedArray(R.array.g_images);

        findViewById(R.id.back_btn).setOnClickListener(this::onBackClick);
        RecyclerView genresList = findViewById(R.id.recyclerview1);
        genresList.setLayoutManager(new GridLayoutManager(this, 2));
        genresList.addItemDecoration(new BottomSpacingDecoration(37));
        genresList.setAdapter(new GenreAdapter(genres));
        ItemListHelper.loadGenres(genres);
    }

    private void onBackClick(View v) {
        finish();
    }

    public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreViewHolder> {
        ArrayList<HashMap<String, Object>> genres;

        public GenreAdapter(ArrayList<HashMap<String, Object>> genres) {
            this.genres = genres;
        }

        /**
         * Takes the genre from the cell's displayed text, not from the list, so the extra matches
         * what the user tapped.
         */
        private void openCategory(TextView textView, View v) {
            startActivity(new Intent()
                    .putExtra("genre", textView.getText().toString())
                    .setClass(GenreAct.this, CategAct.class));
        }

        @Override
        public int getItemCount() {
            return genres.size();
        }

        @Override
        public GenreViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.layout_search_genre, viewGroup, false);
            return new GenreViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GenreViewHolder holder, int position) {
            View view = holder.itemView;
            TextView genreTitle = view.findViewById(R.id.textview49);
            // A new random image is chosen on every bind, so a cell can change background when it
            // is scrolled away and back into view.
            int randomPosition = new Random().nextInt(imageResources.length()); // Get a random index
            int drawableResId = imageResources.getResourceId(randomPosition, -1);
            genreTitle.setBackgroundResource(drawableResId);
            genreTitle.setText(Objects.requireNonNull(genres.get(position).get("genre")).toString());
            // The listener closes over this bind's TextView, so a recycled cell sends the text it
            // currently shows.
            view.findViewById(R.id.cardview1).setOnClickListener(v -> openCategory(genreTitle, v));
        }

        public class GenreViewHolder extends RecyclerView.ViewHolder {
            public GenreViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

}
