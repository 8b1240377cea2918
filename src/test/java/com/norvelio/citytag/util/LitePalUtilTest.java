package com.norvelio.citytag.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvelio.citytag.db.DeviceListBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The saved tag list (BaseApplication's LitePal.initialize, DeviceListBean, LitePalUtil).
 */
@RunWith(RobolectricTestRunner.class)
public class LitePalUtilTest {

    private static DeviceListBean tag(String address, String name) {
        DeviceListBean bean = new DeviceListBean();
        bean.setDevAddress(address);
        bean.setDevSn("SN-" + name);
        bean.setTagName(name);
        bean.setType(8);
        bean.setPhone("5550100");
        bean.setLat(22.54);
        bean.setLocationName("Harbour Road");
        return bean;
    }

    @Test
    public void savedTagIsFoundRenamedAndDeleted() throws Exception {
        assertTrue(tag("AA:BB:CC:DD:EE:01", "Keys").save());
        assertTrue(tag("AA:BB:CC:DD:EE:02", "Wallet").save());

        List<DeviceListBean> all = LitePalUtil.findAllData(DeviceListBean.class);
        assertEquals(2, all.size());
        assertEquals("Keys", all.get(0).getTagName());
        assertEquals("SN-Keys", all.get(0).getDevSn());

        List<?>[] found = new List<?>[1];
        LitePalUtil.findAllDataAsync(DeviceListBean.class, new OnLitepalFindLisenter() {
            @Override
            public <T> void onFinish(List<T> t) {
                found[0] = t;
            }
        });
        for (int i = 0; i < 500 && found[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, found[0].size());
        assertEquals("AA:BB:CC:DD:EE:02", ((DeviceListBean) found[0].get(1)).getDevAddress());

        // A bean holding only the new name: the tag keeps its other fields.
        DeviceListBean rename = new DeviceListBean();
        rename.setTagName("House keys");
        rename.updateAll("devAddress = ?", "AA:BB:CC:DD:EE:01");
        all = LitePalUtil.findAllData(DeviceListBean.class);
        DeviceListBean renamed = all.get(0);
        assertEquals("House keys", renamed.getTagName());
        assertEquals("SN-Keys", renamed.getDevSn());
        assertEquals(8, renamed.getType());
        assertEquals("5550100", renamed.getPhone());
        assertEquals(22.54, renamed.getLat(), 0);
        assertEquals("Harbour Road", renamed.getLocationName());
        assertEquals("Wallet", all.get(1).getTagName());

        LitePalUtil.deleteWhereData(DeviceListBean.class, "devAddress", "AA:BB:CC:DD:EE:01");
        all = LitePalUtil.findAllData(DeviceListBean.class);
        assertEquals(1, all.size());
        assertEquals("AA:BB:CC:DD:EE:02", all.get(0).getDevAddress());
    }
}
