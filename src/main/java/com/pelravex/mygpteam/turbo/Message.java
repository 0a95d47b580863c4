/*
 * Holds one received notification's fields, plus a static counter giving the index of the newest
 * message in the service's list; the counter is -1 when the list is empty.
 */
package com.pelravex.mygpteam.turbo;

public class Message {
    public String title;
    public String message;
    public String messageIn;
    public String type;
    public Boolean isRead = false;

    private static int _numOfMessage = -1;
    public static int numOfMessage(){ return _numOfMessage; }

    Message(String title, String message, String messageIn, String type){
        this.title = title;
        this.message = message;
        this.messageIn = messageIn;
        this.type = type;
        // Each construction advances the shared counter, so the first message gets index 0.
        _numOfMessage++;
    }

    public static void decNumOfMessage() { _numOfMessage--; }
}
