/*
 * Runs the "my claims" mobile page, whose four tabs (drafts, in progress, rejected, confirmed)
 * each show a claim list. Every route to a tab ends in showList: a tab click, the tabKey parameter
 * after binding, or the pagetype parameter before binding. showList reuses a list page already
 * recorded in the page cache, or otherwise asks RecClaimPageJumpHandler to open one. Reused pages
 * are refreshed only for the draft and in-progress tabs.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.util.EventObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.fi.cas.formplugin.mobile.recclaim.common.MbClaimIgnorePermFormPlugin;

/**
 * 我的认领主页
 *
 */
public class RecClaimMinePagePlugin extends MbClaimIgnorePermFormPlugin implements TabSelectListener {
	public final static String TAB_ROUGH = "tabrough";// 认领草稿
	public final static String TAB_ONGOING = "tabongoing";// 进行中
	public final static String TAB_REJECTED = "tabrejected";// 已驳回
	public final static String TAB_CONFIRMED = "tabconfirmed";// 已确认
	/**
	 * Prefix of page-cache keys. The full key is this prefix plus the tab key, e.g.
	 * cas_mine_claimtabrough, and its value is the id of a list page opened for that tab.
	 */
	public final static String CACHE_PAGEID_PRE = "cas_mine_claim";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		Tab tab = this.getControl("tabap");
		if (tab != null) {
			tab.addTabSelectListener(this);
		}
	}

	@Override
	public void tabSelected(TabSelectEvent tabSelectEvent) {
		showList(tabSelectEvent.getTabKey());
	}

	private void showList(String tabKey) {
		// A null tabKey is concatenated as the text null, giving the key cas_mine_claimnull.
		String pageId = this.getPageCache().get(CACHE_PAGEID_PRE + tabKey);
		if (pageId != null) {
			refreshTabPage(tabKey, pageId);
		}else{
			RecClaimPageJumpHandler.mainPageToBillList(this, tabKey);
		}
	}

	private void refreshTabPage(String tabKey, String pageId) {
		// Only the draft and in-progress lists are refreshed. A cached rejected or confirmed page
		// is left as it is, and no new one is opened for it.
		if(StringUtils.equals(tabKey, TAB_ROUGH) || StringUtils.equals(tabKey, TAB_ONGOING)){
			IFormView targetView = this.getView().getView(pageId);// 刷新缓存的页面
			// The refresh is invoked on the other page's view, and sendFormAction below forwards
			// that view's pending actions to the client.
			targetView.invokeOperation("refresh");
			this.getView().sendFormAction(targetView);// 发送请求
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 加载form之后，直接弹出传入的tabKey对应的表单：
		FormShowParameter parameter = this.getView().getFormShowParameter();
		String tabKey = (String) parameter.getCustomParam("tabKey");
		showList(tabKey);
	}

	/*根据传入的pagetype跳转到对应的tab*/
	@Override
	public void beforeBindData(EventObject e) {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		if(parameter != null && parameter.getCustomParam("pagetype") != null){
			String pagetype = parameter.getCustomParam("pagetype").toString();
			String tabKey = "";
			// Maps pagetype codes to tabs: 1 is drafts, 2 rejected, 3 in progress and 4 confirmed.
			// Any other code leaves tabKey empty, so showList looks up the bare prefix.
			switch (pagetype) {
				case "1": tabKey = TAB_ROUGH;break;
				case "3": tabKey = TAB_ONGOING;break;
				case "2": tabKey = TAB_REJECTED;break;
				case "4": tabKey = TAB_CONFIRMED;break;
			}
			// This runs before afterBindData, which calls showList again with the tabKey
			// parameter, so a form given both parameters passes through showList twice.
			showList(tabKey);
		}
	}
}
