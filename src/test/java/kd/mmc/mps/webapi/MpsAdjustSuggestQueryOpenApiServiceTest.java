/*
 * Tests the queryAdjustSuggest endpoint against one fixed data set. The data holds two plan
 * schemes of organisation 100, four calculation logs, the detail rows behind those logs, and the
 * users, material, supplier and purchase order that the answer displays. The tests fix several
 * things: which log a request resolves to, which detail rows survive the entry filters and how
 * they are numbered, how quantity, dates, supplier and purchaser are filled, and which error code
 * comes back for a missing grant, an empty body or an unresolved log. Every call goes through
 * ApiTestSupport.call, so all tests use the same gateway path and store.
 */
package kd.mmc.mps.webapi;

import static kd.mmc.mps.webapi.ApiTestSupport.call;
import static kd.mmc.mps.webapi.ApiTestSupport.column;
import static kd.mmc.mps.webapi.ApiTestSupport.items;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class MpsAdjustSuggestQueryOpenApiServiceTest {

    /**
     * Reloads the store before each test so that no call sees what another test changed. PLATFORM
     * grants only user 1, and only in organisation 100.
     */
    @BeforeEach
    void load() {
        // Scheme 9001 enables suggestion codes 0 and 1 for purchase orders (strategy S1) and code
        // 2 for pom_mftorder (strategy S2), and has no plan tags. Scheme 9002 carries tag 5 and
        // enables only code 1. MPS-2 is the latest status-A log of 9001; MPS-3 starts later but
        // has status B. Row E1 is the only row that carries every reference the display fields
        // need.
        ApiTestSupport.load("{" + ApiTestSupport.PLATFORM + """
                "bos_user": [{"id": 2, "name": "张计划"}, {"id": 3, "name": "李采购"}],
                "bd_material": [{"id": 1001, "number": "M-1", "name": "电机", "baseunit": {"id": 10}}],
                "bd_measureunits": [{"id": 10, "name": "个"}],
                "bd_supplier": [{"id": 501, "number": "S-1", "name": "供应商"}],
                "bd_tracknumber": [{"id": 601, "number": "T-1"}],
                "bd_project": [{"id": 801, "number": "P-1"}],
                "pm_purorderbill": [{"id": 3001, "supplier": {"id": 501}, "operator": {"id": 3}}],
                "mps_planprogram": [
                  {"id": 9001, "number": "901", "createorg": {"id": 100}, "plantags": [], "rearentryentity": [
                    {"entryentitytype": {"number": "pm_purorderbill"}, "resulttype": "0,1", "adjuststrategy": "S1"},
                    {"entryentitytype": {"number": "pom_mftorder"}, "resulttype": "2", "adjuststrategy": "S2"}]},
                  {"id": 9002, "number": "902", "createorg": {"id": 100}, "plantags": [{"fbasedataid": {"id": 5}}],
                   "rearentryentity": [{"entryentitytype": {"number": "pm_purorderbill"}, "resulttype": "1"}]}
                ],
                "mps_plancaculate_log": [
                  {"id": 1, "number": "MPS-1", "createorg": {"id": 100}, "plangram": {"id": 9001}, "calculatestatus": "A", "startdate": "2026-12-01 08:00:00"},
                  {"id": 2, "number": "MPS-2", "createorg": {"id": 100}, "plangram": {"id": 9001}, "calculatestatus": "A", "startdate": "2026-12-05 08:00:00"},
                  {"id": 3, "number": "MPS-3", "createorg": {"id": 100}, "plangram": {"id": 9001}, "calculatestatus": "B", "startdate": "2026-12-09 08:00:00"},
                  {"id": 4, "number": "MPS-4", "createorg": {"id": 100}, "plangram": {"id": 9002}, "calculatestatus": "A", "startdate": "2026-12-01 08:00:00"}
                ],
                "mps_calcdetail": [
                  {"id": 1, "caculatelog": "MPS-2", "entryentity": [
                    {"planmode": "C", "adjustsuggest": "建议延后", "supplybillf7": "pm_purorderbill", "supplybillno": "E1", "supplybillid": 3001,
                     "adjustqty": 0, "supplyqty": 50, "adjustdate": "2026-12-20", "supplydate": "2026-12-10", "material": {"id": 1001},
                     "supplyorg": {"id": 100}, "supplyoperator": {"id": 2}, "suptracknumber": {"id": 601}, "demandproject": {"id": 801}},
                    {"planmode": "C", "adjustsuggest": "建议取消", "specialmatadjusttype": "2", "supplybillf7": "pm_purorderbill", "supplybillno": "E2",
                     "supplybillid": 3001, "adjustqty": 0, "supplyqty": 20, "adjustdate": "2026-12-20"},
                    {"planmode": "C", "adjustsuggest": "建议提前", "supplybillf7": "pm_purorderbill", "supplybillno": "E3", "supplybillid": 3001},
                    {"planmode": "C", "adjustsuggest": "建议提前", "specialmatadjusttype": "2", "supplybillf7": "pom_mftorder", "supplybillno": "E4",
                     "supplybillid": 3101, "adjustqty": 0, "supplyqty": 40},
                    {"planmode": "C", "adjustsuggest": "不调整", "specialmatadjusttype": "0", "supplybillf7": "pm_purorderbill", "supplybillno": "E5"},
                    {"planmode": "C", "adjustsuggest": "不调整", "specialmatadjusttype": "1", "supplybillf7": "other", "supplybillno": "E6", "adjustqty": 7},
                    {"planmode": "C", "adjustsuggest": "建议延后", "copsupply": "1", "supplybillf7": "pm_purorderbill", "supplybillno": "E7"},
                    {"planmode": "C", "adjustsuggest": "建议延后", "supplantag": {"id": 5}, "supplybillf7": "pm_purorderbill", "supplybillno": "E8"},
                    {"planmode": "B", "adjustsuggest": "建议延后", "supplybillf7": "pm_purorderbill", "supplybillno": "E9"}
                  ]},
                  {"id": 2, "caculatelog": "MPS-4", "entryentity": [
                    {"planmode": "C", "adjustsuggest": "建议延后", "supplantag": {"id": 5}, "supplybillf7": "pm_purorderbill", "supplybillno": "F1"},
                    {"planmode": "C", "adjustsuggest": "建议延后", "supplybillf7": "pm_purorderbill", "supplybillno": "F2"}
                  ]},
                  {"id": 3, "caculatelog": "MPS-1", "entryentity": [
                    {"planmode": "C", "adjustsuggest": "建议延后", "supplybillf7": "pm_purorderbill", "supplybillno": "G1"}
                  ]}
                ]}""");
    }

    /**
     * No calcNumber and no scheme number, so the endpoint must pick a log by itself. It answers
     * MPS-2, the status-A log of scheme 9001 with the latest start date.
     */
    @Test
    void answersTheNewestFinishedRunOfTheDefaultSchemeWithDisplayValues() {
        // The organisation is named by number only; bos_org resolves ORG01 to 100.
        JSONObject result = call("queryAdjustSuggest", 1, 100, "{\"orgNumber\":\"ORG01\"}");
        assertEquals("MPS-2", result.getJSONObject("data").getString("calcNumber"));
        // The count is 4 because only E1, E2, E4 and E6 pass the entry filters traced in the next
        // test.
        assertEquals(4, result.getJSONObject("data").getIntValue("totalCount"));
        JSONObject first = items(result).getJSONObject(0);
        // entrySeq is the log number plus the row's 1-based position among the kept rows. E1 is
        // first, so it gets MPS-2-1.
        assertEquals("MPS-2-1", first.getString("entrySeq"));
        // The text 建议延后 maps to code 1, which S1's result list "0,1" accepts for purchase orders.
        assertEquals("1", first.getString("adjustSuggest"));
        // The strategy comes from the scheme entry whose bill type equals the row's supplybillf7.
        assertEquals("S1", first.getString("adjustStrategy"));
        // Each display value joins the number and the name with " | ".
        assertEquals("M-1 | 电机", first.getString("materialDisplay"));
        assertEquals("个", first.getString("baseUnitName"));
        assertEquals("ORG01 | 总部", first.getString("supplyOrgDisplay"));
        // The scheduler is the row's supplyoperator, looked up in bos_user.
        assertEquals("张计划", first.getString("schedulerName"));
        assertEquals("T-1", first.getString("trackNumber"));
        assertEquals("P-1", first.getString("reqProjectNumber"));
        // originDate comes from supplydate; suggestDate comes from adjustdate.
        assertEquals("2026-12-10", first.getString("originDate"));
        assertEquals("2026-12-20", first.getString("suggestDate"));
    }

    @Test
    void entryFiltersKeepAcceptedSuggestionsOnly() {
        // The log is named explicitly here, so these rows are the same MPS-2 rows the default
        // lookup found.
        JSONObject result = call("queryAdjustSuggest", 1, 100, "{\"calcNumber\":\"MPS-2\",\"orgId\":100}");
        // E3: code 2 not enabled for purchase orders; E5: no-adjust text without special type; E7: copsupply;
        // E8: a plan tag while the scheme has none; E9: planmode B.
        assertEquals(List.of("E1", "E2", "E4", "E6"), column(result, "billNo"));
        JSONArray items = items(result);
        // E2 is a cancel (建议取消), which maps to code 0 and is enabled by S1.
        assertEquals("0", items.getJSONObject(1).getString("adjustSuggest"));
        // E4 is an advance (建议提前), code 2, and it passes because its bill type pom_mftorder
        // enables result 2.
        assertEquals("2", items.getJSONObject(2).getString("adjustSuggest"));
        // A special-material row skips the bill type check and keeps the code of its text.
        assertEquals("3", items.getJSONObject(3).getString("adjustSuggest"));
        // E6 is the sixth row of the log but the fourth kept row, so its number is 4 and not 6.
        assertEquals("MPS-2-4", items.getJSONObject(3).getString("entrySeq"));
        // With plan tags configured, only rows carrying one of them pass.
        assertEquals(List.of("F1"), column(call("queryAdjustSuggest", 1, 100, "{\"orgId\":100,\"mpsSchemeNumber\":\"902\"}"), "billNo"));
    }

    /**
     * Reads the same four kept rows E1, E2, E4 and E6, in that order.
     */
    @Test
    void quantityFallsBackToSupplyQuantityAndPurchaseOrdersFillSupplierAndPurchaser() {
        // Item order follows the log's row order among the kept rows: E1, E2, E4, E6.
        JSONArray items = items(call("queryAdjustSuggest", 1, 100, "{\"calcNumber\":\"MPS-2\",\"orgId\":100}"));
        // E1 has adjustqty 0 and no special type, so its quantity falls back to supplyqty 50.
        assertEquals(new BigDecimal("50"), items.getJSONObject(0).getBigDecimal("qty"));
        // A cancel falls back whatever its special type, and leaves no suggested date.
        assertEquals(new BigDecimal("20"), items.getJSONObject(1).getBigDecimal("qty"));
        // E2 still has an adjustdate, yet the suggested date is left empty because E2 is a cancel.
        assertNull(items.getJSONObject(1).getString("suggestDate"));
        // Special type 2 that is not a cancel keeps 0.
        assertEquals(0, BigDecimal.ZERO.compareTo(items.getJSONObject(2).getBigDecimal("qty")));
        // E6 has a non-zero adjustqty of 7, and that value is kept as it is.
        assertEquals(new BigDecimal("7"), items.getJSONObject(3).getBigDecimal("qty"));
        // E1 and E2 both point to purchase order 3001. The supplier comes from that order's
        // supplier 501, and the purchaser from its operator 3.
        for (int i = 0; i < 2; i++) {
            assertEquals("501", items.getJSONObject(i).getString("supplierId"));
            assertEquals("S-1 | 供应商", items.getJSONObject(i).getString("supplierDisplay"));
            assertEquals("李采购", items.getJSONObject(i).getString("purchaserName"));
        }
        // E4 is a pom_mftorder row, so it gets no supplier.
        assertNull(items.getJSONObject(2).getString("supplierId"));
    }

    @Test
    void resolvesTheCalculationLogByNumberOrByOrganisationAndScheme() {
        // The surrounding blanks are trimmed before lookup. A given number may name an older log
        // than the newest one.
        assertEquals("MPS-1", call("queryAdjustSuggest", 1, 100, "{\"calcNumber\":\" MPS-1 \",\"orgId\":100}")
                .getJSONObject("data").getString("calcNumber"));
        // With only the organisation given, the answer is the same MPS-2 as in the first test.
        assertEquals("MPS-2", call("queryAdjustSuggest", 1, 100, "{\"orgId\":100}")
                .getJSONObject("data").getString("calcNumber"));
        // The number must belong to the resolved organisation; an unknown organisation falls back to 100000.
        String[] missing = {"{\"calcNumber\":\"MPS-1\",\"orgId\":200}", "{\"calcNumber\":\"MPS-1\"}",
            "{\"orgId\":100,\"mpsSchemeNumber\":\"999\"}", "{\"orgNumber\":\"NONE\"}"};
        // Each body fails with 410002. The cases are: a log of 100 requested under 200; a number
        // sent with no organisation at all; a scheme number that does not exist; and an
        // organisation number that does not exist.
        for (String body : missing) {
            assertEquals("mps.410002", call("queryAdjustSuggest", 1, 100, body).getString("errorCode"), body);
        }
    }

    @Test
    void checksPermissionBeforeTheParameter() {
        // User 2 has no grant, so the request is refused before the empty body is examined.
        JSONObject denied = call("queryAdjustSuggest", 2, 100, "");
        assertEquals("mps.410000", denied.getString("errorCode"));
        assertFalse(denied.getBooleanValue("status"));
        // User 1 is signed in to 200, where user 1 has no grant. The request is refused even
        // though the body names 100, so the check uses the signed-in organisation.
        assertEquals("mps.410000", call("queryAdjustSuggest", 1, 200, "{\"orgId\":100}").getString("errorCode"));
        // Once permission is granted, an empty body gives the parameter error 410001.
        assertEquals("mps.410001", call("queryAdjustSuggest", 1, 100, "").getString("errorCode"));
    }
}
