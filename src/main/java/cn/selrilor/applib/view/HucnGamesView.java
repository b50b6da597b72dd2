/*
 * Loads a list of game cards from a background task and shows them in a ListView. Tapping a card
 * opens that card's gift page. `init` inflates the layout, binds an adapter to an empty list and
 * then starts the request. The success callback appends to the same list instance the adapter
 * reads, so new rows appear once the adapter is notified. Item clicks index into that list by
 * position.
 */
package cn.selrilor.applib.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.biz.PageManager;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.model.GameCardList;
import cn.selrilor.applib.model.GameCardListModel;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.view.adapter.GameCardListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HucnGamesView extends LinearLayout implements AdapterView.OnItemClickListener {

    private Context mContext;
    /**
     * Shared with the adapter, which is given this exact instance. It starts empty and only grows
     * when the request succeeds.
     */
    private List<GameCardList> list;
    private ListView listView;
    private GameCardListAdapter adapter;

    public HucnGamesView(Context context) {
        super(context);
        init(context);
    }

    public HucnGamesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        inflate(mContext, RP.layout(context, "hucn_gift_bag_list_detail"), this);
        list = new ArrayList<GameCardList>();
        listView = (ListView) findViewById(RP.id(context, "gift_list_detail_listview"));
        adapter = new GameCardListAdapter(mContext, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The list and adapter must exist before the request starts, because its callback writes
        // into both.
        initData();
    }

    private void initData() {
        // The request is sent with no arguments. The result is expected to be a GameCardListModel.
        HUCNDataCenter.getInstance().startTask(mContext, new LibService(), "getGameCardList",
                new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                if (t != null) {
                    GameCardListModel model = (GameCardListModel) t;
                    // A null result or a null card list leaves the view empty rather than clearing
                    // it.
                    if (model.getGamecard() != null) {
                        HucnGamesView.this.list.addAll(model.getGamecard());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, new Object[0], true, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // `mContext` is cast to Activity, so this view must be created with an Activity context.
        // The position maps straight to `list`, because the adapter was built on the same list in
        // the same order.
        PageManager.go2Gifts((Activity) mContext, list.get(position).getId(), list.get(position).getName(), true);
    }
}
