/*
 * Read-only mobile detail page for a claim bill under audit. After binding, it derives the payer
 * fields, shows the row count and the receivable and fee totals of entryentity, and draws a
 * progress bar from the announcement whose billno equals this bill's claimno. Clicking a row of
 * entryentity opens that claim entry, and clicking labelap4 opens the linked announcement. Both
 * jumps go through RecClaimPageJumpHandler.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.common.MbClaimIgnorePermFormPlugin;

public class RecClaimBillAuditDetailMobBillPlugin extends MbClaimIgnorePermFormPlugin implements RowClickEventListener {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // labelap4 is the only control whose clicks are routed to click below.
        this.addClickListeners("labelap4");
        AbstractGrid grid = this.getView().getControl("entryentity");
        // The row listener is only attached when the layout actually contains an entryentity grid.
        if (grid != null) {
            grid.addRowClickListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        fillBillFields();
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        // The source is cast to CardEntry, so the row click must come from a card entry control.
        CardEntry source = (CardEntry) evt.getSource();
        if ("entryentity".equals(source.getEntryKey())) {
            // The row index comes from the model's current row of entryentity, not from the event
            // itself.
            int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            RecClaimPageJumpHandler.claimBillToClaimEntry(this, rowIndex);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        if ("labelap4".equals(control.getKey())) {
            viewAnnounceInfo();
        }
    }

    private void fillBillFields() {
        // The payer fields are set before the totals and the progress bar; those two steps only
        // read entry rows and announcement data, so their order does not matter.
        handlePayer();
        calcAmtAndFee();
        setProgressBar();
    }

    private void viewAnnounceInfo() {
        Object claimno = this.getModel().getValue("claimno");
        // Fetches at most one primary key of cas_claimannounce whose billno equals claimno, using
        // "in" with a single value.
        List<Object> pks = QueryServiceHelper.queryPrimaryKeys("cas_claimannounce",
                new QFilter("billno", "in", claimno).toArray(), null, 1);
        // When no announcement matches, the click does nothing and no message is shown.
        if (pks == null || pks.isEmpty()) return;
        Object announcePK = pks.get(0);
        RecClaimPageJumpHandler.claimBillToAnnounceBill(this, announcePK);
    }

    /**
     * 计算 共x条，应领取总下，总手续费计算填充
     */
    private void calcAmtAndFee() {
        DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
        // Counts the rows by adding 1 for each one, so an empty entry gives "0" rows and both
        // totals stay at BigDecimal.ZERO.
        Integer totalRow = entryentity.stream().mapToInt(dy -> 1).sum();
        BigDecimal totalAmt = entryentity.stream().map(dy -> dy.getBigDecimal("e_receivableamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal totalFee = entryentity.stream().map(dy -> dy.getBigDecimal("e_fee")).reduce(BigDecimal.ZERO, BigDecimal::add);
        Label labelap2 = this.getControl("labelap2");
        // The row count fills the %s of the localized "共%s条" text, e.g. 3 rows give 共3条.
        labelap2.setText(String.format(ResManager.loadKDString("共%s条", "RecClaimBillAuditDetailMobBillPlugin_0", "fi-cas-mobile"), totalRow));
        Label labelap51 = this.getControl("labelap51");
        // Both totals are formatted with the bill's own currency field, whatever currency the
        // individual rows hold.
        labelap51.setText(CurrencyFormatUtils.getCurrencyFormatStr((DynamicObject) this.getModel().getValue("currency"), totalAmt));
        Label labelap52 = this.getControl("labelap52");
        labelap52.setText(CurrencyFormatUtils.getCurrencyFormatStr((DynamicObject) this.getModel().getValue("currency"), totalFee));
    }

    private void handlePayer() {
        String type = (String) this.getModel().getValue("paymenttype");
        // For any payment type other than "other", the type and recpayer are copied into the base
        // payer fields; for "other", those fields keep whatever they already hold.
        if (!StringUtils.equals(type, "other")) {
            this.getModel().setValue("paymentbasetype", type);
            this.getModel().setValue("recbasepayer", this.getModel().getValue("recpayer"));
        }
    }

    private void setProgressBar() {
        DynamicObjectCollection notices = QueryServiceHelper.query("cas_claimannounce",
                "reamount,unclaimamount,claimedamount",
                new QFilter("billno", "=", this.getModel().getValue("claimno")).toArray());
        // Only the first row returned by the query is read. With no announcement under the claim
        // number, the bar and its label are left as they are.
        if (notices.isEmpty()) {
            return;
        }
        BigDecimal unclaimAmount = notices.get(0).getBigDecimal("unclaimamount");
        BigDecimal claimedAmount = notices.get(0).getBigDecimal("claimedamount");
        // processBarPercent stays at 100 when nothing is left unclaimed (unclaimamount <= 0);
        // otherwise the assignment inside the else gives the bar and the label the same value.
        int processBarPercent = 100;
        int amtPercent;
        // 公告单已领取完时
        if (unclaimAmount.compareTo(BigDecimal.ZERO) <= 0) {
            // 领取金额的占比
            amtPercent = claimedAmount.divide(claimedAmount.add(unclaimAmount), 2, BigDecimal.ROUND_FLOOR).multiply(new BigDecimal(100)).intValue();
        } else {
            // The ratio is floored to two decimals before multiplying by 100. For example, 300
            // claimed and 700 unclaimed give 300/1000 = 0.30, so 30, and the bar shows 30 with
            // "30%". With 1100 claimed and -100 unclaimed the label reads "110%" while the bar
            // stays at 100.
            amtPercent = (processBarPercent = claimedAmount.divide(claimedAmount.add(unclaimAmount), 2, BigDecimal.ROUND_FLOOR).multiply(new BigDecimal(100)).intValue());
        }
        ProgressBar progressBar = this.getControl("progressbarap");
        progressBar.setPercent(processBarPercent, amtPercent + "%");
        Label labelap61 = this.getControl("labelap61");
        String claimedAmountWithCurrency = CurrencyFormatUtils.getCurrencyFormatStr((DynamicObject) this.getModel().getValue("currency"), claimedAmount);
        String totalAmountWithCurrency = CurrencyFormatUtils.getCurrencyFormatStr((DynamicObject) this.getModel().getValue("currency"), claimedAmount.add(unclaimAmount));
        // The label shows the claimed amount over the total, where the total is claimed plus
        // unclaimed, e.g. 300 / 1000 in the bill currency.
        labelap61.setText(String.format("%s / %s", claimedAmountWithCurrency, totalAmountWithCurrency));
    }


}
