/*
 * Supplies a fixed number of rows, all inflated from item_addmusic, and binds no data to them.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

public class AddMusicRecyclervewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int count;
    private Context context;

    public AddMusicRecyclervewAdapter(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout params of the XML root are not applied, and the attach
        // flag has no effect.
        View convertView = inflater.inflate(
                R.layout.item_addmusic, null, true);
        ViewHolder viewHolder = new ViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at construction and nothing here changes it.
        return count;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }
}
