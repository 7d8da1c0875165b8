/*
 * Gson maps the JSON keys code and data onto these fields. A missing code stays 0, the same as the
 * success value, so code 0 alone does not show that data is present.
 */
package response;

import com.google.gson.annotations.SerializedName;
import com.telratra.culturemap.culturemap.bean.RetDataBean;

/**
 * The answer to the track-info request (ApiConstants.AUDIO_INFO_URL), mapped by Gson: code 0 means
 * found, and data holds the track.
 */
public class MusicResponse {
    @SerializedName("code")
    private int code;
    @SerializedName("data")
    private RetDataBean data;

    public int getCode() {
        return code;
    }

    public RetDataBean getData() {
        return data;
    }
}
