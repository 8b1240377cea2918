/*
 * Stand-in for LitePal (not served by any registry): the callback of LitePal.findAllAsync.
 */
package org.litepal.crud.callback;

import java.util.List;

public interface FindMultiCallback {
    <T> void onFinish(List<T> t);
}
