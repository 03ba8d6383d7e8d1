/*
 * Stand-in for the host platform's open-API gateway, the start of this module:
 * main(dataFile, port) loads the in-memory store and listens on 127.0.0.1:port. A POST to
 * /{ApiController value}/{ApiPostMapping value} has its JSON body parsed into the method's
 * parameter type, the signed-in user and organisation taken from the X-User-Id and X-Org-Id
 * headers, and the CustomApiResult written back as JSON, dates as text. Any other request
 * answers 404.
 */
package kd.bos.openapi;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.context.RequestContext;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.orm.DataStore;
import kd.mmc.mps.webapi.MpsAdjustSuggestQueryOpenApiService;
import kd.mmc.mps.webapi.MpsExceptionDetailRptOpenApiService;
import kd.mmc.mps.webapi.OnTimeDeliveryDetailOpenApiService;
import kd.mmc.mps.webapi.OrderPoolRunPlanExecuteOpenApiService;
import kd.mmc.mps.webapi.OrderPromiseAnalysisQueryOpenApiService;

public final class OpenApiGateway {

    public static final String USER_HEADER = "X-User-Id";
    public static final String ORG_HEADER = "X-Org-Id";

    private static final Class<?>[] CONTROLLERS = {
            MpsAdjustSuggestQueryOpenApiService.class,
            MpsExceptionDetailRptOpenApiService.class,
            OnTimeDeliveryDetailOpenApiService.class,
            OrderPoolRunPlanExecuteOpenApiService.class,
            OrderPromiseAnalysisQueryOpenApiService.class
    };

    private static final Map<String, Method> ROUTES = new HashMap<>();

    static {
        for (Class<?> controller : CONTROLLERS) {
            String prefix = "/" + controller.getAnnotation(ApiController.class).value() + "/";
            for (Method method : controller.getMethods()) {
                ApiPostMapping mapping = method.getAnnotation(ApiPostMapping.class);
                if (mapping != null) {
                    ROUTES.put(prefix + mapping.value(), method);
                }
            }
        }
    }

    private OpenApiGateway() {}

    public static void main(String[] args) throws IOException {
        DataStore.load(Paths.get(args[0]));
        int port = Integer.parseInt(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", OpenApiGateway::serve);
        server.start();
        System.err.println("open API gateway listening on http://127.0.0.1:" + port + " with " + args[0]);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String json;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            json = "POST".equals(exchange.getRequestMethod())
                    ? handle(exchange.getRequestURI().getPath(), header(exchange, USER_HEADER),
                            header(exchange, ORG_HEADER), body)
                    : null;
            if (json == null) {
                status = 404;
                json = "{\"message\":\"not found\"}";
            }
        } catch (Exception e) {
            status = 500;
            json = JSON.toJSONString(Collections.singletonMap("message", String.valueOf(e)));
        }
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * The user and organisation come from plain headers here, a missing or blank one giving 0,
     * whereas the platform gateway takes the caller from its access token.
     */
    private static long header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null || value.trim().isEmpty() ? 0L : Long.parseLong(value.trim());
    }

    /**
     * Calls the endpoint at path as the given user and organisation and gives its result as JSON,
     * or null when no endpoint has that path.
     */
    public static String handle(String path, long userId, long orgId, String body) throws ReflectiveOperationException {
        Method method = ROUTES.get(path);
        if (method == null) {
            return null;
        }
        RequestContext context = RequestContext.get();
        context.setCurrUserId(userId);
        context.setOrgId(orgId);
        Object param = JSON.parseObject(body, method.getParameterTypes()[0]);
        Object controller = method.getDeclaringClass().getDeclaredConstructor().newInstance();
        return JSON.toJSONString(method.invoke(controller, param), SerializerFeature.WriteDateUseDateFormat);
    }
}
