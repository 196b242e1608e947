/*
 * Shows a list of BigLesson entries in a RecyclerView, one row per entry with its name and a
 * Picasso-loaded image. onCreateViewHolder and onBindViewHolder hand off to inflateHolder and
 * bindHolder. Tapping a row replaces whatever is in flContent with a
 * FragmentListLessonAudioStoryNho, gives it the lesson's id and name, and puts the change on the
 * back stack. The context must be an AppCompatActivity, because the click handler casts it to one
 * to reach the fragment manager.
 */
package com.lanrofen.englishstoriesaudio.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanrofen.englishstoriesaudio.R;
import com.lanrofen.englishstoriesaudio.fragment.FragmentListLessonAudioStoryNho;
import com.lanrofen.englishstoriesaudio.model.BigLesson;

import java.util.List;

public class BigLessonAdapter extends RecyclerView.Adapter {
    private List<BigLesson> bigLessons;
    private Context context;

    public BigLessonAdapter(Context context, List<BigLesson> bigLessons) {
        this.context = context;
        this.bigLessons = bigLessons;
    }

    public class BigLessonHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView titleText;

        public BigLessonHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.img_biglesson);
            this.titleText = itemView.findViewById(R.id.txt_ten_biglesson);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds BigLessonHolder instances.
        bindHolder((BigLessonHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The count reads the list passed to the constructor, so a change to that list shows on
        // screen only after one of the adapter's notify calls.
        return bigLessons.size();
    }

    public BigLessonHolder inflateHolder(ViewGroup parentView, int viewType) {
        BigLessonHolder holder = null;
        View view;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // When no inflater service is found, the method returns null instead of a holder.
        if (inflater != null) {
            // attachToRoot is false because the RecyclerView attaches each row itself.
            view = inflater.inflate(R.layout.layout_item_recycler_biglesson, parentView, false);
            holder = new BigLessonHolder(view);
        }

        return holder;
    }

    public void bindHolder(final BigLessonHolder holder, int position) {
        // The lesson is final so the click listener keeps this row's lesson; when the holder is
        // bound again, it gets a new listener for its new lesson.
        final BigLesson lesson = this.bigLessons.get(position);
        holder.titleText.setText(lesson.getName());
        Picasso.with(context).load(lesson.getImageUrl()).into(holder.thumbnail);

        // Set listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentListLessonAudioStoryNho smallLessonFragment = new FragmentListLessonAudioStoryNho();
                Bundle b = new Bundle();
                // The fragment gets the lesson's id and name under these two keys, so the side
                // that reads them must use the same strings.
                b.putInt("mabaihoclon", lesson.getId());
                b.putString("tenbaihoclon", lesson.getName());
                // A ClassCastException is thrown here if the adapter was built with a context that
                // is not an AppCompatActivity.
                FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                // The four animations are, in order: enter, exit, pop enter and pop exit.
                transaction.setCustomAnimations(R.anim.slide_in_right2, R.anim.slide_out_right2, R.anim.slide_in_left, R.anim.slide_out_right);
                smallLessonFragment.setArguments(b);
                transaction.replace(R.id.flContent, smallLessonFragment);
                // Adding the change to the back stack lets Back pop the fragment and return to
                // this list.
                transaction.addToBackStack("FragmentListLessonAudioStoryNho");
                transaction.commit();
            }
        });
    }
}
