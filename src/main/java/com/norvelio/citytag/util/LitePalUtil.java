/*
 * Static helpers over the LitePal ORM that each take a model class and read, count, delete or
 * update its table. Conditions are built by joining caller-supplied column names with "=?", "!=?"
 * or "<?" and passing the values as bound arguments, so field names go into the SQL text while
 * values do not. findAllDataAsync hands its result to an OnLitepalFindLisenter, and every other
 * method returns its result directly.
 */
package com.norvelio.citytag.util;

import android.content.ContentValues;

import com.norvelio.citytag.base.BaseLitepal;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;

public class LitePalUtil {
    private long time=1000*60*60*24+7;
    private long getOldToNow(long oldTime) {
        return System.currentTimeMillis() - oldTime;
    }

    /**
     * 根据id 获取数据
     * @param id
     * @return
     */
    public static <T> T findByIdData(Class<T> cls,long id){
        return LitePal.find(cls,id);
    }

    /**
     * 获取数据表第一个数据
     * @return
     */
    public static <T> T findFirstData(Class<T> cls){
        return LitePal.findFirst(cls);
    }
    /**
     * 获取数据表最后一条数据
     * @return
     */
    public static <T> T findLastData(Class<T> cls){
        return LitePal.findLast(cls);
    }
    /**
     * 获取全部数据
     * @return
     */
    public static <T> List<T> findAllData(Class<T> cls){
        return LitePal.findAll(cls);
    }
    public static <T> void findAllDataAsync(Class<T> cls, OnLitepalFindLisenter onLitepalFindLisenter){
        // The callback declares its own type parameter, so the list reaches the listener unchecked
        // and its element type depends only on cls. A null listener drops the result.
        LitePal.findAllAsync(cls).listen(new FindMultiCallback() {
            @Override
            public <T> void onFinish(List<T> t) {
                if(onLitepalFindLisenter!=null){
                    onLitepalFindLisenter.onFinish(t);
                }

            }
        });
    }
    /**
     * 获取数据表大小
     * @return
     */
    public static <T> int tableSize(Class<T> cls){
        return LitePal.count(cls);
    }
    /**
     * 删除数据表数据
     */
    public static <T> void deleteAllData(Class<T> cls){
        LitePal.deleteAll(cls);
    }
    /**
     * 删除数据表中某字段的属性值
     * @return
     */
    public static <T> void deleteWhereData(Class<T> cls, String field, String fieldValue){
        // Field is inserted into the SQL text and fieldValue is bound, so ("city", "Paris")
        // deletes the rows where city equals 'Paris'.
        LitePal.deleteAll(cls, field+" = ?",fieldValue);
    }
    /**
     * 删除数据表中某字段的属性值
     * @return
     */
    public static <T> void deleteWhereData1(Class<T> cls, String field, String fieldValue){
        // Here field is passed as the whole condition string and fieldValue fills its placeholder,
        // so field must carry its own "?", as in "city = ?".
        LitePal.deleteAll(cls, field,fieldValue);
    }
    /**
     * 删除指定天数前的数据
     * @return
     */
    public static <T> void deleteWhereDataByTime(Class<T> cls, String field, String time, String field2, String fieldValue2){
        // A row is deleted if either test holds: field below time, or field2 equal to fieldValue2.
        // Both values are bound and both names are joined into the SQL.
        LitePal.deleteAll(cls, field+"<? or "+field2+"=?",time ,fieldValue2 );
    }
    /**
     * 查询等于某字段的属性值数据表数据
     *
     * @return
     */
    public static <T> List<T> findWhereData(Class<T> cls, String field, String fieldValue){
        return LitePal.where(field+"=?", fieldValue).find(cls);
    }
    /**
     * 查询等于两个字段的属性值数据表数据
     *
     * @return
     */
    public static <T> List<T> findWhereDatas(Class<T> cls, String field, String fieldValue, String field2, String fieldValue2){
        return LitePal.where(field+"=?"+"and "+field2+"=?", fieldValue,fieldValue2).find(cls);
    }

    /**
     * 查询等于三个字段的属性值数据表数据
     *
     * @return
     */
    public static <T> List<T> findWhere3Datas(Class<T> cls, String field, String fieldValue, String field2, String fieldValue2, String field3, String fieldValue3){
        // Three equalities joined with and must all match. Each value binds to the placeholder in
        // the same position.
        return LitePal.where(field+"=?"+"and "+field2+"=?"+"and "+field3+"=?", fieldValue,fieldValue2,fieldValue3).find(cls);
    }
    /**
     * 查询不等于某字段的属性值数据表数据
     *
     * @return
     */
    public static <T> List<T> findWhere2Data(Class<T> cls, String field, String fieldValue){
        return LitePal.where(field+"!=?", fieldValue).find(cls);
    }

    /**
     * 排序查询
     *
     * @return
     */
    public static <T> List<T> findWhereData(Class<T> cls, String whereField, String whereFieldValue, String orderField){
        // Overload chosen by its extra orderField argument, which LitePal places in the ORDER BY
        // clause, so it may carry a direction such as "desc".
        return LitePal.order(orderField)
                .where(whereField+"=?", whereFieldValue)
                .find(cls);
    }

    /**
     * 条件查询
     *
     * @return
     */
    public static <T> List<T> findWhereData1(Class<T> cls, String whereField, String whereFieldValue){
        // A fixed timePosition != 0 test is added to the caller's equality, so the model's table
        // needs a timePosition column.
        return LitePal.where(whereField+"=?and timePosition!=0", whereFieldValue).find(cls);
    }

    /**
     * 两个条件查询
     *
     * @return
     */
    public static <T> List<T> findWhereData(Class<T> cls, String whereField1, String whereFieldValue1, String whereField2, String whereFieldValue2) throws Exception{
        // Runs the same query as findWhereDatas. This overload declares throws Exception, so
        // callers must catch it or rethrow it.
        return LitePal.where(whereField1 + "=?" + "and " + whereField2 + "=?", whereFieldValue1, whereFieldValue2).find(cls);
    }

    /**
     *
     * @param whereField 查找的字段名
     * @param whereFieldValue 查找的指定值
     * @param updateField 修改的字段名
     * @param updateFieldValue 修改为指定值
     */
    public static <T extends BaseLitepal> void updataWhereData(Class<T> cls,String whereField, String whereFieldValue, String updateField, String updateFieldValue){
        // One update sets updateField on every row that matches the where pair.
        ContentValues values = new ContentValues();
        values.put(updateField, updateFieldValue);
        LitePal.updateAll(cls, values, whereField + "=?", whereFieldValue);
    }

    /**
     *
     * 修改指定field 的值
     * @param whereField 字段名
     * @param whereFieldValue 字段的值
     *
     */
    public static void updateWhereData(BaseLitepal row, String whereField, String whereFieldValue) {

        // Rows whose whereField equals whereFieldValue receive the values held in row, not a
        // single column as in updataWhereData.
        row.updateAll(whereField + "=?", whereFieldValue);
    }

    public static boolean isExist(String word) {
        return false;
    }
}
