// Stand-in for the Getui push SDK (com.igexin.sdk): message.GTTransmitMessage.
package com.igexin.sdk.message;

/** A transmitted ("透传") message: the app's own payload bytes. */
public class GTTransmitMessage {

    private final String taskId, messageId, payloadId;
    private final byte[] payload;

    public GTTransmitMessage(String taskId, String messageId, String payloadId, byte[] payload) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.payloadId = payloadId;
        this.payload = payload;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPayloadId() {
        return payloadId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
