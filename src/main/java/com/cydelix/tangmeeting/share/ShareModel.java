/*
 * An immutable holder: title, message and url are set once in the constructor and only read
 * afterwards. None of them is checked for null.
 */
package com.cydelix.tangmeeting.share;

/**
 * 交给宿主 IIMShareAction 的分享内容：标题、文字和链接
 */
public class ShareModel {

    private final String title;
    private final String message;
    private final String url;

    public ShareModel(String title, String message, String url) {
        this.title = title;
        this.message = message;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
