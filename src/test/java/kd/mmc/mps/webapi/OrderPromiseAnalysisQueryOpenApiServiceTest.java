/*
 * Exercises the queryPromiseAnalysis endpoint against a small fixture of order pool records, a
 * data permission rule, run plans, assessment run logs and their material details, loaded again
 * before each test. Each test calls with the endpoint name, a second number that the permission
 * test treats as the user, a third that the organisation test treats as the context organisation,
 * and a JSON body. It then reads the errorCode, or reads the per-order results through items. The
 * fixture forms a chain: an organisation's default run plan names assessment scheme 45, logs of
 * that scheme are matched by plangram, and the chosen log's material details give each order's
 * shortage rows.
 */
package kd.mmc.mps.webapi;

import static kd.mmc.mps.webapi.ApiTestSupport.call;
import static kd.mmc.mps.webapi.ApiTestSupport.items;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

class OrderPromiseAnalysisQueryOpenApiServiceTest {

    @BeforeEach
    void load() {
        // Run log 462 holds entries for orders 2001, 2002 and 2003, though no order 2003 exists,
        // and 461 holds an older entry for 2001. Log 463 is the newest for scheme 45 but has
        // calculatestatus B. The tests expect 462's rows, so the newest status-A log is the one
        // read.
        ApiTestSupport.load("""
                {"mps_orderpoolmodel": [
                   {"id": 2001, "orderno": "SO-1", "reqorg": {"id": 100, "number": "ORG01", "name": "总部"}, "orderqty": 10,
                    "planfinishdate": "2026-12-20"},
                   {"id": 2002, "orderno": "SO-2", "reqorg": {"id": 200, "number": "ORG02", "name": "分厂"}}],
                 "mps_datapermrule": [{"user": {"id": 2}, "entitynumber": "mps_orderpoolmodel", "property": "reqorg", "cp": "=", "value": 200}],
                 "mps_orderpoolrunplan": [
                   {"id": 11, "createorg": {"id": 100}, "status": "C", "enable": "1", "isdefaultscheme": true,
                    "promisepentry": [{"materialassplan": {"id": 45}}]},
                   {"id": 12, "createorg": {"id": 200}, "status": "C", "enable": "1", "isdefaultscheme": true, "promisepentry": []}],
                 "mrp_assmaterial_log": [
                   {"id": 461, "plangram": {"id": 45}, "calculatestatus": "A", "createtime": "2026-12-10 10:00:00"},
                   {"id": 462, "plangram": {"id": 45}, "calculatestatus": "A", "createtime": "2026-12-12 10:00:00"},
                   {"id": 463, "plangram": {"id": 45}, "calculatestatus": "B", "createtime": "2026-12-14 10:00:00"}],
                 "mrp_materialdetail_before": [
                   {"runlog": {"id": 462}, "entryentity": [
                     {"billid": "2001", "reqsourcebillno": "SRC-1", "subentryentity": [
                       {"creqsourcebillno": "SRC-1", "cisshortage": "A", "cmaterial": {"id": 1002, "number": "M-2", "name": "轴承"},
                        "cshortageqty": 40, "crequiredate": "2026-12-15", "crequireorg": {"id": 100}},
                       {"creqsourcebillno": "SRC-1", "cisshortage": "B", "cmaterial": {"id": 1004}},
                       {"creqsourcebillno": "SRC-9", "cisshortage": "A", "cmaterial": {"id": 1005}}]},
                     {"billid": "2002", "reqsourcebillno": "SRC-2", "subentryentity": [
                       {"creqsourcebillno": "SRC-2", "cisshortage": "A", "cmaterial": {"id": 1006}}]},
                     {"billid": "2003", "reqsourcebillno": "SRC-3", "subentryentity": [
                       {"creqsourcebillno": "SRC-1", "cisshortage": "A", "cmaterial": {"id": 1003, "number": "M-3"}}]}]},
                   {"runlog": {"id": 461}, "entryentity": [
                     {"billid": "2001", "reqsourcebillno": "SRC-0", "subentryentity": [
                       {"creqsourcebillno": "SRC-0", "cisshortage": "A", "cmaterial": {"id": 1009}}]}]}]
                }""");
    }

    /**
     * Gives the materialId of each shortage row of the chosen result in the order answered, so
     * assertions check both membership and order, for example [1002, 1003] for order 2001.
     */
    private static List<Long> shortage(JSONObject result, int item) {
        return items(result).getJSONObject(item).getJSONArray("shortageMaterials").stream()
                .map(m -> ((JSONObject) m).getLong("materialId")).collect(Collectors.toList());
    }

