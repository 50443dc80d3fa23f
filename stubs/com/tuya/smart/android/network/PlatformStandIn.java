// Stand-in for the camera test platform's server (a host we cannot have): its programs and cases
// live in memory, put there by a test or try; Business requests are answered from them.
package com.tuya.smart.android.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlatformStandIn {

    public static final String PROGRAM_LIST = "autotest.program.list";
    public static final String CASE_LIST = "autotest.case.list";
    public static final String PROGRAM_DETAIL = "autotest.program.detail";
    public static final String CASE_DETAIL = "autotest.case.detail";

    private static final Map<String, JSONObject> CASES = new LinkedHashMap<>();
    private static final Map<String, JSONObject> PROGRAMS = new LinkedHashMap<>();
    private static String failMessage;

    static final class Failure extends Exception {
        Failure(String message) {
            super(message);
        }
    }

    private PlatformStandIn() {
    }

    /** Forgets every program and case; the server answers again. */
    public static synchronized void reset() {
        CASES.clear();
        PROGRAMS.clear();
        failMessage = null;
    }

    /** A case; steps is a JSON array such as [{"dpId":"150","value":true,"timeout":3000}]. */
    public static synchronized void addCase(String id, String name, String description, String steps) {
        JSONObject c = new JSONObject(true);
        c.put("identifier", id);
        c.put("name", name);
        c.put("description", description);
        c.put("steps", JSON.parseArray(steps));
        CASES.put(id, c);
    }

    /** A program of cases added before, run repeatCount rounds of repeatLinkCount runs each. */
    public static synchronized void addProgram(String id, String name, int repeatCount, int repeatLinkCount,
                                               String... caseIds) {
        for (String caseId : caseIds) {
            if (!CASES.containsKey(caseId)) {
                throw new IllegalArgumentException("no case " + caseId);
            }
        }
        JSONObject p = new JSONObject(true);
        p.put("identifier", id);
        p.put("name", name);
        p.put("repeatCount", repeatCount);
        p.put("repeatLinkCount", repeatLinkCount);
        p.put("caseIds", caseIds);
        PROGRAMS.put(id, p);
    }

    /** From now on every request fails with this message (the server is down). */
    public static synchronized void fail(String message) {
        failMessage = message;
    }

    static synchronized String answer(String api, Map<String, Object> params) throws Failure {
        if (failMessage != null) {
            throw new Failure(failMessage);
        }
        switch (api) {
            case PROGRAM_LIST: {
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject p : PROGRAMS.values()) {
                    JSONObject item = new JSONObject(true);
                    item.put("identifier", p.get("identifier"));
                    item.put("name", p.get("name"));
                    item.put("repeatCount", p.get("repeatCount"));
                    item.put("repeatLinkCount", p.get("repeatLinkCount"));
                    item.put("caseCount", ((String[]) p.get("caseIds")).length);
                    items.add(item);
                }
                return page(items, params).toJSONString();
            }
            case CASE_LIST: {
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject c : CASES.values()) {
                    JSONObject item = new JSONObject(true);
                    item.put("identifier", c.get("identifier"));
                    item.put("name", c.get("name"));
                    item.put("description", c.get("description"));
                    items.add(item);
                }
                return page(items, params).toJSONString();
            }
            case PROGRAM_DETAIL: {
                JSONObject p = PROGRAMS.get(String.valueOf(params.get("id")));
                if (p == null) {
                    throw new Failure("No program " + params.get("id"));
                }
                JSONObject detail = new JSONObject(true);
                detail.putAll(p);
                detail.remove("caseIds");
                JSONArray cases = new JSONArray();
                for (String caseId : (String[]) p.get("caseIds")) {
                    cases.add(CASES.get(caseId));
                }
                detail.put("cases", cases);
                return detail.toJSONString();
            }
            case CASE_DETAIL: {
                JSONObject c = CASES.get(String.valueOf(params.get("id")));
                if (c == null) {
                    throw new Failure("No case " + params.get("id"));
                }
                return c.toJSONString();
            }
            default:
                throw new Failure("Unknown request " + api);
        }
    }

    /** page is 1-based. */
    private static JSONObject page(List<JSONObject> items, Map<String, Object> params) {
        int size = Math.max(1, (Integer) params.get("size"));
        int from = Math.max(0, ((Integer) params.get("page") - 1) * size);
        JSONObject answer = new JSONObject(true);
        answer.put("datas", items.subList(Math.min(from, items.size()), Math.min(from + size, items.size())));
        return answer;
    }
}
