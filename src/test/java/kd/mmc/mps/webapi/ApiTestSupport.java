package kd.mmc.mps.webapi;

import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.openapi.OpenApiGateway;
import kd.bos.orm.DataStore;

/**
 * Loads a data set into the store and calls endpoints the way the gateway start does.
 */
final class ApiTestSupport {

    /** The mps app and the query grant on the plan workbench of user 1 in organisation 100. */
    static final String PLATFORM = """
            "bos_app": [{"id": "mpsapp", "number": "mps"}],
            "bos_permission": [{"id": 1, "user": {"id": 1}, "org": {"id": 100}, "app": "mpsapp",
                                "form": "mps_planworkbench", "permitem": "47156aff000000ac"}],
            "bos_org": [{"id": 100, "number": "ORG01", "name": "总部"}, {"id": 200, "number": "ORG02", "name": "分厂"}],
            """;

    private ApiTestSupport() {}

    static void load(String json) {
        DataStore.loadJson(json);
    }

    static JSONObject call(String endpoint, long userId, long orgId, String body) {
        try {
            return JSON.parseObject(OpenApiGateway.handle("/mps/" + endpoint, userId, orgId, body));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static JSONArray items(JSONObject result) {
        return result.getJSONObject("data").getJSONArray("items");
    }

    /** One field of every item, as text. */
    static List<String> column(JSONObject result, String key) {
        return items(result).stream().map(i -> ((JSONObject) i).getString(key)).collect(Collectors.toList());
    }
}
