/*
 * Lists the Lessons of one parent lesson, each row with its name and a Picasso-loaded image. A
 * lesson's audio counts as downloaded when a file exists at
 * root/lessonName-with-underscores/audioFileName on external storage; only then are the delete
 * icon and offline label shown. Tapping a row starts PlayAudioStoryActivity with the lesson, the
 * parent name and the row position. Tapping delete opens a confirm dialog, which deletes the file
 * and rebinds the row so the icon and label hide again. bindHolder and showDeleteDialog build the
 * path in the same way.
 */
package com.lanrofen.englishstoriesaudio.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.lanrofen.englishstoriesaudio.PlayAudioStoryActivity;
import com.lanrofen.englishstoriesaudio.R;
import com.lanrofen.englishstoriesaudio.model.Lesson;

import java.io.File;
import java.util.List;

public class SmallLessonAdapter extends RecyclerView.Adapter {
    private List<Lesson> lessons;
    private Context context;
    private int position;
    /**
     * The app-named folder at the root of external storage. It is worked out once per adapter and
     * holds one subfolder per parent lesson.
     */
    private String audioRootPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/com.lanrofen.englishstoriesaudio";
    /**
     * Overwritten on every bind, so it only ever holds the file of the row bound last;
     * showDeleteDialog builds its own local file instead.
     */
    private File audioFile;
    /**
     * Name of the parent lesson. Its spaces become underscores in the folder name, and it goes to
     * the player unchanged under "tenbaihoclon".
     */
    private String lessonName;

    public SmallLessonAdapter(Context context, List<Lesson> lessons, String lessonName) {
        this.context = context;
        this.lessons = lessons;
        this.lessonName = lessonName;
    }

    class SmallLessonHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, deleteButton;
        TextView titleText, offlineLabel;

        public SmallLessonHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.img_small_lesson);
            this.titleText = itemView.findViewById(R.id.txt_ten_smalllesson);
            this.deleteButton = itemView.findViewById(R.id.img_delete);
            this.offlineLabel = itemView.findViewById(R.id.txt_offline);
        }
    }

    /**
     * Asks before deleting the downloaded audio of the lesson at this position. The result is
     * reported by a toast, a deleted file's row is bound again, and the dialog closes either way.
     */
    private void showDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.layout_dialog_delete);
        dialog.setTitle("Delete audio");

        final Button btnDelete, btnCancel;
        btnDelete = dialog.findViewById(R.id.btnDeleteAudio);
        btnCancel = dialog.findViewById(R.id.btnCancel);

        // Same path as in bindHolder: lessonName "Short Stories" and file "a.mp3" give
        // ".../com.lanrofen.englishstoriesaudio/Short_Stories/a.mp3". Keep both builders
        // in step.
        final File audioFile = new File(audioRootPath + "/" + lessonName.replace(" ", "_") + "/" + lessons.get(position).getAudioFileName());

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioFile.delete()) {
                    Toast.makeText(context, "Delete success", Toast.LENGTH_SHORT).show();
                    // Rebinding this position runs bindHolder again; the file is gone, so the
                    // delete icon and offline label switch to GONE.
                    notifyItemChanged(position);
                } else {
                    Toast.makeText(context, "Delete fail", Toast.LENGTH_SHORT).show();
                }
                // The dialog closes after both success and failure.
                dialog.cancel();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
            }
        });

        dialog.show();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateHolder only ever builds SmallLessonHolder instances.
        bindHolder((SmallLessonHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    public SmallLessonHolder inflateHolder(ViewGroup parentView, int viewType) {
        SmallLessonHolder holder = null;
        View view;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            // attachToRoot is false because the RecyclerView attaches each row itself.
            view = inflater.inflate(R.layout.layout_item_recycler_smalllesson, parentView, false);
            holder = new SmallLessonHolder(view);
        }

        return holder;
    }

    public void bindHolder(final SmallLessonHolder holder, int position) {
        // The lesson is final so the row's click listener captures the lesson bound here.
        final Lesson lesson = this.lessons.get(position);
        holder.titleText.setText(lesson.getName());
        Picasso.with(context).load(lesson.getImageUrl()).into(holder.thumbnail);
        this.position = holder.getAdapterPosition();
        // Set listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras are passed by key, so renaming a key here breaks whatever reads them. The
                // lesson goes in as a single extra, so Lesson must be Parcelable or
                // Serializable.
                Intent intent = new Intent(context, PlayAudioStoryActivity.class);
                Bundle b = new Bundle();
                b.putString("tenbaihoclon", lessonName);
                // The position is read at click time, not at bind time, so it matches the row's
                // current place even if rows moved after binding.
                b.putInt("pos", holder.getAdapterPosition());
                b.putInt("flagback", 0);
                intent.putExtra("lesson", lesson);
                intent.putExtras(b);
                context.startActivity(intent);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("postion", holder.getAdapterPosition() + "");
                // The position is read when the icon is tapped, so the dialog deletes the file of
                // the lesson now shown in this row.
                showDeleteDialog(holder.getAdapterPosition());
            }
        });

        // Delete button and offline label only show when the audio was downloaded
        audioFile = new File(audioRootPath + "/" + lessonName.replace(" ", "_") + "/" + lesson.getAudioFileName());
        // Both views are set in both branches because holders are reused; otherwise a row could
        // keep the icon and label from a lesson it showed before.
        if (audioFile.exists()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.offlineLabel.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.offlineLabel.setVisibility(View.GONE);
        }
    }
}
