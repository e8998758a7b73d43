/*
 * Shows stored news items in a swipe-to-refresh list and marks them read after a delay. onStart
 * loads news from the local database into the adapter, schedules the read task if any news is
 * stored, and asks the server for dashboards. When the server reports news, the list is reloaded
 * from the database. The read task clears each item's new flag, saves that to the database and
 * refreshes the row. The handler runs on the main looper, and onStop removes the pending task.
 */
package org.zennodor.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.ui.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.zennodor.R;
import org.zennodor.android.adapter.NewsAdapter;
import org.zennodor.android.helper.RecyclerViewBuilder;
import org.zennodor.android.holder.NewsHolder;
import org.zennodor.constants.EnumConstants;
import org.zennodor.db.MainDBAdapter;
import org.zennodor.http.answer.socketproxy.DashboardsGetAnswer;
import org.zennodor.http.request.SocketProxyRequest;
import org.zennodor.protocol.QueryProtocol;

public class NewsFragment extends SwipeFragment {
    /**
     * Used only as a monitor around replacing the adapter's list contents.
     */
    private final Object lock = new Object[0];

    /**
     * Bound to the main looper, so the read task touches the adapter on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private NewsAdapter adapter;

    // Marks shown news as read after a delay
    private Runnable readNewsTask = () -> resetNews(requireContext());

    @Override
    public EnumConstants.FRAGMENT get() {
        return EnumConstants.FRAGMENT.NEWS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be inflated before super.onCreateView, which wraps this view; afterwards main is
        // the swipe layout.
        main = inflater.inflate(R.layout.fragment_news, container, false);

        main = super.onCreateView(inflater, container, savedInstanceState);

        setTitle(R.string.title_news);

        return main;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read before the adapter is created: VISIBLE on the first view creation, GONE when an
        // adapter is kept from an earlier view.
        int emptyVisibility = adapter == null ? View.VISIBLE : View.GONE;

        if (adapter == null)
            adapter = new NewsAdapter(new ArrayList<>());

        fillData(view, emptyVisibility);
    }

    @Override
    public void onStart() {
        super.onStart();

        Context context = requireContext();
        MainDBAdapter db = MainDBAdapter.getInstance(context);

        reloadAdapter(db.getNews());

        // The read timer is scheduled only when the database holds news; the resource value is in
        // seconds and is turned into milliseconds.
        if (db.getNewsCount() > 0)
            handler.postDelayed(
                    readNewsTask,
                    context.getResources().getInteger(R.integer.news_reset_delay) * 1000L
            );

        // The first load passes the default animation delay; pull-to-refresh passes 0.
        getDashboards(context.getResources().getInteger(R.integer.animation_default));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Keeps the read task from running while the fragment is stopped.
        handler.removeCallbacks(readNewsTask);
    }

    private void fillData(View view, int emptyVisibility) {
        RecyclerView recyclerView = view.findViewById(R.id.listView);

        new RecyclerViewBuilder()
                .build(requireContext(), recyclerView, view.findViewById(R.id.viewEmpty), R.drawable.divider_orders, adapter, emptyVisibility);

        recyclerView.setHasFixedSize(false);

        getSwipeRefreshLayout().setView(recyclerView);

        getSwipeRefreshLayout().setOnRefreshListener(() -> getDashboards(0));
    }

    private void reloadAdapter(List<NewsHolder> newList) {
        synchronized (lock) {
            List<NewsHolder> oldList = adapter.getList();

            // Refills only while active, and only if the old list is non-empty or the sizes
            // differ. Example: old 0 and new 3 reloads; old 2 and new 2 reloads because the old
            // list is not empty; old 0 and new 0 is skipped.
            if (isActive() && (!oldList.isEmpty() || oldList.size() != newList.size())) {
                RecyclerView recyclerView = main.findViewById(R.id.listView);

                recyclerView.scheduleLayoutAnimation();

                // The adapter's list is refilled in place instead of replaced.
                oldList.clear();
                oldList.addAll(newList);

                adapter.notifyDataSetChanged();
            }
        }
    }

    private void resetNews(Context context) {
        if (isActive()) {
            List<NewsHolder> list = adapter.getList();

            // Only items still flagged new are changed; each one gets a database update and a
            // single-item notification with the holder as payload.
            for (int i = 0; i < list.size(); i++) {
                NewsHolder newsHolder = list.get(i);

                if (newsHolder.isNew()) {
                    newsHolder.setNew(false);
                    MainDBAdapter.getInstance(context).updateNewsStatus(newsHolder.getId());
                    adapter.notifyItemChanged(i, newsHolder);
                }
            }
        }
    }

    private void getDashboards(int animationDelay) {
        // The completion callback stops this progress indicator and ends the swipe refresh.
        this.startProgress();

        Context context = requireContext();

        HttpHelper.getInstance().call(
                context,
                new SocketProxyRequest(context, QueryProtocol.getDashboardsGetJson(context)),
                new DashboardsGetAnswer(context, result -> {
                    // Reloads only when the server reports news. The pending timer is removed
                    // first, so only one read task is queued, and none after onStop (onStart
                    // queues it again).
                    if (result.getData().getNewsCount() > 0L) {
                        MainDBAdapter db = MainDBAdapter.getInstance(context);

                        reloadAdapter(db.getNews());

                        if (isActive() && db.getNewsCount() > 0) {
                            handler.removeCallbacks(readNewsTask);
                            handler.postDelayed(
                                    readNewsTask,
                                    context.getResources().getInteger(R.integer.news_reset_delay) * 1000L
                            );
                        }
                    }
                }, result -> {
                    stopProgress();

                    getSwipeRefreshLayout().setRefreshing(false);
                }),
                animationDelay
        );
    }
}
