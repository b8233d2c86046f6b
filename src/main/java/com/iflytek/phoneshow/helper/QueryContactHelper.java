package com.iflytek.phoneshow.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.iflytek.common.executor.TaskExecutor;
import com.iflytek.common.system.PermissionUtils;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.common.util.FileUtils2;
import com.iflytek.common.util.PinyinUtils;
import com.iflytek.utility.StringUtils;
import com.iflytek.phoneshow.module.display.model.Contacters;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;

/**
 * query contact data from system phone book, then transform to local user data.
 */
public class QueryContactHelper {

    /**
     * query contacts from the phone book and the SIM cards, then run postRun.
     * 
     * @param context
     * @param contacters
     * @param postRun
     * 
     * @see #queryContactAndCompare(Context, List, List, List, List, TaskExecutor.Mode)
     * @see TaskExecutor.Mode
     */
    public static void queryContact(final Context context, final List<Contacters> contacters,
            Runnable postRun, TaskExecutor.Mode mode, final boolean parsePinYin) {
        // The task keeps only the application context, not the context passed in.
        final Context appContext = context.getApplicationContext();
        TaskExecutor.execute(mode, new Runnable() {

            @Override
            public void run() {
                Set<String> phoneNoSet = new HashSet<String>();
                final String URI_SIM = "content://sim/adn";
                final String URI_SIM2 = "content://icc/adn";
                queryPhoneContact(appContext, contacters, phoneNoSet, parsePinYin);
                // Phone book first, then both SIM URIs, all sharing phoneNoSet: the first source
                // to yield a normalized number keeps it, and a SIM entry whose number is already
                // in the phone book is dropped. Rows are appended to contacters, which is never
                // cleared here.
                querySimContact(URI_SIM2, appContext, contacters, phoneNoSet, parsePinYin);
                querySimContact(URI_SIM, appContext, contacters, phoneNoSet, parsePinYin);
            }

        }, postRun);
    }

    /**
     * query contacts only when the contact permission is available.
     * 
     * @param context
     * @param contacters
     * @param post
     * @return <code>true</code> query is running, otherwise do not
     * 
     * @see #queryContactAndCompare(Context, List, List, List, List, TaskExecutor.Mode)
     * @see TaskExecutor.Mode
     */
    public static boolean queryContactAndCheckPermission(final Activity context,
            final List<Contacters> contacters, final Runnable post, final TaskExecutor.Mode mode,
            final boolean parsePinYin) {
        // When this returns false, nothing is scheduled and post does not run.
        if (PermissionUtils.requestContactsPermission(context)) {
            final Context appContext = context.getApplicationContext();
            TaskExecutor.execute(mode, new Runnable() {

                @Override
                public void run() {
                    Set<String> phoneNoSet = new HashSet<String>();
                    final String URI_SIM = "content://sim/adn";
                    final String URI_SIM2 = "content://icc/adn";
                    queryPhoneContact(appContext, contacters, phoneNoSet, parsePinYin);
                    querySimContact(URI_SIM2, appContext, contacters, phoneNoSet, parsePinYin);
                    querySimContact(URI_SIM, appContext, contacters, phoneNoSet, parsePinYin);
                }

            }, post);

            return true;
        }
        return false;
    }

