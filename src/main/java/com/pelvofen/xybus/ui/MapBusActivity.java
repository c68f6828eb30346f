/*
 * Shows the stations of one bus route and shift as labelled markers on a Baidu map, plus an
 * optional stop image that opens in a full-screen dialog with drag and pinch zoom. initView builds
 * the header and starts a location client whose listener stores each fix in the shared app
 * context. It then zooms the map and runs MapAsyncTask with the routeid and shiftid intent extras.
 * The task fetches JSON off the UI thread; on a code-0 reply it draws markers through setFacilitys
 * and shows the stop image, and code -2 opens LoginActivity. The progress dialog, the stop image
 * and the zoomable img are fields shared by the task, showDialog and TouchListener.
 */
package com.pelvofen.xybus.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.model.LatLng;
import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.CommAppContext;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.bean.CommonStatus;
import com.pelvofen.xybus.bean.StationItem;
import com.pelvofen.xybus.common.JsonParser;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseActivity;
import com.wy.utils.AppUIHelper;
import com.wy.widget.RemoteImageView;

import java.util.ArrayList;

/**
 *
 * 描述:  地图公交详情
 */

public class MapBusActivity extends BaseActivity {

    private TextView tv_header_title;
    private RelativeLayout ly_header_back;

    /**
     * Assigned in initView; onDestroy calls its onDestroy directly, so teardown relies on initView
     * having set it.
     */
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;

    /**
     * Shared by MapAsyncTask's callbacks: created in onPreExecute and dismissed in onPostExecute
     * or onCancelled.
     */
    private ProgressDialog progress;

    private RemoteImageView img_stop;
    // 定位相关
    private LocationClient mLocClient;
    /**
     * Registered with mLocClient in initView, so it receives a fix about every 1000 ms once the
     * client starts.
     */
    public MyLocationListenner myListener = new MyLocationListenner();

    private MKOfflineMap mOffline = null;

