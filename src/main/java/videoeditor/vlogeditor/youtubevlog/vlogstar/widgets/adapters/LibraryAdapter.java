/*
 * Lists music entries from MusicInfoProvider below a single header row at position 0, which uses
 * the scan layout. Rows 1..n show resList[position - 1]. selectedPos holds the adapter position of
 * the highlighted row, and update moves that highlight by rebinding the old and new rows. Clicks
 * go to one of two OnItemClickListener overloads: the no-argument one for the header, and the
 * other with the MusicRes and its adapter position.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.onlinemusic.widgets.adapter.MusicInfoProvider;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

public class LibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEAD_HOLDER = 0;
    private static final int NORMAL_HOLDER = 1;

    private Context context;

    private List<MusicRes> resList;
    private OnItemClickListener listener;
    /**
     * Adapter position of the highlighted row, counted with the header, so the first music row is
     * 1; -1 means none.
     */
    private int selectedPos = -1;

    private SimpleDateFormat formatter;

    public LibraryAdapter(Context context) {
        this.context = context;


        // Loaded once here; if it is null, getItemCount returns 0, so not even the header is
        // shown.
        resList = new MusicInfoProvider(context).getList();
        // Durations are passed as milliseconds and formatted in GMT so no local offset is added,
        // e.g. 185000 gives "03:05". Hours are not shown, so 3725000 also gives "02:05".
        formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NORMAL_HOLDER) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_library_item, null, true);
            Holder holder = new Holder(view);
            return holder;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_scan, null, true);
        // Header row spans the full width and is 74dp tall.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 74)));
        HeadHolder holder = new HeadHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof Holder) {
            if (resList == null)
                return;
            // Adapter position 1 reads resList[0].
            final MusicRes res = resList.get(position - 1);
            Holder h = (Holder) holder;
            h.name.setText(res.getMusicName());
            h.author.setText(res.getMusicAuthor());
            h.time.setText(formatter.format(res.getMusicTotalTime()));
            // Only the row whose adapter position equals selectedPos gets the pressed marker;
            // every other row is reset, because recycled holders keep their old image.
            if (selectedPos == position && position != 0) {
                h.selected.setImageResource(R.mipmap.img_music_point_pressed);
            } else {
                h.selected.setImageResource(R.mipmap.img_music_point);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener hears the click before the highlight moves, and the
                        // highlight only moves when a listener is set.
                        listener.onClick(res, position);
                        update(position);
                    }
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the header row.
        return resList == null ? 0 : resList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return HEAD_HOLDER;
        return NORMAL_HOLDER;
    }

    /**
     * Rebinds the previously highlighted row so it loses its marker, then the new one so it gains
     * it.
     */
    public void update(int pos){
        int temp = selectedPos;
        selectedPos = pos;
        notifyItemChanged(temp);
        notifyItemChanged(selectedPos);
    }

    class Holder extends RecyclerView.ViewHolder {
        private ImageView selected;
        private TextView name;
        private TextView author;
        private TextView time;

        Holder(View itemView) {
            super(itemView);
            selected = itemView.findViewById(R.id.img_selected_music);
            name = itemView.findViewById(R.id.txt_music_name);
            author = itemView.findViewById(R.id.txt_music_author);
            time = itemView.findViewById(R.id.txt_music_time);
        }
    }

    class HeadHolder extends RecyclerView.ViewHolder {
        public HeadHolder(View itemView) {
            super(itemView);
        }
    }


    public interface OnItemClickListener {
        /**
         * Position is the adapter position, so resList index is position - 1.
         */
        void onClick(MusicRes res, int position);
        void onClick();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
