/*
 * Decodes one packed score value for eight categories into lists of their ids or display names,
 * ordered by score. Each category owns one 4-bit field in the low 32 bits, with the top nibble
 * belonging to the first entry of INTEL_IDS and INTEL_NAMES. Every method unpacks the fields into
 * an eight-slot array, then walks scores from 5 down to 1 and visits slots in array order, so
 * higher scores come first and ties keep array order. INTEL_IDS and INTEL_NAMES must stay parallel
 * to each other and in field order.
 */
package com.lorvobex.common;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * 多元智能
 */

public class MultIntelUtil {

    /**
     * Ids start at 1, which leaves 0 free for getFirstIntelId to mean that nothing matched.
     */
    public static final int INTEL_ID_ZIWORENSHI = 1;
    public static final int INTEL_ID_RENJIJIAOWANG = 2;
    public static final int INTEL_ID_SHENTIYUNDONG = 3;
    public static final int INTEL_ID_YUYANNENGLI = 4;
    public static final int INTEL_ID_SHUXUELUOJI = 5;
    public static final int INTEL_ID_YINYUEZHINENG = 6;
    public static final int INTEL_ID_YISHUKONGJIAN = 7;
    public static final int INTEL_ID_ZIRANTANSUO = 8;

    /**
     * Position i here, in INTEL_NAMES and in the unpacked score array all refer to the same
     * category, so reordering one array without the others mismatches ids, names and fields.
     */
    public static final int[] INTEL_IDS = new int[]{
            INTEL_ID_ZIWORENSHI,
            INTEL_ID_RENJIJIAOWANG,
            INTEL_ID_SHENTIYUNDONG,
            INTEL_ID_YUYANNENGLI,
            INTEL_ID_SHUXUELUOJI,
            INTEL_ID_YINYUEZHINENG,
            INTEL_ID_YISHUKONGJIAN,
            INTEL_ID_ZIRANTANSUO
    };

    public static final String INTEL_NAME_ZIWORENSHI = "自我认知";
    public static final String INTEL_NAME_RENJIJIAOWANG = "人际交往";
    public static final String INTEL_NAME_SHENTIYUNDONG = "身体运动";
    public static final String INTEL_NAME_YUYANNENGLI = "语言能力";
    public static final String INTEL_NAME_SHUXUELUOJI = "数学逻辑";
    public static final String INTEL_NAME_YINYUEZHINENG = "音乐智能";
    public static final String INTEL_NAME_YISHUKONGJIAN = "艺术空间";
    public static final String INTEL_NAME_ZIRANTANSUO = "自然探索";

    public static final String INTEL_NAMES[] = {
            INTEL_NAME_ZIWORENSHI,
            INTEL_NAME_RENJIJIAOWANG,
            INTEL_NAME_SHENTIYUNDONG,
            INTEL_NAME_YUYANNENGLI,
            INTEL_NAME_SHUXUELUOJI,
            INTEL_NAME_YINYUEZHINENG,
            INTEL_NAME_YISHUKONGJIAN,
            INTEL_NAME_ZIRANTANSUO
    };

    /**
     * Each mask has exactly one nibble set, in INTEL_IDS order, and covers the same field that the
     * methods below unpack for that category.
     */
    public static final int INTEL_FILL_ZIWORENSHI = 0xf0000000;
    public static final int INTEL_FILL_RENJIJIAOWANG = 0x0f000000;
    public static final int INTEL_FILL_SHENTIYUNDONG = 0x00f00000;
    public static final int INTEL_FILL_YUYANNENGLI = 0x000f0000;
    public static final int INTEL_FILL_SHUXUELUOJI = 0x0000f000;
    public static final int INTEL_FILL_YINYUEZHINENG = 0x00000f00;
    public static final int INTEL_FILL_YISHUKONGJIAN = 0x000000f0;
    public static final int INTEL_FILL_ZIRANTANSUO = 0x0000000f;

