package com.norvavo.pleasefix.views;

/**
 * The widgets of a screen, named by the type argument of BaseActivity and BaseListActivity. Not an
 * android.view.View.
 */
public class View {
}
