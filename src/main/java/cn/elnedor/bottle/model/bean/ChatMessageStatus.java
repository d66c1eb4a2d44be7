/*
 * Read-only holder of a chat message status's content text, returned by getContent.
 */
package cn.elnedor.bottle.model.bean;

public class ChatMessageStatus {
    private String content;

    public String getContent() {
        return content;
    }
}