    /**
     * 从智能指数获取智能名称列表，按指数大小顺序
     *
     * @param intelIndex 智能指数
     * @return 智能名称List
     */
    public static ArrayList<String> getIntelNames(long intelIndex) {
        ArrayList<String> intelNameList = new ArrayList<>(8);

        // 从第一种智能开始（自我认知，分值为最高的4位）

        // 分值
        long[] iIntelIndex = new long[8];
        for (int i = 0; i < 8; i++) {
            // Nibble i, counted from the least significant, lands in slot 7 - i, so the top nibble
            // fills slot 0. For 0x52000003L the slots become 5, 2, 0, 0, 0, 0, 0, 3.
            iIntelIndex[7 - i] = ((0x0F << (i * 4)) & intelIndex) >> (i * 4);
        }

        // 按分值从高到低排列智能
        for (int iRank = 5; iRank > 0; iRank--) {
            // 按智能先后顺序
            for (int id = 0; id < 8; id++) {
                long iCurrRank = iIntelIndex[id];
                // Only scores from 1 to 5 are collected, and a slot holding 0 or 6 to 15 is
                // dropped. In the example, rank 5 adds name 0, rank 3 adds name 7 and rank 2 adds
                // name 1.
                if (iCurrRank == iRank) {
                    // 智能排序 1~5
                    intelNameList.add(INTEL_NAMES[id]);
                }
            }
        }

        // The list is empty when no field holds a score from 1 to 5, which includes an index of 0.
        return intelNameList;
    }


    /**
     * 从智能指数获取第一个智能名称
     *
     * @param intelIndex 智能指数
     * @return 智能名称
     */
    public static String getFirstIntelName(long intelIndex) {
        String strRet = null;
        // A zero or negative index skips the search and returns null.
        if (intelIndex > 0) {
            // 从第一种智能开始（自我认知，分值为最高的4位）

            // 分值
            long[] iIntelIndex = new long[8];
            for (int i = 0; i < 8; i++) {
                iIntelIndex[7 - i] = ((0x0F << (i * 4)) & intelIndex) >> (i * 4);
            }

            // 按分值从高到低排列智能
            for (int iRank = 5; iRank > 0; iRank--) {
                // 按智能先后顺序
                for (int id = 0; id < 8; id++) {
                    long iCurrRank = iIntelIndex[id];
                    if (iCurrRank == iRank) {
                        // 智能排序 1~5
                        strRet = INTEL_NAMES[id];
                        // This break stops at the first slot with the current score, and the check
                        // below then leaves the rank loop. The result is the lowest-indexed
                        // category among those with the highest score in range.
                        break;
                    }
                }
                if (strRet != null) {
                    break;
                }
            }
        }
        // The result is also null when no field holds a score from 1 to 5.
        return strRet;
    }

    /**
     * 从智能指数获取第一个智能ID
     *
     * @param intelIndex 智能指数
     * @return 智能ID
     */
    public static int getFirstIntelId(long intelIndex) {
        int ret = 0;
        // A zero or negative index skips the search and returns 0.
        if (intelIndex > 0) {
            // 从第一种智能开始（自我认知，分值为最高的4位）

            // 分值
            long[] iIntelIndex = new long[8];
            for (int i = 0; i < 8; i++) {
                iIntelIndex[7 - i] = ((0x0F << (i * 4)) & intelIndex) >> (i * 4);
            }

            // 按分值从高到低排列智能
            for (int iRank = 5; iRank > 0; iRank--) {
                // 按智能先后顺序
                for (int id = 0; id < 8; id++) {
                    long iCurrRank = iIntelIndex[id];
                    if (iCurrRank == iRank) {
                        // 智能排序 1~5
                        ret = INTEL_IDS[id];
                        break;
                    }
                }
                // This works as a found flag because no id is 0.
                if (ret != 0) {
                    break;
                }
            }
        }
        return ret;
    }


    /**
     * 从智能指数获取智能ID和名称
     *
     * @param intelIndex 智能指数
     * @return 智能ID和名称
     */
    public static SparseArray<String> getIntels(long intelIndex) {
        // SparseArray keeps its keys sorted, so reading it back by index gives ascending id order,
        // not score order. Only the set of ids with scores from 1 to 5 carries over.
        SparseArray<String> arrayRet = new SparseArray<>();
        // 从第一种智能开始（自我认知，分值为最高的4位）

        // 分值
        long[] iIntelIndex = new long[8];
        for (int i = 0; i < 8; i++) {
            iIntelIndex[7 - i] = ((0x0F << (i * 4)) & intelIndex) >> (i * 4);
        }

        // 按分值从高到低排列智能
        for (int iRank = 5; iRank > 0; iRank--) {
            // 按智能先后顺序
            for (int id = 0; id < 8; id++) {
                long iCurrRank = iIntelIndex[id];
                if (iCurrRank == iRank) {
                    // 智能排序 1~5
                    arrayRet.put(INTEL_IDS[id], INTEL_NAMES[id]);
                }
            }
        }

        return arrayRet;
    }


}
