/*
 * Shows an export dialog listing every resolution the clips can fill, highest first, each with a
 * size estimated at that resolution's full bitrate. onCreate finds the largest clip short side and
 * walks MediaInfo values up to it, with fewer values on phones flagged medium or low. It labels
 * each entry in setMbps, drops unlabeled entries and reverses the list. The adapter writes the top
 * row's resolution and bitrate, plus quality 10, into the ClipSequence when built, and each row
 * tap writes that row's values. The export button hands the sequence to the registered listener;
 * tapping the root layout dismisses.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.MediaInfo;
import mobi.alriro.ffplayerlib.core.ClipSequence;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;

public class VideoQualityDialog2 extends Dialog {

	private ClipSequence	videoProject;
	private int 			minMbps = 100000; // 最小的码率
	/**
	 * Read once in the constructor and used for every size estimate.
	 */
	private long			time;

	private View rootLayout;
	private View btnExport;
	private ListView listView;

	private List<QualityBean> dpiItems;
	private VideoQualityOnExportListener exportListener;

	public VideoQualityDialog2(Context context, ClipSequence videoProject, int theme) {
		super(context, theme);
		this.time = videoProject.getDuration();
		this.videoProject = videoProject;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_video_quality2);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Stretches the dialog window to the full screen width.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		rootLayout = findViewById(R.id.root_layout);
		btnExport = findViewById(R.id.btn_export);
		listView = findViewById(R.id.quality_list);

		dpiItems = new ArrayList<>();

		// Largest short side over all clips; with no clips it stays 0 and the fallback below adds
		// DPI_320.
		int videoMaxDpi = 0;
		for (MediaClip mediaClip : videoProject.getMediaClips()) {
			int smallW = Math.min(mediaClip.getWidth(), mediaClip.getHeight());
			if (smallW > videoMaxDpi) {
				videoMaxDpi = smallW;
			}
		}

		// Each device flag removes one entry from the end of the MediaInfo order, so a phone
		// flagged both medium and low loses two.
		int dpiLength = MediaInfo.values().length;

		if (MyMovieApplication.isMediumPhone) {
			dpiLength = dpiLength - 1;
		}
		if (MyMovieApplication.isLowPhone) {
			dpiLength = dpiLength - 1;
		}

		// 在进行选择dpi的适配
		for (int i = 0; i < dpiLength; i++) {
			MediaInfo dpi = MediaInfo.values()[i];
			// Stops at the first resolution above videoMaxDpi.
			if (videoMaxDpi >= dpi.resolution) {
				QualityBean dpiBean = new QualityBean();
				dpiBean.dpi = dpi;
				dpiItems.add(setMbps(dpiBean));

			} else {
				break;
			}
		}


		// 当dpi为空的时候,
		if (dpiItems.size() == 0) {
			// Falls back to DPI_320 so at least one entry exists at this point.
			QualityBean dpiBean = new QualityBean();

			dpiBean.dpi = MediaInfo.DPI_320;
			dpiItems.add(setMbps(dpiBean));
		}

		// Removes entries that setMbps left without a name, meaning resolutions other than 1080,
		// 720, 480 and 320.
		for (int i = 0; i < dpiItems.size(); i++) {
			if(dpiItems.get(i).getName() == null || dpiItems.get(i).getName().equals("")){
				dpiItems.remove(i);
			}
		}


		// Reverses the list so the highest resolution is row 0, matching the adapter's default
		// selectPos and the values its constructor writes.
		List<QualityBean> l = new ArrayList<QualityBean>();
		for (int i = 0; i < dpiItems.size(); i++) {
			l.add(dpiItems.get(dpiItems.size() - i -1));
		}
		dpiItems = l;

		ListAdapter adapter = new ListAdapter(getContext(), dpiItems);
		listView.setAdapter(adapter);

		// Tapping the root layout closes the dialog.
		rootLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				dismiss();
			}

		});

		btnExport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With no listener set, export does nothing.
				if (exportListener != null) {
					exportListener.onExport(videoProject);
				}
			}
		});
	}

	/**
	 * 内部类封装dpi的的一些数据
	 */
	public class QualityBean {


		public QualityBean(){


		}

		public QualityBean(String name,String size){
			this.name = name;
			this.szie = size;
		}



		/**
		 * Row label built in setMbps; stays null for resolutions it has no label for.
		 */
		private String name;
		/**
		 * Estimated output size text, such as 60.00M.
		 */
		private String szie;
		public MediaInfo dpi;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSzie() {
			return szie;
		}

		public void setSzie(String szie) {
			this.szie = szie;
		}

		/**
		 * 获取最好的码率,用于进行压制
		 */
		private int	highOutBitrate;

		public int getHighOutBitrate() {
			return highOutBitrate;
		}

		public void setHighOutBitrate(int highOutBitrate) {
			this.highOutBitrate = highOutBitrate;
		}

	}

	/**
	 * 设置码率的方法,用分辨率与原视频时间计算大致输入
	 */
	private QualityBean setMbps(QualityBean bean) {
		// With the factor 1, outbitrate equals the resolution's full bitrate. Example: bitrate
		// 2,000,000 and time 30,000 give round(2 × 30) = 60, shown as 60.00M. Rounding comes
		// before setScale, so ROUND_UP only adds two zero decimals.
		float real = minMbps;
		float high = bean.dpi.bitrate;
		float outbitrate = real + 1 * (high - real);


		// 显示高清的压制大小
		bean.setHighOutBitrate(Math.round(outbitrate));
		BigDecimal decimal = new BigDecimal(Math.round(outbitrate / 1000000 * time / 1000f));
		decimal = decimal.setScale(2, BigDecimal.ROUND_UP);
		String size = String.format(Locale.US, "%.2f", decimal.floatValue()) + "M";
		bean.setSzie(size);
		// Only these four resolutions get a name; any other stays null and is removed in onCreate.
		if(bean.dpi.resolution == 1080){
			bean.setName("Full HD "+ bean.dpi.resolution +getContext().getResources().getString(R.string.save_pixel));
		} else if(bean.dpi.resolution == 720){
			bean.setName("HD "+ bean.dpi.resolution +getContext().getResources().getString(R.string.save_pixel));
		} else if(bean.dpi.resolution == 480){
			bean.setName("Normal "+ bean.dpi.resolution +getContext().getResources().getString(R.string.save_pixel));
		}else if(bean.dpi.resolution == 320){
			bean.setName(""+ bean.dpi.resolution +getContext().getResources().getString(R.string.save_pixel));
		}

		return bean;
	}

	/**
	 * dpi的选择器的适配器
	 */
	private class ListAdapter extends BaseAdapter {
		/**
		 * Index of the highlighted row; starts at 0, the row whose settings the constructor
		 * writes.
		 */
		public int selectPos;
		private Context context;
		List<QualityBean> lists;

		public ListAdapter(Context context, List<QualityBean> lists) {
			this.context = context;
			this.lists = lists;
			// Applies the first row at once, so the sequence matches the highlighted row even if
			// no row is tapped; needs a non-empty list.
			videoProject.setVideoResolution(lists.get(0).dpi);
			videoProject.setVideoBitrate(lists.get(0).getHighOutBitrate());
			videoProject.setVideoQuality(10);
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row, and its click listener captures this position.
			View inflate = LayoutInflater.from(context).inflate(R.layout.item_dip_layout, null);
			TextView txt_dpi = inflate.findViewById(R.id.video_dpi_txt);
			TextView txt_size = inflate.findViewById(R.id.video_size_txt);
			inflate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Writes the tapped row's resolution and bitrate to the sequence; the quality
					// level stays as set in the constructor, and notifyDataSetChanged redraws so
					// the highlight moves.
					selectPos = position;
					videoProject.setVideoResolution(lists.get(selectPos).dpi);
					videoProject.setVideoBitrate(lists.get(selectPos).getHighOutBitrate());
					notifyDataSetChanged();
				}
			});

			txt_dpi.setText(lists.get(position).getName());
			txt_size.setText(lists.get(position).getSzie());
			txt_dpi.setTypeface(MyMovieApplication.DialogFont);
			txt_size.setTypeface(MyMovieApplication.DialogFont);
			// The selected row gets the highlight color, every other row the plain one.
			if (position == selectPos) {
				txt_dpi.setTextColor(Color.parseColor("#FF4A90E2"));
				txt_size.setTextColor(Color.parseColor("#FF4A90E2"));
			} else {
				txt_dpi.setTextColor(Color.parseColor("#666666"));
				txt_size.setTextColor(Color.parseColor("#666666"));
			}
			return inflate;

		}

	}

	public void setExportListener(VideoQualityOnExportListener exportListener) {
		this.exportListener = exportListener;
	}

	/**
	 * Called from the export button with the same ClipSequence the dialog has been editing.
	 */
	public interface VideoQualityOnExportListener {
		void onExport(ClipSequence videoProject);

	}
}
