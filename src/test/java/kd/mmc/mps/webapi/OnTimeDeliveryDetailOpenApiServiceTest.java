/*
 * Tests queryInternalDetail and queryCustomerDetail. The requested organisation's default run plan
 * points to a second organisation. That organisation's enabled time standard supplies the on-time
 * setting, and its shipped orders are listed with an on-time flag and a period label. load writes
 * the setting into a template, so each test can vary the statistics period, the actual-date field
 * or the whole setting list. The assertions fix the order list, the header values, the on-time
 * rule, the period labels and the 4400xx error codes.
 */
package kd.mmc.mps.webapi;

import static kd.mmc.mps.webapi.ApiTestSupport.call;
import static kd.mmc.mps.webapi.ApiTestSupport.column;
import static kd.mmc.mps.webapi.ApiTestSupport.items;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

class OnTimeDeliveryDetailOpenApiServiceTest {

    /**
     * The first %s is the statistics period and the second is the field read as the actual date.
     * The baseline field is expectshipdate, with a tolerance of 2 days and a target rate of 95.
     */
    private static final String INTERNAL = "{\"stattype\": \"INTERNAL\", \"statperiod\": \"%s\", \"allowdevdays\": 2,"
            + " \"ontimetargetrate\": 95, \"actualnodefield\": \"%s\", \"onetimebasefield\": \"expectshipdate\"}";

    /** Orders of organisation 300, the organisation of organisation 100's default run plan. */
    private static void load(String ontimeset) {
        // Used as SO-3's business date, so SO-3 falls in the year's first month and first quarter.
        String yearStart = LocalDate.now().withDayOfYear(1).toString();
        // The three %s are organisation 300's setting list, organisation 400's fixed MONTH setting
        // (under a standard with enable "0") and SO-3's date. Plan 11 of user organisation 100
        // points to organisation 300, and plan 12 is simulated. User 2's only rule limits run
        // plans to id 99, which no plan has.
        ApiTestSupport.load("""
                {"mps_orderpoolrunplan": [
                   {"id": 11, "useorg": {"id": 100}, "org": {"id": 300}, "status": "C", "isdefaultscheme": true, "issimulatedcheme": false},
                   {"id": 12, "useorg": {"id": 200}, "org": {"id": 200}, "status": "C", "isdefaultscheme": true, "issimulatedcheme": true},
                   {"id": 13, "useorg": {"id": 400}, "org": {"id": 400}, "status": "C", "isdefaultscheme": true, "issimulatedcheme": false}],
                 "mps_datapermrule": [{"user": {"id": 2}, "entitynumber": "mps_orderpoolrunplan", "property": "id", "cp": "=", "value": 99}],
                 "mps_orderfulfilltime": [
                   {"createorg": {"id": 300}, "status": "C", "enable": "1", "mps_ontimeset": %s},
                   {"createorg": {"id": 400}, "status": "C", "enable": "0", "mps_ontimeset": [%s]}],
                 "mps_orderpoolmodel": [
                   {"orderno": "SO-1", "org": {"id": 300, "name": "总部"}, "orderstatus": {"id": 2356010399603717120, "name": "已发货"}, "bizdate": "today",
                    "expectshipdate": "2026-01-10 00:00:00", "actshipdate": "2026-01-12 23:00:00", "material": {"number": "M-1"}},
                   {"orderno": "SO-2", "org": {"id": 300}, "orderstatus": {"id": 2356010399603717120}, "bizdate": "today",
                    "expectshipdate": "2026-01-10 00:00:00", "actshipdate": "2026-01-13 00:00:00"},
                   {"orderno": "SO-3", "org": {"id": 300}, "orderstatus": {"id": 2356010399603717120}, "bizdate": "%s",
                    "expectshipdate": "2026-01-10 00:00:00", "actshipdate": "2026-01-08 00:00:00"},
                   {"orderno": "SO-4", "org": {"id": 300}, "orderstatus": {"id": 2356010399603717120}, "bizdate": "today",
                    "expectshipdate": "2026-01-10 00:00:00"},
                   {"orderno": "SO-5", "org": {"id": 300}, "orderstatus": {"id": 2356010399603717120}, "bizdate": "today-400"},
                   {"orderno": "SO-6", "org": {"id": 300}, "orderstatus": {"id": 1}, "bizdate": "today"},
                   {"orderno": "SO-7", "org": {"id": 100}, "orderstatus": {"id": 2356010399603717120}, "bizdate": "today"}]
                }""".formatted(ontimeset, INTERNAL.formatted("MONTH", "actshipdate"), yearStart));
    }

