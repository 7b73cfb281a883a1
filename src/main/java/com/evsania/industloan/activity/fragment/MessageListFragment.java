/*
 * Shows the signed-in user's messages in a paged RecyclerView inside a pull-to-refresh container,
 * with a no-data layout and a no-network view as the other states. Every load goes through
 * messageService.loadUserMsg with the shared pageIndex. The first load, the reload button and the
 * pull-down callback start from page 0, and the load-more callback moves to the next page.
 * handleMessage4 takes each outcome and uses isRefreshing to decide whether the page replaces the
 * list or is added to it, and onLoadFailed rolls back state when a request fails. Clicking an item
 * opens it in WebActivity, and onResume marks that item read when the user comes back.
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
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.activity.adapter.MessageAdapter;
import com.evsania.industloan.api.system.data.UserMsgResult;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.model.MessageInfo;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.sysmsg.SysMsgView;
import com.evsania.industloan.view.CustomerFooterView;
import com.evsania.industloan.view.CustomerHeaderView;
import com.evsania.industloan.view.NoNetRefreshView;

/**
 * 消息列表
 */

public class MessageListFragment extends BasicFragment implements
        View.OnClickListener {


    /**
     * Inflated once and cached across view recreations; every view lookup in this class goes
     * through it.
     */
    private View rootView7;
    private Activity activity;

    private RecyclerView recyclerView;

    private XRefreshView refreshView;

    private MessageAdapter messageAdapter;

    private NoNetRefreshView noNetView;

    /**
     * Set before a load that must replace the list and cleared once its result or failure is
     * handled; while it is false, a non-empty page is added to the list.
     */
    private boolean isRefreshing = false; // 是否为刷新状态
    /**
     * Zero-based page sent with every request; the refresh paths reset it to 0, load-more adds 1,
     * and onLoadFailed takes that step back.
     */
    private int pageIndex = 0;//页码
    /**
     * -1 means no item is waiting for a read mark; the item click listener stores a position and
     * onResume uses it up.
     */
    private int clickedPosition = -1;//点击的位置
    /**
     * Assigned in initView; redirectToLogin and the delayed callbacks dereference it without a
     * check, so initView must have run before them.
     */
    private SysMsgView messageService;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached view may still be attached to the container from an earlier creation. Android
        // throws when a view that already has a parent is added, so the view is detached before it
        // is returned again.
        if (rootView7 == null) {
            activity = getActivity();
            rootView7 = activity.getLayoutInflater().inflate(
                    R.layout.fragment_message, null);
            initViews();
            // This first load runs with isRefreshing false, so its page is added to the empty
            // adapter.
            redirectToLogin();
        } else {
            ViewGroup parent = (ViewGroup) rootView7.getParent();
            if (parent != null) {
                parent.removeView(rootView7);
            }
        }

        return rootView7;
    }

    private void initViews() {

        noNetView = (NoNetRefreshView) rootView7.findViewById(R.id.load_error_view);

        // The reload button sits inside the no-network view; its click goes back to page 0 and
        // reloads.
        noNetView.findViewById(R.id.click_to_reload).setOnClickListener(this);

        // 返回键
        rootView7.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView)rootView7.findViewById(R.id.header_title)).setText(R.string.msg_center_title);

        //消息列表
        messageAdapter = new MessageAdapter(activity);
        messageAdapter.setOnItemClickListener(itemClickListener);
        recyclerView =(RecyclerView) rootView7.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(
                activity));
        recyclerView.setAdapter(messageAdapter);
        int dividerHeight = activity.getResources().getDimensionPixelSize(R.dimen.divider_height);
        recyclerView.addItemDecoration(new DividerItemDecoration(dividerHeight));

        refreshView = (XRefreshView)rootView7. findViewById(R.id.xrefreshview_msg);
        refreshView.setPinnedTime(1500);
        refreshView.setMoveForHorizontal(true);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setPinnedContent(true);
        CustomerHeaderView headerView = new CustomerHeaderView(activity);
        refreshView.setCustomHeaderView(headerView);
        // The footer goes to the adapter, while the header goes to refreshView.
        messageAdapter.setFooterView(new CustomerFooterView(activity));
        //刷新和加载更多
        refreshView.setXRefreshViewListener(new XRefreshView.a() {

            @Override
            public void a() {

                // Each gesture posts its request 2000 ms later on the thread that created the
                // Handler, so the state changes inside run happen when the request is sent, not
                // when the gesture happens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Marks this load as a replacement, so handleMessage4 clears the adapter
                        // before adding page 0.
                        isRefreshing = true;
                        pageIndex = 0;
                        messageService.loadUserMsg("",pageIndex,15);
                    }
                }, 2000L);


            }

            @Override
            public void a(boolean b) {
                //加载更多，页码加一

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with pages 0 and 1 shown, pageIndex is 1 and this sends 2. If
                        // that request fails, onLoadFailed sets it back to 1, so the next
                        // load-more asks for page 2 again.
                        pageIndex = pageIndex+1;
                        messageService.loadUserMsg("",pageIndex,15);
                    }
                }, 2000L);
            }
        });

    }



    void redirectToLogin() {
        // Shows a loading dialog and requests the current pageIndex; callers set pageIndex and
        // isRefreshing first when the list should be replaced.
        showProgress(R.string.base_dialog_text_loading);
        messageService.loadUserMsg("",pageIndex,15);
    }

    @Override
    public void onResume() {
        super.onResume();
        //如果消息点击进入，更新当前点击项状态
        if(clickedPosition != -1){
            messageAdapter.markRead(clickedPosition);
            messageAdapter.notifyItemChanged(clickedPosition);
            clickedPosition = -1;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                // The user's message count is set to 0 only when messageAdapter.isAllRead() is
                // true and a user is signed in; otherwise it is left as it is.
                if (messageAdapter.isAllRead() && UserContext.getCurrentUser() != null) {
                    UserContext.getCurrentUser().messagecount = 0;
                }
                activity.finish();
                //埋点
                trackEvent("LZ_click16_001");
                break;
            case R.id.click_to_reload:
                noNetView.startLoading();
                // Unlike the first load, a reload replaces whatever the adapter holds.
                isRefreshing = true;
                pageIndex = 0;
                redirectToLogin();
                break;
            default:
                break;
        }
    }


    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        if (msg.what == -1879048189) {
            UserMsgResult result = (UserMsgResult) msg.obj;
            if (200 == result.retcode) {
                // A non-empty page either replaces the list (refresh) or is appended (load more).
                if (result.msgList != null && result.msgList.size() > 0) {
                    if(isRefreshing){
                        isRefreshing = false;
                        messageAdapter.clearMessages();
                        messageAdapter.addMessages(result.msgList);
                        refreshView.e();
                    }else{
                        messageAdapter.addMessages(result.msgList);
                        refreshView.f();
                    }
                } else {
                    // An empty page marks loading as complete, so the footer stops asking for
                    // more. An empty refresh clears the list and stops the header.
                    if(isRefreshing){
                        isRefreshing = false;
                        messageAdapter.clearMessages();
                        refreshView.e();
                    }
                    refreshView.setLoadComplete(true);
                }

                // Visibility comes from the adapter count after the page is applied, so a
                // load-more that returns nothing keeps the messages already shown on screen.
                if(messageAdapter.getMessageCount()==0){
                    rootView7.findViewById(R.id.ll_not_data_wrap).setVisibility(View.VISIBLE);
                    refreshView.setVisibility(View.GONE);
                }else{
                    rootView7.findViewById(R.id.ll_not_data_wrap).setVisibility(View.GONE);
                    refreshView.setVisibility(View.VISIBLE);
                }
            } else {
               // A non-200 result shows the server message, stops any pending refresh, load-more
               // or reload indicator, and returns. The no-network view keeps its visibility.
               showToast(result.msg);
               onLoadFailed();
               noNetView.stopLoading();
               return;
            }
            // Reached only on a 200 result, because the failure branch returns earlier.
            noNetView.setVisibility(View.GONE);
        } else if (msg.what == -1879048188) {
            showToastRes(R.string.base_network_error);
            onLoadFailed();

        } else if(msg.what == 1000007){ //无网络
            noNetView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        }
        // Runs for every message kind except the non-200 branch, which calls it itself before
        // returning.
        noNetView.stopLoading();
    }



    @Override
    protected void initView() {
        messageService =ModuleRegistry.get(SysMsgView.class);
    }

    /**
     * A failed refresh only clears isRefreshing. A failed non-refresh load steps pageIndex back so
     * the same page is requested next time, never below 0; for example, a failed first load at
     * page 0 stays at 0.
     */
    private void onLoadFailed() {
        if (isRefreshing) {
            isRefreshing = false;
            refreshView.e();
        } else {
            if (pageIndex > 0) {
                pageIndex = pageIndex - 1;
            }
            refreshView.f();
        }
    }



    /**
     * Adds dividerHeight pixels below each item, the last one included, without drawing anything.
     */
    private class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private int dividerHeight;

        public DividerItemDecoration(int dividerHeight) {
            this.dividerHeight = dividerHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = dividerHeight;
        }
    }



    private MessageAdapter.OnItemClickListener itemClickListener = new MessageAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The position is stored before the activity starts, so onResume can mark that item
            // read once the user returns.
            trackEvent("LZ_click16_002");
            clickedPosition = position;
            MessageInfo message = messageAdapter.getMessage(position);
            Intent toWebActivity = new Intent(activity, WebActivity.class);
            // The message's msgopenurl becomes the "url" extra, and a fixed string resource is the
            // title.
            toWebActivity.putExtra("url", message.msgopenurl);
            toWebActivity.putExtra("title", getString(R.string.msg_center_details));
            startActivity(toWebActivity);

        }
    };

}
