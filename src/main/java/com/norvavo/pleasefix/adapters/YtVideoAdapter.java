package com.norvavo.pleasefix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.models.ListYtVideoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the recorded videos screen, one ListYtVideoModel each. The row's title and buttons carry
 * the model as their tag; the row layout sends their clicks to the activity's onContextMenuClick,
 * previewVideo, uploadVideo and deleteVideo.
 */
public class YtVideoAdapter extends BaseAdapter {

	private Context _context;
	private List<ListYtVideoModel> _videos = new ArrayList<ListYtVideoModel>();

	public YtVideoAdapter(Context context) {
		_context = context;
	}

	/**
	 * Reloads the rows from the video table.
	 */
	public void refresh() {
		ListYtVideoModel model = new ListYtVideoModel();
		model.loadYtVideos();
		_videos = model.getYtVideoList();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _videos.size();
	}

	@Override
	public ListYtVideoModel getItem(int position) {
		return _videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return _videos.get(position).getDbId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(_context).inflate(R.layout.list_yt_video_row, parent, false);
		}
		ListYtVideoModel video = getItem(position);
		TextView title = (TextView) row.findViewById(R.id.yt_video_title);
		title.setText(video.getTitle());
		title.setTag(video);
		row.findViewById(R.id.yt_video_preview).setTag(video);
		row.findViewById(R.id.yt_video_upload).setTag(video);
		row.findViewById(R.id.yt_video_delete).setTag(video);
		return row;
	}
}