    @Test
    void answersTheShippedOrdersOfThePlansOrganisationWithTheirOnTimeFlag() {
        load("[" + INTERNAL.formatted("MONTH", "actshipdate") + "]");
        // The body is empty, so the plan is found from the signed-in organisation 100.
        JSONObject result = call("queryInternalDetail", 1, 100, "{}");
        JSONObject data = result.getJSONObject("data");
        assertEquals("INTERNAL", data.getString("statType"));
        assertEquals(2, data.getIntValue("allowDevDays"));
        assertEquals(95, data.getIntValue("targetRate"));
        // SO-5 has an older business date, SO-6 has another order status id and SO-7 belongs to
        // organisation 100, so none of them is listed.
        assertEquals(List.of("SO-1", "SO-2", "SO-3", "SO-4"), column(result, "orderNo"));
        JSONObject first = items(result).getJSONObject(0);
        // Only SO-1 carries an organisation name and a material number.
        assertEquals("总部", first.getString("orgName"));
        assertEquals("M-1", first.getString("materialNumber"));
        // The actual date is read from the field named by actualnodefield; the baseline date is
        // read from expectshipdate.
        assertEquals("2026-01-12 23:00:00", first.getString("actualDate"));
        assertEquals("2026-01-10 00:00:00", first.getString("baselineDate"));
    }

    @Test
    void onTimeWithinTheAllowedDaysEitherWayAndNeverWithoutADate() {
        // The signed-in organisation is 0 and the body's orgId is 100, yet plan 11 is still
        // reached, so a non-zero orgId in the body is used.
        load("[" + INTERNAL.formatted("MONTH", "actshipdate") + "]");
        // 2 days 23 hours late counts as 2 days; 3 days late is not on time; 2 days early is; no actual date is not.
        assertEquals(List.of("是", "否", "是", "否"), column(call("queryInternalDetail", 1, 0, "{\"orgId\":100}"), "onTimeDelivery"));
    }

    @Test
    void labelsMonthlyQuarterlyAndYearlyPeriodsOfTheLastTwelveMonths() {
        LocalDate today = LocalDate.now();
        // Month labels use the last two digits of the year.
        String yy = String.valueOf(today.getYear() % 100);
        // The second column is the label for orders dated today, and the third is SO-3's label.
        // For a quarter the number is (month - 1) / 3 + 1; in month 8 that is 7 / 3 + 1 = 3,
        // giving Q3.
        String[][] cases = {
            {"MONTH", yy + "年" + today.getMonthValue() + "月", yy + "年1月"},
            {"QUARTER", today.getYear() + "Q" + ((today.getMonthValue() - 1) / 3 + 1), today.getYear() + "Q1"},
            {"YEAR", String.valueOf(today.getYear()), String.valueOf(today.getYear())},
        };
        for (String[] c : cases) {
            load("[" + INTERNAL.formatted(c[0], "actshipdate") + "]");
            JSONObject result = call("queryInternalDetail", 1, 100, "{}");
            // SO-3 is third in the order list, so only that position expects the start-of-year
            // label.
            assertEquals(List.of(c[1], c[1], c[2], c[1]), column(result, "periodLabel"), c[0]);
        }
    }

    @Test
    void failsWhenThePlanOrTheTimeStandardOrItsSettingIsMissing() {
        load("[" + INTERNAL.formatted("MONTH", "actshipdate") + "]");
        // Both the body and the signed-in organisation are 0, so no organisation can be chosen.
        assertEquals("mps.440001", call("queryInternalDetail", 1, 0, "{\"orgId\":0}").getString("errorCode"));
        // Organisation 200 has only a simulated plan; user 2 sees no run plan at all.
        assertEquals("mps.440002", call("queryInternalDetail", 1, 200, "{}").getString("errorCode"));
        // User 2's data-permission filter matches no run plan.
        assertEquals("mps.440002", call("queryInternalDetail", 2, 100, "{}").getString("errorCode"));
        // Organisation 400's time standard is not enabled.
        assertEquals("mps.440003", call("queryInternalDetail", 1, 400, "{}").getString("errorCode"));
        // Organisation 300's settings hold only an INTERNAL entry, so the customer query finds no
        // setting of its type.
        assertEquals("mps.440005", call("queryCustomerDetail", 1, 100, "{}").getString("errorCode"));
        // Reloads the data with an empty setting list for organisation 300.
        load("[]");
        // The time standard is found, but its setting list is empty.
        assertEquals("mps.440004", call("queryInternalDetail", 1, 100, "{}").getString("errorCode"));
        // Reloads the data with a blank actual-date field in the setting.
        load("[" + INTERNAL.formatted("MONTH", " ") + "]");
        // The setting exists but names no actual-date field.
        assertEquals("mps.440006", call("queryInternalDetail", 1, 100, "{}").getString("errorCode"));
    }
}
