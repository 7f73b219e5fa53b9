/*
 * Shows a sectioned, scrolling grid of layout preview images, grouped by how many photos each
 * layout holds, and opens SelectImagesActivity for the one tapped. onCreate first flattens the
 * five preview arrays into one id list with section headers (initPositions), then builds the
 * adapter chain (initControls), then loads an interstitial ad. A tap passes the item id to ShowAd,
 * which maps the flat index back to a group number and an offset inside that group through
 * getNoOfGridChoosen, either after the ad closes or at once. That method stores the offset in the
 * gridPosition field, so it must run just before the field is read.
 */
package com.evnonex.pip_grid_collagemaker;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evnonex.pip_grid_collagemaker.util.PIPCacheActivity;
import com.evnonex.pipcollage.SelectImagesActivity;
import com.evnonex.stickygridheader.SimpleSectionedGridAdapter;
import com.evnonex.stickygridheader.ui.PinnedSectionGridView;

import java.util.ArrayList;

public class PIPCollageGridList extends PIPCacheActivity {

	/**
	 * mImageIds holds every preview id in group order. mHeaderPositions and mHeaderNames are
	 * parallel lists with one entry per non-empty group, giving the flat index where each section
	 * starts and its header label.
	 */
	private ArrayList<Integer> mImageIds, mHeaderPositions;
	private ArrayList<String> mHeaderNames;
	private ArrayList<SimpleSectionedGridAdapter.Section> sections = new ArrayList<SimpleSectionedGridAdapter.Section>();
	/**
	 * Preview drawables for layouts holding one photo. Order matters, since an image's index here
	 * becomes the offset sent as positionOfImageInGrid; the arrays below follow the same rule for
	 * two to five photos.
	 */
	private int[] mImageIdsOneGrid = { R.drawable.prev1, R.drawable.prev2,
			R.drawable.prev3, R.drawable.prev4, R.drawable.prev5,
			R.drawable.prev6, R.drawable.prev7, R.drawable.prev8,
			R.drawable.prev9, R.drawable.prev10, R.drawable.prev11,
			R.drawable.prev12, R.drawable.prev13, R.drawable.prev14,
			R.drawable.prev15, };

	private int[] mImageIdsTwoGrid = { R.drawable.prev2_1, R.drawable.prev2_2,
			R.drawable.prev2_3, R.drawable.prev2_4, R.drawable.prev2_5,
			R.drawable.prev2_6, R.drawable.prev2_7, R.drawable.prev2_8,
			R.drawable.prev2_9, R.drawable.prev2_10, R.drawable.prev2_11,
			R.drawable.prev2_12, R.drawable.prev2_13, R.drawable.prev2_14,
			R.drawable.prev2_15 };

	private int[] mImageIdsThreeGrid = { R.drawable.prev3_1, R.drawable.prev3_2,
			R.drawable.prev3_3, R.drawable.prev3_4, R.drawable.prev3_5,
			R.drawable.prev3_6, R.drawable.prev3_7, R.drawable.prev3_8,
			R.drawable.prev3_9, R.drawable.prev3_10, R.drawable.prev3_11,
			R.drawable.prev3_12, R.drawable.prev3_13, };

	private int[] mImageIdsFourGrid = { R.drawable.prev4_1, R.drawable.prev4_2,
			R.drawable.prev4_3, R.drawable.prev4_4, R.drawable.prev4_5,
			R.drawable.prev4_6, R.drawable.prev4_7, R.drawable.prev4_8,
			R.drawable.prev4_9, };

	private int[] mImageIdsFiveGrid = { R.drawable.prev5_1, R.drawable.prev5_2,
			R.drawable.prev5_3, R.drawable.prev5_4, R.drawable.prev5_5,
			R.drawable.prev5_6, R.drawable.prev5_7, R.drawable.prev5_8,  };

