// Stand-in for the Getui push SDK (com.igexin.sdk): message.GTNotificationMessage.
package com.igexin.sdk.message;

/** A notification sent through the push channel. */
public class GTNotificationMessage {

    private final String taskId, messageId, title, content;

    public GTNotificationMessage(String taskId, String messageId, String title, String content) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.title = title;
        this.content = content;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
