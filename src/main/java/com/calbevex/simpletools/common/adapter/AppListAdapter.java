/*
 * Binds App records to list rows showing an icon, a name and a description, each row with a
 * download button, and fetches missing icons in the background. getItemView tags the button with
 * its App and forwards clicks to the listener given at construction. It then looks in the cache
 * directory for an icon file named after the app's objectId, and either decodes that file into the
 * row or calls downloadIcon. downloadIcon writes to the same path and then messages iconUpdater,
 * whose notifyDataSetChanged rebinds the rows so they find the cached file.
 */
package com.calbevex.simpletools.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbevex.simpletools.memoryoptimize.R;
import com.calbevex.simpletools.common.bean.App;
import com.calbevex.simpletools.common.exception.ServerErrorException;
import com.calbevex.simpletools.common.utils.LogUtils;
import com.calbevex.simpletools.common.utils.UrlConnectionUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class AppListAdapter extends BaseAdatperImpl<App>{
	DownloadButtonClickedListener downloadButtonClickedListener;
	/**
	 * A no-argument Handler uses the Looper of the constructing thread, the UI thread here, so
	 * notifyDataSetChanged runs where it is allowed.
	 */
	private Handler iconUpdater = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyDataSetChanged();
		}		
	};
	public AppListAdapter(ArrayList<App> list, DownloadButtonClickedListener downloadButtonClickedListener) {
		super(list);
		this.downloadButtonClickedListener = downloadButtonClickedListener;
	}
	
	@Override
	public long getItemId(int position) {
		// Returns the row layout resource id for every position, not a per-item id.
		return R.layout.item_market_app_list;
	}
	
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		App app = getItem(position);
		View ivIcon = convertView.findViewById(R.id.iv_icon);
		TextView tvName = convertView.findViewById(R.id.tv_name);
		TextView tvDesc = convertView.findViewById(R.id.tv_desc);
		View btnDownload = convertView.findViewById(R.id.btn_download);
		// The click handler reads the App back from the tag instead of capturing it.
		btnDownload.setTag(app);
		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				App app = (App)view.getTag();
				// With a null listener, clicks do nothing.
				if (downloadButtonClickedListener != null) {
					downloadButtonClickedListener.onClicked(view, app);
				}
			}
		});
		String cachePath = new StringBuilder(context.getCacheDir().getAbsolutePath()).append("/").toString();
		
		// The path must match what downloadIcon writes; for example, objectId "x1" gives
		// "<cacheDir>/x1_icon.png".
		File cacheFile = new File(new StringBuilder(cachePath).append(app.getObjectId()).append("_icon.png").toString());
		if(cacheFile.exists()) {// 有缓存的图标，直接显示
			byte[] bytes = toBytes(cacheFile);
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
			ivIcon.setBackgroundDrawable(bitmapDrawable);
		} else {// 没有图标，需要下载
			// A download thread starts on every bind while the file is still missing.
			downloadIcon(context, app);
		}
		tvName.setText(app.getName());
		tvDesc.setText(app.getDesc());
		return convertView;
	}
	
	private byte[] toBytes(File file) {
		try (FileInputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[2028];int hasReaded;
			// Copies the file in 2028-byte chunks until read returns -1; on an I/O error the
			// method returns null.
			while((hasReaded = in.read(buf)) > 0) {
				out.write(buf, 0, hasReaded);
			}
			return out.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 当文件不存在时，下载
	 * @param context
	 * @param app
	 */
	private void downloadIcon(final Context context, final App app) {
		//开线程下载图标
		new Thread() {
			public void run() {
				try {
					//1. 指定将下载的图标放置在应用的缓存目录
					String cachePath = new StringBuilder(context.getCacheDir().getAbsolutePath()).append("/").toString();
					LogUtils.i("cachePath:" + cachePath);
					//2. 发送Get请求下载图标文件到指定目录下
					String fileUrl = app.getIconUrl();
					LogUtils.i("fileUrl=" + fileUrl);
					// A null result sends no refresh message, and exceptions are only printed, so
					// the row keeps its placeholder.
					File imageFile = UrlConnectionUtils.requestGet2File(fileUrl, new StringBuilder(cachePath).append(app.getObjectId()).append("_icon.png").toString());
					//3. 下载成功后通知主线程刷新列表
					if(imageFile !=null) {
						//更新界面
						iconUpdater.obtainMessage().sendToTarget();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}catch (ServerErrorException e) {
					e.printStackTrace();
				}
		
			}
		}.start();
	}
	
	public interface DownloadButtonClickedListener {
		public void onClicked(View view, App app);
	}
}