    /**
     * check permission status and execute query contact once when permission is enable.
     * 
     * @param context
     * @return true permission is available and try to run query.otherwise return false.
     */
    public static boolean checkPermissionAndTryQuery(final Activity context) {
        // true means only that the task was scheduled, not that it finished.
        if (PermissionUtils.requestContactsPermission(context)) {
            final Context appContext = context.getApplicationContext();
            TaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    // A cursor over phone rows is opened and closed; no row is read and nothing is
                    // returned to the caller.
                    Cursor c = null;
                    try {
                        c = appContext.getContentResolver().query(Phone.CONTENT_URI,
                                null, null, null, null);
                        if (c == null) {
                            return;
                        }
                    } catch (Exception e) {
                    } finally {
                        FileUtils2.closeQuietly(c);
                    }
                }
            });
            return true;
        }
        return false;
    }

    public static void queryPhoneContact(Context context, List<Contacters> contacters,
            Set<String> phoneNoSet, boolean parsePinyin) {
        Cursor cursor = null;
        try {
            final String[] PHONES_PROJECTION = new String[] {
                    Phone.NUMBER, Phone.DISPLAY_NAME, Phone.PHOTO_THUMBNAIL_URI
            };

            // The projection is null, so every column is returned and the indexes below are looked
            // up by name.
            cursor = context.getContentResolver().query(Phone.CONTENT_URI, null, null,
                    null, null);
            if (cursor == null) {
                return;
            }

            final int NUM_INDEX = cursor.getColumnIndex(PHONES_PROJECTION[0]);
            final int NAME_INDEX = cursor.getColumnIndex(PHONES_PROJECTION[1]);
            final int THUMB_INDEX = cursor.getColumnIndex(PHONES_PROJECTION[2]);

            while (cursor.moveToNext()) {

                // get phone number
                String phoneNumber = cursor.getString(NUM_INDEX);
                // Dedup runs on the normalized form, so "+86 138-1234-5678" and "13812345678"
                // count as one number; a row whose number fails normalizeNo is skipped.
                phoneNumber = normalizeNo(phoneNumber);
                if (phoneNumber == null) {
                    continue;
                }
                if (phoneNoSet.contains(phoneNumber)) {
                    continue;
                }
                phoneNoSet.add(phoneNumber);
                // get user name
                String contactName = cursor.getString(NAME_INDEX);
                String imgPath = null;
                // The thumbnail column is optional; getColumnIndex returns -1 when it is absent
                // and the contact is kept with a null image path.
                if (THUMB_INDEX >= 0) {
                    imgPath = cursor.getString(THUMB_INDEX);
                }
                Contacters user = new Contacters(phoneNumber, contactName, imgPath);

                // Grouping key: an empty result becomes "#", and a result whose first char is
                // outside 'A'..'Z' and is not '#' gets a "#" prefix, so "abc" becomes "#abc" while
                // "Abc" and "#x" stay as they are.
                if (parsePinyin) {
                    // pinyin not starting with A-Z is grouped under "#"
                    String pinyin = PinyinUtils.getPinyin(contactName, HanyuPinyinCaseType.UPPERCASE);
                    if (StringUtils.getLength(pinyin) <= 0) {
                        pinyin = "#";
                    } else {
                        char first = pinyin.charAt(0);
                        if ((first < 'A' || first > 'Z') && first != '#') {
                            pinyin = "#" + pinyin;
                        }
                    }
                    user.pinyin = pinyin;
                }
                contacters.add(user);
            } // end of while
            if (contacters.isEmpty()) {
                return;
            }
        } catch (Exception e) {
        } finally {
            // Runs on every path. Any exception ends the loop silently and keeps the contacts
            // added before it.
            FileUtils2.closeQuietly(cursor);
        }
    }

    /**
     * format phone no. strips the prefix +86/86 and keeps the last 11 digits, which must
     * start with 1.
     * 
     * @param phNo
     * @return null when phNo Fmt is wrong
     */
    public static final String normalizeNo(String phNo) {
        if (StringUtils.isEmpty(phNo)) {
            return null;
        }

        // filter "-" and " ", then trim.
        String newNo = phNo.replaceAll("-", "").replaceAll(" ", "").trim();

        if (newNo.startsWith("+86")) {
            newNo = newNo.substring(3);
        } else if (newNo.startsWith("86")) {
            newNo = newNo.substring(2);
        }

        // The country prefix is cut before the length check, so "8613812345678" (13 chars) arrives
        // here as 11 chars.
        int length = newNo.length();
        if (length < 11) {
            return null;
        }

        // Only the last 11 characters are kept, e.g. "008613812345678" (15 chars, no leading "86")
        // becomes "13812345678". The digit check below sees only this tail.
        if (length > 11) {
            int threshold = length - 11;
            newNo = newNo.substring(threshold);
        }

        if (!TextUtils.isDigitsOnly(newNo)) {
            return null;
        }

        if (!newNo.startsWith("1")) {
            return null;
        }

        return newNo;
    }

    /**
     * query sim card.
     * 
     * @param uriStr
     * @param context
     * @param destArray
     * @param phoneNoSet
     * @param parsePinyin
     */
    public static void querySimContact(String uriStr, Context context, List<Contacters> destArray,
            Set<String> phoneNoSet, boolean parsePinyin) {
        Cursor cursor = null;
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(uriStr));
            Uri simRawURI = intent.getData();

            cursor = context.getContentResolver().query(simRawURI, null, null, null, null);
            if (cursor == null) {
                return;
            }
            // If either the "number" or the "name" column is missing, this URI contributes no
            // contacts.
            int phoneIndex = cursor.getColumnIndex("number");
            if (phoneIndex < 0) {
                return;
            }
            int nameIndex = cursor.getColumnIndex("name");
            if (nameIndex < 0) {
                return;
            }
            while (cursor.moveToNext()) {
                // 号码
                String phoneNum = cursor.getString(phoneIndex);
                phoneNum = normalizeNo(phoneNum);
                if (phoneNum == null) {
                    continue;
                }
                if (phoneNoSet.contains(phoneNum)) {
                    continue;
                }
                phoneNoSet.add(phoneNum);
                // 联系人姓名
                String name = cursor.getString(nameIndex);
                // SIM entries never carry an image path.
                Contacters data = new Contacters(phoneNum, name, null);

                if (parsePinyin) {
                    // pinyin not starting with A-Z is grouped under "#"
                    String pinyin = PinyinUtils.getPinyin(name, HanyuPinyinCaseType.UPPERCASE);
                    if (StringUtils.getLength(pinyin) <= 0) {
                        pinyin = "#";
                    } else {
                        char first = pinyin.charAt(0);
                        if ((first < 'A' || first > 'Z') && first != '#') {
                            pinyin = "#" + pinyin;
                        }
                    }

                    data.pinyin = pinyin;
                }
                destArray.add(data);
            }
        } catch (Exception e) {
        } finally {
            FileUtils2.closeQuietly(cursor);
        }
    }

    /**
     * query contact data source with
     * {@link #queryContact(Context, List, Runnable, TaskExecutor.Mode, boolean)}, then compare the
     * results with the cached contacts by phone no. and make three groups based on the result.
     * 
     * @param context
     *            currently Activity context
     * @param contactInfos
     *            used to save all user data
     * @param insertContacters
     *            when targets are not in the cache
     * @param updateContacters
     *            when targets changed their name, need update to fresh
     * @param deleteContacters
     *            when targets are in the cache but not in this device's phone book
     * @param executeMode
     *            execute thread pool mode, please see {@link TaskExecutor.Mode}
     * @see TaskExecutor.Mode
     * @see #checkPermissionAndTryQuery(android.app.Activity)
     */
    public static void queryContactAndCompare(final Context context,
            final List<Contacters> contactInfos, final List<Contacters> insertContacters,
            final List<Contacters> updateContacters, final List<Contacters> deleteContacters,
            TaskExecutor.Mode executeMode) {
        // Pinyin is not parsed here (last argument false); the comparison runs as postRun once all
        // three sources have been read.
        queryContact(context, contactInfos, new Runnable() {
            @Override
            public void run() {
                // An empty query result, including one cut short by an exception, returns before
                // any comparison, so nothing is ever marked for insert, update or delete in that
                // case.
                if (ArrayUtil.isEmpty(contactInfos)) {
                    return;
                }
                // 用户本地数据存入hashmap,便于根据号码快速查询user
                Map<String, Contacters> userMap = new HashMap<String, Contacters>();

                // 遍历之前查询到的user数据,存入map
                List<Contacters> userOfCache = CommonCache.queryContactCache(context);
                Iterator<Contacters> iterator = userOfCache.iterator();
                while (iterator.hasNext()) {
                    Contacters user = iterator.next();
                    // If the cache holds the same phone twice, the later entry replaces the
                    // earlier one in the map.
                    userMap.put(user.phone, user);
                }

                // 通过号码比较本地user和新查询的user
                Iterator<Contacters> iterator1 = contactInfos.iterator();
                while (iterator1.hasNext()) {
                    Contacters newUser = iterator1.next();
                    String uid = newUser.phone;
                    Contacters oldUser = userMap.get(uid);
                    if (null == oldUser) {
                        // 用户本地不存在元素,则增加新用户
                        insertContacters.add(newUser);
                    } else {
                        // Only the name is compared; TextUtils.equals treats two nulls as equal,
                        // and changes to the photo path are not detected.
                        if (!TextUtils.equals(oldUser.name, newUser.name)) {
                            // 名称变化,需要更新
                            updateContacters.add(newUser);
                            // Each matched number is removed from userMap, so whatever remains
                            // after this loop exists only in the cache and becomes a deletion.
                            userMap.remove(uid);
                        } else {
                            // 相同的元素,不需要处理
                            userMap.remove(uid);
                        }
                    }
                }

                // 需要删除的数据
                if (!userMap.isEmpty()) {
                    Set<String> keys = userMap.keySet();
                    Iterator<String> uidIterator = keys.iterator();
                    while (uidIterator.hasNext()) {
                        String uid = uidIterator.next();
                        deleteContacters.add(userMap.get(uid));
                    }
                }
            }
        }, executeMode, false);
    }

}
