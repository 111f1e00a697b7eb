package com.cydelix.tangmeeting.meeting.sharevideo.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared medium of the meeting (customized data 10): its share id, URL, source type ("1" is
 * audio, anything else video) and name. The data is a JSON list of them; a bare URL stands for one
 * video without a name.
 */
public class ShareVideoModel {
    private int id;
    private String url;
    private String sourceType;
    private String name;

    public static List<ShareVideoModel> getShareModelList(String data) {
        List<ShareVideoModel> list = null;
        String text = data == null ? "" : data.trim();
        // Only text that starts with "[" is parsed as JSON.
        if (text.startsWith("[")) {
            try {
                list = new Gson().fromJson(text, new TypeToken<List<ShareVideoModel>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                // Malformed JSON falls through to the bare-URL case, so "[bad" becomes one entry
                // with URL "[bad".
                list = null;
            }
        }
        // This branch is also taken when Gson yields null. Null, empty or blank data gives an
        // empty list.
        if (list == null) {
            list = new ArrayList<>();
            if (!text.isEmpty()) {
                // The entry's id stays 0 and its sourceType null; since null is not "1", it counts
                // as video.
                ShareVideoModel model = new ShareVideoModel();
                model.url = text;
                model.name = "";
                list.add(model);
            }
        }
        return list;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getName() {
        return name;
    }
}