    /**
     * Stops location updates before the map view is torn down, then lets the base class finish its
     * own teardown.
     */
    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        if (mLocClient != null)
            mLocClient.stop();
        // 析构MapView对象之前调用
        mMapView.onDestroy();
        super.onDestroy();

    }

    /**
     * Back closes the screen with the slide-out animation. Other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();

            this.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_right_out);
        }
        // Back returns true, so the event is consumed and super never runs; any other key returns
        // whatever the base handling reports.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void initView() {
        tv_header_title = (TextView) findViewById(R.id.header_title_tv);
        ly_header_back = (RelativeLayout) findViewById(R.id.header_back_rl);

        ly_header_back.setVisibility(View.VISIBLE);

        // The title comes from the "title" intent extra; if the extra is absent, getStringExtra
        // returns null and the header shows empty text.
        tv_header_title.setText(getIntent().getStringExtra("title"));

        ly_header_back.setOnClickListener(new mapOnClick());

        img_stop = (RemoteImageView) findViewById(R.id.map_bus_stop_img);

        mMapView = (MapView) findViewById(R.id.bmapView);

        mBaiduMap = mMapView.getMap();

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);


        // 定位初始化
        mLocClient = new LocationClient(this);
        // Fixes are requested with GPS enabled, in bd09ll coordinates, every 1000 ms.
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

        // Sets a fixed zoom of 14.5 before any markers exist; setFacilitys later only recentres
        // the map, and newLatLng keeps this zoom.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.5f);
        mBaiduMap.setMapStatus(msu);

        // Missing routeid or shiftid extras fall back to 0, which is passed to the server
        // unchanged.
        mapAsyncTask = new MapAsyncTask(getIntent().getIntExtra("routeid", 0),getIntent().getIntExtra("shiftid", 0));
        mapAsyncTask.execute();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Records each fix as a LatLng in the CommAppContext singleton; nothing is drawn on the
         * map here.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            CommAppContext.getInstance().setMyLocation(
                    new LatLng(location.getLatitude(), location
                            .getLongitude()));

        }

        /**
         * POI callbacks are received but ignored.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Adds one marker per station, each drawn from an inflated map_pop view labelled with the
     * station name, then centres the map on the station at index size/2. With 5 stations middle is
     * 2, so the third station becomes the centre; with 4 it is also 2. An empty list adds nothing,
     * pointLoc stays null and the map does not move.
     */
    private void setFacilitys(ArrayList<StationItem> locs) {
        int index = 0;
        int middle = locs.size() / 2;
        System.out.println("middle:" + middle);
        LatLng pointLoc = null;
        for (StationItem p : locs) {

            // 定义Maker坐标点
            LatLng point = new LatLng(Double.parseDouble(p.getLat()),
                    Double.parseDouble(p.getLng()));
            // fromView renders the inflated label view into the marker icon, so each marker shows
            // its station name.
            OverlayOptions options = new MarkerOptions().position(point)
                    .icon(BitmapDescriptorFactory.fromView(LayoutToDrawable(p)));
            mBaiduMap.addOverlay(options);
            // Remembers only the middle station's point; index counts stations in list order.
            if (index == middle) {
                pointLoc = point;
            }
            index++;
        }
        if (pointLoc != null) {
            // 地图中心移到中间的站点
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(pointLoc);
            mBaiduMap.setMapStatus(u);

        }

    }

    /**
     * Inflates a fresh map_pop layout per call and puts the station name in txt_title; the view is
     * passed to BitmapDescriptorFactory.fromView rather than added to the layout.
     */
    public View LayoutToDrawable(StationItem p) {
        View viewHelp = getLayoutInflater().inflate(R.layout.map_pop, null);

        TextView title = (TextView) viewHelp.findViewById(R.id.txt_title);
        title.setText(p.getLocname());
        return viewHelp;
    }

    /**
     * Lays the view out at its natural size, because UNSPECIFIED specs with size 0 impose no
     * limit, then returns the drawing-cache bitmap; without measure and layout first the view
     * would have zero size and nothing to cache.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_map_bus);

    }

    /**
     * Handles the header back area the same way as the back key: finish with the
     * push_left_in/push_right_out animation.
     */
    private class mapOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.header_back_rl:
                    finish();
                    MapBusActivity.this.overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_right_out);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Kept as a field so the progress dialog's cancel listener can cancel the running task.
     */
    private MapAsyncTask mapAsyncTask;

    /**
     * Loads the stations for one route and shift. type FAILED marks an exception in the background
     * call. A null result is treated as the same network failure.
     */
    private class MapAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Raw JSON reply, written in doInBackground and read in onPostExecute; AsyncTask makes
         * that write visible on the UI thread.
         */
        private String results;
        /**
         * Set by onCancelled so that onPostExecute does no UI work once the task has been
         * cancelled.
         */
        private boolean isCancel = false;
        private int type;
        private int routeid;
        private int shiftid;

        public MapAsyncTask(int routeid, int shiftid) {
            super();
            this.routeid = routeid;
            this.shiftid = shiftid;
        }

        @Override
        protected void onCancelled() {
            isCancel = true;
            progress.dismiss();

        }

        @Override
        protected void onPostExecute(Void result) {

            if (isCancel == false) {
                progress.dismiss();
                if (type == CommAppConstants.FAILED || results == null) {
                    AppUIHelper
                            .ToastMessageMiddle(MapBusActivity.this,
                                    "网络连接失败，请检查网络设置");
                } else {

                    // The status block is read first; only code 0 goes on to parse the station
                    // list.
                    CommonStatus status = JsonParser.getCommonStatus(results);
                    if (status.getResultStatus().getCode() == 0) {
                        ArrayList<StationItem> locs = JsonParser.getBusSuccess(results).getBusSuccess().getLoc();
                        setFacilitys(locs);
                        // An empty stopimage string leaves img_stop as the layout defines it; a
                        // non-empty one is loaded as a large image, and tapping it opens
                        // showDialog with the same URL.
                        if (!JsonParser.getBusSuccess(results).getBusSuccess().getStopimage().equals("")) {
                            img_stop.setVisibility(View.VISIBLE);
                            img_stop.setNeedBig(true);
                            img_stop.setImageUrl(JsonParser.getBusSuccess(results).getBusSuccess().getStopimage());
                            img_stop.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDialog(JsonParser.getBusSuccess(results).getBusSuccess().getStopimage());
                                }
                            });
                        }


                    } else if (status.getResultStatus().getCode() == -2) {
                        // Code -2 shows the server message and opens LoginActivity; this screen is
                        // not finished, so it stays beneath the login screen.
                        AppUIHelper.ToastMessageMiddle(MapBusActivity.this,
                                status.getResultStatus().getMessage());
                        Intent intent = new Intent();
                        intent.setClass(MapBusActivity.this, LoginActivity.class);
                        startActivity(intent);
                        MapBusActivity.this.overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_right_out);
                    } else {
                        // Any other code only shows the server message, and no markers are drawn.
                        AppUIHelper.ToastMessageMiddle(MapBusActivity.this,
                                status.getResultStatus().getMessage());
                    }

                }
            }

        }

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(MapBusActivity.this, "", "数据加载中");
            // With setCancelable(false) the back key cannot dismiss the dialog, so the cancel
            // listener below only runs if the dialog is cancelled by code.
            progress.setCancelable(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mapAsyncTask.cancel(true);
                }
            });

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Blocking network call on the worker thread; any exception sets type to FAILED
                // and leaves results null.
                results = AppClient.getBusDetail(routeid, shiftid);
            } catch (Exception e) {
                type = CommAppConstants.FAILED;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

    }
    /**
     * The full-screen image dialog, replaced on each showDialog call.
     */
    Dialog dialog;

    /**
     * The zoomable image inside the dialog, shared by getView, the dismiss listener and
     * TouchListener.
     */
    RemoteImageView img;

    /**
     * Opens a full-screen dialog sized to the display's width and height, holding the zoomable
     * image. On dismiss, the image's bitmap is recycled and a garbage collection is requested.
     */
    private void showDialog(String url) {
        dialog = new Dialog(this, R.style.FullScreenDialog);
        Display display = getWindowManager().getDefaultDisplay();
        FrameLayout.LayoutParams params = new FrameLayout
                .LayoutParams(display.getWidth(), display.getHeight());
        dialog.setContentView(getView(this, url), params);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (img.getBitmap() != null) {
                    img.getBitmap().recycle();
                    System.gc();
                }
            }
        });
    }

    /**
     * Inflates pop_drog, loads url into div_img as a large image and attaches a new TouchListener,
     * so each dialog starts with fresh drag and zoom state.
     */
    private View getView(Context context, String url) {
        View view = getLayoutInflater().inflate(R.layout.pop_drog, null);
        img = (RemoteImageView) view.findViewById(R.id.div_img);

        img.setNeedBig(true);
        img.setNeedRightAngle(true);
        img.setImageUrl(url);
        img.setOnTouchListener(new TouchListener());
        return view;
    }


    /**
     * Turns one- and two-finger gestures into an image matrix. With a single finger, each move
     * translates a copy of the matrix saved on ACTION_DOWN by the total offset from the start
     * point, so offsets do not pile up. A second finger more than 10 px away switches to zoom,
     * which scales the saved matrix by current distance over start distance around the midpoint of
     * the two fingers.
     */
    private final class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            /** 处理拖动和缩放事件 */
            img.setScaleType(ImageView.ScaleType.MATRIX);

            // ACTION_MASK strips the pointer index bits, so ACTION_POINTER_DOWN and
            // ACTION_POINTER_UP match whichever finger caused them.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    System.out.println("ACTION_DOWN");

                    mode = MODE_DRAG;
                    currentMatrix.set(img.getImageMatrix()); // 记录ImageView当前的移动位置
                    startPoint.set(event.getX(), event.getY()); // 开始点
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    System.out.println("ACTION_POINTER_DOWN");
                    // 当有两个手指按在屏幕上时，计算两指之间的距离
                    startDis = distance(event);
                    // Fingers 10 px or less apart do not start zoom, so the zoom ratio is never
                    // taken from a tiny base distance.
                    if (startDis > 10f) { // 避免手指上有两个小于10的情况
                        mode = MODE_ZOOM;
                        midPoint = mid(event); // 计算两手指的中间点
                        //记录当前ImageView的缩放倍数
                        currentMatrix.set(img.getImageMatrix());
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    System.out.println("ACTION_MOVE");
                    //拖动事件
                    if (mode == MODE_DRAG) {
                        //计算位移
                        float dx = event.getX() - startPoint.x;
                        float dy = event.getY() - startPoint.y;
                        matrix.set(currentMatrix);
                        matrix.postTranslate(dx, dy);
                    }
                    //缩放事件
                    else if (mode == MODE_ZOOM) {
                        float endDis = distance(event);
                        if (endDis > 10f) {
                            //计算倍数
                            float scale = endDis / startDis;
                            // Example: fingers 50 px apart at start and 100 px apart now give
                            // scale 2, doubling the saved matrix about midPoint; moves where the
                            // fingers are 10 px or less apart leave matrix as it was.
                            matrix.set(currentMatrix);
                            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }
                    }
                    break;

                // ACTION_UP falls through to ACTION_POINTER_UP, so lifting any finger ends the
                // drag or zoom until the next ACTION_DOWN or ACTION_POINTER_DOWN.
                case MotionEvent.ACTION_UP:
                    System.out.println("ACTION_UP");
                case MotionEvent.ACTION_POINTER_UP:
                    System.out.println("ACTION_POINTER_UP");
                    mode = 0;
                    break;
            }
            // The first event this listener handles only clears isfirst and leaves the image
            // matrix unchanged; every later event applies matrix, even when the switch did not
            // change it.
            if (!isfirst) {
                img.setImageMatrix(matrix);
            }
            else {
                isfirst = false;
            }
            return true;
        }

        /**
         * 两点的距离
         */
        private float distance(MotionEvent event) {
            // Straight-line distance between pointers 0 and 1, so the event must hold two
            // pointers; fingers at (0,0) and (30,40) give 50.
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * 两点的中点
         */
        private PointF mid(MotionEvent event) {
            // Midpoint of pointers 0 and 1; fingers at (0,0) and (30,40) give (15,20).
            float midX = (event.getX(1) + event.getX(0)) / 2;
            float midY = (event.getY(1) + event.getY(0)) / 2;
            return new PointF(midX, midY);
        }

        private static final int MODE_DRAG = 1;
        private static final int MODE_ZOOM = 2;

        /**
         * 0 means no gesture, MODE_DRAG means a one-finger drag and MODE_ZOOM means a two-finger
         * zoom.
         */
        private int mode = 0;// 初始状态
        private float startDis;
        private PointF midPoint;// 中心
        private PointF startPoint = new PointF();
        /**
         * matrix is the one applied to the image; currentMatrix is the snapshot taken when a
         * gesture starts and is copied back into matrix on each move.
         */
        private Matrix matrix = new Matrix();
        private Matrix currentMatrix = new Matrix();
        private boolean isfirst = true;
    }
}
