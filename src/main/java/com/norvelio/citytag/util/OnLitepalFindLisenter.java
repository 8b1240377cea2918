/*
 * Callback that receives the list found by LitePalUtil.findAllDataAsync.
 */
package com.norvelio.citytag.util;

import java.util.List;

public interface OnLitepalFindLisenter {
    <T> void onFinish(List<T> t);
}
