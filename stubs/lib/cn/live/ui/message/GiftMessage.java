// Stand-in for the RongCloud live chat-room kit (cn.live): a gift notice sent to a chat room.
package cn.live.ui.message;

import io.rong.imlib.model.MessageContent;

public class GiftMessage extends MessageContent {

    private String type;
    private String content;

    public GiftMessage(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return content;
    }
}
