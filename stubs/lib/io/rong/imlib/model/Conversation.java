// Stand-in for the RongCloud IM SDK (io.rong.imlib): a conversation with one target and its latest message.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        /**
         * Only four types, unlike the SDK, which has more, such as DISCUSSION and
         * CUSTOMER_SERVICE.
         */
        PRIVATE("private"), GROUP("group"), CHATROOM("chatroom"), SYSTEM("system");

        private String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private ConversationType conversationType;
    private String targetId;
    private Message latestMessage;

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public Message getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(Message latestMessage) {
        this.latestMessage = latestMessage;
    }
}
