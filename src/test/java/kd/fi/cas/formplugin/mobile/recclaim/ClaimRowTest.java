/* The claim-row page: core-bill pickers, typed numbers, amounts and cross-tenant parameters. */
package kd.fi.cas.formplugin.mobile.recclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.CtsyMobileListShowParameter;
import kd.bos.list.MobileListShowParameter;

/**
 * Every test starts from claim bill 230 or 210 of the sample data; only the last one rebuilds the
 * host with an extra tenant.
 */
class ClaimRowTest extends ConsoleTestBase {

    @Test
    void picksAContractAndOneOfItsRows() {
        // Bill 230's row 0 with a sales-contract type opens a plain MobileListShowParameter list;
        // a tenant-bound organisation gets the cross-tenant one.
        run("open cas_claimbill_m pkId=230", "row 0", "set e_corebilltype conm_salcontract", "click corebillnobtn");
        assertEquals(MobileListShowParameter.class, page().getFormShowParameter().getClass());
        assertEquals(Arrays.asList("SC-001"), rows("billno"), "SC-002 is fully received, SC-003 is another customer's");
        run("row 0", "click corebillentrybtn");
        assertEquals("cas_salcontract_m", form());
        // Confirming the row picker with nothing selected must raise no error and leave the picker
        // open.
        String out = run("click buttonap");
        assertFalse(out.contains("error:"), out);
        assertEquals("cas_salcontract_m", form(), "no row is selected yet");
        // Selection is zero-based: select 1 gives row sequence 2, whose entry id 6012 goes into
        // conbillentryid along with its material.
        run("select 1", "click buttonap");
        assertEquals("SC-001", value("e_corebillno"));
        assertEquals(2, value("e_corebillentryseq"));
        assertEquals(6012L, value("conbillentryid"));
        assertEquals("Aluminium bar", ((DynamicObject) value("e_material")).getString("name"));
    }

    @Test
    void picksASalesOrderRow() {
        // For sales orders the entry id lands in e_corebillentryid, not in the conbillentryid that
        // contracts fill.
        String out = run("open cas_claimbill_m pkId=230", "row 0", "set e_corebilltype sm_salorder", "click corebillnobtn",
                "row 0", "click corebillentrybtn", "click buttonap");
        assertFalse(out.contains("error:"), out);
        assertEquals("cas_salorder_m", form(), "no row is selected yet");
        run("select 0", "click buttonap");
        assertEquals("SO-001", value("e_corebillno"));
        assertEquals(1, value("e_corebillentryseq"));
        assertEquals(7011L, value("e_corebillentryid"));
        assertEquals("Steel plate", ((DynamicObject) value("e_material")).getString("name"));
    }

    @Test
    void remainingAmountFillsTheReceivable() {
        // The remaining amount sets the receivable to 1000; compareTo ignores scale, so 1000.00
        // also passes.
        run("open cas_claimbill_m pkId=230", "row 0", "click remainreamount");
        assertEquals(0, new BigDecimal("1000").compareTo((BigDecimal) value("e_receivableamt")));
        // With claimno cleared the button must leave the typed 123 unchanged and raise no error.
        String out = run("back", "set claimno null", "row 0", "set e_receivableamt 123", "click remainreamount");
        assertFalse(out.contains("error:"), out);
        assertEquals(0, new BigDecimal("123").compareTo((BigDecimal) value("e_receivableamt")));
    }

    @Test
    void typedNumbersAreChecked() {
        run("open cas_claimbill_m pkId=230", "row 0");
        // A number typed before its type is refused with a tip, and an unknown number is refused
        // and cleared.
        String out = run("set e_corebillno SC-001");
        assertTrue(out.contains("tip: 请先指定核心单据类型。"), out);
        out = run("set e_corebilltype sm_salorder", "set e_corebillno XX-999");
        assertTrue(out.contains("tip: 此核心单据编号对应的核心单据类型不存在。"), out);
        assertNull(value("e_corebillno"));
        // A valid order number and row sequence fill the entry id 7011 and the order's contract
        // number SC-001.
        run("set e_corebillno SO-001", "set e_corebillentryseq 1");
        assertEquals(7011L, value("e_corebillentryid"));
        assertEquals("SC-001", value("conbillnumber"));
        out = run("set e_corebillentryseq 9");
        assertTrue(out.contains("tip: 对应核心单据编号中不存在该行号。"), out);
    }

    @Test
    void amountsFollowTheOrganisationParameter() {
        // On bill 230 the actual amount is derived: 500 - 20 - 5 = 475.
        run("open cas_claimbill_m pkId=230", "row 0", "set e_receivableamt 500", "set e_discountamt 20", "set e_fee 5");
        assertEquals(0, new BigDecimal("475").compareTo((BigDecimal) value("e_actamt")));
        // Bill 210's organisation makes the actual amount the input and locks the receivable and
        // fee; the receivable then follows as 500 + 5 = 505.
        run("close", "close", "open cas_claimbill_m pkId=210", "row 0");
        String out = run("set e_receivableamt 1");
        assertTrue(out.contains("error: e_receivableamt cannot be edited here"), out);
        out = run("set e_fee 1");
        assertTrue(out.contains("error: e_fee cannot be edited here"), "its claim-centre bill adds the fee itself");
        run("set e_actamt 500", "set e_discountamt 5");
        assertEquals(0, new BigDecimal("505").compareTo((BigDecimal) value("e_receivableamt")));
    }

    @Test
    void anOrganisationWithATenantGetsTheCrossTenantList() {
        // Settlement organisation 102 has a tenant, so the number picker becomes a
        // CtsyMobileListShowParameter list showing SC-004, and choosing row 0 fills the number
        // without a row picker.
        run("open cas_claimbill_m pkId=230", "row 0", "set e_settleorg 102", "set e_corebilltype conm_salcontract", "click corebillnobtn");
        assertEquals(CtsyMobileListShowParameter.class, page().getFormShowParameter().getClass());
        assertEquals(Arrays.asList("SC-004"), rows("billno"));
        run("row 0");
        assertEquals("SC-004", value("e_corebillno"));
    }

    @Test
    void theMainTenantPicksByNumberOnly() throws IOException {
        // The tenant row is added to the sample data before the host starts, so it replaces the
        // host that @BeforeEach built; its tenanttype is "0" and its organisation is 100.
        startWith(data -> data.getJSONObject("data").getJSONArray("ctsy_tenant").add(JSONObject.parseObject(
                "{\"id\": 8002, \"tenantid\": \"tenant-main\", \"accountid\": 1, \"tenanttype\": \"0\", \"enable\": true, \"org\": 100}")));
        run("open cas_claimbill_m pkId=230", "row 0", "set e_corebilltype conm_salcontract");
        String out = run("set e_corebillno SC-001");
        // Here typing a number is refused outright; the number and the id 6001, held as text, come
        // only from the cross-tenant list.
        assertTrue(out.contains("error: e_corebillno cannot be edited here"), out);
        run("click corebillnobtn");
        assertEquals(CtsyMobileListShowParameter.class, page().getFormShowParameter().getClass());
        run("row 0");
        assertEquals("SC-001", value("e_corebillno"));
        assertEquals("6001", value("e_corebillid"));
    }
}
