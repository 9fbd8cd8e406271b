/*
 * Custom RongCloud message content tagged "JC:TxtMsg", stored and counted as unread, that carries
 * a command, a room id and a result. It travels as UTF-8 JSON with the keys cmd, room_id and
 * result: encode writes that JSON and the byte[] constructor reads it back. As a Parcel it carries
 * the same three strings, and writeToParcel and the Parcel constructor must handle them in the
 * same order.
 */
package mobi.brisatia.mobile.sdk.im.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
@MessageTag(value = "JC:TxtMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class TextMessage extends MessageContent {
    private static final String TAG="ChatTextMessage";
    private String cmd;
    private  String roomId;
    private String result;

    public TextMessage(String cmd, String roomId, String result) {
        this.cmd = cmd;
        this.roomId = roomId;
        this.result=result;
    }

    /**
     * A key missing from the JSON leaves its field null; an encoding or parse failure is only
     * logged, so the caller gets an object with unset fields instead of an exception.
     */
    public TextMessage(byte[] data) {
        String jsonStr;
        try {
            jsonStr = new String(data,"UTF-8");
            Log.d("CustomerIMClient","decode "+jsonStr);
            final JSONObject jsonObj = new JSONObject(jsonStr);
            if(jsonObj.has("cmd")){
                setCmd(jsonObj.getString("cmd"));
            }
            // getString coerces a non-string value, so a nested "result" object, as encode writes
            // it, is read back as its JSON text.
            if(jsonObj.has("result")){
                setResult(jsonObj.getString("result"));
            }
            if(jsonObj.has("room_id")){
                setRoomId(jsonObj.getString("room_id"));
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG,"UnsupportedEncodingException",e);
        } catch (JSONException e) {
            Log.e(TAG,"JSONException",e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        byte[] data=null;

        try {
            jsonObject.put("cmd", cmd);
            jsonObject.put("room_id", roomId);
            // result must hold JSON object text, because it is nested as an object and not as a
            // string; for example cmd "join", roomId "r1" and result "{\"a\":1}" encode to
            // {"cmd":"join","room_id":"r1","result":{"a":1}}, and a null field is left out because
            // put removes the key for a null value.
            jsonObject.put("result", result == null ? null : NBSJSONObjectInstrumentation.init(result));
            data=NBSJSONObjectInstrumentation.toString(jsonObject).getBytes("UTF-8");
            Log.d("CustomerIMClient","encode "+NBSJSONObjectInstrumentation.toString(jsonObject));
        } catch (JSONException e) {
            Log.e(TAG,"JSONException",e);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG,"UnsupportedEncodingException",e);
        }
        // This is null when any step throws, for example when result is not JSON object text.
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, cmd);
        ParcelUtils.writeToParcel(dest, roomId);
        ParcelUtils.writeToParcel(dest, result);
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ChatTextMessage{" +
                "cmd='" + cmd + '\'' +
                ", roomId='" + roomId + '\'' +
                ", result='" + result + '\'' +
                "} " + super.toString();
    }

    /**
     * Parcelable requires this creator; it rebuilds the message through the Parcel constructor
     * below.
     */
    public static final Parcelable.Creator<TextMessage> CREATOR = new Parcelable.Creator<TextMessage>() {
        @Override
        public TextMessage createFromParcel(Parcel source) {
            return new TextMessage(source);
        }

        @Override
        public TextMessage[] newArray(int size) {
            return new TextMessage[size];
        }
    };

    /**
     * Reads cmd, roomId and result in the order writeToParcel writes them; changing one order
     * without the other would mix up the fields.
     */
    public TextMessage(Parcel in) {

        setCmd(ParcelUtils.readFromParcel(in));
        setRoomId(ParcelUtils.readFromParcel(in));
        setResult(ParcelUtils.readFromParcel(in));
    }
}
