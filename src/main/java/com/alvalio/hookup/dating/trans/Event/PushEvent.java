/*
 * Message object with five public String fields: uid, name, content, url and type.
 */
package com.alvalio.hookup.dating.trans.Event;

public class PushEvent {

    public String uid;

    public String name;

    public String content;

    public String url;

    public String type;


    /**
     * The no-arg constructor leaves all five null; the other sets them in that order.
     */
    public PushEvent() {
    }

    public PushEvent(String uid, String name, String content, String url, String type) {
        this.uid = uid;
        this.name = name;
        this.content = content;
        this.url = url;
        this.type = type;
    }


}