    @Test
    void answersHeadersAndShortageMaterialsOfTheNewestFinishedRun() {
        // Organisation 100 selects plan 11, whose scheme 45 has logs 461, 462 and 463; the header
        // and shortage values below come from order 2001 and run 462.
        JSONObject result = call("queryPromiseAnalysis", 1, 100, "{\"orderPoolIds\":[\"2001\"]}");
        JSONObject item = items(result).getJSONObject(0);
        assertEquals(2001L, item.getLongValue("orderPoolId"));
        JSONObject header = item.getJSONObject("headerFields");
        assertEquals("SO-1", header.getString("orderno"));
        assertEquals(100L, header.getLongValue("reqorgid"));
        assertEquals("总部", header.getString("reqorgname"));
        // The fixture holds a bare date, and the answer writes it with a midnight time, so
        // 2026-12-20 becomes 2026-12-20 00:00:00.
        assertEquals("2026-12-20 00:00:00", header.getString("planfinishdate"));
        // Index 0 is material 1002, the first sub-entry of entry 2001 in run 462; its quantity 40,
        // date and requiring organisation come from that sub-entry's c-prefixed fields.
        JSONObject first = item.getJSONArray("shortageMaterials").getJSONObject(0);
        assertEquals("M-2", first.getString("materialNumber"));
        assertEquals(40, first.getIntValue("shortageQty"));
        assertEquals("2026-12-15 00:00:00", first.getString("requireDate"));
        assertEquals(100L, first.getLongValue("requireOrgId"));
    }

    /**
     * Run 462's entry for order 2001 carries SRC-1, and 1002 and 1003 are the status-A sub-entries
     * with SRC-1 in that run, expected in entry order.
     */
    @Test
    void shortageTakesTheOrdersSourceNumbersThenEveryShortageSubEntryCarryingThem() {
        // 1003 sits under another order's entry with the same source number; 1004 is no shortage;
        // 1005 has another source number; 1009 belongs to an older run.
        assertEquals(List.of(1002L, 1003L), shortage(call("queryPromiseAnalysis", 1, 100, "{\"orderPoolIds\":[\"2001\"]}"), 0));
    }

    @Test
    void validatesTheIds() {
        // Holds 701 copies of an existing id. They still fail with mps.430002, so the count is
        // judged on the list as sent, duplicates included.
        String tooMany = JSON.toJSONString(Collections.singletonMap("orderPoolIds", Collections.nCopies(701, "2001")));
        // A missing or empty list gives mps.430001, and a non-numeric or negative id gives
        // mps.430004 even beside a valid one. An id with no order gives mps.430003.
        String[][] cases = {{"{}", "mps.430001"}, {"{\"orderPoolIds\":[]}", "mps.430001"}, {tooMany, "mps.430002"},
            {"{\"orderPoolIds\":[\"2001\",\"abc\"]}", "mps.430004"}, {"{\"orderPoolIds\":[\"-5\"]}", "mps.430004"},
            {"{\"orderPoolIds\":[\"9999\"]}", "mps.430003"}};
        for (String[] c : cases) {
            // The request body is the assertion message, so a failing case names its own input.
            assertEquals(c[1], call("queryPromiseAnalysis", 1, 100, c[0]).getString("errorCode"), c[0]);
        }
        // The message quotes the offending id, here abc, inside the brackets.
        assertEquals("订单履约单ID[abc]非法，请输入不超过19位的数字ID。",
                call("queryPromiseAnalysis", 1, 100, "{\"orderPoolIds\":[\"abc\"]}").getString("message"));
        // Padded ids are accepted and ids without an order are dropped.
        assertEquals(1, items(call("queryPromiseAnalysis", 1, 100, "{\"orderPoolIds\":[\" 2001 \",\"9999\"]}")).size());
    }

    @Test
    void dataPermissionNarrowsTheRequestedOrders() {
        // User 2 is the user of the mps_datapermrule row that allows only reqorg 200, so of orders
        // 2001 (reqorg 100) and 2002 (reqorg 200) only 2002 is answered.
        JSONObject result = call("queryPromiseAnalysis", 2, 100, "{\"orderPoolIds\":[\"2001\",\"2002\"]}");
        assertEquals(1, items(result).size());
        assertEquals(2002L, items(result).getJSONObject(0).getLongValue("orderPoolId"));
        // When permission removes every requested order, the call fails with the same mps.430003
        // as an unknown id instead of answering an empty list.
        assertEquals("mps.430003", call("queryPromiseAnalysis", 2, 100, "{\"orderPoolIds\":[\"2001\"]}").getString("errorCode"));
    }

    @Test
    void runLogComesFromTheContextOrganisationElseTheFirstOrdersDemandOrganisation() {
        // Without a context organisation the first order's reqorg picks the plan.
        assertEquals(List.of(1002L, 1003L), shortage(call("queryPromiseAnalysis", 1, 0, "{\"orderPoolIds\":[\"2001\"]}"), 0));
        // Context organisation 100 wins over order 2002's own reqorg 200, so plan 11 and run 462
        // are read, where entry 2002 carries SRC-2 and hence material 1006.
        assertEquals(List.of(1006L), shortage(call("queryPromiseAnalysis", 1, 100, "{\"orderPoolIds\":[\"2002\"]}"), 0));
        // Organisation 200's plan has no assessment scheme, and organisation 300 has no plan.
        assertEquals(List.of(), shortage(call("queryPromiseAnalysis", 1, 0, "{\"orderPoolIds\":[\"2002\"]}"), 0));
        // Organisation 300 has no run plan, yet order 2001 is still answered, with an empty
        // shortage list rather than an error.
        assertEquals(List.of(), shortage(call("queryPromiseAnalysis", 1, 300, "{\"orderPoolIds\":[\"2001\"]}"), 0));
    }
}
