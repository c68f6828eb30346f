/*
 * Shows a paged list of notices and serves as the notices tab of a four-button footer. onResume
 * resets searchId to 0 and loads the first page. Scrolling to the last row while idle requests the
 * next page with the id of the last notice received, and flag keeps further scroll loads from
 * starting until a code-0 reply. A reply for id 0 replaces the list, while later replies append.
 * Pressing back twice within 2 seconds exits the app through AppManager, and the other footer
 * buttons open their screens.
 */
package com.pelvofen.xybus.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.adapter.NoticeAdapter;
import com.pelvofen.xybus.bean.CommonStatus;
import com.pelvofen.xybus.bean.NoticeListItem;
import com.pelvofen.xybus.common.JsonParser;
import com.wy.AppManager;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseActivity;
import com.wy.utils.AppUIHelper;

import java.util.ArrayList;

/**
 *描述:  通知公告
 */

public class NoticeActivity extends BaseActivity {

    private TextView tv_header_title;
    private Button btn_footer_manage, btn_footer_notice, btn_footer_reservation,
            btn_footer_setting;
    private ListView lv_notice;
    private NoticeAdapter adapter;
    private ArrayList<NoticeListItem> dataList;
    private ProgressDialog progress;
    private NoticeAsyncTask noticeAsyncTask;
    /**
     * Gate for scroll-triggered loading: cleared when the scroll listener starts a load and set
     * again only after a reply with code 0.
     */
    private boolean flag;
    /**
     * Cursor for paging: 0 for the first page, otherwise the id of the last notice in the latest
     * non-empty page.
     */
    private int searchId;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();

            // super is not called for back, so the default finishing of the activity does not
            // happen; exit decides what to do instead.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private boolean isExit = false;
    /**
     * Any message clears isExit; exit posts one 2000 ms after the first back press to close the
     * double-press window.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        };
    };

    // 双击退出程序：2秒内再按一次返回键才退出
    public void exit() {
        // Example: presses at 0 s and 1.5 s exit the app, while presses at 0 s and 2.5 s only show
        // the toast twice.
        if (!isExit) {
            isExit = true;
            AppUIHelper.ToastMessageMiddle(getApplicationContext(),

                    "再按一次退出程序");

            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            AppManager.getAppManager().AppExit(this);
        }
    }

    @Override
    public void initView() {
        tv_header_title = (TextView) findViewById(R.id.header_title_tv);
        btn_footer_manage = (Button) findViewById(R.id.btn_footer_selecter_manage);
        btn_footer_notice = (Button) findViewById(R.id.btn_footer_selecter_notice);
        btn_footer_reservation = (Button) findViewById(R.id.btn_footer_selecter_reservation);
        btn_footer_setting = (Button) findViewById(R.id.btn_footer_selecter_setting);

        tv_header_title.setText("通知公告");
        // Marks this screen's footer button as selected; the other buttons keep their layout
        // backgrounds.
        btn_footer_notice
                .setBackgroundResource(R.drawable.footer_notice_selected);

        // Each button gets its own listener instance, and the listener switches on the view id.
        btn_footer_manage.setOnClickListener(new noticeOnClick());
        btn_footer_notice.setOnClickListener(new noticeOnClick());
        btn_footer_reservation.setOnClickListener(new noticeOnClick());
        btn_footer_setting.setOnClickListener(new noticeOnClick());

        lv_notice = (ListView) findViewById(R.id.notice_list);

        dataList = new ArrayList<NoticeListItem>();
        adapter = new NoticeAdapter(NoticeActivity.this);
        adapter.setList(dataList);

        lv_notice.setAdapter(adapter);

        flag = true;
        lv_notice.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires once scrolling stops with the last row visible; with 20 rows,
                // getLastVisiblePosition must equal 19.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && flag) {
                    flag = false;
                    getData(searchId);

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    protected void onResume() {

        super.onResume();
        // Every resume restarts from the first page; the id-0 reply clears the list before adding
        // rows.
        searchId = 0;
        getData(searchId);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_notice);
    }

    private class noticeOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // clas stays null for the notice button, so tapping the current tab starts nothing.
            Class<?> clas = null;
            switch (v.getId()) {
                case R.id.btn_footer_selecter_manage:
                    clas = ReservationManageActivity.class;

                    break;

            case R.id.btn_footer_selecter_notice:

                break;
            case R.id.btn_footer_selecter_reservation:
                clas = ReservationActivity.class;
                break;

            case R.id.btn_footer_selecter_setting:
                clas = SettingActivity.class;

                break;
            default:
                break;
            }
            if (clas != null) {
                Intent intent = new Intent();
                intent.setClass(NoticeActivity.this, clas);
                startActivity(intent);
                NoticeActivity.this.overridePendingTransition(
                        R.anim.push_right_in, R.anim.push_left_out);
            }
        }
    }

    /**
     * Starts a new NoticeAsyncTask on each call and stores it in noticeAsyncTask, so the cancel
     * listener reaches the latest task.
     */
    private void getData(int id) {
        noticeAsyncTask = new NoticeAsyncTask(id);
        noticeAsyncTask.execute();

    }

    private class NoticeAsyncTask extends AsyncTask<Void, Void, Void> {

        private boolean isCancel = false;
        private String results;
        private int type;
        private int id;

        public NoticeAsyncTask(int id) {
            super();
            this.id = id;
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
                            .ToastMessageMiddle(NoticeActivity.this,
                                    "网络连接失败，请检查网络设置");
                } else {

                    CommonStatus status = JsonParser.getCommonStatus(results);
                    if (status.getResultStatus().getCode() == 0) {

                        if (JsonParser.getNoticeList(results).getList().size() != 0) {
                            // The id of the last notice in this page becomes searchId for the next
                            // request; an empty page leaves searchId unchanged and only shows the
                            // no-more toast.
                            searchId = JsonParser.getNoticeList(results)
                                    .getList()
                                    .get(JsonParser.getNoticeList(results)
                                            .getList().size() - 1).getId();
                            // Only a request for id 0 clears existing rows, so a reload on resume
                            // replaces the list while scroll loads append to it.
                            if (id == 0) {
                                dataList.clear();
                            }

                            dataList.addAll(JsonParser.getNoticeList(results)
                                    .getList());
                            adapter.notifyDataSetChanged();
                        }
                        else {
                            AppUIHelper.ToastMessageMiddle(NoticeActivity.this, "已经没通知了");
                        }
                        // Reopens scroll loading after any code-0 reply, including an empty page.
                        flag = true;
                    } else if (status.getResultStatus().getCode() == -2) {
                        // Code -2 shows the server message and opens LoginActivity without
                        // finishing this screen.
                        AppUIHelper.ToastMessageMiddle(NoticeActivity.this,
                                status.getResultStatus().getMessage());
                        Intent intent = new Intent();
                        intent.setClass(NoticeActivity.this, LoginActivity.class);
                        startActivity(intent);
                        NoticeActivity.this.overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_right_out);
                    } else {
                        AppUIHelper.ToastMessageMiddle(NoticeActivity.this,
                                status.getResultStatus().getMessage());
                    }

                }
            }

        }

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog
                    .show(NoticeActivity.this, "", "获取中");
            // Back can dismiss this dialog; the cancel listener then cancels the task, so
            // onCancelled sets isCancel and dismisses it.
            progress.setCancelable(true);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    noticeAsyncTask.cancel(true);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Network call on the worker thread; an exception sets type to FAILED and leaves
                // results null for onPostExecute.
                results = AppClient.getNoticeList(id);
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
}
