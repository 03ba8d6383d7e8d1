/*
 * Tests queryExceptionDetail against two logs: EX-1 of organisation 100 with four detail rows, and
 * EX-2 of organisation 200 with one row. Both organisations have exception rules; grants go to
 * user 1 in 100 and 200 and to user 3 in 100. The tests fix how a row's comma-separated exception
 * numbers and its CRLF-separated messages are paired into items, how equal items merge with a
 * count, how each item gets its light, description and priority from the rules of the log's
 * organisation, which request fields narrow the list, and which 4000xx code each failure returns.
 */
package kd.mmc.mps.webapi;

import static kd.mmc.mps.webapi.ApiTestSupport.call;
import static kd.mmc.mps.webapi.ApiTestSupport.items;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.mmc.mps.common.enums.ExceptionInfo;

class MpsExceptionDetailRptOpenApiServiceTest {

    @BeforeEach
    void load() {
        // The placeholder N113 is replaced with the localized name of code 113, so row 2's second
        // message equals that name and pairs with 113. Inside the text block, \\r\\n becomes the
        // JSON escape for CRLF, which the messages are split on.
        ApiTestSupport.load(("{" + ApiTestSupport.PLATFORM + """
                "bos_permission": [
                  {"user": {"id": 1}, "org": {"id": 100}, "app": "mpsapp", "form": "mps_planworkbench", "permitem": "47156aff000000ac"},
                  {"user": {"id": 1}, "org": {"id": 200}, "app": "mpsapp", "form": "mps_planworkbench", "permitem": "47156aff000000ac"},
                  {"user": {"id": 3}, "org": {"id": 100}, "app": "mpsapp", "form": "mps_planworkbench", "permitem": "47156aff000000ac"}],
                "bos_user": [{"id": 2, "name": "张计划"}],
                "bd_material": [{"id": 1001, "number": "M-1", "name": "电机"}, {"id": 1002, "number": "M-2", "name": "轴承"}],
                "mps_planprogram": [{"id": 9001, "number": "901", "createorg": {"id": 200}}],
                "mps_plancaculate_log": [
                  {"id": 1, "number": "EX-1", "createorg": {"id": 100}, "calculatestatus": "A"},
                  {"id": 2, "number": "EX-2", "createorg": {"id": 200}, "plangram": {"id": 9001}, "calculatestatus": "A"}],
                "mps_exceptionrule": [
                  {"createorg": {"id": 100}, "number": "88", "isredlight": true, "isyellowlight": false, "description": "D88", "priority": "1"},
                  {"createorg": {"id": 100}, "number": "90", "isredlight": false, "isyellowlight": true, "description": "D90", "priority": "2"},
                  {"createorg": {"id": 100}, "number": "101", "isredlight": false, "isyellowlight": false, "description": "D101", "priority": "3"},
                  {"createorg": {"id": 200}, "number": "88", "isredlight": false, "isyellowlight": true, "description": "O88", "priority": "9"}],
                "mps_calcdetail": [
                  {"caculatelog": "EX-1", "entryentity": [
                    {"id": 1, "planmode": "C", "material": {"id": 1001}, "requireoperator": {"id": 2},
                     "exceptionnumber": "88,113,90", "exception": "A88\\r\\nA90", "sexpnumber": "101", "sexpmsg": "S101"},
                    {"id": 2, "planmode": "C", "material": {"id": 1002}, "materialattr": "10040",
                     "exceptionnumber": "88,113,90", "exception": "A88\\r\\nN113"},
                    {"id": 3, "planmode": "", "material": {"id": 1001}, "requireoperator": {"id": 2},
                     "exceptionnumber": "88,101,90", "exception": "A88\\r\\nX\\r\\nA90", "sexpnumber": "101", "sexpmsg": "S101"},
                    {"id": 4, "planmode": "B", "material": {"id": 1001}, "exceptionnumber": "88", "exception": "A88"}]},
                  {"caculatelog": "EX-2", "entryentity": [
                    {"id": 5, "planmode": "C", "material": {"id": 1001}, "exceptionnumber": "88", "exception": "A88"}]}
                ]}""").replace("N113", ExceptionInfo.CODE_113.getName()));
    }

    /**
     * Builds one key per item, so a single list comparison pins the item order, the pairing of
     * message to number, the light and the merged count.
     */
    private static List<String> keys(JSONObject result) {
        return items(result).stream().map(o -> (JSONObject) o)
                .map(i -> i.getString("type") + "/" + i.getString("materialId") + "/" + i.getString("exceptionNumber")
                        + "/" + i.getString("exception") + "/" + i.getString("light") + "/" + i.getIntValue("count"))
                .collect(Collectors.toList());
    }

