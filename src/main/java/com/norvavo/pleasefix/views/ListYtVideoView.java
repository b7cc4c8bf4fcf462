package com.norvavo.pleasefix.views;

/**
 * The widgets of the recorded videos screen; its rows are made by YtVideoAdapter.
 */
public class ListYtVideoView extends View {
}
