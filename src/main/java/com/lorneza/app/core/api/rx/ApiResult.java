/*
 * Turns one JSON response into the fields of an AbstractResult: the source text, the success flag,
 * the code, the message, and either an object, a list, or a page plus a list. A response counts as
 * successful only when status equals 0. The data field is converted only on success and only when
 * a target class is given. The shape of data picks the path: an object with page info gives a page
 * plus the list under listArrayName, any other object may first be narrowed by listArrayName, an
 * array gives a list, and any other value is stored as it is.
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
public class ApiResult<T> extends AbstractResult {

    public final static String DATA = "data";
    public final static String STATUS = "status";
    public final static String MESSAGE = "info";
    public final static String PAGE = "pageinfo";
    public final static int SUCCESS_CODE = 0;
    private final static String ERROR_DEFAULT = "-10002";
    private final static String ERROR_TEXT = "API接口解析错误!";
    public static final Class pageClass= ApiPage.class;


    @Override
    public void parserResult(Class clazz, Object response, String listArrayName) {
        try {
            JSONObject jsonObject = (JSONObject) response;
            setSource(!(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject));
            // If status cannot be read, the fallback of -2 is not 0, so the response takes the
            // failure path.
            setSuccess(SUCCESS_CODE == JsonUtils.getInt(jsonObject, STATUS, -2));
            if (isSuccess() && clazz != null) {
                Object object = JsonUtils.getObject(jsonObject, DATA);
                // An explicit JSON null in data stores a null object.
                if (object != JSONObject.NULL) {
                    if (object instanceof JSONObject && ((JSONObject) object).has(PAGE)) {
                        setPage(JsonUtils.parserToObject(pageClass, JsonUtils.getJSONObject((JSONObject) object, PAGE), true));
                        setList(JsonUtils.parserToList(clazz, JsonUtils.getJSONArray((JSONObject) object,listArrayName), true));
                    } else if (object instanceof JSONObject && ((JSONObject) object).has("page_info")) {
                        setPage(JsonUtils.parserToObject(pageClass, JsonUtils.getJSONObject((JSONObject) object, "page_info"), true));
                        setList(JsonUtils.parserToList(clazz, JsonUtils.getJSONArray((JSONObject) object,listArrayName), true));
                    } else if(object instanceof JSONObject) {
                        // When listArrayName is set, the value under that key replaces data before
                        // its type is checked. For example, data {"items":[...]} with
                        // listArrayName items yields a list, not an object.
                        if(null != listArrayName){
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
                        // The array is read again from the top level by the data key, so it is the
                        // same array already held in object.
                        setList(JsonUtils.parserToList(clazz, JsonUtils.getJSONArray(jsonObject, DATA), true));
                    }else {
                        setObject((T) object);
                    }
                } else {
                    setObject(null);
                }
                // The message is taken from info, falling back to a message key when info is
                // absent.
                setMessage(JsonUtils.getString(jsonObject, MESSAGE)!=null?JsonUtils.getString(jsonObject, MESSAGE):JsonUtils.getString(jsonObject, "message"));
            } else {
                setCode(JsonUtils.getString(jsonObject, STATUS, ERROR_DEFAULT));
                setMessage(JsonUtils.getString(jsonObject, MESSAGE, ERROR_TEXT));
                // This replaces the message set just above with info if present, otherwise
                // message, otherwise the default error text; the raw status string becomes the
                // code.
                setMessage(JsonUtils.getString(jsonObject, MESSAGE)!=null?JsonUtils.getString(jsonObject, MESSAGE, ERROR_TEXT):JsonUtils.getString(jsonObject, "message", ERROR_TEXT));
            }
        } catch (JSONParserException e) {
            // A parse failure is logged and the result is marked as failed with the default error
            // code and text.
            Log.e("ApiResult", "JSONParserException", e);
            // The flag is reset here because a failure can happen after success was already set
            // from status.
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
