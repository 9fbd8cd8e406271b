/*
 * Parses a response whose keys are code, result and message into an AbstractResult. A response is
 * successful only when code equals 1. On success with a target class, result becomes a page plus a
 * list, a single object or a list, depending on its shape and on listArrayName. On failure, the
 * raw code and the message, or a default text, are stored. A parse error turns the result into a
 * failure with the default code and text. handleResponse only casts the raw response.
 */
package com.lorneza.app.core.api.rx;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.parser.JSONParserException;
import mobi.brisatia.mobile.parser.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class CrmApiResult<T> extends AbstractResult {

    public final static String DATA = "result";
    public final static String STATUS = "code";
    public final static String MESSAGE = "message";
    public final static String PAGE = "pageinfo";
    public final static int SUCCESS_CODE = 1;
    private final static String ERROR_DEFAULT = "-10002";
    private final static String ERROR_TEXT = "API接口解析错误!";
    public static final Class pageClass= ApiPage.class;


    @Override
    public void parserResult(Class clazz, Object response, String listArrayName) {
        try {
            JSONObject jsonObject = (JSONObject) response;
            setSource(!(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject));
            // Code 0 fails here, and a missing code falls back to -2, which also counts as
            // failure.
            setSuccess(SUCCESS_CODE == JsonUtils.getInt(jsonObject, STATUS, -2));
            if (isSuccess() && clazz != null) {
                // The payload comes from the result key.
                Object object = JsonUtils.getObject(jsonObject, DATA);
                // An explicit JSON null in result stores a null object.
                if (object != JSONObject.NULL) {
                    if (object instanceof JSONObject && ((JSONObject) object).has(PAGE)) {
                        setPage(JsonUtils.parserToObject(pageClass, JsonUtils.getJSONObject((JSONObject) object, PAGE), true));
                        setList(JsonUtils.parserToList(clazz, JsonUtils.getJSONArray((JSONObject) object,listArrayName), true));
                    } else if (object instanceof JSONObject && ((JSONObject) object).has("page_info")) {
                        setPage(JsonUtils.parserToObject(pageClass, JsonUtils.getJSONObject((JSONObject) object, "page_info"), true));
                        setList(JsonUtils.parserToList(clazz, JsonUtils.getJSONArray((JSONObject) object,listArrayName), true));
                    } else if(object instanceof JSONObject) {
                        if(null != listArrayName){
                            // When listArrayName is set, the value under that key replaces result
                            // before its type is checked. For example, result {"rows":[...]} with
                            // listArrayName rows gives a list.
                            object = JsonUtils.getObject((JSONObject) object, listArrayName);
                        }
                        if(object instanceof JSONObject){
                            setObject((T) JsonUtils.parserToObject(clazz, (JSONObject) object, true));
                        } else if(object instanceof JSONArray){
                            setList(JsonUtils.parserToList(clazz,(JSONArray)object, true));
                        } else {
                            setObject((T) object);
                        }
                    }else if(object instanceof JSONArray){
                        // The array is re-read from the top level by the result key, so it is the
                        // same array already held in object.
                        setList(JsonUtils.parserToList(clazz, JsonUtils.getJSONArray(jsonObject, DATA), true));
                    }else {
                        setObject((T) object);
                    }
                } else {
                    setObject(null);
                }
                // Both branches read the same key, so the message is just the message field, which
                // may be null.
                setMessage(JsonUtils.getString(jsonObject, MESSAGE)!=null?JsonUtils.getString(jsonObject, MESSAGE):JsonUtils.getString(jsonObject, MESSAGE));
            } else {
                // The code is kept as the raw string from the code field, or -10002 when that
                // field is missing.
                setCode(JsonUtils.getString(jsonObject, STATUS, ERROR_DEFAULT));
                setMessage(JsonUtils.getString(jsonObject, MESSAGE, ERROR_TEXT));
                // This replaces the message just set with the same outcome: the message field if
                // present, otherwise the default error text.
                setMessage(JsonUtils.getString(jsonObject, MESSAGE)!=null?JsonUtils.getString(jsonObject, MESSAGE, ERROR_TEXT):JsonUtils.getString(jsonObject, MESSAGE, ERROR_TEXT));
            }
        } catch (JSONParserException e) {
            // Parse errors are logged and the result is marked as failed with the default error
            // code and text.
            Log.e("ApiResult", "JSONParserException", e);
            // The flag is reset here because the parse can fail after success was already set.
            setSuccess(false);
            setCode(ERROR_DEFAULT);
            setMessage(ERROR_TEXT);
        }
    }
    @Override
    public JSONObject handleResponse(Object res) {
        // This only casts the response, so anything that is not a JSONObject fails with
        // ClassCastException.
        return (JSONObject)res;
    }
}
