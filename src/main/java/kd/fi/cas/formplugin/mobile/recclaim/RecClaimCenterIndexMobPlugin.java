/*
 * Claim-center home page on mobile. When new data is created, it picks random numbers that select
 * the header picture and the summary text, and stores them in the page cache. During binding it
 * reads those numbers back, shows the picture, and fills one text label from claims the current
 * user confirmed in the last month. It also shows how many unconfirmed and confirmed claim-center
 * bills there are. The three panels jump to the notice-center tabs or the full list, and the full
 * list first checks view permission.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.common.MbClaimIgnorePermListPlugin;
import kd.fi.cas.formplugin.mobile.recclaim.constant.IndexPicUrlEnum;
import kd.fi.cas.formplugin.mobile.recclaim.constant.IndexTextEnum;
import kd.fi.cas.formplugin.mobile.recclaim.enums.ClaimStatusEnum;
import kd.fi.cas.formplugin.mobile.recclaim.utils.DateUtils;
import kd.fi.cas.formplugin.mobile.recclaim.utils.RecClaimNoticeMobUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 认领中心-首页
 */
public class RecClaimCenterIndexMobPlugin extends MbClaimIgnorePermListPlugin {

    /**
     * Public, so it can be referenced from outside this class, unlike the control keys below.
     */
    public static final String CENTER_INDEX_PAGE_TAG = "cas_claimcenter_index_m";
    private static final String UNCONFIRMED = "panel_unconfirmed";
    private static final String CONFIRMED = "panel_confirmed";
    private static final String ALL = "panel_workbench_more";

    private static final String PIC_LABEL = "img_work_results";
    private static final String TEXT_LABEL = "label_work_results_msg";

    /**
     * Keys under which the random parameters are kept in the page cache between afterCreateNewData
     * and afterBindData.
     */
    private static final String PIC_CACHE = "pic";
    private static final String TEXT_CACHE = "text";
    private static final String BACK_UP_CACHE = "backup";

