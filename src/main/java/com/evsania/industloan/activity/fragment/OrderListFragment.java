/*
 * Shows the user's bill list in a pull-to-refresh RecyclerView, fetching pages of 15 through
 * billApi.loadBillList and opening a tapped item's page in WebActivity. pageIndex and refreshing
 * are shared by every load path: a reload sets refreshing and page 0 so the answer replaces the
 * adapter contents, while paging increments pageIndex so the answer is appended. Answers come back
 * through handleMessage4, which hands good lists to showList and, on failure, calls
 * stopLoadingOnFailure to undo the page step. When the adapter ends up empty, a no-data panel
 * replaces the list.
 */
package com.evsania.industloan.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.activity.adapter.OrderAdapter;
import com.evsania.industloan.api.user.data.BillListResult;
import com.evsania.industloan.user.BillListView;
import com.evsania.industloan.model.LoanItem;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.view.CustomerFooterView;
import com.evsania.industloan.view.CustomerHeaderView;
import com.evsania.industloan.view.NoNetRefreshView;

import java.util.List;

/**
 * 账单
 */
public class OrderListFragment extends BasicFragment implements OnClickListener {

    /**
     * Inflated once and reused across onCreateView calls.
     */
    private View rootView14;
    private Activity activity;

    private BillListView billApi;

    private XRefreshView refreshView;
    private RecyclerView recyclerView;

    private NoNetRefreshView errorView;

    private OrderAdapter adapter;
    /**
     * Zero-based page last requested; each request asks for 15 items. stopLoadingOnFailure steps
     * it back when a page load fails.
     */
    private int pageIndex = 0;
    /**
     * True while the pending answer should replace rather than append the adapter contents;
     * cleared by showList or stopLoadingOnFailure.
     */
    private boolean refreshing = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        if (rootView14 == null) {
            activity = getActivity();

            rootView14 = activity.getLayoutInflater().inflate(
                    R.layout.fragment_order_list, null);

            // initViews must run before initAdapter, which attaches the adapter to recyclerView,
            // and the first load starts last.
            initViews();
            initAdapter();
            redirectToLogin();

        } else {
            // A view that still has a parent cannot be added again, so the cached view is detached
            // before it is returned.
            ViewGroup p = (ViewGroup) rootView14.getParent();
            if (p != null) {
                p.removeView(rootView14);
            }
        }


