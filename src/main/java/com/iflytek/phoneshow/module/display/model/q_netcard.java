package com.iflytek.phoneshow.module.display.model;

/**
 * Body of the q_netcard request, sent as JSON by QNetCardRequest.
 */
public class q_netcard {
}
