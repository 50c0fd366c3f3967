/*
 * Shows custom stickers from a DiyStickerAssetsManager in a five-column grid and forwards item,
 * delete and add clicks to a sticker listener. initData must run before the view is created,
 * because onCreateView hands manager to the adapter. The diy_txt hint stays visible only while the
 * adapter holds at most one item, checked at creation and after each add or delete click.
 * clearBitmapMemory drops the adapter and detaches it from the list, after which the add and
 * remove methods do nothing.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.DiyStickerAssetsManager;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.DiyStickerSelectAdapter;

public class DiyStickerSelectGridFragment extends Fragment {
	private RecyclerView recyclerView;
	private DiyStickerSelectAdapter adapter;
	private DiyStickerAssetsManager manager;
	private TextView diy_txt;

	private StickerSelectGridFragment.OnStickerIconItemClickListener listener;
	
	public void initData(DiyStickerAssetsManager manager) {
		this.manager = manager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.diy_sticker_grid_fragment, container, false);
		recyclerView = (RecyclerView) inflate
				.findViewById(R.id.recycler_view);
		diy_txt = (TextView) inflate
				.findViewById(R.id.diy_txt);
		GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 5);
		recyclerView.setLayoutManager(mLayoutManager);
		adapter = new DiyStickerSelectAdapter(getContext(), manager);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new DiyStickerSelectAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				if (listener != null) {
					// Grid positions are one ahead of manager indexes, so grid position 1 maps to
					// manager entry 0.
					listener.onTemplateIconItemClick(manager.getRes(position -1));
				}
			}

			@Override
			public void onItemDelBtnClick(int position) {
				if (listener != null) {
					// Unlike an item click, the delete passes the grid position without the shift.
					listener.onItemDelBtnClick(position);
				}
				
				// Checked after the listener returns, so it reflects any change the listener made
				// synchronously.
				if(adapter.getItemCount() > 1){
					diy_txt.setVisibility(View.GONE);
				}else{
					diy_txt.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onItemAddClick() {
				if (listener != null) {
					listener.onItemAddClick();
				}
				
				if(adapter.getItemCount() > 1){
					diy_txt.setVisibility(View.GONE);
				}else{
					diy_txt.setVisibility(View.VISIBLE);
				}
			}
			
		});
		
		if(adapter.getItemCount() > 1){
			diy_txt.setVisibility(View.GONE);
		}else{
			diy_txt.setVisibility(View.VISIBLE);
		}
	
		return inflate;
	}
	

	public void setOnTemplateIconItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Empties the adapter before releasing it, then detaches it so the list holds no more item
	 * views.
	 */
	public void clearBitmapMemory() {
		if (adapter != null)
			adapter.clearAll();
		adapter = null;

		if (recyclerView != null) {
			recyclerView.setAdapter(null);
			recyclerView.removeAllViews();
		}
	}
	
	public void addDataDiySticker() {
		if (adapter != null)
			adapter.addData();
	}
	
	/**
	 * The position is passed to the adapter unchanged.
	 */
	public void removeDataDiySticker(int position) {
		if (adapter != null)
			adapter.removeData(position);
	}
}
