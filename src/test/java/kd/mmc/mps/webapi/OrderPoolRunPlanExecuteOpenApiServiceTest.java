/*
 * Tests executeRunPlan against four run plans of organisations 100 and 200. It reads back the run
 * log that each successful call writes, to check which plan, organisation, orders and steps were
 * used. It also checks that invalid ids and failed plan lookups return an error and write no log.
 * Plan 11 has status C, is enabled and default, and has two steps. Plan 12 has status A. Plan 13
 * is a disabled default, and plan 14 is enabled but not the default.
 */
package kd.mmc.mps.webapi;

import static kd.mmc.mps.webapi.ApiTestSupport.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class OrderPoolRunPlanExecuteOpenApiServiceTest {

    @BeforeEach
    void load() {
        ApiTestSupport.load("""
                {"mps_orderpoolrunplan": [
                  {"id": 11, "createorg": {"id": 100}, "status": "C", "enable": "1", "isdefaultscheme": true,
                   "stepentry": [{"stepclass": "SortStep"}, {"stepclass": "AllocateStep"}]},
                  {"id": 12, "createorg": {"id": 100}, "status": "A", "enable": "1", "isdefaultscheme": true},
                  {"id": 13, "createorg": {"id": 200}, "status": "C", "enable": "0", "isdefaultscheme": true},
                  {"id": 14, "createorg": {"id": 200}, "status": "C", "enable": "1", "isdefaultscheme": false}
                ]}""");
    }

    /**
     * Asserts success first, so a failed call shows its whole JSON. Then reads the log whose id
     * the call returned.
     */
    private static DynamicObject runLog(JSONObject result) {
        assertTrue(result.getBooleanValue("status"), result.toJSONString());
        long id = result.getJSONObject("data").getLongValue("runlogId");
        return QueryServiceHelper.queryOne("mps_orderpool_runlog", "runplan,org,orderids,stepclasses",
                new QFilter("id", "=", id).toArray());
    }

    @Test
    void runsTheGivenPlanOnTheGivenOrdersAndSteps() {
        // Plan 12 has status A and still runs when named explicitly. The blanks around " 6 " are
        // trimmed.
        DynamicObject log = runLog(call("executeRunPlan", 1, 100,
                "{\"runPlanId\":\"12\",\"orderIds\":[\"5\",\" 6 \"],\"stepClasses\":[\"SortStep\"]}"));
        assertEquals(12L, log.getLong("runplan"));
        // The log's organisation is the signed-in organisation.
        assertEquals(100L, log.getLong("org"));
        // The order ids are stored joined with commas.
        assertEquals("5,6", log.getString("orderids"));
        assertEquals("SortStep", log.getString("stepclasses"));
    }

    @Test
    void withoutPlanRunsTheOrganisationsAuditedEnabledDefaultPlanWithAllSteps() {
        // An absent plan and a blank plan behave the same, as do missing and empty lists.
        for (String body : new String[] {"{}", "{\"runPlanId\":\"  \",\"orderIds\":[],\"stepClasses\":[]}"}) {
            DynamicObject log = runLog(call("executeRunPlan", 1, 100, body));
            assertEquals(11L, log.getLong("runplan"));
            // No orders are stored as an empty string.
            assertEquals("", log.getString("orderids"));
            // Without steps in the request, the default plan's stepentry is used, in entry order.
            assertEquals("SortStep,AllocateStep", log.getString("stepclasses"));
        }
    }

    @Test
    void rejectsIdsThatAreNotNonNegativeNumbersOfAtMost19Digits() {
        // The cases are: a non-digit character, a sign, 20 digits, a blank list element, and a
        // list with two bad elements.
        String[][] cases = {
            {"{\"runPlanId\":\"12a\"}", "runPlanId", "12a"},
            {"{\"runPlanId\":\"-1\"}", "runPlanId", "-1"},
            {"{\"runPlanId\":\"12345678901234567890\"}", "runPlanId", "12345678901234567890"},
            {"{\"orderIds\":[\"1\",\" \"]}", "orderIds", " "},
            {"{\"orderIds\":[\"1\",\"x2\",\"y\"]}", "orderIds", "x2"},
        };
        for (String[] c : cases) {
            JSONObject result = call("executeRunPlan", 1, 100, c[0]);
            // For the last case the message names x2, the first bad element, and not y.
            assertEquals("mps.420002", result.getString("errorCode"), c[0]);
            assertEquals("参数[" + c[1] + "]的值[" + c[2] + "]非法，请输入不超过19位的数字ID。", result.getString("message"));
        }
        // None of the rejected calls wrote a run log.
        assertEquals(0, QueryServiceHelper.query("mps_orderpool_runlog", "id", null).size());
    }

    @Test
    void answersTheServiceMessageWhenThereIsNoPlanToRun() {
        // Plan 99 does not exist.
        JSONObject unknown = call("executeRunPlan", 1, 100, "{\"runPlanId\":\"99\"}");
        assertEquals("mps.420003", unknown.getString("errorCode"));
        // The message names the requested id.
        assertTrue(unknown.getString("message").contains("99"), unknown.getString("message"));
        // Organisation 200 has a disabled default plan and an enabled plan that is not the default.
        JSONObject noDefault = call("executeRunPlan", 1, 200, "{}");
        assertEquals("mps.420003", noDefault.getString("errorCode"));
        // The message names the signed-in organisation.
        assertTrue(noDefault.getString("message").contains("200"), noDefault.getString("message"));
        // Neither failed lookup wrote a run log.
        assertEquals(0, QueryServiceHelper.query("mps_orderpool_runlog", "id", null).size());
    }
}
