// Stand-in for SendBird's error type (the chat service, not served by any registry here).
package com.sendbird.android;

public class SendBirdException extends Exception {
}
