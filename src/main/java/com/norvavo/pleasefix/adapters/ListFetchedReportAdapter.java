package com.norvavo.pleasefix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.CategoryEntity;
import com.norvavo.pleasefix.entities.MediaEntity;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.imageutils.ImageResizer;
import com.norvavo.pleasefix.models.ListReportModel;
import com.norvavo.pleasefix.util.ImageManager;
import com.nordevia.java.sdk.api.Incident;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The reports fetched from the server, optionally only those of one category, filterable by title.
 * A row shows the report's first photo through the ImageResizer.
 */
public class ListFetchedReportAdapter extends BaseAdapter implements Filterable {
	private Context mContext;
	private ImageResizer mImageResizer;
	private List<ReportEntity> mAllReports = new ArrayList<ReportEntity>();
	private List<ReportEntity> mReports = new ArrayList<ReportEntity>();
	private Filter mFilter;

	public ListFetchedReportAdapter(Context context, ImageResizer imageResizer) {
		mContext = context;
		mImageResizer = imageResizer;
	}

	/**
	 * Reloads every fetched report.
	 */
	public void refresh() {
		refresh(0);
	}

	/**
	 * Reloads the fetched reports filed under categoryId; 0 or less loads them all.
	 */
	public void refresh(int categoryId) {
		ListReportModel model = new ListReportModel();
		model.load();
		List<ReportEntity> reports = new ArrayList<ReportEntity>();
		for (ReportEntity report : model.getReports()) {
			if (categoryId <= 0 || hasCategory(model.getCategoriesByReportId(report.getDbId()), categoryId)) {
				reports.add(report);
			}
		}
		mAllReports = reports;
		mReports = reports;
		notifyDataSetChanged();
	}

	private boolean hasCategory(List<CategoryEntity> categories, int categoryId) {
		for (CategoryEntity category : categories) {
			if (category.getCategoryId() == categoryId) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return mReports.size();
	}

	@Override
	public ReportEntity getItem(int position) {
		return mReports.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mReports.get(position).getDbId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.report_row, parent, false);
		}
		ReportEntity report = mReports.get(position);
		showReport(convertView, report, formatDate(report.getIncident()), mImageResizer);
		return convertView;
	}

	/**
	 * The report's date, or "" when it has none.
	 */
	public static String formatDate(Incident incident) {
		return incident.getDate() == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(incident.getDate());
	}

	/**
	 * Fills a report_row with the report's title, place, the given date text and its first photo.
	 */
	public static void showReport(View row, ReportEntity report, String date, ImageResizer imageResizer) {
		Incident incident = report.getIncident();
		((TextView) row.findViewById(R.id.report_title)).setText(incident.getTitle());
		((TextView) row.findViewById(R.id.report_location)).setText(incident.getLocationName());
		((TextView) row.findViewById(R.id.report_date)).setText(date);

		ImageView thumb = (ImageView) row.findViewById(R.id.report_thumb);
		List<MediaEntity> photos = Database.mMediaDao.fetchReportPhoto(report.getDbId());
		if (photos.isEmpty()) {
			thumb.setImageResource(R.drawable.image_loader);
		} else {
			// The downloader writes the photo under its link name; until it lands, the resizer
			// shows its loading image and the list is notified again when the download ends.
			imageResizer.loadImage(new File(ImageManager.getPhotoPath(row.getContext()), photos.get(0).getLink())
					.getAbsolutePath(), thumb);
		}
	}

	/**
	 * Keeps the reports of the last refresh whose title contains the text, ignoring case. An empty
	 * text shows them all.
	 */
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<ReportEntity> all = mAllReports;
					List<ReportEntity> matches = new ArrayList<ReportEntity>();
					String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
					for (ReportEntity report : all) {
						String title = report.getIncident().getTitle();
						if (title != null && title.toLowerCase(Locale.getDefault()).contains(text)) {
							matches.add(report);
						}
					}
					FilterResults results = new FilterResults();
					results.values = matches;
					results.count = matches.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					mReports = (List<ReportEntity>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return mFilter;
	}
}
