package com.aldaria.library.net.view;

/**
 * 视图
 */
public interface View {
}
