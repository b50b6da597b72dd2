/*
 * Builds a recharge form with a game spinner, a server spinner, an account field and a Next
 * button, in either pre-pay or normal mode. Game lists are loaded per mode and kept in two arrays,
 * and server lists are loaded per game and kept in map. Picking a game fills the server spinner,
 * and each pick updates gameId and serverId, which Next checks before it opens the recharge page.
 * In normal mode, Next first runs a server-side role check. Async responses are shown only if they
 * still match the current mode or game.
 */
package cn.selrilor.applib.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.biz.PageManager;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ToastUtil;
import cn.selrilor.applib.view.adapter.GamesAdapter;
import cn.selrilor.applib.view.adapter.ServersAdapter;
import cn.selrilor.vo.Game_Server;
import cn.selrilor.vo.Game_VO;
import cn.selrilor.vo.Server_VO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrePayLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Optional receiver of selections and of the no-pre-pay-games event; selections are not
     * reported while it is null.
     */
    private ICallBack callBack;
    private Spinner gamesSpinner, serversSpinner;
    private DropView gamesDropView, serversDropView;
    private Context context;
    /**
     * Game list caches, one per mode; null means not loaded yet, which makes initAdapter(boolean)
     * fetch instead of reuse.
     */
    private Game_VO[] prePayGames;
    private Game_VO[] normalGames;
    /**
     * Server lists keyed by mode followed by game id, e.g. pre-pay game 12 is stored as "true12",
     * so the same game has separate entries per mode.
     */
    private Map<String, List<Server_VO>> map;
    /**
     * Current mode; the async callbacks compare against it to drop responses for a mode the user
     * has left.
     */
    private boolean prePay = false;
    /**
     * Zero means nothing selected; onClick refuses to continue while either is zero.
     */
    private long serverId, gameId;
    private String account;
    private HucnEditText accountText;

    public interface ICallBack {
        void selectSomething(Object vo);

        void hasNoPrePayData();
    }

    public PrePayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public PrePayLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        map = new HashMap<String, List<Server_VO>>();
        // Inflated into this layout, so the findViewById calls below find the child views.
        LayoutInflater.from(context).inflate(RP.layout(context, "hucn_select_prepay_layout"), this);
        gamesDropView = (DropView) findViewById(RP.id(context, "hucn_games_drop_view"));
        serversDropView = (DropView) findViewById(RP.id(context, "hucn_servers_drop_view"));
        gamesSpinner = (Spinner) findViewById(RP.id(context, "hucn_games_tv"));
        serversSpinner = (Spinner) findViewById(RP.id(context, "hucn_servers_tv"));
        // The drop views only forward taps to their spinners, opening the spinner lists (see
        // onClick).
        gamesDropView.setOnClickListener(this);
        serversDropView.setOnClickListener(this);
        accountText = (HucnEditText) findViewById(RP.id(context, "hucn_account_tv"));
        findViewById(RP.id(context, "hucn_pre_pay_next_btn")).setOnClickListener(this);
        // First load is the normal list, matching prePay's default of false.
        getGamesFromWeb(false);
    }

    /**
     * Switches between the pre-pay game list (true) and the normal recharge game list (false),
     * resetting the current selection.
     *
     * @param prepay
     */
    public void initAdapter(boolean prepay) {
        // Ids are cleared before the new list arrives, so Next cannot submit a game or server
        // picked in the previous mode.
        initData(prepay);
        if (prepay) {
            if (prePayGames == null) {
                getGamesFromWeb(prepay);
            } else {
                initAdapter(prePayGames);
            }
        } else {
            if (normalGames == null) {
                getGamesFromWeb(prepay);
            } else {
                initAdapter(normalGames);
            }
        }
    }

    private void initData(boolean prepay) {
        gameId = 0;
        serverId = 0;
        prePay = prepay;
    }

    private void getGamesFromWeb(final boolean prepay) {
        // Passes the mode as the request argument, plus a tag string built from it, e.g.
        // "rechargeGameListtrue" for pre-pay.
        HUCNDataCenter.getInstance().getData(context, new LibService(), "rechargeGameList",
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        // Only a result whose runtime class is exactly Game_VO[] is used; anything
                        // else is ignored and the cache stays null, so a later mode switch fetches
                        // again.
                        if (t != null && t.getClass().getName().equals(Game_VO[].class.getName())) {
                            Game_VO[] games = (Game_VO[]) t;
                            // The response is cached under the mode it was requested for even if
                            // the user has since switched, so switching back reuses it.
                            if (prepay) {
                                prePayGames = games;
                            } else {
                                normalGames = games;
                            }
                            // 另一模式的回应可能后到：只显示当前模式的列表
                            if (prepay == prePay) {
                                initAdapter(games);
                            }
                        }
                    }
                }, new Object[]{prepay}, false, true, "rechargeGameList" + prepay, true, false);
    }

    /**
     * Loads the servers of a game and caches them in the map under the mode and game id.
     *
     * @param gameId
     */
    private void getServersById(final long gameId) {
        HUCNDataCenter.getInstance().getData(context, new LibService(), "rechargeServerList",
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        if (t != null) {
                            // The key uses the mode at response time and the game id the request
                            // was made for.
                            String key = prePay + "" + gameId;
                            Game_Server serverList = (Game_Server) t;
                            map.put(key, serverList.getServerList());
                            // 另一游戏的回应可能后到：只显示当前游戏的服务区
                            if (gameId == PrePayLayout.this.gameId) {
                                initServersAdapter(serverList.getServerList());
                            }
                        }
                    }
                }, new Object[]{gameId}, false, true, "rechargeServerList" + gameId, true, false);
    }


    private void initServersAdapter(List<Server_VO> serverList) {
        if (serverList != null) {
            ServersAdapter serverAdapter = new ServersAdapter(context, serverList);
            // Selection listeners are attached only here, so spinner picks are not handled until a
            // server list has first been shown.
            gamesSpinner.setOnItemSelectedListener(initDropListener(gamesSpinner));
            serversSpinner.setOnItemSelectedListener(initDropListener(serversSpinner));
            serversSpinner.setAdapter(serverAdapter);
            // The first server is preselected; an empty list leaves serverId at 0, so Next reports
            // that no server is chosen.
            if (serverList.size() > 0) {
                serverId = serverList.get(0).getServerId();
                serversSpinner.setSelection(0);
            } else {
                serverId = 0;
            }
        }
    }

    private void initAdapter(Game_VO[] infos) {
        GamesAdapter gamesAdapter = new GamesAdapter(context, infos);
        gamesSpinner.setAdapter(gamesAdapter);
        // The first game is preselected and its servers are loaded from the cache or the network.
        if (infos != null && infos.length > 0) {
            gameId = infos[0].getId();
            gamesSpinner.setSelection(0);
            initServerAdapter(infos[0].getId());
        } else {
            initServersAdapter(new ArrayList<Server_VO>());
            if (prePay) {
                showTipDialog();
            }
        }
    }

    /**
     * Uses the cached server list if present, otherwise loads it.
     *
     * @param gameid
     */
    private void initServerAdapter(long gameid) {
        // Builds the map key from the current mode and gameId, e.g. "false7".
        String key = prePay + "" + gameId;
        if (map.containsKey(key)) {
            initServersAdapter(map.get(key));
        } else {
            getServersById(gameid);
        }
    }

    private AdapterView.OnItemSelectedListener initDropListener(final Spinner spinner) {
        return new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Compares by identity to tell which spinner this listener was created for.
                if (spinner == gamesSpinner) {
                    Game_VO item = (Game_VO) parent.getAdapter().getItem(position);
                    gameId = item.getId();
                    initServerAdapter(item.getId());
                } else if (spinner == serversSpinner) {
                    Server_VO server = (Server_VO) parent.getAdapter().getItem(position);
                    serverId = server.getServerId();
                }
                if (callBack != null) {
                    // Reports the picked Game_VO or Server_VO after the matching id field has been
                    // updated.
                    callBack.selectSomething(parent.getAdapter().getItem(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }

    public void setCallBack(ICallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        // Checks run in the order account, game, then server; the first failure shows a toast and
        // stops.
        if (v.getId() == RP.id(context, "hucn_pre_pay_next_btn")) {
            account = accountText.getText().toString();
            if (TextUtils.isEmpty(account)) {
                ToastUtil.showMessage(context, "请输入游戏帐号");
            } else if (gameId == 0) {
                ToastUtil.showMessage(context, "请选择游戏");
            } else if (serverId == 0) {
                ToastUtil.showMessage(context, "请选择游戏服务区");
            } else {
                // Pre-pay goes straight to payment; normal mode pays only after the role check
                // succeeds.
                if (prePay) {
                    go2Pay();
                } else {
                    checkRole(account, gameId, serverId);
                }
            }
        } else if (v.getId() == RP.id(context, "hucn_games_drop_view")) {
            gamesSpinner.performClick();
        } else if (v.getId() == RP.id(context, "hucn_servers_drop_view")) {
            serversSpinner.performClick();
        }
    }

    private void go2Pay() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("prepay", prePay);
        // The long ids are narrowed to int for the bundle; values outside int range would wrap.
        bundle.putInt("gameId", (int) gameId);
        bundle.putInt("serverId", (int) serverId);
        bundle.putString("username", account);
        // The cast requires this layout to be hosted in an Activity context.
        PageManager.recharge((Activity) context, bundle);
    }

    /**
     * go2Pay runs only from onSuccess, and it reads the current fields, not these parameters.
     */
    private void checkRole(final String account, final long gameId, final long serverId) {
        HUCNDataCenter.getInstance().startTask(context, new LibService(), "rechargeCheckRole", new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                go2Pay();
            }
        }, new Object[]{account, gameId, serverId}, true, true);
    }

    /**
     * Confirming dismisses the dialog and calls hasNoPrePayData on callBack.
     */
    private void showTipDialog() {
        HucnDialog dialog = new HucnDialog.Builder(context).setTitle(
                "没有可预充的游戏！", Gravity.CENTER).setPositiveButton(
                context.getString(RP.string(context, "hucn_confirm")),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callBack.hasNoPrePayData();

                    }
                }).create();
        dialog.show();
    }
}