    private static final String UNCONFIRMED_COUNT_LABEL = "label_unconfirmed_value";
    private static final String CONFIRMED_COUNT_LABEL = "label_confirmed_value";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(UNCONFIRMED, CONFIRMED, ALL);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 生成图片及文案的随机参数，存入页面缓存
        generateDocumentRandomParameter();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Sets the picture and text first, then the two counter labels.
        initDocumentData();
        initNoticeLabel();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if (StringUtils.equals(UNCONFIRMED, key)) {
            RecClaimPageJumpHandler.JumpToNoticeCenterTabPage(this, "unconfirm_page");
        } else if (StringUtils.equals(CONFIRMED, key)) {
            RecClaimPageJumpHandler.JumpToNoticeCenterTabPage(this, "confirmed_page");
        } else if (StringUtils.equals(ALL, key)) {
            // 校验认领中心的查看权限
            if (!checkViewPermission()) return;
            RecClaimPageJumpHandler.JumpToNoticeCenterAllPage(this);
        }
    }

    /**
     * 计算未确认、已确认认领单的数量
     */
    private void initNoticeLabel() {
        // 未确认
        QFilter unconfirmedFilter = RecClaimNoticeMobUtils.getClaimCenterQFilter(this.getView(), "unconfirm_page");
        // Each count is the number of id rows returned for the filter built by
        // getClaimCenterQFilter for that tab key, so the counts follow the same filters as the tab
        // pages.
        DynamicObjectCollection unconfirmedObjects = QueryServiceHelper.query(
                "cas_claimcenterbill", "id",
                unconfirmedFilter.toArray());
        Label unConfirmedLabel = this.getControl(UNCONFIRMED_COUNT_LABEL);
        unConfirmedLabel.setText(String.valueOf(unconfirmedObjects.size()));
        // 已确认
        QFilter confirmedFilter = RecClaimNoticeMobUtils.getClaimCenterQFilter(this.getView(), "confirmed_page");
        DynamicObjectCollection confirmedObjects = QueryServiceHelper.query(
                "cas_claimcenterbill", "id",
                confirmedFilter.toArray());
        Label confirmedLabel = this.getControl(CONFIRMED_COUNT_LABEL);
        confirmedLabel.setText(String.valueOf(confirmedObjects.size()));
    }


    /**
     * 随机生成一个 1-maxNumber之间的数字，作为页面图片和文案内容的区分参数
     */
    private void generateDocumentRandomParameter() {
        Random random = new SecureRandom();
        Map<String, String> randomParameterMap = new HashMap<>(3);
        // The picture and text numbers each fall in 1..N, where N is the number of constants in
        // their enum, because nextInt(N) gives 0..N-1 and 1 is added.
        randomParameterMap.put(PIC_CACHE, String.valueOf(random.nextInt(IndexPicUrlEnum.values().length) + 1));
        randomParameterMap.put(TEXT_CACHE, String.valueOf(random.nextInt(IndexTextEnum.values().length) + 1));
        int backUpNumberIsNot2;
        // The backup number is drawn from the picture enum's range and redrawn until it is not 2.
        // Text 2 is the summed-amount text, and the backup replaces it when currencies are mixed,
        // so the replacement can never be the amount text again.
        do {
            backUpNumberIsNot2 = random.nextInt(IndexPicUrlEnum.values().length) + 1;
        } while (backUpNumberIsNot2 == 2);
        randomParameterMap.put(BACK_UP_CACHE, String.valueOf(backUpNumberIsNot2));
        // All three values are stored as strings, so the switch in initDocumentData compares them
        // as "1".."4".
        this.getPageCache().put(randomParameterMap);
    }

    /**
     * 初始化文案区域: 文档和指标
     */
    private void initDocumentData() {
        // 图片区域赋值
        String picUrl = IndexPicUrlEnum.getUrlByNumber(Integer.parseInt(this.getPageCache().get(PIC_CACHE)));
        // The picture is set before the query, so it shows even when there are no notices to
        // summarize.
        Image image = this.getControl(PIC_LABEL);
        image.setUrl(picUrl);

        // 查询近一个月的认领通告动态数据，作为指标分析依据; 获取权限组织
        QFilter statusFilter = new QFilter("claimstatus", "=", ClaimStatusEnum.SURE.getValue());
        QFilter userFilter = new QFilter("confirmuser", "=", Long.valueOf(RequestContext.get().getUserId()));
        // Keeps claims confirmed on or after the start of the same day one month ago; see
        // getDateOfLastMonth.
        QFilter timeFilter = new QFilter("confirmdate", ">=", DateUtils.getDataFormat(getDateOfLastMonth(), false));
        QFilter orgFilter = null;
        String appId = this.getView().getFormShowParameter().getAppId();
        HasPermOrgResult permResult = PermissionServiceHelper.getAllPermOrgs(
                Long.parseLong(RequestContext.get().getUserId()),
                appId, "cas_claimcenterbill", "47150e89000000ac");
        // The org filter is added only when the user lacks all-org permission; otherwise orgFilter
        // stays null in the filter array.
        if (!permResult.hasAllOrgPerm()) {
            orgFilter = new QFilter("org", "in", permResult.getHasPermOrgs());
        }
        DynamicObjectCollection notices = QueryServiceHelper.query("cas_claimcenterbill",
                "id,reamount,org,recpayer,currency.name,currency.amtprecision,currency.sign",
                new QFilter[]{statusFilter, userFilter, timeFilter, orgFilter});
        // With no confirmed claims in the window, the text label keeps its designed content.
        if (CollectionUtils.isEmpty(notices)) return;

        // 判断使用主文本还是备用文本
        String text;
        String textIndex;
        // The amount text is replaced by the backup only when the rows hold more than one currency
        // name, because summing across currencies has no single sign or precision.
        if ("2".equals(this.getPageCache().get(TEXT_CACHE))
                && estimateCurrencyOfNoticesIsNotSingle(notices)) {
            text = IndexTextEnum.getTextByNumber(Integer.parseInt(this.getPageCache().get(BACK_UP_CACHE)));
            textIndex = this.getPageCache().get(BACK_UP_CACHE);
        } else {
            text = IndexTextEnum.getTextByNumber(Integer.parseInt(this.getPageCache().get(TEXT_CACHE)));
            textIndex = this.getPageCache().get(TEXT_CACHE);
        }
        // 文字区域赋值
        switch (textIndex) {
            case "1":
                setNoticeCountText(text, notices);
                break;
            case "2":
                setNoticeReamountText(text, notices);
                break;
            case "3":
                setNoticePayerCountText(text, notices);
                break;
            case "4":
                setNoticeOrgCountText(text, notices);
                break;
            // Any other index leaves the text label unchanged.
            default:
                break;
        }
    }

    /**
     * 判断领取的通告单是否为多币种
     *
     * @return true -多币种; false-单币种
     */
    private boolean estimateCurrencyOfNoticesIsNotSingle(DynamicObjectCollection notices) {
        // Compares every row's currency name with the first row's and returns true at the first
        // difference. The caller has already returned on an empty collection, so get(0) has a row
        // to read.
        String currencyName = notices.get(0).getString("currency.name");
        for (DynamicObject notice : notices) {
            // 如果币种名称不同
            if (!StringUtils.equals(currencyName, notice.getString("currency.name"))) {
                return true;
            }
        }
        return false;
    }


    /**
     * 判断有没有权限查看认领中心
     *
     * @return true-有权限
     */
    private Boolean checkViewPermission() {
        // Unlike initDocumentData, this check uses the fixed app id "cas" rather than the app id
        // of the current view.
        HasPermOrgResult permResult = PermissionServiceHelper.getAllPermOrgs(
                Long.parseLong(RequestContext.get().getUserId()),
                "cas", "cas_claimcenterbill", "47150e89000000ac");
        // Permission is granted by either all-org permission or at least one permitted org.
        if (permResult.hasAllOrgPerm() || !CollectionUtils.isEmpty(permResult.getHasPermOrgs())) {
            return true;
        } else {
            // The OK-only dialog registers the callback id "checkPermission" on this plugin; false
            // is returned at once, so click stops before jumping.
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("checkPermission", this);
            this.getView().showConfirm(
                    ResManager.loadKDString("无\"认领中心\"查看权，请联系管理员", "RecClaimCenterIndexMobPlugin_0", "fi-cas-mobile")
                    , MessageBoxOptions.OK, ConfirmTypes.Default, confirmCallBacks);
            return false;
        }
    }


    /**
     * 设置近1个月的通告单数量
     */
    private void setNoticeCountText(String text, DynamicObjectCollection notices) {
        // Counts distinct ids, so duplicate rows for one bill count once; the text must hold one
        // format placeholder for the count.
        long count = notices.stream().map(dy -> dy.getLong("id")).distinct().count();
        if (StringUtils.isNotBlank(text) && count > 0) {
            Label label = this.getControl(TEXT_LABEL);
            label.setText(String.format(text, count));
        }
    }

    /**
     * 设置近1个月的通告单组织数
     */
    private void setNoticeOrgCountText(String text, DynamicObjectCollection notices) {
        // Distinct values of the org field read as strings, so each organization counts once
        // however many claims it has.
        long count = notices.stream().map(dy -> dy.getString("org")).distinct().count();
        if (StringUtils.isNotBlank(text) && count > 0) {
            Label label = this.getControl(TEXT_LABEL);
            label.setText(String.format(text, count));
        }
    }

    /**
     * 设置近1个月的通告单付款人数量
     */
    private void setNoticePayerCountText(String text, DynamicObjectCollection notices) {
        // Distinct payers, read as strings; rows with no payer collapse into one value.
        long count = notices.stream().map(dy -> dy.getString("recpayer")).distinct().count();
        if (StringUtils.isNotBlank(text) && count > 0) {
            Label label = this.getControl(TEXT_LABEL);
            label.setText(String.format(text, count));
        }
    }

    /**
     * 设置近1个月的通告单累计领取金额(单币种)
     */
    private void setNoticeReamountText(String text, DynamicObjectCollection notices) {
        if (CollectionUtils.isEmpty(notices)) return;
        // Precision and sign are taken from the first row; the caller only reaches here when all
        // rows share one currency name.
        int precision = notices.get(0).getInt("currency.amtprecision");
        String sign = notices.get(0).getString("currency.sign");
        // Sums reamount over all rows and sets the scale to the currency precision. For example,
        // 100.00 and 50.50 with precision 2 give 150.50, which is shown with the sign in front.
        BigDecimal reamount =
                notices.stream().map(dy -> dy.getBigDecimal("reamount"))
                        .reduce(BigDecimal::add).orElse(BigDecimal.ZERO).setScale(precision, BigDecimal.ROUND_UNNECESSARY);
        // Nothing is shown when the total is zero or below.
        if (StringUtils.isNotBlank(text) && reamount.compareTo(BigDecimal.ZERO) > 0) {
            Label label = this.getControl(TEXT_LABEL);
            label.setText(String.format(text, sign + reamount));
        }
    }

    private Date getDateOfLastMonth() {
        // minusMonths keeps the day of month and clamps it to the end of a shorter month.
        // atStartOfDay in the server's default time zone then turns it into midnight of that day.
        LocalDate lastMonth = LocalDate.now().minusMonths(1);
        ZonedDateTime zonedDateTime = lastMonth.atStartOfDay(ZoneId.systemDefault());
        return Date.from(zonedDateTime.toInstant());
    }


}