	private ImageAdapter mAdapter;
	private PinnedSectionGridView stickyGridView;
	private InterstitialAd mInterstitialAd;
	private int gridPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.pipcollage_grid);
		// initPositions must run before initControls, which reads the header lists to build
		// sections.
		initPositions();
		initControls();
		// Create the interstitial

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Starts loading the first ad so ShowAd may find it ready on the first tap.
		requestNewInterstitial();

		// Set after initControls, so this listener replaces the logging one installed there.
		stickyGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ShowAd(id);
			}
		});
		
		// Prints heap limits to standard output at startup.
		System.out.println("maxMemory-------->"+Runtime.getRuntime().maxMemory()) ;
		System.out.println("totalMemory++++++++++++++>"+Runtime.getRuntime().totalMemory()) ;
		System.out.println("freeMemory******************>"+Runtime.getRuntime().freeMemory()) ;
	}

	/**
	 * Maps a flat index to its group number 1..5 and stores the index within that group in
	 * gridPosition. Each group covers [itemPos, itemPos + length), where itemPos is the sum of
	 * earlier lengths. With sizes 15, 15, 13, 9 and 8, index 20 gives 2 with offset 5. Index 45
	 * passes starts 15, 30 and 43, giving 4 with offset 2.
	 */
	private int getNoOfGridChoosen(int position) {

		int itemPos = 0;
		if (mImageIdsOneGrid != null && mImageIdsOneGrid.length > 0) {
			itemPos += mImageIdsOneGrid.length;
			if (position >= 0
					&& position < mImageIdsOneGrid.length)
			{
				 gridPosition=position;
				return 1;
			}

		}
		if (mImageIdsTwoGrid != null && mImageIdsTwoGrid.length > 0) {
			if (position >= itemPos
					&& position < itemPos + mImageIdsTwoGrid.length)
			{
				gridPosition=position - itemPos;
				return 2;
			}

			itemPos += mImageIdsTwoGrid.length;

		}
		if (mImageIdsThreeGrid != null && mImageIdsThreeGrid.length > 0) {
			if (position >= itemPos
					&& position < itemPos + mImageIdsThreeGrid.length)
			{
				gridPosition=position - itemPos;
				return 3;
			}
			itemPos += mImageIdsThreeGrid.length;

		}
		if (mImageIdsFourGrid != null && mImageIdsFourGrid.length > 0) {
			if (position >= itemPos
					&& position < itemPos + mImageIdsFourGrid.length)
			{
				gridPosition=position - itemPos;
				return 4;
			}
			itemPos += mImageIdsFourGrid.length;
		}
		if (mImageIdsFiveGrid != null && mImageIdsFiveGrid.length > 0) {
			if (position >= itemPos
					&& position < itemPos + mImageIdsFiveGrid.length)
			{
				gridPosition=position - itemPos;
				return 5;
			}
		}
		
		
		// Reached for index 60, for any larger index and for any negative index. gridPosition
		// keeps its previous value, and the caller still sends this 0 with it.
		return 0;

	}

	private void initControls() {

		stickyGridView = (PinnedSectionGridView) findViewById(R.id.pipGridView);
		stickyGridView.setShadowVisible(false);
		mAdapter = new ImageAdapter(this);

		// One section per non-empty group, pairing its start index with its label.
		for (int i = 0; i < mHeaderPositions.size(); i++) {
			sections.add(new SimpleSectionedGridAdapter.Section(
					mHeaderPositions.get(i), mHeaderNames.get(i)));
		}
		// Wraps the image adapter so header rows are inserted at the section starts; the grid gets
		// this wrapper, not mAdapter.
		SimpleSectionedGridAdapter simpleSectionedGridAdapter = new SimpleSectionedGridAdapter(
				this, mAdapter, R.layout.pip_grid_item_header,
				R.id.pip_header_layout, R.id.pip_header);
		simpleSectionedGridAdapter.setGridView(stickyGridView);
		simpleSectionedGridAdapter.setSections(sections
				.toArray(new SimpleSectionedGridAdapter.Section[0]));

		stickyGridView.setAdapter(simpleSectionedGridAdapter);

		stickyGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("Sample", " clicked position : " + id);
			}
		});

	}

	/**
	 * Walks the groups in order, recording each start index before adding its length. With the
	 * sizes above, the headers sit at 0, 15, 30, 43 and 52, and mImageIds ends with 60 entries. A
	 * null or empty array gets no header and no entries.
	 */
	private void initPositions() {
		mImageIds = new ArrayList<Integer>();
		mHeaderNames = new ArrayList<String>();
		mHeaderPositions = new ArrayList<Integer>();
		int position = 0;
		if (mImageIdsOneGrid != null && mImageIdsOneGrid.length > 0) {
			mHeaderNames.add("1");
			mHeaderPositions.add(position);
			position += mImageIdsOneGrid.length;
			for (int imageId : mImageIdsOneGrid)
				mImageIds.add(imageId);

		}

		if (mImageIdsTwoGrid != null && mImageIdsTwoGrid.length > 0) {
			mHeaderNames.add("2");
			mHeaderPositions.add(position);
			position += mImageIdsTwoGrid.length;
			for (int imageId : mImageIdsTwoGrid)
				mImageIds.add(imageId);
		}

		if (mImageIdsThreeGrid != null && mImageIdsThreeGrid.length > 0) {
			mHeaderNames.add("3");
			mHeaderPositions.add(position);
			position += mImageIdsThreeGrid.length;
			for (int imageId : mImageIdsThreeGrid)
				mImageIds.add(imageId);
		}

		if (mImageIdsFourGrid != null && mImageIdsFourGrid.length > 0) {
			mHeaderNames.add("4");
			mHeaderPositions.add(position);
			position += mImageIdsFourGrid.length;
			for (int imageId : mImageIdsFourGrid)
				mImageIds.add(imageId);
		}
		if (mImageIdsFiveGrid != null && mImageIdsFiveGrid.length > 0) {
			mHeaderNames.add("5");
			mHeaderPositions.add(position);
			// position is not advanced here because no group follows.
			for (int imageId : mImageIdsFiveGrid)
				mImageIds.add(imageId);
		}

	}

	/**
	 * Opens image selection for the tapped item, showing the interstitial first when one is
	 * loaded.
	 */
	public void ShowAd(final long id) {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
			// The listener is attached after show. On close it loads the next ad and then starts
			// the activity, so the user reaches image selection only after dismissing the ad.
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					requestNewInterstitial();
					Intent intent = new Intent(PIPCollageGridList.this,
							SelectImagesActivity.class);
					// getNoOfGridChoosen must run before gridPosition is read on the next line,
					// because it is what sets that field.
					int gridNo=getNoOfGridChoosen((int) id);
					intent.putExtra("NoOfSelectdImage", gridNo);
					intent.putExtra("positionOfImageInGrid", gridPosition);
					startActivity(intent);
				}
			});
		} else {
			// With no ad ready, goes straight to image selection with the same extras.
			Intent intent = new Intent(PIPCollageGridList.this,
					SelectImagesActivity.class);
			int gridNo=getNoOfGridChoosen((int) id);
			intent.putExtra("NoOfSelectdImage", gridNo);
			intent.putExtra("positionOfImageInGrid", gridPosition);
			startActivity(intent);
		}

	}

	private void requestNewInterstitial() {
		// Builds a request and loads it into the single shared interstitial; called at startup and
		// after each ad closes.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Supplies one tile per entry of mImageIds; its positions are flat indexes with no header
	 * rows.
	 */
	private class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ImageAdapter(Context c) {
			mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates only when no recycled view is given.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.gird_item, parent,
						false);

			ImageView imageView = ViewHolder.get(convertView, R.id.imgTile);
			// Hands the drawable id and tile view to the inherited loadBitmap.
			PIPCollageGridList.this.loadBitmap(mImageIds.get(position), imageView);
			return convertView;
		}

		@Override
		public int getCount() {
			return mImageIds.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The id is the flat index, which the click path treats as an index into mImageIds.
			return position;
		}
	}

	/**
	 * Caches child views in a SparseArray kept in the row view's tag, so findViewById runs once
	 * per id per row. The tag must not hold anything else, or the cast fails.
	 */
	public static class ViewHolder {
		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}

	/**
	 * Opens the URL in a viewer only when some network is connected, and otherwise shows a toast.
	 * Any exception from parsing or launching is swallowed.
	 */
	private void actionView(String url) {
		if (this.isConnectedToInternet()) {
			try {
				Intent actionView = new Intent(Intent.ACTION_VIEW);
				actionView.setData(Uri.parse(url));
				startActivity(actionView);
			} catch (Exception e) {
			}
		} else {
			Toast.makeText(this, "Please Check Internet Connection..",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Returns true as soon as any network reports CONNECTED. A null manager, a null list or any
	 * exception yields false.
	 */
	private boolean isConnectedToInternet() {
		try {
			ConnectivityManager conmgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conmgr != null) {
				NetworkInfo ni[] = conmgr.getAllNetworkInfo();
				if (ni != null) {
					for (int i = 0; i < ni.length; i++) {
						if (ni[i].getState() == NetworkInfo.State.CONNECTED)
							return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
}