    @Test
    void listsTheExceptionsOfTheRunWithRulesAndDisplayValues() {
        // Organisation 100 owns EX-1, so the rules used here are organisation 100's.
        JSONObject result = call("queryExceptionDetail", 1, 100, "{\"calcNumber\":\"EX-1\",\"orgId\":100}");
        assertEquals("EX-1", result.getJSONObject("data").getString("calcNumber"));
        // There are seven items: six demand-side B items and one A item, as traced in the next
        // test.
        assertEquals(7, result.getJSONObject("data").getIntValue("totalCount"));
        JSONObject first = items(result).getJSONObject(0);
        assertEquals("M-1 | 电机", first.getString("materialDisplay"));
        // The operator name comes from the row's requireoperator through bos_user.
        assertEquals("张计划", first.getString("operatorName"));
        // Rule 88 of organisation 100 supplies this description and priority.
        assertEquals("D88", first.getString("description"));
        assertEquals("1", first.getString("priority"));
    }

    @Test
    void splitsNumbersAndMessagesAligning113AndMergesEqualItemsDemandFirst() {
        // Rule 88 is red, rule 90 is yellow, rule 101 has neither flag and so is green, and 113
        // has no rule, so its light is empty. Row 1 (numbers 88,113,90; messages A88 and A90)
        // pairs 88 with A88 and 90 with A90, and 113 gets a blank. Row 2's N113 pairs with 113,
        // and its 90 gets the blank. Row 4 has planmode B and yields nothing. Row 3 adds no A
        // item. B items come first, each material's numbers in row order, and the A item comes
        // last.
        String n113 = ExceptionInfo.CODE_113.getName();
        // Entry 3 has a blank planmode, so only its 88 and 90 are kept, and they merge with entry 1's.
        assertEquals(List.of("B/1001/88/A88/red/2", "B/1001/113/ //1", "B/1001/90/A90/yellow/2",
                "B/1002/88/A88/red/1", "B/1002/113/" + n113 + "//1", "B/1002/90/ /yellow/1",
                "A/1001/101/S101/green/1"),
                keys(call("queryExceptionDetail", 1, 100, "{\"calcNumber\":\"EX-1\",\"orgId\":100}")));
    }

    @Test
    void filtersByLightAndByEntryFields() {
        // The light list is split on commas and trimmed. Red and yellow drop both 113 items, whose
        // light is empty, and the green A item.
        assertEquals(List.of("B/1001/88/A88/red/2", "B/1001/90/A90/yellow/2", "B/1002/88/A88/red/1", "B/1002/90/ /yellow/1"),
                keys(call("queryExceptionDetail", 1, 100, "{\"calcNumber\":\"EX-1\",\"orgId\":100,\"light\":\"red, yellow\"}")));
        // Only the A item is green.
        assertEquals(List.of("A/1001/101/S101/green/1"),
                keys(call("queryExceptionDetail", 1, 100, "{\"calcNumber\":\"EX-1\",\"orgId\":100,\"light\":\"green\"}")));
        // Only row 2 has material 1002, so only its three B items remain.
        assertEquals(3, items(call("queryExceptionDetail", 1, 100,
                "{\"calcNumber\":\"EX-1\",\"orgId\":100,\"materialIds\":[1002]}")).size());
        // Only row 2 has material attribute 10040, so the same three items remain.
        assertEquals(3, items(call("queryExceptionDetail", 1, 100,
                "{\"calcNumber\":\"EX-1\",\"orgId\":100,\"materialAttrs\":[\"10040\"]}")).size());
        // The blank after the comma in "3, " is ignored. Row 3 alone yields its 88 and 90, each
        // with count 1, and no A item.
        assertEquals(List.of("B/1001/88/A88/red/1", "B/1001/90/A90/yellow/1"),
                keys(call("queryExceptionDetail", 1, 100, "{\"calcNumber\":\"EX-1\",\"orgId\":100,\"exRowIds\":\"3, \"}")));
    }

    @Test
    void takesRulesFromTheLogsOrganisationAndNeedsPermissionInBothOrganisations() {
        // Found by organisation and default scheme; the rule dictionary is organisation 200's.
        JSONObject other = call("queryExceptionDetail", 1, 100, "{\"orgNumber\":\"ORG02\"}");
        // The user is signed in to 100 and holds grants in both 100 and 200, so EX-2 is reachable.
        // Its 88 is yellow, as organisation 200's rule 88 says.
        assertEquals(List.of("B/1001/88/A88/yellow/1"), keys(other));
        // User 3 holds a grant only in 100, so EX-2 of 200 is refused.
        assertEquals("mps.400000", call("queryExceptionDetail", 3, 100, "{\"calcNumber\":\"EX-2\",\"orgId\":200}").getString("errorCode"));
        // Organisation 300 has no grant for user 1, so the request is refused although the body
        // names 100.
        assertEquals("mps.400000", call("queryExceptionDetail", 1, 300, "{\"calcNumber\":\"EX-1\",\"orgId\":100}").getString("errorCode"));
        // An empty body with permission gives 400001.
        assertEquals("mps.400001", call("queryExceptionDetail", 1, 100, "").getString("errorCode"));
        // A log number that organisation 100 does not have gives 400002.
        assertEquals("mps.400002", call("queryExceptionDetail", 1, 100, "{\"calcNumber\":\"EX-9\",\"orgId\":100}").getString("errorCode"));
    }
}
