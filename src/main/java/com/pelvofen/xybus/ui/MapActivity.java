/*
 * Shows a map where the user picks a boarding station, follows the device position and loads
 * nearby stations from the server as labelled markers. initView sets up the views, the location
 * client and the POI search, then calls getMyLocation. That method either queries stations around
 * a cached position or waits for the first location fix, whose listener caches the position and
 * calls it again. A keyword search takes the first POI hit and queries stations around it, and the
 * searchLatLng/isEditSearch pair tells setFacilitys to recenter there. MapAsyncTask fetches and
 * parses the server reply: code 0 draws markers and code -2 opens LoginActivity.
 */
package com.pelvofen.xybus.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.CommAppContext;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.bean.CommonStatus;
import com.pelvofen.xybus.bean.StationItem;
import com.pelvofen.xybus.common.JsonParser;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseActivity;
import com.wy.utils.AppUIHelper;

import java.util.ArrayList;

/**
 * Map screen for choosing a boarding station. Tapping a station marker returns result code
 * MAP_SUCCESS with the extras "station" (name) and "locid" (id), then closes.
 */
public class MapActivity extends BaseActivity {
	private Button btn_search;
	private EditText et_search;
	private Button btn_my_location;
	private RelativeLayout ly_header_back;
	private TextView tv_header_title;
	/**
	 * Latest station task. The progress dialog's cancel listener cancels whatever task this field
	 * holds at that moment.
	 */
	private MapAsyncTask mapAsyncTask;
	/**
	 * Selects a station query by name; TYPE_LOCATION selects a query by latitude and longitude
	 * strings.
	 */
	private int TYPE_STATION = 3001;
	private int TYPE_LOCATION = 3002;
	private MKOfflineMap mOffline = null;
	// 定位相关
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private BaiduMap mBaiduMap;
	private MapView mMapView = null;
	private PoiSearch mPoiSearch = null;
	/**
	 * Set by a POI search result and read once by setFacilitys, which then resets isEditSearch.
	 * getMyLocation clears the flag so location-based loads do not jump back to the searched
	 * point.
	 */
	private LatLng searchLatLng;
	private boolean isEditSearch = false;
	/**
	 * Only the first fix recenters the map and reloads stations. Later fixes, about every 1000 ms,
	 * only move the location dot.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	/**
	 * mPoiSearch and mMapView are assigned in initView, so this relies on initView having run. The
	 * listener is removed before stop so no further fix reaches a destroyed map.
	 */
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		// 释放poi检索和实例对象
		mPoiSearch.destroy();
		// 退出时销毁mMapView
		mMapView.onDestroy();
		super.onDestroy();
	}

	public void setContentView() {
		setContentView(R.layout.activity_map);
	}

	/**
	 * Back closes the screen with the same slide animation as the header back button. Other keys
	 * get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		// Returns true for back so the key is consumed after finish(); other keys fall through to
		// the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void initView() {
		tv_header_title = (TextView) findViewById(R.id.header_title_tv);
		ly_header_back = (RelativeLayout) findViewById(R.id.header_back_rl);
		ly_header_back.setVisibility(View.VISIBLE);
		tv_header_title.setText("站点选择");
		btn_search = (Button) findViewById(R.id.map_search_btn);
		et_search = (EditText) findViewById(R.id.map_search_et);
		btn_my_location = (Button) findViewById(R.id.map_my_location_btn);

		// Each view gets its own mapOnClick instance, which dispatches on the view id.
		ly_header_back.setOnClickListener(new mapOnClick());
		btn_search.setOnClickListener(new mapOnClick());
		btn_my_location.setOnClickListener(new mapOnClick());
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 标记点击事件处理
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// 取出标记携带的站点信息
				StationItem item = (StationItem) marker.getExtraInfo().getSerializable("StopItem");
				if (item != null) {
					Intent data = new Intent();
					data.putExtra("station", item.getLocname());
					data.putExtra("locid", item.getId());
					setResult(CommAppConstants.MAP_SUCCESS, data);
					finish();
				}
				return false;
			}
		});
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix about every 1000 ms, so MyLocationListenner runs repeatedly while the
		// screen is open.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 初始化搜索模块，注册事件监听
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			public void onGetPoiResult(PoiResult result) {
				// 获取POI检索结果
				if (result == null) {
					AppUIHelper.ToastMessageMiddle(MapActivity.this, "输入地点有误");
					return;
				}
				if (result.getAllPoi() != null && result.getAllPoi().size() > 0) {
					// Only the first POI is used, and its coordinates drive a station query by
					// location rather than showing the POI itself.
					PoiInfo poiInfo = result.getAllPoi().get(0);
					isEditSearch = true;
					searchLatLng = poiInfo.location;
					try{
						mapAsyncTask = new MapAsyncTask(TYPE_LOCATION, "", "" + searchLatLng.latitude,
								"" + searchLatLng.longitude);
						mapAsyncTask.execute();
					}catch(Exception e){
						AppUIHelper.ToastMessageMiddle(MapActivity.this, "输入地点有误");
					}
				} else {
					AppUIHelper.ToastMessageMiddle(MapActivity.this, "输入地点有误");
				}
			}

			public void onGetPoiDetailResult(PoiDetailResult result) {

			}
		});
		// Zoom is set before getMyLocation, which only changes the map center, so the first view
		// keeps level 14.5.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.5F);
		mBaiduMap.setMapStatus(msu);
		getMyLocation();
	}

	/**
	 * Clears every overlay and the search flag. With a cached position it centers there and loads
	 * nearby stations. Otherwise it centers on the city location and requests a fix, whose first
	 * arrival calls this method again with the position now cached.
	 */
	private void getMyLocation() {
		mBaiduMap.clear();
		isEditSearch = false;
		if (CommAppContext.getInstance().getMyLocation() != null) {
			LatLng point = CommAppContext.getInstance().getMyLocation();
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
			mapAsyncTask = new MapAsyncTask(TYPE_LOCATION, "", "" + point.latitude, "" + point.longitude);
			mapAsyncTask.execute();
		} else {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(CommAppContext.getInstance().getCityLocation()));
			mLocClient.requestLocation();
		}
	}

	private void setFacilitys(final ArrayList<StationItem> stationItems) {
		// Recenters only for search results. Location-based loads were already cleared in
		// getMyLocation, so markers are simply added.
		if (searchLatLng != null && isEditSearch) {
			mBaiduMap.clear();
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(searchLatLng));
			isEditSearch = false;
		}
		for (StationItem item : stationItems) {
			// Station coordinates arrive as strings; a non-numeric value makes Double.parseDouble
			// throw NumberFormatException and stops the loop.
			LatLng point = new LatLng(Double.parseDouble(item.getLat()), Double.parseDouble(item.getLng()));
			Bundle tempBundle = new Bundle();
			tempBundle.putSerializable("StopItem", item);
			OverlayOptions textOption = new MarkerOptions().position(point).extraInfo(tempBundle)
					.icon(BitmapDescriptorFactory.fromView(LayoutToDrawable(item)));
			mBaiduMap.addOverlay(textOption);
		}
	}

	/**
	 * Inflates map_pop without a parent and puts the station name in txt_title. The returned view
	 * is never attached to the screen.
	 */
	public View LayoutToDrawable(StationItem item) {
		View viewHelp = getLayoutInflater().inflate(R.layout.map_pop, null); 
		TextView textView = (TextView)viewHelp.findViewById(R.id.txt_title);
		textView.setText(item.getLocname());
		return viewHelp;
	}

	
    public static Bitmap convertViewToBitmap(View view){  
        // UNSPECIFIED specs let the view take its wrapped content size before it is laid out at
        // the origin and captured from its drawing cache.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));    
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());  
        view.buildDrawingCache();  
        Bitmap bitmap = view.getDrawingCache();  
        return bitmap;  
    } 
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				AppUIHelper.ToastMessageMiddle(MapActivity.this, "未取到当前坐标，请重新定位");
				return;
			} else {
				// 构造定位数据
				MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
						// 设置方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
				// 设置定位数据
				mBaiduMap.setMyLocationData(locData);
				if (isFirstLoc) {
					isFirstLoc = false;
					LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
					// The position must be cached before getMyLocation runs, because that method
					// reads it from CommAppContext. In the other order it would take the else
					// branch and request yet another fix.
					CommAppContext.getInstance().setMyLocation(new LatLng(location.getLatitude(), location.getLongitude()));
					getMyLocation();
				}

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private class mapOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.map_search_btn:
				String st = et_search.getText().toString();
				if (!st.equals("")) {
					// The search is limited to one fixed city name and asks for the first results
					// page, number 0.
					mPoiSearch.searchInCity((new PoiCitySearchOption()).city("上海").keyword(st).pageNum(0));
				} else {
					AppUIHelper.ToastMessageMiddle(MapActivity.this, "请输入上车地点");
				}
				break;
			case R.id.map_my_location_btn:
				getMyLocation();
				break;
			case R.id.header_back_rl:
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				break;
			}
		}
	}
	
	/**
	 * onPreExecute shows a blocking dialog, doInBackground calls AppClient off the UI thread and
	 * onPostExecute parses the reply on the UI thread. The type field also carries the failure
	 * marker from the background step to the result step.
	 */
	private class MapAsyncTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progress;
		private int type;
		private String locname;
		private String lat;
		private String lng;
		private String results;
		private boolean isCancel = false;

		/**
		 * Only the inputs for the given type are kept. A location task leaves locname null, and a
		 * name task leaves lat and lng null.
		 */
		public MapAsyncTask(int type, String locname, String lat, String lng) {
			this.type = type;
			if (type == TYPE_STATION) {
				this.locname = locname;
			} else if (type == TYPE_LOCATION) {
				this.lat = lat;
				this.lng = lng;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				if (type == TYPE_STATION) {
					this.results = AppClient.getMapStation(locname);
				} else if (type == TYPE_LOCATION) {
					this.results = AppClient.getMapStation(lat, lng);
				}
			} catch (Exception e) {
				// FAILED marks a failed request for onPostExecute.
				type = CommAppConstants.FAILED;
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			// isCancel stops onPostExecute from dismissing the dialog a second time or touching
			// the map after cancellation.
			isCancel = true;
			progress.dismiss();
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isCancel) {
				progress.dismiss();
				// results is also null when type matched neither query branch, so such a task
				// reports a network failure.
				if (type == CommAppConstants.FAILED || results == null) {
					AppUIHelper.ToastMessageMiddle(MapActivity.this, "网络连接失败，请检查网络设置");
				} else {
					CommonStatus status = JsonParser.getCommonStatus(results);
					// Code 0 draws stations, code -2 shows the server message and opens
					// LoginActivity, and any other code only shows the server message.
					if (status.getResultStatus().getCode() == 0) {
						ArrayList<StationItem> stationItems = JsonParser.getStationSuccess(results).getStationList();
						if (stationItems.size() > 0) {
							setFacilitys(stationItems);
						} else {
							AppUIHelper.ToastMessageMiddle(MapActivity.this, "找不到相关站点");
						}
					} else if (status.getResultStatus().getCode() == -2) {
						AppUIHelper.ToastMessageMiddle(MapActivity.this, status.getResultStatus().getMessage());
						Intent intent = new Intent();
						intent.setClass(MapActivity.this, LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
					} else {
						AppUIHelper.ToastMessageMiddle(MapActivity.this, status.getResultStatus().getMessage());
					}
				}
			}

		}

		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(MapActivity.this, "", "数据加载中");
			// With setCancelable(false) the back key does not cancel the dialog, so the listener
			// below runs only if cancel() is called on the dialog.
			progress.setCancelable(false);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mapAsyncTask.cancel(true);
				}
			});
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// doInBackground never publishes progress, so this only delegates.
			super.onProgressUpdate(values);
		}

	}

}