        return rootView14;
    }

    private void initViews() {
        errorView = (NoNetRefreshView) rootView14.findViewById(R.id.load_error_view);
        errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);
        rootView14.findViewById(R.id.header_back).setOnClickListener(this);
        TextView title = (TextView) rootView14.findViewById(R.id.header_title);
        title.setText(R.string.bill_list_title);
        rootView14.findViewById(R.id.tv_bill_borrow_money).setOnClickListener(this);

        recyclerView = (RecyclerView) rootView14.findViewById(R.id.order_list_recycler_view);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        int height = activity.getResources().getDimensionPixelSize(R.dimen.divider_height);
        // Spacing is the divider_height dimension converted to pixels.
        recyclerView.addItemDecoration(new SpacingDecoration(height));

        refreshView = (XRefreshView) rootView14.findViewById(R.id.order_list_xrefreshview);

        // 设置刷新完成以后，headerview固定的时间
        refreshView.setPinnedTime(1500);
        refreshView.setMoveForHorizontal(true);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setPinnedContent(true);

        CustomerHeaderView header = new CustomerHeaderView(activity);
        refreshView.setCustomHeaderView(header);

        // Both callbacks wait 2000 ms before requesting. The one without arguments restarts from
        // page 0 with refreshing set; the boolean one advances pageIndex and appends, so from page
        // 1 it asks for page 2.
        refreshView.setXRefreshViewListener(new XRefreshView.a() {
            @Override
            public void a() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshing = true;
                        pageIndex = 0;
                        billApi.loadBillList(pageIndex, 15);
                    }
                }, 2000L);
            }

            @Override
            public void a(boolean isSilence) {
                Logger.debug(tag, "onLoadMore>>>>" + isSilence);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex++;
                        billApi.loadBillList(pageIndex, 15);
                    }
                }, 2000L);
            }

        });
    }

    /**
     * The first load leaves refreshing false, so its answer is appended to the still empty
     * adapter. billApi must already be set by initView.
     */
    void redirectToLogin() {
        showProgress(R.string.base_dialog_text_loading);
        billApi.loadBillList(pageIndex, 15);
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        adapter = new OrderAdapter(activity);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setFooterView(new CustomerFooterView(activity));
        recyclerView.setAdapter(adapter);
    }

    private OrderAdapter.OrderItemClickListener itemClickListener = new OrderAdapter.OrderItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // position indexes the adapter's own order list, which showList keeps in step with the
            // loaded pages.
            LoanItem order = adapter.getOrders().get(position);

            int orderId = order.sortOrder;
            String verifyType = order.code;
            // 页面URL
            String url = order.remark;

            Bundle data = new Bundle();
            data.putString("url", url);
            data.putString("title", activity.getString(R.string.bill_list_title_1));
            ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, data, false);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_to_reload: {
                errorView.startLoading();
                // Reload restarts at page 0 with refreshing set, so the answer replaces whatever
                // the adapter held.
                refreshing = true;
                pageIndex = 0;
                billApi.loadBillList(pageIndex, 15);
                break;
            }
            case R.id.header_back: {
                activity.finish();
                break;
            }

            default: {
                break;
            }

        }
    }

    /**
     * go back
     */
    @Override
    public void goBack() {
        activity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 with isRepayment true triggers a full reload from page 0; other
        // results and a null data intent change nothing.
        if (requestCode == 200) {
            if (null != data && data.getBooleanExtra("isRepayment", false)) { // 如果用户还款成功则重新刷新数据
                refreshing = true;
                pageIndex = 0;
                showProgress(R.string.base_dialog_text_loading);
                billApi.loadBillList(pageIndex, 15);
            }
        }
    }

    /**
     * With a non-empty list, a refresh replaces the adapter contents and any other load appends. A
     * null or empty list ends a refresh, marks loading complete and leaves the adapter as it was.
     */
    void showList(List<LoanItem> list) {
        if (null != list && list.size() > 0) {
            if (refreshing) {
                refreshing = false;
                adapter.clearOrders();
                adapter.addOrders(list);
                refreshView.e();
            } else {
                adapter.addOrders(list);
                refreshView.f();
            }
        } else {
            if (refreshing) {
                refreshing = false;
                refreshView.e();
            }
            refreshView.setLoadComplete(true);
        }

        // Counts what the adapter holds after the update, so an empty page during load-more keeps
        // earlier orders visible; only an adapter with no orders shows the no-data panel.
        if (adapter.getOrders().size() == 0) {
            rootView14.findViewById(R.id.ll_not_data_wrap).setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        } else {
            rootView14.findViewById(R.id.ll_not_data_wrap).setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        // A non-200 bill result toasts the message, undoes the page step and stops the reload
        // spinner before returning; a 200 result shows the list and hides the error view.
        if (msg.what == 536870933) {
            BillListResult data = (BillListResult) msg.obj;
            if (200 != data.retcode) {
                showToast(data.msg);
                stopLoadingOnFailure();
                errorView.stopLoading();
                return;
            }

            showList(data.billInfoList);
            errorView.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);

        } else if (msg.what == 536870934) {
            stopLoadingOnFailure();
            showToastRes(R.string.base_server_error_tip);
        } else if (msg.what == 1000007) {
            // This branch swaps the list for the error view, whose reload control calls back into
            // onClick.
            errorView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        }
        // Reached for every message except a non-200 bill-list result, which stops the reload
        // spinner itself before returning.
        errorView.stopLoading();
    }

    private void stopLoadingOnFailure() {
        // A failed refresh only clears the flag. A failed page load steps pageIndex back so the
        // same page is asked for next time: a failure at page 3 leaves it at 2, and the next
        // load-more asks for 3 again. At page 0 nothing is subtracted, so it never goes negative.
        if (refreshing) {
            refreshing = false;
            refreshView.e();
        } else {
            if (pageIndex > 0) {
                pageIndex--;
            }
            refreshView.f();
        }
    }

    /**
     * 用于设置Item的间距
     *
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom edge gets the spacing, so the gap appears below every item, the last
            // one included.
            outRect.bottom = spacing;
        }
    }

    @Override
    protected void initView() {
        billApi = ModuleRegistry.get(BillListView.class);
    }
}
